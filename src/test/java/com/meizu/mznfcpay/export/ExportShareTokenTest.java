/*
 * Tests the check_share_token action of MeizuPayExportService through a binding made like another
 * app's. PayCodeStandIns.phone prepares the phone, ENGINE maps ShareTokenModel to the result the
 * payment engine returns, and ASKED holds the models it was asked with. Answered calls go through
 * offMain, and tearDown unbinds and calls PayCodeStandIns.leave.
 */
package com.meizu.mznfcpay.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;

import com.alipay.android.phone.inside.api.model.sharetoken.ShareTokenModel;
import com.alipay.android.phone.inside.api.result.sharetoken.ShareTokenCode;
import com.meizu.mznfcpay.alipaycode.PayCodeStandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Share-token check for other apps: MeizuPayExportService, bound by name, answers
 * request_action "check_share_token" with the pay partner's token for the share code.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportShareTokenTest {
    private Application app;
    private ExportBinding binding;

    @After
    public void tearDown() {
        if (binding != null) {
            binding.unbind();
        }
        PayCodeStandIns.leave(app);
    }

    /**
     * The bundle a caller sends: its package, the action and the share code.
     */
    private static Bundle request(String code) {
        Bundle in = new Bundle();
        in.putString("pkg", "com.example.caller");
        in.putString("request_action", "check_share_token");
        in.putString("code", code);
        return in;
    }

    @Test
    public void aShareCodeIsAnsweredWithThePartnersToken() throws Exception {
        app = PayCodeStandIns.phone(126);
        PayCodeStandIns.ENGINE.put(ShareTokenModel.class, m -> PayCodeStandIns.result(ShareTokenCode.SUCCESS,
                PayCodeStandIns.json("token", "tk-" + ((ShareTokenModel) m).getContent(), "alipayStatus", "ALIPAY_LEGAL")));
        binding = ExportBinding.bind(app, MeizuPayExportService.class);
        Bundle out = new Bundle();
        ExportBinding.offMain(() -> binding.remote.handleRequest(request("share-5"), out));
        // With a token, the service puts result_code -1. The token is "tk-" plus the model's
        // content, so "tk-share-5" shows the share code reached the engine unchanged.
        assertEquals(-1, out.getInt("result_code"));
        assertEquals("tk-share-5", out.getString("code"));
        assertEquals("share-5", ((ShareTokenModel) PayCodeStandIns.ASKED.get(0)).getContent());
    }

    @Test
    public void anIllegalPartnerAccountAnEmptyCodeAndAMainThreadCallAreRefused() throws Exception {
        app = PayCodeStandIns.phone(126);
        PayCodeStandIns.ENGINE.put(ShareTokenModel.class, m -> PayCodeStandIns.result(ShareTokenCode.SUCCESS,
                PayCodeStandIns.json("token", "tk-x", "alipayStatus", "ALIPAY_ILLEGAL")));
        binding = ExportBinding.bind(app, MeizuPayExportService.class);
        Bundle illegal = new Bundle();
        ExportBinding.offMain(() -> binding.remote.handleRequest(request("share-6"), illegal));
        // A SUCCESS result whose alipayStatus is ALIPAY_ILLEGAL yields result_code 2. Below, an
        // empty code yields 4.
        assertEquals(2, illegal.getInt("result_code"));

        Bundle empty = new Bundle();
        ExportBinding.offMain(() -> binding.remote.handleRequest(request(""), empty));
        assertEquals(4, empty.getInt("result_code"));

        // a call on the main thread would block it: nothing is answered
        Bundle onMain = new Bundle();
        // Called straight on the test thread, which is the main looper's thread, so the service
        // leaves the bundle untouched.
        binding.remote.handleRequest(request("share-7"), onMain);
        assertFalse(onMain.containsKey("result_code"));
        assertNull(onMain.getString("code"));
    }
}
