/*
 * Builds a request signature from the HTTP method, the URL path and a sorted, percent-encoded
 * parameter string, then hands it to DigestEncoder. The query is copied, a fixed key entry and any
 * If-None-Match or If-Modified-Since header values are added, and every key and value passes
 * through urlEncode.
 */
package com.meizu.statsapp.v3.lib.plugin.signature;

import com.meizu.statsapp.v3.utils.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestSigner {
    public static String logTag = RequestSigner.class.getSimpleName();
    public static String ifNoneMatchHeader = "If-None-Match";
    public static String ifModifiedSinceHeader = "If-Modified-Since";

    public static String buildSignature(String method, String baseUrl, Map<String, String> query, Map<String, String> requestHeaders) {
        String urlPath = "";
        // Copying leaves the caller's map unchanged; query must be non-null, since HashMap's copy
        // constructor rejects null.
        Map<String, String> parameters = new HashMap(query);

        try {
            URI uri = new URI(baseUrl);
            // On a malformed URL the path stays empty and signing continues.
            urlPath = uri.getPath();
        } catch (URISyntaxException e) {
            Logger.debug(logTag, "Exception: " + e.toString() + " - Cause: " + e.getCause());
        }

        // This entry keeps the list non-empty, so substring(1) below always drops a leading
        // ampersand.
        parameters.put("key", "YOUR_SIGNING_KEY");
        if (requestHeaders != null && requestHeaders.containsKey(ifNoneMatchHeader)) {
            parameters.put(ifNoneMatchHeader, requestHeaders.get(ifNoneMatchHeader));
        }

        if (requestHeaders != null && requestHeaders.containsKey(ifModifiedSinceHeader)) {
            parameters.put(ifModifiedSinceHeader, requestHeaders.get(ifModifiedSinceHeader));
        }

        // Parameters are signed in sorted key order
        List<String> list = new ArrayList(parameters.keySet());
        Collections.sort(list);
        StringBuilder paramBuilder = new StringBuilder();

        for (String sTmp : list) {
            paramBuilder.append("&").append(urlEncode(sTmp)).append("=").append(urlEncode(parameters.get(sTmp)));
        }

        // With GET, /v1/x and a=1, the result starts "GET\n/v1/x\na=1&key=".
        String signValue = method + "\n" + urlPath + "\n" + paramBuilder.toString().substring(1);
        // getBytes uses the platform default charset.
        signValue = DigestEncoder.encode(signValue.getBytes());
        return signValue;
    }

    private static String urlEncode(String sValue) {
        try {
            if (sValue != null) {
                // For "a b*~", URLEncoder gives "a+b*%7E", rewritten to "a%20b%2A~".
                sValue = URLEncoder.encode(sValue, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
            }
        } catch (UnsupportedEncodingException e) {
            // A null result is appended to the signed string as the text "null".
            sValue = null;
        }

        return sValue;
    }
}
