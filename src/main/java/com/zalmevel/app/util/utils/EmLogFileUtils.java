/*
 * Writes diagnostic text into per-topic subfolders of the folder from
 * AppFileUtils.getExceptionDir(), and packs folders into zip archives. Many writers build a folder
 * such as im or loginError, create it if missing, and write one new file named from the current
 * time. writeTaskLog instead appends to one file per day, and several methods hand their text to
 * Utils. getZipFilePath and getHarZipPath zip on an Rx Observable with a one-minute timeout and
 * report the archive path through CommonRequestCallback; getHarZipPath uses ZipFolder, which walks
 * the tree recursively through ZipFiles. The static flags imConnect_Log, task_log and
 * vpnHasSuccess decide whether some writers run.
 */
package com.zalmevel.app.util.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.file.Zip4jUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.rx.BaseObserver;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.toast.AppToast;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes log files under the exception folder and zips them for sending. Every public method
 * except ZipFolder swallows its own exceptions, so logging never throws to the caller.
 */
public class EmLogFileUtils {
    /**
     * Read only by writeImLog, which returns at once while this is false.
     */
    private static boolean imConnect_Log = true;
    /**
     * Read only by writeTaskLog, which writes nothing while this is false.
     */
    private static boolean task_log = true;

    /**
     * Name of the folder under getDeviceRootPath that holds the errorLogs folder built by
     * getZipFilePath.
     */
    public static final String LOG_DIRECTORY_NAME = "etlogcat";

    /**
     * Public and mutable; writeBeforVpnErrorLog and writeForChOoseImageLog write only while it is
     * false, so setting it true silences both.
     */
    public static boolean vpnHasSuccess = false;

