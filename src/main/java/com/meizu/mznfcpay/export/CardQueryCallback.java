package com.meizu.mznfcpay.export;

import java.util.ArrayList;

/**
 * Collects what an OpenedCardsQuery finds, per category (bus, door, bank and other cards), and
 * hears whether each category's source (server or SE) could be read, with the failure message.
 */
public abstract class CardQueryCallback {
    /**
     * The lists are final and never cleared here, so one callback serves one query. Reusing it
     * would keep earlier cards.
     */
    public final ArrayList<CardItem> busCards = new ArrayList<>();
    public final ArrayList<CardItem> entranceCards = new ArrayList<>();
    public final ArrayList<CardItem> bankCards = new ArrayList<>();
    public final ArrayList<CardItem> otherCards = new ArrayList<>();

    public abstract void onBusCardsResult(boolean success, String message);

    public abstract void onEntranceCardsResult(boolean success, String message);

    public abstract void onBankCardsResult(boolean success, String message);

    public abstract void onOtherCardsResult(boolean success, String message);
}
