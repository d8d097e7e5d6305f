/*
 * Routes incoming push intents to registered message handlers and sends signed callback broadcasts
 * back to an app. One shared instance is built through InstanceHolder, and its constructor fills a
 * map of handlers keyed by each handler's getMethod() value. processMessage offers an intent to
 * each handler until one reports it handled the intent. sendCallbackMessage attaches a signature
 * from createSign that covers the event, the app key, the package, the timing values, the current
 * date and the method.
 */
package com.meizu.cloud.pushsdk.response;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.digest.Md5Util;
import com.meizu.cloud.pushsdk.log.Logger;
import com.meizu.cloud.pushsdk.util.EncodeUtil;
import com.meizu.cloud.pushsdk.response.handler.MessageHandler;
import com.meizu.cloud.pushsdk.response.handler.NotificationClickMessageHandler;
import com.meizu.cloud.pushsdk.response.handler.PushStatusMessageHandler;
import com.meizu.cloud.pushsdk.response.handler.RegistrationMessageHandler;
import com.meizu.cloud.pushsdk.response.handler.SubAliasMessageHandler;
import com.meizu.cloud.pushsdk.response.handler.TagMessageHandler;
import com.meizu.cloud.pushsdk.message.ThroughMessageHandler;
import com.meizu.cloud.pushsdk.response.handler.UnregistrationMessageHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MessageHelper {

    private final String tag = getClass().getSimpleName();
    /**
     * Keyed by method name, so registering a second handler with the same method replaces the
     * first one.
     */
    private final HashMap<String, MessageHandler<?>> mMessageHandlerMap = new HashMap<>();

    private MessageHelper() {
        addHandler(new RegistrationMessageHandler());
        addHandler(new UnregistrationMessageHandler());
        addHandler(new SubAliasMessageHandler());
        addHandler(new TagMessageHandler());
        addHandler(new PushStatusMessageHandler());
        addHandler(new NotificationClickMessageHandler());
        addHandler(new ThroughMessageHandler());
        addHandler(new com.meizu.cloud.pushsdk.message.ThroughMessageHandler());
    }

    /**
     * Registers the handler only when the context's package name equals the fixed package string,
     * ignoring case. From any other package the call is silently ignored.
     */
    public void addHandler(Context context, MessageHandler<?> messageHandler) {
        if (context.getPackageName().equalsIgnoreCase("com.meizu.cloud")) {
            addHandler(messageHandler);
        }
    }

    private void addHandler(MessageHandler<?> messageHandler) {
        mMessageHandlerMap.put(messageHandler.getMethod(), messageHandler);
    }

    /**
     * The single instance is created when this holder class is first initialised, which happens on
     * the first getInstance call. JVM class initialisation makes that creation happen once, even
     * under concurrent first calls.
     */
    public abstract static class InstanceHolder {
        private static final MessageHelper instance = new MessageHelper();

        public static MessageHelper getInstance() {
            return instance;
        }
    }

    public static MessageHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Returns the MD5 of packageName, appKey, eventId, timestamp, delayedReportMillis, the current
     * local date as yyyyMMdd, and method, concatenated in that order. For example, "p", "k", "e",
     * 5, 0 and "m" hash "pke50" + date + "m". Because the date is read at call time, the same
     * arguments yield a different sign on another day.
     */
    public String createSign(String eventId, String appKey, String packageName, long timestamp, long delayedReportMillis,
                             String method) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String dateStr = sdf.format(new Date());
        Logger.d(tag, "sign, param1: " + eventId + ", param2: " + EncodeUtil.encode(appKey) + ", param3: "
                + packageName + ", param4: " + timestamp + ", param5: " + delayedReportMillis + ", param6: "
                + method + ", param7: "+ dateStr);
        return Md5Util.md5(packageName + appKey + eventId + timestamp + delayedReportMillis + dateStr + method);
    }

    /**
     * Handlers are tried in HashMap iteration order, which is unspecified. The loop stops at the
     * first handler whose sendMessage returns true. Any exception ends the loop, skips the
     * remaining handlers and is only logged.
     */
    public void processMessage(Context context, Intent intent, MessageListener listener) {
        Logger.i(tag, "processMessage start");
        try {
            for (Map.Entry<String, MessageHandler<?>> entry : mMessageHandlerMap.entrySet()) {
                String method = entry.getKey();
                Logger.i(tag, "processMessage, method: " + method);
                MessageHandler<?> handler = entry.getValue();
                boolean hasHandled = handler.sendMessage(context, intent, listener);
                if (hasHandled) {
                    break;
                }
            }
        } catch (Exception e) {
            Logger.e(tag, "processMessage error " + e.getMessage());
        }
    }

    /**
     * Broadcasts the method and value to packageName, which is used both as the category and as
     * the target package, along with a messageSign computed by createSign from the same arguments.
     * It returns true once sendBroadcast returns, and false if any step throws.
     */
    public boolean sendCallbackMessage(Context context, String eventId, String appKey, String packageName, long timestamp,
                                       long delayedReportMillis, String method, String value) {
        try {
            Intent i = new Intent();
            // 向消息发送者回调消息
            i.addCategory(packageName);
            i.setPackage(packageName);
            i.setAction("com.meizu.flyme.push.intent.MESSAGE");
            i.putExtra("method", method);
            i.putExtra("messageValue", value);
            String messageSign = createSign(eventId, appKey, packageName, timestamp, delayedReportMillis, method);
            i.putExtra("messageSign", messageSign);
            context.sendBroadcast(i);
            return true;
        } catch (Exception e) {
            Logger.e(tag, "sendCallbackMessage error " + e.getMessage());
        }
        return false;
    }
}
