/*
 * Holds the ad configuration for banners and payment-page ads, either parsed or built locally as a
 * fallback. Item carries one ad's text, image and action URI, and reads card class and card type
 * from that URI's query. The static change checks compare a previous and a current model list by
 * list. The payment helpers treat the first payment item as the text ad and the second as the
 * image ad.
 */
package com.meizu.mznfcpay.homepage.model;

import android.content.Context;
import android.net.Uri;
import androidx.annotation.Keep;
import android.text.TextUtils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.util.ListUtils;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardUtil;

import java.util.ArrayList;

@Keep
public class AdConfigModel extends BaseConfigModel{
    @Keep
    public static class Item{
        public String text;
        public String image;
        public String action;
        public boolean localFake;

        public Item(String text, String image, String action, boolean localFake) {
            this.text = text;
            this.image = image;
            this.action = action;
            this.localFake = localFake;
        }

        /**
         * Reads the card_class query value of action. Missing, empty or non-digit values give -1,
         * and a minus sign fails isDigitsOnly. For example, '...?card_type=4' has no card_class
         * and returns -1. A digit string beyond int range makes parseInt throw.
         */
        public int getCardClass(){
            if (action != null) {
                Uri uri = Uri.parse(action);
                String cardClassStr = uri.getQueryParameter("card_class");
                if (cardClassStr != null && cardClassStr.length() > 0 && TextUtils.isDigitsOnly(cardClassStr)) {
                    return Integer.parseInt(cardClassStr);
                }
            }
            return -1;
        }

        /**
         * Applies the same parsing to card_type: '...?card_type=1' returns 1.
         */
        public int getCardType(){
            if (action != null) {
                Uri uri = Uri.parse(action);
                String intStr = uri.getQueryParameter("card_type");
                if (intStr != null && intStr.length() > 0 && TextUtils.isDigitsOnly(intStr)) {
                    return Integer.parseInt(intStr);
                }
            }
            return -1;
        }

        @Override
        public boolean equals(Object o) {
            // Equality uses text, image and action only, so a localFake item equals a server item
            // with the same content.
            if (o instanceof  Item){
                Item other =  (Item)o;
                return TextUtils.equals(this.text, other.text)
                    && TextUtils.equals(this.image, other.image)
                    && TextUtils.equals(this.action, other.action);
            }
            return false;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "text='" + text + '\'' +
                    ", image='" + image + '\'' +
                    ", action='" + action + '\'' +
                    '}';
        }
    }

    /**
     * Defaults to 4 unless the parsed data overwrites it.
     */
    public int interval = 4;
    public ArrayList<Item> banner;
    public ArrayList<Item> payment;


    /**
     * Returns true when banners appear (prev absent or empty, curr non-empty) or disappear (prev
     * non-empty, curr absent or empty, which falls through to the initial true). Returns false
     * when both are empty or they hold the same elements per ListUtils.hasSameElements. A non-null
     * prev is dereferenced for its banner list without a null check.
     */
    public static boolean isBannerChange(AdConfigModel prev, AdConfigModel curr){
        boolean isChange = true;
        if ((prev == null || prev.banner.isEmpty()) && (curr != null && curr.banner != null && !curr.banner.isEmpty())) {
            isChange = true;
        } else if ((curr == null || curr.banner == null || curr.banner.isEmpty()) && (prev == null || prev.banner.isEmpty())) {
            isChange = false;
        } else if (!(prev == null || prev.banner.isEmpty()) && !(curr == null || curr.banner == null || curr.banner.isEmpty())) {
            if (ListUtils.hasSameElements(prev.banner, curr.banner)) {
                isChange = false;
            } else {
                isChange = true;
            }
        }
        return isChange;
    }

    /**
     * Applies the same decision as isBannerChange to the payment lists.
     */
    public static boolean isPaymentAdChange(AdConfigModel prev, AdConfigModel curr){
        boolean isChange = true;
        if ((prev == null || prev.payment.isEmpty()) && (curr != null && curr.payment != null && !curr.payment.isEmpty())) {
            isChange = true;
        } else if ((curr == null || curr.payment == null || curr.payment.isEmpty()) && (prev == null || prev.payment.isEmpty())) {
            isChange = false;
        } else if (!(prev == null || prev.payment.isEmpty()) && !(curr == null || curr.payment == null || curr.payment.isEmpty())) {
            if (ListUtils.hasSameElements(prev.payment, curr.payment)) {
                isChange = false;
            } else {
                isChange = true;
            }
        }
        return isChange;
    }


    /**
     * Fills banner only when NfcUtils.hasUnionpaySeAid is true. The entrance-card item comes first
     * when supported, then the card_type=1 item, and all are marked localFake. The payment list
     * stays empty but non-null.
     */
    public static AdConfigModel getLocalConfigModel() {
        Context context = MeizuPayApp.getContext();
        AdConfigModel defaultConfig = new AdConfigModel();
        defaultConfig.payment = new ArrayList<Item>();

        defaultConfig.banner = new ArrayList<Item>();
        if (NfcUtils.hasUnionpaySeAid(context)) {
            // image holds a local resource id
            if(EntranceCardUtil.isEntranceCardSupported()) {
                defaultConfig.banner.add(new Item("", "2130903078",
                        "activity://com.meizu.mznfcpay.cardlist.ManageCardsActivity?card_type=4", true));
            }
            defaultConfig.banner.add(new Item("", "2130903077",
                    "activity://com.meizu.mznfcpay.cardlist.ManageCardsActivity?card_type=1", true));
        }
        return defaultConfig;
    }

    /**
     * Index 0 of payment is the text ad; it counts only when both text and action are set.
     */
    public boolean hasPaymentTextAd(){
        if(!ListUtils.isNullOrEmpty(payment)){
            Item item = payment.get(0);
            if(item != null){
                return !TextUtils.isEmpty(item.text) && !TextUtils.isEmpty(item.action);
            }
        }
        return false;
    }

    public Item getPaymentTextAdInfo(){
        if(!ListUtils.isNullOrEmpty(payment)){
            return payment.get(0);
        }
        return null;
    }

    /**
     * Index 1 is the image ad, so at least two payment items are needed; it counts only when both
     * image and action are set.
     */
    public boolean hasPaymentImgAd(){
        if(payment != null && payment.size() > 1) {
            Item item = payment.get(1);
            if (item == null || item == null) {
                return false;
            }
            return !TextUtils.isEmpty(item.image) && !TextUtils.isEmpty(item.action);
        }
        return false;
    }

    public Item getPaymentImgAdInfo(){
        if(payment != null && payment.size() > 1) {
            return payment.get(1);
        }
        return null;
    }

    @Override
    public String toString() {
        return "AdConfigModel{" +
                "interval=" + interval+
                ", banner=" + banner +
                ", payment=" + payment +
                '}';
    }
}
