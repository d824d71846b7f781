/*
 * Opens a user picker and hands the chosen users back as User objects. Most overloads only fill in
 * defaults and forward to one another until they reach the overload that takes
 * SelectUserExtraData. That overload asks OfflineAppManager for the picker page and builds a
 * Bundle and a URL query from the id lists, counts and flags. It then opens either a local H5
 * route or a web view fragment. The fragment's result Bundle becomes a HashSet of User passed to
 * SelectUserCallback, or a quick group is created from it instead. The launch pair takes a
 * separate route through SelectUserActivity.
 */
package com.zalmevel.app.businesskit.module.employee.select;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
import com.zalmevel.app.basekit.util.SplitConfigHelper;
import com.zalmevel.app.businesskit.module.employee.EmployeeManager;
import com.zalmevel.app.businesskit.module.employee.select.bean.ExtraParams;
import com.zalmevel.app.businesskit.module.employee.select.bean.SelectUserExtraData;
import com.zalmevel.app.businesskit.module.employee.select.bean.SelectUserParam;
import com.zalmevel.app.businesskit.module.employee.select.bean.UserSourceType;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.OpenIntentUtility;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imkit.WeaverContext;
import com.zalmevel.app.imkit.auth.OutUserAuthManager;
import com.zalmevel.app.imkit.model.SelectChatHistoryParam;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.imlib.utils.SharedPreferencesUtil;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.jsapi.base.ImJsapiInteractionManager;
import com.zalmevel.app.util.jsapi.bean.RouterParamData;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.web.offlineApp.OfflineAppManager;
import com.zalmevel.app.web.offlineApp.OfflineAppType;
import com.zalmevel.app.web.offlineApp.OpenCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.json.JSONObject;

/**
 * All members are static; the state this class touches lives in Constants, OutUserAuthManager and
 * ImJsapiInteractionManager, and the latest call overwrites it.
 */
public class SelectUserHelper {

    /**
     * Builds one User per uid, all under the cid read from SharedPreferencesUtil.getLoginCid(). A
     * null or empty collection yields a new empty set rather than null, so launch can pass the
     * result straight into SelectUserParam when selectedUids is null.
     */
    public static HashSet<User> uid2Users(Collection<String> uids) {
        if (uids == null || uids.isEmpty()) {
            return new HashSet<>();
        }
        String cid = SharedPreferencesUtil.getLoginCid();
        HashSet<User> users = new HashSet<>();
        for (String uid : uids) {
            users.add(new User(cid, uid));
        }
        return users;
    }

    /**
     * 新的选人界面
     *
     * @param activity     启动页面的Activity
     * @param title        选人页面的标题
     * @param single       是否单选
     * @param selectedUids 之前已经选中的人, 可传null
     * @param requestCode  requestcode
     */
    public static void launch(Activity activity, String title, boolean single,
            ArrayList<String> selectedUids, int requestCode) {
        // Uses SelectUserActivity instead of the web picker behind selectUser. Choice mode is 1
        // for single and 2 for multiple, the same pair oldEditMode returns for permissionMode 3.
        // The user source is UserSourceType.getAllUser(), and a null selectedUids becomes an empty
        // preselection through uid2Users.
        SelectUserActivity.launch(activity, requestCode,
                new SelectUserParam()
                        .setTitle(title)
                        .setChoiceMode(single ? 1 : 2)
                        .selectUser(
                                UserSourceType.getAllUser(),
                                uid2Users(selectedUids),
                                null
                        )
        );
    }

    /**
     * 新的选人界面
     *
     * @param fragment     启动页面的Fragment
     * @param title        选人页面的标题
     * @param single       是否单选
     * @param selectedUids 之前已经选中的人, 可传null
     * @param requestCode  requestcode
     */
    public static void launch(Fragment fragment, String title, boolean single,
            ArrayList<String> selectedUids, int requestCode) {
        // Builds the same SelectUserParam as the Activity overload above; only the object passed
        // to SelectUserActivity.launch differs.
        SelectUserActivity.launch(fragment, requestCode,
                new SelectUserParam()
                        .setTitle(title)
                        .setChoiceMode(single ? 1 : 2)
                        .selectUser(
                                UserSourceType.getAllUser(),
                                uid2Users(selectedUids),
                                null
                        )
        );
    }

    public static void selectUser(@SELECT_TYPE int selectType, Activity activity,
            ArrayList<String> selectedIds, ArrayList<String> selectedEIds,
            ArrayList<String> nocancelIds, ArrayList<String> noselectIds,
            ArrayList<String> nocancelEIds, ArrayList<String> noselectEIds,
            SelectUserCallback selectUserCallback) {
        // Adds a null title, so the real implementation later falls back to its default title
        // choice.
        selectUser(selectType, activity, selectedIds, selectedEIds, nocancelIds, noselectIds,
                nocancelEIds, noselectEIds, null, selectUserCallback);
    }

