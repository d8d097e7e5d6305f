/*
 * A builder-style Parcelable that carries the card list's opening state between screens. Setters
 * return this so calls can be chained, and withIntent overlays what an incoming intent carries.
 * The Parcel constructor and writeToParcel must read and write the fields in the same order.
 */
package com.meizu.mznfcpay.cardlist;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the card list page opens: the card class to show, the quick pay mode and the card to put on
 * top. Travels in intents as the "card_list_init_params" extra.
 */
public class CardListInitParams implements Parcelable {

    public static final String EXTRA_KEY = "card_list_init_params";

    /**
     * -1 means no class was chosen. withIntent keeps -1 when neither the bundled params nor the
     * card_class extra name one.
     */
    public int cardClass = -1;
    public int quickPayMode;
    /**
     * -1 means no target card.
     */
    public int targetCard = -1;
    public String targetCardRefId;
    // Whether leaving the card list goes back to the home page.
    public boolean backHome;
    // The intent the params were taken from, so the page can still act on it.
    public Intent intent;
    // The card (its instance AID) to open the card list on, as a deep link names it.
    public String instAid;
    // How the card list shows the cards (1: the quick pay page).
    public int displayMode;
    // The swipe page's work mode (5: the eID page).
    public int workMode;

    public static CardListInitParams create() {
        return new CardListInitParams();
    }

    public CardListInitParams setQuickPayMode(int quickPayMode) {
        this.quickPayMode = quickPayMode;
        return this;
    }

    public CardListInitParams setCardClass(int cardClass) {
        this.cardClass = cardClass;
        return this;
    }

    public CardListInitParams setInstAid(String instAid) {
        this.instAid = instAid;
        return this;
    }

    public CardListInitParams setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        return this;
    }

    /** The card (its virtual card ref id) to put on top. */
    public CardListInitParams setCardRefId(String cardRefId) {
        this.targetCardRefId = cardRefId;
        return this;
    }

    public CardListInitParams setTargetCard(int targetCard) {
        this.targetCard = targetCard;
        return this;
    }

    /**
     * Takes the params the intent carries (its "card_list_init_params" extra, then the
     * "card_class" and "target_card" extras) and keeps the intent itself.
     */
    public CardListInitParams withIntent(Intent intent) {
        // The intent is stored even when null, which replaces any intent kept before.
        this.intent = intent;
        if (intent == null) {
            return this;
        }
        CardListInitParams other = intent.getParcelableExtra(EXTRA_KEY);
        // When the extra is present, every field except intent is replaced, including values set
        // through the setters. Comparing with this skips copying when the extra is this very
        // object.
        if (other != null && other != this) {
            cardClass = other.cardClass;
            quickPayMode = other.quickPayMode;
            targetCard = other.targetCard;
            targetCardRefId = other.targetCardRefId;
            backHome = other.backHome;
            instAid = other.instAid;
            displayMode = other.displayMode;
            workMode = other.workMode;
        }
        // The plain extras win over the bundled params. For example, params with cardClass 2 and
        // an intent carrying card_class 5 give 5. A missing extra keeps the current value.
        cardClass = intent.getIntExtra("card_class", cardClass);
        targetCard = intent.getIntExtra("target_card", targetCard);
        return this;
    }

    public CardListInitParams() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side alone
     * shifts every later field.
     */
    protected CardListInitParams(Parcel in) {
        cardClass = in.readInt();
        quickPayMode = in.readInt();
        targetCard = in.readInt();
        targetCardRefId = in.readString();
        // The boolean travels as an int, 1 or 0, matching writeInt on the write side.
        backHome = in.readInt() != 0;
        intent = in.readParcelable(Intent.class.getClassLoader());
        instAid = in.readString();
        displayMode = in.readInt();
        workMode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cardClass);
        dest.writeInt(quickPayMode);
        dest.writeInt(targetCard);
        dest.writeString(targetCardRefId);
        dest.writeInt(backHome ? 1 : 0);
        // A null intent is written as a null marker, and readParcelable turns it back into null.
        dest.writeParcelable(intent, flags);
        dest.writeString(instAid);
        dest.writeInt(displayMode);
        dest.writeInt(workMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardListInitParams> CREATOR = new Creator<CardListInitParams>() {
        @Override
        public CardListInitParams createFromParcel(Parcel in) {
            return new CardListInitParams(in);
        }

        @Override
        public CardListInitParams[] newArray(int size) {
            return new CardListInitParams[size];
        }
    };

    @Override
    public String toString() {
        // Prints only the first four fields; backHome, intent, instAid, displayMode and workMode
        // are left out.
        return "CardListInitParams{cardClass=" + cardClass + ", quickPayMode=" + quickPayMode
                + ", targetCard=" + targetCard + ", targetCardRefId=" + targetCardRefId + "}";
    }
}
