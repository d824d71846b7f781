/*
 * Shows a chat message's text in a preview that closes when the background is tapped. It has two
 * modes, chosen by which arguments are set. In the plain mode, the message content goes into a
 * single TextView, with URL, email, phone and at-link spans added. In the rich mode, the message's
 * data segments are walked in order: runs of text segments build up in one SpannableStringBuilder
 * that becomes a MessageTextView, and each image segment first adds any pending text block and
 * then adds a rounded image loaded with Glide. The message field is shared by all the helpers; in
 * rich mode it is replaced by the message taken from the RichPreviewParam before any view is
 * built.
 */
package com.zalmevel.app.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ActivityUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevel.app.basekit.base.BaseFragment;
import com.zalmevel.app.basekit.base.BaseUIActivity;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.autoservice.IAppLandModeService;
import com.zalmevel.app.imkit.model.RichPreviewParam;
import com.zalmevel.app.imkit.provider.LinkColorProvider;
import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.imkit.utils.ImThemeUtils;
import com.zalmevel.app.imkit.utils.ImageInTextUtil;
import com.zalmevel.app.imkit.utils.RenderUtils;
import com.zalmevel.app.imkit.widget.MessageTextView;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.AtLink;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.Aus;
import com.zalmevel.app.imlib.model.MsgDataValue;
import com.zalmevel.app.imlib.model.MsgImg;
import com.zalmevel.app.imlib.model.MsgTxt;
import com.zalmevel.app.imlib.model.TxtAttri;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.network.glide.GlideApp;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.widget.roundimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment whose layout background acts as the close button, through its own onClick.
 */
