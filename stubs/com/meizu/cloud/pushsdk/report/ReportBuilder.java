/*
 * Stand-in for the push SDK's com.meizu.cloud.pushsdk.report.ReportBuilder (the maker's SDK, not served by any
 * registry): the report fields of a push message (task id, sequence id, push time) as a JSON text, under the
 * keys the push message itself uses (task_id, seq_id, push_timestamp).
 */
package com.meizu.cloud.pushsdk.report;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportBuilder {
    private final JSONObject fields = new JSONObject();

    private ReportBuilder() {
    }

    public static ReportBuilder create() {
        return new ReportBuilder();
    }

    public ReportBuilder taskId(String taskId) {
        return put("task_id", taskId);
    }

    public ReportBuilder seqId(String seqId) {
        return put("seq_id", seqId);
    }

    public ReportBuilder pushTimestamp(String pushTimestamp) {
        return put("push_timestamp", pushTimestamp);
    }

    public ReportBuilder build() {
        return this;
    }

    public String asString() {
        return fields.toString();
    }

    private ReportBuilder put(String key, String value) {
        try {
            fields.putOpt(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }
}
