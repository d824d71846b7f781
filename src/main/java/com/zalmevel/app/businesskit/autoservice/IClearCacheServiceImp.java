/*
 * Clears cached data at several scopes: image and app file caches, offline web files, WebView
 * cache with web storage and cookies, or all of these plus the app's stored data. Each overridden
 * method does its file deletions in a worker started by AppRxTask.doWork, then switches to the
 * main thread through RxThreadUtils.observableToMain for in-memory and WebView clearing, events
 * and an optional toast. Every onFail is empty, so a failed background step produces no event and
 * no toast. The private *Action helpers hold the deletion steps that the public methods share.
 */
package com.zalmevel.app.businesskit.autoservice;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.basekit.util.ImgDisplayUtils;
import com.zalmevel.app.businesskit.event.CacheClearedEvent;
import com.zalmevel.app.businesskit.task.helper.ForceRemindUtil;
import com.zalmevel.app.businesskit.task.request.TaskOperationRequest;
import com.zalmevel.app.businesslib.module.employee.client.EmployeeClient;
import com.zalmevel.app.imlib.utils.WorkConditionCacheManager;
import com.zalmevel.app.network.weboffline.OfflineDataUtil;
import com.zalmevel.app.network.weboffline.OfflineLineUtil;
import com.zalmevel.app.util.autoservice.IClearCacheService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.callback.AppCommonCallback;
import com.zalmevel.app.util.dialog.DialogUtils;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.file.FilePathType;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.BaseObserver;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.task.AppRxTask;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.AppExecutors;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class IClearCacheServiceImp implements IClearCacheService {
    @Override
    public void clearFileCache(final Context context, final boolean isShowToast, final String toastContent) {
        // Background step: employee records go first, then the file caches. Glide's
        // clearDiskCache, called inside clearFileCacheAction, must not run on the main thread, so
        // it belongs in this worker.
        AppRxTask.doWork(new AppCommonCallback<String>() {
            @Override
            public String doWork() throws Exception {
                EmployeeClient.getInstance().clearAllEmployee();
                clearFileCacheAction();
                return "";
            }
        }).compose(RxThreadUtils.observableToMain())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Glide requires clearMemory on the main thread, so it runs here rather
                        // than in doWork. Subscribers to CacheClearedEvent are told only after
                        // both steps are done.
                        Glide.get(BaseApplication.getInstance()).clearMemory();
                        EventBus.getDefault().post(new CacheClearedEvent());
                        // Toast rule: nothing when isShowToast is false; otherwise the caller's
                        // text if non-empty, else a localized default looked up by id with a
                        // built-in fallback.
                        if (isShowToast) {
                            if (!TextUtils.isEmpty(toastContent)) {
                                AppToast.toastShort(toastContent);
                            } else {
                                AppToast.toastShort(LanguageUtil.getTextFromId(context, "56580", "缓存清除完成！"));
                            }
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                    }
                });
    }

    @Override
    public void clearWebCache(final Context context, final boolean isShowToast, final String toastContent) {
        try {
            AppRxTask.doWork(new AppCommonCallback<String>() {
                @Override
                public String doWork() throws Exception {
                    clearWebLocalFileAction(context);
                    return "";
                }
            }).compose(RxThreadUtils.observableToMain())
                    .subscribe(new BaseObserver<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // Local offline files were removed in the worker; WebView cache,
                            // storage and cookies are cleared here on the main thread. Unlike
                            // clearFileCache, neither Glide nor employee data is touched.
                            clearWebViewCacheAction(context);
                            EventBus.getDefault().post(new CacheClearedEvent());
                            if (isShowToast) {
                                if (!TextUtils.isEmpty(toastContent)) {
                                    AppToast.toastShort(toastContent);
                                } else {
                                    AppToast.toastShort(LanguageUtil.getTextFromId(context, "56580", "缓存清除完成！"));
                                }
                            }
                        }

                        @Override
                        public void onFail(Throwable e) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearAllCache(final Context context, final boolean isShowToast, final String toastContent, final boolean skipConfirm) {
        // Without confirmation the clear starts at once with isClearUserData false, so stored app
        // data survives and toastContent is never shown; clearAllCacheAction only ever toasts the
        // default message.
        if (skipConfirm) {
            clearAllCacheAction(context, isShowToast, false);
            return;
        }
        // This toast appears before the dialog, and only when isShowToast is set and the text is
        // non-empty.
        if (isShowToast && !TextUtils.isEmpty(toastContent)) {
            AppToast.toastShort(toastContent);
        }
        // Clearing starts only when the confirm button is tapped. That listener passes
        // isClearUserData true, so confirming also wipes the app's user data.
        DialogUtils.showQuitDialog(context,
                false,
                false,
                LanguageUtil.getTextFromId(context, "40291", "提示"),
                LanguageUtil.getTextFromId(context,
                        "40285",
                        "正在清理缓存，应用即将退出"),
                false,
                new EMobileDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(EMobileDialog dialog) {
                        clearAllCacheAction(context, isShowToast, true);
                    }
                },
                null);
    }

    @Override
    public void clearAllCacheForDeskTop(Context context) {
        // Full clear with no dialog and no toast, but with user data wiped.
        clearAllCacheAction(context, false, true);
    }

    /**
     * Same background deletion as clearWebCache, but WebView cache and cookies are left alone and
     * no CacheClearedEvent is posted. The toast always uses the default text.
     */
    @Override
    public void clearWebLocalFile(Context context, boolean isShowToast) {
        try {
            AppRxTask.doWork(new AppCommonCallback<String>() {
                @Override
                public String doWork() throws Exception {
                    clearWebLocalFileAction(context);
                    return "";
                }
            }).compose(RxThreadUtils.observableToMain())
                    .subscribe(new BaseObserver<String>() {
                        @Override
                        public void onSuccess(String result) {
                            if (isShowToast) {
                                AppToast.toastShort(LanguageUtil.getTextFromId(context, "56580", "缓存清除完成！"));
                            }
                        }

                        @Override
                        public void onFail(Throwable e) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs synchronously on the caller's thread; the callers in this class invoke it from the
     * AppRxTask worker. The target is the external storage root, a separator, then
     * OfflineLineUtil.getBaseDir(context). deleteAllInDir empties that directory but keeps it,
     * then OfflineDataUtil.clearFileVision is called.
     */
    public void clearWebLocalFileAction(Context context) {
        String sdpath = Environment.getExternalStorageDirectory().getPath() + File.separator
                + OfflineLineUtil.getBaseDir(context);
        FileUtils.deleteAllInDir(sdpath);
        OfflineDataUtil.clearFileVision();

    }

    /**
     * Background order: file caches, AppCacheUtils.clearAll, offline web files, stopping
     * attendance and timed-task reminders, then the work-condition cache. On the main thread:
     * Glide memory, WebView state, the optional default toast, then the user-data wipe.
     * ActivityManager.clearApplicationUserData erases the app's stored data and ends its process,
     * so it must come last.
     */
    private void clearAllCacheAction(final Context context, final boolean isShowToast, final boolean isClearUserData) {
        AppRxTask.doWork(new AppCommonCallback<String>() {
            @Override
            public String doWork() throws Exception {
                clearFileCacheAction();
                AppCacheUtils.clearAll();
                clearWebLocalFileAction(context);
                ForceRemindUtil.stopAttendanceForceRemind();
                TaskOperationRequest.stopTimedTaskRemind();
                WorkConditionCacheManager.getInstance().clearWorkCondition();
                return "";
            }
        }).compose(RxThreadUtils.observableToMain())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Glide.get(BaseApplication.getInstance()).clearMemory();
                        clearWebViewCacheAction(context);
                        if (isShowToast) {
                            AppToast.toastShort(LanguageUtil
                                    .getTextFromId(context, "56580", "缓存清除完成！"));
                        }
                        if (isClearUserData) {
                            try {
                                ActivityManager activityManager =
                                        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                                // getSystemService may return null, so the wipe is skipped when
                                // there is no ActivityManager.
                                if (activityManager != null) {
                                    activityManager.clearApplicationUserData();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                    }
                });
    }

    /**
     * All steps share one try block. If any step throws, the remaining ones are skipped; for
     * example, a failing Glide clear leaves the jsApi folder untouched.
     */
    private void clearFileCacheAction() {
        try {
            Glide.get(BaseApplication.getInstance()).clearDiskCache();
            ImgDisplayUtils.getInstance().clearCache();
            // AppExFilePath is emptied entirely, whereas AppExCachePath is filtered child by child
            // below.
            FileUtils.deleteAllInDir(FilePathType.AppExFilePath);
            String appExCachePath = FilePathType.AppExCachePath;
            File appExCacheFile = new File(appExCachePath);
            if (appExCacheFile.exists()) {
                File[] childFiles = appExCacheFile.listFiles();
                if (childFiles != null && childFiles.length > 0) {
                    for (int i = 0; i < childFiles.length; i++) {
                        String path = childFiles[i].getAbsolutePath();
                        // This is a substring test on the whole lowercased absolute path, not just
                        // the child's name. So a child called "images" is kept, and so is every
                        // child if the parent path itself contains "im".
                        if (!path.toLowerCase().contains("im")) {
                            // Plain files are deleted. Directories are only emptied with
                            // deleteAllInDir and stay in place.
                            if (childFiles[i].isFile()) {
                                childFiles[i].delete();
                            } else {
                                FileUtils.deleteAllInDir(path);
                            }
                        }
                    }
                }
            }

            // The jsApi subfolder of the exception directory is emptied last.
            FileUtils.deleteAllInDir(AppFileUtils.getExceptionDir() + File.separator + "jsApi");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除WebView缓存和cookies，在UI线程中执行。
     */
    private void clearWebViewCacheAction(final Context context) {
        try {
            // WebView, WebStorage and CookieManager work is posted to the main-thread executor, so
            // this method returns before anything is actually cleared.
            AppExecutors.getInstance().mainThread()
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            // WebView's cache is per application, so clearCache(true) on this
                            // throwaway instance also clears disk cache used by every other
                            // WebView. The instance is destroyed right after.
                            CustomWebView webView = new CustomWebView(context);
                            //清除密码
                            webView.getSettings().setSavePassword(false);
                            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                            //手动调用clearCache清除缓存
                            webView.clearCache(true);
                            webView.clearHistory();
                            webView.removeJavascriptInterface("searchBoxJavaBridge_");
                            webView.removeJavascriptInterface("accessibility");
                            webView.removeJavascriptInterface("accessibilityTraversal");
                            webView.destroy();

                            // deleteAllData clears web storage for every origin, not just one
                            // page.
                            WebStorage webStorage = WebStorage.getInstance();
                            //清除localstorage
                            webStorage.deleteAllData();

                            CookieManager cookieManager = CookieManager.getInstance();
                            // From API 21 the cookie calls are asynchronous with null callbacks,
                            // and flush writes the change to storage. Older versions use the
                            // deprecated calls plus CookieSyncManager.sync.
                            if (Build.VERSION.SDK_INT >= 21) {
                                cookieManager.removeSessionCookies(null);
                                cookieManager.removeAllCookies(null);
                                cookieManager.flush();
                            } else {
                                cookieManager.removeSessionCookie();
                                cookieManager.removeAllCookie();
                                CookieSyncManager.getInstance().sync();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
