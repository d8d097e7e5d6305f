// Stand-in for the smart access-card (door-card copy) SDK's entry point. There is no NFC reader
// or SDK service here: each mode is entered at once and waits for a card, which a test can hand
// over with deliverCard; the mode answers from that card (reader: the card; raw data: a task
// named by its UID; verification: success if it is the card being verified); the raw-data and
// verification modes end with their answer, the reader mode reads each card until reset. Issuing
// and task queries answer as a finished, successful task.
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

import java.util.concurrent.atomic.AtomicReference;

public class SmartAccessCard {

    private static SmartAccessCard sDefault;

    private final Configuration configuration;
    /** The callback of the mode last entered (a raw-data or verification mode until a card answers it). */
    private final AtomicReference<Object> modeCallback = new AtomicReference<>();
    private MifareCard verificationCard;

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
        modeCallback.set(null);
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    public void enterReaderMode(Activity activity, ReaderModeCallback callback) {
        modeCallback.set(callback);
        callback.onEnterReaderMode();
    }

    /** Hands a card to the mode last entered, as a tap of the card on the phone would. */
    public void deliverCard(MifareCard card) {
        Object callback = modeCallback.get();
        if (callback instanceof ReaderModeCallback) {
            ((ReaderModeCallback) callback).onCardDiscovered(null);
            ((ReaderModeCallback) callback).onSuccess(card);
        } else if (callback instanceof RawDataModeCallback) {
            modeCallback.compareAndSet(callback, null);
            ((RawDataModeCallback) callback).onCardDiscovered(null);
            ((RawDataModeCallback) callback).onSuccess(new Task(card.getMifareCardData().getUid()));
        } else if (callback instanceof VerificationModeCallback) {
            modeCallback.compareAndSet(callback, null);
            ((VerificationModeCallback) callback).onCardDiscovered(null);
            if (card.getMifareCardData().getUid().equalsIgnoreCase(verificationCard.getMifareCardData().getUid())) {
                ((VerificationModeCallback) callback).onSuccess(true);
            } else {
                ((VerificationModeCallback) callback).onFail(new SmartAccessCardException(1003, "not the copied card"));
            }
        }
    }

    public void enterRawDataMode(Activity activity, MifareCard card, RawDataModeCallback callback) {
        modeCallback.set(callback);
        callback.onEnterRawMode();
    }

    public void enterVerificationMode(Activity activity, String appCode, Task task, MifareCard card,
                                      VerificationModeCallback callback) {
        verificationCard = card;
        modeCallback.set(callback);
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
