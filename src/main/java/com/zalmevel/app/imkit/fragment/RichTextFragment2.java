/*
 * A full-screen rich-text chat editor built on RTEditText and RTManager, with an emoji panel whose
 * height follows the last measured keyboard height. onViewCreated reads the chat target, the
 * starting spannable and feature toggles from the arguments, then wires the toolbar, editor,
 * loading view and click handlers. Closing posts the current spannable and the collected
 * at-targets back through EventBus. Sending turns the spannable into a FullRichTxt list, drops
 * images that have no media id, and hands the result to SendMessageCallBackUtil, first asking for
 * confirmation in one anonymous group case. The keyboard observer is attached in onResume and
 * detached in onPause, and atTargetList is shared by the close and send paths.
 */
package com.zalmevel.app.imkit.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.flyco.roundview.RoundTextView;
import com.zalmevel.app.basekit.base.BaseFragment;
import com.zalmevel.app.basekit.util.ScreenViewHelper;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.callbackutils.SendMessageCallBackUtil;
import com.zalmevel.app.imkit.emoji.EmotionLayout;
import com.zalmevel.app.imkit.keyboard.KeyBoardHeightListenerUtil;
import com.zalmevel.app.imkit.richText.FullCurrentSpanEvent;
import com.zalmevel.app.imkit.richText.RTEditText;
import com.zalmevel.app.imkit.richText.RTManager;
import com.zalmevel.app.imkit.richText.spans.ImageSpan;
import com.zalmevel.app.imkit.richText.toolbar.HorizontalRTToolbar;
import com.zalmevel.app.imkit.utils.KeyboardUtils;
import com.zalmevel.app.imkit.utils.ScreenUtils;
import com.zalmevel.app.imkit.utils.Utility;
import com.zalmevel.app.imkit.widget.MessageEditText;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.AtTarget;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.model.FullRichTxt;
import com.zalmevel.app.imlib.model.RangeImg;
import com.zalmevel.app.imlib.model.RangeTxt;
import com.zalmevel.app.util.CommandMessageDispatchUtils;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.callback.StringMesssageCallBack;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.language.LanguageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements StringMesssageCallBack so that strings dispatched by CommandMessageDispatchUtils
 * reach getCommonMessage while the fragment is registered (from onResume until onDestroy), and
 * KeyboardHeightObserver so that keyboard height changes resize the emoji panel.
 */