    public static void selectUserInVideo(Activity activity, ArrayList<String> selectedIds,
            ArrayList<String> selectedEIds, ArrayList<String> nocancelIds,
            ArrayList<String> noselectIds, ArrayList<String> nocancelEIds,
            ArrayList<String> noselectEIds, SelectUserCallback selectUserCallback,
            SelectUserExtraData extraData) {
        // Forwards with a null title; extraData is carried through unchanged to the real
        // implementation, where it decides between the local H5 page and the web view.
        selectUserInVideoMeeting(activity, selectedIds, selectedEIds, nocancelIds, noselectIds,
                nocancelEIds, noselectEIds, null, selectUserCallback, extraData);
    }

    /**
     * 获取选人
     *
     * @param selectType          选人来源类型
     * @param activity            启动类
     * @param selectChatHistoryParam 抽屉参数
     * @param selectedIds         已选择uid
     * @param selectedEIds        已选择eid
     * @param nocancelIds         不可取消选择的uids
     * @param noselectIds         不可选择的uids
     * @param nocancelEIds        不可取消选择的eids
     * @param noselectEIds        不可选择的eids
     */
    public static void selectUser(@SELECT_TYPE int selectType, Activity activity, SelectChatHistoryParam selectChatHistoryParam,
            ArrayList<String> selectedIds, ArrayList<String> selectedEIds,
            ArrayList<String> nocancelIds, ArrayList<String> noselectIds,
            ArrayList<String> nocancelEIds, ArrayList<String> noselectEIds,
            SelectUserCallback selectUserCallback) {
        // Adds a null title and keeps the chat history drawer parameter for the URL's sync fields.
        selectUser(selectType, activity, selectChatHistoryParam, selectedIds, selectedEIds, nocancelIds, noselectIds,
                nocancelEIds, noselectEIds, null, selectUserCallback);
    }

    /**
     * 选人 新增人数上限参数（仅群聊拉人时生效）
     */
    public static void selectUser(@SELECT_TYPE int selectType, long maxCount, Activity activity,
            ArrayList<String> selectedIds, ArrayList<String> selectedEIds,
            ArrayList<String> nocancelIds, ArrayList<String> noselectIds,
            ArrayList<String> nocancelEIds, ArrayList<String> noselectEIds,
            String title, ExtraParams extraParams, SelectUserCallback selectUserCallback) {
        // maxCount is used only for SELECT_FROM_GROUP_ADD_MEMBER; every other type gets the group
        // member limit when it is positive, else -1. For example, type 3 with maxCount 200 sends
        // 200, while type 1 with a limit of 0 sends -1, which later shows up as maxCount=50 in the
        // URL. The long is narrowed by an int cast, and apiType is fixed at 0.
        selectUser(selectType, false, null, activity, null, selectType == SELECT_TYPE.SELECT_FROM_GROUP_ADD_MEMBER ? (int) maxCount : (ChatInfoUtils.getGroupInfoMemberLimit() > 0 ? ChatInfoUtils.getGroupInfoMemberLimit() : -1), 0, selectedIds,
                selectedEIds, nocancelIds, noselectIds,
                nocancelEIds, noselectEIds, title, extraParams, selectUserCallback);
    }

    public static void selectUser(@SELECT_TYPE int selectType, Activity activity,
            ArrayList<String> selectedIds, ArrayList<String> selectedEIds,
            ArrayList<String> nocancelIds, ArrayList<String> noselectIds,
            ArrayList<String> nocancelEIds, ArrayList<String> noselectEIds,
            String title, SelectUserCallback selectUserCallback) {
        // Passes the group member limit, or -1 when it is not positive, as maxCount and 0 as
        // apiType. It then continues through the overload that takes maxCount and apiType, with a
        // null MsgObject and no drawer parameter.
        selectUser(selectType, activity, (ChatInfoUtils.getGroupInfoMemberLimit() > 0 ? ChatInfoUtils.getGroupInfoMemberLimit() : -1), 0, selectedIds,
                selectedEIds, nocancelIds, noselectIds,
                nocancelEIds, noselectEIds, title, selectUserCallback);
    }

    public static void selectUserInVideoMeeting(Activity activity, ArrayList<String> selectedIds,
            ArrayList<String> selectedEIds, ArrayList<String> nocancelIds,
            ArrayList<String> noselectIds, ArrayList<String> nocancelEIds,
            ArrayList<String> noselectEIds, String title, SelectUserCallback selectUserCallback,
            SelectUserExtraData extraData) {
        // Fixes the video-meeting type, a cap of 500 and apiType 0. minCount -1 keeps minCount out
        // of the URL. hideFriend is false, and MsgObject, ExtraParams and tempParams are all null.
        selectUser(
                SELECT_TYPE.SELECT_FROM_INVIDATE_IN_VIDEO_MEETING, false,
                null, activity, null, 500, -1, 0,
                selectedIds, selectedEIds, nocancelIds,
                noselectIds, nocancelEIds, noselectEIds,
                title, null, null, selectUserCallback, extraData);
    }

