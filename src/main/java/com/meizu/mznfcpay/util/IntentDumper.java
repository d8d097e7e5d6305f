/*
 * Formats an intent for logging: a header line, one indented key=value line per extra, then a
 * closing marker.
 */
package com.meizu.mznfcpay.util;

import android.content.Intent;
import android.os.Bundle;

public class IntentDumper {
    public static String dumpIntent(Intent intent) {
        StringBuilder builder = new StringBuilder();
        builder.append(">>>>> Dumping intent " + intent + "\n");
        // A null intent prints "null" in the header and no extras.
        if(intent != null) {
            appendExtras(builder, intent.getExtras());
        }
        builder.append("<<<<<\n");

        return builder.toString();
    }

    private static void appendExtras(StringBuilder builder, Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                builder.append("         " + key + "=" + extras.get(key) + "\n");
            }
        }
    }

}
