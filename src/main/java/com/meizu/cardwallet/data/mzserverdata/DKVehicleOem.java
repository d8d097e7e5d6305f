/*
 * Describes one vehicle OEM as parsed data: its identity, display fields, an OAuth2 URL and a tree
 * of brands. Each brand has models, and each model has ability configs. Lookups walk down this
 * tree by linear search and return the first match, or null when the list or the match is missing.
 * Ability configs name remote commands by commandId and may hold sub-abilities. Their open types
 * are a hex bitmask string that the support methods decode on every call. Brand ids are kept as
 * hex strings, and int overloads convert between that form and numbers.
 */
package com.meizu.cardwallet.data.mzserverdata;

import android.text.TextUtils;

import com.meizu.mznfcpay.common.util.ArrayUtils;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.NumberUtils;
import com.meizu.mznfcpay.common.util.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

public class DKVehicleOem {
    public String vehicleOem;
    public String vehicleOemId;
    public String vehicleOemDisplayName;
    public String vehicleOemLogo;
    /**
     * Null when the reply had no brands; each brand lookup below guards for that.
     */
    public Brand[] brandList;

    public String oauth2Url;

    public DKVehicleOem() {

    }

    public DKVehicleOem(String vehicleOem, String vehicleOemId) {
        this.vehicleOem = vehicleOem;
        this.vehicleOemId = vehicleOemId;
    }

    /**
     * Formats the number as at least four lowercase hex digits with zero padding, then matches it
     * as a string. For example, 26 becomes "001a" and 0x12345 becomes "12345".
     */
    public Brand getBrand(int brandId){
        return getBrand(String.format("%04x", brandId));
    }

    public Brand getBrand(String brandId) {
        if(brandList == null){
            return null;
        }

        // Stops at the first brand that StringUtils.isSame reports equal, so duplicate ids resolve
        // to the earliest entry.
        for (Brand brand : brandList) {
            if (StringUtils.isSame(brandId, brand.brandId)) {
                return brand;
            }
        }
        return null;
    }

    public Brand getBrandByName(String brandName) {
        if(brandList == null){
            return null;
        }

        // Same first-match scan as getBrand, keyed on brandName instead of brandId.
        for (Brand brand : brandList) {
            if (StringUtils.isSame(brandName, brand.brandName)) {
                return brand;
            }
        }
        return null;
    }

    public boolean isValid() {
        // Valid only with a non-empty vehicleOemId and a brand list that ArrayUtils.size counts as
        // non-empty. The fields inside the brands are not checked.
        return !TextUtils.isEmpty(vehicleOemId) && ArrayUtils.size(brandList) > 0;
    }

    public static class Brand {
        public int id;
        public String brand;
        public String brandId;
        public String brandIcon;
        public String brandLogo;
        public String brandDisplayName;
        public String brandName;
        public String vehicleOem;
        public String vehicleOemId;
        public String faqUrl;
        public String faqTitle;
        public String addCardDesc;
        public int serverEnable;
        public int needHide;

        public Brand() {
        }

        public Brand(String vehicleOem, String vehicleOemId, String brand, String brandId, String protocolType, String brandName) {
            this.brand = brand;
            this.brandId = brandId;
            this.protocolType = protocolType;
            this.brandName = brandName;
        }

        public String protocolType;
        public Model[] vehicleModelsList;

        /**
         * Reads brandId with radix 16 and fallback 0 through NumberUtils, the counterpart of the
         * %04x form used by getBrand(int).
         */
        public int getBrandId(){
            return NumberUtils.parseIntOrDefaultRadix(brandId, 16, 0);
        }

        /**
         * Linear scan over vehicleModelsList, matching with StringUtils.isSameModel; returns null
         * for a null list or no match.
         */
        public Model getModel(String modelId) {
            if(vehicleModelsList == null){
                return null;
            }

            for (Model model : vehicleModelsList) {
                if (StringUtils.isSameModel(modelId, model.modelId)) {
                    return model;
                }
            }
            return null;
        }

        public static class Model {
            public int id;
            public String modelId;
            public String modelName;
            public String modelIcon;
            public String modelLogo;
            public String protocolType;
            public AuthServer authServer;
            public AbilityConfig[] abilityConfig;
            public int serverEnable;
            public int needHide;
        }

        public static class AuthServer {
            public boolean sceneAssistant;
            public boolean voiceControl;
            public boolean findCar;
            public boolean otaUpgrade;
        }

        public static class AbilityConfig {
            public int id;
            public String type;
            public String commandId;
            public AbilityConfig[] subAbility;

            public AbilityConfig(String type, String commandId, AbilityConfig[] subAbility) {
                this.type = type;
                this.commandId = commandId;
                this.subAbility = subAbility;
            }

            public AbilityConfig(String type, String commandId) {
                this.type = type;
                this.commandId = commandId;
            }

            /**
             * Equality needs the same id, commandId and type, plus matching sub-abilities. Two
             * null arrays count as equal and exactly one null does not. Two arrays are compared as
             * lists by CollectionUtils.isSameList, so an empty array and null are unequal.
             */
            @Override
            public boolean equals(Object o) {
                // Also rejects null, since instanceof is false for it.
                if (!(o instanceof AbilityConfig)) {
                    return false;
                }

               AbilityConfig ability = (AbilityConfig) o;

               boolean subSame = true;
                if (ability.subAbility != null && subAbility != null) {
                    subSame = CollectionUtils.isSameList(Arrays.stream(ability.subAbility).collect(Collectors.toList()), Arrays.stream(subAbility).collect(Collectors.toList()));
                } else if (ability.subAbility == null && subAbility == null) {
                    // 两者都没有子能力，视为相同
                } else {
                    subSame = false;
                }
                return ability.id == id && Objects.equals(ability.commandId, commandId) && Objects.equals(ability.type, type) && subSame;
            }

