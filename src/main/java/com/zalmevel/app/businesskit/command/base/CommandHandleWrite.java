/*
 * Serves the web page's "handleWriting" bridge call: it opens a handwriting screen, takes the
 * image path that screen returns, and either reports the local file back or uploads it. execute
 * first clears the four lists and then stores the request options and the reply callback in fields
 * that every later step reads, so the state belongs to the latest call. Uploads run one file at a
 * time. uploadFileToServer sends the first pending path, and each response or error removes that
 * path and records the outcome. callBack then either sends the next file or, once none are left,
 * has onDataCallBack build one reply holding results, failures and the page's callbackParam
 * entries.
 */
package com.zalmevel.app.businesskit.command.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.FileUtils;
import com.zalmevel.app.businesskit.handwrite.activity.HandWriteActivity;
import com.zalmevel.app.businesslib.api.EBookHandWriteFactory;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.builder.PostFormBuilder;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.avoidOnResult.AvoidOnResult;
import com.zalmevel.app.util.ebook.EBookHandWriteApi;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.R;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 手写体功能
 *
 */
public class CommandHandleWrite implements WebProCommand {

    /**
     * Reply channel for onDataCallBack, which runs from upload callbacks after execute has
     * returned.
     */
    private CallBackFunction mFunction;

    /**
     * One server response per file that got an HTTP response, whatever its code, each tagged with
     * localFileId; sent back as the "result" array.
     */
    private ArrayList<JSONObject> mDataObjectList;

    /**
     * Only the value 1 adds a "fileMd5" entry to each local file in the no-upload reply.
     */
    private int mMd5;

    /**
     * 0 makes the standard-screen path reply with local file details, and any other value uploads;
     * the e-book path uploads whatever this holds.
     */
    private int mIsUpload;

    /**
     * Upload address, resolved against the web view's base URL when a view is given; when it is
     * empty, uploadFileToServer returns without sending or replying.
     */
    private String mUploadUrl;

    /**
     * Form field name for the file part; an empty value falls back to "file".
     */
    private String mUploadKeyName;

    /**
     * Each entry becomes a form parameter, with its value turned into text by String.valueOf.
     */
    private JSONObject mUploadParam;

    /**
     * Each entry becomes a request header, with its value turned into text.
     */
    private JSONObject mUploadHeader;

    /**
     * Entries merged into every reply by dealWithCallBackParam.
     */
    private JSONObject mCallBackParam;

    /**
     * Paths still waiting to be uploaded; the head is sent next and removed once its request ends.
     */
    private ArrayList<String> mFilePaths;

    /**
     * Failed paths in order; the message at the same index in mFailMessageList belongs to each
     * one, because every failure appends one item to both lists.
     */
    private ArrayList<String> mFailFilePaths;

    /**
     * Failure texts: the server's "message", a localized default, or the network exception's
     * message.
     */
    private ArrayList<String> mFailMessageList;

    public CommandHandleWrite() {
        mDataObjectList = new ArrayList<>();
        mFilePaths = new ArrayList<>();
        mFailFilePaths = new ArrayList<>();
        mFailMessageList = new ArrayList<>();
    }

    @Override
    public String name() {
        return "handleWriting";
    }

