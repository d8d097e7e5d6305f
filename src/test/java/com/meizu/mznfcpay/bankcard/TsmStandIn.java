package com.meizu.mznfcpay.bankcard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.unionpay.tsmservice.TsmConnection;

import org.json.JSONArray;
import org.simalliance.openmobileapi.SecureElement;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the card network's TSM in tests: an HTTP server on 127.0.0.1 (free port) that
 * TsmConnection points at while it runs. It keeps its own cards: a number checks as DEBIT when it
 * starts with 62, CREDIT otherwise, and unknown when it starts with 4; an apply issues a virtual card
 * for the number, opened at once (its applet installed on the secure element stand-in); activate and
 * delete act on that card; a card it knows is opened once its details are handed in (retryOpenCupCard).
 */
public final class TsmStandIn implements AutoCloseable {
    public static final String UNKNOWN_CARD_PREFIX = "4";

    /** One call as the TSM saw it. */
    public static final class Call {
        public final String operation;
        public final Map<String, String> form;

        Call(String operation, Map<String, String> form) {
            this.operation = operation;
            this.form = form;
        }
    }

    private final HttpServer server;
    public final List<Call> calls = new CopyOnWriteArrayList<>();
    /** virtual card ref id -> state ("opened", "activated") */
    public final Map<String, String> cards = new ConcurrentHashMap<>();
    /** the adds waiting for their SMS code: trId -> virtual card ref id */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** spans that asked for the user check already */
    private final java.util.Set<String> enhanceAsked = ConcurrentHashMap.newKeySet();
    /** operation + "/" + token -> the trade or message records it answers with */
    public final Map<String, List<JSONObject>> records = new ConcurrentHashMap<>();
    /** the user's spans as getSpanList answers them (span, spanRefId, bankName, cardAttr...) */
    public final List<JSONObject> spans = new CopyOnWriteArrayList<>();
    /** the issuers getIssuerList answers with (bankInsId, bankName, cardAttr, orderLevel, pkg...) */
    public final List<JSONObject> issuers = new CopyOnWriteArrayList<>();
    /** Ref ids stay unique across tests: the app keeps its card database open between them. */
    private static final java.util.concurrent.atomic.AtomicInteger NEXT = new java.util.concurrent.atomic.AtomicInteger(1);

