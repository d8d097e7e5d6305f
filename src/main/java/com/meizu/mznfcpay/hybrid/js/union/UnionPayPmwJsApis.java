/*
 * Adds a WeChat share bridge for the UnionPay web page and reuses the parent's callback packing.
 * invoke checks the feature and action strings and that WeChat is installed, and if any check
 * fails it replies with an error status through the named callback. Otherwise handleShareToWechat
 * turns the JSON share parameters into a WeChat send request, shrinking wide images first, and
 * reports status 00 or 99. The WeChat client is kept between shares and detached on destroy.
 */
package com.meizu.mznfcpay.hybrid.js.union;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Keep;

import android.util.Base64;

import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jslog.JsLogger;

import log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import wechat.WechatApiFactory;

/**
 * <pre>
 *     desc: 银联 pmw js 接口, 处理分享到微信.
 * </pre>
 */
@Keep
public class UnionPayPmwJsApis extends UnionJsApis {

    public static final String TAG = "UnionPayPmwJsApis";
    public static final String WX_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";

    /**
     * Null until the first share; each share replaces it, and it is kept so that the next share or
     * destroy can detach it.
     */
    private IWXAPI mWXAPI;

    public UnionPayPmwJsApis(Activity activity, WebView webView) {
        super(activity, webView);
    }

    @Override
    public String getServiceName() {
        return "银联";
    }

