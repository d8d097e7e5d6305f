/*
 * Worker started by TeIDBinder.transmit. It runs ApduTransmitter.execute on the shared Result,
 * then notifies TRANSMIT_LOCK so the waiting binder thread can read that Result.
 */
package cn.telvotec.service;

import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.ThreadUtils;

public class TransmitThread extends Thread {
    private final TeIDBinder binder;
    private final String apdu;
    private final Result result;
    public TransmitThread(TeIDBinder binder, String apdu, Result result) {
        this.binder = binder;
        this.apdu = apdu;
        this.result = result;
    }

    @Override
    public void run() {
        new ApduTransmitter(apdu).execute(result);
        // The notify comes after execute returns, so the waiter sees the Result in its finished
        // form.
        ThreadUtils.notifyLock(binder.TRANSMIT_LOCK);
    }
}
