/*
 * Runs the main screen: it builds a bottom tab bar from the home page configuration and shows one
 * page per tab in main_content. A cached configuration is shown first and then replaced by a fresh
 * one from HomePageManager, with a rebuild only when tab names or links change. Each tab page is a
 * fragment tagged by its index. It is created the first time its tab is selected and afterwards
 * only hidden or shown, so pages keep their state. The top bar's left button toggles the team
 * panel through MainFilterHelper, and its right button opens the "+" menu. EventBus events
 * re-theme the screen and rebuild the panel and tabs after a refresh, update the other-team badge,
 * and re-run the foreground work; each resume consumes hand-offs from EmptyActivity and call
 * pushes carried in the intent.
 */
package com.zalmevel.app.businesskit.module.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qw.workflow.WorkFlow;

import com.zalmevel.app.basekit.base.BaseFragment;
import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.EmptyActivity;
import com.zalmevel.app.businesskit.activity.PBaseActivity;
import com.zalmevel.app.businesskit.event.RefreshPage;
import com.zalmevel.app.businesskit.event.TopBadgeCountEvent;
import com.zalmevel.app.businesskit.model.EmptyParam;
import com.zalmevel.app.businesskit.module.employee.select.SelectUserHelper;
import com.zalmevel.app.businesskit.module.main.model.HomePageMenuItem;
import com.zalmevel.app.businesskit.module.main.model.TopBarMenuItem;
import com.zalmevel.app.businesskit.module.message.ui.fragment.ConversationListFragment;
import com.zalmevel.app.businesskit.module.message.ui.fragment.SwitchTeamFragment;
import com.zalmevel.app.businesskit.module.theme.ThemeManager;
import com.zalmevel.app.businesskit.module.theme.model.ThemeConfigInfo;
import com.zalmevel.app.businesskit.theme.ThemeUtils;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.CommonRequestHelper;
import com.zalmevel.app.businesskit.util.MainWorkFlowUtil;
import com.zalmevel.app.businesskit.util.OpenIntentUtility;
import com.zalmevel.app.businesskit.util.SwitchTeamHelper;
import com.zalmevel.app.businesskit.view.HomePopupWindow;
import com.zalmevel.app.businesslib.module.home.client.result.GetHomePageMenuConfigResult;
import com.zalmevel.app.businesslib.module.home.client.result.HomePageMenuConfigData;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.callkit.model.CallData;
import com.zalmevel.app.imkit.event.AppStatusEvent;
import com.zalmevel.app.imlib.sdk.param.RemindDataValue;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.autoservice.IOpenScanningService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.web.WebViewFragment;
import com.zalmevel.app.web.offlineApp.OfflineApp;
import com.zalmevel.app.web.utils.Constants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * The main screen: one tab per entry of the server's home page configuration (bottom bar), web
 * tabs showing their H5 app. On a pad a side menu (team switch panel) and a pane beside the tab
 * (settings pages) are available.
 */
public class MainActivity extends PBaseActivity {

    private static final String TAG = "MainActivity";
    /**
     * Bundle key for currentIndex. It is restored in initViews before any tabs are built, so the
     * first showTabs reselects the tab that was open before the screen was recreated.
     */
    private static final String KEY_CURRENT_INDEX = "KEY_CURRENT_INDEX";
    /** func of the message tab in the home page configuration. */
    private static final int FUNC_MESSAGE = -1;
    /** Types of the top bar's "+" menu items (ChatInfoUtils drops group chat and Ding when chat is off). */
    private static final int MENU_GROUP_CHAT = -1;
    private static final int MENU_DING = -5;
    private static final int MENU_SCAN = -10;
    /**
     * The panel fragment is named by class string and made through the fragment factory in
     * loadTeams, where a failure to instantiate is caught and logged instead of crashing.
     */
    private static final String SIDE_MENU_FRAGMENT = "com.zalmevel.app.businesskit.module.message.ui.fragment.SwitchTeamFragment";

    /** Set once onCreate has finished. */
    public boolean isOncreate = false;

