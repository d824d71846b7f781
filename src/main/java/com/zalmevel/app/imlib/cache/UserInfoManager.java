package com.zalmevel.app.imlib.cache;

import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.rx.RxThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Looks up several users at once through the user-info provider (cache first).
 */
public class UserInfoManager {

    private UserInfoManager() {
    }

    private static class SingletonHolder {
        private static final UserInfoManager sInstance = new UserInfoManager();
    }

    public static UserInfoManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /** The details of the users (the map's values), handed to the callback on the main thread. */
    public void getReqUserInfos(Map<String, User> users, final ResultCallback<List<UserInfo>> callback) {
        if (users == null || users.isEmpty()) {
            callback.onSuccess(Collections.emptyList());
            return;
        }
        List<User> list = new ArrayList<>(users.values());
        WeaverIMClient.getUserInfoProvider().getUserInfo(list)
                .compose(RxThreadUtils.<List<UserInfo>>singleToMain())
                .subscribe(callback::onSuccess, throwable -> callback.onError(
                        new ErrorMsg(ErrorMsg.UNKNOWN.getErrorCode(), String.valueOf(throwable.getMessage()))));
    }
}
