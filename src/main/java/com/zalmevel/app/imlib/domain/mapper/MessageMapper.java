package com.zalmevel.app.imlib.domain.mapper;

import android.text.TextUtils;

import com.zalmevel.app.imlib.constant.RetryChatMsgState;
import com.zalmevel.app.imlib.domain.AtLink;
import com.zalmevel.app.imlib.domain.AtTarget;
import com.zalmevel.app.imlib.domain.AvatarInfo;
import com.zalmevel.app.imlib.domain.MessageStatus;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.UIReplyMessage;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.Aus;
import com.zalmevel.app.imlib.model.LinkInfo;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.MsgShareData;
import com.zalmevel.app.imlib.model.Msg;
import com.zalmevel.app.imlib.model.MsgDataValue;
import com.zalmevel.app.imlib.model.MsgFile;
import com.zalmevel.app.imlib.model.MsgImg;
import com.zalmevel.app.imlib.model.MsgVideo;
import com.zalmevel.app.imlib.model.Rmsg;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.cache.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps engine messages to the messages the chat screens show.
 */
public class MessageMapper {

    /** Msg type of a burn-after-reading message. */
    public static final String TYPE_BURN = "27";

    /**
     * Builds the view model of a message; null when the message or its body is missing.
     */
    public UIMessage transformMessage(Message message) {
        if (message == null) {
            return null;
        }
        Msg msg = message.getMsgO();
        if (msg == null && !TextUtils.isEmpty(message.getMsg())) {
            try {
                msg = GsonUtil.getObjectForParser(message.getMsg(), Msg.class);
                if (msg != null) {
                    message.setMsgO(msg);
                }
            } catch (Exception e) {
                msg = null;
            }
        }
        if (msg == null) {
            return null;
        }
        UIMessage ui = new UIMessage();
        ui.message = message;
        ui.id = !TextUtils.isEmpty(message.getSer_msgid()) ? message.getSer_msgid() : message.getCli_msgid();
        ui.oid = msg.getOid();
        ui.messageType = NumberUtil.parseInt(msg.getType());
        if (TYPE_BURN.equals(msg.getType()) && !TextUtils.isEmpty(msg.getTypeBak())) {
            // a burn message shows as the kind it was sent as
            ui.messageType = NumberUtil.parseInt(msg.getTypeBak());
        }
        ui.time = message.getMsgtime() * 1000L;
        ui.top = message.getTop();
        ui.reminder = message.getReminder();
        ui.unreadCount = message.getUnread_num();
        ui.des = msg.getDes();
        ui.weaOaId = msg.getWeaOaId();
        ui.anonymous = "1".equals(msg.getDisplay());
        // a message with emoji replies names its chat; the chat loads the replies
        ui.isHaveEmojiReply = message.getEmojiReplyMsgSource() != null;

        String senderCid = !TextUtils.isEmpty(msg.getScid()) ? msg.getScid() : message.getFrom_cid();
        String senderUid = !TextUtils.isEmpty(msg.getSuid()) ? msg.getSuid() : message.getFrom_uid();
        // The message names its sender; without a picture the avatar shows that name.
        AvatarInfo senderAvatar = new AvatarInfo();
        senderAvatar.name = msg.getSname();
        ui.sender = new UserInfo(senderCid, senderUid, msg.getSname(), senderAvatar);

        ui.status = new MessageStatus();
        long cliStatus = message.getCli_msg_status();
        if (cliStatus == RetryChatMsgState.Failed.state) {
            ui.status.failed();
        } else if (cliStatus == RetryChatMsgState.Retry.state || cliStatus == RetryChatMsgState.Init.state) {
            ui.status.setProgress(0, 20004);
        } else {
            ui.status.success();
        }

        List<MsgDataValue> dt = msg.getDt();
        if (dt != null && !dt.isEmpty()) {
            fillData(ui, dt.get(0));
        }
        if (msg.getRmsg() != null) {
            // A reply: the message names the message it answers.
            Rmsg rmsg = msg.getRmsg();
            ui.replyMessage = new UIReplyMessage();
            ui.replyMessage.id = rmsg.msgid;
            ui.replyMessage.type = NumberUtil.parseInt(rmsg.type);
            ui.replyMessage.content = rmsg.v;
            if (!TextUtils.isEmpty(rmsg.suid)) {
                ui.replyMessage.sender = new UserInfo(rmsg.scid, rmsg.suid, rmsg.sname, null);
            }
        }
        if (msg.getLinkParam() != null) {
            // The page preview the server found for the message's link.
            ui.linkInfo = new LinkInfo(msg.getLinkParam());
        }
        return ui;
    }