    public static void selectUser(@SELECT_TYPE int selectType, Activity activity,
            SelectChatHistoryParam selectChatHistoryParam, ArrayList<String> selectedIds,
            ArrayList<String> selectedEIds, ArrayList<String> nocancelIds,
            ArrayList<String> noselectIds, ArrayList<String> nocancelEIds,
            ArrayList<String> noselectEIds, String title, SelectUserCallback selectUserCallback) {
        // Same default maxCount and apiType as the overload without a drawer parameter, but
        // selectChatHistoryParam is kept so the sync fields can reach the URL.
        selectUser(selectType, activity, selectChatHistoryParam, (ChatInfoUtils.getGroupInfoMemberLimit() > 0 ? ChatInfoUtils.getGroupInfoMemberLimit() : -1), 0, selectedIds,
                selectedEIds, nocancelIds, noselectIds,
                nocancelEIds, noselectEIds, title, selectUserCallback);
    }

    /**
     * 选人 新增人数上限参数（仅群聊拉人时生效），带抽屉参数
     */
    public static void selectUser(@SELECT_TYPE int selectType, long maxCount, Activity activity,
            SelectChatHistoryParam selectChatHistoryParam, ArrayList<String> selectedIds,
            ArrayList<String> selectedEIds, ArrayList<String> nocancelIds,
            ArrayList<String> noselectIds, ArrayList<String> nocancelEIds,
            ArrayList<String> noselectEIds, String title, ExtraParams extraParams,
            SelectUserCallback selectUserCallback) {
        // Same maxCount rule as the overload without a drawer parameter: the caller's maxCount
        // only for group add member, otherwise the positive group limit or -1. Here
        // selectChatHistoryParam is also passed on.
        selectUser(selectType, false, null, activity, selectChatHistoryParam, selectType == SELECT_TYPE.SELECT_FROM_GROUP_ADD_MEMBER ? (int) maxCount : (ChatInfoUtils.getGroupInfoMemberLimit() > 0 ? ChatInfoUtils.getGroupInfoMemberLimit() : -1), 0, selectedIds,
                selectedEIds, nocancelIds, noselectIds,
                nocancelEIds, noselectEIds, title, extraParams, selectUserCallback);
    }

    public static void selectUser(@SELECT_TYPE int selectType, Activity activity,
            SelectUserCallback selectUserCallback) {
        // A null title here reaches the overload below, which preselects and locks the login user.
        // The real implementation then sees exactly one selected id equal to the login uid and
        // picks the first default title.
        selectUser(selectType, activity, null, selectUserCallback);
    }

    /**
     * 默认选中并锁定当前登录用户
     */
    public static void selectUser(@SELECT_TYPE int selectType, Activity activity, String title,
            SelectUserCallback selectUserCallback) {
        // The login uid goes into both selectedIds and nocancelIds, so the picker opens with the
        // current user already checked and unable to be unchecked.
        ArrayList<String> selectedIds = new ArrayList<>();
        selectedIds.add(LoginClient.getLoginUid());
        ArrayList<String> nocancelIds = new ArrayList<>();
        nocancelIds.add(LoginClient.getLoginUid());
        // All eid lists and noselectIds are null; the real implementation treats null lists as
        // size 0 and passes them to the Bundle unchanged.
        selectUser(selectType, activity, selectedIds, null, nocancelIds, null, null, null, title,
                selectUserCallback);
    }

    public static void selectUser(@SELECT_TYPE int selectType, MsgObject msgObject, Activity activity,
            int maxCount, int apiType, ArrayList<String> selectedIds, ArrayList<String> selectedEIds,
            SelectUserCallback selectUserCallback) {
        // Keeps the MsgObject for openBaseApp but passes no drawer parameter, no restriction lists
        // and no title.
        selectUser(selectType, msgObject, activity, null, maxCount, apiType, selectedIds, selectedEIds,
                null, null, null, null, null, selectUserCallback);
    }

    public static void selectUser(@SELECT_TYPE int selectType, boolean hideFriend, MsgObject msgObject,
            Activity activity, SelectChatHistoryParam selectChatHistoryParam, int maxCount, int apiType,
            ArrayList<String> selectedIds, ArrayList<String> selectedEIds,
            SelectUserCallback selectUserCallback) {
        // Fills the four restriction lists and the title with null while keeping hideFriend and
        // the drawer parameter.
        selectUser(selectType, hideFriend, msgObject, activity, selectChatHistoryParam, maxCount, apiType,
                selectedIds, selectedEIds, null, null, null, null, null, selectUserCallback);
    }

