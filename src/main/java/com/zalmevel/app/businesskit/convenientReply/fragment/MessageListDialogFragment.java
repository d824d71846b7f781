/*
 * Shows a message list for one chat target as a fixed bottom sheet that starts expanded and cannot
 * be dragged. MessageListFragment is placed in the dialog's fl_root frame, sized to the screen
 * height less the status bar and a 120 dp gap. The chat target travels through the fragment
 * arguments and is read in onCreate before onViewCreated builds the child. showDialog attaches the
 * dialog to the activity currently on top.
 */
package com.zalmevel.app.businesskit.convenientReply.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.imkit.utils.ScreenUtils;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.util.activitymanager.AppActivityManager;

/**
 * Description: 对话列表dialog
 */
public class MessageListDialogFragment extends DialogFragment {

    private ChatTarget chatTarget;
    private View rootView; //内容view

    public static MessageListDialogFragment newInstance(ChatTarget chatTarget) {
        MessageListDialogFragment fragment = new MessageListDialogFragment();
        Bundle args = new Bundle();
        // The literal key must match the one read in onCreate; a mismatch would make chatTarget
        // null.
        args.putParcelable("EXTRA_CHAT_TARGET", chatTarget);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        // Unlike the conversation dialog, this dialog always uses the bottom sheet, with the share
        // animation and no touch interception.
        dialog = new BottomSheetDialog(requireContext(), R.style.bottom_sheet_style);
        BottomSheetBehavior<FrameLayout> behavior =
                ((BottomSheetDialog) dialog).getBehavior();
        // 展开弹窗
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // 禁止拖动
        behavior.setDraggable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Window features must be requested before content is set, so the request is made
            // while the dialog is built.
            window.requestFeature(STYLE_NO_TITLE);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.windowAnimations = R.style.share_dialog_animation;
            window.setAttributes(lp);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        return dialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            chatTarget = getArguments().getParcelable("EXTRA_CHAT_TARGET");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_container_layout, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike the conversation dialog, there is no chat-target check here, so a null target is
        // passed on to the message list.
        rootView = view;
        initView(view);
        // The list is added with the child fragment manager, so it is removed together with this
        // dialog.
        FragmentManager fragmentManager = getChildFragmentManager();
        //开始跳转到消息列表页
        fragmentManager
                .beginTransaction()
                .replace(R.id.fl_root, MessageListFragment.newInstance(chatTarget))
                .commit();
    }


    /**
     * 初始化view
     */
    private void initView(View rootView) {
        if (rootView == null) {
            return;
        }
        //设置dialog高度
        initDialogHeight(rootView);
    }

    /**
     * 设置弹窗高度
     */
    private void initDialogHeight(View view) {
        if (view == null) {
            return;
        }
        try {
            FrameLayout frameLayout = view.findViewById(R.id.fl_root);
            ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
            int statusBarHeight = BarUtils.getStatusBarHeight();
            int screenHeight = ScreenUtils.getScreenHeight();
            //屏幕高度减去状态栏高度及顶部留白
            if (screenHeight > 0) {
                // With a 2400 px screen, a 90 px status bar and 120 dp at density 3 (360 px), the
                // frame becomes 1950 px. A non-positive screen height, or an exception, leaves the
                // layout height unchanged.
                layoutParams.height = screenHeight - statusBarHeight - SizeUtils.dp2px(120);
            }
            frameLayout.setLayoutParams(layoutParams);
        } catch (Exception e) {

        }
    }


    /**
     * 显示dialog
     */
    public void showDialog() {
        // If the current activity is not a FragmentActivity, the dialog is not shown and no error
        // is raised.
        Activity topActivity = AppActivityManager.getInstance().getCurrentActivity();
        if (topActivity instanceof FragmentActivity) {
            show(((FragmentActivity) topActivity).getSupportFragmentManager(),
                    "MessageListDialogFragment");
        }
    }


    /**
     * 获取根布局view
     */
    public View getRootView() {
        // Set in onViewCreated; null before the view exists.
        return rootView;
    }
}
