package channel;

import android.content.Context;

import com.meizu.mznfcpay.alipay.AlipayHandler;
import com.meizu.mznfcpay.qrpay.FileWriter;
import com.meizu.mznfcpay.wechat.WechatHandler;

import unionpay.PermissionHelper;

/**
 * The pay channel that a payment SDK caller names (targetChannel) for its scanned code: the
 * UnionPay app for "unionpay", the Alipay and WeChat handlers for theirs; null for any other name.
 */
public class ChannelFactory {

    public static FileWriter create(Context context, String target, String qrUrl) {
        // Names are matched exactly and with case, so "UnionPay" gives null, and a null target
        // gives null without throwing.
        if ("unionpay".equals(target)) {
            return new PermissionHelper(context);
        } else if ("alipay".equals(target)) {
            return new AlipayHandler(context);
        } else if ("wechat".equals(target)) {
            return new WechatHandler(context);
        }
        // Callers must handle null for any other name.
        return null;
    }
}
