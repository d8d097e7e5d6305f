/*
 * Package-private base for event records; each subclass turns its own fields into one JSON object
 * for EventRecorder.
 */
package cn.zenbedex.android.core.fql.model;

import org.json.JSONObject;

/**
 * 事件记录的基类，由EventRecorder使用
 */
abstract class EventRecord {

    private EventRecorder buffer;

    EventRecord(EventRecorder recorder) {
        this.buffer = recorder;
    }

    abstract JSONObject toJsonObject();
}
