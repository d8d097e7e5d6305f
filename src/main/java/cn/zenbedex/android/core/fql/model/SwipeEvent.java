/*
 * Swipe record: writes its start point and duration, the end point when present, and a fixed type
 * tag into one JSON object. The constructor's argument order matches the order of
 * EventRecorder.addRecord's five data values for mode 1.
 */
package cn.zenbedex.android.core.fql.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 滑动手势事件
 */
final class SwipeEvent extends EventRecord {

    private EventRecorder buffer;
    /**
     * 滑动事件开始X
     */
    private int startX;

    /**
     * 滑动事件开始Y
     */
    private int startY;
    /**
     * 滑动事件持续时长
     */
    private int duration;

    /**
     * 滑动事件结束X.
     */
    private int endX;

    /**
     * 手势事件结束Y
     */
    private int endY;


    /**
     * Argument order is start X, start Y, duration, end X, end Y; swapping duration and end X
     * would mislabel the values in the output.
     */
    public SwipeEvent(EventRecorder recorder, int startX, int startY, int duration, int endX, int endY) {
        super(recorder);
        buffer = recorder;
        this.startX = startX;
        this.startY = startY;
        this.duration = duration;
        this.endX = endX;
        this.endY = endY;
    }

    @Override
    final JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(EventRecorder.decodeString("", 102), startX);
            jsonObject.put(EventRecorder.decodeString("", 27), startY);
            jsonObject.put(EventRecorder.decodeString("", 34), duration);
            // 结束坐标为 Integer.MAX_VALUE 时表示缺失，不写入
            if (endX != Integer.MAX_VALUE && endY != Integer.MAX_VALUE) {
                jsonObject.put(EventRecorder.decodeString("", 117), endX);
                // The key here is decoded with the same key number as duration's, so the shown
                // code writes endY under the same key as duration.
                jsonObject.put(EventRecorder.decodeString("", 34), endY);
            }
            // Constant type tag, written last so it appears even when the end point is left out.
            jsonObject.put(EventRecorder.decodeString("", 38), EventRecorder.decodeString("", 104));
        } catch (JSONException e) {
            // A JSON error discards the whole object and returns null.
            jsonObject = null;
        }
        return jsonObject;
    }
}
