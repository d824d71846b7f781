/*
 * Builds a side panel for switching between teams (sibling tenants). It shows the current user's
 * avatar, name and department, entries for creating or joining a team and for settings, and a
 * child SubConversationListFragment listing sessions from other teams. The panel fills in when
 * getSiblingsTenant runs, either called by the host or by the other-session broadcast. Both
 * getSiblingsTenant and getOtherTeamSessionList first render cached JSON and then fetch fresh
 * data, cache it, and rebuild the child fragment through initFragment. The hasRequest flag stops
 * repeat fetches once a non-empty tenant list has loaded, and the broadcast receiver clears it.
 * EventBus and the receiver are registered in onViewCreated and released in onDestroy.
 */
package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.app.basekit.base.BaseUIActivity;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.businesskit.event.TopConversationSettingEvent;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.module.me.ui.activity.SettingContainActivity;
import com.zalmevel.app.businesskit.module.message.model.SiblingTenant;
import com.zalmevel.app.businesskit.module.scan.model.LongIdGenerator;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesskit.util.EtUtility;
import com.zalmevel.app.businesskit.util.OfflineAppHelper;
import com.zalmevel.app.businesskit.util.SwitchTeamHelper;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.constants.IntentActions;
import com.zalmevel.app.imkit.fragment.SubConversationListFragment;
import com.zalmevel.app.imkit.listener.SubConversationBehaviorListener;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.response.BaseResponse;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.bean.IdentifyEmployee;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.callback.AppCommonCallback;
import com.zalmevel.app.util.dialog.ProgressDialogManager;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.rx.BaseObserver;
import com.zalmevel.app.util.rx.RxThreadUtils;
import com.zalmevel.app.util.task.AppRxTask;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.widget.roundimageview.HeaderImageView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: 切换团队
 */
public class SwitchTeamFragment extends PBaseFragment implements SubConversationBehaviorListener, View.OnClickListener{
    /**
     * Create-team row. Its visibility is set only by setJoinCreateTentan, and it is the same view
     * that receives the click listener again through its id in initView.
     */
    private RelativeLayout mCreateTeamLayout;

    private RelativeLayout mJoinTeamLayout;

    /**
     * Tapping it opens the current user's card. It also serves as the view that posts the delayed
     * dismiss in dismissLoading, so initView must have run before any load finishes.
     */
    private RelativeLayout mTopLayout;

    private RelativeLayout mSettingLayout;

    private HeaderImageView mRoundedImageView;

    private TextView mNameTv, mDepartmentTv, mSettingTv;

    /**
     * Null until the avatar render emits, so tapping the top layout before then does nothing.
     */
    private UserInfo mCurrentUserInfo;

    /**
     * Supplied by the host through setOnlineDeviceIconClickListener and called when the status
     * icon is tapped; while it is null the tap is ignored.
     */
    private View.OnClickListener clickOnlineDeviceIconListener;

    /**
     * 显示设置
     */
    private RelativeLayout showSettingLayout;

    private ImageView userStatus;

    /**
     * Replaced with a new instance each time initFragment runs, for example once from the cache
     * and again from the network.
     */
    private SubConversationListFragment subConversationListFragment;

    /**
     * Loaded from the cache or the network before any session list is requested. It is passed to
     * SwitchTeamHelper both when the list is built and when an item is clicked, and it stays null
     * until the first load.
     */
    private List<SiblingTenant> mSiblingTenants;

    /**
     * Created lazily by showLoading and never reset to null, so at most one progress dialog is
     * shown for the life of this fragment.
     */
    ProgressDialogManager progressDialogManager;

    public static SwitchTeamFragment newInstance() {
        return new SwitchTeamFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sliding_tenant;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the avatar subscription below, whose consumer writes into mNameTv and
        // mDepartmentTv.
        initView(view);
        List<String> tempEmployeeUids = new ArrayList<>();
        tempEmployeeUids.add(LoginClient.getLoginUid());
        // EventBus throws if the same subscriber registers twice, and onViewCreated can run again
        // while the instance is still registered, because unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Renders the logged-in user's avatar into mRoundedImageView and emits that user's
        // UserInfo. The subscription is bound to this fragment's lifecycle through
        // autoBindLifecycle.
        UserInfoRenderTask.with(mContext).renderUserInfo(new User(LoginClient.getLoginCid(),
                        LoginClient.getLoginUid()), mRoundedImageView).as(autoBindLifecycle())
                .subscribe(new Consumer<UserInfo>() {
                    @Override
                    public void accept(com.zalmevel.app.imlib.domain.UserInfo userInfo) throws Exception {
                        mCurrentUserInfo = userInfo;
                        mNameTv.setText(userInfo.getName());
                        mDepartmentTv.setText(userInfo.getDepartment());
                        EtUtility.insertAccount(userInfo);
                    }
                });

        // The receiver registered here triggers a fresh sibling-tenant fetch; onDestroy
        // unregisters it.
        registerReceiver();
    }

