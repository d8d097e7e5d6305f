/*
 * Holds one application identifier entry: its aid string, an integer category and a description,
 * all kept from code shrinking by @Keep and filled through setters.
 */
package com.meizu.business.bean;

import androidx.annotation.Keep;

@Keep
public class AidInfo {

    /**
     * The category field below is a plain int, so these constants are not tied to it by the type
     * system.
     */
    public enum AID_CATEGORY {
        IGNORED_AIDS, BUS_CARD_AIDS;
    }

    @Keep
    private String aid;
    @Keep
    private int aidCategory;
    @Keep
    private String description;

    public AidInfo() {

    }

    @Keep
    public void setAid(String aid) {
        this.aid = aid;
    }

    @Keep
    public String getAid() {
        return aid;
    }

    @Keep
    public void setAidCategory(int category) {
        this.aidCategory = category;
    }

    @Keep
    public int getAidCategory() {
        return aidCategory;
    }

    /**
     * The accessor pair is named aid_description while the field is description, so bean-style
     * property access sees aid_description.
     */
    @Keep
    public void setAid_description(String description) {
        this.description = description;
    }

    @Keep
    public String getAid_description() {
        return description;
    }

}
