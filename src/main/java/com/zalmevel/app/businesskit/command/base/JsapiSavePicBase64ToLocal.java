/*
 * Handles the savePicBase64ToLocal call. It decodes base64Data into a file under
 * FilePathType.JsApiDownloadPath and refuses names that resolve outside that directory. When
 * saveToAlbum is "1" it also inserts the image into the media store. It replies with successFile
 * set to the saved file's absolute path. Blob data alone gets no reply, and no data at all gets an
 * error reply.
 */
package com.zalmevel.app.businesskit.command.base;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ImageUtils;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.file.FilePathType;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 *@description Base64图片保存到本地
 *@注意事项 请先检查权限
 */

public class JsapiSavePicBase64ToLocal implements WebProCommand {
    @Override
    public void execute(FragmentActivity activity, View contentView, JSONObject getFromWebJson, CallBackFunction dataCallBack) throws Exception {
        String base64Data = Utils.getDataFromJson(getFromWebJson,"base64Data");//base64图片
        String fileName = Utils.getDataFromJson(getFromWebJson,"fileName");//图片名称
        String blobData = Utils.getDataFromJson(getFromWebJson,"blobData");//图片对于的blob对象
        String saveToLocal = Utils.getDataFromJson(getFromWebJson,"saveToAlbum");//是否保存到系统相册-1保存-0不保存
        String callbackData = Utils.getDataFromJson(getFromWebJson,"data");//前端回调标识

        if (StringUtil.isNotEmpty(base64Data)) {
            String directory = FilePathType.JsApiDownloadPath;
            File dirFile = new File(directory);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // A missing name gets a generated uid plus ".png".
            if (StringUtil.isEmpty(fileName)){
                fileName = StringUtil.getUid() + ".png";
            }
            File gifFile = new File(directory, fileName);
            // Canonical paths resolve ".." and symbolic links, so a name like "../x.png" resolves
            // outside the directory and is refused with the error reply.
            if (!isInsideDirectory(dirFile, gifFile)) {
                dataCallBack.onCallBack(AppJsonUtils.getErrorObject("保存文件失败").toString());
                return;
            }
            File success = AppFileUtils.base64ToFile(gifFile.getAbsolutePath(),base64Data);
            String successFile = null;
            // A file that exists but is empty counts as a failed decode.
            if (success != null && success.exists() && success.length() > 0) {
                //存在且大于0KB
                if(saveToLocal.equals("1")){//是否保存到本地图库
                    Bitmap bitmap = ImageUtils.getBitmap(success);
                    // saved as a JPEG entry: a media store may refuse the wildcard type image/* that
                    // ImageUtils.save2Album names
                    MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, fileName, null);
                }

                successFile = success.getAbsolutePath();
                JSONObject successJson = AppJsonUtils.getSuccessObject();
                successJson.put("successFile",successFile);
                dataCallBack.onCallBack(successJson.toString());
            }else{
                dataCallBack.onCallBack(AppJsonUtils.getErrorObject("保存文件失败").toString());
            }

        } else if (StringUtil.isNotEmpty(blobData)) {
            //TODO:待优化，Blob支持
        } else {
            dataCallBack.onCallBack(AppJsonUtils.getErrorObject("文件数据为空").toString());
        }
    }

    /**
     * The trailing separator stops a sibling directory from matching. For example, base "/d/dl/"
     * does not prefix "/d/dl2/a.png", while a plain "/d/dl" would. getCanonicalPath may throw
     * IOException, which propagates out of execute.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    public String name() {
        return "savePicBase64ToLocal";
    }
}
