/*
 * Keeps one process-wide connection to the card wallet service. Binding goes through
 * CardWalletService.init with serviceCallback, which stores the connected service and hands it to
 * ServiceCallbackDispatcher. getService binds on the caller's thread and returns whatever service
 * is stored by then. initialize posts the bind to a background HandlerThread instead. destroy
 * schedules a shutdown 5 s later, and any later getService or initialize call cancels it. The
 * public entry points that bind lock INSTANCE, and the two shared fields are read and written
 * under LOCK.
 */
package com.meizu.mznfcpay;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.meizu.cardwallet.CardWalletService;
import com.meizu.cardwallet.ICardWalletService;
import com.meizu.cardwallet.buscard.SnowballApiProxy;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.util.ServiceCallbackDispatcher;
import com.meizu.mznfcpay.util.TmpDefaultCardHelper;

public class WalletServiceHelper {
    private static final byte[] LOCK = new byte[0];
    private static final WalletServiceHelper INSTANCE = new WalletServiceHelper();

    /**
     * The message that runs destroyService on the background thread after the delay.
     */
    private static final int MSG_DESTROY = 1;

    /**
     * Set when a bind starts and kept true after a successful connection. It is cleared when the
     * callback reports a null service or when destroyService runs. initializeAsync reads it so it
     * does not post a second bind.
     */
    private volatile boolean initializing;
    private Handler handler;
    private ICardWalletService walletService;
    /**
     * Time of the last acquireService call that ended with no service, or 0 if that call succeeded
     * or none has failed yet.
     */
    private long lastRetryTime;

    private CardWalletService.CallBack serviceCallback = new CardWalletService.CallBack() {
        @Override
        public void onServiceConnected(CardWalletService cardWalletService) {
            // A null connection clears initializing, so a later initialize() can try to bind
            // again.
            setInitializing(cardWalletService != null);
            setService(cardWalletService);
            if (cardWalletService == null) {
                Logger.withTag("WalletServiceHelper").info("onServiceConnected() service is null");
            } else {
                Logger.withTag("WalletServiceHelper").info("onServiceConnected() get service OK");
                ServiceCallbackDispatcher.getInstance().dispatchService(getWalletService());
            }
        }
    };

    private WalletServiceHelper() {
    }

    private boolean isInitializing() {
        synchronized (LOCK) {
            return initializing;
        }
    }

    private ICardWalletService getWalletService() {
        synchronized (LOCK) {
            return walletService;
        }
    }

    private void setInitializing(boolean value) {
        synchronized (LOCK) {
            initializing = value;
        }
    }

    private void setService(ICardWalletService service) {
        synchronized (LOCK) {
            this.walletService = service;
        }
    }

    public static ICardWalletService getService() {
        // LOCK guards only the fields (the service callback takes it under the SE and wallet
        // service locks); binding is serialized on INSTANCE, so LOCK is always taken last.
        synchronized (INSTANCE) {
            return INSTANCE.acquireService();
        }
    }

    public ICardWalletService acquireService() {
        // Any pending delayed shutdown is cancelled because the caller needs the service now.
        getHandler().removeMessages(MSG_DESTROY);
        if (getWalletService() == null) {
            // a previous attempt left no service behind for too long: tear down and start over
            if (CardWalletService.getInstance() != null && lastRetryTime > 0
                    && System.currentTimeMillis() - lastRetryTime > 1200) {
                Logger.log("getCardWalletService() destroy then re-init...");
                SnowballApiProxy.createInstance(MeizuPayApp.getAppContext());
                CardWalletService.shutdown(serviceCallback, true);
            }
            Logger.log("getCardWalletService() getCardWalletService retry -->");
            // The caller receives only what serviceCallback has stored by the time bindService
            // returns, which may still be null.
            setInitializing(true);
            bindService();
        }
        if (getWalletService() == null) {
            lastRetryTime = System.currentTimeMillis();
        } else {
            lastRetryTime = 0;
        }
        Logger.log("getCardWalletService() service = " + getWalletService());
        return getWalletService();
    }

    public static void initialize() {
        synchronized (INSTANCE) {
            INSTANCE.initializeAsync();
        }
    }

    private void initializeAsync() {
        getHandler().removeMessages(MSG_DESTROY);
        // Skipped when a service is already stored or a bind is already pending, so repeated calls
        // post at most one bind.
        if (getWalletService() == null && !isInitializing()) {
            setInitializing(true);
            Logger.log("initialize()...");
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Logger.log("initialize() run bindService");
                    // Runs on the background thread: the Snowball proxy is created first, then the
                    // bind starts.
                    SnowballApiProxy.createInstance(MeizuPayApp.getAppContext());
                    bindService();
                }
            });
        } else {
            Logger.log("initialize()  getService = " + getWalletService() + ", initState = " + isInitializing());
        }
    }

    private void bindService() {
        if (getWalletService() == null) {
            try {
                // An exception from init is printed and swallowed; the fields are left as they
                // were.
                CardWalletService.init(MeizuPayApp.getAppContext(), serviceCallback, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void destroy() {
        INSTANCE.scheduleDestroy();
    }

    // the service is shut down after a delay unless it is requested again in between
    private void scheduleDestroy() {
        getHandler().removeMessages(MSG_DESTROY);
        // Repeated destroy calls restart the 5000 ms window. For example, a destroy at t followed
        // by getService at t+3000 removes the message, and the connection stays.
        getHandler().sendEmptyMessageDelayed(MSG_DESTROY, 5000);
    }

    private void destroyService() {
        Logger.log("destroy() mCwsCb = " + serviceCallback);
        // The temporary default card is released before the shutdown. Clearing both fields
        // afterwards makes the next acquire or initialize bind from scratch.
        TmpDefaultCardHelper.release();
        CardWalletService.shutdown(serviceCallback, true);
        setInitializing(false);
        setService(null);
    }

    private Handler getHandler() {
        // The background thread is created on first use and is never quit in this class.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("wallet_service_bg");
            thread.start();
            handler = new WalletMessageHandler(thread.getLooper());
        }
        return handler;
    }

    private class WalletMessageHandler extends Handler {

        public WalletMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the background looper; MSG_DESTROY is the only message acted on.
            switch (msg.what) {
                case MSG_DESTROY:
                    destroyService();
                    break;
            }
        }
    }
}
