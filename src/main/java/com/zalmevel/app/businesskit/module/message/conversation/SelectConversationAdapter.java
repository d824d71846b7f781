/*
 * A RecyclerView adapter that fills one picker row per wrapped conversation. convert sets the tick
 * image from the wrapper's selected flag, the title, an owner-and-member-count line for groups,
 * and a round avatar with a group or person placeholder. It also serves as a load-more trigger:
 * when a listener is given, binding the last row calls it.
 */
package com.zalmevel.app.businesskit.module.message.conversation;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.basekit.util.ImgDisplayUtils;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.message.model.ConversationItemWithSelected;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.util.language.LanguageUtil;

import java.util.List;

/**
 * Rows of the conversation pickers: tick, avatar, name and, for groups, the owner and the member
 * count.
 */
public class SelectConversationAdapter extends BaseQuickAdapter<ConversationItemWithSelected, BaseViewHolder> {

    /**
     * Called from convert each time the row at the last position is bound, so it can fire more
     * than once for the same list.
     */
    public interface SelectConversationAdapterListener {
        void onLoadMore();
    }

    private final SelectConversationAdapterListener listener;
    /**
     * setShowSelect only changes this flag; rows already on screen keep their tick state until
     * they are bound again.
     */
    private boolean showSelect = true;

    public SelectConversationAdapter(List<ConversationItemWithSelected> data, SelectConversationAdapterListener listener) {
        super(R.layout.item_select_conversation, data);
        this.listener = listener;
    }

    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
    }

    @Override
    protected void convert(BaseViewHolder helper, ConversationItemWithSelected item) {
        ConversationItem conversation = item.getConversationItem();
        // In this adapter library, setGone's flag means visible, so true shows the tick and false
        // removes it from the layout.
        helper.setGone(R.id.select_conversation_check, showSelect);
        helper.setImageResource(R.id.select_conversation_check,
                item.isSelected() ? R.drawable.chat_item_select_on : R.drawable.chat_item_select_off);
        String title = conversation == null ? "" : conversation.title;
        helper.setText(R.id.select_conversation_title, title == null ? "" : title);
        GroupInfo groupInfo = item.getGroupInfo();
        String sub = "";
        // Only group rows carry a GroupInfo. For private rows sub stays empty, and the line is
        // hidden below. With a host name H and 8 members, the line reads as the owner label, ":
        // H", two spaces, then the formatted count.
        if (groupInfo != null) {
            String host = groupInfo.host == null ? null : groupInfo.host.getName();
            sub = String.format(LanguageUtil.getTextFromId("279388", "%1$d人"), groupInfo.memberCount);
            if (!TextUtils.isEmpty(host)) {
                sub = LanguageUtil.getTextFromId("62224", "群主") + ": " + host + "  " + sub;
            }
        }
        helper.setText(R.id.select_conversation_sub, sub);
        helper.setGone(R.id.select_conversation_sub, !TextUtils.isEmpty(sub));
        ImageView avatar = helper.getView(R.id.select_conversation_avatar);
        // A non-zero group id picks the group placeholder. A missing conversation or target counts
        // as a person.
        boolean group = conversation != null && conversation.chatTarget != null && conversation.chatTarget.getGroupId() != 0;
        int placeholder = group ? R.drawable.et_ic_default_group_avatar : R.drawable.et_ic_default_avatar;
        // A missing image loads an empty string, so the placeholder, which is also the error
        // image, shows.
        ImgDisplayUtils.getInstance().display(mContext, avatar, ImgDisplayUtils.map()
                .load(conversation == null || conversation.image == null ? "" : conversation.image.toString())
                .placeholder(placeholder).error(placeholder).optionalCircleCrop().build());
        // getAdapterPosition is compared with the last index of the data list, so with 20 rows the
        // listener fires when position 19 is bound.
        if (listener != null && helper.getAdapterPosition() == getData().size() - 1) {
            listener.onLoadMore();
        }
    }
}
