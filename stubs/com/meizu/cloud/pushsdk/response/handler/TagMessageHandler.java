/*
 * Stand-in for the push SDK's com.meizu.cloud.pushsdk.response.handler.TagMessageHandler (the maker's SDK, not served).
 * See StatusMessageHandler: answers to method "subtags" and logs the "messageValue" extra.
 */
package com.meizu.cloud.pushsdk.response.handler;

public class TagMessageHandler extends StatusMessageHandler {
    @Override
    public String getMethod() {
        return "subtags";
    }
}
