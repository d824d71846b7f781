package com.zalmevel.app.imlib.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.zalmevel.app.imlib.FileStatusClient;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.annotation.FunctionSwitchOnOff;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.cache.ImMultiLanguageMemoryCache;
import com.zalmevel.app.imlib.callback.result.ExtInfo;
import com.zalmevel.app.imlib.callback.result.LoginResult;
import com.zalmevel.app.imlib.callback.result.SecretConfigResult;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.AtTarget;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.Aus;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.Msg;
import com.zalmevel.app.imlib.model.MsgDataValue;
import com.zalmevel.app.imlib.model.MsgTxt;
import com.zalmevel.app.imlib.model.SKVUser;
import com.zalmevel.app.imlib.model.SysDataValue;
import com.zalmevel.app.imlib.sdk.param.PushItem;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Message, text and configuration helpers of the IM library.
 */
public class IMUtils {

    /** Keys of the JSON kept in a message body's "ext". */
    public static final String EXT_SOURCE = "source";
    public static final String EXT_FILE_SECRET_CONFIG = "fileSecretConfig";
    public static final String EXT_COOPERATE = "cooperate";

    private static final Pattern FILE_ID = Pattern.compile("[0-9A-Za-z_\\-]+");
    private static final Pattern URL = Pattern.compile("(?i)\\b(https?://|www\\.)\\S+");

    /** Messages shown as grey centred text (notices, recalls, name changes, ...). */
    private static final int[] GRAY_TEXT_TYPES = {6, 10, 11, 12, 14, 16, 18};

    private IMUtils() {
    }

    /** Result of resolving the mentions of a text section. */
    public static class AtContent {
        public String content;
        public List<Aus> aus;
    }

    // ------------------------------------------------------------------ configuration

    private static LoginResult login() {
        return WeaverIMClient.getInstance().getLoginResult();
    }

    /** Whether the organisation switched the function on (FunctionSwitchOnOff bit). */
    public static boolean isSupportFunctionSwitch(int flag) {
        LoginResult result = login();
        return result != null && (result.func_onoff & flag) == flag;
    }

    public static boolean isSupportGroupMark() {
        return isSupportFunctionSwitch(FunctionSwitchOnOff.GROUP_MARK);
    }

    public static boolean isNewQuickEntity() {
        return isSupportFunctionSwitch(FunctionSwitchOnOff.NEW_QUICK_ENTITY);
    }

    public static boolean isSupportOpenChatIns() {
        return isSupportFunctionSwitch(FunctionSwitchOnOff.USE_OPEN_CHAT_INS);
    }

    public static boolean isSupportVoiceToTxtSdk() {
        return isSupportFunctionSwitch(FunctionSwitchOnOff.VOICE_TO_WORD);
    }

    /** Whether messages may open the bundled H5 pages. */
    public static boolean isMsgH5() {
        LoginResult result = login();
        return result == null || result.msg_h5 == 1;
    }

