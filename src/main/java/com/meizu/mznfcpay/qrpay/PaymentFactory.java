/*
 * Chooses the FileWriter handler for a payment QR link. It uses the given pay code, or, when that
 * code is null or empty, infers one from the link's prefix and falls back to whether WeChat is
 * installed. Only "alipay" yields AlipayHandler; every other code, including the "view" and ""
 * values that detection can return, yields WechatHandler. The package checks ask PackageManager
 * whether an app is installed.
 */
package com.meizu.mznfcpay.qrpay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.meizu.mznfcpay.alipay.AlipayHandler;
import com.meizu.mznfcpay.wechat.WechatHandler;

/**
 * 支付工厂
 */
public class PaymentFactory {
    /**
     * 创建支付信息写入
     */
    public static FileWriter create(Context context, String payCode, String qrLink) {

        // A null or empty code is replaced by detection, which never returns null, so the switch
        // below always gets a string.
        if (payCode == null || "".equals(payCode)) {
            payCode = detectType(context, qrLink);
        }

        // "wechat" falls through to default, so it shares the WechatHandler path with any
        // unrecognised code.
        switch (payCode) {

            case "alipay":
                return new AlipayHandler(context);
            case "wechat":

            default:
                return new WechatHandler(context);
        }
    }

    /**
     * 根据二维码 判断是微信还是支付宝
     */
    private static String detectType(Context context, String qrLink) {
        String type = "";
        if (TextUtils.isEmpty(qrLink)) {
            return type;
        }

        qrLink = qrLink.toLowerCase();
        if (isWechatLink(qrLink)) {
            return "wechat";
        } else if (isAlipayLink(qrLink)) {
            return "alipay";
        } else if (hasWechat(context)) {
            return "wechat";
        }

        return "view";
    }

    /**
     * 判断是微信
     */
    private static boolean isWechatLink(String qrLink) {
        return qrLink.startsWith("wxp://") || qrLink.startsWith("https://u.wechat.com");
    }

    /**
     * 判断是支付宝
     */
    private static boolean isAlipayLink(String qrLink) {
        return qrLink.startsWith("alipayqr://") || qrLink.startsWith("https://qr.alipay.com");
    }

    /**
     * 是否有某包名的应用
     */
    public static boolean hasPackage(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is caught here so the method returns false.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info != null;

        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

    /**
     * 是否安装微信
     */
    public static boolean hasWechat(Context context) {

        return hasPackage(context, "com.tencent.mm");
    }

    /**
     * 是否安装支付宝
     */
    public static boolean hasAlipay(Context context) {
        return hasPackage(context, "com.eg.android.AlipayGphone");
    }

}
