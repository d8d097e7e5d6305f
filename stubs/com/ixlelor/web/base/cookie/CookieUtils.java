// Stand-in for the instalment-pay SDK's persistent cookie store (outside code): kept in memory.
package com.ixlelor.web.base.cookie;

import android.content.Context;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class CookieUtils {
    private static final CookieManager STORE = new CookieManager();

    public CookieUtils(Context context) {
    }

    public List<HttpCookie> get(URI uri) {
        return STORE.getCookieStore().get(uri);
    }

    public static void clearCookies(Context context) {
        STORE.getCookieStore().removeAll();
    }
}
