/*
 * Creates a NetDiagnosticsService in onViewCreated, starts it at once, and turns each result from
 * the listener into a row. Step results become section headers, the end result a closing header,
 * and the others a text line coloured by success. onDestroyView stops the service and clears
 * mRows, so late results are dropped.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.diagnostics.DiagnosticsResult;
import com.zalmevel.app.businesskit.diagnostics.NetDiagnosticsService;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.util.language.LanguageUtil;

/**
 * Network diagnostics (AppLandModeManager.startNetworkDiagnostics): runs NetDiagnosticsService on
 * the service address it was opened with ("url", "fromType") and lists each check's report as it
 * arrives, until the end result (type 16).
 */
public class NetworkDiagnosticsFragment extends PBaseFragment {

    /** Result type sent once every check has reported. */
    private static final int TYPE_END = 16;
    /** Result type naming the step that starts. */
    private static final int TYPE_STEP = 15;

    private NetDiagnosticsService mService;
    private LinearLayout mRows;

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    protected boolean showFragTopBar() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A white, clickable root hides and absorbs touches for whatever lies beneath when this
        // page is laid over another.
        view.setBackgroundColor(Color.WHITE);
        view.setClickable(true);
        if (getTopBar() != null) {
            getTopBar().setTitle(LanguageUtil.getTextFromId("154444", "网络诊断"));
        }
        mRows = view.findViewById(R.id.setting_rows_container);
        // Without arguments the address is null and fromType is 0.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mService = new NetDiagnosticsService(requireActivity(), args.getString(AppLandModeManager.KEY_URL),
                args.getInt("fromType"), null);
        mService.setListener(new NetDiagnosticsService.NetDiagnosticsListener() {
            @Override
            public void onItemDiagnosticsComplete(DiagnosticsResult result) {
                showResult(result);
            }
        });
        mService.start();
    }

    private void showResult(DiagnosticsResult result) {
        if (mRows == null) {
            return;
        }
        // Results are told apart only by their type number; TYPE_END and TYPE_STEP are the only
        // two handled specially.
        if (result.getType() == TYPE_END) {
            SettingRows.addSection(mRows, getString(R.string.net_diagnostics_done));
        } else if (result.getType() == TYPE_STEP) {
            SettingRows.addSection(mRows, result.getLog());
        } else if (!TextUtils.isEmpty(result.getLog())) {
            // Failed checks show in red; passed ones use the fixed colour given here.
            SettingRows.addText(mRows, result.getLog()).setTextColor(result.isSuccess() ? Color.parseColor("#FF333333") : Color.RED);
        }
    }

    @Override
    public void onDestroyView() {
        // Stopping here ends the checks when the view goes, even if the fragment object lives on.
        if (mService != null) {
            mService.stop();
            mService = null;
        }
        mRows = null;
        super.onDestroyView();
    }
}