    /**
     * Whether a notification setting is on: the user's own switch (stored under key, on by
     * default) and the server's setting for the key in config (empty: on; "0"/"false": off; JSON:
     * the key's value).
     */
    public static boolean notificationSettingConfigByKey(String key, String config) {
        boolean userOn = AppCacheUtils.get(key, Boolean.TRUE);
        if (!userOn) {
            return false;
        }
        if (TextUtils.isEmpty(config)) {
            return true;
        }
        String value = config.trim();
        if (value.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(value);
                if (!json.has(key)) {
                    return true;
                }
                value = json.optString(key);
            } catch (Exception e) {
                return true;
            }
        }
        return !("0".equals(value) || "false".equalsIgnoreCase(value));
    }

    /**
     * Whether the IM link is dropped in the background: only when calls need no background
     * notification (bgAVCall 0).
     */
    public static boolean needDisconnectIm(int bgAVCall) {
        return bgAVCall == 0;
    }

    // ------------------------------------------------------------------ texts

    /**
     * The localized name from an i18n map ({"zh_CN":..,"en_US":..} or keyed by the app's language
     * type), else the plain name.
     */
    public static String getNameByI18n(String name, String i18n) {
        if (TextUtils.isEmpty(i18n)) {
            return name;
        }
        try {
            JSONObject json = new JSONObject(i18n);
            List<String> keys = new ArrayList<>();
            IGetBusinessKitService service = EmobileServiceLoader.load(IGetBusinessKitService.class);
            Context context = WeaverIMClient.getContext();
            if (service != null && context != null) {
                keys.add(service.getCurrentLanguageType(context));
            }
            Locale locale = Locale.getDefault();
            keys.add(locale.getLanguage() + "_" + locale.getCountry());
            keys.add(locale.getLanguage());
            for (String key : keys) {
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(json.optString(key))) {
                    return json.optString(key);
                }
            }
        } catch (Exception ignored) {
            // not a map: the plain name
        }
        return name;
    }

    /** The text of an id18n template, or the default text. */
    public static String getShowErrorMsgByI18n(String id18n, String defaultText) {
        String template = TextUtils.isEmpty(id18n) ? "" : ImMultiLanguageMemoryCache.getId18nTemplate(id18n);
        return TextUtils.isEmpty(template) ? defaultText : template;
    }

    /** Fills a push template (id18n, else v) with its key values and the names of its users. */
    public static String formatJvsKvsStr(String id18n, PushItem.Jvs jvs, Map<String, String> kvs, String v) {
        String text = TextUtils.isEmpty(id18n) ? "" : ImMultiLanguageMemoryCache.getId18nTemplate(id18n);
        if (TextUtils.isEmpty(text)) {
            text = v == null ? "" : v;
        }
        if (kvs != null) {
            for (Map.Entry<String, String> entry : kvs.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                    text = text.replace(entry.getKey(), entry.getValue());
                }
            }
        }
        if (jvs != null && jvs.getNameData() != null) {
            UserInfo user = AppCache.getCachedUserDetail(jvs.getNameData().getC(), jvs.getNameData().getU());
            if (user != null && !TextUtils.isEmpty(user.getName())) {
                text = text.replace("{name}", user.getName());
            }
        }
        return text;
    }

    /** Replaces the placeholder key in the text by its translated text tt. */
    public static String renderLightTxt(String text, String key, String tt) {
        if (text == null || TextUtils.isEmpty(key)) {
            return text;
        }
        return text.replace(key, tt == null ? "" : tt);
    }

    /** A creator shown as "You" when it is the login user, else by cached name or the given value. */
    public static String resetCreator(UserInfo sender, SKVUser user, String value) {
        if (user == null) {
            return value;
        }
        if (TextUtils.equals(user.c, SharedPreferencesUtil.getLoginCid())
                && TextUtils.equals(user.u, SharedPreferencesUtil.getLoginUid())) {
            return "You";
        }
        UserInfo cached = AppCache.getCachedUserDetail(user.c, user.u);
        if (cached != null && !TextUtils.isEmpty(cached.getName())) {
            return cached.getName();
        }
        return TextUtils.isEmpty(value) ? user.n : value;
    }

    /** A time value (seconds or milliseconds) as "yyyy-MM-dd HH:mm"; the value itself otherwise. */
    public static String resetTime(String time, String value) {
        long t = CommonUtils.parseLong(time);
        if (t <= 0) {
            return value;
        }
        if (t < 100000000000L) {
            t *= 1000L;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(t));
    }

    public static String getToCooperateDocStr() {
        return "Convert to collaborative document";
    }

    /** The name of an entity type. */
    public static String getEntityTypeName(long imType) {
        return imType > 0 ? "Entity" : "";
    }

    /** The entity type name shown on a group's tag (from the group's entity info). */
    public static String getEntityTypeNameForShow(ExtInfo ext) {
        if (ext == null || ext.entity_info == null) {
            return "";
        }
        if (!TextUtils.isEmpty(ext.entity_info.moduleName)) {
            return ext.entity_info.moduleName;
        }
        return getEntityTypeName(ext.entity_info.imType);
    }


    public static String getObjectToString(Object object) {
        if (object == null) {
            return "";
        }
        return object instanceof String ? (String) object : GsonUtil.toJson(object);
    }

    // ------------------------------------------------------------------ mentions

    /** Whether the text section mentions someone. */
    public static boolean isContainsAt(MsgTxt msgTxt) {
        return msgTxt != null && msgTxt.getAus() != null && !msgTxt.getAus().isEmpty()
                && msgTxt.getV() != null && (msgTxt.getV().contains(":@") || msgTxt.getV().contains("@"));
    }

    /** The text with each ":@" placeholder replaced by "@name" of the mention in turn. */
    public static String getAtStringMsg(MsgTxt msgTxt) {
        if (msgTxt == null || msgTxt.getV() == null) {
            return "";
        }
        String text = msgTxt.getV();
        List<Aus> aus = msgTxt.getAus();
        if (aus == null || aus.isEmpty() || !text.contains(":@")) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        int index = 0;
        int from = 0;
        int at;
        while ((at = text.indexOf(":@", from)) >= 0) {
            sb.append(text, from, at);
            String name = index < aus.size() ? aus.get(index).getNm() : "";
            sb.append('@').append(name == null ? "" : name);
            index++;
            from = at + 2;
        }
        sb.append(text.substring(from));
        return sb.toString();
    }

    public static AtContent getAtContentByMsgDtIdToName(MsgDataValue value) {
        AtContent content = new AtContent();
        MsgTxt txt = value == null ? null : value.getTxt();
        content.content = getAtStringMsg(txt);
        content.aus = txt == null ? null : txt.getAus();
        return content;
    }

    /** The composed text with every mention written as "@name " (name then one space). */
    public static String getReformatAtText(String text, List<AtTarget> atTargets) {
        if (text == null || atTargets == null || atTargets.isEmpty()) {
            return text;
        }
        String result = text;
        for (AtTarget target : atTargets) {
            if (target == null || TextUtils.isEmpty(target.name)) {
                continue;
            }
            String mention = "@" + target.name;
            int at = result.indexOf(mention);
            if (at >= 0) {
                int end = at + mention.length();
                if (end >= result.length() || result.charAt(end) != ' ') {
                    result = result.substring(0, end) + " " + result.substring(end);
                }
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ messages

    public static boolean isGrayTextMessage(int messageType) {
        for (int type : GRAY_TEXT_TYPES) {
            if (type == messageType) {
                return true;
            }
        }
        return false;
    }

    /** Whether the text is a server file id (not a URL or a local path). */
    public static boolean isFileId(String value) {
        return !TextUtils.isEmpty(value) && !"0".equals(value) && FILE_ID.matcher(value).matches();
    }

    public static boolean isLinkMsg(UIMessage message) {
        if (message == null) {
            return false;
        }
        return message.linkInfo != null || (!TextUtils.isEmpty(message.content) && URL.matcher(message.content).find());
    }

    /** Text and rich-text messages may carry the user's bubble colour. */
    public static boolean isNeedBubbleColor(Message message) {
        if (message == null || message.getMsgO() == null) {
            return false;
        }
        String type = message.getMsgO().getType();
        return MessageCreator.TYPE_TEXT.equals(type) || MessageCreator.TYPE_RICH_TEXT.equals(type);
    }

    private static JSONObject ext(Msg msg) {
        if (msg == null || TextUtils.isEmpty(msg.getExt())) {
            return null;
        }
        try {
            return new JSONObject(msg.getExt());
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isCooperateFileMsg(UIMessage message) {
        if (message == null || message.message == null) {
            return false;
        }
        JSONObject ext = ext(message.message.getMsgO());
        return ext != null && ext.optInt(EXT_COOPERATE, 0) == 1;
    }

    /** The secret-level settings of a file message, kept until its file is uploaded. */
    public static SecretConfigResult.SecretConfigData getFileSecretConfigDataFromMessage(Message message) {
        JSONObject ext = message == null ? null : ext(message.getMsgO());
        if (ext == null || ext.optJSONObject(EXT_FILE_SECRET_CONFIG) == null) {
            return null;
        }
        return GsonUtil.getObject(ext.optJSONObject(EXT_FILE_SECRET_CONFIG).toString(),
                SecretConfigResult.SecretConfigData.class);
    }

    public static void removeFileSecretConfigData(Message message) {
        JSONObject ext = message == null ? null : ext(message.getMsgO());
        if (ext == null || !ext.has(EXT_FILE_SECRET_CONFIG)) {
            return;
        }
        ext.remove(EXT_FILE_SECRET_CONFIG);
        message.getMsgO().setExt(ext.length() == 0 ? null : ext.toString());
        message.setMsg(GsonUtil.toJson(message.getMsgO()));
    }

    /** Drops the forward/share source data of a copied message. */
    public static void resetMsgSaDatas(UIMessage message) {
        if (message == null || message.message == null || message.message.getMsgO() == null) {
            return;
        }
        Msg msg = message.message.getMsgO();
        msg.setSa(null);
        msg.setSb(null);
        message.message.setMsg(GsonUtil.toJson(msg));
    }

    /** Whether the message's file or (one of its) images was deleted on the server. */
    public static boolean isFileOrImgDeleted(UIMessage message) {
        if (message == null) {
            return false;
        }
        FileStatusClient files = FileStatusClient.getInstance();
        if (isFileId(message.fileId) && files.isFileDeleted(message.fileId)) {
            return true;
        }
        if (message.message != null && message.message.getMsgO() != null && message.message.getMsgO().getDt() != null) {
            for (MsgDataValue value : message.message.getMsgO().getDt()) {
                if (value != null && value.getImg() != null && isFileId(value.getImg().getSrc())
                        && files.isFileDeleted(value.getImg().getSrc())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a forward must leave the message out because its file is gone. */
    public static boolean isFilterFileDeleteInForward(UIMessage message) {
        if (message == null) {
            return false;
        }
        int type = message.messageType;
        boolean hasFile = type == 2 || type == 4 || type == 7 || type == 26;
        return hasFile && isFileOrImgDeleted(message);
    }

    /** Text of a message body: texts with mentions resolved, other sections by their kind. */
    public static String getRichSubTitle(Msg msg) {
        if (msg == null || msg.getDt() == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (MsgDataValue value : msg.getDt()) {
            if (value == null) {
                continue;
            }
            if (value.getTxt() != null) {
                sb.append(getAtStringMsg(value.getTxt()));
            } else if (value.getImg() != null) {
                sb.append("[Image]");
            } else if (value.getFile() != null) {
                sb.append("[File]");
            } else if (value.getVideo() != null || value.getMedia() != null) {
                // voice, video and call records all carry a media section: named by the message's kind
                sb.append(MsgTypeS.getTypeString(msg));
            }
        }
        return sb.toString();
    }

    /** One-line summary of a message. */
    public static String getMessageSummary(UIMessage message) {
        if (message == null) {
            return "";
        }
        Msg msg = message.message == null ? null : message.message.getMsgO();
        String text = msg == null ? null : getRichSubTitle(msg);
        if (TextUtils.isEmpty(text)) {
            text = !TextUtils.isEmpty(message.content) ? message.content : MsgTypeS.getTypeString(msg);
        }
        return text.replace('\n', ' ');
    }

    /**
     * The subtitle of a conversation whose last message this is: prefix, then in group chats the
     * sender's name when showSender is "true", then the summary.
     */
    public static String getConversationSubTitle(UIMessage message, ChatTarget target, String prefix, String showSender) {
        StringBuilder sb = new StringBuilder(prefix == null ? "" : prefix);
        if ("true".equals(showSender) && target != null && target.getConversationType() == ConversationType.GROUP
                && message != null && message.sender != null && !TextUtils.isEmpty(message.sender.getName())) {
            sb.append(message.sender.getName()).append(": ");
        }
        sb.append(getMessageSummary(message));
        return sb.toString();
    }

    /** The key values of a system message's template: its sections' kvs and the sys ups. */
    public static Map<String, String> getFmtAllKvs(UIMessage message) {
        if (message == null || message.message == null || message.message.getMsgO() == null) {
            return null;
        }
        Msg msg = message.message.getMsgO();
        Map<String, String> kvs = new HashMap<>();
        if (msg.getDt() != null) {
            for (MsgDataValue value : msg.getDt()) {
                if (value != null && value.getTxt() != null && value.getTxt().getKvs() != null) {
                    kvs.putAll(value.getTxt().getKvs());
                }
            }
        }
        SysDataValue sys = msg.getSys();
        if (sys != null && sys.getUps() != null) {
            kvs.putAll(sys.getUps());
        }
        return kvs;
    }

    /** Appends sections to a sent message and sends the edit (silently, type 1). */
    public static void EditMsgAppendContent(UIMessage message, ArrayList<MsgDataValue> append, ChatTarget target) {
        if (message == null || message.message == null || message.message.getMsgO() == null || append == null) {
            return;
        }
        Msg msg = message.message.getMsgO();
        String oldMsg = GsonUtil.toJson(msg);
        ArrayList<MsgDataValue> dt = msg.getDt() == null ? new ArrayList<>() : new ArrayList<>(msg.getDt());
        dt.addAll(append);
        msg.setDt(dt);
        String newMsg = GsonUtil.toJson(msg);
        message.message.setMsg(newMsg);
        WeaverIMClient.getInstance().EditMsgRequest(message, null, target, newMsg, oldMsg,
                message.message.getKind(), null, 1);
    }

    /** The group-kind values a chat operation menu is matched against (the group mask). */
    public static List<String> getGroupValue(ChatTarget target, GroupInfo groupInfo) {
        List<String> values = new ArrayList<>();
        int mask = groupInfo != null && groupInfo.mask != 0 ? groupInfo.mask : (target == null ? 0 : target.getGroupMask());
        values.add(String.valueOf(mask));
        return values;
    }

    /**
     * Whether an item is hidden for groups of type gtId: listed in groupMarkClosed, or groupMark
     * restricts it to other types (comma-separated ids).
     */
    public static boolean isRemoveByGroupType(String gtId, String groupMark, String groupMarkClosed) {
        if (TextUtils.isEmpty(gtId) || CommonUtils.parseLong(gtId) == 0) {
            return false;
        }
        if (contains(groupMarkClosed, gtId)) {
            return true;
        }
        return !TextUtils.isEmpty(groupMark) && !contains(groupMark, gtId);
    }

    private static boolean contains(String list, String id) {
        if (TextUtils.isEmpty(list)) {
            return false;
        }
        for (String item : list.split(",")) {
            if (id.equals(item.trim())) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ addresses and views

    /** Uses the real (system) id of a user when it has one. */
    public static String tranformRealUserCUid(String id, String sysId) {
        return !TextUtils.isEmpty(sysId) && !"0".equals(sysId) ? sysId : id;
    }

    /** A group avatar address; outside groups (mask bit 4) are fetched for the login user's system. */
    public static String parseRequestGroupTargetUrl(String url, int groupMask) {
        if ((groupMask & 4) == 0) {
            return url;
        }
        return NewAPIConst.parseRequestTargetUrl(url, SharedPreferencesUtil.getLoginSysId());
    }

    /** Address of the IM web socket: wsUrl when it is complete, else ws(s)://host:port + wsUrl. */
    public static String getImWsUrl(String host, int port, String wsUrl) {
        if (!TextUtils.isEmpty(wsUrl) && (wsUrl.startsWith("ws://") || wsUrl.startsWith("wss://"))) {
            return wsUrl;
        }
        String scheme = port == 443 ? "wss://" : "ws://";
        String path = TextUtils.isEmpty(wsUrl) ? "" : (wsUrl.startsWith("/") ? wsUrl : "/" + wsUrl);
        return scheme + host + ":" + port + path;
    }

    /** Whether a related item of a notice is an image. */
    public static boolean isNoticeMsgImg(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return false;
        }
        String value = ext.trim().toLowerCase(Locale.ENGLISH);
        if (value.startsWith("{")) {
            try {
                value = new JSONObject(ext).optString("type").toLowerCase(Locale.ENGLISH);
            } catch (Exception e) {
                return false;
            }
        }
        if (value.startsWith(".")) {
            value = value.substring(1);
        }
        switch (value) {
            case "img":
            case "image":
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return true;
            default:
                return false;
        }
    }

    /** Layout of a notice image: full width, height kept in the image's proportions (max 2:1). */
    public static LinearLayout.LayoutParams getNoticeMsgImgParams(int width, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (width > 0 && height > 0) {
            int viewWidth = WeaverIMClient.getContext().getResources().getDisplayMetrics().widthPixels;
            params.height = (int) (viewWidth * Math.min((float) height / width, 2f));
        }
        return params;
    }

    /** Opens the page of the entity a group belongs to (its entity info's url). */
    public static void openEntityDetailPage(Activity activity, GroupInfo groupInfo) {
        if (activity == null || groupInfo == null || groupInfo.ext == null || groupInfo.ext.entity_info == null) {
            return;
        }
        try {
            String url = groupInfo.ext.entity_info.url;
            IGetBusinessKitService service = EmobileServiceLoader.load(IGetBusinessKitService.class);
            if (!TextUtils.isEmpty(url) && service != null) {
                service.openWebView(activity, NewAPIConst.getLinkUrl(url));
            }
        } catch (Exception e) {
            LogUtils.e("IMUtils", "openEntityDetailPage: " + e.getMessage());
        }
    }
}
