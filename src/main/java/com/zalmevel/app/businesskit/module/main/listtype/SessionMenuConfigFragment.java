/*
 * Loads the conversation groups from SessionMenuClient and splits them into groups shown here
 * (mItems) and groups kept aside (mHidden). Each group's enabled flag comes from where it sits
 * between the server's headers. One switch row is drawn per shown group. Every toggle rebuilds the
 * whole ordered list, with both headers and every group from either list, and saves it.
 */
package com.zalmevel.app.businesskit.module.main.listtype;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingRows;
import com.zalmevel.app.imkit.module.client.SessionMenuClient;
import com.zalmevel.app.imkit.module.client.param.SaveSessionMenuConfigParam;
import com.zalmevel.app.imkit.module.client.result.GetSessionMenuConfigData;
import com.zalmevel.app.imkit.module.client.result.GetSessionMenuConfigResult;
import com.zalmevel.app.imkit.module.client.result.SaveSessionMenuConfigResult;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.rx.RxThreadUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * The conversation groups of the home conversation list (unread, single, group, @me, ...): each
 * group is switched on (shown as a filter of the list) or off. The server keeps the groups as one
 * list where the header "-2" starts the shown ones and "-1" the others; every change is saved.
 */
public class SessionMenuConfigFragment extends PBaseFragment {

    private LinearLayout mRows;
    /**
     * The groups that get a switch row; their enabled flag is changed in place by the switch.
     */
    private final List<GetSessionMenuConfigData> mItems = new ArrayList<>();
    /** Groups not shown here (switched off in the app's settings), saved back in their part. */
    private final List<GetSessionMenuConfigData> mHidden = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_setting_rows;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRows = view.findViewById(R.id.setting_rows_container);
        // The result is delivered on the main thread and bound to the fragment's lifecycle; a
        // failure is logged and treated like no data.
        SessionMenuClient.getInstance().getSessionMenuConfig()
                .compose(RxThreadUtils.<GetSessionMenuConfigResult>singleToMain())
                .as(this.<GetSessionMenuConfigResult>autoBindLifecycle())
                .subscribe(new Consumer<GetSessionMenuConfigResult>() {
                    @Override
                    public void accept(GetSessionMenuConfigResult result) {
                        showGroups(result == null ? null : result.getData());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        AppLog.e(TAG, "getSessionMenuConfig: " + throwable.getMessage());
                        showGroups(null);
                    }
                });
    }

    private void showGroups(List<GetSessionMenuConfigData> data) {
        mItems.clear();
        mHidden.clear();
        IGetBusinessKitService service = EmobileServiceLoader.load(IGetBusinessKitService.class);
        // Starts true, so entries before any header count as shown.
        boolean shownPart = true;
        if (data != null) {
            for (GetSessionMenuConfigData item : data) {
                if (item == null) {
                    continue;
                }
                // Header entries are not kept; save adds fresh ones.
                if (GetSessionMenuConfigData.ID_DISPLAY.equals(item.getGroupId())) {
                    shownPart = true;
                    continue;
                }
                if (GetSessionMenuConfigData.ID_MORE.equals(item.getGroupId())) {
                    shownPart = false;
                    continue;
                }
                // The part of the list an entry is in tells whether it is shown.
                item.setEnabled(shownPart ? 1 : 0);
                (item.isVisible(service) ? mItems : mHidden).add(item);
            }
        }
        mRows.removeAllViews();
        // With no shown groups, only a note is drawn.
        if (mItems.isEmpty()) {
            SettingRows.addText(mRows, getString(R.string.setting_session_groups_empty));
            return;
        }
        for (final GetSessionMenuConfigData item : mItems) {
            // A group without a name is labelled with its id.
            String name = TextUtils.isEmpty(item.getGroupName()) ? item.getGroupId() : item.getGroupName();
            SettingRows.addSwitch(mRows, name, item.getEnabled() == 1, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setEnabled(isChecked ? 1 : 0);
                    save();
                }
            });
        }
    }

    private void save() {
        // Shown groups come first, then the hidden ones, and each keeps its order. Enabled groups
        // go after the ID_DISPLAY header and the rest after ID_MORE. For example, shown A (on) and
        // B (off) with hidden C (on) give [ID_DISPLAY, A, C, ID_MORE, B].
        List<GetSessionMenuConfigData> all = new ArrayList<>(mItems);
        all.addAll(mHidden);
        List<GetSessionMenuConfigData> groups = new ArrayList<>();
        groups.add(new GetSessionMenuConfigData(GetSessionMenuConfigData.ID_DISPLAY));
        for (GetSessionMenuConfigData item : all) {
            if (item.getEnabled() == 1) {
                groups.add(item);
            }
        }
        groups.add(new GetSessionMenuConfigData(GetSessionMenuConfigData.ID_MORE));
        for (GetSessionMenuConfigData item : all) {
            if (item.getEnabled() != 1) {
                groups.add(item);
            }
        }
        SessionMenuClient.getInstance().saveSessionMenuConfig(new SaveSessionMenuConfigParam(groups))
                .compose(RxThreadUtils.<SaveSessionMenuConfigResult>singleToMain())
                .as(this.<SaveSessionMenuConfigResult>autoBindLifecycle())
                .subscribe(new Consumer<SaveSessionMenuConfigResult>() {
                    @Override
                    public void accept(SaveSessionMenuConfigResult result) {
                        // A null result shows no message; only an explicit false status or an
                        // error reports the failure.
                        if (result != null && !result.isStatus()) {
                            showMessage(getString(R.string.setting_save_failed));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        AppLog.e(TAG, "saveSessionMenuConfig: " + throwable.getMessage());
                        showMessage(getString(R.string.setting_save_failed));
                    }
                });
    }
}
