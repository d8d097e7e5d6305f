/*
 * Stand-in for the Alipay "inside" SDK's RPC model com.alipay.android.phone.inside.offlinecode.rpc.model.SeatType (not served
 * by any registry): one seat class a transit card offers, as the card detail lists it (code, name, description under the
 * keys seatClassCode, seatClassName, seatClassDesc).
 */
package com.alipay.android.phone.inside.offlinecode.rpc.model;

import org.json.JSONObject;

public class SeatType {
    public String seatClassCode;
    public String seatClassName;
    public String seatClassDesc;

    public static SeatType parse(JSONObject jo) {
        SeatType type = new SeatType();
        type.seatClassCode = jo.optString("seatClassCode", "");
        type.seatClassName = jo.optString("seatClassName", "");
        type.seatClassDesc = jo.optString("seatClassDesc", "");
        return type;
    }
}
