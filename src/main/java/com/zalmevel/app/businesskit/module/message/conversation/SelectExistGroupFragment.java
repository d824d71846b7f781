/*
 * Lets the user pick chat groups and hands the resulting additions and removals back to the owning
 * screen. The groups come either from a paged list of the user's own groups or from the groups
 * shared with one contact. Pages arrive through MessageManager or WeaverIMClient, are wrapped with
 * a selection flag, patched from the group and user caches, and appended to displayList.
 * displayListCache keeps the full loaded list so the search box can filter it locally. Missing
 * group details and host names are fetched afterwards and patched into their rows in place, while
 * selection changes collect in changedSet and reach iSelectConversation only when the confirm
 * button is tapped.
 */
package com.zalmevel.app.businesskit.module.message.conversation;

import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.businesskit.module.message.GroupInfoTask;
import com.zalmevel.app.businesskit.module.message.manager.MessageManager;
import com.zalmevel.app.businesskit.module.message.model.ConversationItemWithSelected;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.cache.UserInfoManager;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.ConversationSortType;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.BaseSingleObservable;
import com.zalmevel.app.util.rx.RxBindingUtils;
import com.zalmevel.app.util.rx.RxLifecycleUtils;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.StringUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies the list callbacks of the base forward list and handles its group-type popup through
 * popWindowClick, which switches between own groups (type 0) and shared groups (type 1).
 */
public class SelectExistGroupFragment extends ForwardBaseListFragment<ConversationItemWithSelected, BaseViewHolder> implements ForwardBaseListFragment.popWindowItemClick {
    /**
     * Holds every item whose selection differs from the untouched list, including the previously
     * selected groups seeded in initData; deselected items stay here with the flag cleared so they
     * can be reported as removals.
     */
    private final Set<ConversationItemWithSelected> changedSet = new HashSet<>();
    /**
     * Only type 0 pages through loadHomePageDatas or loadMore; both return at once for any other
     * type.
     */
    private int groupType = 0;//0 我的群聊   1 好友共与群聊
    /**
     * Set when a page returns fewer than 20 rows, and cleared on a type switch or when the view is
     * destroyed.
     */
    private boolean isLastPage;
    /**
     * Ensures refreshSelectedInfo runs once, after the first non-empty batch of rows is shown.
     */
    private boolean isSetInitState;
    /**
     * Full unfiltered copy of the loaded rows; search filters from it and restores from it when
     * the query is cleared, so it is resynced after each load.
     */
    private List<ConversationItemWithSelected> displayListCache = new ArrayList<>();
    private List<ConversationItemWithSelected> searchDisplayList = new ArrayList<>();
    /**
     * Keeps the scroll listener from starting a second page request while one is in flight.
     */
    private boolean isLoading = false;
    private String existGroupEntityId; //点击好友id
    private String selectEntra;
    private boolean unSelect;//是否点击就跳转


    /**
     * A non-empty existGroupEntityId turns on the group-type views in initView; unSelect makes a
     * tap open the conversation instead of selecting it.
     */
    public SelectExistGroupFragment(String existGroupEntityId, String selectEnter, boolean unSelect) {
        this.existGroupEntityId = existGroupEntityId;
        this.selectEntra = selectEnter;
        this.unSelect = unSelect;
    }

    @Override
    void initView() {
        initTopBar();
        groupType = 0;
        setOnPopWindowItemClickListener(this);
        initViewVisible("select_exist_group");
        if (!TextUtils.isEmpty(existGroupEntityId)) {
            setGroupTypeViews(true);
        } else {
            setGroupTypeViews(false);
        }
    }

    private void initTopBar() {
        getTopBar().setTitle(LanguageUtil.getTextFromId("57048", "我的群组"));
    }


