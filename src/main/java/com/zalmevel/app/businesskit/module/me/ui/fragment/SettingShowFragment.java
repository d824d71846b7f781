package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.cache.AppCacheUtils;

/**
 * Display settings of a pad: whether pages open beside the main view (two panes) or each as a
 * screen of its own. The choice is kept under KEY_IS_OPEN_SPLIT and applies at once through
 * Constants.isOpenSplit; the main screen is restarted so that its layout follows.
 */
public class SettingShowFragment extends PBaseFragment {

    public static final String KEY_IS_OPEN_SPLIT = "KEY_IS_OPEN_SPLIT";

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout rows = view.findViewById(R.id.setting_rows_container);
        boolean split = AppCacheUtils.get(KEY_IS_OPEN_SPLIT, Constants.isOpenSplit);
        SettingRows.addSwitch(rows, getString(R.string.setting_split_screen), split,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AppCacheUtils.putBoolean(KEY_IS_OPEN_SPLIT, isChecked);
                        Constants.isOpenSplit = isChecked;
                        restartMain();
                    }
                });
        SettingRows.addText(rows, getString(R.string.setting_split_screen_desc));
    }

    private void restartMain() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
