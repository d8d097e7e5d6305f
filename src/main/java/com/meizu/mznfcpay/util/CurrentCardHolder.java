/*
 * Answers location questions through the system location service of the app's context. Each check
 * returns false when that context or service is missing, instead of failing.
 */
package com.meizu.mznfcpay.util;

import android.content.Context;
import android.location.LocationManager;

import com.meizu.mznfcpay.MeizuPayApp;

/**
 * Location state that smart card selection relies on to recommend cards by place.
 */
public class CurrentCardHolder {

    /**
     * Null when the app context is not set yet, or when it gives no location service.
     */
    private LocationManager locationManager() {
        Context context = MeizuPayApp.getContext();
        return context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isProviderEnabled(String provider) {
        LocationManager manager = locationManager();
        return manager != null && manager.isProviderEnabled(provider);
    }

    public boolean isLocationEnabled() {
        LocationManager manager = locationManager();
        return manager != null && manager.isLocationEnabled();
    }
}
