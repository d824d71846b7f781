/*
 * Builds the card in code: a centred time line, then a white content block with a title row
 * holding a read-status dot, the content text and a hidden "Handled" mark. setUiSysMessage fills
 * the texts from a message and keeps it for the click listener on the content block.
 * setSysConfigColor recolours the title, the mark and the content from server strings, parsing
 * each with a fallback. Visibility of the dot and the mark is left to the caller, and the chat
 * target is only stored for it.
 */
package com.zalmevel.app.imkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.imkit.utils.ImThemeUtils;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UISysMessage;
import com.zalmevel.app.imlib.utils.DateTimeUtils;

/**
 * Card of a system notice: time above, then title, content, a read dot and a "handled" mark.
 * Colours come from the server configuration (content, title, theme), else from the app theme.
 */
public class SysMsgView extends FrameLayout {

    public interface SysMsgViewListener {
        void onSysMsgClick(UISysMessage message);
    }

    private final TextView tvTime;
    private final LinearLayout contentLayout;
    private final TextView tvTitle;
    private final TextView tvContent;
    private final ImageView ivReadStatus;
    private final TextView tvHandleMark;
    private SysMsgViewListener listener;
    private UISysMessage message;
    /**
     * Not read by this view; kept for callers through getChatTarget.
     */
    private ChatTarget chatTarget;

    public SysMsgView(Context context) {
        this(context, null);
    }

    public SysMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = DensityUtils.dp2px(12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad / 2, pad, pad / 2);
        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tvTime = new TextView(context);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvTime.setTextColor(Color.parseColor("#AAAAAA"));
        root.addView(tvTime, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentLayout = new LinearLayout(context);
        contentLayout.setId(R.id.et_content_layout);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Half padding separates the card from the time line above.
        cardLp.topMargin = pad / 2;
        root.addView(contentLayout, cardLp);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        // Zero width with weight 1 gives the title all the width left of the 8 dp dot.
        titleRow.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ivReadStatus = new ImageView(context);
        ivReadStatus.setImageResource(R.drawable.voice_cancel);
        titleRow.addView(ivReadStatus, new LinearLayout.LayoutParams(DensityUtils.dp2px(8), DensityUtils.dp2px(8)));
        contentLayout.addView(titleRow);

        tvContent = new TextView(context);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvContent.setTextColor(Color.parseColor("#666666"));
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLp.topMargin = pad / 2;
        contentLayout.addView(tvContent, contentLp);

        tvHandleMark = new TextView(context);
        tvHandleMark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvHandleMark.setText("Handled");
        // Hidden until setHandleMarkVisible shows it.
        tvHandleMark.setVisibility(GONE);
        contentLayout.addView(tvHandleMark);

        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before any message is set, or after null was set, are ignored.
                if (listener != null && message != null) {
                    listener.onSysMsgClick(message);
                }
            }
        });
    }

    /** Server colours (hex, may be empty): content text, title text, and whether to use the theme colour ("1"). */
    public void setSysConfigColor(String contentColor, String titleColor, String useThemeColor) {
        // The mark takes the title colour, so both follow the theme when useThemeColor is "1". Any
        // other value, null included, uses titleColor parsed, or the default title colour if that
        // fails.
        int title = "1".equals(useThemeColor) ? ImThemeUtils.getPrimaryColor(getContext()) : parse(titleColor, Color.parseColor("#333333"));
        tvTitle.setTextColor(title);
        tvHandleMark.setTextColor(title);
        // Content never uses the theme colour, only contentColor or its default.
        tvContent.setTextColor(parse(contentColor, Color.parseColor("#666666")));
    }

    /**
     * Parses a hex colour with or without its leading "#": for example "FF0000" becomes "#FF0000"
     * before parsing. An empty or unparseable string returns fallback instead of throwing.
     */
    private static int parse(String color, int fallback) {
        if (TextUtils.isEmpty(color)) {
            return fallback;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public void setSysMsgViewListener(SysMsgViewListener listener) {
        this.listener = listener;
    }

    public void setChatTarget(ChatTarget chatTarget) {
        this.chatTarget = chatTarget;
    }

    public ChatTarget getChatTarget() {
        return chatTarget;
    }

    public void setUiSysMessage(UISysMessage message) {
        this.message = message;
        // A null message blanks the three texts but leaves each view's visibility as the last
        // message set it.
        if (message == null) {
            tvTime.setText("");
            tvTitle.setText("");
            tvContent.setText("");
            return;
        }
        // A time of 0 or below shows no date.
        tvTime.setText(message.time > 0 ? DateTimeUtils.getDateTimeDisplay(message.time) : "");
        tvTitle.setText(message.title);
        tvContent.setText(message.content);
        // Hides the content line when it is empty, so the card shrinks to the title row and the
        // mark.
        tvContent.setVisibility(TextUtils.isEmpty(message.content) ? GONE : VISIBLE);
    }

    public void setIvReadStatusVisible(int visibility) {
        ivReadStatus.setVisibility(visibility);
    }

    public void setHandleMarkVisible(int visibility) {
        tvHandleMark.setVisibility(visibility);
    }
}
