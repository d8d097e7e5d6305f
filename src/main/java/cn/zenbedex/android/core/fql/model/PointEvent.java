/*
 * Click record: writes its x and y coordinates, together with a fixed type field, into one JSON
 * object under decoded keys.
 */
package cn.zenbedex.android.core.fql.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击屏幕事件
 */
final class PointEvent extends EventRecord {

    private EventRecorder buffer;
    /**
     * 点击时X
     */
    private int x;

    /**
     * 点击时Y
     */
    private int y;

    public PointEvent(EventRecorder recorder, int x, int y) {
        super(recorder);
        buffer = recorder;
        this.x = x;
        this.y = y;
    }

    @Override
    final JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(EventRecorder.decodeString("", 115), x);
            jsonObject.put(EventRecorder.decodeString("", 4), y);
            // The type key and its value are both constants, which lets a reader of the array tell
            // clicks from other records.
            jsonObject.put(EventRecorder.decodeString("", 26), EventRecorder.decodeString("", 30));
        } catch (JSONException e) {
            // Any JSON error yields null instead of a partial object.
            jsonObject = null;
        }
        return jsonObject;
    }
}
