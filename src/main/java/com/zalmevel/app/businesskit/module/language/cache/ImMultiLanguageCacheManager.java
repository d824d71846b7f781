/*
 * Stores the IM label texts of each login account, one JSON file per language under the app's
 * files directory in im_language. It loads those labels into ImMultiLanguageMemoryCache.
 * getCacheFromLocal reads back a file that cache2MemoryAndLocal wrote. cache2Memory copies the
 * label entries into the memory templates. cache2MemoryAndLocal handles a server answer in this
 * order: memory, then file, then the stored version and language id. The preferences are written
 * only after the file write succeeds.
 */
package com.zalmevel.app.businesskit.module.language.cache;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmevel.app.businesskit.module.language.model.LanguageDataBean;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imlib.cache.ImMultiLanguageMemoryCache;
import com.zalmevel.app.util.UtilContext;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * IM label texts (module "im") of the login user: kept in a file per language and loaded into
 * {@link ImMultiLanguageMemoryCache}.
 */
public class ImMultiLanguageCacheManager {

    private static final String TAG = "ImMultiLanguageCache";
    private static final String CACHE_DIR = "im_language";

    private static class Holder {
        private static final ImMultiLanguageCacheManager INSTANCE = new ImMultiLanguageCacheManager();
    }

    public static ImMultiLanguageCacheManager getInstance() {
        return Holder.INSTANCE;
    }

    private ImMultiLanguageCacheManager() {
    }

    /**
     * The key is the login cid followed directly by the uid, with no separator. Files and
     * preference keys therefore follow the current login, and another account never reads these
     * labels.
     */
    private static String userKey() {
        return LoginClient.getLoginCid() + LoginClient.getLoginUid();
    }

    /**
     * For example, language "8" maps to im_language/<userKey>_8.json. The directory is not created
     * here; cache2MemoryAndLocal creates it before writing.
     */
    private File cacheFile(String languageId) {
        Context context = UtilContext.getApp();
        File dir = new File(context.getFilesDir(), CACHE_DIR);
        return new File(dir, userKey() + "_" + languageId + ".json");
    }

    /**
     * @return the labels stored for the language, null if none are stored
     */
    public LanguageDataBean getCacheFromLocal(String languageId) {
        // An empty or null id returns null without touching the disk.
        if (TextUtils.isEmpty(languageId)) {
            return null;
        }
        File file = cacheFile(languageId);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized to the file length. The loop is needed because read may return
            // fewer bytes than asked for. If the stream ends early, only the bytes actually read
            // are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return GsonUtil.getObject(new String(bytes, 0, read, StandardCharsets.UTF_8), LanguageDataBean.class);
        } catch (Exception e) {
            AppLog.e(TAG, "getCacheFromLocal: " + e);
            return null;
        }
    }

    /**
     * Puts the labels of the bean into the IM text templates in memory.
     */
    public void cache2Memory(LanguageDataBean dataBean) {
        // A missing bean, missing data or missing label object leaves memory unchanged.
        JsonObject label = dataBean == null || dataBean.data == null ? null : dataBean.data.label;
        if (label == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : label.entrySet()) {
            JsonElement value = entry.getValue();
            // Only primitive values become templates, and each is turned into a string; for
            // example, the number 3 becomes "3". Objects, arrays and JSON nulls are skipped.
            if (value != null && value.isJsonPrimitive()) {
                ImMultiLanguageMemoryCache.cacheId18nTemplate(entry.getKey(), value.getAsString());
            }
        }
    }

    /**
     * Takes a label answer of the server: new labels are stored (with their version and language
     * id) and loaded into memory; an answer without labels (nothing changed since the given
     * version) loads the stored labels of the language instead.
     */
    public void cache2MemoryAndLocal(LanguageDataBean dataBean, String lastVersion, String lastLanguageId) {
        LanguageDataBean.LanguageData data = dataBean == null ? null : dataBean.data;
        // An answer with no data, no label or an empty label counts as unchanged. In that case the
        // stored file is loaded, using data.langid if present and otherwise lastLanguageId, and
        // nothing is written.
        if (data == null || data.label == null || data.label.entrySet().isEmpty()) {
            LanguageDataBean local = getCacheFromLocal(data != null && !TextUtils.isEmpty(data.langid) ? data.langid : lastLanguageId);
            if (local != null) {
                cache2Memory(local);
            }
            return;
        }
        // Memory is filled before the disk write, so the new labels are in use even if storing
        // them fails.
        cache2Memory(dataBean);
        String languageId = TextUtils.isEmpty(data.langid) ? lastLanguageId : data.langid;
        // With no language id from either the answer or the caller, the labels stay in memory
        // only.
        if (TextUtils.isEmpty(languageId)) {
            return;
        }
        File file = cacheFile(languageId);
        File dir = file.getParentFile();
        // The directory is created only when it is missing. If creating it fails, the method
        // returns before the file and preferences are written.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            AppLog.e(TAG, "cannot create " + dir);
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // The whole bean is stored, so getCacheFromLocal can parse it back as a
            // LanguageDataBean.
            out.write(GsonUtil.toJson(dataBean).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            AppLog.e(TAG, "cache2MemoryAndLocal: " + e);
            // Returning here keeps the stored version and language id from pointing at labels that
            // are not on disk.
            return;
        }
        Context context = UtilContext.getApp();
        // If the answer has no labelv, lastVersion is stored instead. Like the file names, these
        // preference keys end in userKey.
        SharedPreferencesUtil.putString(context, "im_language_version" + userKey(),
                TextUtils.isEmpty(data.labelv) ? lastVersion : data.labelv);
        SharedPreferencesUtil.putString(context, "im_language_ID" + userKey(), languageId);
    }
}
