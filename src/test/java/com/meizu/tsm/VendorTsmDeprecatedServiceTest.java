/*
 * Calls UpayTsmService.setDefaultCard through the binder as another app would, using a fresh Reply
 * for each case to catch the callback that fires. A Bundle carrying extraCardAid gets onResult
 * with resultCode "0000" and the same aid as defaultCardAid. An empty Bundle or a null one gets
 * onError "-1000002". Each Reply is read straight after the call returns, so the test needs the
 * callback to arrive before setDefaultCard returns.
 */
package com.meizu.tsm;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.meizu.tsm.upay.UpayTsmService;
import com.meizu.tsmagent.SeAccessStandIns;
import com.unionpay.tsm.vendorservice.IVendorTsmCallback;
import com.unionpay.tsm.vendorservice.IVendorTsmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older vendor-TSM service: it accepts a default card by its aid and refuses a request without one. */
@RunWith(RobolectricTestRunner.class)
public class VendorTsmDeprecatedServiceTest {

    /**
     * Keeps the last result or error code only; the error description is dropped.
     */
    private static final class Reply extends IVendorTsmCallback.Stub {
        Bundle result;
        String errorCode;

        @Override
        public void onResult(Bundle result) {
            this.result = result;
        }

        @Override
        public void onError(String errorCode, String errorDesc) {
            this.errorCode = errorCode;
        }
    }

    @Test
    public void defaultCardNeedsTheCardAid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IVendorTsmService service = IVendorTsmService.Stub.asInterface(SeAccessStandIns.bind(app, UpayTsmService.class));

        Bundle card = new Bundle();
        card.putString("extraCardAid", "A0000003330101010000000000000001");
        Reply set = new Reply();
        // "01" is the same in every case, so only the Bundle decides the outcome.
        service.setDefaultCard(set, "01", card);
        assertEquals("0000", set.result.getString("resultCode"));
        assertEquals("A0000003330101010000000000000001", set.result.getString("defaultCardAid"));

        Reply noAid = new Reply();
        service.setDefaultCard(noAid, "01", new Bundle());
        assertEquals("-1000002", noAid.errorCode);
        Reply noParams = new Reply();
        // A null Bundle is refused with the same code as a Bundle that lacks the aid.
        service.setDefaultCard(noParams, "01", null);
        assertEquals("-1000002", noParams.errorCode);
    }
}
