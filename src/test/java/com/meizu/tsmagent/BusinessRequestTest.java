package com.meizu.tsmagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.meizu.business.common.OrderCardProvider;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.tsmagent.se.IPrivateWalletService;
import com.meizu.tsmagent.se.IWalletService;
import com.meizu.tsmagent.se.PrivateWalletService;
import com.meizu.tsmagent.se.WalletService;
import com.meizu.tsmagent.se.service.SEManagerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The wallet's business request processor behind the services other apps bind: a TSM command list
 * fetched for the private wallet service, and the processor's own refusals of a request.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessRequestTest {
    private Application app;
    private BackendStandIn backend;
    private final List<JSONObject> sent = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendStandIn();
        SeAccessStandIns.connect(app);
    }

    @After
    public void tearDown() {
        backend.close();
        SeAccessStandIns.release();
    }

    /** Answers path with reply, keeping each request's JSON body in sent. */
    private void answerAndRecord(String path, String reply) {
        backend.answer(path, call -> {
            try {
                sent.add(new JSONObject(call.body));
            } catch (Exception e) {
                throw new IllegalStateException(call.body, e);
            }
            return reply;
        });
    }

    @Test
    public void commandListIsFetchedFromTheTsm() throws Exception {
        answerAndRecord("/tsmCommonOta", "{\"resp_code\":\"000000\",\"resp_msg\":\"ok\",\"data\":[{\"cmdName\":\"resetSe\","
                + "\"cmdCategory\":\"1\",\"cmdParam\":\"\",\"cmdDescription\":\"reset the SE\"}]}");
        IPrivateWalletService wallet = IPrivateWalletService.Stub.asInterface(
                SeAccessStandIns.bind(app, PrivateWalletService.class));

        JSONObject list = new JSONObject(wallet.getCmdList("{\"operation\":\"getcmdlist\",\"extra_info\":\"all\"}"));
        assertEquals("000000", list.getString("resp_code"));
        assertEquals("resetSe", list.getJSONArray("data").getJSONObject(0).getString("cmdName"));
        // The TSM hears the command with the asking app's package.
        assertEquals(1, sent.size());
        assertEquals("getcmdlist", sent.get(0).getString("command"));
        assertEquals("all", sent.get(0).getString("extra_info"));
        assertEquals(app.getPackageName(), sent.get(0).getString("package_name"));
    }

    @Test
    public void processorRefusesRequestsItCannotRun() throws Exception {
        IWalletService wallet = IWalletService.Stub.asInterface(SeAccessStandIns.bind(app, WalletService.class));

        // An applet operation without its applet, or with no input at all.
        assertEquals("410004", new JSONObject(wallet.appletManage("{\"operation\":\"delete\"}")).getString("result_code"));
        assertEquals("410009", new JSONObject(wallet.appletManage("")).getString("result_code"));

        // With the network off nothing is sent.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        JSONObject offline = new JSONObject(wallet.appletManage(
                "{\"instance_id\":\"A0000003330101010000000000000001\",\"operation\":\"delete\"}"));
        assertEquals("", offline.getString("result_code"));
        assertTrue(offline.getString("result_msg").length() > 0);
        assertEquals(0, backend.calls.get());
    }

    @Test
    public void anOrderOperationTheServerDoesNotAnswerComesBackAsAFailure() throws Exception {
        backend.status("/bus/v1.0/order/refund.do", 500);
        // the SE service whose CPLC the request carries, connected as on a started phone
        SEManagerService.getInstance(app, null);
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject refund = new JSONObject(new OrderCardProvider(app).refund("{\"sp_order_no\":\"order-5\"}"));
        // no reply data: the code handed back is no success ("0" or "0000")
        assertEquals("400814", refund.getString("resp_code"));
        assertEquals(1, backend.calls.get());
    }

    @Test
    public void anAppletOperationReachesTheTsmWithAllItsFieldsAndNoneAsAnEmptyApplet() throws Exception {
        answerAndRecord("/ota", "{\"resp_code\":\"0\",\"resp_data\":{\"next_step\":\"EOF\"}}");
        IWalletService wallet = IWalletService.Stub.asInterface(SeAccessStandIns.bind(app, WalletService.class));

        wallet.appletManage("{\"instance_id\":\"none\",\"operation\":\"delete\",\"key_id\":\"key-1\"}");
        // "none" marks no applet: the TSM hears an empty instance_id, and fields of the caller's own
        // request still go along.
        assertEquals("", sent.get(0).getString("instance_id"));
        assertEquals("key-1", sent.get(0).getString("key_id"));
    }
}
