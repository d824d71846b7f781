/*
 * Converts conversation-list rows between three shapes: server IMSession records, stored
 * SessionEntity rows and the ConversationItem objects the list works with. IMSession input goes
 * through transformImSession, which fills the base fields, folds in draft and failed-send data
 * from session_ext, picks a ChatTarget by session type, then resolves title and image from caches
 * and URL helpers. SessionEntity rows are sorted and mapped back with transformSessionEntity.
 * transformConversationItem writes items out as entities, using the -1/0/1 read-status and
 * empty-string conventions that the reverse path reads. The two-item overload merges a fresh item
 * into an existing one and reports visible changes, and the only instance state is a timestamp
 * taken when an entity list is mapped.
 */
package com.zalmevel.app.imlib.domain.mapper;

import android.net.Uri;
import android.text.TextUtils;

import com.zalmevel.app.imlib.R;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.cache.ResourceCache;
import com.zalmevel.app.imlib.callback.result.IdentityItem;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.db.SessionEntity;
import com.zalmevel.app.imlib.domain.AtLink;
import com.zalmevel.app.imlib.domain.ChatDraft;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.DraftData;
import com.zalmevel.app.imlib.domain.FaqData;
import com.zalmevel.app.imlib.domain.MessageStatus;
import com.zalmevel.app.imlib.domain.RelTopicGroupModel;
import com.zalmevel.app.imlib.domain.SysInfo;
import com.zalmevel.app.imlib.domain.UIChatRecord;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.UIReplyMessage;
import com.zalmevel.app.imlib.domain.UISysGroup;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.EmojiReplyData;
import com.zalmevel.app.imlib.model.ExpImage;
import com.zalmevel.app.imlib.model.IMSession;
import com.zalmevel.app.imlib.model.LinkInfo;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.Msg;
import com.zalmevel.app.imlib.model.MsgGroupSolitaireData;
import com.zalmevel.app.imlib.model.MsgShareData;
import com.zalmevel.app.imlib.model.MsgTxt;
import com.zalmevel.app.imlib.model.PreOperateMsg;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.imlib.utils.ResourcesUtils;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.language.LanguageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class ConversationItemMapper {
    /**
     * Wall-clock milliseconds recorded at the start of each transformSessionEntityList call; it
     * stays 0 until that method first runs and is overwritten on every later call.
     */
    private long draftCurrentTime;

    public long getDraftCurrentTime() {
        return this.draftCurrentTime;
    }

    /**
     * Maps each session through transformImSession. For targets whose conversation type is
     * PRIVATE, SECRET_PRIVATE or HELPER, it then overrides title and avatar from the cached user
     * detail when one exists. Sessions that end without a chat target, or whose mapping throws,
     * are left out, so the result can be shorter than the input but keeps its order; an empty
     * input gives an empty list.
     */
    public List<ConversationItem> transformImSessionList(List<IMSession> sessions, boolean readStatus, boolean hasRequestSys) {
        List<ConversationItem> conversationItems = new ArrayList();
        Iterator<IMSession> it = sessions.iterator();
        while (it.hasNext()) {
            try {
                ConversationItem conversationItem = transformImSession(it.next(), readStatus, hasRequestSys);
                if (conversationItem.chatTarget != null) {
                    // A failing cache lookup is caught here, so the item is still added with the
                    // title and image transformImSession gave it.
                    try {
                        if (conversationItem.chatTarget.getConversationType() == ConversationType.PRIVATE || conversationItem.chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE || conversationItem.chatTarget.getConversationType() == ConversationType.HELPER) {
                            UserInfo userInfo = AppCache.getCachedUserDetail(conversationItem.chatTarget.getCid(), conversationItem.chatTarget.getUid());
                            if (userInfo != null) {
                                conversationItem.title = userInfo.getName();
                                // The avatar is replaced only when avatar info exists; a cached
                                // user without avatar info still supplies the name but keeps the
                                // image computed earlier.
                                if (userInfo.getAvatarInfo() != null) {
                                    conversationItem.image = userInfo.getAvatarInfo().avatar;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    conversationItems.add(conversationItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return conversationItems;
    }

    /**
     * Copies the pending message fields from session_ext into a PreOperateMsg: the client message
     * id, the operation time, the sort id and the raw message data, plus the last message id from
     * info. Returns null when the session or its session_ext is null, and also when building
     * fails; for example, a null info makes the last_msgid read throw and the catch returns null.
     */
    public PreOperateMsg transformMsgFailed(IMSession imSessionStorage) {
        if (imSessionStorage == null || imSessionStorage.session_ext == null) {
            return null;
        }
        try {
            PreOperateMsg preOperateMsg = new PreOperateMsg();
            preOperateMsg.cli_msgid = imSessionStorage.session_ext.msg_id;
            preOperateMsg.operate_tm = imSessionStorage.session_ext.msg_tm;
            preOperateMsg.last_msgid = imSessionStorage.info.last_msgid;
            preOperateMsg.operate_msgid = imSessionStorage.session_ext.sort_id;
            preOperateMsg.pre_operate_data = imSessionStorage.session_ext.msg_data;
            return preOperateMsg;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the JSON draft_data into DraftData and copies the draft, reply target and reply type
     * onto the item. draft_tm is in seconds and is scaled to milliseconds, so 5 becomes 5000, and
     * sort_id becomes draft_msgid. Nothing happens when the session, session_ext or draft_data is
     * missing or empty. A parse failure is caught, leaving whichever fields were set before the
     * exception.
     */
    public void transformMsgDraft(IMSession imSessionStorage, ConversationItem conversationItem) {
        if (imSessionStorage != null && imSessionStorage.session_ext != null && !TextUtils.isEmpty(imSessionStorage.session_ext.draft_data)) {
            try {
                DraftData draftData = GsonUtil.getObject(imSessionStorage.session_ext.draft_data, DraftData.class);
                conversationItem.draft = draftData.getDraft();
                conversationItem.draftReplyTarget = draftData.getDraftReplyTarget();
                conversationItem.draftReplyType = draftData.getDraftReplyType();
                conversationItem.draftTime = imSessionStorage.session_ext.draft_tm * 1000L;
                conversationItem.draft_msgid = imSessionStorage.session_ext.sort_id;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one ConversationItem from a server session. readStatus enables deriving the last
     * message read state for private chats, and hasRequestSys chooses the cache-only system group
     * lookup. imSession.info must be non-null because the base fields read it first. Steps run in
     * order: base fields, session_ext data, a target per session type, shared fields, image
     * resolution, then the reminder flag. Later steps may overwrite values set by earlier ones.
     */
    public ConversationItem transformImSession(IMSession imSession, boolean readStatus, boolean hasRequestSys) {
        ConversationItem conversationItem = new ConversationItem();
        conversationItem.id = imSession.info.session_id;
        conversationItem.sessionType = imSession.info.session_type;
        conversationItem.extInfo = imSession.ext;
        // update_tm is in seconds; multiplying by 1000L gives milliseconds in long arithmetic, so
        // 7 becomes 7000. The pending message time below can replace it.
        conversationItem.updateTime = imSession.info.update_tm * 1000L;
        if (imSession.session_ext != null) {
            conversationItem.session_ext = imSession.session_ext;
            if (!TextUtils.isEmpty(imSession.session_ext.draft_data)) {
                transformMsgDraft(imSession, conversationItem);
            }
            // With pending message data present, the failed-send snapshot is attached and its
            // msg_tm string, also in seconds, becomes the update time. For example, "12" gives
            // 12000, so the row sorts by when the pending message was attempted.
            if (!TextUtils.isEmpty(imSession.session_ext.msg_data)) {
                conversationItem.preOperateMsg = transformMsgFailed(imSession);
                if (!TextUtils.isEmpty(imSession.session_ext.msg_tm)) {
                    conversationItem.updateTime = NumberUtil.parseLong(imSession.session_ext.msg_tm) * 1000;
                }
            }
        } else {
            // Without session_ext, the draft time and failed-send snapshot are explicitly reset.
            conversationItem.draftTime = 0;
            conversationItem.preOperateMsg = null;
        }
        switch (imSession.info.session_type) {
            case 1:
                // Private session: the target is built from the sender's cid and uid. Read state
                // is derived only when the caller asks for it, the target is a real private chat,
                // and it is not the logged-in user's own session.
                conversationItem.chatTarget = ChatTarget.getSingleMsgTarget(imSession.info.fuser.getCid(), imSession.info.fuser.getUid());
                if (readStatus && conversationItem.chatTarget.isRealPrivate() && !conversationItem.chatTarget.isLoginUser()) {
                    try {
                        // The session title holds the last message as JSON. Read state is recorded
                        // only for messages the current user sent that are not gray-text messages,
                        // and type 27 messages whose des is "1" are skipped. Each break leaves the
                        // whole switch, and a parse error also just ends this case with
                        // latestMsgReadStatus left null.
                        Msg msg = GsonUtil.getObject(imSession.info.title, Msg.class);
                        if (!TextUtils.isEmpty(msg.getType())) {
                            int parseInt = NumberUtil.parseInt(msg.getType());
                            if (!IMUtils.isGrayTextMessage(parseInt) && msg.senderIsMe()) {
                                if (parseInt == 27 && "1".equals(msg.getDes())) {
                                    break;
                                }
                                boolean isRead;
                                // A read_flag equal to 1 gives true and any other value gives
                                // false, so a null latestMsgReadStatus only ever means no read
                                // state was derived.
                                if (imSession.info.read_flag == 1) {
                                    isRead = true;
                                } else {
                                    isRead = false;
                                }
                                conversationItem.latestMsgReadStatus = Boolean.valueOf(isRead);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                break;
            case 2:
                String task_id = imSession.task_id;
                // A task_id of "0" is normalized to an empty string before the group target is
                // built, the same rule the default case applies.
                if ("0".equals(imSession.task_id)) {
                    task_id = "";
                }
                conversationItem.chatTarget = ChatTarget.getGroupMsgTarget(imSession.info.group_id, imSession.mask, task_id);
                // Secret mode is set only when info is non-null and secret equals 1; the default
                // auth token is then attached as the secret token.
                if (!(imSession.info == null || 1 != imSession.info.secret)) {
                    conversationItem.chatTarget.setSecretMode(true);
                    conversationItem.chatTarget.setSecretToken(WeaverIMClient.getDefaultAuthToken());
                }
                conversationItem.topic = imSession.info.topic;
                conversationItem.gt_id = imSession.gt_id;
                break;
            case 3:
                conversationItem.chatTarget = ChatTarget.getSingleMsgTarget("3", "3");
                break;
            case 4:
                if (conversationItem.sysInfo == null) {
                    try {
                        UISysGroup sysGroup;
                        // For system sessions the group config comes from ResourceCache. With
                        // hasRequestSys true only getSysGroupOnlyCache is consulted; otherwise
                        // getSysGroupCache is used. Errors while copying the config are caught, so
                        // the item still gets its system target.
                        if (hasRequestSys) {
                            sysGroup = ResourceCache.getSysGroupOnlyCache(imSession.info.group);
                        } else {
                            sysGroup = ResourceCache.getSysGroupCache(imSession.info.group);
                        }
                        if (sysGroup != null) {
                            SysInfo sysInfo = new SysInfo();
                            // The numeric group type is stored as a string; for example, type 3
                            // becomes "3".
                            sysInfo.gtype = "" + sysGroup.type;
                            sysInfo.defmark = sysGroup.defmark;
                            sysInfo.mark = sysGroup.mark;
                            sysInfo.jumpAll = sysGroup.jumpAll;
                            sysInfo.typeIds = sysGroup.typesIds;
                            sysInfo.hideSender = sysGroup.hideSender;
                            sysInfo.setNotDisturb(sysGroup.remind);
                            sysInfo.setSetTop(sysGroup.top);
                            sysInfo.setEnable(sysGroup.enable);
                            sysInfo.setAutoClear(sysGroup.clear);
                            sysInfo.ignore = sysGroup.ignore;
                            sysInfo.url = sysGroup.link;
                            sysInfo.action = sysGroup.action;
                            sysInfo.order = sysGroup.order;
                            conversationItem.sysInfo = sysInfo;
                            boolean flag;
                            // A subscript of 1 sets unableUnread; any other value clears it.
                            if (sysGroup.subscript == 1) {
                                flag = true;
                            } else {
                                flag = false;
                            }
                            conversationItem.unableUnread = flag;
                            // A top status of 2 from the config pins top to 2 and clears needTop.
                            // The later top_status copy is skipped when top is already 2, so this
                            // value survives.
                            if (sysInfo.getTopStatus() == 2) {
                                conversationItem.needTop = false;
                                conversationItem.top = 2;
                            }
                            if (sysInfo.getDisturbStatus() == 1) {
                                conversationItem.disturb = true;
                            }
                            // An sshow equal to "0" turns the unread point on; null or any other
                            // string turns it off.
                            if ("0".equals(sysGroup.sshow)) {
                                flag = true;
                            } else {
                                flag = false;
                            }
                            conversationItem.showUnreadPoint = flag;
                            conversationItem.subTitle = imSession.sub_title;
                            conversationItem.title = sysGroup.name;
                            // An empty avatar yields a null image rather than a Uri parsed from an
                            // empty string.
                            conversationItem.image = TextUtils.isEmpty(sysGroup.avatar) ? null : Uri.parse(sysGroup.avatar);
                            // The subtitle falls back in order: the session's sub_title, then the
                            // text localized from id18nDesc with descrbe as its default. When
                            // id18nDesc is empty, "0" or "-1", descrbe is used directly. An empty
                            // descrbe in that last case leaves the subtitle empty.
                            if (TextUtils.isEmpty(conversationItem.subTitle)) {
                                if (TextUtils.isEmpty(sysGroup.id18nDesc) || "0".equals(sysGroup.id18nDesc) || "-1".equals(sysGroup.id18nDesc)) {
                                    if (!TextUtils.isEmpty(sysGroup.descrbe)) {
                                        conversationItem.subTitle = sysGroup.descrbe;
                                    }
                                } else {
                                    conversationItem.subTitle = LanguageUtil.getTextFromId(sysGroup.id18nDesc, sysGroup.descrbe);
                                }
                            }
                        } else if (imSession.info != null && imSession.info.unread_count > 0) {
                            conversationItem.showUnreadPoint = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The system target is set after the try, so it is created even when the config
                // lookup failed or found nothing.
                conversationItem.chatTarget = ChatTarget.getSystemTarget(imSession.info.group);
                break;
            case 5:
                conversationItem.chatTarget = ChatTarget.getOtherTeamFolder();
                break;
            case 7:
                conversationItem.chatTarget = ChatTarget.getGroupMsgTarget(1, imSession.info.group_id);
                break;
            case 8:
                conversationItem.chatTarget = ChatTarget.getOtherTeamTarget(imSession.info.fuser.getCid(), imSession.info.fuser.getUid());
                break;
            case 9:
                // Secret private session: besides the secret target, secret mode and the default
                // auth token are set, as in the secret group case.
                conversationItem.chatTarget = ChatTarget.getSingleSecretMsgTarget(imSession.info.fuser.getCid(), imSession.info.fuser.getUid());
                conversationItem.chatTarget.setSecretMode(true);
                conversationItem.chatTarget.setSecretToken(WeaverIMClient.getDefaultAuthToken());
                break;
            default:
                // Unknown session type
                conversationItem.sessionType = -1010;
                // Unknown types are remapped to -1010 and resolved from the ids available. A
                // sender with both cid and uid gives a single-message target; otherwise a non-zero
                // group_id gives a group target. With neither, chatTarget stays null.
                if (TextUtils.isEmpty(imSession.info.fuser.getCid()) || TextUtils.isEmpty(imSession.info.fuser.getUid())) {
                    if (imSession.info.group_id != 0) {
                        String taskId = imSession.task_id;
                        if ("0".equals(imSession.task_id)) {
                            taskId = "";
                        }
                        conversationItem.chatTarget = ChatTarget.getGroupMsgTarget(imSession.info.group_id, imSession.mask, taskId);
                    }
                    break;
                }
                conversationItem.chatTarget = ChatTarget.getSingleMsgTarget(imSession.info.fuser.getCid(), imSession.info.fuser.getUid());
                break;
        }
        // This is set after the switch, so the session's title replaces the system group name
        // chosen above. The cached-user lookup further down can still replace it for private and
        // unknown sessions without an avatar.
        conversationItem.title = imSession.title;
        // Fills the subtitle only if the switch left it empty, which keeps the system group
        // fallback text.
        if (TextUtils.isEmpty(conversationItem.subTitle)) {
            conversationItem.subTitle = imSession.sub_title;
        }
        // A remind_flag of 0 leaves the item's remind fields untouched. Otherwise a missing or "0"
        // remind_msgid is stored as an empty string rather than kept as "0".
        if (imSession.info.remind_flag != 0) {
            conversationItem.remindType = imSession.info.remind_flag;
            if (TextUtils.isEmpty(imSession.info.remind_msgid) || "0".equals(imSession.info.remind_msgid)) {
                conversationItem.remindMsgId = "";
            } else {
                conversationItem.remindMsgId = imSession.info.remind_msgid;
            }
        }
        // Keeps the pinned top value 2 set from a system group config; every other case takes
        // top_status from info.
        if (conversationItem.top != 2) {
            conversationItem.top = imSession.info.top_status;
        }
        conversationItem.unreadCount = imSession.info.unread_count;
        // Checks the remapped sessionType, so unknown types count through -1010. Types 3, 5, 7 and
        // 8 get no last message id.
        if (conversationItem.sessionType == 1 || conversationItem.sessionType == 2 || conversationItem.sessionType == 4 || conversationItem.sessionType == -1010 || conversationItem.sessionType == 9) {
            conversationItem.msgId = imSession.info.last_msgid;
        }
        // Image resolution takes the first matching branch. Other-team targets use a bundled
        // drawable, HELPER targets use a robot icon or thumbnail, other sessions with a usable
        // avatar build a URL from it, and sessions without one borrow the cached user's avatar.
        // This dereferences chatTarget, so a null target throws here and transformImSessionList
        // drops the item.
        if (conversationItem.chatTarget.isOtherTeam()) {
            conversationItem.image = ResourcesUtils.resourceIdToUri(R.drawable.et_ic_other_team);
        } else if (conversationItem.chatTarget.getConversationType() == ConversationType.HELPER) {
            try {
                // An empty or "0" avatar counts as none set. The fallback path is formatted with
                // the sender's cid and then uid; for example, cid a and uid b give
                // im_robot_a_b.png. Any exception while building either URL falls back to the
                // bundled helper icon.
                if (TextUtils.isEmpty(imSession.avatar) || "0".equals(imSession.avatar)) {
                    conversationItem.image = Uri.parse(NewAPIConst.getPhotoUrl(String.format("/build/emicon/static/emmsg/agentIcon/im_robot_%1$s_%2$s.png", new Object[]{imSession.info.fuser.getCid(), imSession.info.fuser.getUid()}), null));
                } else {
                    conversationItem.image = Uri.parse(WeaverIMClient.getFileUrlGenerator().getImageThumbnailUrl(imSession.avatar, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
                conversationItem.image = ResourcesUtils.resourceIdToUri(R.drawable.et_icon_helper);
            }
        } else if (!TextUtils.isEmpty(imSession.avatar) && !"0".equals(imSession.avatar)) {
            try {
                UserInfo cachedUserDetail;
                // For private and secret private sessions, the avatar URL gets the cached user's
                // system-id parameter; if that user is not cached, the image stays unset here.
                // Group sessions add the group system-id parameter from the mask, and other types
                // parse the avatar as is.
                if (conversationItem.sessionType == 9 || conversationItem.sessionType == 1) {
                    cachedUserDetail = AppCache.getCachedUserDetail(conversationItem.chatTarget.getCid(), conversationItem.chatTarget.getUid());
                    if (cachedUserDetail != null) {
                        conversationItem.image = Uri.parse(NewAPIConst.parseRequestTargetUrl(NewAPIConst.addParams(imSession.avatar, WeaverIMClient.getSysIdParam(cachedUserDetail.getSysId())), cachedUserDetail.getSysId()));
                    }
                } else if (conversationItem.sessionType == 2) {
                    conversationItem.image = Uri.parse(IMUtils.parseRequestGroupTargetUrl(NewAPIConst.addParams(imSession.avatar, WeaverIMClient.getGroupSysIdParam(imSession.mask)), conversationItem.chatTarget.getGroupMask()));
                } else {
                    conversationItem.image = Uri.parse(imSession.avatar);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (conversationItem.sessionType == 9 || conversationItem.sessionType == 1 || (conversationItem.sessionType == -1010 && !TextUtils.isEmpty(conversationItem.chatTarget.getCid()))) {
            UserInfo cachedUserDetail = AppCache.getCachedUserDetail(conversationItem.chatTarget.getCid(), conversationItem.chatTarget.getUid());
            if (cachedUserDetail != null) {
                conversationItem.title = cachedUserDetail.getName();
                if (cachedUserDetail.getAvatarInfo() != null) {
                    conversationItem.image = cachedUserDetail.getAvatarInfo().avatar;
                }
            }
        }
        // These overrides run last, so they win over every earlier image choice. The first tests
        // the raw session_type; the second tests the remapped sessionType together with the
        // multi-message-assistant check.
        if (imSession.info.session_type == 3) {
            conversationItem.image = ResourcesUtils.resourceIdToUri(R.drawable.et_ic_consult);
        } else if (conversationItem.sessionType == 1 && conversationItem.chatTarget != null && conversationItem.chatTarget.isMultiMsgAsst()) {
            conversationItem.image = ResourcesUtils.resourceIdToUri(R.drawable.et_ic_mutli_msg_asst);
        }
        // reminder 0 means the conversation reminds (disturb: unread counts in the badges, no
        // do-not-disturb icon). This overrides the disturb flag set from the system group config
        // above.
        conversationItem.disturb = imSession.info.reminder == 0;
        conversationItem.delta_flag = imSession.info.delta_flag;
        conversationItem.remark = imSession.remark;
        return conversationItem;
    }

    /**
     * Sorts the given list in place, so the caller's list order changes, then maps each entity.
     * While mapping, it collects the ids of system groups not yet in the cache and, after the
     * loop, requests them all at once through getSysGroupList. Items mapped in this call were
     * built before that request, so they carry no sysInfo for those groups.
     */
    public List<ConversationItem> transformSessionEntityList(List<SessionEntity> sessionEntities) {
        List<ConversationItem> conversationItems = new ArrayList();
        // Equal times compare as 0, entities with updateTime 0 go after all others, and the rest
        // run in ascending time. For times 5, 0 and 3, the order becomes 3, 5, 0.
        Collections.sort(sessionEntities, new Comparator<SessionEntity>() {
            public int compare(SessionEntity o1, SessionEntity o2) {
                if (o1.updateTime == o2.updateTime) {
                    return 0;
                }
                if (o1.updateTime == 0) {
                    return 1;
                }
                if (o2.updateTime == 0) {
                    return -1;
                }
                return o1.updateTime > o2.updateTime ? 1 : -1;
            }
        });
        // Recorded before mapping, so getDraftCurrentTime reports when this list was built.
        this.draftCurrentTime = System.currentTimeMillis();
        Map<String, String> sysGroupIds = new HashMap();
        for (int i = 0; i < sessionEntities.size(); i++) {
            SessionEntity sessionEntity = sessionEntities.get(i);
            // Null entities and system entries with sysGroupId 0 are not queued. The map uses the
            // same id string as key and value, so an id shared by several entities is requested
            // only once.
            if (!(sessionEntity == null || sessionEntity.sessionType != 4 || sessionEntity.sysGroupId == 0)) {
                if (ResourceCache.getSysGroupOnlyCache(sessionEntity.sysGroupId) == null) {
                    sysGroupIds.put("" + sessionEntity.sysGroupId, "" + sessionEntity.sysGroupId);
                }
            }
            try {
                // A null entity or any failure in transformSessionEntity is caught and that entity
                // is skipped, so the output can be shorter than the input.
                conversationItems.add(transformSessionEntity(sessionEntity));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!sysGroupIds.isEmpty()) {
            ResourceCache.getSysGroupList(sysGroupIds, true);
        }
        return conversationItems;
    }

    /**
     * Rebuilds a ConversationItem from a stored entity. The switch picks the target by
     * sessionType, then the stored display fields, image, draft and reply target are copied on.
     * System group config is read only from the cache, never fetched. Throws if sessionEntity is
     * null, which transformSessionEntityList catches.
     */
    public ConversationItem transformSessionEntity(SessionEntity sessionEntity) {
        ConversationItem conversationItem = new ConversationItem();
        conversationItem.id = sessionEntity.id;
        conversationItem.sessionType = sessionEntity.sessionType;
        boolean flag;
        switch (sessionEntity.sessionType) {
            case 1:
                // -1 encodes an unknown read state and leaves latestMsgReadStatus null; 1 gives
                // true and any other value gives false. This is the inverse of the encoding
                // transformConversationItem writes.
                if (sessionEntity.lastMsgReadStatus != -1) {
                    if (sessionEntity.lastMsgReadStatus == 1) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    conversationItem.latestMsgReadStatus = Boolean.valueOf(flag);
                }
                conversationItem.chatTarget = ChatTarget.getSingleMsgTarget(sessionEntity.cid, sessionEntity.uid);
                break;
            case 2:
                conversationItem.chatTarget = ChatTarget.getGroupMsgTarget(sessionEntity.groupId, sessionEntity.groupMask, sessionEntity.entityId);
                break;
            case 3:
                // The entity maps to the helper target only when both cid and uid equal "10000";
                // any other pair becomes an ordinary single-message target.
                if (!"10000".equals(sessionEntity.cid) || !"10000".equals(sessionEntity.uid)) {
                    conversationItem.chatTarget = ChatTarget.getSingleMsgTarget(sessionEntity.cid, sessionEntity.uid);
                    break;
                }
                conversationItem.chatTarget = ChatTarget.getHelperMsgTarget();
                break;
            case 4:
                if (conversationItem.sysInfo == null) {
                    try {
                        // This is a cache-only lookup, so a group not yet cached leaves sysInfo
                        // null; transformSessionEntityList queues such missing ids for fetching.
                        UISysGroup sysGroup = ResourceCache.getSysGroupOnlyCache(sessionEntity.sysGroupId);
                        if (sysGroup != null) {
                            SysInfo sysInfo = new SysInfo();
                            sysInfo.gtype = "" + sysGroup.type;
                            sysInfo.typeIds = sysGroup.typesIds;
                            sysInfo.ignore = sysGroup.ignore;
                            sysInfo.defmark = sysGroup.defmark;
                            sysInfo.hideSender = sysGroup.hideSender;
                            sysInfo.mark = sysGroup.mark;
                            sysInfo.jumpAll = sysGroup.jumpAll;
                            sysInfo.setAutoClear(sysGroup.clear);
                            sysInfo.setNotDisturb(sysGroup.remind);
                            sysInfo.setSetTop(sysGroup.top);
                            sysInfo.setEnable(sysGroup.enable);
                            sysInfo.url = sysGroup.link;
                            sysInfo.action = sysGroup.action;
                            sysInfo.order = sysGroup.order;
                            conversationItem.sysInfo = sysInfo;
                            if (sysGroup.subscript == 1) {
                                flag = true;
                            } else {
                                flag = false;
                            }
                            conversationItem.unableUnread = flag;
                            if (sysInfo.getTopStatus() == 2) {
                                conversationItem.needTop = false;
                                conversationItem.top = 2;
                            }
                            if (sysInfo.getDisturbStatus() == 1) {
                                conversationItem.disturb = true;
                            }
                            conversationItem.image = TextUtils.isEmpty(sysGroup.avatar) ? null : Uri.parse(sysGroup.avatar);
                            // Unlike the IMSession path, an empty descrbe skips this block
                            // entirely. A usable id18nDesc gives the localized text with descrbe
                            // as its default.
                            if (TextUtils.isEmpty(conversationItem.subTitle) && !TextUtils.isEmpty(sysGroup.descrbe)) {
                                String id18nDesc = sysGroup.id18nDesc;
                                if (TextUtils.isEmpty(id18nDesc) || "0".equals(id18nDesc) || "-1".equals(id18nDesc)) {
                                    conversationItem.subTitle = sysGroup.descrbe;
                                } else {
                                    conversationItem.subTitle = LanguageUtil.getTextFromId(id18nDesc, sysGroup.descrbe);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                conversationItem.chatTarget = ChatTarget.getSystemTarget(sessionEntity.sysGroupId);
                break;
            case 5:
                conversationItem.chatTarget = ChatTarget.getOtherTeamFolder();
                break;
            case 7:
                conversationItem.chatTarget = ChatTarget.getGroupMsgTarget(1, sessionEntity.groupId);
                break;
            case 9:
                conversationItem.chatTarget = ChatTarget.getSingleSecretMsgTarget(sessionEntity.cid, sessionEntity.uid);
                conversationItem.chatTarget.setSecretMode(true);
                break;
            default:
                // Unknown session type
                conversationItem.sessionType = -1010;
                if (TextUtils.isEmpty(sessionEntity.cid) || TextUtils.isEmpty(sessionEntity.uid)) {
                    if (sessionEntity.groupId != 0) {
                        conversationItem.chatTarget = ChatTarget.getGroupMsgTarget(sessionEntity.groupId, sessionEntity.groupMask, sessionEntity.entityId);
                    }
                    break;
                }
                conversationItem.chatTarget = ChatTarget.getSingleMsgTarget(sessionEntity.cid, sessionEntity.uid);
                break;
        }
        // These stored values are copied after the switch, so they replace the top, disturb and
        // subTitle values set in the system group branch. The image from the config is replaced
        // only when imagePath is non-empty.
        conversationItem.top = sessionEntity.top;
        conversationItem.unreadCount = sessionEntity.unreadCount;
        conversationItem.disturb = sessionEntity.disturb;
        conversationItem.remindMsgId = sessionEntity.remindMsgId;
        conversationItem.remindType = sessionEntity.remindType;
        conversationItem.title = sessionEntity.title;
        conversationItem.subTitle = sessionEntity.subTitle;
        conversationItem.updateTime = sessionEntity.updateTime;
        if (!TextUtils.isEmpty(sessionEntity.imagePath)) {
            conversationItem.image = Uri.parse(sessionEntity.imagePath);
        }
        // Only text starting with "{" is parsed as a ChatDraft. transformConversationItem writes
        // "" for no draft, and any other text leaves draft null.
        if (!TextUtils.isEmpty(sessionEntity.draft) && sessionEntity.draft.startsWith("{")) {
            conversationItem.draft = GsonUtil.getObject(sessionEntity.draft, ChatDraft.class);
        }
        if (!TextUtils.isEmpty(sessionEntity.draftReplyTarget)) {
            try {
                // The stored text is the Gson form written by transformConversationItem, so the
                // normal path reads it straight back into a UIMessage.
                conversationItem.draftReplyTarget = GsonUtil.getObject(sessionEntity.draftReplyTarget, UIMessage.class);
            } catch (Exception e) {
                e.printStackTrace();
                // Gson could not map the stored reply target, read it field by field instead
                try {
                    UIMessage message = new UIMessage();
                    // Missing keys take org.json defaults: "" for optString, 0 for optInt and
                    // optLong, false for optBoolean and NaN for optDouble. Nested objects are read
                    // through optString as JSON text and handed to GsonUtil. If this fallback also
                    // throws, draftReplyTarget stays null.
                    JSONObject object = new JSONObject(sessionEntity.draftReplyTarget);
                    message.id = object.optString("id");
                    message.oid = object.optString("oid");
                    message.rel_total = object.optInt("rel_total");
                    message.is_sync_all = object.optBoolean("is_sync_all");
                    message.relTopicGroups = GsonUtil.getObjects(object.optString("relTopicGroups"), RelTopicGroupModel.class);
                    message.messageType = object.optInt("messageType");
                    message.message = GsonUtil.getObject(object.optString("message"), Message.class);
                    message.sender = GsonUtil.getObject(object.optString("sender"), UserInfo.class);
                    message.time = object.optLong("time");
                    message.anonymous = object.optBoolean("anonymous");
                    message.chatRecordTitle = object.optString("chatRecordTitle");
                    message.status = GsonUtil.getObject(object.optString("status"), MessageStatus.class);
                    message.imgWidth = object.optInt("imgWidth");
                    message.atLinkList = GsonUtil.getObjects(object.optString("atLinkList"), AtLink.class);
                    message.chatRecordList = GsonUtil.getObjects(object.optString("chatRecordList"), UIChatRecord.class);
                    message.avCallMsgType = object.optInt("avCallMsgType");
                    message.batchSendImageFlag = object.optBoolean("batchSendImageFlag");
                    message.bubbleColor = object.optInt("bubbleColor");
                    message.chatRecordId = object.optString("chatRecordId");
                    message.chatRecordTarget = GsonUtil.getObject(object.optString("chatRecordTarget"), ChatTarget.class);
                    message.chatRecordTitleOrigin = GsonUtil.getObject(object.optString("chatRecordTitleOrigin"), MsgTxt.class);
                    message.connected = object.optBoolean("connected");
                    message.content = object.optString("content");
                    message.coordType = object.optString("coordType");
                    message.duration = object.optLong("duration");
                    message.emojiReplyData = GsonUtil.getObject(object.optString("emojiReplyData"), EmojiReplyData.class);
                    message.entityIcon = GsonUtil.getObject(object.optString("entityIcon"), Uri.class);
                    message.entityId = object.optString("entityId");
                    message.entityImType = object.optLong("entityImType");
                    message.entityModuleName = object.optString("entityModuleName");
                    message.entityName = object.optString("entityName");
                    message.entityOpenType = object.optInt("entityOpenType");
                    message.entityType = object.optString("entityType");
                    message.expImg = GsonUtil.getObject(object.optString("expImg"), ExpImage.class);
                    message.extension = object.optString("extension");
                    message.extra = object.optString("extra");
                    message.faqData = GsonUtil.getObject(object.optString("faqData"), FaqData.class);
                    message.file = object.optString("file");
                    message.fileId = object.optString("fileId");
                    message.fileLength = object.optLong("fileLength");
                    message.fileType = object.optString("fileType");
                    message.identitys = GsonUtil.getObjects(object.optString("identitys"), IdentityItem.class);
                    message.imgHeight = object.optInt("imgHeight");
                    message.isCanPreview = object.optBoolean("isCanPreview");
                    message.isHasRelTopics = object.optInt("isHasRelTopics");
                    message.isHaveEmojiReply = object.optBoolean("isHaveEmojiReply");
                    message.isIdentityAt = object.optBoolean("isIdentityAt");
                    message.isReplyEmojiLoaded = object.optBoolean("isReplyEmojiLoaded");
                    message.isShowAddOneAfterTxt = object.optBoolean("isShowAddOneAfterTxt");
                    message.isShowAddOnQuickReplyView = object.optBoolean("isShowAddOnQuickReplyView");
                    message.latitude = object.optDouble("latitude");
                    message.linkInfo = GsonUtil.getObject(object.optString("linkInfo"), LinkInfo.class);
                    message.locationContent = object.optString("locationContent");
                    message.locationImg = GsonUtil.getObject(object.optString("locationImg"), Uri.class);
                    message.locationTitle = object.optString("locationTitle");
                    message.longitude = object.optDouble("longitude");
                    message.msgGroupSolitaireData = GsonUtil.getObject(object.optString("msgGroupSolitaireData"), MsgGroupSolitaireData.class);
                    message.msgShareData = GsonUtil.getObject(object.optString("msgShareData"), MsgShareData.class);
                    message.n_aid = object.optString("n_aid");
                    message.unreadCount = object.optInt("unreadCount");
                    message.oldId = object.optString("oldId");
                    message.reminder = object.optInt("reminder");
                    message.replyMessage = GsonUtil.getObject(object.optString("replyMessage"), UIReplyMessage.class);
                    message.showTime = object.optBoolean("showTime");
                    message.styleContent = object.optString("styleContent");
                    message.selectString = object.optString("selectString");
                    message.top = object.optInt("top");
                    message.textColor = object.optInt("textColor");
                    conversationItem.draftReplyTarget = message;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        // draftReplyType is copied even when the reply target could not be rebuilt.
        conversationItem.draftReplyType = sessionEntity.draftReplyType;
        return conversationItem;
    }

    /**
     * Items with no chat target or with sessionType 0 are skipped because
     * transformConversationItem reads its ids from chatTarget. Order is kept, and an empty input
     * gives an empty list.
     */
    public List<SessionEntity> transformConversationItemList(List<ConversationItem> conversationItems) {
        List sessionEntities = new ArrayList();
        for (ConversationItem conversationItem : conversationItems) {
            if (!(conversationItem.chatTarget == null || conversationItem.sessionType == 0)) {
                sessionEntities.add(transformConversationItem(conversationItem));
            }
        }
        return sessionEntities;
    }

    /**
     * Flattens an item into a storable entity, copying the target's cid, uid, group id, group
     * mask, system group id and entity id together with the display fields. chatTarget must be
     * non-null. Nullable values are written in forms transformSessionEntity reads back: a null
     * image becomes "" and is skipped on reading, and a null draft becomes "". A null reply target
     * leaves the entity's field as SessionEntity initializes it.
     */
    public SessionEntity transformConversationItem(ConversationItem conversationItem) {
        SessionEntity sessionEntity = new SessionEntity();
        sessionEntity.id = conversationItem.id;
        sessionEntity.sessionType = conversationItem.sessionType;
        sessionEntity.cid = conversationItem.chatTarget.getCid();
        sessionEntity.uid = conversationItem.chatTarget.getUid();
        sessionEntity.groupId = conversationItem.chatTarget.getGroupId();
        sessionEntity.groupMask = conversationItem.chatTarget.getGroupMask();
        sessionEntity.sysGroupId = conversationItem.chatTarget.getSysGroupId();
        sessionEntity.entityId = conversationItem.chatTarget.getEntityId();
        sessionEntity.title = conversationItem.title;
        sessionEntity.subTitle = conversationItem.subTitle;
        sessionEntity.top = conversationItem.top;
        sessionEntity.unreadCount = conversationItem.unreadCount;
        sessionEntity.disturb = conversationItem.disturb;
        sessionEntity.remindMsgId = conversationItem.remindMsgId;
        sessionEntity.remindType = conversationItem.remindType;
        // updateTime is already in milliseconds on the item and is stored unchanged;
        // transformSessionEntity copies it back without scaling.
        sessionEntity.updateTime = conversationItem.updateTime;
        sessionEntity.imagePath = conversationItem.image != null ? conversationItem.image.toString() : "";
        sessionEntity.draft = conversationItem.draft != null ? GsonUtil.toJson(conversationItem.draft) : "";
        if (conversationItem.draftReplyTarget != null) {
            sessionEntity.draftReplyTarget = GsonUtil.toJson(conversationItem.draftReplyTarget);
        }
        sessionEntity.draftReplyType = conversationItem.draftReplyType;
        // Read state is encoded as -1 for unknown (null), 1 for read and 0 for unread.
        if (conversationItem.latestMsgReadStatus == null) {
            sessionEntity.lastMsgReadStatus = -1;
        } else {
            int readStatus;
            if (conversationItem.latestMsgReadStatus.booleanValue()) {
                readStatus = 1;
            } else {
                readStatus = 0;
            }
            sessionEntity.lastMsgReadStatus = readStatus;
        }
        return sessionEntity;
    }

    /**
     * Merges a freshly built item into an existing one in place. Returns true only if a displayed
     * field changed: titles, image, disturb, unread counts and flags, times, top, needTop or
     * sortType. The fields copied after those checks are always overwritten but never set the
     * flag, so a change limited to them, such as a new draft, returns false. A null newLinkItem
     * leaves the old item untouched and returns false.
     */
    public boolean transformConversationItem(ConversationItem oldLinkItem, ConversationItem newLinkItem) {
        boolean changed = false;
        if (newLinkItem != null) {
            if (!Objects.equals(oldLinkItem.title, newLinkItem.title)) {
                oldLinkItem.title = newLinkItem.title;
                changed = true;
            }
            if (!Objects.equals(oldLinkItem.subTitle, newLinkItem.subTitle)) {
                oldLinkItem.subTitle = newLinkItem.subTitle;
                changed = true;
            }
            // Images are compared by their string form. A null new image never clears an existing
            // one, while the next check fills an empty old image from the new item.
            if (!(oldLinkItem.image == null || newLinkItem.image == null || Objects.equals(oldLinkItem.image.toString(), newLinkItem.image.toString()))) {
                oldLinkItem.image = newLinkItem.image;
                changed = true;
            }
            if (oldLinkItem.image == null && newLinkItem.image != null) {
                oldLinkItem.image = newLinkItem.image;
                changed = true;
            }
            if (oldLinkItem.disturb != newLinkItem.disturb) {
                oldLinkItem.disturb = newLinkItem.disturb;
                changed = true;
            }
            if (oldLinkItem.unreadCount != newLinkItem.unreadCount) {
                oldLinkItem.unreadCount = newLinkItem.unreadCount;
                changed = true;
            }
            if (oldLinkItem.showUnreadPoint != newLinkItem.showUnreadPoint) {
                oldLinkItem.showUnreadPoint = newLinkItem.showUnreadPoint;
                changed = true;
            }
            if (oldLinkItem.unableUnread != newLinkItem.unableUnread) {
                oldLinkItem.unableUnread = newLinkItem.unableUnread;
                changed = true;
            }
            if (oldLinkItem.updateTime != newLinkItem.updateTime) {
                oldLinkItem.updateTime = newLinkItem.updateTime;
                changed = true;
            }
            if (oldLinkItem.calcUnreadCount != newLinkItem.calcUnreadCount) {
                oldLinkItem.calcUnreadCount = newLinkItem.calcUnreadCount;
                changed = true;
            }
            if (oldLinkItem.showTime != newLinkItem.showTime) {
                oldLinkItem.showTime = newLinkItem.showTime;
                changed = true;
            }
            if (oldLinkItem.top != newLinkItem.top) {
                oldLinkItem.top = newLinkItem.top;
                changed = true;
            }
            if (oldLinkItem.needTop != newLinkItem.needTop) {
                oldLinkItem.needTop = newLinkItem.needTop;
                changed = true;
            }
            if (oldLinkItem.sortType != newLinkItem.sortType) {
                oldLinkItem.sortType = newLinkItem.sortType;
                changed = true;
            }
            // These unconditional copies follow the new item even when the values are equal, nulls
            // included, so a missing draft or reply target on the new item clears the old one.
            oldLinkItem.draftReplyTarget = newLinkItem.draftReplyTarget;
            oldLinkItem.draft = newLinkItem.draft;
            oldLinkItem.chatTarget = newLinkItem.chatTarget;
            oldLinkItem.attendState = newLinkItem.attendState;
            oldLinkItem.draftReplyType = newLinkItem.draftReplyType;
            oldLinkItem.draftTime = newLinkItem.draftTime;
            oldLinkItem.extInfo = newLinkItem.extInfo;
            oldLinkItem.session_ext = newLinkItem.session_ext;
            oldLinkItem.extra = newLinkItem.extra;
            oldLinkItem.id = newLinkItem.id;
            oldLinkItem.isCurrentTeam = newLinkItem.isCurrentTeam;
            oldLinkItem.latestMsgReadStatus = newLinkItem.latestMsgReadStatus;
            oldLinkItem.msgId = newLinkItem.msgId;
            oldLinkItem.remark = newLinkItem.remark;
            oldLinkItem.remindMsgId = newLinkItem.remindMsgId;
            oldLinkItem.sessionType = newLinkItem.sessionType;
            oldLinkItem.remindType = newLinkItem.remindType;
            oldLinkItem.showRightArrow = newLinkItem.showRightArrow;
            oldLinkItem.sysInfo = newLinkItem.sysInfo;
            oldLinkItem.topic = newLinkItem.topic;
            oldLinkItem.workCondition = newLinkItem.workCondition;
            oldLinkItem.setCustomizedItem(newLinkItem.isCustomizedItem());
        }
        return changed;
    }
}
