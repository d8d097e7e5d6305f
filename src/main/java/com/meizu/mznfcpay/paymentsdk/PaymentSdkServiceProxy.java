package com.meizu.mznfcpay.paymentsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.constant.PaymentSdkConstants;
import com.meizu.mznfcpay.common.log.Logger;

/**
 * The payment SDK inside a calling app, seen from the pay app: results of the pay it asked for go
 * back to that app (its package only), with the keys of {@link PaymentSdkConstants.Results}.
 */
public class PaymentSdkServiceProxy {
    private static final String TAG = "PaymentSdkServiceProxy";
    /** Action of the result broadcast the caller's SDK receives. */
    public static final String ACTION_RESULT = PaymentSdkConstants.MEIZU_PAY_PKG + ".paymentsdk.action.RESULT";

    /**
     * The caller's package. Every broadcast goes only to it, and an empty one makes sendResult and
     * send do nothing.
     */
    private final String pkg;

    private PaymentSdkServiceProxy(String pkg) {
        this.pkg = pkg;
    }

    public static PaymentSdkServiceProxy of(String pkg) {
        return new PaymentSdkServiceProxy(pkg);
    }

    /**
     * Sends the result code (a {@link PaymentSdkConstants.ResultStatus} code) and the message for
     * the user to the caller; without a caller package there is no one to tell.
     */
    public void sendResult(String resultCode, String resultMsg) {
        // Logged before the package check, so a result that is never sent still shows in the log.
        Logger.info(TAG, "sendResult(" + resultCode + ", " + resultMsg + ") to " + pkg);
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        Context context = MeizuPayApp.getAppContext();
        // setPackage limits delivery to the caller's app. The action extra is always startPay
        // here, which tells this reply apart from those of send.
        Intent intent = new Intent(ACTION_RESULT)
                .setPackage(pkg)
                .putExtra(PaymentSdkConstants.RequestAction.KEY, PaymentSdkConstants.RequestAction.startPay)
                .putExtra(PaymentSdkConstants.Results.KEY_resultCode, resultCode)
                .putExtra(PaymentSdkConstants.Results.KEY_resultMsg, resultMsg);
        context.sendBroadcast(intent);
    }

    /** Opens the pay page on the trade number for the caller (an app's deep link to the SDK). */
    public void startPay(Context context, String tn, String cardAttr) {
        startPage(context, PaymentSdkPayActivity.createPayIntent(context, tn, cardAttr, pkg));
    }

    /** Opens the pay page on a scanned pay code, paid through the target channel. */
    public void startQrPay(Context context, String qrUrl, String targetChannel, String atCodeType) {
        startPage(context, PaymentSdkPayActivity.createQrPayIntent(context, qrUrl, targetChannel, atCodeType, pkg));
    }

    /**
     * Tells the caller the pay channels the pay page can use now: bank cards always, Alipay and
     * WeChat when their apps are installed.
     */
    public void checkSupports() {
        Context context = MeizuPayApp.getAppContext();
        // Joined with commas. For example, both apps present give "unionpay,alipay,wechat", and
        // neither gives "unionpay".
        StringBuilder supports = new StringBuilder("unionpay");
        if (com.meizu.mznfcpay.qrpay.PaymentFactory.hasPackage(context, "com.eg.android.AlipayGphone")) {
            supports.append(",alipay");
        }
        if (com.meizu.mznfcpay.qrpay.PaymentFactory.hasWechat(context)) {
            supports.append(",wechat");
        }
        send(PaymentSdkConstants.RequestAction.checkSupports, PaymentSdkConstants.Results.KEY_supports, supports.toString());
    }

    /** Tells the caller the promotions on offer: the wallet holds none of its own. */
    public void getPromotions() {
        send(PaymentSdkConstants.RequestAction.getPromotions, PaymentSdkConstants.Results.KEY_promotions, "[]");
    }

    private void send(String action, String key, String value) {
        Logger.info(TAG, action + " -> " + pkg + ": " + value);
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // send always reports SUCCESS, and the value travels under its own key.
        Intent intent = new Intent(ACTION_RESULT)
                .setPackage(pkg)
                .putExtra(PaymentSdkConstants.RequestAction.KEY, action)
                .putExtra(PaymentSdkConstants.Results.KEY_resultCode, PaymentSdkConstants.ResultStatus.SUCCESS.codeStr())
                .putExtra(key, value);
        MeizuPayApp.getAppContext().sendBroadcast(intent);
    }

    private static void startPage(Context context, Intent intent) {
        // Android throws when an activity is started from a non-Activity context, such as the
        // application, without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
