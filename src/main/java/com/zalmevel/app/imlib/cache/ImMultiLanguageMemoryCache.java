/*
 * Caches message-template strings in static collections and resolves a template through a chain of
 * sources. cacheId18nTemplate fills id18nMap by id18n key, and initI18nTransfId18nDatas loads a
 * tab-separated asset that maps i18n keys to id18n keys. The getTemplate overloads try id18nMap,
 * ResourceCache and LanguageUtil in turn. When nothing is found for an id18n key, an online fetch
 * is started through a service obtained from EmobileServiceLoader, and the key is remembered so it
 * is not requested again until the asset is reloaded.
 */
package com.zalmevel.app.imlib.cache;

import android.app.Activity;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.language.LanguageUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: im聊天多语言缓存
 */
public class ImMultiLanguageMemoryCache {
    /**
     * 收到消息撤回：${Name}撤回了一条消息
     */
    public static final String A_REVOKE_MESSAGE = "103838";

    /**
     * 你给${Name}发送消息撤回通知
     */
    public static final String A_REVOKE_YOU_MESSAGE = "103845";

    /**
     * ${Name}给你发送了一个窗口抖动消息
     */
    public static final String A_SEND_YOU_SHAKE = "103846";

    /**
     * ${SrcName}撤回了${DestName}的一条消息
     */
    public static final String A_REVOKE_B_MESSAGE = "103843";

    /**
     * 你撤回了${Name}的一条消息
     */
    public static final String REVOKE_A_MESSAGE = "103839";

    /**
     * 你撤回了${SrcName}给${DestName}的一次消息
     */
    public static final String REVOKE_USER_A_MESSAGE = "103844";

    /**
     * ${Name}给你发来一个窗口抖动消息，请注意查收！
     */
    public static final String SEND_A_WINDOW_SHAKE_MESSAGE = "103847";

    public static final String A_INVITE_YOU_JION_GROUP = "103867";

    /**
     * 群聊天记录
     */
    public static final String GROUP_CHAT_RECODE = "103926";
    /**
     * 消息记录
     */
    public static final String A_CHAT_RECODE = "103928";
    /**
     * 与${Name}的消息记录
     */
    public static final String A_CHAT_RECODE_WITH_B = "103927";


    /**
     * 同意
     */
    public final static String AGREE = "107589";

    /**
     * 拒绝
     */
    public final static String REFUSE = "107594";

    /**
     * Public and static, so every caller shares one map from id18n key to template; 1000 is only
     * the initial capacity.
     */
    public final static ArrayMap<String, String> id18nMap = new ArrayMap<>(1000);
    /**
     * Filled only by initI18nTransfId18nDatas, from the asset's first column (i18n key) to its
     * second column (id18n key).
     */
    private final static Map<String, String> i18nTransfId18nMaps = new HashMap<>();
    /**
     * Keys are added by isNeedReqOnlineId18nData and removed only when initI18nTransfId18nDatas
     * clears the list.
     */
    private final static List<String> reqId18nDatas = new ArrayList<>();//已请求过的id18n key，防止重复请求。

    /**
     * A later call with the same key overwrites the earlier template.
     */
    public static void cacheId18nTemplate(String key, String template) {
        id18nMap.put(key, template);
    }

    public static String getId18nTemplate(String key) {
        // A null key is looked up as the empty string.
        if (key == null) {
            key = "";
        }
        return id18nMap.get(key);
    }

