/*
 * Applies card status changes delivered by intent to the local card database, one intent at a time
 * on a background HandlerThread. onStartCommand wraps each start id and intent in a message.
 * ServiceHandler handles the messages in order and acts only on ACTION_CARD_STATUS_CHANGED. After
 * each message it releases CardStatusChangedReceiver's wake lock for that start id, even for a
 * null intent or another action. handleOperationFinished walks the "result" array: deleted cards
 * are removed through the provider and CardActivationNotifier is told, suspended cards get lock 1,
 * and active or initial cards get lock 0.
 */
package com.meizu.mznfcpay.bankcard;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import com.meizu.cardwallet.Constants;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.bankcard.mvp.data.CardActivationNotifier;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.db.CardDao;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.receiver.CardStatusChangedReceiver;

public class CardStatusChangedService extends Service {
    private Looper looper;
    private ServiceHandler handler;
    /**
     * Start id of the message being handled; written and read only on the handler thread.
     */
    private int serviceId;

    @Override
    public void onCreate() {
        Logger.withTag("StatusChangedService").verbose("CardStatusChangedService on create.");

        // A dedicated thread keeps the provider and database work off the main thread.
        HandlerThread thread = new HandlerThread("StatusChangedService", 10);
        thread.start();
        this.looper = thread.getLooper();
        this.handler = new ServiceHandler(this.looper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.withTag("StatusChangedService").info("CardStatusChangedService onStartCommand");
        // The start id travels in arg1 so the handler can release the matching wake lock.
        Message msg = this.handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        this.handler.sendMessage(msg);
        return 2;
    }

    @Override
    public void onDestroy() {
        Logger.info("CardStatusChangedService onDestroy");
        // Quitting the looper ends the handler thread created in onCreate.
        this.looper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.withTag("StatusChangedService").info("CardStatusChangedService onBind");
        return null;
    }

    private void handleOperationFinished(Intent intent) {
        Logger.info("CardStatusChangedService handleOperationFinished");
        Bundle res = intent.getBundleExtra("cardStatus");
        // Each element is cast to a Bundle that carries "cardStatus" and "virtualCardAliasPan".
        Parcelable[] result = res.getParcelableArray("result");
        CardDao cd = new CardDaoImpl(getApplicationContext());
        if (result != null) {
            int count = 0;
            for (Parcelable par : result) {
                Bundle bundle = (Bundle) par;
                String status = bundle.getString("cardStatus");
                // The alias pan is the key used as virtual_card_ref_id in both the delete and the
                // lock updates.
                String refId = bundle.getString("virtualCardAliasPan");
                Logger.withTag("StatusChangedService").info("WipeCardService handleOperationFinished status = " + status + ", virtualRefId = " + refId);
                if (status.equals(Constants.VAL_CARD_STATUS_DELETED)) {
                    // count totals deleted rows only; lock updates are not counted, so two deletes
                    // and one suspend log count = 2.
                    count += MeizuPayApp.getContext().getContentResolver().delete(Provider.cardUri, "virtual_card_ref_id = ?", new String[]{refId});
                    CardActivationNotifier.onCardDeleted(this, refId);
                } else if (status.equals(Constants.VAL_CARD_STATUS_SUSPENDED)) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put("lock", Integer.valueOf(1));
                    cd.updateCard(refId, contentValues);
                } else if (status.equals(Constants.VAL_CARD_STATUS_ACTIVE) || status.equals(Constants.VAL_CARD_STATUS_INITIAL)) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put("lock", Integer.valueOf(0));
                    cd.updateCard(refId, contentValues);
                }
            }
            Logger.withTag("StatusChangedService").info("WipeCardService handleOperationFinished count = " + count);
        }
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            CardStatusChangedService.this.serviceId = msg.arg1;
            Intent intent = (Intent) msg.obj;
            if (intent != null) {
                String action = intent.getAction();
                Logger.withTag("StatusChangedService").info("CardStatusChangedService handleMessage action = " + action + ", mServiceId = " + CardStatusChangedService.this.serviceId);
                if ("com.meizu.mznfcpay.ACTION_CARD_STATUS_CHANGED".equals(action)) {
                    CardStatusChangedService.this.handleOperationFinished(intent);
                }
            }
            // Runs for every message, including ignored ones, so each start id's wake lock is
            // released once.
            CardStatusChangedReceiver.releaseWakeLock(CardStatusChangedService.this, CardStatusChangedService.this.serviceId);
        }
    }
}
