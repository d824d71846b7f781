package com.zalmevel.app.imlib.provider;

import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.User;

import java.util.List;

import io.reactivex.Single;

/**
 * Looks up the details (name, avatar, ...) of users.
 */
public interface IUserInfoProvider {

    <T extends User> Single<UserInfo> getUserInfo(T user);

    <T extends User> Single<List<UserInfo>> getUserInfo(List<T> users);
}
