package com.meizu.mznfcpay.buscard.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.birbit.android.jobqueue.Job;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.buscard.model.CardAssetInfo;
import com.meizu.mznfcpay.buscard.model.InvoiceCodeModel;
import com.meizu.mznfcpay.buscard.model.PushDetailInfo;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

/**
 * The operator's pushes about a transit card (a new card face, a pushed event the card must carry
 * out) and the invoice code of an order: each job asks the backend stand-in and reads its reply.
 */
@RunWith(RobolectricTestRunner.class)
public class BusCardPushJobsTest {
    private static final String AID = "5943542E55534552";
    private static final String ASSET = "/bus/v1.0/card/get-card-asset.do";
    private static final String PUSH_DETAIL = "/bus/v1.0/push/get-push-detail-info.do";
    private static final String PUSH_DONE = "/bus/v1.0/push/confirm-push-complete.do";
    private static final String INVOICE = "/bus/v1.0/order/get-invoice-code.do";

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        EntranceStandIns.phone(true);
        backend = EntranceStandIns.backend();
        EntranceStandIns.answer(backend, ASSET, call -> ok(
                "{\"guid\":\"" + field(call, "guid") + "\",\"imageUrl\":\"https://img/" + field(call, "guid") + ".png\"}"));
        // The spId is sp- plus the request's info_id, so info-3 gives sp-info-3. The nested
        // pushMessage carries faceNo 7 for the chain of getters in the test.
        EntranceStandIns.answer(backend, PUSH_DETAIL, call -> ok("{\"event\":\"faceChange\",\"status\":\"1\",\"spId\":\"sp-"
                + field(call, "info_id") + "\",\"pushMessage\":{\"logicalNo\":\"1234\",\"uiParameters\":{\"faceNo\":\"7\"}}}"));
        // The confirmation reply is a bare success envelope with no data field.
        EntranceStandIns.answer(backend, PUSH_DONE, call -> ok(null));
        // The invoice code is INV- plus the sp_order_no sent, so order-8 gives INV-order-8.
        EntranceStandIns.answer(backend, INVOICE, call -> ok("{\"card_no\":\"1234\",\"invoice_auth_code\":\"INV-"
                + field(call, "sp_order_no") + "\",\"code_valid_date\":\"20261231\"}"));
    }

    @After
    public void tearDown() {
        backend.close();
        EntranceStandIns.leave(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads one string field of a request's JSON body. A body that is not JSON, or that lacks the
     * field, yields an empty string instead of an exception.
     */
    private static String field(BackendStandIn.Call call, String name) {
        try {
            return new JSONObject(call.body).optString(name);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Wraps data in the success envelope with result_code 0. ok(null) drops the data key and gives
     * {"result_code":"0","result_msg":"ok"}.
     */
    private static String ok(String data) {
        return "{\"result_code\":\"0\",\"result_msg\":\"ok\"" + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    /** Runs the job built with the callback and gives what the callback got. */
    private static <T> T run(Function<JobCallback<T>, Job> job) {
        // A separate flag is needed because the result alone cannot tell a callback that delivered
        // null from one that has not fired yet.
        AtomicBoolean answered = new AtomicBoolean();
        AtomicReference<T> result = new AtomicReference<>();
        JobManager.getInstance().addJob(job.apply(value -> {
            result.set(value);
            answered.set(true);
        }));
        // Blocks until the callback has run, so the value read next is the one the job delivered.
        EntranceStandIns.await(answered::get);
        return result.get();
    }

    @Test
    public void cardFaceAndPushDetailComeFromTheServer() throws Exception {
        CardAssetInfo asset = run(cb -> new GetCardAssetJob("guid-9", cb));
        assertEquals("https://img/guid-9.png", asset.getImageUrl());

        PushDetailInfo push = run(cb -> new GetPushDetailInfoJob("info-3", cb));
        assertEquals("faceChange", push.getEvent());
        assertEquals("sp-info-3", push.getSpId());
        assertEquals("7", push.getPushMessage().getUiParameters().getFaceNo());
    }

    @Test
    public void pushedEventIsConfirmedWithItsOrderAndCard() throws Exception {
        SnbResultModel done = run(cb -> new ConfirmPushCompleteJob(AID, "order-5", "faceChange", "1234", cb));
        assertTrue(done.isSuccess());
        // The last body posted to the confirmation path must carry every argument under its
        // backend name: the AID as instance_id, the order as sp_order_no, then event and
        // logical_no.
        JSONObject sent = new JSONObject(EntranceStandIns.last(PUSH_DONE).body);
        assertEquals(AID, sent.getString("instance_id"));
        assertEquals("order-5", sent.getString("sp_order_no"));
        assertEquals("faceChange", sent.getString("event"));
        assertEquals("1234", sent.getString("logical_no"));
    }

    @Test
    public void invoiceCodeOfAnOrder() throws Exception {
        InvoiceCodeModel code = run(cb -> new GetInvoiceCodeJob(AID, "0755", "order-8", cb));
        assertEquals("INV-order-8", code.invoiceCode);
        // app_code is checked on the request, because the reply does not echo it.
        assertEquals("0755", field(EntranceStandIns.last(INVOICE), "app_code"));
    }

    @Test
    public void failedOrMissingRepliesGiveNothing() {
        // A non-zero result_code gives null even though the reply still carries data, so the job
        // goes by the code and not by whether data is present.
        EntranceStandIns.answer(backend, ASSET, call -> "{\"result_code\":\"2001\",\"result_msg\":\"no face\",\"data\":{\"guid\":\"x\"}}");
        assertNull(BusCardPushJobsTest.<CardAssetInfo>run(cb -> new GetCardAssetJob("guid-9", cb)));

        // the server does not answer: the push detail stays unknown, the confirmation is no success
        backend.status(PUSH_DETAIL, 500);
        backend.status(PUSH_DONE, 500);
        assertNull(BusCardPushJobsTest.<PushDetailInfo>run(cb -> new GetPushDetailInfoJob("info-3", cb)));
        SnbResultModel done = run(cb -> new ConfirmPushCompleteJob(AID, "order-5", "faceChange", "1234", cb));
        // Unlike the push-detail job, the confirmation job still delivers a result on HTTP 500,
        // and that result reports no success.
        assertNotNull(done);
        assertTrue(!done.isSuccess());
    }
}
