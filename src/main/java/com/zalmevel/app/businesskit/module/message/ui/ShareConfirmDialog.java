/*
 * Shows a bottom-sheet confirmation dialog before one or more message objects are sent or
 * forwarded to one or more chat targets, with an optional leave-a-message note and @mentions. The
 * static show methods pack the targets, the message objects and a ForwardMsgParam into the
 * fragment arguments, and onCreate reads them back. onViewCreated binds the views and calls
 * renderUI, which picks one of four preview areas: a rendered message view, an image strip, a file
 * summary or a text summary. The list of targets is drawn by SendTargetAdapter, with the preview
 * layout attached as its footer. A send click runs feature checks, may invite out-of-group
 * @targets, filters a non-empty note and then calls ShareConfirmListener.doOk, while Rx
 * subscriptions held in compositeDisposable are released in onDestroyView.
 */
package com.zalmevel.app.businesskit.module.message.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.roundview.RoundTextView;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.convenientReply.fragment.ConversationDialogFragment;
import com.zalmevel.app.businesskit.convenientReply.fragment.MessageListDialogFragment;
import com.zalmevel.app.businesskit.convenientReply.fragment.MessageListFragment;
import com.zalmevel.app.businesskit.file.utils.FileUtil;
import com.zalmevel.app.businesskit.module.message.model.ForwardMsgParam;
import com.zalmevel.app.businesskit.sensitive.util.SensitiveManager;
import com.zalmevel.app.businesskit.takephoto.util.StringUtil;
import com.zalmevel.app.businesskit.theme.ThemeUtils;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.widget.SendTargetRecycleView;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.constants.IntentActions;
import com.zalmevel.app.imkit.fragment.ATMemeberFragment;
import com.zalmevel.app.imkit.fragment.BaseDialogFragment;
import com.zalmevel.app.imkit.model.RichPreviewParam;
import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.imkit.utils.ImThemeUtils;
import com.zalmevel.app.imkit.utils.KeyboardUtils;
import com.zalmevel.app.imkit.utils.MyMarkDown;
import com.zalmevel.app.imkit.utils.ScreenUtils;
import com.zalmevel.app.imkit.widget.LinearLayoutManager;
import com.zalmevel.app.imkit.widget.MessageEditText;
import com.zalmevel.app.imkit.widget.ReSizeFrameLayout;
import com.zalmevel.app.imkit.widget.SelectGroupMemberView;
import com.zalmevel.app.imkit.widget.SelectGroupMemberWindow;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imkit.widget.chat.AbstractMessageView;
import com.zalmevel.app.imkit.widget.chat.MessageViewType;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.callback.CompositeCallbackWrapper;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.imlib.callback.result.IdentityItem;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.AtTarget;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.imlib.domain.MessageStatus;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIChatRecord;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.UITxtImgMessage;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.domain.mapper.MessageMapper;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.Ls;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.MessageOperationMenu;
import com.zalmevel.app.imlib.model.Msg;
import com.zalmevel.app.imlib.model.MsgSaData;
import com.zalmevel.app.imlib.model.MsgTxt;
import com.zalmevel.app.imlib.model.Skv;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.imlib.utils.MessageCreator;
import com.zalmevel.app.imlib.utils.ResourcesUtils;
import com.zalmevel.app.network.glide.GlideApp;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.callback.FilterCallback;
import com.zalmevel.app.util.dialog.DialogUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.RxBindingUtils;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.widget.roundimageview.HeaderImageView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements MessageViewListener so that the message view placed in shareMsgLayout as a preview
 * reports its clicks here. Most of those callbacks do nothing, and a few are passed on to
 * MessageClickHandler. Send and cancel have no effect until setShareConfirmListener has supplied a
 * listener.
 */
public class ShareConfirmDialog extends BaseDialogFragment implements View.OnClickListener, AbstractMessageView.MessageViewListener {

    /**
     * The constant TAG.
     */
    public final static String TAG = "ShareConfirmDialog";
    public final static String FORWARD_MESSAGE_LIST = "FORWARD_MESSAGE_LIST";
    /**
     * 传递的ChatTarget 参数
     */
    public static final String EXTRA_SHARE_TARGET = "EXTRA_SHARE_TARGET";
    /**
     * 传递的Msg Object 参数
     */
    public static final String EXTRA_MSG_OBJECT = "EXTRA_MSG_OBJECT";

    /**
     * Bundle key for the ForwardMsgParam. It is private, so only the three-argument show method
     * writes it, and single-target callers end up with a null forwardParam.
     */
    private static final String EXTRA_FORWARD_PARAM = "EXTRA_FORWARD_PARAM";

    private boolean isSupportGroupMark = IMUtils.isSupportGroupMark();

    /**
     * Written by SendTargetAdapter when a group target's info loads, and again after an invite in
     * analyzeMessageAtTargetDatas. It is read only by the @-invite check. With several group
     * targets, whichever response arrives last is kept here.
     */
    private GroupInfo mGroupInfo;
    /**
     * Messages of a merged chat-record forward (forwardType 0), filled by renderUI.
     * previewMsgDetail later hands them to MessageListFragment, so the detail list matches what
     * the preview summarised.
     */
    private List<UIMessage> combineMessageList = null;
    private ChatTarget mChatTarget;
    /**
     * Built in onCreate from the hosting activity. It receives the clicks that the preview message
     * view passes on through this dialog's listener methods.
     */
    private MessageClickHandler messageClickHandler;

    private SendTargetRecycleView sendTargetRecyclerview;
    private MessageEditText etLeaveMessage; //留言框
    private ShareConfirmListener confirmListener; //点击事件

    private View imagePreviewLayout; //图片预览区域
    /**
     * Three image slots of the image strip. A single image is drawn in the middle slot (file2);
     * two or more images fill the slots from the left.
     */
    private ImageView file1, file2, file3;
    private View file3Layout;
    /**
     * Background of the third slot that receives a MaskWithTextDrawable reading "+N" when more
     * than three images are sent.
     */
    private View file3Mask;

    private View filePreviewLayout; //文件预览区域
    private TextView tvFileCount; //文件预览区域标题
    private ImageView iv_file_icon;
    private TextView tvFileName;

    /**
     * Rounded container of the text summary. It lives in llDetailLayout, not in the dialog's root
     * view, so it scrolls with the target list as that list's footer.
     */
    private LinearLayout txtPreviewOutLayout;
    private TextView tvPreview; //文字预览
    private RelativeLayout shareMsgLayout;//复杂消息预览

    private TextView viewOk;
    private TextView viewSend;
    private TextView viewCancel;
    private LinearLayout shareBottomLayout;
    /**
     * Cancelled in onDestroyView together with compositeDisposable.
     */
    private CompositeCallbackWrapper callbackWrapper = new CompositeCallbackWrapper();
    /**
     * Holds the user-info and group-info subscriptions started while binding target rows.
     * Disposing it in onDestroyView stops late results from writing into detached views.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * When true, share summaries for share types 0 and 2 are replaced by a count of groups.
     * renderUI reads it during onViewCreated, so it must be set before the dialog's view is
     * created.
     */
    private boolean isTopicShare;
    /**
     * Created in onViewCreated; showKeyboard posts through it, so it cannot run before the view
     * exists.
     */
    private Handler mHandler;

    /**
     * Targets read from the arguments. Index 0 drives the preview, the @-invite check and the
     * default conversation for detail previews.
     */
    private ArrayList<ChatTarget> chatTargets;
    private LinearLayout llSourceCheck;
    private ImageView ivSourceCheck;
    /**
     * Whether the forward source is shown. It starts from ChatInfoUtils.isShowMsgSourceCheckbox,
     * can be flipped by tapping llSourceCheck, and reaches the caller as the isShowSource argument
     * of doOk.
     */
    private boolean showForwardSource = false;

    public boolean isTopicShare() {
        return isTopicShare;
    }

    /**
     * Affects only summaries built in renderUI, so calling it after the view is built does not
     * change what is already shown.
     */
    public void setTopicShare(boolean topicShare) {
        isTopicShare = topicShare;
    }

    /**
     * Show share confirm dialog.
     *
     * @param fm         the fm
     * @param chatTarget the chat target
     * @param msgObject  the msg object
     */
    public static ShareConfirmDialog show(FragmentManager fm, final ChatTarget chatTarget,
                                          final MsgObject... msgObject) {
        // Wraps the single target in a list and delegates with a null ForwardMsgParam. That skips
        // the forward-only branches: the file and image feature checks on send, the source
        // checkbox and the forward previews.
        ArrayList<ChatTarget> targetList = new ArrayList<>();
        targetList.add(chatTarget);
        return show(fm, targetList, null, msgObject);
    }

