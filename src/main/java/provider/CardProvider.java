/*
 * A lazily created singleton. The first addListener call that finds an application context
 * registers one content observer on the card table's URI and its descendants. Each change reads
 * every stored card again and sends the same list to all listeners on the main thread. The card
 * reads are static and go straight to CardStore.
 */
package provider;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stored cards as the smart card code reads them, and a watch on the card table: each change
 * of the table is passed to the listeners with the new card list.
 */
public class CardProvider {
    private static volatile CardProvider instance;
    /**
     * Copy-on-write, so notifying listeners while another thread adds one needs no lock and cannot
     * fail mid-loop.
     */
    private final CopyOnWriteArrayList<CardListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Created at most once; only the synchronized addListener sets it.
     */
    private ContentObserver observer;

    public interface CardListener {
        void onCardsUpdated(ArrayList<BaseCardItem> list, boolean nfcChanged, boolean hceChanged);
    }

    public static CardProvider getInstance() {
        if (instance == null) {
            synchronized (CardProvider.class) {
                if (instance == null) {
                    instance = new CardProvider();
                }
            }
        }
        return instance;
    }

    public synchronized void addListener(CardListener listener) {
        if (listener == null) {
            return;
        }
        // A listener already present is not added twice, so it hears each change once.
        listeners.addIfAbsent(listener);
        Context context = MeizuPayApp.getContext();
        // With a null context the listener is kept but no observer is registered; a later
        // addListener call tries again.
        if (observer == null && context != null) {
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    ArrayList<BaseCardItem> cards = getAllCards();
                    for (CardListener l : listeners) {
                        // For changes seen here, nfcChanged is always true and hceChanged always
                        // false.
                        l.onCardsUpdated(cards, true, false);
                    }
                }
            };
            context.getContentResolver().registerContentObserver(Provider.cardUri, true, observer);
        }
    }

    public static BaseCardItem getCard(String aid) {
        return CardStore.getCardByAid(aid);
    }

    public static ArrayList<BaseCardItem> getAllCards() {
        // A new list is returned, so changes to it do not reach CardStore's list.
        return new ArrayList<>(CardStore.getAllCards());
    }

    public static List<BaseCardItem> getCardsByType(int cardType) {
        return CardStore.getCardsByTypes(cardType);
    }
}
