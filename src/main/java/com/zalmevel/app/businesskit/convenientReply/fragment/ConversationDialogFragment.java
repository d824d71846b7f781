/*
 * Shows one chat conversation as a bottom dialog that hosts a ConversationContainerFragment in its
 * fl_root frame, with a header for the chat name, a close button and a mark-unread button. The
 * fromWhere argument selects the mode. Share mode uses a fixed, expanded bottom sheet. Reply mode
 * registers the dialog only as the reply dialog. All other modes register it with
 * ConvenientReplyManager as the visible, on-top quick-reply dialog for its chat target. The
 * lifecycle callbacks keep that registration in step, setting it in onResume and clearing it in
 * onStop, onDismiss, onDestroyView and onDestroy. Arguments are read in onCreate, which runs
 * before onCreateDialog and onViewCreated use them.
 */
package com.zalmevel.app.businesskit.convenientReply.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.convenientReply.manager.ConvenientReplyManager;
import com.zalmevel.app.businesskit.module.message.ui.fragment.ConversationContainerFragment;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.utils.ScreenUtils;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.selecttextlibrary.NotifyPopStateChange;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.RxBindingUtils;
import com.zalmevel.app.util.rx.RxLifecycleUtils;
import com.zalmevel.app.util.rx.RxThreadUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 对话dialog
 */
