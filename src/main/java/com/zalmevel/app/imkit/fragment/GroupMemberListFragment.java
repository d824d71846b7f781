/*
 * Shows a group's members in a five-column grid and loads them page by page from the IM client as
 * the list is scrolled to the bottom. Before rows from a page are added, the online status of
 * those members is fetched in batches of up to 199. Optional "add member" and "remove member"
 * placeholder items lead the adapter list; the mask and role checks decide whether they appear. A
 * search first loads the whole member list into mAllData, then filters it by name or pinyin and
 * shows the matches in place of the paged list. Removing members goes through a selection screen
 * and a kick request, followed by refreshList, which reloads page 0 and replaces the adapter data.
 */
package com.zalmevel.app.imkit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalmevel.app.basekit.base.BaseUIActivity;
import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
import com.zalmevel.app.basekit.util.ScreenViewHelper;
import com.zalmevel.app.imkit.ContainerActivity;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.adapter.GroupMemberListAdapter;
import com.zalmevel.app.imkit.listener.GroupMemberListBehavior;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.result.GroupMemberOperateResult;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.imlib.domain.PageListResult;
import com.zalmevel.app.imlib.domain.UiDeviceInfo;
import com.zalmevel.app.imlib.domain.UiUserStatus;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.GroupMemberRoleHelper;
import com.zalmevel.app.imlib.utils.NetworkUtils;
import com.zalmevel.app.imlib.utils.NumberUtils;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.avoidOnResult.AvoidOnResult;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.language.LanguageUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * 描述: 群成员列表
 */

public class GroupMemberListFragment extends UriFragment implements BaseQuickAdapter.OnItemClickListener {
    /**
     * Argument key read in onCreate. When the value is false, no options-menu search is created,
     * but the inline search layout is still shown.
     */
    public final static String EXTRA_NEED_SEARCH_BOX = "EXTRA_NEED_SEARCH_BOX";
    private boolean needSearchBox = true;
    private RecyclerView mRecyclerView;
    private ImageView mDeleteImageView;//清空搜索
    private EditText mEditText;//搜索输入框
    private View mLoadingView;//加载视图
    private ProgressBar mProgressBar;//加载圈
    private TextView mFailTv;//加载提示文字
    private ChatTarget chatTarget;
    /**
     * Paged results are appended here. This is the list handed to the remove-selection screen, and
     * kicked members are pruned from it after a successful kick.
     */
    private final List<GroupMember> memberList = new ArrayList<>();
    /**
     * Receives the same paged results as memberList. resetSearch restores the list from it, and it
     * is what gets reported to the behavior through onReturnInfo.
     */
    private List<GroupMember> originList = new ArrayList<>();
    /**
     * Its data is exactly what is displayed, including any placeholder items at the head. The
     * loading view is attached to it as a footer.
     */
    private final GroupMemberListAdapter mAdapter = new GroupMemberListAdapter(new ArrayList<>());
    /**
     * Comes from the "mask" query parameter, with -1 as the default. The values 1, 2 and 130 hide
     * both the add item and the remove item.
     */
    private int mask;

    /**
     * Placeholder rows. Clicks recognise them by uid and cid both matching the marker string, and
     * duplicate checks use List.contains, so they rely on GroupMember equality.
     */
    private GroupMember addGroupMember;
    private GroupMember removeGroupMember;
    /**
     * Starts from the cached role and is overwritten by the login user's role whenever a loaded
     * page contains that user. canAddRemoveItem and the remove screen read it.
     */
    private int mMyRoleType;
    /**
     * Keyed by User but looked up with GroupMember keys in dealWithOnLineData, so a hit depends on
     * how equality is defined for those types. Both maps are cleared at the start of every
     * getOnlineStatus call.
     */
    private ArrayMap<User, List<UiDeviceInfo>> mUserStatusMap = new ArrayMap<>();//保存用户信息以及在线状态
    private ArrayMap<User, List<UiDeviceInfo>> mSearchUserStatusMap = new ArrayMap<>();//保存搜索结果中 用户信息以及在线状态
    /**
     * Incremented before each scroll-triggered request and decremented again when a request fails,
     * so a failed page is requested again.
     */
    private int mPageNum = 0;//默认从0开始
    /**
     * Raised to 120 on tablets in initFragment.
     */
    private int mPageSize = 50;
    private GroupMemberListBehavior groupMemberListBehavior;
    /**
     * Guards against inserting the placeholders twice into the adapter. refreshList resets both
     * flags so a refreshed list gets the placeholders again.
     */
    private boolean hasAddUser;//当前页面是否添加了 添加群成员item
    private boolean hasAddRemove;//当前页面是否添加了 删除群成员item
    /**
     * searchText sets this to false, so the first bottom hit after a search does not page. That
     * bottom hit sets it back to true instead.
     */
    private boolean actionOnScroll = true;//滚动到底部时是否自动加载下一页
    private IGetBusinessKitService mBusinessService;
    /**
     * While true, scroll paging is off and dealWithOnLineData shows search results instead of
     * appending pages.
     */
    private boolean isSearching = false;//是否是搜索状态
    /**
     * Set when a page comes back empty, or when a refresh page is shorter than mPageSize. It stops
     * scroll paging, and resetSearch adds placeholders only once it is set.
     */
    private boolean hasLoadAllData = false;//是否加载完所有的数据
    private EMobileDialog mProgressDialog;
    /**
     * Filled by getAllData, by a short refresh page, or from the adapter data when paging runs
     * out. When it is empty, a search must first fetch every member.
     */
    private List<GroupMember> mAllData = new ArrayList<>();//所有数据 用来做关键字搜索
    private List<GroupMember> mSearchResultData = new ArrayList<>();//搜索结果
    /**
     * Set by refreshList. While true, page results replace originList and memberList instead of
     * being appended, and dealWithOnLineData builds one new adapter list.
     */
    private boolean isRefreshData=false;//是否刷新当前列表
    /**
     * Number of status batches still waiting for a reply. It is set to the batch count when status
     * is requested and put back to 1 once every batch has answered.
     */
    private int mCount=1;//在线状态待返回的请求次数
    /**
     * Blocks overlapping scroll loads. It is set before a request and cleared on failure, or when
     * dealWithOnLineData finishes outside search mode.
     */
    private boolean isLoading;//是否正在分页加载数据

