/*
 * Builds the settings screen, shown in a fragment with a top bar. init binds each row of the
 * inflated layout, sets its localized label and shows or hides rows based on cached flags, device
 * type and feature checks. Each row tap then goes to one of three places: a SettingContainActivity
 * page chosen by a type string, an in-app web page, or a confirmation dialog. Five push services
 * are loaded into fields at init and used only at logout, where quitLogin clears their tags or
 * tokens along with the home, theme and notification caches. A version check at the end of init
 * drives the badge on the About row, and temporary files are deleted both at init and on destroy.
 */
package com.zalmevel.app.businesskit.module.me.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.zalmevel.app.basekit.base.BaseUIActivity;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseActivity;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.language.model.Language;
import com.zalmevel.app.businesskit.module.main.HomePageManager;
import com.zalmevel.app.businesskit.module.me.ui.activity.SettingContainActivity;
import com.zalmevel.app.businesskit.module.message.model.ForwardMsgParam;
import com.zalmevel.app.businesskit.module.theme.ThemeManager;
import com.zalmevel.app.businesskit.util.AddressBookHelper;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.ChatInfoUtils;
import com.zalmevel.app.businesskit.util.LoginOutUtil;
import com.zalmevel.app.businesskit.util.UpdateHelper;
import com.zalmevel.app.businesslib.api.VPNFactory;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imkit.widget.CommonFieldView;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.notification.MessageNotificationManager;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetHonorPushInfoService;
import com.zalmevel.app.util.autoservice.IGetHuaweiPushInfoService;
import com.zalmevel.app.util.autoservice.IGetOppoPushInfoService;
import com.zalmevel.app.util.autoservice.IGetVivoPushInfoService;
import com.zalmevel.app.util.autoservice.IGetXiaomiPushInfoService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.dialog.AppDialogFragment;
import com.zalmevel.app.util.dialog.DialogParam;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.file.FileProviderUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.rx.RxBindingUtils;
import com.zalmevel.app.util.sangforvpn.VPNApi;
import com.zalmevel.app.util.utils.PushUtils;
import com.zalmevel.app.util.utils.ShareUtils;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.callback.OnClickCallBack;
import com.zalmevel.app.widget.view.BadgeView;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Relies on PBaseFragment to inflate getLayoutId and to provide the top bar, mContext and
 * mActivity. Every view field below stays null until init runs from onViewCreated.
 */
public class SettingFragment extends PBaseFragment {
    private RelativeLayout mAboutLayout;
    private RelativeLayout mAccountManageLayout;
    private TextView mAccountManageTv;
    private RelativeLayout mBottomMenuLayout;
    private View mBottomMenuLine;
    private RelativeLayout mClearLayout;
    private RelativeLayout mDateLayout;
    private RelativeLayout mFontLayout;
    private RelativeLayout mLogoutLayout;
    /**
     * Takes no arguments, so all state is built from the view and from caches when init runs.
     */
    public static SettingFragment newInstance() {
        return new SettingFragment();
    }
    private RelativeLayout mSecurityLayout;
    private RelativeLayout mQuickMenuLayout;

    private RelativeLayout mPadShowLayout ;
    private TextView mPadShowTextView ;
    private View mPadShowTopLine ;
    private RelativeLayout mThemeLayout;
    private RelativeLayout mLanguageLayout;
    private RelativeLayout setting_video_layout;
    private RelativeLayout llPerson_collText;
    private RelativeLayout llThirdShareManifestText;
    private RelativeLayout llAboutPrivacy;
    /**
     * The five push service fields are filled by init through the service loader and read only by
     * quitLogin, which null-checks each one before calling it.
     */
    private IGetXiaomiPushInfoService mXiaomiService;
    private IGetOppoPushInfoService mOppoService;
    private IGetVivoPushInfoService mVivoService;
    private IGetHuaweiPushInfoService mHuaweiService;
    private IGetHonorPushInfoService mHonorService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Must stay true, because init sets the page title through getTopBar().
     */
    @Override
    protected boolean showFragTopBar() {
        return true;
    }

