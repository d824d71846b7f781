// Stand-in for the app's HTTP server: its file store. Serves the files of the download and
// preview APIs (NewAPIConst.downloadAPI / photoAPI, "?fileId=") to signed-in users (public ones to anyone), with byte
// ranges so a download can resume, from files kept in memory (a few demo files to start with).
package standin.server;

import com.sun.net.httpserver.Headers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hooked in by one line in the StandInServer constructor:
 * {@code new FileStore(sessions).register(routes);}; tests reach it with
 * {@code FileStore.of(server.sessions())}.
 */
public final class FileStore {

    static final String DOWNLOAD = "/api/file/download";
    static final String PREVIEW = "/api/file/preview";

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final Map<Sessions, FileStore> STORES = Collections.synchronizedMap(new WeakHashMap<Sessions, FileStore>());

    /** A stored file. */
    public static final class StoredFile {
        public final String fileId;
        public final String fileName;
        final byte[] content;

        StoredFile(String fileId, String fileName, byte[] content) {
            this.fileId = fileId;
            this.fileName = fileName;
            this.content = content;
        }

        public int size() {
            return content.length;
        }
    }

    private final Sessions sessions;
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final java.util.Set<String> publicFiles = ConcurrentHashMap.newKeySet();
    /** The secrecy level (id) each file was uploaded with, when one was picked. */
    private final Map<String, String> secretLevels = new ConcurrentHashMap<>();

    public FileStore(Sessions sessions) {
        this.sessions = sessions;
        STORES.put(sessions, this);
        put("demo-topic-1", "Topic 1 - Annual plan.pdf", pdf("Annual plan", 3));
        put("demo-topic-2", "Topic 2 - Budget.pdf", pdf("Budget", 2));
        put("demo-attachment-1", "Budget details.pdf", pdf("Budget details", 1));
        put("demo-note", "Meeting notes.txt", "Meeting notes\n1. Annual plan\n2. Budget\n".getBytes(StandardCharsets.UTF_8));
    }

    /** The file store of the server with these sessions, null when it has none. */
    public static FileStore of(Sessions sessions) {
        return STORES.get(sessions);
    }

    void register(Map<String, AppApi.Endpoint> routes) {
        routes.put(DOWNLOAD, this::serve);
        routes.put(PREVIEW, this::serve);
    }

    /** Stores a file under the id given, replacing any file of that id. */
    public void put(String fileId, String fileName, byte[] content) {
        files.put(fileId, new StoredFile(fileId, fileName, content.clone()));
    }

    /** Stores a file under a new id and returns the id. */
    public String put(String fileName, byte[] content) {
        String fileId = UUID.randomUUID().toString().replace("-", "");
        put(fileId, fileName, content);
        return fileId;
    }

    public StoredFile get(String fileId) {
        return fileId == null ? null : files.get(fileId);
    }

    /** Lets anyone fetch the file, signed in or not (a public static resource). */
    public void markPublic(String fileId) {
        publicFiles.add(fileId);
    }

    public boolean isPublic(String fileId) {
        return fileId != null && publicFiles.contains(fileId);
    }

    void setSecretLevel(String fileId, String level) {
        secretLevels.put(fileId, level);
    }

    /** The secrecy level (id) the file was uploaded with, null when none. */
    public String secretLevel(String fileId) {
        return fileId == null ? null : secretLevels.get(fileId);
    }

    public boolean remove(String fileId) {
        return fileId != null && files.remove(fileId) != null;
    }

    private void serve(ServerRequest request) throws IOException {
        if (request.session(sessions) == null && !isPublic(request.param("fileId"))) {
            request.sendJson(401, AppApi.fail(-1, "Not signed in, or the session has expired"));
            return;
        }
        StoredFile file = get(request.param("fileId"));
        if (file == null) {
            request.sendJson(404, AppApi.fail(404, "No such file"));
            return;
        }
        long length = file.content.length;
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = request.header("Range");
        Headers headers = request.exchange.getResponseHeaders();
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(m.group(2)));
                } else {
                    start = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        end = Math.min(end, Long.parseLong(m.group(2)));
                    }
                }
                if (start >= length || start > end) {
                    headers.set("Content-Range", "bytes */" + length);
                    request.exchange.sendResponseHeaders(416, -1);
                    request.exchange.close();
                    return;
                }
                status = 206;
                headers.set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
        }
        headers.set("Content-Type", contentType(file.fileName));
        headers.set("Accept-Ranges", "bytes");
        headers.set("Cache-Control", "no-store");
        String encoded = URLEncoder.encode(file.fileName, "UTF-8").replace("+", "%20");
        headers.set("Content-Disposition", (DOWNLOAD.equals(request.path) ? "attachment" : "inline")
                + "; filename*=UTF-8''" + encoded);
        long count = end - start + 1;
        boolean head = "HEAD".equals(request.method);
        request.exchange.sendResponseHeaders(status, head ? -1 : count);
        if (!head) {
            try (OutputStream out = request.exchange.getResponseBody()) {
                out.write(file.content, (int) start, (int) count);
            }
        }
        request.exchange.close();
    }

    private static String contentType(String fileName) {
        String lower = fileName.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".pdf")) {
            return "application/pdf";
        } else if (lower.endsWith(".ofd")) {
            return "application/ofd";
        } else if (lower.endsWith(".txt")) {
            return "text/plain;charset=UTF-8";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    /** A small valid PDF: A4 pages, each showing the title and its page number. */
    static byte[] pdf(String title, int pages) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + i * 2).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            String text = "BT /F1 24 Tf 72 760 Td (" + title.replace("(", "\\(").replace(")", "\\)")
                    + " - page " + (i + 1) + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + i * 2) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            sb.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        sb.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
