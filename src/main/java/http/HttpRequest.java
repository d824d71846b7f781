/*
 * Sends asynchronous calls to the certificate server with a shared OkHttp client. Callers fill a
 * Builder and pass it to send(). buildRequest turns it into a request, adding auth and signature
 * headers as the flags ask. The reply is parsed into a BaseResponse, and exactly one callback
 * method, onSuccess or onError, is posted to the main looper.
 */
package http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltenia.sdk.mobilecert.QYSMobileCertManager;
import com.jaltenia.sdk.mobilecert.net.QHttpCallback;
import com.jaltenia.sdk.mobilecert.net.model.mobielcert.BaseResponse;
import com.zalmevel.app.util.cache.GsonUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the certificate server ({@link QYSMobileCertManager#getServerUrl()}). The body is
 * JSON; the reply is read as a {@link BaseResponse} and handed to the callback on the main thread.
 * With {@code needAuth}/{@code needToken} the access token goes in the {@code Authorization}
 * header; with {@code needSign} the request also carries {@code X-Timestamp} and
 * {@code X-Signature}, the hex HMAC-SHA256 of timestamp + body keyed with the token.
 */
public final class HttpRequest {

    /**
     * Any value other than METHOD_GET or METHOD_PUT is sent as POST.
     */
    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 2;
    public static final int METHOD_PUT = 3;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * A single client is shared by all requests, so they share its connection pool and timeouts.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * All callbacks are posted here, so they run on the main thread and may touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HttpRequest() {
    }

    /**
     * The fields are public and set directly; url/path and create/with are equal aliases.
     */
    public static class Builder {
        public Context context;
        public String path;
        /**
         * Requests are POST unless another method is set.
         */
        public int method = METHOD_POST;
        public String body;
        public boolean isJson = true;
        public boolean needAuth;
        public boolean needToken;
        public boolean needSign;

        public static Builder create(Context context) {
            Builder builder = new Builder();
            builder.context = context;
            return builder;
        }

        public static Builder with(Context context) {
            return create(context);
        }

        public Builder url(String path) {
            this.path = path;
            return this;
        }

        public Builder path(String path) {
            return url(path);
        }

        public Builder method(int method) {
            this.method = method;
            return this;
        }
    }

    public static void execute(Builder builder, QHttpCallback callback) {
        send(builder, callback);
    }

    /**
     * A failure while building the request is reported through the same onError path as a network
     * failure, with code -1, and no call is made.
     */
    public static void send(Builder builder, QHttpCallback callback) {
        Request request;
        try {
            request = buildRequest(builder);
        } catch (IllegalArgumentException e) {
            deliverError(callback, -1, e);
            return;
        }
        // enqueue runs the call on OkHttp's worker threads, so the callbacks here are not on the
        // main thread until they are posted.
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, -1, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read in full before the status is checked, and the finally block
                    // closes the response on every path.
                    String text = response.body() == null ? "" : response.body().string();
                    // A non-2xx status gives onError with the HTTP code, and the body is not
                    // parsed.
                    if (!response.isSuccessful()) {
                        deliverError(callback, response.code(), new IOException("HTTP " + response.code()));
                        return;
                    }
                    // Gson returns null for an empty body, which is reported as an empty reply;
                    // malformed JSON throws and reaches the catch below with code -1.
                    BaseResponse result = GsonUtil.getGson().fromJson(text, BaseResponse.class);
                    if (result == null) {
                        deliverError(callback, -1, new IOException("empty reply"));
                    } else if (!result.isSuccess()) {
                        // An HTTP success that the server marks as failed passes on the server's
                        // own code and message.
                        deliverError(callback, result.code, new IOException(result.message));
                    } else {
                        MAIN.post(() -> callback.onSuccess(result));
                    }
                } catch (Exception e) {
                    deliverError(callback, -1, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliverError(QHttpCallback callback, int code, Exception e) {
        MAIN.post(() -> callback.onError(code, e));
    }

    /**
     * Paths such as "cert/apply" are joined to the server URL with exactly one slash, whether or
     * not the server URL ends in one.
     */
    static Request buildRequest(Builder builder) {
        String server = QYSMobileCertManager.getServerUrl();
        if (TextUtils.isEmpty(server)) {
            throw new IllegalArgumentException("certificate server is not set");
        }
        String url = server.endsWith("/") ? server + builder.path : server + "/" + builder.path;
        // A missing body is sent as "{}", and the same text is what the signature covers.
        String body = builder.body == null ? "{}" : builder.body;
        Request.Builder rb = new Request.Builder().url(url);
        MediaType type = builder.isJson ? JSON : MediaType.parse("text/plain; charset=utf-8");
        // GET sends no body, but with needSign the signature still covers the timestamp plus "{}"
        // or the given body.
        switch (builder.method) {
            case METHOD_GET:
                rb.get();
                break;
            case METHOD_PUT:
                rb.put(RequestBody.create(type, body));
                break;
            default:
                rb.post(RequestBody.create(type, body));
                break;
        }
        String token = QYSMobileCertManager.getToken();
        // The token is sent as given, with no scheme prefix, and it is left out when empty even if
        // auth was requested.
        if ((builder.needAuth || builder.needToken) && !TextUtils.isEmpty(token)) {
            rb.header("Authorization", token);
        }
        if (builder.needSign) {
            // The timestamp is in epoch milliseconds, so a request built at 1700000000000 with
            // body "{}" signs the text "1700000000000{}".
            String timestamp = String.valueOf(System.currentTimeMillis());
            rb.header("X-Timestamp", timestamp);
            rb.header("X-Signature", sign(token == null ? "" : token, timestamp + body));
        }
        return rb.build();
    }

    /**
     * Returns the HMAC-SHA256 of text as lowercase hex, 64 characters for the 32-byte digest.
     */
    static String sign(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // SecretKeySpec rejects an empty key, so an empty token is replaced with "-" as the
            // key.
            mac.init(new SecretKeySpec((key.isEmpty() ? "-" : key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] out = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                // Java formats a Byte with %x as unsigned, so every byte becomes exactly two hex
                // digits, for example -1 as "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }
}
