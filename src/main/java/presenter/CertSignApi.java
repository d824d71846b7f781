/*
 * Wraps the certificate server's signing endpoints. Each public method builds a JSON body with the
 * signing id under "signSid", adds any fields that call needs, and passes it to send. Send issues
 * a token- and signature-bearing request and hands the callback through untouched. Reads and the
 * seal confirmation go out as POST, and only the status update uses PUT.
 */
package presenter;

import android.content.Context;

import com.jaltenia.sdk.mobilecert.net.QHttpCallback;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.CertSignStatusEnum;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.MCertOrderItemSeals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import http.HttpRequest;

/**
 * The certificate server's signing calls.
 */
public class CertSignApi {

    /**
     * Paths are relative, and send hands them to the request builder exactly as they are written
     * here.
     */
    public static final String PATH_SIGN_INFO = "app/cert/mobileSeal/sign/get-signInfo";
    public static final String PATH_SEALS = "app/cert/mobileSeal/sign/seals";
    public static final String PATH_CONFIRM = "app/cert/mobileSeal/sign/confirm";
    public static final String PATH_PROGRESS = "app/cert/mobileSeal/sign/progress";
    public static final String PATH_STATUS = "app/cert/mobileSeal/update/authorizeStatus";

    public void querySignInfo(Context context, String signsId, QHttpCallback callback) {
        send(context, PATH_SIGN_INFO, HttpRequest.METHOD_POST, body("signSid", signsId), callback);
    }

    public void querySeals(Context context, String signsId, QHttpCallback callback) {
        send(context, PATH_SEALS, HttpRequest.METHOD_POST, body("signSid", signsId), callback);
    }

    public void querySignProgress(Context context, String signsId, QHttpCallback callback) {
        send(context, PATH_PROGRESS, HttpRequest.METHOD_POST, body("signSid", signsId), callback);
    }

    /**
     * Sends the signing id plus the chosen seals' ids in list order, e.g. seals with ids a and b
     * give {"signSid":id,"sealIds":["a","b"]}; an empty list sends an empty array.
     */
    public void confirmSeals(Context context, String signsId, List<MCertOrderItemSeals> seals, QHttpCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("signSid", signsId);
            JSONArray ids = new JSONArray();
            for (MCertOrderItemSeals seal : seals) {
                ids.put(seal.sealId);
            }
            body.put("sealIds", ids);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(context, PATH_CONFIRM, HttpRequest.METHOD_POST, body, callback);
    }

    /**
     * The status travels under "mobileSignStatus" as its enum constant name, so FINISHED is sent
     * as "FINISHED", next to the signing id.
     */
    public void updateStatus(Context context, String signsId, CertSignStatusEnum status, QHttpCallback callback) {
        JSONObject body = body("signSid", signsId);
        try {
            body.put("mobileSignStatus", status.name());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(context, PATH_STATUS, HttpRequest.METHOD_PUT, body, callback);
    }

    /**
     * Builds a one-field JSON object; a JSONException is rethrown unchecked so callers need no
     * checked handling.
     */
    private static JSONObject body(String key, String value) {
        JSONObject body = new JSONObject();
        try {
            body.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return body;
    }

    /**
     * Every call in this class goes through here, so all of them require the session token and
     * request signing.
     */
    private static void send(Context context, String path, int method, JSONObject body, QHttpCallback callback) {
        HttpRequest.Builder builder = HttpRequest.Builder.with(context).path(path).method(method);
        builder.body = body.toString();
        builder.needToken = true;
        builder.needSign = true;
        HttpRequest.send(builder, callback);
    }
}
