/*
 * Describes the vehicle control buttons of a car key screen and maps each numeric operate id to a
 * command string, a drawable, a label and a status description. OperateBean carries one button:
 * its id, icon, name, on/off status, type bits, optional nested buttons and a non-parceled extra
 * payload, and it travels between components as a Parcelable. The static helpers of the outer
 * class are the single lookup tables that the bean factories call, so a new operate id needs a
 * case in each table that should know it. Status 1002 means on, 1004 is a busy state for the trunk
 * only, and any other value reads as off.
 */
package com.meizu.mznfcpay.carkey;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;

import java.util.List;
import java.util.stream.Collectors;

import log.Logger2;

public class CarOperateType {

    /**
     * Kept from shrinking because it is parceled and rebuilt by reflection-free CREATOR lookup,
     * and it may form a tree through subOperate.
     */
    @Keep
    public static class OperateBean implements Parcelable {
        /**
         * Not written by writeToParcel, so a bean rebuilt from a Parcel always has this as null.
         */
        private Object extraData;
        private int id;     //按钮唯一标识
        private int icon;
        private String name;
        private int status; //开关状态  1002 ：开  1003：关
        /**
         * Bit flags whose meaning lives with callers; the string forms print it in base 2, so type
         * 5 shows as "101".
         */
        private int type;
        private List<OperateBean> subOperate;

        /**
         * Reads fields in exactly the order writeToParcel writes them (id, icon, name, status,
         * type, list); changing one side without the other shifts every later field.
         */
        public OperateBean(Parcel in) {
            id = in.readInt();
            icon = in.readInt();
            name = in.readString();
            status = in.readInt();
            type = in.readInt();
            // Nested beans are read through the same CREATOR, so a tree of any depth round-trips;
            // a list written as null comes back as null.
            subOperate = in.createTypedArrayList(CREATOR);
        }

        public static final Creator<OperateBean> CREATOR = new Creator<OperateBean>() {
            @Override
            public OperateBean createFromParcel(Parcel in) {
                return new OperateBean(in);
            }

            @Override
            public OperateBean[] newArray(int size) {
                return new OperateBean[size];
            }
        };

        public OperateBean(int id, int icon, String name, int status) {
            this.id = id;
            this.icon = icon;
            this.name = name;
            this.status = status;
        }

        /**
         * Builds the air-conditioning entry named "AC" with icon -1, so no drawable is bound, and
         * attaches tempBean as extraData, which is lost if the bean is parceled.
         */
        public static OperateBean createAC(int status, int blower_value, Object tempBean) {
            OperateBean bean = new OperateBean(status, -1, "AC", blower_value);
            bean.setExtraData(tempBean);
            return bean;
        }

        @Override
        public String toString() {
            if (hasSubOperate()) {
                return name + "-" + status + "-" + (status == 1002 ?"on" :"off") + " =>" + getSubOperate().toString();
            }
            return name + "-" + status + "-" + (status == 1002 ?"on" :"off") + "-" + Integer.toString(type, 2) + (extraData != null ?"-"+extraData :"");
        }

        /**
         * Recurses into children, joining their short forms with commas inside braces; a parent
         * "Seat" of type 6 with children "L" type 1 and "R" type 2 gives "Seat-110{L-1,R-10}".
         */
        public String toShortString() {
            if (hasSubOperate()) {
                return name + "-" + Integer.toString(type, 2) + "{" + getSubOperate().stream().map(operateBean -> operateBean.toShortString()).collect(Collectors.joining(",")) + "}";
            }
            return name + "-" + Integer.toString(type, 2);
        }

        /**
         * Translates a button id into the command key sent for that action; 900 and 901 share one
         * key, and ids with icons or labels but no command here (such as 201 to 204, 604, 705 or
         * 1000) are logged and yield an empty string.
         */
        public static String getCmdId(int btnId) {
            switch (btnId) {
                case 100:
                    return "ac_car_lock";
                case 200:
                    return "ac_window";
                case 300:
                    return "ac_light_horn";
                case 301:
                    return "ac_light";
                case 302:
                    return "ac_horn";
                case 500:
                    return "ac_trunk_lock";
                case 600:
                    return "ac_seat_ventilate";
                case 601:
                    return "ac_seat_ventilate_master";
                case 602:
                    return "ac_seat_ventilate_deputy";
                case 603:
                    return "ac_seat_ventilate_all";
                case 700:
                    return "ac_seat_heat";
                case 701:
                    return "ac_seat_heat_master";
                case 702:
                    return "ac_seat_heat_deputy";
                case 703:
                    return "ac_steering_heat";
                case 704:
                    return "ac_seat_heat_all";
                case 611:
                    return "ac_seat_ventilate_back_left";
                case 612:
                    return "ac_seat_ventilate_back_right";
                case 613:
                    return "ac_seat_ventilate_center_left";
                case 614:
                    return "ac_seat_ventilate_center_center";
                case 615:
                    return "ac_seat_ventilate_center_right";
                case 711:
                    return "ac_seat_heat_back_left";
                case 712:
                    return "ac_seat_heat_back_right";
                case 713:
                    return "ac_seat_heat_center_left";
                case 714:
                    return "ac_seat_heat_center_center";
                case 715:
                    return "ac_seat_heat_center_right";
                case 900:
                case 901:
                    return "ac_conditioner";
                default:
                    Logger2.log("CarOperateType", "getCmdId: unknown operate btnId:" + btnId);
                    return "";
            }
        }

