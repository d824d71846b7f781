// Stand-in for the app's HTTP server: one request as the stand-in server reads it (query, form or
// JSON body, headers, cookies, the session token) and the ways it answers.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app sends the session key (ETEAMSID) as a header, as a cookie and, in form posts, as a
 * form field (EmOkHttp / BasicParamsInterceptor / CookieJarImpl); web pages send the cookie.
 */
final class ServerRequest {

    static final String TOKEN_NAME = "ETEAMSID";

    final HttpExchange exchange;
    final String method;
    final String path;
    final String body;
    /** The body as sent (multipart uploads carry binary parts). */
    final byte[] rawBody;
    private final Map<String, List<String>> query;
    private final Map<String, List<String>> form;
    private final JsonObject json;

    ServerRequest(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String rawPath = exchange.getRequestURI().getRawPath();
        String decoded = decode(rawPath == null ? "/" : rawPath);
        this.path = decoded.length() > 1 && decoded.endsWith("/") ? decoded.substring(0, decoded.length() - 1) : decoded;
        this.query = parsePairs(exchange.getRequestURI().getRawQuery());
        this.rawBody = readBytes(exchange.getRequestBody());
        this.body = new String(rawBody, StandardCharsets.UTF_8);
        String contentType = header("Content-Type");
        contentType = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        Map<String, List<String>> formPairs = Collections.emptyMap();
        JsonObject jsonBody = null;
        String trimmed = body.trim();
        if (contentType.contains("application/x-www-form-urlencoded")) {
            formPairs = parsePairs(body);
        } else if (contentType.contains("json") || trimmed.startsWith("{")) {
            try {
                JsonElement element = JsonParser.parseString(trimmed);
                if (element.isJsonObject()) {
                    jsonBody = element.getAsJsonObject();
                }
            } catch (RuntimeException e) {
                jsonBody = null;
            }
        }
        this.form = formPairs;
        this.json = jsonBody;
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Parses "a=1&b=2" (URL-encoded) into name to values. */
    static Map<String, List<String>> parsePairs(String raw) {
        Map<String, List<String>> pairs = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return pairs;
        }
        for (String part : raw.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String name = decode(eq < 0 ? part : part.substring(0, eq));
            String value = eq < 0 ? "" : decode(part.substring(eq + 1));
            List<String> values = pairs.get(name);
            if (values == null) {
                values = new ArrayList<>();
                pairs.put(name, values);
            }
            values.add(value);
        }
        return pairs;
    }

    private static String first(Map<String, List<String>> map, String name) {
        List<String> values = map.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** A parameter from the query, the form body or the JSON body (in that order); null if none. */
    String param(String name) {
        String value = first(query, name);
        if (value == null) {
            value = first(form, name);
        }
        if (value == null && json != null && json.has(name) && json.get(name).isJsonPrimitive()) {
            value = json.get(name).getAsString();
        }
        return value;
    }

    /** The first of the names that has a non-empty value. */
    String param(String... names) {
        for (String name : names) {
            String value = param(name);
            if (value != null && !value.trim().isEmpty()) {
                return value.trim();
            }
        }
        return null;
    }

    /** The JSON body, or null when the body is not a JSON object. */
    JsonObject json() {
        return json;
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    List<String> headers(String name) {
        List<String> values = exchange.getRequestHeaders().get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    /** The value of a cookie, null when the request has none of that name. */
    String cookie(String name) {
        for (String line : headers("Cookie")) {
            for (String part : line.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    return part.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    /**
     * The session tokens the request carries, in the order they are tried: ETEAMSID headers,
     * the ETEAMSID cookie, the ETEAMSID parameter, then the given extra parameters.
     */
    List<String> tokens(String... extraParams) {
        List<String> tokens = new ArrayList<>();
        for (String value : headers(TOKEN_NAME)) {
            for (String part : value.split(",")) {
                addToken(tokens, part);
            }
        }
        addToken(tokens, cookie(TOKEN_NAME));
        addToken(tokens, param(TOKEN_NAME));
        for (String name : extraParams) {
            addToken(tokens, param(name));
        }
        return tokens;
    }

    private static void addToken(List<String> tokens, String token) {
        if (token != null && !token.trim().isEmpty() && !tokens.contains(token.trim())) {
            tokens.add(token.trim());
        }
    }

    /** The first open session among the tokens the request carries, null when there is none. */
    Sessions.Session session(Sessions sessions, String... extraParams) {
        for (String token : tokens(extraParams)) {
            Sessions.Session session = sessions.get(token);
            if (session != null) {
                return session;
            }
        }
        return null;
    }

    void addHeader(String name, String value) {
        exchange.getResponseHeaders().add(name, value);
    }

    void sendJson(int status, JsonObject reply) throws IOException {
        send(status, "application/json;charset=UTF-8", reply.toString());
    }

    void sendHtml(int status, String html) throws IOException {
        send(status, "text/html;charset=UTF-8", html);
    }

    private void send(int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", contentType);
        headers.set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }
}
