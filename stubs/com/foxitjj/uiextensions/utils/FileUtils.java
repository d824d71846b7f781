// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: the file-name
// helper the project calls.
package com.foxitjj.uiextensions.utils;

import java.io.File;

public class FileUtils {
    /** The extension of the file with its dot (".pdf"), "" when it has none. */
    public static String getSuffixFile(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }
}