    /**
     * @param selectType 选人来源类型
     * @param maxCount   最大个数
     */
    public static void selectUser(@SELECT_TYPE int selectType, Activity activity, int maxCount,
            int apiType, ArrayList<String> selectedIds, ArrayList<String> selectedEIds,
            ArrayList<String> nocancelIds, ArrayList<String> noselectIds,
            ArrayList<String> nocancelEIds, ArrayList<String> noselectEIds,
            String title, SelectUserCallback selectUserCallback) {
        // Inserts a null MsgObject and a null drawer parameter.
        selectUser(selectType, null, activity, null, maxCount, apiType, selectedIds, selectedEIds,
                nocancelIds, noselectIds, nocancelEIds, noselectEIds, title, selectUserCallback);
    }

    public static void selectUser(@SELECT_TYPE int selectType, Activity activity,
            SelectChatHistoryParam selectChatHistoryParam, int maxCount,
            int apiType, ArrayList<String> selectedIds, ArrayList<String> selectedEIds,
            ArrayList<String> nocancelIds, ArrayList<String> noselectIds,
            ArrayList<String> nocancelEIds, ArrayList<String> noselectEIds,
            String title, SelectUserCallback selectUserCallback) {
        // Inserts a null MsgObject so openBaseApp receives no message context.
        selectUser(selectType, null, activity, selectChatHistoryParam, maxCount, apiType, selectedIds, selectedEIds,
                nocancelIds, noselectIds, nocancelEIds, noselectEIds, title, selectUserCallback);
    }

    public static void selectUser(@SELECT_TYPE int selectType, MsgObject msgObject, Activity activity,
            SelectChatHistoryParam selectChatHistoryParam, int maxCount,
            int apiType, ArrayList<String> selectedIds, ArrayList<String> selectedEIds,
            ArrayList<String> nocancelIds, ArrayList<String> noselectIds,
            ArrayList<String> nocancelEIds, ArrayList<String> noselectEIds,
            String title, SelectUserCallback selectUserCallback) {
        // hideFriend defaults to false, so no hideFriend=1 query parameter is added and the Bundle
        // gets 0.
        selectUser(selectType, false, msgObject, activity, selectChatHistoryParam, maxCount, apiType,
                selectedIds, selectedEIds, nocancelIds, noselectIds, nocancelEIds, noselectEIds, title,
                selectUserCallback);
    }

    /**
     * selectUser
     *
     * @param selectType 选人来源类型
     * @param maxCount   最大个数
     */
    public static void selectUser(@SELECT_TYPE int selectType, boolean hideFriend, MsgObject msgObject, Activity activity,
            SelectChatHistoryParam selectChatHistoryParam, int maxCount, int apiType, ArrayList<String> selectedIds,
            ArrayList<String> selectedEIds, ArrayList<String> nocancelIds, ArrayList<String> noselectIds,
            ArrayList<String> nocancelEIds, ArrayList<String> noselectEIds, String title, SelectUserCallback selectUserCallback) {
        // Adds a null ExtraParams, which leaves the three Constants group flags as empty strings.
        selectUser(selectType, hideFriend, msgObject, activity, selectChatHistoryParam, maxCount, apiType, selectedIds, selectedEIds,
                nocancelIds, noselectIds, nocancelEIds, noselectEIds, title, null, selectUserCallback);
    }

    /**
     * selectUser
     *
     * @param selectType 选人来源类型
     * @param maxCount   最大个数
     */
    public static void selectUser(@SELECT_TYPE int selectType, boolean hideFriend,
            MsgObject msgObject, Activity activity, SelectChatHistoryParam selectChatHistoryParam,
            int maxCount, int apiType, ArrayList<String> selectedIds, ArrayList<String> selectedEIds,
            ArrayList<String> nocancelIds, ArrayList<String> noselectIds, ArrayList<String> nocancelEIds,
            ArrayList<String> noselectEIds, String title, ExtraParams extraParams,
            SelectUserCallback selectUserCallback) {
        // minCount -1 means no minCount query parameter, tempParams null adds nothing, and the
        // extraData overload is reached through the overload that passes null extraData.
        selectUser(selectType, hideFriend, msgObject, activity, selectChatHistoryParam,
                maxCount, -1, apiType, selectedIds, selectedEIds, nocancelIds,
                noselectIds, nocancelEIds, noselectEIds, title, extraParams, null, selectUserCallback);
    }

