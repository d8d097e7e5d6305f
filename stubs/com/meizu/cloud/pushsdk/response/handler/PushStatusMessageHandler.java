/*
 * Stand-in for the push SDK's com.meizu.cloud.pushsdk.response.handler.PushStatusMessageHandler (the maker's SDK, not served).
 * See StatusMessageHandler: answers to method "pushswitch" and logs the "messageValue" extra.
 */
package com.meizu.cloud.pushsdk.response.handler;

public class PushStatusMessageHandler extends StatusMessageHandler {
    @Override
    public String getMethod() {
        return "pushswitch";
    }
}