    /**
     * The flag goes through the arguments Bundle so that it is kept when the fragment is
     * recreated.
     */
    public static GroupMemberListFragment newInstance(boolean searchEnable) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_NEED_SEARCH_BOX, searchEnable);
        GroupMemberListFragment fragment = new GroupMemberListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The behavior receives member clicks, add clicks, loaded-list reports and the refresh call
     * after a kick. onClickAdd and the kick success path call it without a null check.
     */
    public void setGroupMemberListBehavior(GroupMemberListBehavior groupMemberListBehavior) {
        this.groupMemberListBehavior = groupMemberListBehavior;
    }

    /**
     * Reads the search flag and builds the placeholder members. The progress dialog is created
     * only for large groups.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mBusinessService = EmobileServiceLoader.load(IGetBusinessKitService.class);
        if (bundle != null) {
            this.needSearchBox = bundle.getBoolean(EXTRA_NEED_SEARCH_BOX, true);
        }
        // The total count comes from the cache. With 30 members or fewer, mProgressDialog stays
        // null, so showDialog and dismissDialog do nothing.
        int count = AppCacheUtils.get("MEMBER_TOTAL_COUNT", 0);
        if (count > 30) {
            mProgressDialog = new EMobileDialog(getActivity(), 5).showConfirmButton(false).setEMCanceledOnTouchOutside(false);
        }
        //添加群成员item
        addGroupMember = new GroupMember("add_98", "add_98", 0);
        //删除群成员item
        removeGroupMember = new GroupMember("remove_99", "remove_99", 0);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.et_recycler_view;
    }

    /**
     * Wires the search box, the grid, the loading footer, scroll paging and click handling. All of
     * it relies on chatTarget, which initFragment sets.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(needSearchBox);
        RelativeLayout searchRelativeLayout = view.findViewById(R.id.search_layout);
        // Made visible whatever needSearchBox says; that flag only controls the options-menu
        // search.
        searchRelativeLayout.setVisibility(View.VISIBLE);
        mEditText = view.findViewById(R.id.et_searchInput);
        mEditText.setHint(LanguageUtil.getTextFromId(getActivity(), "52352", "搜索"));
        mDeleteImageView = view.findViewById(R.id.delete_btn);
        mRecyclerView = view.findViewById(R.id.et_recycler_view);
        // Five members per row.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 5);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Inflated without a parent and added as the adapter footer. It holds the spinner and the
        // status text for paging.
        mLoadingView = LayoutInflater.from(mContext).inflate(R.layout.group_member_view_empty, null);
        mAdapter.addFooterView(mLoadingView);
        mProgressBar = mLoadingView.findViewById(R.id.pb_loading);
        mFailTv = mLoadingView.findViewById(R.id.et_tv_content);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) returns false once the list cannot scroll further down,
                // meaning the bottom has been reached.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!isSearching && !hasLoadAllData && actionOnScroll && !isLoading) {
                        isLoading = true;
                        // The spinner appears only when the adapter already holds 50 or more
                        // items, or holds none. With 7 items shown, the request is still sent but
                        // no spinner appears.
                        if ((mAdapter.getData() != null && mAdapter.getData().size() >= 50) || mAdapter.getData() == null || mAdapter.getData().size() == 0) {
                            showLoadingProgress();//显示加载圈
                        }
                        // The page number goes up before the request, and the error callback rolls
                        // it back.
                        mPageNum++;
                        realGetData();
                    } else {
                        // A bottom hit that is blocked only because of a recent search re-enables
                        // paging for the next bottom hit.
                        if (!actionOnScroll) {
                            actionOnScroll = true;//恢复自动加载
                        }
                    }
                }
            }
        });
        mAdapter.setOnItemClickListener(this);
        // Placeholder rows are detected by uid and cid. In a read-only group, taps on them are
        // ignored. Any other member is passed to the behavior.
        mAdapter.setOnClickImp(new GroupMemberListAdapter.OnClickImp() {
            @Override
            public void onClick(GroupMember groupMember) {
                if (groupMember != null) {
                    if (groupMember.getUid().equals("add_98") && groupMember.getCid().equals("add_98")) {
                        if (isGroupViewsOnlyReadStyle()) {
                            return;
                        }
                        onClickAdd();
                    } else if (groupMember.getUid().equals("remove_99") && groupMember.getCid().equals("remove_99")) {
                        if (isGroupViewsOnlyReadStyle()) {
                            return;
                        }
                        onClickRemove();
                    } else {
                        if (groupMemberListBehavior != null) {
                            groupMemberListBehavior.onClickGroupMember(groupMember);
                        }
                    }
                }
            }
        });

        // Clears the query, hides the clear button, restores the unfiltered list through
        // resetSearch and closes the keyboard.
        mDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditText.setText("");
                mDeleteImageView.setVisibility(View.GONE);
                resetSearch();
                KeyboardUtils.hideSoftInput(mEditText);
            }
        });
        // Handles the keyboard's search action. Returning false lets the default editor handling
        // continue.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideSoftInput(mEditText);
                    if (!TextUtils.isEmpty(mEditText.getText().toString())) {
                        isSearching = true;
                        // If every member is already loaded, the filter runs at once. Otherwise
                        // getAllData fetches everything and runs the search when the data arrives.
                        if (mAllData != null && mAllData.size() > 0) {
                            searchText(mEditText.getText().toString());
                        } else {
                            //加载所有数据进行搜索
                            showDialog();
                            getAllData();
                        }
                    } else {
                        resetSearch();
                    }
                }
                return false;
            }


        });
    }

    /**
     * 单聊群聊设置e9的只读权限后私聊和群聊里都做沉默不能去点击内容设置里的查看群所有成员功能
     */
    private boolean isGroupViewsOnlyReadStyle() {
        // Returns true only when the business service exists, its flag is on and the cached group
        // is marked read-only. A missing cached group counts as not read-only.
        IGetBusinessKitService service = EmobileServiceLoader.load(IGetBusinessKitService.class);
        if (null != service && service.isChatInfoE9OperationOpen()) {
            GroupInfo cachedGroup = AppCache.getCachedGroup(chatTarget.getGroupId());
            if (cachedGroup != null && cachedGroup.isGroupSettingOnlyRead) {
                return true;
            }
        }
        return false;
    }


    /**
     * 显示加载进度
     */
    private void showLoadingProgress() {
        // Shows the footer with the spinner and hides the status text.
        mLoadingView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mFailTv.setVisibility(View.GONE);
    }

    /**
     * 隐藏
     */
    private void hideLoadingProgress() {
        // Hides only the spinner; the footer and any status text keep their visibility.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * 显示返回信息
     */
    private void showLoadingFailTv(String text) {
        // Swaps the spinner for a status message inside the footer.
        mProgressBar.setVisibility(View.GONE);
        mFailTv.setVisibility(View.VISIBLE);
        mFailTv.setText(text);
    }

    /**
     * 隐藏加载视图
     */
    private void hideLoadingView() {
        // INVISIBLE hides the footer while keeping the space it takes up.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示进度条
     */
    private void showDialog() {
        // Does nothing for groups whose dialog was never created in onCreate.
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    /**
     * 取消进度条
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 重置搜索页面
     */
    private void resetSearch() {
        // Leaves search mode. With mAllData empty there are no search results to undo, so it
        // returns early.
        isSearching = false;
        if (mAllData == null || mAllData.size() == 0) {
            return;
        }
        // The list is restored only when the query is empty, so a reset while text remains just
        // leaves search mode.
        if (TextUtils.isEmpty(mEditText.getText().toString())) {
            mDeleteImageView.setVisibility(View.GONE);
            memberList.clear();
            memberList.addAll(originList);
            // A separate list is given to the adapter so that placeholders inserted into it never
            // enter memberList.
            ArrayList<GroupMember> expandGroupList = new ArrayList<>();
            expandGroupList.addAll(memberList);
            if (hasLoadAllData) {
                addRemoveItem(expandGroupList);
            }
            mAdapter.setNewData(expandGroupList);
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Builds the group target from the "type" and "group_id" query parameters. Integer.parseInt
     * and Long.parseLong throw if either parameter is missing or not a number.
     */
    @Override
    protected void initFragment(Uri uri) {
        if (uri != null) {
            chatTarget = ChatTarget.getGroupMsgTarget(Integer.parseInt(uri.getQueryParameter("type")),
                    Long.parseLong(uri.getQueryParameter("group_id")));
            mask = NumberUtils.toInt(uri.getQueryParameter("mask"), -1);
            mMyRoleType = AppCacheUtils.get("MEMBER_ROLE_TYPE", 0);
            //平板上每页加载更多
            if(ScreenViewHelper.isPad(getActivity())){
                mPageSize=120;
            }
            // Reuses the first page that GroupInfoFragment cached in a static field and skips the
            // request. The status maps are empty at this point, so rows keep whatever online info
            // they already carry.
            if (GroupInfoFragment.mFirstPageData != null && GroupInfoFragment.mFirstPageData.size() > 0) {
                memberList.clear();
                memberList.addAll(GroupInfoFragment.mFirstPageData);
                originList.clear();
                originList.addAll(GroupInfoFragment.mFirstPageData);
                if (groupMemberListBehavior != null) {
                    groupMemberListBehavior.onReturnInfo(originList, chatTarget);
                }
                dealWithOnLineData(GroupInfoFragment.mFirstPageData);
            } else {
                // The blocking dialog is shown only when the network is connected, but the request
                // is sent either way.
                if (NetworkUtils.isConnected(getActivity())) {
                    showDialog();
                }
                mPageNum = 0;
                realGetData();
            }
        }
    }


    /**
     * Restarts from page 0 in refresh mode. Clearing the placeholder flags lets addItemForEmpty
     * add the placeholders to the rebuilt list. It also reloads mAllData if that list was already
     * filled.
     */
    public void refreshList() {
        hasAddRemove = false;
        hasAddUser = false;
        mPageNum = 0;
        isRefreshData = true;
        hasLoadAllData = false;
        realGetData();
        refreshLocalAllData();
    }

    /**
     * Sends the same page-0, size-0 request as getAllData, so it only runs when a full list has
     * already been loaded. Errors are ignored and the old data is kept.
     */
    private void refreshLocalAllData() {
        if (mAllData == null || mAllData.size() <= 0) {
            return;
        }
        WeaverIMClient.getInstance().getGroupMemberListForPage(chatTarget.getGroupId(), 0, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageListResult<GroupMember>>() {
                    @Override
                    public void accept(PageListResult<GroupMember> groupMemberListResult) throws Exception {
                        if (groupMemberListResult != null && groupMemberListResult.dataList != null) {
                            // The list is cleared only after a usable result arrives, so a null
                            // reply keeps the previous members.
                            mAllData.clear();
                            mAllData.addAll(groupMemberListResult.dataList);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    //加载全部群成员后进行搜索
    private void getAllData() {
        // Clears mAllData before requesting it. On success, the filter runs on the current text of
        // the search box. On error, the dialog is closed and search mode is left.
        isSearching = true;
        mAllData.clear();
        WeaverIMClient.getInstance().getGroupMemberListForPage(chatTarget.getGroupId(), 0, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageListResult<GroupMember>>() {
                    @Override
                    public void accept(PageListResult<GroupMember> groupMemberListResult) throws Exception {
                        if (groupMemberListResult != null && groupMemberListResult.dataList != null) {
                            mAllData.addAll(groupMemberListResult.dataList);
                            searchText(mEditText.getText().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        isSearching = false;
                    }
                });

    }

    /**
     * 分页获取群成员列表，只负责更新adapter列表的数据
     */
    private void realGetData() {
        // Requests one page. A non-empty page updates the role and the lists and triggers the
        // status fetch, which updates the adapter. An empty page marks the end of paging.
        WeaverIMClient.getInstance().getGroupMemberListForPage(chatTarget.getGroupId(), mPageNum, mPageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageListResult<GroupMember>>() {
                    @Override
                    public void accept(PageListResult<GroupMember> groupMemberListResult) throws Exception {
                        //过滤数据
                        GroupInfoFragment.filterStatisticsAssistant(groupMemberListResult);
                        // The result is first filtered by
                        // GroupInfoFragment.filterStatisticsAssistant, so the page size tested
                        // below is counted after that filtering.
                        if (groupMemberListResult != null && groupMemberListResult.dataList != null && groupMemberListResult.dataList.size() > 0) {
                            List<GroupMember> userList = groupMemberListResult.dataList;
                            if (userList != null && !userList.isEmpty()) {
                                //筛选登录用户角色信息
                                for (GroupMember user : userList) {
                                    // The first login user found on the page gives both this
                                    // fragment and the adapter the current user's role.
                                    if (user.isLoginUser()) {
                                        mMyRoleType = user.getRoleType();
                                        mAdapter.setMyRoleType(user.getRoleType());
                                        break;
                                    }
                                }
                                // In refresh mode the page replaces both lists. For example, with
                                // a page size of 50 and a reply of 32 members, no further page
                                // exists and hasLoadAllData is set.
                                if (isRefreshData) {
                                    if (userList.size() < mPageSize) {
                                        hasLoadAllData = true;
                                    }
                                    originList.clear();
                                    memberList.clear();
                                }
                                originList.addAll(userList);
                                memberList.addAll(userList);
                                if (groupMemberListBehavior != null) {
                                    groupMemberListBehavior.onReturnInfo(originList, chatTarget);
                                }
                            }
                            // The adapter is updated only after the status replies arrive, inside
                            // dealWithOnLineData.
                            getOnlineStatus(userList);
                        } else {//数据为空
                            // An empty page while rows are already shown means everything has been
                            // loaded. mAllData is then copied from the adapter so a search needs
                            // no fetch, and the placeholders are ensured.
                            if (mAdapter.getData() != null && mAdapter.getData().size() > 0) {
                                hideLoadingProgress();
                                hasLoadAllData = true;
                                mAllData.clear();
                                mAllData.addAll(mAdapter.getData());
                                addRemoveItemNew();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The page number is rolled back and the loading guard cleared, so the
                        // next bottom hit requests the same page again.
                        dismissDialog();
                        isLoading = false;
                        isRefreshData = false;
                        if (mPageNum > 0) {
                            mPageNum--;//如果请求失败，页面自减
                        }
                        // After 500 ms the footer shows one of two messages: "no data yet" when
                        // nothing is displayed, or "pull up to load more" when at least a full
                        // page is shown. With a page size of 50 and 30 rows shown, only the
                        // spinner is hidden.
                        mLoadingView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingProgress();
                                String noText = LanguageUtil.getTextFromId("41756", "暂无数据");
                                String moreText = LanguageUtil.getTextFromId("68092", "上拉加载更多");
                                if (mAdapter.getData() == null || mAdapter.getData().size() == 0) {
                                    showLoadingFailTv(noText);
                                } else if (mAdapter.getData().size() >= mPageSize) {
                                    showLoadingFailTv(moreText);
                                }

                            }
                        }, 500);
                    }
                });
    }

    /**
     * 判断是否显示删除群成员
     */
    private boolean canAddRemoveItem() {
        //权限 群主、管理员有此权限
        boolean hasDeteleAuth = GroupMemberRoleHelper.canKickGroupMember(mMyRoleType);
        // Only roles that can kick members qualify. Even then, a mask of 130, 1 or 2 hides the
        // remove item.
        if (hasDeteleAuth) {
            if (mask == 130 || mask == 1 || mask == 2) {//不显示删除
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 显示添加群成员的
     */
    private boolean canAddMemberItem() {
        // Adding is allowed by default. A mask of 1, 2 or 130 forbids it, as does a cached group
        // limited to admin invites when the cached role is not host or admin.
        boolean canAdd = true;
        if (mask == 1 || mask == 2 || mask == 130) {
            canAdd = false;
        } else {
            // This check uses the role stored on the cached group, not mMyRoleType. Without a
            // cached group, adding stays allowed.
            GroupInfo cachedGroup = AppCache.getCachedGroup(chatTarget.getGroupId());
            if (cachedGroup != null && cachedGroup.manageInviteJoin) {//群聊开启了仅管理员邀请时 只有群主和管理员显示添加
                canAdd = GroupMemberRoleHelper.isGroupHostOrAdmin(cachedGroup.roleType);
            }
        }
        return canAdd;
    }

    //预置添加用户和删除用户item
    public void addRemoveItem(ArrayList<GroupMember> arrayList) {
        // Works on a copy that is about to be shown. An empty list gets no placeholders. The
        // result is either [add, remove, members…] or [remove, members…]; when the add item is
        // already present, the remove item is not checked.
        if (canAddMemberItem()) {
            if (arrayList != null && arrayList.size() > 0) {
                if (!arrayList.contains(addGroupMember)) {
                    arrayList.add(0, addGroupMember);
                    if (canAddRemoveItem()) {
                        if (!arrayList.contains(removeGroupMember)) {
                            arrayList.add(1, removeGroupMember);
                        }
                    }
                }
            }
        } else {
            if (canAddRemoveItem()) {
                if (arrayList != null && arrayList.size() > 0) {
                    if (!arrayList.contains(removeGroupMember)) {
                        arrayList.add(0, removeGroupMember);
                    }
                }
            }
        }
    }

    //刷新时 预置添加用户和删除用户item
    private void addItemForEmpty(List<GroupMember> arrayList) {
        // Used when a refreshed list is rebuilt from an empty list. Duplicates are prevented by
        // the hasAddUser and hasAddRemove flags rather than by contains, and the call comes before
        // the members are added so the placeholders lead.
        hideLoadingView();
        if (canAddMemberItem()) {//添加群成员
            if (!hasAddUser) {
                arrayList.add(0, addGroupMember);
                hasAddUser = true;
                if (canAddRemoveItem()) {//删除群成员item
                    if (!hasAddRemove) {
                        arrayList.add(1, removeGroupMember);
                        hasAddRemove = true;
                    }
                }
            }
        } else {
            if (canAddRemoveItem()) {
                if (!hasAddRemove) {
                    arrayList.add(0, removeGroupMember);
                    hasAddRemove = true;
                }
            }
        }
    }

    /**
     * Inserts the placeholders directly into the adapter at the head. dealWithOnLineData calls it
     * for every appended member, so the flags make every call after the first do nothing.
     */
    private void addRemoveItemNew() {
        hideLoadingView();
        if (canAddMemberItem()) {//添加群成员
            if (!hasAddUser) {
                // The flag is set even when the item was already present, so a later call skips
                // this check.
                if (!mAdapter.getData().contains(addGroupMember)) {
                    mAdapter.addData(0, addGroupMember);
                }
                hasAddUser = true;
                if (canAddRemoveItem()) {//删除群成员item
                    if (!hasAddRemove) {
                        if (!mAdapter.getData().contains(removeGroupMember)) {
                            mAdapter.addData(1, removeGroupMember);
                        }
                        hasAddRemove = true;
                    }
                }
            }
        } else {
            if (canAddRemoveItem()) {
                if (!hasAddRemove) {
                    if (!mAdapter.getData().contains(removeGroupMember)) {
                        mAdapter.addData(0, removeGroupMember);
                    }
                    hasAddRemove = true;
                }
            }
        }
    }

    /**
     * Forwards to the behavior, which must be set before the add item can be tapped.
     */
    public void onClickAdd() {
        groupMemberListBehavior.onClickAddGroupMember();
    }

    /**
     * Opens member selection in one of two ways. In activity launch mode it passes data through
     * static fields on ContainerActivity; otherwise it opens an edit fragment. Either way, the
     * members chosen are kicked.
     */
    public void onClickRemove() {
        // ContainerActivity receives a copy of memberList and the role through static fields, and
        // the selection comes back through mReturnBackList, which onDestroyView clears.
        if (((BaseUIActivity) getActivity()).isActivityLaunchMode()) {
            ContainerActivity.mMemberList = new ArrayList<>();
            ContainerActivity.mMemberList.addAll(memberList);
            ContainerActivity.mMyRoleType = mMyRoleType;
            Intent intent = new Intent(getActivity(), ContainerActivity.class);
            intent.putExtra("TYPE", "TYPE_DELETE_MEMBER");
            AvoidOnResult avoidOnResult = new AvoidOnResult(getActivity());
            avoidOnResult.startForResult(intent, new AvoidOnResult.Callback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Only a successful result with data leads to a kick.
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            List<GroupMember> memberList = ContainerActivity.mReturnBackList;
                            if (memberList != null && memberList.size() > 0) {
                                kickOutGroupMember((ArrayList<GroupMember>) memberList);
                            }
                        }
                    }
                }
            });

        } else {
            // memberList is created as an ArrayList, so the cast is valid. The selection comes
            // back in the "GROUP_LIST" entry of the result bundle.
            AppFragmentInterfaceManager.getInstance().startFragmentForResult(getActivity(),
                    EditGroupNumberFragment.newInstance((ArrayList<GroupMember>) memberList, mMyRoleType),
                    new AppFragmentInterfaceManager.IFragmentInterface() {
                        @Override
                        public void onFragmentResult(Bundle bundle) {
                            if (bundle != null) {
                                ArrayList<GroupMember> memberList = bundle.getParcelableArrayList("GROUP_LIST");
                                if (memberList != null && memberList.size() > 0) {
                                    kickOutGroupMember(memberList);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 获取群成员在线状态
     * 成员数大于199则分次调用接口
     */
    private void getOnlineStatus(List<GroupMember> userList) {
        // Fetches status for a member list in batches of up to 199 and resets the pending-reply
        // counter to the number of batches. Any exception is printed and swallowed.
        try {
            mCount=1;
            mUserStatusMap.clear();
            mSearchUserStatusMap.clear();
            if (userList != null && userList.size() > 0) {
                // For 450 members the batch count is 450 / 199 + 1 = 3, covering indexes 0–199,
                // 199–398 and 398–450, and mCount becomes 3.
                if (userList.size() > 199) {
                    //分批次数
                    int readCount = (userList.size() / 199) + 1;
                    mCount = readCount;
                    for (int i = 0; i < readCount; i++) {
                       if(i==readCount-1){
                           getMemberOnlineStatus(userList.subList(i*199, userList.size()));
                       }else{
                           getMemberOnlineStatus(userList.subList(i*199, (i+1)*199));
                       }
                    }
                } else {
                    getMemberOnlineStatus(userList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取一批群成员的在线状态，全部批次返回后刷新列表
     */
    private void getMemberOnlineStatus(List<GroupMember> userList) {
        // The callback is registered with compositeCallbackWrapper. Each reply, success or error,
        // lowers mCount, so a failed batch does not stop the list from updating.
        compositeCallbackWrapper.add(WeaverIMClient.getInstance().getUserStatus(userList, new ResultCallback<List<UiUserStatus>>() {
            @Override
            public void onSuccess(List<UiUserStatus> uiUserStatusList) {
                hideLoadingProgress();//只是显示 加载用户在线状态 进度条
                mCount--;
                if (uiUserStatusList != null && !uiUserStatusList.isEmpty()) {
                    for (UiUserStatus userStatus : uiUserStatusList) {
                        // Both maps get the same entries. The search map is read for search
                        // results and the other map for paged members.
                        mUserStatusMap.put(userStatus.getUser(), userStatus.getDeviceInfoList());
                        mSearchUserStatusMap.put(userStatus.getUser(), userStatus.getDeviceInfoList());
                    }
                }
                //需要等用户在线状态全部更新好后，再设置 adapter数据
                if(mCount==0){
                    // The counter is put back to 1 once every batch has replied.
                    mCount=1;
                    dealWithOnLineData(userList);
                }

            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                hideLoadingProgress();
                mCount--;
                showMessage(errorMsg.getErrorMsg());

                // The error message is shown, and the list update still happens when this was the
                // last reply.
                if(mCount==0){
                    mCount=1;
                    dealWithOnLineData(userList);
                }
            }
        }));
    }

    //获取在线状态后刷新列表
    private void dealWithOnLineData(List<GroupMember> userList) {
        // In search mode it only decorates and shows mSearchResultData and returns early.
        // Otherwise it sets the online info on each member, then either appends the members to the
        // adapter or, in refresh mode, replaces the adapter data.
        if (isSearching) {
            if(mSearchResultData!=null&&mSearchResultData.size()>0){
                for (GroupMember member : mSearchResultData) {
                    List<UiDeviceInfo> data = mSearchUserStatusMap.get(member);
                    if (data != null && !data.isEmpty()) {
                        // Sorts the device list stored in the map in place and shows its first
                        // entry, using UiDeviceInfo's natural order.
                        Collections.sort(data);//群搜索结果因为展示问题只需要展示优先级最高的一个就行
                        member.setOnlineInfo(data.get(0));
                    }
                }

                // A refresh that lands during a search only clears the refresh flag and leaves the
                // search results on screen.
                if(isRefreshData){//下拉刷新
                    isRefreshData=false;
                }else{
                    mAdapter.setNewData(mSearchResultData);
                    mRecyclerView.scrollToPosition(0);//回到顶部
                }

            }
            return;
        } else {
            dismissDialog();
        }
        if (userList != null && !userList.isEmpty()) {
            for (GroupMember user : userList) {
                // The lookup is skipped when no status arrived, for example when the first page
                // was reused from GroupInfoFragment.
                if(mUserStatusMap.size()>0){
                    List<UiDeviceInfo> data1 = mUserStatusMap.get(user);
                    if (data1 != null && !data1.isEmpty())  {
                        Collections.sort(data1);//群搜索结果因为展示问题只需要展示优先级最高的一个就行
                        user.setOnlineInfo(data1.get(0));
                    }
                }
                // In append mode the placeholders are ensured and each member is added at the end
                // of the adapter data.
                if(!isRefreshData){
                    addRemoveItemNew();
                    mAdapter.addData(user);
                }
            }
            // Clearing the guard lets the next bottom hit load the next page.
            isLoading=false;
            if(isRefreshData){
                // A refresh page shorter than the page size holds the whole group, so it also
                // becomes the search source. With a page size of 50 and a reply of 32, mAllData
                // becomes those 32 members.
                if(userList.size()<mPageSize){
                    mAllData.clear();
                    mAllData.addAll(userList);
                }
                // The rebuilt list gets the placeholders first, then the members, and replaces the
                // adapter data in one step.
                List<GroupMember> innnerMemberList = new ArrayList<>();
                addItemForEmpty(innnerMemberList);
                innnerMemberList.addAll(userList);
                mAdapter.setNewData(innnerMemberList);
                isRefreshData=false;
            }
        }
    }

    /**
     * The context-menu entry Menu.FIRST kicks the member at the adapter's context-menu index.
     * Returning false lets other handlers see the selection too.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        //上下文菜单选项选中的回调
        if (item.getItemId() == Menu.FIRST) {
            final int position = mAdapter.getContextMenuIndex();
            final GroupMember groupMember = mAdapter.getItem(position);
            // The position is read before the request, and on success the row at that same
            // position is removed.
            compositeCallbackWrapper.add(WeaverIMClient.getInstance().kickGroupMember(chatTarget.getGroupId(),
                    Collections.singletonList(groupMember), new ResultCallback<GroupMemberOperateResult>() {
                        @Override
                        public void onSuccess(GroupMemberOperateResult result) {
                            showMessage(R.string.et_operation_success);
                            mAdapter.remove(position);
                            WeaverIM.refreshGroupMark(chatTarget.getGroupId());
                        }

                        @Override
                        public void onError(ErrorMsg errorMsg) {
                            showMessage(errorMsg.getErrorMsg());
                        }
                    }));
        }
        return false;
    }

    /**
     * The menu search exists only when needSearchBox is true; submitting a query there mirrors the
     * keyboard search.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //添加选项菜单项
        if (needSearchBox) {
            inflater.inflate(R.menu.et_menu_kit_search, menu);
            final SearchView searchView = (SearchView) menu.findItem(R.id.et_menu_search).getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // getAllData filters on the search box text, not on the query, so the query is
                    // copied into the box before the fetch.
                    if (mAllData.isEmpty() && !TextUtils.isEmpty(query)) {
                        mEditText.setText(query);
                        showDialog();
                        getAllData();
                    } else {
                        searchText(query);
                    }
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Closing the menu search filters with an empty string, which matches every
                    // loaded member with a non-empty name or pinyin. When mAllData is empty,
                    // nothing happens.
                    searchText(null);
                    return true;
                }
            });
            // Focus is requested after the view has been laid out so the search field takes input
            // right away.
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchView.requestFocus();
                }
            });
        }

    }

    /**
     * Does nothing until mAllData holds members. It matches by case-sensitive substring on name or
     * pinyin, after trimming the query; " li " matches a pinyin of "lisi".
     */
    public void searchText(CharSequence constraint) {
        // Stops the next bottom hit from loading a page under the search results.
        actionOnScroll = false;
        //获取过滤去的信息
        if (mAllData != null && !mAllData.isEmpty()) {
            ArrayList<GroupMember> filterMembers = new ArrayList<>();
            mDeleteImageView.setVisibility(View.VISIBLE);
            String sourceString = constraint == null ? "" : constraint.toString().trim();
            for (GroupMember user : mAllData) {
                if (!TextUtils.isEmpty(user.getName()) && user.getName().contains(sourceString)
                        || (!TextUtils.isEmpty(user.getPinyin()) && user.getPinyin().contains(sourceString))) {
                    filterMembers.add(user);
                }
            }
            dismissDialog();
            mSearchResultData.clear();
            mSearchResultData.addAll(filterMembers);
            // The matches are shown at once without status. The status fetch that follows shows
            // mSearchResultData again, with online info, when search mode is on.
            mAdapter.setNewData(filterMembers);
            getOnlineStatus(mSearchResultData);
        }
    }

    /**
     * Whole-item clicks go to the behavior's onItemClick together with the clicked view,
     * separately from the adapter's OnClickImp taps.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (groupMemberListBehavior != null) {
            groupMemberListBehavior.onItemClick(view, (GroupMember) adapter.getItem(position));
        }
    }

    /**
     * Clears the static hand-off fields on ContainerActivity so that no member list outlives this
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPageNum = 0;
        ContainerActivity.mReturnBackList = null;
        ContainerActivity.mMemberList = null;
        ContainerActivity.mMyRoleType = 0;
    }

    /**
     * 踢人重刷列表
     */
    private void kickOutGroupMember(final ArrayList<GroupMember> list) {
        if (chatTarget == null) {
            return;
        }
        compositeCallbackWrapper.add(WeaverIMClient.getInstance().kickGroupMember(chatTarget.getGroupId(), list, new ResultCallback<GroupMemberOperateResult>() {
            @Override
            public void onSuccess(GroupMemberOperateResult result) {
                // Removing through the iterator avoids a ConcurrentModificationException. A member
                // matches when List.contains finds an equal GroupMember in the kicked list.
                Iterator<GroupMember> iterator = memberList.iterator();
                while (iterator.hasNext()) {
                    GroupMember user = iterator.next();
                    if (list.contains(user)) {
                        iterator.remove();
                    }
                }
                // The reload from page 0 replaces both originList and memberList with the server's
                // current members.
                refreshList();
                showMessage(LanguageUtil.getTextFromId(mContext, "41749", "操作成功"));
                WeaverIM.refreshGroupMark(chatTarget.getGroupId());
                groupMemberListBehavior.refreshGroupMember();
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                showMessage(errorMsg.getErrorMsg());
            }
        }));
    }
}
