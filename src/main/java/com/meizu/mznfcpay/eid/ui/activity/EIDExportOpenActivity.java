package com.meizu.mznfcpay.eid.ui.activity;

import android.content.Context;
import android.content.Intent;

/**
 * The eID opening screen started for another app (the eID engine's createeID): the same flow,
 * in its own task; when it ends it reports to the engine and closes the whole task.
 */
public class EIDExportOpenActivity extends EIDOpenActivity {

    /** The package of the app that asked for the eID. */
    public static final String EXTRA_CALLER = "caller_package";

    /**
     * No request id is put, so the presenter starts a new one. NEW_TASK lets a context that is not
     * an activity start this screen.
     */
    public static Intent newIntent(Context context, String callerPackageName) {
        return new Intent(context, EIDExportOpenActivity.class)
                .putExtra(EXTRA_CALLER, callerPackageName)
                .putExtra("from", callerPackageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    public String getPageName() {
        return "eID_export_open_page";
    }
}
