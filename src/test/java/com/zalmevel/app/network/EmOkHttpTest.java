/*
 * Tests the HTTP client against a local HttpServer bound to a port the system picks. Before each
 * test, the API host is pointed at that server and the EmOkHttp instance is cleared. The /api/ping
 * handler records the query, the Cookie header and the ETEAMSID header, then returns JSON. The
 * /api/expired handler always answers 401. The first test expects the saved login key in both the
 * cookie and the header and a parsed reply. The second expects an application broadcast with
 * action "loginOutFromRequest" after the 401.
 */
package com.zalmevel.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmOkHttpTest {
    private HttpServer server;
    /**
     * ConcurrentHashMap, because the server's handler thread writes while the test thread reads.
     */
    private final Map<String, String> seen = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, read back below to build HOST.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/ping", exchange -> {
            // String.valueOf turns a missing query or header into "null", since ConcurrentHashMap
            // rejects null values.
            seen.put("query", String.valueOf(exchange.getRequestURI().getQuery()));
            seen.put("cookie", String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            seen.put("header", String.valueOf(exchange.getRequestHeaders().getFirst("ETEAMSID")));
            reply(exchange, 200, "{\"code\":200,\"data\":{\"name\":\"pong\"}}");
        });
        server.createContext("/api/expired", exchange -> reply(exchange, 401, "{}"));
        server.start();
        NewAPIConst.HOST = "http://127.0.0.1:" + server.getAddress().getPort();
        // Cleared after HOST changes so the next get() does not reuse a client from an earlier
        // test.
        EmOkHttp.clearInstance();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // The exact body length is declared before writing. Closing the body stream in the try
        // block completes the exchange.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void requestCarriesTheLoginKeyAndParsesTheReply() throws Exception {
        // The key must be saved before the request so it is sent with it.
        EmOkHttp.saveOkhttpToken("KEY-1", RuntimeEnvironment.getApplication());
        JSONObject json = EmOkHttp.get().url("/api/ping").addParams("a", "1").build().executeReturnJson();

        assertEquals("pong", json.getJSONObject("data").getString("name"));
        assertTrue(seen.get("query"), seen.get("query").contains("a=1"));
        assertTrue(seen.get("cookie"), seen.get("cookie").contains("ETEAMSID=KEY-1"));
        assertEquals("KEY-1", seen.get("header"));
    }

    @Test
    public void expiredLoginIsBroadcast() throws Exception {
        EmOkHttp.saveOkhttpToken("KEY-2", RuntimeEnvironment.getApplication());
        // Any exception is ignored; only the broadcast matters in this test.
        try {
            EmOkHttp.get().url("/api/expired").build().execute();
        } catch (Exception ignored) {
            // the call itself may fail once the requests are cancelled
        }
        // Robolectric keeps every broadcast the application sent, so this check does not depend on
        // a registered receiver.
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "loginOutFromRequest".equals(i.getAction())));
    }
}
