/*
 * Opens the app's chat, search, preview, web and settings screens from one singleton. Most public
 * methods pack their inputs into a Bundle through args and put, then call startScreen. startScreen
 * resolves a class name at runtime, then starts an activity with the Bundle as extras or builds a
 * fragment with it as arguments and hands that fragment to AppFragmentInterfaceManager. The choice
 * follows the class's own type, not the screen mode. Only the web-page and location-picker methods
 * consult isActivityMode. Conversations are started through intents from WeaverIM, and the text
 * reader always opens ContainerActivity.
 */
package com.zalmevel.app.businesskit.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
import com.zalmevel.app.businesskit.module.lbs.SelectLocationParams;
import com.zalmevel.app.businesskit.module.message.model.ForwardMsgParam;
import com.zalmevel.app.imkit.ContainerActivity;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.constants.SearchMessageType;
import com.zalmevel.app.imkit.fragment.EditGroupNumberFragment;
import com.zalmevel.app.imkit.fragment.TextPreviewFragment;
import com.zalmevel.app.imkit.model.RichPreviewParam;
import com.zalmevel.app.imlib.callback.result.ExtInfo;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.EmojiReplyMsgSource;
import com.zalmevel.app.imlib.model.Group;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.task.Callback;
import com.zalmevel.app.web.WebViewFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the app's screens. On a wide landscape screen (split mode) pages are shown as fragments
 * over the current activity; otherwise each page is its own activity.
 * Screens that are looked up by class name open once that class is present.
 */
public class AppLandModeManager {

    /**
     * Log tag for every failure startScreen and put report.
     */
    private static final String TAG = "AppLandModeManager";

    /**
     * Prefix of the screens named by string below. Each is resolved with Class.forName only when
     * opened, so a name whose class is absent at runtime is logged and nothing opens.
     */
    private static final String PKG = "com.zalmevel.app.businesskit.";
    /**
     * Named by string, so the web pages that startScreen opens by name fail quietly (logged) if
     * this activity class is absent.
     */
    private static final String WEB_VIEW_ACTIVITY = "com.zalmevel.app.web.WebViewActivity";
    private static final String SEARCH_MESSAGE_MAIN = PKG + "search.fragment.SearchMessageMainFragment";
    private static final String SEARCH_CHAT_HISTORY = PKG + "search.fragment.SearchChatHistoryFragment";
    private static final String TYPED_MESSAGE = PKG + "search.fragment.TypedMessageFragment";
    private static final String SEARCH_MAIN = PKG + "search.fragment.SearchMainFragment";
    private static final String SEARCH_MORE = PKG + "search.fragment.SearchMoreFragment";
    private static final String TOPIC_GROUP_LIST = PKG + "module.message.topic.AssociatedTopicGroupListFragment";
    private static final String TOPIC_DETAIL = PKG + "module.message.topic.TopicDetailFragment";
    private static final String REL_GROUP_LIST = PKG + "module.message.topic.ConversationRelGroupListFragment";
    private static final String EMOJI_REPLY_LIST = PKG + "module.message.ui.fragment.EmojiReplyListFragment";
    private static final String CHAT_VERIFICATION = PKG + "module.message.ui.fragment.ChatVerificationFragment";
    private static final String EXPRESSION_MANAGER = PKG + "module.message.ui.fragment.ExpressionManagerFragment";
    /**
     * Built from a class literal, so this name always resolves and follows a rename of the class.
     */
    private static final String EDIT_GROUP_NUMBER = EditGroupNumberFragment.class.getName();
    private static final String GROUP_SHARE_MSG = PKG + "module.message.ui.fragment.GroupShareMsgFragment";
    private static final String GROUP_CARD = PKG + "module.message.ui.fragment.GroupCardFragment";
    private static final String SINGLE_CHAT_INFO = PKG + "module.message.ui.fragment.SingleChatInfoFragment";
    private static final String GROUP_CHAT_INFO = PKG + "module.message.ui.fragment.GroupChatInfoFragment";
    private static final String SELECT_CONVERSATION = PKG + "module.message.conversation.MessageForwardContainerFragment";
    private static final String TOP_CONVERSATION = PKG + "module.message.ui.fragment.TopConversationFragment";
    private static final String NETWORK_DIAGNOSTICS = PKG + "module.me.ui.fragment.NetworkDiagnosticsFragment";
    private static final String ADD_MSG_WATCH = PKG + "module.message.ui.fragment.AddMsgWatchFragment";
    private static final String GROUP_MARK_DETAIL = PKG + "module.message.ui.fragment.GroupMarkDetailFragment";

