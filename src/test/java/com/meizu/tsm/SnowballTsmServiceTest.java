/*
 * Checks that SnowballTsmService names a device only for a model it knows, reading the static
 * CommonConfig.configValue on each call. For "PRO 5" it lists one device name and resolves only
 * that name; for an unknown model it lists none and resolves none. setUp saves configValue and
 * tearDown restores it, since the test overwrites a static shared with later tests.
 */
package com.meizu.tsm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.elterix.access.ISeDevice;
import com.elterix.access.ISeService;
import com.meizu.mznfcpay.common.CommonConfig;
import com.meizu.tsm.snowball.SnowballTsmService;
import com.meizu.tsmagent.SeAccessStandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older SE access service: it knows the SE of the maker's three NFC models only. */
@RunWith(RobolectricTestRunner.class)
public class SnowballTsmServiceTest {
    private Application app;
    private String savedModel;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        savedModel = CommonConfig.configValue;
    }

    @After
    public void tearDown() {
        CommonConfig.configValue = savedModel;
    }

    @Test
    public void namesTheSeOfAKnownModelOnly() throws Exception {
        // The proxy wraps the remote binder, so each call is marshalled through the service's
        // onTransact.
        ISeService service = ISeService.Stub.asInterface(SeAccessStandIns.bind(app, SnowballTsmService.class));

        // The model is changed after binding, so the answers show it is read per call rather than
        // at bind time.
        CommonConfig.configValue = "PRO 5";
        assertArrayEquals(new String[]{"phone-MEIZU-PRO 5-00000003"}, service.getDevices());
        ISeDevice device = service.getDevice("phone-MEIZU-PRO 5-00000003");
        assertEquals("phone-MEIZU-PRO 5-00000003", device.getName());
        // A well-formed name for another model is still not resolved.
        assertNull(service.getDevice("phone-MEIZU-MX4 Pro-00000002"));

        CommonConfig.configValue = "unknown model";
        // An unknown model gives an empty array, not null.
        assertEquals(0, service.getDevices().length);
        assertNull(service.getDevice("phone-MEIZU-PRO 5-00000003"));
    }
}
