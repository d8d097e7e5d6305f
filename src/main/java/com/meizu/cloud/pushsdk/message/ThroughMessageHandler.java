/*
 * Handles pass-through push messages carried by an Intent. getMessage copies the intent's extras
 * into a MessageData, securityCheck validates that data against its es value, and onMessage
 * records receipt and hands the text to a listener. The MessageData built by getMessage is the
 * only state the steps share. Usage statistics are recorded on receipt and when a check is skipped
 * or fails.
 */
package com.meizu.cloud.pushsdk.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.report.ReportBuilder;
import com.meizu.cloud.pushsdk.log.Logger;
import com.meizu.cloud.pushsdk.response.MessageListener;
import com.meizu.cloud.pushsdk.response.data.MessageData;
import com.meizu.cloud.pushsdk.response.handler.MessageHandler;
import com.meizu.cloud.pushsdk.response.handler.MessageSecurityCheckHelper;
import com.meizu.cloud.pushsdk.utils.tracker.UsageStatsUtils;

public class ThroughMessageHandler extends MessageHandler {
    private final String tag = this.getClass().getSimpleName();

    /**
     * Copies each extra as given, so absent extras become null fields; the package name comes from
     * the receiving context. Any exception is logged and turns into a null result.
     */
    @Override
    public MessageData getMessage(Context context, Intent intent) {
        Logger.info(tag, "getMessage start");
        try {
            MessageData messageData = new MessageData();
            messageData.setTaskId(intent.getStringExtra("extra_app_push_task_Id"));
            messageData.setSeqId(intent.getStringExtra("extra_app_push_seq_Id"));
            messageData.setThroughMessage(intent.getStringExtra("message"));
            messageData.setPushTimestamp(intent.getStringExtra("extra_app_push_task_timestamp"));
            messageData.setEs(intent.getStringExtra("msg_es"));
            messageData.setPackageName(context.getPackageName());
            Logger.info(tag, "getMessage success");
            return messageData;
        }catch (Exception e) {
            Logger.error(tag, "getMessage error, " + e.getMessage());
            return null;
        }
    }

    /**
     * Casts the untyped base-class argument; an object of another type throws ClassCastException
     * here.
     */
    @Override
    public void onMessage(Context context, Intent intent, Object object, MessageListener messageListener) {
        onMessage(context, intent, (MessageData) object, messageListener);
    }

    public void onMessage(Context context, Intent intent, MessageData object, MessageListener messageListener) {
        // A null message, which is what getMessage returns on failure, is ignored and no stats are
        // recorded.
        if (object == null) {
            return;
        }

        UsageStatsUtils.onReceiveThroughMessage(context, object.getPackageName(), object.getTaskId(),
                object.getSeqId(), object.getPushTimestamp());

        // Receipt is recorded even when there is no listener or the text is empty; only delivery
        // is skipped then. The extra passed on is a report string built from the task ID, seq ID
        // and push timestamp.
        if (messageListener != null && !TextUtils.isEmpty(object.getThroughMessage())) {
            String extra = ReportBuilder.create().taskId(object.getTaskId()).seqId(object.getSeqId())
                    .pushTimestamp(object.getPushTimestamp()).build().asString();
            messageListener.onMessage(context, object.getThroughMessage(), extra);
        }
    }

    @Override
    public boolean securityCheck(Context context, Object message, Intent intent) {
        return securityCheck(context, (MessageData)message, intent);
    }

    /**
     * Returns true when the check passes or is skipped, and false only when the helper rejects es.
     */
    public boolean securityCheck(Context context, MessageData message, Intent intent) {
        String es = message.getEs();
        // With no es value the message is accepted, and the skip is recorded instead of a failure.
        if (TextUtils.isEmpty(es)) {
            UsageStatsUtils.onEsSecurityCheckSkip(context, message.getPackageName(), message.getTaskId(),
                    message.getSeqId(), message.getPushTimestamp());
            return true;
        }
        // The helper checks es against the message text and push timestamp; a false result is
        // recorded as a failure and then returned.
        boolean result = MessageSecurityCheckHelper.securityCheckEs(context, message.getThroughMessage(),
                message.getPushTimestamp(), es);

        if (!result) {
            UsageStatsUtils.onEsSecurityCheckFail(context, message.getPackageName(), message.getTaskId(),
                    message.getSeqId(), message.getPushTimestamp());
        }
        return result;
    }

    @Override
    public String getMethod() {
        return "message";
    }
}
