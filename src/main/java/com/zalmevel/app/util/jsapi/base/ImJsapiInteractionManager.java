/*
 * Holds process-wide tables for JS API handling: router parameters and data callbacks keyed by API
 * name, plus file-id-to-local-path and channel-to-chat-target maps. All access goes through the
 * single instance from getInstance. Param and callback entries use the API name alone or, when an
 * interaction type is given, the name with the type appended as one key, so set, get and remove
 * must pass the same pair to reach the same entry. Entries stay until removed; the file-path and
 * chat-target maps have no remove method here, only the live map returned by getFileLocalPathMap.
 */
package com.zalmevel.app.util.jsapi.base;

import android.text.TextUtils;

import com.zalmevel.app.util.jsapi.bean.RouterParamData;

import java.util.HashMap;
import java.util.Map;

public class ImJsapiInteractionManager {
    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private final static ImJsapiInteractionManager INSTANCE = new ImJsapiInteractionManager();
    private final Map<String, RouterParamData> paramMap;
    private final Map<String, InteractionDataCallback> interactionDataMap;
    private final Map<String, String> fileLocalPathMap;
    private final Map<String, String> chatTargetMap;
    /**
     * A value callers can pass as interactionType to keep a second entry beside the untyped one
     * for the same API name.
     */
    public static final String INTERACTION_TYPE_SELECT_USER = "interaction_type_select_user";

    public static ImJsapiInteractionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Receives the result as one string; getInteractionDataCallback returns the registered
     * instance so the caller can invoke it.
     */
    public interface InteractionDataCallback {
        void onCallback(String data);
    }

    private ImJsapiInteractionManager() {
        paramMap = new HashMap<>();
        interactionDataMap = new HashMap<>();
        fileLocalPathMap = new HashMap<>();
        chatTargetMap = new HashMap<>();
    }

    public void setParamMap(String jsapiApiName, RouterParamData routerParamData) {
        setParamMap(jsapiApiName, routerParamData, null);
    }

    /**
     * Example: setParamMap("selectUsers", data, INTERACTION_TYPE_SELECT_USER) stores under
     * selectUsersinteraction_type_select_user, which getParamMap finds only when given the same
     * type. An empty API name is ignored, and a null value is stored as null, which reads cannot
     * tell apart from no entry.
     */
    public void setParamMap(String jsapiApiName, RouterParamData routerParamData, String interactionType) {
        if (TextUtils.isEmpty(jsapiApiName)) return;
        if (!TextUtils.isEmpty(interactionType)) {
            paramMap.put(jsapiApiName + interactionType, routerParamData);
        } else {
            paramMap.put(jsapiApiName, routerParamData);
        }
    }

    public RouterParamData getParamMap(String jsapiApiName) {
        return getParamMap(jsapiApiName, null);
    }

    /**
     * Returns null both for an empty API name and for a key never set.
     */
    public RouterParamData getParamMap(String jsapiApiName, String interactionType) {
        if (TextUtils.isEmpty(jsapiApiName)) return null;
        if (!TextUtils.isEmpty(interactionType)) {
            return paramMap.get(jsapiApiName + interactionType);
        }
        return paramMap.get(jsapiApiName);
    }

    public void removeParam(String jsapiApiName) {
        removeParam(jsapiApiName, null);
    }

    /**
     * Removing without a type leaves any typed entries for the same name in place.
     */
    public void removeParam(String jsapiApiName, String interactionType) {
        if (TextUtils.isEmpty(jsapiApiName)) return;
        if (!TextUtils.isEmpty(interactionType)) {
            paramMap.remove(jsapiApiName + interactionType);
        } else {
            paramMap.remove(jsapiApiName);
        }
    }

    public void setInteractionDataCallback(String jsapiApiName, InteractionDataCallback interactionDataCallback) {
        setInteractionDataCallback(jsapiApiName, interactionDataCallback, null);
    }

    /**
     * Same keying as setParamMap; registering again under the same key replaces the earlier
     * callback.
     */
    public void setInteractionDataCallback(String jsapiApiName, InteractionDataCallback interactionDataCallback, String interactionType) {
        if (TextUtils.isEmpty(jsapiApiName)) return;
        if (!TextUtils.isEmpty(interactionType)) {
            interactionDataMap.put(jsapiApiName + interactionType, interactionDataCallback);
        } else {
            interactionDataMap.put(jsapiApiName,  interactionDataCallback);
        }
    }

    public InteractionDataCallback getInteractionDataCallback(String jsapiApiName) {
        return getInteractionDataCallback(jsapiApiName, null);
    }

    public InteractionDataCallback getInteractionDataCallback(String jsapiApiName, String interactionType) {
        if (TextUtils.isEmpty(jsapiApiName)) return null;
        if (!TextUtils.isEmpty(interactionType)) {
            return interactionDataMap.get(jsapiApiName + interactionType);
        }
        return interactionDataMap.get(jsapiApiName);
    }

    public void removeInteractionDataCallback(String jsapiApiName) {
        removeInteractionDataCallback(jsapiApiName, null);
    }

    public void removeInteractionDataCallback(String jsapiApiName, String interactionType) {
        if (TextUtils.isEmpty(jsapiApiName)) return;
        if (!TextUtils.isEmpty(interactionType)) {
            interactionDataMap.remove(jsapiApiName + interactionType);
        } else {
            interactionDataMap.remove(jsapiApiName);
        }
    }

    /**
     * 设置文件本地路径
     * @param fileId
     * @param filePath
     */
    public void setFileLocalPath(String fileId, String filePath) {
        // An empty id or path is ignored, so an entry cannot be cleared by passing an empty path.
        if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(filePath)) return;
        fileLocalPathMap.put(fileId, filePath);
    }

    /**
     * 获取文件id与本地路径的映射表
     * @return
     */
    public Map<String, String> getFileLocalPathMap() {
        // Returns the internal map itself, so changes made through it show up in getFileLocalPath.
        return fileLocalPathMap;
    }

    /**
     * // fileId或localPath都有可能为空
     * @param fileId
     * @return 通过fileId取出对应的本地路径
     */
    public String getFileLocalPath(String fileId) {
        // An empty id gives the empty string, while an unknown id gives null, so callers must
        // handle both.
        if (TextUtils.isEmpty(fileId)) return "";
        return fileLocalPathMap.get(fileId);
    }

    /**
     * 设置频道目标字符串
     * @param channelId channelId
     * @param targetString targetString
     */
    public void setChatTargetString(String channelId, String targetString) {
        // An empty channel or target is ignored; a later call with the same channel replaces the
        // stored string.
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(targetString)) return;
        chatTargetMap.put(channelId, targetString);
    }

    /**
     * @param channelId
     * @return 通过对应的channelId取出对应的chatTargetString
     */
    public String getChatTargetString(String channelId) {
        if (TextUtils.isEmpty(channelId)) return null;
        return chatTargetMap.get(channelId);
    }
}
