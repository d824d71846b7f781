package com.zalmevel.app.imkit.widget.messageTop;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevel.app.imlib.callback.result.SimpleUser;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.model.Message;

import java.util.List;

/**
 * The pinned-messages bar as seen by its header and its expanded list.
 */
public interface IMessageTop {
    GroupInfo getGroupInfo();

    /** Expands the list. */
    void open();

    /** Collapses to the header. */
    void close();

    /** Jumps the chat to the pinned message. */
    void onLocate(String targetMessageId, boolean isShowHeadEyeAnim, Message message);

    /** Unpins the message. */
    void onDelete(String msgId);

    boolean isMsgTopOperator(String msgId, SimpleUser user);

    List<Message> obtainTopMsgList();

    /** "pinned by" line, and the sender name with its separator. */
    void renderAvatarAndName(TextView setTopPersonTv, TextView tvName, TextView tvSymbol, Message message);

    void renderContent(TextView tvContent, ImageView locPos, Message message);

    boolean isOwnerOrManager();

    /** Whether the login user pinned this message. */
    boolean isMsgTopOperatorWithCurrent(String msgId);
}
