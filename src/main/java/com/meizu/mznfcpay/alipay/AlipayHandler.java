package com.meizu.mznfcpay.alipay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meizu.mznfcpay.qrpay.FileWriter;

import java.io.File;

/**
 * Hands a scanned Alipay code to the Alipay app: its scan page opens the code's link.
 */
public class AlipayHandler implements FileWriter {

    private final Context context;

    public AlipayHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean writeFile(String qrLink, File f, boolean addWaterMark) {
        // The link is encoded so that its own query characters stay inside the qrcode parameter.
        Uri uri = Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode=" + Uri.encode(qrLink));
        // NEW_TASK lets this start from a context that is not an activity, such as the
        // application.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "AlipayHandler";
    }
}
