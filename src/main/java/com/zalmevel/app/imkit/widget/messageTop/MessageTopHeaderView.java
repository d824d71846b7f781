/*
 * Shows a one-line summary of a group's pinned messages and sends its clicks to an IMessageTop
 * host, which supplies the list, the rendering and the permission checks. The host must be
 * registered with registerIMessageTop first; until then every refresh and click path returns
 * without doing anything. Only the first list entry is drawn. The list size decides whether the
 * header acts on that single message or asks the host to open the full list.
 */
package com.zalmevel.app.imkit.widget.messageTop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.util.rx.RxBindingUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MessageTopHeaderView extends RelativeLayout {

    private ImageView ivClose;
    private ImageView ivDown;
    private RelativeLayout rlRoot;
    private TextView tvName;
    private TextView tvSymbol;
    private TextView tvContent;
    private ImageView locPos;
    private TextView setTopPersonTv;

    /**
     * Host that owns the pinned list. Every read goes back to obtainTopMsgList, so the header
     * keeps no copy and always sees the host's current contents.
     */
    private IMessageTop iMessageTop;

    public MessageTopHeaderView(Context context) {
        this(context, null);
    }

    public MessageTopHeaderView(Context context,
            AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MessageTopHeaderView(Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * With a null context nothing is inflated and every view field stays null.
     */
    private void init(Context context) {
        if (context == null) {
            return;
        }

        inflate(context, R.layout.et_header_view_message_top, this);
        rlRoot = findViewById(R.id.rl_root);
        tvName = findViewById(R.id.tv_name);
        tvSymbol = findViewById(R.id.tv_symbol);
        tvContent = findViewById(R.id.tv_content);
        ivDown = findViewById(R.id.iv_down);
        ivClose = findViewById(R.id.iv_close);
        locPos = findViewById(R.id.loc_pos);
        setTopPersonTv = findViewById(R.id.set_top_person_tv);
        initListener();
    }

    public void registerIMessageTop(IMessageTop iMessageTop) {
        this.iMessageTop = iMessageTop;
    }

    /**
     * Draws the first pinned message. Drawing is skipped on an empty list or a null head entry,
     * but the arrow and close icons are still updated to match the current size.
     */
    public void initAndRefreshData() {
        if (iMessageTop != null) {
            List<Message> list = iMessageTop.obtainTopMsgList();

            if (list != null && !list.isEmpty()) {
                Message message = list.get(0);
                if (message != null) {
                    iMessageTop.renderAvatarAndName(setTopPersonTv, tvName, tvSymbol, message);
                    iMessageTop.renderContent(tvContent, locPos, message);
                }
            }
            handleSingleTop();
        }
    }

    /**
     * With exactly one pin, the expand arrow is hidden and the close icon is shown to an owner or
     * manager, or to the member who pinned that message. With zero or several pins, the arrow
     * shows and close is hidden, so deleting from the header is only offered for a single pin.
     */
    private void handleSingleTop() {
        if (iMessageTop != null) {
            List<Message> list = iMessageTop.obtainTopMsgList();

            if (list != null && list.size() == 1) {
                ivDown.setVisibility(GONE);

                if (!iMessageTop.isOwnerOrManager()) {
                    if (iMessageTop.isMsgTopOperatorWithCurrent(list.get(0).getSer_msgid())) {
                        ivClose.setVisibility(VISIBLE);
                    } else {
                        ivClose.setVisibility(GONE);
                    }

                } else {
                    ivClose.setVisibility(VISIBLE);
                }
            } else {
                ivDown.setVisibility(VISIBLE);
                ivClose.setVisibility(GONE);
            }
        }
    }

    private boolean isSingleTop() {
        if (iMessageTop != null) {
            List<Message> list = iMessageTop.obtainTopMsgList();

            if (list != null) {
                if (list.size() == 1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The name line and the whole row both pass a 300 ms interval to the click helper and share
     * clickItem. The locate and close icons use the helper's form without an interval.
     */
    private void initListener() {
        RxBindingUtils.setViewClicks(setTopPersonTv, 300L, TimeUnit.MILLISECONDS, (view) -> {
            clickItem();
        });

        RxBindingUtils.setViewClicks(rlRoot, 300L, TimeUnit.MILLISECONDS, (view) -> {
            clickItem();
        });

        // The pin icon passes true as the locate flag, whereas a click on the row or name passes
        // false.
        RxBindingUtils.setViewClicks(locPos, (view) -> {
            if (iMessageTop != null) {
                List<Message> list = iMessageTop.obtainTopMsgList();

                if (list != null) {
                    if (list.size() > 0) {
                        Message message = list.get(0);
                        iMessageTop.onLocate(message.getSer_msgid(), true, message);
                    }
                }
            }
        });

        // Delete is only forwarded while exactly one message is pinned, which matches when
        // handleSingleTop shows this icon.
        RxBindingUtils.setViewClicks(ivClose, (view) -> {
            if (iMessageTop != null) {
                List<Message> list = iMessageTop.obtainTopMsgList();

                if (list != null) {
                    if (list.size() == 1) {
                        iMessageTop.onDelete(list.get(0).getSer_msgid());
                    }
                }
            }
        });
    }

    /**
     * A single pin jumps straight to that message. Zero or several pins ask the host to open the
     * full list, so an empty list also ends up calling open.
     */
    private void clickItem() {
        if (iMessageTop != null) {
            if (isSingleTop()) {
                List<Message> list = iMessageTop.obtainTopMsgList();

                if (list != null) {
                    if (list.size() == 1) {
                        iMessageTop.onLocate(list.get(0).getSer_msgid(),
                                false,
                                list.get(0));
                    }
                }
            } else {
                iMessageTop.open();
            }
        }
    }
}
