/*
 * Wraps Gson so that callers can serialize or parse in one call, with a new Gson built each time
 * and none shared.
 */
package com.meizu.tsmagent.buscard.snbutils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {

    /**
     * bean to json with pretty print switch
     */
    public final static String toJson(Object json, boolean asPretty) {
        GsonBuilder sb = new GsonBuilder();
        if (asPretty) {
            sb.setPrettyPrinting();
        }
        sb.disableHtmlEscaping();
        return sb.create().toJson(json);
    }

    /**
     * json to bean
     */
    public final static <T> T fromJson(String json, Class<T> type) {
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }
}
