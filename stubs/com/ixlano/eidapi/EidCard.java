/*
 * Stand-in for the eID SDK's identity-card record (com.ixlano.eidapi.EidCard, the vendor's eID
 * SDK, not served by any registry): the holder's data as read from the eID applet.
 */
package com.ixlano.eidapi;

public class EidCard {
    public String name;
    public String cardNo;
    public String sex;
    public byte[] photo;
    public String nationality;
    public String address;
    public String authority;
    public String startDate;
    public String endDate;
    public String year;
    public String month;
    public String day;

    public String getName() {
        return name;
    }

    public String getCardNo() {
        return cardNo;
    }

    public byte[] getPhotoBytes() {
        return photo;
    }
}