        /**
         * Default status 1003, which every status check treats as off; the icon is the pressed
         * drawable and the label is resolved through the application context.
         */
        public static OperateBean createById(int id) {
            return new OperateBean(id, getIconResource(id), getOperateName(id), 1003);
        }

        /**
         * Identical in result to createByIdAndStatus below.
         */
        public static OperateBean createById(int id, int status) {
            return new OperateBean(id, getIconResource(id), getOperateName(id), status);
        }

        public static OperateBean createByIdAndStatus(int id, int status) {
            return new OperateBean(id, getIconResource(id), getOperateName(id), status);
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Collapses to the two stored values 1002 and 1003, so a busy 1004 state cannot be set
         * this way.
         */
        public void setOpen(boolean open) {
            this.status = open?1002:1003;
        }

        /**
         * An empty list counts as no children, so toString and toShortString fall back to the leaf
         * format for it.
         */
        public boolean hasSubOperate() {
            return subOperate != null && !subOperate.isEmpty();
        }

        public List<OperateBean> getSubOperate() {
            return subOperate;
        }

        public void setSubOperate(List<OperateBean> subOperate) {
            this.subOperate = subOperate;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(icon);
            dest.writeString(name);
            dest.writeInt(status);
            dest.writeInt(type);
            // Writes the list with the same CREATOR type the Parcel constructor reads back,
            // keeping nested beans symmetric.
            dest.writeTypedList(subOperate);
        }

        public int getType() {
            return type;
        }

        /**
         * Returns this so a factory call can be chained, as in createById(id).setType(t).
         */
        public OperateBean setType(int type) {
            this.type = type;
            return this;
        }

        public Object getExtraData() {
            return extraData;
        }

        public void setExtraData(Object extraData) {
            this.extraData = extraData;
        }

        /**
         * Delegates to the static table, so an id absent from it gives an empty string and a log
         * entry.
         */
        public String getCmdId() {
            return getCmdId(this.id);
        }
    }

    /**
     * Picks the on or off drawable from the current status for the few ids that have two states
     * (100, 200, 500, 300/1000, 301, 302); 1000 shares the light and horn drawables with 300, and
     * every other id falls through to the default drawable.
     */
    public static int getIconResourceForStatus(int operateId, int status) {
        switch (operateId) {
            case 100: {
                return status == 1002? R.drawable.vehicle_btn_car_lock_on:R.drawable.vehicle_btn_car_lock;
            }
            case 200: {
                return status == 1002? R.drawable.vehicle_btn_mz_tech_window_on:R.drawable.vehicle_btn_mz_tech_window;
            }
            case 500: {
                // Checked before the on/off test because 1004 would otherwise be shown with the
                // off drawable.
                if (status == 1004) {
                    return R.drawable.vehicle_btn_trunk_busy;
                }
                return status == 1002? R.drawable.vehicle_btn_trunk_on:R.drawable.vehicle_btn_trunk;
            }
            case 300:
            case 1000: {
                return status == 1002? R.drawable.vehicle_btn_light_buzzer_on:R.drawable.vehicle_btn_light_buzzer;
            }
            case 301: {
                return status == 1002? R.drawable.vehicle_btn_seek_on:R.drawable.vehicle_btn_seek;
            }
            case 302: {
                return status == 1002? R.drawable.vehicle_btn_buzzer_on:R.drawable.vehicle_btn_buzzer;
            }
        }
        return R.drawable.vehicle_btn_default;
    }

