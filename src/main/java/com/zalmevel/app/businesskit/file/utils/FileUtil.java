package com.zalmevel.app.businesskit.file.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevel.app.businesskit.file.bean.FileInfo;
import com.zalmevel.app.imlib.utils.ResourcesUtils;

import java.io.File;
import java.util.Locale;

/**
 * File helpers of the file screens: the icon of a file type, a picked file as a FileInfo, and
 * whether a file can be turned into a cooperative (online) document.
 */
public class FileUtil {

    /** Extensions that the cooperative document service can import. */
    private static final String[] COOPERATE_DOC_TYPES = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "pdf"};

    private FileUtil() {
    }

    /**
     * @return the drawable that stands for the file's type, chosen by the extension of its name
     */
    public static int getFileTypeImageId(Context context, String fileName) {
        return ResourcesUtils.getFileIconByName(fileName);
    }

    /**
     * @return name, path, size and last-modified time of the file
     */
    public static FileInfo getFileInfoFromFile(File file) {
        return new FileInfo(file.getName(), file.getAbsolutePath(), file.length(), file.lastModified());
    }

    public static boolean isSupportToCooperateDoc(String fileName) {
        if (TextUtils.isEmpty(fileName) || fileName.lastIndexOf('.') < 0) {
            return false;
        }
        String suffix = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (String type : COOPERATE_DOC_TYPES) {
            if (type.equals(suffix)) {
                return true;
            }
        }
        return false;
    }
}