    /**
     * Public bundle keys, so callers that build their own web or chat bundles can use the same
     * names these methods write.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CHAT_TARGET = "chatTarget";

    /**
     * Private, so getInstance is the only way to get an object; the class holds no per-instance
     * state.
     */
    private AppLandModeManager() {
    }

    /**
     * The holder class is initialised on the first call only, and the JVM's class-initialisation
     * lock makes that creation happen once even across threads.
     */
    public static AppLandModeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final AppLandModeManager INSTANCE = new AppLandModeManager();
    }

    /** True when pages open as activities; false on a wide landscape screen (split mode). */
    public boolean isActivityMode(Activity activity) {
        // With no activity there is no configuration to read, so the default is activity mode.
        if (activity == null) {
            return true;
        }
        Configuration config = activity.getResources().getConfiguration();
        // smallestScreenWidthDp is the shorter side in dp, whatever the orientation. A 720dp
        // tablet held landscape gives false (split mode); the same tablet upright, or a 400dp
        // phone turned landscape, gives true.
        return !(config.orientation == Configuration.ORIENTATION_LANDSCAPE && config.smallestScreenWidthDp >= 600);
    }

    // ---------------------------------------------------------------- conversations

    public void startConversation(Activity context, ChatTarget chatTarget) {
        if (context == null || chatTarget == null) {
            return;
        }
        // Opening the chat is left wholly to WeaverIM; this overload only drops null input.
        WeaverIM.startConversation(context, chatTarget);
    }

    public void startConversation(Activity context, ConversationItem item, Bundle extras) {
        if (context == null || item == null || item.chatTarget == null) {
            return;
        }
        // The item's title and the caller's extras go in the positional slots; the trailing null
        // means no message to jump to.
        Intent intent = WeaverIM.startConversationIntent(context, item.chatTarget, item.title, extras,
                null, null, false, null);
        // A null intent from WeaverIM means the chat cannot be opened, so nothing is started.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public void jumpConversationByMsgId(Activity context, ChatTarget chatTarget, String msgId) {
        if (context == null || chatTarget == null) {
            return;
        }
        // The same intent builder as above, with msgId in the last slot so the chat opens at that
        // message.
        Intent intent = WeaverIM.startConversationIntent(context, chatTarget, null, null, null, null, false, msgId);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public void startSingleChatInfo(Activity context, ChatTarget chatTarget) {
        // A null chatTarget is skipped by put, so the screen still opens but without the
        // chatTarget key.
        startScreen(context, SINGLE_CHAT_INFO, args(KEY_CHAT_TARGET, chatTarget), null);
    }

    public void startGroupChatInfo(Activity context, ChatTarget chatTarget) {
        startScreen(context, GROUP_CHAT_INFO, args(KEY_CHAT_TARGET, chatTarget), null);
    }

    /** Group info with the chat's count of unread mentions of the user. */
    public void startGroupChatInfo(Activity context, ChatTarget chatTarget, int reminder) {
        // The reminder is added after args, so the bundle always holds it even when chatTarget is
        // null.
        Bundle b = args(KEY_CHAT_TARGET, chatTarget);
        b.putInt("reminder", reminder);
        startScreen(context, GROUP_CHAT_INFO, b, null);
    }

    /** The page of a group's type mark (gt_id) with the group's extra data. */
    public void startGroupMarkDetail(Activity context, long groupId, String gtId, ExtInfo ext) {
        // ext goes through put, so an ExtInfo that is neither Parcelable nor Serializable is
        // logged and left out while the page still opens.
        Bundle b = args("ext", ext);
        b.putLong("groupId", groupId);
        b.putString("gtId", gtId);
        startScreen(context, GROUP_MARK_DETAIL, b, null);
    }

    public void startGroupCard(Activity context, Object groupInfo) {
        // groupInfo is typed Object, so put decides at runtime whether it can be passed; any other
        // type is logged and dropped.
        startScreen(context, GROUP_CARD, args("groupInfo", groupInfo), null);
    }

    public void startGroupShareMsg(Activity context, UIMessage uiMessage, String title, boolean isInSecretGroup) {
        Bundle b = args("uiMessage", uiMessage);
        b.putString(KEY_TITLE, title);
        b.putBoolean("isInSecretGroup", isInSecretGroup);
        startScreen(context, GROUP_SHARE_MSG, b, null);
    }

    public void startSelectConversation(Activity context, ForwardMsgParam param) {
        startScreen(context, SELECT_CONVERSATION, args("forwardMsgParam", param), null);
    }

    public void startTopConversationFragment(Activity context) {
        // No arguments: the fragment gets an empty Bundle and an activity gets no extras.
        startScreen(context, TOP_CONVERSATION, new Bundle(), null);
    }

    public void startConversationRelGroupList(Activity context, ChatTarget chatTarget) {
        startScreen(context, REL_GROUP_LIST, args(KEY_CHAT_TARGET, chatTarget), null);
    }

    public void startAssociatedTopicGroupList(Activity context, ChatTarget chatTarget, UIMessage uiMessage) {
        // Defaults to a chat outside a secret group.
        startAssociatedTopicGroupList(context, chatTarget, uiMessage, false);
    }

    public void startAssociatedTopicGroupList(Activity context, ChatTarget chatTarget, UIMessage uiMessage, boolean isInSecretGroup) {
        Bundle b = args(KEY_CHAT_TARGET, chatTarget);
        put(b, "uiMessage", uiMessage);
        b.putBoolean("isInSecretGroup", isInSecretGroup);
        startScreen(context, TOPIC_GROUP_LIST, b, null);
    }

    public void startTopicDetail(Activity context, ChatTarget chatTarget) {
        startScreen(context, TOPIC_DETAIL, args(KEY_CHAT_TARGET, chatTarget), null);
    }

    public void startEmojiReplyList(Activity context, String chatId, String msgId, EmojiReplyMsgSource source) {
        Bundle b = args("source", source);
        b.putString("chatId", chatId);
        b.putString("msgId", msgId);
        startScreen(context, EMOJI_REPLY_LIST, b, null);
    }

    public void startChatVerificationView(Activity context, User targetEntity, Group groupInfo, String str) {
        Bundle b = args("targetEntity", targetEntity);
        put(b, "groupInfo", groupInfo);
        b.putString("str", str);
        startScreen(context, CHAT_VERIFICATION, b, null);
    }

    public void startExpressionManager(Activity context) {
        startScreen(context, EXPRESSION_MANAGER, new Bundle(), null);
    }

    public void startEditGroupNumber(Activity context, GroupInfo groupInfo, int viewHeight, boolean isHaveBtn,
                                     Map<GroupMember, Boolean> memberIsHasAnni, boolean isFromBtn) {
        Bundle b = args("groupInfo", groupInfo);
        b.putInt("viewHeight", viewHeight);
        b.putBoolean("isHaveBtn", isHaveBtn);
        b.putBoolean("isFromBtn", isFromBtn);
        if (memberIsHasAnni != null) {
            // Copied into a HashMap so the stored value is a Serializable type whatever Map the
            // caller passed. The copy is shallow, so later changes to the caller's map do not
            // reach the bundle.
            b.putSerializable("memberIsHasAnni", new HashMap<>(memberIsHasAnni));
        }
        startScreen(context, EDIT_GROUP_NUMBER, b, null);
    }

    /** Hands watching the given messages to the web flow, over the current activity. */
    public void startAddMsgWatchByHtml(ChatTarget chatTarget, List<UIMessage> messages) {
        Bundle b = args(KEY_CHAT_TARGET, chatTarget);
        if (messages != null) {
            // Copied into an ArrayList for the same reason as the map above.
            b.putSerializable("messages", new ArrayList<>(messages));
        }
        // There is no Activity parameter, so the current foreground activity is the host; when
        // there is none, startScreen returns without opening anything.
        startScreen(AppActivityManager.getInstance().getCurrentActivity(), ADD_MSG_WATCH, b, null);
    }

    // ---------------------------------------------------------------- search and preview

    public void startSearchMessageMain(Activity context, ChatTarget chatTarget) {
        startScreen(context, SEARCH_MESSAGE_MAIN, args(KEY_CHAT_TARGET, chatTarget), null);
    }

    /** The chat's message search limited to one sender (from the message msgId on; bySender: only theirs). */
    public void startSearchMessageMain(Activity context, ChatTarget chatTarget, String msgId, UserInfo sender,
                                       boolean bySender) {
        // The chatTarget is put first; msgId, sender and bySender are added on top in the same
        // Bundle.
        Bundle b = args(KEY_CHAT_TARGET, chatTarget);
        b.putString("msgId", msgId);
        put(b, "sender", sender);
        b.putBoolean("bySender", bySender);
        startScreen(context, SEARCH_MESSAGE_MAIN, b, null);
    }

    /** Opens the in-chat message search; the message the user picks comes back through {@code callback}. */
    public void startSearchMessageMainForResult(Activity context, ChatTarget chatTarget, Callback<UIMessage> callback) {
        Bundle b = args(KEY_CHAT_TARGET, chatTarget);
        // The forResult flag is the only thing that separates this Bundle from the plain search.
        b.putBoolean("forResult", true);
        // The callback reaches only the fragment branch of startScreen; if the class resolved to
        // an activity, no result would come back.
        startScreen(context, SEARCH_MESSAGE_MAIN, b, bundle -> {
            if (callback != null && bundle != null) {
                Object msg = bundle.get("uiMessage");
                // A result without a UIMessage under "uiMessage" is ignored, so the callback is
                // never called with null.
                if (msg instanceof UIMessage) {
                    callback.onCallback((UIMessage) msg);
                }
            }
        });
    }

    public void startSearchChatHistory(Activity context, ChatTarget chatTarget, CharSequence searchStr) {
        Bundle b = args(KEY_CHAT_TARGET, chatTarget);
        b.putCharSequence("searchStr", searchStr);
        startScreen(context, SEARCH_CHAT_HISTORY, b, null);
    }

    public void startTypedMessage(Activity context, ChatTarget chatTarget, SearchMessageType type) {
        Bundle b = args(KEY_CHAT_TARGET, chatTarget);
        put(b, "type", type);
        startScreen(context, TYPED_MESSAGE, b, null);
    }

    public void startSearchMainFragment(Activity context, boolean publicFlag) {
        // Defaults: type 0, no extra arguments and no search text.
        startSearchMainFragment(context, publicFlag, 0, null, null);
    }

    public void startSearchMainFragment(Activity context, boolean publicFlag, int type, Bundle extras, String text) {
        // Copying keeps the caller's Bundle unchanged. Keys written below override the same keys
        // in extras: extras with "type"=3 and type 0 open the page with 0.
        Bundle b = extras == null ? new Bundle() : new Bundle(extras);
        b.putBoolean("public_flag", publicFlag);
        b.putInt("type", type);
        b.putString("text", text);
        startScreen(context, SEARCH_MAIN, b, null);
    }

    public void startSearchMoreFragment(Activity context, String keyword, String tagId, String tagName,
                                        boolean flag1, boolean flag2, boolean flag3, int type, Bundle extras) {
        // Same copy rule: the keyword, tag, flags and type passed here override any same-named
        // keys in extras.
        Bundle b = extras == null ? new Bundle() : new Bundle(extras);
        b.putString("keyword", keyword);
        b.putString("tagId", tagId);
        b.putString("tagName", tagName);
        b.putBoolean("flag1", flag1);
        b.putBoolean("flag2", flag2);
        b.putBoolean("flag3", flag3);
        b.putInt("type", type);
        startScreen(context, SEARCH_MORE, b, null);
    }

    public void startTextPreview(Activity context, ChatTarget chatTarget, UIMessage uiMessage) {
        // The fragment is built only for its arguments; those arguments become the extras of
        // ContainerActivity and the fragment object is not shown.
        startTextPreviewPage(context, TextPreviewFragment.newInstance(context, chatTarget, uiMessage).getArguments());
    }

    public void startRichPreview(Activity context, RichPreviewParam param) {
        startTextPreviewPage(context, TextPreviewFragment.newInstance(param).getArguments());
    }

    /** The full-screen reader in a page of its own (a tap on it closes the page). */
    private void startTextPreviewPage(Activity context, Bundle args) {
        if (context != null) {
            // The preview always opens as an activity, even in split mode; EXTRA_TYPE tells
            // ContainerActivity which page to show.
            context.startActivity(new Intent(context, ContainerActivity.class)
                    .putExtra(ContainerActivity.EXTRA_TYPE, ContainerActivity.TYPE_TEXT_PREVIEW).putExtras(args));
        }
    }

    public void startNetworkDiagnostics(Activity context, int fromType, String host) {
        Bundle b = new Bundle();
        b.putInt("fromType", fromType);
        // The host to diagnose travels under the url key.
        b.putString(KEY_URL, host);
        startScreen(context, NETWORK_DIAGNOSTICS, b, null);
    }

    /**
     * Opens the location picker: as an activity through {@code launcher} (its result goes to the
     * launcher's callback), or in split mode as {@code fragment} over the page, whose result
     * Bundle ({@code EXTRA_RESULT}) goes to {@code callback}.
     */
    public void startSelectLocation(Activity context, ActivityResultLauncher<SelectLocationParams> launcher,
                                    Fragment fragment, AppFragmentInterfaceManager.IFragmentInterface callback) {
        if (context == null) {
            return;
        }
        // Activity mode with a launcher uses the launcher, and so does split mode when no fragment
        // is given. For example, split mode with a fragment shows the fragment. Activity mode
        // without a launcher but with a fragment also falls to the fragment branch. With neither,
        // nothing opens.
        if ((isActivityMode(context) || fragment == null) && launcher != null) {
            launcher.launch(new SelectLocationParams());
        } else if (fragment != null) {
            AppFragmentInterfaceManager.getInstance().startFragmentForResult(context, fragment, callback);
        }
    }

    // ---------------------------------------------------------------- web pages

    public void startWebViewFragment(Activity context, Bundle bundle) {
        if (context == null || bundle == null) {
            return;
        }
        // In activity mode the web activity is resolved by name through startScreen; in split mode
        // a WebViewFragment is shown with no result callback.
        if (isActivityMode(context)) {
            startScreen(context, WEB_VIEW_ACTIVITY, bundle, null);
        } else {
            AppFragmentInterfaceManager.getInstance().startFragmentForResult(context, WebViewFragment.newInstance(bundle), null);
        }
    }

    /** Opens the web page as a fragment whose result comes back through {@code callback}. */
    public void startWebViewFragmentForResult(Activity context, Bundle bundle, AppFragmentInterfaceManager.IFragmentInterface callback) {
        if (context == null || bundle == null) {
            return;
        }
        // This always opens as a fragment, whatever the screen mode, because only the fragment
        // path carries a callback.
        AppFragmentInterfaceManager.getInstance().startFragmentForResult(context, WebViewFragment.newInstance(bundle), callback);
    }

    /** Like {@link #startWebViewFragmentForResult}, with the page asked to return every result it posts. */
    public void startWebViewFragmentForResult2(Activity context, Bundle bundle, AppFragmentInterfaceManager.IFragmentInterface callback) {
        // Same behaviour as startWebViewFragmentForAllResult; it only forwards.
        startWebViewFragmentForAllResult(context, bundle, callback);
    }

    public void startWebViewFragmentForAllResult(Activity context, Bundle bundle, AppFragmentInterfaceManager.IFragmentInterface callback) {
        if (bundle == null) {
            return;
        }
        // The flag is written into the caller's own Bundle, not a copy, so that Bundle keeps it
        // afterwards. A null context is caught by the method called next.
        bundle.putBoolean("isAllResult", true);
        startWebViewFragmentForResult(context, bundle, callback);
    }

    /** Web page in its own container (title bar from {@code bundle}). */
    public void startWebViewContainerFragment(Activity context, Bundle bundle) {
        if (context == null || bundle == null) {
            return;
        }
        // This always goes through startScreen by name, so it opens as the web activity even in
        // split mode.
        startScreen(context, WEB_VIEW_ACTIVITY, bundle, null);
    }

    public void startWebViewContainerFragment(Activity context, String url, String title, boolean isUseOutTitle) {
        Bundle b = new Bundle();
        b.putString(KEY_URL, url);
        b.putString(KEY_TITLE, title);
        // The title flag is stored under the key as spelled here, which the opened page has to
        // read.
        b.putBoolean("IS_USER_OUT_TITLE", isUseOutTitle);
        startWebViewContainerFragment(context, b);
    }

    /** Opens a page bundled in the app's assets (local H5); a callback receives the page's result. */
    public void startImLocalH5(Activity context, String url, String title, AppFragmentInterfaceManager.IFragmentInterface callback) {
        // Without a url there is no page to load, so nothing opens.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Bundle b = new Bundle();
        b.putString(KEY_URL, url);
        b.putString(KEY_TITLE, title);
        b.putBoolean("IS_OPEN_H5", true);
        // With a callback the page always opens as a fragment; without one, the screen mode picks
        // activity or fragment.
        if (callback != null) {
            startWebViewFragmentForResult(context, b, callback);
        } else {
            startWebViewFragment(context, b);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Bundle args(String key, Object value) {
        // A Bundle is returned even when the value is null or cannot be passed, so callers can
        // always add more keys to it.
        Bundle b = new Bundle();
        put(b, key, value);
        return b;
    }

    private static void put(Bundle b, String key, Object value) {
        // Parcelable is tried first, so a type that implements both interfaces is stored as
        // Parcelable.
        if (value instanceof Parcelable) {
            b.putParcelable(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            b.putSerializable(key, (Serializable) value);
        } else if (value != null) {
            AppLog.e(TAG, "cannot pass " + key + ": " + value.getClass().getName());
        }
    }

    /**
     * Opens the screen named {@code className}: an activity is started with {@code args} as extras,
     * a fragment is shown over {@code context} with {@code args} as arguments.
     */
    private void startScreen(Activity context, String className, Bundle args,
                             AppFragmentInterfaceManager.IFragmentInterface callback) {
        // Every screen needs a host activity; without one the call does nothing.
        if (context == null) {
            return;
        }
        Class<?> cls;
        try {
            // A missing class is logged and nothing opens. Class.forName also runs the class's
            // static initialisation on first use.
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            AppLog.e(TAG, "screen not available: " + className);
            return;
        }
        try {
            // Activities take the arguments as intent extras; the callback is not used on this
            // path.
            if (Activity.class.isAssignableFrom(cls)) {
                Intent intent = new Intent(context, cls);
                intent.putExtras(args);
                context.startActivity(intent);
            } else if (Fragment.class.isAssignableFrom(cls)) {
                // The fragment needs a no-argument constructor. If it is missing, not accessible,
                // or throws, a ReflectiveOperationException ends in the catch below and nothing is
                // shown.
                Fragment fragment = (Fragment) cls.getDeclaredConstructor().newInstance();
                fragment.setArguments(args);
                // The fragment and callback are handed over together; the callback may be null.
                AppFragmentInterfaceManager.getInstance().startFragmentForResult(context, fragment, callback);
            } else {
                // A class that is neither an Activity nor a Fragment is logged and not opened.
                AppLog.e(TAG, "not a screen: " + className);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures are logged with the class name, so the caller returns normally
            // and gets no error.
            AppLog.e(TAG, "cannot open " + className + ": " + e);
        }
    }
}
