/*
 * Opens WebActivity for a URL, waits for the fragment's delayed load, and takes the WebView out of
 * the HybridWebView that the fragment owns. For a page of the app's own server, the test calls the
 * registered bridge object from a separate thread, as the WebView would, and parses the script
 * evaluated back into the page. setUp makes sure the SEManager singleton is bound to this test's
 * application and has a reader at index 0. tearDown cleans the singleton and destroys
 * SEManagerService.
 */
package com.meizu.mznfcpay.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.hybrid.js.union.UnionJsApis;
import com.meizu.tsmagent.se.SEManager;
import com.meizu.tsmagent.se.service.SEManagerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simalliance.openmobileapi.SecureElement;

import java.time.Duration;

/**
 * The web screen loads its URL into the WebFragment's HybridWebView; a page of the app's own
 * server calls the JS APIs and gets its answer back in its callback function, other pages get no
 * JS APIs.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As in SEManagerTest: a singleton left by an earlier test may hold a dropped connection.
        SEManager manager = SEManager.getInstance(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Rebuilds the manager when the singleton holds another context or has no reader at index
        // 0; otherwise the existing instance is reused.
        if (SEManager.getContext() != app || manager.getSEReader(0) == null) {
            manager.cleanData();
            SEManager.getInstance(app, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        // Passes null arguments and checks each result for null, so tearDown copes when either
        // singleton is absent.
        SEManager manager = SEManager.getInstance(null, null);
        if (manager != null) {
            manager.cleanData();
        }
        SEManagerService service = SEManagerService.getInstance(null, null);
        if (service != null) {
            service.destroy();
        }
    }

    private static WebView open(String url) {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, WebActivity.createIntent(url, "Page")).setup().get();
        // The fragment loads the page 100 ms after its view is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The fragment in web_container has a HybridWebView as its root view; the cast fails if
        // that ever changes.
        HybridWebView page = (HybridWebView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.web_container).getView();
        return page.getWebView();
    }

    @Test
    public void aPageOfTheOwnServerLoadsAndItsJsCallReachesTheJsApis() throws Exception {
        // This host must receive the JS APIs, while the host in the other test must not.
        String url = "https://nfctsm.example/h5/user_auth.html";
        WebView webView = open(url);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        UnionJsApis jsApis = (UnionJsApis) shadowOf(webView).getJavascriptInterface(WebActivity.JS_BRIDGE_NAME);
        // The page's call arrives on the WebView's bridge thread.
        Thread bridge = new Thread(() -> jsApis.startUserAuth("{\"reserved\":\"r-1\",\"channelID\":\"c-1\"}"));
        bridge.start();
        // Waits up to ten seconds for the call to finish, then idles so the UI work it posted,
        // including evaluating the answer script, runs.
        bridge.join(10000);
        shadowOf(Looper.getMainLooper()).idle();

        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("onSuccess('") && script.endsWith("')"));
        // Strips the "onSuccess('" prefix and the closing two characters "')", so
        // "onSuccess('{...}')" leaves "{...}" for the JSON parser.
        JSONObject answer = new JSONObject(script.substring("onSuccess('".length(), script.length() - 2));
        assertEquals("startUserAuth", answer.getString("event"));
        assertEquals("r-1", answer.getString("reserved"));
        assertEquals("0", answer.getString("resultCode"));
        // The answer must carry the CPLC that the default secure element reports.
        assertEquals(SecureElement.getDefault().getCplc(), answer.getJSONObject("resultJson").getString("cplc"));
    }

    @Test
    public void aPageOfAnotherServerGetsNoJsApis() {
        String url = "https://www.other.example/page.html";
        WebView webView = open(url);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // For a page of another server, no object is registered under the bridge name.
        assertNull(shadowOf(webView).getJavascriptInterface(WebActivity.JS_BRIDGE_NAME));
    }
}
