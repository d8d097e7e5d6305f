/*
 * Returns the freshest cached location fix across the enabled providers through one lazily created
 * shared instance. It never requests a new fix, so the result may be old or null.
 */
package com.meizu.tsmcommon.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last known location, when the app may read it. */
public class LocationUtils {
    private static LocationUtils sInstance;
    private final Context context;

    private LocationUtils(Context context) {
        // Keeps the application context, so the shared instance holds no shorter-lived context
        // such as an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationUtils(context);
        }
        return sInstance;
    }

    /** The newest last-known fix of the enabled providers, or null. */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            // Only enabled providers are asked, and each is asked only for its cached fix.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                // Keeps the fix with the greatest time; e.g. fixes at 1000 and 3000 ms leave the
                // 3000 one, and providers with no fix are skipped.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the whole answer is null, even if an earlier provider
            // already gave a fix.
            return null;
        }
        return best;
    }
}
