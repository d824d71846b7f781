package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.text.TextUtils;
import androidx.viewpager.widget.ViewPager;
import com.blankj.utilcode.util.ThreadUtils;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.message.manager.MessageManager;
import com.zalmevel.app.businesskit.module.message.model.ForwardMessageResult;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.MessageOperationUtils;
import com.zalmevel.app.businesskit.util.ParcelCopyUtil;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.ImMultiLanguageMemoryCache;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.callback.result.GetInstructionsData;
import com.zalmevel.app.imlib.callback.result.GetInstructionsResult;
import com.zalmevel.app.imlib.callback.result.InstructionsDataExt;
import com.zalmevel.app.imlib.callback.result.SimpleUser;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.constant.ForwardExtraData;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.ExtendSKV;
import com.zalmevel.app.imlib.model.MsgDataValue;
import com.zalmevel.app.imlib.model.MsgExtendInfo;
import com.zalmevel.app.imlib.model.MsgTxt;
import com.zalmevel.app.imlib.model.SKVUser;
import com.zalmevel.app.imlib.model.Skv;
import com.zalmevel.app.imlib.model.SysDataValue;
import com.zalmevel.app.imlib.sdk.param.MsgRelGroupParam;
import com.zalmevel.app.imlib.utils.GroupMemberRoleHelper;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.imlib.utils.MsgTypeS;
import com.zalmevel.app.imlib.utils.SensitiveUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.callback.DialogCallback;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.BaseObserver;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.ParcelUtil;
import com.zalmevel.app.util.utils.StringUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class ConversationContainerFragment extends PBaseFragment
        implements ConversationBehaviorListener, OnGalleryClick, ViewPager.OnPageChangeListener, GetCallMemberProvider, PopupMenuAdapter, ConnectionStatusListener {

    public ConversationFragment conversationFragment = null;
    private GroupInfo mGroupInfo = new GroupInfo();
    
    private void handleOpenChatInstructionExec(final ConversationItem item){
        if(null == item){
            return;
        }
        if(!IMUtils.isSupportOpenChatIns()){
            return;
        }
        try{
            GetInstructionsResult getInstructionsResult = CacheAPI.getSyn(GetInstructionsResult.class);
            // Every level of the cached result may be null, and any missing level means there is
            // nothing to run.
            if (getInstructionsResult == null || getInstructionsResult.getData() == null  || getInstructionsResult.getData().getData()== null || getInstructionsResult.getData().getData().getDatas() == null) {
                return;
            }
            List<GetInstructionsData> dataList = getInstructionsResult.getData().getData().getDatas();
            GetInstructionsData getInstructionsData = null;
            // The first entry with a matching instruction id is used, and any later duplicates are
            // ignored.
            for (int i = 0; i < dataList.size(); i++) {
                GetInstructionsData tmp = dataList.get(i);
                if (tmp != null && "1016".equals(tmp.getInstId())) {
                    getInstructionsData = tmp;
                    break;
                }
            }
            // An instruction is acted on only when its status is exactly 1.
            if(null == getInstructionsData || getInstructionsData.getStatus() !=1){
                return;
            }
            String ext = getInstructionsData.getExt();
            if(TextUtils.isEmpty(ext)){
                return;
            }
            InstructionsDataExt instructionsDataExt = GsonUtil.getObject(ext, InstructionsDataExt.class);
            // The instruction runs only once the unread count reaches triggerNum. For example,
            // with triggerNum 5 it runs at 5 unread messages but not at 4.
            if(null == instructionsDataExt ||  item.unreadCount < instructionsDataExt.triggerNum){
                return;
            }
            //判断会话类型
            boolean isShow = false;
            if(null != item.chatTarget){
                // Private and secret private chats are checked against the single-chat rules.
                // Group and customer chats are checked against the group mask and group type. Any
                // other conversation type never runs the instruction.
                if(item.chatTarget.getConversationType() == ConversationType.PRIVATE || item.chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE){
                    if(null != getInstructionsData.getSingleChatDetail() && MessageOperationUtils.isShowMenuInSingleChat(getInstructionsData.getSingleChatDetail(), item.chatTarget, false)){
                        isShow = true;
                    }
                }else if(item.chatTarget.getConversationType() == ConversationType.GROUP || item.chatTarget.getConversationType() == ConversationType.CUSTOMER){
                    //还要判断每个插件本身的展示范围
                    if(null != getInstructionsData.getGroupDetail() && getInstructionsData.getGroupDetail().contains(String.valueOf(item.chatTarget.getGroupMask()))
                            && !MessageOperationUtils.isRemoveByGroupType(item.gt_id, getInstructionsData.getGroupMark(), getInstructionsData.getGroupMarkClosed())){
                        isShow = true;
                    }
                }
            }
            if(isShow){
                // The payload sent with the instruction carries the conversation's message id and
                // its unread count.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msgid", item.msgId);
                jsonObject.put("num", item.unreadCount);
                WeaverIMClient.getInstance().execMenuItem(getInstructionsData.getInstId(), item.chatTarget, item, jsonObject.toString()).as(autoBindLifecycle()).subscribe();
            }
        }catch (Exception e){}
    }

    private boolean isAllowTopMessage() {
        return isGroup() && ChatInfoUtils.isGroupTopMsg();
    }

    private boolean isShowCancelTopMsg(String msgId) {
        if (TextUtils.isEmpty(msgId) || mGroupInfo == null || conversationFragment == null) {
            return false;
        }
        // Cancelling a top message is offered to the user who set it on top, or to a group host or
        // admin.
        boolean isTopMsg = conversationFragment.isMsgTopOperator(msgId, new SimpleUser(LoginClient.getLoginCid(), LoginClient.getLoginUid()));
        boolean isOwnerOrManager = GroupMemberRoleHelper.isGroupHostOrAdmin(mGroupInfo.roleType);
        return isTopMsg || isOwnerOrManager;
    }

    /**
     * A null group info denies topping. When topping is not restricted to owners and managers, any
     * member may top a message.
     */
    private boolean judgeOwnerOrManagerCanTopMsg(){
        if(null != mGroupInfo){
            if(mGroupInfo.isOnlyOwnerOrManagerCanTopMsg){
                if(GroupMemberRoleHelper.isGroupHostOrAdmin(mGroupInfo.roleType)){
                    return true;
                }else{
                    return false;
                }
            }else{
                return true;
            }
        }
        return false;
    }

    private ChatTarget chatTarget;

    /**
     * Only GROUP counts here. CUSTOMER conversations are not treated as groups for topping.
     */
    private boolean isGroup() {
        return chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP;
    }

    private String obtainTopicGroupName(UIMessage uiMessage){
        List<UIMessage> messageList = new ArrayList<UIMessage>();
        messageList.add(uiMessage);
        return obtainTopicGroupName(messageList);
    }

    /**
     * Fallback order: a formatted system template, then the system entity name, then the name of
     * the first data entity, then the plain content.
     */
    private String getTopicNameByEntity(UIMessage uiMessage) {
        String entity_name = uiMessage.entityName;
        if (uiMessage.message != null && uiMessage.message.getMsgO() != null) {
            SysDataValue sys = uiMessage.message.getMsgO().getSys();
            if (sys != null) {
                if (sys.getFmt() != null && !TextUtils.isEmpty(sys.getFmt().getTt())) {
                    String tt = ImMultiLanguageMemoryCache.getId18nTemplate(sys.getFmt().getTt());
                    Map<String, String> kvs = IMUtils.getFmtAllKvs(uiMessage);
                    if (kvs != null) {
                        Iterator<Map.Entry<String, String>> iterator = kvs.entrySet().iterator();
                        Map<String, ExtendSKV> skv = null;
                        MsgExtendInfo msgExtendInfo = sys.getFmt().getDyp();
                        if(null != msgExtendInfo && null != msgExtendInfo.skv ){
                            skv = msgExtendInfo.skv;
                        }
                        // Each kvs key is replaced by its value everywhere it appears in the
                        // template. Type 1 values are first adjusted for the creator and type 4
                        // values for the time. A failing entry is logged and skipped, and the loop
                        // continues.
                        while (iterator.hasNext()) {
                            try {
                                Map.Entry<String, String> entryInfo = iterator.next();
                                String key = entryInfo.getKey();
                                String value = entryInfo.getValue();
                                if(null != skv){
                                    if(null != skv.get(key)){
                                        ExtendSKV extendSKV = skv.get(key);
                                        if("1".equals(extendSKV.t)){
                                            SKVUser skvUser1 = extendSKV.u;
                                            value = IMUtils.resetCreator(uiMessage.sender,skvUser1,value);
                                        }else if("4".equals(extendSKV.t)){
                                            value = IMUtils.resetTime(extendSKV.d, value);
                                        }
                                    }
                                }
                                if(null != tt){
                                    tt = tt.replace(key, value);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // If the filled template ends up empty, the entity name is used instead.
                    String pre_name = StringUtil.unescapeHtml4(tt);
                    if (!TextUtils.isEmpty(pre_name)) {
                        return pre_name;
                    }
                    return StringUtil.unescapeHtml4(entity_name);
                } else if (sys.getEt() != null && !TextUtils.isEmpty(sys.getEt().getNm())) {
                    return StringUtil.unescapeHtml4(sys.getEt().getNm());
                }
            }
            if (uiMessage.message.getMsgO().getDt() != null && uiMessage.message.getMsgO().getDt().get(0) != null) {
                MsgDataValue msgDataValue = uiMessage.message.getMsgO().getDt().get(0);
                if (msgDataValue.getEntity() != null && !TextUtils.isEmpty(msgDataValue.getEntity().getNm())) {
                    return StringUtil.unescapeHtml4(msgDataValue.getEntity().getNm());
                }
            }
        }
        return uiMessage.content;
    }

    /**
     * A null or empty list gives null. Two or more messages always give the combined chat-record
     * label, whatever their types.
     */
    private String obtainTopicGroupName(List<UIMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        if (messages.size() > 1) {
            return LanguageUtil.getTextFromId("57260", "话题") + "-" + LanguageUtil.getTextFromId("40710", "聊天记录");
        }
        UIMessage uiMessage = messages.get(0);
        // For these types a partial text selection takes priority over the full content.
        if (uiMessage.messageType == 1 || uiMessage.messageType == 24) {
            if (!TextUtils.isEmpty(uiMessage.selectString)) {
                return uiMessage.selectString;
            }
            return uiMessage.content;
        }else{
            if(uiMessage.messageType == 2 || uiMessage.messageType == 7 || uiMessage.messageType == 21 || uiMessage.messageType == 17){
                return LanguageUtil.getTextFromId("57260", "话题") + "-" + MsgTypeS.getTypeString(uiMessage.message.getMsgO());
            }else if (uiMessage.messageType == 4) {
                try {
                    // The index > 0 check keeps names that start with a dot whole. For example,
                    // "report.pdf" becomes "report", while ".env" stays ".env".
                    int index = uiMessage.entityName.lastIndexOf(".");
                    if (index > 0) {
                        return uiMessage.entityName.substring(0, index);
                    } else {
                        return uiMessage.entityName;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return uiMessage.entityName;
            } else if (uiMessage.messageType == 5) {
                return LanguageUtil.getTextFromId("41840", "位置") + "-" + (TextUtils.isEmpty(uiMessage.locationTitle) ? uiMessage.locationContent : uiMessage.locationTitle);
            } else if (uiMessage.messageType == 8) {
                return getTopicNameByEntity(uiMessage);
            }else if (uiMessage.messageType == 26 || uiMessage.messageType == 19) {
                return IMUtils.getMessageSummary(uiMessage);
            }else if (uiMessage.messageType == 20){//群名片
                // A share_type of 1 means a business card. Any other share type uses the shared
                // group's name.
                if(1 == uiMessage.msgShareData.share_type){//share_type 为 1 时是名片
                    return LanguageUtil.getTextFromId("57260", "话题") + "-" + LanguageUtil.getTextFromId("87574", "名片");
                }else{
                    return LanguageUtil.getTextFromId("57260", "话题") + "-" + uiMessage.msgShareData.s_groupName;
                }
            }
        }

        // Types not handled above get the topic prefix followed by the type name.
        return LanguageUtil.getTextFromId("57260", "话题") + "-" + MsgTypeS.getTypeString(uiMessage.message.getMsgO());
    }

    private void transformTopic(final UIMessage uiMessage, final String topicGroupId) {
        if (uiMessage == null || chatTarget == null) {
            return;
        }
        // The relation parameters are built from the message and the current chat target. The
        // topic view opens only after the server confirms the relation.
        final MsgRelGroupParam topMsgRelGroupParam = MessageManager.buildTopMsgRelGroupParam(uiMessage, chatTarget);
        WeaverIMClient.getInstance().setMsgRelGroup(topMsgRelGroupParam, new Callback() {
            @Override
            public void onSuccess() {
                if (null != conversationFragment) {
                    conversationFragment.onShowTopicView(uiMessage);
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {

            }
        });
    }



    private void forwardMessage2TopicGroup(UIMessage uiMessage, final String topicGroupId, final GroupInfo groupInfo, ForwardExtraData forwardExtraData) {
        if (uiMessage == null) {
            return;
        }
        if (uiMessage.atLinkList != null && !uiMessage.atLinkList.isEmpty()) {//如果有@去除链接信息的逻辑
            UIMessage transferUIMessage = (UIMessage) ParcelUtil.copy(uiMessage);
            transferUIMessage.atLinkList = null;
            boolean hasTransfer = false;
            if(transferUIMessage.message != null && transferUIMessage.message.getMsgO() != null && transferUIMessage.message.getMsgO().getDt() != null){
                ArrayList<MsgDataValue> msgDataValues = transferUIMessage.message.getMsgO().getDt();
                for (MsgDataValue msgDataValue : msgDataValues) {
                    MsgTxt msgTxt = msgDataValue.getTxt();
                    if(null == msgTxt || msgTxt.getAus() == null){
                        continue;
                    }
                    if(IMUtils.isContainsAt(msgTxt)){
                        // When the message has a single data value, its text becomes the message's
                        // display content. With several values, each one is rebuilt from its own
                        // at-data instead.
                        if(msgDataValues.size() == 1){
                            msgTxt.setV(uiMessage.content);
                        }else{
                            msgTxt.setV(IMUtils.getAtStringMsg(msgTxt));
                        }
                    }
                    // At-user data is cleared on every text that has it, whether or not
                    // IMUtils.isContainsAt matched.
                    msgTxt.setAus(null);
                    hasTransfer = true;
                }
            }
            // The copy without at-links replaces the message only if at least one text actually
            // had at-user data. Otherwise the original message is carried on unchanged.
            if(hasTransfer){
                uiMessage = transferUIMessage;
            }
        }
        // lightTxt 处理转发的时候变成原始文本
        if(uiMessage != null && uiMessage.message != null && uiMessage.message.getMsgO() != null && uiMessage.message.getMsgO().getDt() != null){
            // The lightTxt edits below change MsgTxt values and remove map entries in place, so
            // they work on the result of ParcelUtil.copy instead of the message that was passed
            // in.
            uiMessage = (UIMessage) ParcelUtil.copy(uiMessage);
            ArrayList<MsgDataValue> msgDataValues = uiMessage.message.getMsgO().getDt();
            for (MsgDataValue msgDataValue : msgDataValues) {
                MsgTxt msgTxt = msgDataValue.getTxt();
                if (null == msgTxt) {
                    continue;
                }
                Map<String, Skv> skvMap = msgTxt.getSkv();
                if (null == skvMap || skvMap.isEmpty()) {
                    continue;
                }
                    Iterator<Map.Entry<String, Skv>> iterator = skvMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        try {
                            Map.Entry<String, Skv> entry = iterator.next();
                            String key = entry.getKey();
                            Skv value = entry.getValue();
                            // Only skv entries of type 8 are rendered as lightTxt; every other
                            // entry is left as it is.
                            if (value.getT() != 8) {
                                continue;
                            }

                            String lfCode = value.getL();
                            if (TextUtils.isEmpty(lfCode)) {
                                continue;
                            }

                            // The in-memory template is tried first, and the language table is
                            // used only when that template is empty.
                            String tt = ImMultiLanguageMemoryCache.getTemplate(lfCode);
                            if (TextUtils.isEmpty(tt)) {
                                tt = LanguageUtil.getTextFromId(lfCode, "");
                            }

                            String text = msgTxt.getV();
                            if (!TextUtils.isEmpty(tt)) {
                                text = IMUtils.renderLightTxt(text, key, tt);
                                msgTxt.setV(text);
                            } else if (msgTxt.getKvs() != null && !msgTxt.getKvs().isEmpty()){
                                Map<String, String> kvs = msgTxt.getKvs();
                                if (kvs.containsKey(key)) {
                                    String it = kvs.get(key);
                                    if (!TextUtils.isEmpty(it)) {
                                        text = IMUtils.renderLightTxt(text, key, tt);
                                        msgTxt.setV(text);
                                    }
                                    // The key is removed from kvs whenever it is present, even if
                                    // its value is empty.
                                    kvs.remove(key);
                                }
                            }

                            // Only entries that reached this point are removed. Entries whose type
                            // is not 8, whose code is empty, or that threw an exception keep their
                            // place in the skv map.
                            iterator.remove();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            }
        }
        // parseLong throws NumberFormatException for a null or non-numeric topicGroupId, and
        // nothing in this method catches it, so the caller must pass a numeric id.
        final ChatTarget targetChatTarget = ChatTarget.getGroupMsgTarget(Long.parseLong(topicGroupId), 16);
        MessageManager.getInstance().forwardMessage(1, Collections.singletonList(targetChatTarget), chatTarget, Collections.singletonList(uiMessage), forwardExtraData)
                .compose(RxThreadUtils.observableToMain())
                .as(autoBindLifecycle())
                .subscribe(new BaseObserver<List<ForwardMessageResult>>() {

                    @Override
                    public void onSuccess(List<ForwardMessageResult> forwardMessageResults) {
                        boolean forwardSuccess = true;
                        // A null or empty result list returns early, so there is no toast, no list
                        // refresh and no navigation to the topic group.
                        if (forwardMessageResults == null || forwardMessageResults.isEmpty()) {
                            return;
                        }
                        for (ForwardMessageResult result : forwardMessageResults) {
                            // A null result counts as a success. The toast is skipped only when
                            // some result reports failure.
                            if (result != null && !result.isSuccess()) {
                                forwardSuccess = false;
                                break;
                            }
                            continue;
                        }
                        if(forwardSuccess){
                            AppToast.toastShort(LanguageUtil.getTextFromId("72979", "已发送"));
                        }
                        // The message and conversation lists are refreshed whether or not every
                        // forward succeeded.
                        WeaverIM.broadcastRefreshMessageList(requireActivity(), new ArrayList<>(Collections.singleton(targetChatTarget)));
                        WeaverIM.broadcastRefreshConversationList(requireActivity());
                        // Opening the topic group is delayed by 300 ms on the UI thread. The
                        // fragment may have been detached by then, so requireActivity is called
                        // inside the try block.
                        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    WeaverIM.startConversation(requireActivity(), ChatTarget.getGroupMsgTarget(Long.parseLong(topicGroupId), 16));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // 有需对方同意的受邀人时弹出邀请提示
                                if (groupInfo.getNeed_inviters() != null && !groupInfo.getNeed_inviters().isEmpty() && !TextUtils.isEmpty(groupInfo.getInviter_id18n()) ) {
                                    SensitiveUtils.showCreateGroupInviterDialogInDelay(IMUtils.getShowErrorMsgByI18n(groupInfo.getInviter_id18n(), LanguageUtil.getTextFromId("335700", "当前群聊人数较多。为减少打扰，对方同意邀请后才会进入群聊，现在邀请？")), groupInfo.getNeed_inviters(), groupInfo.groupId, new DialogCallback() {
                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onConfirm() {
                                        }
                                    }, 1000);
                                }


                            }
                        }, 300);

                    }

                    @Override
                    public void onFail(Throwable e) {
                        // On failure the lists are still refreshed and the topic group is still
                        // opened, but no invite prompt is shown.
                        WeaverIM.broadcastRefreshMessageList(requireActivity(), new ArrayList<>(Collections.singleton(targetChatTarget)));
                        WeaverIM.broadcastRefreshConversationList(requireActivity());
                        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    WeaverIM.startConversation(requireActivity(), ChatTarget.getGroupMsgTarget(Long.parseLong(topicGroupId), 16));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 300);
                    }
                });
    }

    /**
     * Keeps the message id and the time format unchanged.
     */
    private UIMessage conversationNewObject(UIMessage uiMessage) {
        return conversationNewObject(uiMessage, false);
    }

    private UIMessage conversationNewObject(UIMessage uiMessage, boolean isChangeId){
        return conversationNewObject(uiMessage, isChangeId, false);
    }

    /**
     * Unlike conversationNewObject, this method also handles type 26 and always keeps the original
     * id and time format.
     */
    private UIMessage messageCopyNewMessage(UIMessage uiMessage){
        if ((uiMessage.messageType == 1 || uiMessage.messageType == 26) && !TextUtils.isEmpty(uiMessage.selectString)) {
            if (uiMessage.selectString.equals(uiMessage.content)) {
                return (UIMessage) ParcelUtil.copy(uiMessage);
            }
            uiMessage = (UIMessage) ParcelUtil.copy(uiMessage);
            uiMessage = ParcelCopyUtil.tranformMsgTxt(uiMessage, uiMessage.selectString, false, false);
        }
        return uiMessage;
    }

    /**
     * Only type 1 messages with a non-empty selection are transformed. Any other message is
     * returned as the same instance, not a copy.
     */
    private UIMessage conversationNewObject(UIMessage uiMessage, boolean isChangeId, boolean isChangeTimeFmt) {
        if (uiMessage.messageType == 1 && !TextUtils.isEmpty(uiMessage.selectString)) {
            // When the selection equals the whole content, a plain copy is returned and the
            // transform is skipped.
            if (uiMessage.selectString.equals(uiMessage.content)) {
                return (UIMessage) ParcelUtil.copy(uiMessage);
            }
            uiMessage = (UIMessage) ParcelUtil.copy(uiMessage);
            uiMessage = ParcelCopyUtil.tranformMsgTxt(uiMessage, uiMessage.selectString, isChangeId, isChangeTimeFmt);
        }
        return uiMessage;
    }
}
