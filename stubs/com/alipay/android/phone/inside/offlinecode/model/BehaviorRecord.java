/*
 * Stand-in for the Alipay "inside" SDK's offline-code model com.alipay.android.phone.inside.offlinecode.model.BehaviorRecord
 * (not served by any registry): the use counters stored with a transit card. Its callers (UnifyTrafficCodeGen, CardData)
 * name the fields: how many codes were made since the last check of each of the two windows (mg, og), when each
 * window began, and when the card data was last refreshed. It is stored as a JSON object under those names.
 */
package com.alipay.android.phone.inside.offlinecode.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BehaviorRecord {
    public int generateMgTimes;
    public int generateOgTimes;
    public long checkMgTime;
    public long checkOgTime;
    public long updateTime;

    public BehaviorRecord() {
    }

    /** The record in the JSON text, or null when the text is no JSON object. */
    public static BehaviorRecord parse(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            BehaviorRecord record = new BehaviorRecord();
            record.generateMgTimes = jo.optInt("generateMgTimes");
            record.generateOgTimes = jo.optInt("generateOgTimes");
            record.checkMgTime = jo.optLong("checkMgTime");
            record.checkOgTime = jo.optLong("checkOgTime");
            record.updateTime = jo.optLong("updateTime");
            return record;
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    public String serializeJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("generateMgTimes", generateMgTimes);
            jo.put("generateOgTimes", generateOgTimes);
            jo.put("checkMgTime", checkMgTime);
            jo.put("checkOgTime", checkOgTime);
            jo.put("updateTime", updateTime);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return jo.toString();
    }
}
