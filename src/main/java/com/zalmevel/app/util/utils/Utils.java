package com.zalmevel.app.util.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.UtilContext;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.file.FilePathType;
import com.zalmevel.app.util.log.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide helpers: package and version facts, server address handling, JSON field access,
 * request caching, diagnostic log files and a few view helpers.
 */
public class Utils {
    private static final String TAG = "Utils";

    /** Set while StartActivity exists. */
    public static boolean isStartActivity = false;
    /** True once the app process has shown its main UI (used by push to resume instead of cold start). */
    public static boolean isAppIsRunning = false;

    private static final String KEY_LOGIN_KEY = "KEY_LOGIN_KEY_VALUE";
    private static final String KEY_MULTI_DOMAIN = "KEY_MULTI_DOMAIN";
    private static final String KEY_REQUEST_CACHE = "KEY_COMMON_REQUEST_CACHE";
    private static final String KEY_CLOSE_NET_DATA_ANALYSIS = "KEY_CLOSE_NET_DATA_ANALYSIS";
    private static final String KEY_APP_GRAY = "and_app_gray";

    private static final String PKG_ET = "com.zalmevel.teams";
    private static final String PKG_TEEMS = "com.zalmevel.teems";
    private static final String PKG_EMOBILE10 = "com.zalmevel.emobile10";

    private Utils() {
    }

    private static Context app() {
        Context context = UtilContext.getApp();
        return context != null ? context : com.blankj.utilcode.util.Utils.getApp();
    }

    // ================================================================== package and device

    public static String getPackageName() {
        return app().getPackageName();
    }

    public static String getVersion() {
        String version = AppUtils.getAppVersionName();
        return version == null ? "" : version;
    }

    /** Device type sent to the server. */
    public static String getDevType() {
        return "android";
    }

    public static String getAppName() {
        String name = AppUtils.getAppName();
        return name == null ? "" : name;
    }

    /** Client tag: "pad" on large screens, else "phone". */
    public static String getClientTag(Context context) {
        Context ctx = context != null ? context : app();
        int layout = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    /** The activity's label, or the app name when it has none. */
    public static String getLable(Activity activity) {
        if (activity == null) {
            return getAppName();
        }
        try {
            CharSequence label = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0)
                    .loadLabel(activity.getPackageManager());
            return label == null ? getAppName() : label.toString();
        } catch (Exception e) {
            return getAppName();
        }
    }

    public static boolean isEtPackage() {
        return PKG_ET.equals(getPackageName());
    }

    /** Whether this package offers VoIP calls. */
    public static boolean isPackageNameSupportVoip() {
        String pkg = getPackageName();
        return PKG_ET.equals(pkg) || PKG_TEEMS.equals(pkg) || PKG_EMOBILE10.equals(pkg);
    }

