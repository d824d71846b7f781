/*
 * Sends share, fixed-conversation, unread-count, IM-token and file-upload requests through
 * EmOkHttp and hands each back as an RxJava Single or Flowable, reached through one lazily created
 * instance. The share methods join id lists into comma-separated fields of a parameter object,
 * serialize it with GsonUtil and post it as JSON. upload either posts the file in one form
 * request, or first runs a pre-upload check whose reply chooses chunked, second or common upload.
 * State shared across calls lives outside the instance: the pending pre-upload id in AppCacheUtils
 * and the chunk buffer size held statically by UploadChunkUtils.
 */
package com.zalmevel.app.businesslib.module.message.client;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.module.message.client.param.AddFileShareParam;
import com.zalmevel.app.businesslib.module.message.client.param.AddShareParam;
import com.zalmevel.app.businesslib.module.message.client.result.GetTokenResult;
import com.zalmevel.app.businesslib.module.message.client.result.GetTopConversationData;
import com.zalmevel.app.businesslib.module.message.client.result.GetTopConversationResult;
import com.zalmevel.app.businesslib.module.message.client.result.GetTopConversationUnreadCountResult;
import com.zalmevel.app.businesslib.module.message.client.result.UploadData;
import com.zalmevel.app.businesslib.module.message.client.result.UploadFileData;
import com.zalmevel.app.businesslib.module.message.client.result.UploadResult;
import com.zalmevel.app.businesslib.result.BaseResult2;
import com.zalmevel.app.businesslib.util.UploadChunkUtils;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.result.GetThirdSysGroupResult;
import com.zalmevel.app.imlib.callback.result.SecretConfigResult;
import com.zalmevel.app.imlib.callback.result.ThirdSysGroup;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.utils.SharedPreferencesUtil;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.builder.PostFormBuilder;
import com.zalmevel.app.network.callback.ProgressResult;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.callback.AppCommonCallback;
import com.zalmevel.app.util.file.download.FileDownLoadConfig;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.task.AppRxTask;
import com.zalmevel.app.util.utils.Utils;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageClient {
    public static final String KEY_EXTRA_CHAT_MENU_LIST = "KEY_EXTRA_CHAT_MENU_LIST";

    private MessageClient() {
    }

    public static MessageClient getInstance() {
        return MessageClient.SingletonHolder.INSTANCE;
    }

    /**
     * 添加跨端应用分享
     *
     * @param shareEntityUrl         分享实体获取url，比如边界知识分享，就请求边界的url
     * @param shareUserInfo          分享用户的信息
     * @param ftk                    分享用户的ftk
     * @param chatTarget             分享的群组的信息
     * @param module                 模块名
     * @param entityIds              分享实体id列表
     * @param otherParamStrList      其他参数，数据格式和AddShareParam的otherParam字段里面key-value一致
     */
    public Single<Object> addCrossEntityShare(String shareEntityUrl, UserInfo shareUserInfo, String ftk, ChatTarget chatTarget, String module, List<String> entityIds, List<String> otherParamStrList, List<String> ebAppIds, List<String> ebObjIds) {
        // Posts the share to the caller-given shareEntityUrl rather than a fixed API, with no
        // recipients set and with sender and ftk carried inside otherParam; the Single is
        // subscribed on the io scheduler and delivers on the Android main thread.
        AddShareParam addShareParam = new AddShareParam();
        addShareParam.module = module;
        // With no entity ids no request is made and the Single succeeds at once with an empty
        // JSONObject.
        if (entityIds == null || entityIds.isEmpty()) {
            return Single.just(new JSONObject());
        }
        // Lists become one comma-joined string, e.g. ["a1","b2"] gives "a1,b2"; ebAppIds below is
        // set only when the list is non-empty.
        addShareParam.entityIds = TextUtils.join(",", entityIds);
        if (ebAppIds != null && !ebAppIds.isEmpty()) {
            addShareParam.ebAppIds = TextUtils.join(",", ebAppIds);
        }

        // 处理ebObjID
        if (ebObjIds != null && !ebObjIds.isEmpty()) {
            // When the caller passed a list, the ebObjIds entry is appended to that same list
            // object, so the caller's list grows by one; a new list is made only when it was null.
            List<String> tempOtherParamStrList = otherParamStrList;
            if (tempOtherParamStrList == null) {
                tempOtherParamStrList = new ArrayList<>();
            }
            try {
                JSONObject obj = new JSONObject();
                // ebObjIds travel as one extra otherParam entry, e.g. ["7","9"] becomes the string
                // {"ebObjIds":"7,9"}, which is merged below like any other entry.
                obj.put("ebObjIds", TextUtils.join(",", ebObjIds));
                tempOtherParamStrList.add(obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            otherParamStrList = tempOtherParamStrList;
        }

        // Recipient fields are sent as empty strings rather than left unset, since this share
        // names no users, external users or groups.
        addShareParam.shareUsers = "";
        addShareParam.shareExternals = "";
        addShareParam.shareGroups = "";
        addShareParam.fromWeappMsgShare = true;
        // The group id is attached only for a group conversation; a single chat or a null target
        // leaves it unset.
        if (chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP) {
            //目前只有app内想群组分享过来的才有值
            addShareParam.fromWeappMsgGroupId = "" + chatTarget.getGroupId();
        }
        //增加userId参数
        addShareParam.weaOaId = SharedPreferencesUtil.getLoginSysId();
        GsonUtil.toJson(addShareParam);
        // This JSON object, built from the parameter object, is the request body; otherParam is
        // added to it below.
        JSONObject content = GsonUtil.toJSONObject(addShareParam);
        /**
         * 处理otherParam
         */
        JSONObject otherParamObj = new JSONObject();
        // Each string is parsed as a JSON object and its keys are merged into one otherParam
        // object; a later string overwrites an earlier key only if its value passes the filter.
        if (otherParamStrList != null && !otherParamStrList.isEmpty()) {
            try {
                for (int i = 0; i < otherParamStrList.size(); i++) {
                    String otherParamStr = otherParamStrList.get(i);
                    JSONObject otherParamItemObj = new JSONObject(otherParamStr);
                    Iterator<String> it = otherParamItemObj.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        Object value = otherParamItemObj.opt(key);
                        //过滤null、0、“0”、“”、Double[0.0]
                        boolean filter = true;
                        if (value != null) {
                            if (value instanceof String) {
                                // Strings are kept unless empty or exactly "0"; values such as
                                // "00" or " 0" still pass.
                                if (!((String) value).isEmpty() && !"0".equals(value)) {
                                    filter = false;
                                }
                            } else if (value instanceof Number) {
                                // Numbers are compared as doubles, so 0, 0L and 0.0 are all
                                // dropped while 0.5 is kept.
                                if (((Number) value).doubleValue() != 0) {
                                    filter = false;
                                }
                            } else {
                                // Values that are neither strings nor numbers, such as booleans,
                                // nested objects and arrays, are kept as they are.
                                filter = false;
                            }
                        }
                        if (!filter) {
                            otherParamObj.put(key, value);
                        }
                    }
                }
            } catch (Exception e) {
                // Reached when a string is not valid JSON: keys merged from earlier strings stay,
                // and later strings are never read.
                e.printStackTrace();
            }
        }
        try {
            if (shareUserInfo != null) {
                // sender and ftk are put after the merge, so they replace any sender or ftk key
                // that came from otherParamStrList.
                otherParamObj.put("sender", shareUserInfo.getUid());
            }
            otherParamObj.put("ftk", ftk);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // otherParam goes into the body as a nested JSON object, not as a string.
            content.put("otherParam", otherParamObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String contentStr = content.toString();
        // Unlike addShare, this chain sets its own schedulers, so callers receive the result on
        // the main thread.
        return EmOkHttp.postJson()
                .url(shareEntityUrl)
                .content(contentStr)
                .build()
                .toSingle(Object.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @param chatTarget        分享的群组的信息
     * @param module            模块名
     * @param entityIds         分享实体id列表
     * @param otherParamStrList 其他参数，数据格式和AddShareParam的otherParam字段里面key-value一致
     * @param shareUsers        分享给的用户id
     * @param shareGroups       分享给的群组id
     * @param shareExternals    接收方外网uid
     * @param weaOaIds          接收方其他组织sysid
     */
    public Single<BaseResult2> addShare(ChatTarget chatTarget, String module, List<String> entityIds, List<String> otherParamStrList, List<String> shareUsers, List<String> shareGroups, List<String> shareExternals, List<String> weaOaIds, List<String> ebAppIds, List<String> ebObjIds) {
        // Posts the share to the fixed shareCommonAPI endpoint with the given recipient lists and
        // returns the server's BaseResult2; no schedulers are set here, so the subscriber decides
        // the threads.
        AddShareParam addShareParam = new AddShareParam();
        addShareParam.module = module;
        // With no entity ids no request is made and the Single succeeds with BaseResult2.failed().
        if (entityIds == null || entityIds.isEmpty()) {
            return Single.just(BaseResult2.failed());
        }
        addShareParam.entityIds = TextUtils.join(",", entityIds);
        if (ebAppIds != null && !ebAppIds.isEmpty()) {
            addShareParam.ebAppIds = TextUtils.join(",", ebAppIds);
        }
        // 处理ebObjID
        if (ebObjIds != null && !ebObjIds.isEmpty()) {
            // Same ebObjIds handling as in addCrossEntityShare, including appending to the
            // caller's list when it is not null.
            List<String> tempOtherParamStrList = otherParamStrList;
            if (tempOtherParamStrList == null) {
                tempOtherParamStrList = new ArrayList<>();
            }
            try {
                JSONObject obj = new JSONObject();
                obj.put("ebObjIds", TextUtils.join(",", ebObjIds));
                tempOtherParamStrList.add(obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            otherParamStrList = tempOtherParamStrList;
        }
        //分享用户
        if (shareUsers != null && !shareUsers.isEmpty()) {
            addShareParam.shareUsers = TextUtils.join(",", shareUsers);
        }
        //分享群组
        if (shareGroups != null && !shareGroups.isEmpty()) {
            addShareParam.shareGroups = TextUtils.join(",", shareGroups);
        }
        //接收方外网uid
        if (shareExternals != null && !shareExternals.isEmpty()) {
            addShareParam.shareExternals = TextUtils.join(",", shareExternals);
        }
        //接收方其他组织sysid
        if (weaOaIds != null && !weaOaIds.isEmpty()) {
            addShareParam.weaOaIds = TextUtils.join(",", weaOaIds);
        }

        addShareParam.fromWeappMsgShare = true;
        if (chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP) {
            //目前只有app内想群组分享过来的才有值
            addShareParam.fromWeappMsgGroupId = "" + chatTarget.getGroupId();
        }
        //增加userId参数
        addShareParam.weaOaId = SharedPreferencesUtil.getLoginSysId();
        // content starts as the Gson string of the parameter object and is replaced only if the
        // otherParam merge finishes without an exception, so one unparseable string sends the
        // request without any otherParam.
        String content = GsonUtil.toJson(addShareParam);
        JSONObject contentObj = GsonUtil.toJSONObject(addShareParam);
        /**
         * 处理otherParam
         */
        if (otherParamStrList != null && otherParamStrList.size() > 0) {
            try {
                JSONObject otherParamObj = new JSONObject();
                for (int i = 0; i < otherParamStrList.size(); i++) {
                    String otherParamStr = otherParamStrList.get(i);
                    JSONObject otherParamItemObj = new JSONObject(otherParamStr);
                    Iterator<String> it = otherParamItemObj.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        otherParamObj.put(key, otherParamItemObj.opt(key));
                    }
                }
                contentObj.put("otherParam", otherParamObj);
                content = contentObj.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AppLog.i("-----addShare---", content);
        return EmOkHttp.postJson()
                .url(NewAPIConst.shareCommonAPI)
                .content(content)
                .build()
                .toSingle(BaseResult2.class);
    }

    /**
     * @param chatTarget     分享的群组的信息
     * @param fileIds        分享文件id列表
     * @param shareUsers     分享给的用户id
     * @param shareGroups    分享给的群组id（注: imgid != groupId）
     * @param shareExternals 接收方外网uid
     * @param weaOaIds       接收方其余组织sysid
     */
    public Single<BaseResult2> addFileShare(ChatTarget chatTarget, List<String> fileIds, List<String> shareUsers, List<String> shareGroups, List<String> shareExternals, List<String> weaOaIds) {
        // Posts a file share to shareDocAPI; unlike the other share methods it does not return
        // early on empty file ids, it just leaves fids unset, and it sends neither
        // fromWeappMsgShare nor otherParam.
        AddFileShareParam addShareParam = new AddFileShareParam();
        if (fileIds != null && !fileIds.isEmpty()) {
            addShareParam.fids = TextUtils.join(",", fileIds);
        }
        if (shareUsers != null && !shareUsers.isEmpty()) {
            addShareParam.shareUsers = TextUtils.join(",", shareUsers);
        }
        if (shareGroups != null && !shareGroups.isEmpty()) {
            addShareParam.shareGroups = TextUtils.join(",", shareGroups);
        }
        if (shareExternals != null && !shareExternals.isEmpty()) {
            addShareParam.shareExternals = TextUtils.join(",", shareExternals);
        }
        if (weaOaIds != null && !weaOaIds.isEmpty()) {
            addShareParam.weaOaIds = TextUtils.join(",", weaOaIds);
        }
        if (chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP) {
            //目前只有app内想群组分享过来的才有值
            addShareParam.fromWeappMsgGroupId = "" + chatTarget.getGroupId();
        }
        //增加userId参数
        addShareParam.weaOaId = SharedPreferencesUtil.getLoginSysId();
        return EmOkHttp.postJson()
                .url(NewAPIConst.shareDocAPI)
                .content(GsonUtil.toJson(addShareParam))
                .build()
                .toSingle(BaseResult2.class);
    }

    /**
     * 获取固定会话列表，IM系统类型时由第三方系统群组转换而来
     */
    public Single<GetTopConversationResult> getTopConversation(WeaverIMClient.ImSystemType isImThird) {
        // For the IM system type the list comes from the IM client's third-party system groups,
        // mapped field by field into conversation entries; any other type fetches the list from
        // getTopMenuListAPI.
        if (isImThird == WeaverIMClient.ImSystemType.IM_SYSTEM_TYPE) {
            return WeaverIMClient.getInstance().getThirdSystemGroups(0)
                    .map(new Function<GetThirdSysGroupResult, GetTopConversationResult>() {
                        @Override
                        public GetTopConversationResult apply(GetThirdSysGroupResult getThirdSysGroupResult) throws Exception {
                            GetTopConversationResult data = new GetTopConversationResult();
                            List<GetTopConversationData> list = new ArrayList<>();
                            // A null result or an empty group list yields a result whose data list
                            // was never set, not an empty list.
                            if (getThirdSysGroupResult == null || getThirdSysGroupResult.datas == null || getThirdSysGroupResult.datas.isEmpty()) {
                                return data;
                            }
                            for (ThirdSysGroup ts : getThirdSysGroupResult.datas) {
                                GetTopConversationData g = new GetTopConversationData();

                                g.setId(ts.ginfo.groupId);
                                g.setCountCycle(ts.ginfo.scycle);
                                g.setCountUrl(ts.ginfo.saddr);
                                // Description and name use the localized text only when the i18n
                                // id is set; empty, "0" and "-1" fall back to the plain text.
                                if (TextUtils.isEmpty(ts.ginfo.id18nDesc) || "0".equals(ts.ginfo.id18nDesc) || "-1".equals(ts.ginfo.id18nDesc)) {
                                    g.setDescription(ts.ginfo.describe);
                                } else {
                                    g.setDescription(LanguageUtil.getTextFromId(ts.ginfo.id18nDesc, ts.ginfo.describe));
                                }
                                g.setGroupId(ts.ginfo.groupId);
                                g.setIcon(ts.ginfo.imgid);
                                // With action 1 and sshow 0 the count type is 1; otherwise sshow
                                // is shifted by one, e.g. sshow 0 gives 1 and sshow 1 gives 2.
                                if (ts.ginfo.action == 1 && ts.ginfo.sshow == 0) {
                                    g.setCountType(1);
                                } else {
                                    g.setCountType(ts.ginfo.sshow + 1);
                                }
                                g.setShowType(ts.ginfo.showType);
                                g.setIscount(ts.ginfo.subscript);
                                // enable is shifted by one the same way, so 0 becomes 1 and 1
                                // becomes 2.
                                g.setIsenable(ts.ginfo.enable + 1);
                                if (TextUtils.isEmpty(ts.ginfo.i18nName) || "0".equals(ts.ginfo.i18nName) || "-1".equals(ts.ginfo.i18nName)) {
                                    g.setName(ts.ginfo.groupName);
                                } else {
                                    g.setName(LanguageUtil.getTextFromId(ts.ginfo.i18nName, ts.ginfo.groupName));
                                }
                                g.setLinkUrl(ts.ginfo.link);
                                g.setShoworder(ts.ginfo.order);
                                list.add(g);
                            }
                            data.setData(list);
                            return data;
                        }
                    });
        }
        return EmOkHttp.get()
                .url(NewAPIConst.getTopMenuListAPI)
                .build()
                .toSingle(GetTopConversationResult.class);
    }

    /**
     * Fetches the unread count from whatever full URL the caller gives, with no parameters added.
     */
    public Single<GetTopConversationUnreadCountResult> getTopConversationUnreadCount(String url) {
        return EmOkHttp.get()
                .url(url)
                .build()
                .toSingle(GetTopConversationUnreadCountResult.class);
    }

    /**
     * 设置应用固定会用
     *
     * @param id      固定id
     * @param enabled 是否相那个固定
     * @return 结果
     */
    public Single<BaseResult2> setTopConversation(String id, boolean enabled) {
        // The id goes as menuId and the flag as isenable, 1 for true and 0 for false.
        return EmOkHttp.get()
                .url(NewAPIConst.setTopMenuAPI)
                .addParams("menuId", id)
                .addParams("isenable", String.valueOf(enabled ? 1 : 0))
                .build()
                .toSingle(BaseResult2.class);
    }

    /**
     * 获取IM Token
     *
     * @return 结果
     */
    public Single<GetTokenResult> getImToken() {
        // The request body is the JSON {"dev":1}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EmOkHttp.postJson()
                .content(jsonObject.toString())
                .url(NewAPIConst.getTokenAPI)
                .build()
                .toSingle(GetTokenResult.class);
    }

    /**
     * Returns a Flowable of upload progress ending in an UploadResult. newVersion posts the file
     * straight to getValidUploadAPI; otherwise a pre-upload check decides how to upload. Any path
     * that matches no case, and any exception, ends in Flowable.empty(), which completes without
     * emitting an item.
     */
    public Flowable<ProgressResult<UploadResult>> upload(FileDownLoadConfig.DownLoadPermissionType permissionType, String module, File file, List<String> shareUsers, List<Long> shareGroups, List<String> shareExternalIdList, boolean newVersion, SecretConfigResult.SecretConfigData secretConfigData, String isImMessage) {
        try {
            if (newVersion) {
                // A blank module defaults to im, here and in every later request of this method.
                PostFormBuilder builder = EmOkHttp.post()
                        .addFile("data", file.getName(), file)
                        .addParams("module", TextUtils.isEmpty(module) ? "im" : module)
                        .addParams("permission", permissionType.getPersmissionType());
                if (shareUsers != null && !shareUsers.isEmpty()) {
                    builder.addParams("shareUsers", TextUtils.join(",", shareUsers));
                }
                if (shareGroups != null && !shareGroups.isEmpty()) {
                    builder.addParams("shareGroups", TextUtils.join(",", shareGroups));
                }
                if (shareExternalIdList != null && !shareExternalIdList.isEmpty()) {
                    builder.addParams("shareExternals", TextUtils.join(",", shareExternalIdList));
                }
                // Secret level fields are added only when a config is given and the cached switch
                // KEY_IS_SECRET_LEVEL_VALIDITY_OPEN is on; the switch reads as false when never
                // stored.
                if (secretConfigData != null && AppCacheUtils.get("KEY_IS_SECRET_LEVEL_VALIDITY_OPEN", false)) {
                    builder.addParams("secretLevel", secretConfigData.getId());
                    builder.addParams("secretLevelValidity", secretConfigData.getDefaultSecretLevelValidity());
                }
                // Only isImMessage equal to "1" sends createDoc=false; any other value, null
                // included, leaves the parameter out.
                if ("1".equals(isImMessage)) {
                    builder.addParams("createDoc", String.valueOf(false));
                }
                //上传静态资源比如图片、视频，标记该文件公开
                if (permissionType.isStaticRes()) {
                    builder.addParams("publicFile", "true");
                }
                // The MD5 is computed over the whole file on the calling thread before the request
                // is sent.
                String fileMD5 = FileUtils.getFileMD5ToString(file);
                builder.addParams("MD5", fileMD5);
                return builder.url(NewAPIConst.getValidUploadAPI)
                        .build()
                        .toProgress(UploadResult.class);
            }

            PostFormBuilder preUploadCheckBuilder = EmOkHttp.post();
            // Both lastModified fields carry the current time, not the file's own modification
            // time.
            long lastModifyTime = System.currentTimeMillis();
            preUploadCheckBuilder.addParams("size", String.valueOf(file.length()))
                    .addParams("tenantKey", LoginClient.getTenantKey())
                    .addParams("MD5", FileUtils.getFileMD5ToString(file))
                    .addParams("lastModified", String.valueOf(lastModifyTime))
                    .addParams("lastModifiedDate", String.valueOf(lastModifyTime))
                    .addParams("name", file.getName())
                    .addParams("module", TextUtils.isEmpty(module) ? "im" : module);
            // A non-empty id cached by an earlier chunked upload is sent with the check; the id is
            // stored when a reply asks for chunks and cleared in onFinish.
            String preUploadId = AppCacheUtils.get("KEY_IM_SHARE_PRE_UPLOAD_ID", "");
            if (!TextUtils.isEmpty(preUploadId)) {
                preUploadCheckBuilder.addParams("preUploadId", preUploadId);
            }
            if (secretConfigData != null && AppCacheUtils.get("KEY_IS_SECRET_LEVEL_VALIDITY_OPEN", false)) {
                preUploadCheckBuilder.addParams("secretLevel", secretConfigData.getId());
                preUploadCheckBuilder.addParams("secretLevelValidity", secretConfigData.getDefaultSecretLevelValidity());
            }
            AppLog.i("preUploadLog", "preUploadCheckLoginedApi");
            // The check runs on the calling thread and its response string is read right away, so
            // this method blocks until the server answers.
            String res = preUploadCheckBuilder.url(Utils.formatUrl(NewAPIConst.preUploadCheckLoginedApi))
                    .build()
                    .execute();
            if (!TextUtils.isEmpty(res)) {
                // The reply's data object holds uploadType and preUploadId; if data is missing,
                // the next read throws and the outer catch leads to Flowable.empty().
                JSONObject data = new JSONObject(res);
                JSONObject object = data.optJSONObject("data");
                String uploadType = object.optString("uploadType");
                String imUploadId = object.optString("preUploadId");
                if (!TextUtils.isEmpty(uploadType)) {
                    // Chunked upload needs the type chunk, a non-empty preUploadId and a chunkDto
                    // key; lacking any of these, the method returns Flowable.empty().
                    if ("chunk".equals(uploadType) && !TextUtils.isEmpty(imUploadId)) {
                        int nowChunk = 0;
                        // The id is cached before uploading starts, so an upload that never
                        // reaches onFinish leaves it in place for the next check.
                        AppCacheUtils.putString("KEY_IM_SHARE_PRE_UPLOAD_ID", imUploadId);
                        if (object.has("chunkDto")) {
                            JSONObject jsonObject = object.optJSONObject("chunkDto");
                            if (jsonObject != null) {
                                int chunkSize = jsonObject.optInt("chunkSize");
                                if (chunkSize > 0) {
                                    // chunkSize is taken in megabytes, e.g. 5 gives 5 * 1024 *
                                    // 1024 = 5242880 bytes; the field is static, so the size stays
                                    // in force for later uploads, and a zero or missing size keeps
                                    // the earlier value.
                                    UploadChunkUtils.mBufferSize = chunkSize * 1024 * 1024;
                                }
                                // optInt gives 0 when nowChunk is absent; the value is passed on
                                // to uploadFileNewSyncForIM.
                                nowChunk = jsonObject.optInt("nowChunk");
                            }

                            // Copied into an effectively final local because nowChunk is
                            // reassigned above and the anonymous callback can capture only
                            // effectively final variables.
                            int finalNowChunk = nowChunk;
                            // The chunked upload runs inside AppRxTask.doWorkSingle and yields one
                            // item, so no intermediate progress reaches the subscriber; onProgress
                            // only logs.
                            return AppRxTask.doWorkSingle(new AppCommonCallback<ProgressResult<UploadResult>>() {
                                @Override
                                public ProgressResult<UploadResult> doWork() throws Exception {
                                    // The one-element array carries the result out of the
                                    // anonymous callback; doWork returns whatever onFinish stored
                                    // in it by the time uploadFileNewSyncForIM returns.
                                    ProgressResult finalData[] = new ProgressResult[1];
                                    new UploadChunkUtils(file).uploadFileNewSyncForIM(permissionType, TextUtils.isEmpty(module) ? "im" : module, file, shareUsers, shareGroups, shareExternalIdList, secretConfigData, new UploadChunkUtils.OnUploadCallBack() {
                                        @Override
                                        public void onProgress(double progress) {
                                            AppLog.i("uploadShare", "" + progress);
                                        }

                                        @Override
                                        public void onError() {

                                        }

                                        @Override
                                        public void onFinish(JSONObject obj) {
                                            // Clearing the cached id means the next pre-upload
                                            // check is sent without this upload's id.
                                            AppCacheUtils.putString("KEY_IM_SHARE_PRE_UPLOAD_ID", "");
                                            UploadResult uploadResult = GsonUtil.getObject(obj.toString(), UploadResult.class);
                                            ProgressResult<UploadResult> result = new ProgressResult<>(uploadResult);
                                            result.setComplete(true);
                                            finalData[0] = result;
                                        }
                                    }, finalNowChunk, imUploadId, uploadType, isImMessage);
                                    return finalData[0];
                                }
                            }).toFlowable();
                        }
                    } else if ("second".equals(uploadType)) {
                        // For type second no file bytes are sent; the result is built only from
                        // the reply's fileObj.
                        String secondDataKey = "imUploadInfoDto";
                        // The reply key depends on module: empty or im reads imUploadInfoDto, any
                        // other module reads uploadModuleDto.
                        if (!TextUtils.isEmpty(module) && !module.equals("im")) {
                            secondDataKey = "uploadModuleDto";
                        }
                        if (object.has(secondDataKey)) {
                            JSONObject second = object.optJSONObject(secondDataKey);
                            if (second != null) {
                                if (second.has("fileObj")) {
                                    // The Single emits one completed result with only fileObj set
                                    // in its data, then ends.
                                    return Single.create(new SingleOnSubscribe<ProgressResult<UploadResult>>() {
                                        @Override
                                        public void subscribe(SingleEmitter<ProgressResult<UploadResult>> emitter) throws Exception {
                                            UploadFileData fileObj = GsonUtil.getObject(second.optJSONObject("fileObj").toString(), UploadFileData.class);
                                            UploadData uploadData = new UploadData();
                                            uploadData.setFileObj(fileObj);
                                            UploadResult uploadResult = new UploadResult();
                                            uploadResult.setData(uploadData);
                                            ProgressResult<UploadResult> result = new ProgressResult<>(uploadResult);
                                            result.setComplete(true);
                                            emitter.onSuccess(result);
                                        }
                                    }).toFlowable();
                                }
                            }
                        }
                    } else {
                        // Type common repeats the newVersion form upload to getValidUploadAPI with
                        // the same parameters.
                        if ("common".equals(uploadType)) {
                            PostFormBuilder builder = EmOkHttp.post()
                                    .addFile("data", file.getName(), file)
                                    .addParams("module", TextUtils.isEmpty(module) ? "im" : module)
                                    .addParams("permission", permissionType.getPersmissionType());
                            if (shareUsers != null && !shareUsers.isEmpty()) {
                                builder.addParams("shareUsers", TextUtils.join(",", shareUsers));
                            }
                            if (shareGroups != null && !shareGroups.isEmpty()) {
                                builder.addParams("shareGroups", TextUtils.join(",", shareGroups));
                            }
                            if (shareExternalIdList != null && !shareExternalIdList.isEmpty()) {
                                builder.addParams("shareExternals", TextUtils.join(",", shareExternalIdList));
                            }
                            if (secretConfigData != null && AppCacheUtils.get("KEY_IS_SECRET_LEVEL_VALIDITY_OPEN", false)) {
                                builder.addParams("secretLevel", secretConfigData.getId());
                                builder.addParams("secretLevelValidity", secretConfigData.getDefaultSecretLevelValidity());
                            }
                            if ("1".equals(isImMessage)) {
                                builder.addParams("createDoc", String.valueOf(false));
                            }

                            String fileMD5 = FileUtils.getFileMD5ToString(file);
                            builder.addParams("MD5", fileMD5);
                            //上传静态资源比如图片、视频，标记该文件公开
                            if (permissionType.isStaticRes()) {
                                builder.addParams("publicFile", "true");
                            }
                            return builder.url(NewAPIConst.getValidUploadAPI)
                                    .build()
                                    .toProgress(UploadResult.class);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for an unknown uploadType, an empty response, a chunk or second reply missing
        // its fields, or any exception above.
        return Flowable.empty();
    }

    /**
     * Holding INSTANCE in a nested class means the JVM creates it on the first getInstance call,
     * not when MessageClient loads, with no explicit locking.
     */
    private static class SingletonHolder {
        private static final MessageClient INSTANCE = new MessageClient();
    }
}
