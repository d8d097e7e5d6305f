/*
 * Holds the outcome of one HTTP call: the request that produced it, status code, message, body,
 * headers and any exception. A nested builder gathers these through chained setters, and build
 * hands the builder to the private constructor, which copies each value through static accessors.
 * Only body and code have public getters; the other fields show up only in toString.
 */
package com.meizu.cloud.pushsdk.http;

import java.util.Map;

public class HttpResponse {
    private final HttpRequest request;
    private final int code;
    private final String message;
    private final String body;
    private final Map headerFields;
    private final Exception exception;

    /**
     * Private, so HttpResponseBuilder.build is the only way to create one; the header Map is kept
     * by reference, not copied.
     */
    private HttpResponse(HttpResponseBuilder builder) {
        this.request = HttpResponseBuilder.getRequest(builder);
        this.code = HttpResponseBuilder.getCode(builder);
        this.message = HttpResponseBuilder.getMessage(builder);
        this.body = HttpResponseBuilder.getBody(builder);
        this.headerFields = HttpResponseBuilder.getHeaders(builder);
        this.exception = HttpResponseBuilder.getException(builder);
    }

    public String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "Response{" +
                "request='" + request + '\'' +
                ", code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", body='" + body + '\'' +
                ",  headerFields='" + headerFields + '\'' +
                ",  exception='" + exception + '\'' +
                '}';
    }

    /**
     * Each field starts at its Java default, null and 0 for code, so a response built without
     * setCode reports code 0. Every setter returns the builder for chaining, e.g.
     * setCode(200).setBody(text).build().
     */
    public static class HttpResponseBuilder {
        private HttpRequest request;
        private int code;
        private String message;
        private String body;
        private Map headers;
        private Exception exception;

        public static HttpRequest getRequest(HttpResponseBuilder builder) {
            return builder.request;
        }

        public static int getCode(HttpResponseBuilder builder) {
            return builder.code;
        }

        public HttpResponse build() {
            return new HttpResponse(this);
        }

        public HttpResponseBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public HttpResponseBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public HttpResponseBuilder setCode(int code) {
            this.code = code;
            return this;
        }

        /**
         * A response may carry an exception together with a code and body or on its own; nothing
         * here requires any combination.
         */
        public HttpResponseBuilder setException(Exception exception) {
            this.exception = exception;
            return this;
        }

        public HttpResponseBuilder setHeaders(Map headers) {
            this.headers = headers;
            return this;
        }

        public HttpResponseBuilder setRequest(HttpRequest request) {
            this.request = request;
            return this;
        }

        public static String getMessage(HttpResponseBuilder builder) {
            return builder.message;
        }

        public static String getBody(HttpResponseBuilder builder) {
            return builder.body;
        }

        public static Map getHeaders(HttpResponseBuilder builder) {
            return builder.headers;
        }

        public static Exception getException(HttpResponseBuilder builder) {
            return builder.exception;
        }
    }
}
