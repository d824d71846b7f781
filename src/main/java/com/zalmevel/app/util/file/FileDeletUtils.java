/*
 * Prunes a directory by age. Each top-level entry is listed, sorted oldest first, and compared
 * with the current time at minute resolution. removeFileByTime deletes whole entries, directories
 * included, once their age in whole days reaches the limit. removeFileByTime2 keeps top-level
 * directories and applies the age test to their direct children instead. Deletion is recursive,
 * removing contents before their directory.
 */
package com.zalmevel.app.util.file;

import com.zalmevel.app.util.log.AppLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileDeletUtils {
    private static final String TAG = "FileDeletUtils";
    /**
     *
     * @param dirPath
     * @param day   保留xx天内的文件
     */
    public static void removeFileByTime(String dirPath,int day){
        File dirFile = new File(dirPath);
        List<File> fileList = getDirAllFile(dirFile);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date nowDate = new Date(System.currentTimeMillis());
        try {
            // The format-then-parse round trip drops seconds and milliseconds, so both timestamps
            // compare at minute precision. If parsing fails, nowDate keeps the unrounded time.
            nowDate = formatter.parse(formatter.format(new Date(System.currentTimeMillis())));
        } catch (Exception e) {
            AppLog.d(TAG,"removeFileByTime exeption e "+e.toString());
        }
        // One day is 86,400,000 ms; dividing a delta by it truncates to whole days.
        final Long oneDay = 24 * 60 * 60 * 1000L;
        for (File file :
                fileList) {
            try {
                Date modifyDate = formatter.parse(formatter.format(new Date(file.lastModified())));
                long delta = nowDate.getTime() - modifyDate.getTime();
                long deltaDays = delta/ oneDay;

                // With day 7, an entry 7 days 3 hours old gives deltaDays 7 and is deleted, while
                // one 6 days 23 hours old gives 6 and is kept. With day 0, even entries modified
                // this minute are deleted.
                if (day <= deltaDays) {
                    deleteFile(file);
                }
            } catch (Exception e){
                // Exceptions are caught per entry, so one failing file does not stop the loop.
                AppLog.d(TAG,"removeFileByTime exeption e "+e.toString());
            }
        }
    }

    /**
     *
     * @param dirPath
     * @param day   保留xx天内的文件
     */
    public static void removeFileByTime2(String dirPath,int day){
        File dirFile = new File(dirPath);
        List<File> fileList = getDirAllFile(dirFile);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date nowDate = new Date(System.currentTimeMillis());
        try {
            nowDate = formatter.parse(formatter.format(new Date(System.currentTimeMillis())));
        } catch (Exception e) {
            AppLog.d(TAG,"removeFileByTime exeption e "+e.toString());
        }
        final Long oneDay = 24 * 60 * 60 * 1000L;
        for (File file :
                fileList) {
            try {
                Date modifyDate = formatter.parse(formatter.format(new Date(file.lastModified())));
                long delta = nowDate.getTime() - modifyDate.getTime();
                long deltaDays = delta/ oneDay;
                //如果是文件夹，保留文件夹，删除文件夹下的文件
                if (file.isDirectory()){
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        File f = files[i];
                        Date fModifyDate = formatter.parse(formatter.format(new Date(f.lastModified())));
                        long mDelta = nowDate.getTime() - fModifyDate.getTime();
                        long mDeltaD = mDelta/ oneDay;
                        if (day <= mDeltaD) {
                            deleteFile(f);
                        }
                    }
                }else {

                    if (day <= deltaDays && file.exists()) {
                        deleteFile(file);
                    }
                }
            } catch (Exception e){
                AppLog.d(TAG,"removeFileByTime exeption e "+e.toString());
            }
        }
    }


    /**
     * 无论是文件夹还是文件，直接删除
     * @param targetFile
     */
    private static void deleteFile(File targetFile){
        // Children go first because File.delete only removes empty directories.
        if (targetFile.isDirectory()) {
            File[] files = targetFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
            targetFile.delete();
        } else if (targetFile.exists()) {
            targetFile.delete();
        }
    }

    /**
     * 获取文件夹下的所有文件
     * @param dirFile
     * @return
     */
    private static List<File> getDirAllFile(File dirFile){
        List<File> list = new ArrayList<>();
        File[] files = dirFile.listFiles();
        // listFiles returns null when the path is missing or not a directory, which yields an
        // empty list and no deletions.
        if (files == null) {
            return list;
        }
        for (
                File file : files) {
            list.add(file);
        }
        fileSortByTime(list);
        return list;
    }

    /**
     * 按照修改时间排序
     * @param fileList
     */
    private static void fileSortByTime(List<File> fileList){
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File u1, File u2) {
                // Long.compare avoids the overflow that casting a timestamp difference to int
                // could cause. Ascending order means the oldest entries are processed first.
                return Long.compare(u1.lastModified(), u2.lastModified());
            }
        });
    }
}
