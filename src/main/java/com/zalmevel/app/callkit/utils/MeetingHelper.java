package com.zalmevel.app.callkit.utils;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.zalmevel.app.callkit.R;
import com.zalmevel.app.callkit.model.MemberInfo;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.SharedPreferencesUtil;
import com.zalmevel.app.util.language.LanguageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * State of the running call shared by the service and the call views: the local user, the host,
 * the member shown in the centre, the local switches, the member strip of a group video call and
 * the labels of the host's operation menus.
 */
public class MeetingHelper {
    /** The login user; refreshed at the start and the end of every call. */
    public static User Me = loginUser();
    public static User Host;
    public static User currentCenterUser;
    public static boolean isMute;
    public static boolean isCameraClose;
    public static boolean isHandsfree;
    public static boolean isClickMuteAll;
    /** Members shown in the strip of a group video call (the local user excluded). */
    public static final List<MemberInfo> memberViewList = new ArrayList<>();

    /** Host menu on a member of a group audio call: mute, transfer host, remove. */
    public static ArrayList<String> voiceOperationList = new ArrayList<>();
    /** Host menu on a member of a group video call: mute, focus for all, transfer host, remove. */
    public static ArrayList<String> videoOperationList = new ArrayList<>();
    /** Host menu on the host's own tile: mute myself, show me in the centre, focus all on me. */
    public static ArrayList<String> videoOperationListMe = new ArrayList<>();
    /** Host's "more" menu: speaker, mute all, all cameras off. */
    public static ArrayList<String> videoOperationMoreList = new ArrayList<>();

    static {
        buildMenus();
    }

    private static User loginUser() {
        return new User(SharedPreferencesUtil.getLoginCid(), SharedPreferencesUtil.getLoginUid());
    }

    public static void refreshMe() {
        Me = loginUser();
    }

    private static void buildMenus() {
        String mute = text(R.string.callkit_menu_mute);
        String transfer = text(R.string.callkit_menu_transfer_host);
        String remove = text(R.string.callkit_menu_remove);
        String focus = text(R.string.callkit_menu_focus_all);

        voiceOperationList = new ArrayList<>();
        voiceOperationList.add(mute);
        voiceOperationList.add(transfer);
        voiceOperationList.add(remove);

        videoOperationList = new ArrayList<>();
        videoOperationList.add(mute);
        videoOperationList.add(focus);
        videoOperationList.add(transfer);
        videoOperationList.add(remove);

        videoOperationListMe = new ArrayList<>();
        videoOperationListMe.add(mute);
        videoOperationListMe.add(text(R.string.callkit_menu_focus_me));
        videoOperationListMe.add(focus);

        videoOperationMoreList = new ArrayList<>();
        videoOperationMoreList.add(LanguageUtil.getTextFromId("160001", "关闭免提"));
        videoOperationMoreList.add(LanguageUtil.getTextFromId("160000", "全员静音"));
        videoOperationMoreList.add(LanguageUtil.getTextFromId("160011", "全员关闭摄像头"));
    }

    private static String text(int resId) {
        try {
            return Utils.getApp().getString(resId);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Display name: the name a MemberInfo carries, else the cached user detail, else empty (the
     * caller fetches the name, as the invitation dialog does).
     */
    public static String getUserName(User user) {
        if (user == null) {
            return "";
        }
        if (user instanceof MemberInfo && !TextUtils.isEmpty(((MemberInfo) user).name)) {
            return ((MemberInfo) user).name;
        }
        UserInfo info = AppCache.getCachedUserDetail(user.getCid(), user.getUid());
        if (info != null && !TextUtils.isEmpty(info.getName())) {
            return info.getName();
        }
        return "";
    }

    public static boolean isOperationMe(User user) {
        return isCurrentUser(user, Me);
    }

    public static boolean isHost() {
        return isCurrentUser(Me, Host);
    }

    /**
     * Whether both denote the same user; false when either is null.
     */
    public static boolean isCurrentUser(User user, User other) {
        return user != null && other != null && user.equals(other);
    }

    public static void clearStatus() {
        Host = null;
        currentCenterUser = null;
        isMute = false;
        isCameraClose = false;
        isHandsfree = false;
        isClickMuteAll = false;
        memberViewList.clear();
        buildMenus();
        refreshMe();
    }

    private static int rank(MemberInfo info) {
        if (isCurrentUser(info, Host)) {
            return 0;
        }
        switch (info.status) {
            case 8:
            case 7:
            case 2:
                return 1;
            case 1:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Host first, then members in the call, then invited ones, then the rest (stable).
     */
    public static void sortMemberViewList() {
        Collections.sort(memberViewList, (a, b) -> Integer.compare(rank(a), rank(b)));
    }

    private static int indexOf(User user) {
        for (int i = 0; i < memberViewList.size(); i++) {
            if (memberViewList.get(i).equals(user)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the status of a member of the strip and redraws its tile. The adapter shows
     * memberViewList itself.
     */
    public static void notifyMemberStatus(RecyclerView.Adapter<?> adapter, User user, int status) {
        int index = indexOf(user);
        if (index < 0) {
            return;
        }
        memberViewList.get(index).status = status;
        if (adapter != null) {
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Sets the status of a member of the strip without redrawing.
     */
    public static void notifyMemberStaus(User user, int status) {
        int index = indexOf(user);
        if (index >= 0) {
            memberViewList.get(index).status = status;
        }
    }

    /**
     * Adds to the strip the call members it does not show yet: everyone with a member status
     * that still counts as in the call (the local user excluded).
     */
    public static void notifyAddMember(RecyclerView.Adapter<?> adapter) {
        List<MemberInfo> added = new ArrayList<>();
        for (User user : AgoraApi.getMembersWithStatus()) {
            int status = AgoraApi.getUserStatus(user);
            if (isOperationMe(user) || indexOf(user) >= 0 || AgoraApi.removeMember(status)) {
                continue;
            }
            MemberInfo info = new MemberInfo(user, getUserName(user), null);
            info.status = status;
            added.add(info);
        }
        if (added.isEmpty()) {
            return;
        }
        int start = memberViewList.size();
        memberViewList.addAll(added);
        if (adapter != null) {
            adapter.notifyItemRangeInserted(start, added.size());
        }
    }

    /**
     * Takes a member out of the strip.
     */
    public static void notifyRemoveMember(RecyclerView.Adapter<?> adapter, User user) {
        int index = indexOf(user);
        if (index < 0) {
            return;
        }
        memberViewList.remove(index);
        if (adapter != null) {
            adapter.notifyItemRemoved(index);
            adapter.notifyItemRangeChanged(index, memberViewList.size() - index);
        }
    }
}
