package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.main.HomePageManager;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesslib.module.home.client.result.GetHomePageMenuConfigResult;
import com.zalmevel.app.businesslib.module.home.client.result.HomePageMenuConfigData;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.utils.Utils;

import org.json.JSONObject;

import java.util.List;

/**
 * The modules of the app: the entries of the team's home menu configuration (cached by
 * HomePageManager), each opening its module page.
 */
public class SettingModuleFragment extends PBaseFragment {

    public static SettingModuleFragment newInstance() {
        return new SettingModuleFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout rows = view.findViewById(R.id.setting_rows_container);
        GetHomePageMenuConfigResult config = HomePageManager.getInstance().getCachedHomePageConfig();
        List<HomePageMenuConfigData> navList = config == null || config.getData() == null ? null : config.getData().getNavList();
        int count = 0;
        if (navList != null) {
            for (HomePageMenuConfigData data : navList) {
                JSONObject json = data == null ? null : GsonUtil.toJSONObject(data);
                if (json == null) {
                    continue;
                }
                final String name = json.optString("name", json.optString("title", ""));
                final String link = json.optString("link_url", json.optString("url", ""));
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(link)) {
                    continue;
                }
                count++;
                SettingRows.addItem(rows, name, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("title", name);
                        b.putString("url", Utils.formatUrl(link));
                        AppLandModeManager.getInstance().startWebViewContainerFragment(getActivity(), b);
                    }
                });
            }
        }
        if (count == 0) {
            SettingRows.addText(rows, getString(R.string.setting_no_modules));
        }
    }
}