    public TsmStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        // Until close() resets it to null, the app's TSM calls all go to this server.
        TsmConnection.set("http://127.0.0.1:" + server.getAddress().getPort());
    }

    private String reply(String operation, Map<String, String> form) throws JSONException {
        JSONObject result = new JSONObject();
        switch (operation) {
            case "applyCardPrepare": {
                String number = form.get("cardReferenceID");
                // A missing number or one starting with "4" gets the 3611 refusal. In that case no
                // card type is decided.
                if (number == null || number.startsWith(UNKNOWN_CARD_PREFIX)) {
                    return error(3611, "card not supported");
                }
                result.put("bankCardType", number.startsWith("62") ? "DEBIT" : "CREDIT");
                // The issuer id is the first six digits, e.g. "6222021234567890" gives
                // "issuer-622202". A number shorter than six characters throws, and handle() turns
                // that into a code-500 reply.
                result.put("issuerId", "issuer-" + number.substring(0, 6));
                result.put("appletSpTsmOwner", 2);
                JSONArray elements = new JSONArray();
                // These are the element ids the app is asked to fill. In applyCard, id 8 carries
                // the card number.
                for (int id : new int[]{8, 9, 11}) {
                    elements.put(new JSONObject().put("transElementID", id));
                }
                result.put("appTransElements", elements);
                return ok(result);
            }
            case "applyCard": {
                if (form.containsKey("spanRefId")) {
                    // a span the issuer offered: refused when its ref id starts with "x"
                    String span = form.get("spanRefId");
                    if (span.startsWith("x")) {
                        return error(3620, "issuer refused " + span);
                    }
                    // "e": the issuer wants the user checked first (once); "m": an SMS code to 13800000000
                    if (span.startsWith("e") && enhanceAsked.add(span)) {
                        return ok(result.put("needEnhance", "TRUE"));
                    }
                    // NEXT is static, so ref ids keep counting across instances and tests.
                    String refId = "vc-" + NEXT.getAndIncrement();
                    if (span.startsWith("m")) {
                        // The card stays "applied" while its SMS code is awaited. Only
                        // retryOpenCupCard sets it to "opened".
                        cards.put(refId, "applied");
                        tokens.put("tr-" + refId, refId);
                        return ok(result.put("trId", "tr-" + refId).put("phoneNo", "13800000000").put("expiryTime", "60"));
                    }
                    cards.put(refId, "opened");
                    return ok(result.put("virtualCardRefId", refId).put("span", form.get("span")));
                }
                // Without spanRefId, the number comes from element 8 (the last one wins if
                // repeated). With no such element, number stays null and the substring below
                // throws, giving a code-500 reply.
                JSONArray elements = new JSONArray(form.get("appTransElements"));
                String number = null;
                for (int i = 0; i < elements.length(); i++) {
                    JSONObject e = elements.getJSONObject(i);
                    if (e.getInt("transElementID") == 8) number = e.optString("transElementValue");
                }
                String refId = "vc-" + NEXT.getAndIncrement();
                cards.put(refId, "opened");
                result.put("bankCardType", form.get("bankCardType"));
                result.put("appletName", "Test Bank " + form.get("bankCardType"));
                // The alias is built from the last four digits, e.g. "...7890" gives "V7890".
                result.put("virtualCardNumber", "V" + number.substring(number.length() - 4));
                result.put("virtualCardAliasPan", refId);
                result.put("appletSpTsmOwner", 2);
                result.put("issuerName", form.get("issuerId"));
                result.put("servicePhoneNo", "95500");
                // opening the card installs its applet on the secure element
                String aid = appletAid(refId);
                SecureElement.getDefault().installApplet(aid);
                result.put("cardOpened", new JSONObject().put("appletID", aid).put("virtualCardAliasPan", refId));
                return ok(result);
            }
            case "retryOpenCupCard": {
                // a card it knows, opened once its details are handed in: the debit card's
                // password ("000000" is wrong) or the credit card's expiry date and CVV
                String refId = form.get("virtualCardRefId");
                if (refId == null || !cards.containsKey(refId)) {
                    return error(1317, "no such card");
                }
                boolean credit = "CREDIT".equals(form.get("bankCardType"));
                String secret = credit ? form.get("cvv") : form.get("pin");
                // a card whose add was confirmed otherwise (its SMS code) hands in no details
                if (form.containsKey("bankCardType") && (secret == null || secret.isEmpty() || "000000".equals(secret)
                        || (credit && (form.get("expiryMonth") == null || form.get("expiryYear") == null)))) {
                    return error(3612, "card details refused");
                }
                cards.put(refId, "opened");
                String aid = appletAid(refId);
                SecureElement.getDefault().installApplet(aid);
                return ok(result.put("appletID", aid).put("virtualCardAliasPan", refId));
            }
            case "getIssuersInfo":
                result.put("serviceTcUrl", "http://127.0.0.1/terms/" + form.get("issuerId"));
                return ok(result);
            case "getSMSAuthCode":
                // String.valueOf keeps a missing trId from reaching ConcurrentHashMap.containsKey
                // as null, which would throw.
                return tokens.containsKey(String.valueOf(form.get("trId"))) ? ok(result) : error(1317, "no such add");
            case "activateCard":
            case "activateNfcPay":
            case "appDelete": {
                if (form.containsKey("trId")) {
                    // the SMS code of an add waiting for it: 123456
                    String card = tokens.get(form.get("trId"));
                    if (card == null) {
                        return error(1317, "no such add");
                    }
                    if (!"123456".equals(form.get("otp"))) {
                        return error(3612, "wrong code");
                    }
                    return ok(result.put("virtualCardRefId", card));
                }
                // virtualCardAliasPan takes precedence over virtualCardRefId when both are sent.
                String refId = form.containsKey("virtualCardAliasPan") ? form.get("virtualCardAliasPan")
                        : form.get("virtualCardRefId");
                if (refId == null || !cards.containsKey(refId)) {
                    return error(1317, "no such card");
                }
                // appDelete drops the card and its applet. Both activate operations only mark the
                // card "activated".
                if (operation.equals("appDelete")) {
                    cards.remove(refId);
                    SecureElement.getDefault().deleteApplet(appletAid(refId));
                }
                else cards.put(refId, "activated");
                return ok(result.put("virtualCardRefId", refId));
            }
            case "getServerTransactionRecord":
            case "getServerMessageRecord":
            case "queryTsmTransaction":
            case "queryTsmMessage": {
                // records of a card ("virtualCardAliasPan"): the TSM hands out its pending ones one a
                // call, tagged while it does; the server gives all at once
                String token = form.get("virtualCardAliasPan");
                // Tests seed records under the same key, e.g. "queryTsmTransaction/vc-3". A
                // missing alias looks up ".../null".
                List<JSONObject> pending = records.get(operation + "/" + token);
                JSONArray list = new JSONArray();
                if (pending != null && !pending.isEmpty()) {
                    // queryTsm* takes one record off the list per call, so a seeded list must
                    // allow remove(0). The tag is built from the record, e.g.
                    // "queryTsmTransaction-tx-1". The server operations return every record and
                    // leave the list as it was.
                    if (operation.startsWith("queryTsm")) {
                        list.put(pending.remove(0));
                        result.put("notifyTag", operation + "-" + list.getJSONObject(0).optString("transaction_identifier"));
                    } else {
                        for (JSONObject r : pending) list.put(r);
                    }
                }
                return ok(result.put("records", list));
            }
            case "getSpanList": {
                JSONArray list = new JSONArray();
                for (JSONObject span : spans) list.put(span);
                return ok(result.put("spanInfoList", list));
            }
            case "getIssuerList": {
                JSONArray list = new JSONArray();
                for (JSONObject issuer : issuers) list.put(issuer);
                return ok(result.put("issuerList", list));
            }
            default:
                return error(404, "unknown operation " + operation);
        }
    }

    /** The applet id of the card with this ref id on the secure element. */
    public static String appletAid(String refId) {
        // Only ref ids of the form "vc-<int>" work: the digits after "vc-" are zero-padded to
        // eight, so "vc-12" ends in "00000012". Any other form throws NumberFormatException.
        return String.format("A00000033301010100000000%08d", Integer.parseInt(refId.substring(3)));
    }

    /**
     * A success reply always has code 0 and a result. An error reply carries a code and message
     * but no result.
     */
    private static String ok(JSONObject result) throws JSONException {
        return new JSONObject().put("code", 0).put("result", result).toString();
    }

    private static String error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The operation is the path without its leading slash, e.g. "/applyCard" gives
        // "applyCard".
        String operation = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        // Every call is recorded before it is answered, including calls that fail.
        calls.add(new Call(operation, form));
        String body;
        try {
            body = reply(operation, form);
        } catch (JSONException | RuntimeException e) {
            // Any failure is answered as code 500 inside an HTTP 200. The client therefore reads
            // it as a TSM error, not as a transport failure.
            body = "{\"code\":500,\"message\":\"" + e + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Returns the most recent call of that operation, or null if there was none.
     */
    public Call lastCall(String operation) {
        Call found = null;
        for (Call c : calls) {
            if (c.operation.equals(operation)) found = c;
        }
        return found;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            // An empty body yields an empty form. A key without "=" maps to "", and for a repeated
            // key the last value wins.
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    @Override
    public void close() {
        // The connection is reset first, so nothing new is sent to a server that is stopping.
        TsmConnection.set(null);
        server.stop(0);
    }
}
