/*
 * Runs one CloudSyncWorker sync for each queued intent on the IntentService worker thread. A
 * static running flag is raised by start and lowered after a sync returns. Each sync is timed, and
 * its worker is registered with SyncLogger for the duration. onStartCommand asks ActionDispatcher
 * to keep the service in the foreground, and onTimeout stops it.
 */
package com.meizu.mznfcpay.entrancecard.cloudSync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.util.ActionDispatcher;

import java.util.concurrent.atomic.AtomicBoolean;

import cloudsync.CloudSyncWorker;
import cloudsync.SyncLogger;

public class AutoCloudEntranceSyncService extends IntentService {
    /**
     * Raised in start before the service is launched, so isRunning reports true even before
     * onHandleIntent runs. It is lowered only after sync returns normally; if sync throws, the
     * finally block runs but this flag stays true.
     */
    public static final AtomicBoolean running = new AtomicBoolean();
    public CloudSyncWorker syncWorker = null;
    public AutoCloudEntranceSyncService() {
        super("AutoCloudEntranceSyncService");
    }

    public static boolean isRunning(){
        return running.get();
    }

    public static void start(Context context){
        running.set(true);
        Intent intent = new Intent(context, AutoCloudEntranceSyncService.class);
        MeizuPayApp.startServiceCompat(context, intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        SyncLogger.logEvent("AutoCloudEntranceSyncService.onHandleIntent()..");
        // A fresh worker is made for each intent, since the finally block nulls the field again.
        if (syncWorker == null) {
            syncWorker = new CloudSyncWorker();
        }
        final long begin = System.currentTimeMillis();
        try {
            SyncLogger.log("syncWork.begin");
            // Registration is paired with the unregister call in the finally block, so the worker
            // is detached even when sync throws.
            SyncLogger.getInstance().register(syncWorker);

            syncWorker.sync();
        } finally {
            final long end = System.currentTimeMillis();
            SyncLogger.log("syncWork.end, time_used: " + (end - begin) + "ms");
            SyncLogger.getInstance().unregister(syncWorker);
            syncWorker = null;
        }
        running.set(false);
        SyncLogger.logEvent("AutoCloudEntranceSyncService.onHandleIntent()!!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The foreground request is made before the intent is handed to the IntentService queue.
        ActionDispatcher.getInstance().keepForeground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTimeout(int startId, int flags) {
        // Stops the service after the base timeout handling.
        super.onTimeout(startId, flags);
        stopSelf();
    }
}
