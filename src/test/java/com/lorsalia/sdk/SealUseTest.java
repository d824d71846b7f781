/*
 * Drives the seal-use screen, LorsaLiaActivity, end to end under Robolectric. Tests open it with a
 * QYSArgsBean in the ARGS_INFO extra, click through its dialogs and buttons, and then check what
 * SealCertServer recorded (photos, audits, exceptions, locations) and what StandInSeal received as
 * commands. Every test but the offline one first registers an application on SealCertServer. setUp
 * points NewAPIConst.HOST at a new StandInServer and prepares the shadowed phone, and tearDown
 * stops that server. The screen works through the main looper and other threads, so each wait goes
 * through waitFor, which idles the looper in short slices until a condition holds or fifteen
 * seconds pass.
 */
package com.lorsalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lorsalia.sdk.net.model.QYSArgsBean;
import com.lorsalia.sdk.ui.LorsaLiaActivity;
import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.seal.StandInSeal;
import standin.server.SealCertServer;
import standin.server.StandInServer;

/**
 * The seal-use screen as an approved application opens it (its extras), against the stand-in
 * seal server and a stand-in Bluetooth seal.
 */
@RunWith(RobolectricTestRunner.class)
public class SealUseTest {

    /**
     * The one device address used everywhere: the server's application records, StandInSeal.at and
     * the offline args' device number all get this value, so the seal the screen is told about is
     * the seal each test inspects.
     */
    private static final String SEAL_ADDRESS = "0C:1A:2B:3C:4D:5E";

    /**
     * A new server for each test, started in setUp; its base URL is read back with getBaseUrl,
     * both for NewAPIConst.HOST and for URLs the tests expect.
     */
    private StandInServer server;
    /**
     * Built over server.sessions(), so it sees the requests the screen sends to server; tests add
     * applications to it and read back photos, offlinePhotos and authCalls.
     */
    private SealCertServer seals;
    private Application app;

    /**
     * Order matters here: the consent flag is saved before initThird runs, and HOST is rewritten
     * only after the server has started and before any activity is built, because every screen the
     * tests open takes its host from that static field.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a device always has its shared storage; Robolectric lists it only for the first test
        ShadowEnvironment.addExternalDir("sdcard");
        // the app's hook: after the privacy consent the seal service is started with the app
        SharedPreferencesUtil.saveSecurityDialogValue(app, true);
        ((BaseApplication) app).initThird();
        server = new StandInServer();
        server.start(0);
        // A static field: each test's setUp overwrites it with its own server's URL, so no test
        // reaches a server from an earlier test.
        NewAPIConst.HOST = server.getBaseUrl();
        seals = SealCertServer.of(server.sessions());
        // the phone: Bluetooth LE on, location on, the permissions granted
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The default adapter's shadow is switched on, together with the Bluetooth LE system
        // feature set just before, so the screen finds Bluetooth present and enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The GPS provider of this same LocationManager later receives the simulated fixes in the
        // location-fence test.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Camera, both location permissions and the two newer Bluetooth permissions (given here as
        // plain strings) are granted before any activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT");
    }

    @After
    public void tearDown() {
        // server is still null when setUp throws before it is assigned; the check keeps tearDown
        // from hiding that first failure behind a NullPointerException.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Builds the screen's extras with the fixed business id "biz-1" plus the given apply and seal
     * ids; the seal name and use count are left out, so anything the screen shows of them comes
     * from the server. The failed-photo test rebuilds the passback folder name from this same
     * "biz-1".
     */
    private ActivityController<LorsaLiaActivity> open(String applyId, String sealId) {
        QYSArgsBean args = new QYSArgsBean();
        args.setBusinessId("biz-1");
        args.setApplyId(applyId);
        args.setSealId(sealId);
        Intent intent = new Intent(app, LorsaLiaActivity.class).putExtra("ARGS_INFO", args);
        // setup() takes the activity through create, start and resume and makes it visible; the
        // controller is returned, not just the activity, so a test can later recreate it.
        return Robolectric.buildActivity(LorsaLiaActivity.class, intent).setup();
    }

