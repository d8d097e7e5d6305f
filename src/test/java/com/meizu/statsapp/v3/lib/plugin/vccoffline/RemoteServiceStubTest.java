package com.meizu.statsapp.v3.lib.plugin.vccoffline;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The offline stats binder as a client reaches it: each call goes to the stats service the binder
 * was made for.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceStubTest {

    @Test
    public void aClientAskingForItsUmidGetsTheServicesUmid() throws Exception {
        OfflineStatsService service = new OfflineStatsService();
        RemoteServiceStub binder = new RemoteServiceStub(service);

        assertEquals(service.getUmid("com.example.app"), binder.emitterGetUmid("com.example.app"));
    }
}
