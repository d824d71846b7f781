/*
 * Implements the IM kit's IAppLandModeService by forwarding each request to code in this business
 * module. Most methods pass their arguments straight to the AppLandModeManager singleton, which
 * opens the matching search, conversation, preview, web or group screen for the given activity.
 * The remaining methods adapt arguments before delegating. Web views receive their parameters in a
 * Bundle, result callbacks are wrapped with a null check, search results are placed as a child
 * fragment, and an image preview is built from one synthesized message. User selection, unread
 * counts, secret-chat auth and person cards go to their own helpers. No state is held between
 * calls.
 */
package com.zalmevel.app.businesskit.autoservice;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
import com.zalmevel.app.businesskit.auth.SecretChatAuthManager;
import com.zalmevel.app.businesskit.module.employee.select.SelectUserHelper;
import com.zalmevel.app.businesskit.module.message.ui.MessageClickHandler;
import com.zalmevel.app.businesskit.search.fragment.SearchResultFragment;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesskit.util.OfflineAppHelper;
import com.zalmevel.app.businesskit.util.SwitchTeamHelper;
import com.zalmevel.app.imkit.autoservice.IAppLandModeService;
import com.zalmevel.app.imkit.callback.UserCallBack;
import com.zalmevel.app.imkit.constants.SearchMessageType;
import com.zalmevel.app.imkit.model.RichPreviewParam;
import com.zalmevel.app.imkit.model.SelectChatHistoryParam;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.EmojiReplyMsgSource;
import com.zalmevel.app.imlib.model.Group;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.sdk.param.MsgAdvanceParam;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class IAppLandModeServiceImp implements IAppLandModeService {
    @Override
    public void startSearchMessageMain(
            Activity context, ChatTarget chatTarget
    ) {
        // Most methods below follow this pattern, passing the caller's arguments to the manager
        // unchanged.
        AppLandModeManager.getInstance().startSearchMessageMain(context, chatTarget);
    }

    //全局搜索中查看聊天历史  聊天页信息
    @Override
    public void startSearchChatHistory(
            Activity context, ChatTarget chatTarget, CharSequence searchStr
    ) {
        // searchStr is handed to the manager unchanged together with the chat target.
        AppLandModeManager.getInstance().startSearchChatHistory(context, chatTarget, searchStr);
    }

    @Override
    public void startTypedMessage(
            Activity context, ChatTarget chatTarget, SearchMessageType type
    ) {
        AppLandModeManager.getInstance().startTypedMessage(context, chatTarget, type);
    }

    @Override
    public void startMessageResultView(
            Fragment fragmentCallback,
            ChatTarget chatTarget,
            MsgAdvanceParam param,
            int containerID
    ) {
        // replace swaps out any fragment already in containerID of the caller's child fragment
        // manager, so repeated searches leave one result list. commit is asynchronous, so the
        // fragment is not yet attached when this method returns.
        SearchResultFragment fragment = SearchResultFragment.newInstance(chatTarget, param, true);
        fragmentCallback.getChildFragmentManager()
                        .beginTransaction()
                        .replace(containerID, fragment)
                        .commit();
    }

    @Override
    public void startConversation(Activity context, ChatTarget chatTarget) {
        AppLandModeManager.getInstance().startConversation(context, chatTarget);
    }

    @Override
    public void jumpConversationByMsgId(Activity context, ChatTarget chatTarget, String msgId) {
        // Same manager route as startConversation, with msgId passed along as well.
        AppLandModeManager.getInstance().jumpConversationByMsgId(context, chatTarget, msgId);
    }

    @Override
    public void startAssociatedTopicGroupList(
            Activity context, ChatTarget chatTarget, UIMessage uiMessage, boolean isInSecretGroup
    ) {
        AppLandModeManager.getInstance().startAssociatedTopicGroupList(context, chatTarget, uiMessage, isInSecretGroup);
    }

	@Override
	public void startTopicDetailFragment(Activity context, ChatTarget chat) {
        // The interface method is named startTopicDetailFragment, but the manager entry it reaches
        // is startTopicDetail.
        AppLandModeManager.getInstance().startTopicDetail(context,chat);
    }

	@Override
	public void startSearchMainFragment(Activity context,boolean public_flag) {
		AppLandModeManager.getInstance().startSearchMainFragment(context,public_flag);
	}

   @Override
    public void startSearchMainFragmentForText(Activity context,boolean public_flag,  String text) {
        // Uses the manager's longer overload, passing 0 and null for the middle arguments and the
        // text last.
        AppLandModeManager.getInstance().startSearchMainFragment(context,public_flag,0,null,text);
    }

	@Override
	public void startTextPreView(Activity context,UIMessage uiMessage) {
		// The manager receives null as the chat target here; the overload below passes a real one
		// through.
		AppLandModeManager.getInstance().startTextPreview(context,null,uiMessage);
	}

	@Override
	public void startTextPreView(Activity context,ChatTarget target,UIMessage uiMessage) {
		AppLandModeManager.getInstance().startTextPreview(context,target,uiMessage);
	}

	@Override
	public void startRichPreview(Activity context, RichPreviewParam para) {
		AppLandModeManager.getInstance().startRichPreview(context,para);
	}

    @Override
    public void startWebView(Activity context, String url) {
        // Only the url key is set; the longer overload below also sets title and the
        // IS_USER_OUT_TITLE flag in the same kind of Bundle.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        AppLandModeManager.getInstance().startWebViewFragment(context, bundle);
    }

    @Override
    public void startWebView(Activity context, String url, String title, boolean isUserOutTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putBoolean("IS_USER_OUT_TITLE", isUserOutTitle);
        AppLandModeManager.getInstance().startWebViewFragment(context, bundle);
    }

    @Override
    public void startWebViewForResult(
            Activity context, Bundle bundle, AppFragmentInterfaceManager.IFragmentInterface callback
    ) {
        // The caller's callback is wrapped rather than passed directly, so a null callback simply
        // drops the result instead of being invoked.
        AppLandModeManager.getInstance()
                          .startWebViewFragmentForResult(
                                  context, bundle, new AppFragmentInterfaceManager.IFragmentInterface() {
                              @Override
                              public void onFragmentResult(Bundle bundle) {
                                  if (callback != null) {
                                      callback.onFragmentResult(bundle);
                                  }
                              }
                          }
                          );
    }

    @Override
    public void startWebViewForAllResult(
            Activity context, Bundle bundle, AppFragmentInterfaceManager.IFragmentInterface callback
    ) {
        // Same null-checked wrapping as startWebViewForResult, but through the manager's
        // all-result entry point.
        AppLandModeManager.getInstance()
                          .startWebViewFragmentForAllResult(
                                  context, bundle, new AppFragmentInterfaceManager.IFragmentInterface() {
                              @Override
                              public void onFragmentResult(Bundle bundle) {
                                  if (callback != null) {
                                      callback.onFragmentResult(bundle);
                                  }
                              }
                          }
                          );
    }

    @Override
    public boolean isOpenMultiTenant() {
        // Any exception while reading the chat info, such as a null anywhere along the
        // getMsgInfoData().chatInfo chain, is printed and reported as false. Callers therefore see
        // multi-team as off whenever the data is unavailable.
        try {
            return CommonRequestHelper.getHelper().getMsgInfoData().chatInfo.isMultiTeam();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isActivityMode(Activity activity) {
        return AppLandModeManager.getInstance().isActivityMode(activity);
    }

    @Override
    public void startEmojiReplyListView(
            Activity context, String chatId, String msgId,
            EmojiReplyMsgSource source
    ) {
        AppLandModeManager.getInstance().startEmojiReplyList(context, chatId, msgId, source);
    }

	@Override
	public void refreshOtherAllUnreadCount() {
        // Goes to SwitchTeamHelper rather than the mode manager, and needs no chat argument.
        SwitchTeamHelper.getInstance().refreshAllUnreadCount();
    }

    @Override
    public void startChatVerificationView(Activity context, User targetEntity, Group groupInfo, String str) {
        AppLandModeManager.getInstance().startChatVerificationView(context, targetEntity, groupInfo, str);
    }

    @Override
    public void startExpressionManagerView(Activity context) {
        AppLandModeManager.getInstance().startExpressionManager(context);
    }

	@Override
    public void startPersonCardView(Activity activity, String dataSrc, String uid) {
        // The argument order differs here: the helper takes the data source and uid first and the
        // activity last.
        OfflineAppHelper.openCard(dataSrc, uid, activity);
    }

    @Override
    public void previewImageClick(
            Activity activity, ChatTarget chatTarget, String fileId, UIMessage uiMessage
    ) {
        // Builds a one-item gallery so the click handler shows only this image. A new message of
        // type 2 takes its id, sender, anonymous flag, time, sourceStr, third and weaOaId from
        // uiMessage but uses the given fileId, and index 0 selects it.
        final MessageClickHandler handler = new MessageClickHandler(activity, chatTarget);
        final List<UIMessage> imgList = new ArrayList<>();
        final UIMessage curMessage = new UIMessage();

        // image message
        curMessage.messageType = 2;
        curMessage.id = uiMessage.id;
        curMessage.fileId = fileId;
        curMessage.sender = uiMessage.sender;
        curMessage.anonymous = uiMessage.anonymous;
        curMessage.time = uiMessage.time;
        curMessage.sourceStr = uiMessage.sourceStr;
        curMessage.third = uiMessage.third;
        curMessage.weaOaId = uiMessage.weaOaId;
        imgList.add(curMessage);
        handler.onImageClick(imgList, 0, curMessage.fileId);
    }

    @Override
    public void gotoAuthSecretChatToken(Activity activity, ChatTarget teamChat, ResultCallback callback) {
        SecretChatAuthManager.getInstance().authOpenSecretChat(activity,teamChat,callback);
    }


    @Override
    public void startConversationRelGroupList(Activity context, ChatTarget chatTarget) {
        AppLandModeManager.getInstance().startConversationRelGroupList(context, chatTarget);
    }

    @Override
    public void startWebViewContainerFragment(Activity context, Bundle bundle) {
        AppLandModeManager.getInstance().startWebViewContainerFragment(context, bundle);
    }

    @Override
    public void startSelectUser(
            Activity context, int select_type, boolean isMulti, SelectChatHistoryParam selectChatHistoryParam,
            ArrayList<String> preSelectUserId, ArrayList<String> forbitList, UserCallBack callback
    ) {
        // The first argument is fixed at 7, and the caller's select_type is passed further along.
        // The group member limit is passed only when it is positive; a limit of 0 becomes -1.
        // Selected users go straight to the caller's UserCallBack.
        SelectUserHelper.selectUser(
                7, isMulti, null, context, selectChatHistoryParam,
                ChatInfoUtils.getGroupInfoMemberLimit() > 0 ? ChatInfoUtils.getGroupInfoMemberLimit() : -1, select_type,
                preSelectUserId, forbitList, new SelectUserHelper.SelectUserCallback() {
                    @Override
                    public void onSelectCallback(HashSet<User> uses) {
                        callback.onSelectCallback(uses);
                    }
                }
        );
    }


    @Override
    public void startEditGroupNumber(
            Activity context,
            GroupInfo groupInfo,
            int mouderVviewHegh,
            boolean isHaveBtn,
            Map<GroupMember, Boolean> mMemberIsHasAnni,
            boolean isFromBtn
    ){
        // Every argument, including the member map and the isFromBtn flag, is handed to the
        // manager unchanged.
        AppLandModeManager.getInstance().startEditGroupNumber(context, groupInfo, mouderVviewHegh, isHaveBtn, mMemberIsHasAnni,isFromBtn);
    }
}
