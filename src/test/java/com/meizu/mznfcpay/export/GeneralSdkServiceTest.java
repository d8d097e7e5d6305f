/*
 * Binds GeneralSDKService and calls handleRequestWithCallback directly on the test thread, once
 * with a known and once with an unknown request_action. Both the out bundle and whatever reached
 * the callback are checked.
 */
package com.meizu.mznfcpay.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * General SDK forwarding: GeneralSDKService hands each request with the caller's callback to the
 * handler of its request_action (action_demo to the demo handler); others go to the base service.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralSdkServiceTest {
    private ExportBinding binding;

    @After
    public void tearDown() {
        if (binding != null) {
            binding.unbind();
        }
    }

    @Test
    public void theDemoActionIsAnsweredThroughTheCallbackAndAnUnknownOneIsNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        binding = ExportBinding.bind(app, GeneralSDKService.class);
        ExportBinding.Results callback = new ExportBinding.Results();
        Bundle in = new Bundle();
        in.putString("pkg", "com.example.caller");
        in.putString("request_action", "action_demo");
        in.putString("data", "hello");
        Bundle out = new Bundle();
        // For action_demo, the out bundle gets result_code 0 and the request's data echoed back.
        // The callback gets exactly one bundle, which names the action.
        binding.remote.handleRequestWithCallback(in, out, callback);
        assertEquals(0, out.getInt("result_code"));
        assertEquals("hello", out.getString("data"));
        assertEquals(1, callback.results.size());
        assertEquals("action_demo", callback.results.get(0).getString("request_action"));

        Bundle unknown = new Bundle();
        unknown.putString("pkg", "com.example.caller");
        unknown.putString("request_action", "no_such_action");
        Bundle none = new Bundle();
        // The same callback is reused, so its unchanged count shows the unknown action added
        // nothing to it, and that action's out bundle stays empty.
        binding.remote.handleRequestWithCallback(unknown, none, callback);
        assertTrue(none.isEmpty());
        assertEquals(1, callback.results.size());
    }
}
