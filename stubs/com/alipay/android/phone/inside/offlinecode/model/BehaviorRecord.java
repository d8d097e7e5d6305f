/*
 * Stand-in for the Alipay "inside" SDK's offline-code model com.alipay.android.phone.inside.offlinecode.model.BehaviorRecord
 * (not served by any registry): the behaviour record stored with a transit card. Its fields are not in the
 * tree, so the record keeps its JSON object as it was stored and writes it back unchanged.
 */
package com.alipay.android.phone.inside.offlinecode.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BehaviorRecord {
    private final JSONObject fields;

    private BehaviorRecord(JSONObject fields) {
        this.fields = fields;
    }

    /** The record in the JSON text, or null when the text is no JSON object. */
    public static BehaviorRecord parse(String json) {
        try {
            return new BehaviorRecord(new JSONObject(json));
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    public String serializeJson() {
        return fields.toString();
    }
}
