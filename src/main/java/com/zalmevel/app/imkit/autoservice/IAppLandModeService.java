/*
 * Declares the screens and queries that the chat kit asks the host app for. ConversationFragment
 * gets an implementation through EmobileServiceLoader.load, checks both the service and its
 * activity for null, and only then calls it, as it does for the sticker manager screen. Most
 * methods take the Activity to open from, while startMessageResultView takes a Fragment and a
 * container view id instead.
 */
package com.zalmevel.app.imkit.autoservice;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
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
import java.util.Map;

/**
 * Screens of the app that the IM kit opens (implemented by the business layer, loaded through
 * EmobileServiceLoader). Each opens as an activity on phones or in the side pane on pads.
 */
public interface IAppLandModeService {

    void startSearchMessageMain(Activity context, ChatTarget chatTarget);

    void startSearchChatHistory(Activity context, ChatTarget chatTarget, CharSequence searchStr);

    void startTypedMessage(Activity context, ChatTarget chatTarget, SearchMessageType type);

    /**
     * Unlike the other start methods, this one is handed a Fragment and the id of a container view
     * rather than an Activity, along with the search parameters.
     */
    void startMessageResultView(Fragment fragmentCallback, ChatTarget chatTarget, MsgAdvanceParam param, int containerID);

    void startConversation(Activity context, ChatTarget chatTarget);

    void jumpConversationByMsgId(Activity context, ChatTarget chatTarget, String msgId);

    void startAssociatedTopicGroupList(Activity context, ChatTarget chatTarget, UIMessage uiMessage, boolean isInSecretGroup);

    void startTopicDetailFragment(Activity context, ChatTarget chat);

    void startSearchMainFragment(Activity context, boolean public_flag);

    void startSearchMainFragmentForText(Activity context, boolean public_flag, String text);

    void startTextPreView(Activity context, UIMessage uiMessage);

    /**
     * Overload of the text preview that also passes the chat the message belongs to.
     */
    void startTextPreView(Activity context, ChatTarget target, UIMessage uiMessage);

    void startRichPreview(Activity context, RichPreviewParam para);

    void startWebView(Activity context, String url);

    void startWebView(Activity context, String url, String title, boolean isUserOutTitle);

    /**
     * Both for-result web views report back through the given IFragmentInterface callback rather
     * than through an activity result.
     */
    void startWebViewForResult(Activity context, Bundle bundle, AppFragmentInterfaceManager.IFragmentInterface callback);

    void startWebViewForAllResult(Activity context, Bundle bundle, AppFragmentInterfaceManager.IFragmentInterface callback);

    /**
     * These two are queries rather than screens: they return a flag and open nothing.
     */
    boolean isOpenMultiTenant();

    boolean isActivityMode(Activity activity);

    void startEmojiReplyListView(Activity context, String chatId, String msgId, EmojiReplyMsgSource source);

    void refreshOtherAllUnreadCount();

    void startChatVerificationView(Activity context, User targetEntity, Group groupInfo, String str);

    void startExpressionManagerView(Activity context);

    void startPersonCardView(Activity activity, String dataSrc, String uid);

    void previewImageClick(Activity activity, ChatTarget chatTarget, String fileId, UIMessage uiMessage);

    void gotoAuthSecretChatToken(Activity activity, ChatTarget teamChat, ResultCallback callback);

    void startConversationRelGroupList(Activity context, ChatTarget chatTarget);

    void startWebViewContainerFragment(Activity context, Bundle bundle);

    /**
     * The picked users come back through callback.onSelectCallback as a HashSet, so each user is
     * reported at most once. preSelectUserId and forbitList are passed as lists of strings.
     */
    void startSelectUser(Activity context, int select_type, boolean isMulti, SelectChatHistoryParam selectChatHistoryParam,
                         ArrayList<String> preSelectUserId, ArrayList<String> forbitList, UserCallBack callback);

    void startEditGroupNumber(Activity context, GroupInfo groupInfo, int mouderVviewHegh, boolean isHaveBtn,
                              Map<GroupMember, Boolean> mMemberIsHasAnni, boolean isFromBtn);
}
