package com.meizu.mznfcpay.cardlist.cardstack.views;

import com.meizu.mznfcpay.cardlist.cardstack.item.CardStackItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of the card stack on the swipe page, in stack order; position 0 is the top card.
 */
public class CardStack {

    private final ArrayList<CardStackItem> items = new ArrayList<>();

    public void add(CardStackItem item) {
        items.add(item);
    }

    public CardStackItem get(int position) {
        // Throws IndexOutOfBoundsException outside 0 to getCount() - 1.
        return items.get(position);
    }

    public void set(int position, CardStackItem item) {
        items.set(position, item);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Removes the items from position from (inclusive) to position to (exclusive).
     */
    public void removeRange(int from, int to) {
        // from == to removes nothing. from < 0, to > size or from > to throws
        // IndexOutOfBoundsException.
        items.subList(from, to).clear();
    }

    public void clear() {
        items.clear();
    }

    public List<CardStackItem> getItems() {
        // This returns a copy, so callers cannot change the stack through it.
        return new ArrayList<>(items);
    }

    @Override
    public String toString() {
        return "CardStack{count=" + items.size() + "}";
    }
}
