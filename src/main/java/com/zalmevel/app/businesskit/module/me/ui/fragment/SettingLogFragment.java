package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.me.view.UploadLogDialogFragment;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.file.FileProviderUtils;
import com.zalmevel.app.util.utils.EmLogFileUtils;
import com.zalmevel.app.util.utils.ShareUtils;

import java.io.File;

/**
 * The app's logs: their size, uploading them to the server as a zip (reported as an app log so
 * support can find it), sharing the zip with another app, and deleting them.
 */
public class SettingLogFragment extends PBaseFragment {

    /** Log type reported with an upload made from this page. */
    private static final String LOG_TYPE_MANUAL = "1";

    private TextView mSizeView;

    public static SettingLogFragment newInstance() {
        return new SettingLogFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout rows = view.findViewById(R.id.setting_rows_container);
        mSizeView = SettingRows.addItem(rows, getString(R.string.setting_log_size), "", null);
        SettingRows.addItem(rows, getString(R.string.setting_log_upload), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zipLogs(true);
            }
        });
        SettingRows.addItem(rows, getString(R.string.setting_log_share), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zipLogs(false);
            }
        });
        SettingRows.addItem(rows, getString(R.string.setting_log_delete), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.deleteAllInDir(AppFileUtils.getExceptionDir());
                showSize();
                showMessage(getString(R.string.setting_log_deleted));
            }
        });
        showSize();
    }

    private void showSize() {
        if (mSizeView != null) {
            mSizeView.setText(ConvertUtils.byte2FitMemorySize(FileUtils.getLength(AppFileUtils.getExceptionDir()), 1));
        }
    }

    private void zipLogs(final boolean upload) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        EmLogFileUtils.getZipFilePath(activity, true, new EmLogFileUtils.CommonRequestCallback<String, String>() {
            @Override
            public void onSuccess(String zipFile) {
                if (!isAdded() || activity.isFinishing()) {
                    return;
                }
                if (upload) {
                    UploadLogDialogFragment.newInstance().setFilePath(zipFile).setLogType(LOG_TYPE_MANUAL)
                            .show(activity.getFragmentManager(), "upload_log");
                } else {
                    ShareUtils.shareFile(activity, FileProviderUtils.getUriForFile(activity, new File(zipFile)));
                }
            }

            @Override
            public void onFail(String zipFile) {
            }
        });
    }
}
