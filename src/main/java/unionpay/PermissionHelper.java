package unionpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meizu.mznfcpay.qrpay.FileWriter;

import java.io.File;

import payment.PayModels;

/**
 * Payment through the UnionPay app: a trade number (tn) is paid on its pay page, opened for a
 * result, and a UnionPay pay code is handed to it as a pay channel. The pay page answers with
 * "pay_result": success, fail or cancel.
 */
public class PermissionHelper implements FileWriter {
    public static final String UNIONPAY_PKG = "com.unionpay";
    /** Request code of the trade number pay asked by the payment SDK. */
    public static final int REQUEST_SDK_PAY = 33;

    private final Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    /**
     * Opens the UnionPay pay page for the trade number; its answer comes back to the activity's
     * onActivityResult under requestCode. False when there is nothing to pay or no page opened.
     */
    public static boolean requestPay(Context context, String tn, int requestCode) {
        // Needs an Activity, because the answer comes back through its onActivityResult.
        if (!(context instanceof Activity) || TextUtils.isEmpty(tn)) {
            return false;
        }
        // The tn is encoded so it survives inside the query. The package pins the intent to the
        // UnionPay app; without that app the start throws and this returns false.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("upwallet://pay?tn=" + Uri.encode(tn)))
                .setPackage(UNIONPAY_PKG);
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean isUnionPayRequest(int requestCode) {
        // Only REQUEST_SDK_PAY is recognised, whatever code requestPay was given.
        return requestCode == REQUEST_SDK_PAY;
    }

    /** 0 paid, 1 failed, 2 cancelled (also when the page gave no answer). */
    public static int getUnionPayResult(Intent data) {
        String result = data != null ? data.getStringExtra("pay_result") : null;
        // Case is ignored; a null intent, a missing value or any other value counts as cancelled.
        if ("success".equalsIgnoreCase(result)) {
            return 0;
        } else if ("fail".equalsIgnoreCase(result)) {
            return 1;
        }
        return 2;
    }

    /** Hands a scanned UnionPay code to the UnionPay app, which shows its payment. */
    public boolean pay(PayModels.PayRequest req) {
        if (req == null || TextUtils.isEmpty(req.qrUrl)) {
            return false;
        }
        // NEW_TASK is needed because the stored context may not be an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(req.qrUrl))
                .setPackage(UNIONPAY_PKG)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean writeFile(String qrLink, File f, boolean addWaterMark) {
        PayModels.PayRequest req = new PayModels.PayRequest();
        req.qrUrl = qrLink;
        // The file and the watermark flag are not used: writing here means handing the link to
        // UnionPay.
        return pay(req);
    }

    @Override
    public String toString() {
        return "UnionPayHandler";
    }
}