    /**
     * 加载i18n 与 id18n的对应文件
     *
     * @param activity
     */
    public static void initI18nTransfId18nDatas(Activity activity) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // Both collections are cleared first, so a reload replaces the old mapping and lets
            // keys be requested online again.
            if (i18nTransfId18nMaps != null) {
                i18nTransfId18nMaps.clear();
            }
            if (reqId18nDatas != null) {
                reqId18nDatas.clear();
            }
            inputStream = activity.getResources().getAssets().open("i18n_keyfile.csv");
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String str_temp;
            // Each line is split on tabs; lines with fewer than two fields are skipped and fields
            // after the second are ignored, so "a\tb\tc" maps a to b. A repeated first column
            // keeps the value from the last such line.
            while ((str_temp = bufferedReader.readLine()) != null) {
                String[] strs = str_temp.split("\t");
                if (strs != null && strs.length > 1) {
                    i18nTransfId18nMaps.put(strs[0], strs[1]);
                }
            }
        } catch (Exception e) {
            // A failure stops reading but keeps the lines already loaded.
            e.printStackTrace();
        } finally {
            // Readers are closed outermost first, each in its own try, so one failing close does
            // not skip the others.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Example: getTemplate("k", "123") tries id18nMap for "123", then ResourceCache for "k", then
     * LanguageUtil for "123"; if all are empty, "123" is requested online once and this call
     * returns the empty result.
     */
    public static String getTemplate(String i18nKey, String id18nKey) {
        String template = "";
        if (!TextUtils.isEmpty(id18nKey)) {
            template = getId18nTemplate(id18nKey);//id18n获取模板
        }

        if (TextUtils.isEmpty(template)) {
            template = ResourceCache.getTemplate(i18nKey);//i18n获取模板（i18n翻译文件）
        }
        if (TextUtils.isEmpty(template)) {
            template = LanguageUtil.getTextFromId(id18nKey, "");//i18n获取模板
        }
        // The i18n key is tried as an id18n key only when no id18n key was given.
        if (!TextUtils.isEmpty(i18nKey) && TextUtils.isEmpty(template) && TextUtils.isEmpty(id18nKey)) {
            template = getId18nTemplate(i18nKey);
        }
        // isNeedReqOnlineId18nData marks the key as requested, and because of the && order it is
        // evaluated only when the template is still empty.
        if (TextUtils.isEmpty(template) && isNeedReqOnlineId18nData(id18nKey)) {
            //在线获取
            reqOnlineId18nDatas(id18nKey);
        }
        return template;
    }

    /**
     * 是否要在线请求id18nDatas
     *
     * @param id18nKey
     * @return
     */
    private static boolean isNeedReqOnlineId18nData(String id18nKey) {
        // Rejects empty keys, keys already requested, "0" and any key starting with "-" (such as
        // "-5"); an accepted key is added to reqId18nDatas, so "123" yields true once and false
        // afterwards.
        if (!TextUtils.isEmpty(id18nKey) && !reqId18nDatas.contains(id18nKey) && !"-1".equals(id18nKey) && !"0".equals(id18nKey) && !id18nKey.startsWith("-")) {
            reqId18nDatas.add(id18nKey);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 在线请求id18nDatas
     *
     * @param id18nKey
     */
    private static void reqOnlineId18nDatas(String id18nKey) {
        // If no service is loaded, nothing is requested, yet the key stays marked as requested.
        IGetBusinessKitService getBusinessKitService = EmobileServiceLoader.load(IGetBusinessKitService.class);
        if (getBusinessKitService != null) {
            try {
                getBusinessKitService.getOnlineId18nDatas(id18nKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取模板
     *
     * @param key
     * @return
     */
    public static String getTemplate(String key) {
        // Unlike the two-argument overload, this never starts an online request.
        String template = getId18nTemplate(key);//先获取id18n
        if (TextUtils.isEmpty(template)) {
            template = ResourceCache.getTemplate(key);//再获取i18n翻译文件的
        }
        return template;
    }

    /**
     * Translates the i18n key to an id18n key through the CSV mapping, then looks that up in
     * id18nMap; a key missing from the mapping gives a null id18n key, which getId18nTemplate
     * looks up as the empty string.
     */
    public static String getId18nForI18nTemplate(String i18nKey) {
        if (i18nTransfId18nMaps != null) {
            String id18n = i18nTransfId18nMaps.get(i18nKey);
            return getId18nTemplate(id18n);//id18n获取模板
        }
        return "";
    }
}
