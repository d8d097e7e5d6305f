/*
 * Stand-in for the push SDK's com.meizu.cloud.pushsdk.response.handler.RegistrationMessageHandler (the maker's SDK, not served).
 * See StatusMessageHandler: answers to method "register" and logs the "messageValue" extra.
 */
package com.meizu.cloud.pushsdk.response.handler;

public class RegistrationMessageHandler extends StatusMessageHandler {
    @Override
    public String getMethod() {
        return "register";
    }
}
