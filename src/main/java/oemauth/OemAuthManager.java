package oemauth;

import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.sp.geely.GeelyServiceProvider;

import remote.TokenAwareRemoteClient;

/**
 * Hands out the vehicle-service client for a car key. The Geely group's service (its brands share
 * one owner account) is the only one the app talks to, so every key gets a GeelyServiceProvider
 * holding that key.
 */
public class OemAuthManager {

    private OemAuthManager() {
    }

    public static TokenAwareRemoteClient getClient(CarKeyItem item) {
        // Each call returns a new provider; clients are not kept or shared between calls.
        return new GeelyServiceProvider(item);
    }
}
