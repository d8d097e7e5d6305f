// Stand-in for the instalment-pay SDK's HTTPS setup (outside code): the platform defaults are kept.
package com.ixlelor.net;

import java.net.HttpURLConnection;

public class HttpsHelper {
    private static final HttpsHelper INSTANCE = new HttpsHelper();

    public static HttpsHelper getInstance() {
        return INSTANCE;
    }

    public void configure(HttpURLConnection connection) {
    }
}
