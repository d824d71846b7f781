/*
 * Shows a dialog that uploads a log archive and then reports the uploaded file to the server, with
 * a progress bar and a cancel button. The caller sets the archive path and optional log type
 * through the chained setters before the dialog is shown, because onViewCreated starts the upload
 * at once. The upload callback sends progress percentages to mHandler, which updates the label and
 * bar. A complete upload with no error message calls reportLog, which posts a JSON report bound to
 * the host activity's lifecycle. Each path that ends the work shows a toast and dismisses. The
 * cancel button sets isSelfCancelled so that late upload responses are ignored, and it disposes
 * the pending report request.
 */
package com.zalmevel.app.businesskit.module.me.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.FileUtils;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.message.IMContext;
import com.zalmevel.app.businesskit.module.message.model.UploadFileInfo;
import com.zalmevel.app.businesskit.task.helper.TaskInfoUtil;
import com.zalmevel.app.businesslib.result.BaseResult2;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.callback.ProgressResult;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.exception.AppExceptionManager;
import com.zalmevel.app.util.file.download.FileDownLoadConfig;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.rx.BaseSingleObservable;
import com.zalmevel.app.util.rx.BaseSubscriber;
import com.zalmevel.app.util.rx.RxLifecycleUtils;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.toast.AppToast;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.io.File;

import org.json.JSONObject;
import org.reactivestreams.Subscription;

/**
 * 问题上报进度框
 */
