// Stand-in for the smart access-card (door-card copy) SDK: events of verification mode (checking the issued copy against the card).
package com.elterix.smartAC.nfc.mode.verify;

import android.nfc.Tag;

import com.elterix.smartAC.common.SmartAccessCardException;

public interface VerificationModeCallback {
    void onEnterVerificationMode();

    void onCardDiscovered(Tag tag);

    void onSuccess(Boolean result);

    void onFail(SmartAccessCardException e);
}
