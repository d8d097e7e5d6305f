// Stand-in for the smart access-card (door-card copy) SDK's entry point. There is no NFC reader
// or SDK service here: each mode is entered at once and waits for a card, which a test can hand
// over with deliverCard; issuing and task queries answer as a finished, successful task.
package com.elterix.smartAC;

import android.app.Activity;

import com.elterix.smartAC.common.SmartAccessCardCallback;
import com.elterix.smartAC.common.SmartAccessCardException;
import com.elterix.smartAC.common.bean.MifareCard;
import com.elterix.smartAC.common.bean.MifareCardData;
import com.elterix.smartAC.common.bean.Process;
import com.elterix.smartAC.common.bean.Response;
import com.elterix.smartAC.common.bean.ResponseHeader;
import com.elterix.smartAC.common.bean.Task;
import com.elterix.smartAC.common.configuration.Configuration;
import com.elterix.smartAC.nfc.mode.raw.RawDataModeCallback;
import com.elterix.smartAC.nfc.mode.reader.ReaderModeCallback;
import com.elterix.smartAC.nfc.mode.verify.VerificationModeCallback;

public class SmartAccessCard {

    private static SmartAccessCard sDefault;

    private final Configuration configuration;
    private ReaderModeCallback readerCallback;

    private SmartAccessCard(Configuration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Configuration configuration) {
        sDefault = new SmartAccessCard(configuration);
    }

    /** The instance made by init, or null before init. */
    public static synchronized SmartAccessCard getDefault() {
        return sDefault;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void enableForegroundDispatch(Activity activity) {
    }

    public void disableForegroundDispatch(Activity activity) {
    }

    public void resetMode(SmartAccessCardCallback<Boolean> callback) {
        readerCallback = null;
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    public void enterReaderMode(Activity activity, ReaderModeCallback callback) {
        readerCallback = callback;
        callback.onEnterReaderMode();
    }

    /** Hands a card to reader mode, as a tap of the card on the phone would. */
    public void deliverCard(MifareCard card) {
        ReaderModeCallback callback = readerCallback;
        if (callback != null) {
            callback.onCardDiscovered(null);
            callback.onSuccess(card);
        }
    }

    public void enterRawDataMode(Activity activity, MifareCard card, RawDataModeCallback callback) {
        callback.onEnterRawMode();
    }

    public void enterVerificationMode(Activity activity, String appCode, Task task, MifareCard card,
                                      VerificationModeCallback callback) {
        callback.onEnterVerificationMode();
    }

    public void issueCard(String appCode, MifareCardData data, SmartAccessCardCallback<Boolean> callback) {
        if (appCode == null || appCode.isEmpty()) {
            callback.onFail(new SmartAccessCardException(1001, "empty app code"));
        } else {
            callback.onSuccess(true);
        }
    }

    public Response<Process> getTaskProcess(String taskNo) throws SmartAccessCardException {
        if (taskNo == null) {
            throw new SmartAccessCardException(1002, "no task");
        }
        return new Response<>(new ResponseHeader("0", "OK"), new Process(false));
    }
}
