package com.meizu.cardwallet.data.snbdata;

import android.app.Activity;

/**
 * Carries the caller's current activity in the card-info map ("currentActivity"), so card
 * operations that must show a screen (payment) can use it instead of the service context.
 */
public class ActivityCarrier {
    /**
     * A strong reference: the activity stays alive as long as this carrier does.
     */
    public final Activity mActivity;

    public ActivityCarrier(Activity activity) {
        mActivity = activity;
    }
}
