/*
 * Stand-in for the usage-stats SDK's com.meizu.statsapp.v3.lib.plugin.net.NetResponse (the maker's SDK, not
 * served by any registry): an HTTP reply's status code and body.
 */
package com.meizu.statsapp.v3.lib.plugin.net;

public class NetResponse {
    private final int responseCode;
    private final String responseBody;

    public NetResponse(int responseCode, String responseBody) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