    /**
     * The server grants 2 uses: each of the first two presses yields one uploaded photo, the third
     * press is refused by the seal, the remaining count drops to 0, and the left button finishes
     * the screen with RESULT_OK and marks the application completed.
     */
    @Test
    public void sealUseConnectsPhotographsUploadsAndCompletes() throws Exception {
        SealCertServer.Application application = seals.addApplication("apply-1", "seal-1", 2, SEAL_ADDRESS);
        StandInSeal seal = StandInSeal.at(SEAL_ADDRESS);
        ActivityController<LorsaLiaActivity> controller = open("apply-1", "seal-1");
        LorsaLiaActivity activity = controller.get();
        TextView remaining = activity.findViewById(R.id.tv_seal_remind_count);
        // The count label is matched by substring, so extra words around the number do not matter;
        // waiting here means the server's answer has arrived before anything is clicked.
        waitFor(() -> remaining.getText().toString().contains("2"));
        // open passed no seal name, so this name can only have come from the server's application
        // record.
        assertEquals("Contract seal", ((TextView) activity.findViewById(R.id.tv_seal_name)).getText().toString());

        // the system makes the camera's preview surface
        openCameraSurface(activity);

        activity.findViewById(R.id.start_connect).performClick();
        // connected: the notice on the camera's field of view, then the seal is started
        DialogFragment notice = waitForDialog(activity);
        clickText(notice.getDialog().getWindow().getDecorView(), activity.getString(R.string.qys_i_know));
        // connecting fetches the authorisation again under the loading spinner; its count must be in before a press
        String loading = activity.getString(R.string.qys_seal_loading);
        // Both must hold at once: the seal has been started and no shown dialog still carries the
        // loading text, so the presses below happen only after the fetched count is in.
        waitFor(() -> seal.isStarted() && ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && findText(d.getWindow().getDecorView(), loading) != null));
        // The start command carries the count the server granted, 2.
        assertTrue(seal.commands.contains("START:2"));

        assertTrue(seal.press());
        waitFor(() -> application.photos.size() == 1);
        assertTrue(seal.press());
        waitFor(() -> application.photos.size() == 2);
        // With 2 uses granted and 2 spent, the seal itself turns down the third press.
        assertFalse("no use is left on the seal", seal.press());
        waitFor(() -> remaining.getText().toString().contains("0"));

