/*
 * Stand-in for the push SDK's com.meizu.cloud.pushsdk.response.handler.NotificationClickMessageHandler (the maker's SDK, not served).
 * See StatusMessageHandler: answers to method "notificationclick" and logs the "messageValue" extra.
 */
package com.meizu.cloud.pushsdk.response.handler;

public class NotificationClickMessageHandler extends StatusMessageHandler {
    @Override
    public String getMethod() {
        return "notificationclick";
    }
}