public class TextPreviewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys; onViewCreated picks rich mode when EXTRA_RICH_PREVIEW_PARAM holds a non-null
     * value, and plain mode otherwise.
     */
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    public static final String EXTRA_CHATTARGET = "EXTRA_CHATTARGET";
    public static final String EXTRA_RICH_PREVIEW_PARAM = "EXTRA_RICH_PREVIEW_PARAM";

    /**
     * In plain mode this comes from the arguments; in rich mode handleRichPreview overwrites it,
     * and the image click listeners read it when they fire, not when they are created.
     */
    private UIMessage message;

    private RichPreviewParam richPreviewParam;

    private ScrollView svRichRoot;
    private LinearLayout llRichContent;

    private float DownX;
    private float DownY;

    //按下时间
    private long pressTime;
    //当前时间
    private long currentMS = 0;

    private float moveX, moveY;

    public TextPreviewFragment() {
    }

    /**
     * 开启文字预览 。
     */
    public static Fragment newInstance(Context context, ChatTarget chatTarget, UIMessage message) {
        // The chat target is put in the bundle only when non-null, so onViewCreated then reads
        // null and hands null to the at-link renderer.
        TextPreviewFragment textPreviewFragment = new TextPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_MESSAGE, message);
        if (chatTarget != null) {
            bundle.putParcelable(EXTRA_CHATTARGET, chatTarget);
        }
        textPreviewFragment.setArguments(bundle);
        return textPreviewFragment;
    }

    /***
     * 自由内容定制
     */
    public static Fragment newInstance(RichPreviewParam richPreviewParam) {
        // Only the rich param is stored here, so in onViewCreated the message and chat target
        // arguments read back as null and the rich branch must be taken.
        TextPreviewFragment textPreviewFragment = new TextPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_RICH_PREVIEW_PARAM, richPreviewParam);
        textPreviewFragment.setArguments(bundle);
        return textPreviewFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.et_activity_text_preview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 点击背景，关闭预览
        view.findViewById(R.id.et_content_layout).setOnClickListener(this);

        svRichRoot = view.findViewById(R.id.sv_rich_root);
        llRichContent = view.findViewById(R.id.ll_rich_content);
        TextView textView = view.findViewById(R.id.et_tv_content);

        // A mask of 0 turns off the TextView's own link detection, so only spans added by
        // RenderUtils act as links; LinkMovementMethod is what lets their ClickableSpans receive
        // taps.
        textView.setAutoLinkMask(0);
        textView.setMovementMethod(new LinkMovementMethod());
        message = getArguments().getParcelable(EXTRA_MESSAGE);
        ChatTarget chatTarget = getArguments().getParcelable(EXTRA_CHATTARGET);

        richPreviewParam = getArguments().getParcelable(EXTRA_RICH_PREVIEW_PARAM);
        // Rich mode hides the single TextView and shows the scrolling container that setMutliViews
        // fills.
        if (richPreviewParam != null) {
            textView.setVisibility(View.GONE);
            svRichRoot.setVisibility(View.VISIBLE);
            handleRichPreview();
        } else {
            textView.setVisibility(View.VISIBLE);
            svRichRoot.setVisibility(View.GONE);
            // URLs, emails and phone numbers are turned into spans first, and the at-links are
            // then rendered on that result, each coloured with the theme's primary colour.
            SpannableString finalTxt = RenderUtils.renderReadableUrlOrEmailOrPhone(getActivity(), message.content);
            CharSequence atContent = RenderUtils.renderReadableAtLink(getActivity(), chatTarget, finalTxt, message.atLinkList,
                    new LinkColorProvider() {
                        @Override
                        public int getLinkColor(AtLink atLink) {

                            return ImThemeUtils.getPrimaryColor(getActivity());
                        }
                    },
                    null

                    , message);
            textView.setText(atContent);
        }
    }

    /**
     * Returns without adding views when the param, the message, its inner message or its MsgO is
     * null; an exception raised while building views is only printed, so views added before it
     * stay on screen.
     */
    private void handleRichPreview() {
        if (richPreviewParam == null) {
            return;
        }
        message = richPreviewParam.getMessage();
        if (message == null || message.message == null || message.message.getMsgO() == null) {
            return;
        }
        try {
            setMutliViews(message.message.getMsgO().getDt(), llRichContent, richPreviewParam.isLightBubble());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per segment: text goes into the builder under an open MessageTextView, and a null
     * messageTextView means no block is open. showTopMargin is true only right after an image, so
     * two back-to-back images get a 10 px gap between them, while an image after text gets 0.
     */
    private void setMutliViews(ArrayList<MsgDataValue> msgDatas, LinearLayout linearLayout, boolean isLightBubble) {
        MessageTextView messageTextView = null;
        MsgTxt msgTxt;
        MsgImg msgImg;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        final Map<String, String> urlMap = this.message.message.getImgs();
        boolean showTopMargin = false;
        for (int i = 0; i < msgDatas.size(); i++) {
            MsgDataValue msgDataValue = msgDatas.get(i);
            msgTxt = msgDataValue.getTxt();
            msgImg = msgDataValue.getImg();
            if (msgTxt != null) {
                String sText = msgTxt.getV();
                if (sText.equals("\n")) {
                    // A lone "\n" is dropped when no text block is open; when it is the last
                    // segment, the open block is added first if non-empty. This is needed because
                    // continue skips the final-segment check at the bottom of the loop.
                    if (messageTextView == null || messageTextView != null && i == msgDatas.size() - 1) {
                        if (i == msgDatas.size() - 1 && messageTextView != null) {
                            messageTextView.setText(spannableStringBuilder);
                            if (!TextUtils.isEmpty(messageTextView.getText())) {
                                linearLayout.addView(messageTextView);
                                spannableStringBuilder.clear();
                                messageTextView = null;
                            }
                        }
                        showTopMargin = false;
                        continue;
                    }
                }
                //最后一段以 \n 结尾时，去掉换行
                if (sText.endsWith("\n") && i == msgDatas.size() - 1) {
                    // Trailing newlines of the last segment are all removed, e.g. "abc\n\n"
                    // becomes "abc".
                    sText = sText.replaceAll("\n+$", "");
                }
                // Text just before an image loses one trailing newline, e.g. "abc\n" becomes
                // "abc". A lone "\n" can reach this point only when a block is open, and it is
                // then skipped.
                if (sText.endsWith("\n") && i + 1 <= msgDatas.size() - 1 && msgDatas.get(i + 1).getImg() != null) {
                    //如果是图片模式
                    if (sText.equals("\n")) {

                        showTopMargin = false;
                        //如果纯\n
                        continue;
                    } else {
                        sText = sText.substring(0, sText.lastIndexOf("\n"));
                    }
                }
                // 如果以\n开始
                if (sText.startsWith("\n") && i - 1 >= 0 && msgDatas.get(i - 1).getImg() != null) {
                    //如果是图片模式
                    if (sText.equals("\n")) {

                        showTopMargin = false;
                        //如果纯\n
                        continue;
                    } else {
                        sText = sText.replaceFirst("\n", "");
                    }
                }
                if (messageTextView == null) {
                    messageTextView = initTextView();
                }
                // At-mention rendering runs only for segments longer than one character that carry
                // Aus entries. Text starting with ":@" is replaced by the name-resolved content,
                // and that content is also written back into the segment.
                if (sText.length() > 1 && msgTxt.getAus() != null && !msgTxt.getAus().isEmpty()) {
                    if (sText.startsWith(":@")) {
                        sText = IMUtils.getAtContentByMsgDtIdToName(msgDataValue).content;
                        msgTxt.setV(sText);
                    }
                    SpannableStringBuilder tempSpan = new SpannableStringBuilder(sText);

                    try {
                        // Maps the touch point to a character offset (minus total padding, plus
                        // scroll), then looks for a ClickableSpan at that offset. It returns true
                        // only over a link, so other touches are not consumed.
                        messageTextView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                TextView widget = (TextView) v;
                                CharSequence text = widget.getText();
                                Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
                                int action = event.getAction();
                                boolean res = false;
                                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {

                                    int x = (int) event.getX();
                                    int y = (int) event.getY();
                                    x -= widget.getTotalPaddingLeft();
                                    y -= widget.getTotalPaddingTop();
                                    x += widget.getScrollX();
                                    y += widget.getScrollY();
                                    Layout layout = widget.getLayout();
                                    int line = layout.getLineForVertical(y);
                                    int off = layout.getOffsetForHorizontal(line, x);
                                    ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);
                                    if (link.length != 0) {
                                        res = true;
                                        if (action == MotionEvent.ACTION_UP) {
                                            // A tap counts only when released within 600 ms of the
                                            // press on a link: a press at t and release at t+450
                                            // fires the first span's onClick, while a release at
                                            // t+700 does nothing.
                                            long timeOffset = System.currentTimeMillis() - pressTime;
                                            if (timeOffset < 600) {
                                                link[0].onClick(widget);
                                            }
                                        } else {
                                            pressTime = System.currentTimeMillis();
                                        }
                                    }
                                } // 如果手指离开屏幕时，匹配到没有超链接的地方，普通文本不会响应事件
                                return res;
                            }
                        });

                        // For each Aus, the first AtLink whose target id and cid both match is
                        // kept; links with a null target are skipped.
                        List<AtLink> atLinkLis = new ArrayList<>();
                        for (Aus aus : msgTxt.getAus()) {
                            for (AtLink atLink : this.message.atLinkList) {
                                if (atLink.atTarget != null && atLink.atTarget.id.equals(aus.getId()) && atLink.atTarget.cid.equals(aus.getCid())) {
                                    atLinkLis.add(atLink);
                                    break;
                                }
                            }
                        }

                        // Links are drawn in the param's primary colour on light bubbles and in
                        // white otherwise. The last argument is true when the read flag is hidden.
                        RenderUtils.richTxtAtLinkItem(mContext, richPreviewParam.getChatTarget(), tempSpan, atLinkLis, new LinkColorProvider() {
                            @Override
                            public int getLinkColor(AtLink atLink) {

                                return isLightBubble ? richPreviewParam.getColorPrimary() : Color.WHITE;
                            }
                        }, null, this.message, true, richPreviewParam.getReadFlagVisible() == View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    spannableStringBuilder.append(tempSpan);
                } else {
                    spannableStringBuilder.append(sText);
                }
                // Because sText was just appended at the end, lastIndexOf normally finds that
                // copy. For example, builder "ab" plus "cd" gives the range 2..4 for the text
                // attributes.
                if (msgTxt.getAttr() != null) {
                    TxtAttri txtAttri = msgTxt.getAttr();
                    try {
                        int stIndex = spannableStringBuilder.toString().lastIndexOf(sText);
                        int endIndex = stIndex + sText.length();
                        ImageInTextUtil.drawRichRangTxtSpanData(spannableStringBuilder, stIndex, endIndex, txtAttri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showTopMargin = false;
            } else if (msgImg != null) {
                if (messageTextView != null) {
                    messageTextView.setText(spannableStringBuilder);
                    linearLayout.addView(messageTextView);
                    spannableStringBuilder.clear();
                    messageTextView = null;
                }
                renderImageViews(linearLayout, msgImg, urlMap, showTopMargin);
                showTopMargin = true;
            }
            // After the last segment, a still-open block is added only if its text is non-empty.
            if (i == msgDatas.size() - 1 && messageTextView != null) {
                messageTextView.setText(spannableStringBuilder);
                if (!TextUtils.isEmpty(messageTextView.getText())) {
                    linearLayout.addView(messageTextView);
                    messageTextView = null;
                }
            }

        }
    }

    /**
     * Builds a text block view with 20sp text, wrap-content size and no margins. Both colour
     * branches resolve the same colour resource.
     */
    private MessageTextView initTextView() {
        MessageTextView messageTextView = new MessageTextView(llRichContent.getContext());
        messageTextView.setTextSize(20f);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        messageTextView.setLayoutParams(layoutParams);

        if (this.message == null || this.message.bubbleColor == 0) {
            messageTextView.setTextColor(llRichContent.getContext().getColor(R.color.et_message_text_color));
        } else {
            messageTextView.setTextColor(ContextCompat.getColor(mContext, R.color.et_message_text_color));
        }
        return messageTextView;
    }

    /**
     * The image view is added to the container before loading starts. The default URL is a
     * thumbnail generated from src and the message's params, and it is replaced by the message's
     * own image-map entry for src when that entry is non-empty. Load failures are printed and the
     * view is left in place.
     */
    private void renderImageViews(LinearLayout linearLayout, MsgImg msgImg, Map<String, String> urlMap, boolean showTopMargin) {
        RoundedImageView roundedImageView = new RoundedImageView(linearLayout.getContext());
        roundedImageView.setCornerRadius(DensityUtils.dp2px(3f));
        roundedImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        linearLayout.addView(roundedImageView, getImageParams(showTopMargin, msgImg));

        String src = msgImg.getSrc();

        setImageViewClick(roundedImageView, richPreviewParam.getChatTarget(), src);

        String url = WeaverIMClient.getFileUrlGenerator().getImageThumbnailUrl(src, WeaverIMClient.getParamsFromMsg(this.message));
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.et_ic_image_error_big)
                .error(R.drawable.et_ic_image_error_default)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .fitCenter();
        if (!TextUtils.isEmpty(urlMap.get(msgImg.getSrc()))) {
            url = urlMap.get(msgImg.getSrc());
        }
        try {
            GlideApp.with(linearLayout.getContext())
                    .asBitmap()
                    .apply(options)
                    .load(url)
                    .into(roundedImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On tap, the IAppLandModeService is looked up; if none is found, nothing happens. Otherwise
     * the image is previewed from the top activity with the chat target, src and current message.
     */
    private void setImageViewClick(RoundedImageView roundedImageView, ChatTarget chatTarget, String src) {
        roundedImageView.setOnClickListener(v -> {
            try {
                IAppLandModeService appLandModeService = EmobileServiceLoader.load(IAppLandModeService.class);
                if (appLandModeService != null) {
                    appLandModeService.previewImageClick(
                            ActivityUtils.getTopActivity(),
                            chatTarget,
                            src,
                            message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Width comes from the param, and the height keeps the image's aspect ratio. For example, a
     * width of 600 with w "300" and h "200" gives a height of 400. The bottom margin is 10 px; the
     * top margin is 10 px only after an image, otherwise 0.
     */
    private LinearLayout.LayoutParams getImageParams(boolean showTopMargin, MsgImg msgImg) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 10, 0, 10);
        layoutParams.width = richPreviewParam.getImageWidth();
        layoutParams.height = (int) (richPreviewParam.getImageWidth() * Float.parseFloat(msgImg.getH()) / Float.parseFloat(msgImg.getW()));

        if (showTopMargin) {
            layoutParams.topMargin = 10;
        } else {
            layoutParams.topMargin = 0;
        }
        return layoutParams;
    }


    /**
     * Called by the background tap: calls finish(), then, for a BaseUIActivity in activity launch
     * mode, replaces the exit transition with no animation.
     */
    @Override
    public void onClick(View v) {
        finish();
        if (getActivity() instanceof BaseUIActivity && ((BaseUIActivity) getActivity()).isActivityLaunchMode()) {
            getActivity().overridePendingTransition(0, 0);
        }
    }
}
