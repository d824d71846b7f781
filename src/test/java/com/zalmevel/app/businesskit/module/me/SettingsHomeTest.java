/*
 * Robolectric tests that drive the settings home of a signed-in app against a local HTTP server,
 * checking what each row opens and what it changes. setUp starts the server, sets the team policy
 * and chat switch, and signs in. Each test then reaches settings through the SettingsPath helpers,
 * clicks rows, takes the activity or intent the click started, and asserts on fragments, views,
 * toasts, cached values or what the server recorded. Asynchronous work is awaited by loops that
 * call SettingsPath.idle a bounded number of times. tearDown pops every activity, clears
 * NewAPIConst.HOST and stops the server, so no test inherits another's screens or host.
 */
package com.zalmevel.app.businesskit.module.me;

import static com.zalmevel.app.businesskit.module.me.SettingsPath.click;
import static com.zalmevel.app.businesskit.module.me.SettingsPath.confirm;
import static com.zalmevel.app.businesskit.module.me.SettingsPath.fragment;
import static com.zalmevel.app.businesskit.module.me.SettingsPath.launchNext;
import static com.zalmevel.app.businesskit.module.me.SettingsPath.nextStarted;
import static com.zalmevel.app.businesskit.module.me.SettingsPath.openSettings;
import static com.zalmevel.app.businesskit.module.me.SettingsPath.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.H5LoginActivity;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.module.message.ui.ShareActivity;
import com.zalmevel.app.businesskit.module.main.setting.HomePageConfigFragment;
import com.zalmevel.app.businesskit.module.me.ui.activity.SettingContainActivity;
import com.zalmevel.app.businesskit.module.me.ui.fragment.AccountManageFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.ChatSetFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.MultiLanguageFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.QuickSetFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SecuritySettingFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingAboutFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingAppCommonFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingClearCacheFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingLogFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingNotificationFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingPrivacyFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SwitchMapFragment;
import com.zalmevel.app.businesskit.module.me.ui.fragment.TextSizeSettingFragment;
import com.zalmevel.app.businesskit.module.theme.ThemeFragment;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.web.WebViewFragment;

import com.google.gson.JsonObject;
import com.zalmevel.app.businesskit.module.me.ui.fragment.NetworkDiagnosticsFragment;
import com.zalmevel.app.businesskit.util.AddressBookHelper;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.businesskit.module.language.model.Language;
import com.zalmevel.app.util.utils.KeyUtils;
import com.zalmevel.app.businesskit.module.me.ui.fragment.AndroidIdFragment;
import com.zalmevel.app.util.file.FilePathType;
import com.zalmevel.app.web.WebViewActivity;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.businesskit.module.me.db.UsageLogDao;
import standin.imengine.ShadowIMSdkEngine;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.server.MessageApi;
import standin.server.StandInServer;
import testsupport.ChatScreen;
import testsupport.Views;