    /**
     * Read from the default cache in init. When false, the notification row and its divider are
     * hidden.
     */
    private boolean showMessageMenu;
    private RelativeLayout mPrivacyLayout;
    private RelativeLayout mNotificationLayout;
    private RelativeLayout mMapLayout;
    private RelativeLayout settingChatLayout;
    /**
     * Hidden in init and then shown or hidden again by the checkNewVersion callback, so it must be
     * bound before that callback arrives.
     */
    private BadgeView mAboutBadgeView;

    @Override
    protected int getLayoutId() {
        // Every id looked up in init must exist in this layout, because the results are used right
        // away without null checks.
        return R.layout.setting_page_layout;
    }





    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init runs after the base call, using the view that the base class inflated.
        super.onViewCreated(view, savedInstanceState);

        init(view);
    }

    private void init(View v) {
        // Each loader result is kept in a field for quitLogin. Loading happens before the
        // null-view check, so the services are set even when no rows are bound.
        mHuaweiService = EmobileServiceLoader.load(IGetHuaweiPushInfoService.class);
        mXiaomiService = EmobileServiceLoader.load(IGetXiaomiPushInfoService.class);
        mOppoService = EmobileServiceLoader.load(IGetOppoPushInfoService.class);
        mVivoService = EmobileServiceLoader.load(IGetVivoPushInfoService.class);
        mHonorService = EmobileServiceLoader.load(IGetHonorPushInfoService.class);

        // Paired with the call in onDestroy, so leftover temporary files are removed both when the
        // page opens and when it is destroyed.
        Utils.deleteTempFile();
        // With no view, only the version check runs, and every row binding and click handler below
        // is skipped.
        if (null == v) {
            checkNewVersion();
            return;
        }
        getTopBar().setTitle(LanguageUtil.getTextFromId(mContext, "1771", "设置"));
        mThemeLayout = v.findViewById(R.id.setting_theme_layout);
        mLanguageLayout = v.findViewById(R.id.setting_language_layout);
        mDateLayout = v.findViewById(R.id.setting_date_layout);
        mFontLayout = v.findViewById(R.id.setting_font_layout);
        mBottomMenuLayout = v.findViewById(R.id.setting_bottom_menu_layout);
        mBottomMenuLine = v.findViewById(R.id.setting_bottom_menu_layout_top_line);
        mQuickMenuLayout = v.findViewById(R.id.setting_quick_menu_layout);
        mPadShowTopLine = v.findViewById(R.id.show_pad_top_line);
        mPadShowLayout = v.findViewById(R.id.setting_show_pad_layout);
        mPadShowTextView = v.findViewById(R.id.setting_show_pad_textview);
        settingChatLayout = v.findViewById(R.id.setting_chat_layout);
        mPadShowTextView.setText(LanguageUtil.getTextFromId(getActivity(), "79560", "显示设置"));
        // The cached flag defaults to true, so the bottom menu row and its top line disappear only
        // when the flag has been stored as false.
        if (!(boolean) AppCacheUtils.get("KEY_IS_OPEN_BOTTOM_CUSTOM_MENU", true)) {
            mBottomMenuLayout.setVisibility(View.GONE);
            mBottomMenuLine.setVisibility(View.GONE);
        }
        Activity activity = getActivity();
        // The pad display row is toggled only when the host is a BaseUIActivity. Under any other
        // host it keeps the visibility the layout gives it.
        if (activity != null && activity instanceof BaseUIActivity) {
            boolean isPad = ((BaseUIActivity) activity).isPad();
            if (isPad){
                mPadShowTopLine.setVisibility(View.VISIBLE);
                mPadShowLayout.setVisibility(View.VISIBLE);
            }else {
                mPadShowTopLine.setVisibility(View.GONE);
                mPadShowLayout.setVisibility(View.GONE);
            }

        }

        mSecurityLayout = v.findViewById(R.id.setting_security_layout);
        mNotificationLayout = v.findViewById(R.id.setting_notification_layout);
        View videoline = v.findViewById(R.id.setting_video_layout_divide);
        setting_video_layout = v.findViewById(R.id.setting_video_layout);
        // The audio/video notification row needs both the video meeting switch and VoIP support
        // for the package. If either check is false, the row and its divider are hidden.
        if (ChatInfoUtils.isVideoMeetingOpen() && Utils.isPackageNameSupportVoip()){
            setting_video_layout.setVisibility(View.VISIBLE);
            videoline.setVisibility(View.VISIBLE);
        }else{
            setting_video_layout.setVisibility(View.GONE);
            videoline.setVisibility(View.GONE);
        }
        View line = v.findViewById(R.id.setting_notification_layout_divide);
        mPrivacyLayout = v.findViewById(R.id.setting_privacy_layout);
        mMapLayout = v.findViewById(R.id.setting_map_layout);
        mClearLayout = v.findViewById(R.id.setting_clear_cache_layout);
        mAboutLayout = v.findViewById(R.id.setting_aboutlayout);
        mLogoutLayout = v.findViewById(R.id.setting_quit_layout);
        mAboutBadgeView = v.findViewById(R.id.np_newversion);
        // Starts hidden and is shown only after checkNewVersion reports a newer version.
        mAboutBadgeView.setVisibility(View.GONE);
        View commonLayout = v.findViewById(R.id.setting_common_layout);
        mAccountManageLayout = v.findViewById(R.id.setting_switch_account_layout);
        mAccountManageTv = v.findViewById(R.id.setting_switch_account_textview);
        mAccountManageTv.setText(LanguageUtil.getTextFromId("336895", "切换账号"));
        CommonFieldView caleatBook = v.findViewById(R.id.et_cleat_book_cache);
        CommonFieldView syncAddressBook = v.findViewById(R.id.et_net_sync_addressbook);
        View addressbookLine = v.findViewById(R.id.addressbook_line);

        // The address book cache and sync rows, with their divider, are made visible and titled
        // only under this config flag. Otherwise they keep the layout's visibility.
        if (Config.and_localhrm) {
            addressbookLine.setVisibility(View.VISIBLE);
            caleatBook.setVisibility(View.VISIBLE);
            syncAddressBook.setVisibility(View.VISIBLE);
            caleatBook.setTitle(LanguageUtil.getTextFromId("182587", "清空通讯录缓存"));
            syncAddressBook.setTitle(LanguageUtil.getTextFromId("182590", "同步通讯录"));
        }
        // The network diagnostics, log and network data analysis rows are titled in every
        // configuration, unlike the address book rows.
        CommonFieldView etNetDiagnostics = v.findViewById(R.id.et_net_diagnostics);
        etNetDiagnostics.setTitle(LanguageUtil.getTextFromId("154444", "网络诊断"));

        CommonFieldView etLogLog = v.findViewById(R.id.et_log_log);
        etLogLog.setTitle(LanguageUtil.getTextFromId("97469", "日志"));

        CommonFieldView etNetDataDiagnostics = v.findViewById(R.id.et_net_data_diagnostics);
        etNetDataDiagnostics.setTitle(LanguageUtil.getTextFromId("262085", "网络数据分析"));

        // Defaults to false, so without a cached true value the notification row and its divider
        // stay hidden.
        showMessageMenu = AppCacheUtils.get(CacheType.DEFAULT, "KEY_NAV_HASE_MESSAGE_KEY", false);
        if (showMessageMenu) {
            mNotificationLayout.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            mNotificationLayout.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }


        ((TextView) v.findViewById(R.id.setting_common_textview)).setText(LanguageUtil.getTextFromId(getActivity(), "66324", "通用设置"));
        ((TextView) v.findViewById(R.id.setting_theme_textview)).setText(LanguageUtil.getTextFromId(getActivity(), "1772", "主题设置"));
        ((TextView) v.findViewById(R.id.setting_language_textview)).setText(LanguageUtil.getTextFromId(getActivity(), "1773", "语言设置"));
        ((TextView) v.findViewById(R.id.setting_date_textview)).setText(LanguageUtil.getTextFromId(getActivity(), "104349", "日期设置"));
        ((TextView) v.findViewById(R.id.setting_font_textview)).setText(LanguageUtil.getTextFromId(getActivity(), "1774", "字体大小"));
        ((TextView) v.findViewById(R.id.setting_bottom_menu_textview)).setText(LanguageUtil.getTextFromId(getActivity(), "1775", "底部菜单"));
        ((TextView) v.findViewById(R.id.setting_quick_menu_textview)).setText(LanguageUtil.getTextFromId(getActivity(), "1776", "快捷菜单"));
        ((TextView) v.findViewById(R.id.setting_chat_textview)).setText(LanguageUtil.getTextFromId(getActivity(), "227619", "消息设置"));
        ((TextView) v.findViewById(R.id.setting_security_textview)).setText(LanguageUtil.getTextFromId(getActivity(), "1777", "安全设置"));
        ((TextView) v.findViewById(R.id.setting_notification_textview)).setText(LanguageUtil.getTextFromId(getActivity(), "1778", "通知设置"));
        ((TextView) v.findViewById(R.id.setting_video_textview)).setText(LanguageUtil.getTextFromId(getActivity(), "345162", "音视频通知设置"));
        ((TextView) v.findViewById(R.id.setting_privacy_textview)).setText(LanguageUtil.getTextFromId(getActivity(), "1779", "隐私设置"));
        ((TextView) v.findViewById(R.id.setting_map_textview)).setText(LanguageUtil.getTextFromId(getActivity(), "1781", "地图设置"));
        ((TextView) v.findViewById(R.id.setting_clear_cache_textview)).setText(LanguageUtil.getTextFromId(getActivity(), "1782", "清理缓存"));
        ((TextView) v.findViewById(R.id.setting_about_textview)).setText(LanguageUtil.getTextFromId(getActivity(), "1785", "关于"));
        ((TextView) v.findViewById(R.id.setting_switch_textview)).setText(LanguageUtil.getTextFromId(getActivity(), "1786", "切换账号"));
        ((TextView) v.findViewById(R.id.setting_quit_textview)).setText(LanguageUtil.getTextFromId(getActivity(), "1787", "退出登录"));
        ((TextView) v.findViewById(R.id.person_coll_text)).setText(LanguageUtil.getTextFromId(getActivity(), "322184", "个人信息收集清单"));
        ((TextView) v.findViewById(R.id.third_share_manifest_text)).setText(LanguageUtil.getTextFromId(getActivity(), "322185", "第三方信息共享清单"));
        ((TextView) v.findViewById(R.id.ll_about_privacy_text)).setText(LanguageUtil.getTextFromId(getActivity(), "40054", "用户隐私权政策协议"));

        // These three rows open web pages rather than SettingContainActivity pages.
        llPerson_collText = v.findViewById(R.id.ll_person_coll_text);
        llThirdShareManifestText = v.findViewById(R.id.ll_third_share_manifest_text);
        llAboutPrivacy = v.findViewById(R.id.ll_about_privacy);

        CommonFieldView seftMadeVpn = v.findViewById(R.id.sangfor_vpn);
        SharedPreferences settings = activity.getSharedPreferences("renhnet", 0);
        settings.getBoolean("renhnet1", false);
        // The VPN row is always shown. Its title reflects only the last saved connection result,
        // not a live check.
        seftMadeVpn.setVisibility(View.VISIBLE);
        // last saved VPN connection state
        boolean connectState = settings.getBoolean("renhnet1_success", false);
        // The title is the localized VPN name, a hyphen and a state text. If the saved success key
        // is true, id 243193 supplies the connected text; if the key is absent, its false default
        // picks the not-connected text from id 65736.
        String sangforvpntext = LanguageUtil.getTextFromId(getActivity(), "310201", "深信服") + "-";
        if (connectState) {
            sangforvpntext += LanguageUtil.getTextFromId(getActivity(), "243193", "已连接");
        } else {
            sangforvpntext += LanguageUtil.getTextFromId(getActivity(), "65736", "未连接");
        }
        seftMadeVpn.setTitle(sangforvpntext);
        new OnClickCallBack().callBack(mActivity);

        RxBindingUtils.setViewClicks(seftMadeVpn, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The login screen opens only when the factory returns an API instance; otherwise
                // the tap does nothing.
                VPNApi sangforVPNApi = VPNFactory.getSangforVPNApi();
                if (sangforVPNApi != null) {
                    sangforVPNApi.openVPNLoginAcitivity(getActivity(), null);
                }
            }
        });


        RxBindingUtils.setViewClicks(llPerson_collText, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The URL is the NewAPIConst base with the app's package name URL-encoded and
                // appended, so each package gets its own page. The title and url are passed in a
                // Bundle under the keys "title" and "url".
                String url = NewAPIConst.protocolUrlPerCollo + URLEncoder.encode(getActivity().getPackageName());
                Bundle b = new Bundle();
                b.putString("title", LanguageUtil.getTextFromId(getActivity(), "322184", "个人信息收集清单"));
                b.putString("url", url);
                AppLandModeManager.getInstance().startWebViewContainerFragment(getActivity(), b);
            }
        });

        RxBindingUtils.setViewClicks(llThirdShareManifestText, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The default page is replaced for two exact package names, and every other
                // package keeps the first page.
                String url = "https://privacy.example/android_sdk.html";
                if ("com.zalmevel.emobile10".equals(getActivity().getPackageName())) {
                    url = "https://privacy.example/android_private_sdk.html";
                } else if ("com.zalmevel.emb10".equals(getActivity().getPackageName())) {
                    url = "https://privacy.example/android_private_zw_sdk.html";
                }
                Bundle b = new Bundle();
                b.putString("title", LanguageUtil.getTextFromId(getActivity(), "322185", "第三方信息共享清单"));
                b.putString("url", url);
                AppLandModeManager.getInstance().startWebViewContainerFragment(getActivity(), b);
            }
        });

        RxBindingUtils.setViewClicks(llAboutPrivacy, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Same selection as the sharing list: a default constant, swapped for one of two
                // alternates when the package name matches exactly.
                String url = NewAPIConst.protocolUrl;
                if ("com.zalmevel.emobile10".equals(getActivity().getPackageName())) {
                    url = NewAPIConst.protocolUrlForEmobile10;
                } else if ("com.zalmevel.emb10".equals(getActivity().getPackageName())) {
                    url = NewAPIConst.protocolUrlForEmb10;
                }
                Bundle b = new Bundle();
                b.putString("title", LanguageUtil.getTextFromId(getActivity(), "40054", "用户隐私权政策协议"));
                b.putString("url", url);
                AppLandModeManager.getInstance().startWebViewContainerFragment(getActivity(), b);
            }
        });


        // Each SettingContainActivity launch passes a type string that picks the page to show
        // there. The string must match one that SettingContainActivity handles, because nothing
        // here checks it.
        RxBindingUtils.setViewClicks(mThemeLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SettingContainActivity.launch(getActivity(), "TYPE_SETTING_THEME");
            }
        });
        RxBindingUtils.setViewClicks(mLanguageLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SettingContainActivity.launch(getActivity(), "TYPE_SETTING_LANGUAGE");
            }
        });

        // The common settings view as a whole is clickable and opens the common settings page.
        RxBindingUtils.setViewClicks(commonLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SettingContainActivity.launch(getActivity(), "TYPE_APP_COMMON");
            }
        });



        RxBindingUtils.setViewClicks(mDateLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SettingContainActivity.launch(getActivity(), "TYPE_SETTING_DATE");
            }
        });


        RxBindingUtils.setViewClicks(mFontLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SettingContainActivity.launch(getActivity(), "TYPE_SETTING_TEXT_SIZE");
            }
        });

        RxBindingUtils.setViewClicks(mBottomMenuLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SettingContainActivity.launch(getActivity(), "TYPE_BOTTOM_MENU_SET");
            }
        });
        RxBindingUtils.setViewClicks(mQuickMenuLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SettingContainActivity.launch(getActivity(), "TYPE_QUICK_MENU_SET");
            }
        });

        RxBindingUtils.setViewClicks(settingChatLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SettingContainActivity.launch(getActivity(), "TYPE_CHAT_SET");
            }
        });
        // The listener is attached even where init has hidden the row, in which case it cannot be
        // tapped.
        RxBindingUtils.setViewClicks(mPadShowLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SettingContainActivity.launch(getActivity(), "TYPE_PAD_SHOW_SET");
            }
        });


        RxBindingUtils.setViewClicks(mSecurityLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SettingContainActivity.launch(getActivity(), "TYPE_SETTING_ACCOUNT");
            }
        });

        RxBindingUtils.setViewClicks(mNotificationLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SettingContainActivity.launch(getActivity(), "TYPE_SETTING_NOTIFICATION");
            }
        });

        // The page URL is a base constant followed by the app language type. The first base is the
        // default, and two device checks in PushUtils swap in other bases, with the first matching
        // check winning.
        RxBindingUtils.setViewClicks(setting_video_layout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                String url = NewAPIConst.voip_hw_operate_tip + Language.getAppLangType(getContext());
                if (PushUtils.isVivo()){
                    url = NewAPIConst.voip_vivo_operate_tip + Language.getAppLangType(getContext());
                } else if (PushUtils.isHonor()){
                    url = NewAPIConst.voip_honor_operate_tip + Language.getAppLangType(getContext());
                }
                Bundle b = new Bundle();
                b.putString("title", LanguageUtil.getTextFromId(getActivity(), "345162", "音视频通知设置"));
                b.putString("url", url);
                AppLandModeManager.getInstance().startWebViewContainerFragment(getActivity(), b);
            }
        });
        RxBindingUtils.setViewClicks(mPrivacyLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SettingContainActivity.launch(getActivity(), "TYPE_SETTING_PRIVACY");
            }
        });
        RxBindingUtils.setViewClicks(mMapLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SettingContainActivity.launch(getActivity(), "TYPE_SWITCH_MAP");
            }
        });


        RxBindingUtils.setViewClicks(etNetDiagnostics, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Runs network diagnostics against NewAPIConst.HOST, passing the value 3 through
                // unchanged.
                AppLandModeManager.getInstance().startNetworkDiagnostics(mActivity,3, NewAPIConst.HOST);
            }
        });

        RxBindingUtils.setViewClicks(etNetDataDiagnostics, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SettingContainActivity.launch(getActivity(), "TYPE_SETTING_NET_DATA_ANALYSIS");
            }
        });

        RxBindingUtils.setViewClicks(etLogLog, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SettingContainActivity.launch(getActivity(), "TYPE_SETTING_LOG");
            }
        });

        RxBindingUtils.setViewClicks(mClearLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SettingContainActivity.launch(getActivity(), "TYPE_SETTING_CLEAR_CACHE");
            }
        });
        RxBindingUtils.setViewClicks(mAboutLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SettingContainActivity.launch(getActivity(), "TYPE_SETTING_ABOUT");
            }
        });

        // Logout never happens directly from the row. It goes through showQuitDialog, and only
        // that dialog's confirm button reaches quitLogin.
        RxBindingUtils.setViewClicks(mLogoutLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                showQuitDialog();
            }
        });

        RxBindingUtils.setViewClicks(mAccountManageLayout, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SettingContainActivity.launch(getActivity(), "TYPE_SETTING_ACCOUNT_MANAGE");
            }
        });


        // Both address book rows get listeners even when hidden, and each opens a confirmation
        // dialog before touching address book data.
        RxBindingUtils.setViewClicks(caleatBook, new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                clearCacheBookDialog();
            }
        });

        RxBindingUtils.setViewClicks(syncAddressBook, new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                syncCacheBookDialog();
            }
        });

        // Runs last, after mAboutBadgeView is bound, because the response callback changes that
        // view's visibility.
        checkNewVersion();

    }





    /**
     * 同步通讯录
     */
    private void syncCacheBookDialog() {
        String title = LanguageUtil.getTextFromId(getActivity(), "40291", "提示");
        String content = LanguageUtil.getTextFromId(getActivity(), "188787", "确认同步通讯录?");
        // The same dialog instance is captured by both listeners, so either button can dismiss it.
        AppDialogFragment appDialogFragment = AppDialogFragment.init();
        appDialogFragment.setDialogParam(new DialogParam().setTitleText(title)
                .setContentText(content)
                .setConfirmText(LanguageUtil.getTextFromId(getActivity(), "40060", "确定"))
                .showCancelButton(true)
                .showConfirmButton(true)
                .setTitleContentGravity(Gravity.LEFT)
                .setButtonGravity(Gravity.RIGHT)
                .getBundle()).setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
            @Override
            public void onClick(EMobileDialog dialog, boolean confirmBtn) {
                appDialogFragment.dismissDialog();
            }
        }).setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
            @Override
            public void onClick(EMobileDialog dialog) {
                // The sync starts with a localized progress message before the dialog is
                // dismissed; cancel only dismisses.
                AddressBookHelper.getInstance().syncDataFromNet(LanguageUtil.getTextFromId("182588", "同步中，请稍等"));
                appDialogFragment.dismissDialog();
            }
        }).showDialog(getActivity());
    }


    /**
     * 清空通讯录缓存
     */
    private void clearCacheBookDialog() {
        String title = LanguageUtil.getTextFromId(getActivity(), "40291", "提示");
        String content = LanguageUtil.getTextFromId(getActivity(), "188788", "确认清空通讯录缓存?");
        // Built like the sync dialog: left-aligned title and content, right-aligned buttons, and a
        // cancel button that only dismisses.
        AppDialogFragment appDialogFragment = AppDialogFragment.init();
        appDialogFragment.setDialogParam(new DialogParam().setTitleText(title)
                .setContentText(content)
                .setConfirmText(LanguageUtil.getTextFromId(getActivity(), "40060", "确定"))
                .showCancelButton(true)
                .showConfirmButton(true)
                .setTitleContentGravity(Gravity.LEFT)
                .setButtonGravity(Gravity.RIGHT)
                .getBundle()).setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
            @Override
            public void onClick(EMobileDialog dialog, boolean confirmBtn) {
                appDialogFragment.dismissDialog();
            }
        }).setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
            @Override
            public void onClick(EMobileDialog dialog) {
                // The address book cache is cleared before the dialog closes, with no further
                // prompt.
                AddressBookHelper.getInstance().clear();
                appDialogFragment.dismissDialog();
            }
        }).showDialog(getActivity());
    }









    private void sendToCurrentApp(String logFilePath) {
        // Wraps the file as one file message named after the last path part and puts it in a
        // one-item list for ForwardMsgParam. It then opens the conversation picker;
        // requireActivity throws if the fragment is not attached.
        MsgObject msgObject = MsgObject.getFileObject(new File(logFilePath), FileUtils.getFileName(logFilePath));
        ForwardMsgParam param = new ForwardMsgParam(new ArrayList<MsgObject>(Collections.singleton(msgObject)));
        AppLandModeManager.getInstance().startSelectConversation(requireActivity(), param);
    }

    private void shareToOtherApp(String logFilePath) {
        // Converts the path to a content URI through FileProviderUtils and hands it to the share
        // flow in ShareUtils.
        Uri uri = FileProviderUtils.getUriForFile(mActivity, new File(logFilePath));
        ShareUtils.shareFile(mActivity, uri);
    }

    private boolean isLogFileSizeMeet(String logFilePath) {
        // An empty or null path returns true without any size check.
        if (!TextUtils.isEmpty(logFilePath)) {
            File logFile = new File(logFilePath);
            // The limit is in megabytes and is compared with the file length in bytes. A limit of
            // 10 gives 10 × 1024 × 1024 = 10485760 bytes, so a 12 MB file returns false; a limit
            // of zero or less skips the check and returns true.
            if (ChatInfoUtils.getFileInfoSendSizeLimit() > 0L && ChatInfoUtils.getFileInfoSendSizeLimit() * 1024L * 1024L < logFile.length()) {
                return false;
            }
        }
        return true;
    }

    private void checkNewVersion() {
        // Asks UpdateHelper for the latest version data. Network errors are ignored, which leaves
        // the badge as it was.
        UpdateHelper.getHelper().checkUpdate(getActivity(), new JSONCallback() {
            @Override
            public void onError(NetException e) {
            }

            @Override
            public void onResponse(JSONObject json, int id) {
                try {
                    // On a newer version, the response's version field is cached under
                    // KEY_SETTING_HAS_NEW_VERSION and the badge is shown. Otherwise the cached
                    // value is reset to empty and the badge is hidden, so after each handled
                    // response the cache and badge agree.
                    boolean has = UpdateHelper.getHelper().hasNewVersion(json, true, false);
                    if (has) {
                        AppCacheUtils.putString("KEY_SETTING_HAS_NEW_VERSION", StringUtil.getDataFromJson(json, "version"));
                        mAboutBadgeView.setVisibility(View.VISIBLE);
                    } else {
                        AppCacheUtils.putString("KEY_SETTING_HAS_NEW_VERSION", "");
                        mAboutBadgeView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void showQuitDialog() {
        String title = LanguageUtil.getTextFromId(getActivity(), "1787", "退出登录");
        String content = LanguageUtil.getTextFromId(getActivity(), "1789", "您确定要退出当前帐号吗？ 退出后您将不会收到新的推送消息");
        // Confirm dismisses the dialog first and then runs quitLogin. This is the reverse of the
        // address book dialogs, which start their work before dismissing.
        AppDialogFragment appDialogFragment = AppDialogFragment.init();
        appDialogFragment.setDialogParam(new DialogParam().setTitleText(title)
                .setContentText(content)
                .setConfirmText(LanguageUtil.getTextFromId(getActivity(), "40060", "确定"))
                .showCancelButton(true)
                .showConfirmButton(true)
                .setTitleContentGravity(Gravity.LEFT)
                .setButtonGravity(Gravity.RIGHT)
                .getBundle()).setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
            @Override
            public void onClick(EMobileDialog dialog, boolean confirmBtn) {
                appDialogFragment.dismissDialog();
            }
        }).setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
            @Override
            public void onClick(EMobileDialog dialog) {
                appDialogFragment.dismissDialog();
                quitLogin();
            }
        }).showDialog(getActivity());
    }

    private void quitLogin() {
        // The host activity's logout runs first, then caches, notifications and push registrations
        // are cleared. A detached fragment skips the activity step but still clears the rest.
        PBaseActivity activity = (PBaseActivity) getActivity();
        if (activity != null) {
            activity.onLoginOut();
        }
        HomePageManager.getInstance().clearHomePageConfigCache();
        MessageNotificationManager.clearAllNotification(mContext);
        ThemeManager.clearThemeCache();
        // Two services have their tag for the current login uid cleared, while the other three
        // only drop their stored token. A service whose field is null is skipped.
        if (null != mXiaomiService) {
            mXiaomiService.clearTag(mContext, LoginClient.getLoginUid());
        }
        if (null != mHuaweiService) {
            mHuaweiService.clearTag(mContext, LoginClient.getLoginUid());
        }
        if (null != mOppoService) {
            mOppoService.clearToken();
        }
        if (null != mVivoService) {
            mVivoService.clearToken();
        }
        if (null != mHonorService) {
            mHonorService.clearToken();
        }
        // Quick settings are cleared and the screenshot config string is set to "0" as the last
        // steps of logout.
        LoginOutUtil.clearQuickSet();
        Config.and_screenshot = "0";
    }


    @Override
    public void onDestroy() {
        // Deletes temporary files after the base teardown, matching the deletion at the start of
        // init.
        super.onDestroy();
        Utils.deleteTempFile();
    }



}
