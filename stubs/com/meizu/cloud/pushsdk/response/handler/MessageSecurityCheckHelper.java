/*
 * Stand-in for the push SDK's com.meizu.cloud.pushsdk.response.handler.MessageSecurityCheckHelper (the maker's
 * SDK, not served by any registry). The real one checks a message's "es" signature with the push service's
 * key and algorithm, neither of which is in the tree or known: no signature can be verified here, so a
 * message that carries one fails the check (a message without one is not checked, by its caller).
 */
package com.meizu.cloud.pushsdk.response.handler;

import android.content.Context;

import com.meizu.cloud.pushsdk.log.Logger;

public final class MessageSecurityCheckHelper {
    private MessageSecurityCheckHelper() {
    }

    public static boolean securityCheckEs(Context context, String message, String pushTimestamp, String es) {
        Logger.e("MessageSecurityCheckHelper", "no key to verify the message signature, pushTimestamp=" + pushTimestamp);
        return false;
    }
}