    /**
     * Real implement
     *
     * @param selectType             选人来源类型
     * @param hideFriend             是否隐藏好友
     * @param msgObject              消息对象（可空）
     * @param activity               启动类
     * @param selectChatHistoryParam 抽屉参数（可空）
     * @param maxCount               最大数量
     * @param minCount               最小数量
     * @param apiType                apitype
     * @param selectedIds            已选择uid
     * @param selectedEIds           已选择eid
     * @param nocancelIds            不可取消选择的uids
     * @param noselectIds            不可选择的uids
     * @param nocancelEIds           不可取消选择的eids
     * @param noselectEIds           不可选择的eids
     * @param title                  选人页面的标题
     * @param extraParams            额外参数（可空）
     * @param tempParams             h5选人的参数拼接
     * @param selectUserCallback     选择之后的回调
     * @param extraData              本次选人的拓展参数(本地H5开关等，可空)
     */
    public static void selectUser(@SELECT_TYPE int selectType, boolean hideFriend, MsgObject msgObject,
            Activity activity, SelectChatHistoryParam selectChatHistoryParam, int maxCount, int minCount, int apiType,
            ArrayList<String> selectedIds, ArrayList<String> selectedEIds, ArrayList<String> nocancelIds,
            ArrayList<String> noselectIds, ArrayList<String> nocancelEIds, ArrayList<String> noselectEIds, String title,
            ExtraParams extraParams, String tempParams, SelectUserCallback selectUserCallback,
            final SelectUserExtraData extraData) {
        // The three static flags are cleared on every call, so values set by an earlier call with
        // ExtraParams do not leak into a call without them. With ExtraParams present, each becomes
        // "1" or "0".
        Constants.isInnerGroupAdd = "";
        Constants.groupEnableOuterJoin = "";
        Constants.sysCrossGroup = "";
        if (extraParams != null) {
            Constants.isInnerGroupAdd = extraParams.isInnerGroupAdd ? "1" : "0";
            Constants.groupEnableOuterJoin = extraParams.groupEnableOuterJoin ? "1" : "0";
            Constants.sysCrossGroup = extraParams.sysCrossGroup ? "1" : "0";
        }
        boolean isLocalH5 = false;
        if (extraData != null) {
            // A local H5 request is turned off when IMUtils.isMsgH5() is false. This writes into
            // the caller's extraData, so the onSuccess checks below see the corrected flag too.
            if (!IMUtils.isMsgH5()) {
                extraData.isLocalH5 = false;
            }
            isLocalH5 = extraData.isLocalH5;
        }
        // All page building happens in onSuccess after the base app for the select type is opened,
        // and isLocalH5 is passed along. onFail only shows a toast, so the callback is not invoked
        // on that path.
        OfflineAppManager.getInstance().openBaseApp(msgObject, OfflineAppType.select, new OpenCallback() {
            @Override
            public void onSuccess(String url) {
                //如果是本地H5，url强制改成本地离线包的url
                if (extraData != null && extraData.isLocalH5) {
                    // Replaces whatever URL was returned before the query parameters are appended.
                    url = "file:///android_asset/react/index.html#/selectUser";
                }
                // Stores the caller's list objects, not copies. The in-place deduplication of
                // selectedIds on the next lines is therefore visible through OutUserAuthManager as
                // well.
                if (ChatInfoUtils.isExternalSafetyOpen()) {
                    OutUserAuthManager.getInstance().selectedIds = selectedIds;
                    OutUserAuthManager.getInstance().selectedEIds = selectedEIds;
                }
                Bundle bundle = new Bundle();
                // removeDuplicate mutates the caller's selectedIds in place, so size below counts
                // the deduplicated list; ["a","b","a"] becomes ["a","b"] and size 2.
                bundle.putStringArrayList("selectedIds", removeDuplicate(selectedIds));
                bundle.putStringArrayList("selectedEIds", selectedEIds);
                bundle.putStringArrayList("nocancelIds", nocancelIds);
                bundle.putStringArrayList("noselectIds", noselectIds);
                bundle.putStringArrayList("nocancelEIds", nocancelEIds);
                bundle.putStringArrayList("noselectEIds", noselectEIds);
                // The Bundle gets the raw maxCount, including -1, while the URL gets
                // maxLimitCount; the result check later also uses the raw maxCount for group add
                // member.
                bundle.putInt("maxCount", maxCount);
                bundle.putInt("dataType", apiType);
                bundle.putInt("hideFriend", hideFriend ? 1 : 0);
                bundle.putInt("selectType", selectType);

                // A maxCount of -1 is sent to the page as 50; any other value, including 0, is
                // sent unchanged.
                int maxLimitCount = maxCount == -1 ? 50 : maxCount;
                // Chooses '?' or '&' so the first appended parameter starts a valid query whether
                // or not the base URL already has one. Every later parameter assumes a query now
                // exists and starts with '&'.
                if (url.contains("?")) {
                    url += "&maxCount=" + maxLimitCount + "&dataType=" + apiType;
                } else {
                    url += "?maxCount=" + maxLimitCount + "&dataType=" + apiType;
                }

                if (hideFriend) {
                    url += "&hideFriend=1";
                }
                // 0 is not one of the SELECT_TYPE constants, so a 0 type is left out of the URL;
                // the Bundle still gets it.
                if (selectType != 0) {
                    url += "&selectType=" + selectType;
                }
                if (minCount != -1) {
                    url += "&minCount=" + minCount;
                }
                // tempParams is appended raw after '&', so it must already be in key=value form
                // joined by '&'.
                if (!TextUtils.isEmpty(tempParams)) {
                    url += "&" + tempParams;
                }

                if (Constants.disableDecentralization) {
                    url += "&disableAppDetach=1";
                }
                // Each null list counts as 0. Example: 10 selected uids and 45 noselect uids give
                // 55, which is not under 50, so the ids stay out of the URL and getType is 2. With
                // 10 and 30 the sum is 40 and they are inlined with getType 1.
                int size = 0, selcSize = 0, canselSize = 0, noselcSize = 0, canselESize = 0, noselcESize = 0;
                if (selectedIds != null)
                    size = selectedIds.size();
                if (selectedEIds != null)
                    selcSize = selectedEIds.size();
                if (nocancelIds != null)
                    canselSize = nocancelIds.size();
                if (noselectIds != null)
                    noselcSize = noselectIds.size();
                if (nocancelEIds != null)
                    canselESize = nocancelEIds.size();
                if (noselectEIds != null)
                    noselcESize = noselectEIds.size();

                // 数量较少时直接拼在url上，否则由页面另行获取
                if ((size + selcSize + canselSize + noselcSize + canselESize + noselcESize) < 50) {
                    // Each list is joined with commas by StringUtil.getCommasSparated; nothing in
                    // this method URL-encodes the ids.
                    String selectedIdsStr = StringUtil.getCommasSparated(selectedIds);
                    String selectedEIdsStr = StringUtil.getCommasSparated(selectedEIds);
                    String nocancelIdsStr = StringUtil.getCommasSparated(nocancelIds);
                    String noselectIdsStr = StringUtil.getCommasSparated(noselectIds);
                    String nocancelEIdsStr = StringUtil.getCommasSparated(nocancelEIds);
                    String noselectEIdsStr = StringUtil.getCommasSparated(noselectEIds);

                    String idParam = "&selectedIds=" + selectedIdsStr + "&selectedEIds=" + selectedEIdsStr + "&nocancelIds=" + nocancelIdsStr + "&noselectIds=" + noselectIdsStr + "&nocancelEIds=" + nocancelEIdsStr + "&noselectEIds=" + noselectEIdsStr;
                    url += idParam;
                    // getType tells the page whether the ids are already in the URL (1) or must be
                    // fetched from elsewhere (2).
                    url += "&getType=" + 1;
                } else {
                    url += "&getType=" + 2;
                }
                // The group sync and single-chat sync fields are added independently; when both
                // flags are 1, syncCount is appended twice with the same value.
                if (selectChatHistoryParam != null) {
                    if (selectChatHistoryParam.getIsSyncGroup() == 1) {
                        String param = "&isSyncGroup=" + selectChatHistoryParam.getIsSyncGroup() + "&syncCount=" + selectChatHistoryParam.getSyncCount() + "&scgid=" + selectChatHistoryParam.getScgid();
                        url += param;
                    }
                    if (selectChatHistoryParam.getIsSyncSimple() == 1) {
                        String param = "&isSyncSimple=" + selectChatHistoryParam.getIsSyncSimple() + "&syncCount=" + selectChatHistoryParam.getSyncCount() + "&scuid=" + selectChatHistoryParam.getScuid() + "&sccid=" + selectChatHistoryParam.getSccid();
                        url += param;
                    }
                }
                // Title selection only affects the Bundle; the local H5 branch below passes the
                // raw title argument, which may be null.
                bundle.putBoolean("IS_USER_OUT_TITLE", true);
                if (TextUtils.isEmpty(title)) {
                    // Only the case of exactly one preselected id equal to the login uid, as
                    // produced by the login-locking overload, gets the first default text;
                    // everything else gets the second. getTextFromId returns localized text with
                    // the given fallback.
                    if (size == 1 && selectedIds.get(0).equals(LoginClient.getLoginUid())) {
                        bundle.putString("title", LanguageUtil.getTextFromId("52859", "发起群聊"));
                    } else {
                        bundle.putString("title", LanguageUtil.getTextFromId("65601", "选择联系人"));
                    }
                } else {
                    bundle.putString("title", title);
                }

                bundle.putString("url", url);
                if (StringUtil.isNotEmpty(url) && url.startsWith("file://")) {
                    bundle.putBoolean("offlineApp", true);
                }
                // This listener is shared by both display paths. It converts the page's result
                // Bundle into Users or a quick group; a null Bundle does nothing, so the callback
                // is not called.
                AppFragmentInterfaceManager.IFragmentInterface fragmentInterface = new AppFragmentInterfaceManager.IFragmentInterface() {
                    @Override
                    public void onFragmentResult(Bundle bundle) {
                        if (bundle != null) {
                            //选人完成
                            boolean isDirectReturn = bundle.getBoolean("isDirectReturn");
                            // A direct return calls the callback with null rather than an empty
                            // set, so callbacks must handle null results.
                            if (isDirectReturn) {
                                selectUserCallback.onSelectCallback(null);
                                return;
                            }
                            boolean needCopyCreateNewGroup = bundle.getBoolean("needCopyCreateNewGroup", false);
                            ArrayList<String> enduserUidList = bundle.getStringArrayList("selectedIds");
                            // The limit is the group member limit, except for group add member,
                            // where the caller's maxCount replaces it. Example: limit 3 and four
                            // returned uids show a toast and return, so the callback never fires;
                            // a limit of 0 or -1 disables the check.
                            int upperSelectLimit = ChatInfoUtils.getGroupInfoMemberLimit();
                            if (selectType == SELECT_TYPE.SELECT_FROM_GROUP_ADD_MEMBER) {
                                upperSelectLimit = maxCount;
                            }
                            //超过最大限制
                            if (enduserUidList != null && !enduserUidList.isEmpty() && upperSelectLimit > 0 && enduserUidList.size() > upperSelectLimit) {
                                AppToast.toastShort(LanguageUtil.getTextFromId("86316", "超过人数上限"));
                                return;
                            }
                            //返回的是User {uid和cid}
                            ArrayList<String> newSelectedEIdsUids = bundle.getStringArrayList("newSelectedEIdsUids");
                            // The returned eid uids and cids are read as parallel lists: index x
                            // of one belongs with index x of the other.
                            ArrayList<String> newSelectedEIdsCids = bundle.getStringArrayList("newSelectedEIdsCids");

                            // Plain uids are paired with the login cid from LoginClient, not the
                            // SharedPreferencesUtil cid used by uid2Users.
                            HashSet<User> results = new HashSet<>();
                            if (enduserUidList != null) {
                                for (String uid : enduserUidList) {
                                    User user = new User(LoginClient.getLoginCid(), uid);
                                    results.add(user);
                                }
                            }

                            ArrayList<String> otherUids = new ArrayList<>();
                            if (newSelectedEIdsUids != null && newSelectedEIdsCids != null) {
                                for (int x = 0; x < newSelectedEIdsUids.size(); x++) {
                                    String eid2Cid = newSelectedEIdsCids.get(x);
                                    String eid2Uid = newSelectedEIdsUids.get(x);
                                    // A cid counts as usable only if it is non-empty and neither
                                    // the text "null" nor "0". Otherwise the uid goes to otherUids
                                    // instead of becoming a User, so it never reaches the results
                                    // passed to the callback.
                                    if (StringUtil.isNotEmpty(eid2Cid) && !"null".equals(eid2Cid) && !"0".equals(eid2Cid)) {
                                        User user = new User(eid2Cid, eid2Uid);
                                        results.add(user);
                                    } else {
                                        otherUids.add(eid2Uid);
                                    }
                                }
                            }
                            // Runs on otherUids even when the list is empty.
                            EmployeeManager.getInstance().fiterNullData(activity, otherUids);
                            // With needCopyCreateNewGroup set, a quick group is created from the
                            // results and selectUserCallback is not called at all.
                            if (needCopyCreateNewGroup) {
                                ArrayList<String> gids = new ArrayList<>();
                                ChatTarget currentChatTarget = WeaverContext.getCurrentChatTarget();
                                // The current group id is included only when the current chat is a
                                // group; otherwise gids stays empty.
                                if (currentChatTarget != null && currentChatTarget.getConversationType() == ConversationType.GROUP) {
                                    gids.add("" + currentChatTarget.getGroupId());
                                }
                                ArrayList<User> userList = new ArrayList<>();
                                for (User user : results) {
                                    userList.add(user);
                                }
                                // The HashSet results are copied into a list in iteration order,
                                // which HashSet does not define.
                                OpenIntentUtility.createQuickGroup(activity, userList,
                                        null, null, gids, true, null);
                            } else {
                                selectUserCallback.onSelectCallback(results);
                            }
                        }
                    }
                };
                // The Bundle built above is not used on this path; the picker data travels through
                // ImJsapiInteractionManager instead.
                if (extraData != null && extraData.isLocalH5) {
                    try {
                        ChatTarget chatTarget = extraData.chatTarget;
                        RouterParamData routerParamData = new RouterParamData();
                        routerParamData.router = "/selectUser";
                        // 语音房邀请使用 selectUserAV 页面
                        if (selectType == SELECT_TYPE.SELECT_FROM_INVIDATE_IN_VIDEO_MEETING) {
                            // pageType is set only for the video-meeting type; other types leave
                            // it at RouterParamData's default.
                            routerParamData.pageType = "selectUserAV";
                        }
                        JSONObject jsonObject = new JSONObject();
                        if (chatTarget != null) {
                            jsonObject.put("groupId", String.valueOf(chatTarget.getGroupId()));
                        }
                        // The JSON carries the fully built URL with all query parameters. groupId
                        // is added only when extraData has a chatTarget.
                        jsonObject.put("url", url);
                        routerParamData.data = jsonObject.toString();
                        // Registered under the same "/selectUser" key as the route, so the local
                        // page can read it. A later call overwrites the entry.
                        ImJsapiInteractionManager.getInstance().setParamMap("/selectUser", routerParamData);
                        url = "file:///android_asset/react/index.html#/selectUser";
                        // The query-laden URL is replaced with the bare local route because the
                        // parameters already travel in the JSON stored above.
                        AppLandModeManager.getInstance().startImLocalH5(activity, url, title, fragmentInterface);
                    } catch (Exception e) {
                    }
                } else {
                    // Split mode or a magic window on this activity uses the second web view
                    // starter; both receive the same Bundle and listener.
                    if (Constants.isOpenSplit || SplitConfigHelper.getDefault().isHwMagicWindow(activity)) {
                        AppLandModeManager.getInstance().startWebViewFragmentForResult2(activity, bundle, fragmentInterface);
                    } else {
                        AppLandModeManager.getInstance().startWebViewFragmentForResult(activity, bundle, fragmentInterface);
                    }
                }
            }

            @Override
            public void onFail(String data) {
                // Shows the failure text from openBaseApp; no Bundle is built and no callback is
                // made.
                AppToast.error(data);
            }
        }, isLocalH5);
    }

