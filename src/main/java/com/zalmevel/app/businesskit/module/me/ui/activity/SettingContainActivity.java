/*
 * Shows one settings page, chosen by a type string, either inside this activity or beside
 * MainActivity's main view. The static launch methods either build the page and hand it to
 * MainActivity, or start this activity with intent extras. initData reads those extras back and
 * calls a helper that sets the top bar title and adds the page through addFragment. addFragment
 * records the page's tag in mFragmentName, and onKeyDown and onActivityResult later use that tag
 * to find the page. For the usage record page the activity acts as UsageRecordHost:
 * isUsageLogSelectMode and mUsageRecordFragment switch the top bar between a filter mode and a
 * select mode, and filter results are cached through AppCacheUtils before they reach the fragment.
 */
package com.zalmevel.app.businesskit.module.me.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalmevel.app.basekit.base.BaseFragment;
import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseActivity;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.module.main.listtype.SessionMenuConfigFragment;
import com.zalmevel.app.businesskit.module.main.setting.HomePageConfigFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.AccountManageFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.CanNotifyMessageFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.ChatSetFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.DeviceLockManageFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.DraftFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.MultiLanguageFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.QuickSetFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SecuritySettingFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingAboutFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingAppCommonFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingClearCacheFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingCommonFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingLogFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.NetDataAnalysisFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.AndroidIdFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingModuleFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingNotificationFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingPrivacyFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingShowFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingUserInfoProtectFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SwitchMapFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.TextSizeSettingFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.UsageFilterFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.UsageRecordFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.VersionUpdateInfoFragment;
import com.zalmevel.app.businesskit.module.theme.ThemeFragment;
import com.zalmevel.app.businesskit.theme.ThemeUtils;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.avoidOnResult.AvoidOnResult;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.WebViewFragment;
import com.zalmevel.teams.permission.ui.GuidePermissionsFragment;

import java.util.ArrayList;

public class SettingContainActivity extends PBaseActivity implements UsageRecordFragment.UsageRecordHost {

    /**
     * Boolean extra key; initData reads it as false when absent and passes it to
     * SettingClearCacheFragment.newInstance for TYPE_SETTING_CLEAR_CACHE.
     */
    public static final String EXTRA_CLEAR_CACHE_DIRECTLy = "EXTRA_CLEAR_CACHE_DIRECTLy";

    /**
     * Int extra key; a value above 0 selects the SecuritySettingFragment.newInstance(int)
     * overload, and 0 or less, including the default 0, selects the no-argument one.
     */
    public static final String EXTRA_FORCE_SERVER_SECURITY_TYPE = "EXTRA_FORCE_SERVER_SECURITY_TYPE";

    public static final String EXTRA_SELECTED_MESSAGE_TYPE = "EXTRA_SELECTED_MESSAGE_TYPE";

    /**
     * Extra key for the page type; when it is missing or empty, initData returns before any page
     * is added.
     */
    public static final String EXTRA_SETTING_MODULE_TYPE = "EXTRA_SETTING_MODULE_TYPE";

    /**
     * Extra key for the page address; initData uses it only for TYPE_WEBVIEW_FRAGMENT.
     */
    public static final String EXTRA_URL = "EXTRA_URL";

    /**
     * The TYPE_ constants below are the values passed as launch's type argument and matched by the
     * switch statements in launch and initData.
     */
    public static final String TYPE_APP_COMMON = "TYPE_APP_COMMON";

    public static final String TYPE_BOTTOM_MENU_SET = "TYPE_BOTTOM_MENU_SET";

    public static final String TYPE_CHAT_SET = "TYPE_CHAT_SET";

    public static final String TYPE_DRAFT = "TYPE_DRAFT";

    public static final String TYPE_FOOT_MARK = "TYPE_FOOT_MARK";

    public static final String TYPE_HOME_CONVERSATION_MENU_SET = "TYPE_HOME_CONVERSATION_MENU_SET";

    public static final String TYPE_PAD_SHOW_SET = "TYPE_PAD_SHOW_SET";

    public static final String TYPE_QUICK_MENU_SET = "TYPE_QUICK_MENU_SET";

    public static final String TYPE_RUN_PERMISSON = "TYPE_RUN_PERMISSON";

    public static final String TYPE_SETTING = "TYPE_SETTING";

    public static final String TYPE_SETTING_ABOUT = "TYPE_SETTING_ABOUT";

