/*
 * Turns a push message JSON text into a flat holder of task, display, click and timing fields. It
 * also keeps the raw notification text and the options that NotificationCoreData.create parses
 * from it. Each key is copied only when it is present and not JSON null, so missing keys leave the
 * defaults: null strings, 0 for clickType and delayedReportMillis, and an empty parameter map.
 * stringToMessageData returns null when the JSON cannot be parsed as expected, so callers must
 * null-check.
 */
package com.meizu.cloud.pushsdk.response.data;

import com.meizu.cloud.pushsdk.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageData {

    private static final String TAG = MessageData.class.getSimpleName();
    private String taskId;
    private String seqId;
    private String title;
    private String content;
    private String packageName;
    private int clickType;
    private String activity;
    private String webUrl;
    private String clickPackageName;
    private String pushTimestamp;
    /**
     * Starts empty, so getParamsMap is non-null when the message has no parameters key. A parsed
     * parameters object replaces this map rather than merging into it.
     */
    private Map<String, String> paramsMap = new HashMap<String, String>();
    private String throughMessage;
    private String notificationMessage;
    private NotificationCoreData notificationCoreData;
    /**
     * Declared long, but stringToMessageData fills it through getInt, so a parsed value always
     * lies within int range.
     */
    private long delayedReportMillis;
    /**
     * Never filled by stringToMessageData. It is set only through setEs and read through getEs,
     * and it appears as "es" in toString.
     */
    private String extraString;

    /**
     * Builds a fresh object and copies the recognised keys one by one. Any JSONException, from
     * malformed text or a value of the wrong type, discards the partly filled object, logs the
     * error and returns null.
     */
    public static MessageData stringToMessageData(String messageText) {
        Logger.i(TAG, "stringToMessageData start, messageText=" + messageText);
        try {
            MessageData messageData = new MessageData();
            JSONObject messageTextJson = new JSONObject(messageText);
            if (!messageTextJson.isNull("task_id")) {
                messageData.setTaskId(messageTextJson.getString("task_id"));
            }
            if (!messageTextJson.isNull("seq_id")) {
                messageData.setSeqId(messageTextJson.getString("seq_id"));
            }
            if (!messageTextJson.isNull("title")) {
                messageData.setTitle(messageTextJson.getString("title"));
            }
            if (!messageTextJson.isNull("content")) {
                messageData.setContent(messageTextJson.getString("content"));
            }
            // The upload_data_package_name key fills packageName, while the separate pk key fills
            // clickPackageName.
            if (!messageTextJson.isNull("upload_data_package_name")) {
                messageData.setPackageName(messageTextJson.getString("upload_data_package_name"));
            }
            // A non-numeric value such as "clickType":"x" makes getInt throw, and the whole parse
            // returns null. A numeric string such as "2" is accepted as 2.
            if (!messageTextJson.isNull("clickType")) {
                messageData.setClickType(messageTextJson.getInt("clickType"));
            }
            if (!messageTextJson.isNull("activity")) {
                messageData.setActivity(messageTextJson.getString("activity"));
            }
            if (!messageTextJson.isNull("url")) {
                messageData.setWebUrl(messageTextJson.getString("url"));
            }
            if (!messageTextJson.isNull("pk")) {
                messageData.setClickPackageName(messageTextJson.getString("pk"));
            }
            if (!messageTextJson.isNull("push_timestamp")) {
                messageData.setPushTimestamp(messageTextJson.getString("push_timestamp"));
            }
            if (!messageTextJson.isNull("parameters")) {
                // getJSONObject throws if parameters is not an object. Each value goes through
                // getString, so non-string values become their text, for example {"a":1} gives a →
                // "1".
                JSONObject parametersJson = messageTextJson.getJSONObject("parameters");
                Map<String, String> paramsMap = new HashMap<String, String>(parametersJson.length());
                for (Iterator<String> it = parametersJson.keys(); it.hasNext(); ) {
                    String key = it.next();
                    String value = parametersJson.getString(key);
                    paramsMap.put(key, value);
                }
                messageData.setParamsMap(paramsMap);
            }
            if (!messageTextJson.isNull("through_message")) {
                messageData.setThroughMessage(messageTextJson.getString("through_message"));
            }
            // The raw text is kept, and it is also parsed. NotificationCoreData.create catches its
            // own errors and always returns an object, so notificationCoreData is non-null
            // whenever this key exists.
            if (!messageTextJson.isNull("notification_message")) {
                String notificationMessage = messageTextJson.getString("notification_message");
                messageData.setNotificationMessage(notificationMessage);
                NotificationCoreData notificationCoreData = NotificationCoreData.create(notificationMessage);
                messageData.setNotificationCoreData(notificationCoreData);
            }
            if (!messageTextJson.isNull("delayed_report_millis")) {
                messageData.setDelayedReportMillis(messageTextJson.getInt("delayed_report_millis"));
            }

            Logger.i(TAG, "stringToMessageData success, messageData=" + messageData);

            return messageData;
        } catch (JSONException e) {
            Logger.e(TAG, "stringToMessageData error， " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public String getActivity() {
        return activity;
    }

    public String getClickPackageName() {
        return clickPackageName;
    }

    public int getClickType() {
        return clickType;
    }

    public String getContent() {
        return content;
    }

    public long getDelayedReportMillis() {
        return delayedReportMillis;
    }

    /**
     * Named es here and in setEs, but backed by extraString.
     */
    public String getEs() {
        return extraString;
    }

    public NotificationCoreData getNotificationCoreData() {
        return notificationCoreData;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public String getPackageName() {
        return packageName;
    }

    public Map<String, String> getParamsMap() {
        return paramsMap;
    }

    public String getPushTimestamp() {
        return pushTimestamp;
    }

    public String getSeqId() {
        return seqId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getThroughMessage() {
        return throughMessage;
    }

    public String getTitle() {
        return title;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setClickPackageName(String clickPackageName) {
        this.clickPackageName = clickPackageName;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDelayedReportMillis(long delayedReportMillis) {
        this.delayedReportMillis = delayedReportMillis;
    }

    public void setEs(String es) {
        this.extraString = es;
    }

    public void setNotificationCoreData(NotificationCoreData notificationCoreData) {
        this.notificationCoreData = notificationCoreData;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setParamsMap(Map<String, String> paramsMap) {
        this.paramsMap = paramsMap;
    }

    public void setPushTimestamp(String pushTimestamp) {
        this.pushTimestamp = pushTimestamp;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setThroughMessage(String throughMessage) {
        this.throughMessage = throughMessage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    @Override
    public String toString() {
        return "MessageData{"
                + "taskId=" + taskId
                + "seqId=" + seqId
                + "title=" + title
                + "content=" + content
                + "packageName=" + packageName
                + "clickType=" + clickType
                + "activity=" + activity
                + "webUrl=" + webUrl
                + "clickPackageName=" + clickPackageName
                + "pushTimestamp=" + pushTimestamp
                + "paramsMap=" + paramsMap
                + "throughMessage=" + throughMessage
                + "notificationMessage=" + notificationMessage
                + "notificationCoreData=" + notificationCoreData
                + "delayedReportMillis=" + delayedReportMillis
                + "es=" + extraString
                + "}";
    }
}
