/*
 * Uploads one or more local files for a web page, one file at a time, and reports every outcome in
 * a single callback. execute clears the per-run lists, fills the mFilePaths queue and stores the
 * request options in fields. uploadFileToServer then takes the head path and runs a pre-upload
 * check, whose answer picks one of three routes: chunked upload, an immediate result for the
 * "second" type, or an ordinary multipart post. Each route ends in onRequestSuccess or
 * onRequestError, which remove the path, record the outcome and call callBack. callBack starts the
 * next file or, once the queue is empty, has onDataCallBack build the reply. Because all of this
 * state lives in fields, one run must finish before the same instance starts another.
 */
package com.zalmevel.app.web.command.imagevideo;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.businesslib.util.UploadChunkUtilsNew;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.builder.PostFormBuilder;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.AppExecutors;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.R;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CommandUploadFile
 * 上传文件
 *
 */
public class CommandUploadFile implements WebProCommand {

    /**
     * Saved so that onDataCallBack can send the reply after the asynchronous uploads finish.
     */
    private CallBackFunction mFunction;

    private JSONArray mLocalIds;

    private String mUploadUrl;

    private JSONObject mUploadParam;

    private JSONObject mUploadHeader;

    /**
     * Form field name for the file part; uploadFileCommon uses "file" when this is empty.
     */
    private String mUploadKeyName;

    /**
     * Keys that dealWithCallBackParam copies into the final reply.
     */
    private JSONObject mCallBackParam;

    private FragmentActivity mActivity;

    /**
     * 待上传的文件列表
     */
    private ArrayList<String> mFilePaths = new ArrayList<>();

    /**
     * A non-zero showProgress from the request makes uploadFileCommon open a progress dialog for
     * each file it posts.
     */
    private int mShowProgress;

    /**
     * The page's web view, used to push onProgress events to JavaScript while files upload.
     */
    private CustomWebView mWebView;

    //返回的数据列表
    private ArrayList<JSONObject> mDataObjectList;

    //上传失败的文件列表
    private ArrayList<String> mFailFilePaths = new ArrayList<>();

    private ProgressDialog mProgressDialog;

    //上传失败的描述列表
    private ArrayList<String> mFailMessageList = new ArrayList<>();

    /**
     * Sent as lastModified and lastModifiedDate when the request supplies neither. It is replaced
     * by the supplied lastModified when that value parses as a long, and it is passed on to
     * chunked uploads.
     */
    private long mCurrentTime;

    /**
     * Taken from uploadParam's "module". The pre-check sends "im" when this is empty, and chunked
     * uploads receive it as it is.
     */
    private String mModule = "";

    /**
     * Only mDataObjectList is created here; the other lists are initialized where they are
     * declared.
     */
    public CommandUploadFile() {
        mDataObjectList = new ArrayList<>();
    }

