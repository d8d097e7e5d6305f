// Stand-in for the cashier SDK's message bus com.alipay.android.app.base.message.MsgSubject: hands
// each message to the handlers registered for its type, on the caller's thread (a delayed message:
// on the main thread after the delay).
package com.alipay.android.app.base.message;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MsgSubject {
    private static final MsgSubject INSTANCE = new MsgSubject();

    private final Map<Integer, List<IMessageHandlerAdapter>> handlers = new ConcurrentHashMap<>();

    public static MsgSubject getInstance() {
        return INSTANCE;
    }

    public void addHandler(int type, IMessageHandlerAdapter handler) {
        handlers.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(handler);
    }

    public void distributeMessage(MspMessage msg) {
        List<IMessageHandlerAdapter> list = handlers.get(msg.type);
        if (list == null) {
            return;
        }
        for (IMessageHandlerAdapter handler : list) {
            try {
                handler.execute(msg);
            } catch (Throwable e) {
                Log.w("MsgSubject", "handler failed on " + msg, e);
            }
        }
    }

    public void notifyMessageDelayed(MspMessage msg, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> distributeMessage(msg), delayMillis);
    }
}
