/*
 * Drives LbsRequest against Robolectric's shadow LocationManager with fine location granted and
 * the GPS provider enabled. Start is expected to register exactly one update listener, and cancel,
 * called before any fix, is expected to leave none.
 */
package com.ixlelor.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pay SDK's location request with no merchant location service: it asks the system for GPS
 * fixes, and a cancel ends that.
 */
@RunWith(RobolectricTestRunner.class)
public class LbsRequestTest {

    @Test
    public void cancelBeforeAFixStopsTheGpsUpdates() {
        Application app = RuntimeEnvironment.getApplication();
        // The grant and the enabled GPS provider set up the conditions under which the test
        // expects start to ask the system for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LbsRequest request = LbsRequest.create(app).setListener((result, location) -> { });
        request.start();
        // The shadow's listener list is how the test sees the request, and one entry means a
        // single GPS registration.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());

        // No location is ever pushed to the shadow, so this cancel always comes before a fix.
        request.cancel();

        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