    @Override
    public void execute(FragmentActivity mActivity, View view, JSONObject param, CallBackFunction callBackFunction) {
        try {
            AppLog.i("JS_LOG_TAG", "CommandUploadFile:param--" + param.toString());
            if (param != null) {
                writeUploadFileLog("params:", param.toString());
            }

            this.mFunction = callBackFunction;
            this.mActivity = mActivity;
            // The lists are cleared at the start of each run so that results from an earlier call
            // on this instance do not appear in this reply.
            mDataObjectList.clear();
            mFailFilePaths.clear();
            mFailMessageList.clear();
            Object localId = param.opt("localId");
            mFilePaths.clear();
            // localId may be a JSON array of paths or a single path string. Any other type leaves
            // the queue empty, and the run goes straight to an empty reply.
            if (localId instanceof JSONArray) {
                mLocalIds = param.optJSONArray("localId");
                if (mLocalIds != null && mLocalIds.length() > 0) {
                    for (int i = 0; i < mLocalIds.length(); i++) {
                        mFilePaths.add(mLocalIds.optString(i));
                    }
                }
            } else if (localId instanceof String) {
                mFilePaths.add(param.optString("localId"));
            }
            mUploadUrl = param.optString("uploadUrl");
            // Without an uploadUrl the default upload API is used; uploadFileCommon also
            // recognizes that value and adds its module and permission fields.
            if (TextUtils.isEmpty(mUploadUrl)) {
                mUploadUrl = NewAPIConst.getValidUploadAPI;
            }
            mUploadKeyName = param.optString("uploadKeyName");
            mUploadParam = param.optJSONObject("uploadParam");
            mUploadHeader = param.optJSONObject("uploadHeader");
            mCallBackParam = param.optJSONObject("callbackParam");
            mShowProgress = param.optInt("showProgress");
            // Looks up the web view by id inside the passed view; when it is absent, progress
            // events are not sent.
            mWebView = view.findViewById(R.id.webview);

            if (mUploadParam != null && mUploadParam.has("module")) {
                mModule = mUploadParam.optString("module");
            }


            // Starts the first file; everything after this point runs from network callbacks.
            uploadFileToServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示进度条
     */
    private void showProgressDialog() {
        // A new dialog is built for each file posted through uploadFileCommon. Its 0–100 scale
        // matches a progress fraction times 100.
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(0);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
    }

    /**
     * 处理返回的回调参数
     */
    private void dealWithCallBackParam(JSONObject object) {
        try {
            // Copies each callbackParam key into the reply. put replaces existing keys, so a
            // callbackParam key named "result" would replace the array of upload results.
            if (mCallBackParam == null || object == null) {
                return;
            }
            Iterator<String> keys = mCallBackParam.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                object.put(key, mCallBackParam.opt(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传文件到服务器
     */
    private void uploadFileToServer() {
        // An empty queue ends the run, which is how a call with no paths still gets a reply.
        if (mFilePaths == null || mFilePaths.isEmpty()) {
            onDataCallBack();
            return;
        }
        // Always works on the head of the queue. onRequestSuccess or onRequestError removes the
        // path, so the next call picks up the following file.
        final String filePath = mFilePaths.get(0);
        // An empty or missing path counts as a failure without any request being sent, and the
        // queue moves on.
        if (TextUtils.isEmpty(filePath)) {
            onRequestError(new NetException(null, new FileNotFoundException(filePath), 0), filePath);
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            onRequestError(new NetException(null, new FileNotFoundException(filePath), 0), filePath);
            return;
        }
        mCurrentTime = System.currentTimeMillis();
        PostFormBuilder builder = EmOkHttp.post();
        //增加公共参数
        if (mUploadParam != null) {
            Iterator<String> keys = mUploadParam.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                builder.addParams(key, String.valueOf(mUploadParam.opt(key)));
            }
        }
        // When the caller provides both timestamps they are sent as given. A lastModified that
        // parses as a long also becomes mCurrentTime for a chunked upload; if parsing fails, the
        // current time stays.
        if (mUploadParam != null && mUploadParam.has("lastModified") && mUploadParam.has("lastModifiedDate")) {
            builder.addParams("lastModified", mUploadParam.optString("lastModified"));
            builder.addParams("lastModifiedDate", mUploadParam.optString("lastModifiedDate"));
            try {
                String lastModified = mUploadParam.optString("lastModified");
                if (!TextUtils.isEmpty(lastModified)) {
                    mCurrentTime = Long.parseLong(lastModified);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            builder.addParams("lastModified", String.valueOf(mCurrentTime));
            builder.addParams("lastModifiedDate", String.valueOf(mCurrentTime));
        }
        // Size, tenant key, MD5 and file name are what the pre-check answer is based on.
        builder.addParams("size", String.valueOf(file.length()));
        builder.addParams("tenantKey", LoginClient.getTenantKey());
        builder.addParams("MD5", FileUtils.getFileMD5ToString(file));
        builder.addParams("name", file.getName());
        //每次传进来的module都不能为空
        builder.addParams("module", TextUtils.isEmpty(mModule) ? "im" : mModule);
        //上传预检查
        String preAPI = NewAPIConst.preUploadCheckWithoutLoginApi;
        // An uploadUrl under "/api", such as "/api/file/upload", selects the logged-in pre-check
        // API; any other value uses the API that needs no login.
        if (!TextUtils.isEmpty(mUploadUrl) && mUploadUrl.startsWith("/api")) {
            preAPI = NewAPIConst.preUploadCheckLoginedApi;
        }
        builder.url(Utils.formatUrl(preAPI)).build().enqueue(new JSONCallback() {
            @Override
            public void onResponse(JSONObject object, int id) {
                if (object != null) {
                    try {
                        if (object.has("data")) {
                            JSONObject data = object.optJSONObject("data");
                            if (data != null) {
                                String uploadType = data.optString("uploadType");
                                String preUploadId = data.optString("preUploadId");
                                if (!TextUtils.isEmpty(uploadType)) {
                                    // "chunk" with a preUploadId and a chunkDto leads to a chunked
                                    // upload. chunkSize starts at 5, but when chunkDto is present
                                    // and has no chunkSize, optInt returns 0.
                                    if ("chunk".equals(uploadType) && !TextUtils.isEmpty(preUploadId)) {
                                        if (data.has("chunkDto")) {
                                            JSONObject chunkDto = data.optJSONObject("chunkDto");
                                            int chunkSize = 5;
                                            //分片大小默认为5,并传上一个请求返回的preUploadId
                                            if (chunkDto != null) {
                                                chunkSize = chunkDto.optInt("chunkSize");
                                            }
                                            upLoadChunk(mUploadUrl, mUploadParam, filePath, chunkSize, uploadType, preUploadId, mCurrentTime);
                                            return;
                                        }
                                    } else if ("second".equals(uploadType)) {
                                        // For "second", no file body is sent. The server's
                                        // uploadModuleDto is wrapped as {"data":…, "code":200,
                                        // "status":true, "message":"successful"} and recorded as a
                                        // successful upload.
                                        if (data.has("uploadModuleDto")) {
                                            JSONObject uploadModuleDto = data.optJSONObject("uploadModuleDto");
                                            if (uploadModuleDto != null) {
                                                JSONObject result = new JSONObject();
                                                result.put("data", uploadModuleDto);
                                                result.put("code", 200);
                                                result.put("status", true);
                                                result.put("message", "successful");
                                                onRequestSuccess(result, filePath);
                                                return;
                                            }
                                        }

                                    } else if ("common".equals(uploadType) && !TextUtils.isEmpty(preUploadId)) {
                                        //走普通上传
                                        uploadFileCommon(filePath, uploadType, preUploadId);
                                        return;
                                    }
                                }
                            }


                        } else {
                            //增加对不存在data情况的处理
                            int code = object.optInt("code");
                            String message = object.optString("message");
                            // A response without data whose code is not 200 and that carries a
                            // message marks this file as failed, shows the message and moves on to
                            // the next file. Without a message, it falls through to the ordinary
                            // upload.
                            if (code != 200) {
                                if (!TextUtils.isEmpty(message)) {
                                    AppToast.toastShort(message);
                                    mFailMessageList.add(message);
                                    mFilePaths.remove(filePath);
                                    mFailFilePaths.add(filePath);
                                    callBack();
                                    return;
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Any other outcome, such as an unknown uploadType, "chunk" without a chunkDto, or
                // an exception while parsing, falls back to an ordinary upload with no uploadType
                // or preUploadId.
                uploadFileCommon(filePath, "", "");
            }

            @Override
            public void onError(NetException e) {
                // A failed pre-check also falls back to the ordinary upload.
                if (e != null) {
                    try {
                        AppLog.i("CommandUploadFile", e.getMessage());
                        //走普通上传
                        uploadFileCommon(filePath, "", "");
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * 正常走的上传流程
     */
    private void uploadFileCommon(String filePath, String uploadType, String preUploadId) {
        // Builds one multipart post for the file. uploadType and preUploadId are added only when
        // they are non-empty, so the fallback calls pass empty strings to leave them out.
        File file = new File(filePath);
        //向服务器上传文件
        String url = NewAPIConst.getPhotoUrl(mUploadUrl, null);
        PostFormBuilder builder = EmOkHttp.post();

        // When the resolved URL is empty or equals the default upload API, the default API is
        // used, and module "document" and permission "1" are added before the caller's uploadParam
        // fields.
        if (TextUtils.isEmpty(url) || url.equals(NewAPIConst.getValidUploadAPI)) {
            url = NewAPIConst.getValidUploadAPI;
            builder.addParams("module", "document");
            builder.addParams("permission", "1");
        }
        if (mUploadParam != null) {
            Iterator<String> keys = mUploadParam.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                builder.addParams(key, String.valueOf(mUploadParam.opt(key)));
            }
        }
        // uploadHeader entries become HTTP headers, whereas uploadParam entries become form
        // fields.
        if (mUploadHeader != null) {
            Iterator<String> keys = mUploadHeader.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                builder.addHeader(key, String.valueOf(mUploadHeader.opt(key)));
            }
        }
        builder.addParams("name",FileUtils.getFileName(file));
        builder.addParams("size", String.valueOf(file.length()));
        if (!TextUtils.isEmpty(uploadType)) {
            builder.addParams("uploadType", uploadType);
        }
        if (!TextUtils.isEmpty(preUploadId)) {
            builder.addParams("preUploadId", preUploadId);
        }

        if (mShowProgress != 0) {
            showProgressDialog();
        }
        String keyName = mUploadKeyName;
        if (TextUtils.isEmpty(keyName)) {
            keyName = "file";
        }
        builder.addFile(keyName, file.getName(), file)
                .url(url).build().enqueue(new JSONCallback(){
            @Override
            public void onResponse(JSONObject object, int id) {
                onRequestSuccess(object, filePath);
            }

            @Override
            public void onError(NetException e) {
                onRequestError(e, filePath);
            }

            @Override
            public void inProgress(long current, long count, int id) {
                super.inProgress(current, count, id);
                // Progress is the fraction sent so far. For example, current 512 of count 2048
                // gives 0.25, which shows as 25 on the dialog and reaches the page as
                // {"progress":0.25,"filePath":…}. The NumberFormat round trip trims the fraction
                // to the format's default digits, so 0.33333 becomes 0.333.
                if(current <= count){
                    double p = current * 1.0 / count * 1.0;

                    try{
                        NumberFormat numberFormat = NumberFormat.getInstance();
                        numberFormat.setGroupingUsed(false);
                        double progress = Double.parseDouble(numberFormat.format(p));

                        JSONObject object = new JSONObject();
                        object.put("progress", progress);
                        object.put("filePath", filePath);
                        AppLog.i("inProgress",object.toString());
                        if(mProgressDialog != null ){
                            mProgressDialog.setProgress((int)(progress * 100));
                            // The dialog closes only when the fraction is exactly 1.0; on failure,
                            // onRequestError closes it instead.
                            if(progress == 1.0){
                                mProgressDialog.dismiss();
                            }
                        }
                        if(mWebView != null){
                            mWebView.callHandler("onProgress", object.toString(), null);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });

    }


    /**
     * Hands the file to UploadChunkUtilsNew with the pre-check's chunk size, uploadType and
     * preUploadId, plus the timestamp. Its callbacks feed the same progress reporting and the same
     * success and error handlers as an ordinary upload. This path opens no dialog of its own, so
     * mProgressDialog here is whichever dialog uploadFileCommon last created, if any.
     */
    public void upLoadChunk(String baseUrl, JSONObject params, String filePath, int chunkSize, String uploadType, String preUploadId, long lastModifiedDate) {
        //执行分片上传
        File file = new File(filePath);
        final String finalFilePath = filePath;
        UploadChunkUtilsNew uploadChunkUtilsNew = new UploadChunkUtilsNew(baseUrl, params, file, chunkSize, uploadType, preUploadId, lastModifiedDate);

        uploadChunkUtilsNew.uploadFileNew(file, mModule, 0, new UploadChunkUtilsNew.OnUploadCallBackNew() {
            @Override
            public void onProgress(double p) {
                // p arrives as a fraction and is forwarded without the NumberFormat trimming used
                // for ordinary uploads.
                AppLog.i("upLoadChunk", "" + p);
                try {

                    double progress = p;
                    JSONObject jsObject = new JSONObject();
                    jsObject.put("progress", progress);
                    jsObject.put("filePath", finalFilePath);
                    AppLog.i("inProgress", jsObject.toString());
                    if (mProgressDialog != null) {
                        mProgressDialog.setProgress((int) (progress * 100));
                        if (progress == 1.0) {
                            mProgressDialog.dismiss();
                        }
                    }
                    if (mWebView != null) {
                        mWebView.callHandler("onProgress", jsObject.toString(), null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish(JSONObject object) {
                onRequestSuccess(object, finalFilePath);
            }

            @Override
            public void onError(NetException exception) {
                onRequestError(exception, finalFilePath);
            }
        });
    }

    /**
     * Marks the file as done. The response gets "localFileId" set to the local path so the page
     * can match results to its inputs; then the path leaves the queue and the next step runs. A
     * null result is still appended to the results list.
     */
    private void onRequestSuccess(JSONObject result, String filePath) {
        try {
            //上传结束
            if (result != null) {
                writeUploadFileLog("response:", result.toString());
            }
            if (result != null) {
                result.optInt("code");
                result.put("localFileId", filePath);
            }
            mFilePaths.remove(filePath);
            mDataObjectList.add(result);
            callBack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRequestError(NetException exception, String filePath) {
        //上传失败
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (exception != null) {
            writeUploadFileLog("fail:", exception.getMessage());
        }
        if (exception != null) {
            AppToast.toastShort(LanguageUtil.getTextFromId("94910", "文件上传失败") + ":" + exception.toString());
        }
        // Each failure adds one message and one path, which keeps the two lists index-aligned for
        // the failedFiles entries built in onDataCallBack.
        mFailMessageList.add(exception.getMessage());
        mFilePaths.remove(filePath);
        mFailFilePaths.add(filePath);
        callBack();
    }

    /**
     * 回调响应数据
     */
    private void callBack() {
        // Drives the loop: each finished file either triggers the next upload or, after the last
        // one, the reply.
        if (mFilePaths.size() == 0) {
            //回调返回值
            onDataCallBack();
        } else {
            uploadFileToServer();
        }
    }

    /**
     * 数据回调
     */
    private void onDataCallBack() {
        // The reply is the success object plus "result", an array of server responses in
        // completion order. When any file failed, it also holds "failedFiles", with entries like
        // {"localFileId":"a.jpg","error":"…"}. callbackParam keys are merged in last.
        try {
            JSONArray array = new JSONArray();
            if (mDataObjectList != null && mDataObjectList.size() > 0) {
                for (int i = 0; i < mDataObjectList.size(); i++) {
                    array.put(mDataObjectList.get(i));
                }
            }
            JSONObject object = AppJsonUtils.getSuccessObject();
            object.put("result", array);
            if (mFailFilePaths.size() > 0) {
                try {
                    JSONArray failFiles = new JSONArray();
                    for (int i = 0; i < mFailFilePaths.size(); i++) {
                        JSONObject fail = new JSONObject();
                        fail.put("localFileId", mFailFilePaths.get(i));
                        // The guard prevents an exception when a path has no matching message;
                        // such entries have no "error" key.
                        if (i < mFailMessageList.size()) {
                            fail.put("error", mFailMessageList.get(i));
                        }
                        failFiles.put(fail);
                    }
                    object.put("failedFiles", failFiles);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            dealWithCallBackParam(object);
            AppLog.i("JS_LOG_TAG", "CommandUploadFile:param--" + object.toString());
            // Temporary camera images are deleted just before the reply is sent.
            Utils.deleteTempCameraImage();
            mFunction.onCallBack(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 写日志到本地
     */
    private void writeUploadFileLog(final String key, final String content) {
        // Logging happens only in development builds and runs on the disk I/O executor, so file
        // writes stay off the calling thread. Each entry is appended to the log file between
        // dashed separator lines.
        if (Utils.isDevelop()) {
            AppExecutors.getInstance().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    String currentTime = "当前时间:" + Utils.getDateTimeDisplay(System.currentTimeMillis()) + "\n";

                    String timeData = currentTime;
                    String message = key + content + "\n";
                    String logMessage = "-------------------------\n" + timeData + message + "-------------------------\n";
                    FileIOUtils.writeFileFromString(AppFileUtils.getJSApiUploadFilePath(), logMessage, true);//追加模式
                }
            });


        }
    }

    @Override
    public String name() {
        // Command name this handler returns for the bridge.
        return "uploadFile";
    }

}
