/*
 * Android service whose onBind hands every client the TeIDBinder made in its constructor, so all
 * bound callers share the same semaphores and locks. Each start request moves it to the
 * foreground, and a system timeout makes it stop itself.
 */
package cn.telvotec.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.meizu.mznfcpay.util.ActionDispatcher;

public class TeIDEngine extends Service {
    public Binder binder;

    public TeIDEngine() {
        binder = new TeIDBinder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request first puts the service in the foreground through ActionDispatcher,
        // then falls through to the default start handling.
        ActionDispatcher.getInstance().keepForeground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called when the system's foreground-service time limit runs out; the service stops itself in
     * response.
     */
    @Override
    public void onTimeout(int startId, int flags) {
        super.onTimeout(startId, flags);
        stopSelf();
    }
}
