/*
 * Stand-in for the push SDK's com.meizu.cloud.pushsdk.response.handler.SubAliasMessageHandler (the maker's SDK, not served).
 * See StatusMessageHandler: answers to method "subalias" and logs the "messageValue" extra.
 */
package com.meizu.cloud.pushsdk.response.handler;

public class SubAliasMessageHandler extends StatusMessageHandler {
    @Override
    public String getMethod() {
        return "subalias";
    }
}
