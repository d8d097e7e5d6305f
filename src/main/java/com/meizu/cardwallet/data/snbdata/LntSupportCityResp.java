/*
 * Holds one recommended city plus a list of available cities, both as LntSupportCity values.
 */
package com.meizu.cardwallet.data.snbdata;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class LntSupportCityResp {
    private LntSupportCity recommended_city;
    private ArrayList<LntSupportCity> available_city;

    public LntSupportCity getRecommended_city() {
        return recommended_city;
    }

    public void setRecommended_city(LntSupportCity recommended_city) {
        this.recommended_city = recommended_city;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public ArrayList<LntSupportCity> getAvailable_city() {
        return available_city;
    }

    public void setAvailable_city(ArrayList<LntSupportCity> available_city) {
        this.available_city = available_city;
    }
}
