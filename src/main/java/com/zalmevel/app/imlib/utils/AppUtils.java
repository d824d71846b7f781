/*
 * Builds and lazily creates the app's storage folders, most of them under the shared root
 * ROOT_PATH. Callers set the root with setRootDirectory or initContext, which points it at the
 * external cache dir plus "/IM", and then call the getters. Most getters build the path on the
 * first call, create the folder if it is missing, and keep the string in a static field until
 * setRootDirectory clears it. A few getters skip that cache and rebuild the path on every call.
 * The screenshot getters add the logged-in cid and uid as subfolders and put a .nomedia marker
 * into a newly created folder.
 */
package com.zalmevel.app.imlib.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class AppUtils {
    /**
     * ROOT_PATH is public and mutable. Each cached path was built from its value at caching time,
     * so assigning it directly leaves cached fields pointing at the old root.
     */
    public static String ROOT_PATH = "/IM";
    private static String appDirectory = null;
    private static String crashDirectory = null;
    private static String downloadDirectory = null;
    private static String mediaDirectory = null;
    private static String avatarDirectory = null;
    private static String voiceDirectory = null;
    private static String cacheDirectory = null;
    private static String cacheImgTrDirectory = null;
    private static String cacheShotImgDirectory = null;
    private static Context sContext;

    /**
     * Clears the cached paths so later getters rebuild them under the new root.
     */
    public static void setRootDirectory(String root) {
        ROOT_PATH = root;

        //重置目录
        appDirectory = null;
        crashDirectory = null;
        downloadDirectory = null;
        mediaDirectory = null;
        avatarDirectory = null;
        voiceDirectory = null;
        cacheDirectory = null;
        cacheImgTrDirectory = null;
    }

    /**
     * Keeps the context and moves ROOT_PATH to the external cache dir plus /IM. Unlike
     * setRootDirectory it leaves cached paths in place, so getters that already cached one keep
     * returning the old root.
     */
    public static void initContext(Context context) {
        sContext = context;
        ROOT_PATH = context.getExternalCacheDir() + File.separator + "IM";
    }

    /**
     * Re-points the root through initContext before reading, but if appDirectory is already
     * cached, that cached value is returned unchanged.
     */
    public static String getAppDir(Context context) {
        initContext(context);
        return getAppDir();
    }

    public static String getAppDir() {
        // An empty field means "not cached yet". The first call after a reset builds the path from
        // the current ROOT_PATH and creates the folder; later calls return the string without
        // touching the disk.
        if (TextUtils.isEmpty(appDirectory)) {
            appDirectory = ROOT_PATH;
            if (!FileUtils.isDir(appDirectory)) {
                FileUtils.createOrExistsDir(appDirectory);
            }
        }

        return appDirectory;
    }

    public static String getCrashDir() {
        if (TextUtils.isEmpty(crashDirectory)) {
            crashDirectory = ROOT_PATH + "/Crash";
            if (!FileUtils.isDir(crashDirectory)) {
                FileUtils.createOrExistsDir(crashDirectory);
            }
        }

        return crashDirectory;
    }

    /**
     * Unlike getDownloadDir, this builds from the current ROOT_PATH on each call and creates
     * nothing, so it can name a folder that does not exist yet.
     */
    public static String getDownloadPath() {
        return ROOT_PATH + "/Download";
    }

    public static String getDownloadDir() {
        if (TextUtils.isEmpty(downloadDirectory)) {
            downloadDirectory = ROOT_PATH + "/Download";
            if (!FileUtils.isDir(downloadDirectory)) {
                FileUtils.createOrExistsDir(downloadDirectory);
            }
        }

        return downloadDirectory;
    }

    public static String getMediaPath() {
        return ROOT_PATH + "/Media";
    }

    public static String getMediaDir() {
        if (TextUtils.isEmpty(mediaDirectory)) {
            mediaDirectory = ROOT_PATH + "/Media";
            if (!FileUtils.isDir(mediaDirectory)) {
                FileUtils.createOrExistsDir(mediaDirectory);
            }
        }

        return mediaDirectory;
    }

    public static String getAvatarDir() {
        if (TextUtils.isEmpty(avatarDirectory)) {
            avatarDirectory = ROOT_PATH + "/Avatar";
            if (!FileUtils.isDir(avatarDirectory)) {
                FileUtils.createOrExistsDir(avatarDirectory);
            }
        }

        return avatarDirectory;
    }

    /**
     * Resolves a file name inside the avatar folder; for example "a.png" gives
     * ROOT_PATH/Avatar/a.png. The folder is created, the file itself is not.
     */
    public static File getCachedAvatar(String fileName) {
        return new File(getAvatarDir() + File.separator + fileName);
    }

    public static String getVoiceDirectory() {
        if (TextUtils.isEmpty(voiceDirectory)) {
            voiceDirectory = ROOT_PATH + "/Voice";
            if (!FileUtils.isDir(voiceDirectory)) {
                FileUtils.createOrExistsDir(voiceDirectory);
            }
        }
        return voiceDirectory;
    }

    /**
     * Not cached: the path is rebuilt and checked on disk on every call, so it always follows the
     * current ROOT_PATH.
     */
    public static String getEditFileDirectory() {
        String editfileDirectory = ROOT_PATH + "/editFile";

        if (!FileUtils.isDir(editfileDirectory)) {
            FileUtils.createOrExistsDir(editfileDirectory);
        }

        return editfileDirectory;
    }

    public static String getCacheDirectory() {
        if (TextUtils.isEmpty(cacheDirectory)) {
            cacheDirectory = ROOT_PATH + "/Cache";

            if (!FileUtils.isDir(cacheDirectory)) {
                FileUtils.createOrExistsDir(cacheDirectory);
            }
        }

        return cacheDirectory;
    }

    /**
     * Per-account path: with cid c1 and uid u1 it yields
     * ROOT_PATH/imageCacheshot/shot/screenshot/c1/u1.
     */
    public static String getCacheShotImgDirectory() {
        String cid = SharedPreferencesUtil.getLoginCid();
        String uid = SharedPreferencesUtil.getLoginUid();
        String imageCacheTr = ROOT_PATH + "/imageCacheshot/shot";


        imageCacheTr = imageCacheTr + File.separator + "screenshot" + File.separator + cid + File.separator + uid;

        if (!FileUtils.isDir(imageCacheTr)) {
            // The .nomedia marker is written only when a missing folder is created successfully,
            // which keeps the Android media scanner from indexing it. An existing folder is left
            // as it is.
            if (FileUtils.createOrExistsDir(imageCacheTr)) {
                FileUtils.createOrExistsFile(new File(imageCacheTr + "/.nomedia"));
            }
        }
        return imageCacheTr;
    }

    public static String getCacheImgtrDirectory() {
        if (TextUtils.isEmpty(cacheImgTrDirectory)) {
            // Sits inside the Cache folder but has its own cache field, so it does not depend on
            // getCacheDirectory having run first.
            cacheImgTrDirectory = ROOT_PATH + "/Cache" + File.separator + "imgtr";
            if (!FileUtils.isDir(cacheImgTrDirectory)) {
                FileUtils.createOrExistsDir(cacheImgTrDirectory);
            }
        }

        return cacheImgTrDirectory;
    }


    /**
     * Uses the same cid/uid layout as getCacheShotImgDirectory but is rooted in the shared
     * external Pictures folder, independent of ROOT_PATH and setRootDirectory.
     */
    public static String getScreenShotRootPath() {
        String cid = SharedPreferencesUtil.getLoginCid();
        String uid = SharedPreferencesUtil.getLoginUid();


        String imageCacheTr = Environment
                .getExternalStorageDirectory()
                + "/Pictures/eteams";

        imageCacheTr = imageCacheTr + File.separator + "screenshot" + File.separator + cid + File.separator + uid;

        if (!FileUtils.isDir(imageCacheTr)) {
            if (FileUtils.createOrExistsDir(imageCacheTr)) {
                FileUtils.createOrExistsFile(new File(imageCacheTr + "/.nomedia"));
            }
        }

        return imageCacheTr;
    }

    /**
     * The local variable shadows the mediaDirectory field. This path lives in shared external
     * storage under Download/Video, apart from getMediaDir, and is rebuilt on every call.
     */
    public static String getMediaDirectory() {
        String mediaDirectory = Environment
                .getExternalStorageDirectory()
                + "/Download/Video";

        if (!FileUtils.isDir(mediaDirectory)) {
            FileUtils.createOrExistsDir(mediaDirectory);
        }

        return mediaDirectory;
    }
}
