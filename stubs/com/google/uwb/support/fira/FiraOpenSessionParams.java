// Stand-in for AOSP's UWB support library class com.google.uwb.support.fira.FiraOpenSessionParams,
// which no registry serves: the FiRa session parameters an app opens a ranging session with,
// handed to android.uwb.UwbManager as a PersistableBundle (one key a parameter).
package com.google.uwb.support.fira;

import android.os.PersistableBundle;

import java.util.List;

public class FiraOpenSessionParams {
    private final PersistableBundle mBundle;

    private FiraOpenSessionParams(PersistableBundle bundle) {
        mBundle = bundle;
    }

    public int getSessionId() {
        return mBundle.getInt("session_id");
    }

    public int getSessionType() {
        return mBundle.getInt("session_type");
    }

    public PersistableBundle toBundle() {
        return new PersistableBundle(mBundle);
    }

    public static class Builder {
        private final PersistableBundle mBundle = new PersistableBundle();

        public Builder() {
            mBundle.putString("protocol_name", "fira");
        }

        public Builder setProtocolVersion(FiraProtocolVersion value) {
            mBundle.putString("protocol_version", value.toString());
            return this;
        }

        public Builder setSessionId(int value) {
            mBundle.putInt("session_id", value);
            return this;
        }

        public Builder setSessionType(int value) {
            mBundle.putInt("session_type", value);
            return this;
        }

        public Builder setMultiNodeMode(int value) {
            mBundle.putInt("multi_node_mode", value);
            return this;
        }

        public Builder setScheduledMode(int value) {
            mBundle.putInt("scheduled_mode", value);
            return this;
        }

        public Builder setStsConfig(int value) {
            mBundle.putInt("sts_config", value);
            return this;
        }

        public Builder setVendorId(byte[] value) {
            mBundle.putIntArray("vendor_id", toIntArray(value));
            return this;
        }

        public Builder setStaticStsIV(byte[] value) {
            mBundle.putIntArray("static_sts_i_v", toIntArray(value));
            return this;
        }

        public Builder setRangingIntervalMs(int value) {
            mBundle.putInt("ranging_interval_ms", value);
            return this;
        }

        public Builder setSlotDurationRstu(int value) {
            mBundle.putInt("slot_duration_rstu", value);
            return this;
        }

        public Builder setRangingRoundUsage(int value) {
            mBundle.putInt("ranging_round_usage", value);
            return this;
        }

        public Builder setRframeConfig(int value) {
            mBundle.putInt("rframe_config", value);
            return this;
        }

        public Builder setDeviceRole(int value) {
            mBundle.putInt("device_role", value);
            return this;
        }

        public Builder setDeviceType(int value) {
            mBundle.putInt("device_type", value);
            return this;
        }

        public Builder setDeviceAddress(android.uwb.UwbAddress value) {
            mBundle.putIntArray("device_address", toIntArray(value.toBytes()));
            return this;
        }

        public Builder setHasRangingResultReportMessage(boolean value) {
            mBundle.putBoolean("has_ranging_result_report_message", value);
            return this;
        }

        public Builder setHasRangingControlPhase(boolean value) {
            mBundle.putBoolean("has_ranging_control_phase", value);
            return this;
        }

        public Builder setPrfMode(int value) {
            mBundle.putInt("prf_mode", value);
            return this;
        }

        public Builder setPsduDataRate(int value) {
            mBundle.putInt("psdu_data_rate", value);
            return this;
        }

        public Builder setPreambleCodeIndex(int value) {
            mBundle.putInt("preamble_code_index", value);
            return this;
        }

        public Builder setSfdId(int value) {
            mBundle.putInt("sfd_id", value);
            return this;
        }

        public Builder setCapSize(byte[] value) {
            mBundle.putIntArray("cap_size", toIntArray(value));
            return this;
        }

        public Builder setPreambleDuration(int value) {
            mBundle.putInt("preamble_duration", value);
            return this;
        }

        public Builder setMaxRangingRoundRetries(int value) {
            mBundle.putInt("max_ranging_round_retries", value);
            return this;
        }

        public Builder setApplicationDataEndpoint(int value) {
            mBundle.putInt("application_data_endpoint", value);
            return this;
        }

        public Builder setLinkLayerMode(int value) {
            mBundle.putInt("link_layer_mode", value);
            return this;
        }

        public Builder setDestAddressList(List<android.uwb.UwbAddress> value) {
            int[] addresses = new int[value.size()];
            for (int i = 0; i < addresses.length; i++) {
                byte[] raw = value.get(i).toBytes();
                // Only the first two bytes of each address are kept, little-endian in one int, so
                // an eight-byte extended address loses its other six bytes; the library keeps
                // extended addresses whole.
                addresses[i] = (raw[0] & 0xff) | ((raw.length > 1 ? raw[1] & 0xff : 0) << 8);
            }
            mBundle.putIntArray("dest_address_list", addresses);
            return this;
        }

        public Builder setSlotsPerRangingRound(int value) {
            mBundle.putInt("slots_per_ranging_round", value);
            return this;
        }

        public Builder setRangingErrorStreakTimeoutMs(long value) {
            mBundle.putLong("ranging_error_streak_timeout_ms", value);
            return this;
        }

        private static int[] toIntArray(byte[] bytes) {
            int[] values = new int[bytes == null ? 0 : bytes.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = bytes[i] & 0xff;
            }
            return values;
        }

        public FiraOpenSessionParams build() {
            // Only a missing session id makes build fail in this stub, while the library's builder
            // also throws when other required values, such as the device role and device type, are
            // unset.
            if (!mBundle.containsKey("session_id")) {
                throw new IllegalStateException("session id not set");
            }
            return new FiraOpenSessionParams(new PersistableBundle(mBundle));
        }
    }
}
