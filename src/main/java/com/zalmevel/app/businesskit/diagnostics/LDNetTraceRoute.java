package com.zalmevel.app.businesskit.diagnostics;

import com.zalmevel.app.util.log.AppLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Traceroute through ping with a growing TTL: each hop's line goes to the listener, then the end.
 * {@link #isCTrace} asks for the native traceroute, which this build does not have, so ping is used.
 */
public class LDNetTraceRoute {

    private static final String TAG = "LDNetTraceRoute";
    private static final int MAX_HOPS = 30;
    private static final Pattern PATTERN_FROM = Pattern.compile("(?i)from\\s+([^\\s:]+)");
    private static final Pattern PATTERN_TIME = Pattern.compile("time[=<]([0-9.]+)\\s*ms");

    public boolean isCTrace = true;
    private LDNetTraceRouteListener listener;
    private volatile boolean stopped;
    private volatile Process process;

    public interface LDNetTraceRouteListener {
        void OnNetTraceUpdated(String log);

        void OnNetTraceFinished(boolean isStop);
    }

    public void initListenter(LDNetTraceRouteListener listener) {
        this.listener = listener;
    }

    /** Runs the trace on the calling thread. */
    public void startTraceRoute(String host) {
        stopped = false;
        for (int ttl = 1; ttl <= MAX_HOPS && !stopped; ttl++) {
            String output = ping(host, ttl);
            if (stopped) {
                break;
            }
            Matcher from = PATTERN_FROM.matcher(output);
            String line;
            boolean reached = false;
            if (from.find()) {
                String hop = from.group(1);
                Matcher time = PATTERN_TIME.matcher(output);
                reached = time.find() && !output.toLowerCase().contains("exceeded");
                line = ttl + "\t" + hop + (reached ? "\t" + time.group(1) + "ms" : "") + "\n";
            } else {
                line = ttl + "\t*\n";
            }
            if (listener != null) {
                listener.OnNetTraceUpdated(line);
            }
            if (reached) {
                break;
            }
        }
        if (listener != null) {
            listener.OnNetTraceFinished(stopped);
        }
    }

    public void stopTraceRoute() {
        stopped = true;
        Process p = process;
        if (p != null) {
            p.destroy();
        }
    }

    private String ping(String host, int ttl) {
        StringBuilder sb = new StringBuilder();
        try {
            process = new ProcessBuilder("ping", "-c", "1", "-W", "2", "-t", String.valueOf(ttl), host)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            AppLog.e(TAG, "ping: " + e.getMessage());
        } finally {
            process = null;
        }
        return sb.toString();
    }
}
