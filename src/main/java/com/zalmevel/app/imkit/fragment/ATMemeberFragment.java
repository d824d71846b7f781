/*
 * Shows the group's members in a SelectGroupMemberView inside a bottom dialog 420dp high. The
 * member list is requested when the view is created and handed to the view on the main thread. A
 * pick is passed to the caller's listener, then the sheet closes. The caller's onDismiss fires
 * whenever the view is destroyed, whether or not a member was picked.
 */
package com.zalmevel.app.imkit.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.imkit.widget.SelectGroupMemberView;
import com.zalmevel.app.imkit.widget.SelectGroupMemberWindow;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.imlib.domain.PageListResult;
import com.zalmevel.app.util.log.AppLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * Bottom sheet to pick the group member to @: loads all members of the group; picking one reports
 * it to the listener and closes the sheet.
 */
public class ATMemeberFragment extends BaseDialogFragment {

    /**
     * Both are set only through the constructor. A sheet rebuilt by the framework gets 0 and null,
     * which onCreate handles by closing it.
     */
    private final long groupId;
    private final SelectGroupMemberWindow.Listener listener;
    /**
     * Holds the member-list subscription so onDestroyView can drop it before a late result reaches
     * a view that is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Used when the framework re-creates the fragment. It gives group 0 and no listener.
     */
    public ATMemeberFragment() {
        this(0L, null);
    }

    public ATMemeberFragment(long groupId, SelectGroupMemberWindow.Listener listener) {
        this.groupId = groupId;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the framework rebuilt the fragment, so the constructor
        // values are missing.
        if (savedInstanceState != null) {
            // The group and listener are not kept across re-creation, so a restored sheet closes itself.
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final SelectGroupMemberView view = new SelectGroupMemberView(requireContext());
        view.setBackgroundColor(Color.WHITE);
        // Wraps the caller's listener: a pick is forwarded, then the sheet closes. The view's own
        // onDismiss is ignored, because the caller is told from onDestroyView.
        view.setListener(new SelectGroupMemberWindow.Listener() {
            @Override
            public void onGroupMemberSelected(GroupMember... groupMembers) {
                if (listener != null) {
                    listener.onGroupMemberSelected(groupMembers);
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onDismiss() {
            }
        });
        // Results are delivered on the main thread before touching the view. A null result hands
        // null to setMembers. An error is only logged, leaving the list as it was.
        disposables.add(WeaverIMClient.getInstance().getGroupMemberListForPage(groupId, 0, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageListResult<GroupMember>>() {
                    @Override
                    public void accept(PageListResult<GroupMember> result) {
                        view.setMembers(result == null ? null : result.dataList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        AppLog.e("ATMemeberFragment", "members not loaded: " + throwable.getMessage());
                    }
                }));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog has started. It gets a transparent background so
        // the white view's edges show, sits at the bottom, spans the full width and is 420dp tall.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(420));
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before the listener is told, so no late member result arrives after the
        // dismissal is reported.
        disposables.clear();
        if (listener != null) {
            listener.onDismiss();
        }
        super.onDestroyView();
    }
}