    /**
     * Looks up an existing instance by TAG and builds new arguments only when none exists. A
     * reused instance therefore keeps the targets and messages it was first created with, and the
     * arguments given here are ignored.
     */
    public static ShareConfirmDialog show(FragmentManager fm, final ArrayList<ChatTarget> chatTargets, ForwardMsgParam param,
                                          final MsgObject... msgObjects) {
        ShareConfirmDialog dialog = (ShareConfirmDialog) fm.findFragmentByTag(TAG);
        if (dialog == null) {
            dialog = new ShareConfirmDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(EXTRA_SHARE_TARGET, chatTargets);
            bundle.putParcelableArray(EXTRA_MSG_OBJECT, msgObjects);
            bundle.putParcelable(EXTRA_FORWARD_PARAM, param);
            dialog.setArguments(bundle);
        }
        // getDialog() returns null for a fragment that has not been shown yet, which the catch
        // absorbs. onCreateView applies the same FLAG_SECURE (blocking screenshots and insecure
        // displays) once the window exists.
        try {
            if ("1".equals(Config.and_screenshot)) {
                dialog.getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Nothing is shown for a null or empty target list; the unshown instance is still
            // returned. An instance that is already added is re-shown through a transaction that
            // allows state loss instead of a second show() call.
            if (null != chatTargets && !chatTargets.isEmpty()) {
                if (dialog.isAdded()) {
                    fm.beginTransaction().show(dialog).commitAllowingStateLoss();
                } else {
                    dialog.show(fm, TAG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }


    private ForwardMsgParam forwardParam;
    private MsgObject[] msgObjects;

    public static List<UIMessage> forwardMessageList;

    /**
     * The fragment cannot work without arguments and throws when they are missing, for example
     * when it is created directly instead of through show(). Each value read here may still be
     * null on its own: forwardParam is null for the single-target show.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle == null) {
            throw new IllegalArgumentException("chat target or msg object is null!");
        }
        chatTargets = bundle.getParcelableArrayList(EXTRA_SHARE_TARGET);
        msgObjects = (MsgObject[]) bundle.getParcelableArray(EXTRA_MSG_OBJECT);
        forwardParam = bundle.getParcelable(EXTRA_FORWARD_PARAM);
        messageClickHandler = new MessageClickHandler(getActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // 设置fragment的样式
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.share_dialog_style);
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Sets up the dialog window before inflating. The background is transparent, the window is
     * anchored to the bottom, it spans the full width with content height, and FLAG_SECURE is set
     * when the configuration value is "1".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(true);
        // 0x000000 has a zero alpha byte, so this ColorDrawable is fully transparent, and only the
        // layout's own rounded backgrounds are visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x000000));
        if ("1".equals(Config.and_screenshot)) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens.
        // initKeyboardListener additionally lifts the window by 120dp while the keyboard is
        // visible.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return inflater.inflate(R.layout.dialog_system_share_confirm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The detail layout is inflated separately, with no parent, and later becomes the footer
        // of the target list. Its views (text summary, message preview, detail link) are looked up
        // on llDetailLayout, not on v.
        llDetailLayout = LayoutInflater.from(getContext()).inflate(R.layout.repost_confirm_detail_layout, null);
        mHandler = new Handler();
        sendTargetRecyclerview = v.findViewById(R.id.send_target_recyclerview);
        imagePreviewLayout = v.findViewById(R.id.image_preview_layout);
        file1 = v.findViewById(R.id.fv_file1);
        file2 = v.findViewById(R.id.fv_file2);
        file3 = v.findViewById(R.id.fv_file3);
        file3Layout = v.findViewById(R.id.file3_layout);
        file3Mask = v.findViewById(R.id.file3_mask);
        filePreviewLayout = v.findViewById(R.id.file_preview_layout);
        tvFileName = v.findViewById(R.id.tv_file_name);
        tvFileCount = v.findViewById(R.id.tv_file_count);
        txtPreviewOutLayout = llDetailLayout.findViewById(R.id.txt_preview_out_layout);
        tvPreview = llDetailLayout.findViewById(R.id.txt_preview_layout);
        etLeaveMessage = v.findViewById(R.id.tv_leave_message);
        shareMsgLayout = llDetailLayout.findViewById(R.id.share_msg_layout);
        // Both the text summary box and the note field get 6dp rounded white backgrounds built in
        // code, not from XML.
        txtPreviewOutLayout.setBackground(Utils.getGradientDrawable(SizeUtils.dp2px(6f), Color.WHITE));
        etLeaveMessage.setHint(LanguageUtil.getTextFromId("335989", "发消息"));
        etLeaveMessage.setTextColor(getContext().getColor(R.color.et_message_text_color));
        etLeaveMessage.setBackground(Utils.getGradientDrawable(SizeUtils.dp2px(6f), Color.WHITE));

        viewOk = v.findViewById(R.id.tv_ok);
        // With more than one target the label carries the count. With three targets, for example,
        // the default text becomes the send label followed by "(3)", formatted with %d.
        if (chatTargets != null && chatTargets.size() > 1) {
            viewOk.setText(LanguageUtil.getTextFromId("52238", "发送") + String.format("(%d)", chatTargets.size()));
        } else {
            viewOk.setText(LanguageUtil.getTextFromId("52238", "发送"));
        }
        viewOk.setBackground(Utils.getGradientDrawable(SizeUtils.dp2px(6f), ThemeUtils.getColorPrimary(getContext())));

        // 初始化显示来源
        llSourceCheck = v.findViewById(R.id.ll_source_check);
        ivSourceCheck = v.findViewById(R.id.iv_source_check);
        TextView tvSourceTitle = v.findViewById(R.id.tv_source_title);
        tvSourceTitle.setText(LanguageUtil.getTextFromId("339578", "显示转发来源"));
        initSourceCheckState();

        // The source option is offered only for a forward with forwardType 1 that has a non-empty
        // messageList, when the feature flag allows it and checkSourceBySender finds at least one
        // message from another normal user.
        if (ChatInfoUtils.isShowMsgFrom() && forwardParam != null
                && forwardParam.forwardType == 1
                && forwardParam.messageList != null && !forwardParam.messageList.isEmpty() && checkSourceBySender()) {
            llSourceCheck.setVisibility(View.VISIBLE);
        }

        // Second send button, made visible only while the keyboard is up by the insets listener.
        // It shares the same throttled send handler as viewOk.
        viewSend = v.findViewById(R.id.tv_send);
        viewSend.setText(LanguageUtil.getTextFromId("52238", "发送"));
        viewSend.setBackground(Utils.getGradientDrawable(SizeUtils.dp2px(6f), ThemeUtils.getColorPrimary(getContext())));

        viewCancel = v.findViewById(R.id.tv_cancel);
        viewCancel.setText(LanguageUtil.getTextFromId("40290", "取消"));
        viewCancel.setBackground(Utils.getGradientDrawable(SizeUtils.dp2px(6f), 0xffe1e1e1));

        shareBottomLayout = v.findViewById(R.id.share_bottom_layout);
        // The detail link sits in the footer layout. Its click opens previewMsgDetail through
        // onClick, and renderUI hides it in its last branch.
        tvShareMsgDetail = llDetailLayout.findViewById(R.id.tv_share_msg_detail);
        tvShareMsgDetail.setText(LanguageUtil.getTextFromId("86662", "详情"));

        // setSendClick throttles clicks to one per 1000 ms, so a double tap does not call doOk
        // twice.
        setSendClick(viewOk);
        setSendClick(viewSend);
        // Cancel and detail clicks both go through onClick, which ignores them while
        // confirmListener is null.
        viewCancel.setOnClickListener(this);
        tvShareMsgDetail.setOnClickListener(this);
        iv_file_icon = v.findViewById(R.id.iv_file_icon);

        TextView tvTitle = v.findViewById(R.id.tv_title);
        // More than one target switches the title to the "send separately to" wording; otherwise
        // the plain "send to" wording is used.
        if (null != chatTargets && chatTargets.size() > 1) {
            tvTitle.setText(LanguageUtil.getTextFromId("341565", "分别发送给"));
        } else {
            tvTitle.setText(LanguageUtil.getTextFromId("68834", "发送给"));
        }

        // renderUI reads chatTargets.get(0) and fills llDetailLayout. The recycler setup then
        // attaches that layout as its footer, so both steps need at least one target.
        if (null != chatTargets && !chatTargets.isEmpty()) {
            renderUI();
            renerSendTargetRecyclerview();
        }
        if (null != sendTargetRecyclerview) {
            // Starting a drag or a fling on the target list closes the keyboard if the note field
            // holds input focus.
            sendTargetRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    try {
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                                || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                            if (isKeyboardShow(etLeaveMessage)) {
                                hideKeyboard(etLeaveMessage);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        // The insets listener needs the dialog window, which exists by onViewCreated. The click
        // listener for the source row is attached last, after the row's visibility has been
        // decided.
        initKeyboardListener();
        initClickListener();
    }

    /**
     * Scans forwardParam.messageList and returns true at the first message whose sender is not the
     * logged-in user and counts as a normal user. Messages carrying source entries take the sender
     * from the first entry with fm "1" whose "%NAME%" value has a user. Other messages use
     * uiMessage.sender. Any exception yields false.
     */
    private boolean checkSourceBySender() {
        try {
            if (null != forwardParam && null != forwardParam.messageList
                    && !forwardParam.messageList.isEmpty()) {
                for (int i = 0; i < forwardParam.messageList.size(); i++) {
                    UIMessage uiMessage = forwardParam.messageList.get(i);
                    if (null != uiMessage) {
                        if (hasMsgSourceSb(uiMessage)) {
                            String cid = "";
                            String uid = "";
                            // 取第一个带发送人信息的来源数据
                            for (MsgSaData msgSaData : uiMessage.message.getMsgO().getSb()) {
                                if (null != msgSaData && "1".equals(msgSaData.fm)) {
                                    Skv skv = msgSaData.skv.get("%NAME%");
                                    if (null != skv) {
                                        if (null != skv.getU()) {
                                            cid = skv.getU().getCid();
                                            uid = skv.getU().getUid();
                                            break;
                                        }
                                    }
                                }
                            }
                            // Both cid and uid must match the login session for the entry to count
                            // as the current user.
                            boolean isLoginUser = TextUtils.equals(cid, LoginClient.getLoginCid()) && TextUtils.equals(uid, LoginClient.getLoginUid());
                            boolean isNormalUser = new UserInfo(cid, uid).isNormalUser();
                            if (!isLoginUser && isNormalUser) {
                                return true;
                            }
                        } else {
                            UserInfo sender = uiMessage.sender;
                            boolean isLoginUser = sender.isLoginUser();
                            boolean isNormalUser = sender.isNormalUser();
                            if (!isLoginUser && isNormalUser) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
        return false;
    }

    /**
     * True when any entry of the message's sb list has fm equal to "1". The loop keeps scanning
     * after a match. Null message parts leave the result false, and an exception keeps whatever
     * was found before it.
     */
    private boolean hasMsgSourceSb(UIMessage uiMessage) {
        boolean hasMsgSourceSb = false;
        try {
            if (null != uiMessage && null != uiMessage.message && null != uiMessage.message.getMsgO()) {
                Msg msg = uiMessage.message.getMsgO();
                if (null != msg.getSb()) {
                    for (MsgSaData msgSaData : msg.getSb()) {
                        if (null != msgSaData && "1".equals(msgSaData.fm)) {
                            hasMsgSourceSb = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return hasMsgSourceSb;
    }

    /**
     * Shows the stored preference through the icon: the select-all drawable tinted with the
     * theme's primary color when on, the unselect drawable tinted gray when off.
     */
    private void initSourceCheckState() {
        showForwardSource = ChatInfoUtils.isShowMsgSourceCheckbox();
        if (showForwardSource) {
            ivSourceCheck.setImageResource(R.drawable.sync_send_select_all);
            ivSourceCheck.setColorFilter(ImThemeUtils.getPrimaryColor(requireContext()));
        } else {
            ivSourceCheck.setImageResource(R.drawable.sync_send_unselect);
            ivSourceCheck.setColorFilter(requireContext().getColor(R.color.gray));
        }
    }

    /**
     * Each tap flips showForwardSource and swaps the icon and tint with the same drawables as
     * initSourceCheckState. Only the field changes here; the value reaches the caller later
     * through doOk.
     */
    private void initClickListener() {
        if (null != llSourceCheck) {
            llSourceCheck.setOnClickListener(view -> {
                if (!showForwardSource) {
                    ivSourceCheck.setImageResource(R.drawable.sync_send_select_all);
                    ivSourceCheck.setColorFilter(ImThemeUtils.getPrimaryColor(requireContext()));
                    showForwardSource = true;
                } else {
                    ivSourceCheck.setImageResource(R.drawable.sync_send_unselect);
                    ivSourceCheck.setColorFilter(requireContext().getColor(R.color.gray));
                    showForwardSource = false;
                }
            });
        }
    }

    /**
     * Reacts to keyboard visibility through window insets. When the IME becomes visible it shows
     * viewSend and sets the window's y offset to 120dp; when it hides, it hides viewSend and
     * resets y to 0. The insets are returned unchanged, and errors are swallowed.
     */
    private void initKeyboardListener() {
        try {
            if (null != getDialog() && null != getDialog().getWindow()) {
                Window window = getDialog().getWindow();
                View decorView = window.getDecorView();
                final WindowManager.LayoutParams attributes = window.getAttributes();
                ViewCompat.setOnApplyWindowInsetsListener(decorView, (view, windowInsetsCompat) -> {
                    try {
                        if (windowInsetsCompat.isVisible(WindowInsetsCompat.Type.ime())) {
                            viewSend.setVisibility(View.VISIBLE);
                            if (null != attributes) {
                                // With bottom gravity, attributes.y is measured up from the bottom
                                // edge, so this raises the whole sheet by 120dp instead of moving
                                // content inside it.
                                attributes.y = SizeUtils.dp2px(120f);
                                window.setAttributes(attributes);
                            }
                        } else {
                            viewSend.setVisibility(View.GONE);
                            if (null != attributes) {
                                attributes.y = 0;
                                window.setAttributes(attributes);
                            }
                        }
                    } catch (Exception e) {
                    }
                    return windowInsetsCompat;
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * True when any non-null message object has type 4001. The send path blocks this type when
     * file sending is off, and the text summary then reports a file count.
     */
    private boolean isContainFileObj() {
        boolean isContain = false;
        if (null != msgObjects) {
            for (MsgObject msgObject : msgObjects) {
                if (null != msgObject) {
                    if (msgObject.getMsgType() == 4001) {
                        isContain = true;
                        break;
                    }
                }
            }
        }
        return isContain;
    }

    /**
     * True when any non-null message object has type 2001. Type 2002, which the image strip also
     * accepts, does not count here, so it does not trigger the image-sending check.
     */
    private boolean isContainImgObj() {
        boolean isContain = false;
        if (null != msgObjects) {
            for (MsgObject msgObject : msgObjects) {
                if (null != msgObject) {
                    if (msgObject.getMsgType() == 2001) {
                        isContain = true;
                        break;
                    }
                }
            }
        }
        return isContain;
    }

    private void setSendClick(TextView tv) {
        RxBindingUtils.setViewClicks(tv, 1000, TimeUnit.MILLISECONDS, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (null != confirmListener) {
                    if (null != forwardParam) {
                        if (!forwardParam.e10InnerShare && isContainFileObj()) {
                            //判断文件发送功能是否启动
                            if (!ChatInfoUtils.isFileInfoSendFile()) {
                                try {
                                    AppToast.toastShort(LanguageUtil.getTextFromId("102491", getResources().getString(R.string.label_share_not_support_file)));
                                    hideKeyboard(tv);
                                    dismiss();
                                } catch (Exception e) {
                                }
                                return;
                            }
                        }

                        if (!forwardParam.e10InnerShare && isContainImgObj()) {
                            //判断图片发送功能是否启动
                            if (!ChatInfoUtils.isFileInfoSendImage()) {
                                try {
                                    AppToast.toastShort(LanguageUtil.getTextFromId("102490", "暂不支持发送图片"));
                                    hideKeyboard(tv);
                                    dismiss();
                                } catch (Exception e) {
                                }
                                return;
                            }
                        }
                    }
                    // Both callbacks continue to doOKAction, so a failed invite never blocks the
                    // share; the error path of analyzeMessageAtTargetDatas reports onSuccess as
                    // well.
                    if (null != etLeaveMessage.getAtTargetList() && etLeaveMessage.getAtTargetList().size() > 0) {
                        analyzeMessageAtTargetDatas(MsgObject.getTextObject(etLeaveMessage.getText().toString(),
                                etLeaveMessage.getAtTargetList()), new ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                doOKAction(tv);
                            }

                            @Override
                            public void onError(ErrorMsg errorMsg) {
                                doOKAction(tv);
                            }
                        });
                    } else {
                        doOKAction(tv);
                    }
                }
            }
        });
    }

    private void renerSendTargetRecyclerview() {
        // Caps the list height at the screen height minus the status bar minus 420dp. For example,
        // a 2400px screen with an 80px status bar at density 3 gives 2400 − 80 − 1260 = 1060px.
        sendTargetRecyclerview.setMaxHeight(ScreenUtils.getScreenHeight() - BarUtils.getStatusBarHeight() - SizeUtils.dp2px(420f));
        sendTargetRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        SendTargetAdapter adapter = new SendTargetAdapter(chatTargets);
        sendTargetRecyclerview.setAdapter(adapter);
        if (null != llDetailLayout) {
            // Attaching llDetailLayout as the footer makes the preview the last row of the list,
            // which is why SendTargetAdapter subtracts the footer when deciding where dividers go.
            adapter.addFooterView(llDetailLayout);
        }
    }

    private void renderUI() {
        // The first target stands for all targets in the preview and is stored for the @-invite
        // check. This method assumes chatTargets is non-empty, as guarded in onViewCreated.
        ChatTarget targetUser = chatTargets.get(0);
        mChatTarget = targetUser;
        String overView = "";
        // With no message objects nothing can be previewed, so all four preview areas are hidden.
        if (null == msgObjects || msgObjects.length == 0) {
            shareMsgLayout.setVisibility(View.GONE);
            filePreviewLayout.setVisibility(View.GONE);
            imagePreviewLayout.setVisibility(View.GONE);
            txtPreviewOutLayout.setVisibility(View.GONE);
        } else if (null != forwardParam
                && null != forwardParam.messageList
                && !forwardParam.messageList.isEmpty()
                && forwardParam.msgOperate) {
            // Reached when forwardParam has a non-empty messageList and msgOperate is set, which
            // marks a forward started from chat messages.
            MsgObject msgObject = null;
            if (msgObjects.length == 1 || null != forwardParam) {
                if (null != forwardParam) {
                    // A common forward first tries a message view or text summary for
                    // msgObjects[0]. If setDialogContentView returns false, control falls through
                    // to the image and file logic below.
                    if (forwardParam.common_forward == 1) {
                        if (setDialogContentView(null)) {
                            return;
                        }
                    } else {
                        // The summary starts empty for a merged forward (forwardType 0) and with a
                        // bracketed "forward one by one" tag otherwise.
                        overView += forwardParam.forwardType == 0 ? "" : String.format("[%s]",
                                LanguageUtil.getTextFromId("56882", "逐条转发"));
                        if (null != forwardParam.sourceTarget) {
                            ChatTarget chatTarget = forwardParam.sourceTarget;
                            // A merged forward builds a "chat history" title from the source
                            // conversation: a group source uses the group template. A one-to-one,
                            // secret or helper source uses the peer's name from the target, then
                            // from the cached user info, then a template without a name.
                            if (forwardParam.forwardType == 0) {
                                if (chatTarget.getConversationType() == ConversationType.GROUP) {
                                    overView = String.format(
                                            LanguageUtil.getTextFromId("208127", "%s群聊的聊天记录"),
                                            overView);
                                } else if (chatTarget.getConversationType() == ConversationType.PRIVATE
                                        || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE
                                        || chatTarget.getConversationType() == ConversationType.HELPER) {
                                    if (StringUtil.isNotEmpty(chatTarget.getName())) {
                                        overView = String.format(
                                                LanguageUtil.getTextFromId("208128", "%s与%s的聊天记录"),
                                                overView, chatTarget.getName());
                                    } else {
                                        UserInfo userInfo = WeaverIMClient.getInstance().getCachedUserInfo(chatTarget.getCid(), chatTarget.getUid());
                                        if (null != userInfo) {
                                            overView = String.format(LanguageUtil.getTextFromId("208128", "%s与%s的聊天记录"), overView, userInfo.getName());
                                        } else {
                                            overView = String.format(LanguageUtil.getTextFromId("208132", "%s与的聊天记录"), overView);
                                        }
                                    }
                                }
                            } else {
                                // A one-by-one forward adds a message count. With four message
                                // objects, for example, the summary becomes the tag followed by
                                // the count text with %d = 4. Without a sourceTarget only the tag
                                // remains.
                                overView += String.format(LanguageUtil.getTextFromId("105534", "共%d条消息"), msgObjects.length);
                            }
                        }
                        // A merged forward turns the messages into UIChatRecord entries.
                        // messageList is used when it is non-empty; otherwise the message objects
                        // are converted with the first target as conversation.
                        if (forwardParam.forwardType == 0) {
                            List<UIChatRecord> chatRecordList = new ArrayList<>();
                            if (null != forwardParam.messageList && forwardParam.messageList.size() > 0) {
                                combineMessageList = forwardParam.messageList;
                            } else {
                                combineMessageList = transToUiMessageList(msgObjects, targetUser);
                            }
                            if (combineMessageList != null && combineMessageList.size() > 0) {
                                for (UIMessage uiMessage : combineMessageList) {
                                    // Each record copies sender, anonymity and tf, then chooses
                                    // its text by messageType: 8 uses entity type and name, 4 uses
                                    // entityName, 5 uses locationTitle, and 20 uses the share type
                                    // plus content. Every other type uses content and at links,
                                    // and type 19 also carries the group id as a string.
                                    UIChatRecord chatRecord = new UIChatRecord();
                                    chatRecord.sender = uiMessage.sender;
                                    chatRecord.anonymous = uiMessage.anonymous;
                                    chatRecord.tf = uiMessage.message.getMsgO().getTf();
                                    chatRecord.messageType = uiMessage.messageType;
                                    if (chatRecord.messageType == 8) {
                                        chatRecord.moduleType = uiMessage.entityImType;
                                        chatRecord.content = uiMessage.entityName;
                                    } else if (chatRecord.messageType == 4) {
                                        chatRecord.content = uiMessage.entityName;
                                    } else if (chatRecord.messageType == 5) {
                                        chatRecord.content = uiMessage.locationTitle;
                                    } else if (20 == chatRecord.messageType) {
                                        if (null != uiMessage.msgShareData) {
                                            chatRecord.msgShareType = uiMessage.msgShareData.share_type;
                                        }
                                        chatRecord.content = uiMessage.content;
                                    } else {
                                        if (uiMessage.messageType == 19) {
                                            chatRecord.groupId = uiMessage.n_groupId + "";
                                        }
                                        chatRecord.content = uiMessage.content;
                                        chatRecord.atLinkList = uiMessage.atLinkList;
                                    }
                                    chatRecordList.add(chatRecord);
                                }
                                // The records are wrapped in a chat-record MsgObject titled with
                                // the summary and rendered through setDialogContentView, so the
                                // preview looks like a chat-history message.
                                MsgObject msg = MsgObject.getChatRecordObject(new MsgTxt(overView), targetUser, chatRecordList, "");
                                setDialogContentView(msg);
                            } else {
                                // No usable messages leaves nothing to preview, so every preview
                                // area is hidden.
                                shareMsgLayout.setVisibility(View.GONE);
                                filePreviewLayout.setVisibility(View.GONE);
                                imagePreviewLayout.setVisibility(View.GONE);
                                txtPreviewOutLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // A one-by-one forward shows only the text summary built above.
                            tvPreview.setText(overView);
                            txtPreviewOutLayout.setVisibility(View.VISIBLE);
                            imagePreviewLayout.setVisibility(View.GONE);
                            filePreviewLayout.setVisibility(View.GONE);
                            shareMsgLayout.setVisibility(View.GONE);
                        }
                        // Returning here keeps the image and file preview logic below from
                        // overwriting the forward preview.
                        return;
                    }
                } else {
                    if (setDialogContentView(null)) {
                        return;
                    }
                }
            }
            // The first object decides the layout. Types 2001 and 2002 go to the image strip when
            // the first three objects all have those types; other types try the message view or
            // text summary first.
            msgObject = msgObjects[0];

            if (msgObject.getMsgType() == 2001
                    || msgObject.getMsgType() == 2002) {
                // 前三条都是图片时按图片预览
                MsgObject[] msgObjectArray = Arrays.copyOfRange(msgObjects, 0, Math.min(msgObjects.length, 3));
                boolean isOnlyHaveImage = true;
                for (MsgObject object : msgObjectArray) {
                    if (object.getMsgType() == 2001
                            || object.getMsgType() == 2002) {

                    } else {
                        isOnlyHaveImage = false;
                        break;
                    }
                }
                if (isOnlyHaveImage) {
                    imagePreviewLayout.setVisibility(View.VISIBLE);
                    filePreviewLayout.setVisibility(View.GONE);
                    txtPreviewOutLayout.setVisibility(View.GONE);
                    shareMsgLayout.setVisibility(View.GONE);
                    // One image goes to the middle slot. Two images fill file1 and file2, and the
                    // third slot is hidden. Three or more fill all slots, and with five objects,
                    // for example, countMore is 5 − 3 = 2, so the third slot shows "+2".
                    if (msgObjects.length > 0) {
                        if (msgObjects.length == 1) {
                            renderMsgImage(file2, msgObjects[0]);
                        } else {
                            renderMsgImage(file1, msgObjects[0]);
                            if (msgObjects.length > 1) {
                                renderMsgImage(file2, msgObjects[1]);

                                if (msgObjects.length > 2) {
                                    renderMsgImage(file3, msgObjects[2]);
                                    int countMore = msgObjects.length - 3;
                                    if (countMore > 0) {
                                        MaskWithTextDrawable maskWithTextDrawable = new MaskWithTextDrawable(getContext());
                                        maskWithTextDrawable.setText("+" + countMore);
                                        file3Mask.setBackground(maskWithTextDrawable);
                                    }
                                } else {
                                    file3Layout.setVisibility(View.GONE);
                                }
                            } else {
                                file2.setVisibility(View.GONE);
                                file3Layout.setVisibility(View.GONE);
                            }
                        }
                    }
                    return;
                }
            } else if (setDialogContentView(null)) {
                return;
            }
            // Reached when the first object is not shown as a message view or text, or when the
            // image check failed. It is shown as a file summary with the name from the local File
            // if present, otherwise the stored file name.
            imagePreviewLayout.setVisibility(View.GONE);
            filePreviewLayout.setVisibility(View.VISIBLE);
            txtPreviewOutLayout.setVisibility(View.GONE);
            shareMsgLayout.setVisibility(View.GONE);
            File file = msgObject.getFile();
            int fileResId;
            if (null != file) {
                tvFileName.setText(file.getName());
                fileResId = FileUtil.getFileTypeImageId(getContext(), file.getName());
            } else {
                tvFileName.setText(msgObject.getFileName());
                fileResId = FileUtil.getFileTypeImageId(getContext(), msgObject.getFileName());
            }
            // The count line uses the total number of message objects, not only the files among
            // them.
            tvFileCount.setText(getContext().getString(R.string.altogether_file_count, msgObjects.length));
            iv_file_icon.setImageResource(fileResId);
        } else {
            // Used when there is no forwardParam, or when the forward lacks a message list or
            // msgOperate. Only a text summary is possible here, and the detail link is hidden
            // because there is nothing to open.
            txtPreviewOutLayout.setVisibility(View.VISIBLE);
            imagePreviewLayout.setVisibility(View.GONE);
            filePreviewLayout.setVisibility(View.GONE);
            shareMsgLayout.setVisibility(View.GONE);
            tvShareMsgDetail.setVisibility(View.GONE);
            // An external share reports "N files" if any object has type 4001, otherwise "N
            // images" if any has type 2001. It hides the summary when neither applies, for example
            // three file objects giving a %d of 3.
            if (null != forwardParam && !forwardParam.e10InnerShare) {
                int msgCount = 0;
                if (null != msgObjects) {
                    msgCount = msgObjects.length;
                }
                if (msgCount > 0) {
                    if (isContainFileObj()) {
                        overView = String.format(LanguageUtil.getTextFromId("110481", "共%d个文件"), msgCount);
                    } else if (isContainImgObj()) {
                        overView = String.format(LanguageUtil.getTextFromId("218526", "共%d张图片"), msgCount);
                    }
                    if (!TextUtils.isEmpty(overView)) {
                        tvPreview.setText(overView);
                    } else {
                        txtPreviewOutLayout.setVisibility(View.GONE);
                    }
                } else {
                    txtPreviewOutLayout.setVisibility(View.GONE);
                }
            } else {
                // A share without forwardParam, or an inner share, gets a one-line summary of the
                // first object; an empty result hides the summary box.
                overView = getNoMessageInnerDetailContent();
                if (!TextUtils.isEmpty(overView)) {
                    tvPreview.setText(overView);
                } else {
                    txtPreviewOutLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private String getNoMessageInnerDetailContent() {
        // Builds the summary text from msgObjects[0] by type: location address, chat-history
        // label, entity type and name, voice, video, notice, file name or share description. Types
        // 1001, 9001 and 9002, types without a case, and any empty result fall back to
        // getDetailTxt. An exception returns whatever text was built so far, which may be empty.
        String overView = "";
        try {
            if (null != msgObjects && msgObjects.length > 0 && null != chatTargets && !chatTargets.isEmpty()) {
                final MsgObject msgObject = msgObjects[0];
                final int msgType = msgObject.getMsgType();
                final ChatTarget targetUser = chatTargets.get(0);
                if (msgType == 1001 || msgType == 5001
                        || msgType == 1004 || msgType == 19
                        || msgType == 9002 || msgType == 1002
                        || msgType == 8000 || msgType == 3001
                        || msgType == 6001 || msgType == 4001
                        || msgType == 2100 || msgType == 9001) {
                    if (msgType == 9002) {
                        overView = getDetailTxt(msgObject, targetUser);
                    } else if (msgType == 1001) {
                        overView = getDetailTxt(msgObject, targetUser);
                    } else if (msgType == 1002) {
                        overView = msgObject.getContent();
                    } else if (msgType == 5001) {
                        overView = ResourcesUtils.getString(com.zalmevel.app.imlib.R.string.et_location_is, msgObject.getAddr());
                    } else if (msgType == 1004) {
                        overView = String.format("[%s]", getString(com.zalmevel.app.imlib.R.string.et_chat_history));
                    } else if (msgType == 8000) {
                        overView = String.format("[%s]", IMUtils.getEntityTypeName(msgObject.getImType())) + msgObject.getEntityName();
                    } else if (msgType == 3001) {
                        overView = String.format("[%s]", LanguageUtil.getTextFromId("57258", "语音"));
                    } else if (msgType == 6001) {
                        overView = String.format("[%s]", LanguageUtil.getTextFromId("57259", "视频"));
                    } else if (msgType == 19) {
                        // Without forwardParam the notice is labelled as a group notice. With
                        // forwardParam it is only labelled so when the source is a group whose id
                        // equals the notice's parsed group id; otherwise it gets the "another
                        // group's notice" label.
                        boolean isGroupNotice = forwardParam == null;
                        if (forwardParam != null && forwardParam.sourceTarget != null && msgObject.getNoticeModel() != null
                                && forwardParam.sourceTarget.getConversationType() == ConversationType.GROUP
                                && forwardParam.sourceTarget.getGroupId() == NumberUtil.parseLong(msgObject.getNoticeModel().getGroupId())) {
                            isGroupNotice = true;
                        }
                        if (isGroupNotice) {
                            overView = String.format("[%s]", LanguageUtil.getTextFromId("41560", "群公告"));
                        } else {
                            overView = String.format("[%s]", LanguageUtil.getTextFromId("107391", "群聊的公告"));
                        }
                        overView += TextUtils.isEmpty(msgObject.getContent()) ? "" : msgObject.getContent();
                    } else if (msgType == 4001) {
                        overView = String.format("[%s]", LanguageUtil.getTextFromId("41839", "文件")) + msgObject.getFileName();
                    } else if (msgType == 2100) {
                        int share_type = msgObject.getShare_type();
                        // Share type 1 (a business card, per the code's comment) uses the shared
                        // name and falls back to the cached user detail for the shared cid and uid
                        // when that name is empty.
                        if (share_type == 1) {// 名片分享
                            String shareName = msgObject.getShare_name();
                            if (TextUtils.isEmpty(shareName)) {
                                UserInfo userInfo = AppCache.getCachedUserDetail(msgObject.getShare_cid(), msgObject.getShare_uid());
                                if (userInfo != null) {
                                    shareName = userInfo.getName();
                                }
                            }
                            overView = "[" + LanguageUtil.getTextFromId("87574", "名片") + "]" + shareName;
                        } else if (share_type == 0 || share_type == 2) {
                            // 系统消息分享群组 或  主题分享
                            String inviteName = msgObject.getInvite_name();
                            // Share types 0 and 2 look up the inviter's name the same way. Type 2
                            // shows the topic name, and type 0 shows the inviter followed by the
                            // invite text.
                            if (TextUtils.isEmpty(inviteName)) {
                                UserInfo userInfo = AppCache.getCachedUserDetail(msgObject.getInvite_cid(), msgObject.getInvite_uid());
                                if (userInfo != null) {
                                    inviteName = userInfo.getName();
                                }
                            }
                            if (share_type == 2) {
                                overView = "[" + LanguageUtil.getTextFromId("57260", "话题") + "]" + msgObject.getShare_gname();
                            } else {
                                overView = "[" + LanguageUtil.getTextFromId("85779", "群分享") + "]"
                                        + inviteName
                                        + LanguageUtil.getTextFromId("87018", "邀请你加入群聊");
                            }

                            // In topic-share mode the group or topic text is replaced by a group
                            // count. With three message objects, for example, %d is 3, no matter
                            // which of the two share types produced the text above.
                            if (isTopicShare) {
                                overView = "[" + LanguageUtil.getTextFromId("85779", "群分享") + "]"
                                        + String.format(LanguageUtil.getTextFromId("126944", "共%d个群聊"), msgObjects.length);
                            }
                        }
                    } else if (msgType == 9001) {
                        overView = getDetailTxt(msgObject, targetUser);
                    }
                }
                if (TextUtils.isEmpty(overView)) {
                    overView = getDetailTxt(msgObject, targetUser);//使用通用的方法生成摘要
                }
            }
        } catch (Exception e) {
        }
        return overView;
    }

    private void insertAtTarget(List<AtTarget> atTargets, boolean needAt) {
        // Inserts the chosen @targets into the note field, then opens the keyboard so the user can
        // keep typing after them.
        etLeaveMessage.insertAtTarget(atTargets, needAt);
        showKeyboard();
    }

    private void showKeyboard() {
        // The keyboard request runs 300 ms later on mHandler. The cursor is then moved to the end
        // of the text so typing continues after the inserted mentions.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(etLeaveMessage);
                etLeaveMessage.setSelection(etLeaveMessage.getText().length());
            }
        }, 300);
    }

    private String getTitle(GroupInfo mGroupInfo) {
        // The group's remark takes precedence over its name, and a null group yields an empty
        // title.
        if (null != mGroupInfo) {
            if (!TextUtils.isEmpty(mGroupInfo.remark)) {
                return mGroupInfo.remark;
            } else {
                return mGroupInfo.groupName;
            }
        }
        return "";
    }

    /**
     * 是否是链接消息
     */
    boolean isLinkMsg(MsgObject msgObject, ChatTarget chatTarget) {
        // Builds a temporary UIMessage for the first target and lets IMUtils decide. A failed
        // conversion counts as not a link, which keeps type 1001 on the text-summary path in
        // setDialogContentView.
        UIMessage uiMessage = getUiMessageFromMsgObject(msgObject, chatTarget);
        return uiMessage != null && IMUtils.isLinkMsg(uiMessage);
    }

    /**
     * 消息转发摘要生成
     */
    private String getDetailTxt(MsgObject msgObject, ChatTarget chatTarget) {
        // Converts the object to a UIMessage and asks IMUtils for the conversation subtitle that
        // serves as a one-line summary. It returns an empty string when the conversion fails.
        UIMessage uiMessage = getUiMessageFromMsgObject(msgObject, chatTarget);
        if (uiMessage != null) {
            return IMUtils.getConversationSubTitle(uiMessage, chatTarget, "", "false");
        }
        return "";
    }

    private void handleSpecialUIMessageTransfer(MsgObject msgObject, UIMessage uiMessage) {
        // A type-19 message rebuilt from its MsgObject is completed from the first original
        // message, when that is also type 19. n_aus and atLinkList are copied only where the
        // rebuilt message has null, so values it already has are kept.
        if (null == msgObject || null == uiMessage) {
            return;
        }
        try {
            if (null != forwardParam && null != forwardParam.originalMessageList && !forwardParam.originalMessageList.isEmpty()) {
                UIMessage originalMessage = forwardParam.originalMessageList.get(0);
                if (msgObject.getMsgType() == 19 && originalMessage.messageType == 19) {

                    if (uiMessage.n_aus == null) {
                        uiMessage.n_aus = originalMessage.n_aus;
                    }
                    if (uiMessage.atLinkList == null) {
                        uiMessage.atLinkList = originalMessage.atLinkList;
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 设置本地消息体 用于详情展示
     */
    private boolean setDialogContentView(MsgObject msgObject) {
        // A null argument means msgObjects[0]. Types other than 1001 and 9002, plus 1001 messages
        // that are links, are drawn as a real message view. Plain 1001, 9002, and any failure
        // while building the view fall to the text summary below. It returns false only for a type
        // that has no text case, so the caller can try other previews.
        if (null == msgObject) {
            msgObject = msgObjects[0];
        }
        final MsgObject msg = msgObject;
        final int msgType = msg.getMsgType();
        final ChatTarget targetUser = chatTargets.get(0);
        try {
            if ((msgType != 1001 || isLinkMsg(msgObject, targetUser)) && msgType != 9002) {
                UIMessage uiMessage = getUiMessageFromMsgObject(msgObject, targetUser);
                handleSpecialUIMessageTransfer(msgObject, uiMessage);
                // The view type is taken from the UIMessage with -2 as the second argument, and
                // the matching AbstractMessageView is created with shareMsgLayout as its parent
                // context.
                int viewType = MessageViewType.getMessageType(uiMessage, -2);
                AbstractMessageView messageView = (AbstractMessageView) MessageViewType.getMessageView(shareMsgLayout, viewType);
                shareMsgLayout.addView(messageView);
                // Configures the view as a read-only preview: touches reach this dialog's listener
                // methods, the sender name is hidden, and it is rendered as history in
                // repost-confirm mode with the forward source when known. Burn preview is off
                // before refreshUI draws it.
                messageView.setMessage(uiMessage);
                messageView.setTouchable(true);
                messageView.setMessageViewListener(this);
                messageView.setChatTarget(targetUser);
                messageView.hideSenderName(true);
                messageView.setIsHistory(true);
                messageView.setRepostConfirm(true);
                if (null != forwardParam) {
                    messageView.setSourceChatTarget(forwardParam.sourceTarget);
                }
                messageView.isBurnPreviewMode = false;
                messageView.refreshUI();

                // Time, checkbox, avatar and reaction views are looked up without null checks. If
                // one is missing, the exception is caught below and control moves on to the text
                // summary.
                View tv_time = messageView.findViewById(R.id.et_tv_date_time);
                tv_time.setVisibility(View.GONE);

                View cb = messageView.findViewById(R.id.et_checkbox);
                cb.setVisibility(View.GONE);

                View avator = messageView.findViewById(R.id.et_avatar);
                avator.setVisibility(View.GONE);

                View thumbup_layout = messageView.findViewById(R.id.blow_msg_layout);
                thumbup_layout.setVisibility(View.GONE);

                View anchor = messageView.findViewById(R.id.view_anchor);
                if (anchor != null) {
                    anchor.setVisibility(View.GONE);
                }
                // Padding and margins are zeroed and the bubble is centred horizontally, so the
                // message sits alone in the preview box instead of in chat alignment.
                RelativeLayout messageLayout = messageView.findViewById(com.zalmevel.app.imkit.R.id.etMessageLayout);
                messageLayout.setPadding(0, 0, 0, 0);
                final ReSizeFrameLayout contentLayout = messageView.findViewById(com.zalmevel.app.imkit.R.id.et_content_layout);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                contentLayout.setLayoutParams(lp);
                shareMsgLayout.setVisibility(View.VISIBLE);
                txtPreviewOutLayout.setVisibility(View.GONE);
                imagePreviewLayout.setVisibility(View.GONE);
                filePreviewLayout.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 无法用消息视图展示时，按消息类型生成文字摘要
        if (msgType == 9002) {
            tvPreview.setText(getDetailTxt(msg, targetUser));
        } else if (msgType == 1001) {
            tvPreview.setText(getDetailTxt(msg, targetUser));
        } else if (msgType == 1002) {
            tvPreview.setText(msg.getContent());
        } else if (msgType == 5001) { // 位置信息
            tvPreview.setText(ResourcesUtils.getString(com.zalmevel.app.imlib.R.string.et_location_is, msg.getAddr()));
        } else if (msgType == 1004) { // 聊天记录
            tvPreview.setText(String.format("[%s]", getString(com.zalmevel.app.imlib.R.string.et_chat_history)));
        } else if (msgType == 8000) { // 扩展实体  entityImType:实体类型 entityName:实体描述
            tvPreview.setText(String.format("[%s]", IMUtils.getEntityTypeName(msg.getImType())) + msg.getEntityName());
        } else if (msgType == 3001) {
            tvPreview.setText(String.format("[%s]", LanguageUtil.getTextFromId("57258", "语音")));
        } else if (msgType == 6001) {
            tvPreview.setText(String.format("[%s]", LanguageUtil.getTextFromId("57259", "视频")));
        } else if (msgType == 19) {
            // Same rule as in getNoMessageInnerDetailContent: no forwardParam, or a group source
            // matching the notice's group id, gives the group-notice label, and the notice content
            // is appended when present.
            boolean isGroupNotice = forwardParam == null;
            if (forwardParam != null && forwardParam.sourceTarget != null && msg.getNoticeModel() != null
                    && forwardParam.sourceTarget.getConversationType() == ConversationType.GROUP
                    && forwardParam.sourceTarget.getGroupId() == NumberUtil.parseLong(msg.getNoticeModel().getGroupId())) {
                isGroupNotice = true;
            }
            if (isGroupNotice) {
                tvPreview.setText(String.format("[%s]", LanguageUtil.getTextFromId("41560", "群公告"))
                        + (TextUtils.isEmpty(msg.getContent()) ? "" : msg.getContent()));
            } else {
                tvPreview.setText(String.format("[%s]", LanguageUtil.getTextFromId("107391", "群聊的公告"))
                        + (TextUtils.isEmpty(msg.getContent()) ? "" : msg.getContent()));
            }
        } else if (msgType == 4001) { // 文件消息
            tvPreview.setText(String.format("[%s]", LanguageUtil.getTextFromId("41839", "文件")) + msg.getFileName());
        } else if (msgType == 2100) {
            int share_type = msg.getShare_type();
            // Stays null for share types other than 0, 1 and 2; TextView.setText(null) then shows
            // empty text.
            String overView = null;
            if (share_type == 1) {// 名片分享
                String shareName = msg.getShare_name();
                if (TextUtils.isEmpty(shareName)) {
                    UserInfo userInfo = AppCache.getCachedUserDetail(msg.getShare_cid(), msg.getShare_uid());
                    if (userInfo != null) {
                        shareName = userInfo.getName();
                    }
                }
                overView = "[" + LanguageUtil.getTextFromId("87574", "名片") + "]" + shareName;
            } else if (share_type == 0 || share_type == 2) {
                // 系统消息分享群组 或  主题分享
                String inviteName = msg.getInvite_name();
                if (TextUtils.isEmpty(inviteName)) {
                    UserInfo userInfo = AppCache.getCachedUserDetail(msg.getInvite_cid(), msg.getInvite_uid());
                    if (userInfo != null) {
                        inviteName = userInfo.getName();
                    }
                }
                if (share_type == 2) {
                    overView = "[" + LanguageUtil.getTextFromId("57260", "话题") + "]" + msg.getShare_gname();
                } else {
                    overView = "[" + LanguageUtil.getTextFromId("85779", "群分享") + "]"
                            + inviteName
                            + LanguageUtil.getTextFromId("87018", "邀请你加入群聊");
                }

                // Topic-share mode replaces the share text with a group count based on the number
                // of message objects.
                if (isTopicShare) {
                    overView = "[" + LanguageUtil.getTextFromId("85779", "群分享") + "]"
                            + String.format(LanguageUtil.getTextFromId("126944", "共%d个群聊"), msgObjects.length);
                }
            }
            tvPreview.setText(overView);
        } else if (msgType == 9001) {
            tvPreview.setText(getDetailTxt(msg, targetUser));
        } else {
            // A type with no text case returns false, so renderUI can still try its image or file
            // preview.
            return false;
        }
        txtPreviewOutLayout.setVisibility(View.VISIBLE);
        imagePreviewLayout.setVisibility(View.GONE);
        filePreviewLayout.setVisibility(View.GONE);
        shareMsgLayout.setVisibility(View.GONE);
        return true;
    }

    private void renderMsgImage(ImageView imageView, MsgObject msgObject) {
        if (msgObject.getMsgType() == 2002) {
            if (null != msgObject.getExp_src()) {
                String expId = msgObject.getExp_src();
                GlideApp.with(this).load(WeaverIMClient.getFileUrlGenerator().getImageOriginUrl(expId, WeaverIMClient.getParamsFromMsgObject(msgObject))).into(imageView);
            }
        } else {
            if (null != msgObject.getFile()) {
                GlideApp.with(this).load("file://" + msgObject.getFile().getPath()).into(imageView);
            } else if (!TextUtils.isEmpty(msgObject.getFileId())) {
                String fileId = msgObject.getFileId();
                GlideApp.with(this).load(WeaverIMClient.getFileUrlGenerator().getImageThumbnailUrl(fileId, WeaverIMClient.getParamsFromMsgObject(msgObject))).into(imageView);
            }
        }
    }

    private void doOKAction(View v) {
        // An empty note calls doOk at once with "". A non-empty note goes through the
        // sensitive-word filter first. If filtering leaves nothing, a confirmation dialog asks
        // before sending with an empty note; otherwise the filtered text is sent. Each path calls
        // doOk before hiding the keyboard and dismissing.
        final String message = etLeaveMessage.getText().toString();
        if (TextUtils.isEmpty(message)) {
            confirmListener.doOk("", etLeaveMessage.getAtTargetList(), showForwardSource, msgObjects);
            hideKeyboard(v);
            dismiss();
        } else {
            SensitiveManager.getInstance().filterSendMessage(message, true, new FilterCallback() {
                @Override
                public void onResult(String resultMessage) {
                    if (TextUtils.isEmpty(resultMessage)) { // 过滤后留言为空，弹窗确认
                        DialogUtils.showNomalDialog(requireActivity(), LanguageUtil.getTextFromId("145236", "信息确认"),
                                LanguageUtil.getTextFromId("151834", "留言为空，确定继续操作吗？"), dialog -> {
                                    confirmListener.doOk("", etLeaveMessage.getAtTargetList(), showForwardSource, msgObjects);
                                    hideKeyboard(v);
                                    dismiss();
                                }, null);
                    } else { // 直接发送
                        confirmListener.doOk(resultMessage, etLeaveMessage.getAtTargetList(), showForwardSource, msgObjects);
                        hideKeyboard(v);
                        dismiss();
                    }
                }

                // A forbidden note does nothing here, so the dialog stays open and doOk is not
                // called.
                @Override
                public void onForbid() {

                }
            });
        }
    }


    /**
     * Both actions are ignored while no listener is set. Cancel calls doCancel, then closes the
     * keyboard and dismisses; the detail link opens previewMsgDetail without closing the dialog.
     */
    @Override
    public void onClick(View v) {
        if (null != confirmListener) {
            if (v == viewCancel) {
                confirmListener.doCancel();
                hideKeyboard(v);
                dismiss();
            } else if (v == tvShareMsgDetail) {
                previewMsgDetail();
            }
        }
    }


    private UIMessage getUiMessageFromMsgObject(MsgObject msgObject, ChatTarget chatTarget) {
        // Builds a local Message for the given target with an empty first argument, and stamps it
        // with the current time in seconds; for example, 1234567 ms becomes 1234. The
        // MessageMapper turns it into a UIMessage, which is marked successful and carries the
        // object's source string. Null inputs or any exception return null.
        if (null == msgObject || null == chatTarget) {
            return null;
        }
        UIMessage uiMessage = null;
        try {
            Message message = MessageCreator.getInstance().createMsg("", chatTarget, msgObject);
            message.setMsgtime(System.currentTimeMillis() / 1000);
            // When IMUtils says the message needs a bubble colour and a cached colour exists, the
            // colour is set on the parsed Msg. The Msg is then serialised back into the message
            // text, so the JSON and the parsed object carry the same colour.
            if (IMUtils.isNeedBubbleColor(message)) {
                String color = Utils.getPickColorFromCache();
                if (!TextUtils.isEmpty(color)) {
                    message.getMsgO().setBgc(color);
                    String msg = GsonUtils.toJson(message.getMsgO());
                    message.setMsg(msg);
                }
            }
            MessageMapper messageMapper = new MessageMapper();
            uiMessage = messageMapper.transformMessage(message);
            uiMessage.sourceStr = msgObject.getSourceStr();
            uiMessage.status = new MessageStatus();
            uiMessage.status.success();
        } catch (Exception e) {
            e.printStackTrace();
            uiMessage = null;
        }
        return uiMessage;
    }

    private List<UIMessage> transToUiMessageList(MsgObject[] msgs, ChatTarget chatTarget) {
        // One entry per input object, in order. A failed conversion adds null instead of being
        // skipped, so positions line up with the input array.
        List<UIMessage> uiMessageList = new ArrayList<>();
        if (null != msgs && msgs.length > 0) {
            for (MsgObject msgObject : msgs) {
                UIMessage uiMessage = getUiMessageFromMsgObject(msgObject, chatTarget);
                uiMessageList.add(uiMessage);
            }
        }
        return uiMessageList;
    }

    // 打开详情界面
    private void previewMsgDetail() {
        // The detail opens in the source conversation when forwardParam knows it, otherwise in the
        // first target's conversation. A failed conversion of the first object opens nothing.
        ChatTarget targetUser = chatTargets.get(0);
        if (forwardParam != null && forwardParam.sourceTarget != null) {
            targetUser = forwardParam.sourceTarget;
        }
        UIMessage shareMsg = getUiMessageFromMsgObject(msgObjects[0], targetUser);
        if (shareMsg == null) {
            return;
        }
        // Forwards other than the common kind show a message list. forwardType 1 prefers
        // originalMessageList over messageList and marks the first message to show its time. Other
        // types use combineMessageList. The list is passed through the static
        // MessageListFragment.messageList, and the dialog opens only when that list is non-empty.
        if (forwardParam.common_forward != 1) {
            // 跳转到多条消息预览界面
            if (forwardParam.forwardType == 1) {
                if (forwardParam.originalMessageList != null) {
                    MessageListFragment.messageList = forwardParam.originalMessageList;
                } else if (forwardParam.messageList != null) {
                    MessageListFragment.messageList = forwardParam.messageList;
                }
                if (MessageListFragment.messageList != null && !MessageListFragment.messageList.isEmpty()) {
                    MessageListFragment.messageList.get(0).showTime = true;
                }
            } else {
                MessageListFragment.messageList = combineMessageList;
            }
            if (MessageListFragment.messageList != null && MessageListFragment.messageList.size() > 0) {
                MessageListDialogFragment messageListDialogFragment = MessageListDialogFragment.newInstance(targetUser);
                messageListDialogFragment.showDialog();
            }
        } else {
            // A common forward opens a single-message preview for messageType 1 (text) or 26
            // (rich). Both prefer the first original message over the rebuilt one; the rich
            // preview uses the theme's primary colour, a non-light bubble and a 140dp image width.
            if (shareMsg.messageType == 1) {
                UIMessage uiMessage = null;
                if (null != forwardParam
                        && null != forwardParam.originalMessageList
                        && !forwardParam.originalMessageList.isEmpty()
                        && null != forwardParam.originalMessageList.get(0)) {
                    uiMessage = forwardParam.originalMessageList.get(0);
                } else {
                    uiMessage = shareMsg;
                }
                AppLandModeManager.getInstance().startTextPreview(getActivity(), targetUser, uiMessage);
            } else if (shareMsg.messageType == 26) {
                RichPreviewParam richPreviewParam = new RichPreviewParam();
                UIMessage uiMessage = null;
                if (null != forwardParam
                        && null != forwardParam.originalMessageList
                        && !forwardParam.originalMessageList.isEmpty()
                        && null != forwardParam.originalMessageList.get(0)) {
                    uiMessage = forwardParam.originalMessageList.get(0);
                } else {
                    uiMessage = shareMsg;
                }
                richPreviewParam.setMessage(uiMessage);
                richPreviewParam.setLightBubble(false);
                richPreviewParam.setChatTarget(targetUser);
                richPreviewParam.setColorPrimary(ImThemeUtils.getPrimaryColor(getContext()));
                richPreviewParam.setImageWidth(DensityUtils.dp2px(140f));
                AppLandModeManager.getInstance().startRichPreview(getActivity(), richPreviewParam);
            }
        }
    }

    private void previewConversation(ChatTarget conversationInfo) {
        // Closes the keyboard first so it does not stay over the conversation dialog, then opens
        // that target's conversation with the share-specific source tag.
        if (conversationInfo == null) {
            return;
        }
        if (etLeaveMessage != null) {
            KeyboardUtils.hideSoftInput(etLeaveMessage);
        }
        ConversationDialogFragment conversationDialogFragment = ConversationDialogFragment.newInstance(conversationInfo,
                conversationInfo.getName(), null, "FROM_CONVERSATION_DIALOG_BY_SHARE");
        conversationDialogFragment.showDialog();
    }

    private void analyzeMessageAtTargetDatas(MsgObject msgObject, ResultCallback<Boolean> callback) {
        // Applies only when the first target is a group whose loaded info marks it as a topic
        // group or an out-and-topic group. @targets flagged isAtOutGroupMember are invited first.
        // On success and on error alike, group info is refreshed and onSuccess(true) is called,
        // the error path also showing the error text. In every other case onSuccess(false) is
        // called at once, so the callback fires once per call.
        boolean needDelay = false;
        if (this.mChatTarget != null
                && this.mChatTarget.getConversationType() == ConversationType.GROUP
                && this.mGroupInfo != null
                && (this.mGroupInfo.isTopicGroup() || this.mGroupInfo.isOutAndTopic())
                && msgObject != null) {
            List<AtTarget> atTargetList = msgObject.getAtTargetList();
            if (atTargetList != null && !atTargetList.isEmpty()) {
                List<User> outUserTargets = new ArrayList<>();
                for (AtTarget atTarget : atTargetList) {
                    if (atTarget.isAtOutGroupMember) {
                        outUserTargets.add(new User(atTarget.cid, atTarget.id));
                    }
                }
                // The invite goes out only when at least one flagged @target exists. needDelay
                // then suppresses the immediate onSuccess(false), leaving the result to the
                // invite's callbacks.
                if (!outUserTargets.isEmpty()) {
                    needDelay = true;
                    WeaverIMClient.getInstance().inviteToGroup(mChatTarget.getGroupId(),
                            mChatTarget.getGroupType(), outUserTargets)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    // Broadcasts a group-info change after the invite so other
                                    // screens can reload. mGroupInfo is refreshed in the
                                    // background and may still be old when the callback below
                                    // runs.
                                    Intent intent = new Intent(IntentActions.ACTION_GROUP_INFO_CHANGED);
                                    WeaverIM.sendPermissionBroadcast(getContext(), intent);
                                    WeaverIMClient.getInstance().getGroupInfo(mChatTarget.getGroupId())
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Consumer<GroupInfo>() {
                                                @Override
                                                public void accept(GroupInfo groupInfo) throws Exception {
                                                    mGroupInfo = groupInfo;
                                                }
                                            });
                                    if (callback != null) {
                                        callback.onSuccess(true);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                                        AppToast.toastShort(throwable.getMessage());
                                    }
                                    WeaverIMClient.getInstance().getGroupInfo(mChatTarget.getGroupId())
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Consumer<GroupInfo>() {
                                                @Override
                                                public void accept(GroupInfo groupInfo) throws Exception {
                                                    mGroupInfo = groupInfo;
                                                }
                                            });
                                    if (callback != null) {
                                        callback.onSuccess(true);
                                    }
                                }
                            });
                }
            }
        }
        if (!needDelay && callback != null) {
            callback.onSuccess(false);
        }
    }

    private void setOutViews(RoundTextView textView) {
        // Styles a RoundTextView as the "external" badge: visible, with its text and stroke in the
        // outer-group colour.
        textView.setVisibility(View.VISIBLE);
        textView.setText(LanguageUtil.getTextFromId("52997", "外部"));
        textView.setTextColor(ContextCompat.getColor(requireActivity(), com.zalmevel.app.imkit.R.color.et_outer_group));
        textView.getDelegate().setStrokeColor(ContextCompat.getColor(requireActivity(), com.zalmevel.app.imkit.R.color.et_outer_group));
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(View v) {
        // Hides the soft keyboard using v's window token with no flags. A null InputMethodManager
        // leaves the keyboard as it is.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 是否显示键盘
     */
    private boolean isKeyboardShow(View v) {
        // Returns InputMethodManager.isActive(v), i.e. whether v is the input method's current
        // target; a null view or a missing service gives false.
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                return imm.isActive(v);
        }
        return false;
    }

    /**
     * The MessageViewListener callbacks with empty bodies or fixed returns leave those
     * interactions inert in this read-only preview. Only message, image, notice image, expression,
     * video, file and ding clicks reach MessageClickHandler.
     */
    @Override
    public void showMoreCardMenuPopWindow(View v, View popView, UIMessage uiMessage, List<MessageOperationMenu> menuList) {

    }

    @Override
    public List<MessageOperationMenu> getContextMenu(View v, UIMessage item, int position) {
        return Collections.emptyList();
    }

    @Override
    public void onMessageFaq(View v, UIMessage uiMessage) {

    }

    @Override
    public boolean onAvatarLongClick(View user, UIMessage uiMessage) {
        return false;
    }

    /**
     * For a merged forward (not common, forwardType 0), tapping the preview opens the full record
     * list, like the detail link. Otherwise the click goes to MessageClickHandler with the source
     * conversation.
     */
    @Override
    public void onMessageClick(View view, UIMessage uiMessage) {
        if (forwardParam != null && forwardParam.common_forward != 1 && forwardParam.forwardType == 0) {
            previewMsgDetail();
        } else {
            if (messageClickHandler != null) {
                messageClickHandler.onMessageClick(view, uiMessage, getSourceTarget());
            }
        }
    }

    @Override
    public void onImageClick(View view, UIMessage message) {
        if (messageClickHandler != null) {
            messageClickHandler.onMessageClick(view, message, getSourceTarget(), false, true);
        }
    }

    @Override
    public void onNoticeImageClick(View view, UIMessage message) {
        if (messageClickHandler != null) {
            List<UIMessage> noticeImageList = new ArrayList<>();
            noticeImageList.add(message);
            messageClickHandler.onImageClick(noticeImageList, 0, message.fileId);
        }
    }

    @Override
    public void onExpressionClick(View view, UIMessage message) {
        if (messageClickHandler != null) {
            messageClickHandler.onExpressionClick(null, view, message);
        }
    }

    @Override
    public void onVideoClick(View view, UIMessage message) {
        if (messageClickHandler != null) {
            messageClickHandler.onVideoClick(view, message, getSourceTarget());
        }
    }

    @Override
    public void onFilePreviewClick(View view, UIMessage message) {
        if (messageClickHandler != null) {
            messageClickHandler.onFilePreviewClick(view, message);
        }
    }

    /**
     * Saving a file maps to MessageClickHandler's download handling.
     */
    @Override
    public void onFileSaveClick(View view, UIMessage message) {
        if (messageClickHandler != null) {
            messageClickHandler.onFileDownloadClick(view, message);
        }
    }

    @Override
    public void onFileUploadPause(UIMessage message) {

    }

    @Override
    public void onReplyContentClick(View replyContentView, UIMessage message) {

    }

    @Override
    public void onFileUploadAgain(UIMessage message) {

    }

    @Override
    public void onPopEmojiClick(UIMessage uiMessage, String emojiString) {

    }

    @Override
    public void onMessageAddOne(View v, UIMessage message) {

    }

    @Override
    public void onAvatarDoubleClick(View user, UIMessage uiMessage) {

    }

    @Override
    public void onSummaryAddOne(View v, UIMessage uiMessage) {

    }

    @Override
    public void onDingClick(View v, UIMessage message) {
        if (messageClickHandler != null) {
            messageClickHandler.onDingClick(v, message);
        }
    }

    @Override
    public void onMessageResend(View view, UIMessage uiMessage) {

    }

    @Override
    public void onRevokeChatHistory(View view, UIMessage message, boolean historyMsgDelete) {

    }

    @Override
    public void onRevokeMsgReEdit(View view, UIMessage message) {

    }

    @Override
    public void onTxtImgItemClick(View view, UITxtImgMessage message) {

    }

    @Override
    public void doBeforeMsgBottomClick(View tvSendingStatus, UIMessage message, MessageOperationMenu menu) {

    }

    /**
     * Null is returned, so the preview gets no markdown helper from this dialog.
     */
    @Override
    public MyMarkDown getMyMarkDown() {
        return null;
    }

    @Override
    public void onAvatarClick(View user, UIMessage uiMessage) {

    }

    /**
     * Role type 0 is reported for the preview; the meaning of that value is left to the message
     * views.
     */
    @Override
    public int getRoleType() {
        return 0;
    }

    @Override
    public void onReadStatusClick(View view, UIMessage uiMessage) {

    }

    @Override
    public void onIdentityClick(List<IdentityItem> identityItemList) {

    }

    @Override
    public boolean isSupportToCooperateDoc(UIMessage uiMessage) {
        return false;
    }

    @Override
    public void toCooperateDoc(UIMessage uiMessage, boolean isnew) {

    }

    @Override
    public void onUnSupportMsgClick(View view, UIMessage uiMessage) {

    }

    @Override
    public void onRuleGrayMessageClick(View view, UIMessage uiMessage) {

    }

    @Override
    public void onTopicIconClick(View view, UIMessage uiMessage) {

    }

    @Override
    public void onRenderRevoke(TextView tvReEdit) {

    }

    @Override
    public void handleLsEvent(Ls lsEvent, UIMessage uiMessage, ChatTarget chatTarget) {

    }

    public interface ShareConfirmListener {
        /**
         * Do ok.
         *
         * @param hint the hint
         */
        void doOk(String hint, List<AtTarget> atTargets, boolean isShowSource, MsgObject... msgObjects);

        /**
         * Do cancel.
         */
        void doCancel();
    }

    /**
     * One row per chat target, with llDetailLayout as footer. Rows show avatar, name and, for
     * groups, a member count; a row click opens the target's conversation.
     */
    private class SendTargetAdapter extends BaseQuickAdapter<ChatTarget, BaseViewHolder> {

        public SendTargetAdapter(List<ChatTarget> data) {
            super(R.layout.itemview_send_target, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, ChatTarget chatTarget) {
            try {
                HeaderImageView fvAvatar = (HeaderImageView) baseViewHolder.getView(R.id.fv_avatar);
                TextView tvName = baseViewHolder.getView(R.id.tv_name);
                TextView tvGroupNumCount = baseViewHolder.getView(R.id.tv_group_num_count);
                View bottomDivider = baseViewHolder.getView(R.id.bottom_divide);
                // The item count includes the footer row, so one more is subtracted when a footer
                // exists. With three targets plus the footer, for example, the count is 4 and
                // showLineSize is 2: rows 0 and 1 get a divider and a 10dp avatar margin, and row
                // 2 does not.
                int adapterSize = baseViewHolder.getBindingAdapter().getItemCount();
                int showLineSize = adapterSize - 1;
                if (null != baseViewHolder.getBindingAdapter() && baseViewHolder.getBindingAdapter() instanceof BaseQuickAdapter) {
                    if (((BaseQuickAdapter) baseViewHolder.getBindingAdapter()).getFooterLayoutCount() >= 1) {
                        showLineSize -= 1;
                    }
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fvAvatar.getLayoutParams();
                if (baseViewHolder.getAbsoluteAdapterPosition() != adapterSize - 1
                        && baseViewHolder.getAbsoluteAdapterPosition() != showLineSize) {
                    layoutParams.bottomMargin = SizeUtils.dp2px(10f);
                    bottomDivider.setVisibility(View.VISIBLE);
                } else {
                    layoutParams.bottomMargin = 0;
                    bottomDivider.setVisibility(View.GONE);
                }
                fvAvatar.setLayoutParams(layoutParams);

                // Tapping a target opens its conversation, so the user can check where the share
                // will go.
                baseViewHolder.itemView.setOnClickListener(v -> {
                    previewConversation(chatTarget);
                });
                tvGroupNumCount.setVisibility(View.GONE);

                Single single;
                // One-to-one, secret and helper targets render their avatar from the target. The
                // helper's name comes from a built-in UserInfo, and the others ask the user-info
                // provider for cid and uid.
                if (chatTarget.getConversationType() == ConversationType.PRIVATE
                        || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE
                        || chatTarget.getConversationType() == ConversationType.HELPER) { //单聊或助手
                    UserInfoRenderTask.with(ShareConfirmDialog.this.getContext()).render(chatTarget, fvAvatar);
                    if (chatTarget.getConversationType() == ConversationType.HELPER) {
                        single = Single.just(UserInfo.newEteamsHeler());
                    } else {
                        single = WeaverIMClient.getUserInfoProvider().getUserInfo(new User(chatTarget.getCid(), chatTarget.getUid()));
                    }
                    compositeDisposable.add(single.subscribe(new Consumer<UserInfo>() {
                        @Override
                        public void accept(UserInfo userInfo) throws Exception {
                            if (chatTarget.getConversationType() == ConversationType.PRIVATE
                                    || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE) {
                                if (!TextUtils.equals(WeaverIMClient.getInstance().getCurrentUserInfo().getCid(), chatTarget.getCid())) {
                                    if (null != userInfo && !TextUtils.isEmpty(userInfo.getTeam())) {
                                        String teamName = userInfo.getName();
                                        tvName.setText(teamName);
                                    } else {
                                        tvName.setText(userInfo.getName());
                                    }
                                } else {
                                    tvName.setText(userInfo.getName());
                                }
                            } else {
                                tvName.setText(userInfo.getName());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // If the lookup fails, the target's own name is shown, or its id when
                            // the name is empty.
                            tvName.setText(TextUtils.isEmpty(chatTarget.getName()) ? "" + chatTarget.getId() : chatTarget.getName());
                        }
                    }));
                } else if (chatTarget.getConversationType() == ConversationType.GROUP) {//具体群组
                    UserInfoRenderTask.with(ShareConfirmDialog.this.getContext()).render(chatTarget, fvAvatar);
                    // A group row shows a loading label and then loads the group on the io
                    // scheduler with results on the main thread. The title uses getTitle, and the
                    // member count is shown in parentheses. The result is also stored in
                    // mGroupInfo for the invite check.
                    tvName.setText(LanguageUtil.getTextFromId("57057", "正在加载..."));
                    compositeDisposable.add(WeaverIMClient.getInstance().getGroupInfo(chatTarget.getGroupId())
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<GroupInfo>() {
                                @Override
                                public void accept(GroupInfo groupInfo) throws Exception {
                                    mGroupInfo = groupInfo;
                                    tvName.setText(getTitle(groupInfo));
                                    tvGroupNumCount.setText("(" + LanguageUtil.getTextFromIdFormat("144421", "%d人", groupInfo.memberCount) + ")");
                                    tvGroupNumCount.setVisibility(View.VISIBLE);
                                    // @-mentions are offered only when sharing to a single target.
                                    // Typing @ opens the member picker on the current activity,
                                    // and the picked members are turned into AtTarget entries.
                                    if (null != chatTargets && chatTargets.size() == 1) {
                                        etLeaveMessage.setOnAtSomeoneListener(new MessageEditText.OnAtSomeoneListener() {
                                            @Override
                                            public void onAtSomeone() {
                                                AppActivityManager instance = AppActivityManager.getInstance();
                                                Activity currentActivity = instance.getCurrentActivity();
                                                if (currentActivity != null) {
                                                    ATMemeberFragment fragment = new ATMemeberFragment(chatTarget.getGroupId(), new SelectGroupMemberWindow.Listener() {
                                                        @Override
                                                        public void onGroupMemberSelected(GroupMember... groupMembers) {
                                                            if (groupMembers != null && groupMembers.length != 0) {
                                                                List<AtTarget> list = new ArrayList();
                                                                GroupMember[] members = groupMembers;
                                                                int memberCount = groupMembers.length;

                                                                for (int i = 0; i < memberCount; ++i) {
                                                                    GroupMember item = members[i];
                                                                    // The logged-in user is skipped. The ALL entry
                                                                    // becomes an at-all target, role 6 becomes an
                                                                    // identity target, and other members become user
                                                                    // targets. Role 7 members are flagged
                                                                    // isAtOutGroupMember, which makes
                                                                    // analyzeMessageAtTargetDatas invite them before
                                                                    // sending.
                                                                    if (!item.isLoginUser()) {
                                                                        if (item == SelectGroupMemberView.ALL) {
                                                                            list.add(AtTarget.getAtAllTarget());
                                                                        } else if (item.getRoleType() == 6) {
                                                                            list.add(AtTarget.getAtIdentityTarget(item.getUid(), item.getName(), item.getCid()));
                                                                        } else {
                                                                            AtTarget target = AtTarget.getAtUserTarget(item.getCid(), item.getUid(), item.getName());
                                                                            if (item.getRoleType() == 7) {
                                                                                target.isAtOutGroupMember = true;
                                                                            }

                                                                            list.add(target);
                                                                        }
                                                                    }
                                                                }

                                                                ShareConfirmDialog.this.insertAtTarget(list, false);
                                                            }
                                                        }

                                                        @Override
                                                        public void onDismiss() {
                                                        }
                                                    });
                                                    FragmentActivity activity = (FragmentActivity) AppActivityManager.getInstance().getCurrentActivity();
                                                    if (activity != null && activity.getSupportFragmentManager() != null) {
                                                        fragment.show(activity.getSupportFragmentManager(), fragment.getClass().getSimpleName());
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // On failure the row falls back to the target's name or group
                                    // id, and the member count is hidden.
                                    tvName.setText(TextUtils.isEmpty(chatTarget.getName()) ? "" + chatTarget.getGroupId() : chatTarget.getName());
                                    tvGroupNumCount.setVisibility(View.GONE);
                                }
                            }));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * SendMessageCallback whose action and error callbacks do nothing.
     */
    public static class WantSendMessageCallback extends SendMessageCallback {

        private boolean notSend = true;

        @Override
        public void onMessageAction(UIMessage message) {
        }

        @Override
        public void onError(ErrorMsg errorMsg) {

        }
    }

    /**
     * Detail link in the footer layout; onClick compares the clicked view against this reference.
     */
    private TextView tvShareMsgDetail;

    /**
     * Created in onViewCreated and shared by renderUI, which fills it, and by the target list,
     * which shows it as footer.
     */
    private View llDetailLayout;

    /**
     * Cancels callbacks and disposes the row subscriptions when the view goes away, so group or
     * user lookups finishing later no longer update rows.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        callbackWrapper.cancelAll();
        compositeDisposable.dispose();
    }

    /**
     * Sets share confirm listener.
     *
     * @param confirmListener the confirm listener
     */
    public void setShareConfirmListener(ShareConfirmListener confirmListener) {
        // The listener is kept only in this field, not in the arguments, so the caller sets it on
        // the instance returned by show.
        this.confirmListener = confirmListener;
    }

    private ChatTarget getSourceTarget() {
        // The forward's source conversation when known, otherwise the first target, or null when
        // there are no targets. Used as the context for clicks that MessageClickHandler handles.
        ChatTarget sourceTarget;
        if (null != forwardParam && null != forwardParam.sourceTarget) {
            sourceTarget = forwardParam.sourceTarget;
        } else {
            sourceTarget = (null != chatTargets && chatTargets.size() > 0) ? chatTargets.get(0) : null;
        }
        return sourceTarget;
    }
}
