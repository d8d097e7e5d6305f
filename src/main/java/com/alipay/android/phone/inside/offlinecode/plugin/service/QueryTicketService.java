/*
 * Answers which ticket and seat types a bus card offers. It makes the base flow query detail
 * whenever the stored detail lacks a non-empty availableTicket or availableSeat array. It then
 * maps each entry to a {code, name, desc} object inside a JSON "value". When the answer comes from
 * stored detail, it returns at once and refreshes that detail on a background thread that mutates
 * the same CardData object. When detail was fetched in this call, it saves the card synchronously.
 */
package com.alipay.android.phone.inside.offlinecode.plugin.service;

import android.content.Context;
import android.os.Bundle;

import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;
import com.alipay.android.phone.inside.offlinecode.model.CardData;
import com.alipay.android.phone.inside.offlinecode.rpc.model.ScardCenterRes;
import com.alipay.android.phone.inside.offlinecode.rpc.model.SeatType;
import com.alipay.android.phone.inside.offlinecode.rpc.model.TicketType;
import com.alipay.android.phone.inside.offlinecode.storage.CardDataStorage;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryTicketService extends BusCardDataService {

    @Override
    public boolean needUpdateCardDetail(CardData cardData) {
        JSONObject dataObj = cardData.getJSONCardDetail();
        JSONArray availableTicket = dataObj.optJSONArray("availableTicket");
        JSONArray availableSeat = dataObj.optJSONArray("availableSeat");
        // Both arrays must exist and be non-empty; for example, detail with three tickets and an
        // empty seat array returns true and triggers the query.
        if (availableTicket == null || availableSeat == null || availableSeat.length() <= 0
                || availableTicket.length() <= 0) {
            return true;
        }
        return false;
    }

    @Override
    public Bundle processCardData(Context context, CardData cardData, JSONObject param, boolean isCardDownGrade) throws Exception {
        Bundle result = new Bundle();
        // The code is always success here; a missing or empty array is just left out. For example,
        // one ticket and no seats gives {"availableTicket":[{"code":…,"name":…,"desc":…}]}.
        result.putString("code", CODE_SUCESS);
        JSONObject dataObj = cardData.getJSONCardDetail();
        JSONArray availableTicket = dataObj.optJSONArray("availableTicket");
        JSONArray availableSeat = dataObj.optJSONArray("availableSeat");

        JSONObject resultValueJson = new JSONObject();
        // Parse Ticket type
        if (availableTicket != null && availableTicket.length() > 0) {
            JSONArray ticketTempArray = new JSONArray();
            for (int i = 0; i < availableTicket.length(); i++) {
                // getJSONObject throws for a non-object entry, and that exception propagates out
                // of startForResult.
                TicketType ticketType = TicketType.parse(availableTicket.getJSONObject(i));
                JSONObject ticketTypeObj = new JSONObject();
                ticketTypeObj.put("code", ticketType.ticketTypeCode);
                ticketTypeObj.put("name", ticketType.ticketTypeName);
                ticketTypeObj.put("desc", ticketType.ticketTypeDesc);
                ticketTempArray.put(ticketTypeObj);
            }
            resultValueJson.put("availableTicket", ticketTempArray);
        }
        // Parse Seat type
        if (availableSeat != null && availableSeat.length() > 0) {
            JSONArray seatTempArray = new JSONArray();
            for (int i = 0; i < availableSeat.length(); i++) {
                SeatType seatType = SeatType.parse(availableSeat.getJSONObject(i));
                // Seat entries are written with the same code, name and desc keys as tickets, so
                // callers read both lists the same way.
                JSONObject ticketTypeObj = new JSONObject();
                ticketTypeObj.put("code", seatType.seatClassCode);
                ticketTypeObj.put("name", seatType.seatClassName);
                ticketTypeObj.put("desc", seatType.seatClassDesc);
                seatTempArray.put(ticketTypeObj);
            }
            resultValueJson.put("availableSeat", seatTempArray);
        }
        result.putString("value", resultValueJson.toString());
        // Need update data async
        if (!isCardDownGrade) {
            updateCardDetailAsync(cardData);
        } else {
            // Detail fetched synchronously is persisted here so the next call can use it without a
            // query.
            CardDataStorage.getInstance().saveCardData(context, cardData);
        }
        return result;
    }

    /**
     * Each call starts its own new thread, so two quick calls run two refreshes of the same card.
     */
    private void updateCardDetailAsync(final CardData cardData) {
        final Context context = getContext();
        final BehaviorType behaviorType = BehaviorType.EVENT;
        LoggerFactory.getBehaviorLogger().createBehavior("buscode", behaviorType, "NeedUpdateCardDataAsync");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String cardType = cardData.getCardType();
                    String cardNo = cardData.getCardNo();
                    // This runs after the caller already has its result, so the changes below only
                    // affect stored data and later calls.
                    ScardCenterRes res = mRpcProvider.queryCardDetail(context, cardType, cardNo);
                    if (TextUtils.equals(res.code, "SUCCESS")) {
                        LoggerFactory.getBehaviorLogger().createBehavior("buscode", behaviorType, "UpdateCardDetailAsyncResult").setParam1("success");
                        cardData.cardDetail = res.getResult();
                        // The refreshed detail is saved here, and only on success. Detail fetched
                        // synchronously is saved in processCardData.
                        CardDataStorage.getInstance().saveCardData(context, cardData);
                    } else {
                        LoggerFactory.getBehaviorLogger().createBehavior("buscode", behaviorType, "UpdateCardDetailAsyncResult").setParam1("fail");
                        // Clean card
                        if (res.isCleanCard()) {
                            // A clean-card response clears the stored data and config, even though
                            // this call already returned success.
                            clearCard(context, cardData);
                        }
                    }
                } catch (Throwable t) {
                    // Exceptions are recorded, not rethrown, because nothing waits on this thread.
                    LoggerFactory.getExceptionLogger().addException("buscode", "UpdateCardDetailAsyncEx", t);
                } finally {
                    // Logs are flushed after every outcome, success, failure or exception alike.
                    LoggerFactory.flush();
                }
            }
        }).start();
    }

}
