/*
 * Central table of storage directories. Each is a string constant built once, at class
 * initialisation, from a PathUtils base location plus a fixed subfolder name. Most sit under the
 * app's external files directory. The FileLoaded, FileTransfer and LoadedTemp folders sit under
 * the app's external download directory.
 */
package com.zalmevel.app.util.file;

import com.blankj.utilcode.util.PathUtils;

import java.io.File;

/**
 * 本地文件存取路径
 */
public class FilePathType {

    /**
     * Only the external bases are used to build the paths below; the internal path stands alone.
     */
    public final static String AppInFilePath = PathUtils.getInternalAppFilesPath();//内部存储路径
    public final static String AppExFilePath = PathUtils.getExternalAppFilesPath();//外部存储路径

    public final static String AppExCachePath = PathUtils.getExternalAppCachePath();

    public final static String AppExFileDownloadPath = PathUtils.getExternalAppDownloadPath();

    public final static String FileDownLoadDefaultPath = AppExFileDownloadPath + File.separator;

    public final static String LoadedFilesPathForFileMessage = AppExFileDownloadPath + File.separator + "FileLoaded" + File.separator;
    public final static String FileTransferFilesPath = AppExFileDownloadPath + File.separator + "FileTransfer" + File.separator;

    public final static String LoadedFilesTempPaths = AppExFileDownloadPath + File.separator + "LoadedTemp" + File.separator;

    public final static String harFilePath = AppExFilePath + "/har/";//轨迹
    //har文件zip目录路径
    public final static String harZipFilePath = AppExFilePath + "/harZip/";

    public final static String JsApiDownloadPath = AppExFilePath + "/jsApiDownload/";// JsApi file download 存储文件路径

    public final static String JsApiFileDownloadPath = AppExFilePath + "/jsApiFileDownloadPath/";// JsApi picture file download 相册文件下载文件路径

    public final static String calendarLocalPath = AppExFilePath + "/ics/";// 日历存储路径-ics日历事件

    public final static String downloadApkPath = AppExFilePath + "/apk/";// 升级用下载路径

    //一体化门户
    public final static String quickMenuIconPath = AppExFilePath + "/quickMenuIcon/";

    public final static String HandWritePath = AppExFilePath + File.separator + "WeApp_HandWrite" + File.separator;
    /**
     * Unlike the others, this uses the shared public Downloads directory rather than an
     * app-specific one.
     */
    public final static String uniqueKeyPath = PathUtils.getExternalDownloadsPath() + "/uniqueKey/";//唯一标识UUID存储路径
    public final static String downloadPublicPath = AppExFilePath + "/fileDownload/";
    public final static String apkDownloadBgPath = AppExFilePath + "/apkSilentDownloadPath/";// 升级包后台静默下载

    //录音的mp3保存路径
    public final static String audioRecordMp3Path = AppExFilePath + "/audioRecord/";

    /**
     * Most constants end in a separator, so callers append file names directly. This one and
     * COOPERATE_ATTACHMENT_PATH do not, so callers must add one.
     */
    public final static String COOPERATE_PATH = AppExFilePath + "/cooperate";
    public final static String COOPERATE_ATTACHMENT_PATH = COOPERATE_PATH + "/attachment";

    public final static String GAO_DE_MAP_SCREEN = AppExFilePath + "/AmapScreenShot/";//高德地图截屏保存目录

    public final static String deviceKeyPath = AppExFilePath + "/DEVICE_ID/";//设备id存储位置

    public final static String logoutExceptionPath = AppExFilePath + "/logoutException/";// 退出异常写文件

    /**
     * Resolves to the same directory as harFilePath, so files written through either constant
     * share one folder.
     */
    public final static String continuteVoicePath = AppExFilePath + "/har/";//连续语音全路径名及文件名使用

    public final static String AVATAR_CROP_TEMP_PATH = AppExFilePath + File.separator + "avatarCropTemp" + File.separator;

    public final static String commonSDkPath = AppExFilePath + "/commonSdk/";//通用sdk（第三方app） 存放的文件路径

    public final static String taskSoundDownloadPath = AppExFilePath + "/taskSoundDownload/";//待办音频存放的文件路径


}
