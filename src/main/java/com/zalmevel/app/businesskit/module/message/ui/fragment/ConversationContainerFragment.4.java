package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.flyco.roundview.RoundTextView;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.theme.ThemeUtils;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.constants.IntentActions;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.listener.onDoubleTapListener;
import com.zalmevel.app.imkit.utils.GroupTagUtils;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.CustomGroupType;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.utils.CustomGroupTypeManager;
import com.zalmevel.app.imlib.utils.GroupMemberRoleHelper;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.imlib.utils.SystemUtils;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.toast.AppToast;
import java.util.ArrayList;
import org.greenrobot.eventbus.EventBus;

public class ConversationContainerFragment extends PBaseFragment
        implements
        ConversationBehaviorListener,
        OnGalleryClick,
        ViewPager.OnPageChangeListener,
        GetCallMemberProvider,
        PopupMenuAdapter,
        ConnectionStatusListener {

    public ConversationFragment conversationFragment = null;

    /**
     * 会话类型
     */
    private ConversationType conversationType;

    private ViewPager vpMain;

    private BroadcastReceiver mReceiver;

    private boolean isRegistered;
    private LinearLayout tagLayout;
    private ImageView ivClient;
    private ImageView ivDisturb;
    private ImageView ivVideoMeeting;
    private android.widget.TextView tvAttendState;
    private android.widget.ImageView ivAttendState;
    private android.view.View attendStateLayout;
    private static final int TAG_CUSTOM_GROUP_TYPE = 268435456;
    private static final int TAG_OUT = 4;
    private static final int TAG_ENTITY = 8;
    private static final int TAG_EXITED = 64;
    private static final int TAG_DEPARTMENT = 2;
    private static final int TAG_TOPIC = 16;
    private static final int TAG_ALL = 1;
    private static final int TAG_TOPIC_ENTITY = 24;

    /**
     * 话题已结束的状态值
     */
    private static final int TOPIC_STATUS_ENDED = 2;

    private Uri mUri;
    private String mTempTitle;
    /**
     * 群资料
     */
    private GroupInfo mGroupInfo = new GroupInfo();

    /**
     * 群标对应标识
     */
    private int groupTagMask;
    /**
     * 临时存储传入的chatTarget
     */
    private ChatTarget chatTarget;

    private ImageView ivSecret;

    private final ArrayList<Fragment> fragmentList = new ArrayList<>();
    private final ArrayList<String> titleList = new ArrayList<>();

    /**
     * 群标布局是否可用
     */
    private boolean isSupportGroupMark = IMUtils.isSupportGroupMark();

    private static class WechatMainAdapter extends FragmentPagerAdapter {

        private ArrayList<String> titleList;
        private ArrayList<Fragment> fragmentList;

        private WechatMainAdapter(FragmentManager fm, ArrayList<String> titleList,
                ArrayList<Fragment> fragmentList) {
            super(fm);
            this.titleList = titleList;
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }

    /**
     * Updates one title tag bit and then rebuilds the tag views in the top bar so they match
     * groupTagMask. The mask values are single bits, so adding and removing are OR and AND-NOT.
     * For example, starting from 0, adding TAG_OUT (4) gives 4, adding TAG_TOPIC (16) gives 20,
     * and removing 4 leaves 16.
     */
    private void refreshTitleTag(int mask, boolean add) {
        // When group marks are supported, the entity tag is not tracked here, so the mask is left
        // unchanged for it.
        if (isSupportGroupMark && mask == TAG_ENTITY) {
            return;
        }
        // The external tag is only recorded when the show-out setting allows it. Otherwise the
        // call returns before the mask changes.
        if (mask == TAG_OUT && !GroupTagUtils.isShowOutOrCrossTag(false,
                ChatInfoUtils.getShowOut())) {
            return;
        }
        if (add) {
            groupTagMask |= mask;
        } else {
            groupTagMask &= ~mask;
        }
        CustomGroupType customGroupType = null;
        // mGroupInfo is initialised to an empty GroupInfo, so the lookup normally runs. When no
        // custom type matches, the first colour slot stays at its default value.
        if (mGroupInfo != null) {
            customGroupType = CustomGroupTypeManager.getInstance()
                    .getCustomGroupType(mGroupInfo.gt_id);
        }
        // The tagMask, tagText and tagColor arrays are parallel, and index i describes the same
        // tag in all three. Reordering one array without the others mismatches the text and
        // colours.
        final int[] tagMask = {TAG_CUSTOM_GROUP_TYPE, TAG_ENTITY, TAG_OUT, TAG_EXITED,
                TAG_DEPARTMENT, TAG_ALL, TAG_TOPIC};
        final String[] tagText = {CustomGroupType.getShow(customGroupType, mGroupInfo),
                IMUtils.getEntityTypeNameForShow(mGroupInfo.ext),
                LanguageUtil.getTextFromId(getActivity(), "52997", "外部"),
                LanguageUtil.getTextFromId(getActivity(), "52998", "已退出"),
                LanguageUtil.getTextFromId(getActivity(), "69393", "部门"),
                LanguageUtil.getTextFromId(getActivity(), "69392", "全员"),
                LanguageUtil.getTextFromId(getActivity(), "57260", "话题")};
        // These six ids fill indexes 1 to 6. Index 0 is reserved for the custom group type, whose
        // colour comes from the type itself.
        final int[] tagDefaultColorId = {R.color.group_tag_entity, R.color.group_tag_outer,
                R.color.group_tag_exited, R.color.group_tag_entity, R.color.group_tag_entity,
                R.color.group_tag_entity};

        int[] tagColor = new int[tagMask.length];
        if (ThemeUtils.isLightTheme()) {
            if (customGroupType != null) {
                try {
                    String color = customGroupType.getColor();
                    // Color.parseColor throws on a null or malformed value. The catch falls back
                    // to the entity colour, so the custom tag still gets a colour.
                    tagColor[0] = Color.parseColor(color);
                } catch (Exception ignored) {
                    tagColor[0] = ContextCompat.getColor(mContext, R.color.group_tag_entity);
                }
            }

            // 第一个位置留给自定义群类型的颜色
            for (int i = 0; i < tagDefaultColorId.length; i++) {
                tagColor[i + 1] = ContextCompat.getColor(mContext, tagDefaultColorId[i]);
            }
        } else {
            // In the dark theme every tag is drawn white, whatever its kind.
            for (int i = 0; i < tagColor.length; i++) {
                tagColor[i] = Color.WHITE;
            }
        }
        for (int i = 0, len = tagMask.length; i < len; i++) {
            final int position = tagMask[i];
            // An existing view for a tag is found by its Integer tag, which is set to the mask bit
            // when the view is inflated. A view is therefore reused instead of added a second
            // time.
            View child = null;
            if (tagLayout != null) {
                for (int index = 0, length = tagLayout.getChildCount(); index < length; index++) {
                    View current = tagLayout.getChildAt(index);
                    if (Integer.valueOf(position).equals(current.getTag())) {
                        child = current;
                        break;
                    }
                }
            }

            if ((groupTagMask & position) != 0) {
                if (position == TAG_CUSTOM_GROUP_TYPE) {
                    // A custom group type tag is only shown when group marks are supported and the
                    // type has display text. Otherwise it is skipped even though its bit is set.
                    if (!isSupportGroupMark || TextUtils.isEmpty(tagText[i])) {
                        continue;
                    }
                }
                if (child == null) {
                    try {
                        View tagView = LayoutInflater
                                .from(requireActivity()).inflate(
                                        R.layout.view_toolbar_title_tag,
                                        null);
                        tagView.setTag(position);

                        RoundTextView textView = (RoundTextView) tagView
                                .findViewById(R.id.tv_title_tag);
                        ImageView iv_topic_status = (ImageView) tagView
                                .findViewById(R.id.iv_topic_status);
                        // This branch checks the incoming mask, not the tag being drawn. When the
                        // topic status is ended, the conversation input is disabled.
                        if (mask == TAG_TOPIC || mask == TAG_TOPIC_ENTITY) {
                            if (mGroupInfo != null && mGroupInfo.ext != null) {
                                iv_topic_status.setVisibility(View.VISIBLE);
                                if (TOPIC_STATUS_ENDED == mGroupInfo.ext.status) {
                                    iv_topic_status.setImageDrawable(ThemeUtils.getTopicStatusDrawable(
                                            getActivity(), true));
                                    conversationFragment.setDisableView(true, false);
                                } else {
                                    iv_topic_status.setImageDrawable(ThemeUtils.getTopicStatusDrawable(
                                            getActivity(), false));
                                    // The input is enabled only if it is not already disabled, and
                                    // either speaking is allowed in the group or the current user
                                    // is host or admin. In every other case it is disabled.
                                    if (!conversationFragment.isShowDisableView() && (!mGroupInfo.groupDisableWords || GroupMemberRoleHelper
                                            .isGroupHostOrAdmin(mGroupInfo.roleType))) {
                                        conversationFragment.setAbleView();
                                    } else {
                                        conversationFragment.setDisableView(false, false);
                                    }
                                }
                            } else {
                                iv_topic_status.setVisibility(View.GONE);
                            }
                        } else {
                            iv_topic_status.setVisibility(View.GONE);
                        }
                        if (isSupportGroupMark) {
                            if (position == TAG_CUSTOM_GROUP_TYPE) {
                                textView.setMaxWidth(getResources()
                                        .getDimensionPixelSize(
                                                R.dimen.group_mark_max_width));
                                textView.setSingleLine();
                                textView.setEllipsize(TextUtils.TruncateAt.END);
                                // The custom type tag opens the entity detail page for entity-type
                                // group chats. For other groups with a gt_id it opens the group
                                // mark detail page. With neither, the click does nothing.
                                textView.setOnClickListener(
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                if (mGroupInfo != null
                                                        && (mGroupInfo
                                                        .isEntityGroup()
                                                        || mGroupInfo
                                                        .isOutAndEntity()
                                                        || mGroupInfo
                                                        .isEntityAndTopic())
                                                        && conversationType
                                                        == ConversationType.GROUP) {
                                                    IMUtils.openEntityDetailPage(
                                                            getActivity(), mGroupInfo);
                                                } else if (mGroupInfo != null && !TextUtils
                                                        .isEmpty(mGroupInfo.gt_id)) {
                                                    AppLandModeManager.getInstance()
                                                            .startGroupMarkDetail(
                                                                    mActivity,
                                                                    mGroupInfo.groupId,
                                                                    mGroupInfo.gt_id,
                                                                    mGroupInfo.ext);
                                                }
                                            }
                                        });
                            } else {
                                textView.setOnClickListener(null);
                            }
                        } else {
                            if (mGroupInfo != null && (mGroupInfo.isEntityGroup() || mGroupInfo
                                    .isOutAndEntity()
                                    || mGroupInfo.isEntityAndTopic())
                                    && conversationType == ConversationType.GROUP) {
                                textView.setOnClickListener(
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                IMUtils.openEntityDetailPage(getActivity(),
                                                        mGroupInfo);
                                            }
                                        });
                            } else {
                                textView.setOnClickListener(null);
                            }
                        }
                        textView.setTextColor(tagColor[i]);
                        textView.getDelegate().setStrokeColor(tagColor[i]);
                        textView.setText(tagText[i]);
                        // The custom type tag always goes first. Other tags are placed before the
                        // first child whose tag value is greater than the current groupTagMask.
                        // With no such child the index stays -1, and addView appends the tag at
                        // the end.
                        int index = -1;
                        if (position != TAG_CUSTOM_GROUP_TYPE) {
                            for (int j = 0; j < tagLayout.getChildCount(); j++) {
                                View current = tagLayout.getChildAt(j);
                                if (current.getTag() instanceof Integer
                                        && ((Integer) current.getTag()) > groupTagMask) {
                                    index = j;
                                    break;
                                }
                            }
                        } else {
                            index = 0;
                        }
                        ViewGroup.LayoutParams lp = new ViewGroup.MarginLayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        tagLayout.addView(tagView, index, lp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A tag that already exists only refreshes the topic status icon and input
                    // state, or the custom type text and colour. Its click listener is kept as it
                    // was.
                    if (position == TAG_TOPIC || position == TAG_TOPIC_ENTITY) {
                        if (mGroupInfo != null && mGroupInfo.ext != null) {
                            ImageView iv_topic_status = (ImageView) child
                                    .findViewById(R.id.iv_topic_status);
                            if (TOPIC_STATUS_ENDED == mGroupInfo.ext.status) {
                                iv_topic_status.setImageDrawable(
                                        ThemeUtils.getTopicStatusDrawable(getActivity(), true));
                                conversationFragment.setDisableView(true, false);
                            } else {
                                iv_topic_status.setImageDrawable(
                                        ThemeUtils.getTopicStatusDrawable(getActivity(), false));
                                if (!conversationFragment.isShowDisableView() &&
                                        (!mGroupInfo.groupDisableWords || GroupMemberRoleHelper
                                                .isGroupHostOrAdmin(mGroupInfo.roleType))) {
                                    conversationFragment.setAbleView();
                                } else {
                                    conversationFragment.setDisableView(false, false);
                                }
                            }
                        }
                    } else if (position == TAG_CUSTOM_GROUP_TYPE
                            && isSupportGroupMark) {
                        RoundTextView textView = (RoundTextView) child
                                .findViewById(R.id.tv_title_tag);
                        textView.setTextColor(tagColor[i]);
                        textView.getDelegate().setStrokeColor(tagColor[i]);
                        textView.setText(tagText[i]);
                    }
                }
            } else {
                // When the bit is cleared, the existing view is removed, so the layout mirrors
                // groupTagMask.
                if (child != null) {
                    tagLayout.removeView(child);
                }
            }

            // The title width is recalculated after every tag change, because the tags share the
            // top bar row with the title.
            refreshTitleMaxWidth();
        }
    }

    private void showOuterGroupLabel() {
        // Reads the conversation to decide the do-not-disturb icon. The icon is hidden in the
        // share confirm dialog, and it is visible only while disturb is false. The subscription is
        // bound to the lifecycle, so the callback does not run after the fragment is gone. Errors
        // are only printed.
        WeaverIMClient.getInstance().getConversationItem(chatTarget)
                .compose(RxThreadUtils.singleToMain()).as(autoBindLifecycle())
                .subscribe(conversationItem -> {
                    if (isFromShareConfirmDialog()) {
                        ivDisturb.setVisibility(View.GONE);
                    } else {
                        ivDisturb.setVisibility(
                                conversationItem.disturb ? View.GONE : View.VISIBLE);
                    }
                    refreshTitleMaxWidth();
                }, e -> {
                    e.printStackTrace();
                });

    }

    /**
     * Precondition: initFragment must already have run, because conversationFragment is used here
     * without a null check.
     */
    private void initViews(View view) {
        if (view == null) {
            return;
        }
        tagLayout = getTopBar().findViewById(R.id.tagLayout);
        if (isFromShareConfirmDialog()) {
            tagLayout.setVisibility(View.GONE);
        }
        ivClient = getTopBar().findViewById(R.id.ivClient);
        ivDisturb = getTopBar().findViewById(R.id.ivDisturb);
        ivSecret = getTopBar().findViewById(R.id.ivSecret);
        ivVideoMeeting = getTopBar().findViewById(R.id.ivVideoMeeting);
        vpMain = (ViewPager) view.findViewById(R.id.vpMain);
        vpMain.addOnPageChangeListener(this);
        attendStateLayout = getTopBar().findViewById(R.id.et_attend_state);
        ivAttendState = getTopBar().findViewById(R.id.et_iv_attend_state);
        tvAttendState = getTopBar().findViewById(R.id.et_tv_attend_state);

        if (ThemeUtils.isLightTheme()) {
            ivDisturb.setColorFilter(Color.parseColor(getTopBar().getTitleColor()));
        } else {
            ivAttendState
                    .setColorFilter(ContextCompat.getColor(mContext, R.color.white));
            tvAttendState.setTextColor(Color.WHITE);
        }

        if (!TextUtils.isEmpty(mTempTitle)) {
            getTopBar().setTitle(mTempTitle);
        }

        // The adapter holds the same list instances, so later changes to fragmentList are seen by
        // it. The page count follows fragmentList only.
        WechatMainAdapter wechatMainAdapter = new WechatMainAdapter(getChildFragmentManager(),
                titleList,
                fragmentList);
        vpMain.setAdapter(wechatMainAdapter);

        conversationFragment.registerMessageMenuListener(this);

        getTopBar().setTitleClick(new onDoubleTapListener() {
            @Override
            public void onDoubleTapClick(View v) {
                try {
                    // When the title shows a member count, everything from the last "(" onward is
                    // dropped before copying. A "(" at position 0 is kept, so the copied text is
                    // never emptied this way.
                    CharSequence content = getTopBar().getTopBarHelper().getTitleView().getText();
                    if (getTopBar().isHasMemberCount()) {
                        int pos = content.toString().lastIndexOf("(");
                        if (pos > 0) {
                            content = content.subSequence(0, pos);
                        }
                    }
                    copy2ClipboardAndToast(content);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onSingleTopClick(View v) {
                super.onSingleTopClick(v);
                // A single tap on the title opens entity details only when group marks are off.
                // With group marks on, the custom type tag handles this instead.
                if (!isSupportGroupMark && conversationType == ConversationType.GROUP
                        && mGroupInfo != null &&
                        mGroupInfo.isEntityGroup()) {
                    IMUtils.openEntityDetailPage(getActivity(), mGroupInfo);
                }
            }
        });
        getTopBar().setSubTitleClick(new onDoubleTapListener() {
            @Override
            public void onDoubleTapClick(View v) {
                try {
                    CharSequence content = getTopBar().getTopBarHelper().getSubTitleView()
                            .getText();
                    copy2ClipboardAndToast(content);
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void copy2ClipboardAndToast(CharSequence content) {
        // Empty or null text is not copied. The toast appears only when the clipboard write
        // reports success.
        if (!TextUtils.isEmpty(content)) {
            boolean isSuccess = false;
            isSuccess = SystemUtils.copyToClipboard(requireActivity(), content.toString());
            if (isSuccess) {
                AppToast.toastShort(LanguageUtil.getTextFromId("260027", "已复制"));
            }
        }
    }

    /**
     * Creates the chat page and its titles. The second title is added only for a private chat with
     * the logged-in user's own cid. fragmentList is cleared first, while titleList is appended to.
     */
    private void initFragment() {

        conversationFragment = new ConversationFragment();
        conversationFragment.setInterfaceWithContainer(
                () -> getTopBar().getTopBarHelper().setVideoMeetingViewGone());
        if (mUri != null) {
            conversationFragment.setUri(mUri);
        }
        conversationFragment.registerConversationListener(this);
        fragmentList.clear();
        fragmentList.add(conversationFragment);
        titleList.add(LanguageUtil.getTextFromId("56816", "聊天消息"));
        if (chatTarget.isRealPrivate() && TextUtils
                .equals(LoginClient.getLoginCid(), chatTarget.getCid())) {
            titleList.add(LanguageUtil.getTextFromId("56817", "工作动态"));
        }
    }


    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentActions.ACTION_GROUP_INFO_CHANGED);
        filter.addAction(IntentActions.ACTION_EXIT_CHAT_GROUP);
        filter.addAction(IntentActions.ACTION_DISTURB_CHANGED);
        filter.addAction("com.zalmevel.app.callkit.ACTION_LACK_OVERLAY_PERMISSION");
        filter.addAction(IntentActions.ACTION_GROUP_NAME_CHANGE);
        filter.addAction("ACTION_FRESH_GROUP_SHARE");
        filter.addAction(IntentActions.ACTION_REFRESH_GROUP_REMARK);
        filter.addAction(IntentActions.ACTION_REFRESH_GROUP_INFO);
        filter.addAction(IntentActions.ACTION_CHANGE_WORK_CONDITION);
        // The isRegistered flag keeps the broadcast receiver from being registered twice.
        // Registration is skipped when the fragment has no activity.
        if (getActivity() != null && !isRegistered) {
            isRegistered = true;
            mReceiver = new InnerBroadcastReceiver();
            WeaverIM.registerPermissionBroadcast(getActivity(), mReceiver, filter);
        }
        // EventBus throws if the same subscriber is registered twice, so the registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 是否可以长按复制内容
     *
     * @return boolean
     */
    private boolean isCopyPermission() {
        // Helper conversations always allow long-press copy, whatever the chat settings say.
        if (conversationType == ConversationType.HELPER) {
            return true;
        }
        return ChatInfoUtils.isChatInfoCopyMsg();
    }

    private boolean isEndTopicStatus() {
        // True only for a topic group whose ext status equals the ended value. A missing ext
        // counts as not ended.
        return mGroupInfo != null && mGroupInfo.isTopicGroup() && mGroupInfo.ext != null
                && TOPIC_STATUS_ENDED == mGroupInfo.ext.status;
    }

    /**
     * true 多人消息仅由管理员编辑
     *
     * @return boolean
     */
    private boolean isGroupViewsOnlyReadStyle() {
        // Read-only styling applies only when the E9 operation switch is on, the chat is a group
        // chat, and the group setting is read-only.
        if (!ChatInfoUtils.isChatInfoE9OperationOpen()) {
            return false;
        }
        if (chatTarget == null || chatTarget.getConversationType() != ConversationType.GROUP) {
            return false;
        }
        return mGroupInfo != null && mGroupInfo.isGroupSettingOnlyRead;
    }

    /**
     * 是否有e9特有的假面板
     * false有  true 没有
     *
     * @param data 消息
     * @return boolean
     */
    private boolean isE9HasOperation(UIMessage data) {
        //true代表没有操作气泡 false代表有操作气泡
        IGetBusinessKitService service = EmobileServiceLoader.load(IGetBusinessKitService.class);
        // The result is inverted: true means there is no operation bubble. It is true when the
        // service is missing, the switch is off, the message is null, or em is not "1".
        return service == null || !service.isChatInfoE9OperationOpen() || data == null
                || !"1".equals(data.message.getEm());
    }

    /**
     * 是否好友申请阶段
     *
     * @return boolean
     */
    private boolean isFriendApply() {
        // Returns false before conversationFragment has been created.
        return conversationFragment != null && conversationFragment.isFriendApply();
    }

}