    public static void selectUser(@SELECT_TYPE int selectType, boolean hideFriend, MsgObject msgObject,
            Activity activity, SelectChatHistoryParam selectChatHistoryParam, int maxCount, int minCount, int apiType,
            ArrayList<String> selectedIds, ArrayList<String> selectedEIds, ArrayList<String> nocancelIds,
            ArrayList<String> noselectIds, ArrayList<String> nocancelEIds, ArrayList<String> noselectEIds, String title,
            ExtraParams extraParams, String tempParams, SelectUserCallback selectUserCallback) {
        selectUser(selectType, hideFriend, msgObject, activity, selectChatHistoryParam, maxCount, minCount, apiType,
                selectedIds, selectedEIds, nocancelIds, noselectIds, nocancelEIds, noselectEIds, title, extraParams,
                tempParams, selectUserCallback, null);
    }

    /**
     * Deduplicates in place while keeping first-occurrence order through LinkedHashSet, and
     * returns the same list object. Example: ["a","b","a","c"] becomes ["a","b","c"]. Null and
     * single-element lists are returned untouched.
     */
    private static ArrayList<String> removeDuplicate(ArrayList<String> list) {
        // count等于1的时候，就别走这逻辑了
        if (list != null && list.size() > 1) {
            LinkedHashSet<String> set = new LinkedHashSet<>(list);
            list.clear();
            list.addAll(set);
        }
        return list;
    }

