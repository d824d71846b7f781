// Stand-in for the app's HTTP server: the user's collected stickers (NewAPIConst.getMsgExpressionUrl,
// addMsgExpressionUrl, deleteMsgExpressionUrl), kept in memory per signed-in account.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Hooked in by one line in the StandInServer constructor: {@code new ExpressionApi(sessions).register(routes);}. */
final class ExpressionApi {

    static final String LIST = "/api/im/expression/list";
    static final String ADD = "/api/im/expression/add";
    static final String DELETE = "/api/im/expression/delete";

    private final Sessions sessions;
    private final AtomicLong ids = new AtomicLong(1);
    /** Collected stickers of each account (key cid + "/" + employee id), oldest first. */
    private final Map<String, List<JsonObject>> collections = new ConcurrentHashMap<>();

    ExpressionApi(Sessions sessions) {
        this.sessions = sessions;
    }

    void register(Map<String, AppApi.Endpoint> routes) {
        routes.put(LIST, this::list);
        routes.put(ADD, this::add);
        routes.put(DELETE, this::delete);
    }

    private List<JsonObject> collection(ServerRequest request) throws IOException {
        Sessions.Session session = request.session(sessions);
        if (session == null) {
            request.sendJson(401, AppApi.fail(-1, "Not signed in"));
            return null;
        }
        return collections.computeIfAbsent(session.cid + "/" + session.employeeId, k -> new ArrayList<>());
    }

    /** data {"userEmojiList":[{"id","fileId"}...], "customEmojiGroup":[]}. */
    private void list(ServerRequest request) throws IOException {
        List<JsonObject> collection = collection(request);
        if (collection == null) {
            return;
        }
        JsonObject data = new JsonObject();
        JsonArray items = new JsonArray();
        synchronized (collection) {
            for (JsonObject item : collection) {
                items.add(item.deepCopy());
            }
        }
        data.add("userEmojiList", items);
        data.add("customEmojiGroup", new JsonArray());
        request.sendJson(200, AppApi.ok(data));
    }

    /** {"emojiFileIds":[...]}: each file not yet collected is added. */
    private void add(ServerRequest request) throws IOException {
        List<JsonObject> collection = collection(request);
        if (collection == null) {
            return;
        }
        JsonObject body = request.json();
        if (body == null || !body.has("emojiFileIds") || !body.get("emojiFileIds").isJsonArray()) {
            request.sendJson(200, AppApi.fail(400, "emojiFileIds missing"));
            return;
        }
        synchronized (collection) {
            for (JsonElement fileId : body.getAsJsonArray("emojiFileIds")) {
                boolean known = false;
                for (JsonObject item : collection) {
                    known |= item.get("fileId").getAsString().equals(fileId.getAsString());
                }
                if (!known) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", String.valueOf(ids.getAndIncrement()));
                    item.addProperty("fileId", fileId.getAsString());
                    collection.add(item);
                }
            }
        }
        request.sendJson(200, AppApi.ok(new JsonObject()));
    }

    /** {"emojiIds":[...]}: the collected stickers with these ids are removed. */
    private void delete(ServerRequest request) throws IOException {
        List<JsonObject> collection = collection(request);
        if (collection == null) {
            return;
        }
        JsonObject body = request.json();
        List<String> removed = new ArrayList<>();
        if (body != null && body.has("emojiIds") && body.get("emojiIds").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("emojiIds")) {
                removed.add(id.getAsString());
            }
        }
        synchronized (collection) {
            collection.removeIf(item -> removed.contains(item.get("id").getAsString()));
        }
        request.sendJson(200, AppApi.ok(new JsonObject()));
    }
}
