/*
 * Shows the device id saved by KeyUtils under a top bar titled for viewing the Android ID. Tapping
 * the bottom text copies the shown id to the clipboard. The layout comes from getLayoutId, and
 * onViewCreated looks up the views and wires the click.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.scan.ScanUtils;
import com.zalmevel.app.util.utils.KeyUtils;

public class AndroidIdFragment extends PBaseFragment {
    private TextView mAndroidIdTv;
    private TextView mDescTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    public static AndroidIdFragment newInstance() {
        return new AndroidIdFragment();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mAndroidIdTv = view.findViewById(R.id.android_id_tv);
        // The id is read once, when the view is created, so later changes to the saved id show
        // only after the view is rebuilt.
        mAndroidIdTv.setText(KeyUtils.getSavedDeviceId());
        getTopBar().setTitle("查看AndroidID");

        mDescTV = view.findViewById(R.id.bottom_text);
        mDescTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text currently on screen rather than reading the saved id again.
                ScanUtils.setClipboardData(mContext, mAndroidIdTv.getText().toString());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.watch_android_id_layout;
    }

    @Override
    protected boolean showFragTopBar() {
        return true;
    }

}
