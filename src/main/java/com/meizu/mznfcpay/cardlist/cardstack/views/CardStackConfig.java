package com.meizu.mznfcpay.cardlist.cardstack.views;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Offsets (translationY, px) of the cards of the card stack: where the stack starts, the visible
 * strip of each stacked card, where a selected card goes and where hidden cards go.
 */
public class CardStackConfig {

    /** Cards past this position lie under the last visible one. */
    public static final int MAX_VISIBLE_CARDS = 5;

    private static CardStackConfig sInstance;

    public int stackTopOffset;
    public int stackCardGap;
    public int selectedCardOffset;
    public int hiddenCardOffset;

    private CardStackConfig(DisplayMetrics metrics) {
        stackTopOffset = 0;
        // 64 dp in px. For example, density 3.0 gives 192 px.
        stackCardGap = Math.round(64 * metrics.density);
        selectedCardOffset = 0;
        // One screen height, so a hidden card sits fully below the visible area.
        hiddenCardOffset = metrics.heightPixels;
    }

    public static synchronized CardStackConfig getInstance() {
        if (sInstance == null) {
            // Built once from the system display metrics and kept for the process lifetime. Later
            // metric changes are not seen.
            sInstance = new CardStackConfig(Resources.getSystem().getDisplayMetrics());
        }
        return sInstance;
    }

    /**
     * The stack offset of the card at the given position.
     */
    public int getStackOffset(int position) {
        // With a 192 px gap, position 2 gives 384. Position 7 clamps to 4 and gives 768, the same
        // as position 4.
        return stackTopOffset + Math.min(position, MAX_VISIBLE_CARDS - 1) * stackCardGap;
    }
}
