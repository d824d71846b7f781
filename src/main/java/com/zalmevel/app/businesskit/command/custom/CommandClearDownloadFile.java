/*
 * Handles the "clearDownloadFile" bridge command. It deletes downloaded files inside a Callable
 * run by AppTask, shows a progress dialog over the current activity meanwhile, and replies through
 * the callback when done. Each entry in the "data" array names a fileId whose local path is looked
 * up in the cache. When there is no such array, or it is empty, the whole topic folder is emptied
 * instead. The dialog field is shared by show and hide, so the hide in the result callback closes
 * the dialog opened at the start of the same execute call.
 */
package com.zalmevel.app.businesskit.command.custom;

import android.app.Activity;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.task.AppTask;
import com.zalmevel.app.util.task.Callback;
import com.zalmevel.app.web.webviewprocess.command.MainProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommandClearDownloadFile implements MainProCommand {

    /**
     * Set only when a current activity exists at show time. Otherwise it keeps its previous value,
     * so hideProgressDialog closes the last dialog shown, or does nothing while still null.
     */
    private EMobileDialog mProgressDialog;

    private void showProgressDialog() {
        Activity activity = AppActivityManager.getInstance().getCurrentActivity();
        if (activity != null) {
            // The confirm button is hidden and touches outside do not cancel, so it stays up until
            // hideProgressDialog dismisses it.
            mProgressDialog = new EMobileDialog(activity, 5)
                    .showConfirmButton(false)
                    .setEMCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }

    }

    /**
     * Deletes the downloaded files listed in "data", or every topic file when the list is empty.
     */
    @Override
    public void execute(JSONObject param, CallBackFunction dataCallBack) throws Exception {
        try {
            showProgressDialog();
            Activity currentActivity = AppActivityManager.getInstance().getCurrentActivity();
            if (currentActivity != null) {
                // The deletion work is the Callable handed to AppTask; the first Callback receives
                // its result and the second receives any exception.
                AppTask.doTask(currentActivity, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        JSONArray array = param.optJSONArray("data");
                        // A non-empty list deletes file by file; a missing or empty list takes the
                        // else branch, e.g. {"data":[]} clears the whole topic folder.
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                // Entries that are not objects, have no fileId, or whose fileId
                                // has no cached path are skipped without error, so one bad entry
                                // does not stop the rest.
                                if (obj != null) {
                                    String fileId = obj.optString("fileId");
                                    if(!TextUtils.isEmpty(fileId)) {
                                        String filePath = AppCacheUtils.get("KEY_DOWNLOAD_FILE_PATH"+fileId,"");
                                        if(!TextUtils.isEmpty(filePath)) {
                                            FileUtils.delete(filePath);
                                        }
                                    }
                                }
                            }
                        } else {
                            // An empty fileId yields the topic folder itself; deleteAllInDir
                            // removes its contents and keeps the folder.
                            String topicFilePath = AppFileUtils.getTopicFilePath("");
                            if (!TextUtils.isEmpty(topicFilePath)) {
                                File file = new File(topicFilePath);
                                if (file.exists()) {
                                    FileUtils.deleteAllInDir(file);
                                }
                            }
                        }
                        // The success callback does not read this value; reaching this line is
                        // what leads to the success reply.
                        return true;
                    }
                }, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean result) {
                        hideProgressDialog();
                        dataCallBack.onCallBack(AppJsonUtils.getSuccessObject().toString());
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                        // This path closes the dialog and replies an error to the JS side.
                        if (null != e) {
                            hideProgressDialog();
                            e.printStackTrace();
                        }
                        // The reply carries the exception message, or an empty message when no
                        // exception object is given.
                        dataCallBack.onCallBack(AppJsonUtils.getErrorObject(null != e ? e.getMessage() : "").toString());
                    }
                });

            }
        } catch (Exception e) {
            // Catches failures while starting the task; failures inside call are reported through
            // the error callback instead.
            dataCallBack.onCallBack(AppJsonUtils.getErrorObject(e.getMessage()).toString());
            e.printStackTrace();
        }
    }

    @Override
    public String name() {
        // Command name this handler answers to.
        return "clearDownloadFile";
    }

}
