package com.zalmevel.app.network.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    void add(HttpUrl uri, List<Cookie> cookies);

    /**
     * The unexpired cookies that match uri, in a new list the caller may change.
     */
    List<Cookie> get(HttpUrl uri);

    List<Cookie> getCookies();

    void removeAll();
}
