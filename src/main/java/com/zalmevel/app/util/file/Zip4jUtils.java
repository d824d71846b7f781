/*
 * Writes a zip of a directory tree, or of a single file, using java.util.zip. packageZip first
 * prepares the target by creating its parent and deleting any old zip. The add method then walks
 * the tree recursively. It writes an entry ending in a slash for each directory and calls addFile
 * to stream each file's bytes into its own entry.
 */
package com.zalmevel.app.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a directory into a zip file.
 */
public class Zip4jUtils {

    private Zip4jUtils() {
    }

    /**
     * Zips every file under srcDir (paths relative to srcDir) into zipFilePath, replacing an
     * existing zip. A zip file lying inside srcDir is skipped.
     */
    public static void packageZip(String srcDir, String zipFilePath) throws IOException {
        File src = new File(srcDir);
        if (!src.exists()) {
            throw new IOException("no such directory: " + srcDir);
        }
        File zip = new File(zipFilePath);
        File parent = zip.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (zip.exists()) {
            zip.delete();
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            if (src.isDirectory()) {
                // The target's canonical path lets add skip the zip being written when it lies
                // inside srcDir. Entry names start with an empty prefix, so srcDir/a/b.txt is
                // stored as a/b.txt.
                add(out, src, "", zip.getCanonicalFile());
            } else {
                // A plain file is stored alone, under its own name.
                addFile(out, src, src.getName());
            }
        } finally {
            out.close();
        }
    }

    private static void add(ZipOutputStream out, File dir, String prefix, File zip) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null when the directory cannot be read; that subtree is then left out
        // without an error.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                add(out, file, name + "/", zip);
            } else if (!file.getCanonicalFile().equals(zip)) {
                addFile(out, file, name);
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
