// Stand-in for the instalment-pay SDK's network helper (outside code).
package com.ixlelor.tools;

public class NetWorkInfo {
    public static boolean isUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
