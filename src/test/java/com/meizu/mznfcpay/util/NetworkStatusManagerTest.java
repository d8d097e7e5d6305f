package com.meizu.mznfcpay.util;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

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
}