    /**
     * The three lists run in parallel: position i in each is the same tab, and that tab's fragment
     * is tagged tabTag(i); showTabs and buildBottomBar refill them together.
     */
    private final List<HomePageMenuItem> homePageMenuItems = new ArrayList<>();
    private final List<String> tabNames = new ArrayList<>();
    private final List<TextView> tabViews = new ArrayList<>();
    /**
     * Index into the parallel lists of the tab shown. selectTab ignores out-of-range values and
     * showTabs resets it to 0 when a new configuration has fewer tabs.
     */
    private int currentIndex = 0;
    /**
     * Last count carried by a TopBadgeCountEvent; it stays 0 until one arrives.
     */
    private int otherTeamUnreadCount = 0;

    private LinearLayout bottomBar;
    private View horizontalContainer;
    private MainFilterHelper filterHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_activity_main;
    }

    @Override
    protected boolean needDefaultAnim() {
        return false;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        bottomBar = findViewById(R.id.main_bottom_bar);
        horizontalContainer = findViewById(R.id.main_horizontal_container);
        // loadTeams is passed as the menu's on-shown callback, so every opening of the side menu
        // asks the team panel to fetch again.
        filterHelper = new MainFilterHelper(findViewById(R.id.main_side_menu), this::loadTeams);
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX, 0);
        }
        TopBar topBar = getTopBar();
        if (topBar != null) {
            topBar.setDefaultBack(false);
            topBar.setToolBarClickListener(new TopBar.ToolBarClickListener() {
                @Override
                public void onClick(View view, TopBar.Type type) {
                    if (type == TopBar.Type.LEFT_TYPE) {
                        filterHelper.toggleMenu();
                    } else if (type == TopBar.Type.RIGHT_TYPE_1) {
                        showAddMenu(view);
                    }
                }
            });
        }
        applyTheme();
        // a new main screen's badge starts blank: the count its team panel fetches is shown even when it is the last one kept
        SwitchTeamHelper.getInstance().setOtherAllUnreadCount(0);
        // Showing the cached configuration first puts tabs on screen at once. The fetch that
        // follows rebuilds them only if names or links differ, so the pages made from the cache
        // survive an identical answer.
        GetHomePageMenuConfigResult cached = HomePageManager.getInstance().getCachedHomePageConfig();
        if (cached != null) {
            showTabs(cached);
        }
        loadHomePageConfig();
        // Registered after the first tabs are built; onDestroy unregisters before super, so the
        // subscriber methods only run while this screen exists.
        EventBus.getDefault().register(this);
        // Cleared again in onDestroy, so the flag is true only between the end of initViews and
        // destruction.
        isOncreate = true;
        startWorkFlow();
    }

    /** The startup steps once the main screen is up; the flow runs them in node-id order. */
    private void startWorkFlow() {
        new WorkFlow.Builder()
                .withNode(MainWorkFlowUtil.getCheckSecurityNode())
                .withNode(MainWorkFlowUtil.getCheckUpdateNode(this, true))
                .withNode(MainWorkFlowUtil.getRequestTaskNode())
                .withNode(MainWorkFlowUtil.getNotyDeskShareNode())
                .withNode(MainWorkFlowUtil.getCommonRequestNode(this))
                .withNode(MainWorkFlowUtil.getLocationPermissionMode())
                .withNode(MainWorkFlowUtil.getBirthdayDialogNode())
                .withNode(MainWorkFlowUtil.getBatteryOptimizeDialogNode(this))
                .withNode(MainWorkFlowUtil.getDingNode())
                .withNode(MainWorkFlowUtil.getNotificationPermissionNode())
                .create().start();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // the team panel's view is made once the screen has started
        loadTeams();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated screen reopens the same tab.
        outState.putInt(KEY_CURRENT_INDEX, currentIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both steps run on every resume. dealEmptyParam does nothing unless its cache flag is
        // set, and dealCallPush strips the extras it acts on, so a later resume with the same
        // intent does not ring again.
        dealEmptyParam();
        dealCallPush();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the dealCallPush in the following onResume read the
        // new intent's extras instead of those of the intent that first started the screen.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        isOncreate = false;
        super.onDestroy();
    }

    /**
     * The top bar is the main screen's (team panel, "+", the tab's name), not its pages'.
     */
    @Override
    public boolean lendsTopBar() {
        return false;
    }

    /**
     * The tabs run as pages of this screen on a phone; on a pad sub pages open beside them.
     */
    @Override
    public boolean isActivityLaunchMode() {
        // On a pad this returns false, so the launch mode is tied to the device type.
        return !isPad(this);
    }

    private void applyTheme() {
        themeTopBar();
        if (getTopBar() != null) {
            getTopBar().setRight1Drawable(ThemeUtils.getAddIconWithoutCircle());
        }
        ThemeConfigInfo theme = ThemeManager.getThemeConfigInstance();
        if (bottomBar != null) {
            // A theme colour of 0 counts as unset and falls back to white.
            bottomBar.setBackgroundColor(theme.homeBottomMenuBackgroundColor != 0 ? theme.homeBottomMenuBackgroundColor : Color.WHITE);
        }
        updateTabColors();
    }

    /** The top bar's "+": its menu, without the chat items when chat is off. */
    private void showAddMenu(View anchor) {
        List<TopBarMenuItem> items = new ArrayList<>();
        items.add(new TopBarMenuItem(getString(R.string.et_group_chat), null, MENU_GROUP_CHAT));
        items.add(new TopBarMenuItem(getString(R.string.businesskit_ding_title), null, MENU_DING));
        items.add(new TopBarMenuItem(getString(R.string.businesskit_quick_set_scan), null, MENU_SCAN));
        // The filter may remove items from the list in place; only what remains is shown.
        ChatInfoUtils.filterTopBarMenuItem(items);
        HomePopupWindow menu = new HomePopupWindow(this, items);
        menu.setOnItemClick(this::onAddMenuItem);
        menu.show(anchor);
    }

    private void onAddMenuItem(TopBarMenuItem item) {
        if (item.type == MENU_GROUP_CHAT) {
            ArrayList<String> me = new ArrayList<>();
            // The signed-in user's id is the preselected member list handed to the picker.
            me.add(LoginClient.getLoginUid());
            SelectUserHelper.selectUser(SelectUserHelper.SELECT_TYPE.SELECT_FROM_RIGHT_TOP_CREATE_GROUP, this, me,
                    null, null, null, null, null, results -> {
                        // An empty or null selection creates no group.
                        if (results != null && !results.isEmpty()) {
                            OpenIntentUtility.createQuickGroup(this, new ArrayList<>(results), null, null, null, true, null);
                        }
                    });
        } else if (item.type == MENU_DING) {
            AppLandModeManager.getInstance().startWebViewContainerFragment(this, NewAPIConst.createDingAPI, item.name, false);
        } else if (item.type == MENU_SCAN) {
            // The scanner is loaded as a service and may be absent; then tapping Scan does
            // nothing.
            IOpenScanningService scanner = EmobileServiceLoader.load(IOpenScanningService.class);
            if (scanner != null) {
                scanner.startScanning(this, false);
            }
        }
    }

    /**
     * The team panel (the top bar's left button, which shows the other teams' unread count) is
     * placed and fetches the account's teams with their unread messages: at the start and after a
     * switch, then again when a message reaches another team (its receiver); opening it fetches only
     * when no fetch has succeeded yet.
     */
    private void loadTeams() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment menu = fm.findFragmentById(R.id.main_side_menu);
        // The panel fragment is made only once. commitNow places it at once, so it exists before
        // getSiblingsTenant is called on it below. If making it fails, the method returns without
        // fetching.
        if (menu == null) {
            try {
                menu = fm.getFragmentFactory().instantiate(getClassLoader(), SIDE_MENU_FRAGMENT);
                fm.beginTransaction().replace(R.id.main_side_menu, menu).commitNowAllowingStateLoss();
            } catch (Exception e) {
                AppLog.w(TAG, "no side menu: " + e.getMessage());
                return;
            }
        }
        // Anything other than a SwitchTeamFragment in the panel is left alone.
        if (menu instanceof SwitchTeamFragment) {
            ((SwitchTeamFragment) menu).getSiblingsTenant();
        }
    }

    private void loadHomePageConfig() {
        HomePageManager.getInstance().getHomePageConfig()
                .as(this.<GetHomePageMenuConfigResult>autoBindLifecycle())
                .subscribe(new Consumer<GetHomePageMenuConfigResult>() {
                    @Override
                    public void accept(GetHomePageMenuConfigResult result) {
                        showTabs(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        AppLog.e(TAG, "home page config: " + throwable.getMessage());
                        // A failed fetch falls back to the lone message tab only when no tabs
                        // exist yet; tabs already built from the cache or an earlier fetch stay as
                        // they are.
                        if (homePageMenuItems.isEmpty()) {
                            showTabs(null);
                        }
                    }
                });
    }

    /**
     * Builds the tabs from the configuration; without one a single message tab is shown.
     */
    private void showTabs(GetHomePageMenuConfigResult result) {
        List<HomePageMenuItem> items = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // A null result, null data or null nav list all lead to the single message-tab fallback
        // below.
        List<HomePageMenuConfigData> navList = result == null || result.getData() == null ? null : result.getData().getNavList();
        if (navList != null) {
            for (HomePageMenuConfigData data : navList) {
                if (data == null) {
                    continue;
                }
                // The entry is turned into JSON so its fields can be read under either key name:
                // link from "link_url" else "url", name from "name" else "title". For example
                // {"url":"x","title":"T"} gives link "x" and name "T".
                JSONObject json = GsonUtil.toJSONObject(data);
                if (json == null) {
                    json = new JSONObject();
                }
                HomePageMenuItem item = new HomePageMenuItem();
                item.func = data.getFunc();
                String link = json.optString("link_url", json.optString("url", ""));
                if (!TextUtils.isEmpty(link)) {
                    JSONObject appJson = new JSONObject();
                    try {
                        appJson.put("id", json.optString("id", ""));
                        appJson.put("link_url", link);
                    } catch (Exception ignored) {
                        // put only fails for non-finite numbers
                    }
                    // An OfflineApp is built only when a link exists. createTabFragment checks it
                    // first, so a linked tab becomes a web page whatever its func.
                    item.offlineApp = OfflineApp.build(appJson);
                }
                String name = json.optString("name", json.optString("title", ""));
                // Only the message tab gets a default name; other entries without a name keep an
                // empty tab label.
                if (TextUtils.isEmpty(name) && data.getFunc() == FUNC_MESSAGE) {
                    name = LanguageUtil.getTextFromId("15040", getString(R.string.businesskit_main_tab_message));
                }
                items.add(item);
                names.add(name);
            }
        }
        if (items.isEmpty()) {
            HomePageMenuItem message = new HomePageMenuItem();
            message.func = FUNC_MESSAGE;
            items.add(message);
            names.add(LanguageUtil.getTextFromId("15040", getString(R.string.businesskit_main_tab_message)));
        }
        boolean hasMessageTab = false;
        for (HomePageMenuItem item : items) {
            // The flags are ORed across every item, so one message tab anywhere makes it true.
            hasMessageTab |= item.func == FUNC_MESSAGE;
        }
        // the settings show the notification-settings row only with a message tab
        AppCacheUtils.putBoolean(CacheType.DEFAULT, "KEY_NAV_HASE_MESSAGE_KEY", hasMessageTab);
        // Tabs that stay the same keep their pages.
        if (names.equals(tabNames) && sameLinks(items)) {
            // A rebuild is skipped only when the name list and the link at every position both
            // match. onRefreshPage clears tabNames first, which makes this test fail and forces
            // new pages.
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Old pages are removed by the old tab count before the lists are replaced. commitNow
        // finishes the removal before selectTab looks up the same tags, so it cannot find and
        // reuse a page from the previous configuration.
        for (int i = 0; i < homePageMenuItems.size(); i++) {
            Fragment old = fm.findFragmentByTag(tabTag(i));
            if (old != null) {
                transaction.remove(old);
            }
        }
        transaction.commitNowAllowingStateLoss();
        homePageMenuItems.clear();
        homePageMenuItems.addAll(items);
        tabNames.clear();
        tabNames.addAll(names);
        buildBottomBar();
        // For example, if tab 3 was open and the new configuration has 2 tabs, the first tab is
        // shown instead.
        if (currentIndex >= homePageMenuItems.size()) {
            currentIndex = 0;
        }
        selectTab(currentIndex);
    }

    private boolean sameLinks(List<HomePageMenuItem> items) {
        // A change in tab count alone counts as different links.
        if (items.size() != homePageMenuItems.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            // Links are compared by position, and TextUtils.equals treats two nulls as equal, so
            // two tabs without links match.
            if (!TextUtils.equals(linkOf(items.get(i)), linkOf(homePageMenuItems.get(i)))) {
                return false;
            }
        }
        return true;
    }

    private static String linkOf(HomePageMenuItem item) {
        return item == null || item.offlineApp == null ? null : item.offlineApp.getLink_url();
    }

    private static String tabTag(int index) {
        // The tag ties a page to a position, not to a configuration entry; this is why showTabs
        // clears the old tags before reusing positions.
        return "main_tab_" + index;
    }

    private void buildBottomBar() {
        bottomBar.removeAllViews();
        tabViews.clear();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < tabNames.size(); i++) {
            // Inflated without attaching so it can be added below with the weighted layout params.
            TextView tab = (TextView) inflater.inflate(R.layout.businesskit_item_main_tab, bottomBar, false);
            tab.setText(tabNames.get(i));
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            // Zero width with weight 1 splits the bar evenly: with 4 tabs each gets a quarter.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            bottomBar.addView(tab, params);
            tabViews.add(tab);
        }
        // A single tab needs no bar, so it is hidden; showBottomNavigationView applies the same
        // rule.
        bottomBar.setVisibility(tabViews.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private void selectTab(int index) {
        // Out-of-range indexes are ignored, for example a saved index before the tabs exist.
        if (index < 0 || index >= homePageMenuItems.size()) {
            return;
        }
        currentIndex = index;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Only the chosen page is added, the first time, or shown; every other existing page is
        // hidden rather than removed, so each tab keeps its page and state while others are
        // selected.
        for (int i = 0; i < homePageMenuItems.size(); i++) {
            Fragment fragment = fm.findFragmentByTag(tabTag(i));
            if (i == index) {
                if (fragment == null) {
                    transaction.add(R.id.main_content, createTabFragment(i), tabTag(i));
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // Unlike the commitNow in showTabs, this commit runs later, so the new page is not yet in
        // the manager when this method returns.
        transaction.commitAllowingStateLoss();
        TopBar topBar = getTopBar();
        if (topBar != null) {
            topBar.setTitle(tabNames.get(index));
        }
        HomePageMenuItem item = homePageMenuItems.get(index);
        // The tab's own isHideBottomBar can hide the bar even when there are several tabs.
        bottomBar.setVisibility(tabViews.size() > 1 && !item.isHideBottomBar ? View.VISIBLE : View.GONE);
        updateTabColors();
    }

    private Fragment createTabFragment(int index) {
        HomePageMenuItem item = homePageMenuItems.get(index);
        // The link check comes before func, so a message tab that has a link opens as a web page;
        // a tab with neither a link nor the message func gets the plain name page.
        if (OfflineApp.checkOfflineApp(item.offlineApp)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(Constants.OFFLINEAPP, item.offlineApp);
            return WebViewFragment.newInstance(bundle);
        }
        if (item.func == FUNC_MESSAGE) {
            return ConversationListFragment.newInstance();
        }
        return MainTabFragment.newInstance(tabNames.get(index));
    }

    private void updateTabColors() {
        ThemeConfigInfo theme = ThemeManager.getThemeConfigInstance();
        // Colours of 0 are unset. Normal text falls back to gray; selected text uses the selected
        // colour, then primaryColor, then the fixed RGB value.
        int normal = theme.homeBottomMenuDefaultColor != 0 ? theme.homeBottomMenuDefaultColor : Color.GRAY;
        int selected = theme.homeBottomMenuSelectedColor != 0 ? theme.homeBottomMenuSelectedColor
                : (theme.primaryColor != 0 ? theme.primaryColor : Color.rgb(0x05, 0x60, 0xA3));
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTextColor(i == currentIndex ? selected : normal);
            tabViews.get(i).setSelected(i == currentIndex);
        }
    }

    /**
     * @return the item of the tab shown, null before the tabs exist
     */
    public HomePageMenuItem getCurrentIndexItem() {
        // Null both before tabs exist and if the index is out of range.
        if (currentIndex < 0 || currentIndex >= homePageMenuItems.size()) {
            return null;
        }
        return homePageMenuItems.get(currentIndex);
    }

    public List<HomePageMenuItem> getHomePageMenuItems() {
        // The live list is returned, so callers see later rebuilds and any change they make
        // affects this screen.
        return homePageMenuItems;
    }

    public void hideBottomNavigationView() {
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    public void showBottomNavigationView() {
        // Kept to the same rule as buildBottomBar: the bar is never shown for a single tab.
        if (bottomBar != null && tabViews.size() > 1) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    public MainFilterHelper getFilterHelper() {
        return filterHelper;
    }

    /**
     * Shows a page beside the tabs (pad layout); null closes the pane.
     */
    public void setMainActivityHorticalView(BaseFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fragment == null) {
            // A null fragment removes whatever page the pane holds and hides the pane; a non-null
            // one replaces it and shows the pane.
            Fragment old = fm.findFragmentById(R.id.main_horizontal_container);
            if (old != null) {
                fm.beginTransaction().remove(old).commitAllowingStateLoss();
            }
            horizontalContainer.setVisibility(View.GONE);
            return;
        }
        horizontalContainer.setVisibility(View.VISIBLE);
        fm.beginTransaction().replace(R.id.main_horizontal_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: a page on top, the open side menu, the side pane, then the web
        // tab's own history. Only when none of these applies is the task moved to the background.
        if (backToPageOnTop()) {
            return;
        }
        if (filterHelper.isMenuShowing()) {
            filterHelper.closeMenu();
            return;
        }
        Fragment pane = getSupportFragmentManager().findFragmentById(R.id.main_horizontal_container);
        if (pane != null) {
            setMainActivityHorticalView(null);
            return;
        }
        Fragment current = getSupportFragmentManager().findFragmentByTag(tabTag(currentIndex));
        if (current instanceof WebViewFragment) {
            WebViewFragment web = (WebViewFragment) current;
            // Only a web tab with history goes back a page; a web tab without history falls
            // through to moving the task back.
            if (web.getWebView() != null && web.getWebView().canGoBack()) {
                web.getWebView().goBack();
                return;
            }
        }
        // The main screen stays alive in the background.
        moveTaskToBack(true);
    }

    /**
     * What a notification handed over through EmptyActivity, once this screen shows.
     */
    private void dealEmptyParam() {
        // Runs only while the cache flag is set; the stored EmptyParam is read,
        // EmptyActivity.reset() is called, and the parameter is handed to OpenIntentUtility.
        if (!AppCacheUtils.get(CacheType.DEFAULT, "KEY_IS_FROM_EMPTY_ACTIVITY", false)) {
            return;
        }
        EmptyParam emptyParam = CacheAPI.getSyn(CacheType.DEFAULT, "", EmptyParam.class);
        EmptyActivity.reset();
        OpenIntentUtility.dealEmptyParam(emptyParam, isActivityLaunchMode(), this);
    }

    /**
     * A call invitation pushed through Honor or Huawei (imMsg or imNotify: op_type 0, notify of
     * etype 210 with the call data as content), or a call's strong-remind notice tapped when there
     * was no main screen (imNotify2: the remind, the call data as content), handed on by
     * EmptyActivity (through the start when it started the app): the call rings.
     */
    private void dealCallPush() {
        Intent intent = getIntent();
        // EmptyActivity.takeCallPush gets the intent before its extras are read here.
        EmptyActivity.takeCallPush(intent);
        // When both are present, imMsg is used and imNotify is ignored.
        String push = intent.hasExtra("imMsg") ? intent.getStringExtra("imMsg") : intent.getStringExtra("imNotify");
        String remind = intent.getStringExtra("imNotify2");
        if (TextUtils.isEmpty(push) && TextUtils.isEmpty(remind)) {
            return;
        }
        // The extras are removed before the service is loaded, so if the service is missing the
        // push is dropped rather than kept for a later resume.
        intent.removeExtra("imMsg");
        intent.removeExtra("imNotify");
        intent.removeExtra("imNotify2");
        IGetBusinessKitService service = EmobileServiceLoader.load(IGetBusinessKitService.class);
        if (service == null) {
            return;
        }
        // A remind takes precedence over a push. It rings only when its content parses to a
        // CallData whose msgType is TYPE_INVITE, and it returns either way.
        if (!TextUtils.isEmpty(remind)) {
            RemindDataValue value = GsonUtil.getObject(remind, RemindDataValue.class);
            CallData call = value == null || TextUtils.isEmpty(value.content) ? null : GsonUtil.getObject(value.content, CallData.class);
            if (call != null && CallData.TYPE_INVITE.equals(call.msgType)) {
                service.dealStrongRemindVideoMeeting(value.content);
            }
            return;
        }
        try {
            JSONObject im = new JSONObject(push);
            // getJSONArray and getJSONObject(0) throw when "dt" is missing or empty, which ends in
            // the catch below; a missing "notify" just gives null.
            JSONObject notify = im.getJSONArray("dt").getJSONObject(0).optJSONObject("notify");
            if ("0".equals(im.optString("op_type")) && notify != null && "210".equals(notify.optString("etype"))) {
                service.dealStrongRemindVideoMeeting(notify.optString("content"));
            }
        } catch (JSONException e) {
            AppLog.e(TAG, "call push: " + e.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshPage(RefreshPage event) {
        applyTheme();
        // e.g. after a team switch: the team panel is made anew for the team now signed into, as on a new main screen
        Fragment menu = getSupportFragmentManager().findFragmentById(R.id.main_side_menu);
        if (menu != null) {
            // commitNow removes the old panel at once, so the loadTeams below finds no fragment
            // and makes a new one.
            getSupportFragmentManager().beginTransaction().remove(menu).commitNowAllowingStateLoss();
        }
        filterHelper.closeMenu();
        loadTeams();
        // the tab pages (the message list, the web tabs) are made anew for that team too once its configuration is in
        tabNames.clear();
        // With tabNames emptied, the name comparison in showTabs fails and the tabs are rebuilt.
        // If this fetch fails, the existing tabs stay because homePageMenuItems is not empty.
        loadHomePageConfig();
        CommonRequestHelper.getHelper().getMsgInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopBadgeCount(TopBadgeCountEvent event) {
        // A null event counts as no unread messages.
        otherTeamUnreadCount = event == null ? 0 : event.count;
        TopBar topBar = getTopBar();
        if (topBar != null) {
            // For example, 120 shows "99+", 7 shows "7", and 0 clears the badge text.
            topBar.setBackNumText(otherTeamUnreadCount > 0 ? (otherTeamUnreadCount > 99 ? "99+" : String.valueOf(otherTeamUnreadCount)) : "");
        }
    }

    public int getOtherTeamUnreadCount() {
        return otherTeamUnreadCount;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppStatus(AppStatusEvent event) {
        // Only a move to the foreground triggers the message info request and another try at the
        // EmptyActivity hand-off.
        if (event != null && event.isForeground) {
            CommonRequestHelper.getHelper().getMsgInfo();
            dealEmptyParam();
        }
    }

    /**
     * A tab whose page is native to the app but not among the app's pages: it shows the tab's
     * name.
     */
    public static class MainTabFragment extends BaseFragment {
        private static final String ARG_NAME = "name";

        /**
         * The name travels in the arguments so the page can still show it when the fragment is
         * recreated.
         */
        public static MainTabFragment newInstance(String name) {
            MainTabFragment fragment = new MainTabFragment();
            Bundle bundle = new Bundle();
            bundle.putString(ARG_NAME, name);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            TextView textView = new TextView(inflater.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setId(R.id.main_tab_name);
            // Without arguments the page shows empty text.
            textView.setText(getArguments() == null ? "" : getArguments().getString(ARG_NAME, ""));
            return textView;
        }
    }
}