public class UploadLogDialogFragment extends DialogFragment {
    /**
     * Taken from getActivity() in onAttach and cast to LifecycleOwner in reportLog and updateView,
     * so the host activity must implement LifecycleOwner.
     */
    private Activity mActivity;
    private String zipPath;
    private String logType;
    private TextView tev_upload_progress;
    private ProgressBar bar_upload;
    private Subscription uploadFileSubscription;
    /**
     * Stored in the report request's onSubscribe so that cancelUploadFile can dispose an in-flight
     * report.
     */
    private Disposable reportLogDisposable;
    /**
     * Volatile because network callbacks and the UI thread both read it; startUploadFile resets
     * it, and cancelUploadFile returns early when it is true.
     */
    private volatile boolean isUploadCompleted = false;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment; only
     * messages with what == 1, carrying a Long percentage, are handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.what == 1) {
                // inProgress autoboxes a long into msg.obj, so this cast unboxes a Long.
                long progress = (long) msg.obj;
                tev_upload_progress.setText(String.valueOf(progress) + "%");
                bar_upload.setProgress((int) progress);
            }
        }
    };

    public static UploadLogDialogFragment newInstance() {
        return new UploadLogDialogFragment();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Uses getActivity() rather than the passed context, so mActivity is the hosting Activity.
        this.mActivity = this.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment

        View containerView = inflater.inflate(R.layout.upload_log_dialog, container, false);
        TextView upload_log_hint = containerView.findViewById(R.id.tev_upload_log_hint);
        upload_log_hint.setText(LanguageUtil.getTextFromId("96241","正在将文件上传至服务器"));
        tev_upload_progress = containerView.findViewById(R.id.tev_upload_progress);
        bar_upload = containerView.findViewById(R.id.bar_upload);
        TextView tev_cancle = containerView.findViewById(R.id.tev_cancle);
        tev_cancle.setText(LanguageUtil.getTextFromId("40290","取消"));
        tev_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelUploadFile();
                UploadLogDialogFragment.this.dismiss();
            }
        });

        // getDialog() returns null when the fragment is embedded rather than shown as a dialog,
        // and all window setup is skipped then.
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, not cancelled by outside touches, and BACK consumed below, so the
            // dialog closes only through the cancel button or a finished request.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Returning true consumes the BACK key; other keys return false and get
                        // default handling.
                        return true;//这个语句起到了拦截返回键操作回调自定义处理的作用
                    }
                    return false;
                }
            });
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
        return containerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every new view starts a new upload, so the path must already be set when the dialog is
        // shown.
        startUploadFile();
    }


    /**
     * Must be called before show: startUploadFile passes zipPath to new File, which throws
     * NullPointerException if it is null.
     */
    public UploadLogDialogFragment setFilePath(String filePath) {
        this.zipPath = filePath;
        return this;
    }

    public UploadLogDialogFragment setLogType(String logType) {
        this.logType = logType;
        return this;
    }

    /**
     * 开始上传问题文件
     */
    public UploadLogDialogFragment startUploadFile() {
        // Both flags are reset so that a cancel from an earlier run does not suppress this run's
        // response.
        isUploadCompleted = false;
        isSelfCancelled = false;
        final File file = new File(zipPath);  //压缩包
        // Multipart POST with the archive in field "data", its MD5 string, module "em" and the
        // login-download permission type.
        EmOkHttp.post()
                .addFile("data", file.getName(), file)
                .addParams("module", "em")
                .addParams("MD5", FileUtils.getFileMD5ToString(file))
                .addParams("permission",
                        FileDownLoadConfig.DownLoadPermissionType.LOGIN_DOWNLOAD.getPersmissionType())
                .url(NewAPIConst.getValidUploadAPI)
                .build().enqueue(new JSONCallback() {
            @Override
            public void inProgress(long current, long total, int id) {
                super.inProgress(current, total, id);
                //算出进度

                Message msg = Message.obtain();
                msg.what = 1;
                // The percentage is truncated to a whole number; for example current 512 and total
                // 2048 give 0.25 × 100 = 25, shown as "25%".
                msg.obj = (long) (current * 1.0 / total * 1.0 * (100.0));
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(JSONObject jsonObject, int id) {
                // A null body returns without a toast or a dismiss.
                if (jsonObject == null) return;
                // After the user cancels, a late response neither reports nor dismisses.
                if (isSelfCancelled) return;
                // transformData converts the JSON into a ProgressResult; only a complete result is
                // acted on, and incomplete ones fall through silently.
                ProgressResult<UploadFileInfo> result = IMContext.transformData(jsonObject, file);
                if (result.isComplete()) {
                    UploadFileInfo uploadFileInfo = result.getData();
                    // An empty message means the upload succeeded; a non-empty one is the server's
                    // failure reason, shown before closing.
                    if (TextUtils.isEmpty(result.getData().getMsg())) {
                        //上报文件上传成功
                        reportLog(uploadFileInfo.getFileId());
                    } else {
                        showFailToast(result.getData().getMsg());
                        dismiss();
                    }
                }
            }

            @Override
            public void onError(NetException e) {
                // Network errors are shown through AppExceptionManager, and the dialog then
                // closes.
                AppExceptionManager.getInstance().showToast(e);
                dismiss();
            }
        });
        return this;
    }

    /**
     * Joins the localized failure label and reason label with full-width punctuation; for example
     * origin "timeout" gives "上报失败，失败原因：timeout" with the default texts.
     */
    private void showFailToast(String origin) {
        AppToast.toastShort(new StringBuffer(LanguageUtil.getTextFromId("96635","上报失败"))
                .append("，").append(LanguageUtil.getTextFromId("96406","失败原因"))
                .append("：")
                .append(origin)
                .toString());
    }

    /**
     * 上报文件
     */
    private void reportLog(String fileId) {

        // Without a file id there is nothing to report, so the user is told and the dialog closes.
        if (TextUtils.isEmpty(fileId)) {
            AppToast.toastShort(LanguageUtil.getTextFromId("207548","文件id为空！"));
            dismiss();
            return;
        }

        // Starts from the client-info JSON, then adds logFileId and, only when it is non-empty,
        // logType.
        JSONObject data = TaskInfoUtil.setClient_info();
        try {
            data.put("logFileId", fileId);
            if (!TextUtils.isEmpty(logType)) {
                data.put("logType", logType);
            }
        } catch (Exception e) {
            // A failed put is only printed; the request is still sent with whatever fields were
            // added.
            e.printStackTrace();
        }

        // The result is parsed as BaseResult2, delivered on the main thread and bound to the
        // activity's lifecycle through RxLifecycleUtils.
        EmOkHttp.postJson()
                .url(NewAPIConst.reportAppLog)
                .content(data.toString())
                .build()
                .toSingle(BaseResult2.class)
                .compose(RxThreadUtils.singleToMain())
                .as(RxLifecycleUtils.autoBindLifecycle((LifecycleOwner) mActivity))
                .subscribe(new BaseSingleObservable<BaseResult2>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        reportLogDisposable = d;
                    }

                    @Override
                    public void onSuccessful(BaseResult2 result) {
                        // The server flag picks the toast; both outcomes then dismiss.
                        if (result.isSuccess()) {
                            AppToast.toastShort(LanguageUtil.getTextFromId("96610","上报成功"));
                        } else {
                            showFailToast(result.getMsg());
                        }
                        AppLog.d("startUploadFile", "onSuccessful");
                        dismiss();
                    }

                    @Override
                    public void onFail(Throwable error) {
                        // Any transport or parse failure shows the generic failure text without a
                        // reason.
                        AppToast.toastShort(LanguageUtil.getTextFromId("96635","上报失败"));
                        AppLog.d("startUploadFile", " reportLog onFail");
                        dismiss();
                    }
                });
    }


    /**
     * 在主线程刷新上传进度
     *
     * @param progress 进度百分比
     */
    private void updateView(long progress) {

        // Emits the single value, switches to the main thread and writes it to the label and bar,
        // bound to the activity's lifecycle.
        Flowable.just(progress)
                .compose(RxThreadUtils.flowableToMain())
                .as(RxLifecycleUtils.autoBindLifecycle((LifecycleOwner) mActivity))
                .subscribe(new BaseSubscriber<Long>() {
                    @Override
                    public void onSuccess(Long progress) {
                        AppLog.d("updateView", "" + progress);
                        tev_upload_progress.setText(progress.intValue() + "%");
                        bar_upload.setProgress(progress.intValue());
                    }

                    @Override
                    public void onFail(Throwable error) {

                    }
                });
    }

    /**
     * Set only by cancelUploadFile and read in onResponse to drop results that arrive after the
     * user cancels.
     */
    private volatile boolean isSelfCancelled = false;

    /**
     * Sets the flag first so that a response racing with the cancel is ignored. Unless
     * isUploadCompleted is set, it cancels any upload subscription and disposes a pending report.
     * Exceptions are printed and swallowed, and it returns this for chaining.
     */
    public UploadLogDialogFragment cancelUploadFile() {
        isSelfCancelled = true;
        if (isUploadCompleted) return this;
        try {
            if (uploadFileSubscription != null) {
                uploadFileSubscription.cancel();
            }
            if (reportLogDisposable != null && !reportLogDisposable.isDisposed()) {
                reportLogDisposable.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