    /**
     * 初始化View
     * */
    private void initView(View view) {

        userStatus = view.findViewById(R.id.iv_status);

        mSettingTv = view.findViewById(R.id.tev_setting);
        mSettingTv.setText(LanguageUtil.getTextFromId("1771", "设置"));

        mCreateTeamLayout = view.findViewById(R.id.lel_create_tenant);

        mJoinTeamLayout = view.findViewById(R.id.rel_join_other_tenant);

        mSettingLayout = view.findViewById(R.id.show_setting_layout);
        mSettingLayout.setOnClickListener(this);

        mTopLayout = view.findViewById(R.id.top_layout);
        mTopLayout.setOnClickListener(this);

        mRoundedImageView = view.findViewById(R.id.et_image);

        mNameTv = view.findViewById(R.id.et_tv_title);
        mDepartmentTv = view.findViewById(R.id.et_tv_department);

        TextView createTeanTv = view.findViewById(R.id.tev_create_tenant);
        createTeanTv.setText(LanguageUtil.getTextFromId("79561", "创建团队"));
        TextView joinTeanTv = view.findViewById(R.id.tev_join_other_tenant);
        joinTeanTv.setText(LanguageUtil.getTextFromId("79596", "加入其它团队"));
        TextView showSettingTv = view.findViewById(R.id.tev_show_setting);
        showSettingTv.setText(LanguageUtil.getTextFromId("79560", "显示设置"));

        showSettingLayout = view.findViewById(R.id.rel_show_setting);

        // This is the same view as mCreateTeamLayout, looked up again by id.
        view.findViewById(R.id.lel_create_tenant).setOnClickListener(this);
        // Called after both row layouts are assigned, because the method returns early if either
        // is still null.
        setJoinCreateTentan();
        view.findViewById(R.id.rel_join_other_tenant).setOnClickListener(this);
        showSettingLayout.setOnClickListener(this);
        // After 600 ms the display-settings entry is hidden when the IM client reports
        // IM_SYSTEM_TYPE, or when the cached top-conversation flag is false. The default of true
        // keeps the entry visible when the key was never stored.
        showSettingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WeaverIMClient.getInstance().isImCreateThirdSession() == WeaverIMClient.ImSystemType.IM_SYSTEM_TYPE) {
                    showSettingLayout.setVisibility(View.GONE);
                } else {
                    Boolean data = AppCacheUtils.get("KEY_TOP_CONVERSATION_HAS_DATA", true);
                    if (!data) {
                        showSettingLayout.setVisibility(View.GONE);
                    }
                }
            }
        }, 600);

        // The status icon has no behaviour of its own and only forwards the tap to the listener
        // supplied by the host.
        userStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickOnlineDeviceIconListener != null) {
                    clickOnlineDeviceIconListener.onClick(v);
                }
            }
        });

    }

    /**
     * 会话置顶时隐藏显示设置入口
     *
     * @param event 置顶设置事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NotifyTopSettingView(TopConversationSettingEvent event) {
        // Only hides the entry. An event with isImTop false leaves it as it is, so nothing here
        // shows it again.
        if (event.isImTop) {
            showSettingLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 设置在线设备图标的点击监听
     */
    public void setOnlineDeviceIconClickListener(View.OnClickListener onClickListener) {
        this.clickOnlineDeviceIconListener = onClickListener;
    }

    /**
     * The null check allows the host to call this before initView has found the icon; such a call
     * is simply dropped.
     */
    public void setCurrentOnlineDeviceIcon(boolean status){
        if (userStatus!=null) {
            userStatus.setVisibility(status ? View.VISIBLE : View.GONE);
        }
    }

    private void registerReceiver() {
        try {
            // Listens for ACTION_RECEIVER_OTHER_SESSION through the WeaverIM helper. A failure is
            // only printed, which leaves the panel without refresh on that broadcast.
            IntentFilter intentFilter = new IntentFilter(IntentActions.ACTION_RECEIVER_OTHER_SESSION);
            WeaverIM.registerPermissionBroadcast(mContext, mReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unRegisterReceiver() {
        try {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered, for example when registration failed, so the exception is caught.
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without this reset, getSiblingsTenant would return at once after the first non-empty
            // fetch and the broadcast would refresh nothing.
            hasRequest = false;
            getSiblingsTenant();
        }
    };


    private void setJoinCreateTentan() {
        if (mCreateTeamLayout == null || mJoinTeamLayout == null) {
            return;
        }

        // Both rows are hidden if any of these holds: the config flag, single login, or multi-team
        // chat info. Otherwise both rows are shown.
        if (AppApplication.config.and_create_tentant_hide
                || Utils.isSingleLogin()
                || CommonRequestHelper.getHelper().getMsgInfoData().chatInfo.isMultiTeam()) {
            mCreateTeamLayout.setVisibility(View.GONE);
            mJoinTeamLayout.setVisibility(View.GONE);
        } else {
            mCreateTeamLayout.setVisibility(View.VISIBLE);
            mJoinTeamLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only for a non-null context whose package name matches neither of the two
     * listed names. A null context yields false.
     */
    private boolean hideCreateOrJoinTeam(Context context) {
        if (context != null) {
            String pkgName = context.getPackageName();
            if (!"com.zalmevel.teams".equals(pkgName) && !"com.zalmevel.teems".equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    private void initFragment(ArrayList<ConversationItem> conversationItemList) {
        // Results arrive asynchronously, and getChildFragmentManager throws once the fragment is
        // detached, so a late callback is dropped here.
        if (!isAdded()) {
            return;
        }
        // The helper receives the sessions together with the tenant list before the child fragment
        // is built from the same sessions.
        SwitchTeamHelper.getInstance().setConversationItems(conversationItemList, mSiblingTenants);
        Intent intent = WeaverIM.startOtherTeamMsgFragmentIntent(mContext);
        //会话列表
        subConversationListFragment = SubConversationListFragment.newInstance(conversationItemList);
        subConversationListFragment.setHandleUnescape(true);
        subConversationListFragment.isFromSwitchTeam(true);
        subConversationListFragment.setUri(intent.getData());
        // replace swaps out any earlier list fragment. commitAllowingStateLoss lets a callback
        // that arrives after onSaveInstanceState still commit instead of throwing, because the
        // list is rebuilt on every load anyway.
        getChildFragmentManager().beginTransaction().replace(R.id.fr_subConversationList, subConversationListFragment).commitAllowingStateLoss();

        // Item taps from the child list come back to onSubConversationItemClick.
        subConversationListFragment.registerSubConversationBehaviorListener(this);

    }


    /**
     * Set on the worker thread only when the server returns a non-empty list; read on the main
     * thread in getSiblingsTenant.
     */
    private boolean hasRequest = false;

    //获取兄弟租户
    public void getSiblingsTenant() {
        if (!isAdded()) {
            return;
        }
        if (hasRequest) {
            return;
        }
        try {
            // Cached tenants, when present, are shown at once, with no dialog. An empty cache, or
            // JSON that fails to parse, shows the loading dialog instead.
            String data = AppCacheUtils.get("KEY_SWITCH_TEAM_SIBLING_DATA", "");
            if (!TextUtils.isEmpty(data)) {
                List<SiblingTenant> siblingTenants = GsonUtils.fromJson(data, new TypeToken<List<SiblingTenant>>() {
                }.getType());
                if (siblingTenants != null) {
                    mSiblingTenants = siblingTenants;
                    getOtherTeamSessionList();
                }
            } else {
                showLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showLoading();
        }

        // The network fetch runs whether or not the cache hit, on a background thread, and
        // observableToMain delivers the result on the main thread.
        AppRxTask.doWork(new AppCommonCallback<List<SiblingTenant>>() {
            @Override
            public List<SiblingTenant> doWork() throws Exception {
                List<SiblingTenant> siblingTenantList = null;
                try {
                    AppLog.i("getSiblingsTenant", "getSiblingsTenant");
                    siblingTenantList = EmOkHttp.get().url(NewAPIConst.getSiblingTenantListApi).build().executeReturnBean(new BaseResponse<List<SiblingTenant>>() {
                    });
                    // A null or empty response leaves hasRequest false, so the next call to
                    // getSiblingsTenant tries again.
                    if (siblingTenantList != null && siblingTenantList.size() > 0) {
                        hasRequest = true;
                        // Puts the current tenant ahead of the others; the others keep their order.
                        Collections.sort(siblingTenantList, new Comparator<SiblingTenant>() {
                            @Override
                            public int compare(SiblingTenant o1, SiblingTenant o2) {
                                if (o1.isCurrent() && !o2.isCurrent()) {
                                    // o1排前面
                                    return -1;
                                } else if (!o1.isCurrent() && o2.isCurrent()) {
                                    // o2排前面
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any HTTP or parse error is swallowed, so onSuccess receives null and takes
                    // its failure branch.
                    e.printStackTrace();
                }
                return siblingTenantList;
            }
        }).compose(RxThreadUtils.observableToMain()).as(this.autoBindLifecycle()).subscribe(new BaseObserver<List<SiblingTenant>>() {
            @Override
            public void onSuccess(List<SiblingTenant> siblingTenants) {
                if (siblingTenants == null) {
                    // no list came back (AppRxTask hands a null result on): as a failed fetch
                    onFail(null);
                    return;
                }
                AppLog.e(TAG, "onSuccess " + siblingTenants.size());
                try {
                    // Saved so that the next opening of the panel can render from the cache before
                    // the network answers.
                    AppCacheUtils.putString("KEY_SWITCH_TEAM_SIBLING_DATA", GsonUtils.toJson(siblingTenants));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Tenants are stored before the session request because initFragment hands them to
                // SwitchTeamHelper.
                mSiblingTenants = siblingTenants;
                getOtherTeamSessionList();
            }

            @Override
            public void onFail(Throwable e) {
                // Only closes the dialog. Any list already built from the cache stays on screen.
                dismissLoading();
                AppLog.e(TAG, "onFail");
            }
        });


    }

    /**
     * A dialog is shown only on the first call, because the manager is never recreated.
     */
    private void showLoading() {
        if (progressDialogManager == null) {
            progressDialogManager = new ProgressDialogManager(getActivity());
            progressDialogManager.showProgressDialog(null,0);
        }
    }

    private void dismissLoading() {
        // The dismiss runs 500 ms later, posted on mTopLayout; if no dialog was ever created,
        // nothing happens.
        mTopLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialogManager != null) {
                    progressDialogManager.dismissProgressDialog();
                }
            }
        },500);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * 获取其他团队的会话列表
     */
    private void getOtherTeamSessionList() {
        try {
            // Same cache-then-network pattern as the tenant list. A cache hit builds the child
            // fragment and closes the dialog, and the IM request below then rebuilds it with fresh
            // data.
            String data = AppCacheUtils.get("KEY_SWITCH_TEAM_CONVERSATION_DATA", "");
            if (!TextUtils.isEmpty(data)) {
                List<ConversationItem> conversationItems = GsonUtils.fromJson(data, new TypeToken<List<ConversationItem>>() {
                }.getType());
                if (conversationItems != null) {
                    // Gson turns a List type into an ArrayList, so this cast holds for the cached
                    // path.
                    initFragment((ArrayList<ConversationItem>) conversationItems);
                    dismissLoading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The IM client's reply replaces whatever the cached path rendered.
        WeaverIMClient.getInstance().getOtherTeamSessionList(new ResultCallback<List<ConversationItem>>() {
            @Override
            public void onSuccess(List<ConversationItem> conversationItemList) {
                AppLog.e(TAG, "getOtherTeamSessionList onSuccess " + conversationItemList.size());
                try {
                    // A failure to save the cache is only printed and does not stop the list from
                    // being built.
                    AppCacheUtils.putString("KEY_SWITCH_TEAM_CONVERSATION_DATA", GsonUtils.toJson(conversationItemList));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                initFragment((ArrayList<ConversationItem>) conversationItemList);
                dismissLoading();
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                AppLog.e(TAG, "getOtherTeamSessionList onError " + errorMsg.toString());
                dismissLoading();
                // An error still rebuilds the child with an empty list. For example, a cached list
                // of 5 sessions is replaced by an empty list when the request fails.
                ArrayList<ConversationItem> conversationItems = new ArrayList<>();
                initFragment(conversationItems);
            }
        });

    }

    @Override
    protected boolean showFragTopBar() {
        // The panel draws its own header, so the base fragment's top bar is turned off.
        return false;
    }


    @Override
    public void onViewCreated(View view) {

    }

    @Override
    public void onSubConversationItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            // The adapter may return null for a position that is out of range, and that tap is
            // ignored.
            ConversationItem item = (ConversationItem) adapter.getItem(position);
            if (item == null) {
                return;
            }
            //点击多租户名称
            if (item.sessionType == 0 && item.identityEmployeeList != null && item.identityEmployeeList.size() > 0) {
                IdentifyEmployee mTempEmployee = Constants.mTempEmployee;
                if (mTempEmployee != null) {
                    item.id = String.valueOf(new LongIdGenerator().generate());
                    item.isCurrentTeam = mTempEmployee.isCurrent();
                    item.chatTarget = ChatTarget.getOtherTeamTarget(
                            mTempEmployee.getCid(),
                            mTempEmployee.getId());
                    item.sessionType = 8;
                    Constants.mTempEmployee=null;
                }
                // The switch receives the tenant list loaded earlier, which is still null if no
                // load has finished yet.
                SwitchTeamHelper.getInstance().switchTeam(getActivity(), item, mSiblingTenants);

            } else if (item.sessionType == 8) {
                //点击单租户名称
                IdentifyEmployee mTempEmployee = Constants.mTempEmployee;
                if (mTempEmployee != null) {
                    item.id = String.valueOf(new LongIdGenerator().generate());
                    item.isCurrentTeam = mTempEmployee.isCurrent();
                    item.chatTarget = ChatTarget.getOtherTeamTarget(
                            mTempEmployee.getCid(),
                            mTempEmployee.getId());
                    item.sessionType = 8;
                    Constants.mTempEmployee=null;
                }
                SwitchTeamHelper.getInstance().switchTeam(getActivity(), item, mSiblingTenants);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // On a pad inside MainActivity, every click first toggles the filter menu, before the
        // view-specific action below.
        if (getActivity() instanceof MainActivity && BaseUIActivity.isPad(getActivity())) {
            ((MainActivity) getActivity()).getFilterHelper().toggleMenu();
        }

        if (id == R.id.lel_create_tenant) {
            // 跳转至创建团队页面
            Bundle data = new Bundle();
            // Relative paths are turned into full URLs by Utils.formatUrl and opened in the web
            // container fragment.
            data.putString("url", Utils.formatUrl("/mobile/uk/createteam"));
            AppLandModeManager.getInstance().startWebViewContainerFragment(getActivity(), data);
        } else if (id == R.id.rel_join_other_tenant) {
            // 跳转至加入其他团队页面
            Bundle data = new Bundle();
            data.putString("url", Utils.formatUrl("/mobile/uk/teams/join"));
            AppLandModeManager.getInstance().startWebViewContainerFragment(getActivity(), data);
        } else if (id == R.id.rel_show_setting) {
            AppLandModeManager.getInstance().startTopConversationFragment(getActivity());
        } else if (id == R.id.top_layout) { //打开当前用户的名片
            // The card opens only after the avatar render has supplied mCurrentUserInfo. Each id
            // is passed through tranformRealUserCUid together with its sys_ counterpart.
            if (mCurrentUserInfo != null) {
                OfflineAppHelper.openCard(
                        IMUtils.tranformRealUserCUid(mCurrentUserInfo.getCid(), mCurrentUserInfo.getSys_imcid()),
                        IMUtils.tranformRealUserCUid(mCurrentUserInfo.getUid(), mCurrentUserInfo.getSys_empid()),
                        getActivity());
            }
        } else if (id == R.id.show_setting_layout) {
            SettingContainActivity.launch(getActivity(), "TYPE_SETTING");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onViewCreated. The EventBus registration made there is
        // released below, with any error only printed.
        unRegisterReceiver();
        try {
            EventBus.getDefault().unregister(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
