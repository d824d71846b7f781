/*
 * Resolves UserInfo records for User keys and shares each result among concurrent callers. A
 * lookup first screens out single users with invalid uids and sends single users without a cid to
 * ImLibService. It answers from AppCache when every user is cached, and otherwise reuses or starts
 * one replayable request registered per user in userRequestMap. processRequest splits users into
 * system, normal and other groups: normal users go to the database provider with a network
 * fallback and a background refresh, system users go to the main provider, and others go to
 * WeaverIMClient. The three results are zipped, stored in AppCache, and the map entries are
 * dropped on success or error. setProvider must be called before any non-empty lookup.
 */
package com.zalmevel.app.imlib.provider;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.autoservice.ImLibService;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.LogUtils;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.event.SystemGroupInfoEvent;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.RxThreadUtils;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultUserInfoProvider implements IUserInfoProvider {

    public static final String TAG = "USER_INFO";

    public static final int MSG_PROCESS_REQUEST = 1;

    /**
     * Maps each user to the shared Single that is fetching it. Entries live only while that
     * request is running, so later calls go through AppCache instead.
     */
    private final ConcurrentHashMap<User, Single<List<UserInfo>>> userRequestMap = new ConcurrentHashMap<>();

    private long lastRequestTimestamp;
    private List<User> requestUserList = new ArrayList<>();

    private IUserInfoProvider provider;
    private IUserInfoProvider providerDb;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }

    };

    public DefaultUserInfoProvider() {
    }

    /**
     * provider is required for non-empty lookups. When providerDb is null, normal users are not
     * fetched at all and contribute an empty list.
     */
    public void setProvider(IUserInfoProvider provider, IUserInfoProvider providerDb) {
        this.provider = provider;
        this.providerDb = providerDb;
    }

    /**
     * Delegates to the list version and returns the entry equal to the user. An empty result, such
     * as for uid "0", ends in an error instead of null.
     */
    @Override
    public <T extends User> Single<UserInfo> getUserInfo(final T user) {
        return getUserInfo(Collections.singletonList(user))
                .map(new Function<List<UserInfo>, UserInfo>() {

                    @Override
                    public UserInfo apply(List<UserInfo> userInfos) throws Exception {
                        for (UserInfo userInfo : userInfos) {
                            if (user.equals(userInfo)) {
                                return userInfo;
                            }
                        }

                        throw new RuntimeException("找不到对应的用户信息");
                    }
                });
    }

    @Override
    public <T extends User> Single<List<UserInfo>> getUserInfo(List<T> list) {
        // Checked before the provider check, so an empty list succeeds even before setProvider.
        if (list.isEmpty()) {
            return Single.just(Collections.emptyList());
        }
        if (provider == null) {
            throw new NullPointerException("必须注册用户信息接口");
        }

        // Single-user shortcuts: a uid that is empty, "0" or "null" in any letter case yields an
        // empty list. A missing cid goes to ImLibService, bypassing the cache and deduplication,
        // and falls through to the normal path only when that service cannot be loaded.
        if (list.size() == 1 && list.get(0) != null) {
            T usr = list.get(0);
            if (TextUtils.isEmpty(usr.getUid()) || "0".equals(usr.getUid()) || "null".equalsIgnoreCase(usr.getUid())) {
                return Single.just(Collections.emptyList());
            }
            if (TextUtils.isEmpty(usr.getCid())) {
                ImLibService imLibService = EmobileServiceLoader.load(ImLibService.class);
                if (imLibService != null) {
                    return imLibService.getUserInfoWithoutCid(Collections.singletonList(usr.getUid()));
                }
            }
        }

        // 先从我们本地缓存中拿用户信息
        List<UserInfo> cachedUserList = new ArrayList<>();
        for (T user : list) {
            UserInfo userInfo = AppCache.getCachedUserDetail(user.getCid(), user.getUid());
            if (userInfo != null) {
                cachedUserList.add(userInfo);
            }
        }

        // 如果所有用户的信息都缓存了， 直接返回
        if (cachedUserList.size() == list.size()) {
            return Single.just(cachedUserList);
        }

        // 请求去重
        Single<List<UserInfo>> request = list.size() == 1
                ? userRequestMap.get(list.get(0))
                : null;
        if (request == null) {
            request = processRequest(list);
            for (T user : list) {
                // The request is cached, so lookups that share it while it runs make one call.
                userRequestMap.put(user, request);
            }
        }
        return request;
    }

    private <T extends User> Single<List<UserInfo>> processRequest(List<T> list) {
        final List<User> normalUserList = new ArrayList<>();
        final List<User> otherUserList = new ArrayList<>();
        final List<User> systemUserList = new ArrayList<>();
        // isSystemUser is tested before isNormalUser, so a user matching both is treated as a
        // system user.
        for (T user : list) {
            if (user.isSystemUser()) {
                systemUserList.add(user);
            } else if (user.isNormalUser()) {
                normalUserList.add(user);
            } else {
                otherUserList.add(user);
            }
        }
        Single<List<UserInfo>> dbRequest;
        if (!normalUserList.isEmpty() && providerDb != null) {
            dbRequest = providerDb.getUserInfo(normalUserList)
                    .onErrorReturn(new Function<Throwable, List<UserInfo>>() {
                        @Override
                        public List<UserInfo> apply(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            return Collections.emptyList();
                        }
                    })
                    .flatMap(new Function<List<UserInfo>, SingleSource<List<UserInfo>>>() {
                        @Override
                        public SingleSource<List<UserInfo>> apply(List<UserInfo> infos) throws Exception {
                            if (infos.isEmpty()) {
                                return provider == null
                                        ? Single.just(Collections.emptyList())
                                        : provider.getUserInfo(normalUserList);
                            }
                            ArrayMap<User, UserInfo> dbCachedMap = new ArrayMap<>();
                            List<UserInfo> refreshList = new ArrayList<>();
                            for (UserInfo info : infos) {
                                if (info != null) {
                                    dbCachedMap.put(info, info);
                                }
                            }
                            // If any normal user is absent from the database result, the whole
                            // normal list is refetched from the provider, not just the missing
                            // users. Lookup works because each UserInfo is stored as its own User
                            // key.
                            for (User u : normalUserList) {
                                if (dbCachedMap.get(u) == null) {
                                    return provider == null
                                            ? Single.just(infos)
                                            : provider.getUserInfo(normalUserList);
                                } else {
                                    UserInfo ui = dbCachedMap.get(u);
                                    // AppCache decides which database entries need a refresh.
                                    // Those are fetched in the background while the database
                                    // results are returned at once.
                                    if (AppCache.updateSyncUserInfo(ui)) {
                                        refreshList.add(ui);
                                    }
                                }
                            }
                            if (provider != null && !refreshList.isEmpty()) {
                                provider.getUserInfo(refreshList)
                                        .compose(RxThreadUtils.singleToMain())
                                        .subscribe(new Consumer<List<UserInfo>>() {
                                            @Override
                                            public void accept(List<UserInfo> list) throws Exception {
                                                // Refreshed entries are cached, and the system users
                                                // among them are converted into group-info events.
                                                if (!list.isEmpty()) {
                                                    cacheUserInfo(list);
                                                    List<Object> groupInfoEventList = new ArrayList<>();
                                                    for (UserInfo info : list) {
                                                        if (!info.isSystemUser()) {
                                                            continue;
                                                        }
                                                        String note = info.getDescribe();
                                                        String noteI18 = info.getId18nDesc();
                                                        // The describe text is kept as is when the i18n id
                                                        // is empty, "0" or "-1". Otherwise it is translated
                                                        // through LanguageUtil with the describe text as
                                                        // fallback. An empty describe becomes null.
                                                        if (!TextUtils.isEmpty(note)) {
                                                            if (TextUtils.isEmpty(noteI18)
                                                                    || "0".equals(noteI18)
                                                                    || "-1".equals(noteI18)) {
                                                            } else {
                                                                note = LanguageUtil.getTextFromId(noteI18,
                                                                        note);

                                                            }
                                                        } else {
                                                            note = null;
                                                        }

                                                        // The uid is parsed as a long here, so refreshed
                                                        // system users are expected to have numeric uids.
                                                        SystemGroupInfoEvent sgi = new SystemGroupInfoEvent(
                                                                info.getName(),
                                                                Long.parseLong(info.getUid()),
                                                                info.getTypeIds(),
                                                                info.getGtype(),
                                                                info.getSys_clear(),
                                                                info.getSys_top(),
                                                                info.getSys_remind(),
                                                                info.getSys_enable(),
                                                                info.getIgnore(),
                                                                info.getDefmark(),
                                                                info.getMark(),
                                                                info.getJumpAll(),
                                                                info.getOpenUrl(),
                                                                info.getAction(),
                                                                note,
                                                                info.getSshow(),
                                                                info.getSys_subscript(),
                                                                info.getSys_order(),
                                                                info.getHideSender()
                                                        );
                                                        if (info.getAvatarInfo() != null && info.getAvatarInfo().avatar != null) {
                                                            sgi.avatar = info.getAvatarInfo().avatar.toString();
                                                        }
                                                        groupInfoEventList.add(sgi);

                                                    }
                                                    // All events go out in one batch, and only if the
                                                    // business kit service can be loaded.
                                                    if (!groupInfoEventList.isEmpty()) {
                                                        IGetBusinessKitService isvc = EmobileServiceLoader.load(
                                                                IGetBusinessKitService.class);
                                                        if (isvc != null) {
                                                            isvc.sendEventBusEvent(groupInfoEventList);
                                                        }
                                                    }
                                                }
                                            }
                                        }, e -> e.printStackTrace());
                            }
                            return Single.just(infos);
                        }
                    })
                    .compose(RxThreadUtils.singleToMain())
                    .map(new Function<List<UserInfo>, List<UserInfo>>() {
                        @Override
                        public List<UserInfo> apply(List<UserInfo> list) throws Exception {
                            // Database or provider results for normal users are cached on the main
                            // thread before joining the zip.
                            cacheUserInfo(list);
                            return list;
                        }
                    });
        } else {
            dbRequest = Single.just(Collections.emptyList());
        }

        // Zip waits for all three groups; a failure in any one fails the whole request. Results
        // are ordered normal, then system, then other.
        return Single.zip(
                        dbRequest,
                        systemUserList.isEmpty()
                                ? Single.just(Collections.emptyList())
                                : provider.getUserInfo(systemUserList)
                                .compose(RxThreadUtils.singleToMain())
                                .map(new Function<List<UserInfo>, List<UserInfo>>() {
                                    @Override
                                    public List<UserInfo> apply(List<UserInfo> list) throws Exception {
                                        cacheUserInfo(list);
                                        return list;
                                    }
                                }),
                        otherUserList.isEmpty()
                                ? Single.just(Collections.emptyList())
                                : WeaverIMClient.getInstance().getUserInfo(otherUserList)
                                .map(new Function<List<UserInfo>, List<UserInfo>>() {
                                    @Override
                                    public List<UserInfo> apply(List<UserInfo> list) throws Exception {
                                        LogUtils.d(TAG, "----> WeaverIMClient#getUserInfo return\n" + list.toString());
                                        cacheUserInfo(list);
                                        return list;
                                    }
                                }),

                        new Function3<List<UserInfo>, List<UserInfo>, List<UserInfo>, List<UserInfo>>() {
                            @Override
                            public List<UserInfo> apply(List<UserInfo> l1, List<UserInfo> l2, List<UserInfo> l3) throws Exception {
                                List<UserInfo> result = new ArrayList<>(l1);
                                result.addAll(l2);
                                result.addAll(l3);
                                return result;
                            }
                        })
                .compose(RxThreadUtils.singleToMain())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        for (User user : list) {
                            userRequestMap.remove(user);
                        }
                    }
                })
                .map(new Function<List<UserInfo>, List<UserInfo>>() {
                    @Override
                    public List<UserInfo> apply(List<UserInfo> userInfos) throws Exception {
                        // On success the entries are removed too, leaving AppCache, filled by
                        // cacheUserInfo above, to answer later calls.
                        for (User user : list) {
                            userRequestMap.remove(user);
                        }
                        return userInfos;
                    }
                }).cache();
    }

    /**
     * Logs the list and hands it to AppCache.cacheUserDetailInTask. Every branch of processRequest
     * stores its results through this method.
     */
    private void cacheUserInfo(List<UserInfo> list) {
        LogUtils.d(TAG, "缓存人员信息: " + list.toString());
        AppCache.cacheUserDetailInTask(list);
    }

}
