// Stand-in for the smart access-card (door-card copy) SDK: events of reader mode (reading a physical card).
package com.elterix.smartAC.nfc.mode.reader;

import android.nfc.Tag;

import com.elterix.smartAC.common.SmartAccessCardException;
import com.elterix.smartAC.common.bean.MifareCard;

public interface ReaderModeCallback {
    void onEnterReaderMode();

    void onCardDiscovered(Tag tag);

    void onSuccess(MifareCard card);

    void onFail(SmartAccessCardException e);
}
