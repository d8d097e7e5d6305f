package notifier;

import android.os.Handler;
import android.os.Looper;

import com.meizu.mznfcpay.cardlist.CardListInitParams;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands card list params to the page in the foreground (the lock-screen quick-pay page) instead
 * of starting a new one. Listeners are called on the main thread.
 */
public class CardNotifier {

    public interface Listener {
        void onCardListParams(CardListInitParams params);
    }

    /**
     * Copy-on-write: listeners may register or unregister during a delivery without breaking the
     * loop.
     */
    private static final CopyOnWriteArrayList<Listener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void register(Listener listener) {
        // Registering twice still gives one delivery per post.
        LISTENERS.addIfAbsent(listener);
    }

    public static void unregister(Listener listener) {
        LISTENERS.remove(listener);
    }

    public static void post(final CardListInitParams params) {
        // Delivery is always posted, even from the main thread. Listeners present when it runs get
        // it; with none, the params are dropped.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : LISTENERS) {
                    listener.onCardListParams(params);
                }
            }
        });
    }
}
