/*
 * Event-bus message that carries the outcome of an eID signing step: either result data, or an
 * error code with a message. Each helper builds a fresh event and posts it only when some
 * subscriber is registered for this class.
 */
package cn.telvotec.service.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
public class EidSignCompleteEvent {
    public String retData;
    public int errCode;
    public String errMsg;

    /**
     * A failure event leaves retData null, while postSuccess leaves errCode at 0 and errMsg null.
     */
    public static void postFailure(int errCode, String errMsg) {
        if (!EventBusHelper.getInstance().hasSubscriber(EidSignCompleteEvent.class)) return;

        EidSignCompleteEvent event = new EidSignCompleteEvent();
        event.errCode = errCode;
        event.errMsg = errMsg;
        EventBusHelper.getInstance().post(event);
    }

    public static void postSuccess(String retData) {
        if (!EventBusHelper.getInstance().hasSubscriber(EidSignCompleteEvent.class)) return;

        EidSignCompleteEvent event = new EidSignCompleteEvent();
        event.retData = retData;
        EventBusHelper.getInstance().post(event);
    }
}
