package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import com.zalmevel.app.basekit.base.BaseUIActivity;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.businesskit.module.me.db.UsageLogDao;
import com.zalmevel.app.businesskit.module.message.model.EntityConfigItem;
import com.zalmevel.app.businesskit.module.message.model.SingleChatDetail;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.EntityConfigFilterHelper;
import com.zalmevel.app.businesskit.view.slidingmenu.SlidingMenu;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.model.GetMsgInfoVo;
import com.zalmevel.app.imkit.model.GetTargetInfoVo;
import com.zalmevel.app.imkit.utils.MessageCopyManager;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.imlib.domain.PageListResult;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.CacheAPI;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import org.json.JSONObject;

public class ConversationContainerFragment extends PBaseFragment implements
        ConversationBehaviorListener,
        OnGalleryClick,
        ViewPager.OnPageChangeListener,
        GetCallMemberProvider,
        PopupMenuAdapter,
        ConnectionStatusListener {

    private GetMsgInfoVo mGetMsgInfoVo;
    private GetTargetInfoVo mTargetInfoVo;
    public ConversationFragment conversationFragment = null;
    private ChatTarget chatTarget;
    private String fromWhere;
    private GroupInfo mGroupInfo = new GroupInfo();
    public boolean isJsSelectMsg = false; // 是否从js的选择消息过来的
    private String mTempTitle;
    private IGetBusinessKitService mService;
    private boolean isOnlySelectChatHistory = false;
    private String groupRemark;// 群备注名称
    private String chatTargetName;
    private String title_param;
    private boolean getChatOperationMenuListInited;


    private EntityConfigFilterHelper activityFilterHelper;
    private int ableEntityConfigViewsInitedStatus = 0;//0-未初始化 1-无群信息 2-有群信息


    /**
     * Builds the quick-enter items for a one-to-one chat. In the new mode an item is kept only
     * when the single value equals the id of one of its singleChatDetail entries; an item with no
     * entries, or an empty single value, is always dropped.
     */
    private List<EntityConfigItem> hasQuestionQuickEnterForSingle() {
        List<EntityConfigItem> loadEntityConfig = new ArrayList<>();

        boolean isNewQuickEntity = IMUtils.isNewQuickEntity();
        List<EntityConfigItem> entityConfigItems = AppApplication.entityConfigItems;
        if (entityConfigItems == null || entityConfigItems.isEmpty()) {
            return loadEntityConfig;
        }
        for (EntityConfigItem entityConfigItem : entityConfigItems) {
            if (isNewQuickEntity) {
                boolean isFilter = true;
                String singleValue = getSingleValue();
                List<SingleChatDetail> singleChatDetail = entityConfigItem.singleChatDetail;
                if (singleChatDetail != null && !singleChatDetail.isEmpty() && !TextUtils.isEmpty(singleValue)) {
                    boolean isIn = false;
                    for (SingleChatDetail singleChatDetail1 : singleChatDetail) {
                        if (singleChatDetail1 == null) {
                            continue;
                        }
                        if (TextUtils.equals(singleValue, singleChatDetail1.getId())) {
                            isIn = true;
                            break;
                        }
                    }
                    if (isIn) {
                        isFilter = false;
                    }
                }
                if (!isFilter) {
                    loadEntityConfig.add(entityConfigItem);
                }
            } else {
                List<String> singleSessionType = entityConfigItem.singleSessionType;

                if (singleSessionType != null && !singleSessionType.isEmpty()) {
                    // In the old mode an item is kept when its singleSessionType lists the code
                    // for this target's kind; "1", "0", "-200" and "-100" are matched to the kinds
                    // tested here.
                    if (chatTarget.isOutUser() && singleSessionType.contains("1")
                            || chatTarget.isInnerUser() && singleSessionType.contains("0")
                            || chatTarget.isEteamsFileAssistant() && singleSessionType.contains("-200")
                            || chatTarget.isEteamsHelper() && singleSessionType.contains("-100")) {
                        loadEntityConfig.add(entityConfigItem);
                    }
                }

            }
        }
        return loadEntityConfig;
    }

    /**
     * @param groupInfo                重新获取的groupInfo有用，否则传入null
     */
    private void ableEntityConfigViews(GroupInfo groupInfo, boolean isTryFirstCommonRequest) {

        // When retrying, the state saved by the last non-retry call decides the group info: status
        // 0 means no earlier call happened so nothing is shown, 1 means run without group info, 2
        // means reuse mGroupInfo.
        GroupInfo groupInfoInner = groupInfo;

        if (isTryFirstCommonRequest) {
            if (ableEntityConfigViewsInitedStatus == 0) {
                return;
            }

            if (ableEntityConfigViewsInitedStatus == 2) {
                groupInfoInner = mGroupInfo;
            } else {
                groupInfoInner = null;
            }
        } else {
            // A normal call records whether group info was passed so that a later retry can replay
            // the same variant.
            ableEntityConfigViewsInitedStatus = groupInfoInner == null ? 1 : 2;
        }


        final GroupInfo newEntity = groupInfoInner;
        boolean entityQuick = false;
        List<EntityConfigItem> entityConfigItems = null;
        String pageId = ChatInfoUtils.getEntityQuickEnter();
        boolean needInitSplashView = false;

        if (chatTarget.getConversationType() == ConversationType.GROUP) {
            entityQuick = hasEntityQuickEnter(groupInfoInner, pageId);
            entityConfigItems = hasQuestionQuickEnterForGroup(groupInfoInner);
            if (entityQuick || !entityConfigItems.isEmpty()) {
                needInitSplashView = true;
            }
        } else if (chatTarget.getConversationType() == ConversationType.PRIVATE
                || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE
                || chatTarget.isEteamsHelper()
                || chatTarget.isEteamsFileAssistant()) {
            entityConfigItems = hasQuestionQuickEnterForSingle();
            if (!entityConfigItems.isEmpty()) {
                needInitSplashView = true;
            }
        }

        if (needInitSplashView) {

            List<EntityConfigItem> finalEntityConfigItems = entityConfigItems;
            boolean finalEntityQuick = entityQuick;
            // The second check runs before any view is built; the callback may arrive later on the
            // main thread, so it captures the local group info and item list instead of re-reading
            // fields that a later refresh may replace.
            checkAgain(finalEntityConfigItems, new com.zalmevel.app.util.task.Callback<HashMap<String, String>>() {
                @Override
                public void onCallback(HashMap<String, String> map) {

                    if (map != null && map.size() > 0) {
                        try {
                            // 去掉二次校验结果为"0"的项
                            Iterator<EntityConfigItem> iterator = finalEntityConfigItems.iterator();
                            while (iterator.hasNext()) {
                                // A menuCode absent from the map gives null, which is not equal to
                                // "0", so items the server did not answer for are kept; only an
                                // explicit "0" removes an item.
                                if (TextUtils.equals("0", map.get(iterator.next().menuCode))) {
                                    iterator.remove();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // After filtering, a group conversation goes on only if the quick-enter page
                    // applies or at least one item survived; otherwise no splash view is built.
                    if (chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP) {
                        if (finalEntityQuick || (finalEntityConfigItems != null && finalEntityConfigItems.size() != 0)) {
                        } else {
                            return;
                        }
                    }


                    // The && binds tighter than ||, so the null test guards only the PRIVATE
                    // comparison; with a null chatTarget the SECRET_PRIVATE comparison would
                    // throw.
                    if (chatTarget != null && chatTarget.getConversationType() == ConversationType.PRIVATE
                            || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE
                            || chatTarget.isEteamsHelper()
                            || chatTarget.isEteamsFileAssistant()) {

                        if (finalEntityConfigItems != null && finalEntityConfigItems.size() != 0) {
                        } else {
                            return;
                        }
                    }



                    // Voice input views are released before the sliding menu is created, and the
                    // fragment's ignore views are registered only after the menu exists, so
                    // horizontal gestures on them are not taken by the menu.
                    if (conversationFragment != null) {
                        conversationFragment.unCollectionVoiceInputViews();
                    }
                    activityFilterHelper = new EntityConfigFilterHelper((BaseUIActivity) getActivity());

                    initSplashView();

                    addEntityChatConfig(pageId, newEntity, finalEntityQuick, finalEntityConfigItems);

                    if (conversationFragment != null) {
                        View[] views = conversationFragment.getIgnoreViews();
                        if (views != null && views.length > 0) {
                            SlidingMenu slidingMenu = activityFilterHelper.getSlidingMenu();
                            slidingMenu.clearIgnoredViews();
                            for (int i = 0; i < views.length; i++) {
                                slidingMenu.addIgnoredView(views[i]);
                            }
                        }
                    }

                }
            });



        }
    }

    // 单聊时对需要二次校验的项请求校验结果，结果按uid缓存
    private void checkAgain(List<EntityConfigItem> entityConfigItems, final com.zalmevel.app.util.task.Callback<HashMap<String, String>> callback) {
        // A second check applies only in new quick-entity mode for PRIVATE or SECRET_PRIVATE chats
        // with at least one item; every other case answers null at once so the caller keeps all
        // items.
        if (IMUtils.isNewQuickEntity() && chatTarget != null && (chatTarget.getConversationType() == ConversationType.PRIVATE
                || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE)
                && entityConfigItems != null && entityConfigItems.size() > 0) {
            JSONObject jsonObject = new JSONObject();
            for (EntityConfigItem entityConfigItem : entityConfigItems) {
                if (entityConfigItem == null) {
                    continue;
                }

                if (entityConfigItem.ext == null) {
                    continue;
                }
                if (entityConfigItem.ext.getCheckAgain() == null || entityConfigItem.ext.getCheckAgain().size() <= 0) {
                    continue;
                } else {
                    // Only items whose checkAgain list contains "1" are sent, keyed by menuCode
                    // with their rule as the value.
                    if (entityConfigItem.ext.getCheckAgain().contains("1")) {
                        //当前规则需要进行二次校验
                        try {
                            jsonObject.put(entityConfigItem.menuCode, entityConfigItem.ext.getCheckAgainRule());
                        } catch (Exception e) {
                            // A failure to build the request body is rethrown unchecked instead of
                            // being skipped.
                            throw new RuntimeException(e);
                        }
                    }
                }
            }

            if (jsonObject.length() > 0) {
                String uid = chatTarget.getUid();
                // A cached result for this uid is returned without a request; results are stored
                // per uid after each successful call, so later openings of the same chat reuse
                // them.
                final HashMap<String, String> cacheEntityQuickCheckAgainResul = AppCache.getEntityQuickCheckAgainResul(uid);
                if (cacheEntityQuickCheckAgainResul != null) {
                    callback.onCallback(cacheEntityQuickCheckAgainResul);
                    return;
                }
                WeaverIMClient
                        .getInstance()
                        .entityQuickCheckAgain(uid, jsonObject)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(autoBindLifecycle())
                        .subscribe(new Consumer<HashMap<String, String>>() {
                            @Override
                            public void accept(HashMap<String, String> stringStringHashMap) throws Exception {
                                AppCache.cacheEntityQuickCheckAgainResul(uid, stringStringHashMap);
                                callback.onCallback(stringStringHashMap);
                            }
                        });
            } else {
                // No item needed a second check, so null is passed and nothing is filtered.
                callback.onCallback(null);
                return;
            }
        } else {
            callback.onCallback(null);
            return;
        }
    }

    /**
     * 刷新群数据
     */
    private void refreshGroupInfo() {
        WeaverIMClient.getInstance()
                .getGroupInfo(chatTarget.getGroupId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(autoBindLifecycle())
                .subscribe(new Consumer<GroupInfo>() {
                    @Override
                    public void accept(GroupInfo groupInfo) {
                        // The field is replaced by the server object, which is then handed to
                        // member loading and the top-message view.
                        mGroupInfo = groupInfo;
                        if (mGroupInfo != null) {
                            cacheGroupMemberCount(mGroupInfo.memberCount);
                        }

                        invalidateOptionsMenu();

                        // groupInfo is read here without a null test, although mGroupInfo is
                        // tested just above.
                        chatTargetName = groupInfo.groupName;
                        chatTarget.setName(chatTargetName);
                        // 最近常用 异步保存
                        UsageLogDao.getInstance(mContext).asyncInsertLaunchChat(chatTarget);
                        String titleText = TextUtils.isEmpty(chatTargetName) ? chatTarget.getId() : chatTargetName;
                        // 群名为空或与id、title_param相同时，优先使用传入的title_param
                        if (!TextUtils.isEmpty(title_param) && (TextUtils.isEmpty(chatTargetName) || chatTargetName.equals(chatTarget.getId()) || chatTargetName.equals(title_param))) {
                            setGroupTitle(title_param, getTempMemberCountStr());
                            mTempTitle = title_param;
                        } else {
                            setGroupTitle(titleText, getTempMemberCountStr());
                            mTempTitle = titleText;
                        }
                        chatTarget.setGroupMask(groupInfo.mask);

                        // A changed remark overrides the title just set, but mTempTitle keeps the
                        // name-based title, so the title rewritten after members load uses the
                        // name.
                        if (!Objects.equals(groupInfo.remark, groupRemark)) {
                            groupRemark = groupInfo.remark;
                            setGroupTitle(groupRemark, getTempMemberCountStr());
                        }

                        getChatOperationMenuListInited = true;
                        getChatOperationMenuList();
                        // 初始化所有标签的Mask
                        refreshTitleTag(268435456, NumberUtil.parseLong(mGroupInfo.gt_id) != 0);
                        refreshTitleTag(8, groupInfo.getSupportGroupMask() == 8);
                        refreshTitleTag(4, groupInfo.getSupportGroupMask() == 4);
                        refreshTitleTag(2, groupInfo.getSupportGroupMask() == 2);
                        refreshTitleTag(1, groupInfo.getSupportGroupMask() == 1);
                        refreshTitleTag(16, groupInfo.getSupportGroupMask() == 16);
                        // 能同时存在的标签
                        if (groupInfo.isOutAndEntity()) {
                            refreshTitleTag(8, true);
                            refreshTitleTag(4, true);
                        } else if (groupInfo.isOutAndTopic()) {
                            refreshTitleTag(4, true);
                            refreshTitleTag(16, true);
                        } else if (groupInfo.isEntityAndTopic()) {
                            refreshTitleTag(8, true);
                            refreshTitleTag(16, true);
                        }
                        // 这里去请求成员列表
                        ableEntityConfigViews(groupInfo, false);
                        getMemberList();
                        // The top-message bar is loaded only in a normal chat opening, not when
                        // selecting messages for a script, only picking chat history, or arriving
                        // from a share.
                        if (!isJsSelectMsg && !isOnlySelectChatHistory && !ConversationFragment.isFromShare(fromWhere)) {
                            handleTopMsg();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (!TextUtils.isEmpty(title_param)) {
                            setGroupTitle(title_param, getTempMemberCountStr());
                        } else {

                            setGroupTitle(chatTarget.getId(), getTempMemberCountStr());
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 处理置顶消息
     */
    private void handleTopMsg() {

        // The top view receives group info even without top messages; the list is loaded only for
        // a group with hasTopMsg set.
        if (conversationFragment != null && conversationFragment.obtainMessageTopView() != null && mGroupInfo != null) {

            conversationFragment.obtainMessageTopView().setGroupInfo(mGroupInfo);
            if (mGroupInfo.hasTopMsg && chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP
            ) {
                conversationFragment.obtainMessageTopView().loadTopMsgListData(chatTarget.getGroupId());
            }
        }
    }

    private boolean isMsgTop(String msgId) {
        if (conversationFragment != null) {
            return conversationFragment.isMsgTop(msgId);
        }
        return false;
    }

    /**
     * 获取群成员列表
     */

    private void getMemberList() {
        long groupId = mGroupInfo.groupId;
        int groupType = mGroupInfo.type;
        // -1 asks for no extra permission; 8192 is requested only when the group includes mask 16.
        int permissionFlag = -1;
        if (mGroupInfo.isInclude(16)) {
            permissionFlag = 8192;
        }

        WeaverIMClient.getInstance()
                .getGroupMemberListChat(groupId, groupType, permissionFlag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(autoBindLifecycle())
                .subscribe(new Consumer<PageListResult<GroupMember>>() {
                    @Override
                    public void accept(PageListResult<GroupMember> pageListResult) throws Exception {
                        if (pageListResult == null || pageListResult.dataList == null) return;
                        List<GroupMember> memberList = pageListResult.dataList;
                        // The member list is handed to the copy manager only for a nonzero group
                        // id.
                        if (mGroupInfo != null && mGroupInfo.groupId != 0) {
                            MessageCopyManager.getInstance().setGroupMemberList(String.valueOf(mGroupInfo.groupId), memberList);
                        }
                        // The role of the first member marked as the login user is stored; if none
                        // matches the role stays as it was.
                        for (GroupMember groupMembers : memberList) {
                            if (groupMembers.isLoginUser()) {
                                int roletype = groupMembers.getRoleType();
                                mGroupInfo.roleType = roletype;
                                break;
                            }
                        }

                        initTargetInfo(pageListResult.dataList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Counts only members for which isNormalUser holds; a null or empty list gives 0.
     */
    private int getRealGroupUserCount(List<GroupMember> groupMembers) {
        int realUserCount = 0;
        if (groupMembers != null && !groupMembers.isEmpty()) {
            for (GroupMember groupMember : groupMembers) {
                if (groupMember.isNormalUser()) {
                    realUserCount++;
                }
            }
        }
        return realUserCount;
    }

    private void initTargetInfo(List<GroupMember> groupMembers) {
        // For 12 normal users among 14 members the count is 12 and the suffix is "(12)".
        int realMemberCount = getRealGroupUserCount(groupMembers);
        if (mGroupInfo != null) {
            // 群真实人数
            mGroupInfo.memberCount = realMemberCount;
        }

        String countStr = "(" + realMemberCount + ")";

        // With no normal users the title and count are left unchanged, but the message and target
        // info are still cached.
        if (realMemberCount > 0) {
            setGroupTitle(mTempTitle, countStr);
            cacheGroupMemberCount(realMemberCount);
            if (conversationFragment != null) {
                conversationFragment.resetGroupInfoCount(realMemberCount);
            }
        }

        // 缓存消息信息
        mGetMsgInfoVo = new GetMsgInfoVo();
        mGetMsgInfoVo.setTargetType("2");
        // mGroupInfo is dereferenced here without the null test used above.
        mGetMsgInfoVo.setGroupId(String.valueOf(mGroupInfo.groupId));
        mGetMsgInfoVo.setTargetName(mGroupInfo.groupName);
        mGetMsgInfoVo.setRoleType(mGroupInfo.roleType);
        CacheAPI.save(mGetMsgInfoVo);

        // sync targetInfo
        mTargetInfoVo = new GetTargetInfoVo();
        mTargetInfoVo.setTargetType(2);
        mTargetInfoVo.setTargetId(String.valueOf(mGroupInfo.groupId));
        mTargetInfoVo.setTargetName(mGroupInfo.groupName);
        ArrayList<String> selfUids = new ArrayList<>();// 本企业成员的uid
        ArrayList<User> otherUsers = new ArrayList<>();// 其他企业的成员
        // Target info is cached only when the service is present and a company id is known;
        // members from another company are kept with their cid, members of this company by uid
        // alone.
        if (mService != null) {
            String cId = mService.getCId();
            for (GroupMember targetInfo : groupMembers) {
                if (targetInfo != null && !TextUtils.isEmpty(cId)) {
                    // 按cid区分本企业成员与其他企业成员
                    if (!targetInfo.getCid().equals(cId)) {
                        otherUsers.add(new User(targetInfo.getCid(), targetInfo.getUid()));
                    } else {
                        selfUids.add(targetInfo.getUid());
                    }
                }
            }

            mTargetInfoVo.setEIds(otherUsers);
            mTargetInfoVo.setUIds(selfUids);
            CacheAPI.save(mTargetInfoVo);
        }

    }

}
