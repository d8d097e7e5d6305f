package wechat;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Makes the WeChat open SDK's API object for a share and keeps the app id the share registered
 * with.
 */
public final class WechatApiFactory {
    private static volatile String appId;

    private WechatApiFactory() {
    }

    public static IWXAPI create(Context context, String appId) {
        // Only creates the API object; the app id given here is not kept by this class.
        return WXAPIFactory.createWXAPI(context, appId);
    }

    public static void setAppId(String id) {
        // volatile so that a value set on one thread is seen on others.
        appId = id;
    }
}
