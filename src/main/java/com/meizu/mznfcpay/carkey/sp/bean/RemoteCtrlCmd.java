/*
 * Gathers the command ids, parameter keys and parameter values used to build remote vehicle
 * commands, grouped as nested interfaces of constants. It also holds CommandParameter, the key and
 * value pair that RemoteCtrlReq lists in its request. ICmd supplies the start and stop command
 * words and an empty commandId, which each command interface hides with its own. ISeat.Parameters
 * holds the seat codes and levels shared by the seat commands, whose own Parameters interfaces
 * extend it.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import com.google.gson.annotations.SerializedName;

public class RemoteCtrlCmd {

    @Deprecated
    public interface SteeringHeart extends ICmd {
        public static final String commandId = "ac_steering_heat";

        public interface Parameters extends ISeat.Parameters {
            public static final String key_seat = "seat";
        }
    }

    public interface SeatVentilate extends ICmd {
        public static final String commandId = "ac_seat_ventilate";

        public interface Parameters extends ISeat.Parameters {
            public static final String key_ventilation = "ventilation";
        }
    }

    /**
     * SeatHeat extends ISeat, while SeatVentilate extends ICmd directly; both still reach the
     * shared seat constants through their Parameters interfaces.
     */
    public interface SeatHeat extends ISeat {
        public static final String commandId = "ac_seat_heat";

        public interface Parameters extends ISeat.Parameters {
            public static final String key_heat_pos = "heat";
        }
    }

    public interface ISeat extends ICmd {
        /**
         * Seat codes are decimal strings: 0 is all seats, 1 and 2 are front left and right, and 3
         * to 5 are center left, center and right. 6 and 7 are rear left and right, and 8 is the
         * steering wheel. RemoteCtrlCapability checks these codes against a capability's seat
         * list.
         */
        public interface Parameters {
            public static final String key_duration = "duration";
            public static final String key_level = "level";
            public static final String seat_all = "0";
            public static final String seat_center_center = "4";
            public static final String seat_center_left = "3";
            public static final String seat_center_right = "5";
            public static final String seat_front_left = "1";
            public static final String seat_front_right = "2";
            public static final String seat_rear_left = "6";
            public static final String seat_rear_right = "7";
            public static final String seat_steering = "8";
            public static final String value_level_1 = "1";
            public static final String value_level_2 = "2";
        }
    }

    public interface Conditioner extends ICmd {
        public static final String commandId = "ac_conditioner";

        /**
         * Conditioner keeps its own duration key instead of inheriting the one in ISeat; both are
         * "duration", and createRCETemp uses this one.
         */
        public interface Parameters {
            public static final String key_duration = "duration";
            public static final String key_temp = "temp";
        }
    }

    public interface Trunk extends ICmd {
        public static final String commandId = "ac_trunk_lock";
    }

    public interface Window extends ICmd {
        public static final String commandId = "ac_window";
    }

    public interface LightHorn extends ICmd {
        public static final String commandId = "ac_light_horn";

        /**
         * Values for the "rhl" key are 1 for horn, 2 for light and 3 for both. createRHL sends the
         * number it is given as a string.
         */
        public interface Parameters {
            public static final String key = "rhl";
            public static final String value_horn = "1";
            public static final String value_light = "2";
            public static final String value_light_horn = "3";
        }
    }

    public interface Lock extends ICmd {
        public static final String commandId = "ac_car_lock";
    }

    public interface ICmd {
        public static final String command_start = "start";
        public static final String command_stop = "stop";
        /**
         * Interfaces that declare their own commandId hide this empty one; Trunk.commandId, for
         * example, resolves to "ac_trunk_lock".
         */
        public static final String commandId = "";
    }

    /**
     * Key and value are both strings, so numbers such as durations go in as text; Gson writes them
     * as "key" and "value".
     */
    public static class CommandParameter {
        @SerializedName("key")
        private String key;
        @SerializedName("value")
        private String value;

        public CommandParameter(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return this.key;
        }

        public String getValue() {
            return this.value;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