/** The settings home, reached from the main screen's team panel: its rows and log-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHomeTest {
    /**
     * Created fresh for each test; expected URLs are always built from its getBaseUrl rather than
     * written out, so the port it listens on never appears in an assertion.
     */
    private StandInServer server;
    /**
     * The activity signIn returns; every test starts from it, either through openSettings or
     * through its top bar's team panel.
     */
    private MainActivity main;

    /**
     * The policy and chat switch are set before signIn runs. addressBookRowsSyncAndClear and
     * videoRowOpensTheCallHelpPage expect the rows these two settings switch on to be visible.
     */
    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start(0);
        server.content().setPolicy("and_localhrm", "1"); // the team keeps a local address book
        server.content().setChatSwitch("videoCall", 1); // and has video meetings
        main = signIn(server, "demo", "demo123");
    }

    @After
    public void tearDown() {
        // Clears the activities a test left open, so the next test's sign-in does not find screens
        // from this one.
        AppActivityManager.getInstance().popAllActivity();
        // HOST is a static field; emptying it keeps the next test from reaching this test's server
        // address.
        NewAPIConst.HOST = "";
        server.stop();
    }

    /** Each row of the settings home opens its page, and the page shows its settings. */
    @Test
    public void rowsOpenTheirPages() throws Exception {
        // The release's version is 99.0.0, higher than the app's own 10.0.0 checked below, so the
        // settings home counts it as newer. Its package URL points back at the same server.
        server.content().addRelease("99.0.0", server.getBaseUrl() + "/app.apk", "Fixes", false);
        SettingContainActivity settings = openSettings(main);
        // a newer release on the server: the About row shows the "new" badge
        assertEquals(View.VISIBLE, settings.findViewById(R.id.np_newversion).getVisibility());
        // Pairs of a row's view id with the fragment class its page must host. Every pair expects
        // a new SettingContainActivity, since the page is cast to that type below; a row that
        // opened another activity would fail with a ClassCastException.
        Object[][] rows = {
                {R.id.setting_theme_layout, ThemeFragment.class},
                {R.id.setting_language_layout, MultiLanguageFragment.class},
                {R.id.setting_common_layout, SettingAppCommonFragment.class},
                {R.id.setting_date_layout, WebViewFragment.class},
                {R.id.setting_font_layout, TextSizeSettingFragment.class},
                {R.id.setting_bottom_menu_layout, HomePageConfigFragment.class},
                {R.id.setting_quick_menu_layout, QuickSetFragment.class},
                {R.id.setting_chat_layout, ChatSetFragment.class},
                {R.id.setting_security_layout, SecuritySettingFragment.class},
                {R.id.setting_notification_layout, SettingNotificationFragment.class}, // shown: the main screen has a message tab
                {R.id.setting_privacy_layout, SettingPrivacyFragment.class},
                {R.id.setting_map_layout, SwitchMapFragment.class},
                {R.id.et_log_log, SettingLogFragment.class},
                {R.id.setting_clear_cache_layout, SettingClearCacheFragment.class},
                {R.id.setting_aboutlayout, SettingAboutFragment.class},
                {R.id.setting_switch_account_layout, AccountManageFragment.class},
        };
        // Each row is clicked from the same settings home, so each page must be finished before
        // the next click.
        for (Object[] row : rows) {
            click(settings.findViewById((Integer) row[0]));
            Activity page = launchNext();
            // row holds plain Objects, so casting it to a fragment class is unchecked.
            @SuppressWarnings("unchecked")
            Fragment shown = fragment((SettingContainActivity) page, (Class<? extends Fragment>) row[1]);
            // The page's simple class name is the failure message, so a failing run names the row
            // that broke.
            assertNotNull(((Class<?>) row[1]).getSimpleName(), shown);
            assertNotNull(shown.getView());
            // isShown is true only when the view and all its ancestors are visible and attached,
            // so a fragment that was added but hidden still fails.
            assertTrue(((Class<?>) row[1]).getSimpleName(), shown.getView().isShown());
            // Without this, the next launchNext could return a page left over from this row.
            page.finish();
        }
        // About shows the app's version (the manifest's versionName)
        click(settings.findViewById(R.id.setting_aboutlayout));
        Activity about = launchNext();
        // The version the page shows must be the app's own, not the newer 99.0.0 release the
        // server offers.
        assertNotNull(SettingsPath.text(about.getWindow().getDecorView(), "10.0.0"));
        about.finish();
        // the VPN row opens the VPN module's login screen
        click(settings.findViewById(R.id.sangfor_vpn));
        // The intent is only read, not launched; the check rests on the component's class name
        // alone.
        assertEquals("com.evmerex.sangforvpn.activity.SanForVPNLoginActivity", nextStarted().getComponent().getClassName());
    }

    /** About, check for updates: the user goes back before the server answers, the check then fails, and the app stays up. */
    @Test
    public void updateCheckFailingAfterLeavingAboutIsQuiet() throws Exception {
        // The server is stopped after About opens and before the click, so the update request is
        // certain to fail.
        SettingContainActivity settings = openSettings(main);
        click(settings.findViewById(R.id.setting_aboutlayout));
        SettingContainActivity about = (SettingContainActivity) launchNext();
        // The last entry in SHOWN is the controller of the About page just launched. It is kept to
        // move that page through pause, stop and destroy by hand.
        ActivityController<? extends Activity> aboutRun = SettingsPath.SHOWN.get(SettingsPath.SHOWN.size() - 1);
        server.stop(); // the server is gone: the check will fail
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the rows' click throttle
        // The About row is found by its label text.
        SettingsPath.row(about.getWindow().getDecorView(), about.getString(R.string.setting_check_update)).performClick();
        // Leaving and destroying the page happen before any idle, so the failure can only arrive
        // after the page is gone.
        about.onBackPressed(); // left before the answer
        aboutRun.pause().stop().destroy();
        SettingsPath.idle(); // the failure reaches the page that is gone
        assertTrue(about.isDestroyed());
        // The failure text must not be the latest toast. With no toast at all,
        // getTextOfLatestToast returns null and the check still passes.
        assertFalse(about.getString(R.string.setting_check_update_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Log out: the confirm dialog, then the account is signed out and the login page opens. */
    @Test
    public void logOutFromSettings() throws Exception {
        SettingContainActivity settings = openSettings(main);
        click(settings.findViewById(R.id.setting_quit_layout));
        // Accepts the dialog the quit row opens; the sign-out only happens after that.
        confirm(null);
        assertFalse(LoginClient.hasLogin());
        Intent next = nextStarted();
        // Sign-out may start more than one activity. The loop reads started intents until the
        // login activity's intent or null; if it ends on null, assertNotNull fails.
        while (next != null && !H5LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        assertNotNull(next);
    }

    /** The server ends the session: the user is told, and the login page opens, signed out. */
    @Test
    public void sessionEndedByTheServerSignsOut() throws Exception {
        // close returns true only if the server held a session for the current login key, so the
        // test is known to end a live session rather than an unknown one.
        assertTrue(server.sessions().close(LoginClient.getLoginKey()));
        // The team panel's request is the first call that meets the closed session.
        main.getTopBar().getLeftView().performClick(); // the team panel asks the server
        SettingsPath.idle();
        // The expected toast comes from the app's resources, so it matches in any test locale.
        assertEquals(main.getString(R.string.businesskit_login_ended), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginClient.hasLogin());
        Intent next = nextStarted();
        while (next != null && !H5LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        assertNotNull(next);
    }

    /** The privacy rows open the privacy documents in the app's web page, on the server. */
    @Test
    public void privacyRowsOpenTheDocuments() throws Exception {
        SettingContainActivity settings = openSettings(main);
        click(settings.findViewById(R.id.ll_person_coll_text));
        Activity collection = launchNext();
        assertTrue(collection instanceof WebViewActivity);
        // Views.find takes the first CustomWebView under the decor view; the shadow records the
        // last URL loaded into it.
        String list = shadowOf(Views.find(collection.getWindow().getDecorView(), CustomWebView.class)).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "/sp/protocol/personalCollection?pkg=com.zalmevel.emobile10", list);
        // The same URL is fetched with a plain HTTP client to show the server really serves the
        // document the page loads.
        assertTrue(new OkHttpClient().newCall(new Request.Builder().url(list).build()).execute().body().string().contains("个人信息收集清单"));
        // The settings home is still open, since the collection page was never finished, so its
        // rows can still be clicked.
        click(settings.findViewById(R.id.ll_about_privacy));
        Activity policy = launchNext();
        CustomWebView web = Views.find(policy.getWindow().getDecorView(), CustomWebView.class);
        assertEquals(server.getBaseUrl() + "/sp/protocol/privacy/emobile10", shadowOf(web).getLastLoadedUrl());
        String page = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(web).getLastLoadedUrl()).build()).execute().body().string();
        assertTrue(page, page.contains("Privacy Policy"));
        click(settings.findViewById(R.id.ll_third_share_manifest_text));
        // This row's target is not on the server; only the "url" extra of the started intent is
        // compared.
        assertEquals("https://privacy.example/android_private_sdk.html", nextStarted().getStringExtra("url"));

        // the privacy page: forbidding screenshots secures the screen and is kept
        click(settings.findViewById(R.id.setting_privacy_layout));
        SettingContainActivity privacy = (SettingContainActivity) launchNext();
        // The forbid-screenshot switch is taken as the first Switch on the privacy page.
        Switch forbid = Views.find(privacy.getWindow().getDecorView(), Switch.class);
        forbid.performClick();
        // FLAG_SECURE is a single bit; masking the window flags with it tests that bit alone.
        assertTrue((privacy.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // The value is stored as the string "1". The default of "0" makes a missing key fail the
        // check.
        assertEquals("1", AppCacheUtils.get(SettingPrivacyFragment.KEY_SET_APP_FORBID_SCREEN, "0"));
    }

    /** Network diagnostics: every check runs against this machine and the server, and reports. */
    @Test
    public void networkDiagnosticsReportsTheServerAndTheMessageService() throws Exception {
        SettingContainActivity settings = openSettings(main);
        // Unlike the other rows, diagnostics open as a fragment inside the same settings activity,
        // so the fragment is looked up in settings.
        click(settings.findViewById(R.id.et_net_diagnostics));
        NetworkDiagnosticsFragment page = fragment(settings, NetworkDiagnosticsFragment.class);
        assertNotNull(page);
        // At most 60 idle rounds are spent waiting for the finished line; the assertion after the
        // loop reports a timeout.
        for (int i = 0; i < 60 && SettingsPath.text(page.getView(), "Diagnostics finished") == null; i++) {
            SettingsPath.idle();
        }
        assertNotNull(SettingsPath.text(page.getView(), "Diagnostics finished"));
        List<TextView> lines = new ArrayList<>();
        SettingsPath.collect(page.getView(), TextView.class, lines);
        String hostPort = server.getBaseUrl().substring("http://".length());
        boolean serviceAddress = false;
        boolean messageService = false;
        for (TextView line : lines) {
            String text = line.getText().toString();
            // Any line ending in the full base URL counts as the service address line.
            serviceAddress |= text.endsWith(server.getBaseUrl());
            // the message service's access point, got from the server and then connected to
            messageService |= text.endsWith(hostPort) && !text.contains("http") && line.getCurrentTextColor() != Color.RED;
        }
        assertTrue(serviceAddress);
        assertTrue(messageService);
    }

    /** With the local address book on, its rows sync it from the server and clear it. */
    @Test
    public void addressBookRowsSyncAndClear() throws Exception {
        SettingContainActivity settings = openSettings(main);
        View sync = settings.findViewById(R.id.et_net_sync_addressbook);
        // Visible only because setUp set the local address book policy to "1".
        assertEquals(View.VISIBLE, sync.getVisibility());
        click(sync);
        confirm(null);
        // Where the synced book is stored, under the app's files directory.
        File books = new File(settings.getFilesDir(), "addressbook");
        assertEquals("The address book is up to date.", ShadowToast.getTextOfLatestToast());
        // The default is false, so the key must be present and true; a missing key fails.
        assertTrue(AppCacheUtils.get(AddressBookHelper.KEY_BOOK_INIT_FINISH, false));
        // listFiles returns null when the directory does not exist, so a sync that wrote nothing
        // fails here with a NullPointerException.
        File[] saved = books.listFiles();
        assertEquals(1, saved.length);
        assertTrue(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8).contains("Alice Chen"));

        click(settings.findViewById(R.id.et_cleat_book_cache));
        confirm(null);
        assertEquals("The address book cache was cleared.", ShadowToast.getTextOfLatestToast());
        // The default is now true, so only a key present and set to false passes; clearing must
        // write false, not just remove the entry.
        assertFalse(AppCacheUtils.get(AddressBookHelper.KEY_BOOK_INIT_FINISH, true));
        // The directory must still exist but be empty.
        assertEquals(0, books.listFiles().length);
    }

    /** Log page: upload the logs as a zip; the server gets the file and the report that names it. */
    @Test
    public void logsAreUploadedAndReported() throws Exception {
        // A crash log is written before the log page opens, so the upload has a file to zip.
        File log = new File(AppFileUtils.getExceptionDir(), "crash-1.log");
        Files.write(log.toPath(), "java.lang.IllegalStateException: test crash\n".getBytes(StandardCharsets.UTF_8));
        SettingContainActivity settings = openSettings(main);
        click(settings.findViewById(R.id.et_log_log));
        SettingContainActivity logs = (SettingContainActivity) launchNext();
        click(SettingsPath.row(logs.getWindow().getDecorView(), logs.getString(R.string.setting_log_upload)));
        // Waits up to 20 idle rounds for the server to receive a report.
        for (int i = 0; i < 20 && server.logReports().isEmpty(); i++) {
            SettingsPath.idle();
        }
        assertEquals(1, server.logReports().size());
        JsonObject report = server.logReports().get(0);
        // The report names the log type, the signed-in user and the zip's size; a size above zero
        // shows the zip was not empty.
        assertEquals("1", report.get("logType").getAsString());
        assertEquals("demo", report.get("username").getAsString());
        assertTrue(report.get("size").getAsInt() > 0);
        // One more idle round lets the upload's result reach the page before its toast is read.
        SettingsPath.idle();
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
    }

    /** Network data analysis: the day's trace of the app's network calls is zipped and uploaded. */
    @Test
    public void networkDataOfTheDayIsUploaded() throws Exception {
        SettingContainActivity settings = openSettings(main);
        click(settings.findViewById(R.id.et_net_data_diagnostics));
        SettingContainActivity page = (SettingContainActivity) launchNext();
        // Days on the page are labelled in yyyy-MM-dd form in the default locale, so today's row
        // is found by that label.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        click(SettingsPath.row(page.getWindow().getDecorView(), today));
        // Waits up to 20 idle rounds for the day's trace to reach the server as a report.
        for (int i = 0; i < 20 && server.logReports().isEmpty(); i++) {
            SettingsPath.idle();
        }
        assertEquals(1, server.logReports().size());
        assertTrue(server.logReports().get(0).get("size").getAsInt() > 0);
    }

    /**
     * Clear cache page, after a file shared in from another app: the file cache goes (the message files stay), the web
     * cache goes, the page shows the size left.
     */
    @Test
    public void clearCachePageClearsTheCaches() throws Exception {
        // Three files with different fates: the download and the web cache must be cleared, and
        // the message cache under "im" must stay.
        File download = new File(FilePathType.AppExFilePath, "download/report.pdf");
        File webCache = new File(FilePathType.AppExCachePath, "web/page.html");
        File imCache = new File(FilePathType.AppExCachePath, "im/voice.amr");
        for (File f : new File[]{download, webCache, imCache}) {
            f.getParentFile().mkdirs();
            // The download gets 300 * 1024 = 307200 bytes; the other two get 3 bytes each.
            Files.write(f.toPath(), new byte[f == download ? 300 * 1024 : 3]);
        }
        Uri shared = Uri.parse("content://other.app/notes.txt");
        // The content resolver is given a 10 KiB stream for the shared URI, which ShareActivity
        // reads when it is created.
        shadowOf(main.getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(new byte[10 * 1024]));
        Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, shared)).create();
        SettingContainActivity settings = openSettings(main);
        click(settings.findViewById(R.id.setting_clear_cache_layout));
        SettingContainActivity page = (SettingContainActivity) launchNext();
        // The size value is the second child of the row that holds the cache size label.
        TextView size = (TextView) ((ViewGroup) SettingsPath.text(page.getWindow().getDecorView(),
                page.getString(R.string.setting_cache_size)).getParent()).getChildAt(1);
        String before = size.getText().toString();
        click(SettingsPath.row(page.getWindow().getDecorView(), page.getString(R.string.setting_clear_file_cache)));
        // Waits up to 20 idle rounds for the size text to change from its first value.
        for (int i = 0; i < 20 && before.equals(size.getText().toString()); i++) {
            SettingsPath.idle();
        }
        assertFalse(download.exists());
        assertFalse(webCache.exists());
        assertTrue(imCache.exists());
        assertEquals("缓存清除完成！", ShadowToast.getTextOfLatestToast());
        // The first size includes the 300 KiB download, so it is shown in KB.
        assertTrue(before, before.endsWith("KB")); // the downloaded report counted
        // After clearing, only the message cache's 3 bytes are left, shown as "3.0B"; the
        // shared-in 10 KiB is gone as well.
        assertEquals("3.0B", size.getText().toString()); // the message files stay
    }

    /** The device id page (no screen of the app opens it yet; the settings screen hosts it by its type): shows the saved id and copies it. */
    @Test
    public void androidIdPageShowsAndCopiesTheDeviceId() throws Exception {
        // Opens the page by its type constant on top of the settings home, instead of through a
        // row.
        SettingContainActivity.launch(openSettings(main), SettingContainActivity.TYPE_SETTING_ANDROID_ID);
        SettingContainActivity host = (SettingContainActivity) launchNext();
        assertNotNull(fragment(host, AndroidIdFragment.class));
        String id = KeyUtils.getSavedDeviceId();
        // An empty id would let the label and clipboard checks pass trivially, so the saved id
        // must be non-empty.
        assertFalse(TextUtils.isEmpty(id));
        assertEquals(id, ((TextView) host.findViewById(R.id.android_id_tv)).getText().toString());
        // The bottom text is what copies the id.
        host.findViewById(R.id.bottom_text).performClick();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first item of the primary clip must hold the same id the page shows.
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The pages change their settings: language, font size, map, voice messages' speaker. */
    @Test
    public void pagesChangeTheirSettings() throws Exception {
        SettingContainActivity settings = openSettings(main);
        click(settings.findViewById(R.id.setting_language_layout));
        Activity page = launchNext();
        // The language page's row is found by its label "English".
        click(SettingsPath.row(page.getWindow().getDecorView(), "English"));
        assertEquals(Language.ID_ENGLISH, Language.currentLanguageID(page));
        // The choice is stored under "languageTypeNew" in the default cache.
        assertEquals("en_US", AppCacheUtils.get(CacheType.DEFAULT, "languageTypeNew", ""));

        click(settings.findViewById(R.id.setting_font_layout));
        page = launchNext();
        SeekBar size = page.findViewById(R.id.text_size_seek_bar);
        // One right-arrow key press on the seek bar moves it one step up from the default.
        size.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(TextSizeSettingFragment.DEFAULT_INDEX + 1, TextSizeSettingFragment.getCurrentIndex());
        // hasSetIndex tells a size the user chose apart from the default.
        assertTrue(TextSizeSettingFragment.hasSetIndex());

        click(settings.findViewById(R.id.setting_map_layout));
        page = launchNext();
        // The map is chosen by the row with that resource's label; the stored value under
        // KEY_MAP_TYPE is compared as it stands.
        click(SettingsPath.row(page.getWindow().getDecorView(), page.getString(R.string.setting_map_baidu)));
        assertEquals("bdmap", AppCacheUtils.get(SwitchMapFragment.KEY_MAP_TYPE, ""));

        click(settings.findViewById(R.id.setting_chat_layout));
        page = launchNext();
        // The chat page's first Switch is the speaker switch; with a default of false, only a
        // saved true passes.
        Views.find(page.getWindow().getDecorView(), Switch.class).performClick();
        assertTrue(AppCacheUtils.get(ChatSetFragment.KEY_SETTING_VOICE_SPEAKER, false));
    }

    /** The A/V notification row (video meetings on): the help page for the phone's push vendor, on the server. */
    @Test
    public void videoRowOpensTheCallHelpPage() throws Exception {
        SettingContainActivity settings = openSettings(main);
        // Visible only because setUp set the videoCall chat switch to 1.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_video_layout).getVisibility());
        click(settings.findViewById(R.id.setting_video_layout));
        Activity help = launchNext();
        CustomWebView web = Views.find(help.getWindow().getDecorView(), CustomWebView.class);
        // Only the prefix is compared, since the lang parameter varies with the language; the full
        // URL is the failure message.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(server.getBaseUrl() + "/sp/help/voip/huawei?lang="));
    }

    /** Common settings, usage record: the chats opened are listed; a time filter and select-and-delete. */
    @Test
    public void usageRecordIsFilteredAndDeleted() throws Exception {
        // The user pair must be known to the IM engine before its chat can open.
        ShadowIMSdkEngine.engine().server().putUser("21001", "31002", "Alice Chen");
        // Opening and closing the chat is what writes the first usage record.
        ChatScreen.openChat(ChatTarget.getSingleMsgTarget("21001", "31002")).finish();
        // Waits up to 20 idle rounds for the DAO to return a record.
        for (int i = 0; i < 20 && UsageLogDao.getInstance(main).query(null, 0, 0, 10).isEmpty(); i++) {
            SettingsPath.idle(); // the visit is written on the record's own thread
        }
        // Written straight into the database to get a record older than the 7-day filter.
        ContentValues old = new ContentValues(); // a chat opened 40 days ago
        old.put("module", "chat");
        old.put("target_id", "31003");
        old.put("name", "Old chat");
        // 40L * 24 * 60 * 60 * 1000 = 3,456,000,000 ms, more than an int can hold; the L suffix
        // keeps the product from overflowing.
        old.put("time", System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000);
        // Flags 0 is SQLiteDatabase.OPEN_READWRITE.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("usage_log.db").getPath(), null, 0);
        db.insert("usage_log", null, old);
        db.close();
        SettingContainActivity settings = openSettings(main);
        click(settings.findViewById(R.id.setting_common_layout));
        SettingContainActivity common = (SettingContainActivity) launchNext();
        click(SettingsPath.row(common.getWindow().getDecorView(), common.getString(R.string.setting_usage_record)));
        SettingContainActivity record = (SettingContainActivity) launchNext();
        // Both records are listed before any filter: the recent chat and the 40-day-old one.
        assertEquals(2, records(record).size());

        // The top bar's first right button opens the filter page for a result.
        click(record.getTopBar().findViewById(com.zalmevel.app.basekit.R.id.basekit_top_bar_right1));
        SettingContainActivity filter = (SettingContainActivity) launchNext();
        click(SettingsPath.row(filter.getWindow().getDecorView(), filter.getString(R.string.usage_filter_7_days)));
        click(SettingsPath.row(filter.getWindow().getDecorView(), filter.getString(R.string.usage_filter_confirm)));
        // Robolectric does not pass results back by itself. The filter's result code and intent
        // are handed to the record page together with the intent it started.
        shadowOf(record).receiveResult(shadowOf(record).getNextStartedActivityForResult().intent,
                shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        SettingsPath.idle();
        List<TextView> shown = records(record);
        // Only the recent chat lies within 7 days; the 40-day-old row is filtered out.
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).getText().toString().startsWith("Alice"));

        ((View) shown.get(0).getParent()).performLongClick();
        // The long press selects the entry, and the second right button deletes what is selected.
        click(record.getTopBar().findViewById(com.zalmevel.app.basekit.R.id.basekit_top_bar_right2));
        assertTrue(records(record).isEmpty());
        assertNotNull(SettingsPath.text(record.getWindow().getDecorView(), record.getString(R.string.usage_record_empty)));
        // One row still remains in the database: the old record, which was filtered out, so it
        // could not be selected or deleted.
        assertEquals(1, UsageLogDao.getInstance(main).query(null, 0, 0, 10).size());
    }

    /** Common settings, custom conversation groups: a group switched off is saved on the server and stays off. */
    @Test
    public void conversationGroupSwitchedOffIsSaved() throws Exception {
        SettingContainActivity settings = openSettings(main);
        click(settings.findViewById(R.id.setting_common_layout));
        SettingContainActivity common = (SettingContainActivity) launchNext();
        // The page title is looked up by its text id, with a fallback label, so the row is found
        // in the current language.
        String title = LanguageUtil.getTextFromId("134847", "自定义会话分组");
        click(SettingsPath.row(common.getWindow().getDecorView(), title));
        SettingContainActivity groups = (SettingContainActivity) launchNext();
        assertNull(SettingsPath.text(groups.getWindow().getDecorView(), "密聊")); // secret chat is off for the team
        // Clicking the group's row switches that group off.
        click(SettingsPath.row(groups.getWindow().getDecorView(), "群聊"));
        MessageApi api = MessageApi.of(server.sessions());
        // sessionGroups stays null until the page has saved; the loop waits up to 20 idle rounds.
        for (int i = 0; i < 20 && api.sessionGroups("21001", "31001") == null; i++) {
            SettingsPath.idle();
        }
        List<String> saved = api.sessionGroups("21001", "31001");
        // "-1" and "-2" are header entries in the saved order, and the groups' positions are
        // checked against them. indexOf returns -1 for a missing entry, so a group missing from
        // the list cannot pass the checks that need it after a header.
        assertTrue(saved.indexOf("3") > saved.indexOf("-1")); // the group is after the "more" header
        assertTrue(saved.indexOf("2") < saved.indexOf("-1"));
        assertTrue(saved.indexOf("7") > saved.indexOf("-2")); // the group not shown here is kept
        // Finishing this page makes the next launchNext return the reopened one.
        groups.finish();

        click(SettingsPath.row(common.getWindow().getDecorView(), title));
        View again = launchNext().getWindow().getDecorView();
        // In each row the Switch is the second child. The group switched off must stay unchecked,
        // and an untouched group stays checked.
        assertFalse(((Switch) ((ViewGroup) SettingsPath.row(again, "群聊")).getChildAt(1)).isChecked());
        assertTrue(((Switch) ((ViewGroup) SettingsPath.row(again, "单聊")).getChildAt(1)).isChecked());
    }

    /**
     * Returns the TextViews of usage record entries, telling them from the page's other labels by
     * a line break in their text.
     */
    private static List<TextView> records(Activity page) {
        List<TextView> all = new ArrayList<>();
        List<TextView> rows = new ArrayList<>();
        // Collects every TextView under the decor view, then keeps those whose text holds a line
        // break.
        SettingsPath.collect(page.getWindow().getDecorView(), TextView.class, all);
        for (TextView tv : all) {
            if (tv.getText().toString().contains("\n")) {
                rows.add(tv);
            }
        }
        return rows;
    }

    /** On a pad the settings open beside the main view, and so does the common settings page. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void padCommonRowOpensBesideTheMainView() throws Exception {
        // On a pad configuration, the top bar's left view opens the team panel, and an idle round
        // lets it show.
        main.getTopBar().getLeftView().performClick();
        SettingsPath.idle();
        click(main.findViewById(R.id.show_setting_layout));
        // The settings fragment is found in main itself, not in a new activity.
        assertNotNull(fragment(main, com.zalmevel.app.businesskit.module.me.ui.fragment.SettingFragment.class));
        click(main.findViewById(R.id.setting_common_layout));
        // The common settings page is also hosted in main, beside the main view.
        SettingAppCommonFragment common = fragment(main, SettingAppCommonFragment.class);
        assertNotNull(common);
        assertTrue(common.getView().isShown());
    }
}
