// Stand-in for the smart access-card (door-card copy) SDK: events of raw-data mode (reading the sectors of a partly encrypted card).
package com.elterix.smartAC.nfc.mode.raw;

import android.nfc.Tag;

import com.elterix.smartAC.common.SmartAccessCardException;
import com.elterix.smartAC.common.bean.Task;

public interface RawDataModeCallback {
    void onEnterRawMode();

    void onCardDiscovered(Tag tag);

    void onSuccess(Task task);

    void onFail(SmartAccessCardException e);
}
