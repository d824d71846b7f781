/*
 * Lists each folder under the HAR path as a row showing its size. Tapping a row zips that folder
 * and opens the upload dialog with the zip. Zipping runs asynchronously, so the callback checks
 * that the fragment and activity are still alive before showing the dialog.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.me.view.UploadLogDialogFragment;
import com.zalmevel.app.util.file.FilePathType;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.utils.EmLogFileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * Network data analysis: the HAR traces of the app's network calls (HarManager, one folder per
 * day), newest day first; a day is zipped (EmLogFileUtils.getHarZipPath) and uploaded as an app log.
 */
public class NetDataAnalysisFragment extends PBaseFragment {

    public static NetDataAnalysisFragment newInstance() {
        return new NetDataAnalysisFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getTopBar() != null) {
            getTopBar().setTitle(LanguageUtil.getTextFromId("262085", "网络数据分析"));
        }
        LinearLayout rows = view.findViewById(R.id.setting_rows_container);
        // listFiles returns null when the folder does not exist or cannot be read; the page then
        // stays empty.
        File[] days = new File(FilePathType.harFilePath).listFiles();
        if (days == null) {
            return;
        }
        // File compares by path name, so the reversed sort is descending by name; names that sort
        // by date come out newest first.
        Arrays.sort(days, Collections.reverseOrder());
        for (final File day : days) {
            // Plain files in the HAR folder are skipped; only folders get a row.
            if (!day.isDirectory()) {
                continue;
            }
            // The size is the folder's total length in a fitting unit with one decimal, such as
            // 1.5MB.
            SettingRows.addItem(rows, day.getName(), ConvertUtils.byte2FitMemorySize(FileUtils.getLength(day), 1),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            upload(day);
                        }
                    });
        }
    }

    private void upload(File day) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        EmLogFileUtils.getHarZipPath(activity, day.getAbsolutePath(), true, new EmLogFileUtils.CommonRequestCallback<String, String>() {
            @Override
            public void onSuccess(String zipFile) {
                // The zip can finish after the user has left the page; in that case no dialog is
                // shown.
                if (!isAdded() || activity.isFinishing()) {
                    return;
                }
                UploadLogDialogFragment.newInstance().setFilePath(zipFile).show(activity.getFragmentManager(), "upload_har");
            }

            @Override
            public void onFail(String zipFile) {
            }
        });
    }
}