    /**
     * Returns the pressed drawable used when a bean is created by id; several ids share one
     * drawable (601, 611 and 613 all use the left ventilate icon), and 501 or any unlisted id
     * breaks out to the default drawable.
     */
    public static int getIconResource(int operateId) {
        switch (operateId) {
            case 100: {
                return R.drawable.vehicle_btn_car_lock_pressed;
            }
            case 200: {
                return R.drawable.vehicle_btn_mz_tech_window_pressed;
            }
            case 201: {
                return R.drawable.vehicle_btn_window_all_pressed;
            }
            case 202: {
                return R.drawable.vehicle_btn_mz_tech_window_pressed;
            }
            case 203: {
                return R.drawable.vehicle_btn_window_vent_pressed;
            }
            case 204: {
                return R.drawable.vehicle_btn_window_half_open_pressed;
            }
            case 500: {
                return R.drawable.vehicle_btn_trunk_pressed;
            }
            case 501: {
                break;
            }
            case 300:
            case 1000: {
                return R.drawable.vehicle_btn_light_buzzer_pressed;
            }
            case 603: {
                return R.drawable.vehicle_btn_seat_ventilate_all_pressed;
            }
            case 611: {
                return R.drawable.vehicle_btn_seat_ventilate_left_pressed;
            }
            case 612: {
                return R.drawable.vehicle_btn_seat_ventilate_right_pressed;
            }
            case 613: {
                return R.drawable.vehicle_btn_seat_ventilate_left_pressed;
            }
            case 614: {
                return R.drawable.vehicle_btn_seat_ventilate_all_pressed;
            }
            case 615: {
                return R.drawable.vehicle_btn_seat_ventilate_right_pressed;
            }
            case 600: {
                return R.drawable.vehicle_btn_seat_ventilate_pressed;
            }
            case 601: {
                return R.drawable.vehicle_btn_seat_ventilate_left_pressed;
            }
            case 602: {
                return R.drawable.vehicle_btn_seat_ventilate_right_pressed;
            }
            case 604: {
                return R.drawable.vehicle_btn_seat_ventilate_close_pressed;
            }
            case 711: {
                return R.drawable.vehicle_btn_seat_heat_left_pressed;
            }
            case 712: {
                return R.drawable.vehicle_btn_seat_heat_right_pressed;
            }
            case 713: {
                return R.drawable.vehicle_btn_seat_heat_left_pressed;
            }
            case 714: {
                return R.drawable.vehicle_btn_seat_heat_pressed;
            }
            case 715: {
                return R.drawable.vehicle_btn_seat_heat_right_pressed;
            }
            case 704: {
                return R.drawable.vehicle_btn_seat_heat_all_pressed;
            }
            case 701: {
                return R.drawable.vehicle_btn_seat_heat_left_pressed;
            }
            case 702: {
                return R.drawable.vehicle_btn_seat_heat_right_pressed;
            }
            case 703: {
                return R.drawable.vehicle_btn_steer_wheel_heat_pressed;
            }
            case 705: {
                return R.drawable.vehicle_btn_seat_heat_close_pressed;
            }
            case 700: {
                return R.drawable.vehicle_btn_seat_heat_pressed;
            }
            case 301: {
                return R.drawable.vehicle_btn_seek_pressed;
            }
            case 302: {
                return R.drawable.vehicle_btn_buzzer_pressed;
            }
        }
        return R.drawable.vehicle_btn_default;
    }

    /**
     * Uses the application context with status and airTemperature fixed at 0, so for 601, 602, 701
     * and 702 the label always comes from whichever branch CarKeyUtils.isSeatSwapped picks for (0,
     * 0).
     */
    public static String getOperateName(int operateId) {
        return getOperateNameWithContext(MeizuPayApp.getContext(), operateId, 0, 0);
    }

