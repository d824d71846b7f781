/*
 * Manages chat background images under IM_BACK_PATH, in one directory per time key, with "sm"
 * appended to the key when security mode is on. saveImage and copyFile write one file into that
 * directory, reSetNameImage renames the directory's first file after a chat id, and the deleteFile
 * overloads clear the directory. The methods ending in Dio run the same work on the disk I/O
 * executor and discard the result. The class also crops bitmaps to the screen's aspect ratio,
 * downloads a bitmap over HTTP, builds FileProvider URIs and detects GIF files.
 */
package com.zalmevel.app.imkit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.PathUtils;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.AppExecutors;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FileUtils {
    /**
     * Root for all background directories; each key is appended straight after the trailing
     * separator, e.g. key 123 with security mode gives .../ImBackground/123sm.
     */
    public static final String IM_BACK_PATH = PathUtils.getExternalAppFilesPath() + File.separator + "ImBackground" + File.separator;

    public static Uri getUriFromFile(Context context, File file) {
        try {
            // The authority is the package name followed by a string resource suffix; it has to
            // match the provider declared in the manifest, otherwise getUriForFile throws.
            String authority = context.getPackageName() + context.getString(R.string.et_authorities_file_provider);
            return FileProvider.getUriForFile(context, authority, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the lookup threw; the stack trace is printed first, and the caller
        // then gets an unchecked exception rather than a null URI.
        throw new RuntimeException("Please check IMKit Manifest FileProvider config.");
    }

    public static String saveImage(String name, Bitmap bmp, String time, boolean isHaveSecurityMode, boolean deleteLocal) {
        if (isHaveSecurityMode) {
            // Same suffix rule as deleteFile and copyFile, so for a given key and mode they all
            // resolve to the same directory.
            time = time + "sm";
        }
        File savePath = new File(IM_BACK_PATH + time);
        if (deleteLocal) {
            // Clears earlier files in the directory before writing, so only the new image remains
            // there; the directory itself is kept.
            deleteFile(savePath);
        }
        if (!savePath.exists()) {
            savePath.mkdirs();
        }
        String fileName = name + ".jpg";
        File file = new File(savePath, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            // The path is returned only after the flush; an IOException is logged and falls
            // through to return null.
            return file.getAbsolutePath();
        } catch (IOException e) {
            AppLog.e("FileUtils", "saveImage 失败");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static void saveImageDio(final String name, final Bitmap bp, final String time, final boolean isHaveSecurityMode) {
        // Runs saveImage off the calling thread with deleteLocal set to true; the saved path is
        // discarded, so callers cannot learn whether the save worked.
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                saveImage(name, bp, time, isHaveSecurityMode, true);
            }
        });
    }

    //压缩图片大小
    public static Bitmap ImageSizeCompress(String url) {
        // Stays null if decoding or cropping throws, e.g. when decodeFile returns null for an
        // unreadable path and imageCenterArea then reads its width.
        Bitmap bp = null;
        try {
            Bitmap itemImage = BitmapFactory.decodeFile(url);
            // Uses the full app screen size as the target, so the result has the screen's aspect
            // ratio.
            bp = imageCenterArea(itemImage, com.blankj.utilcode.util.ScreenUtils.getAppScreenWidth(),
                    com.blankj.utilcode.util.ScreenUtils.getAppScreenHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bp;
    }

    /**
     * 按照指定区域对图片进行居中裁剪
     *
     * @params bitmap 原始Bitmap
     * @params dst_w 需要显示的区域，宽
     * @params dst_h 需要显示的区域，高
     */
    public static Bitmap imageCenterArea(Bitmap bitmap, int dst_w, int dst_h) {
        // On a landscape tablet the target width shrinks to two thirds before the scale is
        // computed, e.g. 1800 becomes 1200.
        if (ScreenUtils.isTablet() && ScreenUtils.isLandscape()) {
            dst_w = dst_w * 2 / 3;
        }
        int src_w = bitmap.getWidth(); // 原始Bitmap宽度
        int src_h = bitmap.getHeight();// 原始Bitmap高度
        float scale_w = ((float) dst_w) / src_w; // dst_w / x = 1.0f / scale_w
        float scale_h = ((float) dst_h) / src_h; // dst_h / y = 1.0f / scale_h
        // Taking the larger ratio makes the scaled image cover the target in both dimensions: one
        // side matches exactly and the other overflows and is cropped. Example: a 1000x500 source
        // with a 1080x1920 target gives scale_w 1.08 and scale_h 3.84, so scale is 3.84.
        float scale = Math.max(scale_w, scale_h);
        // True when the width is the side that matches, meaning the extra lies in the height and
        // the crop is vertical.
        boolean src_w_gt_h = scale == scale_w; //for x0, y0 need to create
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); //dst = src * m
        Bitmap d_src = Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true);// 相当于图片resize到新区域
        int d_src_w = d_src.getWidth();
        int d_src_h = d_src.getHeight();
        Bitmap d_show_bmp = null;
        //return format bitmap [dstWidth dstHeight] 重新获取居中区域当非resize区域
        if (src_w_gt_h) {
            // Crops the extra height evenly from the top and the bottom.
            d_show_bmp = Bitmap.createBitmap(d_src, 0, (d_src_h - dst_h) / 2, d_src_w, dst_h); //多出来的高度居中显示;
        } else {
            // Continuing the example, the source scales to 3840x1920 and the crop starts at x =
            // (3840-1080)/2 = 1380, with width 1080.
            d_show_bmp = Bitmap.createBitmap(d_src, (d_src_w - dst_w) / 2, 0, dst_w, d_src_h);
        }
        return d_show_bmp;
    }

    public static Bitmap getBitmap(String url) {
        URL imgUrl = null;
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            imgUrl = new URL(url);
            conn = (HttpURLConnection) imgUrl.openConnection();
            // Both timeouts are five seconds, so a slow server makes the method return null
            // instead of blocking longer.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            // Only HTTP 200 is decoded; any other status, and any exception, since the catch below
            // is empty, yields null.
            if (conn.getResponseCode() == 200) {
                try (InputStream inputStream = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            }
        } catch (Exception e) {
        } finally {
            if (conn != null) {
                // Disconnect runs on every path, including failures after the connection was
                // opened.
                conn.disconnect();
            }
        }
        return bitmap;
    }


    /**
     * 删除图片
     */
    public static void deleteFile(File file) {
        // Removes only the direct children of a directory and keeps the directory itself; a
        // missing path or a plain file is left untouched.
        if (file.exists()) {//判断文件是否存在
            if (file.isDirectory()) {//如果是文件夹
                File[] files = file.listFiles(); //声明目录下所有的文件 files[];
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete(); //删除子文件
                    }
                }
            }
        }
    }

    /**
     * 删除图片
     */
    public static void deleteFile(String time, boolean isHaveSecurityMode) {
        if (isHaveSecurityMode) {
            time = time + "sm";
        }
        File file = new File(IM_BACK_PATH + time);
        if (file.exists()) {//判断文件是否存在
            if (file.isDirectory()) {//如果是文件夹
                File[] files = file.listFiles(); //声明目录下所有的文件 files[];
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete(); //删除子文件
                    }
                    // The directory is removed only when it had children; an empty directory stays
                    // in place.
                    file.delete();
                }
                return;
            }
        }
    }

    public static boolean reSetNameImage(String chatId, String time, boolean isHaveSM) {
        if (isHaveSM) {
            time = time + "sm";
        }
        // Creates the directory if it is absent, so for a new key listFiles finds nothing and the
        // method returns false.
        File savePath = new File(IM_BACK_PATH + time);
        if (!savePath.exists()) {
            savePath.mkdirs();
        }
        File destFile = null;
        if (savePath.isDirectory()) {//如果是文件夹
            File[] files = savePath.listFiles(); //声明目录下所有的文件 files[];
            if (files.length > 0) {
                // Takes whichever entry listFiles returns first; saveImage and copyFile leave one
                // file per directory, and that file is the one renamed.
                destFile = files[0];
                destFile.renameTo(new File(savePath, chatId + ".jpg"));
            }
        }
        // True whenever a file was found, whatever renameTo returned.
        return destFile != null && !TextUtils.isEmpty(destFile.getAbsolutePath());
    }

    /**
     * 异步删除 清除聊天背景
     *
     * @param time
     */
    public static void deleteLocalImBg(final String time, final boolean isHaveSecurity) {
        // Runs the deletion on the disk I/O executor; the method returns before the files are
        // gone.
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                deleteFile(time, isHaveSecurity);
            }
        });
    }

    public static void copyFileDio(String orginPath, String time, boolean isHaveSecurityMode) {
        // Passes no chat id, so the target file is named im.jpg.
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                copyFile(orginPath, time, isHaveSecurityMode, null);
            }
        });
    }

    public static void copyFileDio(String orginPath, String time, boolean isHaveSecurityMode, String chatId) {
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                copyFile(orginPath, time, isHaveSecurityMode, chatId);
            }
        });
    }

    public static String copyFile(String oldPath, String time, boolean isHaveSecurityMode, String chatId) {
        File filePic = new File(oldPath);
        // A missing path, a directory or an unreadable file returns an empty string, as does an
        // IOException during the copy; callers check for "" and not for null.
        if (!filePic.isFile())
            return "";
        if (!filePic.canRead())
            return "";
        if (isHaveSecurityMode) {
            time = time + "sm";
        }
        File savePath = new File(IM_BACK_PATH + time);
        // Clears files left by an earlier copy or save under the same key before writing.
        deleteFile(savePath);//删除之前的
        if (!savePath.exists()) {
            savePath.mkdirs();
        }
        String fileName = TextUtils.isEmpty(chatId) ? "im" + ".jpg" : chatId + ".jpg";
        File file = new File(savePath, fileName);
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(oldPath);
            out = new FileOutputStream(file);
            //创建字节数组
            byte[] bytes = new byte[1024];
            int len = 0;
            // Copies in 1 KB chunks until read signals the end of the stream.
            while ((len = in.read(bytes)) > 0) {
                out.write(bytes, 0, len);
            }
            // Returns the copy's absolute path; the finally block then closes the output before
            // the input.
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isGIF(File gif) {
        // A gif extension is accepted without opening the file; for any other name, the first
        // three bytes are compared with the signature.
        if ("gif".equals(MimeTypeMap.getFileExtensionFromUrl(gif.getAbsolutePath())))
            return true;
        try (FileInputStream inputStream = new FileInputStream(gif)) {
            byte[] header = new byte[3];//一般前三字节就可以判断是否为gif文件
            // Bytes left unfilled by a short read stay zero, so files under three bytes fail the
            // comparison.
            inputStream.read(header, 0, 3);
            return "GIF".equalsIgnoreCase(new String(header, StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            // Any read error, including a missing file, is reported as not a GIF.
            return false;
        }
    }
}
