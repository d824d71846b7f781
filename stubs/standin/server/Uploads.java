// Stand-in for the app's HTTP server: its file upload (pre-upload check, then a plain, an instant
// or a chunked upload of multipart form posts). Uploaded files go to the FileStore, so they can be
// downloaded again; the whole file's MD5 sent with the check is verified against what arrived.
package standin.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hooked in by one line in the StandInServer constructor: {@code new Uploads(sessions).register(routes);}.
 * Files above {@link #CHUNK_MB} MB are asked for in pieces of that size (form fields chunks, chunk
 * = 0-based index, preUploadId); a file whose MD5 the server already has is taken at once ("second").
 */
public final class Uploads {

    static final String PRE_CHECK = "/api/file/preUploadCheck";
    static final String PRE_CHECK_WITHOUT_LOGIN = "/papi/file/preUploadCheck";
    static final String UPLOAD = "/api/file/validUpload";
    static final int CHUNK_MB = 1;

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern DISPOSITION_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern DISPOSITION_FILE = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    /** An upload the check announced: the whole file's name, size and MD5, and the pieces so far. */
    private static final class Pending {
        final String name;
        final long size;
        final String md5;
        final Map<Integer, byte[]> pieces = new ConcurrentHashMap<>();

        Pending(String name, long size, String md5) {
            this.name = name;
            this.size = size;
            this.md5 = md5;
        }
    }

    private final Sessions sessions;
    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    /** MD5 (lower case) of each stored upload to its file id. */
    private final Map<String, String> byMd5 = new ConcurrentHashMap<>();

    public Uploads(Sessions sessions) {
        this.sessions = sessions;
    }

    void register(Map<String, AppApi.Endpoint> routes) {
        routes.put(PRE_CHECK, r -> preCheck(r, true));
        routes.put(PRE_CHECK_WITHOUT_LOGIN, r -> preCheck(r, false));
        routes.put(UPLOAD, this::upload);
    }

    private void preCheck(ServerRequest r, boolean needSession) throws IOException {
        if (needSession && r.session(sessions) == null) {
            r.sendJson(401, AppApi.notSignedIn());
            return;
        }
        long size = parseLong(r.param("size"));
        String md5 = lower(r.param("MD5"));
        String name = r.param("name");
        JsonObject data = new JsonObject();
        String known = md5 == null ? null : byMd5.get(md5);
        FileStore.StoredFile stored = known == null ? null : FileStore.of(sessions).get(known);
        if (stored != null && stored.size() == size) {
            data.addProperty("uploadType", "second");
            data.add("uploadModuleDto", fileJson(stored));
            if (r.param("module") == null || "im".equals(r.param("module"))) {
                data.add("imUploadInfoDto", fileJson(stored)); // the record of an IM upload, as the IM client reads it
            }
        } else {
            String preUploadId = UUID.randomUUID().toString().replace("-", "");
            pending.put(preUploadId, new Pending(name, size, md5));
            data.addProperty("preUploadId", preUploadId);
            if (size > CHUNK_MB * 1024L * 1024L) {
                data.addProperty("uploadType", "chunk");
                JsonObject chunkDto = new JsonObject();
                chunkDto.addProperty("chunkSize", CHUNK_MB);
                chunkDto.addProperty("nowChunk", 0);
                data.add("chunkDto", chunkDto);
            } else {
                data.addProperty("uploadType", "common");
            }
        }
        r.sendJson(200, AppApi.ok(data));
    }

