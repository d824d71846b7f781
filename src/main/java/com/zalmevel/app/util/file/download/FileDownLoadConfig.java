/*
 * Holds the settings for one file download and works out where the file is saved. getInstance
 * hands out one shared instance, and getCleanInstance resets that same object, so each caller that
 * starts a download overwrites the previous settings. The path methods take the name from fileName
 * or, when it is empty, from the filename, fileName or FileName query parameter of downLoadUrl.
 * They URL-decode it, keep its last path segment and fall back to a random UUID, then prefix
 * saveDirPath or the loaded-files folder built from the static inLoadedFilesPath and loadedDirId.
 * hasLoadedInChat applies the same name rules to check for a non-empty file in a given
 * loaded-files folder.
 */
package com.zalmevel.app.util.file.download;

import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;
import com.zalmevel.app.util.file.FilePathType;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class FileDownLoadConfig {
    /**
     * When true, getAbsulteFilePath and getDirPath use the loaded-files folder instead of
     * saveDirPath.
     */
    public boolean isInLoadedFiles;
    /**
     * Static, so it is shared by every instance and read by the static hasLoadedInChat as well.
     */
    public static String inLoadedFilesPath = FilePathType.LoadedFilesPathForFileMessage;
    /**
     * Optional sub-folder under inLoadedFilesPath; when empty, getLoadedFilePath returns
     * inLoadedFilesPath as it stands, without adding a separator.
     */
    public static String loadedDirId;
    public long fileLength;
    public int autoOpen;
    public int unzip;
    public String fileVer;
    /**
     * getAbsulteFilePath appends the file name to this value directly, with no separator added
     * between them.
     */
    public String saveDirPath = FilePathType.FileDownLoadDefaultPath;
    public String downLoadUrl;
    public String fileName;
    public String saveFilePath;
    public String method; // 下载文件接口的请求方式
    public JSONObject downloadParam;
    public JSONObject downloadHeader;
    public int fileStatus = 0;
    public String fileId;

    public FileDownLoadConfig() {
    }

    private static final class InstanceHolder {

        private static final FileDownLoadConfig INSTANCE = new FileDownLoadConfig();
    }

    /**
     * The holder class is initialized on the first call, so the instance is created then and every
     * caller receives the same object.
     */
    public static FileDownLoadConfig getInstance() {
        return FileDownLoadConfig.InstanceHolder.INSTANCE;
    }

    /**
     * Resets and returns the shared instance rather than a new object, so anyone still holding it
     * sees the cleared fields too.
     */
    public static FileDownLoadConfig getCleanInstance() {
        FileDownLoadConfig config = FileDownLoadConfig.getInstance();
        config.reset();
        return config;
    }

    /**
     * Also clears the static inLoadedFilesPath and loadedDirId, which hasLoadedInChat and
     * getLoadedFilePath read. Method, autoOpen, unzip, downloadParam and downloadHeader return to
     * their initial values; fileVer is kept from the last use.
     */
    private void reset() {
        downLoadUrl = "";
        saveDirPath = FilePathType.FileDownLoadDefaultPath;
        fileName = "";
        saveFilePath = "";
        isInLoadedFiles = false;
        inLoadedFilesPath = FilePathType.LoadedFilesPathForFileMessage;
        loadedDirId = "";
        fileLength = 0;
        fileStatus = 0;
        fileId = "";
        method = null;
        downloadParam = null;
        downloadHeader = null;
        autoOpen = 0;
        unzip = 0;
    }

    public String getAbsulteFilePath() {
        // The resolved name is written back to fileName, so later calls reuse it, including a
        // random UUID chosen here, which keeps the path stable across calls.
        if (StringUtils.isEmpty(fileName))
            fileName = getRequestParameterForUrl(downLoadUrl,
                    "filename");
        if (StringUtils.isEmpty(fileName))
            fileName = getRequestParameterForUrl(downLoadUrl,
                    "fileName");
        if (StringUtils.isEmpty(fileName))
            fileName = getRequestParameterForUrl(downLoadUrl, "FileName");

        // Example: a URL ending in ?fileName=docs%2Fa.pdf yields docs%2Fa.pdf, which decodes to
        // docs/a.pdf, and toFileName then keeps a.pdf. A malformed % sequence makes decode throw;
        // that is only printed, and the name stays undecoded.
        if (!StringUtils.isEmpty(fileName)) {
            try
            {
                fileName = java.net.URLDecoder.decode(fileName, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        fileName = toFileName(fileName);

        // A name that was missing, or that toFileName reduced to empty (a trailing slash, "." or
        // ".."), becomes a UUID with no extension.
        if (StringUtils.isEmpty(fileName)) {
            fileName = UUID.randomUUID().toString();
        }

        if (isInLoadedFiles) {
            return getLoadedFilePath() + fileName;
        } else {
            return saveDirPath + fileName;
        }

    }

    /**
     * Works only on its arguments and the static inLoadedFilesPath, with no UUID fallback: a name
     * that cannot be resolved returns false.
     */
    public static boolean hasLoadedInChat(String downLoadUrl,
                                          String fileNameConfigParam, String dirId) {
        String fileNameObj = fileNameConfigParam;
        if (StringUtils.isEmpty(fileNameObj))
            fileNameObj = getRequestParameterForUrl(downLoadUrl, "filename");
        if (StringUtils.isEmpty(fileNameObj))
            fileNameObj = getRequestParameterForUrl(downLoadUrl, "fileName");
        if (StringUtils.isEmpty(fileNameObj))
            fileNameObj = getRequestParameterForUrl(downLoadUrl, "FileName");

        if (!StringUtils.isEmpty(fileNameObj)) {
            try
            {
                fileNameObj = java.net.URLDecoder.decode(fileNameObj, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String fileName = toFileName(fileNameObj);

        if (!TextUtils.isEmpty(fileName)) {
            File binFile = new File(inLoadedFilesPath + File.separator + dirId + File.separator + fileName);
            if (binFile != null && binFile.exists()) {
                // A file that exists but has length 0 counts as not loaded.
                if (binFile.length() > 0)
                    return true;
                else
                    return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same name resolution as getAbsulteFilePath, including the write-back to fileName, but the
     * result always lies in the temp folder whatever isInLoadedFiles says.
     */
    public String getLoadedTempFilePath() {
        if (StringUtils.isEmpty(fileName))
            fileName = getRequestParameterForUrl(downLoadUrl,
                    "filename");
        if (StringUtils.isEmpty(fileName))
            fileName = getRequestParameterForUrl(downLoadUrl,
                    "fileName");
        if (StringUtils.isEmpty(fileName))
            fileName = getRequestParameterForUrl(downLoadUrl, "FileName");

        if (!StringUtils.isEmpty(fileName)) {
            try
            {
                fileName = java.net.URLDecoder.decode(fileName, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        fileName = toFileName(fileName);

        if (StringUtils.isEmpty(fileName)) {
            fileName = UUID.randomUUID().toString();
        }

        return FilePathType.LoadedFilesTempPaths + fileName;
    }

    public String getLoadedTempDirPath() {
        return FilePathType.LoadedFilesTempPaths;
    }

    /**
     * Gives the directory part that getAbsulteFilePath uses, chosen by the same isInLoadedFiles
     * test.
     */
    public String getDirPath() {
        if (isInLoadedFiles) {
            return getLoadedFilePath();
        }
        return saveDirPath;
    }

    /**
     * With loadedDirId "abc" the result is inLoadedFilesPath, separator, abc, separator, ready for
     * a name to be appended.
     */
    private static String getLoadedFilePath() {
        if (!StringUtils.isEmpty(loadedDirId))
            return inLoadedFilesPath + File.separator + loadedDirId + File.separator;
        else
            return inLoadedFilesPath;
    }

    /**
     * Keeps the text after the last '/' or '\'; with neither present, lastIndexOf gives -1, so the
     * whole string is kept. Example: x\y/z.pdf gives z.pdf; null stays null.
     */
    private static String toFileName(String name) {
        if (name == null) return null;
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(base) || "..".equals(base)) return "";
        return base;
    }

    /**
     * Parses everything after the first '?', or the whole string when there is none, since indexOf
     * returns -1. Returns null for an absent key and the first, still-encoded value for a repeated
     * key.
     */
    public static String getRequestParameterForUrl(String url, String param)
    {
        if (url == null) return "";
        String urlParam = url.substring(url.indexOf("?") + 1);
        Map<String, List<String>> parameters = parseRequestQuerys(urlParam);
        return parameters.get(param) == null ? null : parameters.get(param)
                .get(0);
    }

    public static Map<String, List<String>> parseRequestQuerys(String urlParam)
    {
        Map<String, List<String>> map = new HashMap();
        // Exceptions are printed, and the pairs parsed so far are returned; a null urlParam gives
        // an empty map.
        try
        {
            for (String qp : urlParam.split("&"))
            {
                // Limit 2 keeps further '=' inside the value, so a=b=c maps a to b=c. An item
                // without '=' is skipped, and a= maps a to the empty string.
                String[] tmp = qp.split("=", 2);
                if ((tmp != null) && (tmp.length == 2))
                {
                    List<String> lst = (List) map.get(tmp[0]);
                    if (lst == null)
                    {
                        lst = new ArrayList();
                    }
                    // Values for a repeated key keep their query order, which is why callers take
                    // get(0).
                    lst.add(tmp[1]);
                    map.put(tmp[0], lst);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Each constant carries a code string "1", "2" or "3". The static-resource fields are mutable
     * on the shared constants, so a value set through one reference is seen by every user of that
     * constant.
     */
    public enum DownLoadPermissionType
    {
        NO_LOGIN_DOWNLOAD("1"),
        LOGIN_DOWNLOAD("2"),
        PERMISSION_DOWNLOAD("3");

        String persmissionType;
        boolean isStaticResource;
        String staticResourceName;

        public String getStaticResourceName() {
            return staticResourceName;
        }

        public void setStaticResourceName(String staticResourceName) {
            this.staticResourceName = staticResourceName;
        }

        DownLoadPermissionType(String value) {
            this.persmissionType = value;
        }

        public boolean isStaticRes() {
            return isStaticResource;
        }

        public void setStaticRes(boolean isStaticResource) {
            this.isStaticResource = isStaticResource;
        }

        public String getPersmissionType() {
            return persmissionType;
        }
    }
}
