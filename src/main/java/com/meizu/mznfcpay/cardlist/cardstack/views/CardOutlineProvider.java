package com.meizu.mznfcpay.cardlist.cardstack.views;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounded-rectangle outline of a card view, so the card is clipped to round corners and casts a
 * shadow of the same shape.
 */
public class CardOutlineProvider extends ViewOutlineProvider {

    private final View view;
    private final int radius;

    public CardOutlineProvider(View view, int radius) {
        this.view = view;
        this.radius = radius;
    }

    @Override
    public void getOutline(View v, Outline outline) {
        // The bounds come from the view given at construction, not from v. They are read on every
        // call, so the outline follows size changes.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
