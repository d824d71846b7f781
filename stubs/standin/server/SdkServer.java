// Stand-in for the customer's Sangfor VPN gateway (primary sign-in by user name and password, the
// accounts being the server's users) and for the app server's face endpoints (status, collection
// of an uploaded photo, verification of uploaded photos against the collected face), computed from
// what is sent.
package standin.server;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Hooked in by one line in the StandInServer constructor:
 * {@code new SdkServer(directory, sessions).register(routes);}.
 */
public final class SdkServer {

    static final String VPN_LOGIN = "/vpn/auth/login";

    static final String FACE = "/api/app/face/";
    /** Mean grey-level difference (0-255, on a 16x16 thumbnail) up to which two photos show one face. */
    static final double SAME_FACE = 12;

    private final Directory directory;
    private final Sessions sessions;
    /** The collected face photo of each user. */
    private final Map<String, byte[]> faces = new ConcurrentHashMap<>();

    SdkServer(Directory directory, Sessions sessions) {
        this.directory = directory;
        this.sessions = sessions;
    }

    void register(Map<String, AppApi.Endpoint> routes) {
        routes.put(VPN_LOGIN, this::vpnLogin);
        // NewAPIConst.fileUploadApi, which the face check uploads its photos to: the same upload
        routes.put("/api/file/upload", routes.get(Uploads.UPLOAD));
        routes.put(FACE + "status", r -> withSession(r, s -> {
            JsonObject data = new JsonObject();
            // 1: no face collected yet (collect), 2: collected (verify)
            data.addProperty("faceStatus", faces.containsKey(s.username) ? "2" : "1");
            r.sendJson(200, AppApi.ok(data));
        }));
        routes.put(FACE + "collect", r -> withSession(r, s -> {
            byte[] photo = photo(r.param("photoId"));
            if (photo == null) {
                r.sendJson(200, AppApi.fail(404, "No such photo"));
                return;
            }
            faces.put(s.username, photo);
            r.sendJson(200, AppApi.ok(new JsonObject()));
        }));
        routes.put(FACE + "verify", r -> withSession(r, s -> {
            byte[] best = photo(r.param("bestImageId"));
            byte[] env = photo(r.param("envImageId"));
            byte[] collected = faces.get(s.username);
            if (best == null || env == null) {
                r.sendJson(200, AppApi.fail(404, "No such photo"));
            } else if (collected == null) {
                r.sendJson(200, AppApi.fail(400, "No face collected"));
            } else if (sameFace(best, env) && sameFace(best, collected)) {
                r.sendJson(200, AppApi.ok(new JsonObject()));
            } else {
                r.sendJson(200, AppApi.fail(401, "The face does not match"));
            }
        }));
    }

    private interface SessionCall {
        void handle(Sessions.Session session) throws IOException;
    }

    private void withSession(ServerRequest r, SessionCall call) throws IOException {
        Sessions.Session session = r.session(sessions);
        if (session == null) {
            r.sendJson(200, AppApi.fail(401, "Not signed in"));
            return;
        }
        call.handle(session);
    }

    private byte[] photo(String fileId) {
        FileStore.StoredFile file = fileId == null ? null : FileStore.of(sessions).get(fileId);
        return file == null ? null : file.content;
    }

    static boolean sameFace(byte[] a, byte[] b) {
        double[] ta = thumbnail(a);
        double[] tb = thumbnail(b);
        if (ta == null || tb == null) {
            return Arrays.equals(a, b);
        }
        double sum = 0;
        for (int i = 0; i < ta.length; i++) {
            sum += Math.abs(ta[i] - tb[i]);
        }
        return sum / ta.length <= SAME_FACE;
    }

    /** The picture as 16x16 mean grey levels, or null when it is no image. */
    private static double[] thumbnail(byte[] image) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
            if (img == null) {
                return null;
            }
            double[] out = new double[256];
            int[] count = new int[256];
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    int p = img.getRGB(x, y);
                    int cell = (y * 16 / img.getHeight()) * 16 + x * 16 / img.getWidth();
                    out[cell] += (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000.0;
                    count[cell]++;
                }
            }
            for (int i = 0; i < out.length; i++) {
                out[i] = count[i] == 0 ? 0 : out[i] / count[i];
            }
            return out;
        } catch (IOException e) {
            return null;
        }
    }

    /** Form fields "username" and "password": a ticket for a known account, else code 401. */
    private void vpnLogin(ServerRequest r) throws IOException {
        if (directory.authenticate(r.param("username"), r.param("password")) == null) {
            r.sendJson(200, AppApi.fail(401, "Wrong VPN user name or password"));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("ticket", UUID.randomUUID().toString());
        r.sendJson(200, AppApi.ok(data));
    }
}
