package cn.telvotec.service;

import com.meizu.mznfcpay.common.Result;
import com.meizu.nfcpay.cardaid.CardAids;
import com.meizu.tsmagent.se.SEManager;

/**
 * Sends one APDU from another app to the eID applet on the SE. The result carries the SE code as
 * its error code ("0" when the APDU went through), the reply (hex) as data, and success when the
 * reply ends with 9000.
 */
public class ApduTransmitter {
    private final String apdu;

    public ApduTransmitter(String apdu) {
        this.apdu = apdu;
    }

    public void execute(Result result) {
        SEManager se = SEManager.getInstance();
        if (se == null) {
            result.setErrCode(-1).setMessage("SE not available");
            return;
        }
        int code;
        // Held around the exchange so other SE_LOCK holders cannot send to the SE in between.
        synchronized (SEManager.SE_LOCK) {
            code = se.invokeAPDU(CardAids.EID_AID, apdu, result);
        }
        result.setErrCode(code);
        String rsp = result.getData();
        if (code == 0) {
            // Code 0 only means the APDU was exchanged; any other status word, e.g. 6A82, gives
            // success false.
            result.setSuccess(rsp != null && rsp.toUpperCase().endsWith("9000"));
            result.setMessage("");
        } else {
            Result.setMessageIfNull(result, "transmit failed");
        }
    }
}