    public static final String TYPE_SETTING_ACCOUNT = "TYPE_SETTING_ACCOUNT";

    public static final String TYPE_SETTING_ACCOUNT_MANAGE = "TYPE_SETTING_ACCOUNT_MANAGE";

    public static final String TYPE_SETTING_CAN_NOTIFY_MESSAGE = "TYPE_SETTING_CAN_NOTIFY_MESSAGE";

    /**
     * Used in initData as an extra key rather than a page type; launch never puts it, so a page
     * opened through launch gets a null notice.
     */
    public static final String TYPE_SETTING_CAN_NOTIFY_NOTICE = "TYPE_SETTING_CAN_NOTIFY_NOTICE";

    public static final String TYPE_SETTING_CLEAR_CACHE = "TYPE_SETTING_CLEAR_CACHE";

    public static final String TYPE_SETTING_COMMON = "TYPE_SETTING_COMMON";

    /**
     * The in-place path builds this page's address with Utils.formatUrl, while switchDateSetting
     * joins Utils.getWebHost(NewAPIConst.HOST) with the same API path.
     */
    public static final String TYPE_SETTING_DATE = "TYPE_SETTING_DATE";

    public static final String TYPE_SETTING_DEVICE_LOCK_MANAGE = "TYPE_SETTING_DEVICE_LOCK_MANAGE";

    public static final String TYPE_SETTING_LANGUAGE = "TYPE_SETTING_LANGUAGE";

    public static final String TYPE_SETTING_LOG = "TYPE_SETTING_LOG";

    public static final String TYPE_SETTING_MODULE = "TYPE_SETTING_MODULE";

    public static final String TYPE_SETTING_NOTIFICATION = "TYPE_SETTING_NOTIFICATION";

    public static final String TYPE_SETTING_PRIVACY = "TYPE_SETTING_PRIVACY";

    public static final String TYPE_SETTING_TEXT_SIZE = "TYPE_SETTING_TEXT_SIZE";

    public static final String TYPE_SETTING_THEME = "TYPE_SETTING_THEME";

    public static final String TYPE_SETTING_UPDATE_INFO = "TYPE_SETTING_UPDATE_INFO";

    public static final String TYPE_SETTING_USAGE_FILTER = "TYPE_SETTING_USAGE_FILTER";

    public static final String TYPE_SETTING_USER_INFO_PROTECT = "TYPE_SETTING_USER_INFO_PROTECT";

    public static final String TYPE_SWITCH_MAP = "TYPE_SWITCH_MAP";

    public static final String TYPE_WEBVIEW_FRAGMENT = "TYPE_WEBVIEW_FRAGMENT";

    public static final String TYPE_SETTING_NET_DATA_ANALYSIS = "TYPE_SETTING_NET_DATA_ANALYSIS";

    public static final String TYPE_SETTING_ANDROID_ID = "TYPE_SETTING_ANDROID_ID";

    /**
     * Assigned in initData and null before then; onKeyDown and onActivityResult check for null
     * before using it.
     */
    private FragmentManager mFragmentManager;

    /**
     * Tag of the last page added, equal to that page's simple class name; it stays null when
     * initData adds no page, and then back keys and results go straight to the superclass.
     */
    private String mFragmentName;

    /**
     * Page type read from the intent; it also gates back handling and the result forwarding in
     * onActivityResult.
     */
    private String mType;

    private String mUrl;

    /**
     * Set only by switchFootMarkFragment, so the filter and select-mode callbacks do nothing on
     * any other page.
     */
    private UsageRecordFragment mUsageRecordFragment;
    private boolean isClearDirect = false;
    private int forceServerSecurityType = 0;
    /**
     * True between onEnterEditMode and onExitSelectMode; while it is set, back first leaves
     * selection instead of leaving the page.
     */
    private boolean isUsageLogSelectMode = false;

    /**
     * Opens a page with an empty address, no direct cache clear and security type 0.
     */
    public static void launch(Context context, String type) {
        launch(context, type, "", false);
    }

    /**
     * Passes security type 0, which later picks the no-argument SecuritySettingFragment.
     */
    public static void launch(Context context, String type, String url, boolean clearDirectly) {
        launch(context, type, url, clearDirectly, 0);
    }

