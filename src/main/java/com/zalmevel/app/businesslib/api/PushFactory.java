package com.zalmevel.app.businesslib.api;

import com.zalmevel.app.util.push.PushApi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The vendor push channels, by the class name of their {@link PushApi}; a channel whose module
 * is not in the build gives null.
 */
public class PushFactory {

    private static final Map<String, PushApi> sApis = new ConcurrentHashMap<>();

    public static PushApi getFaceApi(String className) {
        PushApi api = sApis.get(className);
        if (api == null) {
            api = ApiLoader.create(className, PushApi.class);
            if (api != null) {
                sApis.put(className, api);
            }
        }
        return api;
    }
}
