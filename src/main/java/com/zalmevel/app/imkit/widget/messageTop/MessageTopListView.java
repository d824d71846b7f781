/*
 * Builds the expanded pinned-messages panel in code: a scroll view 260 dp high with one row per
 * pinned message, and a collapse row beneath it. Rows are filled and acted on through an
 * IMessageTop the caller registers, which must be set before initAndRefreshData or
 * setGroupInfoAndRefresh, or no rows appear. Each row shows sender name, separator and content on
 * one line and the "pinned by" line below. A tap on the row locates the message and collapses the
 * panel, and the delete icon appears only for owners or managers or the user who pinned it.
 * Vertical scrolling is reported through MessageTopListListener.
 */
package com.zalmevel.app.imkit.widget.messageTop;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.model.Message;

import java.util.List;

/**
 * The expanded pinned-messages list: one row per pinned message (tap = jump to it, x = unpin for
 * those allowed) and a "collapse" row. Scrolling the list reports to the listener, which closes it.
 */
public class MessageTopListView extends LinearLayout {

    public interface MessageTopListListener {
        void onVerticalScroll();
    }

    private IMessageTop iMessageTop;
    private MessageTopListListener listener;
    private final LinearLayout rows;
    private GroupInfo groupInfo;

    public MessageTopListView(Context context) {
        this(context, null);
    }

    public MessageTopListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // The ScrollView is subclassed in place so its scroll changes can be observed and passed
        // to the listener.
        ScrollView scrollView = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // Only a change of the vertical offset t counts; a change of the horizontal offset
                // alone reports nothing.
                if (t != oldt && listener != null) {
                    listener.onVerticalScroll();
                }
            }
        };
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        scrollView.addView(rows, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The list area keeps a fixed 260 dp height; longer content scrolls inside it, and the
        // collapse row always stays below it.
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(260)));
        TextView collapse = new TextView(context);
        collapse.setGravity(Gravity.CENTER);
        collapse.setPadding(0, DensityUtils.dp2px(10), 0, DensityUtils.dp2px(10));
        collapse.setTextColor(getResources().getColor(R.color.color_666666, null));
        collapse.setText(context.getString(R.string.et_collapse));
        collapse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing is left to the registered IMessageTop; with none registered the tap
                // does nothing.
                if (iMessageTop != null) {
                    iMessageTop.close();
                }
            }
        });
        addView(collapse, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void registerIMessageTop(IMessageTop iMessageTop) {
        this.iMessageTop = iMessageTop;
    }

    public void setMessageTopListListener(MessageTopListListener listener) {
        this.listener = listener;
    }

    public void setGroupInfoAndRefresh(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
        initAndRefreshData();
    }

    /** Rebuilds the rows from the current pinned messages. */
    public void initAndRefreshData() {
        // Old rows are removed before the checks, so with no IMessageTop or a null list the panel
        // ends up empty rather than showing stale rows.
        rows.removeAllViews();
        if (iMessageTop == null) {
            return;
        }
        List<Message> messages = iMessageTop.obtainTopMsgList();
        if (messages == null) {
            return;
        }
        for (final Message message : messages) {
            // Null entries are skipped, so there can be fewer rows than list entries.
            if (message != null) {
                rows.addView(createRow(message));
            }
        }
    }

    private View createRow(final Message message) {
        Context context = getContext();
        // Rows use 12 dp padding at the sides and half of it, 6 dp, above and below.
        int pad = DensityUtils.dp2px(12);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);

        ImageView locPos = new ImageView(context);
        locPos.setImageResource(R.drawable.group_topic_talking);
        row.addView(locPos, new LayoutParams(DensityUtils.dp2px(20), DensityUtils.dp2px(20)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Zero width with weight 1 lets the text column take all the space left beside the 20 dp
        // icons, so a delete icon added later sits at the row's end.
        LayoutParams textsLp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        textsLp.setMarginStart(DensityUtils.dp2px(8));
        row.addView(texts, textsLp);

        LinearLayout line = new LinearLayout(context);
        line.setOrientation(HORIZONTAL);
        TextView tvName = smallText(context, R.color.color_666666);
        TextView tvSymbol = smallText(context, R.color.color_666666);
        TextView tvContent = smallText(context, R.color.color_333333);
        // The content is cut to one line with an ellipsis, so a long message does not make its row
        // taller.
        tvContent.setSingleLine(true);
        tvContent.setEllipsize(TextUtils.TruncateAt.END);
        line.addView(tvName);
        line.addView(tvSymbol);
        line.addView(tvContent, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        texts.addView(line);
        TextView setTopPersonTv = smallText(context, R.color.color_AAAAAA);
        texts.addView(setTopPersonTv);

        // The IMessageTop fills all four labels and gets the locate icon too, so it may replace
        // the default icon set above.
        iMessageTop.renderAvatarAndName(setTopPersonTv, tvName, tvSymbol, message);
        iMessageTop.renderContent(tvContent, locPos, message);

        // The server message id identifies the pin both for unpinning and for locating.
        final String msgId = message.getSer_msgid();
        // The right to unpin is checked only when the row is built; a change of role or pin shows
        // only after initAndRefreshData rebuilds the rows.
        if (iMessageTop.isOwnerOrManager() || iMessageTop.isMsgTopOperatorWithCurrent(msgId)) {
            ImageView delete = new ImageView(context);
            delete.setImageResource(R.drawable.voice_cancel);
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    iMessageTop.onDelete(msgId);
                }
            });
            row.addView(delete, new LayoutParams(DensityUtils.dp2px(20), DensityUtils.dp2px(20)));
        }
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locate runs first, with the head-eye animation flag set, and the panel collapses
                // after it.
                iMessageTop.onLocate(msgId, true, message);
                iMessageTop.close();
            }
        });
        return row;
    }

    /**
     * Every label of a row is 13 sp text in the given colour resource, resolved with no theme.
     */
    private TextView smallText(Context context, int colorRes) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setTextColor(getResources().getColor(colorRes, null));
        return tv;
    }
}
