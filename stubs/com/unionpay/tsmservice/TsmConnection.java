/*
 * Stand-in for the card network's TSM service (the UnionPay TSM app that the wallet's bank-card client
 * binds to on a phone; not present here). The TSM runs as a plain HTTP server: its address is the
 * system property "wallet.tsm" or set(); with no address the service is absent. Each operation is a
 * POST to <address>/<operation> with the request bundle as form fields (nested bundles and bundle
 * arrays as JSON); the reply is {"code":0,"result":{...}} or {"code":n,"message":"..."}. JSON objects
 * in a result come back as Bundles, arrays of objects as Bundle arrays.
 */
package com.unionpay.tsmservice;

import android.os.Bundle;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

public final class TsmConnection {
    public static final String PROPERTY = "wallet.tsm";
    private static volatile String sAddress;

    private TsmConnection() {
    }

    /** The TSM's error for a call that did not succeed: its code and message. */
    public static final class TsmException extends Exception {
        public final int code;

        public TsmException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static void set(String address) {
        sAddress = address;
    }

    public static String address() {
        String a = sAddress;
        return a != null ? a : System.getProperty(PROPERTY);
    }

    /** True when a TSM is there to answer. */
    public static boolean isPresent() {
        String a = address();
        return a != null && !a.isEmpty();
    }

    /** Runs one TSM operation and returns its result bundle. */
    public static Bundle call(String operation, Bundle request) throws TsmException {
        if (!isPresent()) {
            throw new TsmException(-1, operation + ": TSM service not present");
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address() + "/" + operation).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            byte[] body = toForm(request).getBytes("UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new TsmException(status, operation + ": HTTP " + status);
            }
            JSONObject reply = new JSONObject(readAll(conn.getInputStream()));
            int code = reply.optInt("code", -1);
            if (code != 0) {
                throw new TsmException(code, reply.optString("message", ""));
            }
            JSONObject result = reply.optJSONObject("result");
            return result == null ? new Bundle() : toBundle(result);
        } catch (IOException | JSONException e) {
            throw new TsmException(-1, operation + ": " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String toForm(Bundle request) throws IOException {
        StringBuilder form = new StringBuilder();
        if (request == null) {
            return "";
        }
        for (String key : request.keySet()) {
            Object value = request.get(key);
            if (value == null) {
                continue;
            }
            String text;
            try {
                text = value instanceof Bundle || value instanceof Parcelable[] ? toJson(value).toString()
                        : String.valueOf(value);
            } catch (JSONException e) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(text, "UTF-8"));
        }
        return form.toString();
    }

    private static Object toJson(Object value) throws JSONException {
        if (value instanceof Bundle) {
            Bundle b = (Bundle) value;
            JSONObject o = new JSONObject();
            for (String key : b.keySet()) {
                Object v = b.get(key);
                if (v != null) {
                    o.put(key, toJson(v));
                }
            }
            return o;
        }
        if (value instanceof Parcelable[]) {
            JSONArray a = new JSONArray();
            for (Parcelable p : (Parcelable[]) value) {
                a.put(p == null ? JSONObject.NULL : toJson(p));
            }
            return a;
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value;
        }
        return String.valueOf(value);
    }

    private static Bundle toBundle(JSONObject o) throws JSONException {
        Bundle b = new Bundle();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object v = o.get(key);
            if (v instanceof JSONObject) {
                b.putBundle(key, toBundle((JSONObject) v));
            } else if (v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                Parcelable[] items = new Parcelable[a.length()];
                for (int i = 0; i < a.length(); i++) {
                    JSONObject item = a.optJSONObject(i);
                    items[i] = item == null ? new Bundle() : toBundle(item);
                }
                b.putParcelableArray(key, items);
            } else if (v instanceof Integer) {
                b.putInt(key, (Integer) v);
            } else if (v instanceof Long) {
                b.putLong(key, (Long) v);
            } else if (v instanceof Boolean) {
                b.putBoolean(key, (Boolean) v);
            } else if (v != JSONObject.NULL) {
                b.putString(key, String.valueOf(v));
            }
        }
        return b;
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
}
