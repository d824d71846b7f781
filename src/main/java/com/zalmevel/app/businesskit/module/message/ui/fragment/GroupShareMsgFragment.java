/*
 * Shows the group that a shared message points to, reusing the group card layout. It sets the
 * title from the arguments, reads s_groupId from the message, fetches that group's info and fills
 * the card with GroupCardFragment.showGroup. The fetch is held in a CompositeDisposable that is
 * cleared when the view is destroyed.
 */
package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.rx.RxThreadUtils;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The group a share message (msgShareData.s_groupId) points to, under the page title, shown as a
 * group card from the engine's group info (kOPGetGroupInfo).
 * Arguments: "uiMessage", "title", "isInSecretGroup".
 */
public class GroupShareMsgFragment extends Fragment {

    private static final String TAG = "GroupShareMsgFragment";

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        TextView title = view.findViewById(R.id.group_card_title);
        title.setText(args.getString(AppLandModeManager.KEY_TITLE));
        // The title line is hidden when no title was passed.
        title.setVisibility(TextUtils.isEmpty(title.getText()) ? View.GONE : View.VISIBLE);
        UIMessage message = args.getParcelable("uiMessage");
        // A missing message or missing share data gives a null id, which is handled by the check
        // below.
        String groupId = message == null || message.msgShareData == null ? null : message.msgShareData.s_groupId;
        // Only digit strings are parsed: "1024" is looked up, while "" or "g-1" return and leave
        // the card unfilled.
        if (TextUtils.isEmpty(groupId) || !TextUtils.isDigitsOnly(groupId)) {
            return;
        }
        // showGroup is given getView() at the time the result arrives; if the view is gone by
        // then, that is null and showGroup returns without doing anything.
        disposables.add(WeaverIMClient.getInstance().getGroupInfo(Long.parseLong(groupId))
                .compose(RxThreadUtils.singleToMain())
                .subscribe(groupInfo -> GroupCardFragment.showGroup(getView(), groupInfo),
                        e -> AppLog.e(TAG, "shared group " + groupId + ": " + e)));
    }

    @Override
    public void onDestroyView() {
        // Clearing here stops a pending group fetch from delivering to a destroyed view.
        disposables.clear();
        super.onDestroyView();
    }
}
