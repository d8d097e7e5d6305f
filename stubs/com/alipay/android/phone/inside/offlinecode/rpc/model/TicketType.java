/*
 * Stand-in for the Alipay "inside" SDK's RPC model com.alipay.android.phone.inside.offlinecode.rpc.model.TicketType (not served
 * by any registry): one ticket type a transit card offers, as the card detail lists it (code, name, description under the
 * keys ticketTypeCode, ticketTypeName, ticketTypeDesc).
 */
package com.alipay.android.phone.inside.offlinecode.rpc.model;

import org.json.JSONObject;

public class TicketType {
    public String ticketTypeCode;
    public String ticketTypeName;
    public String ticketTypeDesc;

    public static TicketType parse(JSONObject jo) {
        TicketType type = new TicketType();
        type.ticketTypeCode = jo.optString("ticketTypeCode", "");
        type.ticketTypeName = jo.optString("ticketTypeName", "");
        type.ticketTypeDesc = jo.optString("ticketTypeDesc", "");
        return type;
    }
}
