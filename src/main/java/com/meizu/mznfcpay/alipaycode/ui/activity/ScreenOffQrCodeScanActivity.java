/*
 * Variant of the QR scan screen whose supportsScreenOff hook returns true.
 */
package com.meizu.mznfcpay.alipaycode.ui.activity;

public class ScreenOffQrCodeScanActivity extends QrCodeScanActivity {
    @Override
    protected boolean supportsScreenOff() {
        return true;
    }
}
