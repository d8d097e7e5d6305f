package com.meizu.mznfcpay.buscard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.uwb.UwbManager;

import com.meizu.mznfcpay.uwb.BusCardUwbMgr;
import com.ralvelor.uwb.oemService.INxpUwbOemService;
import com.ralvelor.uwb.oemService.NxpUwbOemService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowUwbManager;

/**
 * UWB transit on the phone: on a phone with a UWB controller the transit manager switches the
 * radio on when it is off and reaches the vendor UWB service; on a phone without one it leaves
 * everything alone. The controller is Robolectric's UWB manager; the vendor service is the
 * project's own NXP OEM service over it.
 */
@RunWith(RobolectricTestRunner.class)
public class UwbTransitTest {
    private Application app;
    private UwbManager uwb;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        uwb = app.getSystemService(UwbManager.class);
        ShadowServiceManager.addBinderService("VendorUwbOemService", INxpUwbOemService.class,
                new NxpUwbOemService(app));
    }

    @After
    public void tearDown() {
        ShadowUwbManager.reset();
    }

    @Test
    public void transitUwbSwitchesTheRadioOnAndReachesTheVendorService() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_UWB, true);
        uwb.setUwbEnabled(false);

        BusCardUwbMgr mgr = new BusCardUwbMgr();

        assertTrue(uwb.isUwbEnabled());
        assertNotNull(mgr.nxpUwbManager);
        assertTrue(mgr.nxpUwbManager.isUwbEnabled());
    }

    @Test
    public void phoneWithoutUwbIsLeftAlone() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_UWB, false);
        uwb.setUwbEnabled(false);

        BusCardUwbMgr mgr = new BusCardUwbMgr();

        assertFalse(uwb.isUwbEnabled());
        assertNull(mgr.uwbManager);
        assertNull(mgr.nxpUwbManager);
    }
}
