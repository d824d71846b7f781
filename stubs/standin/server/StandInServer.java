// Stand-in for the app's HTTP server (login, configuration, users, teams): a small server on
// 127.0.0.1 built on the JDK's com.sun.net.httpserver, with all state in memory.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import standin.imengine.ImServer;
import standin.imengine.ShadowIMSdkEngine;

/**
 * Serves the endpoints and pages the app calls (see {@link AppApi} and {@link Pages}) on the
 * loopback address. Point the app at it through its server-address setting: the cache key "host"
 * (AppCacheUtils, CacheType.DEFAULT) = {@link #getBaseUrl()}, before InitDataManager is first made.
 * <pre>
 *   StandInServer server = new StandInServer();
 *   int port = server.start(0);
 *   ...
 *   server.stop();
 * </pre>
 */
public class StandInServer {

    private final Directory directory;
    private final Sessions sessions = new Sessions();
    private final ServerContent content = new ServerContent();
    private final Map<String, AppApi.Endpoint> routes = new ConcurrentHashMap<>();
    private final AtomicInteger requestCount = new AtomicInteger();
    private final SettingsApi settingsApi;

    private HttpServer server;
    private ExecutorService executor;

    /** A server with the demo users and teams ({@link Directory#withDemoData()}). */
    public StandInServer() {
        this(Directory.withDemoData());
    }

    public StandInServer(Directory directory) {
        this.directory = directory;
        this.settingsApi = new SettingsApi(directory, sessions);
        new AppApi(directory, sessions, content).register(routes);
        new Pages(directory, sessions).register(routes);
        new FileStore(sessions).register(routes);
        new Uploads(sessions).register(routes);
        settingsApi.register(routes);
        new SealCertServer(sessions).register(routes);
        new SdkServer(directory, sessions).register(routes);
        new TranslateApi(sessions).register(routes);
        new ExpressionApi(sessions).register(routes);
        new MessageApi(sessions).register(routes);
    }

    /**
     * Starts serving on 127.0.0.1.
     *
     * @param port the port, 0 for any free one
     * @return the port bound
     */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            return getPort();
        }
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "standin-server-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        httpServer.setExecutor(executor);
        httpServer.start();
        server = httpServer;
        // the IM server (the IM stand-in of this process) knows the directory's people by name, whatever the team
        // of the session that asks it, and each account's identities in its teams
        ImServer im = ShadowIMSdkEngine.engine().server();
        for (Directory.Team team : directory.teams()) {
            for (Directory.Employee employee : directory.employeesOfTeam(team.cid)) {
                Directory.User user = directory.user(employee.username);
                im.nameUser(employee.cid, employee.id, user == null ? employee.username : user.name, employee.department);
                List<String> identities = new ArrayList<>();
                for (Directory.Employee own : directory.employeesOf(employee.username)) {
                    identities.add(own.cid + "|" + own.id);
                }
                im.linkIdentities(identities.toArray(new String[0]));
            }
        }
        return getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public synchronized boolean isRunning() {
        return server != null;
    }

    /** @return the bound port, -1 when not running */
    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** @return "http://127.0.0.1:port", the value for the app's "host" setting; null when not running */
    public synchronized String getBaseUrl() {
        if (server == null) {
            return null;
        }
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public Directory directory() {
        return directory;
    }

    public Sessions sessions() {
        return sessions;
    }

    public ServerContent content() {
        return content;
    }

    /** The app logs reported after an upload (the report's fields, the file's size, the user). */
    public java.util.List<com.google.gson.JsonObject> logReports() {
        return settingsApi.logReports();
    }

    /** @return how many requests the server has answered */
    public int requestCount() {
        return requestCount.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        requestCount.incrementAndGet();
        try {
            ServerRequest request = new ServerRequest(exchange);
            AppApi.Endpoint endpoint = routes.get(request.path);
            if (endpoint == null) {
                request.sendJson(404, AppApi.fail(404, "No such endpoint: " + request.path));
                return;
            }
            endpoint.handle(request);
        } catch (Exception e) {
            try {
                byte[] bytes = AppApi.fail(500, "Server error: " + e).toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                exchange.sendResponseHeaders(500, bytes.length);
                exchange.getResponseBody().write(bytes);
            } catch (IOException ignored) {
                // the headers were sent already, or the client is gone
            } finally {
                exchange.close();
            }
        }
    }

    /**
     * Starts the server on the port given as the first argument (any free port without one) and
     * serves until the process ends.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 0;
        final StandInServer standIn = new StandInServer();
        MessageApi.of(standIn.sessions()).putDemoChatConfig("21001");
        standIn.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        System.out.println("Stand-in app server at " + standIn.getBaseUrl());
        System.out.println("Users: demo / demo123 (teams 21001, 21002), alice / alice123 (team 21001)");
        Thread.currentThread().join();
    }
}
