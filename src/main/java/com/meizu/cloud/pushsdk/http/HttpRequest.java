/*
 * Describes one HTTP request as an immutable value built through a nested builder. The builder
 * starts from defaults, takes the URL in its constructor and lets callers change some settings by
 * chained setters. Its build call hands the builder to the private HttpRequest constructor, which
 * copies every setting through the builder's static accessors. After that, the request exposes the
 * settings only through getters and a debug toString.
 */
package com.meizu.cloud.pushsdk.http;

import java.util.Map;

public class HttpRequest {
    private final String url;
    private final String method;
    private final int connectTimeout;
    private final int readTimeout;
    private final int chunkedStreamingMode;
    private final int fixedLengthStreamingMode;
    private final boolean useCaches;
    private final boolean doInput;
    private final boolean doOutput;
    private final Map requestProperties;
    private final byte[] parameters;

    /**
     * Private, so HttpRequestBuilder.build is the only way to create one; values are copied once,
     * but the property Map and parameter array are kept by reference, so later changes to those
     * objects show through.
     */
    private HttpRequest(HttpRequestBuilder builder) {
        this.url = HttpRequestBuilder.getUrl(builder);
        this.method = HttpRequestBuilder.getMethod(builder);
        this.connectTimeout = HttpRequestBuilder.getConnectTimeout(builder);
        this.readTimeout = HttpRequestBuilder.getReadTimeout(builder);
        this.chunkedStreamingMode = HttpRequestBuilder.getChunkedStreamingMode(builder);
        this.fixedLengthStreamingMode = HttpRequestBuilder.getFixedLengthStreamingMode(builder);
        this.useCaches = HttpRequestBuilder.getUseCaches(builder);
        this.doInput = HttpRequestBuilder.getDoInput(builder);
        this.doOutput = HttpRequestBuilder.getDoOutput(builder);
        this.requestProperties = HttpRequestBuilder.getRequestProperties(builder);
        this.parameters = HttpRequestBuilder.getParameters(builder);
    }

    public int getChunkedStreamingMode() {
        return chunkedStreamingMode;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public boolean isDoInput() {
        return doInput;
    }

    public boolean isDoOutput() {
        return doOutput;
    }

    public int getFixedLengthStreamingMode() {
        return fixedLengthStreamingMode;
    }

    public byte[] getParameters() {
        return parameters;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public String getMethod() {
        return method;
    }

    public Map getRequestProperties() {
        return requestProperties;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    /**
     * Builds a debug string of all fields; the parameter array appears in the array's default
     * toString form, not as its contents.
     */
    @Override
    public String toString() {
        return "Request{" +
                "url='" + url + '\'' +
                ", requestMethod='" + method + '\'' +
                ", connectTimeout='" + connectTimeout + '\'' +
                ", readTimeout='" + readTimeout + '\'' +
                ", chunkedStreamingMode='" + chunkedStreamingMode + '\'' +
                ", fixedLengthStreamingMode='" + fixedLengthStreamingMode + '\'' +
                ", useCaches=" + useCaches +
                '\'' +
                ", doInput=" + doInput +
                '\'' +
                ", doOutput='" + doOutput + '\'' +
                ", requestProperties='" + requestProperties + '\'' +
                ", parameters='" + parameters + '\'' +
                '}';
    }

    /**
     * Defaults are GET, timeouts of 0, caching off, input on and output off, with the URL fixed at
     * construction. Only read timeout, connect timeout and request properties have setters, so
     * every other field keeps its default in each request built here.
     */
    public static class HttpRequestBuilder {
        private final String url;
        private String method = "GET";
        private int connectTimeout = 0;
        private int readTimeout = 0;
        private int chunkedStreamingMode = 0;
        private int fixedLengthStreamingMode = 0;
        private boolean useCaches = false;
        private boolean doInput = true;
        private boolean doOutput = false;
        private Map requestProperties;
        private byte[] parameters;

        /**
         * Static accessors read a given builder's fields; the HttpRequest constructor calls them
         * to copy each value.
         */
        public static String getUrl(HttpRequestBuilder builder) {
            return builder.url;
        }

        public static String getMethod(HttpRequestBuilder builder) {
            return builder.method;
        }

        /**
         * Each call makes a new request from the builder's current values, so one builder can
         * produce several requests, and later setter calls change only requests built afterwards.
         */
        public HttpRequest build() {
            return new HttpRequest(this);
        }

        /**
         * Setters return this for chaining, e.g. new
         * HttpRequestBuilder(url).setConnectTimeout(5000).setReadTimeout(5000).build() gives a GET
         * request with both timeouts at 5000 and every other setting at its default.
         */
        public HttpRequestBuilder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public HttpRequestBuilder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * Stored by reference; a null map is accepted and passed on to the request unchanged.
         */
        public HttpRequestBuilder setRequestProperties(Map requestProperties) {
            this.requestProperties = requestProperties;
            return this;
        }

        public HttpRequestBuilder(String url) {
            this.url = url;
        }

        public static byte[] getParameters(HttpRequestBuilder builder) {
            return builder.parameters;
        }

        public static int getConnectTimeout(HttpRequestBuilder builder) {
            return builder.connectTimeout;
        }

        public static int getReadTimeout(HttpRequestBuilder builder) {
            return builder.readTimeout;
        }

        public static int getChunkedStreamingMode(HttpRequestBuilder builder) {
            return builder.chunkedStreamingMode;
        }

        public static int getFixedLengthStreamingMode(HttpRequestBuilder builder) {
            return builder.fixedLengthStreamingMode;
        }

        public static boolean getUseCaches(HttpRequestBuilder builder) {
            return builder.useCaches;
        }

        public static boolean getDoInput(HttpRequestBuilder builder) {
            return builder.doInput;
        }

        public static boolean getDoOutput(HttpRequestBuilder builder) {
            return builder.doOutput;
        }

        public static Map getRequestProperties(HttpRequestBuilder builder) {
            return builder.requestProperties;
        }
    }
}
