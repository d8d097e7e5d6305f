package com.meizu.mznfcpay.zxinglib.view;

/**
 * One decoded code: its text and whether it was a QR code (otherwise a bar code).
 */
public class ScanResult2 {
    public String text;
    public boolean isQrCode;

    /**
     * Leaves text null, which ScanDelegate treats as no result.
     */
    public ScanResult2() {
    }

    public ScanResult2(String text, boolean isQrCode) {
        this.text = text;
        this.isQrCode = isQrCode;
    }
}
