/*
 * Opens the account's sign-in screen for a caller that passes an IpcCallback binder, and answers
 * that caller with a result code at most once. startForResult packs the binder and an optional
 * timeout into the intent. onCreate answers at once if the user is already signed in; otherwise it
 * launches sign-in and arms the timer. Whichever of onActivityResult or the timer comes first
 * answers and finishes. answer clears the stored callback, so later answers are dropped.
 */
package com.meizu.mznfcpay.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.common.IpcCallback;

import log.Logger2;

/**
 * Signs the user in to the account for a caller without a screen of its own (a deep link, a
 * service): opens the account's sign-in screen and answers the caller's IpcCallback once with
 * "loginResult": "0000" when signed in afterwards, else a failure code ("0001" not signed in,
 * "0002" no sign-in screen, "0003" no answer within the given time).
 */
public class GoToLoginActivity extends Activity {
    private static final String TAG = "GoToLoginActivity";
    static final String EXTRA_CALLBACK = "ipc_callback";
    static final String EXTRA_TIMEOUT = "timeout";
    public static final String KEY_LOGIN_RESULT = "loginResult";
    public static final String RESULT_SUCCESS = "0000";
    static final String RESULT_NOT_LOGGED_IN = "0001";
    static final String RESULT_NO_LOGIN_SCREEN = "0002";
    static final String RESULT_TIMEOUT = "0003";
    private static final int REQUEST_LOGIN = 1;

    /**
     * Bound to the main looper, so the timeout runs on the same thread as the lifecycle callbacks
     * and cannot race with onActivityResult.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IpcCallback callback;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            answer(RESULT_TIMEOUT);
            finish();
        }
    };

    public static void startForResult(Context context, IpcCallback.Stub callback, long timeoutMillis) {
        Bundle extras = new Bundle();
        // The binder travels in a Bundle because an Intent has no binder extra of its own;
        // onCreate reads it back with getBinder.
        extras.putBinder(EXTRA_CALLBACK, callback);
        Intent intent = new Intent(context, GoToLoginActivity.class)
                .putExtras(extras)
                .putExtra(EXTRA_TIMEOUT, timeoutMillis);
        // A non-activity context such as a service needs FLAG_ACTIVITY_NEW_TASK, or startActivity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startLogin(Activity activity, IpcCallback.Stub callback, long timeoutMillis) {
        startForResult(activity, callback, timeoutMillis);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // A missing extra gives a null callback. answer then does nothing, and the sign-in flow
        // still runs with no one to tell.
        callback = IpcCallback.Stub.asInterface(extras != null ? extras.getBinder(EXTRA_CALLBACK) : null);
        if (AccountUtils.isLoggedIn()) {
            answer(RESULT_SUCCESS);
            finish();
            return;
        }
        try {
            startActivityForResult(AccountUtils.createLoginIntent(), REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            Logger2.warn(TAG, "no login screen: " + e.getMessage());
            answer(RESULT_NO_LOGIN_SCREEN);
            finish();
            return;
        }
        // The timer is armed only once sign-in has started. A missing extra or 0 sets no limit;
        // for example, 30000 answers 0003 after 30 seconds if sign-in has not returned.
        long timeout = getIntent().getLongExtra(EXTRA_TIMEOUT, 0L);
        if (timeout > 0) {
            handler.postDelayed(timeoutTask, timeout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            // The sign-in screen's resultCode is ignored; the account state after returning
            // decides between 0000 and 0001.
            answer(AccountUtils.isLoggedIn() ? RESULT_SUCCESS : RESULT_NOT_LOGGED_IN);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout so it cannot answer or finish after the activity is gone.
        handler.removeCallbacks(timeoutTask);
        super.onDestroy();
    }

    /** Answers the caller once; later answers are dropped. */
    private void answer(String loginResult) {
        // Cancelling the timer first stops a timeout from following a real result. Taking the
        // callback and nulling it before use makes this the only answer.
        handler.removeCallbacks(timeoutTask);
        IpcCallback cb = callback;
        callback = null;
        if (cb == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_LOGIN_RESULT, loginResult);
        try {
            cb.onCallback(bundle);
        } catch (RemoteException e) {
            Logger2.warn(TAG, "answer: " + e.getMessage());
        }
    }
}
