/*
 * The constructor loads every stored entry, skipping ones that fail to decode or have expired. add
 * writes through to both memory and preferences, get prunes expired cookies from both while
 * collecting matches, and removeAll clears both. All public methods are synchronized, so each
 * change to memory and its matching preferences edit happen together.
 */
package com.zalmevel.app.network.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalmevel.app.util.log.AppLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies set by servers, kept in memory and in SharedPreferences so that they outlive the
 * process. Keyed by domain, then by name, domain and path.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String TAG = "PersistentCookieStore";
    /**
     * Preferences file in which each key is keyOf(cookie) and each value the JSON from encode.
     */
    private static final String COOKIE_PREFS = "CookiePrefsFile";

    /**
     * Domain, then keyOf, to cookie; a cookie's domain decides which inner map holds it.
     */
    private final Map<String, ConcurrentHashMap<String, Cookie>> cookies = new ConcurrentHashMap<>();
    private final SharedPreferences cookiePrefs;

    public PersistentCookieStore(Context context) {
        // A null context falls back to the application instance from the utility library.
        Context appContext = context == null ? com.blankj.utilcode.util.Utils.getApp() : context.getApplicationContext();
        cookiePrefs = appContext.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie != null && !isExpired(cookie)) {
                // The stored key is reused as the map key, so memory and preferences stay keyed
                // alike.
                domainMap(cookie.domain()).put(entry.getKey(), cookie);
            }
        }
    }

    @Override
    public synchronized void add(HttpUrl uri, List<Cookie> newCookies) {
        if (newCookies == null) {
            return;
        }
        SharedPreferences.Editor editor = cookiePrefs.edit();
        for (Cookie cookie : newCookies) {
            if (cookie == null) {
                continue;
            }
            String key = keyOf(cookie);
            if (isExpired(cookie)) {
                // an expired Set-Cookie deletes the cookie
                domainMap(cookie.domain()).remove(key);
                editor.remove(key);
            } else {
                domainMap(cookie.domain()).put(key, cookie);
                editor.putString(key, encode(cookie));
            }
        }
        // apply writes the preferences in the background; the memory map is already updated.
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl uri) {
        List<Cookie> result = new ArrayList<>();
        SharedPreferences.Editor editor = null;
        // Every domain is scanned, not just the host of uri; Cookie.matches does the domain, path
        // and secure checks.
        for (ConcurrentHashMap<String, Cookie> domainCookies : cookies.values()) {
            Iterator<Map.Entry<String, Cookie>> it = domainCookies.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Cookie> entry = it.next();
                Cookie cookie = entry.getValue();
                if (isExpired(cookie)) {
                    it.remove();
                    // The editor is made lazily, so a lookup that finds nothing expired writes
                    // nothing.
                    if (editor == null) {
                        editor = cookiePrefs.edit();
                    }
                    editor.remove(entry.getKey());
                } else if (uri == null || cookie.matches(uri)) {
                    result.add(cookie);
                }
            }
        }
        if (editor != null) {
            editor.apply();
        }
        return result;
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        List<Cookie> result = new ArrayList<>();
        for (ConcurrentHashMap<String, Cookie> domainCookies : cookies.values()) {
            result.addAll(domainCookies.values());
        }
        return result;
    }

    @Override
    public synchronized void removeAll() {
        cookiePrefs.edit().clear().apply();
        cookies.clear();
    }

    /**
     * The get-then-put is not atomic, but it only runs in the constructor and in the synchronized
     * add.
     */
    private ConcurrentHashMap<String, Cookie> domainMap(String domain) {
        ConcurrentHashMap<String, Cookie> map = cookies.get(domain);
        if (map == null) {
            map = new ConcurrentHashMap<>();
            cookies.put(domain, map);
        }
        return map;
    }

    private static String keyOf(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    private static boolean isExpired(Cookie cookie) {
        // expiresAt is in milliseconds since the epoch, as is the clock it is compared with.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    /**
     * Stores the nine fields that decode reads back; errors are logged.
     */
    private static String encode(Cookie cookie) {
        try {
            JSONObject json = new JSONObject();
            json.put("name", cookie.name());
            json.put("value", cookie.value());
            json.put("domain", cookie.domain());
            json.put("path", cookie.path());
            json.put("expiresAt", cookie.expiresAt());
            json.put("persistent", cookie.persistent());
            json.put("secure", cookie.secure());
            json.put("httpOnly", cookie.httpOnly());
            json.put("hostOnly", cookie.hostOnly());
            return json.toString();
        } catch (Exception e) {
            AppLog.e(TAG, "encode cookie: " + e.getMessage());
            return "";
        }
    }

    private static Cookie decode(String text) {
        // Any missing field or unparsable text yields null, which the constructor skips.
        try {
            JSONObject json = new JSONObject(text);
            Cookie.Builder builder = new Cookie.Builder()
                    .name(json.getString("name"))
                    .value(json.getString("value"))
                    .path(json.getString("path"));
            // hostOnly picks hostOnlyDomain, so a restored cookie again matches only its exact
            // host rather than subdomains too.
            if (json.optBoolean("hostOnly")) {
                builder.hostOnlyDomain(json.getString("domain"));
            } else {
                builder.domain(json.getString("domain"));
            }
            // expiresAt is only set for persistent cookies.
            if (json.optBoolean("persistent")) {
                builder.expiresAt(json.getLong("expiresAt"));
            }
            if (json.optBoolean("secure")) {
                builder.secure();
            }
            if (json.optBoolean("httpOnly")) {
                builder.httpOnly();
            }
            return builder.build();
        } catch (Exception e) {
            AppLog.e(TAG, "decode cookie: " + e.getMessage());
            return null;
        }
    }
}
