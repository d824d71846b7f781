/*
 * Caches ukey seal data per seal SN in two layers: a static in-memory map of model lists, and
 * files in an app-private directory holding the decoded bytes. savaCache writes to both layers.
 * getAssignCache reads memory first and then disk, and a disk hit is added back into memory. Disk
 * file names are the key followed directly by the seal file name, and both lookup and deletion
 * rely on that naming.
 */
package com.elnevel.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnevel.bean.UkeyModel;
import com.zalmevel.app.util.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.util.encoders.Base64;

/**
 * ukey 图片缓存加载管理者，内部及磁盘分开处理逻辑
 */

public class QysCacheManager {


    /**
     * Each list holds the models saved for one seal SN, in insertion order and without duplicates;
     * nothing in this class removes entries.
     */
    private static Map<String, List<UkeyModel>> mCacheMap = new HashMap<>();

    private QysCacheManager() {
    }


    /**
     * 读取传入的key 对应的所有值
     * <p>
     * 该key为印章的SN 作唯一值
     */
    public static List<UkeyModel> loadUkeyMemoryCache(String key) {
        return mCacheMap.get(key);
    }

    /**
     * 缓存存储
     *
     * @param key       印章SN
     * @param ukeyModel 要缓存的印章数据
     */
    public static void savaCache(Context context, String key, UkeyModel ukeyModel) {
        //同步内存
        savaUkeyMemoryCache(key, ukeyModel);
        // Memory keeps the Base64 text, while the disk file gets the decoded raw bytes, which
        // loadUkeyDiskCache encodes again when it reads them.
        byte[] Ukeydata = Base64.decode(ukeyModel.getSealBase64());

        //同步磁盘
        saveUkeyDiskCache(context, key, ukeyModel.getSealFileName(), Ukeydata);
    }

    /**
     * 内存缓存添加
     *
     * @param key 印章SN 作唯一值
     */
    public static void savaUkeyMemoryCache(String key, UkeyModel ukeyModel) {
        List<UkeyModel> usbSealModels = mCacheMap.get(key);
        // The first model for a key is stored as a fixed-size Arrays.asList list. Later saves
        // rebuild the list instead of adding to it, merging through a LinkedHashSet so an equal
        // model is not stored twice and the order is kept.
        if (usbSealModels == null) {
            mCacheMap.put(key, Arrays.asList(ukeyModel));
        } else {
            LinkedHashSet<UkeyModel> sets = new LinkedHashSet<UkeyModel>();
            sets.addAll(usbSealModels);
            sets.add(ukeyModel);
            mCacheMap.put(key, new ArrayList<UkeyModel>(sets));
        }
    }

    /**
     * 优先读取内存，其次读取磁盘，都不存在时返回 null
     *
     * @param sealFileLength ukey文件的长度
     */
    public static UkeyModel getAssignCache(Context context, String key, String urlAlreadyToSave, int sealFileLength) {
        UkeyModel ukeyModel = null;
        List<UkeyModel> ukeyModels = loadUkeyMemoryCache(key);
        if (ukeyModels != null && !ukeyModels.isEmpty()) {
            for (int i = 0; i < ukeyModels.size(); i++) {
                // A memory hit needs only a matching file name; sealFileLength is checked only on
                // the disk path.
                if (TextUtils.equals(ukeyModels.get(i).getSealFileName(), urlAlreadyToSave)) {

                    ukeyModel = ukeyModels.get(i);
                    return ukeyModel;
                }
            }
        }
        //说明内存里面没有，需要直接去读磁盘
        ukeyModel = loadUkeyDiskCache(context, key, urlAlreadyToSave, sealFileLength);
        return ukeyModel;
    }

    /**
     * 磁盘缓存读取
     *
     * @param sealFileLength ukey文件的长度
     */
    public static UkeyModel loadUkeyDiskCache(Context context, String key, String urlAlreadyToSave, int sealFileLength) {
        File file = new File(getInternalJalteNiaPath(context));
        if (!file.isDirectory())
            return null;

        File[] files = file.listFiles();

        if (files == null || files.length == 0)
            return null;
        for (File dir : files) {
            // A file whose size differs from sealFileLength counts as a miss. For example, key SN1
            // and name a.png match the file SN1a.png, and substring(key.length()) gives back
            // a.png.
            if (sealFileLength == dir.length() && dir.getName().equals(key + urlAlreadyToSave)) {
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(dir);
                    // The file is read in one read call sized by available(), and the number of
                    // bytes read becomes the model's length.
                    int len = inputStream.available();
                    byte[] sealdata = new byte[len];
                    int count = inputStream.read(sealdata);
                    UkeyModel shouQUanUsbSeal = new UkeyModel();
                    shouQUanUsbSeal.setSealModel(new String(Base64.encode(sealdata)), dir.getName().substring(key.length()));
                    shouQUanUsbSeal.setSealFileLen(count);
                    // Copying the disk hit into memory lets the next getAssignCache call for it
                    // return from the map.
                    savaUkeyMemoryCache(key, shouQUanUsbSeal);
                    return shouQUanUsbSeal;

                } catch (IOException e) {
                    // An IOException is only logged; the loop goes on, and the method returns null
                    // if no other file matches.
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                }

            }
        }
        return null;
    }

    private final static String QYS_INTERNAL = "elnevel_new";

    //ukey 数据缓存到磁盘
    public static void saveUkeyDiskCache(Context context, String key, String urlAlreadyToSave, byte[] Ukeydata) {
        // A file with the same name is overwritten, and write failures are only logged.
        String filepath = getInternalJalteNiaPath(context) + File.separator + key + urlAlreadyToSave;
        File file = new File(filepath);
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);
            fos.write(Ukeydata);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * 内部存储
     */
    private static String getInternalJalteNiaPath(Context context) {
        Context mContext = context;
        File filesDir = mContext.getDir(QYS_INTERNAL, Context.MODE_PRIVATE);
        String cachepath = filesDir.getAbsolutePath();
        if (!isFileExists(cachepath)) {
            createSDDir(cachepath);
        }
        showPathTag(cachepath);
        return cachepath;
    }

    //判断文件是否存在
    private static boolean isFileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    //创建文件夹
    private static File createSDDir(String dirPath) {
        File dir = new File(dirPath);
        dir.mkdirs();
        return dir;
    }

    /**
     * 删除文件名包含该key的所有磁盘缓存文件
     */
    public static void deleteUkeyCache(Context context, String key) {
        File file = new File(getInternalJalteNiaPath(context));
        if (!file.isDirectory())
            return;

        File[] files = file.listFiles();
        for (File dir : files) {
            // Matching is by substring anywhere in the name, so key SN1 also matches files of key
            // SN12. Only disk files are removed; the memory map keeps its entries.
            if (dir.getName().contains(key)) {
                if (dir.isFile()) {
                    dir.delete(); // 删除文件
                }
            }
        }
    }

    /**
     * 打印路径
     */
    private static void showPathTag(String path) {
        AppLog.i("TAG", path, (Throwable) null);
    }
}
