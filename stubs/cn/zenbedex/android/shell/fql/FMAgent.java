// Stand-in for the device-info collector SDK's agent (a device-level SDK): collects nothing.
package cn.zenbedex.android.shell.fql;

import android.content.Context;

public class FMAgent {
    public static final String ENV_PRODUCTION = "product";

    public static void init(Context context, String env) {
    }

    public static void openLog() {
    }
}