    /**
     * 压缩异常日志目录，结果通过回调返回压缩包路径
     */
    public static void getZipFilePath(Context context, boolean show, final CommonRequestCallback<String, String> callback) {
        // Any exception while setting up paths or starting the Observable is printed and dropped
        // here, and then neither callback method runs; only the Observable's outcome reaches the
        // callback.
        try {
            //异常信息目录不在时先创建
            final String exceptionDir = AppFileUtils.getExceptionDir();

            //日志压缩包存放的路径。没有，创建。有，清空。
            String rootDir = getDeviceRootPath(context);
            // Example: with a root of /x/Documents/ the archives go in
            // /x/Documents/etlogcat/errorLogs. The root from getDeviceRootPath already ends in a
            // separator, so none is added before LOG_DIRECTORY_NAME.
            final String click_zipFolderPath = rootDir + LOG_DIRECTORY_NAME + File.separator + "errorLogs";
            File exceptionDirFile = new File(exceptionDir);
            if (!exceptionDirFile.exists()) {
                exceptionDirFile.mkdirs();
            }
            final File errorLogDir = new File(click_zipFolderPath);
            //删除已有的日志目录
            try {
                // The folder's contents are deleted before each run, so only the archive from the
                // latest call is kept there. A failure while clearing is printed and the zip is
                // still attempted.
                if (errorLogDir.exists()) {
                    com.blankj.utilcode.util.FileUtils.deleteAllInDir(errorLogDir);
                }

                //从新创建目录
                if (!errorLogDir.exists() && !errorLogDir.isDirectory()) {
                    errorLogDir.mkdirs();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            //压缩文件的命名规则
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            Date date = new Date(System.currentTimeMillis());
            // The name is etlogcat- plus the time in the pattern above, so two calls within the
            // same second produce the same path.
            final String zipFile = click_zipFolderPath + File.separator + "etlogcat" + "-" + sdf.format(date) + ".zip";

            //压缩的流程
            Observable.create(new ObservableOnSubscribe<String>() {

                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    long start = System.currentTimeMillis();
                    AppLog.d("ZipUtils.zip", "start = " + start);
                    // Packs the whole exception folder. An exception thrown here goes to onFail
                    // rather than to the outer catch, as does the one-minute timeout below.
                    Zip4jUtils.packageZip(exceptionDir, zipFile);
                    long end = System.currentTimeMillis();
                    AppLog.d("ZipUtils.zip", "end = " + end);
                    AppLog.d("ZipUtils.zip", "耗时 = " + (end - start));
                    emitter.onNext(zipFile);
                    emitter.onComplete();

                }
            })
            .timeout(1, TimeUnit.MINUTES)
            .compose(RxThreadUtils.observableToMain())
            .subscribe(new BaseObserver<String>(context, LanguageUtil.getTextFromId("205161", "文件压缩中"), show) {
                @Override
                public void onSuccess(String zipFile) {
                    // Receives the value emitted above, which is the zipFile path string.
                    callback.onSuccess(zipFile);

                }

                @Override
                public void onFail(Throwable error) {
                    AppToast.toastShort(LanguageUtil.getTextFromId("205160", "文件压缩失败"));
                    // The failure side also gets the intended archive path, not the Throwable, and
                    // the file at that path may not exist.
                    callback.onFail(zipFile);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩http请求日志，结果通过回调返回压缩包路径
     */
    public static void getHarZipPath(Context context, String path, boolean show, final CommonRequestCallback<String, String> callback) {
        // A null path makes contains throw; the catch below prints it and no callback runs.
        try {
            String filePathName = "";
            // Takes the last path segment as the archive suffix. Example: /a/har/req1 gives
            // newNetWork-req1.zip. A trailing slash as in /a/har/ still gives har, because split
            // drops trailing empty strings. A path with no slash keeps the name empty, giving
            // newNetWork-.zip.
            if (path.contains("/")) {
                String[] s = path.split("/");
                if (s != null && s.length > 0) {
                    filePathName = s[s.length - 1];
                }
            }

            // The same source path always maps to the same archive path, and the FileOutputStream
            // in ZipFolder truncates an existing file, so a later call replaces the earlier
            // archive.
            final String zipFile = AppFileUtils.getHarFileZipPath() + File.separator + "newNetWork" + "-" + filePathName + ".zip";

            //压缩的流程
            Observable.create(new ObservableOnSubscribe<String>() {

                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    // ZipFolder passes on its errors, so a failed or partial zip reaches
                    // onFail, as does the one-minute timeout.
                    EmLogFileUtils.ZipFolder(path, zipFile);
                    // Reached only after ZipFolder returns normally, so onSuccess means the stream
                    // was finished and closed.
                    emitter.onNext(zipFile);
                    emitter.onComplete();

                }
            })
            .timeout(1, TimeUnit.MINUTES)
            .compose(RxThreadUtils.observableToMain())
            .subscribe(new BaseObserver<String>(context, LanguageUtil.getTextFromId("205161", "文件压缩中"), show) {
                @Override
                public void onSuccess(String zipFile) {
                    callback.onSuccess(zipFile);

                }

                // As in getZipFilePath, failure shows a toast and passes the intended zip path to
                // callback.onFail.
                @Override
                public void onFail(Throwable error) {
                    AppToast.toastShort(LanguageUtil.getTextFromId("205160", "文件压缩失败"));
                    callback.onFail(zipFile);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩*文件夹*
     */
    public static void ZipFolder(String sourceFile, String filename) throws Exception {
        // ZipFiles is given the parent path with a trailing separator plus the bare name, so
        // joining them rebuilds sourceFile's path. Exceptions are printed and rethrown, and the
        // stream is closed in finally either way. A file already created at filename stays in
        // place after a failure.
        ZipOutputStream outZip = null;
        try {
            outZip = new ZipOutputStream(new FileOutputStream(filename));
            File file = new File(sourceFile);
            ZipFiles(file.getParent() + File.separator, file.getName(), outZip);
            //完成
            outZip.finish();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (outZip != null) {
                try {
                    outZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 压缩文件和文件夹
     */
    private static void ZipFiles(String folderString, String fileString,
                                 ZipOutputStream zipOutputSteam) throws Exception {
        // A null stream returns without writing anything.
        if (zipOutputSteam == null)
            return;
        try {
            File file = new File(folderString + fileString);
            // A missing path is not a file, so it also takes the folder branch; list() then
            // returns null, the length check throws, and the catch below passes it on.
            if (file.isFile()) {
                // The entry name is only fileString, the item's own name, not its path inside the
                // tree. ZipOutputStream throws on a repeated entry name, so two files sharing a
                // name in different subfolders end the zip with an exception.
                ZipEntry zipEntry = new ZipEntry(fileString);
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                    zipOutputSteam.putNextEntry(zipEntry);
                    int len;
                    // Copies in 4096-byte chunks; read returns -1 at end of file, and len is
                    // smaller than the buffer on a short last chunk.
                    byte[] buffer = new byte[4096];

                    while ((len = inputStream.read(buffer)) != -1) {
                        zipOutputSteam.write(buffer, 0, len);
                    }
                    zipOutputSteam.closeEntry();
                } finally {
                    // Runs even when copying fails, so the input file is closed before the
                    // exception reaches the outer catch.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                //文件夹
                String fileList[] = file.list();
                //没有子文件时写入空目录
                if (fileList.length <= 0) {
                    // An empty folder becomes one entry whose name ends in the separator, for
                    // example logs/, which zip readers treat as a directory.
                    ZipEntry ze = new ZipEntry(fileString + File.separator);
                    zipOutputSteam.putNextEntry(ze);
                    zipOutputSteam.closeEntry();
                }

                //子文件和递归
                for (int i = 0; i < fileList.length; i++) {
                    // Each child is visited with folderString extended by this folder's name and a
                    // slash. The full path is therefore rebuilt correctly at every depth, while
                    // the entry name stays the child's bare name.
                    ZipFiles(folderString + fileString + "/", fileList[i],
                            zipOutputSteam);
                }
            }
        } catch (Exception e) {
            // Printed at each level of the recursion on the way out, then passed up to ZipFolder.
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * 压缩完成后的回调函数
     * T是成功返回值
     * V失败返回值
     */
    public interface CommonRequestCallback<T, V> {
        /**
         * In both zip methods T and V are String, and each side receives the archive path.
         */
        void onSuccess(T success);

        void onFail(V fail);
    }

    /**
     * Returns the app's external Documents folder with a trailing separator. getExternalFilesDir
     * can return null, for instance when shared storage is unavailable. The resulting
     * NullPointerException is caught, and the public external storage root is returned instead,
     * also ending in a separator.
     */
    public static String getDeviceRootPath(Context context) {
        String result;
        try {
            File path = new ContextWrapper(context).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            result = path.getAbsolutePath() + File.separator;
        } catch (Exception exception) {
            exception.printStackTrace();
            result = Environment.getExternalStorageDirectory().getPath() + File.separator;
        }
        return result;
    }

    /**
     * Writes one new file per call, named im-, then the second-level timestamp, then the epoch
     * millis, so calls within the same second still get separate files. Example: errCode 7 and
     * errMsg timeout give the text Connect Im Error = 7:timeout.
     */
    public static void writeImLog(int errCode, String errMsg) {

        if (!imConnect_Log) {
            return;
        }
        try {
            //文件命名格式
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            long time = System.currentTimeMillis();
            Date date = new Date();
            String dateStr = sdf.format(date);

            String exceptionDir = AppFileUtils.getExceptionDir();



            String dirRoot = exceptionDir + File.separator + "im"+File.separator;
            File dirF = new File(dirRoot);
            if (!dirF.exists()) {
                dirF.mkdirs();
            }

            FileOutputStream fileOuts;
            StringBuffer stringBuffer;
            {
                //异常信息的输出
                String ss = "im" + "-" + dateStr + "-" + time + ".log";  // 指定要写入的文件名
                stringBuffer = new StringBuffer();
                stringBuffer.append("Connect Im Error = ").append((errCode + ":" + errMsg));
                fileOuts = null;
                try {
                    // The stream is opened without append, and getBytes uses the platform's
                    // default charset.
                    fileOuts = new FileOutputStream(dirRoot + ss);  // 创建FileOutputStream对象
                    fileOuts.write(stringBuffer.toString().getBytes());  // 写入内容到文件
                } finally {
                    if (fileOuts != null) {
                        try {
                            fileOuts.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *记录http请求日志的log
     */
    public static void writeImHttpLog(String errMsg) {

        // Same one-file-per-call scheme as writeImLog, in the imHttp folder, writing errMsg as
        // given. A null errMsg throws in getBytes after the file is created, which leaves that
        // file empty, and the exception is printed.
        try {
            //文件命名格式
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",Locale.getDefault());
            long time = System.currentTimeMillis();
            Date date = new Date();
            String dateStr = sdf.format(date);

            String exceptionDir = AppFileUtils.getExceptionDir();



            String dirRoot = exceptionDir + File.separator + "imHttp"+File.separator;
            File dirF = new File(dirRoot);
            if (!dirF.exists()) {
                dirF.mkdirs();
            }

            //异常信息的输出
            String ss = "imHttp-" + dateStr + "-" + time + ".log";  // 指定要写入的文件名
            FileOutputStream fileOuts=null;
            try {
                fileOuts = new FileOutputStream(dirRoot + ss);  // 创建FileOutputStream对象
                fileOuts.write(errMsg.getBytes());  // 写入内容到文件
            } finally {
                if (fileOuts != null) {
                    try {
                        fileOuts.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *记录task日志的log
     */
    public static void writeTaskLog(String errMsg) {

        try {
            // When task_log is false the method does nothing at all, not even create the folder.
            if (task_log) {
                //文件命名格式
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date date = new Date();
                String dateStr = sdf.format(date);

                String exceptionDir = AppFileUtils.getExceptionDir();

                String dirRoot = exceptionDir + File.separator + "task" + File.separator;
                File dirF = new File(dirRoot);
                if (!dirF.exists()) {
                    dirF.mkdirs();
                }

                // The file name carries only the date, so all lines of one day go into one task
                // file. Each line starts with the time in HH-mm-ss, e.g. 09-15-02 : msg.
                String ss = "task" + "-" + dateStr + ".txt";  // 指定要写入的文件名
                SimpleDateFormat format = new SimpleDateFormat("HH-mm-ss",Locale.getDefault());
                // 以当前时间为前缀追加一行
                AppFileUtils.writeFileFromString(dirRoot + ss, format.format(new Date()) + " : " + errMsg + "\n", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录网络请求失败的日志
     */
    public static void writeNetErrorLog(String msg) {
        // Delegates to Utils; any exception from it is printed and dropped, as in
        // writeNetErrorLogNew below.
        try {
            Utils.writeNetErrorLogAction(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeNetErrorLogNew(String msg) {
        try {
            Utils.writeNetErrorLogNew(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes through Utils only while vpnHasSuccess is false, with a fixed prefix put before msg.
     */
    public static void writeBeforVpnErrorLog(String msg) {
        try {
            if (!vpnHasSuccess){
                Utils.writeVpnErrorLogAction("vpn未登录"+msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void writeGetTokenLog(String ipv4ConfigVpns) {
    }

    /**
     * 水印添加的日志记录
     */
    public static void writeWatermarkLog(String errMsg) {
    }

    public static void writeForChOoseImageLog(String errMsg) {

        try {
            // Gated on vpnHasSuccess being false. Files go to the chooseimage folder with the same
            // timestamp-and-millis naming as writeImLog.
            if (!vpnHasSuccess) {
                //文件命名格式
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
                long time = System.currentTimeMillis();
                Date date = new Date();
                String dateStr = sdf.format(date);

                String exceptionDir = AppFileUtils.getExceptionDir();


                String dirRoot = exceptionDir + File.separator + "chooseimage" + File.separator;
                File dirF = new File(dirRoot);
                if (!dirF.exists()) {
                    dirF.mkdirs();
                }

                FileOutputStream fileOuts;
                //异常信息的输出
                String ss = "chooseimage" + "-" + dateStr + "-" + time + ".log";  // 指定要写入的文件名
                fileOuts = null;
                try {
                    fileOuts = new FileOutputStream(dirRoot + ss);  // 创建FileOutputStream对象
                    fileOuts.write(errMsg.getBytes());  // 写入内容到文件
                } finally {
                    if (fileOuts != null) {
                        try {
                            fileOuts.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写获取定位得日志
     */
    public static void writeGetLocationLog(String dir, String errMsg) {
        // Runs on the diskIO executor from AppExecutors, so the method returns before anything is
        // written and callers never see its exceptions. dir adds one more folder level under
        // getLocation.
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    //文件命名格式
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",Locale.getDefault());
                    Date date = new Date();
                    String dateStr = sdf.format(date);

                    String exceptionDir = AppFileUtils.getExceptionDir();


                    String dirRoot = exceptionDir + File.separator + "getLocation" + File.separator + dir + File.separator;
                    File dirF = new File(dirRoot);
                    if (!dirF.exists()) {
                        dirF.mkdirs();
                    }

                    // 目录大小超过 5120 时清空
                    double fileOrFilesSize = FileSizeUtils.getFileOrFilesSize(dirF.getAbsolutePath(), 2);
                    // Sizes the dir folder in the unit chosen by the argument 2 and compares the
                    // result to 5 * 1024 in that unit. Once over it, every file in the folder is
                    // deleted before the new one is written, so the new message survives the
                    // clear.
                    if (fileOrFilesSize > 0 && fileOrFilesSize > 5 * 1024) {
                        com.blankj.utilcode.util.FileUtils.deleteAllInDir(dirF.getAbsolutePath());
                    }

                    FileOutputStream fileOuts;
                    //异常信息的输出
                    String ss = "getLocation" + "-" + dateStr + ".log";  // 指定要写入的文件名
                    fileOuts = null;
                    try {
                        fileOuts = new FileOutputStream(dirRoot + ss);  // 创建FileOutputStream对象
                        fileOuts.write(errMsg.getBytes());  // 写入内容到文件
                    } finally {
                        if (fileOuts != null) {
                            try {
                                fileOuts.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     *init得日志
     */
    public static void writeImsdkInitLog(String errMsg) {

        // Same one-file-per-call scheme as writeImLog, in the initSdk folder, with file prefix
        // init.
        try {
            //文件命名格式
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
            long time = System.currentTimeMillis();
            Date date = new Date();
            String dateStr = sdf.format(date);

            String exceptionDir = AppFileUtils.getExceptionDir();



            String dirRoot = exceptionDir + File.separator + "initSdk"+File.separator;
            File dirF = new File(dirRoot);
            if (!dirF.exists()) {
                dirF.mkdirs();
            }

            FileOutputStream fileOuts;
            //异常信息的输出
            String ss = "init" + "-" + dateStr + "-" + time + ".log";  // 指定要写入的文件名
            fileOuts = null;
            try {
                fileOuts = new FileOutputStream(dirRoot + ss);  // 创建FileOutputStream对象
                fileOuts.write(errMsg.getBytes());  // 写入内容到文件
            } finally {
                if (fileOuts != null) {
                    try {
                        fileOuts.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *eteamsId得日志
     */
    public static void writeEtIdLog(String errMsg) {

        try {
            // The prefix is added before writing, so the file text starts with eteamsId: and the
            // file goes to the login folder.
            errMsg="eteamsId: "+errMsg;
            //文件命名格式
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",Locale.getDefault());
            long time = System.currentTimeMillis();
            Date date = new Date();
            String dateStr = sdf.format(date);

            String exceptionDir = AppFileUtils.getExceptionDir();


            String dirRoot = exceptionDir + File.separator + "login"+File.separator;
            File dirF = new File(dirRoot);
            if (!dirF.exists()) {
                dirF.mkdirs();
            }

            FileOutputStream fileOuts;
            //异常信息的输出
            String ss = "eteamsId" + "-" + dateStr + "-" + time + ".log";  // 指定要写入的文件名
            fileOuts = null;
            try {
                fileOuts = new FileOutputStream(dirRoot + ss);  // 创建FileOutputStream对象
                fileOuts.write(errMsg.getBytes());  // 写入内容到文件
            } finally {
                if (fileOuts != null) {
                    try {
                        fileOuts.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *WebLocal出现异常得日志
     */
    public static void writeWebLocalExceptionLog(String errMsg) {

        // Same one-file-per-call scheme as writeImLog, in the WebLocal folder.
        try {
            //文件命名格式
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",Locale.getDefault());
            long time = System.currentTimeMillis();
            Date date = new Date();
            String dateStr = sdf.format(date);

            String exceptionDir = AppFileUtils.getExceptionDir();

            String dirRoot = exceptionDir + File.separator + "WebLocal"+File.separator;
            File dirF = new File(dirRoot);
            if (!dirF.exists()) {
                dirF.mkdirs();
            }

            FileOutputStream fileOuts;
            //异常信息的输出
            String ss = "WebLocal" + "-" + dateStr + "-" + time + ".log";  // 指定要写入的文件名
            fileOuts = null;
            try {
                fileOuts = new FileOutputStream(dirRoot + ss);  // 创建FileOutputStream对象
                fileOuts.write(errMsg.getBytes());  // 写入内容到文件
            } finally {
                if (fileOuts != null) {
                    try {
                        fileOuts.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *登录错误
     */
    public static void writeLoginDataErrorLog(String errMsg) {
        // Does the write on Schedulers.io and returns at once. Any Exception is caught inside, so
        // onNext(true) is still emitted afterwards. Both consumers are empty; the error consumer
        // keeps RxJava from routing an error to its global handler.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    //文件命名格式
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",Locale.getDefault());
                    long time = System.currentTimeMillis();
                    Date date = new Date();
                    String dateStr = sdf.format(date);

                    String exceptionDir = AppFileUtils.getExceptionDir();


                    String dirRoot = exceptionDir + File.separator + "loginError"+File.separator;
                    File dirF = new File(dirRoot);
                    if (!dirF.exists()) {
                        dirF.mkdirs();
                    }

                    FileOutputStream fileOuts;
                    //异常信息的输出
                    String ss = "loginError" + "-" + dateStr + "-" + time + ".log";  // 指定要写入的文件名
                    fileOuts = null;
                    try {
                        fileOuts = new FileOutputStream(dirRoot + ss);  // 创建FileOutputStream对象
                        fileOuts.write(errMsg.getBytes());  // 写入内容到文件
                    } finally {
                        if (fileOuts != null) {
                            try {
                                fileOuts.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                emitter.onNext(true);
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     *网络诊断得日志
     */
    public static void writeNetDiagnosticsLog(String errMsg) {

        // Same one-file-per-call scheme as writeImLog, in the NetDiagnostics folder.
        try {
            //文件命名格式
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",Locale.getDefault());
            long time = System.currentTimeMillis();
            Date date = new Date();
            String dateStr = sdf.format(date);

            String exceptionDir = AppFileUtils.getExceptionDir();


            String dirRoot = exceptionDir + File.separator + "NetDiagnostics"+File.separator;
            File dirF = new File(dirRoot);
            if (!dirF.exists()) {
                dirF.mkdirs();
            }

            FileOutputStream fileOuts;
            //异常信息的输出
            String ss = "NetDiagnostics" + "-" + dateStr + "-" + time + ".log";  // 指定要写入的文件名
            fileOuts = null;
            try {
                fileOuts = new FileOutputStream(dirRoot + ss);  // 创建FileOutputStream对象
                fileOuts.write(errMsg.getBytes());  // 写入内容到文件
            } finally {
                if (fileOuts != null) {
                    try {
                        fileOuts.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Joins the non-empty lists into one comma-separated string, adding a comma only when text
     * already precedes it. Example: [a, b], null and [c] give a,b,c. If all three are null or
     * empty, an empty string goes to Utils.writeReqUserLog along with host.
     */
    public static void writeReqUserLog(List<String> set1, List<String> set2, List<String> set3, String host) {

        try {
            StringBuffer br = new StringBuffer();
            if (set1 != null && !set1.isEmpty()) {
                br.append(String.join(",", set1));
            }
            if (set2 != null && !set2.isEmpty()) {
                if (br.length() > 0) br.append(",");
                br.append(String.join(",", set2));
            }
            if (set3 != null && !set3.isEmpty()) {
                if (br.length() > 0) br.append(",");
                br.append(String.join(",", set3));
            }
            Utils.writeReqUserLog(br.toString(), host);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Filters are joined with commas; for example, host h with a and b passes a,b. No filters
     * gives an empty string. A null array makes String.join throw, which is printed. Uses the same
     * Utils.writeReqUserLog as writeReqUserLog.
     */
    public static void writeReqFilerLog(String host, String... filters) {

        try {
            StringBuffer br = new StringBuffer();
            br.append(String.join(",", filters));
            Utils.writeReqUserLog(br.toString(), host);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
