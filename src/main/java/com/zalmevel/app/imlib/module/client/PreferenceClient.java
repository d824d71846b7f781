/*
 * Wraps two preference endpoints, one that reads settings and one that saves a single key/value
 * pair. Each posts a JSON body and returns an RxJava Single that runs the request on the io
 * scheduler and delivers the result on the Android main thread. The per-setting save methods all
 * pass a fixed key to savePreferenceSetting. getInnerAddExternalSetting asks the read endpoint for
 * one key and extracts its value with getConfigValue. One shared instance is created lazily
 * through a holder class.
 */
package com.zalmevel.app.imlib.module.client;

import android.text.TextUtils;

import com.zalmevel.app.imlib.module.client.result.BaseResult;
import com.zalmevel.app.imlib.module.client.result.PreferenceSettingBean;
import com.zalmevel.app.imlib.module.client.result.PreferenceSettingItem;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreferenceClient {
    private PreferenceClient() {
    }

    public static PreferenceClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The body is the given object serialized as a string; a null argument is replaced by an empty
     * JSON object, so "{}" is sent.
     */
    public Single<PreferenceSettingBean> getPreferenceSetting(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        return EmOkHttp.postJson()
            .url(NewAPIConst.getPreferenceSetting)
            .content(jsonObject.toString())
            .build()
            .toSingle(PreferenceSettingBean.class)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<BaseResult> savePreferenceSetting(String configKey, String configValue) {
        // Builds {"configKey": ..., "configValue": ...}; a failure while filling the object is
        // only logged, and the request is still sent with whatever was put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("configKey", configKey);
            jsonObject.put("configValue", configValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return EmOkHttp.postJson()
            .url(NewAPIConst.savePreferenceSetting)
            .content(jsonObject.toString())
            .build()
            .toSingle(BaseResult.class)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    // 从配置中解析出value
    public String getConfigValue(
        PreferenceSettingBean preferenceSettingBean,
        String configKey,
        String defaultValue
    ) {
        // Only a response code of 200 counts as success; any other code yields null, which sets a
        // failed read apart from a missing key, which yields defaultValue.
        if (preferenceSettingBean.getCode() == 200) {
            List<PreferenceSettingItem> items = preferenceSettingBean.getData();
            if (items != null && items.size() > 0) {
                // Linear scan that returns the first item whose key matches; TextUtils.equals
                // treats two nulls as equal, so a null configKey matches an item with a null key.
                for (int i = 0; i < items.size(); i++) {
                    if (TextUtils.equals(items.get(i).getConfigKey(), configKey)) {
                        return items.get(i).getConfigValue();
                    }
                }
            }
            return defaultValue;
        }
        return null;
    }

    // 查询内部与外部相互添加的设置
    public Single<String> getInnerAddExternalSetting() {
        // Asks for only the "innerAddExternal" key by sending {"keys":["innerAddExternal"]}.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            array.put("innerAddExternal");
            jsonObject.put("keys", array);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getPreferenceSetting(jsonObject).map(
            new Function<PreferenceSettingBean, String>() {
                @Override
                public String apply(PreferenceSettingBean preferenceSettingBean) throws Exception {
                    // When a successful response has no such key, the value falls back to "1".
                    return getConfigValue(
                        preferenceSettingBean, "innerAddExternal", "1"
                    );
                }
            }
        );
    }

    // 更新内部与外部的不相互添加
    public Single<BaseResult> saveInnerAddExternal(int value) {
        // The int is sent as its decimal string, e.g. 0 becomes "0".
        return savePreferenceSetting("innerAddExternal", value + "");
    }

    // 更新头像样式
    public Single<BaseResult> saveImIconStyle(String imIconStyle) {
        return savePreferenceSetting("avatarType", imIconStyle);
    }

    // 更新设备终端登录信息
    public Single<BaseResult> saveOnlineDevice(String onlienDevice) {
        return savePreferenceSetting("onlineDevice", onlienDevice);
    }

    // 更新快捷回复信息
    public Single<BaseResult> saveQuickReply(String quickReplyValue) {
        return savePreferenceSetting("quickReply", quickReplyValue);
    }

    // 更新系统消息排序规则
    public Single<BaseResult> saveSysMsgOrderRule(String orderRuleValue) {
        return savePreferenceSetting("sysMsgOrderRule", orderRuleValue);
    }

    // 更新聊天消息卡片的配置信息
    public Single<BaseResult> saveChatCardColor(String chatCardColor) {
        //如果设置的色值带有完全不透明的透明度(#FF开头)，去掉透明度只保留RGB
        //例如:#FFFFFFFF 改为 #FFFFFF
        if (chatCardColor != null && chatCardColor.length() == 9) {
            // Only 9-character values whose alpha prefix is all-lowercase or all-uppercase "ff"
            // are shortened; "#FF12AB34" becomes "#12AB34", while "#Ff12AB34" or a 7-character
            // "#12AB34" are sent unchanged.
            if (chatCardColor.startsWith("#ff")) {
                chatCardColor = chatCardColor.replace("#ff", "#");
            } else if (chatCardColor.startsWith("#FF")) {
                chatCardColor = chatCardColor.replace("#FF", "#");
            }
        }
        return savePreferenceSetting("chatCardColor", chatCardColor);
    }

    /**
     * Delays creating the instance until getInstance first touches this class, and JVM class
     * initialization ensures it is created once even across threads.
     */
    private static class SingletonHolder {
        private static final PreferenceClient INSTANCE = new PreferenceClient();
    }
}
