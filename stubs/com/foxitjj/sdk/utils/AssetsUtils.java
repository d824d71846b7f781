// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: copies an asset
// file or folder out of the APK.
package com.foxitjj.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtils {
    /**
     * Copies the asset (a file, or a folder with everything below it) to newPath.
     *
     * @return false when the asset is missing or a write fails
     */
    public static boolean copyFilesFromAssets(Context context, String oldPath, String newPath) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(oldPath);
            if (names != null && names.length > 0) {
                File dir = new File(newPath);
                if (!dir.exists() && !dir.mkdirs()) {
                    return false;
                }
                boolean ok = true;
                for (String name : names) {
                    ok &= copyFilesFromAssets(context, oldPath + "/" + name, newPath + "/" + name);
                }
                return ok;
            }
            File target = new File(newPath);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            try (InputStream in = assets.open(oldPath); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
