package com.meizu.mznfcpay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The network watch that the car-key add and collect screens share: what it says of the network
 * and how it tells its listeners of a change.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatusManagerTest {

    @Before
    public void setUp() {
        // a fresh watch, as on a first start of the app
        ReflectionHelpers.setStaticField(NetworkStatusManager.class, "instance", null);
    }

    @Test
    public void aConnectedPhoneHasANetworkBeforeAnyListenerIsAdded() {
        assertTrue(NetworkStatusManager.getInstance().isNetworkAvailable());
    }

    @Test
    public void aListenerThatLeavesOnTheChangeIsToldOnce() {
        NetworkStatusManager manager = NetworkStatusManager.getInstance();
        AtomicInteger told = new AtomicInteger();
        manager.addListener(new NetworkStatusManager.NetworkStatusListener() {
            @Override
            public void onNetworkStatusChanged(boolean available, int status) {
                told.incrementAndGet();
                manager.removeListener(this);
            }
        });
        // the network goes
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, told.get());
    }
}
