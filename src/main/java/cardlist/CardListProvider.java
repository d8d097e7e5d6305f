/*
 * Serves the stored cards from CardStore and watches the card table for listeners. The first
 * listener added registers one content observer on the main looper, and removing the last one
 * unregisters it. On each change every listener gets the same freshly read list, with both flags
 * false.
 */
package cardlist;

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
 * The user's opened (stored) cards for card lists, and a watch on the card table that tells the
 * listeners each time the cards change.
 */
public class CardListProvider {
    private static final CardListProvider INSTANCE = new CardListProvider();
    /**
     * Copy-on-write, so onChange iterates a snapshot while listeners change; addIfAbsent keeps a
     * listener from being added twice.
     */
    private final CopyOnWriteArrayList<CardListener> listeners = new CopyOnWriteArrayList<>();
    private ContentObserver observer;

    public interface CardListener {
        void onCardsChanged(ArrayList<BaseCardItem> openedCards, boolean isSyncing, boolean isSettingDefaultCard);
    }

    public static CardListProvider getInstance() {
        return INSTANCE;
    }

    public static ArrayList<BaseCardItem> getOpenedCards() {
        // Returns a new list on every call.
        return new ArrayList<>(CardStore.getAllCards());
    }

    public static List<BaseCardItem> getOpenedCardsByType(int cardType) {
        // Returned as CardStore gives it; no copy is made here.
        return CardStore.getCardsByTypes(cardType);
    }

    public synchronized void addListener(CardListener listener) {
        if (listener == null) {
            return;
        }
        listeners.addIfAbsent(listener);
        Context context = MeizuPayApp.getContext();
        // Without a context no observer is made; a later addListener that has one registers it.
        if (observer == null && context != null) {
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    ArrayList<BaseCardItem> cards = getOpenedCards();
                    for (CardListener l : listeners) {
                        l.onCardsChanged(cards, false, false);
                    }
                }
            };
            // true: changes under child URIs of the card table also trigger onChange.
            context.getContentResolver().registerContentObserver(Provider.cardUri, true, observer);
        }
    }

    public synchronized void removeListener(CardListener listener) {
        listeners.remove(listener);
        Context context = MeizuPayApp.getContext();
        if (listeners.isEmpty() && observer != null && context != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