    @JavascriptInterface
    public void invoke(String feature, String action, String shareParams, String callback) {
        JsLogger.debug(TAG, "invoke() feature: " + feature + ", action: " + action);
        boolean validFeature = "com.unionpay.pmw.feature.Share".equals(feature);
        boolean validAction = "share".equals(action);
        boolean wechatInstalled = AppInstalledUtils.isInstalled(mContext, "com.tencent.mm");
        if (!validFeature || !validAction || !wechatInstalled) {
            JSONObject json = new JSONObject();
            try {
                // The feature is checked first, so a bad feature with a bad action yields 01. A
                // bad action yields 02, and a missing WeChat yields 04.
                json.putOpt("statusCode", validFeature ? (validAction ? "04" : "02") : "01");
                json.putOpt("msg", validFeature ? (validAction ? "未安装微信" : "参数错误(action)") : "参数错误(feature)");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback(json.toString(), callback);
            return;
        }

        handleShareToWechat(shareParams, callback);
    }

    @Override
    public void destroy() {
        // Clearing the field after detach means a second destroy skips this step and goes straight
        // to the base teardown.
        if (mWXAPI != null) {
            mWXAPI.detach();
            mWXAPI = null;
        }
        super.destroy();
    }

    // 处理分享命令, 调用微信分享接口
    private void handleShareToWechat(String shareParams, String callback) {
        JsLogger.debug(TAG, "handleShareToWechat() shareParams: " + shareParams);
        try {
            JSONObject jsonShareParams = new JSONObject(shareParams);
            // optInt gives 0 for a missing key, and each missing string becomes empty.
            int shareType = jsonShareParams.optInt("shareType");
            int mediaType = jsonShareParams.optInt("mediaType");
            String title = jsonShareParams.optString("title");
            String description = jsonShareParams.optString("description");
            String text = jsonShareParams.optString("text");
            String webpageUrl = jsonShareParams.optString("webpageUrl");
            try {
                // On failure the undecoded string is kept. Plain text passes through mostly
                // unchanged, though a '+' becomes a space.
                webpageUrl = URLDecoder.decode(webpageUrl, "utf-8");
                JsLogger.debug(TAG, "handleShareToWechat() webpageUrl: " + webpageUrl);
            } catch (UnsupportedEncodingException | NullPointerException e) {
                e.printStackTrace();
            }
            String sThumbData = jsonShareParams.optString("thumbData");
            String sImageData = jsonShareParams.optString("imageData");

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            // shareType 1 targets a chat session; any other value, including a missing one,
            // targets the timeline.
            req.scene = shareType == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

            WXMediaMessage.IMediaObject mediaObject;
            // mediaType 1 is text, 2 an image and 5 a web page. Any other value, including a
            // missing one, sends status 99 to the page without sharing.
            switch (mediaType) {
                case 1:
                    mediaObject = new WXTextObject(text);
                    break;
                case 2:

                    // a_2.a: the obfuscated base64 decoder; the platform's Base64.
                    byte[] imageData_ = Base64.decode(sImageData, Base64.DEFAULT);
                    JsLogger.debug(TAG, "handleShareToWechat imageBytes len:" + imageData_.length);
                    int  outWidth = 640;
                    BitmapFactory.Options opts = new BitmapFactory.Options();

                    // This first decode reads only the dimensions into opts and allocates no
                    // pixels.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(imageData_, 0, imageData_.length, opts);

                    int width = opts.outWidth,height = opts.outHeight;
                    if(width > outWidth){
                        // The aspect ratio is kept at a width of 640: a 2000x1500 image gives a
                        // height of 640*1500/2000 = 480, and these values are only logged and set
                        // on the options.
                        height = outWidth*height / width;
                        width = outWidth;
                    }

                    // Integer division: widths under 1280 give 0 or 1, so the original bytes go
                    // out unchanged. A width of 2000 gives 3, so the image is decoded at a reduced
                    // size and re-encoded.
                    int scaleSize = opts.outWidth / outWidth;
                    if (scaleSize > 1)
                    {
                        JsLogger.debug(TAG, "handleShareToWechat image width:" + width+" height: "+height);
                        opts = new BitmapFactory.Options();
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        opts.inSampleSize = scaleSize;
                        opts.outWidth =  width;
                        opts.outHeight = height;
                        Bitmap bmp = BitmapFactory.decodeByteArray(imageData_, 0, imageData_.length, opts);

                        JsLogger.debug(TAG, "handleShareToWechat scaled image width:" + bmp.getWidth()+" height: "+bmp.getHeight());
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();   // 将bitmap压缩成Jpeg格式输出
                        // Re-encoding as JPEG at quality 80 replaces the original bytes, so only
                        // the reduced image is shared.
                        bmp.compress(Bitmap.CompressFormat.JPEG,80, outStream);        //压缩指定图像
                        imageData_ = outStream.toByteArray();
                        JsLogger.debug(TAG, "handleShareToWechat ret imageBytes len:" + imageData_.length);
                    }
                    mediaObject = new WXImageObject(imageData_);
                    break;
                case 5:
                    mediaObject = new WXWebpageObject(webpageUrl);
                    break;
                default:
                    JSONObject jsonCtxInner = new JSONObject();
                    jsonCtxInner.putOpt("statusCode", "99");
                    jsonCtxInner.putOpt("msg", "参数错误(mediaType)");
                    callback(jsonCtxInner.toString(), callback);
                    return;
            }

            req.message = new WXMediaMessage(mediaObject);
            // The thumbnail is optional; an empty or missing thumbData leaves the message's
            // thumbData unset.
            if (!TextUtils.isEmpty(sThumbData)) {
                req.message.thumbData = Base64.decode(sThumbData, Base64.DEFAULT);
                Logger2.info(TAG, "handleShareToWechat thumbData length: " + req.message.thumbData.length);
            }
            req.message.title = title;
            req.message.description = description;

            // Detaching the previous client before creating a new one keeps only one client held
            // at a time.
            if (null != mWXAPI) {
                mWXAPI.detach();
            }

            // A fresh client is created and registered with the app id on every share. The
            // registration result is only logged, and sending goes ahead even if it is false.
            mWXAPI = WechatApiFactory.create(mContext.getApplicationContext(),WX_APP_ID);
            boolean registered = mWXAPI.registerApp(WX_APP_ID);
            Logger2.info(TAG, "handleShareToWechat registered: " + registered);
            WechatApiFactory.setAppId(WX_APP_ID);

            boolean ret = mWXAPI.sendReq(req);
            Logger2.info(TAG, "handleShareToWechat ret: " + ret);

            JSONObject json = new JSONObject();
            // 00 means sendReq reported the request as handed over; otherwise the page gets 99.
            json.putOpt("statusCode", ret ? "00" : "99");
            json.putOpt("msg", ret ? "成功" : "失败");
            callback(json.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
