package com.zalmevel.app.businesskit.module.me;

import static com.zalmevel.app.businesskit.module.me.SettingsPath.click;
import static com.zalmevel.app.businesskit.module.me.SettingsPath.launchNext;
import static com.zalmevel.app.businesskit.module.me.SettingsPath.openSettings;
import static com.zalmevel.app.businesskit.module.me.SettingsPath.signIn;
import static com.zalmevel.app.businesskit.module.me.SettingsPath.signInOnPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.H5LoginActivity;
import com.zalmevel.app.businesskit.module.login.StartActivity;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.module.me.model.AccountVo;
import com.zalmevel.app.businesskit.module.me.ui.activity.SettingContainActivity;
import com.zalmevel.app.businesskit.util.HistoryAccountUtils;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.activitymanager.AppActivityManager;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** Settings, "Switch account": the saved accounts, adding one, switching to one, deleting one. */
@RunWith(RobolectricTestRunner.class)
public class AccountManageTest {
    /**
     * A new server per test, started on a free port and stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start(0);
        for (AccountVo saved : HistoryAccountUtils.getAllHistoryAccount()) { // logins of an earlier test's server
            HistoryAccountUtils.deleteAccount(saved);
        }
    }

    @After
    public void tearDown() {
        // Closes every screen the test opened and clears the host, so the next test starts with no
        // app state.
        AppActivityManager.getInstance().popAllActivity();
        NewAPIConst.HOST = "";
        server.stop();
    }

    @Test
    public void addSwitchAndDeleteSavedAccounts() throws Exception {
        // demo adds a second account from the page: the login page, where alice signs in
        MainActivity main = signIn(server, "demo", "demo123");
        SettingContainActivity accounts = openAccounts(main);
        assertEquals(1, HistoryAccountUtils.getAllHistoryAccount().size());
        // null picks the add row, which opens the login page for another account.
        click(accountRow(accounts, null));
        Activity login = launchNext();
        assertTrue(login instanceof H5LoginActivity);
        main = signInOnPage(server, login, "alice", "alice123");
        assertEquals("31002", LoginClient.getLoginUid());

        // switching to demo, whose session ended when the account was added: sign in again
        accounts = openAccounts(main);
        // Three rows: the two saved accounts and the add row.
        assertEquals(3, list(accounts).getAdapter().getItemCount());
        click(accountRow(accounts, "demo"));
        // Switching asks for confirmation first.
        ShadowDialog.getLatestDialog().findViewById(R.id.em_dialog_confirm).performClick();
        SettingsPath.idle();
        login = launchNext();
        // Several pages may start before the login page, so starts are skipped until the login
        // page appears.
        while (!(login instanceof H5LoginActivity)) {
            login = launchNext();
        }
        main = signInOnPage(server, login, "demo", "demo123");
        // 31001 is the first account's uid.
        assertEquals("31001", LoginClient.getLoginUid());

        // switching to alice, whose session is still open: straight in, the app starts again as her
        accounts = openAccounts(main);
        click(accountRow(accounts, "alice"));
        ShadowDialog.getLatestDialog().findViewById(R.id.em_dialog_confirm).performClick();
        SettingsPath.idle();
        // No login page is needed: the still-open session makes the switch immediate.
        assertEquals("31002", LoginClient.getLoginUid());
        assertTrue(LoginClient.hasLogin());
        Intent restart = SettingsPath.nextStarted();
        // Skips recorded starts until StartActivity, which must carry an ETEAM_SID extra for the
        // restarted app.
        while (restart != null && !StartActivity.class.getName().equals(restart.getComponent().getClassName())) {
            restart = SettingsPath.nextStarted();
        }
        assertTrue(restart != null && restart.getStringExtra("ETEAM_SID") != null);

        // deleting demo's saved login in the page's manage mode
        accounts = openAccounts(main);
        // The row labelled "管理" puts the list in manage mode, where each row shows a delete icon.
        click(SettingsPath.row(accounts.getWindow().getDecorView(), "管理"));
        View demo = accountRow(accounts, "demo");
        // The delete icon inside the first account's row asks for confirmation before removing it.
        click(demo.findViewById(R.id.iv_account_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.em_dialog_confirm).performClick();
        SettingsPath.idle();
        // Gathers the account names still saved, to check which one went.
        List<String> left = new ArrayList<>();
        for (AccountVo vo : HistoryAccountUtils.getAllHistoryAccount()) {
            left.add(vo.getAccount());
        }
        assertFalse(left.toString(), left.contains("demo"));
        assertTrue(left.toString(), left.contains("alice"));
        // One row fewer than the three before the delete.
        assertEquals(2, list(accounts).getAdapter().getItemCount());
    }

    /** Looking at the saved accounts and going back switches nothing: a page may then log the user out. */
    @Test
    public void leavingThePageWithoutSwitchingEndsTheSwitch() throws Exception {
        MainActivity main = signIn(server, "demo", "demo123");
        SettingContainActivity accounts = openAccounts(main);
        // The top bar's left view is its back button.
        accounts.getTopBar().getLeftView().performClick();
        // SettingsPath.SHOWN holds the controllers the helpers built. Only the account page's
        // controller is run down to destroyed.
        for (org.robolectric.android.controller.ActivityController<? extends Activity> shown : SettingsPath.SHOWN) {
            if (shown.get() == accounts) {
                shown.pause().stop().destroy(); // the closed page goes, as the system does
            }
        }
        SettingContainActivity settings = openSettings(main);
        // The date row opens a page, and that page then sends a forced logout command.
        click(settings.findViewById(R.id.setting_date_layout));
        SettingsPath.sendFromPage(launchNext(), "logout", "{\"forcelogout\":\"1\"}");
        // The logout must go through after the switcher was closed without switching.
        assertFalse(LoginClient.hasLogin());
    }

    /**
     * Opens settings, taps "Switch account" and returns the page that starts, after idling so its
     * list is filled.
     */
    private static SettingContainActivity openAccounts(MainActivity main) throws Exception {
        SettingContainActivity settings = openSettings(main);
        click(settings.findViewById(R.id.setting_switch_account_layout));
        // The switch-account page is also a SettingContainActivity.
        SettingContainActivity page = (SettingContainActivity) launchNext();
        SettingsPath.idle();
        return page;
    }

    private static RecyclerView list(Activity page) {
        // The list of saved accounts on the switch-account page.
        return page.findViewById(R.id.recyclerview);
    }

    /** The row of the saved account (by its account name), or the add row for null. */
    private static View accountRow(Activity page, String account) {
        RecyclerView list = list(page);
        // A RecyclerView has no child rows until it is measured and laid out. Forcing an exact
        // 1080×1920 size makes the visible rows children that can be searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_account_name);
            // For null, the row without a name view is the add row. Otherwise the name need only
            // contain the text, so "demo" matches any name that includes it.
            if (account == null ? name == null : name != null && name.getText().toString().contains(account)) {
                return row;
            }
        }
        // Fails the test when no laid-out row matches.
        throw new AssertionError("no row " + account);
    }
}