    private void upload(ServerRequest r) throws IOException {
        if (r.session(sessions) == null) {
            r.sendJson(401, AppApi.notSignedIn());
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        byte[][] file = new byte[1][];
        String[] fileName = new String[1];
        if (!parseMultipart(r, fields, file, fileName) || file[0] == null) {
            r.sendJson(400, failure(400, "No file in the upload"));
            return;
        }
        String chunks = fields.get("chunks");
        if (chunks == null) {
            String name = fields.containsKey("name") ? fields.get("name") : fileName[0];
            Pending announced = fields.get("preUploadId") == null ? null : pending.remove(fields.get("preUploadId"));
            String sentMd5 = announced != null ? announced.md5 : lower(fields.get("MD5"));
            if (sentMd5 != null && !sentMd5.trim().equals(md5(file[0]))) {
                r.sendJson(200, failure(500, "The file arrived damaged (MD5 differs)"));
                return;
            }
            r.sendJson(200, AppApi.ok(publish(store(name, file[0]), fields)));
            return;
        }
        Pending upload = pending.get(String.valueOf(fields.get("preUploadId")));
        int total = (int) parseLong(chunks);
        int index = (int) parseLong(fields.get("chunk"));
        if (upload == null) {
            r.sendJson(200, failure(404, "No such upload"));
            return;
        }
        if (total <= 0 || index < 0 || index >= total) {
            r.sendJson(200, failure(400, "Chunk " + index + " is not one of 0.." + (total - 1)));
            return;
        }
        upload.pieces.put(index, file[0]);
        if (upload.pieces.size() < total) {
            JsonObject data = new JsonObject();
            data.addProperty("chunk", index);
            data.addProperty("received", upload.pieces.size());
            r.sendJson(200, AppApi.ok(data));
            return;
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        for (int i = 0; i < total; i++) {
            whole.write(upload.pieces.get(i));
        }
        pending.remove(fields.get("preUploadId"));
        byte[] content = whole.toByteArray();
        if (content.length != upload.size || (upload.md5 != null && !upload.md5.equals(md5(content)))) {
            r.sendJson(200, failure(500, "The pieces do not make up the file announced"));
            return;
        }
        r.sendJson(200, AppApi.ok(publish(store(upload.name != null ? upload.name : fileName[0], content), fields)));
    }

    /**
     * An upload sent with publicFile=true (a static resource) may be fetched without signing in;
     * one sent with a secrecy level (secretLevel) keeps it.
     */
    private JsonObject publish(JsonObject stored, Map<String, String> fields) {
        if ("true".equals(fields.get("publicFile"))) {
            FileStore.of(sessions).markPublic(stored.get("fileid").getAsString());
        }
        if (fields.get("secretLevel") != null) {
            FileStore.of(sessions).setSecretLevel(stored.get("fileid").getAsString(), fields.get("secretLevel"));
        }
        return stored;
    }

    private JsonObject store(String name, byte[] content) {
        FileStore files = FileStore.of(sessions);
        String fileId = files.put(name == null ? "file" : name, content);
        byMd5.put(md5(content), fileId);
        return fileJson(files.get(fileId));
    }

    private static JsonObject fileJson(FileStore.StoredFile file) {
        JsonObject fileObj = new JsonObject();
        fileObj.addProperty("id", file.fileId);
        fileObj.addProperty("name", file.fileName);
        fileObj.addProperty("size", file.size());
        JsonObject data = new JsonObject();
        data.addProperty("fileid", file.fileId);
        data.addProperty("name", file.fileName);
        data.addProperty("size", file.size());
        data.add("fileObj", fileObj);
        return data;
    }

    private static JsonObject failure(int code, String msg) {
        JsonObject reply = AppApi.fail(code, msg);
        reply.addProperty("message", msg);
        return reply;
    }

    /** Reads a multipart/form-data body: text fields into fields, the (first) file part into file. */
    private static boolean parseMultipart(ServerRequest r, Map<String, String> fields, byte[][] file, String[] fileName) {
        String type = r.header("Content-Type");
        Matcher m = type == null ? null : BOUNDARY.matcher(type);
        if (m == null || !m.find()) {
            return false;
        }
        byte[] body = r.rawBody;
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                return false;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                return false;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // CRLF before the delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            Matcher name = DISPOSITION_NAME.matcher(headers);
            Matcher filename = DISPOSITION_FILE.matcher(headers);
            if (filename.find()) {
                if (file[0] == null) {
                    file[0] = content;
                    fileName[0] = filename.group(1);
                }
            } else if (name.find()) {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return true;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String md5(byte[] content) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String lower(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim().toLowerCase(Locale.ROOT);
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
