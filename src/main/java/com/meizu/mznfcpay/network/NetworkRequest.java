/*
 * Runs one backend call on the calling thread over HttpURLConnection. Builder collects a log name,
 * a URL, an optional token, an optional body and the method. execute sends them to the address
 * BackendAddress rewrites, reads the reply or error stream, and turns any status other than 200,
 * any thrown exception and any empty body into a response from failure(). The caller's data type
 * only shapes how the envelope's data is read.
 */
package com.meizu.mznfcpay.network;

import com.elterix.net.BackendAddress;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.model.MailboxResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A JSON request to the car-key server, built step by step and run synchronously (callers are
 * on a background thread). The reply is the server's {code, message, data} envelope, read into a
 * MailboxResponse whose data has the given type. A request that gets no readable reply gives a
 * failed MailboxResponse (code -1) with the reason as its message, never null.
 */
public class NetworkRequest {
    private static final String TAG = "NetworkRequest";

    /** The Authorization header carrying the account's token. */
    public static class TokenHeader {
        public final String token;

        public TokenHeader(String token) {
            this.token = token;
        }
    }

    public static class Builder {
        private final String name;
        private final String url;
        private TokenHeader authorization;
        private String body;
        /**
         * Defaults to GET. The body is only written after post() has switched the method, so
         * calling setBody without post() sends no body.
         */
        private String method = "GET";

        public Builder(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public Builder setAuthorization(TokenHeader authorization) {
            this.authorization = authorization;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder post() {
            method = "POST";
            return this;
        }

        public MailboxResponse execute(Type dataType) {
            // Builds the type MailboxResponse<dataType> so that Gson reads data as the caller's
            // type. For example, MailboxInfo.class gives MailboxResponse<MailboxInfo>.
            Type type = TypeToken.getParameterized(MailboxResponse.class, dataType).getType();
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(BackendAddress.rewrite(url)).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod(method);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                // The header is skipped when no TokenHeader was set and also when its token is
                // null.
                if (authorization != null && authorization.token != null) {
                    conn.setRequestProperty("Authorization", authorization.token);
                }
                if (body != null && "POST".equals(method)) {
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = conn.getResponseCode();
                // Statuses from 400 up carry their body on the error stream. That stream can be
                // null, and then the reply is taken as empty.
                InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                String reply = in == null ? "" : read(in);
                Logger.forTag(TAG).debug(name + " -> " + status);
                // Only 200 passes. Any other status, including other 2xx codes, returns a failure
                // whose code is the HTTP status, e.g. 404 gives code 404 with message "http 404".
                if (status != HttpURLConnection.HTTP_OK) {
                    return failure(status, "http " + status);
                }
                MailboxResponse response = new Gson().fromJson(reply, type);
                // Gson yields null for an empty body, which becomes code -1 with message "empty
                // reply".
                return response != null ? response : failure(-1, "empty reply");
            } catch (Exception e) {
                Logger.forTag(TAG).warn(name + " failed: " + e);
                // String.valueOf turns a null exception message into the text "null", so the
                // failure's message is never null.
                return failure(-1, String.valueOf(e.getMessage()));
            } finally {
                // Runs on every path, including the early failure returns and thrown exceptions.
                if (conn != null) conn.disconnect();
            }
        }

        /**
         * Builds the failure through Gson from a JSON object, so it has the same shape as a parsed
         * envelope with no data set.
         */
        private static MailboxResponse failure(int code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("message", message);
            return new Gson().fromJson(o, MailboxResponse.class);
        }

        private static String read(InputStream in) throws java.io.IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) buf.write(b, 0, n);
            in.close();
            // Decodes only after the whole body is buffered, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            return buf.toString("UTF-8");
        }
    }
}
