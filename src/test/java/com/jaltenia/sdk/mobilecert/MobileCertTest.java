/*
 * Runs the mobile-certificate screens end to end against a server started in setUp, with
 * SealCertServer keeping certificate orders, sign requests and encrypt requests in that server's
 * sessions. Each test queues an order and activates it through QMobileCertActiviActivity, which
 * sets or checks the certificate password in a dialog. It then reads the stored entity from
 * CertDatabase for the current environment and compares it with what the server issued. Signing,
 * encryption and decryption go through their own screens, and the results are checked against the
 * signatures and outputs the server recorded. Each wait goes through waitFor, which idles the main
 * looper and sleeps until a condition holds or 20 seconds pass.
 */
package com.jaltenia.sdk.mobilecert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MobileCertEntity;
import com.jaltenia.sdk.mobilecert.ui.QMobileCertActiviActivity;
import com.jaltenia.sdk.mobilecert.ui.QMobileCertArithmeticActivity;
import com.jaltenia.sdk.mobilecert.ui.QMobileCertSignActivity;
import com.jaltenia.sdk.mobilecert.util.GWGloableEnvUtil;
import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import db.CertDatabase;
import standin.server.SealCertServer;
import standin.server.StandInServer;

/**
 * Mobile certificates: activation from a certificate order (the screen started with its extras),
 * the local certificate table, the certificate password, and signing a request with the stored
 * certificate, against the stand-in certificate server.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileCertTest {

    private StandInServer server;
    private SealCertServer certs;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The external directory and the security-dialog value are set before initThird, so both
        // are in place when the modules start.
        ShadowEnvironment.addExternalDir("sdcard");
        SharedPreferencesUtil.saveSecurityDialogValue(app, true);
        // the app's hook starts the seal module and its certificate module
        ((BaseApplication) app).initThird();
        // Each test gets a new server, stopped in tearDown; port 0 asks for a free port, and
        // getBaseUrl reflects the port chosen.
        server = new StandInServer();
        server.start(0);
        // The app's NewAPIConst.HOST and the certificate manager both point at this server, and
        // the manager's requests carry the token cert-token.
        com.zalmevel.app.util.AppCommonParams.NewAPIConst.HOST = server.getBaseUrl();
        QYSMobileCertManager.setServerUrl(server.getBaseUrl());
        QYSMobileCertManager.setToken("cert-token");
        // certs shares the server's sessions, so orders and requests added through it are what the
        // screens load.
        certs = SealCertServer.of(server.sessions());
    }

    @After
    public void tearDown() {
        // server stays null only if setUp threw before creating it; the check keeps tearDown from
        // hiding that first error.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void activatesAndStoresCertificateAndRefusesAWrongPassword() throws Exception {
        // The arguments are order id, certificate id, common name and seal id; the seal id comes
        // back as the stored entity's expand1 and as the key of a request's signatures.
        certs.addCertOrder("order-1", "cert-1", "Acme Ltd", "seal-9");
        QMobileCertActiviActivity first = activate("order-1", "cert-1");
        // no password yet: it is set (six digits, twice), then the certificate is issued and stored
        DialogFragment set = dialog(first);
        type(set, R.id.et_cert_pwd, "123456");
        type(set, R.id.et_cert_pwd_again, "123456");
        set.getDialog().findViewById(R.id.tv_cert_pwd_confirm).performClick();
        waitFor(first::isFinishing);
        // the password is kept salted and stretched, not as its plain SHA-256 hash
        String kept = first.getSharedPreferences("qys_cert_prefs", 0).getString("cert_pwd_hash", "");
        assertFalse(kept.contains("8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92"));
        MobileCertEntity stored = stored("Acme Ltd");
        assertNotNull(stored);
        assertEquals("seal-9", stored.getExpand1());
        assertEquals("RSA", stored.getAlg());
        // The stored Base64 certificate, once parsed, must equal the one the server recorded for
        // the order.
        assertEquals(certs.order("order-1").certificate, certificate(stored));

        // a second certificate: the stored password is asked; a wrong one is refused
        certs.addCertOrder("order-2", "cert-2", "Beta Ltd", "seal-10");
        QMobileCertActiviActivity second = activate("order-2", "cert-2");
        DialogFragment check = dialog(second);
        type(check, R.id.et_cert_pwd, "654321");
        check.getDialog().findViewById(R.id.tv_cert_pwd_confirm).performClick();
        // A refusal gives waitFor nothing to wait on, so a single 100 ms looper pass runs before
        // the error text is read.
        idle();
        TextView error = check.getDialog().findViewById(R.id.tv_cert_pwd_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(second.getString(R.string.qys_cert_pwd_wrong), error.getText().toString());
        assertTrue(check.getDialog().isShowing());
        // The refused attempt must leave nothing issued on the server and nothing stored.
        assertNull(certs.order("order-2").certificate);
        assertNull(stored("Beta Ltd"));

        // setText replaces the wrong password, and the same still-open dialog then accepts the
        // right one.
        type(check, R.id.et_cert_pwd, "123456");
        check.getDialog().findViewById(R.id.tv_cert_pwd_confirm).performClick();
        waitFor(second::isFinishing);
        assertNotNull(stored("Beta Ltd"));
    }

    @Test
    public void signsARequestWithTheStoredCertificate() throws Exception {
        certs.addCertOrder("order-3", "cert-3", "Gamma Ltd", "seal-11");
        activateWithNewPassword("order-3", "cert-3", "112233");

        byte[] document = "Contract 7: terms".getBytes(StandardCharsets.UTF_8);
        SealCertServer.SignRequest request = certs.addSignRequest("sign-1", "Contract 7", "Gamma Ltd", document);
        sign(request);

        // Signatures are keyed by the order's seal id; a missing entry means the stored
        // certificate's seal was not the one used.
        byte[] signature = request.signatures.get("seal-11");
        assertNotNull(signature);
        // The signature must verify over the raw document bytes with SHA256withRSA and the stored
        // certificate's public key.
        Signature verify = Signature.getInstance("SHA256withRSA");
        verify.initVerify(certificate(stored("Gamma Ltd")).getPublicKey());
        verify.update(document);
        assertTrue("signed with the key of the stored certificate", verify.verify(signature));
    }

    @Test
    public void activatesAnSm2CertificateInTwoStepsAndSignsWithIt() throws Exception {
        // Setting alg on the returned order makes the server issue an SM2 certificate, which is
        // parsed through the BC provider, while certificate() uses the default X.509 factory.
        certs.addCertOrder("order-5", "cert-5", "Epsilon Ltd", "seal-13").alg = "SM2";
        activateWithNewPassword("order-5", "cert-5", "778899");
        MobileCertEntity stored = stored("Epsilon Ltd");
        assertEquals("SM2", stored.getAlg());
        X509Certificate issued = (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(stored.getCertificate())));
        assertEquals(certs.order("order-5").certificate, issued);
        // the device keeps its own share of the key
        assertTrue(stored.getPrivateKey() != null && !stored.getPrivateKey().isEmpty());

        byte[] document = "Contract 9: terms".getBytes(StandardCharsets.UTF_8);
        SealCertServer.SignRequest request = certs.addSignRequest("sign-2", "Contract 9", "Epsilon Ltd", document);
        // The request's alg also becomes SM2, so verification uses SM3withSM2 from BC against the
        // issued certificate's key.
        request.alg = "SM2";
        sign(request);
        Signature verify = Signature.getInstance("SM3withSM2", "BC");
        verify.initVerify(issued.getPublicKey());
        verify.update(document);
        assertTrue("signed SM3withSM2 with the key of the stored certificate", verify.verify(request.signatures.get("seal-13")));
    }

    @Test
    public void anUnknownSignRequestShowsTheLoadError() throws Exception {
        // The server has no request under this id, so the screen must show its error view with the
        // load-failure text somewhere in its tree.
        Intent intent = new Intent(app, QMobileCertSignActivity.class).putExtra("ARGS_SIGNSID", "sign-unknown");
        QMobileCertSignActivity sign = Robolectric.buildActivity(QMobileCertSignActivity.class, intent).setup().get();
        View error = sign.findViewById(R.id.sign_error_view);
        waitFor(error::isShown);
        assertNotNull(findText(error, "签署信息加载失败"));
    }

    /** Opens the signing page of the request, keeps the offered seal and confirms; waits for the summary. */
    private void sign(SealCertServer.SignRequest request) throws Exception {
        Intent intent = new Intent(app, QMobileCertSignActivity.class).putExtra("ARGS_SIGNSID", request.signSid);
        QMobileCertSignActivity sign = Robolectric.buildActivity(QMobileCertSignActivity.class, intent).setup().get();
        // the stored certificate's seal is offered and chosen; the user confirms
        View confirm = sign.findViewById(R.id.confirm);
        // Confirm is pressed only after the server has received a TO_BE_SIGN status report and the
        // button is visible; the confirmation dialog then gets OK, and a visible completion total
        // marks the end.
        waitFor(() -> request.statusReports.contains("TO_BE_SIGN") && confirm.isShown());
        confirm.performClick();
        DialogFragment ask = dialog(sign);
        ask.getDialog().findViewById(R.id.tv_cert_confirm_ok).performClick();
        TextView total = sign.findViewById(R.id.tv_complete_sign_total);
        waitFor(() -> total.isShown());
    }

    /** Activates the order, setting the first certificate password. */
    private void activateWithNewPassword(String orderId, String certId, String password) throws Exception {
        // Fills both fields of the set-password dialog, the one a first activation shows, and
        // waits for the activation screen to finish.
        QMobileCertActiviActivity activation = activate(orderId, certId);
        DialogFragment set = dialog(activation);
        type(set, R.id.et_cert_pwd, password);
        type(set, R.id.et_cert_pwd_again, password);
        set.getDialog().findViewById(R.id.tv_cert_pwd_confirm).performClick();
        waitFor(activation::isFinishing);
    }

    @Test
    public void encryptsAndDecryptsWithTheStoredCertificate() throws Exception {
        certs.addCertOrder("order-4", "cert-4", "Delta Ltd", "seal-12");
        activateWithNewPassword("order-4", "cert-4", "445566");

        byte[] plain = "quarterly figures".getBytes(StandardCharsets.UTF_8);
        // authorise with true encrypts the queued bytes, and the server then holds the result in
        // output.
        SealCertServer.DesRequest encrypt = certs.addDesRequest("des-1", "figures.xlsx", plain);
        assertEquals("加密成功", authorise("des-1", true));
        assertTrue(encrypt.statusReports.contains("TO_BE_SIGN"));
        assertNotNull(encrypt.output);

        // what was encrypted for the certificate is decrypted with it
        SealCertServer.DesRequest decrypt = certs.addDesRequest("des-2", "figures.xlsx", encrypt.output);
        assertEquals("解密成功", authorise("des-2", false));
        assertArrayEquals(plain, decrypt.output);
        // data not encrypted for it cannot be
        certs.addDesRequest("des-3", "other.bin", new byte[256]);
        assertEquals("解密失败", authorise("des-3", false));
    }

    /** Opens the authorisation page, picks the stored certificate, confirms; returns the result title. */
    private String authorise(String desSid, boolean encrypt) throws Exception {
        // The certificate is picked by the text Delta Ltd, so this helper works only after that
        // certificate has been stored.
        Intent intent = new Intent(app, QMobileCertArithmeticActivity.class)
                .putExtra("ARGS_DESSID", desSid).putExtra("ARGS_ENCRYPT", encrypt);
        QMobileCertArithmeticActivity page = Robolectric.buildActivity(QMobileCertArithmeticActivity.class, intent).setup().get();
        View select = page.findViewById(R.id.cert_select_view);
        // The wait requires both the visible selection view and the certificate's row inside it,
        // because the list may be shown before its rows are filled.
        waitFor(() -> select.isShown() && findText(select, "Delta Ltd") != null);
        findText(select, "Delta Ltd").performClick();
        dialog(page).getDialog().findViewById(R.id.tv_cert_confirm_ok).performClick();
        View result = page.findViewById(R.id.arithmetic_result_view);
        waitFor(result::isShown);
        // The title is taken as the first child of the result view, which must be a ViewGroup
        // whose first child is a TextView; the page is finished afterwards.
        String title = ((TextView) ((android.view.ViewGroup) result).getChildAt(0)).getText().toString();
        page.finish();
        return title;
    }

    /**
     * Depth-first search that returns the first TextView in child order whose text exactly equals
     * text, or null if none matches.
     */
    private static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private QMobileCertActiviActivity activate(String orderId, String certId) throws Exception {
        // Waits until the activation button is enabled, then clicks it; the password dialog that
        // follows is left to the caller.
        Intent intent = new Intent(app, QMobileCertActiviActivity.class)
                .putExtra("ARGS_ORDER_ID", orderId).putExtra("ARGS_MOBILE_CERT_ID", certId);
        QMobileCertActiviActivity activity = Robolectric.buildActivity(QMobileCertActiviActivity.class, intent).setup().get();
        View confirm = activity.findViewById(R.id.confirm_activi);
        waitFor(confirm::isEnabled);
        confirm.performClick();
        return activity;
    }

    /**
     * Scans the certificates stored for the current environment's name and returns the first with
     * that common name, or null. It queries afresh on each call, so it sees the latest activation.
     */
    private static MobileCertEntity stored(String commonName) {
        for (MobileCertEntity cert : CertDatabase.instance.queryByEnv(GWGloableEnvUtil.getCurrentEnv().name())) {
            if (commonName.equals(cert.getCommonName())) {
                return cert;
            }
        }
        return null;
    }

    /**
     * Decodes the stored Base64 DER with the default X.509 factory; the SM2 test parses through BC
     * instead.
     */
    private static X509Certificate certificate(MobileCertEntity entity) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(entity.getCertificate())));
    }

    private static void type(DialogFragment dialog, int id, String text) {
        ((EditText) dialog.getDialog().findViewById(id)).setText(text);
    }

    /**
     * Runs main-looper tasks scheduled up to 100 ms ahead, so short posted delays run too.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Uses a real-time 20-second deadline. Each round idles the looper and then sleeps 20 ms,
     * giving other threads time between passes. A timeout throws AssertionError, and an exception
     * from the condition propagates.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Waits for a DialogFragment whose dialog exists and is showing. The list carries the match
     * out of the lambda, and because the lambda returns straight after adding, it holds exactly
     * one element.
     */
    private static DialogFragment dialog(FragmentActivity activity) throws Exception {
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
        return found.get(0);
    }
}
