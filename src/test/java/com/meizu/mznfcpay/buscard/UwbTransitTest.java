/*
 * Checks how BusCardUwbMgr's constructor behaves against Robolectric's UWB manager. The vendor OEM
 * service is registered under "VendorUwbOemService" in setUp, so the manager can look it up. The
 * first two tests switch the UWB system feature on or off and check whether the constructor turned
 * the radio on and created its managers. The third installs a shadow adapter that opens every
 * ranging session on the spot, then records the hybrid controlee configuration the manager sends
 * and checks the phase session ids in it. tearDown resets the shadow manager and the static
 * sessions collection so nothing carries into the next test.
 */
package com.meizu.mznfcpay.buscard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.PersistableBundle;
import android.util.Pair;
import android.uwb.IUwbAdapter;
import android.uwb.RangingSession;
import android.uwb.SessionHandle;
import android.uwb.UwbManager;

import com.meizu.mznfcpay.uwb.BusCardUwbMgr;
import com.meizu.mznfcpay.uwb.UwbSettings;
import com.ralvelor.uwb.NxpUwbSessionCallBack;
import com.ralvelor.uwb.oemService.INxpUwbOemService;
import com.ralvelor.uwb.oemService.NxpUwbOemService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.RangingSessionBuilder;
import org.robolectric.shadows.ShadowRangingSession;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowUwbManager;

import java.util.ArrayList;
import java.util.List;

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
        // Registered before any BusCardUwbMgr is built, so every constructor in these tests can
        // find it.
        ShadowServiceManager.addBinderService("VendorUwbOemService", INxpUwbOemService.class,
                new NxpUwbOemService(app));
    }

    @After
    public void tearDown() {
        ShadowUwbManager.reset();
        BusCardUwbMgr.sessions.clear();
    }

    @Test
    public void transitUwbSwitchesTheRadioOnAndReachesTheVendorService() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_UWB, true);
        // Starting with the radio off lets the test see the constructor switch it on.
        uwb.setUwbEnabled(false);

        BusCardUwbMgr mgr = new BusCardUwbMgr();

        assertTrue(uwb.isUwbEnabled());
        assertNotNull(mgr.nxpUwbManager);
        // The vendor manager must also report UWB as enabled.
        assertTrue(mgr.nxpUwbManager.isUwbEnabled());
    }

    @Test
    public void phoneWithoutUwbIsLeftAlone() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_UWB, false);
        uwb.setUwbEnabled(false);

        BusCardUwbMgr mgr = new BusCardUwbMgr();

        // Without the feature the radio stays off, and neither manager is created.
        assertFalse(uwb.isUwbEnabled());
        assertNull(mgr.uwbManager);
        assertNull(mgr.nxpUwbManager);
    }

    @Test
    public void exitGateHybridSessionRunsThePhaseSessionsThatWereOpened() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_UWB, true);
        shadowOf(app).grantPermissions(Manifest.permission.UWB_RANGING);
        List<PersistableBundle> phaseConfigs = new ArrayList<>();
        // The default implementation does nothing. Only the hybrid controlee call is overridden,
        // and each call appends its parameters, so get(0) is the first configuration sent.
        IUwbAdapter controller = new IUwbAdapter.Default() {
            @Override
            public void setHybridSessionControleeConfiguration(SessionHandle handle, PersistableBundle params) {
                phaseConfigs.add(params);
            }
        };
        // the controller opens each session and reports it idle
        ((ShadowUwbManager) Shadow.extract(uwb)).setUwbAdapter(new ShadowRangingSession.Adapter() {
            @Override
            public void onOpen(RangingSession session, RangingSession.Callback callback, PersistableBundle params) {
                // The executor runs callbacks inline, so onRangingOpened fires before onOpen
                // returns.
                RangingSessionBuilder.newBuilder().setExecutor(Runnable::run).setCallback(callback)
                        .setIUwbAdapter(controller).build().onRangingOpened();
                // The session_id from the open parameters fills both members of the pair. The
                // callback is cast to the manager's own callback class, so this adapter works only
                // for sessions the manager opens.
                int id = params.getInt("session_id");
                ((NxpUwbSessionCallBack.RangingSessionCallBack) callback)
                        .onSessionStatusNtfReceived(Pair.create(id, id), (byte) 0x03, 0);
            }

            // The start, reconfigure, stop and close hooks do nothing here.
            @Override
            public void onStart(RangingSession session, RangingSession.Callback callback, PersistableBundle params) {
            }

            @Override
            public void onReconfigure(RangingSession session, RangingSession.Callback callback, PersistableBundle params) {
            }

            @Override
            public void onStop(RangingSession session, RangingSession.Callback callback) {
            }

            @Override
            public void onClose(RangingSession session, RangingSession.Callback callback) {
            }
        });
        BusCardUwbMgr mgr = new BusCardUwbMgr();
        // buildType is fixed to Android for the configureSessions call below.
        mgr.buildType = BusCardUwbMgr.Build_Type.Android;
        byte[] gate = UwbSettings.getInstance().getConfigBytes();
        byte entry = gate[3];
        // Byte 3 is changed only for this call. The finally block puts the old value back, even if
        // configureSessions throws.
        gate[3] = 0x12; // exit gate

        try {
            mgr.configureSessions(true);
        } finally {
            gate[3] = entry;
        }

        // The first configuration must list the three alternate session ids in the order
        // contention, data, security.
        assertArrayEquals(new int[]{mgr.contentionSessionIdAlt, mgr.dataSessionIdAlt, mgr.securitySessionIdAlt},
                phaseConfigs.get(0).getIntArray("phase_list"));
    }
}
