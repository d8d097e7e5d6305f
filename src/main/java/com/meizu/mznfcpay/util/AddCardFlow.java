package com.meizu.mznfcpay.util;

import android.app.Activity;
import android.content.Intent;

import account.FlymeAccountUtils;

/**
 * What must hold before a card is added from a screen: a signed-in account. prepare() answers
 * true when all holds, so the screen goes on at once; else it starts the sign-in page
 * (startForResult, request {@link #REQUEST_LOGIN}) and the screen hands its result to
 * onActivityResult, which ends in onPrepared (signed in) or onFinished (not: isPrepared() false).
 */
public abstract class AddCardFlow {

    public static final int REQUEST_LOGIN = 1001;

    protected final Activity activity;
    private boolean prepared;

    public AddCardFlow(Activity activity) {
        this.activity = activity;
    }

    /** Everything holds now: the card can be added. */
    public abstract void onPrepared();

    /** The flow ended without onPrepared (isPrepared() tells whether all holds by now). */
    public abstract void onFinished();

    /** Starts a page of the flow for a result that comes back to onActivityResult. */
    public abstract void startForResult(Intent intent, int code);

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Sign-in is read again on every call. When already signed in, no page starts and onPrepared
     * is not called: the caller goes on from the true result.
     */
    public boolean prepare() {
        prepared = FlymeAccountUtils.isLoggedIn(activity);
        if (!prepared) {
            startForResult(FlymeAccountUtils.getLoginIntent(), REQUEST_LOGIN);
        }
        return prepared;
    }

    /**
     * The result code is not looked at. Sign-in is read again, so the outcome follows the account,
     * not how the page closed.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode != REQUEST_LOGIN) {
            return;
        }
        prepared = FlymeAccountUtils.isLoggedIn(activity);
        if (prepared) {
            onPrepared();
        } else {
            onFinished();
        }
    }
}
