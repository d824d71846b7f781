/*
 * Copies a file's bytes, chunkSize at a time, into files named part_0, part_1 and so on inside a
 * folder under the app cache, and later lists those files back in numeric order. Both methods
 * derive the folder from the file's name, length and last-modified time. The lister therefore
 * finds pieces only while the source file is unchanged; a file edited after splitting maps to a
 * different folder. Splitting first removes older pieces in that folder, and removes the folder
 * again when a read or write fails.
 */
package com.zalmevel.app.util.utils;

import com.zalmevel.app.util.file.FilePathType;
import com.zalmevel.app.util.log.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Splits a file into numbered pieces for chunked upload. The pieces of a file live in their own
 * folder under the app cache ("chunks/<name>-<length>-<modified>/part_<n>").
 */
public class FileCutUtils {
    private static final String TAG = "FileCutUtils";
    private static final String PART_PREFIX = "part_";

    private static class Holder {
        private static final FileCutUtils INSTANCE = new FileCutUtils();
    }

    public static FileCutUtils getInstance() {
        return Holder.INSTANCE;
    }

    private FileCutUtils() {
    }

    private File chunkDir(File file) {
        // Characters other than letters, digits, dot, underscore and dash become '_'; for example,
        // "a b.txt" of 10 bytes gives "a_b.txt-10-" followed by its modified time.
        String name = file.getName().replaceAll("[^A-Za-z0-9._-]", "_") + "-" + file.length() + "-" + file.lastModified();
        return new File(FilePathType.AppExCachePath + File.separator + "chunks", name);
    }

    /** Cuts the file into pieces of chunkSize bytes (the last one may be shorter). */
    public void getSplitFile(File file, long chunkSize) {
        if (file == null || !file.isFile() || chunkSize <= 0) {
            return;
        }
        File dir = chunkDir(file);
        // Clearing first keeps pieces from an earlier split with a larger chunk size from mixing
        // with the new ones.
        deleteDir(dir);
        if (!dir.mkdirs()) {
            AppLog.e(TAG, "cannot create " + dir);
            return;
        }
        byte[] buffer = new byte[64 * 1024];
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(file, "r");
            long length = file.length();
            int index = 0;
            // Example: length 10 and chunkSize 4 give part_0 and part_1 of 4 bytes each and part_2
            // of 2 bytes.
            for (long offset = 0; offset < length; offset += chunkSize, index++) {
                long remaining = Math.min(chunkSize, length - offset);
                OutputStream out = new FileOutputStream(new File(dir, PART_PREFIX + index));
                try {
                    while (remaining > 0) {
                        // The cast cannot overflow because the count never exceeds the 64 KB
                        // buffer. A negative result means the file ended early, and the piece
                        // stays shorter.
                        int n = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                        if (n < 0) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        remaining -= n;
                    }
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            AppLog.e(TAG, "split failed: " + e.getMessage());
            deleteDir(dir);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The pieces of the file at the path, in order; empty when it was not split. */
    public List<File> getLittlefilelist(String filePath) {
        List<File> list = new ArrayList<>();
        if (filePath == null) {
            return list;
        }
        File[] parts = chunkDir(new File(filePath)).listFiles();
        if (parts == null) {
            return list;
        }
        list.addAll(Arrays.asList(parts));
        list.sort(new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Names that are not part_ followed by a number sort last, because index gives
                // them Integer.MAX_VALUE.
                return Integer.compare(index(a), index(b));
            }
        });
        return list;
    }

    private static int index(File part) {
        try {
            return Integer.parseInt(part.getName().substring(PART_PREFIX.length()));
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }
}
