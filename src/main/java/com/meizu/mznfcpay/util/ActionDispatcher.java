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
    /**
     * One fixed id for every service, so a second service's start replaces the same notice.
     * NoticeBuilder's default id is this plus one.
     */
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
            // The channel is made only once. IMPORTANCE_MIN keeps the ongoing notice silent and
            // low in the shade. From API 26 a notice needs a channel.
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
            // A refused foreground start is caught so the service's work goes on anyway.
            service.startForeground(NOTIFICATION_ID, notification);
        } catch (RuntimeException e) {
            // the system may refuse a foreground start (background start limits); the work goes on
            android.util.Log.w("ActionDispatcher", "keepForeground: " + e);
        }
    }

    // ---- bank cards being added while the add-cards screen is hidden ----
    // The screen registers a listener when it stops; the listener surfaces each start and step as
    // the BANK_CARD_ADDING broadcast, and the finish as BANK_CARD_ADD_COMPLETE, whose receiver
    // (UnionMixAddBankCardsReceiver) brings the screen back. onResume drops the listener.
    private static volatile boolean sAdding;
    /**
     * A non-null listener means the add-cards screen is hidden. onResume and dispatchAddComplete
     * both clear it.
     */
    private volatile com.meizu.mznfcpay.bankcard.token_v2.view.UnionMixAddBankCardsActivity.SpanDownloadListener listener;

    /** Cards are being added in the background. */
    public static void onAdding() {
        sAdding = true;
    }

    /** The background adding has ended. */
    public static void onAddComplete() {
        sAdding = false;
    }

    /** The add-cards screen shows again: progress goes to it, not to broadcasts. */
    public static void onResume() {
        INSTANCE.listener = null;
    }

    /** Makes a showing add-cards screen read the saved statuses again. */
    public static void refreshStatus() {
        org.greenrobot.eventbus.EventBus.getDefault()
                .post(new com.meizu.mznfcpay.bankcard.event.UnionMixAddBankCardsUpdateUIEvent());
    }

    /**
     * A listener that sends the given intent (with the user, session and progress as extras) for
     * each start and step of an add while the screen is hidden.
     */
    public com.meizu.mznfcpay.bankcard.token_v2.view.UnionMixAddBankCardsActivity.SpanDownloadListener registerListener(
            final String userId, final int sessionId, final int count, final int type, final android.content.Intent intent) {
        final android.content.Context context = com.meizu.mznfcpay.MeizuPayApp.getContext();
        listener = new com.meizu.mznfcpay.bankcard.token_v2.view.UnionMixAddBankCardsActivity.SpanDownloadListener() {
            @Override
            public void onDownloadStart(com.meizu.mznfcpay.bankcard.model.SpanInfoStatusBean bean, int session, int startType) {
                // A start is sent as progress 0.
                send(bean, session, 0, startType);
            }

            @Override
            public void onDownloadProgress(com.meizu.mznfcpay.bankcard.model.SpanInfoStatusBean bean, int session, int done, int progressType) {
                send(bean, session, done, progressType);
            }

            private void send(com.meizu.mznfcpay.bankcard.model.SpanInfoStatusBean bean, int session, int done, int sendType) {
                // Each update is a copy, so the caller's template intent never collects extras
                // from earlier sends.
                android.content.Intent update = new android.content.Intent(intent)
                        .putExtra("userId", userId)
                        .putExtra("sessionId", session)
                        .putExtra("count", count)
                        .putExtra("progress", done)
                        .putExtra("type", sendType)
                        .putExtra("spanInfoStatusBean", bean);
                context.sendBroadcast(update);
            }
        };
        return listener;
    }

    /**
     * The adding has finished: a showing screen reads the final statuses again; while the screen
     * is hidden (a listener is registered) the finish is also sent as the given intent with them.
     */
    public void dispatchAddComplete(android.content.Context context,
            java.util.ArrayList<com.meizu.mznfcpay.bankcard.model.SpanInfoStatusBean> statusList, android.content.Intent intent) {
        refreshStatus();
        if (listener == null) {
            return;
        }
        // Cleared before sending, so the finish is broadcast once even if dispatchAddComplete is
        // called again.
        listener = null;
        context.sendBroadcast(new android.content.Intent(intent).putParcelableArrayListExtra("span_info_status_bean_list", statusList));
    }

    /** A short message to the user (a toast on the main thread). */
    public static void showToast(final String text) {
        final android.content.Context context = com.meizu.mznfcpay.MeizuPayApp.getAppContext();
        // Posted to the main looper, so this can be called from any thread.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(
                () -> android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show());
    }

    /** Tells the user a car key was used: opened (or locked, when locked is true), or that it failed. */
    public static void notifyCarKeyUsed(boolean success, boolean locked) {
        android.content.Context context = com.meizu.mznfcpay.MeizuPayApp.getAppContext();
        // All outcomes share id 303, so each use replaces the previous notice.
        builder().title(context.getString(success
                        ? (locked ? com.meizu.mznfcpay.R.string.carkey_used_locked : com.meizu.mznfcpay.R.string.carkey_used_unlocked)
                        : com.meizu.mznfcpay.R.string.carkey_control_failure))
                .notifyId(303)
                .show();
    }

    /** Takes back the notice of this tag and id (a null tag for the notices shown by id alone). */
    public void cancel(String tag, int notifyId) {
        NotificationManager manager = (NotificationManager) com.meizu.mznfcpay.MeizuPayApp.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(tag, notifyId);
    }

    /** A notice to the user in the notification shade: title, content, its id. */
    public static NoticeBuilder builder() {
        return new NoticeBuilder();
    }

    public static final class NoticeBuilder {
        private static final String NOTICE_CHANNEL_ID = "notices";
        private CharSequence title;
        private CharSequence content;
        /**
         * Notices without their own id share this default, so each replaces the last one.
         */
        private int notifyId = NOTIFICATION_ID + 1;

        public NoticeBuilder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public NoticeBuilder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public NoticeBuilder notifyId(int notifyId) {
            this.notifyId = notifyId;
            return this;
        }

        public void show() {
            Context context = com.meizu.mznfcpay.MeizuPayApp.getAppContext();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists only updates its name and description, so
                // calling this on every show is harmless.
                manager.createNotificationChannel(new android.app.NotificationChannel(NOTICE_CHANNEL_ID,
                        NOTICE_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, NOTICE_CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(true);
            // Posted by id with no tag, so cancel(null, id) takes it back. Reusing an id replaces
            // the notice shown under it.
            manager.notify(notifyId, builder.build());
        }
    }

    /** Offers the transit card of the city the user has just arrived in (notice 205). */
    public static void notifyNewCityCard(String cityName, com.meizu.mznfcpay.model.GetAppListModel.App app) {
        android.content.Context context = com.meizu.mznfcpay.MeizuPayApp.getAppContext();
        // Id 205 is shared, so a newer city offer replaces the older one. app must not be null.
        builder().title(context.getString(com.meizu.mznfcpay.R.string.new_city_bus_card_title, cityName))
                .content(context.getString(com.meizu.mznfcpay.R.string.new_city_bus_card_content, app.cardName))
                .notifyId(205)
                .show();
    }

    /** Tells the user that a transit card was opened for another app. */
    public void notifyCardIssued(String cardName) {
        android.content.Context context = com.meizu.mznfcpay.MeizuPayApp.getAppContext();
        // A null card name is passed to the format as "".
        builder().title(context.getString(com.meizu.mznfcpay.R.string.export_card_issued, cardName == null ? "" : cardName))
                .notifyId(304)
                .show();
    }
}
