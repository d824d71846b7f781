/*
 * Turns the message-management configuration held by CommonRequestHelper into feature switches,
 * numeric limits, colors and display text for chat, groups, files, AI, topics, burn-after-reading
 * and notices. Most methods go through getMsgInfo and the section helpers below it, which fetch
 * the config again on every call, so nothing is snapshotted here and each result reflects what the
 * helper holds at that moment. When the config or a section is missing, each method returns its
 * own fixed default: some permissive (true, or a generous limit), some restrictive (false, null,
 * empty). A few methods write shared state: isAvatarSquare fills Constants.ImAvatarType,
 * initChatInfoReadStateOpen and initOpenSysCross set global flags, and the filter methods change
 * the menu collections they are given.
 */
package com.zalmevel.app.businesskit.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.zalmevel.app.basekit.bean.BannerMenu;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.main.model.TopBarMenuItem;
import com.zalmevel.app.businesslib.module.home.client.result.GetHomePageMenuConfigData;
import com.zalmevel.app.businesslib.module.home.client.result.GetHomePageMenuConfigResult;
import com.zalmevel.app.businesslib.module.home.client.result.HomePageMenuConfigData;
import com.zalmevel.app.businesslib.result.GetMsgInfo;
import com.zalmevel.app.businesslib.result.msginfo.AiConfig;
import com.zalmevel.app.businesslib.result.msginfo.BurnMsgConfig;
import com.zalmevel.app.businesslib.result.msginfo.ChatInfo;
import com.zalmevel.app.businesslib.result.msginfo.DingInfo;
import com.zalmevel.app.businesslib.result.msginfo.FileInfo;
import com.zalmevel.app.businesslib.result.msginfo.MsgGroupInfo;
import com.zalmevel.app.businesslib.result.msginfo.TopicSyncConfig;
import com.zalmevel.app.imlib.model.SingleChatItem;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ChatInfoUtils {

    /**
     * Mutable public text not assigned anywhere in this class; isComplainOpen is its only reader
     * here and treats it as a plain string searched by substring.
     */
    public static String accuseConfig;

    /**
     * @Summary 获取消息管理信息
     */
    private static GetMsgInfo getMsgInfo() {
        // No caching at this level: every call asks the helper again and may get null, which is
        // why each section helper checks for null before reading a section.
        return CommonRequestHelper.getHelper().getMsgInfoData();
    }

    /**
     * @Summary 获取聊天相关配置
     */
    private static ChatInfo getChatInfo() {
        // Returning null instead of an empty object lets every caller choose its own fallback, and
        // those fallbacks differ from method to method.
        if (getMsgInfo() != null) {
            return getMsgInfo().getChatInfo();
        }
        return null;
    }

    /**
     * @Summary 获取Ding相关配置
     */
    private static DingInfo getDingInfo() {
        if (getMsgInfo() != null) {
            return getMsgInfo().getDingInfo();
        }
        return null;
    }

    /**
     * @Summary 获取群组相关配置
     */
    private static MsgGroupInfo getGroupInfo() {
        if (getMsgInfo() != null) {
            return getMsgInfo().getGroupInfo();
        }
        return null;
    }

    /**
     * @Summary 获取文件相关配置
     */
    private static FileInfo getFileInfo() {
        if (getMsgInfo() != null) {
            return getMsgInfo().getFileInfo();
        }
        return null;
    }

    /**工作台快捷入口*/
    public static boolean isEntityQuickChat(String model,String pageId){
        // Parses entityQuickEntryInfo as JSON and looks under its "app" object for a key equal to
        // model or to "entityQuickEntryApp_" + model; for example, with model "crm" the key
        // "entityQuickEntryApp_crm" matches and true is returned. If "app" is not an object,
        // optJSONObject gives null and the keys() call throws, which the catch turns into false,
        // as it does for malformed JSON.
        if(getMsgInfo() != null && getMsgInfo().getGroupInfo() != null){
            String quickEntryInfo = getMsgInfo().getGroupInfo().getEntityQuickEntryInfo();
            if(!TextUtils.isEmpty(quickEntryInfo)){
                try {
                    JSONObject jsonObject = new JSONObject(quickEntryInfo);
                    if(jsonObject.has("app")){
                        JSONObject jsonObject1 = jsonObject.optJSONObject("app");
                        Iterator<String> keys = jsonObject1.keys();
                        while(keys.hasNext()){
                            String next = keys.next();
                            if(next.equals(model) || next.equals("entityQuickEntryApp_" + model)){
                                String value = jsonObject1.optString(next);
                                return true;
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
        return false;
    }

    /**
     * @return 消息图标是否需要显示成方形圆角
     * @Summary 消息图标是否需要显示成方形圆角
     */
    public static boolean isAvatarSquare() {
        // Three sources in order of precedence: the in-memory Constants.ImAvatarType, then the
        // locally cached "KEY_SETTING_ICON_STYLE" setting, then the server avatarType. Only the
        // value "1" (or avatarType 1) means square.
        if (TextUtils.isEmpty(Constants.ImAvatarType)) {
            String cache = AppCacheUtils.get(
                    "KEY_SETTING_ICON_STYLE", "");
            if (TextUtils.isEmpty(cache)) {
                if (getChatInfo() != null) {
                    if (getChatInfo().getAvatarType() == 1) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                // Copying the cached setting into Constants means later calls skip the cache
                // lookup. The server value is never copied there, so while both local sources are
                // empty the server config is read on every call.
                Constants.ImAvatarType = cache;
                if ("1".equals(Constants.ImAvatarType)) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            if ("1".equals(Constants.ImAvatarType)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * @return 消息功能是否开启
     * @Summary 消息功能是否开启
     */
    public static boolean isMsgEnable() {
        // Opt-out switch: only an explicit 0 disables messaging; a missing config counts as
        // enabled.
        if (getChatInfo() == null) {
            return true;
        }
        if (getChatInfo().getMsgEnable() == 0) {
            return false;
        }
        return true;
    }

    /**
     * @return 普通聊天是否开启
     * @Summary 普通聊天是否开启
     */
    public static boolean isChatInfoOpen() {
        if (getChatInfo() == null) {
            return true;
        }
        // isChat 0 and 2 both close normal chat. Value 2 also means only system chat is shown, as
        // isNotShowNormalChat reports. Any other value, such as 1, leaves chat open.
        if (getChatInfo().getIsChat() == 0 || getChatInfo().getIsChat() == 2) {
            return false;
        }
        return true;
    }

    /**
     * @return 是否仅显示系统聊天
     * @summary 是否仅显示系统聊天
     */
    public static boolean isNotShowNormalChat() {
        if (getChatInfo() == null) {
            return false;
        }
        if (getChatInfo().getIsChat() == 2) {
            return true;
        }
        return false;
    }

    /**
     * @return 系统聊天是否开启
     * @Summary 系统聊天是否开启
     */
    public static boolean isSysChatOpen() {
        if (getChatInfo() == null) {
            return true;
        }
        if (getChatInfo().getSysMsgEnable() == 0) {
            return false;
        }
        return true;
    }

    /**
     * @param getHomePageMenuConfigResult
     * @return void   返回类型
     * @Description 处理消息管理后台数据，更新云信息的菜单数据
     */
    public static void filterNavMenusPermission(GetHomePageMenuConfigResult getHomePageMenuConfigResult) {
        // Acts only when messaging is disabled. It removes the first nav entry whose func is -1
        // and then stops, so any later entry with the same func is kept. The result object itself
        // is dereferenced without a null check.
        if (!isMsgEnable()) {
            GetHomePageMenuConfigData data = getHomePageMenuConfigResult.getData();
            if (data != null) {
                // A missing nav list means there is nothing to filter, so the method returns
                // before creating an iterator.
                if (data.getNavList() == null) return;
                try {
                    Iterator<HomePageMenuConfigData> iterator = data.getNavList().iterator();
                    while (iterator.hasNext()) {
                        HomePageMenuConfigData configData = iterator.next();
                        if (configData != null && configData.getFunc() == -1) {
                            iterator.remove();
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param itemList
     * @return void
     * @Description 重新过滤 topbar，显示与隐藏 topbar
     */
    public static void filterTopBarMenuItem(List<TopBarMenuItem> itemList) {
        // Runs only when normal chat is closed (isChat 0 or 2). It removes every item whose type
        // is in the list below from the caller's own list, in place.
        if (!isChatInfoOpen() && itemList != null && !itemList.isEmpty()) {
            try {
                // 聊天关闭时需要隐藏的 topbar 类型
                Integer[] builder = new Integer[]{
                        -12,
                        -1,
                        -5,
                        -7,
                        -8
                };
                //判断参数1集合是否存在某个元素
                List<Integer> intList = List.of(builder);
                // removeIf needs a mutable list; an unmodifiable one throws
                // UnsupportedOperationException, which the catch absorbs and leaves the list
                // unchanged.
                itemList.removeIf(item -> intList.contains(item.type));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @Summary 如果消息不开启，则从云信息中过滤消息导航栏和聊天按钮
     */
    public static JSONObject filterNavMenusPermission(JSONObject result) {
        // JSON overload: converts the JSON to GetHomePageMenuConfigResult, reuses the object
        // filter, and serialises the result into a new JSONObject. When messaging is enabled, the
        // data is missing or any step throws, the original object is returned untouched.
        try {
            if (!isMsgEnable()) {
                GetHomePageMenuConfigResult getHomePageMenuConfigResult = GsonUtil.getObject(result.toString(), GetHomePageMenuConfigResult.class);
                if (getHomePageMenuConfigResult != null && getHomePageMenuConfigResult.getData() != null) {
                    filterNavMenusPermission(getHomePageMenuConfigResult);
                    String str = GsonUtil.toJson(getHomePageMenuConfigResult);
                    return new JSONObject(str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @Summary 获取系统消息顺序
     * @return 1-正序 0-逆序
     */
    public static String getSysMsgPositiveOrder() {
        // Only the exact string "1" gives positive order; null, empty or any other value falls
        // back to "0".
        if (getChatInfo() != null && TextUtils.equals("1",getChatInfo().getSysMsgOrderRule())) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * @Summary 是否支持传和看markdown消息
     */
    public static boolean isThkMdOpen() {
        if (getChatInfo() == null) {
            return true;
        }
        // TextUtils.equals is null-safe, so a null field keeps markdown on; only the exact string
        // "0" turns it off.
        return !TextUtils.equals(getChatInfo().getThkMdOpen(), "0");
    }

    /**
     *@Summary 合并转发消息是否开启
     */
    public static boolean isHasMergeForward(){
        if(getChatInfo() == null){
            return true;
        }
        return !"0".equals(getChatInfo().getMergeForward());
    }

    /**
     *@Summary 逐条转发最大条数
     */
    public static int getForwardChatMax(){
        try {
            // Empty or "0" falls back to 200, as does any exception from parsing. For example,
            // "50" gives 50.
            if(getChatInfo() != null && !TextUtils.isEmpty(getChatInfo().getForwardMax()) && !"0".equals(getChatInfo().getForwardMax())){
                return NumberUtil.parseInt(getChatInfo().getForwardMax());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 200;
    }

    /**
     *@Summary 合并转发最大条数
     */
    public static int getMergeForwardMax(){
        // Only an empty value falls back to 100. Unlike getForwardChatMax, a "0" string is passed
        // to NumberUtil.parseInt as it is.
        if(getChatInfo() != null && !TextUtils.isEmpty(getChatInfo().getMergeForwardMax())){
            return NumberUtil.parseInt(getChatInfo().getMergeForwardMax());
        }
        return 100;
    }


    /**
     * Opt-in switch: false without config, and true only when the field is exactly 1.
     */
    public static boolean isChatInfoE9OperationOpen() {
        if (getChatInfo() == null) {
            return false;
        }
        return getChatInfo().getE9MsgOperate() == 1;
    }

    /**
     * Opt-out switch: only 0 disables, so unexpected codes such as 2 keep emoji allowed.
     */
    public static boolean isChatInfoAllowEmoji() {
        if (getChatInfo() == null) {
            return true;
        }
        if (getChatInfo().getAllowEmoji() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Opt-in: only 1 enables deal-later; a missing config disables it.
     */
    public static boolean isDealLaterOpen() {
        if (getChatInfo() == null) {
            return false;
        }
        return getChatInfo().getMsgHandleLater() == 1;
    }

    /**
     * Opt-out: online state is shown unless the config explicitly holds 0.
     */
    public static boolean isChatInfoOnlineStateOpen() {
        if (getChatInfo() == null) {
            return true;
        }
        if (getChatInfo().getOnlineState() == 0) {
            return false;
        }
        return true;
    }

    public static void initChatInfoReadStateOpen() {
        // Writes the IM library's global readStateOpen flag instead of returning a value. Only an
        // explicit 0 turns it off, so calling this before the config is available sets the flag to
        // true until it is called again.
        if (getChatInfo() != null && getChatInfo().getReadState() == 0) {
            com.zalmevel.app.imlib.constant.Constants.readStateOpen = false;
        } else {
            com.zalmevel.app.imlib.constant.Constants.readStateOpen = true;
        }
    }

    /**
     * Opt-out: copying messages stays allowed unless the field is 0.
     */
    public static boolean isChatInfoCopyMsg() {
        if (getChatInfo() == null) {
            return true;
        }
        if (getChatInfo().getCopyMsg() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Opt-out: only 0 disables this; without config it is allowed.
     */
    public static boolean isChatInfoConGroup() {
        if (getChatInfo() == null) {
            return true;
        }
        if (getChatInfo().getConGroup() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Opt-in: deleting messages needs delMsg exactly 1.
     */
    public static boolean isChatInfoDelMsg() {
        if (getChatInfo() == null) {
            return false;
        }
        return getChatInfo().getDelMsg() == 1;
    }

    /**
     * Maps the msgDelType string: "1" gives 1, "2" gives 2, and any value containing a comma, such
     * as "1,2" or "2,1", gives 3. Null, empty or any other text falls back to 1.
     */
    public static int getChatInfoDelMsgType() {
        if (getChatInfo() == null || TextUtils.isEmpty(getChatInfo().getMsgDelType())) {
            return 1;
        }
        String delType = getChatInfo().getMsgDelType();
        if (delType.equals("1")) {
            return 1;
        } else if (delType.equals("2")) {
            return 2;
        } else if (delType.contains(",")) {
            return 3;
        }
        return 1;
    }

    public static long getChatInfoLimitTime() {
        try {
            // A revokeLimit of 0 counts as unset and becomes 180. Any non-zero value, negative
            // ones included, is returned unchanged.
            if (getChatInfo() == null || getChatInfo().getRevokeLimit() == 0L) {
                return 180L;
            }
            return getChatInfo().getRevokeLimit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 180L;
    }

    //撤回后重新编辑的限制时间
    public static long getMsgRevokeEditLimitTime() {
        try {
            if (getChatInfo() != null) {
                // Unlike the revoke limit, a 0 from the config is returned as 0; 3600 is used only
                // when ChatInfo is missing or the read throws.
                return getChatInfo().getReEditTm();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 3600L;
    }

    /**
     * Opt-out: the shake message stays available unless the field is 0.
     */
    public static boolean isChatInfoShakeMsg() {
        if (getChatInfo() == null) {
            return true;
        }
        if (getChatInfo().getShakeMsg() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Opt-out: multiple teams are allowed unless the field is 0.
     */
    public static boolean isChatInfoMultiTeam() {
        if (getChatInfo() == null) {
            return true;
        }
        if (getChatInfo().getMultiTeam() == 0) {
            return false;
        }
        return true;
    }

    public static boolean isGroupInfoCreate() {
        // Creating a group first needs groups enabled, so canGroup 0 overrides isCreate whatever
        // its value.
        if (!isGroupInfoEnable()) {
            return false;
        }
        if (getGroupInfo() == null) {
            return true;
        }
        if (getGroupInfo().getIsCreate() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Opt-out: a missing group section enables groups; only canGroup 0 disables them.
     */
    public static boolean isGroupInfoEnable() {
        if (getGroupInfo() == null) {
            return true;
        }
        if (getGroupInfo().getCanGroup() == 0) {
            return false;
        }
        return true;
    }

    public static int getGroupInfoMemberLimit() {
        try {
            // Returns 0 both when no group section exists and when memberLimit is 0, so callers
            // must treat 0 as no configured limit.
            if (getGroupInfo() != null && getGroupInfo().getMemberLimit() != 0) {
                return getGroupInfo().getMemberLimit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Opt-out: anonymous mode is on unless isAnon is 0.
     */
    public static boolean isGroupInfoAnon() {
        if (getGroupInfo() == null) {
            return true;
        }
        if (getGroupInfo().getIsAnon() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Reads isIdentity from ChatInfo, not from the group section, and needs it to be exactly 1.
     */
    public static boolean isGroupIdentityOpen() {
        if (getChatInfo() == null) {
            return false;
        }
        return getChatInfo().getIsIdentity() == 1;
    }

    /**
     * 展示是否好友
     **/
    public static boolean isFriend() {
        // Only the exact string "0" hides the friend indicator; null or any other value shows it.
        if (getChatInfo() == null) {
            return true;
        }
        return !TextUtils.equals(getChatInfo().getFriend(), "0");
    }

    /**
     * 安全会话显示ID
     **/
    public static boolean isSecIdentity() {
        // Same rule as isFriend: only "0" turns the secure-session ID display off.
        if (getChatInfo() == null) {
            return true;
        }
        return !TextUtils.equals(getChatInfo().getSecIdentity(), "0");
    }

    /**
     * 是否展示默认头像
     **/
    public static boolean isDefAvatar() {
        // Same rule: only "0" disables the default avatar.
        if (getChatInfo() == null) {
            return true;
        }
        return !TextUtils.equals(getChatInfo().getDefAvatar(), "0");
    }

    /**
     * Opt-out: group sharing is allowed unless isShare is 0.
     */
    public static boolean isGroupInfoShare() {
        if (getGroupInfo() == null) {
            return true;
        }
        if (getGroupInfo().getIsShare() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Opt-out: group search is allowed unless isSearch is 0.
     */
    public static boolean isGroupInfoSearch() {
        if (getGroupInfo() == null) {
            return true;
        }
        if (getGroupInfo().getIsSearch() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Opt-in: topics need isTopic exactly 1 and are off without a group section.
     */
    public static boolean isGroupInfoTopic() {
        if (getGroupInfo() == null) {
            return false;
        }
        return getGroupInfo().getIsTopic() == 1;
    }

    // 是否设置群组规则
    public static boolean isGroupSetRule() {
        // Opt-in: the rule setting needs isSetRule 1.
        if (getGroupInfo() == null) {
            return false;
        }
        return 1 == getGroupInfo().getIsSetRule();
    }

    // 是否开启置顶消息
    public static boolean isGroupTopMsg() {
        // Opt-in: pinned messages need topMsg 1.
        if (getGroupInfo() == null) {
            return false;
        }
        return 1 == getGroupInfo().getTopMsg();
    }

    /**
     * Returns "" only when the group section is missing; if the section exists but the field is
     * null, null comes back.
     */
    public static String getEntityQuickEnter() {
        if (getGroupInfo() == null) {
            return "";
        }
        return  getGroupInfo().getEntityQuickEntryApp();
    }

    /**
     * Opt-out: sending images is allowed unless sendImage is 0.
     */
    public static boolean isFileInfoSendImage() {
        if (getFileInfo() == null) {
            return true;
        }
        if (getFileInfo().getSendImage() == 0) {
            return false;
        }
        return true;
    }

    // 视频限制，默认 15
    public static int getVideoLimit() {
        // A non-empty value goes to NumberUtil.parseInt with 15 as its second argument; a missing
        // section or empty text returns 15 directly.
        if (getFileInfo() != null) {
            final String videoLimit = getFileInfo().getVideoLimit();
            if (!TextUtils.isEmpty(videoLimit)) {
                return NumberUtil.parseInt(videoLimit, 15);
            }
        }
        return 15;
    }

    /**
     * Opt-out: sending files is allowed unless sendFile is 0.
     */
    public static boolean isFileInfoSendFile() {
        if (getFileInfo() == null) {
            return true;
        }
        if (getFileInfo().getSendFile() == 0) {
            return false;
        }
        return true;
    }

    public static long getGifLimitSize() {
        // Starts at 5 and keeps it when the field is missing, empty or fails to parse; otherwise
        // the parsed value replaces it.
        long size = 5;
        if (getFileInfo() == null || TextUtils.isEmpty(getFileInfo().getGifSize())) {
            return size;
        }
        try {
            size = NumberUtil.parseLong(getFileInfo().getGifSize());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static long getFileInfoSendSizeLimit() {
        try {
            // A sendSizeLimit of 0 counts as unset and becomes 200.
            if (getFileInfo() == null || getFileInfo().getSendSizeLimit() == 0) {
                return 200L;
            } else {
                return getFileInfo().getSendSizeLimit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 200L;
    }

    /**
     * Opt-out: downloading images is allowed unless the field is 0.
     */
    public static boolean isFileInfoDownloadImage() {
        if (getFileInfo() == null) {
            return true;
        }
        if (getFileInfo().getDownloadImage() == 0) {
            return false;
        }
        return true;
    }


    /**
     * Opt-out: downloading files is allowed unless the field is 0.
     */
    public static boolean isFileInfoDownloadFile() {
        if (getFileInfo() == null) {
            return true;
        }
        if (getFileInfo().getDownloadFile() == 0) {
            return false;
        }
        return true;
    }

    public static String getFileInfoDownloadTypeLimit() {
        // Empty text is normalised to null, so callers only have to test for null to know there is
        // no type restriction.
        if (getFileInfo() == null || TextUtils.isEmpty(getFileInfo().getDownloadTypeLimit())) {
            return null;
        }
        return getFileInfo().getDownloadTypeLimit();
    }

    /**
     * Opt-out: file preview is allowed unless previewFile is 0.
     */
    public static boolean isFileInfoPreviewFile() {
        if (getFileInfo() == null) {
            return true;
        }
        if (getFileInfo().getPreviewFile() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Opt-in: secret chat needs securityChat exactly 1.
     */
    public static boolean isOpenSecrestChat() {
        if (getChatInfo() == null) {
            return false;
        } else {
            return (1 == getChatInfo().getSecurityChat());
        }
    }

    public static String getFileInfoPreviewTypeLimit() {
        // Same normalisation as the download type limit: empty becomes null.
        if (getFileInfo() == null || TextUtils.isEmpty(getFileInfo().getPreviewTypeLimit())) {
            return null;
        }
        return getFileInfo().getPreviewTypeLimit();
    }

    /**
     * Opt-in: merging repeated replies needs the field to be 1.
     */
    public static boolean isMergeRepetitiveReplyOpen() {
        if (getChatInfo() == null) {
            return false;
        }
        return getChatInfo().getMergeRepetitiveReply() == 1;
    }

    /**
     * Opt-in: video calls need videoCall 1.
     */
    public static boolean isVideoMeetingOpen() {
        if (getChatInfo() == null) {
            return false;
        }
        return getChatInfo().getVideoCall() == 1;
    }

    //小e助手
    public static boolean isXiaoEAssistantOpen() {
        // Opt-in: needs the field to be exactly 1.
        if (getChatInfo() == null) {
            return false;
        }
        return getChatInfo().getXiaoEAssistant() == 1;
    }

    /**
     * Opt-out: relating stays enabled for every value except 0.
     */
    public static boolean isRelateEnable() {
        if (getChatInfo() == null) {
            return true;
        }
        return getChatInfo().getRelateEnable() != 0;
    }

    /**
     * Defaults to 1 only when ChatInfo is missing; otherwise the raw int is returned, 0 included.
     */
    public static int getLinkMsgPreview() {
        if (getChatInfo() != null) {
            return getChatInfo().getLinkMsgPreview();
        }
        return 1;
    }


    /**
     * Opt-in: needs externalSafety exactly 1.
     */
    public static boolean isExternalSafetyOpen() {
        if (getChatInfo() == null) {
            return false;
        }
        return getChatInfo().getExternalSafety() == 1;
    }


    /**
     * String opt-in: only the exact text "1" enables dragging unread items.
     */
    public static boolean isUnreadDrag() {
        if (getChatInfo() == null) {
            return false;
        }
        return TextUtils.equals("1", getChatInfo().getUnreadDrag());
    }

    /**
     * String opt-in: only "1" enables this.
     */
    public static boolean isAiGen() {
        if (getChatInfo() == null) {
            return false;
        }
        return TextUtils.equals("1", getChatInfo().getAiGen());
    }

    //识别功能是否开启
    public static boolean isRecgEnable() {
        // Opt-in: recognition needs recgEnable 1.
        if (getChatInfo() == null) {
            return false;
        }
        return getChatInfo().getRecgEnable() == 1;
    }

    //跨系统消息
    public static int getSysCross() {
        // Read straight from GetMsgInfo rather than from a section; 0 when the config is missing.
        if (getMsgInfo() != null) {
            return getMsgInfo().getSysCross();
        }
        return 0;
    }

    //头像权限开关
    public static int getGimg() {
        // Read from the file section; 0 when that section is missing.
        if (getFileInfo() != null) {
            return getFileInfo().getGimg();
        } else {
            return 0;
        }
    }

    public static boolean isCanEditGroupAvatar() {
        // Editing the group avatar is blocked only when both sysCross and gimg are 1. For example,
        // sysCross 1 with gimg 0 still allows editing.
        if (getSysCross() == 1 && getGimg() == 1) {
            return false;
        }
        return true;
    }

    public static void initOpenSysCross() {
        // Writes the app-level Constants.isSysCross flag, which is a different class from the IM
        // library Constants used for the read state. It has to be called again for the flag to
        // follow new config.
        if (getSysCross() == 1) {
            Constants.isSysCross = true;
        } else {
            Constants.isSysCross = false;
        }
    }

    public static int getMsgAddPermissionType() {
        // Defaults to 1 only without ChatInfo; any value the config holds, 0 included, is returned
        // unchanged.
        int type = 1;
        if (getChatInfo() != null) {
            type = getChatInfo().getMsgAddPermissionType();
        }
        return type;
    }

    public static int getInnerAddExternal() {
        // Whitelists 2 and 3; any other value, including 0 or an unknown code, collapses to 1.
        int type = 1;
        if (getGroupInfo() != null) {
            int permission = getGroupInfo().getInnerAddExternal();
            if (permission == 2 || permission == 3) {
                type = permission;
            }
        }
        return type;
    }

    public static int getInputLimit() {
        try {
            // 12000 is used only when ChatInfo is missing or the read throws; a 0 from the config
            // is returned as 0.
            if (getChatInfo() != null) {
                return getChatInfo().getInputLimit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 12000;
    }

    public static boolean isRobotOpen() {
        if (getAiConfig() == null) {
            return false;
        }
        // AI switches are strings: only the exact "1" enables the robot.
        if ("1".equals(getAiConfig().getRobot())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isInstructOpen() {
        if (getAiConfig() == null) {
            return false;
        }
        // Same string rule for the instruction feature: only "1" enables it.
        if ("1".equals(getAiConfig().getInstruct())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The AI section hangs off GetMsgInfo directly, not off ChatInfo.
     */
    private static AiConfig getAiConfig() {
        if (getMsgInfo() != null) {
            return getMsgInfo().getAiConfig();
        }
        return null;
    }

    // 话题通知
    public static boolean isTopicNotice() {
        // Opt-in: topic notices need topicNotice 1.
        if (getGroupInfo() == null) {
            return false;
        }
        return getGroupInfo().getTopicNotice() == 1;
    }

    // 话题结束定时器
    public static boolean isTpcCloseScheduleOpen() {
        // Opt-in: the topic-close schedule needs tpcCloseSchedule 1.
        if (getGroupInfo() == null) {
            return false;
        }
        return getGroupInfo().getTpcCloseSchedule() == 1;
    }

    // 判断话题结束提醒是否开启
    public static boolean isTopicEndReminderOn() {
        // Every condition must hold: normal chat open, groups enabled, topics on, and the close
        // schedule set to 1. isGroupInfoTopic already returns false when the group section is
        // missing, so the later null check never has to stop a dereference.
        return isChatInfoOpen() && isGroupInfoEnable() && isGroupInfoTopic()
                && getGroupInfo() != null && getGroupInfo().getTpcCloseSchedule() == 1;
    }

    // 获取话题结束提醒的周期时间
    public static long getTopicEndRemindJudgeTime() {
        // Default period in seconds: 30 * 24 * 60 * 60 = 2592000, which matches the "30天" default
        // in getTopicEndRemindJudgeTimeStr.
        long result = 2592000;
        if (getGroupInfo() != null && getGroupInfo().getTopicSyncConfig() != null) {
            // topicSyncConfig is a JSON string parsed with Gson on each call; a parse result of
            // null keeps the 30-day default.
            TopicSyncConfig topicSyncConfig = GsonUtil.getObject(getGroupInfo().getTopicSyncConfig(), TopicSyncConfig.class);
            if (topicSyncConfig == null) {
                return result;
            }
            int type = topicSyncConfig.getType();
            long spanTm = topicSyncConfig.getSpanTm();
            // Only types 3 to 6 (day, week, month, year) with a positive span are converted;
            // anything else keeps the default.
            if (type < 3 || type > 6 || spanTm <= 0) {
                return result;
            }
            if (type == 3) {
                // spanTm is a long, so the products are computed in long. Example: type 4 with
                // span 2 gives 2 * 7 * 86400 = 1209600 seconds. Months count as 30 days and years
                // as 365 days.
                spanTm = spanTm * 24 * 60 * 60;
            } else if (type == 4) {
                spanTm = spanTm * 7 * 24 * 60 * 60;
            } else if (type == 5) {
                spanTm = spanTm * 30 * 24 * 60 * 60;
            } else if (type == 6) {
                spanTm = spanTm * 365 * 24 * 60 * 60;
            } else {
                return result;
            }
            result = spanTm;
        }
        return result;
    }

    // 获取话题结束时间字符串
    public static String getTopicEndRemindJudgeTimeStr() {
        // Builds the same period as text, using the same type rules and the same 30-day default.
        // Example: type 5 with span 3 gives "3月".
        String str = "30天";
        if (getGroupInfo() != null && getGroupInfo().getTopicSyncConfig() != null) {
            TopicSyncConfig topicSyncConfig = GsonUtil.getObject(getGroupInfo().getTopicSyncConfig(), TopicSyncConfig.class);
            if (topicSyncConfig == null) {
                return str;
            }
            int type = topicSyncConfig.getType();
            long spanTm = topicSyncConfig.getSpanTm();
            if (type < 3 || type > 6 || spanTm <= 0) {
                return str;
            }
            if (type == 3) {//天
                str = spanTm + "天";
            } else if (type == 4) {//周
                str = spanTm + "周";
            } else if (type == 5) {//月
                str = spanTm + "月";
            } else if (type == 6) {//年
                str = spanTm + "年";
            }
        }
        return str;
    }

    // 阅后即焚类型是否开启，1开启 0关闭
    public static boolean isEnableBurnMsg() {
        // Only the string "1" enables burn-after-reading; null or empty returns false before the
        // comparison.
        if (getChatInfo() == null || TextUtils.isEmpty(getChatInfo().getSnapchatEnable())) {
            return false;
        }
        return "1".equals(getChatInfo().getSnapchatEnable());
    }

    /**
     * Returns the nested burn config or null; the burn getters below use it and return null or
     * false when it is missing.
     */
    private static BurnMsgConfig getBurnRuleConfig() {
        if (getChatInfo() == null || getChatInfo().getSnapchatConfig() == null) {
            return null;
        }
        return getChatInfo().getSnapchatConfig();
    }

    public static int getShowBurnEntraViewCount() {
        // A usernum of 0 counts as unset and keeps the default of 500.
        int count = 500;
        if (getChatInfo() == null || getChatInfo().getSnapchatConfig() == null) {
            return count;
        }
        int usernum = getChatInfo().getSnapchatConfig().usernum;
        if (usernum != 0) {
            count = usernum;
        }
        return count;
    }

    // 销毁时间内可选消息类型
    public static String getBurnContainsMsgTypes() {
        BurnMsgConfig burnMsgConfig = getBurnRuleConfig();
        if (burnMsgConfig != null) {
            return burnMsgConfig.desMsgType;
        }
        return null;
    }

    // 是否是阅读后开始计时
    public static boolean isStartBurnByRead() {
        BurnMsgConfig burnMsgConfig = getBurnRuleConfig();
        if (burnMsgConfig != null) {
            // desRuleType "0" means the timer starts on read and "1" means it starts when offline.
            // Any other value makes both of these methods return false.
            return "0".equals(burnMsgConfig.desRuleType);
        }
        return false;
    }

    // 是否是断网开始计时
    public static boolean isStartBurnByOff() {
        BurnMsgConfig burnMsgConfig = getBurnRuleConfig();
        if (burnMsgConfig != null) {
            return "1".equals(burnMsgConfig.desRuleType);
        }
        return false;
    }

    // 群组是否强制开启阅后即焚 0否、1是
    public static boolean isForceBurnGroup() {
        BurnMsgConfig burnMsgConfig = getBurnRuleConfig();
        if (burnMsgConfig != null) {
            // The force flags and times are strings; only "1" counts as forced.
            return "1".equals(burnMsgConfig.forceDesGcUse);
        }
        return false;
    }

    // 阅后即焚焚毁时间
    public static String getForceBurnGroupTime() {
        BurnMsgConfig burnMsgConfig = getBurnRuleConfig();
        if (burnMsgConfig != null) {
            return burnMsgConfig.forceDesGcTime;
        }
        return null;
    }

    // 单聊是否强制开启阅后即焚 0否、1是
    public static boolean isForceBurnSingle() {
        BurnMsgConfig burnMsgConfig = getBurnRuleConfig();
        if (burnMsgConfig != null) {
            return "1".equals(burnMsgConfig.forceDesPcUse);
        }
        return false;
    }

    // 阅后即焚焚毁时间
    public static String getForceBurnSingleTime() {
        BurnMsgConfig burnMsgConfig = getBurnRuleConfig();
        if (burnMsgConfig != null) {
            return burnMsgConfig.forceDesPcTime;
        }
        return null;
    }

    // 消息阅后即焚默认时间
    public static String getDesRuleTime() {
        BurnMsgConfig burnMsgConfig = getBurnRuleConfig();
        if (burnMsgConfig != null) {
            return burnMsgConfig.desRuleTime;
        }
        return null;
    }

    //是否开启投诉功能
    public static boolean isComplainOpen(int type) {
        // This is a substring test on the raw text, not a split list: with accuseConfig "12,3",
        // types 1, 2, 12 and 3 all match. An empty or null config returns false.
        return !TextUtils.isEmpty(accuseConfig) && accuseConfig.contains(String.valueOf(type));
    }

    // 是否展示阅后即焚时钟
    public static boolean isShowBurnTimer(String indexTime) {
        BurnMsgConfig burnMsgConfig = getBurnRuleConfig();
        // The clock is hidden only when showui is non-zero, indexTime is non-empty and its parsed
        // value exceeds showui. Example: with showui 60, "120" hides the clock and "30" shows it.
        if (burnMsgConfig != null && burnMsgConfig.showui != 0 && !TextUtils.isEmpty(indexTime)) {
            long time = NumberUtil.parseLong(indexTime);
            if (time > burnMsgConfig.showui) {
                return false;
            }
        }
        return true;
    }

    public static boolean isMakeCallOpen() {
        if (getChatInfo() == null) {
            return true;
        }
        // Opt-out: making calls is allowed unless isMakeCall is 0.
        if (getChatInfo().getIsMakeCall() == 0) {
            return false;
        }
        return true;
    }

    public static boolean isMsgBackGround(){
        if(getChatInfo() == null){
            return false;
        }
        // Opt-in: the message background needs the field to be 1.
        return getChatInfo().getMsgBackGround() == 1;
    }

    public static boolean isWxEmojiCopyOpen(){
        if(getChatInfo() == null){
            return false;
        }
        // Opt-in: copying this emoji format needs the field to be 1.
        return getChatInfo().getWxEmojiCopy() == 1;
    }

    public static boolean isDing() {
        if (getDingInfo() == null) {
            return false;
        }
        // Reads the separate Ding section; needs isDing 1 and is false when the section is
        // missing.
        return getDingInfo().getIsDing() == 1;
    }


    //是否显示安全提示---会话列表
    public static boolean isConversationListShowTips() {
        // 首先判断安全提示是否开启，如果开启，判断是否在列表中显示，如果显示判断是否有文字内容，如果都满足则返回可以显示
        if (getChatInfo() != null && getChatInfo().getSecurityTip() == 1) {
            // appSecTipPos is searched by substring: "1" selects the conversation list and "2" the
            // conversation detail, so "1,2" enables both. The tip also needs non-empty text
            // resolved by IMUtils.getNameByI18n.
            String appSecTipPos = getChatInfo().getAppSecTipPos();
            if (!TextUtils.isEmpty(appSecTipPos) && appSecTipPos.contains("1")) {
                if (!TextUtils.isEmpty(IMUtils.getNameByI18n(getChatInfo().getSecTipText(), getChatInfo().getSecTipTextI18n()))) return true;
            }
        }
        return false;
    }

    // 公共安全会话Tips
    public static String getCommonShowTips() {
        if (getChatInfo() != null) {
            // Returns the localised tip text without checking the securityTip switch; callers pair
            // it with the two visibility checks.
            return IMUtils.getNameByI18n(getChatInfo().getSecTipText(), getChatInfo().getSecTipTextI18n());
        }
        return null;
    }

    //是否显示安全提示---会话详情
    public static boolean isConversationShowTips() {
        if (getChatInfo() != null && getChatInfo().getSecurityTip() == 1) { // 首先安全提示开启
            // Same rule as the list tip, but looks for position "2".
            String appSecTipPos = getChatInfo().getAppSecTipPos();
            if (!TextUtils.isEmpty(appSecTipPos) && appSecTipPos.contains("2")) {
                if(!TextUtils.isEmpty(IMUtils.getNameByI18n(getChatInfo().getSecTipText(),getChatInfo().getSecTipTextI18n()))) return true;
            }
        }
        return false;
    }

    //是否允许删除未读会话,1 不显示，其他都显示
    //默认显示
    public static boolean isDelUnReadSession(){
        try {
            // Only the exact string "1" forbids deleting unread sessions; every other value allows
            // it.
            if(getChatInfo() != null && "1".equals(getChatInfo().getDelUnReadSession())){
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isMultiMsgAsstOpen(){
        if(getChatInfo() == null){
            return false;
        }
        // Opt-in: the multi-message assistant needs the field to be 1.
        return getChatInfo().getMultiMsgAsst() == 1;
    }

    public static boolean isOnlineDeviceOpen(){
        if(getChatInfo() == null){
            return true;
        }
        // String opt-out: only "0" hides online devices.
        return !"0".equals(getChatInfo().getOnlineDevice());
    }

    public static boolean isQuickReplyOpen(){
        if(getChatInfo() == null){
            return true;
        }
        // String opt-out: only "0" disables quick replies.
        return !"0".equals(getChatInfo().getQuickReply());
    }

    public static boolean isSpecialChat(String cid, String uid) {
        boolean isSpecial = false;
        // Returns true at the first configured single-chat type whose sParam matches via
        // isOneUser(cid, uid). Entries with a null sParam are skipped, and with no config or an
        // empty list the result is false.
        if (getMsgInfo() != null) {
            List<SingleChatItem> itemList = getMsgInfo().getSingleChatTypes();
            if (itemList != null && !itemList.isEmpty()) {
                for (SingleChatItem item : itemList) {
                    if (item.sParam != null && item.sParam.isOneUser(cid,uid)) {
                        return true;
                    }
                }
            }
        }
        return isSpecial;
    }

    //是否隐藏系统消息
    public static boolean isDisappearSysMsg(){
        if(getChatInfo() != null){
            // Opt-in: system messages are hidden only when sys_dis is 1.
            return getChatInfo().getSys_dis() == 1;
        }
        return false;
    }

    //是否显示banner图标
    public static boolean isShowBannerIcon(){
        // The banner icon needs the flag set to 1 and a non-empty banner list, so the flag alone
        // is not enough.
        return getChatInfo() != null && getChatInfo().getBanner() == 1 && getChatInfo().getBns() != null && !getChatInfo().getBns().isEmpty();
    }

    public static List<BannerMenu> getBannerDatas(){
        // Returns null rather than an empty list when there are no banners.
        if(getChatInfo() != null && getChatInfo().getBns() != null && !getChatInfo().getBns().isEmpty()){
            return getChatInfo().getBns();
        }
        return null;
    }

    //显示消息来源
    public static boolean isShowMsgFrom(){
        if(getChatInfo() != null){
            return "1".equals(getChatInfo().getMsgfrom());
        }
        return false;
    }

    //默认勾选中
    public static boolean isShowMsgSourceCheckbox(){
        if(getChatInfo() != null){
            return "1".equals(getChatInfo().getMsgFrmDft());
        }
        return false;
    }

    //获取对外群的显示信息
    public static String getShowOut(){
        if(getGroupInfo() != null){
            return getGroupInfo().getShowOut();
        }
        // "1,2" is used only when the group section is missing; a present section with a null
        // field returns null.
        return "1,2";
    }

    //系统消息标题颜色配置
    public static String getSysTitleColor() {
        if (getMsgInfo() != null && getMsgInfo().getSysMsgInfo()!=null) {
            // Color strings are returned raw and unparsed; "" signals no configuration.
            return getMsgInfo().getSysMsgInfo().ttClr;
        }
        return "";
    }

    //系统消息内容颜色配置
    public static String getSysContentColor() {
        if (getMsgInfo() != null && getMsgInfo().getSysMsgInfo()!=null) {
            return getMsgInfo().getSysMsgInfo().ctClr;
        }
        return "";
    }

    //系统消息使用前端样式
    public static String getSysUseThemeColor() {
        if (getMsgInfo() != null && getMsgInfo().getSysMsgInfo()!=null) {
            return getMsgInfo().getSysMsgInfo().useThmClr;
        }
        return "";
    }

    //铃声配置
    public static String OpenAlertTone() {
        // Raw notice setting string; "" when the config or its appNotice part is missing.
        if (getMsgInfo() != null && getMsgInfo().getAppNotice()!=null) {
            return getMsgInfo().getAppNotice().alertTone;
        }
        return "";
    }

    public static String OpenNotifBanner() {
        // Same fallback as the alert tone: "" when the config or appNotice is missing.
        if (getMsgInfo() != null && getMsgInfo().getAppNotice()!=null) {
            return getMsgInfo().getAppNotice().notifBanner;
        }
        return "";
    }

    //跨企业支持开关 1开启、其他不开启
    public static boolean isOpenCrossEntityMsg() {
        if (getMsgInfo() != null && getMsgInfo().getChatInfo()!=null) {
            // String opt-in: only "1" enables cross-tenant messages.
            return "1".equals(getMsgInfo().getChatInfo().getTenantCrossSysMsg());
        }
        return false;
    }

    // 获取会话气泡配色
    public static String getChatBubbleColor() {
        if (getMsgInfo() != null && getMsgInfo().getChatInfo()!=null) {
            // Raw bubble color text; "" when there is no chat config.
            return getMsgInfo().getChatInfo().getPopBgc();
        }
        return "";
    }

    // 聊天区背景颜色配置
    public static int getChatBgColor(Context context) {
        // An empty color falls back to the resource color. Color.parseColor throws
        // IllegalArgumentException for text it cannot read; the catch turns that into the same
        // resource fallback, while a value such as "#FFEEEEEE" is parsed.
        try {
            if (getMsgInfo() != null && getMsgInfo().getChatInfo()!=null) {
                String color = getMsgInfo().getChatInfo().getChatBgc();
                if(TextUtils.isEmpty(color)){
                    return context.getResources().getColor(R.color.et_transparent_message_list_background);
                }else{
                    return Color.parseColor(color);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return context.getResources().getColor(R.color.et_transparent_message_list_background);
    }

    // 是否显示全局搜索记录
    // 1：隐藏， 否则不隐藏
    public static boolean isShowSearchHistoryView() {
        if (getMsgInfo() != null && getMsgInfo().getChatInfo()!=null) {
            // Only "1" hides the search history; a missing config or any other value shows it.
            return !"1".equals(getMsgInfo().getChatInfo().getGlbSchHist());
        }
        return true;
    }
}
