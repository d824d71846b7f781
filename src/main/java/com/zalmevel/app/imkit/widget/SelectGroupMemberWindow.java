/*
 * Wraps a SelectGroupMemberView in a focusable popup of full width and fixed height. A pick is
 * forwarded to the caller's listener and then closes the popup, which in turn fires the caller's
 * onDismiss, so the pick is reported before the dismissal. An outside touch closes the popup with
 * only onDismiss.
 */
package com.zalmevel.app.imkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.imlib.domain.GroupMember;

import java.util.List;

/**
 * Popup with a {@link SelectGroupMemberView}: picking a member reports it and closes the popup.
 */
public class SelectGroupMemberWindow extends PopupWindow {

    public interface Listener {
        void onGroupMemberSelected(GroupMember... groupMembers);

        void onDismiss();
    }

    private final SelectGroupMemberView memberView;

    public SelectGroupMemberWindow(Context context, final Listener listener) {
        super(context);
        memberView = new SelectGroupMemberView(context);
        memberView.setBackgroundColor(Color.WHITE);
        // The view only calls onGroupMemberSelected, so this inner onDismiss does nothing. The
        // caller's onDismiss is driven by the popup's own dismiss listener.
        memberView.setListener(new Listener() {
            @Override
            public void onGroupMemberSelected(GroupMember... groupMembers) {
                if (listener != null) {
                    listener.onGroupMemberSelected(groupMembers);
                }
                dismiss();
            }

            @Override
            public void onDismiss() {
            }
        });
        setContentView(memberView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DensityUtils.dp2px(360));
        // Focus lets the search box receive keyboard input inside the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setMembers(List<GroupMember> members) {
        memberView.setMembers(members);
    }

    public void showAtBottom(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
