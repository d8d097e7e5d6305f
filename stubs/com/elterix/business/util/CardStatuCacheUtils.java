// Stand-in for the transit-card SDK's com.elterix.business.util.CardStatuCacheUtils (outside code). The SDK
// keeps the last card-status reply of its issuer server here; that server does not exist in this build, so
// no status is ever cached and the cache reads empty.
package com.elterix.business.util;

import android.content.Context;

public class CardStatuCacheUtils {
    private static final CardStatuCacheUtils INSTANCE = new CardStatuCacheUtils();

    private CardStatuCacheUtils() {
    }

    public static CardStatuCacheUtils getInstance() {
        return INSTANCE;
    }

    /** The cached card-status JSON, "" when none is cached. */
    public String getCardCacheByString(Context context) {
        return "";
    }
}
