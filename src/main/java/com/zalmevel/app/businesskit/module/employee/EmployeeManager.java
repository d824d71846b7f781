package com.zalmevel.app.businesskit.module.employee;

import android.app.Activity;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.zalmevel.app.imlib.autoservice.ImLibService;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.log.AppLog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Employees seen by the messaging side. Users without an IM company id (cid) have no IM account
 * yet: they cannot be chatted with, so the user is told who they are.
 */
public class EmployeeManager {

    private static final String TAG = "EmployeeManager";

    private static class SingletonHolder {
        private static final EmployeeManager INSTANCE = new EmployeeManager();
    }

    public static EmployeeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private EmployeeManager() {
    }

    /**
     * Tells the user that the given users (uids without a cid) have no messaging account, naming
     * them when their details can be had.
     */
    public void fiterNullData(Activity activity, List<String> uids) {
        if (uids == null || uids.isEmpty()) {
            return;
        }
        final List<String> ids = new ArrayList<>();
        for (String uid : uids) {
            if (!TextUtils.isEmpty(uid) && !"null".equals(uid) && !"0".equals(uid) && !ids.contains(uid)) {
                ids.add(uid);
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        ImLibService imLibService = EmobileServiceLoader.load(ImLibService.class);
        if (imLibService == null) {
            showNotActivated(ids);
            return;
        }
        imLibService.getUserInfoWithoutCid(ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userInfos -> {
                    List<String> names = new ArrayList<>();
                    for (UserInfo info : userInfos) {
                        names.add(TextUtils.isEmpty(info.getName()) ? info.getUid() : info.getName());
                    }
                    showNotActivated(names.isEmpty() ? ids : names);
                }, throwable -> {
                    AppLog.e(TAG, "fiterNullData: " + throwable.getMessage());
                    showNotActivated(ids);
                });
    }

    private void showNotActivated(List<String> names) {
        ToastUtils.showLong(TextUtils.join(", ", names) + ": no messaging account activated yet");
    }
}
