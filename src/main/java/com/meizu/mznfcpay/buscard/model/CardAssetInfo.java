/*
 * Plain mutable bean pairing a card asset guid with an image URL, with a getter and setter per
 * field and a toString that quotes both values and prints null for unset ones.
 */
package com.meizu.mznfcpay.buscard.model;

import androidx.annotation.Keep;

@Keep
public class CardAssetInfo {

    private String guid;

    private String imageUrl;

    public String getGuid() {
        return guid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return "CardAssetInfo{" +
                "guid='" + guid + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
