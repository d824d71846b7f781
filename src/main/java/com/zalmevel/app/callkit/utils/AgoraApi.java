package com.zalmevel.app.callkit.utils;

import android.text.TextUtils;

import com.zalmevel.app.imlib.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bookkeeping between the app's users and the RTC engine: the engine account of a user, the
 * engine uid each user joined with, each member's call status and whether a member's video can
 * be shown. Member status: 1 invited, 2 joined, 3 left, 4 refused, 5 timed out, 6 busy, 7/8 marks
 * of the meeting strip (video shown / in the centre or camera off).
 */
public class AgoraApi {
    private static final String ACCOUNT_SEPARATOR = "_";

    private static final Map<Integer, User> uidToUser = new HashMap<>();
    private static final Map<User, Integer> userToUid = new HashMap<>();
    private static final Map<User, Integer> userStatus = new LinkedHashMap<>();
    private static final Set<User> remoteViewReady = new HashSet<>();

    /**
     * The engine account of a user: "cid_uid".
     */
    public static String getUserAccount(User user) {
        if (user == null) {
            return null;
        }
        return user.getCid() + ACCOUNT_SEPARATOR + user.getUid();
    }

    public static User getUserByAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        int index = account.indexOf(ACCOUNT_SEPARATOR);
        if (index < 0) {
            return null;
        }
        return new User(account.substring(0, index), account.substring(index + 1));
    }

    public static synchronized void cacheUserWithUid(int uid, User user) {
        if (user == null) {
            return;
        }
        uidToUser.put(uid, user);
        userToUid.put(user, uid);
    }

    public static synchronized User getCachedUser(int uid) {
        return uidToUser.get(uid);
    }

    /**
     * The uid the user joined with, or 0 (the engine's "local user") when unknown.
     */
    public static synchronized int getCachedUid(User user) {
        Integer uid = user == null ? null : userToUid.get(user);
        return uid == null ? 0 : uid;
    }

    public static synchronized void deleteUserUid(User user, int uid) {
        uidToUser.remove(uid);
        if (user != null) {
            userToUid.remove(user);
        }
    }

    public static synchronized void setUserStatus(User user, int status) {
        if (user != null) {
            userStatus.put(new User(user.getCid(), user.getUid()), status);
        }
    }

    /**
     * The member's status, 0 when the member was never given one.
     */
    public static synchronized int getUserStatus(User user) {
        Integer status = user == null ? null : userStatus.get(user);
        return status == null ? 0 : status;
    }

    /**
     * Every user that was given a member status in this call.
     */
    public static synchronized List<User> getMembersWithStatus() {
        return new ArrayList<>(userStatus.keySet());
    }

    public static synchronized void setRemoteViewReady(User user, boolean ready) {
        if (user == null) {
            return;
        }
        if (ready) {
            remoteViewReady.add(new User(user.getCid(), user.getUid()));
        } else {
            remoteViewReady.remove(user);
        }
    }

    public static synchronized boolean isRemoteViewReady(User user) {
        return user != null && remoteViewReady.contains(user);
    }

    /**
     * Whether a member with this status leaves the member views: left, refused, timed out, busy.
     */
    public static boolean removeMember(int status) {
        return status == 3 || status == 4 || status == 5 || status == 6;
    }

    public static synchronized void clearCache() {
        uidToUser.clear();
        userToUid.clear();
        userStatus.clear();
        remoteViewReady.clear();
    }
}
