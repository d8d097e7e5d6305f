/*
 * Runs a small HTTP server on a free loopback port and points BackendAddress at it from
 * construction until close. Every request goes through handle, which records it as a Call (method,
 * path, merged form fields, lower-cased headers, raw body), counts it, then answers from the
 * endpoint and status maps keyed by path. Tests add or replace replies with answer and force an
 * HTTP status with status. close clears the address and stops the server, so the object belongs in
 * try-with-resources.
 */
package com.meizu.mznfcpay.network;

import com.elterix.net.BackendAddress;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend in tests: an HTTP server on 127.0.0.1 (free port) that the backend
 * address setting points at while it runs. Each endpoint answers with a reply built from the request;
 * a test may set the HTTP status or the body an endpoint answers with.
 */
public final class BackendStandIn implements AutoCloseable {

    /** One request as the server saw it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> form;
        /**
         * handle fills this with lower-cased names and only the first value of each header, so
         * look names up in lower case.
         */
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** The request body as sent (a JSON body is not a form). */
        public String body = "";

        Call(String method, String path, Map<String, String> form) {
            this.method = method;
            this.path = path;
            this.form = form;
        }
    }

    /** Builds the reply body of an endpoint from the request. */
    public interface Endpoint {
        String reply(Call call);
    }

    private final HttpServer server;
    /**
     * Keyed by the exact request path without its query; concurrent maps because the server's
     * handler thread reads them while a test thread may change them.
     */
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /**
     * A status set here wins over the endpoint: any value but 200 makes the reply {"code":status}
     * and the endpoint is never called.
     */
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    /**
     * Volatile so the test thread sees the Call that the server thread stored last.
     */
    public volatile Call lastCall;
    public final java.util.concurrent.atomic.AtomicInteger calls = new java.util.concurrent.atomic.AtomicInteger();

    public BackendStandIn() throws IOException {
        // Port 0 lets the system pick a free port; the second 0 asks for the default backlog.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context at the root sends every path to handle, which looks the path up in the maps
        // itself.
        server.createContext("/", this::handle);
        // the endpoints the app's jobs call, each answering as the backend does: {code, message, value}
        endpoints.put("/bank/get3rdPartyAppNames.do", call ->
                "{\"code\":200,\"message\":\"\",\"value\":[\"pay.for." + call.form.get("x-mztsm-imei")
                        + "\",\"" + call.headers.get("model") + "\"]}");
        // The value is JSON text held inside a JSON string, hence the doubled escapes.
        endpoints.put("/public/setting/server_config.do", call ->
                "{\"code\":200,\"message\":\"\",\"value\":\"{\\\"show_lock_screen\\\":true}\"}");
        server.start();
        // The port actually bound is read back to build the address the app is pointed at.
        BackendAddress.set("http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void answer(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public void status(String path, int httpStatus) {
        statuses.put(path, httpStatus);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String requestBody = readAll(exchange.getRequestBody());
        // A body starting with '{' is taken as JSON and gives no form fields; anything else is
        // parsed as name=value pairs.
        Map<String, String> form = parseForm(requestBody.startsWith("{") ? "" : requestBody);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            // Query fields are added after body fields, so a name present in both keeps the
            // query's value.
            form.putAll(parseForm(query));
        }
        Call call = new Call(exchange.getRequestMethod(), path, form);
        call.body = requestBody;
        for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
            // Lower-casing lets lookups such as headers.get("model") work whatever case the client
            // sent.
            call.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        lastCall = call;
        calls.incrementAndGet();
        Endpoint endpoint = endpoints.get(path);
        // Example: no endpoint and no set status gives 404; an endpoint and no set status gives
        // 200; status(path, 500) gives 500 either way.
        int status = statuses.containsKey(path) ? statuses.get(path) : (endpoint == null ? 404 : 200);
        byte[] body = (endpoint == null || status != 200 ? "{\"code\":" + status + "}" : endpoint.reply(call))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        // The exact byte length of the UTF-8 body is sent as the content length.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        // The bytes are decoded as UTF-8 whatever charset the request declared.
        return buf.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        // Example: "a=1&&b&c=x%20y" gives a="1", b="", c="x y"; the empty piece between && is
        // skipped, and a repeated name overwrites the earlier value.
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(key, value);
        }
        return form;
    }

    @Override
    public void close() {
        // The address is cleared before stopping; stop(0) does not wait for exchanges still in
        // progress.
        BackendAddress.set(null);
        server.stop(0);
    }
}
