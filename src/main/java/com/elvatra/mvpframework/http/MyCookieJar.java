/*
 * In-memory cookie store shared through one static instance. saveFromResponse replaces any stored
 * cookie that has the same name, domain and path. loadForRequest returns the unexpired cookies
 * whose own rules match the request URL. Both methods synchronize on the jar, so the list is never
 * walked and modified at the same time. Stored cookies last only as long as the process.
 */
package com.elvatra.mvpframework.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 内存中的Cookie：按 Cookie 自身的域名、路径和过期时间匹配
 */
public class MyCookieJar implements CookieJar {
    private static final MyCookieJar instance = new MyCookieJar();

    public static MyCookieJar getInstance() {
        return instance;
    }

    private final List<Cookie> cookies = new ArrayList<>();

    private MyCookieJar() {
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        // Removing before adding keeps at most one cookie per name, domain and path. The newest
        // one is appended at the end of the list.
        for (Cookie cookie : list) {
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            cookies.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = cookies.iterator();
        while (it.hasNext()) {
            Cookie cookie = it.next();
            // Expired cookies are pruned lazily, only when a request loads cookies. Because the
            // test is "<", a cookie whose expiry equals now is still sent.
            if (cookie.expiresAt() < now) {
                it.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
