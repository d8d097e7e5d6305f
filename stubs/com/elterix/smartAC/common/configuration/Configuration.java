// Stand-in for the smart access-card (door-card copy) SDK: SDK settings given to SmartAccessCard.init.
package com.elterix.smartAC.common.configuration;

public class Configuration {
    public enum ChipType {
        NXP, OTHER
    }

    public final String appId;
    public final ChipType chipType;
    public final String deviceVendor;
    public final String deviceModel;
    public final boolean tapSounds;
    public final boolean sandbox;
    public final boolean loggable;

    private Configuration(Builder b) {
        appId = b.appId;
        chipType = b.chipType;
        deviceVendor = b.deviceVendor;
        deviceModel = b.deviceModel;
        tapSounds = b.tapSounds;
        sandbox = b.sandbox;
        loggable = b.loggable;
    }

    public static class Builder {
        private String appId;
        private ChipType chipType = ChipType.NXP;
        private String deviceVendor;
        private String deviceModel;
        private boolean tapSounds = true;
        private boolean sandbox;
        private boolean loggable;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChipType(ChipType chipType) {
            this.chipType = chipType;
            return this;
        }

        public Builder setDeviceVendor(String vendor) {
            this.deviceVendor = vendor;
            return this;
        }

        public Builder setDeviceModel(String model) {
            this.deviceModel = model;
            return this;
        }

        public Builder enableTapSounds(boolean enable) {
            this.tapSounds = enable;
            return this;
        }

        public Builder enableSandbox(boolean enable) {
            this.sandbox = enable;
            return this;
        }

        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