    private void fillData(UIMessage ui, MsgDataValue data) {
        if (data == null) {
            return;
        }
        if (data.getTxt() != null) {
            ui.content = data.getTxt().getV();
            java.util.Map<String, String> kvs = data.getTxt().getKvs();
            if (ui.messageType == 5) {
                // A location: its name in the text, address and coordinates in the text's key-values.
                ui.locationTitle = ui.content;
                ui.locationContent = kvs == null ? null : kvs.get("addr");
                ui.latitude = kvs == null ? 0 : toDouble(kvs.get("lat"));
                ui.longitude = kvs == null ? 0 : toDouble(kvs.get("lng"));
            } else if (ui.messageType == 20 && kvs != null) {
                // A share card: the shared user or group.
                ui.msgShareData = new MsgShareData();
                ui.msgShareData.share_type = NumberUtil.parseInt(kvs.get("share_type"));
                ui.msgShareData.share_cid = kvs.get("share_cid");
                ui.msgShareData.share_uid = kvs.get("share_uid");
                ui.msgShareData.share_name = kvs.get("share_name");
                ui.msgShareData.s_groupId = kvs.get("share_gid");
                ui.msgShareData.s_groupName = kvs.get("share_gname");
            } else if (ui.messageType == 19) {
                // A group notice with the users it mentions.
                ui.n_aus = data.getTxt().getAus();
                ui.n_groupId = ui.message.getGroup_id();
            } else if (data.getTxt().getAus() != null) {
                // The users, groups or identities the text mentions, each as its @-link.
                ui.atLinkList = new ArrayList<>();
                for (Aus aus : data.getTxt().getAus()) {
                    AtLink link = new AtLink();
                    link.atTarget = AtTarget.getAtUnkownTarget(aus.getCid(), aus.getId(), aus.getNm());
                    link.atTarget.type = aus.getT();
                    ui.atLinkList.add(link);
                }
            }
        }
        MsgImg img = data.getImg();
        if (img != null) {
            ui.fileId = img.getSrc();
            ui.imgWidth = NumberUtil.parseInt(img.getW());
            ui.imgHeight = NumberUtil.parseInt(img.getH());
        }
        MsgFile file = data.getFile();
        if (file != null) {
            ui.fileId = file.getSrc();
            ui.entityName = file.getNm();
            ui.fileLength = NumberUtil.parseLong(file.getS());
            ui.fileType = file.getDt();
        }
        MsgVideo video = data.getVideo() != null ? data.getVideo() : data.getMedia();
        if (video != null) {
            ui.fileId = video.getSrc();
            // A voice message gives its length in seconds; the voice bubble counts in ms.
            ui.duration = NumberUtil.parseLong(video.getD()) * (ui.messageType == 3 ? 1000L : 1L);
        }
        if (data.getEntity() != null && TextUtils.isEmpty(ui.entityName)) {
            ui.entityName = data.getEntity().getNm();
        }
    }

    private static double toDouble(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A copy of the message turned into a burn-after-reading message: the body type becomes
     * {@link #TYPE_BURN} and the original type is kept in typeBak.
     */
    public Message transformBurnMessage(Message message) {
        if (message == null || message.getMsgO() == null) {
            return message;
        }
        Message burn = GsonUtil.getObject(GsonUtil.toJson(message), Message.class);
        Msg msg = GsonUtil.getObject(GsonUtil.toJson(message.getMsgO()), Msg.class);
        if (burn == null || msg == null) {
            return message;
        }
        msg.setTypeBak(msg.getType());
        msg.setType(TYPE_BURN);
        burn.setMsg(GsonUtil.toJson(msg));
        burn.setMsgO(msg);
        return burn;
    }
}
