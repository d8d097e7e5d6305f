/*
 * Stand-in for the push SDK's com.meizu.cloud.pushsdk.response.handler.UnregistrationMessageHandler (the maker's SDK, not served).
 * See StatusMessageHandler: answers to method "unregister" and logs the "messageValue" extra.
 */
package com.meizu.cloud.pushsdk.response.handler;

public class UnregistrationMessageHandler extends StatusMessageHandler {
    @Override
    public String getMethod() {
        return "unregister";
    }
}
