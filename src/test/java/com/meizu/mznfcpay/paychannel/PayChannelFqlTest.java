/*
 * Exercises FqlPayChannel from creation to result, then the SDK's WebViewSDKActivity on its own.
 * The channel tests get the channel from ChannelManager, call init with a clientId, wait for the
 * SDK's static initialized flag, and then call pay with an order. BackendStandIn answers the
 * pay-url route; the returned url either opens WebViewSDKActivity or, for a refused ret_code,
 * reaches onFailure. The page tests open the activity directly through openCashierPage and drive
 * its WebChromeClient and JS bridge, covering face recognition, the file chooser, permission
 * answers and the progress bar.
 */
package com.meizu.mznfcpay.paychannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.web.jsbridge.FaceRecognitionEvent;
import com.ixlelor.web.view.WebJsBridge;
import com.ixlelor.web.view.WebViewSDKActivity;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.mznfcpay.spserver.ChannelManager;
import com.meizu.mznfcpay.spserver.PayChannel;
import com.meizu.mznfcpay.spserver.fqlpay.FqlPayChannel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The instalment-pay channel as the wallet reaches it: ChannelManager picks the channel by its tag,
 * the channel starts the pay SDK, asks the SDK's server (stand-in on 127.0.0.1) for the pay page,
 * and the page's JS bridge hands the result back through the channel's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PayChannelFqlTest {

    @Before
    public void resetPaySdk() {
        // the SDK keeps its state in statics: start each test with an SDK not yet initialised on this app
        ReflectionHelpers.setStaticField(FqlPaySDK.class, "initialized", false);
        // appContext is cleared as well, which is why openCashierPage sets it itself before
        // starting the activity.
        ReflectionHelpers.setStaticField(FqlPaySDK.class, "appContext", null);
        // With payPageOpen and payCallback cleared, a page or callback left by an earlier test
        // cannot receive this test's result.
        ReflectionHelpers.setStaticField(FqlPaySDK.class, "payPageOpen", false);
        ReflectionHelpers.setStaticField(FqlPaySDK.class, "payCallback", null);
    }

    @Test
    public void fqlChannelPaysThroughTheSdkPayPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (BackendStandIn server = new BackendStandIn()) {
            // the SDK's pay-url check: answers with a page for the client and order in the request
            server.answer("/route1004/", call -> {
                try {
                    JSONObject params = new JSONObject(call.body).getJSONObject("params");
                    return "{\"result\":0,\"res_info\":\"ok\",\"result_rows\":{\"ret_code\":\"0\",\"url\":"
                            + "\"https://pay.paysdk.example/cashier?client=" + params.getString("client_id")
                            + "&agent=" + params.getJSONObject("attach").getString("agent") + "\"}}";
                } catch (Exception e) {
                    return "{\"result\":1,\"res_info\":\"bad request\"}";
                }
            });

            // The tag fqlpay maps to FqlPayChannel.
            PayChannel channel = ChannelManager.createChannel(app, "fqlpay");
            assertTrue(channel instanceof FqlPayChannel);
            assertEquals("fqlpay", channel.getChannelName());

            AtomicReference<Map<String, Object>> success = new AtomicReference<>();
            AtomicReference<Map<String, Object>> failure = new AtomicReference<>();
            PayChannel.ChannelCallback callback = new PayChannel.ChannelCallback() {
                @Override
                public void onSuccess(Map<String, Object> info) {
                    // A null info is stored as an empty map so that a non-null value still records
                    // that onSuccess ran.
                    success.set(info == null ? new HashMap<>() : info);
                }

                @Override
                public void onFailure(Map<String, Object> info) {
                    failure.set(info);
                }
            };

            Map<String, Object> init = new HashMap<>();
            init.put("clientId", "wallet-client");
            channel.init(init, false, callback);
            // Idling the main looper 500 ms runs whatever init posted before the success check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertNotNull(success.get());
            // the SDK starts on its own pool thread
            waitFor(() -> ReflectionHelpers.<Boolean>getStaticField(FqlPaySDK.class, "initialized"));
            // Cleared so that the later success check reads the pay result, not the init answer.
            success.set(null);

            Map<String, Object> order = new HashMap<>();
            order.put("agent", "meizu-agent");
            order.put("channel", "wallet");
            order.put("notifyUrl", "https://shop.example/notify");
            channel.pay(order, callback);
            // pay finishes asynchronously, so the test waits in real time until an activity start
            // is recorded.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent page = shadowOf(app).getNextStartedActivity();
            assertEquals(WebViewSDKActivity.class.getName(), page.getComponent().getClassName());
            // The url from the route's reply reaches the page unchanged, with client and agent
            // filled in.
            assertEquals("https://pay.paysdk.example/cashier?client=wallet-client&agent=meizu-agent",
                    page.getStringExtra(WebViewSDKActivity.URL_KEY));
            // The order's notifyUrl is sent to the server as params.redirect_uri.
            JSONObject sent = new JSONObject(server.lastCall.body);
            assertEquals("https://shop.example/notify", sent.getJSONObject("params").getString("redirect_uri"));

            // the pay page reports success through its JS bridge; the SDK closes its pages and the
            // channel's callback hears the result
            ActivityController<WebViewSDKActivity> controller =
                    Robolectric.buildActivity(WebViewSDKActivity.class, page).setup();
            // The bridge is registered on the page's WebView under FQL_JSBridge; the test calls it
            // directly instead of through page script.
            WebJsBridge bridge = (WebJsBridge) shadowOf(controller.get().webView.getWebView())
                    .getJavascriptInterface("FQL_JSBridge");
            // retCode 0 is success. The callback gets code 0, retInfo as info, and attach
            // serialised back to a JSON string.
            bridge.fqlPayResultWithRetCode("{\"retCode\":0,\"retInfo\":\"paid\",\"attach\":{\"order\":\"o1\"}}");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(controller.get().isFinishing());
            assertNull(failure.get());
            assertEquals(0, success.get().get("code"));
            assertEquals("paid", success.get().get("info"));
            assertEquals("{\"order\":\"o1\"}", success.get().get("attach"));
        }
    }

    @Test
    public void unknownTagGivesNoChannelAndARefusedOrderFailsThePay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A tag with no channel yields null rather than an exception.
        assertNull(ChannelManager.createChannel(app, "unionpay"));

        try (BackendStandIn server = new BackendStandIn()) {
            // the SDK's server refuses the order: no pay page opens, the channel hears a failure
            server.answer("/route1004/", call -> "{\"result\":0,\"res_info\":\"ok\",\"result_rows\":"
                    + "{\"ret_code\":\"1001\",\"url\":\"https://pay.paysdk.example/cashier\"}}");
            PayChannel channel = ChannelManager.createChannel(app, "fqlpay");
            AtomicReference<Map<String, Object>> failure = new AtomicReference<>();
            PayChannel.ChannelCallback callback = new PayChannel.ChannelCallback() {
                @Override
                public void onSuccess(Map<String, Object> info) {
                }

                @Override
                public void onFailure(Map<String, Object> info) {
                    failure.set(info);
                }
            };
            Map<String, Object> init = new HashMap<>();
            init.put("clientId", "wallet-client");
            // init accepts a null callback; only the callback given to pay is used in this test.
            channel.init(init, false, null);
            waitFor(() -> ReflectionHelpers.<Boolean>getStaticField(FqlPaySDK.class, "initialized"));

            Map<String, Object> order = new HashMap<>();
            order.put("agent", "meizu-agent");
            order.put("channel", "wallet");
            order.put("notifyUrl", "https://shop.example/notify");
            channel.pay(order, callback);
            waitFor(() -> failure.get() != null);
            assertEquals(-1, failure.get().get("code"));
            // The message is compared word for word, so changing its text breaks this assertion.
            assertEquals("get ixlelor pay url failed : ret_code is invaluable!", failure.get().get("info"));
            // A refused order must not start any page.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void faceRecognizeWithItsParamsAsksForTheCamera() {
        WebViewSDKActivity activity = openCashierPage();
        WebJsBridge bridge = (WebJsBridge) shadowOf(activity.webView.getWebView())
                .getJavascriptInterface("FQL_JSBridge");
        // the page's parameters (scene, source and business type) start the face check, which
        // first asks for the camera
        bridge.startFaceRecognize(FaceRecognitionEvent.DEFAULT_PARAMS);
        // Runs the posted work so that the camera permission request has been made.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
    }

    @Test
    public void aCancelledImagePickGivesThePageNoFile() {
        // With storage already granted, the gallery choice can go on to the picker, unlike the
        // interrupted-request test below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewSDKActivity activity = openCashierPage();
        WebView webView = activity.webView.getWebView();
        AtomicReference<Object> chosen = new AtomicReference<>("nothing yet");
        // chosen starts at a marker string, so a null handed to the page can be told apart from no
        // call at all.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, chosen::set, null);
        // the page's file input: pick an image from the gallery, then back out of the gallery
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(gallery);
        // A cancelled pick with no data must still answer the page, with null.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen.get());
    }

    @Test
    public void anInterruptedStorageRequestGivesThePageNoFile() {
        WebViewSDKActivity activity = openCashierPage();
        WebView webView = activity.webView.getWebView();
        AtomicReference<Object> chosen = new AtomicReference<>("nothing yet");
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, chosen::set, null);
        // a gallery pick first asks for storage; the request is interrupted, so no result comes back
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Empty permission and grant arrays are what the system delivers when a request is
        // interrupted; the page must then be handed null.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertNull(chosen.get());
    }

    @Test
    public void aVideoCaptureWithoutStorageGivesThePageNoFile() {
        assertNull(captureWithOnlyTheCameraAllowed("video/*"));
    }

    @Test
    public void aPhotoWithoutStorageGivesThePageNoFile() {
        assertNull(captureWithOnlyTheCameraAllowed("image/*"));
    }

    /**
     * The page's file input takes the camera choice while the camera is allowed and storage is
     * not; the system answers each permission request with what the app holds. Returns what the
     * page was handed.
     */
    private static Object captureWithOnlyTheCameraAllowed(String acceptType) {
        // Only CAMERA is granted, so storage checks return denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebViewSDKActivity activity = openCashierPage();
        WebView webView = activity.webView.getWebView();
        AtomicReference<Object> chosen = new AtomicReference<>("nothing yet");
        // Only getAcceptTypes carries test input; the other getters return neutral values.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, chosen::set, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{acceptType}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        // Item 1 is the camera choice.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // At most three rounds, each answering one permission request that was started for result.
        // Results come from checkSelfPermission, so CAMERA is granted and storage denied; the loop
        // stops once chosen moves off the marker.
        for (int round = 0; round < 3 && "nothing yet".equals(chosen.get()); round++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
            String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            int[] results = new int[names.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = activity.checkSelfPermission(names[i]);
            }
            // The reply carries the names and results extras in the form the system's permission
            // screen returns them.
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        }
        // If no answer came within three rounds, this returns the marker, which makes the callers'
        // assertNull fail.
        return chosen.get();
    }

    @Test
    public void theProgressBarShowsAgainOnTheNextPageLoad() {
        WebViewSDKActivity activity = openCashierPage();
        WebView webView = activity.webView.getWebView();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // The id comes from the SDK's own R class, not the app's.
        View bar = activity.findViewById(com.ixlelor.fql_pay.R.id.mPbWebViewProgress);
        // the first page loads in full and the bar fades out; then the page opens a second one
        chrome.onProgressChanged(webView, 100);
        // Five seconds of looper time let the fade run to completion, leaving the bar GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, bar.getVisibility());
        chrome.onProgressChanged(webView, 2);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Alpha must be back at 1, or the bar would be visible but still transparent from the
        // fade.
        assertEquals(1.0f, bar.getAlpha(), 0f);
    }

    /** Opens the pay page in the SDK's web screen, as the SDK does for a cashier link. */
    private static WebViewSDKActivity openCashierPage() {
        Application app = RuntimeEnvironment.getApplication();
        // Set here because resetPaySdk clears appContext before every test.
        ReflectionHelpers.setStaticField(FqlPaySDK.class, "appContext", app);
        Intent page = new Intent(app, WebViewSDKActivity.class)
                .putExtra(WebViewSDKActivity.URL_KEY, "https://pay.paysdk.example/cashier");
        return Robolectric.buildActivity(WebViewSDKActivity.class, page).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // real time: the looper's clock stands still under Robolectric
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
