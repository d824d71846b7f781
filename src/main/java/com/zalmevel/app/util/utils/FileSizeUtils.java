/*
 * Measures a file or a directory tree in bytes and reports the total either as a unit-suffixed
 * string or as a double in a chosen unit. Both public entry points use isDirectory to choose
 * between the recursive directory walk and the single-file read. They then pass the byte count to
 * an overloaded FormetFileSize. Exceptions thrown while measuring are caught and logged before the
 * count is assigned, so the caller sees "0B" or 0.0 rather than an exception.
 */
package com.zalmevel.app.util.utils;

import com.zalmevel.app.util.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 获取单个文件或多个文件大小
 */
public class FileSizeUtils {

    /**
     * 调用此方法自动计算指定文件或指定文件夹的大小,自动换算格式
     *
     * @param filePath 文件路径（如：/sdcard/test/1.amr 或 /sdcard/test/）
     * @return 计算好的带B、KB、MB、GB的单位
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getFileSizes(file);
            } else {
                // A path that is neither a directory nor an existing file ends up here, and
                // getFileSize then creates it as an empty file and reports 0.
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e("获取文件大小", "获取失败!");
        }
        return FormetFileSize(blockSize);
    }

    /**
     * These codes choose the divisor in the two-argument FormetFileSize; any other value returns
     * 0.0.
     */
    public static final int SIZETYPE_B = 1;//获取文件大小单位为B的double值
    public static final int SIZETYPE_KB = 2;//获取文件大小单位为KB的double值
    public static final int SIZETYPE_MB = 3;//获取文件大小单位为MB的double值
    public static final int SIZETYPE_GB = 4;//获取文件大小单位为GB的double值

    /**
     * 调用此方法计算指定文件或指定文件夹的大小,按指定的单位返回
     *
     * @param filePath 文件路径（如：/sdcard/test/1.amr 或 /sdcard/test/）
     * @param sizeType 单位类型，见 SIZETYPE_B、SIZETYPE_KB、SIZETYPE_MB、SIZETYPE_GB
     * @return 按指定单位换算后的大小
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getFileSizes(file);
            } else {
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e("获取文件大小", "获取失败!");
        }
        return FormetFileSize(blockSize, sizeType);
    }

    /**
     * 获取指定文件大小（使用InputStream）
     * 文件不存在时创建该文件并返回0
     */
    private static long getFileSize(File file) {
        long size = 0;
        // The size is read from the stream's channel. An open or read failure is only printed, so
        // the size stays 0.
        if (file.exists()) {

            try {
                FileInputStream fis = new FileInputStream(file);
                try {
                    size = fis.getChannel().size();
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Creating the missing file is a side effect of measuring it. If the parent
                // directory does not exist, createNewFile throws, and that exception is only
                // printed.
                file.createNewFile();
                AppLog.e("获取文件大小", "文件不存在!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * 获取指定文件夹大小
     */
    private static long getFileSizes(File f) throws Exception {
        long size = 0;
        // listFiles() can return null for an unreadable directory. Such a directory counts as
        // size 0.
        File flist[] = f.listFiles();
        if (flist == null) {
            return size;
        }
        // Directories recurse and files are measured, so the long total is the sum over every file
        // below f at any depth.
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSizes(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }


    /**
     * 转换文件大小
     *
     * @return B/KB/MB/GB
     */
    public static String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero is handled on its own because the "#.00" pattern has no required integer digit and
        // would print ".00B".
        if (fileS == 0) {
            fileSizeString = "0B";
            return fileSizeString;
        }
        // Each branch divides by the unit just below the next threshold. For example, 1536 bytes
        // is under 1048576, so it prints 1536/1024 as "1.50KB", while 512 bytes prints as
        // "512.00B".
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 转换文件大小,指定转换的类型
     */
    private static double FormetFileSize(long fileS, int sizeType) {
        // US symbols keep the decimal separator a dot, so Double.valueOf can parse the text; under
        // a comma-decimal default locale the parse would throw NumberFormatException. Formatting
        // and then parsing rounds to two decimals, so 1500000 bytes in MB (1.4305...) comes back
        // as 1.43.
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        double fileSizeLong = 0;
        switch (sizeType) {
            case SIZETYPE_B:
                fileSizeLong = Double.valueOf(df.format((double) fileS));
                break;
            case SIZETYPE_KB:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
                break;
            case SIZETYPE_MB:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
                break;
            case SIZETYPE_GB:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));
                break;
            // An unknown size type skips every case and leaves the result at 0.0.
            default:
                break;
        }
        return fileSizeLong;
    }
}