    /**
     * Returns an empty string when there is no context and "unknown" plus the id for anything
     * unmatched, so 501 gives "unknown501"; 501 and 605 break out of the switch on purpose into
     * that fallback.
     */
    public static String getOperateNameWithContext(Context context, int operateId, int status, int airTemperature) {
        if (context == null) return "";
        switch (operateId) {
            case 100: {
                return context.getString(R.string.vehicle_function_lock);
            }
            case 200: {
                return context.getString(R.string.vehicle_function_window);
            }
            case 201: {
                return context.getString(R.string.vehicle_btn_trunk_open);
            }
            case 202: {
                return context.getString(R.string.vehicle_btn_ac_open);
            }
            case 203: {
                return context.getString(R.string.vehicle_window_vent);
            }
            case 204: {
                return context.getString(R.string.vehicle_window_half_open);
            }
            case 500: {
                return context.getString(R.string.vehicle_function_trunk);
            }
            case 501: {
                break;
            }
            case 1000: {
                return context.getString(R.string.vehicle_btn_light_buzzer_open);
            }
            case 900: {
                return context.getString(R.string.vehicle_function_conditioner);
            }
            case 901: {
                return context.getString(R.string.vehicle_status_airconditioner_start);
            }
            case 603: {
                return context.getString(R.string.vehicle_btn_trunk_open);
            }
            case 611: {
                return context.getString(R.string.vehicle_go_left_to_right_front_seat);
            }
            case 612: {
                return context.getString(R.string.vehicle_go_left_to_right_rear_right_seat);
            }
            case 613: {
                return context.getString(R.string.vehicle_go_right_to_left_front_seat);
            }
            case 614: {
               return context.getString(R.string.vehicle_go_right_to_left_rear_right_seat);
            }
            case 615: {
                return context.getString(R.string.vehicle_go_right_to_left_rear_left_seat);
            }
            case 600: {
                return context.getString(R.string.vehicle_seat_ventilate);
            }
            case 601: {
                // The seat ids 601, 602, 701 and 702 are the only ones whose label depends on
                // status and airTemperature, passed straight to CarKeyUtils.isSeatSwapped to
                // choose between two strings.
                return context.getString(CarKeyUtils.isSeatSwapped(status, airTemperature) ? R.string.vehicle_seat_front_right : R.string.vehicle_status_ac_warn);
            }
            case 602: {
                return context.getString(CarKeyUtils.isSeatSwapped(status, airTemperature) ? R.string.vehicle_seat_front_left : R.string.vehicle_status_ac_close);
            }
            case 701: {
                return context.getString(CarKeyUtils.isSeatSwapped(status, airTemperature) ? R.string.vehicle_seat_front_right : R.string.vehicle_status_ac_warn);
            }
            case 702: {
                return context.getString(CarKeyUtils.isSeatSwapped(status, airTemperature) ? R.string.vehicle_seat_front_left : R.string.vehicle_status_ac_close);
            }
            case 713: {
                return context.getString(R.string.vehicle_go_right_to_left_front_seat);
            }
            case 712: {
                return context.getString(R.string.vehicle_go_left_to_right_rear_right_seat);
            }
            case 711: {
                return context.getString(R.string.vehicle_go_left_to_right_front_seat);
            }
            case 714: {
                return context.getString(R.string.vehicle_go_right_to_left_rear_right_seat);
            }
            case 715: {
                return context.getString(R.string.vehicle_go_right_to_left_rear_left_seat);
            }
            case 703: {
                return context.getString(R.string.vehicle_seat_heat_dhw);
            }
            case 704: {
                return context.getString(R.string.vehicle_btn_trunk_open);
            }
            case 700: {
                return context.getString(R.string.vehicle_seat_heat);
            }
            case 300: {
                return context.getString(R.string.vehicle_btn_light_buzzer_open);
            }
            case 301: {
                return context.getString(R.string.vehicle_btn_light_open);
            }
            case 302: {
                return context.getString(R.string.vehicle_btn_buzzer);
            }
            case 604: {
                return context.getString(R.string.vehicle_btn_ac_open);
            }
            case 605: {
                break;
            }
            case 705: {
                return context.getString(R.string.vehicle_btn_ac_open);
            }
        }
        return "unknown"+operateId;
    }

    /**
     * Unlike the name lookup, a null context is replaced with the application context rather than
     * giving an empty result.
     */
    public static String getOperateDescription(Context context, int operateId, int status) {
        if (context == null) {
            context = MeizuPayApp.getContext();
        }
        String desc =  "";
        if (operateId == 100) {
            String openTitle = context.getString(R.string.vehicle_desc_lock_open);
            // Builds the text by appending the state string to a title, so the result is title
            // plus "locked" or "unlocked" wording with nothing between them.
            desc = openTitle + (status == 1002? context.getString(R.string.vehicle_desc_state_lock_lock):context.getString(R.string.vehicle_desc_state_lock_unlock));
        } else if (operateId == 200) {
            String openTitle = context.getString(R.string.vehicle_function_window);
            desc = openTitle + (status == 1002 ? context.getString(R.string.vehicle_desc_state_window_open) : context.getString(R.string.vehicle_desc_state_lock_unknown));
        } else if (operateId == 500) {
            String openTitle = context.getString(R.string.vehicle_function_trunk);
            // The trunk's busy state 1004 is described with the locked wording; any status other
            // than 1002 gets the unknown state text.
            if (status == 1004) {
                desc = openTitle + context.getString(R.string.vehicle_desc_state_lock_lock);
            } else {
                desc = openTitle + (status == 1002 ? context.getString(R.string.vehicle_desc_state_window_open) : context.getString(R.string.vehicle_desc_state_lock_unknown));
            }
        } else if (operateId == 900) {
            // Only 1002 counts as running; 0, 1003 or any other value gives the unknown
            // air-conditioning text.
            desc = context.getString(status == 1002? R.string.vehicle_desc_state_ac_running:R.string.vehicle_desc_state_ac_unknown);
        } else if (operateId == 901) {
            desc = context.getString(R.string.vehicle_desc_state_ac_starting);
        } else if (operateId == 300) {
            desc = context.getString(R.string.vehicle_status_alarm);
        } else {
            // Every id without its own branch, including the seat and light ids, shares one
            // generic description.
            desc = context.getString(R.string.vehicle_function_default_desc);
        }
        return desc;
    }

}
