package com.meizu.mznfcpay.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.meizu.mznfcpay.common.IpcCallback;
import com.meizu.mznfcpay.util.PermissionUtils;

import log.Logger2;

/**
 * Asks the user to agree to the app's service and privacy terms (PermissionUtils' dialog) for a
 * caller that has no screen of its own, e.g. a broadcast receiver; the answer goes back through
 * the caller's IpcCallback as "hasPermission".
 */
public class PrivacyDialogActivity extends Activity {
    private static final String TAG = "PrivacyDialogActivity";
    static final String EXTRA_CALLBACK = "ipc_callback";

    /** Answers at once when the terms were agreed before; else shows the dialog. */
    public static void requestPermission(Context context, IpcCallback.Stub callback) {
        // If the terms were agreed before, the caller is answered right here on the calling thread
        // and no screen starts.
        if (PermissionUtils.isPermissionGranted()) {
            deliver(callback, true);
            return;
        }
        Bundle extras = new Bundle();
        extras.putBinder(EXTRA_CALLBACK, callback);
        // NEW_TASK is always added because the caller may be a receiver or service with no
        // activity of its own.
        Intent intent = new Intent(context, PrivacyDialogActivity.class)
                .putExtras(extras)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A null callback means nobody is listening. A RemoteException, such as when the caller's
     * process is gone, is only logged.
     */
    private static void deliver(IpcCallback callback, boolean granted) {
        if (callback == null) {
            return;
        }
        Bundle response = new Bundle();
        response.putBoolean("hasPermission", granted);
        try {
            callback.onCallback(response);
        } catch (RemoteException e) {
            Logger2.warn(TAG, "deliver: " + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        IpcCallback callback = IpcCallback.Stub.asInterface(extras != null ? extras.getBinder(EXTRA_CALLBACK) : null);
        // The activity closes only after the dialog gives its answer, whichever way the user
        // chose.
        PermissionUtils.checkFlymePermission(this, granted -> {
            deliver(callback, granted);
            finish();
        });
    }
}
