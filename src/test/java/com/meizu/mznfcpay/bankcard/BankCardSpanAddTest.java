/*
 * Runs UnionMixAddBankCardsActivity under Robolectric against the TSM in tsm. Spans handed in
 * through createIntentWithSpans are applied for in turn, and addSpans waits for the result layout
 * to become visible. Each test then checks the summary text, the retry button, the forms the TSM
 * got, the BankCardDao rows and the applets on SecureElement. Also covered are the add-complete
 * broadcast that reopens the screen from saved statuses, retry of failed spans, a closed TSM, an
 * empty list, and SpanStatusPresenter choosing spans by status.
 */
package com.meizu.mznfcpay.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meizu.cardwallet.data.uptoken2.GetSpanListResp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.model.SpanInfoStatusBean;
import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;
import com.meizu.mznfcpay.bankcard.token_v2.view.UnionMixAddBankCardsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.simalliance.openmobileapi.SecureElement;

import java.util.ArrayList;

import presenter.SpanStatusPresenter;

/**
 * Adding the cards an issuer offers (spans) one after the other with the TSM, and the add
 * broadcasts that bring the screen back with the saved statuses.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardSpanAddTest {
    private Application app;
    private TsmStandIn tsm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Account account = new Account("10001", "com.meizu.account");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "basic", "token-10001");
        // A new TSM is created for each test, and its recorded calls and cards start empty.
        tsm = new TsmStandIn();
        WalletConnection.connect(app);
    }

    @After
    public void tearDown() throws Exception {
        tsm.close();
        WalletConnection.leave(app);
    }

    /**
     * Builds a span with the given reference ID and last four digits, bank Test Bank and cardAttr
     * 01; the retry test uses an x- reference ID for the span it expects to be refused.
     */
    private static GetSpanListResp.Value.SpanInfo span(String refId, String last4) {
        GetSpanListResp.Value.SpanInfo info = new GetSpanListResp.Value.SpanInfo();
        info.spanRefId = refId;
        info.span = last4;
        info.bankName = "Test Bank";
        info.cardAttr = "01";
        return info;
    }

    /** Opens the add screen for the spans and waits until every span is added or failed. */
    private ActivityController<UnionMixAddBankCardsActivity> addSpans(GetSpanListResp.Value.SpanInfo... spans)
            throws Exception {
        // createIntentWithSpans takes an ArrayList, so the varargs are copied into one in their
        // given order.
        ArrayList<GetSpanListResp.Value.SpanInfo> list = new ArrayList<>();
        for (GetSpanListResp.Value.SpanInfo s : spans) list.add(s);
        Intent intent = UnionMixAddBankCardsActivity.createIntentWithSpans(app, list, false);
        ActivityController<UnionMixAddBankCardsActivity> c = Robolectric.buildActivity(
                UnionMixAddBankCardsActivity.class, intent).setup();
        View result = c.get().findViewById(R.id.result_layout);
        WalletConnection.waitFor(() -> {
            // Each poll first idles the main looper so that posted UI work runs, and the result
            // layout becoming visible marks the end of all adds.
            shadowOf(Looper.getMainLooper()).idle();
            return result.getVisibility() == View.VISIBLE;
        }, "every span added or failed");
        return c;
    }

    private static String text(UnionMixAddBankCardsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void spansAreAddedInTurnAndTheCompleteBroadcastReopensTheScreen() throws Exception {
        ActivityController<UnionMixAddBankCardsActivity> c = addSpans(span("s-1", "1234"), span("s-2", "5678"));
        UnionMixAddBankCardsActivity activity = c.get();
        // The summary is expected to count two cards added, with no retry button.
        assertEquals("2张卡片添加成功", text(activity, R.id.result_text));
        assertEquals(View.GONE, activity.findViewById(R.id.retry_button).getVisibility());
        // The second span is the last one applied for, and each apply carries appletSpTsmOwner 2.
        assertEquals("s-2", tsm.lastCall("applyCard").form.get("spanRefId"));
        assertEquals("2", tsm.lastCall("applyCard").form.get("appletSpTsmOwner"));
        // Each added card is downloaded: its row is stored opened, with its applet on the SE.
        assertEquals(2, tsm.cards.size());
        for (String refId : tsm.cards.keySet()) {
            BankCardItem card = BankCardDao.queryByRefId(app, refId);
            assertEquals(1, card.getCardStatus());
            assertEquals(TsmStandIn.appletAid(refId), card.getCardAid());
            assertTrue(SecureElement.getDefault().isInstalled(card.getCardAid()));
        }

        // The finish reaches the receiver as the system delivers it; it opens the screen again
        // from the saved statuses, without adding anything again.
        int applies = count("applyCard");
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent("com.meizu.mznfcpay.BANK_CARD_ADD_COMPLETE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertNotNull(reopen);
        assertEquals(UnionMixAddBankCardsActivity.class.getName(), reopen.getComponent().getClassName());
        // The reopened screen is expected to receive the saved statuses in
        // span_info_status_bean_list, with the second entry at status 2 after its add.
        ArrayList<SpanInfoStatusBean> saved = reopen.getParcelableArrayListExtra("span_info_status_bean_list");
        assertEquals(2, saved.size());
        assertEquals(2, saved.get(1).status);
        UnionMixAddBankCardsActivity again = Robolectric.buildActivity(UnionMixAddBankCardsActivity.class, reopen)
                .setup().get();
        assertEquals("2张卡片添加成功", text(again, R.id.result_text));
        assertEquals(applies, count("applyCard"));
    }

    @Test
    public void aRefusedSpanFailsWithTheIssuersMessageAndRetryAddsOnlyIt() throws Exception {
        UnionMixAddBankCardsActivity activity = addSpans(span("s-3", "1111"), span("x-4", "2222")).get();
        // Of two spans the second is refused, so the summary counts one success and one failure,
        // and the retry button shows.
        assertEquals("1张卡片添加成功、1张卡片添加失败", text(activity, R.id.result_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retry_button).getVisibility());
        // failedList keeps the issuer's message for the refused span.
        assertEquals("issuer refused x-4", activity.failedList.get(0).errorMessage);

        int applies = count("applyCard");
        activity.findViewById(R.id.retry_button).performClick();
        View result = activity.findViewById(R.id.result_layout);
        WalletConnection.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return result.getVisibility() == View.VISIBLE;
        }, "the retry ends");
        // Retry applies exactly once more, and only for x-4, after which the summary counts only
        // the one failure.
        assertEquals(applies + 1, count("applyCard"));
        assertEquals("x-4", tsm.lastCall("applyCard").form.get("spanRefId"));
        assertEquals("1张卡片添加失败", text(activity, R.id.result_text));
    }

    @Test
    public void withoutTheTsmEverySpanFailsAndNoSpansMeansNoScreen() throws Exception {
        // With tsm closed before the screen opens, the single span fails.
        tsm.close();
        UnionMixAddBankCardsActivity activity = addSpans(span("s-5", "3333")).get();
        assertEquals("1张卡片添加失败", text(activity, R.id.result_text));

        UnionMixAddBankCardsActivity empty = Robolectric.buildActivity(UnionMixAddBankCardsActivity.class,
                UnionMixAddBankCardsActivity.createIntentWithSpans(app, new ArrayList<>(), false)).setup().get();
        // An empty span list makes the activity finish during setup, and result_layout is not
        // found.
        assertEquals(true, empty.isFinishing());
        assertNull(empty.findViewById(R.id.result_layout));
        // A new TSM is made here so that tearDown has an open one to close.
        tsm = new TsmStandIn();
    }

    @Test
    public void aPushedSpanOpensTheAddScreenWithTheMarkedSpanOnly() {
        ArrayList<SpanInfoStatusBean> statusList = new ArrayList<>();
        statusList.add(new SpanInfoStatusBean(span("s-6", "4444"), 0));
        statusList.add(new SpanInfoStatusBean(span("s-7", "5555"), 1));
        SpanStatusPresenter presenter = new SpanStatusPresenter(app);
        presenter.setStatusList(statusList);
        // Given statuses 0 and 1, the presenter is expected to open the add screen with only the
        // span marked 1 in selectedSpanList.
        presenter.present();
        ArrayList<GetSpanListResp.Value.SpanInfo> opened =
                shadowOf(app).getNextStartedActivity().getParcelableArrayListExtra("selectedSpanList");
        assertEquals(1, opened.size());
        assertEquals("s-7", opened.get(0).spanRefId);
    }

    /**
     * Counts the TSM's recorded calls with the given operation name; tests compare the count
     * before and after an action to see how many applies it caused.
     */
    private int count(String operation) {
        int n = 0;
        for (TsmStandIn.Call call : tsm.calls) {
            if (call.operation.equals(operation)) n++;
        }
        return n;
    }
}
