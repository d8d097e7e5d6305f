// Part of the network library stand-in: the backend address setting.
package com.elterix.net;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The backend every server request goes to. The app's servers do not exist here; a local server
 * on this machine stands in for them. The address comes from the system property
 * "wallet.backend" (default http://127.0.0.1:8383) or from set(); each request keeps its path and
 * query and has its scheme, host and port replaced by the backend's.
 */
public final class BackendAddress {
    public static final String PROPERTY = "wallet.backend";
    public static final String DEFAULT = "http://127.0.0.1:8383";
    private static volatile String sBackend;

    private BackendAddress() {
    }

    public static void set(String baseUrl) {
        sBackend = baseUrl;
    }

    public static String get() {
        String b = sBackend;
        return b != null ? b : System.getProperty(PROPERTY, DEFAULT);
    }

    /** url with scheme, host and port of the backend; url itself when it cannot be read. */
    public static String rewrite(String url) {
        try {
            URI u = new URI(url);
            URI b = new URI(get());
            return new URI(b.getScheme(), u.getRawUserInfo() == null ? null : u.getUserInfo(),
                    b.getHost(), b.getPort(), u.getPath(), u.getQuery(), u.getFragment()).toString();
        } catch (URISyntaxException | RuntimeException e) {
            return url;
        }
    }
}
