/*
 * Stand-in for the push SDK's callback com.meizu.cloud.pushsdk.response.MessageListener (the maker's SDK, not
 * served by any registry): where a message handler hands a message it has read.
 */
package com.meizu.cloud.pushsdk.response;

import android.content.Context;

public interface MessageListener {
    /** A pass-through message: its text and the report fields (task, sequence, push time) as JSON. */
    void onMessage(Context context, String message, String extra);
}
