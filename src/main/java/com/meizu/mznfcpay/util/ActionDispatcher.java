package com.meizu.mznfcpay.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

/**
 * Keeps a started service in the foreground while it works: the system lets a foreground service
 * run on when the app is in the background. One ongoing notice on its own channel stands for all
 * of them.
 */
public class ActionDispatcher {
    private static final String CHANNEL_ID = "background_work";
    private static final int NOTIFICATION_ID = 0x4d50;
    private static final ActionDispatcher INSTANCE = new ActionDispatcher();

    private ActionDispatcher() {
    }

    public static ActionDispatcher getInstance() {
        return INSTANCE;
    }

    public void keepForeground(Service service) {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        service.getString(com.meizu.mznfcpay.R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            }
            builder = new Notification.Builder(service, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(service);
        }
        Notification notification = builder
                .setSmallIcon(service.getApplicationInfo().icon != 0 ? service.getApplicationInfo().icon
                        : android.R.drawable.stat_notify_sync)
                .setContentTitle(service.getString(com.meizu.mznfcpay.R.string.app_name))
                .setOngoing(true)
                .build();
        try {
            service.startForeground(NOTIFICATION_ID, notification);
        } catch (RuntimeException e) {
            // the system may refuse a foreground start (background start limits); the work goes on
            android.util.Log.w("ActionDispatcher", "keepForeground: " + e);
        }
    }
}
