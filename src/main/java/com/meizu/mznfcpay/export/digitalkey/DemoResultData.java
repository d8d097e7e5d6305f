package com.meizu.mznfcpay.export.digitalkey;

import androidx.annotation.Keep;

/**
 * The sample result of the digital-key side of the export SDK: what a car maker's app gets in a
 * "SAMPLE" push message (its JSON in the message's value) to check that it receives the wallet's
 * push messages and reads their content. {@link #fakeDemo()} makes the fixed sample.
 */
@Keep
public class DemoResultData {
    private String keyId;
    private String vehicleId;
    private int status;
    private String desc;

    /**
     * Each call returns a new object with the same fixed values and status 0.
     */
    public static DemoResultData fakeDemo() {
        DemoResultData data = new DemoResultData();
        data.keyId = "demo_key_id";
        data.vehicleId = "demo_vehicle_id";
        data.status = 0;
        data.desc = "demo result";
        return data;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }
}
