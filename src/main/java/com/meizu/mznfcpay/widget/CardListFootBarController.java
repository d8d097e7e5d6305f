/*
 * Fills and drives the quick-pay card list's foot bar in an activity. init finds the bar in the
 * activity's layout, passes on the stored select listener and builds one tab per entry of three
 * parallel arrays. After that, the bar is moved by card class through an index lookup. Every
 * method that touches the bar does nothing while it is null: before init, or when the layout lacks
 * the view.
 */
package com.meizu.mznfcpay.widget;

import android.app.Activity;
import android.view.View;

import com.meizu.mznfcpay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the card list's foot bar in quick-pay mode: one tab per card class (0 tap-to-pay cards,
 * 1 other cards, 2 pay codes, 3 scan), the tab of the class on show highlighted.
 */
public class CardListFootBarController {

    /**
     * CARD_CLASSES, TITLES and ICONS are parallel: index i describes tab i, so all three must keep
     * the same length and order.
     */
    private static final int[] CARD_CLASSES = {0, 1, 2, 3};
    private static final int[] TITLES = {R.string.card_list_tab_touch_pay, R.string.card_list_tab_cards,
            R.string.card_list_tab_pay_code, R.string.card_list_tab_scan};
    private static final int[] ICONS = {R.drawable.ic_hometab_touchpay, R.drawable.ic_cardtype_entrance,
            R.drawable.ic_hometab_paycode, R.drawable.ic_hometab_scan};

    private final Activity activity;
    private CardListFootBar footBar;
    private CardListFootBar.ItemSelectListener itemSelectListener;

    public CardListFootBarController(Activity activity) {
        this.activity = activity;
    }

    /**
     * The listener can be set before or after init: it is stored for init and also passed on right
     * away if the bar already exists.
     */
    public CardListFootBarController setItemSelectListener(CardListFootBar.ItemSelectListener listener) {
        this.itemSelectListener = listener;
        if (footBar != null) {
            footBar.setItemSelectListener(listener);
        }
        return this;
    }

    public CardListFootBarController init() {
        // This is null when the activity's layout has no such view or its content is not set yet.
        footBar = activity.findViewById(R.id.card_list_foot_bar);
        if (footBar != null) {
            footBar.setItemSelectListener(itemSelectListener);
            footBar.setItems(buildItems());
        }
        return this;
    }

    public void show() {
        if (footBar != null) {
            footBar.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (footBar != null) {
            footBar.setVisibility(View.GONE);
        }
    }

    /** Binds the tabs again, keeping the selected one. */
    public void refresh() {
        if (footBar != null) {
            // The selection is read before the items are replaced and applied again afterwards.
            int selection = footBar.getSelection();
            footBar.setItems(buildItems());
            footBar.selectItem(selection);
        }
    }

    public void highlightCardClass(int cardClass) {
        if (footBar != null) {
            // A class not in CARD_CLASSES maps to -1, which is passed to the bar as is.
            footBar.selectItem(indexOf(cardClass));
        }
    }

    public void selectCardClass(int cardClass) {
        highlightCardClass(cardClass);
    }

    /** The card class of the tab at the position, or -1 for none. */
    public int getCardClassAt(int position) {
        // For example, position 3 gives class 3 (scan), while 4 or -1 gives -1.
        return position >= 0 && position < CARD_CLASSES.length ? CARD_CLASSES[position] : -1;
    }

    private int indexOf(int cardClass) {
        for (int i = 0; i < CARD_CLASSES.length; i++) {
            // Here the classes equal their positions, but the lookup keeps classes and tab order
            // free to differ.
            if (CARD_CLASSES[i] == cardClass) {
                return i;
            }
        }
        return -1;
    }

    private List<CardListFootBar.FootBarItem> buildItems() {
        List<CardListFootBar.FootBarItem> items = new ArrayList<>();
        for (int i = 0; i < CARD_CLASSES.length; i++) {
            // Titles are read from the activity's resources on every build, so refresh shows the
            // strings current at that time.
            items.add(CardListFootBar.FootBarItem.create(CARD_CLASSES[i], activity.getString(TITLES[i]), ICONS[i]));
        }
        return items;
    }
}
