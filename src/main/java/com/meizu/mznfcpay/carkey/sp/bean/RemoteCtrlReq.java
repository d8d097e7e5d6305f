/*
 * Builds the request that sends one remote command to a vehicle. Each static create method starts
 * from the brand, OEM id and VIN given to the constructor. It then sets a command id, a command
 * word of "start" or "stop", and a list of key and value parameters built from RemoteCtrlCmd
 * constants. Gson writes every field under its annotated name, so toString yields the JSON body.
 * Fields a factory leaves null are omitted, because Gson skips nulls by default.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RemoteCtrlReq extends IDckReq {
    @SerializedName("command")
    private String command;
    @SerializedName("commandId")
    private String commandId;
    @SerializedName("commandParameters")
    private List<RemoteCtrlCmd.CommandParameter> commandParameters;
    @SerializedName("vehicleBrand")
    private String vehicleBrand;
    @SerializedName("vehicleOemId")
    private String vehicleOemId;
    @SerializedName("vin")
    private String vin;

    /**
     * The constructor sets only the vehicle fields; command, commandId and commandParameters stay
     * null until a factory or a setter fills them.
     */
    public RemoteCtrlReq(String vehicleBrand, String vehicleOemId, String vin) {
        this.vehicleBrand = vehicleBrand;
        this.vehicleOemId = vehicleOemId;
        this.vin = vin;
    }

    /**
     * Sends "ac_car_lock" with an empty, non-null parameter list, so the JSON carries an empty
     * array; start picks "start", otherwise "stop".
     */
    public static RemoteCtrlReq createLock(String brand, String oemId, String vin, boolean start) {
        RemoteCtrlReq req = new RemoteCtrlReq(brand, oemId, vin);
        ArrayList<RemoteCtrlCmd.CommandParameter> parameters = new ArrayList<>();
        req.commandId = "ac_car_lock";
        req.command = start ? "start" : RemoteCtrlCmd.ICmd.command_stop;
        req.setCommandParameters(parameters);
        return req;
    }

    /**
     * Parameters are added only when starting: temperature, a duration of "18", "conditioner" set
     * to "1" and level "2". For a stop, commandParameters stays null and is left out of the JSON.
     * Example: start with temp "22" gives four pairs, with "temp" first.
     */
    public static RemoteCtrlReq createRCETemp(String brand, String oemId, String vin, boolean start, String temp) {
        RemoteCtrlReq req = new RemoteCtrlReq(brand, oemId, vin);
        req.commandId = "ac_conditioner";
        req.command = start ? "start" : RemoteCtrlCmd.ICmd.command_stop;
        if (start) {
            ArrayList<RemoteCtrlCmd.CommandParameter> parameters = new ArrayList<>();
            parameters.add(new RemoteCtrlCmd.CommandParameter(RemoteCtrlCmd.Conditioner.Parameters.key_temp, temp));
            parameters.add(new RemoteCtrlCmd.CommandParameter(RemoteCtrlCmd.Conditioner.Parameters.key_duration, "18"));
            parameters.add(new RemoteCtrlCmd.CommandParameter("conditioner", "1"));
            parameters.add(new RemoteCtrlCmd.CommandParameter(RemoteCtrlCmd.ISeat.Parameters.key_level, RemoteCtrlCmd.ISeat.Parameters.value_level_2));
            req.setCommandParameters(parameters);
        }
        return req;
    }

    /**
     * Uses "rc_engine", a command id not declared in RemoteCtrlCmd. Starting sends operation "1",
     * engStrtType "1" and duration "600"; stopping sends only engStrtType "1".
     */
    public static RemoteCtrlReq createRES(String brand, String oemId, String vin, boolean start) {
        RemoteCtrlReq req = new RemoteCtrlReq(brand, oemId, vin);
        req.commandId = "rc_engine";
        ArrayList<RemoteCtrlCmd.CommandParameter> parameters = new ArrayList<>();
        if (start) {
            req.command = "start";
            parameters.add(new RemoteCtrlCmd.CommandParameter("operation", "1"));
            parameters.add(new RemoteCtrlCmd.CommandParameter("engStrtType", "1"));
            parameters.add(new RemoteCtrlCmd.CommandParameter("duration", "600"));
        } else {
            req.command = RemoteCtrlCmd.ICmd.command_stop;
            parameters.add(new RemoteCtrlCmd.CommandParameter("engStrtType", "1"));
        }
        req.setCommandParameters(parameters);
        return req;
    }

    /**
     * No command word is set, so command stays null and is omitted from the JSON. rhlValue is
     * turned into text as is; with the LightHorn values, 3 gives "rhl" = "3" for light and horn
     * together.
     */
    public static RemoteCtrlReq createRHL(String brand, String oemId, String vin, int rhlValue) {
        RemoteCtrlReq req = new RemoteCtrlReq(brand, oemId, vin);
        req.commandId = "ac_light_horn";
        ArrayList<RemoteCtrlCmd.CommandParameter> parameters = new ArrayList<>();
        parameters.add(new RemoteCtrlCmd.CommandParameter("rhl", "" + rhlValue));
        req.setCommandParameters(parameters);
        return req;
    }

    /**
     * Sends level "2", duration "18" and the seat code under "heat" for both start and stop; only
     * the command word changes. The "" + seat concatenation turns a null seat into the text
     * "null".
     */
    public static RemoteCtrlReq createSeatsHeat(String brand, String oemId, String vin, boolean start, String seat) {
        RemoteCtrlReq req = new RemoteCtrlReq(brand, oemId, vin);
        req.commandId = "ac_seat_heat";
        ArrayList<RemoteCtrlCmd.CommandParameter> parameters = new ArrayList<>();
        req.command = start ? "start" : RemoteCtrlCmd.ICmd.command_stop;
        parameters.add(new RemoteCtrlCmd.CommandParameter(RemoteCtrlCmd.ISeat.Parameters.key_level, RemoteCtrlCmd.ISeat.Parameters.value_level_2));
        parameters.add(new RemoteCtrlCmd.CommandParameter(RemoteCtrlCmd.ISeat.Parameters.key_duration, "18"));
        parameters.add(new RemoteCtrlCmd.CommandParameter(RemoteCtrlCmd.SeatHeat.Parameters.key_heat_pos, "" + seat));
        req.setCommandParameters(parameters);
        return req;
    }

    /**
     * Sends the same three parameters as createSeatsHeat, but puts the seat code under
     * "ventilation" instead of "heat".
     */
    public static RemoteCtrlReq createSeatsVent(String brand, String oemId, String vin, boolean start, String seat) {
        RemoteCtrlReq req = new RemoteCtrlReq(brand, oemId, vin);
        req.commandId = "ac_seat_ventilate";
        ArrayList<RemoteCtrlCmd.CommandParameter> parameters = new ArrayList<>();
        req.command = start ? "start" : RemoteCtrlCmd.ICmd.command_stop;
        parameters.add(new RemoteCtrlCmd.CommandParameter(RemoteCtrlCmd.ISeat.Parameters.key_level, RemoteCtrlCmd.ISeat.Parameters.value_level_2));
        parameters.add(new RemoteCtrlCmd.CommandParameter(RemoteCtrlCmd.ISeat.Parameters.key_duration, "18"));
        parameters.add(new RemoteCtrlCmd.CommandParameter(RemoteCtrlCmd.SeatVentilate.Parameters.key_ventilation, "" + seat));
        req.setCommandParameters(parameters);
        return req;
    }

    /**
     * Only this factory takes its command id from a constant, Trunk.commandId, rather than a
     * literal; the parameter list is empty.
     */
    public static RemoteCtrlReq createTrunk(String brand, String oemId, String vin, boolean start) {
        RemoteCtrlReq req = new RemoteCtrlReq(brand, oemId, vin);
        ArrayList<RemoteCtrlCmd.CommandParameter> parameters = new ArrayList<>();
        req.commandId = RemoteCtrlCmd.Trunk.commandId;
        req.command = start ? "start" : RemoteCtrlCmd.ICmd.command_stop;
        req.setCommandParameters(parameters);
        return req;
    }

    /**
     * Unlike createLock and createTrunk, this factory never sets a parameter list.
     * commandParameters stays null and is left out of the JSON rather than sent as an empty array.
     */
    public static RemoteCtrlReq createWindow(String brand, String oemId, String vin, boolean start) {
        RemoteCtrlReq req = new RemoteCtrlReq(brand, oemId, vin);
        req.commandId = "ac_window";
        req.command = start ? "start" : RemoteCtrlCmd.ICmd.command_stop;
        return req;
    }

    /**
     * Uses "rc_window_2". On start, target and pos go in as decimal text, so target 1 and pos 50
     * give the pairs "target"="1" and "pos"="50". On stop the list is empty but still set, so an
     * empty array is sent.
     */
    public static RemoteCtrlReq createWindow2(String brand, String oemId, String vin, boolean start, int target, int pos) {
        RemoteCtrlReq req = new RemoteCtrlReq(brand, oemId, vin);
        req.commandId = "rc_window_2";
        ArrayList<RemoteCtrlCmd.CommandParameter> parameters = new ArrayList<>();
        if (start) {
            req.command = "start";
            parameters.add(new RemoteCtrlCmd.CommandParameter("target", "" + target));
            parameters.add(new RemoteCtrlCmd.CommandParameter("pos", "" + pos));
        } else {
            req.command = RemoteCtrlCmd.ICmd.command_stop;
        }
        req.setCommandParameters(parameters);
        return req;
    }

    public String getCommand() {
        return this.command;
    }

    public String getCommandId() {
        return this.commandId;
    }

    public List<RemoteCtrlCmd.CommandParameter> getCommandParameters() {
        return this.commandParameters;
    }

    public String getVehicleBrand() {
        return this.vehicleBrand;
    }

    public String getVehicleOemId() {
        return this.vehicleOemId;
    }

    public String getVin() {
        return this.vin;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    public void setCommandParameters(List<RemoteCtrlCmd.CommandParameter> commandParameters) {
        this.commandParameters = commandParameters;
    }

    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public void setVehicleOemId(String vehicleOemId) {
        this.vehicleOemId = vehicleOemId;
    }

    /**
     * Returns this so calls can be chained, unlike the other setters, which return void.
     */
    public RemoteCtrlReq setVin(String vin) {
        this.vin = vin;
        return this;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