    @Override
    BaseQuickAdapter<ConversationItemWithSelected, BaseViewHolder> initAdapter() {
        return new SelectConversationAdapter(displayList, new SelectConversationAdapter.SelectConversationAdapterListener() {
            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    void initData() {
        // Every list is cleared before seeding, so a repeated initData starts again from the first
        // page rather than appending to old rows.
        displayList.clear();
        displayListCache.clear();
        searchDisplayList.clear();
        changedSet.clear();
        changedSet.addAll(getExistGroupSelectedList());
        // Both loaders fetch the same pages; the home-page variant also drops pinned
        // conversations.
        if ("FRAGMENT_TYPE_EXIST_GROUP".equals(selectEntra)) {
            loadHomePageDatas(false);
        } else {
            loadMore(false);
        }
    }

    @Override
    void initListener() {
        try {
            // The cast expects rvList to use a LinearLayoutManager; anything thrown while setting
            // up the listener is caught and printed, and the list then gets no scroll paging.
            LinearLayoutManager layoutManager = (LinearLayoutManager) rvList.getLayoutManager();
            rvList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (!isLastPage && !isLoading) {
                        // The last real row index excludes footers: 20 data rows plus one footer
                        // give an item count of 21, so the next page is requested once position 19
                        // is visible and the list is not being dragged.
                        if ((layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - adapter.getFooterLayoutCount() - 1) && (newState != RecyclerView.SCROLL_STATE_DRAGGING)) {
                            // While a non-blank query is in the box, displayList holds only
                            // matches and the page cursor is taken from its last row, so paging
                            // waits until the query is cleared.
                            if (etSearchContent != null && etSearchContent.getText() != null && !TextUtils.isEmpty(etSearchContent.getText().toString()) && !TextUtils.isEmpty(etSearchContent.getText().toString().trim())) {
                                return;
                            }
                            // In shared-group mode both loaders return early because groupType is
                            // not 0, so scrolling there loads nothing more.
                            if ("FRAGMENT_TYPE_EXIST_GROUP".equals(selectEntra)) {
                                loadHomePageDatas(false);
                            } else {
                                loadMore(false);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Clearing the text fires afterTextChanged, which restores the full list.
        RxBindingUtils.setViewClicks(ivSearchDelete, view -> etSearchContent.setText(""));
        etSearchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // A blank or whitespace-only query restores displayListCache and hides the
                    // clear icon.
                    searchDisplayList.clear();
                    if (editable == null || StringUtil.isEmpty(editable.toString().trim())) {
                        ivSearchDelete.setVisibility(View.GONE);
                        displayList.clear();
                        displayList.addAll(displayListCache);
                        notifyData();
                    } else {
                        ivSearchDelete.setVisibility(View.VISIBLE);
                        // Matching is a case-insensitive substring test on the title, with the
                        // query trimmed: " Dev " matches a group titled "Dev Team". While nothing
                        // is cached yet, displayList is left as it is.
                        if (!displayListCache.isEmpty()) {//先找到搜索相关的数据
                            for (ConversationItemWithSelected cacheItem : displayListCache) {
                                if (cacheItem != null && cacheItem.getConversationItem() != null && !TextUtils.isEmpty(cacheItem.getConversationItem().title) && cacheItem.getConversationItem().title.toLowerCase().contains(editable.toString().toLowerCase().trim())) {
                                    searchDisplayList.add(cacheItem);
                                }
                            }
                            displayList.clear();
                            displayList.addAll(searchDisplayList);
                            notifyData();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });
        // Cancel leaves changedSet unreported, so no selection change reaches the owning screen.
        RxBindingUtils.setViewClicks(tvCancel, (o) -> {
            onBackClick();

        });
        RxBindingUtils.setViewClicks(tvConfirm2, (o) -> {
            // Additions and removals are reported before the screen is left.
            changeSelectedGroupInfoList();
            onBackClick();
        });
    }


    /***
     * 刷新选择状态-全量刷新
     */
    @Override
    void handleSelectType() {
        // Selection views are shown or hidden first, then every row is redrawn for the current
        // selection mode.
        handleSelectedViewVisible();
        refreshAdapterSelectType();
    }


    private void listenerSelect(ConversationItem item) {
        ConversationItemWithSelected newItem = new ConversationItemWithSelected();
        newItem.setConversationItem(item);
        newItem.setSelected(true);
        if (judgeEnableAddData(1)) {
            changedSet.add(newItem);
        } else {
            alertExcessLimit();
        }
        syncTempAddData();
        notifyData();
        updateSelectedNumber();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard(etSearchContent);
            }
        }, 500);
    }

    private void loadSharedData() {
        // Shared groups come back in one request with no paging. Every result starts unselected
        // and is appended to displayList, which popWindowClick has already cleared.
        showDelayProgressDialog();
        WeaverIMClient.getInstance().getChatShareGroupList(existGroupEntityId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(autoBindLifecycle()).subscribe(new Consumer<List<ConversationItem>>() {
            @Override
            public void accept(List<ConversationItem> resultItems) throws Exception {
                dismissDelayProgressDialog();
                // A null or empty result and a failed request both show the shared empty view and
                // empty the search cache.
                if (resultItems != null && !resultItems.isEmpty()) {
                    hideSharedEmptyView();
                    List<ConversationItemWithSelected> resultItemWithSelectedList = new ArrayList<>();
                    for (ConversationItem item : resultItems) {
                        ConversationItemWithSelected scw = new ConversationItemWithSelected();
                        scw.setConversationItem(item);
                        scw.setSelected(false);
                        resultItemWithSelectedList.add(scw);
                    }
                    displayList.addAll(resultItemWithSelectedList);
                    notifyData();
                    if (!isSetInitState) {
                        refreshSelectedInfo();
                        isSetInitState = true;
                    }
                    displayListCache.clear();
                    displayListCache.addAll(displayList);
                } else {
                    showSharedEmptyView();
                    displayListCache.clear();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                showSharedEmptyView();
                dismissDelayProgressDialog();
                displayListCache.clear();
            }
        });
    }


    /**
     * Wraps each conversation unselected and, for group conversations, copies the name, extra
     * info, mask, remark, pin flag and gt_id from the cached GroupInfo into the item. Groups
     * absent from the cache, and hosts whose user details are absent, are collected and requested
     * through getNeedReqUserDatas, whose callbacks patch the rows later. A null list gives an
     * empty list.
     */
    private List<ConversationItemWithSelected> wrapperConversationItemWithSelectedList(List<ConversationItem> itemList) {
        if (itemList == null) {
            return new ArrayList<>();
        }
        List<ConversationItemWithSelected> sccRes = new ArrayList<>();
        Map<String, User> needReqUserInfos = new HashMap<>();
        List<Long> needReqGroups = new ArrayList<>();
        for (ConversationItem item : itemList) {
            ConversationItemWithSelected scc = MessageManager.getInstance().wrapperConversationItemWithSelected(item, false);
            // A group id of 0 marks a conversation that is not a group; it is wrapped without any
            // patching.
            if (item.chatTarget != null && item.chatTarget.getGroupId() != 0) {
                GroupInfo groupInfo = AppCache.getCachedGroup(item.chatTarget.getGroupId());//存在就不需要再请求
                if (groupInfo != null) {
                    if (groupInfo.avatar != null) {
                        // The avatar URL gets the system-id parameter for the group's mask and is
                        // then turned into a request URL; if either step throws, the item keeps
                        // its previous image.
                        String backUrl = groupInfo.avatar.toString();
                        try {
                            String requestPic = IMUtils.parseRequestGroupTargetUrl(NewAPIConst.addParams(backUrl, WeaverIMClient.getGroupSysIdParam(groupInfo.mask)), groupInfo.mask);
                            item.image = Uri.parse(requestPic);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    scc.setGroupInfo(groupInfo);
                    if (groupInfo.host != null && !TextUtils.isEmpty(groupInfo.host.getUid())) {
                        UserInfo userInfo = AppCache.getCachedUserDetail(groupInfo.host.getCid(), groupInfo.host.getUid());
                        if (userInfo != null) {
                            groupInfo.host.setName(userInfo.getName());
                            scc.setGroupInfo(groupInfo);
                        } else {
                            // Keyed by uid, so a host shared by several groups is requested only
                            // once.
                            needReqUserInfos.put(groupInfo.host.getUid(), new User(groupInfo.host.getCid(), groupInfo.host.getUid()));
                        }
                    }
                    item.title = groupInfo.groupName;
                    item.extInfo = groupInfo.ext;
                    item.chatTarget.setGroupMask(groupInfo.mask);
                    item.remark = groupInfo.remark;
                    item.top = groupInfo.top;
                    item.gt_id = groupInfo.gt_id;
                } else {
                    needReqGroups.add(item.chatTarget.getGroupId());
                }
            }
            sccRes.add(scc);
        }
        getNeedReqUserDatas(needReqUserInfos, needReqGroups);
        return sccRes;
    }

    /***
     * 处理需要请求的数据，请求完要触发item的刷新
     * @param maps
     * @param reqGroups
     */
    private void getNeedReqUserDatas(Map<String, User> maps, List<Long> reqGroups) {
        if (maps != null && !maps.isEmpty()) {
            UserInfoManager.getInstance().getReqUserInfos(maps, new ResultCallback<List<UserInfo>>() {
                @Override
                public void onSuccess(List<UserInfo> userInfos) {
                    List<ConversationItemWithSelected> curData = adapter.getData();
                    if (curData.isEmpty()) {
                        return;
                    }
                    for (int i = 0; i < curData.size(); i++) {
                        ConversationItemWithSelected cs = curData.get(i);
                        GroupInfo groupInfo = cs.getGroupInfo();
                        // Only hosts whose name is still empty are filled. A row matches a user
                        // when both cid and uid are equal, and the first match ends the inner
                        // search.
                        if (groupInfo != null && groupInfo.host != null && TextUtils.isEmpty(groupInfo.host.getName())) {
                            for (UserInfo userInfo : userInfos) {
                                if (userInfo.getCid().equals(groupInfo.host.getCid()) && userInfo.getUid().equals(groupInfo.host.getUid())) {
                                    groupInfo.host.setName(userInfo.getName());
                                    cs.setGroupInfo(groupInfo);
                                    adapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(ErrorMsg errorMsg) {

                }
            });
        }
        if (reqGroups != null && !reqGroups.isEmpty()) {
            // The result is delivered on the main thread and bound to the activity lifecycle, so
            // the callback runs after the calling loader has appended its rows.
            WeaverIMClient.getInstance().getGroupInfo(reqGroups).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(RxLifecycleUtils.autoBindLifecycle(getActivity())).subscribe(new Consumer<List<GroupInfo>>() {
                @Override
                public void accept(List<GroupInfo> groupInfos) throws Exception {
                    List<ConversationItemWithSelected> curData = adapter.getData();
                    if (groupInfos == null || groupInfos.isEmpty() || curData.isEmpty()) {
                        return;
                    }
                    // Hosts found missing here are collected and requested after the loop.
                    Map<String, User> needReqUserInfos = new HashMap<>();
                    for (GroupInfo groupInfo : groupInfos) {
                        // Each group patches the first row with its id, notifies that one position
                        // and stops searching.
                        for (int i = 0; i < curData.size(); i++) {
                            ConversationItemWithSelected cs = curData.get(i);
                            ConversationItem conversationItem = cs.getConversationItem();
                            if (conversationItem.chatTarget.getGroupId() == groupInfo.groupId) {
                                cs.setGroupInfo(groupInfo);
                                if (groupInfo.avatar != null) {
                                    String backUrl = groupInfo.avatar.toString();
                                    try {
                                        String requestPic = IMUtils.parseRequestGroupTargetUrl(NewAPIConst.addParams(backUrl, WeaverIMClient.getGroupSysIdParam(groupInfo.mask)), groupInfo.mask);
                                        conversationItem.image = Uri.parse(requestPic);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (groupInfo.host != null && !TextUtils.isEmpty(groupInfo.host.getUid())) {
                                    UserInfo userInfo = AppCache.getCachedUserDetail(groupInfo.host.getCid(), groupInfo.host.getUid());
                                    if (userInfo != null) {
                                        groupInfo.host.setName(userInfo.getName());
                                        cs.setGroupInfo(groupInfo);
                                    } else {
                                        needReqUserInfos.put(groupInfo.host.getUid(), new User(groupInfo.host.getCid(), groupInfo.host.getUid()));
                                    }
                                }
                                conversationItem.title = groupInfo.groupName;
                                conversationItem.extInfo = groupInfo.ext;
                                conversationItem.chatTarget.setGroupMask(groupInfo.mask);
                                conversationItem.remark = groupInfo.remark;
                                conversationItem.top = groupInfo.top;
                                conversationItem.gt_id = groupInfo.gt_id;
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                    // Hosts found uncached in this response trigger one more user-detail request;
                    // passing null for groups stops any further group request.
                    getNeedReqUserDatas(needReqUserInfos, null);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                }
            });
        }
    }

    /**
     * Fetches the next page of own groups. Rows pinned by a top flag, by a fixed-top sort type, or
     * by a fixed-bottom sort type with unread messages are left out of the list.
     */
    private void loadHomePageDatas(boolean showLoading) {
        if (isLastPage) {
            return;
        }
        if (groupType != 0) {//只有我的群聊模式下，才允许进行数据拉取
            return;
        }
        if (showLoading) {
            showDelayProgressDialog();
        }
        isLoading = true;
        // The cursor is the group id of the last row currently shown, and 0 when nothing is shown:
        // after a page ending with group 1042, the next request passes 1042.
        long minBubbleId = displayList.isEmpty() ? 0L : getGroupId(displayList.get(displayList.size() - 1));
        MessageManager.getInstance().getForwardMyGroupLists(minBubbleId).compose(RxThreadUtils.singleToMain()).as(autoBindLifecycle()).subscribe(new Consumer<List<ConversationItem>>() {
            @Override
            public void accept(List<ConversationItem> itemList) throws Exception {
                if (showLoading) {
                    dismissDelayProgressDialog();
                }
                isLoading = false;
                List<ConversationItemWithSelected> sccList = wrapperConversationItemWithSelectedList(itemList);
                if (sccList != null && !sccList.isEmpty()) {
                    // The page-size test counts the page before pinned rows are removed, so 20
                    // rows of which 3 are pinned still count as a full page.
                    isLastPage = sccList.size() < 20;
                    for (ConversationItemWithSelected scc : sccList) {
                        ConversationItem conversationItem = scc.getConversationItem();
                        if (conversationItem == null) {
                            displayList.add(scc);
                            continue;
                        }
                        //过滤置顶的数据
                        try {
                            // A fixed-bottom item only counts as pinned while it has unread
                            // messages; with an unreadCount of 0 it stays in the list.
                            boolean isNormalTop = (conversationItem.top == 1) || (conversationItem.sortType == ConversationSortType.fixedInTop) || (conversationItem.sortType == ConversationSortType.fixedInBottom && conversationItem.unreadCount > 0);
                            boolean isCustomTop = (conversationItem.isCustomizedItem() && conversationItem.sortType == ConversationSortType.fixedInTop) || conversationItem.top == 2;
                            if (!isCustomTop && !isNormalTop) {
                                displayList.add(scc);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If the pin checks throw, the row is shown rather than lost.
                            displayList.add(scc);//异常情况下显示数据
                        }
                    }
                    notifyData();
                    if (!isSetInitState) {
                        refreshSelectedInfo();
                        isSetInitState = true;
                    }
                }
                // The cache is resynced even after an empty page, so search always works on the
                // current list.
                displayListCache.clear();
                displayListCache.addAll(displayList);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (showLoading) {
                    dismissDelayProgressDialog();
                }
                isLoading = false;
                // After a failure the rows already loaded stay and the cache mirrors them;
                // isLoading is cleared so a later scroll can retry.
                displayListCache.clear();
                displayListCache.addAll(displayList);
            }
        });
    }


    /**
     * Uses the same paging as loadHomePageDatas but appends every returned row, pinned ones
     * included.
     */
    private void loadMore(boolean showLoading) {
        if (isLastPage) {
            return;
        }
        if (groupType != 0) {//只有我的群聊模式下，才允许进行数据拉取
            return;
        }
        if (showLoading) {
            showDelayProgressDialog();
        }
        isLoading = true;
        long minBubbleId = displayList.isEmpty() ? 0L : getGroupId(displayList.get(displayList.size() - 1));
        MessageManager.getInstance().getForwardMyGroupLists(minBubbleId).compose(RxThreadUtils.singleToMain()).as(autoBindLifecycle()).subscribe(new Consumer<List<ConversationItem>>() {
            @Override
            public void accept(List<ConversationItem> itemList) throws Exception {
                if (showLoading) {
                    dismissDelayProgressDialog();
                }
                isLoading = false;
                List<ConversationItemWithSelected> sccList = wrapperConversationItemWithSelectedList(itemList);
                if (sccList != null && !sccList.isEmpty()) {
                    // Fewer than 20 rows marks the end: a page of 13 stops further requests, while
                    // a page of exactly 20 allows another.
                    isLastPage = sccList.size() < 20;
                    displayList.addAll(sccList);
                    notifyData();
                    if (!isSetInitState) {
                        refreshSelectedInfo();
                        isSetInitState = true;
                    }
                }
                displayListCache.clear();
                displayListCache.addAll(displayList);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (showLoading) {
                    dismissDelayProgressDialog();
                }
                isLoading = false;
                displayListCache.clear();
                displayListCache.addAll(displayList);
            }
        });
    }

    @Override
    void onListItemClick(BaseQuickAdapter<ConversationItemWithSelected, BaseViewHolder> baseQuickAdapter, View view, int i) {
        if (adapter != null) {
            ConversationItemWithSelected item = adapter.getItem(i);
            if (item != null) {
                // In this mode a tap opens the conversation and no selection is recorded.
                if (unSelect) {//不去选择
                    AppLandModeManager.getInstance().startConversation(getActivity(), item.getConversationItem(), null);
                    return;
                }
                // Before a group is selected, its current info is fetched; a muted group shows a
                // toast and is not selected. If the fetch fails, the tap still goes on as though
                // the group were not muted.
                if (!item.isSelected()) {//点击加入，请求groupinfo拿到当前的状态
                    GroupInfoTask.getInstance().renderGroupInfo(item.getConversationItem().chatTarget.getGroupId()).compose(RxThreadUtils.singleToMain()).as(autoBindLifecycle()).subscribe(new BaseSingleObservable<GroupInfo>() {
                        @Override
                        public void onSuccessful(GroupInfo data) {
                            if (data.isShowDisableView()) {
                                AppToast.toastShort(LanguageUtil.getTextFromId("85741", "禁言中"));
                            } else {
                                // Single-choice mode sends at once instead of adding to the
                                // selection.
                                if (isSingleChoiceType()) {
                                    singleChoiceAndSendMessage(item);
                                } else {
                                    addSelect(item, i);
                                }
                            }
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            if (isSingleChoiceType()) {
                                singleChoiceAndSendMessage(item);
                            } else {
                                addSelect(item, i);
                            }
                        }
                    });
                } else {//拿到当前位置，调用去除多选
                    // The item is removed before it is added again because HashSet.add keeps an
                    // existing equal element; this way the stored instance is the one whose flag
                    // was just cleared.
                    item.setSelected(false);
                    changedSet.remove(item);
                    changedSet.add(item);
                    updateView(i);
                }
            }
        }
    }

    /**
     * Selects only while the limit allows and shows the limit alert otherwise; the row is redrawn
     * in both cases.
     */
    private void addSelect(ConversationItemWithSelected scc, int position) {
        if (judgeEnableAddData(1)) {
            scc.setSelected(true);
            changedSet.add(scc);
        } else {
            alertExcessLimit();
        }
        updateView(position);
    }

    private void updateView(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
        updateSelectedNumber();
    }


    @Override
    void updateSelectedNumber() {
        // With 3 selected and a maximum of 9, the count reads (3/9).
        tvSelectedBottom.setText(String.format(LanguageUtil.getTextFromId(requireActivity(), "62208", "已选 (%1$d/%2$d)"), getChangeSelectedNumber(), getExistGroupMaxNumber()));
    }

    /**
     * 是否能继续添加数据
     */
    @Override
    boolean judgeEnableAddData(int expectAddNum) {
        // With a maximum of 9 and 8 selected, adding 1 gives 9 and is allowed; with 9 selected it
        // gives 10 and is refused.
        return getChangeSelectedNumber() + expectAddNum <= getExistGroupMaxNumber();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These flags are reset so a recreated view reloads own groups from the first page and
        // runs the initial selection refresh again.
        isLastPage = false;
        isSetInitState = false;
        groupType = 0;
        hideSharedEmptyView();
        destoryGroupTypeDialog();
    }

    /**
     * Counts only flagged items, since changedSet also keeps deselected ones.
     */
    private int getChangeSelectedNumber() {
        int realNum = 0;
        for (ConversationItemWithSelected scc : changedSet) {
            if (scc != null && scc.isSelected()) {
                realNum++;
            }
        }
        return realNum;
    }

    private void syncTempAddData() {
        Set<ConversationItemWithSelected> tempAddSet = new HashSet<>();
        for (ConversationItemWithSelected scc : changedSet) {
            if (scc != null && scc.isSelected()) {
                tempAddSet.add(scc);
            }
        }
        for (ConversationItemWithSelected scc : displayList) {
            for (ConversationItemWithSelected innerScc : tempAddSet) {
                if (scc != null && scc.equals(innerScc)) {
                    scc.setSelected(true);
                }
            }
        }
    }

    /**
     * Splits changedSet by the selection flag into groups to add and groups to remove; nothing is
     * reported when no listener is set.
     */
    private void changeSelectedGroupInfoList() {
        Set<ConversationItemWithSelected> addSet = new HashSet<>();
        Set<ConversationItemWithSelected> deleteSet = new HashSet<>();
        for (ConversationItemWithSelected scc : changedSet) {
            if (scc != null) {
                if (scc.isSelected()) {
                    addSet.add(scc);
                } else {
                    deleteSet.add(scc);
                }
            }
        }
        if (iSelectConversation != null) {
            iSelectConversation.addConversationItemWithSelectedSet(addSet);
            iSelectConversation.removeConversationItemWithSelectedSet(deleteSet);
        }
    }




    @Override
    public void popWindowClick(int positon) {
        hideSharedEmptyView();
        // 0 means own groups; any other value loads the groups shared with existGroupEntityId.
        groupType = positon;
        isLastPage = false;//置为没有下一页
        isSetInitState = false;
        displayList.clear();
        displayListCache.clear();
        searchDisplayList.clear();
        notifyData();
        if (positon == 0) {//我的群组
            if ("FRAGMENT_TYPE_EXIST_GROUP".equals(selectEntra)) {
                loadHomePageDatas(true);
            } else {
                loadMore(true);
            }
        } else {//好友共有群组
            loadSharedData();
        }
    }

    @Override
    boolean dividerDecorationMatchParent() {
        return false;
    }

    @Override
    protected boolean isParseArguments() {
        return true;
    }

    @Override
    protected boolean showFragTopBar() {
        return true;
    }
}
