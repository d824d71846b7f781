/*
 * Sends face images to the server and reports each outcome as a string: an empty string means
 * success, and any other value is a message to show the user. vertifyFace uploads two files one
 * after the other to the shared file-upload endpoint, then posts both file ids as JSON to the
 * verify endpoint. collectFace uploads one file and passes its id as a query parameter to the
 * collect endpoint. Each step must succeed before the next one runs, so the first failing upload
 * or check ends the call with its own message.
 */
package com.zalmevel.library.mlkitface.utils;

import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.Utils;

import java.io.File;

import org.json.JSONObject;

public class FaceUtil {

    /**
     * The verify request is sent only after both uploads have produced a non-empty file id. The
     * first file's id goes under bestImageId and the second's under envImageId.
     */
    public static String vertifyFace(File file1, File file2) {
        String fileId1 = "";
        String fileId2 = "";
        try {
            // The metadata params carry the file's real byte length and modification time, while
            // the part name and display name are fixed to 1 and 1.png whatever the file is
            // actually called.
            JSONObject result1 = EmOkHttp.post()
                    .url(NewAPIConst.fileUploadApi)
                    .addParams("module", "em")
                    .addParams("size", String.valueOf(file1.length()))
                    .addParams("name", "1.png")
                    .addParams("lastModified", String.valueOf(file1.lastModified()))
                    .addFile("file", "1", file1)
                    .build()
                    .executeReturnJson();
            // Success is judged only by the reply's code field being the string 200. Otherwise the
            // server's message field is appended after the localized upload-failed text, separated
            // by a comma and a space.
            if (!"200".equals(Utils.getDataFromJson(result1, "code"))) {
                return LanguageUtil.getTextFromId("208399", "上传失败") + ", " + Utils.getDataFromJson(result1, "message");
            }
            JSONObject data = Utils.getJSONFromJson(result1, "data");
            fileId1 = Utils.getDataFromJson(data, "fileid");
            // A 200 reply that has no fileid under data still stops the call here, with the
            // empty-attachment-id text.
            if (StringUtil.isEmpty(fileId1)){
                return LanguageUtil.getTextFromId("208614", "附件id为空");
            }
        } catch (Exception e) {
            // Any exception thrown while uploading or reading the reply gives the plain
            // upload-failed text, without a server message.
            e.printStackTrace();
            return LanguageUtil.getTextFromId("208399", "上传失败");
        }

        // Mirrors the first upload, with part name 2 and display name 2.png.
        try {
            JSONObject result2 = EmOkHttp.post()
                    .url(NewAPIConst.fileUploadApi)
                    .addParams("module", "em")
                    .addParams("size", String.valueOf(file2.length()))
                    .addParams("name", "2.png")
                    .addParams("lastModified", String.valueOf(file2.lastModified()))
                    .addFile("file", "2", file2)
                    .build()
                    .executeReturnJson();
            if (!"200".equals(Utils.getDataFromJson(result2, "code"))) {
                return LanguageUtil.getTextFromId("208399", "上传失败") + ", " + Utils.getDataFromJson(result2, "message");
            }
            JSONObject data = Utils.getJSONFromJson(result2, "data");
            fileId2 = Utils.getDataFromJson(data, "fileid");
            if (StringUtil.isEmpty(fileId2)){
                return LanguageUtil.getTextFromId("208614", "附件id为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return LanguageUtil.getTextFromId("208399", "上传失败");
        }
        // Returned by the catch below, so an exception in the verify step yields failed.
        String errorMsg = "failed";
        try {
            JSONObject params = new JSONObject();
            params.put("bestImageId", fileId1);
            params.put("envImageId", fileId2);
            params.put("delta", System.currentTimeMillis());
            JSONObject response = EmOkHttp.postJson()
                    .url(NewAPIConst.verifyFaceApi)
                    .content(params.toString())
                    .build()
                    .executeReturnJson();

            if ("200".equals(Utils.getDataFromJson(response, "code"))) {
                return "";
            } else {
                // The error text is looked up first under msg, then under error; if both are
                // empty, the generic failed string is returned.
                errorMsg = Utils.getDataFromJson(response, "msg");
                if (StringUtil.isEmpty(errorMsg)) {
                    errorMsg = Utils.getDataFromJson(response, "error");
                }
                return StringUtil.isEmpty(errorMsg) ? "failed" : errorMsg;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return errorMsg;
        }
    }

    /**
     * Uploads one image and registers its file id with the collect endpoint. As in vertifyFace,
     * an exception during upload ends the call with an upload-failed text.
     */
    public static String collectFace(File file1){
        String fileId1 = "";
        try {
            JSONObject result1 = EmOkHttp.post()
                    .url(NewAPIConst.fileUploadApi)
                    .addParams("module", "em")
                    .addParams("size", String.valueOf(file1.length()))
                    .addParams("name", "1.png")
                    .addParams("lastModified", String.valueOf(file1.lastModified()))
                    .addFile("file", "1", file1)
                    .build()
                    .executeReturnJson();
            if (!"200".equals(Utils.getDataFromJson(result1, "code"))) {
                return LanguageUtil.getTextFromId("208399", "上传失败") + ", " + Utils.getDataFromJson(result1, "message");
            }
            JSONObject data = Utils.getJSONFromJson(result1, "data");
            fileId1 = Utils.getDataFromJson(data, "fileid");
        } catch (Exception e) {
            e.printStackTrace();
            return LanguageUtil.getTextFromId("208399", "上传失败");
        }
        // Unlike in vertifyFace, this empty-id check sits outside the try, so it runs only once
        // the upload reply has been read without an exception.
        if (StringUtil.isEmpty(fileId1)){
            return LanguageUtil.getTextFromId("208614", "附件id为空");
        }
        try {
            // The collect call is a GET that carries the file id as the photoId parameter, not a
            // JSON body.
            JSONObject result = EmOkHttp.get()
                    .url(NewAPIConst.collectFaceApi)
                    .addParams("photoId", fileId1)
                    .build()
                    .executeReturnJson();
            if ("200".equals(Utils.getDataFromJson(result, "code"))) {
                return "";
            } else {
                // On a non-200 reply, the collection-failed text is followed by a space and the
                // reply's msg field.
                return LanguageUtil.getTextFromId("121238","采集失败") + " " +Utils.getDataFromJson(result,"msg");
            }
        }  catch (Exception e){
            // An exception here returns the untranslated string failed, not a localized text.
            e.printStackTrace();
            return "failed";
        }
    }

}
