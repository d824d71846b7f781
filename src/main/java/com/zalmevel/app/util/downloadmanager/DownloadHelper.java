/*
 * addTask and pauseTask queue requests, and submit turns the batch into work. A pause sets a
 * per-URL flag; an add records itself as the latest request for its URL and runs on a two-thread
 * daemon pool. Downloads of the same URL are serialised by a per-URL lock, and a request that is
 * no longer the latest for its URL either never starts or stops at its next read. Progress goes
 * out as broadcasts of a FileInfo snapshot, at most one every 200 ms while bytes arrive.
 */
package com.zalmevel.app.util.downloadmanager;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.zalmevel.app.util.downloadmanager.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Resumable downloads: a task continues from the bytes already in its file (HTTP Range). Progress
 * goes out as a broadcast with the given action (limited to this app) carrying a {@link FileInfo}.
 * A server that does not support ranges, or any failure, gives status {@link #STATUS_FAIL} so the
 * caller can fall back to a plain download.
 * Usage: {@code DownloadHelper.getInstance().addTask(url, file, action).submit(context)}.
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";

    public static final String EXTRA_FILE_INFO = "example_download_extra";

    public static final int STATUS_WAIT = 44;
    public static final int STATUS_LOADING = 46;
    public static final int STATUS_FAIL = 47;
    public static final int STATUS_COMPLETE = 48;
    public static final int STATUS_PAUSE = 49;

    private static final long PROGRESS_INTERVAL_MS = 200;

    private final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "download-helper");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Per-URL pause requests: TRUE makes a running download stop at its next buffer, and a new add
     * resets the flag to FALSE.
     */
    private final Map<String, Boolean> pauseFlags = new ConcurrentHashMap<>();
    /**
     * The most recent add for each URL. It is compared by identity, so an older Op that is still
     * queued or running gives way.
     */
    private final Map<String, Op> latest = new ConcurrentHashMap<>();
    /**
     * One lock object per URL, created on first use and kept, so at most one download per URL
     * writes its file at a time.
     */
    private final ConcurrentHashMap<String, Object> fileLocks = new ConcurrentHashMap<>();
    /**
     * Requests collected between submits; guarded by this object's monitor.
     */
    private final List<Op> pending = new ArrayList<>();

    private static class Op {
        final boolean add;
        final String url;
        final File file;
        final String action;

        Op(boolean add, String url, File file, String action) {
            this.add = add;
            this.url = url;
            this.file = file;
            this.action = action;
        }
    }

    private static class Holder {
        private static final DownloadHelper INSTANCE = new DownloadHelper();
    }

    public static DownloadHelper getInstance() {
        return Holder.INSTANCE;
    }

    private DownloadHelper() {
    }

    public synchronized DownloadHelper addTask(String url, File file, String action) {
        pending.add(new Op(true, url, file, action));
        return this;
    }

    public synchronized DownloadHelper pauseTask(String url, File file, String action) {
        pending.add(new Op(false, url, file, action));
        return this;
    }

    /** Runs the tasks added or paused since the last submit. */
    public void submit(Context context) {
        List<Op> ops;
        synchronized (this) {
            // The batch is copied and cleared under the lock, so requests added while this submit
            // runs wait for the next one.
            ops = new ArrayList<>(pending);
            pending.clear();
        }
        if (context == null) {
            return;
        }
        // The background work and broadcasts use the application context, so the pool does not
        // hold a finished activity.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (final Op op : ops) {
            if (TextUtils.isEmpty(op.url) || op.file == null) {
                continue;
            }
            if (!op.add) {
                pauseFlags.put(op.url, Boolean.TRUE);
                continue;
            }
            latest.put(op.url, op);
            pauseFlags.put(op.url, Boolean.FALSE);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    runLatest(app, op);
                }
            });
        }
    }

    private boolean isPaused(String url) {
        return Boolean.TRUE.equals(pauseFlags.get(url));
    }

    private void runLatest(Context context, Op op) {
        Object lock = new Object();
        // putIfAbsent makes two threads racing on a new URL share one lock: the thread that loses
        // gets the winner's object back in prev.
        Object prev = fileLocks.putIfAbsent(op.url, lock);
        synchronized (prev != null ? prev : lock) {
            // Checked inside the lock: if another add for this URL arrived while this one waited,
            // this one does nothing.
            if (latest.get(op.url) == op) {
                download(context, op);
            }
        }
    }

    private void download(Context context, Op op) {
        FileInfo info = new FileInfo(op.url, op.file.getAbsolutePath());
        info.setDownloadStatus(STATUS_WAIT);
        HttpURLConnection connection = null;
        RandomAccessFile out = null;
        InputStream in = null;
        try {
            File parent = op.file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Bytes already in the file set the resume offset; for example, a 1000-byte file sends
            // Range bytes=1000-.
            long start = op.file.exists() ? op.file.length() : 0;
            connection = (HttpURLConnection) new URL(op.url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(40000);
            String cookie = cookieFor(op.url);
            if (!TextUtils.isEmpty(cookie)) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            // A 416 reply to a resumed request means the server rejected the range; size and
            // position are then reported as the current file length.
            if (code == 416 && start > 0) {
                // the file is already complete
                info.setSize(start);
                info.setDownloadLocation(start);
                info.setDownloadStatus(STATUS_COMPLETE);
                send(context, op.action, info);
                return;
            }
            // A resumed request must get 206. A 200 would resend the whole file from byte 0 into
            // the middle of the existing data, so the task fails instead.
            if (start > 0 && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("range not supported, HTTP " + code);
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // Content-Length here covers only the remaining part, so the total is start plus
            // length: with 1000 bytes on disk and a 206 of 4000 bytes, the size is 5000. A length
            // that is unknown or zero fails the task.
            long length = connection.getContentLengthLong();
            if (length <= 0) {
                throw new IOException("unknown length");
            }
            info.setSize(start + length);
            info.setDownloadLocation(start);
            info.setDownloadStatus(STATUS_LOADING);
            send(context, op.action, info);

            out = new RandomAccessFile(op.file, "rw");
            out.seek(start);
            in = connection.getInputStream();
            byte[] buffer = new byte[16 * 1024];
            long done = start;
            long lastSent = SystemClock.uptimeMillis();
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Both checks run before each buffer is written, so a superseded or paused task
                // stops without writing the bytes it just read. A superseded task ends with no
                // broadcast and leaves reporting to the newer request.
                if (latest.get(op.url) != op) {
                    return;
                }
                if (isPaused(op.url)) {
                    info.setDownloadLocation(done);
                    info.setDownloadStatus(STATUS_PAUSE);
                    send(context, op.action, info);
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                long now = SystemClock.uptimeMillis();
                if (now - lastSent >= PROGRESS_INTERVAL_MS) {
                    lastSent = now;
                    info.setDownloadLocation(done);
                    send(context, op.action, info);
                }
            }
            info.setDownloadLocation(done);
            // A stream that ends short of the expected size counts as a failure.
            info.setDownloadStatus(done >= info.getSize() ? STATUS_COMPLETE : STATUS_FAIL);
            send(context, op.action, info);
        } catch (Exception e) {
            LogUtils.e(TAG, "download failed: " + e.getMessage());
            info.setDownloadStatus(STATUS_FAIL);
            send(context, op.action, info);
        } finally {
            closeQuietly(in);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Any error while reading the WebView cookies leaves the request without a Cookie header.
     */
    private static String cookieFor(String url) {
        try {
            return CookieManager.getInstance().getCookie(url);
        } catch (Throwable e) {
            return null;
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void send(Context context, String action, FileInfo info) {
        Intent intent = new Intent(action);
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(context.getPackageName());
        // Each broadcast gets its own FileInfo filled from the working object, so the loop's later
        // updates do not touch it.
        FileInfo copy = new FileInfo(info.getDownloadUrl(), info.getFilePath());
        copy.setSize(info.getSize());
        copy.setDownloadLocation(info.getDownloadLocation());
        copy.setDownloadStatus(info.getDownloadStatus());
        intent.putExtra(EXTRA_FILE_INFO, copy);
        context.sendBroadcast(intent);
    }
}