        Button left = activity.findViewById(R.id.btn_left);
        // The left button is polled for both shown and enabled, since clicking a hidden or
        // disabled button would not finish the screen.
        waitFor(() -> left.getVisibility() == View.VISIBLE && left.isEnabled());
        left.performClick();
        waitFor(activity::isFinishing);
        assertTrue(application.completed);
        // RESULT_OK is read from the activity's shadow after it has finished.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aUseWithNoServerAuthorisationIsRefused() throws Exception {
        // seal-2 is registered for apply-2 only, so the screen opened below with another apply id
        // finds no authorisation on the server.
        seals.addApplication("apply-2", "seal-2", 1, SEAL_ADDRESS);
        // an application the seal server has not authorised for this seal
        LorsaLiaActivity activity = open("apply-unknown", "seal-2").get();
        DialogFragment dialog = waitForDialog(activity);
        View content = dialog.getDialog().getWindow().getDecorView();
        assertNotNull(findText(content, activity.getString(R.string.current_seal_disable_usage)));
        // Besides the refusal text, the connect button is hidden, so there is no path to a
        // connection from this screen.
        assertEquals(View.GONE, activity.findViewById(R.id.start_connect).getVisibility());
        clickText(content, activity.getString(R.string.ok));
        // Drains whatever the OK click posted to the main looper before finishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusalOnTheScreenAfterARecreationIsShownWithItsMessage() throws Exception {
        // As in the refusal test, the apply id used does not match the registered application, so
        // a refusal dialog shows before the recreation.
        seals.addApplication("apply-3", "seal-3", 1, SEAL_ADDRESS);
        ActivityController<LorsaLiaActivity> controller = open("apply-unknown", "seal-3");
        waitForDialog(controller.get());
        // re-created (a configuration change): the restored dialog has lost its message and button, and closes
        controller.recreate();
        LorsaLiaActivity activity = controller.get();
        String refusal = activity.getString(R.string.current_seal_disable_usage);
        // After recreate the activity is new, so the dialog is looked up again on it and awaited
        // until one carries the refusal text.
        waitFor(() -> dialogWithText(activity, refusal) != null);
        // Every shown dialog fragment must carry the refusal, so a restored dialog without its
        // message still showing next to the new one fails the test.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                assertNotNull(findText(((DialogFragment) f).getDialog().getWindow().getDecorView(), refusal));
            }
        }
    }

    /**
     * No application is registered on the server: the args alone carry the seal's device number,
     * type and name, with offline set and a batch id.
     */
    @Test
    public void offlineUseNeedsNoServerAuthAndSendsPhotosKeyedBySealAndBatch() throws Exception {
        StandInSeal seal = StandInSeal.at(SEAL_ADDRESS);
        QYSArgsBean args = new QYSArgsBean();
        args.setBusinessId("biz-1");
        args.setSealId("seal-3");
        args.setOffline(true);
        args.setBatchId("batch-7");
        args.setDeviceNo(SEAL_ADDRESS);
        args.setDeviceType("BLE");
        args.setSealName("Field seal");
        LorsaLiaActivity activity = Robolectric.buildActivity(LorsaLiaActivity.class,
                new Intent(app, LorsaLiaActivity.class).putExtra("ARGS_INFO", args)).setup().get();
        assertEquals("Field seal", ((TextView) activity.findViewById(R.id.tv_seal_name)).getText().toString());
        // With no server count, the label still shows 999, and the seal below is started with that
        // same number.
        assertTrue(((TextView) activity.findViewById(R.id.tv_seal_remind_count)).getText().toString().contains("999"));
        openCameraSurface(activity);

        activity.findViewById(R.id.start_connect).performClick();
        clickText(waitForDialog(activity).getDialog().getWindow().getDecorView(), activity.getString(R.string.qys_i_know));
        waitFor(seal::isStarted);
        assertTrue(seal.commands.contains("START:999"));
        assertTrue(seal.press());
        waitFor(() -> seals.offlinePhotos.size() == 1);
        // The stored photo's key begins with the seal id, then the batch id, each followed by a
        // slash.
        assertTrue(seals.offlinePhotos.get(0).startsWith("seal-3/batch-7/"));
        // The server's authorisation counter stayed at zero for the whole offline use.
        assertEquals("no server authorisation was asked for", 0, countAuthCalls());
    }

    /**
     * A QUNJE_V5 seal reporting no Wi-Fi: the screen raises its no-network flag, offers a Wi-Fi
     * dialog, and after the form is confirmed the seal receives the network name and password in
     * one command and the flag hides again.
     */
    @Test
    public void aNetworkedSealWithoutWifiIsConfiguredFromTheScreen() throws Exception {
        SealCertServer.Application application = seals.addApplication("apply-4", "seal-4", 5, SEAL_ADDRESS);
        application.deviceType = "QUNJE_V5";
        StandInSeal seal = StandInSeal.at(SEAL_ADDRESS);
        seal.wifiSeal = true;
        LorsaLiaActivity activity = open("apply-4", "seal-4").get();
        // Waits until the connect button is enabled before clicking it, instead of waiting for the
        // count label as the first test does.
        waitFor(() -> activity.findViewById(R.id.start_connect).isEnabled());
        activity.findViewById(R.id.start_connect).performClick();

        // the seal says it is offline: the screen flags it and asks for its Wi-Fi
        View flag = activity.findViewById(R.id.tv_qunj_no_net_flag);
        waitFor(() -> flag.getVisibility() == View.VISIBLE);
        String connectWifi = activity.getString(R.string.qys_seal_using_v5net_wifi_connect);
        waitFor(() -> dialogWithText(activity, connectWifi) != null);
        clickText(dialogWithText(activity, connectWifi), connectWifi);
        // The Wi-Fi form is read as the most recently shown plain Dialog, not through the fragment
        // manager that the other helpers search.
        android.app.Dialog wifi = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) wifi.findViewById(R.id.et_wifi_ssid)).setText("Office");
        ((android.widget.EditText) wifi.findViewById(R.id.et_wifi_pwd)).setText("s3cret-pass");
        wifi.findViewById(R.id.tv_wifi_confirm).performClick();
        waitFor(() -> !wifi.isShowing());
        // The command joins the network name and the password with a comma after the WIFI_V5
        // prefix.
        assertTrue(seal.commands.contains("WIFI_V5:Office,s3cret-pass"));
        assertEquals("Office", seal.wifiSsid);
        assertEquals(View.GONE, flag.getVisibility());
        assertEquals(activity.getString(R.string.qys_seal_using_wifi_config_success),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedPhotoIsKeptAndRetriedAndPhotosAndRecordsOpen() throws Exception {
        // The server refuses only the first photo sent for this application.
        SealCertServer.Application application = seals.addApplication("apply-5", "seal-5", 3, SEAL_ADDRESS);
        application.rejectNextPhoto = true;
        com.lorsalia.sdk.config.QYSManager.setUniqueId("demo");
        StandInSeal seal = StandInSeal.at(SEAL_ADDRESS);
        LorsaLiaActivity activity = open("apply-5", "seal-5").get();
        waitFor(() -> activity.findViewById(R.id.start_connect).isEnabled());
        openCameraSurface(activity);
        activity.findViewById(R.id.start_connect).performClick();
        clickText(waitForDialog(activity).getDialog().getWindow().getDecorView(), activity.getString(R.string.qys_i_know));
        waitFor(seal::isStarted);
        assertTrue(seal.press());

        // the upload fails: the photo is kept for a later passback and offered for a retry
        java.io.File kept = new java.io.File(com.lorsalia.sdk.ui.QYSPassBackHelper.getPassBackDir(),
                "qysbusinessidbiz-1" + java.io.File.separator + "qysauthid" + application.authId);
        waitFor(() -> kept.isDirectory() && kept.list().length == 1);
        // Nothing reached the server, because the one upload was refused.
        assertTrue(application.photos.isEmpty());
        androidx.recyclerview.widget.RecyclerView strip = activity.findViewById(R.id.photo_upload_view);
        // A RecyclerView makes no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without this exact 1000 by 300 pass.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 300);
        // Clicking the kept photo retries its upload; this time the server accepts it.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> application.photos.size() == 1);

        // a sent photo opens in the preview
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 300);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.lorsalia.sdk.ui.QYSPhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview is given a list holding the one sent photo.
        assertEquals(1, ((List<?>) preview.getSerializableExtra("EXTRAS_ORIGIN_DATA")).size());

        // the title's records button opens the seal's use records from the server
        activity.findViewById(R.id.qys_title_extra).performClick();
        // peek leaves the intent queued, so the get on the next line still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent records = shadowOf(activity).getNextStartedActivity();
        // The records intent is used to build the web screen itself, so the URL it loads can be
        // read from the WebView's shadow.
        com.lorsalia.sdk.ui.QYSWebviewActivity page = Robolectric.buildActivity(com.lorsalia.sdk.ui.QYSWebviewActivity.class, records).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.qys_webview);
        // The records page is the server's path for seal-5, keyed by the seal id.
        assertEquals(server.getBaseUrl() + "/seal/records?sealId=seal-5", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * reviewedMonitoredUse already sent the review photo, so one press adds the second photo; the
     * count falls from 2 to 1.
     */
    @Test
    public void aMonitoredUseIsPhotographedForReviewAndPressedOnceReviewed() throws Exception {
        SealCertServer.Application application = seals.addApplication("apply-6", "seal-6", 2, SEAL_ADDRESS);
        StandInSeal seal = StandInSeal.at(SEAL_ADDRESS);
        LorsaLiaActivity activity = reviewedMonitoredUse(application, seal);
        TextView step = activity.findViewById(R.id.tv_desc_preview);

        // the reviewer passed it: the seal is started and a press is a use, photographed and sent
        assertTrue(seal.commands.contains("START:2"));
        assertTrue(seal.press());
        waitFor(() -> application.photos.size() == 2);
        // The step label changes from its value during review to the use-photo text.
        assertEquals("用印照片", step.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_seal_remind_count)).getText().toString().contains("1"));
    }

    @Test
    public void aMonitoredSealThatTimesOutOrIsMovedIsReportedAndPhotographedAgain() throws Exception {
        // Starts from the same passed review as the test above.
        SealCertServer.Application application = seals.addApplication("apply-9", "seal-9", 2, SEAL_ADDRESS);
        StandInSeal seal = StandInSeal.at(SEAL_ADDRESS);
        LorsaLiaActivity activity = reviewedMonitoredUse(application, seal);
        TextView step = activity.findViewById(R.id.tv_desc_preview);
        String reauth = activity.getString(R.string.qys_seal_reauth);

        // not pressed in time: reported, then back to the photo for a new review, the seal bound again
        assertTrue(seal.expire());
        waitFor(() -> dialogWithText(activity, activity.getString(R.string.qys_seal_exp_timeout)) != null);
        // The server got exactly one exception report, the timeout.
        assertEquals(Arrays.asList("TIMEOUT"), application.exceptions);
        // Choosing the reauth button in the timeout dialog returns the step label to the photo
        // step.
        clickText(dialogWithText(activity, reauth), reauth);
        waitFor(() -> "申请用印".contentEquals(step.getText()));
        // The seal is bound again to the authorisation id the server handed out.
        assertEquals(application.authId, seal.boundAuthId);

        // moved while locked: reported the same way
        seal.move();
        waitFor(() -> dialogWithText(activity, activity.getString(R.string.qys_seal_exp_move)) != null);
        // Reports are appended in the order they happen, so the move follows the timeout.
        assertEquals(Arrays.asList("TIMEOUT", "SEAL_MOVE"), application.exceptions);
    }

    /** A monitored use: connected, photographed, submitted for review, and passed by the reviewer. */
    private LorsaLiaActivity reviewedMonitoredUse(SealCertServer.Application application, StandInSeal seal) throws Exception {
        // monitor is set before the screen opens, so the screen's first load from the server
        // already sees a monitored use.
        application.monitor = true;
        LorsaLiaActivity activity = open(application.applyId, application.sealId).get();
        View connect = activity.findViewById(R.id.start_connect);
        waitFor(connect::isEnabled);
        openCameraSurface(activity);
        connect.performClick();
        TextView step = activity.findViewById(R.id.tv_desc_preview);
        // connected, the seal still locked: the photo step, with the tips to keep seal and paper still
        waitFor(() -> activity.findViewById(R.id.tv_monitor_tips).isShown() && "申请用印".contentEquals(step.getText()));
        // After connecting, the seal stays locked while the photo step is shown.
        assertFalse("locked until reviewed", seal.isStarted());
        // The shutter has no id to look up; it is found inside the camera view by its content
        // description.
        View shutter = findByDescription(activity.findViewById(R.id.cameraview), activity.getString(R.string.qys_seal_take_photo));
        assertTrue(shutter.isShown());

        // the photo of the seal on the paper, then the request for review
        shutter.performClick();
        waitFor(() -> application.photos.size() == 1);
        shutter.performClick();
        waitFor(() -> application.audits.size() == 1);
        View monitor = activity.findViewById(R.id.monitor_view);
        waitFor(() -> monitor.getVisibility() == View.VISIBLE);

        // The reviewer's answer only changes on the server, so the wait that follows covers
        // however the screen learns of it.
        application.review = "PASS";
        waitFor(() -> "请按压印章用印".contentEquals(step.getText()) && seal.isStarted());
        // Once passed, the review panel is hidden again.
        assertEquals(View.GONE, monitor.getVisibility());
        return activity;
    }

    @Test
    public void aGuidedSealShowsItsUseGuideUntilTheUserTicksItAway() throws Exception {
        // A ZHANGIN seal with 4 uses: the screen connects it with a fixed sequence of commands and
        // sends a use guide before the separate guided-use screen.
        SealCertServer.Application application = seals.addApplication("apply-7", "seal-7", 4, SEAL_ADDRESS);
        application.deviceType = "ZHANGIN";
        StandInSeal seal = StandInSeal.at(SEAL_ADDRESS);
        LorsaLiaActivity activity = open("apply-7", "seal-7").get();
        waitFor(() -> activity.findViewById(R.id.start_connect).isEnabled());
        activity.findViewById(R.id.start_connect).performClick();
        // the guided seal is connected order by order, then named
        waitFor(() -> seal.commands.contains("UPDATE_SEAL_NAME:Contract seal"));
        // The first three commands, in this order, come before the naming command awaited above,
        // which carries the name from the server.
        assertEquals(Arrays.asList("READ_DEVICE_HARD_VERSION", "READ_POWER", "OPEN_LONG_PRESS"), seal.commands.subList(0, 3));
        View photoArea = activity.findViewById(R.id.qys_zhangin_photo_view);
        waitFor(() -> photoArea.getVisibility() == View.VISIBLE);

        // first use: the guide; "do not show again" ticked, then on to the guided use screen
        photoArea.performClick();
        DialogFragment guide = guideDialog(activity);
        // Ticking the holder sets "do not show again" before the confirm click; the second use
        // below relies on that to skip the guide.
        guide.getDialog().findViewById(R.id.ll_check_holder).performClick();
        guide.getDialog().findViewById(R.id.tv_guild_confirm).performClick();
        ShadowLooper.idleMainLooper();
        Intent use = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.lorsalia.sdk.ui.zhangin.QYSZhanginSealUseActivity.class.getName(), use.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so a missing extra fails the check instead of passing
        // it.
        assertEquals(1, use.getIntExtra("ARGS_USE_TYPE", 0));
        // The remaining count handed over equals the 4 the server granted.
        assertEquals(4, ((com.lorsalia.sdk.ui.QYSUsingInfo) use.getSerializableExtra("ARGS_USE_INFO")).remainCount);

        // next use: straight to the use screen
        photoArea.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(com.lorsalia.sdk.ui.zhangin.QYSZhanginSealUseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The second use started the screen without raising a guide dialog.
        assertTrue(guideDialogs(activity).isEmpty());
    }

    @Test
    public void aHuiLangSealIsUsedOnItsOwnScreenAndItsPhotosComeBack() throws Exception {
        SealCertServer.Application application = seals.addApplication("apply-10", "seal-10", 3, SEAL_ADDRESS);
        // A HUILANG_WORK seal with 3 uses; its use is run on QYSHuiLangSealUseActivity and the
        // photos come back to the seal screen as a result.
        application.deviceType = "HUILANG_WORK";
        StandInSeal seal = StandInSeal.at(SEAL_ADDRESS);
        LorsaLiaActivity activity = open("apply-10", "seal-10").get();
        waitFor(() -> activity.findViewById(R.id.start_connect).isEnabled());
        activity.findViewById(R.id.start_connect).performClick();
        View photoArea = activity.findViewById(R.id.qys_zhangin_photo_view);
        waitFor(() -> photoArea.getVisibility() == View.VISIBLE);

        // the guide to all HuiLang uses: normal and across, no remote use
        activity.findViewById(R.id.iv_zhangin_guild).performClick();
        String across = activity.getString(R.string.zhangin_dialog_guild_title_across);
        waitFor(() -> dialogWithText(activity, across) != null);
        View all = dialogWithText(activity, across);
        assertNotNull(findText(all, activity.getString(R.string.zhangin_dialog_guild_title_normal)));
        // The overall guide lists the normal and across uses but has no remote entry.
        assertEquals(null, findText(all, activity.getString(R.string.zhangin_dialog_guild_title_remote)));
        all.findViewById(R.id.tv_globle_guild_confirm).performClick();

        // a first use: its guide, then the HuiLang screen unlocks the seal for a normal use (1) and
        // photographs the press
        photoArea.performClick();
        DialogFragment guide = guideDialog(activity);
        assertEquals(activity.getString(R.string.zhangin_dialog_guild_title_normal),
                ((TextView) guide.getDialog().findViewById(R.id.tv_guild_title)).getText().toString());
        guide.getDialog().findViewById(R.id.tv_guild_confirm).performClick();
        ShadowLooper.idleMainLooper();
        Intent use = shadowOf(activity).getNextStartedActivity();
        // The started intent is used to build the HuiLang screen itself, so its buttons can be
        // driven here.
        com.lorsalia.sdk.ui.huilang.QYSHuiLangSealUseActivity screen =
                Robolectric.buildActivity(com.lorsalia.sdk.ui.huilang.QYSHuiLangSealUseActivity.class, use).setup().get();
        assertEquals(activity.getString(R.string.qys_seal_huilang_use_title),
                ((TextView) screen.findViewById(R.id.qys_title_text)).getText().toString());
        // This screen has its own camera view, and its surface has to be created by hand just like
        // the seal screen's.
        openCameraSurface(screen.findViewById(R.id.zhangin_cameraview));
        screen.findViewById(R.id.btn_zhangin_stamp).performClick();
        // The unlock command carries 1, the normal use the guide was shown for.
        waitFor(() -> seal.commands.contains("USE:1"));
        // Advances the main looper clock by four seconds, running work that was scheduled with
        // delays up to then before Done is pressed.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        screen.findViewById(R.id.btn_zhangin_done).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(1, ((List<?>) result.getSerializableExtra("RETURN_DATAS")).size());

        // back on the seal screen: the photo is sent and the count follows
        shadowOf(activity).receiveResult(use, Activity.RESULT_OK, result);
        waitFor(() -> application.photos.size() == 1);
        assertTrue(((TextView) activity.findViewById(R.id.tv_seal_remind_count)).getText().toString().contains("2"));
    }

    @Test
    public void theLocationFenceIsCheckedWithTheHostsPositionAndTheUseIsReported() throws Exception {
        SealCertServer.Application application = seals.addApplication("apply-8", "seal-8", 2, SEAL_ADDRESS);
        // The fence is configured on the server's application record as three numbers.
        application.fence = new double[] {31.2304, 121.4737, 500};
        StandInSeal seal = StandInSeal.at(SEAL_ADDRESS);
        // the host's browser screen is open and answers the seal module's location requests
        Robolectric.buildActivity(com.zalmevel.app.web.WebViewActivity.class,
                new Intent(app, com.zalmevel.app.web.WebViewActivity.class).putExtra("url", server.getBaseUrl() + "/")).setup();
        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);

        // far from the fence: the seal is not connected
        shadowOf(locations).simulateLocation(location(31.30, 121.60));
        LorsaLiaActivity far = open("apply-8", "seal-8").get();
        waitFor(() -> far.findViewById(R.id.start_connect).isEnabled());
        far.findViewById(R.id.start_connect).performClick();
        // Both in one condition: no command has reached the seal while the location error is
        // showing.
        waitFor(() -> seal.commands.isEmpty() && dialogWithText(far, far.getString(R.string.qys_seal_location_error_msg2)) != null);
        // The refused screen is finished before a fresh one is opened under the nearer fix.
        far.finish();

        // inside it: connected and used, and where it was used is reported
        shadowOf(locations).simulateLocation(location(31.2310, 121.4740));
        LorsaLiaActivity near = open("apply-8", "seal-8").get();
        waitFor(() -> near.findViewById(R.id.start_connect).isEnabled());
        near.findViewById(R.id.start_connect).performClick();
        waitFor(() -> dialogWithText(near, near.getString(R.string.qys_i_know)) != null);
        clickText(dialogWithText(near, near.getString(R.string.qys_i_know)), near.getString(R.string.qys_i_know));
        waitFor(seal::isStarted);
        // The reported location is matched by its prefix, so 31.2310 formatted as 31.231 or
        // 31.2310 both pass.
        waitFor(() -> application.locations.stream().anyMatch(l -> l.contains("31.231")));
    }

    /**
     * A GPS-provider fix at the given coordinates, with an accuracy of 10 metres and the current
     * wall-clock time.
     */
    private static android.location.Location location(double latitude, double longitude) {
        android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Collects only guide dialogs that have a Dialog and are showing; the list is empty when none
     * are up, which both guideDialog and the second-use check rely on.
     */
    private static List<DialogFragment> guideDialogs(LorsaLiaActivity activity) {
        List<DialogFragment> guides = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.lorsalia.sdk.wedgit.dialog.QYSZhanginUseGuildDialog && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                guides.add((DialogFragment) f);
            }
        }
        return guides;
    }

    private static DialogFragment guideDialog(LorsaLiaActivity activity) throws Exception {
        waitFor(() -> !guideDialogs(activity).isEmpty());
        // The list is read again after the wait, and its first showing guide is returned.
        return guideDialogs(activity).get(0);
    }

    /**
     * Depth-first search, parent before children, for the first view with this exact content
     * description. A null description turns into the text "null" through String.valueOf, so it
     * never matches a real label.
     */
    private static View findByDescription(View root, String description) {
        if (description.contentEquals(String.valueOf(root.getContentDescription()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByDescription(((ViewGroup) root).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int countAuthCalls() {
        // The number of authorisation requests the server has seen during this test.
        return seals.authCalls.get();
    }

    private static void openCameraSurface(LorsaLiaActivity activity) {
        // The seal screen's camera view, passed on to the overload below.
        openCameraSurface(activity.findViewById(R.id.cameraview));
    }

    /**
     * Takes the first SurfaceView found depth-first under the camera view, so a camera view must
     * contain one; each callback registered on its fake holder gets surfaceCreated, which is what
     * the system would do once the surface existed.
     */
    private static void openCameraSurface(View camera) {
        SurfaceView surface = find(camera, SurfaceView.class);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    /**
     * Returns the decor view of the first showing dialog fragment that holds a TextView with
     * exactly this text, or null; dialogs shown without a fragment are never found here.
     */
    private static View dialogWithText(LorsaLiaActivity activity, String text) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                View root = ((DialogFragment) f).getDialog().getWindow().getDecorView();
                if (findText(root, text) != null) {
                    return root;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The fifteen-second deadline is in wall-clock time. The condition is checked before any
        // idling, so one that already holds returns at once, and an exception from it ends the
        // wait.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round runs 100 ms of main-looper time, then sleeps 20 ms of real time so other
            // threads can move on.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static DialogFragment waitForDialog(LorsaLiaActivity activity) throws Exception {
        // The lambda cannot assign a local variable, so the match goes into this list; it is added
        // at most once, since the lambda returns true right after.
        List<DialogFragment> found = new ArrayList<>();
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    found.add((DialogFragment) f);
                    return true;
                }
            }
            return false;
        });
        // The first showing dialog fragment in fragment-manager order, whatever it contains.
        return found.get(0);
    }

    /**
     * Depth-first search returning the root itself if it already has the type, otherwise the first
     * match among its children, or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView findText(View root, String text) {
        // contentEquals compares characters, so styled or spanned text still matches the same
        // plain string; partial matches do not count.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickText(View root, String text) {
        TextView view = findText(root, text);
        // The failure message names the missing text, so a timed-out screen state is easy to read.
        assertNotNull("no '" + text + "' on screen", view);
        view.performClick();
        // Runs the work the click posted to the main looper before the caller's next step.
        ShadowLooper.idleMainLooper();
    }
}