public class ConversationDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by newInstance and onCreate; a key changed in one place must change in
     * the other, or the value reads back as null.
     */
    private static final String EXTRA_CHAT_TARGET = "EXTRA_CHAT_TARGET";
    private static final String EXTRA_CHAT_NAME = "EXTRA_CHAT_NAME";
    private static final String EXTRA_JUMPID = "EXTRA_JUMPID";
    private static final String EXTRA_FROM_WHERE = "EXTRA_FROM_WHERE";
    private TextView tvClose;
    private TextView tvMarkUnRead;
    private TextView tvName;
    private ChatTarget chatTarget;
    private ConversationContainerFragment conversationContainerFragment;
    private int fromType;
    private String chatName; //会话名称
    private String jumpId; //跳转id
    private String fromWhere; //从哪里进入
    private static final int TOP_OFFSET = 500;
    private View rootView; //内容view
    private ConversationContainerFragment.OnClickReplyListener mOnClickReplyListener; //引用回调

    /**
     * Defaults to no jumpId and a fromWhere of "FROM_CONVERSATION_DIALOG", which is neither share
     * nor reply mode. The dialog therefore gets the touch-intercepting dialog and the full
     * quick-reply registration.
     */
    public static ConversationDialogFragment newInstance(ChatTarget chatTarget, String chatName) {
        return newInstance(chatTarget, chatName, null, "FROM_CONVERSATION_DIALOG");
    }

    public static ConversationDialogFragment newInstance(ChatTarget chatTarget, String chatName, String jumpId,
                                                         String fromWhere) {
        ConversationDialogFragment fragment = new ConversationDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_CHAT_TARGET, chatTarget);
        args.putString(EXTRA_CHAT_NAME, chatName);
        args.putString(EXTRA_JUMPID, jumpId);
        args.putString(EXTRA_FROM_WHERE, fromWhere);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        // fromWhere is already set here because onCreate runs before onCreateDialog. Any mode but
        // share gets a plain AppCompatDialog whose touches also close open popups.
        if (!TextUtils.equals(fromWhere, "FROM_CONVERSATION_DIALOG_BY_SHARE")) {
            dialog = new AppCompatDialog(requireContext(), R.style.bottom_sheet_style) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {
                    try {
                        int action = ev.getAction();
                        // Each ACTION_DOWN anywhere in the dialog posts a "dismissAllPopDelayed"
                        // event on the default EventBus. The touch is then dispatched normally
                        // even if posting throws.
                        if (action == MotionEvent.ACTION_DOWN) {
                            EventBus.getDefault().post(new NotifyPopStateChange("dismissAllPopDelayed"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return super.dispatchTouchEvent(ev);
                }
            };
        } else {
            // In share mode the bottom sheet starts expanded and cannot be dragged, so it can be
            // closed only by an outside touch, back or the close button.
            dialog = new BottomSheetDialog(requireContext(), R.style.bottom_sheet_style);
            BottomSheetBehavior<FrameLayout> behavior =
                    ((BottomSheetDialog) dialog).getBehavior();
            // 展开弹窗
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // 禁止拖动
            behavior.setDraggable(false);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Window features must be requested before the dialog's content is set, which is why
            // this happens here rather than after the fragment view is attached.
            window.requestFeature(STYLE_NO_TITLE);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            if (TextUtils.equals(fromWhere, "FROM_CONVERSATION_DIALOG_BY_SHARE")) {
                // Share mode and the other modes differ in enter and exit animation as well as
                // dialog class.
                lp.windowAnimations = R.style.share_dialog_animation;
            } else {
                lp.windowAnimations = R.style.bottom_sheet_animation;
            }
            window.setAttributes(lp);
        }
        // Cancelling by back or by an outside touch goes through onDismiss, so the manager cleanup
        // runs there as it does for the buttons.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        return dialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            chatTarget = getArguments().getParcelable(EXTRA_CHAT_TARGET);
            chatName = getArguments().getString(EXTRA_CHAT_NAME);
            jumpId = getArguments().getString(EXTRA_JUMPID);
            fromWhere = getArguments().getString(EXTRA_FROM_WHERE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reply mode only registers this instance as the reply dialog. The other modes mark quick
        // reply visible and on top, and bind it to this chat target and this dialog. This runs on
        // every resume, so the on-top flag cleared in onStop is set again when the dialog returns.
        if (isFromReply()) { //附加引用回调
            ConvenientReplyManager.getInstance()
                    .setReplyConversationDialogFragment(this);
        } else {
            //更新快捷回复可见性
            ConvenientReplyManager.getInstance()
                    .setConvenientReplyVisible(true);
            //更新快捷回复top状态位
            ConvenientReplyManager.getInstance()
                    .setConvenientReplyOnTop(true);
            //更新快捷回复相关的chatTarget
            ConvenientReplyManager.getInstance()
                    .setConvenientReplyChatTarget(chatTarget);
            //更新快捷回复查询的dialog
            ConvenientReplyManager.getInstance()
                    .setConversationDialogFragment(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the on-top flag drops when the dialog is no longer visible; visibility and the
        // stored dialog stay until dismissal or destruction.
        if (!isFromReply()) {
            ConvenientReplyManager.getInstance()
                    .setConvenientReplyOnTop(false);
        }
    }

    /**
     * 是否由引用回调跳转
     *
     * @return true：是
     */
    private boolean isFromReply() {
        // TextUtils.equals accepts a null fromWhere and returns false, so a missing argument means
        // quick-reply mode.
        return TextUtils.equals(
                fromWhere,
                "FROM_CONVERSATION_DIALOG_BY_CLICK_REPLY");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        setCancelable(true);
        return inflater.inflate(R.layout.fragment_conversation_dialog_layout, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a chat target no views are bound, no listeners are set and no child fragment is
        // added; rootView stays null and the dialog shows an empty layout.
        if (chatTarget == null) {
            return;
        }
        rootView = view;
        initView(view);
        initListener();
        // The conversation intent is built only to obtain its data Uri, which the container
        // fragment receives as its only source of the chat.
        Intent conversationIntent =
                WeaverIM.startConversationIntent(
                        requireActivity(),
                        chatTarget,
                        null,
                        null,
                        fromWhere,
                        null,
                        false,
                        jumpId);
        FragmentManager fragmentManager = getChildFragmentManager();
        conversationContainerFragment =
                ConversationContainerFragment.newInstance(
                        null, conversationIntent.getData());
        conversationContainerFragment.setNeedHideStatusBarHeight(true); //隐藏状态栏高度
        // A listener passed to setOnClickReplyListener before this point was parked in
        // mOnClickReplyListener and is applied here.
        if (mOnClickReplyListener != null) {
            conversationContainerFragment.setOnClickReplyListener(mOnClickReplyListener);
        }
        // Back inside the conversation closes the whole dialog instead of popping the child
        // fragment.
        conversationContainerFragment.setOnBackListener(new ConversationContainerFragment.OnBackListener() {
            @Override
            public void onBack() {
                dismiss();
            }
        });
        //开始跳转到具体的消息会话页
        fragmentManager
                .beginTransaction()
                .replace(R.id.fl_root, conversationContainerFragment)
                .commit();
        // Called after commit so the posted update can read the member-count text from the
        // container fragment.
        refreshTopView(); //刷新顶部展示会话名称
    }

    /**
     * 设置引用回调
     */
    public void setOnClickReplyListener(ConversationContainerFragment.OnClickReplyListener onClickReplyListener) {
        // Before onViewCreated the listener is held and applied later. Afterwards it goes straight
        // to the live container fragment and is not kept in the field.
        if (conversationContainerFragment != null) {
            conversationContainerFragment.setOnClickReplyListener(onClickReplyListener);
        } else {
            mOnClickReplyListener = onClickReplyListener;
        }
    }

    /**
     * 顶部会话信息刷新（例如：群会添加群名称后面+人数）
     */
    private void refreshTopView() {
        // Posting to the main looper runs this after the current callback, behind the transaction
        // that commit queued. The container's count text is appended to whatever tvName shows,
        // either chatName or the layout's default text.
        new Handler().post(() -> {
            if (conversationContainerFragment != null) {
                String name = tvName.getText() + conversationContainerFragment.getTempMemberCountStr();
                tvName.setText(name);
            }
        });
    }

    /**
     * 初始化view
     */
    private void initView(View rootView) {
        if (rootView == null) {
            return;
        }
        tvClose = rootView.findViewById(R.id.tv_close);
        tvMarkUnRead = rootView.findViewById(R.id.tv_mark_unRead);
        tvName = rootView.findViewById(R.id.tv_name);
        tvClose.setText(LanguageUtil.getTextFromId("52810", "关闭"));
        tvMarkUnRead.setText(LanguageUtil.getTextFromId("155573", "标为未读"));

        // An empty chatName leaves the layout's own text in the header.
        if (!TextUtils.isEmpty(chatName)) {
            tvName.setText(chatName);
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
                // frame is 2400 - 90 - 360 = 1950 px tall. A screen height of 0 or less keeps the
                // layout's own height.
                layoutParams.height = screenHeight - statusBarHeight - SizeUtils.dp2px(120);
            }
            // Any exception, such as a missing fl_root, is swallowed and leaves the height
            // unchanged.
            frameLayout.setLayoutParams(layoutParams);
        } catch (Exception e) {

        }
    }

    /**
     * 初始化事件
     */
    private void initListener() {
        //关闭按钮
        RxBindingUtils.setViewClicks(tvClose, unit -> {
            //关闭对话框
            dismissAllowingStateLoss();
        });
        //标为未读按钮
        RxBindingUtils.setViewClicks(tvMarkUnRead, unit -> {
            // The read status is set to false, and completion is handled on the main thread and
            // tied to this fragment's lifecycle. Only after success is the refresh broadcast sent
            // and the dialog closed, so on failure the dialog stays open.
            if (chatTarget != null) {
                //标为未读接口调用
                //设置已读的变为未读状态，然后退出页面，会话列表做刷新
                WeaverIMClient.getInstance()
                        .setConversationReadStatus(chatTarget, false)
                        .compose(RxThreadUtils.completableToMain())
                        .as(RxLifecycleUtils.autoBindLifecycle(this))
                        .subscribe(() -> {
                            //发送广播，刷新标为未读状态
                            WeaverIM.sendPermissionBroadcast(
                                    requireActivity(),
                                    new Intent(
                                            "ACTION_REFRESH_MARK_UNREAD"));
                            //关闭对话框
                            dismissAllowingStateLoss();
                        });
            }
        });
    }

    /**
     * 显示dialog
     */
    public void showDialog() {
        // The dialog is attached to whatever activity the manager reports as current; if that is
        // not a FragmentActivity, nothing is shown.
        Activity topActivity = AppActivityManager.getInstance().getCurrentActivity();
        if (topActivity instanceof FragmentActivity) {
            show(((FragmentActivity) topActivity).getSupportFragmentManager(), "ConversationDialogFragment");
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Non-reply modes hide quick reply, check whether to show a notification and drop the
        // stored dialog. Reply mode clears only its own reply-dialog slot, so the two modes never
        // clear each other's registration.
        if (!isFromReply()) {
            //更新快捷回复可见性
            ConvenientReplyManager.getInstance()
                    .setConvenientReplyVisible(false);
            //关闭后检查并展示通知
            ConvenientReplyManager.getInstance()
                    .checkOrShowNotification();
            //更新快捷回复查询的dialog
            ConvenientReplyManager.getInstance()
                    .clearConversationDialogFragment();
        } else {
            //销毁引用对话框的会话dialog
            ConvenientReplyManager.getInstance()
                    .clearReplyConversationDialogFragment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Visibility is cleared again on destroy and on view destruction, so it ends up false even
        // if the fragment is torn down without passing through onDismiss.
        if (!isFromReply()) {
            //更新快捷回复可见性
            ConvenientReplyManager.getInstance()
                    .setConvenientReplyVisible(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!isFromReply()) {
            //更新快捷回复可见性
            ConvenientReplyManager.getInstance()
                    .setConvenientReplyVisible(false);
        }
    }


    /**
     * 获取根布局view
     */
    public View getRootView() {
        // Null until onViewCreated runs with a non-null chat target.
        return rootView;
    }
}