    @Override
    public void execute(FragmentActivity context, View view, JSONObject jsonObject, CallBackFunction dataCallBack) throws Exception {
        try {

            // Clearing first keeps the results of an earlier call out of this reply.
            mFilePaths.clear();
            mDataObjectList.clear();
            mFailFilePaths.clear();
            mFailMessageList.clear();

            mFunction = dataCallBack;
            mMd5 = jsonObject.optInt("md5");
            mIsUpload = jsonObject.optInt("isUpload");
            mUploadUrl = jsonObject.optString("uploadUrl");
            // Without a view there is no web view to resolve against, so the URL stays as the page
            // gave it.
            if (view != null) {
                mUploadUrl = NewAPIConst.getWebBaseUrl((WebView) view.findViewById(R.id.webview), mUploadUrl);
            }
            mUploadKeyName = jsonObject.optString("uploadKeyName");
            mUploadParam = jsonObject.optJSONObject("uploadParam");
            mUploadHeader = jsonObject.optJSONObject("uploadHeader");
            mCallBackParam = jsonObject.optJSONObject("callbackParam");

            Intent intent = new Intent(context, HandWriteActivity.class);

            // On e-book devices a device-specific handwriting screen is tried first; if the
            // factory throws or returns null, the code falls through to the standard
            // HandWriteActivity.
            if (Utils.isEbook()) {
                EBookHandWriteApi eBookHandWriteApi = null;
                try {
                    eBookHandWriteApi = EBookHandWriteFactory.getEBookHandWriteApi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (eBookHandWriteApi != null) {
                    eBookHandWriteApi.openEBookHandWrite(context, new ActivityResultCallback<JSONObject>() {
                        @Override
                        public void onActivityResult(JSONObject result) {
                            String path = Utils.getDataFromJson(result, "path");
                            mFilePaths.add(path);
                            // The e-book result always goes to uploadFileToServer, whatever
                            // mIsUpload holds.
                            uploadFileToServer();
                        }
                    });
                    // Returning here keeps the standard screen from opening as well.
                    return;
                }
            }

            new AvoidOnResult(context).startForResult(intent, new AvoidOnResult.Callback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // A cancelled screen or missing result data sends no reply to the page.
                    if (data == null || resultCode != Activity.RESULT_OK) {
                        return;
                    }
                    try {
                        String path = data.getStringExtra("bitmap_path");
                        mFilePaths.add(path);

                        if (mFilePaths == null || mFilePaths.size() <= 0) {
                            return;
                        }
                        // Example: with md5 set to 1 and one drawn image, the reply holds localIds
                        // with the path, and localFiles with one object giving that path as fileId
                        // plus the file's name, its size in bytes and its MD5 text.
                        if (mIsUpload == 0) {
                            JSONArray localIds = new JSONArray();
                            JSONArray localFiles = new JSONArray();

                            for (String localPath : mFilePaths) {
                                localIds.put(localPath);

                                JSONObject fileObject = new JSONObject();
                                fileObject.put("fileId", localPath);
                                fileObject.put("fileName", FileUtils.getFileName(localPath));
                                fileObject.put("fileSize", FileUtils.getLength(localPath));
                                if (mMd5 == 1) {
                                    fileObject.put("fileMd5", FileUtils.getFileMD5ToString(localPath));
                                }
                                localFiles.put(fileObject);
                            }
                            JSONObject successObject = AppJsonUtils.getSuccessObject();
                            successObject.put("localIds", localIds);
                            successObject.put("localFiles", localFiles);

                            // The callbackParam entries are merged last, so they replace any
                            // success field of the same name.
                            dealWithCallBackParam(successObject);
                            dataCallBack.onCallBack(successObject.toString());

                        } else {
                            uploadFileToServer();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every key of mCallBackParam into the given object and replaces existing keys of the
     * same name; for example, callbackParam {"tag":"a"} adds "tag":"a" to the reply. It does
     * nothing when either object is null, and a failed put is only logged.
     */
    private void dealWithCallBackParam(JSONObject object) {
        try {
            if (mCallBackParam != null && object != null) {

                Iterator<String> iterator = mCallBackParam.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    object.put(key, mCallBackParam.opt(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the first pending path as a multipart POST to the address that NewAPIConst.getPhotoUrl
     * builds from mUploadUrl. The request carries the page's parameters and headers, and the
     * file's name and byte size as extra fields.
     */
    private void uploadFileToServer() {
        if (TextUtils.isEmpty(mUploadUrl)) {
            return;
        }

        if (mFilePaths == null) {
            return;
        }
        // Only the head is sent here; callBack calls this method again for the rest, so files go
        // out one after another.
        String currentPath = mFilePaths.get(0);
        File file = new File(currentPath);

        String url = NewAPIConst.getPhotoUrl(mUploadUrl, null);
        PostFormBuilder builder = EmOkHttp.post();

        if (mUploadParam != null) {
            Iterator<String> iterator = mUploadParam.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                builder.addParams(key, String.valueOf(mUploadParam.opt(key)));
            }
        }
        if (mUploadHeader != null) {
            Iterator<String> iterator = mUploadHeader.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                builder.addHeader(key, String.valueOf(mUploadHeader.opt(key)));
            }
        }

        builder.addParams("name", FileUtils.getFileName(file));
        builder.addParams("size", String.valueOf(file.length()));
        String keyName = mUploadKeyName;
        if (TextUtils.isEmpty(keyName)) {
            keyName = "file";
        }
        builder.addFile(keyName, file.getName(), file);
        // The request runs asynchronously, and currentPath is captured so the matching entry can
        // be removed and reported when the request ends.
        builder.url(url).build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject result, int tag) {
                try {
                    int code = result.optInt("code");
                    if (result != null) {
                        // localFileId lets the page match each server result to the file that was
                        // sent.
                        result.put("localFileId", currentPath);
                    }
                    // Removing the path before callBack is what moves the loop forward; without it
                    // the same file would be sent again.
                    mFilePaths.remove(currentPath);
                    mDataObjectList.add(result);
                    // A response with any code other than 200 still counts as a result, and it is
                    // also listed as failed with the server's message or a localized default.
                    if (code != 200) {
                        String defaultMessage = LanguageUtil.getTextFromId("208399", "上传失败");
                        String message = defaultMessage;
                        if (result.has("message")) {
                            message = result.optString("message");
                        }
                        mFailMessageList.add(message);
                        mFailFilePaths.add(currentPath);
                    }

                    callBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A network error adds nothing to the results, only a failure entry with the exception
            // message, and it shows a toast.
            @Override
            public void onError(NetException exception) {
                AppToast.toastShort(LanguageUtil.getTextFromId("94910", "文件上传失败"));
                mFailMessageList.add(exception.getMessage());

                mFilePaths.remove(currentPath);
                mFailFilePaths.add(currentPath);
                callBack();
            }
        });
    }

    /**
     * With paths left it uploads the next one; otherwise it sends the final reply.
     */
    private void callBack() {

        if (mFilePaths.size() == 0) {
            onDataCallBack();
        } else {
            uploadFileToServer();
        }
    }

    /**
     * Example: two uploads where the second returns code 500 give a "result" array of two objects
     * and a "failedFiles" array with one object for the second path and its message.
     */
    private void onDataCallBack() {
        try {
            JSONArray array = new JSONArray();
            if (mDataObjectList != null && mDataObjectList.size() > 0) {

                for (int i = 0; i < mDataObjectList.size(); i++) {
                    JSONObject object = mDataObjectList.get(i);
                    array.put(object);
                }
            }
            JSONObject successObject = AppJsonUtils.getSuccessObject();
            successObject.put("result", array);
            // failedFiles is present only when at least one file failed.
            if (mFailFilePaths.size() > 0) {
                try {
                    JSONArray failedArray = new JSONArray();
                    for (int i = 0; i < mFailFilePaths.size(); i++) {
                        JSONObject object = new JSONObject();
                        object.put("localFileId", mFailFilePaths.get(i));
                        if (i < mFailMessageList.size()) {
                            object.put("error", mFailMessageList.get(i));
                        }
                        failedArray.put(object);
                    }

                    successObject.put("failedFiles", failedArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            dealWithCallBackParam(successObject);

            AppLog.i("JS_LOG_TAG", "CommandUploadFile:param--" + successObject.toString());
            mFunction.onCallBack(successObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
