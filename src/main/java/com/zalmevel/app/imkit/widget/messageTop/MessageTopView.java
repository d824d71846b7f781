/*
 * Keeps a group's pinned messages, fetches them through the IM client and acts as the IMessageTop
 * host for a header and a list view, which it inflates and registers itself with. A sync attaches
 * each pin's brief info to its message, rebuilds messageList in sorted info order, then refreshes
 * both children and this view's visibility. Both children read the same messageList, so delete and
 * replace edits show after the next refresh. groupId is filled only from a sync result, so
 * deleting relies on an earlier sync.
 */
package com.zalmevel.app.imkit.widget.messageTop;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.autoservice.IAppLandModeService;
import com.zalmevel.app.imkit.utils.ImThemeUtils;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.callback.result.GroupTopMsgBriefInfo;
import com.zalmevel.app.imlib.callback.result.SetGroupTopMsgResult;
import com.zalmevel.app.imlib.callback.result.SimpleUser;
import com.zalmevel.app.imlib.callback.result.SyncGroupTopMsgResult;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.domain.mapper.MessageMapper;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.sdk.param.SetGroupTopMsgParam;
import com.zalmevel.app.imlib.sdk.param.SyncGroupTopMsgParam;
import com.zalmevel.app.imlib.utils.GroupMemberRoleHelper;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.dialog.DialogUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.Utils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageTopView extends LinearLayout implements IMessageTop {

    /**
     * Collapsed summary row. open and close show either this or the list, never both at once.
     */
    MessageTopHeaderView headerView;
    MessageTopListView listView;

    private final MessageMapper messageMapper = new MessageMapper();
    /**
     * The shared pinned list, kept in display order. obtainTopMsgList returns this instance
     * itself, so the children read it directly. It may contain placeholder messages for pins whose
     * content the server did not return.
     */
    final List<Message> messageList = new ArrayList<>();
    private IMessageTopCallback iMessageTopCallback;

    private GroupInfo groupInfo;
    /**
     * Taken from the last sync result in initAndRefreshData. It stays 0 until then, and a cancel
     * sent from onDelete uses this value.
     */
    private long groupId;
    /**
     * Last server sync. hasMessageData and isMsgTopOperator check against this rather than against
     * messageList.
     */
    private SyncGroupTopMsgResult syncGroupTopMsgResult;

    public MessageTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MessageTopView(Context context) {
        this(context, null);
    }

    public MessageTopView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void init(Context context) {
        if (context == null) {
            return;
        }
        inflate(context, R.layout.et_combine_view_message_top, this);
        headerView = findViewById(R.id.header_view);
        listView = findViewById(R.id.list_view);

        headerView.registerIMessageTop(this);
        listView.registerIMessageTop(this);

        // Scrolling the expanded list vertically collapses it back to the header.
        listView.setMessageTopListListener(new MessageTopListView.MessageTopListListener() {
            @Override
            public void onVerticalScroll() {
                if (listView.getVisibility() == VISIBLE) {
                    close();
                }
            }
        });
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    /**
     * Refreshes the header before the list. The header reads groupInfo through getGroupInfo and
     * isOwnerOrManager, so the field is assigned first.
     */
    public void setGroupInfoAndRefresh(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
        headerView.initAndRefreshData();
        listView.setGroupInfoAndRefresh(groupInfo);
    }

    @Override
    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    @Override
    public void open() {
        headerView.setVisibility(GONE);
        listView.setVisibility(VISIBLE);
    }

    @Override
    public void close() {
        headerView.setVisibility(VISIBLE);
        listView.setVisibility(GONE);
    }

    /**
     * Forwards only when the server returned content for that id. Placeholder entries therefore
     * never trigger navigation.
     */
    @Override
    public void onLocate(String targetMessageId,
            boolean isShowHeadEyeAnim,
            Message message) {
        if (hasMessageData(targetMessageId)) {
            if (iMessageTopCallback != null) {
                iMessageTopCallback.onLocate(targetMessageId, isShowHeadEyeAnim, message);
            }
        }
    }

    @Override
    public void onDelete(String msgId) {
        // Asks for confirmation first. The cancel request runs only from the dialog's confirm
        // action.
        DialogUtils.showNomalDialog(Utils.getActivityFromView(this),
                LanguageUtil.getTextFromId("40291", "提示"),
                LanguageUtil.getTextFromId("138803", "撤销后群成员皆不显示该置顶卡片，确定撤销该卡片？"),
                (dialog) -> {
                    // type 2 cancels the top message
                    WeaverIMClient.getInstance()
                            .setGroupTopMsg(buildSetGroupTopMsgParam(groupId,
                                    msgId,
                                    2))
                            .compose(RxThreadUtils.singleToMain())
                            .subscribe(new SingleObserver<SetGroupTopMsgResult>() {
                                @Override
                                public void onSuccess(SetGroupTopMsgResult result) {
                                    // Only a return code of 0 counts as success. Other codes, a
                                    // null result and errors all leave the list unchanged without
                                    // any message to the user.
                                    if (result != null && result.getRet() != null) {
                                        long ret = result.getRet().getRet();
                                        if (ret == 0) {
                                            AppToast.toastShort(LanguageUtil.getTextFromId(
                                                    "138811",
                                                    "取消置顶成功"));
                                            // Removes the first entry whose id matches. The loop
                                            // breaks right after the removal, so the iteration
                                            // does not continue over the changed list.
                                            for (Message message : messageList) {
                                                if (message != null
                                                        && !TextUtils.isEmpty(message.getSer_msgid())
                                                        && message.getSer_msgid().equals(msgId)) {
                                                    messageList.remove(message);
                                                    break;
                                                }
                                            }
                                            // The views are refreshed and then visibility is
                                            // re-evaluated. Removing the last pin hides this view,
                                            // and going down to one pin collapses back to the
                                            // header.
                                            initAndRefreshData();
                                            refreshVisible();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onSubscribe(Disposable disposable) {
                                }
                            });
                }, null);
    }

    /**
     * Updates the msgO of the matching entry in place and stops at the first match. The views are
     * refreshed even when nothing matched or the argument was null.
     */
    public void replaceMessage(Message replaceMessage) {
        if (replaceMessage != null) {
            for (Message message : messageList) {
                if (message != null && !TextUtils.isEmpty(message.getSer_msgid())
                        && message.getSer_msgid().equals(replaceMessage.getSer_msgid())) {
                    message.setMsgO(replaceMessage.getMsgO());
                    break;
                }
            }
        }
        initAndRefreshData();
    }

    public void setMessageTopCallback(IMessageTopCallback iMessageTopCallback) {
        this.iMessageTopCallback = iMessageTopCallback;
    }

    /**
     * Checks membership in the displayed list, so a placeholder entry also counts as pinned.
     */
    public boolean isMsgTop(String msgId) {
        if (!TextUtils.isEmpty(msgId)) {
            for (Message message : messageList) {
                if (message != null && msgId.equals(message.getSer_msgid())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A groupId of 0 makes no request. The groupId argument is only used to build the request; the
     * field of the same name is set later from the result.
     */
    public void loadTopMsgListData(long groupId) {
        if (groupId == 0) {
            return;
        }
        WeaverIMClient.getInstance()
                .syncGroupTopMsg(buildSyncGroupTopMsgParam(groupId))
                .compose(RxThreadUtils.singleToMain())
                .subscribe(new SingleObserver<SyncGroupTopMsgResult>() {
                    @Override
                    public void onSuccess(SyncGroupTopMsgResult result) {
                        if (result != null) {
                            if (result.getDatas() != null && result.getInfos() != null) {
                                // Pairs each message with the brief info that has the same id. The
                                // inner break keeps only the first info that matches each message.
                                for (Message msg : result.getDatas()) {
                                    for (GroupTopMsgBriefInfo info : result.getInfos()) {
                                        if (msg != null && info != null) {
                                            if (TextUtils.equals(msg.getSer_msgid(),
                                                    info.getMsgid())) {
                                                msg.setGroupTopMsgBriefInfo(info);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Stored even when null. In that case handleOrderedListData returns early
                        // and messageList keeps its previous contents.
                        syncGroupTopMsgResult = result;

                        handleOrderedListData();
                        initAndRefreshData();

                        refreshVisible();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });
    }

    /**
     * Empty list hides the whole view. One entry also forces the collapsed header, since the
     * header then acts on that single pin.
     */
    final void refreshVisible() {
        if (messageList.isEmpty()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }

        if (messageList.size() == 1) {
            close();
        }
    }

    private void handleOrderedListData() {
        if (syncGroupTopMsgResult == null) {
            return;
        }
        List<GroupTopMsgBriefInfo> infos = syncGroupTopMsgResult.getInfos();
        if (infos != null) {
            // Sorts the server's info list in place, using the order defined by
            // GroupTopMsgBriefInfo. That order becomes the display order.
            Collections.sort(infos);

            List<String> orderList = new ArrayList<>();

            for (GroupTopMsgBriefInfo info : infos) {
                if (info != null) {
                    orderList.add(info.getMsgid());
                }
            }

            Map<String, Message> msgMap = new HashMap<>();
            List<Message> datas = syncGroupTopMsgResult.getDatas();
            if (datas != null) {
                for (Message message : datas) {
                    if (message != null) {
                        // If two messages share an id, the later one wins in this map.
                        msgMap.put(message.getSer_msgid(), message);
                    }
                }
            }

            // apply follow List Order
            messageList.clear();
            // Builds the list from the info order, not the message order. Example: sorted infos B,
            // A with only A's message returned gives [placeholder B, message A]. Infos with an
            // empty id are skipped.
            for (String msgId : orderList) {
                if (!TextUtils.isEmpty(msgId)) {
                    if (msgMap.get(msgId) != null) {
                        messageList.add(msgMap.get(msgId));
                    } else {
                        // The placeholder carries only the id and the pinning user's cid and uid
                        // as its sender fields. hasMessageData is false for it, so it renders as
                        // deleted or not viewable.
                        Message temp = new Message();
                        temp.setSer_msgid(msgId);
                        for (GroupTopMsgBriefInfo info : infos) {
                            if (info != null && msgId.equals(info.getMsgid())) {
                                SimpleUser user = info.getUser();
                                if (user != null) {
                                    temp.setFrom_cid(user.getCid());
                                    temp.setFrom_uid(user.getUid());
                                }
                            }
                        }
                        messageList.add(temp);
                    }
                }
            }
        }
    }

    /**
     * Updates groupId before redrawing so that a later delete uses the group of this sync.
     */
    public void initAndRefreshData() {
        if (syncGroupTopMsgResult != null) {
            groupId = syncGroupTopMsgResult.getGroup_id();
        }
        headerView.initAndRefreshData();
        listView.initAndRefreshData();
    }

    private SyncGroupTopMsgParam buildSyncGroupTopMsgParam(long groupId) {
        SyncGroupTopMsgParam param = new SyncGroupTopMsgParam();
        // A 0 id leaves the group id unset on the request.
        if (groupId != 0) {
            param.setGroup_id(groupId);
        }
        return param;
    }

    /**
     * Sets group id and message id only when they are non-zero and non-empty. The type is always
     * set: 2 cancels, as used by onDelete, and 1 sets, as checked in setOrCancelMsgTop.
     */
    private SetGroupTopMsgParam buildSetGroupTopMsgParam(long groupId, String msgId, int type) {
        SetGroupTopMsgParam param = new SetGroupTopMsgParam();
        if (groupId != 0) {
            param.setGroup_id(groupId);
        }

        if (!TextUtils.isEmpty(msgId)) {
            param.setMsgid(msgId);
        }

        param.setType(type);

        return param;
    }

    private CharSequence getSenderInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return "";
        }
        if (!TextUtils.isEmpty(userInfo.getTeam())) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(userInfo.getName());
            stringBuilder.append("@").append(userInfo.getTeam());
            stringBuilder.setSpan(new ForegroundColorSpan(ImThemeUtils.getPrimaryColor(getContext())),
                    userInfo.getName().length(),
                    stringBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return stringBuilder;
        }
        return userInfo.getName();
    }

    public void setOrCancelMsgTop(long groupId, String msgId, int type) {
        if (groupId != 0 && !TextUtils.isEmpty(msgId)) {
            // type 1 sets a top message, at most 5 are allowed
            if (type == 1 && messageList.size() >= 5) {
                AppToast.toastShort(LanguageUtil.getTextFromId("138804", "历史消息中置顶上限已达5个"));
                return;
            }

            WeaverIMClient.getInstance()
                    .setGroupTopMsg(buildSetGroupTopMsgParam(groupId, msgId, type))
                    .compose(RxThreadUtils.singleToMain())
                    .subscribe(new SingleObserver<SetGroupTopMsgResult>() {
                        @Override
                        public void onSuccess(SetGroupTopMsgResult result) {
                            if (result != null && result.getRet() != null) {
                                long ret = result.getRet().getRet();
                                if (ret == 0) {
                                    // After a successful set or cancel, the whole list is fetched
                                    // again instead of being edited locally.
                                    loadTopMsgListData(groupId);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }
                    });
        }
    }

    /**
     * True only when the brief info for msgId names a user whose cid and uid both equal those of
     * the given user. Infos with a null cid or uid never match.
     */
    @Override
    public boolean isMsgTopOperator(String msgId, SimpleUser user) {
        if (!TextUtils.isEmpty(msgId) && user != null) {
            if (syncGroupTopMsgResult != null) {
                List<GroupTopMsgBriefInfo> infos = syncGroupTopMsgResult.getInfos();

                if (infos != null) {
                    for (GroupTopMsgBriefInfo info : infos) {
                        if (!(info == null || !msgId.equals(info.getMsgid()))) {
                            SimpleUser info_user = info.getUser();
                            if (info_user != null
                                    && info_user.getCid() != null && info_user.getUid() != null) {
                                if (info_user.getCid().equals(user.getCid()) && info_user.getUid()
                                        .equals(user.getUid())) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public List<Message> obtainTopMsgList() {
        return messageList;
    }

    @Override
    public void renderAvatarAndName(TextView setTopPersonTv,
            TextView tvName,
            TextView tvSymbol,
            Message message) {
        // Nothing happens unless the pinner line, name view and message are non-null. tvSymbol is
        // shown and hidden together with tvName.
        if (setTopPersonTv != null && tvName != null && message != null) {
            try {
                if (hasMessageData(message.getSer_msgid())) {
                    tvName.setVisibility(VISIBLE);
                    tvSymbol.setVisibility(VISIBLE);
                    UIMessage uiMessage = messageMapper.transformMessage(message);
                    // A sender flagged as the statistics assistant gets that account's fixed name
                    // and avatar in place of the mapped ones.
                    if (uiMessage != null && uiMessage.sender != null
                            && uiMessage.sender.isStatisticsAssistant()) {
                        UserInfo userInfo = UserInfo.eteamsStatisticsAssistant();
                        uiMessage.sender.setName(userInfo.getName());
                        uiMessage.sender.setAvatarInfo(userInfo.getAvatarInfo());
                    }

                    // Falls back to the cached user detail for the message's from_cid and from_uid
                    // when mapping gives no sender. A cache miss yields an empty name.
                    UserInfo senderUserInfo = uiMessage != null ? uiMessage.sender : null;
                    if (senderUserInfo == null) {
                        senderUserInfo = AppCache.getCachedUserDetail(message.getFrom_cid(),
                                message.getFrom_uid());
                    }
                    tvName.setText(getSenderInfo(senderUserInfo));
                } else {
                    tvName.setVisibility(GONE);
                    tvSymbol.setVisibility(GONE);
                }

                GroupTopMsgBriefInfo groupTopMsgBriefInfo = message.getGroupTopMsgBriefInfo();

                if (groupTopMsgBriefInfo != null && groupTopMsgBriefInfo.getUser() != null) {
                    User user = new User(groupTopMsgBriefInfo.getUser().getCid(),
                            groupTopMsgBriefInfo.getUser().getUid());

                    // A cache hit renders right away. On a miss, a user built only from cid and
                    // uid is rendered first, then the fetched info is cached and rendered again on
                    // the main thread. Fetch errors leave the first rendering in place.
                    UserInfo userInfo = AppCache.getCachedUserDetail(user.getCid(), user.getUid());
                    if (userInfo != null) {
                        renderSetTopUser(userInfo, setTopPersonTv);
                    } else {
                        renderSetTopUser(new UserInfo(user.getCid(), user.getUid()),
                                setTopPersonTv);

                        WeaverIMClient.getUserInfoProvider()
                                .getUserInfo(user)
                                .compose(RxThreadUtils.singleToMain())
                                .subscribe(new Consumer<UserInfo>() {
                                    @Override
                                    public void accept(UserInfo userInfo1) throws Exception {
                                        AppCache.cacheUserDetail(userInfo1);
                                        renderSetTopUser(userInfo1, setTopPersonTv);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {

                                    }
                                });
                    }
                } else {
                    // With no pinning user recorded, the line is hidden entirely.
                    setTopPersonTv.setVisibility(GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void renderSetTopUser(UserInfo userInfo, TextView setTopPersonTv) {
        if (userInfo != null && setTopPersonTv != null) {
            setTopPersonTv.setVisibility(VISIBLE);

            // The name is padded with spaces and falls back to the uid when the name is empty. The
            // same padded string is then searched for in the formatted text to place the spans.
            String name = !TextUtils.isEmpty(userInfo.getName()) ? (" "
                    + userInfo.getName() + " ") : (" " + userInfo.getUid() + " ");
            String str = String.format(
                    LanguageUtil.getTextFromId("256743", "由%s置顶"),
                    name);

            SpannableString ss = new SpannableString(str);
            int offset = ss.toString().indexOf(name);

            // Tapping the name opens the person card of that user on the top activity through the
            // service loader. Nothing happens if the service is not available.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    IAppLandModeService imlibService = EmobileServiceLoader.load(
                            IAppLandModeService.class);
                    if (imlibService != null) {
                        imlibService.startPersonCardView(ActivityUtils.getTopActivity(),
                                userInfo.getCid(),
                                userInfo.getUid());
                    }
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    textPaint.setUnderlineText(false);
                }
            }, offset, offset + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(new ForegroundColorSpan(ImThemeUtils.getPrimaryColor(getContext())),
                    offset,
                    offset + name.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The movement method is what lets the ClickableSpan receive taps inside the TextView.
            setTopPersonTv.setMovementMethod(LinkMovementMethod.getInstance());
            setTopPersonTv.setText(ss, TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    public void renderContent(TextView tvContent,
            ImageView locPos,
            Message message) {
        if (tvContent != null && message != null && locPos != null) {
            // The locate icon is shown by default and hidden only for messages without content.
            locPos.setVisibility(VISIBLE);

            if (hasMessageData(message.getSer_msgid())) {
                UIMessage uiMessage = messageMapper.transformMessage(message);

                if (uiMessage != null) {
                    if (isSpecialMessage(uiMessage)) {
                        // Type 19 is drawn as a group notice tip, which needs groupInfo. When
                        // groupInfo is null the previous text stays in place.
                        switch (uiMessage.messageType) {
                            case 19:
                                if (this.groupInfo != null) {
                                    tvContent.setText(ChatTarget.getReplyViewNoticeTip(ChatTarget.getGroupMsgTarget(
                                            this.groupInfo.groupId), uiMessage, uiMessage.content));
                                }
                                break;
                        }
                    } else {
                        tvContent.setText(IMUtils.getMessageSummary(uiMessage).trim());
                    }
                } else {
                    locPos.setVisibility(GONE);
                    tvContent.setText(LanguageUtil.getTextFromId("140052",
                            "此消息已删除/无权限查看"));
                }
            } else {
                locPos.setVisibility(GONE);
                tvContent.setText(LanguageUtil.getTextFromId("140052", "此消息已删除/无权限查看"));
            }
        }
    }

    /**
     * Looks up the id in the server's message list from the last sync, not in messageList. Returns
     * false before any sync or for an empty id.
     */
    private boolean hasMessageData(String msgId) {
        if (syncGroupTopMsgResult != null) {
            List<Message> datas = syncGroupTopMsgResult.getDatas();

            if (datas != null) {
                for (Message message : datas) {
                    if (message != null && !TextUtils.isEmpty(message.getSer_msgid())
                            && (message.getSer_msgid().equals(msgId))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isSpecialMessage(UIMessage uiMessage) {
        return uiMessage != null && (uiMessage.messageType == 19);
    }

    /**
     * False until groupInfo is set. Otherwise it reports whether the role type is group host or
     * admin according to GroupMemberRoleHelper.
     */
    @Override
    public boolean isOwnerOrManager() {
        if (groupInfo != null) {
            return GroupMemberRoleHelper.isGroupHostOrAdmin(groupInfo.roleType);
        }
        return false;
    }

    /**
     * Builds the current user from the business kit service's cid and login id. Returns false when
     * that service cannot be loaded.
     */
    @Override
    public boolean isMsgTopOperatorWithCurrent(String msgId) {
        if (!TextUtils.isEmpty(msgId)) {
            IGetBusinessKitService service = EmobileServiceLoader.load(
                    IGetBusinessKitService.class);
            if (service != null) {
                return isMsgTopOperator(msgId, new SimpleUser(service.getCId(), service.getLoginId()));
            }
        }
        return false;
    }

    /**
     * Receiver of locate requests. It is called only for messages the server returned content for;
     * see onLocate.
     */
    public interface IMessageTopCallback {
        void onLocate(String targetMessageId,
                boolean borderHead,
                Message message);
    }
}
