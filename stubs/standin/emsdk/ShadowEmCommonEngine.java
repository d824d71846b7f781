// Stands in for the native common engine (library "emcommonsdk") behind
// com.zalmevel.app.emcommonlib.sdk.EmCommonEngine, for its speech-to-text requests only: under
// Robolectric this shadow implements the native methods in Java. The iFlytek web service behind the
// engine can't be had, so the stand-in "hears" audio by a plain rule: the audio is 16-bit
// little-endian PCM, and each sample whose value is a printable ASCII code (32..126) is heard as
// that character; every other sample (silence, noise) is heard as nothing. So the text of a frame
// is what its samples spell, never a fixed string.
// Requests are answered on the engine's own thread: AsyncCallback {"code":0} with the request id,
// then the transcript as a notice (NoticeCallback with the audio id), as the engine does:
//   op 1005: {"data":{"code":0,"data":{"status":s,"result":"{\"sn\":n,\"ls\":..,\"ws\":[{\"cw\":[{\"w\":text}]}]}"}}}
//            for each frame whose text is not empty, and always for the last frame (status 2);
//   op 1006: {"data":{"code":"0","data":"{\"cn\":{\"st\":{\"rt\":[{\"ws\":[{\"cw\":[{\"w\":text}]}]}]}}}"}}.
// Other ops (gateway, local service) are not taken (false), as without the native library.
package standin.emsdk;

import android.util.Base64;

import com.zalmevel.app.emcommonlib.sdk.CommonSdkPlugin;
import com.zalmevel.app.emcommonlib.sdk.EmCommonEngine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

@Implements(EmCommonEngine.class)
public class ShadowEmCommonEngine {
    private static final int OP_VOICE_TO_TXT = 1005;
    private static final int OP_SPEECH_TO_TXT = 1006;
    private static final AtomicLong IDS = new AtomicLong(1000);
    private static final ExecutorService ENGINE = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "emcommon-standin");
        t.setDaemon(true);
        return t;
    });
    /** Frames heard so far per audio id (the sentence number of the next result). */
    private static final Map<String, Integer> FRAMES = new ConcurrentHashMap<>();
    private static volatile CommonSdkPlugin plugin;

    /** What the stand-in hears in 16-bit little-endian PCM. */
    public static String hear(byte[] pcm) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            if (sample >= 32 && sample <= 126) {
                text.append((char) sample);
            }
        }
        return text.toString();
    }

    @Implementation
    protected boolean InitEmCommonSdk(long handle, Object sdkPlugin, String config) {
        plugin = (CommonSdkPlugin) sdkPlugin;
        return true;
    }

    @Implementation
    protected boolean UnInitEmCommonSdk(long handle) {
        plugin = null;
        return true;
    }

    @Implementation
    protected boolean EmCommonDebug() {
        return true;
    }

    @Implementation
    protected long EmCommonMakeId() {
        return IDS.incrementAndGet();
    }

    @Implementation
    protected boolean EmCommonAsyncCall(long traceId, long reqId, int opCode, String json) {
        CommonSdkPlugin target = plugin;
        if (target == null || (opCode != OP_VOICE_TO_TXT && opCode != OP_SPEECH_TO_TXT)) {
            return false;
        }
        ENGINE.execute(() -> {
            try {
                JSONObject request = new JSONObject(json);
                String audioId = request.optString("audioId", String.valueOf(reqId));
                int status = request.optInt("status");
                Object data = request.opt("data");
                String audio = data instanceof JSONObject ? ((JSONObject) data).optString("audio", "")
                        : data instanceof String ? (String) data : "";
                String text = audio.isEmpty() ? "" : hear(Base64.decode(audio, Base64.DEFAULT));
                target.AsyncCallback(traceId, reqId, opCode, "{\"code\":0}");
                long noticeId = Long.parseLong(audioId);
                if (opCode == OP_VOICE_TO_TXT) {
                    if (text.isEmpty() && status != 2) {
                        return;
                    }
                    int sn = FRAMES.merge(audioId, 1, Integer::sum);
                    if (status == 2) {
                        FRAMES.remove(audioId);
                    }
                    JSONObject result = new JSONObject().put("sn", sn).put("ls", status == 2).put("pgs", "apd")
                            .put("ws", new JSONArray().put(new JSONObject().put("cw",
                                    new JSONArray().put(new JSONObject().put("w", text)))));
                    JSONObject inner = new JSONObject().put("status", status).put("result", result.toString());
                    target.NoticeCallback(noticeId, opCode, new JSONObject().put("data",
                            new JSONObject().put("code", 0).put("data", inner)).toString());
                } else if (!text.isEmpty()) {
                    JSONArray cw = new JSONArray().put(new JSONObject().put("w", text));
                    JSONArray ws = new JSONArray().put(new JSONObject().put("cw", cw));
                    JSONArray rt = new JSONArray().put(new JSONObject().put("ws", ws));
                    JSONObject words = new JSONObject().put("cn", new JSONObject().put("st", new JSONObject().put("rt", rt)));
                    target.NoticeCallback(noticeId, opCode, new JSONObject().put("data",
                            new JSONObject().put("code", "0").put("data", words.toString())).toString());
                }
            } catch (Exception e) {
                target.AsyncCallback(traceId, reqId, opCode, "{\"code\":-1,\"msg\":\"" + e.getClass().getSimpleName() + "\"}");
            }
        });
        return true;
    }
}
