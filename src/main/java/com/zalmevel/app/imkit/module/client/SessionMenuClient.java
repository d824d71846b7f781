/*
 * Wraps the two HTTP calls that read and save the session menu configuration, each returned as an
 * RxJava Single that decodes the response into its result class; one shared instance is reached
 * through getInstance.
 */
package com.zalmevel.app.imkit.module.client;

import com.zalmevel.app.imkit.module.client.param.SaveSessionMenuConfigParam;
import com.zalmevel.app.imkit.module.client.result.GetSessionMenuConfigResult;
import com.zalmevel.app.imkit.module.client.result.SaveSessionMenuConfigResult;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.GsonUtil;

import io.reactivex.Single;

public class SessionMenuClient {
    /**
     * Sends a GET to the session-group endpoint with no body.
     */
    public Single<GetSessionMenuConfigResult> getSessionMenuConfig() {
        return EmOkHttp.get()
                .url(NewAPIConst.getSessionGroup)
                .build()
                .toSingle(GetSessionMenuConfigResult.class);
    }

    /**
     * Serializes the parameter to JSON with Gson and posts it as the request body.
     */
    public Single<SaveSessionMenuConfigResult> saveSessionMenuConfig(SaveSessionMenuConfigParam param) {
        return EmOkHttp.postJson()
                .url(NewAPIConst.setSessionGroup)
                .content(GsonUtil.toJson(param))
                .build()
                .toSingle(SaveSessionMenuConfigResult.class);
    }



    private SessionMenuClient() {
        // private construct to make it singleton.
    }

    public static SessionMenuClient getInstance() {
        return SessionMenuClient.SingletonHolder.sInstance;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and only once under the JVM's class-initialization guarantee.
     */
    private static class SingletonHolder {
        private static final SessionMenuClient sInstance = new SessionMenuClient();
    }
}
