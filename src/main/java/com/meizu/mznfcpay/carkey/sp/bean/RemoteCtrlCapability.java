/*
 * Describes one remote-control function of a vehicle: an ability name and command id set by the
 * constructor, plus a function id and a list of seat codes. The function id and seat list have no
 * setters, so only Gson fills them. The static support* helpers take the seat list as a JSON array
 * string, such as the one getSupportSeatJson produces. Each helper parses it and reports whether
 * one seat code from RemoteCtrlCmd.ISeat.Parameters is present.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.mznfcpay.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

@Keep
public class RemoteCtrlCapability {
    private String functionId;
    private ArrayList<String> supportSeat;
    private String abilityName;
    private String commandId;

    public RemoteCtrlCapability(String abilityName, String commandId) {
        this.abilityName = abilityName;
        this.commandId = commandId;
    }

    /**
     * Returns false for a null or empty string, for JSON that parses to null or to an empty list,
     * and when the seat code is absent; otherwise it returns true. Example: with ["1","2"], a
     * check for "2" gives true and a check for "3" gives false. Malformed JSON is not caught, so
     * the exception from Gson reaches the caller.
     */
    private static boolean isSupportSeat(String jsonSeatList, String seat) {
        if (TextUtils.isEmpty(jsonSeatList)) {
            return false;
        }
        List<String> allSeats = (List) new Gson().fromJson(jsonSeatList, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (allSeats == null || allSeats.isEmpty() || !allSeats.contains(seat)) {
            return false;
        }
        return true;
    }

    public static boolean supportCenterCenter(String seatsJson) {
        return isSupportSeat(seatsJson, RemoteCtrlCmd.ISeat.Parameters.seat_center_center);
    }

    public static boolean supportCenterLeft(String seatsJson) {
        // The literal "3" equals seat_center_left in RemoteCtrlCmd.ISeat.Parameters.
        return isSupportSeat(seatsJson, "3");
    }

    public static boolean supportCenterRight(String seatsJson) {
        return isSupportSeat(seatsJson, RemoteCtrlCmd.ISeat.Parameters.seat_center_right);
    }

    public static boolean supportFrontLeft(String seatsJson) {
        return isSupportSeat(seatsJson, RemoteCtrlCmd.ISeat.Parameters.seat_front_left);
    }

    public static boolean supportFrontRight(String seatsJson) {
        return isSupportSeat(seatsJson, RemoteCtrlCmd.ISeat.Parameters.seat_front_right);
    }

    public static boolean supportRearLeft(String seatsJson) {
        return isSupportSeat(seatsJson, RemoteCtrlCmd.ISeat.Parameters.seat_rear_left);
    }

    public static boolean supportRearRight(String seatsJson) {
        return isSupportSeat(seatsJson, RemoteCtrlCmd.ISeat.Parameters.seat_rear_right);
    }

    public String getAbilityName() {
        return this.abilityName;
    }

    public String getCommandId() {
        return this.commandId;
    }

    public String getFunctionId() {
        return this.functionId;
    }

    public ArrayList<String> getSupportSeat() {
        return this.supportSeat;
    }

    public String getSupportSeatJson() {
        return JsonUtil.toJsonWithFormat(this.supportSeat, false);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