    /**
     * Maps permissionMode to a mode number: 1 gives 0, 2 gives 3, 3 gives 1 or 2 depending on
     * single, 4 gives 4, and any other value gives 2. The 1 and 2 for mode 3 match the choice
     * modes used by launch.
     */
    public static int oldEditMode(boolean single, int permissionMode) {
        switch (permissionMode){
            case 1:
                return 0;
            case 2:
                return 3;
            case 3:
                return single ? 1 : 2;
            case 4:
                return 4;
            default:
                return 2;
        }
    }

    /**
     * 选人来源类型
     */
    public @interface SELECT_TYPE {
        /**
         * These constants are implicitly static final ints. The real implementation compares
         * selectType against 3 for the limit rules and 6 for the video page, and leaves 0 out of
         * the URL.
         */
        int SELECT_FROM_RIGHT_TOP_CREATE_GROUP = 1;//右上角创建群聊
        int SELECT_FROM_PRIVATE_ADD_MEMBER = 2;//单聊拉人
        int SELECT_FROM_GROUP_ADD_MEMBER = 3;//群聊拉人
        int SELECT_FROM_REDEND_CREATE_PRIVATE = 4;
        int SELECT_FROM_RESEND_CREATE_GROUP = 5;
        int SELECT_FROM_INVIDATE_IN_VIDEO_MEETING = 6;//语音房邀请
        int SELECT_FROM_CHOOSE_GROUP_OUTER_USER = 7;//选择群外人员
        int SELECT_FROM_CHOOSE_USER_CARD = 8;//选择名片
        int SELECT_FROM_SEARCH_MODEL = 9;//搜索模式
    }

    /**
     * Receives null on a direct return or a HashSet of Users otherwise. It is not called when the
     * limit check fails, when a quick group is created instead, or when openBaseApp fails.
     */
    public interface SelectUserCallback {
        void onSelectCallback(HashSet<User> results);
    }
}
