/*
 * Converts between JSON and Java objects with Gson and org.json, and builds JSON copies with
 * sensitive values masked. Masking works on a Gson JsonObject tree: maskSensitiveFields walks it
 * and replaces each non-null primitive under a key listed in sensitiveFields with MaskUtil.mask of
 * its string form, and toMaskedJson and SensitiveDataSerializer both rely on that walk, while
 * mapToMaskedJson applies the same key list to a flat map. Static helpers build a fresh Gson for
 * each call, whereas parseWithClass and parseWithType use the gsonNoHtmlEscape of a JsonUtil
 * instance, such as the lazily created one from getInstance.
 */
package com.meizu.mznfcpay.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
    public Gson gson;
    public static JsonUtil instance = null;
    public Gson gsonNoHtmlEscape;

    /**
     * Keys are matched exactly and case-sensitively at any depth, so a key such as phoneNumber is
     * not masked.
     */
    public static final String[] sensitiveFields = {"authPhoneList", "phoneNo", "sp_order_no", "phone", "userPhoneNo", "phone_number", "mob_num"};

    /**
     * disableHtmlEscaping only changes output, so gsonNoHtmlEscape parses exactly like a default
     * Gson.
     */
    public JsonUtil() {
        gson = new Gson();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        gsonNoHtmlEscape = gsonBuilder.create();
    }

    public static void maskSensitive(JsonObject jsonObject) {
        maskSensitiveFields(jsonObject);
    }

    public static void maskSensitiveFields(JsonObject jsonObject) {
        // Object values are walked recursively; in arrays only elements that are objects are
        // walked, while primitive elements and nested arrays are left as they are.
        for (String key : jsonObject.keySet()) {
            if (jsonObject.get(key).isJsonObject()) {
                maskSensitiveFields(jsonObject.get(key).getAsJsonObject());
            } else if (jsonObject.get(key).isJsonArray()) {
                JsonArray jsonArray = jsonObject.get(key).getAsJsonArray();
                for (int i = 0; i < jsonArray.size(); i++) {
                    if (jsonArray.get(i).isJsonObject()) {
                        maskSensitiveFields(jsonArray.get(i).getAsJsonObject());
                    }
                }
            } else {
                // A JSON null value is left as it is, since getAsString would throw on it.
                if (!jsonObject.get(key).isJsonNull() && Arrays.asList(sensitiveFields).contains(key)) {
                    // getAsString also converts numbers, so {"phone": 123} ends up as a string
                    // value holding MaskUtil.mask("123"); add replaces the value under the same
                    // key.
                    jsonObject.add(key, new JsonPrimitive(MaskUtil.mask(jsonObject.get(key).getAsString())));
                }
            }
        }
    }

    /**
     * Synchronized on the class so that concurrent first calls still create only one instance.
     */
    public static synchronized JsonUtil getInstance() {
        if (instance == null) {
            instance = new JsonUtil();
        }
        return instance;
    }

    /**
     * Only JsonSyntaxException is caught; it is logged with the whole source text and null is
     * returned, the same result as for the JSON literal null.
     */
    public static <T> T fromJsonToken(String src, TypeToken<T> token) {
        Gson gson = new Gson();
        T t = null;
        try {
            t = gson.fromJson(src, token.getType());
        } catch (final JsonSyntaxException e) {
            Logger2.warn("JsonUtil", "json parse error !!! src : " + src + " , type : " + token.getType().toString());
        }
        return t;
    }

    /**
     * Same contract as fromJsonToken, for a plain class instead of a generic type.
     */
    public static <T> T fromJsonClass(String src, Class<T> clazz) {
        Gson gson = new Gson();
        T t = null;
        try {
            t = gson.fromJson(src, clazz);
        } catch (final JsonSyntaxException e) {
            Logger2.warn("JsonUtil", "json parse error !!! src : " + src + " , class : " + clazz.getSimpleName());
        }
        return t;
    }

    /**
     * Convert map to JSON
     */
    public static String mapToJson(Map<String, String> map) {
        Set<Map.Entry<String, String>> entrySet = ((HashMap<String, String>) map).entrySet();
        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
        // Entries with a null or empty key are skipped, and Android's JSONObject.put with a null
        // value removes the key, so a null value leaves no entry.
        JSONObject jsonObject = new JSONObject();
        while (iterator.hasNext()) {
            Map.Entry<String, String> mapEntry = iterator.next();
            if (!TextUtils.isEmpty(mapEntry.getKey())) {
                try {
                    jsonObject.put(mapEntry.getKey(), mapEntry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject.toString();
    }


    /**
     * A String must hold a JSON object; a JSON array parses but getAsJsonObject throws
     * IllegalStateException, which falls back to serializeObject here.
     */
    public static String toMaskedJson(Object object) {
        try {
            if (object instanceof String) {
                JsonParser parser = new JsonParser();
                // Malformed text throws JsonSyntaxException and a non-object value such as a bare
                // number throws IllegalStateException; both end in serializeObject, which returns
                // the String unchanged, so that text comes back unmasked.
                JsonObject jsonObject = parser.parse((String) object).getAsJsonObject();
                maskSensitiveFields(jsonObject);
                return jsonObject.toString();
            } else {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // The adapter is registered only for the runtime class; object must be non-null,
                // because getClass runs first and its NullPointerException is not caught.
                gsonBuilder.registerTypeAdapter(object.getClass(), new SensitiveDataSerializer());
                Gson gson = gsonBuilder.create();
                return gson.toJson(object);
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            e.printStackTrace();
            return serializeObject(object);
        }
    }

    /**
     * Same key rules as mapToJson, but a value whose key equals a sensitiveFields entry is
     * replaced by MaskUtil.mask of it, e.g. {phone=..., name=...} masks only phone; JSON held
     * inside a value string is not inspected.
     */
    public static String mapToMaskedJson(Map<String, String> map) {
        Set<Map.Entry<String, String>> entrySet = ((HashMap<String, String>) map).entrySet();
        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
        JSONObject jsonObject = new JSONObject();
        while (iterator.hasNext()) {
            Map.Entry<String, String> mapEntry = iterator.next();
            if (!TextUtils.isEmpty(mapEntry.getKey())) {
                try {
                    if (Arrays.stream(sensitiveFields).anyMatch((field) -> keyEquals(mapEntry, field))) {
                        jsonObject.put(mapEntry.getKey(), MaskUtil.mask(mapEntry.getValue()));
                    } else
                        jsonObject.put(mapEntry.getKey(), mapEntry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject.toString();
    }

    public static boolean keyEquals(Map.Entry<String, String> entry, String key) {
        return key.equals(entry.getKey());
    }

    /**
     * Null gives an empty string and a java.lang.String is returned as it is, not quoted as JSON;
     * the test is on the class name, so another class whose name ends in String fails the cast,
     * and the caught exception leaves the result empty.
     */
    public static <T> String serializeObject(T object) {
        if (object == null) {
            return "";
        }

        String result = "";
        Gson gson = new Gson();
        try {
            String className = object.getClass().getName();
            if (className.endsWith("String")) {
                result = (String) object;
            } else {
                result = gson.toJson(object);
            }
        } catch (Exception e) {
            Logger2.error("JsonUtil", "serializeObject err: " + e.getMessage());
        }
        return result;
    }

    /**
     * A new Gson is built per call with HTML escaping off, so characters such as < and & are
     * written literally rather than as Unicode escapes; prettyPrinting adds line breaks and
     * indentation.
     */
    public static final String toJsonWithFormat(Object object, boolean prettyPrinting) {
        GsonBuilder builder = new GsonBuilder();
        if (prettyPrinting) {
            builder.setPrettyPrinting();
        }
        return builder.disableHtmlEscaping().create().toJson(object);
    }

    /**
     * Applied only through the per-call Gson in toMaskedJson; the private constructor leaves
     * JsonUtil as the only place that can create one.
     */
    public static class SensitiveDataSerializer implements JsonSerializer<Object> {
        private SensitiveDataSerializer() {
        }

        @Override
        public JsonElement serialize(Object object, Type typeOfSrc, JsonSerializationContext context) {
            // A fresh Gson without this adapter builds the tree, so this serializer is not entered
            // again; the tree holds the whole object graph, so nested fields with sensitive names
            // are masked too, and a type whose tree is not a JSON object makes getAsJsonObject
            // throw IllegalStateException.
            JsonObject jsonObject = new Gson().toJsonTree(object).getAsJsonObject();
            maskSensitive(jsonObject);
            return jsonObject;
        }
    }


    /**
     * Null or empty input gives null without parsing; any exception from Gson is printed and also
     * gives null.
     */
    public <T> T parseWithClass(String jsonData, Class<T> type) {
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                return gsonNoHtmlEscape.fromJson(jsonData, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Like parseWithClass, but takes a Type such as one from a TypeToken, which generic targets
     * like List<T> need.
     */
    public <T> T parseWithType(String jsonData, Type type) {
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                return gsonNoHtmlEscape.fromJson(jsonData, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