    /** Debuggable build. */
    public static boolean isDevelop() {
        try {
            return (app().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Beta builds carry "beta" in their version name. */
    public static boolean isInsideBeta(Context context) {
        return getVersion().toLowerCase(Locale.ENGLISH).contains("beta");
    }

    /**
     * True on a 32-bit-only device when this install carries 64-bit native code, which cannot
     * run there: the user has to get the 32-bit package instead.
     */
    public static boolean isNeedShowDownload32App(Context context) {
        if (Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
            return false;
        }
        String libDir = context == null ? null : context.getApplicationInfo().nativeLibraryDir;
        return libDir != null && (libDir.endsWith("arm64") || libDir.endsWith("x86_64"));
    }

    /** Installed from the Huawei AppGallery. */
    public static boolean isHuaweiMarket() {
        try {
            String installer = app().getPackageManager().getInstallerPackageName(getPackageName());
            return "com.huawei.appmarket".equals(installer);
        } catch (Exception e) {
            return false;
        }
    }

    /** The e-book (e-ink) device build. */
    public static boolean isEbook() {
        String model = Build.MODEL == null ? "" : Build.MODEL.toLowerCase(Locale.ENGLISH);
        return model.contains("ebook") || model.contains("e-ink") || model.contains("eink");
    }

    /** Whether the co-operation (documents) module is bundled in this build. */
    public static boolean isCooperateModuleLoad() {
        try {
            Class.forName("com.zalmevel.app.cooperate.CooperateModule");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** On Android 10 and later the device id file is kept in the app's own storage. */
    public static boolean isSaveKeyToPackage(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isVivoDevice() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER) || "vivo".equalsIgnoreCase(Build.BRAND);
    }

    /** Honor devices after the split from Huawei (brand and manufacturer both Honor). */
    public static boolean isNewHonorDevice() {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER) && "honor".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isHarmonyOs() {
        try {
            Class<?> clazz = Class.forName("com.huawei.system.BuildEx");
            Method method = clazz.getMethod("getOsBrand");
            return "harmony".equalsIgnoreCase(String.valueOf(method.invoke(clazz)));
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getHarmonyVersion() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            return String.valueOf(method.invoke(clazz, "hw_sc.build.platform.version"));
        } catch (Throwable e) {
            return "";
        }
    }

    // ================================================================== server address

    /** Server address built into the package (string resource default_host), "" when none. */
    public static String getDefaultHost() {
        try {
            Context context = app();
            int id = context.getResources().getIdentifier("default_host", "string", context.getPackageName());
            return id == 0 ? "" : context.getString(id).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /** True when no server address is known yet, so the user must enter one first. */
    public static boolean isDirectGoToServer() {
        return TextUtils.isEmpty(getDefaultHost())
                && TextUtils.isEmpty(AppCacheUtils.get(CacheType.DEFAULT, "host", ""))
                && TextUtils.isEmpty(NewAPIConst.HOST);
    }

    /** Scheme and authority of a URL, e.g. "https://a.example:8080". */
    public static String getRealHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url.trim());
        if (TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getEncodedAuthority())) {
            return url;
        }
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    /** Host of the web front-end: the server's front domain when it sent one, else the given host. */
    public static String getWebHost(String host) {
        if (!TextUtils.isEmpty(Constants.frontDomain)) {
            return getRealHost(Constants.frontDomain);
        }
        return getRealHost(host);
    }

    /** Whether the URL belongs to the app server (HOST). */
    public static boolean isEteamsHost(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(NewAPIConst.HOST)) {
            return false;
        }
        String host = Uri.parse(NewAPIConst.HOST).getHost();
        String urlHost = Uri.parse(url).getHost();
        return !TextUtils.isEmpty(host) && host.equalsIgnoreCase(urlHost);
    }

    /** The passport host serves only login; the app APIs live on the "weapp" host. */
    public static boolean isNeedReplacePassport() {
        return !TextUtils.isEmpty(NewAPIConst.HOST) && NewAPIConst.HOST.contains("passport");
    }

    public static boolean isRelativeAddress(String url) {
        return !TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://");
    }

    /** Joins a relative API path to HOST; absolute URLs are returned unchanged. */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url) || !isRelativeAddress(url)) {
            return url;
        }
        String host = NewAPIConst.HOST == null ? "" : NewAPIConst.HOST;
        if (host.endsWith("/") && url.startsWith("/")) {
            return host + url.substring(1);
        }
        if (!host.endsWith("/") && !url.startsWith("/")) {
            return host + "/" + url;
        }
        return host + url;
    }

    /** Adds "https://" to an address typed without a scheme. */
    public static String handleUrlPrefix(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String trimmed = url.trim();
        if (trimmed.contains("://") || trimmed.startsWith("/") || trimmed.startsWith("javascript:")
                || trimmed.startsWith("file:") || trimmed.startsWith("about:")) {
            return trimmed;
        }
        return "https://" + trimmed;
    }