            @Override
            public int hashCode() {
                // Hashes only id and commandId. Both are part of equals, so equal configs still
                // share a hash, while type and sub-abilities affect equality only.
                return id * 31 + (commandId == null ? 0 : commandId.hashCode());
            }
            /**
             * 判断指令是否存在
             */
            public boolean hasCommandId(String commandId) {
                // Checks this config's own commandId and then its direct sub-abilities only, so a
                // command nested two levels down is not found. A null argument matches any entry
                // whose commandId is also null.
                if (Objects.equals(commandId, this.commandId)) {
                    return true;
                } else if (subAbility == null) {
                    return false;
                }
                for (AbilityConfig config : subAbility) {
                    if (Objects.equals(commandId, config.commandId)) {
                        return true;
                    }
                }
                return false;
            }
            /**
             * 指令id
             */
            public @interface CmdId {
                // 【AC协议】
                // 车窗
                String WINDOW = "ac_window";
                // 空调开关
                String AC = "ac_conditioner";
                // 车锁
                String LOCK = "ac_car_lock";
                // 车灯
                String LIGHT = "ac_light";
                // 喇叭
                String HORN = "ac_horn";
                // 车灯&喇叭
                String LIGHT_HORN = "ac_light_horn";
                // 座椅加热
                String SEAT_HEAT = "ac_seat_heat";
                // 座椅通风
                String SEAT_VENT = "ac_seat_ventilate";
                // 全部座椅加热
                String SEAT_HEAT_ALL = "ac_seat_heat_all";
                // 主驾座椅加热
                String SEAT_HEAT_MASTER = "ac_seat_heat_master";
                // 副驾座椅加热
                String SEAT_HEAT_DEPUTY = "ac_seat_heat_deputy";
                // 中控座椅加热
                String SEAT_HEAT_CENTER_CENTER = "ac_seat_heat_center_center";
                // 二排左边座椅加热
                String SEAT_HEAT_CENTER_LEFT = "ac_seat_heat_center_left";
                // 二排右边座椅加热
                String SEAT_HEAT_CENTER_RIGHT = "ac_seat_heat_center_right";
                // 后排左边座椅加热
                String SEAT_HEAT_REAR_LEFT = "ac_seat_heat_back_left";
                // 后排右边座椅加热
                String SEAT_HEAT_REAR_RIGHT = "ac_seat_heat_back_right";
                // 全部座椅通风
                String SEAT_VENT_ALL = "ac_seat_ventilate_all";
                // 主驾
                String SEAT_VENT_MASTER = "ac_seat_ventilate_master";
                // 副驾
                String SEAT_VENT_DEPUTY = "ac_seat_ventilate_deputy";
                // 二排中间
                String SEAT_VENT_CENTER_CENTER = "ac_seat_ventilate_center_center";
                // 二排左边
                String SEAT_VENT_CENTER_LEFT = "ac_seat_ventilate_center_left";
                // 二排右边
                String SEAT_VENT_CENTER_RIGHT = "ac_seat_ventilate_center_right";
                // 后排左边
                String SEAT_VENT_REAR_LEFT = "ac_seat_ventilate_back_left";
                // 后排右边
                String SEAT_VENT_REAR_RIGHT = "ac_seat_ventilate_back_right";
                // 方向盘加热
                String STEERING_HEAT = "ac_steering_heat";
                // 行李箱
                String TRUNK = "ac_trunk_lock";
            }
            /**
             * 开放类型，按位表示，一个数据可能多个类型
             */
            @Retention(RetentionPolicy.SOURCE)
            public @interface Type {
                /**
                 * Each flag is one bit of the hex-parsed type. For example, type "6" parses to
                 * 0x6, which sets RC_OEM and RC_MZ but not RKE, while "7" sets all three.
                 */
                int RKE = 0x1;
                int RC_OEM = 0x2;
                int RC_MZ = 0x4;
            }

            public boolean supportRke(){
                // type is parsed as hex on each call; a null or non-hex type makes
                // Integer.parseInt throw NumberFormatException.
                return (Integer.parseInt(type, 16) & Type.RKE) != 0;
            }

            public boolean supportRc(){
                // True when either remote-control bit is set, so type "2" and type "4" both pass
                // while "1" does not.
                int typeVal = Integer.parseInt(type, 16);
                return (typeVal & Type.RC_OEM) != 0 || (typeVal & Type.RC_MZ) != 0;
            }

            // 车企appkey的控制码方式
            public boolean supportRcOem(){
                return (Integer.parseInt(type, 16) & Type.RC_OEM) != 0;
            }

            // 中控生成控制码的方式
            public boolean supportRcMz(){
                return (Integer.parseInt(type, 16) & Type.RC_MZ) != 0;
            }

            @Override
            public String toString() {
                // Yields commandId-type, e.g. "ac_window-1", followed by the sub-abilities in
                // brackets when there is at least one. Sub-entries print recursively through this
                // same method.
                return commandId + "-" + type + ((subAbility != null && subAbility.length > 0) ? Arrays.toString(subAbility) : "");
            }
        }
    }
}
