package cardrule;

import android.text.TextUtils;

import com.meizu.mznfcpay.util.DefaultCardManager;

/**
 * Rules on selecting a card: a card needs selecting when it is not the default card already.
 */
public class CardRuleManager {
    private static volatile CardRuleManager instance;

    public static CardRuleManager getInstance() {
        // Double-checked locking; volatile makes the instance fully built before other threads see
        // it.
        if (instance == null) {
            synchronized (CardRuleManager.class) {
                if (instance == null) {
                    instance = new CardRuleManager();
                }
            }
        }
        return instance;
    }

    public boolean needSelectCard(String aid) {
        // Empty aids never need selecting. Case is ignored, and with no default card, any
        // non-empty aid needs selecting.
        return !TextUtils.isEmpty(aid) && !aid.equalsIgnoreCase(DefaultCardManager.getDefaultCardAid());
    }
}