public class RichTextFragment2 extends BaseFragment implements StringMesssageCallBack,
        KeyBoardHeightListenerUtil.KeyboardHeightObserver {
    private RTEditText mRTContent;

    /**
     * 图片上传加载布局
     */
    private RelativeLayout rl_load_layout;

    private RTManager mRTManager;
    private HorizontalRTToolbar mRteToolbar;
    private View closeImg;

    private EmotionLayout emotionLayout;
    /**
     * True from the moment the emoji button asks for the panel until a keyboard change, a tap or
     * focus on the editor, or a second button press clears it.
     */
    boolean showEmoji;
    /**
     * Height used for the emoji panel. It is replaced by each keyboard height report above 10px
     * and stays at this starting value until the first such report.
     */
    private int softHeight = 1012;

    private KeyBoardHeightListenerUtil keyBoardHeightListenerUtil;//监听键盘高度
    private int orientation;
    private IGetBusinessKitService businessKitService;


    //是否开启快捷文案
    private boolean isOpenQuickTxt;
    private boolean isOpenImageEnter;

    private boolean isReplyShow;

    /**
     * The at-targets passed with both the close event and the send call. This class only ever
     * appends to it.
     */
    private List<AtTarget> atTargetList = new ArrayList<>();

    /** 可供外部调用的interface */
    public interface FullInputViewSendClick {
        void onFullInputSendClick(String sendText, List<FullRichTxt> fullRichTxts, List<AtTarget> atTargets);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        businessKitService = EmobileServiceLoader.load(IGetBusinessKitService.class);
        // In activity mode the root is fully transparent. Otherwise it gets a dimmed background
        // behind the editor.
        if (mIsActivityMode) {
            view.setBackgroundResource(R.color.transparent);
        } else {
            view.setBackgroundResource(R.color.transparent40);
        }
        orientation = getResources().getConfiguration().orientation;
        Bundle bundle = getArguments();
        // The arguments bundle is required here. "full_data" must hold a Spannable or the cast
        // fails, and chatTarget is captured later by the send handler.
        ChatTarget chatTarget = bundle.getParcelable("chatTarget");
        Spannable fullData = (Spannable) bundle.getCharSequence("full_data");
        //获取是否开启快捷文案
        isOpenQuickTxt = bundle.getBoolean("isOpenQuickTxt", false);
        //获取是否开启图片输入
        isOpenImageEnter = bundle.getBoolean("isOpenImageEnter", false);

        isReplyShow = bundle.getBoolean("isReplyShow", false);

        mRTManager = new RTManager(getActivity(), chatTarget);
        mRTContent = view.findViewById(R.id.rtEditText);
        TextView tvTip = view.findViewById(R.id.tv_upload_tip);
        tvTip.setText(LanguageUtil.getTextFromId("175063", "上传中") + "...");
        View contentLayout = view.findViewById(R.id.layout_content);
        int screenHeight = ScreenUtils.getScreenHeight();
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        // The content area fills the screen minus 75dp. For example, a 2000px screen at density 3
        // gives 2000 - 225 = 1775px.
        params.height = screenHeight - SizeUtils.dp2px(75f);
        contentLayout.setLayoutParams(params);
        mRTContent.setHint(LanguageUtil.getTextFromId("173741", "请输入消息"));
        rl_load_layout = view.findViewById(R.id.rl_load_layout);
        ViewGroup rte_toolbar_container = view.findViewById(R.id.rte_toolbar_container);
        emotionLayout = view.findViewById(R.id.emotion_layout);
        emotionLayout.setEmotionAdd(false);
        emotionLayout.attachEditText(mRTContent);
        emotionLayout.setEmotionSettingVisible(false);
        emotionLayout.unableEmotionHeaders();
        mRteToolbar = view.findViewById(R.id.rte_toolbar);
        mRteToolbar.setQuickTxtEnable(isOpenQuickTxt);
        mRteToolbar.setImageEnterEnable(isOpenImageEnter);
        // The toolbar, the editor and then the loading view are registered with RTManager before
        // its toolbar visibility is set.
        mRTManager.registerToolbar(rte_toolbar_container, mRteToolbar);

        //注册 RTEditText
        mRTManager.registerEditor(mRTContent, true);
        //注册图片加载loading
        mRTManager.registerLoadingView(rl_load_layout);

        //设置工具栏默认状态
        mRTManager.setToolbarVisibility(RTManager.ToolbarVisibility.SHOW);
        RoundTextView sendView = view.findViewById(R.id.tv_send);
        sendView.setText(LanguageUtil.getTextFromId("52238", "发送"));
        // The length filter exists only when the business service loaded, and its limit comes from
        // getInputLimit.
        handleMaxLength();
        mRTContent.setTooBarSendView(sendView);
        //给编辑框设置原始值
        mRTContent.setOriginalTxtSpan(fullData);

        closeImg = view.findViewById(R.id.btn_clear);

        view.findViewById(R.id.toolbar_emoji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emoji button toggles the panel. When the panel is showing, it collapses it
                // to height 0. Otherwise it hides the keyboard and shows the panel at softHeight,
                // waiting 200ms outside activity mode so the keyboard can close first.
                if (emotionLayout.getVisibility() == View.VISIBLE) {
                    showEmoji = false;
                    setBottomViewHeight(0, View.INVISIBLE);
                } else {
                    showEmoji = true;
                    KeyboardUtils.hideSoftInput(mRTContent);
                    mRTContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setBottomViewHeight(softHeight, View.VISIBLE);
                        }
                    }, mIsActivityMode ? 0 : 200);
                }
            }
        });

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If an image is still uploading, the click is ignored entirely and the fragment
                // stays open. Otherwise styles are cleaned, spans of failed images are stripped,
                // at-targets are gathered, and the editable is posted. An empty editor posts null
                // content instead.
                if (mRTContent.getText().length() > 0) {
                    if (mRTManager.isImageLoading()) {
                        return;
                    }
                    mRTManager.cleanStyle(false);
                    //编辑框删除富文本数据
                    Editable editable = mRTContent.getText();
                    removeUploadErrorImageSpans(editable);
                    getAtUserDatas();
                    //将数据通过事件返回
                    EventBus.getDefault().post(new FullCurrentSpanEvent(editable, atTargetList));
                } else {
                    EventBus.getDefault().post(new FullCurrentSpanEvent(null,  atTargetList));
                }
                finish();
            }
        });

        //发送点击
        sendView.setOnClickListener(v -> {
            // Blank or whitespace-only content is not sent.
            if (mRTContent.getText() == null || TextUtils.isEmpty(mRTContent.getText().toString().trim())) {
                return;
            }
            //这里是把图文混编的信息转化成接口要求的结构数据
            Spannable spannable = mRTContent.getText();
            mRTContent.setSelection(spannable.length());
            // The conversion runs before the loading check, so a send blocked by a pending upload
            // still builds the list and then discards it.
            List<FullRichTxt> fullRichTxts = Utility.reqRichTxtDatas(spannable, atTargetList);

            if (mRTManager.isImageLoading()) {
                return;
            }
            // The same list object is filtered in place and then passed to the sender, so failed
            // images never reach it.
            String sendText = buildTextWithoutErrorImages(spannable.toString(), fullRichTxts);
            // The send path posts an event with null content and null targets instead of the
            // current draft.
            EventBus.getDefault().post(new FullCurrentSpanEvent(null,  null));

            // A reply in a group whose anonymous state is cached needs confirmation. Every other
            // case sends and closes right away.
            if (isReplyShow && (chatTarget.getConversationType() == ConversationType.GROUP)) {
                if (AppCache.getCachedGroupAnonymous(chatTarget.getGroupId()) != null) {
                    showReplySyncAnonymousMessageDialog(chatTarget, sendText, fullRichTxts, atTargetList);
                } else {
                    SendMessageCallBackUtil.getInstance().
                            sendFullInputViewSendMsg(sendText, fullRichTxts, atTargetList);
                    finish();
                }
            } else {
                SendMessageCallBackUtil.getInstance().
                        sendFullInputViewSendMsg(sendText, fullRichTxts, atTargetList);
                finish();
            }
        });

        keyBoardHeightListenerUtil = new KeyBoardHeightListenerUtil(getActivity());
        // Starting the listener is posted to the editor so it runs after the view is attached.
        mRTContent.post(new Runnable() {
            @Override
            public void run() {
                keyBoardHeightListenerUtil.start();
            }
        });

        // Only in dialog mode on a pad does touching or focusing the editor collapse the emoji
        // panel.
        if (!mIsActivityMode && ScreenViewHelper.isPad(getActivity())) {
            mRTContent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //显示表情时点击输入框，底部emoji区域收起
                    if (showEmoji && event.getAction() == MotionEvent.ACTION_DOWN) {
                        ViewGroup.LayoutParams layoutParams = emotionLayout.getLayoutParams();
                        layoutParams.height = 0;
                        emotionLayout.setLayoutParams(layoutParams);
                        emotionLayout.setVisibility(View.INVISIBLE);
                        showEmoji = false;
                    }
                    // Returning false lets the editor still handle the touch, so the cursor and
                    // keyboard behave normally.
                    return false;
                }
            });
            mRTContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ViewGroup.LayoutParams layoutParams = emotionLayout.getLayoutParams();
                        layoutParams.height = 0;
                        emotionLayout.setLayoutParams(layoutParams);
                        emotionLayout.setVisibility(View.INVISIBLE);
                        showEmoji = false;
                    }
                }
            });
        }
    }

    private void handleMaxLength() {
        if (businessKitService == null) {
            return;
        }
        mRTContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(businessKitService.getInputLimit())});
    }

    /**
     * Confirming clears the cached anonymous state for the group, sends and closes. Cancelling
     * only dismisses the dialog and leaves the draft open.
     */
    private void showReplySyncAnonymousMessageDialog(ChatTarget chatTarget, String sendText, List<FullRichTxt> fullRichTxts, List<AtTarget> atTargets) {
        new EMobileDialog(requireActivity())
                .setContentText(LanguageUtil.getTextFromId("220245", "匿名状态下同步发送会以真实姓名发送，确定继续同步发送？"))
                .showCancelButton(true)
                .showConfirmButton(true)
                .setCancelText(LanguageUtil.getTextFromId("40290", "取消"))
                .setConfirmText(LanguageUtil.getTextFromId("40060", "确定"))
                .setCancelClickListener((dialog, isCancel) -> dialog.dismissWithAnimation())
                .setConfirmClickListener(dialog -> {
                    AppCache.cacheGroupAnonymous(chatTarget.getGroupId(), null);
                    SendMessageCallBackUtil.getInstance().sendFullInputViewSendMsg(sendText, fullRichTxts, atTargetList);
                    dialog.dismissWithAnimation();
                    finish();
                })
                .show();
    }

    private void setBottomViewHeight(int height, int visible) {
        // Only heights above 10px keep the requested visibility. Smaller heights force INVISIBLE,
        // so setBottomViewHeight(0, VISIBLE) still hides the panel.
        if (height > 10) {
            ViewGroup.LayoutParams layoutParams = emotionLayout.getLayoutParams();
            layoutParams.height = height;
            emotionLayout.setLayoutParams(layoutParams);
            emotionLayout.setVisibility(visible);
        } else {
            ViewGroup.LayoutParams layoutParams = emotionLayout.getLayoutParams();
            layoutParams.height = height;
            emotionLayout.setLayoutParams(layoutParams);
            emotionLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each URLSpan url is split on commas with limit -1 so that an empty trailing identity is kept
     * as "". A url with fewer than four fields throws. "10000,88,a,b" maps to at-all,
     * "10000,3,5,x" maps to an identity target, and "42,3,5," maps to the user 42 with weights 3
     * and 5. An AtSpan supplies its target directly.
     */
    private void getAtUserDatas() {
        //URLSpan 的 url 以逗号分隔四段，最后一段可能为空
        Spannable spannable = mRTContent.getText();
        CharacterStyle[] styleSpans = spannable.getSpans(0, spannable.length(), CharacterStyle.class);
        if (spannable != null && ((spannable != null && TextUtils.isEmpty(spannable.toString()) ) && styleSpans.length == 0)) {
            return;
        }
        // With no character spans there is nothing to collect.
        if (styleSpans.length == 0) {
            return;
        }
        for (CharacterStyle characterStyle : styleSpans) {
            if (characterStyle instanceof URLSpan || characterStyle instanceof MessageEditText.AtSpan) {
                if (characterStyle instanceof URLSpan) {
                    AtTarget atTarget;
                    URLSpan urlSpan = (URLSpan) characterStyle;
                    String urlString = urlSpan.getURL();
                    String[] paramUrl = urlString.split(",", -1);
                    String userId = paramUrl[0];
                    String largeWeight = paramUrl[1];
                    String smallWeight = paramUrl[2];
                    String identity = paramUrl[3];
                    if (userId.equals("10000") && largeWeight.equals("88")) {
                        atTarget = AtTarget.getAtAllTarget();
                    } else if (!TextUtils.isEmpty(identity) && userId.equals("10000")) {
                        atTarget = AtTarget.getAtIdentityTarget(largeWeight, smallWeight, identity);
                    } else {
                        atTarget = AtTarget.getAtUserTarget(userId, largeWeight, smallWeight);
                    }
                    atTargetList.add(atTarget);
                } else {
                    MessageEditText.AtSpan atSpanWrapper = (MessageEditText.AtSpan) characterStyle;
                    AtTarget atTarget = atSpanWrapper.atTarget;
                    atTargetList.add(atTarget);
                }
            }
        }
    }

    /**
     * getSpans returns an array, so removing spans inside the loop is fine. Only the span is
     * removed and its covered characters stay in the text.
     */
    private void removeUploadErrorImageSpans(Spannable editable) {
        int length = editable.length();
        if (length == 0) {
            return;
        }
        CharacterStyle[] styles = editable.getSpans(0, length, CharacterStyle.class);
        for (CharacterStyle style : styles) {
            if (style instanceof ImageSpan && TextUtils.isEmpty(((ImageSpan) style).getMediaId())) {
                editable.removeSpan(style);
            }
        }
    }

    /**
     * The observer is detached while paused, so keyboard reports from other screens do not touch
     * the panel.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (keyBoardHeightListenerUtil != null) {
            keyBoardHeightListenerUtil.setKeyboardHeightObserver(null);
        }
    }

    /**
     * The observer is re-attached, the editor takes focus, the soft keyboard opens 100ms later,
     * and this fragment registers as the single string callback.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (keyBoardHeightListenerUtil != null) {
            keyBoardHeightListenerUtil.setKeyboardHeightObserver(this);
        }
        if (mRTContent != null) {
            mRTContent.requestFocus();
            mRTContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.openSoftKeyboard(mRTContent);
                }
            }, 100);
        }
        CommandMessageDispatchUtils.getDefault().registerStringCallBackSingle(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.et_fragment_rich_view;
    }

    /**
     * Tears down what onViewCreated and onResume set up: the keyboard listener, the string
     * callback registration and the RTManager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keyBoardHeightListenerUtil != null) {
            keyBoardHeightListenerUtil.close();
        }
        CommandMessageDispatchUtils.getDefault().unRegisterStringCallBackSingle();
        if (mRTManager != null) {
            mRTManager.onDestroy(true);
        }
    }

    @Override
    public void getCommonMessage(String content) {
        // Dispatched text is always appended at the end of the editor, not at the cursor.
        mRTContent.getText().append(content);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation change acts like pressing close, so the draft is posted back and the
        // fragment finishes.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            if (closeImg != null) {
                closeImg.performClick();
            }
        }
    }

    /**
     * Each image entry without a media id is removed, along with the next "\n" text entry after
     * it. For example, [txt "hi", img without id, txt "\n", txt "bye"] becomes [hi, bye] and
     * returns "hibye". When no image failed, the list and rawText are returned unchanged.
     */
    private String buildTextWithoutErrorImages(String rawText, List<FullRichTxt> fullRichTxts) {
        boolean hasErrorImage = false;
        boolean canRemoveNewLine = false;
        Iterator<FullRichTxt> iterator = fullRichTxts.iterator();
        while (iterator.hasNext()) {
            FullRichTxt fullRichTxt = iterator.next();
            if (fullRichTxt.rImg != null && TextUtils.isEmpty(fullRichTxt.rImg.getMediaid())) {
                hasErrorImage = true;
                canRemoveNewLine = true;
                iterator.remove();
            }
            // canRemoveNewLine stays set until a "\n" entry is found, so the removed newline may
            // come after other entries.
            if (fullRichTxt.rTxt != null && fullRichTxt.rTxt.getTxt().equals("\n") && canRemoveNewLine) {
                canRemoveNewLine = false;
                iterator.remove();
            }
        }
        // The text is rebuilt from the filtered entries. Each remaining image becomes the
        // localized image label in brackets.
        if (hasErrorImage) {
            StringBuffer stringBuffer = new StringBuffer();
            for (FullRichTxt fullRichTxt : fullRichTxts) {
                RangeTxt rangeTxt = fullRichTxt.rTxt;
                RangeImg rangeImg = fullRichTxt.rImg;
                if (rangeTxt != null) {
                    stringBuffer.append(rangeTxt.getTxt());
                }
                if (rangeImg != null) {
                    String hintText = LanguageUtil.getTextFromId(getActivity(), "41835", "图片");
                    stringBuffer.append("[" + hintText + "]");
                }
            }
            return stringBuffer.toString();
        }
        return rawText;
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // Reports of 10px or less mean the keyboard is closed, so they keep the previous height.
        if (height > 10) {
            softHeight = height;
        }
        //键盘弹起时收起表情区域
        if (!mIsActivityMode || ScreenViewHelper.isPad(getActivity())) {
            if (showEmoji && height > 10) {
                ViewGroup.LayoutParams layoutParams = emotionLayout.getLayoutParams();
                layoutParams.height = 0;
                emotionLayout.setLayoutParams(layoutParams);
                emotionLayout.setVisibility(View.INVISIBLE);
                showEmoji = false;
            }
        } else {
            // In activity mode on a phone, while emoji is not requested, the panel follows the
            // keyboard as an invisible spacer: softHeight when the keyboard is up and 0 when it is
            // down. The flag is then reset whether or not it was set.
            if (!showEmoji) {
                if (height < 10) {
                    setBottomViewHeight(height, View.INVISIBLE);
                } else {
                    setBottomViewHeight(softHeight, View.INVISIBLE);
                }
            }
            showEmoji = false;
        }
    }
}
