package com.meizu.mznfcpay.carkey.model;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/** The phones a friend needs to receive a shared key of this brand and model (device names). */
@Keep
public class SupportDevicesResult {
    private List<String> devices;

    public List<String> getDevices() {
        // Never null: a missing list reads as a new empty list, so adding to that list changes
        // nothing stored.
        return devices == null ? new ArrayList<>() : devices;
    }
}
