package com.meizu.mznfcpay.util;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.tsmcommon.util.LocationUtils;

import java.util.List;
import java.util.Locale;

/**
 * The city the phone is in: the locality of its newest last-known location, as the system's
 * geocoder names it.
 */
public class LocationHelper {

    private LocationHelper() {
    }

    /** The city's name; null when the phone has no location or the geocoder names no city. */
    @SuppressWarnings("deprecation")
    public static String getCityName() {
        Location location = LocationUtils.getInstance(MeizuPayApp.getAppContext()).getLocation();
        // Without a geocoder backend, getFromLocation fails, so null is returned early.
        if (location == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            // The lookup runs on the calling thread and can wait on the network, so this should
            // not be called on the main thread.
            List<Address> addresses = new Geocoder(MeizuPayApp.getAppContext(), Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
        } catch (java.io.IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