    /**
     * When MainActivity is not in activity launch mode, the page is built here and shown beside
     * its main view, and the method returns without starting anything. Every other context, or
     * MainActivity in activity launch mode, gets a new SettingContainActivity with the arguments
     * packed as extras. The intent is created first but is only used on that second path.
     */
    public static void launch(Context context, String type, String url, boolean clearDirectly, int serverSecurityType) {
        Intent intent = new Intent(context, SettingContainActivity.class);
        // In MainActivity's split layout the fragment is shown beside the main view instead of in a new activity
        if (context instanceof MainActivity) {
            BaseFragment newInstance = null;
            switch (type) {
                case TYPE_SETTING_ACCOUNT_MANAGE:
                    newInstance = AccountManageFragment.newInstance();
                    break;
                case TYPE_BOTTOM_MENU_SET:
                    newInstance = new HomePageConfigFragment();
                    break;
                case TYPE_SETTING_USAGE_FILTER:
                    newInstance = UsageFilterFragment.newInstance();
                    break;
                case TYPE_SETTING_TEXT_SIZE:
                    newInstance = TextSizeSettingFragment.newInstance();
                    break;
                case TYPE_PAD_SHOW_SET:
                    newInstance = new SettingShowFragment();
                    break;
                case TYPE_QUICK_MENU_SET:
                    newInstance = new QuickSetFragment();
                    break;
                case TYPE_SETTING_ACCOUNT:
                    // Example: serverSecurityType 2 gives newInstance(2); 0 or a negative value
                    // gives newInstance().
                    newInstance = serverSecurityType > 0 ? SecuritySettingFragment.newInstance(serverSecurityType) : SecuritySettingFragment.newInstance();
                    break;
                case TYPE_SETTING_LANGUAGE:
                    newInstance = MultiLanguageFragment.newInstance();
                    break;
                case TYPE_FOOT_MARK:
                    // Resets the usage log filter to start time 0, end time 0 and an empty type
                    // string, as switchFootMarkFragment also does, so the record page opens
                    // without an earlier filter.
                    AppCacheUtils.putLong("KEY_USAGE_LOG_FILTER_START_TIME", 0L);
                    AppCacheUtils.putLong("KEY_USAGE_LOG_FILTER_END_TIME", 0L);
                    AppCacheUtils.putString("KEY_USAGE_LOG_FILTER_TYPE", "");
                    // The instance is not stored in mUsageRecordFragment here because launch is
                    // static, so this activity's filter and select-mode handling does not reach
                    // this page.
                    newInstance = new UsageRecordFragment();
                    break;
                case TYPE_SETTING_ABOUT:
                    newInstance = SettingAboutFragment.newInstance();
                    break;
                case TYPE_SETTING_THEME:
                    newInstance = ThemeFragment.newInstance();
                    break;
                case TYPE_APP_COMMON:
                    newInstance = SettingAppCommonFragment.newInstance();
                    break;
                case TYPE_SETTING_CAN_NOTIFY_MESSAGE:
                    // launch has no notice argument, so this path always passes null.
                    newInstance = CanNotifyMessageFragment.newInstance(null);
                    break;
                case TYPE_SETTING:
                    // Only the in-place path clears AppFragmentInterfaceManager before showing the
                    // root settings page; switchSettingFragment in initData does not.
                    AppFragmentInterfaceManager.getInstance().removeAll();
                    newInstance = SettingFragment.newInstance();
                    break;
                case TYPE_SETTING_DEVICE_LOCK_MANAGE:
                    newInstance = DeviceLockManageFragment.newInstance();
                    break;
                case TYPE_SETTING_COMMON:
                    newInstance = SettingCommonFragment.newInstance();
                    break;
                case TYPE_SETTING_PRIVACY:
                    newInstance = SettingPrivacyFragment.newInstance();
                    break;
                case TYPE_SETTING_UPDATE_INFO:
                    newInstance = VersionUpdateInfoFragment.newInstance();
                    break;
                case TYPE_CHAT_SET:
                    newInstance = new ChatSetFragment();
                    break;
                case TYPE_RUN_PERMISSON:
                    newInstance = new GuidePermissionsFragment();
                    break;
                case TYPE_SETTING_MODULE:
                    newInstance = SettingModuleFragment.newInstance();
                    break;
                case TYPE_SETTING_CLEAR_CACHE:
                    newInstance = SettingClearCacheFragment.newInstance(clearDirectly);
                    break;
                case TYPE_SWITCH_MAP:
                    newInstance = new SwitchMapFragment();
                    break;
                case TYPE_SETTING_DATE:
                    newInstance = WebViewFragment.newInstance(Utils.formatUrl(NewAPIConst.userRegionManageApi));
                    if (newInstance instanceof BaseFragment) {
                        newInstance.setRightShow(true);
                    }
                    break;
                case TYPE_HOME_CONVERSATION_MENU_SET:
                    newInstance = new SessionMenuConfigFragment();
                    break;
                case TYPE_DRAFT:
                    newInstance = new DraftFragment();
                    break;
                case TYPE_SETTING_NOTIFICATION:
                    newInstance = SettingNotificationFragment.newInstance();
                    break;
                case TYPE_SETTING_USER_INFO_PROTECT:
                    newInstance = SettingUserInfoProtectFragment.newInstance();
                    break;
                // On this in-place path the url argument reaches the page directly. On the
                // activity path it is carried by the EXTRA_URL extra set below.
                case TYPE_WEBVIEW_FRAGMENT: {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putBoolean("IS_QUICK_CREATE", true);
                    newInstance = WebViewFragment.newInstance(bundle);
                    break;
                }
                case TYPE_SETTING_LOG:
                    newInstance = SettingLogFragment.newInstance();
                    break;
                case TYPE_SETTING_NET_DATA_ANALYSIS:
                    newInstance = NetDataAnalysisFragment.newInstance();
                    break;
                case TYPE_SETTING_ANDROID_ID:
                    newInstance = AndroidIdFragment.newInstance();
                    break;
                default:
                    break;
            }
            // In activity launch mode the page built above is dropped and control falls through to
            // start the activity with extras.
            MainActivity mainActivity = (MainActivity) context;
            if (!mainActivity.isActivityLaunchMode()) {
                mainActivity.setMainActivityHorticalView(newInstance);
                return;
            }
        }
        // initData reads these four extras back with the defaults false, null, null and 0.
        intent.putExtra(EXTRA_CLEAR_CACHE_DIRECTLy, clearDirectly);
        intent.putExtra(EXTRA_SETTING_MODULE_TYPE, type);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FORCE_SERVER_SECURITY_TYPE, serverSecurityType);
        context.startActivity(intent);
        // When Utils.getActivity returns null, the activity is still started but the slide
        // transition is skipped.
        Activity activity = Utils.getActivity(context);
        if (activity != null) {
            activity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation_left_out);
        }
    }

    /**
     * Each switch helper sets the top bar title before it adds exactly one page through
     * addFragment. The title comes from LanguageUtil.getTextFromId with a numeric text id and a
     * literal string, or from a string resource.
     */
    private void switchAboutNotificationFragment() {
        getTopBar().setTitle(LanguageUtil.getTextFromId(this, "1785", "关于"));
        addFragment(SettingAboutFragment.newInstance());
    }

    /**
     * Uses the same text id as switchUserInfoProtectFragment, so both pages show the same title.
     */
    private void switchAccountManageFragment() {
        getTopBar().setTitle(LanguageUtil.getTextFromId("40052", "个人信息保护设置"));
        addFragment(AccountManageFragment.newInstance());
    }

    private void switchBottomMenuSetFragment() {
        getTopBar().setTitle(LanguageUtil.getTextFromId(this, "1775", "底部菜单"));
        addFragment(new HomePageConfigFragment());
    }

    private void switchChatSetFragment() {
        getTopBar().setTitle(LanguageUtil.getTextFromId(this, "227619", "消息设置"));
        addFragment(new ChatSetFragment());
    }

    private void switchDateSetting() {
        getTopBar().setTitle(LanguageUtil.getTextFromId(this, "104349", "日期设置"));
        // Unlike the in-place path, the address is the web host joined directly to the API path.
        WebViewFragment newInstance = WebViewFragment.newInstance(Utils.getWebHost(NewAPIConst.HOST) + NewAPIConst.userRegionManageApi);
        newInstance.setRightShow(true);
        addFragment(newInstance);
    }

    private void switchDraftFragment() {
        getTopBar().setTitle(R.string.setting_draft);
        addFragment(new DraftFragment());
    }

    private void switchFootMarkFragment() {
        // Sets up the filter bar and clears the cached filter before the page exists. The new
        // instance is kept in mUsageRecordFragment so that the filter result and the select-mode
        // buttons can reach it.
        setUsageFiltMode();
        AppCacheUtils.putLong("KEY_USAGE_LOG_FILTER_START_TIME", 0L);
        AppCacheUtils.putLong("KEY_USAGE_LOG_FILTER_END_TIME", 0L);
        AppCacheUtils.putString("KEY_USAGE_LOG_FILTER_TYPE", "");
        addFragment(mUsageRecordFragment = new UsageRecordFragment());
    }

    private void switchHomeConversationMenuSetFragment() {
        getTopBar().setTitle(LanguageUtil.getTextFromId(this, "134847", "自定义会话分组"));
        addFragment(new SessionMenuConfigFragment());
    }

    private void switchLogFragment() {
        getTopBar().setTitle(LanguageUtil.getTextFromId(this, "97469", "日志"));
        addFragment(SettingLogFragment.newInstance());
    }

    private void switchMapFragment() {
        getTopBar().setTitle(LanguageUtil.getTextFromId(this, "1781", "地图设置"));
        addFragment(new SwitchMapFragment());
    }

    private void switchPadShowSetFragment() {
        getTopBar().setTitle(LanguageUtil.getTextFromId(this, "79560", "显示设置"));
        addFragment(new SettingShowFragment());
    }

    private void switchQuickMenuSetFragment() {
        getTopBar().setTitle(LanguageUtil.getTextFromId(this, "1776", "快捷菜单"));
        addFragment(new QuickSetFragment());
    }

    private void switchRunPermissionFragment() {
        getTopBar().setTitle(R.string.running_permission_setup);
        addFragment(new GuidePermissionsFragment());
    }

    private void switchSettingAccountFragment(int serverSecurityType) {
        getTopBar().setTitle(LanguageUtil.getTextFromId(this, "1777", "安全设置"));
        addFragment(serverSecurityType > 0 ? SecuritySettingFragment.newInstance(serverSecurityType) : SecuritySettingFragment.newInstance());
    }

    private void switchSettingClearCacheFragment(boolean isDirectlyClear) {
        getTopBar().setTitle(LanguageUtil.getTextFromId(this, "1782", "清除缓存"));
        addFragment(SettingClearCacheFragment.newInstance(isDirectlyClear));
    }

    private void switchSettingCommonFragment() {
        getTopBar().setTitle(R.string.setting_page_common);
        addFragment(SettingCommonFragment.newInstance());
    }

    private void switchSettingDeviceLockManage() {
        getTopBar().setTitle(R.string.setting_page_login_device);
        addFragment(DeviceLockManageFragment.newInstance());
    }

    private void switchSettingFragment() {
        getTopBar().setTitle(LanguageUtil.getTextFromId(this, "1771", "设置"));
        addFragment(SettingFragment.newInstance());
    }

    private void switchSettingModuleFragment() {
        getTopBar().setTitle(R.string.setting_page_module);
        addFragment(SettingModuleFragment.newInstance());
    }

    private void switchSettingNotificationFragment() {
        getTopBar().setTitle(LanguageUtil.getTextFromId(this, "1778", "通知设置"));
        addFragment(SettingNotificationFragment.newInstance());
    }

    private void switchSettingPrivacyFragment() {
        getTopBar().setTitle(LanguageUtil.getTextFromId(this, "1779", "隐私设置"));
        addFragment(SettingPrivacyFragment.newInstance());
    }

    private void switchSettingThemeFragment() {
        getTopBar().setTitle(LanguageUtil.getTextFromId(this, "1772", "主题设置"));
        addFragment(ThemeFragment.newInstance());
    }

    private void switchTextSizeSetting() {
        getTopBar().setTitle(LanguageUtil.getTextFromId(this, "1774", "字体大小"));
        addFragment(TextSizeSettingFragment.newInstance());
    }

    /**
     * Sets no title, so the top bar keeps the one it already had.
     */
    private void switchTypeAppCommon() {
        addFragment(SettingAppCommonFragment.newInstance());
    }

    private void switchUpdateInfo() {
        // Uses the getTextFromId overload without a context, unlike most helpers here.
        getTopBar().setTitle(LanguageUtil.getTextFromId("40293", "更新日志"));
        addFragment(VersionUpdateInfoFragment.newInstance());
    }

    private void switchUsageFilter() {
        getTopBar().setTitle(LanguageUtil.getTextFromId(this, "71306", "筛选条件"));
        addFragment(UsageFilterFragment.newInstance());
    }

    private void switchUserInfoProtectFragment() {
        getTopBar().setTitle(LanguageUtil.getTextFromId("40052", "个人信息保护设置"));
        addFragment(SettingUserInfoProtectFragment.newInstance());
    }

    /**
     * The bundle built in initData carries the page address under "url" together with
     * IS_QUICK_CREATE; no title is set here.
     */
    private void switchWebViewFragment(Bundle bundle) {
        addFragment(WebViewFragment.newInstance(bundle));
    }

    /**
     * Puts the top bar into filter mode: the filter icon goes on the first right button, the
     * second right button's icon is set to 0, and default back handling is turned off because the
     * listener handles LEFT_TYPE itself. onExitSelectMode calls this again to bring back the
     * filter bar after selection, replacing the select-mode listener.
     */
    private void setUsageFiltMode() {
        getTopBar().setRight1DrawableResource(ThemeUtils.getFilterIcon(this));
        getTopBar().setRight2Drawable(0);
        getTopBar().setDefaultBack(false);
        getTopBar().setToolBarClickListener(new TopBar.ToolBarClickListener() {
            @Override
            public void onClick(View view, TopBar.Type type) {
                if (type == TopBar.Type.RIGHT_TYPE_1) {
                    // The filter screen is a second instance of this activity opened with
                    // TYPE_SETTING_USAGE_FILTER. It is started through AvoidOnResult, so its
                    // result comes to the callback below rather than to onActivityResult.
                    Intent intent = new Intent(SettingContainActivity.this, SettingContainActivity.class);
                    intent.putExtra(EXTRA_SETTING_MODULE_TYPE, TYPE_SETTING_USAGE_FILTER);
                    new AvoidOnResult(SettingContainActivity.this.mActivty).startForResult(intent, new AvoidOnResult.Callback() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            // A cancelled screen or one with no data leaves the current filter
                            // unchanged.
                            if (data == null || resultCode != Activity.RESULT_OK) {
                                return;
                            }
                            // Starts as an empty list and is replaced only when the result carries
                            // FILT_MODULE_TYPE.
                            ArrayList arrayList = new ArrayList<>();
                            if (data.getSerializableExtra("FILT_MODULE_TYPE") != null) {
                                arrayList = (ArrayList) data.getSerializableExtra("FILT_MODULE_TYPE");
                            }
                            // A missing time comes back as -1; for example, a result holding only
                            // module types stores and applies -1 for both start and end.
                            long startTime = data.getLongExtra("START_TIME_TYPE", -1L);
                            long endTime = data.getLongExtra("END_TIME_TYPE", -1L);
                            UsageRecordFragment usageRecordFragment = SettingContainActivity.this.mUsageRecordFragment;
                            // Without a record page the whole result is dropped, including the
                            // cache writes.
                            if (usageRecordFragment != null) {
                                AppCacheUtils.putLong("KEY_USAGE_LOG_FILTER_START_TIME", startTime);
                                AppCacheUtils.putLong("KEY_USAGE_LOG_FILTER_END_TIME", endTime);
                                if (arrayList != null) {
                                    // The chosen types are cached as JSON; an empty list is still
                                    // serialized rather than stored as the empty string.
                                    AppCacheUtils.putString("KEY_USAGE_LOG_FILTER_TYPE", GsonUtil.toJson(arrayList));
                                } else {
                                    AppCacheUtils.putString("KEY_USAGE_LOG_FILTER_TYPE", "");
                                }
                                // The page gets the same list and times that were just cached.
                                usageRecordFragment.filterModule(arrayList, startTime, endTime);
                            }
                        }
                    });
                } else if (type == TopBar.Type.LEFT_TYPE) {
                    // Leaving from filter mode finishes with the left-in and right-out animation,
                    // the reverse of launch's right-in and left-out.
                    SettingContainActivity.this.finish();
                    SettingContainActivity.this.overridePendingTransition(com.zalmevel.app.basekit.R.anim.animation_left_in,
                            com.zalmevel.app.basekit.R.anim.animation_right_out);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {
        setContentView(-1);
        // Must be assigned before the switch below, because addFragment commits through it.
        this.mFragmentManager = getSupportFragmentManager();
        themeTopBar();
        this.mType = getIntent().getStringExtra(EXTRA_SETTING_MODULE_TYPE);
        this.mUrl = getIntent().getStringExtra(EXTRA_URL);
        // Defaults used when an extra is absent: false for direct clear and 0 for the security
        // type.
        this.isClearDirect = getIntent().getBooleanExtra(EXTRA_CLEAR_CACHE_DIRECTLy, false);
        this.forceServerSecurityType = getIntent().getIntExtra(EXTRA_FORCE_SERVER_SECURITY_TYPE, 0);
        // Read for every type but used only for TYPE_SETTING_CAN_NOTIFY_MESSAGE.
        String notice = getIntent().getStringExtra(TYPE_SETTING_CAN_NOTIFY_NOTICE);
        // A missing or empty type leaves the activity with no page and mFragmentName null.
        if (TextUtils.isEmpty(this.mType)) {
            return;
        }
        switch (this.mType) {
            case TYPE_SETTING_ACCOUNT_MANAGE:
                switchAccountManageFragment();
                break;
            case TYPE_BOTTOM_MENU_SET:
                switchBottomMenuSetFragment();
                break;
            case TYPE_SETTING_USAGE_FILTER:
                switchUsageFilter();
                break;
            case TYPE_SETTING_TEXT_SIZE:
                switchTextSizeSetting();
                break;
            case TYPE_PAD_SHOW_SET:
                switchPadShowSetFragment();
                break;
            case TYPE_QUICK_MENU_SET:
                switchQuickMenuSetFragment();
                break;
            case TYPE_SETTING_ACCOUNT:
                // Forwards the forced security type, so a launch with serverSecurityType 3 opens
                // SecuritySettingFragment.newInstance(3).
                switchSettingAccountFragment(this.forceServerSecurityType);
                break;
            case TYPE_SETTING_LANGUAGE:
                swithMultiLanguage();
                break;
            case TYPE_FOOT_MARK:
                switchFootMarkFragment();
                break;
            case TYPE_SETTING_ABOUT:
                switchAboutNotificationFragment();
                break;
            case TYPE_SETTING_THEME:
                switchSettingThemeFragment();
                break;
            case TYPE_SETTING:
                switchSettingFragment();
                break;
            case TYPE_APP_COMMON:
                switchTypeAppCommon();
                break;
            case TYPE_SETTING_DEVICE_LOCK_MANAGE:
                switchSettingDeviceLockManage();
                break;
            case TYPE_SETTING_COMMON:
                switchSettingCommonFragment();
                break;
            case TYPE_SETTING_PRIVACY:
                switchSettingPrivacyFragment();
                break;
            case TYPE_SETTING_UPDATE_INFO:
                switchUpdateInfo();
                break;
            case TYPE_CHAT_SET:
                switchChatSetFragment();
                break;
            case TYPE_RUN_PERMISSON:
                switchRunPermissionFragment();
                break;
            case TYPE_SETTING_MODULE:
                switchSettingModuleFragment();
                break;
            case TYPE_SETTING_CLEAR_CACHE:
                switchSettingClearCacheFragment(this.isClearDirect);
                break;
            case TYPE_SETTING_CAN_NOTIFY_MESSAGE:
                switchCanNotifyMessage(notice);
                break;
            case TYPE_SWITCH_MAP:
                switchMapFragment();
                break;
            case TYPE_SETTING_DATE:
                switchDateSetting();
                break;
            case TYPE_HOME_CONVERSATION_MENU_SET:
                switchHomeConversationMenuSetFragment();
                break;
            case TYPE_DRAFT:
                switchDraftFragment();
                break;
            case TYPE_SETTING_NOTIFICATION:
                switchSettingNotificationFragment();
                break;
            case TYPE_SETTING_USER_INFO_PROTECT:
                switchUserInfoProtectFragment();
                break;
            case TYPE_WEBVIEW_FRAGMENT: {
                Bundle bundle2 = new Bundle();
                // mUrl is whatever launch passed; the one-argument launch passes an empty string.
                bundle2.putString("url", this.mUrl);
                bundle2.putBoolean("IS_QUICK_CREATE", true);
                switchWebViewFragment(bundle2);
                break;
            }
            case TYPE_SETTING_LOG:
                switchLogFragment();
                break;
            case TYPE_SETTING_NET_DATA_ANALYSIS:
                // These two types add their page without setting a title.
                addFragment(NetDataAnalysisFragment.newInstance());
                break;
            case TYPE_SETTING_ANDROID_ID:
                addFragment(AndroidIdFragment.newInstance());
                break;
            // An unknown type adds no page, so mFragmentName stays null and back handling goes to
            // the superclass.
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only after a page has been added, because the page is looked up by
        // the tag that addFragment stored.
        if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(this.mType) && !TextUtils.isEmpty(this.mFragmentName) && this.mFragmentManager != null) {
            // Only the last added page can be found, because each addFragment call overwrites the
            // tag.
            Fragment fragment = this.mFragmentManager.findFragmentByTag(this.mFragmentName);
            // Select mode is checked first, so back leaves selection rather than the page. If the
            // record page is missing, handling falls through to the superclass.
            if (this.isUsageLogSelectMode) {
                UsageRecordFragment usageRecordFragment = this.mUsageRecordFragment;
                if (usageRecordFragment != null) {
                    usageRecordFragment.exitSelectMode();
                    return true;
                }
            } else if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onBackClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home item is routed to onBackPressed, and the item is still passed to the
        // superclass, whose return value is returned.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void addFragment(Fragment fragment) {
        // The tag is the class's simple name, so later lookups depend on the page's class rather
        // than on its instance.
        this.mFragmentName = fragment.getClass().getSimpleName();
        // Pages are added on top of the root container, not replaced, and commit schedules the
        // transaction rather than running it at once.
        this.mFragmentManager.beginTransaction().add(getRootId(), fragment, this.mFragmentName).commit();
    }

    private void swithMultiLanguage() {
        getTopBar().setTitle(LanguageUtil.getTextFromId(this, "1773", "语言设置"));
        addFragment(MultiLanguageFragment.newInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only on the account security page, and only when the tagged page
        // really is a SecuritySettingFragment; any other page gets nothing from here.
        super.onActivityResult(requestCode, resultCode, data);
        if (TextUtils.isEmpty(this.mType) || TextUtils.isEmpty(this.mFragmentName) || this.mFragmentManager == null) {
            return;
        }
        if (TYPE_SETTING_ACCOUNT.equals(this.mType)) {
            Fragment fragment = this.mFragmentManager.findFragmentByTag(this.mFragmentName);
            if (fragment instanceof SecuritySettingFragment) {
                ((SecuritySettingFragment) fragment).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void switchCanNotifyMessage(String notice) {
        // notice is null unless the intent carried TYPE_SETTING_CAN_NOTIFY_NOTICE as an extra.
        addFragment(CanNotifyMessageFragment.newInstance(notice));
    }

    /**
     * Part of UsageRecordHost. It sets the select flag and swaps the right buttons to select-all
     * and delete, replacing the filter listener set by setUsageFiltMode until onExitSelectMode
     * restores it.
     */
    @Override
    public void onEnterEditMode() {
        this.isUsageLogSelectMode = true;
        getTopBar().setRight1Drawable(ThemeUtils.getSelectAllIcon());
        getTopBar().setRight2Drawable(ThemeUtils.getDeleteIcon());
        getTopBar().setDefaultBack(false);
        getTopBar().setToolBarClickListener(new TopBar.ToolBarClickListener() {
            @Override
            public void onClick(View view, TopBar.Type type) {
                if (type == TopBar.Type.RIGHT_TYPE_1) {
                    if (SettingContainActivity.this.mUsageRecordFragment != null) {
                        SettingContainActivity.this.mUsageRecordFragment.selectAll();
                    }
                    return;
                }
                if (type == TopBar.Type.RIGHT_TYPE_2) {
                    if (SettingContainActivity.this.mUsageRecordFragment != null) {
                        SettingContainActivity.this.mUsageRecordFragment.deleteSelected();
                    }
                    return;
                }
                if (type == TopBar.Type.LEFT_TYPE) {
                    // In select mode, left asks the page to leave selection and does not finish;
                    // the flag itself is cleared only in onExitSelectMode.
                    if (SettingContainActivity.this.isUsageLogSelectMode) {
                        if (SettingContainActivity.this.mUsageRecordFragment != null) {
                            SettingContainActivity.this.mUsageRecordFragment.exitSelectMode();
                        }
                        return;
                    }
                    // Outside select mode, left finishes with the same reverse slide used in
                    // filter mode.
                    SettingContainActivity.this.finish();
                    SettingContainActivity.this.overridePendingTransition(com.zalmevel.app.basekit.R.anim.animation_left_in,
                            com.zalmevel.app.basekit.R.anim.animation_right_out);
                }
            }
        });
    }

    /**
     * Clears the select flag first, so the back key and left button act on the page again, then
     * rebuilds the filter bar and its listener.
     */
    @Override
    public void onExitSelectMode() {
        this.isUsageLogSelectMode = false;
        setUsageFiltMode();
    }
}