    /** Removes one query parameter from a URL. */
    public static String removeParam(String url, String key) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key) || !url.contains("?")) {
            return url;
        }
        int q = url.indexOf('?');
        String base = url.substring(0, q);
        String query = url.substring(q + 1);
        String fragment = "";
        int hash = query.indexOf('#');
        if (hash >= 0) {
            fragment = query.substring(hash);
            query = query.substring(0, hash);
        }
        StringBuilder sb = new StringBuilder();
        for (String pair : query.split("&")) {
            if (pair.isEmpty() || pair.equals(key) || pair.startsWith(key + "=")) {
                continue;
            }
            sb.append(sb.length() == 0 ? "" : "&").append(pair);
        }
        return base + (sb.length() == 0 ? "" : "?" + sb) + fragment;
    }

    /** Download links of the app's own update package. */
    public static boolean isUpdateApkUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.toLowerCase(Locale.ENGLISH).contains(".apk")
                || url.contains("downloadForCommon"));
    }

    /** Second server addresses (multi-domain deployments) as sent by the server. */
    public static void putMultiDomain(String domain) {
        AppCacheUtils.putString(CacheType.DEFAULT, KEY_MULTI_DOMAIN, domain == null ? "" : domain);
    }

    public static String getMultiDomain() {
        return AppCacheUtils.get(CacheType.DEFAULT, KEY_MULTI_DOMAIN, "");
    }

    /** Opens an ftp:// link with any app that handles it. */
    public static void openFtp(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            AppLog.e(TAG, "no app for " + url);
        }
    }

    // ================================================================== scheme links

    /** Query parameters of a scheme link (e.g. an SSO link with account and server), decoded. */
    public static Map<String, String> getSchemeData(String data) {
        Map<String, String> map = new LinkedHashMap<>();
        if (TextUtils.isEmpty(data) || !data.contains("?")) {
            return map;
        }
        String query = data.substring(data.indexOf('?') + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!map.containsKey(Uri.decode(key))) {
                map.put(Uri.decode(key), Uri.decode(value));
            }
        }
        return map;
    }

    public static String getUrlFormSchemeData(String data, String key) {
        return getSchemeData(data).get(key);
    }

    /** Keeps a scheme link that carries login data until the login page reads it. */
    public static void formatSchemeData(String data) {
        Map<String, String> map = getSchemeData(data);
        if (map.containsKey("account") || map.containsKey("server") || map.containsKey("app_key")) {
            Constants.mTempSchemeData = data;
        }
    }

    // ================================================================== JSON

    public static boolean isJSONObject(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The field as text ("" when missing or null). */
    public static String getDataFromJson(JSONObject object, String key) {
        if (object == null || TextUtils.isEmpty(key) || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }

    public static String getDataFromJson(String json, String key) {
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            return getDataFromJson(new JSONObject(json), key);
        } catch (Exception e) {
            return "";
        }
    }

    /** Same as getDataFromJson (used by the JS bridge). */
    public static String getString(JSONObject object, String key) {
        return getDataFromJson(object, key);
    }

    /** The field as a JSON object; a JSON text value is parsed; null otherwise. */
    public static JSONObject getJSONFromJson(JSONObject object, String key) {
        if (object == null || TextUtils.isEmpty(key) || object.isNull(key)) {
            return null;
        }
        JSONObject value = object.optJSONObject(key);
        if (value != null) {
            return value;
        }
        try {
            return new JSONObject(object.optString(key));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject getJSONFromJson(String json, String key) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return getJSONFromJson(new JSONObject(json), key);
        } catch (Exception e) {
            return null;
        }
    }

    /** The field as a JSON array; a JSON text value is parsed; null otherwise. */
    public static JSONArray getArrDataFromJson(JSONObject object, String key) {
        if (object == null || TextUtils.isEmpty(key) || object.isNull(key)) {
            return null;
        }
        JSONArray value = object.optJSONArray(key);
        if (value != null) {
            return value;
        }
        try {
            return new JSONArray(object.optString(key));
        } catch (Exception e) {
            return null;
        }
    }

    /** Keeps only the characters that may appear in an HTTP header value. */
    public static String filterWithCharCheck(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c > '\u001f' && c < '\u007f') || c == '\t') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // ================================================================== session and request cache

    public static void saveLoginKeyValue(String loginKey) {
        AppCacheUtils.putString(CacheType.DEFAULT, KEY_LOGIN_KEY, loginKey == null ? "" : loginKey);
    }

    /** Stores a GET reply under its cache key (per server and user). */
    public static void cacheRequestData(String result, String key) {
        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(key)) {
            return;
        }
        AppCacheUtils.putString(CacheType.SERVER_USER_KEY, KEY_REQUEST_CACHE + key, result);
    }

    /** The cached reply of the key, or defaultValue. */
    public static String getRequestData(String defaultValue, String key, IGetBusinessKitService service) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return AppCacheUtils.get(CacheType.SERVER_USER_KEY, KEY_REQUEST_CACHE + key, defaultValue);
    }

    /** Whether the HAR trace of network calls is switched off. */
    public static boolean isCloseNetDataAnalysis() {
        return AppCacheUtils.get(CacheType.SERVER_KEY, KEY_CLOSE_NET_DATA_ANALYSIS, false);
    }

    /** Test accounts have the server flag isTestAccount stored. */
    public static boolean isTestAccount() {
        return AppCacheUtils.get(CacheType.SERVER_USER_KEY, "isTestAccount", false);
    }

    /**
     * Whether messages of the system group are H5 task cards: the server lists those groups
     * (comma-separated ids) under KEY_SYSTEM_H5_GROUPS.
     */
    public static boolean isSystemH5Message(long group) {
        String ids = AppCacheUtils.get(CacheType.SERVER_KEY, "KEY_SYSTEM_H5_GROUPS", "");
        if (TextUtils.isEmpty(ids)) {
            return false;
        }
        for (String id : ids.split(",")) {
            if (id.trim().equals(String.valueOf(group))) {
                return true;
            }
        }
        return false;
    }

    /** Logged in through a single-sign-on link. */
    public static boolean isSingleLogin() {
        return Constants.isFromSingleLogin;
    }

    /** Applies the cached gray-mode switch (and_app_gray "1") of the server. */
    public static void setIsAppGrap() {
        Constants.isAppGrayOpen = "1".equals(AppCacheUtils.get(CacheType.SERVER_KEY, KEY_APP_GRAY, "0"));
    }

    /** Renders the dialog's window in gray when the app's gray mode is on. */
    public static void setDialogGrayFromDialog(Dialog dialog) {
        if (dialog == null || !Constants.isAppGrayOpen || dialog.getWindow() == null) {
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        dialog.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /** Switches the app's locale to a server language type such as "en_US" or "zh_CN". */
    public static void updataLocalLanguage(Context context, String langType) {
        if (TextUtils.isEmpty(langType)) {
            return;
        }
        Context ctx = context != null ? context : app();
        String[] parts = langType.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Resources resources = ctx.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        Locale.setDefault(locale);
    }

    /** Nothing to prepare: SVG tags are resolved when the icons are loaded. */
    public static void dealSvgTagMap() {
    }

    // ================================================================== colours and drawables

    /** The chat bubble colour picked by the user ("#RRGGBB"), or "" when none. */
    public static String getPickColorFromCache() {
        String color = SharedPreferencesUtil.getPickColorFromCache(app());
        return color == null ? "" : color;
    }

    /** Parses a colour; white when the text is empty or bad. */
    public static int getPickColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.WHITE;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (Exception e) {
            return Color.WHITE;
        }
    }

    /** Whether two colours are close (each channel differs by at most 16). */
    public static boolean isSimilar(int color1, int color2) {
        int limit = 16;
        return Math.abs(Color.red(color1) - Color.red(color2)) <= limit
                && Math.abs(Color.green(color1) - Color.green(color2)) <= limit
                && Math.abs(Color.blue(color1) - Color.blue(color2)) <= limit;
    }

    public static GradientDrawable getGradientDrawable(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /** Rectangle with its own radius per corner: top-left, top-right, bottom-right, bottom-left. */
    public static GradientDrawable getGradientDrawable(int topLeft, int topRight, int bottomRight, int bottomLeft, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
        drawable.setColor(color);
        return drawable;
    }

    public static GradientDrawable getOvalGradientDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // ================================================================== views and activities

    public static boolean isActivityDestory(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** The activity behind a context (unwrapping ContextWrappers), or null. */
    public static Activity getActivity(Context context) {
        Context ctx = context;
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }

    public static Activity getActivityFromView(View view) {
        return view == null ? null : getActivity(view.getContext());
    }

    /** Slide-out to the bottom (300 ms). */
    public static Animation moveToViewBottom() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(300);
        return animation;
    }

    /** Slide-in from the bottom (300 ms). */
    public static Animation moveToViewLocation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        return animation;
    }

    /** Hides the text cursor's custom drawable, falling back to the platform cursor. */
    public static void setTextCursorDrawable(EditText editText) {
        if (editText == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                editText.setTextCursorDrawable(null);
            } else {
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                field.set(editText, 0);
            }
        } catch (Exception e) {
            AppLog.e(TAG, "setTextCursorDrawable: " + e.getMessage());
        }
    }

    /** PendingIntent for an activity, immutable on Android 12 and later. */
    public static PendingIntent getPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    // ================================================================== clipboard

    public static void setClipboardContent(String content, Context context) {
        Context ctx = context != null ? context : app();
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", content == null ? "" : content));
        }
    }

    public static String getClipboardContent() {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip() == null
                || clipboard.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
        return text == null ? "" : text.toString();
    }

    // ================================================================== time

    /** "yyyy-MM-dd HH:mm:ss" of a time in milliseconds. */
    public static String getDateTimeDisplay(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /** A duration in milliseconds as "mm:ss", or "HH:mm:ss" from one hour on. */
    public static String formatTime(long millis) {
        long totalSeconds = Math.max(0, millis / 1000);
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }

    // ================================================================== temp files

    /** Deletes the temporary files of the file picker and camera. */
    public static void deleteTempFile() {
        deleteDirContent(new File(FilePathType.AppExCachePath, "temp"));
        deleteTempCameraImage();
    }

    /** Deletes photos taken for an upload. */
    public static void deleteTempCameraImage() {
        deleteDirContent(new File(FilePathType.AppExCachePath, "camera"));
    }

    private static void deleteDirContent(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDirContent(file);
            }
            file.delete();
        }
    }

    // ================================================================== diagnostic logs

    /** Appends a time-stamped line to exception/<folder>/<folder>-<date>.txt, off the main thread. */
    private static void appendLog(final String folder, final String text) {
        final long now = System.currentTimeMillis();
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(now));
                    String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(new Date(now));
                    String path = AppFileUtils.getExceptionDir() + File.separator + folder + File.separator
                            + folder + "-" + day + ".txt";
                    AppFileUtils.writeFileFromString(path, time + " : " + text + "\n", true);
                } catch (Exception e) {
                    AppLog.e(TAG, "appendLog: " + e.getMessage());
                }
            }
        });
    }

    public static void writeRequestExceptionLog(String msg) {
        appendLog("requestException", msg);
    }

    public static void writeNetErrorLogAction(String msg) {
        appendLog("netError", msg);
    }

    public static void writeNetErrorLogNew(String msg) {
        appendLog("newNetWork", msg);
    }

    public static void writeVpnErrorLogAction(String msg) {
        appendLog("vpnError", msg);
    }

    public static void writeReqUserLog(String msg, String host) {
        appendLog("reqUser", host + " : " + msg);
    }

    public static void writeLoginLog(String tag, String msg) {
        appendLog("login", tag + " : " + msg);
    }

    public static void writeEteamsidLog(String tag, String msg) {
        appendLog("eteamsid", tag + " : " + msg);
    }

    public static void writeAttendWidgetLog(String tag, String msg) {
        appendLog("attendWidget", tag + " : " + msg);
    }

    public static void writeDownloadTopicDataError(String tag, String msg) {
        appendLog("downloadTopicData", tag + " : " + msg);
    }

    /** Logs a (possibly long) reply in pieces. */
    public static void printRequestLog(String result) {
        if (!TextUtils.isEmpty(result)) {
            AppLog.showLargeLog(result, 3000, "RequestLog");
        }
    }
}
