/*
 * Reuses the payment fragment's verification flow as a gate for card settings. A successful
 * verification stops payment and sets up the action bar of the host EntranceCardDetailsActivity,
 * instead of making the card the default. Sessions never bring back the fingerprint prompt, and
 * the detail button stays hidden. Without fingerprint support, verification goes straight to the
 * screen lock.
 */
package com.meizu.mznfcpay.entrancecard.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class EntranceCardVerifySettingsFragment
extends EntranceCardPaymentFragment{

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateGuideVisibility(false);
    }

    @Override
    protected boolean attemptVerify() {
        return false;
    }

    @Override
    protected void tryStartFingerprint(boolean available) {
        if (!available) {
            startScreenLockVerify();
            // Launches the screen-lock verification without a transition animation.
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void startFingerprintVerify() {
        stopPayment();
        EntranceCardDetailsActivity activity = (EntranceCardDetailsActivity) getActivity();
        if (activity != null) {
            activity.setupActionBar();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CardLog.log("EntranceCardVerifySettingsFragment", "onActivityResult request: " + requestCode
                + " result: " + resultCode);
        // Successful results go on to the superclass. A cancel of request 3 makes the host
        // register its card observer again, and any other result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 3
                && resultCode == Activity.RESULT_CANCELED) {
            EntranceCardDetailsActivity activity =
                    (EntranceCardDetailsActivity) getActivity();
            if (activity != null) {
                activity.registerCardObserver();
            }
        }
    }


    @Override
    protected void updateGuideVisibility(boolean show) {
        // Forces the button hidden whatever the caller asks.
        super.updateGuideVisibility(false);
    }

    @Override
    public void setPaying(boolean paying) {
        if (isPaying() != paying) {
            super.setPaying(paying);
            updateGuideVisibility(!paying);
        }
    }

    @Override
    public String getPageName() {
        return "EntranceCardVerifySettingsFragment";
    }
}
