/*
 * Lets an external caller toggle the global setting cardwallet_log_on from the boolean extra
 * enable, but only when started with this class's own action; it then returns a result and closes.
 */
package com.meizu.cardwallet.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

public class LogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if ("com.meizu.cardwallet.utils.LogActivity".equals(intent.getAction())) {
            boolean enable = intent.getBooleanExtra("enable", false);
            boolean success = Settings.Global.putInt(getContentResolver(), "cardwallet_log_on", enable ? 1 : 0);
            // A successful write reports RESULT_FIRST_USER and a failed one reports RESULT_OK.
            setResult(success ? RESULT_FIRST_USER : RESULT_OK);
            this.finish();
        }
    }
}
