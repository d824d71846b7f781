package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.theme.ThemeUtils;
import com.zalmevel.app.imkit.constants.IntentActions;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.utils.DingExcludedUserManager;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.User;
import java.util.ArrayList;
import java.util.List;

public class ConversationContainerFragment extends PBaseFragment implements ConversationBehaviorListener, OnGalleryClick, ViewPager.OnPageChangeListener, GetCallMemberProvider, PopupMenuAdapter, ConnectionStatusListener {
    public static String EXTRA_SELECTED_MSG = "EXTRA_SELECTED_MSG";
    public static String EXTRA_SELECT_MSG_RESULT_TYPE = "EXTRA_SELECT_MSG_RESULT_TYPE";
    private ChatTarget chatTarget;
    private ConversationType conversationType;
    private String fromWhere;
    private String groupRemark;
    private OnClickReplyListener mOnClickReplyListener;
    private String mTempTitle;
    public ConversationFragment conversationFragment =  null;
    private GroupInfo mGroupInfo = new GroupInfo();
    private final ArrayList<Fragment> fragmentList = new ArrayList<>();
    private final ArrayList<String> titleList = new ArrayList<>();
    private ImageView ivDisturb;

    /**
     * Returns the selected messages and result type to the caller, then closes; in activity mode
     * through the activity result, otherwise through the fragment result manager.
     */
    private void finishJsSelectMsgs(ArrayList<UIMessage> list, int selectMsgResultType) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SELECT_MSG_RESULT_TYPE, selectMsgResultType);
        bundle.putParcelableArrayList(EXTRA_SELECTED_MSG, list);
        if (this.mIsActivityMode) {
            Intent intent = new Intent();
            intent.putExtras(bundle);
            if (getActivity() != null) {
                // -1 is Activity.RESULT_OK; with no attached activity the result is dropped but
                // finish still runs.
                getActivity().setResult(-1, intent);
            }
        } else {
            AppFragmentInterfaceManager.getInstance().setFragmentResult(this, bundle);
        }
        finish();
    }

    /**
     * Pages and titles are looked up by the same position, so both lists must stay the same
     * length; the count comes from the fragment list alone.
     */
    private static class WechatMainAdapter extends FragmentPagerAdapter {
        private ArrayList<String> titleList;
        private ArrayList<Fragment> fragmentList;

        private WechatMainAdapter(FragmentManager fragmentManager, ArrayList<String> titleList, ArrayList<Fragment> fragmentList) {
            super(fragmentManager);
            // The lists are kept by reference, so changes made through the fragment's own lists
            // show up in the adapter.
            this.titleList = titleList;
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return this.fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titleList.get(position);
        }
    }

    @Override
    public boolean isShowBurnTimerView(UIMessage message, ConversationType type) {
        return false;
    }

    @Override
    public void onMessageBlocked(UIMessage message) {
    }

    @Override
    public void onMessageRevoke(UIMessage message) {
    }

    @Override
    public void onTextInputChanged(Editable editable) {
    }

    @Override
    public void onMessageSend(UIMessage message) {
    }

    @Override
    public void onMessageForward(UIMessage message, List<ChatTarget> list) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public interface OnBackListener {
        void onBack();
    }

    public interface OnClickReplyListener {
        void onReplyOrRef(UIMessage message, boolean isReply);
    }

    public interface SelectMsgCallback {
        void onSelectMsgCallback(List<UIMessage> messages, int resultType);
    }

    /** Reacts to group, chat and permission broadcasts for the current conversation. */
    private class InnerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch matches one action string; an intent carrying none of these actions
            // falls through every branch and does nothing.
            if ("ACTION_FRESH_GROUP_SHARE".equals(intent.getAction())) {
                long longExtra = intent.getLongExtra("EXTRA_GROUP_ID", 0L);
                int intExtra = intent.getIntExtra("EXTRA_GROUP_SHARE_TYEP", 0);
                // Only group conversations react, and only when the broadcast group id matches
                // this chat and the share type is 13; a missing group id reads as 0 and a missing
                // type as 0, so neither matches a real group.
                if (ConversationContainerFragment.this.conversationType == ConversationType.GROUP && ConversationContainerFragment.this.chatTarget.getGroupId() == longExtra && intExtra == 13) {
                    // A missing status extra reads as -1, so only an explicit 1 shows the secret
                    // icon; any other value hides it.
                    if (intent.getIntExtra("EXTRA_GROUP_SHARE_STATUS", -1) == 1) {
                        ConversationContainerFragment.this.getTopBar().getTopBarHelper().setChatSecretViewDrawable(ThemeUtils.getSecretChatIcon());
                    } else {
                        ConversationContainerFragment.this.getTopBar().getTopBarHelper().setChatSecretViewGone();
                    }
                    // Showing or hiding the secret icon changes the space left in the top bar, so
                    // the title width is recomputed after either case.
                    ConversationContainerFragment.this.refreshTitleMaxWidth();
                }
            } else if (IntentActions.ACTION_GROUP_INFO_CHANGED.equals(intent.getAction())) {
                ChatTarget chatTarget = (ChatTarget) intent.getParcelableExtra("EXTRA_CHAT_TARGET");
                if (chatTarget != null && chatTarget.equals(ConversationContainerFragment.this.chatTarget)) {
                    // The received target replaces the stored one only when it equals the current
                    // chat, so later reads see the updated group mask.
                    ConversationContainerFragment.this.chatTarget = chatTarget;
                    ConversationContainerFragment.this.changeGroupTag(chatTarget.getSupportGroupMask());
                }
                // The member list is reloaded for every group-info broadcast, including ones for
                // other chats or with no target.
                ConversationContainerFragment.this.getMemberList();
            } else if (IntentActions.ACTION_EXIT_CHAT_GROUP.equals(intent.getAction())) {
                // Reading the parcelable and comparing ids is wrapped so a malformed extra or an
                // unset chat target is printed and ignored instead of crashing the receiver.
                try {
                    ChatTarget exitedTarget = (ChatTarget) intent.getParcelableExtra("EXTRA_CHAT_TARGET");
                    if (exitedTarget != null && ConversationContainerFragment.this.chatTarget.getGroupId() == exitedTarget.getGroupId()) {
                        ConversationContainerFragment.this.refreshTitleTag(64, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (IntentActions.ACTION_DISTURB_CHANGED.equals(intent.getAction())) {
                ChatTarget disturbTarget = (ChatTarget) intent.getParcelableExtra("EXTRA_CHAT_TARGET");
                if (disturbTarget != null && disturbTarget.equals(ConversationContainerFragment.this.chatTarget)) {
                    boolean booleanExtra = intent.getBooleanExtra("EXTRA_PREVENT_DISTURB", false);
                    // When opened from the share confirmation dialog the disturb icon stays hidden
                    // whatever the broadcast says.
                    if (ConversationContainerFragment.this.isFromShareConfirmDialog()) {
                        ConversationContainerFragment.this.ivDisturb.setVisibility(8);
                    } else {
                        // 0 and 8 are View.VISIBLE and View.GONE; a missing flag defaults to false
                        // and hides the icon.
                        ConversationContainerFragment.this.ivDisturb.setVisibility(booleanExtra ? 0 : 8);
                    }
                }
            } else if ("com.zalmevel.app.callkit.ACTION_LACK_OVERLAY_PERMISSION".equals(intent.getAction())) {
                ConversationContainerFragment.this.showLackOverLayPermission();
            } else if (IntentActions.ACTION_GROUP_NAME_CHANGE.equals(intent.getAction())) {
                String stringExtra = intent.getStringExtra("EXTRA_NEW_GROUP_NAME");
                long groupId = intent.getLongExtra("EXTRA_GROUP_ID", 0L);
                // The rename applies only with a non-empty name, a non-zero group id, and a group
                // id equal to the loaded group info.
                if (!TextUtils.isEmpty(stringExtra) && groupId != 0 && ConversationContainerFragment.this.mGroupInfo != null && ConversationContainerFragment.this.mGroupInfo.groupId == groupId) {
                    ConversationContainerFragment.this.mTempTitle = stringExtra;
                    // The member count is shown as a suffix, e.g. memberCount 12 gives "(12)".
                    ConversationContainerFragment.this.setGroupTitle(stringExtra, "(" + ConversationContainerFragment.this.mGroupInfo.memberCount + ")");
                    ConversationContainerFragment.this.cacheGroupMemberCount(ConversationContainerFragment.this.mGroupInfo.memberCount);
                    // The message list is cleared and reloaded 600 ms later, posted on the top bar
                    // view so it runs on the UI thread; the null check covers the fragment being
                    // gone by then.
                    ConversationContainerFragment.this.getTopBar().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ConversationContainerFragment.this.conversationFragment != null) {
                                ConversationContainerFragment.this.conversationFragment.clearMessageList();
                                ConversationContainerFragment.this.conversationFragment.getMessageList();
                            }
                        }
                    }, 600);
                }
            } else if (IntentActions.ACTION_REFRESH_GROUP_REMARK.equals(intent.getAction())) {
                ChatTarget remarkTarget = (ChatTarget) intent.getParcelableExtra("EXTRA_CHAT_TARGET");
                // equals is called on the stored target, so a null target in the broadcast simply
                // fails the match.
                if (ConversationContainerFragment.this.chatTarget != null && ConversationContainerFragment.this.chatTarget.equals(remarkTarget) && ConversationContainerFragment.this.mGroupInfo != null) {
                    ConversationContainerFragment.this.groupRemark = intent.getStringExtra("EXTRA_GROUP_REMARK");
                    ConversationContainerFragment conversationContainerFragment = ConversationContainerFragment.this;
                    conversationContainerFragment.setGroupTitle(conversationContainerFragment.groupRemark, "(" + ConversationContainerFragment.this.mGroupInfo.memberCount + ")");
                }
            } else if (IntentActions.ACTION_REFRESH_GROUP_INFO.equals(intent.getAction())) {
                ConversationContainerFragment.this.refreshGroupInfo();
            } else if (IntentActions.ACTION_CHANGE_WORK_CONDITION.equals(intent.getAction()) && ConversationContainerFragment.this.conversationType != null && (ConversationContainerFragment.this.conversationType == ConversationType.PRIVATE || ConversationContainerFragment.this.conversationType == ConversationType.SECRET_PRIVATE)) {
                String cid = intent.getStringExtra("cid");
                String uid = intent.getStringExtra("uid");
                // Both cid and uid must be present and equal to the current target's before the
                // person view is refreshed.
                if (ConversationContainerFragment.this.chatTarget != null && !TextUtils.isEmpty(cid) && !TextUtils.isEmpty(uid) && cid.equals(ConversationContainerFragment.this.chatTarget.getCid()) && uid.equals(ConversationContainerFragment.this.chatTarget.getUid())) {
                    ConversationContainerFragment.this.handlePersonInfoView(new User(cid, uid));
                }
            }
        }
    }

    public void setOnClickReplyListener(OnClickReplyListener onClickReplyListener) {
        this.mOnClickReplyListener = onClickReplyListener;
    }

    /**
     * True only for a single chat whose uid is non-empty and listed in the excluded-user manager;
     * a null target gives false.
     */
    private boolean isDingExclude() {
        ChatTarget chatTarget = this.chatTarget;
        if (chatTarget == null || !chatTarget.isSingleChat() || TextUtils.isEmpty(this.chatTarget.getUid()) || !DingExcludedUserManager.getInstance().isDingExclude(this.chatTarget.getUid())) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean showFragTopBar() {
        return true;
    }

    private boolean isFromShareConfirmDialog() {
        // Compared with the constant first so a null fromWhere yields false.
        return "FROM_CONVERSATION_DIALOG_BY_SHARE".equals(this.fromWhere);
    }

    private void initRecognizerDialog() {
    }

    private void jumpWorkDynamicSearch() {
    }
}
