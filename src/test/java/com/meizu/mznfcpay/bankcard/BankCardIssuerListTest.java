/*
 * Drives the issuer list page end to end under Robolectric: setUp loads seven issuer entries into
 * `tsm` and connects the wallet service, and each test opens the page and waits for its
 * asynchronous fetch before asserting. The top-level page merges entries of one bank, keeps the
 * five with the lowest orderLevel plus an "add others" row, and shows a card number input. A bank
 * click goes through BankCardTypeListActivity and its result is fed back to the page. The number
 * input, the nested whole list, a failed fetch and entries lacking an institution id are each
 * checked on their own.
 */
package com.meizu.mznfcpay.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.meizu.cardwallet.data.uptoken2.GetIssuerListResp.Value.IssuerInfo;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.token_v2.view.BankCardTypeListActivity;
import com.meizu.mznfcpay.bankcard.token_v2.view.BankListAdapter;
import com.meizu.mznfcpay.bankcard.token_v2.view.IssuerListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Adding a card through its issuer: the issuer list page asks the wallet service (the card
 * network's TSM) for the banks, shows the first five by their order with an "add others" row, and
 * the card type picked for a bank goes back to the page's caller.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardIssuerListTest {
    private Application app;
    /**
     * Serves the issuer entries filled in setUp and records every call it receives, which the
     * tests read back through calls and lastCall.
     */
    private TsmStandIn tsm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        tsm = new TsmStandIn();
        // seven entries, six banks: bank B comes as a debit and a credit entry
        String[][] banks = {{"A", "Bank A", "01", "3"}, {"B1", "Bank B储蓄卡", "01", "1"},
                {"B2", "Bank B信用卡", "02", "1"}, {"C", "Bank C", "02", "2"}, {"D", "Bank D", "01", "5"},
                {"E", "Bank E", "01", "4"}, {"F", "Bank F", "01", "6"}};
        for (String[] b : banks) {
            tsm.issuers.add(new JSONObject().put("bankInsId", b[0]).put("bankName", b[1]).put("cardAttr", b[2])
                    .put("orderLevel", b[3]).put("webUrl", "http://127.0.0.1/issuer/" + b[0]));
        }
        WalletConnection.connect(app);
    }

    @After
    public void tearDown() throws Exception {
        // Closed before leaving the wallet connection so no request from a page still loading
        // reaches a later test's setup.
        tsm.close();
        WalletConnection.leave(app);
    }

    /**
     * setup() takes the activity through create, start and resume, so the page's fetch has already
     * been started when this returns.
     */
    private IssuerListActivity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(IssuerListActivity.class, intent).setup().get();
    }

    /**
     * Calls the list's click listener directly with a null view and the position reused as the row
     * id, so no layout or touch handling is needed.
     */
    private static void click(IssuerListActivity page, int position) {
        page.recyclerView.getOnItemClickListener().onItemClick(page.recyclerView, null, position, position);
    }

    @Test
    public void theFetchedBanksShowInOrderAndAPickedCardTypeGoesBackToTheCaller() throws Exception {
        // A zero and a null extra give the top-level page, the one that fetches from the service
        // and shows the number input.
        IssuerListActivity page = open(IssuerListActivity.createIntent(app, 0, null));
        // The fetch ends off the test thread, so the adapter is polled until it has rows before
        // anything is asserted.
        WalletConnection.waitFor(() -> page.adapter.getItemCount() > 0, "the banks are shown");
        assertEquals("2", tsm.lastCall("getIssuerList").form.get("appletSpTsmOwner"));

        // bank B's two entries are one row (both card types, name without the type); five banks by order, then "add others"
        assertEquals(6, page.adapter.getItemCount());
        // orderLevel sorts B (1, both entries), C (2), A (3), E (4), D (5), F (6); the first five
        // fill rows 0 to 4, F is left out and row 5 is the "add others" row, giving the six items
        // counted above.
        String[] order = {"Bank B", "Bank C", "Bank A", "Bank E", "Bank D"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], page.adapter.getItem(i).issuerInfo.bankName);
        }
        // The merged row of bank B carries CARD_ATTR_ALL instead of either entry's own attribute,
        // which is what makes the click open the card type list.
        assertEquals(IssuerInfo.CARD_ATTR_ALL, page.adapter.getItem(0).issuerInfo.cardAttr);
        assertTrue(page.adapter.getItem(5).isAddOthers);
        // The fragment container holds the card number input, shown only on the top-level page.
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_container).getVisibility());

        // bank B -> its card types -> credit: the issuer's credit id and address go back to the caller
        click(page, 0);
        // A merged bank does not finish the page at once; it starts the card type list and waits
        // for that screen's result.
        Intent types = shadowOf(page).getNextStartedActivity();
        assertEquals(BankCardTypeListActivity.class.getName(), types.getComponent().getClassName());
        BankCardTypeListActivity typeList = Robolectric.buildActivity(BankCardTypeListActivity.class, types).setup().get();
        // The type list has no id of its own, so it is taken as the first child of the content
        // view.
        ListView rows = (ListView) ((ViewGroup) typeList.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 1 is the credit entry, as the B2 id in the result shows; row 0 would give B1.
        rows.performItemClick(null, 1, 1);
        assertTrue(typeList.isFinishing());
        Intent chosen = shadowOf(typeList).getResultIntent();
        assertEquals("B2", chosen.getStringExtra("issuerId"));
        assertEquals("http://127.0.0.1/issuer/B2", chosen.getStringExtra("webUrl"));

        // Returns the type list's result to the page as the system would, keyed by the intent the
        // page started.
        shadowOf(page).receiveResult(types, Activity.RESULT_OK, chosen);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The page passes the chosen entry's cardAttr on to its caller, so "02" here is bank B's
        // credit entry.
        assertEquals("02", shadowOf(page).getResultIntent().getStringExtra("cardAttr"));
    }

    @Test
    public void aCheckedNumberGoesOnToTheCardInputOfItsType() throws Exception {
        IssuerListActivity page = open(IssuerListActivity.createIntent(app, 0, null));
        WalletConnection.waitFor(() -> page.adapter.getItemCount() > 0, "the banks are shown");

        // The number input is the page's own fragment, reached through its view rather than a
        // separate activity.
        View input = page.cardNumberFragment.getView();
        ((EditText) input.findViewById(R.id.card_number_et)).setText("6222021234567890");
        android.os.SystemClock.sleep(2000);
        input.findViewById(R.id.main_button).performClick();
        // A one-element array lets the lambda store the started intent, since a lambda may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        WalletConnection.waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null,
                "the TSM checks the number");
        // a debit card: the add flow opens on the number's input, with the number and type 1
        assertEquals(BankCardInfoInputActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(1, next[0].getIntExtra("bankCardType", 0));
        assertEquals("6222021234567890", next[0].getStringExtra("number"));
        BankCardInfoInputActivity add = Robolectric.buildActivity(BankCardInfoInputActivity.class, next[0]).setup().get();
        androidx.fragment.app.Fragment numberInput = add.getSupportFragmentManager()
                .findFragmentByTag(com.meizu.mznfcpay.bankcard.ui.fragment.BankCardNumberInputFragment.class.getName());
        // The number field inserts spaces as it formats groups, so they are removed before
        // comparing with the typed digits.
        assertEquals("6222021234567890", ((EditText) numberInput.getView().findViewById(R.id.card_number_et))
                .getText().toString().replace(" ", ""));
    }

    @Test
    public void addOthersOpensTheWholeListWithoutAskingAgain() throws Exception {
        IssuerListActivity page = open(IssuerListActivity.createIntent(app, 0, null));
        WalletConnection.waitFor(() -> page.adapter.getItemCount() > 0, "the banks are shown");

        // Row 5 is the "add others" row counted in the first test.
        click(page, 5);
        Intent nested = shadowOf(page).getNextStartedActivity();
        assertEquals(IssuerListActivity.class.getName(), nested.getComponent().getClassName());
        // The nested page gets all six merged banks, F included, as parcelables, which is why it
        // can show them without a fetch.
        ArrayList<IssuerInfo> passed = nested.getParcelableArrayListExtra("issuerList");
        assertEquals(6, passed.size());

        // The call count is taken before the nested page opens, so any request it made would raise
        // the count checked at the end.
        int asked = tsm.calls.size();
        IssuerListActivity whole = open(nested);
        // all six banks, no "add others" row, no number input; the service is not asked again
        assertEquals(6, whole.adapter.getItemCount());
        // On the nested page row 5 is bank F itself, the sixth of six, not an "add others" row.
        assertFalse(whole.adapter.getItem(5).isAddOthers);
        assertEquals(View.GONE, whole.findViewById(R.id.fragment_container).getVisibility());
        assertEquals(asked, tsm.calls.size());
    }

    @Test
    public void anUnreachableCardNetworkLeavesTheNumberInputWithoutBanks() throws Exception {
        // Closing `tsm` before the page opens makes the first fetch fail.
        tsm.close();
        IssuerListActivity page = open(IssuerListActivity.createIntent(app, 0, null));
        // The content switcher shows child 1 once the page leaves its loading view, which happens
        // here without any bank arriving.
        WalletConnection.waitFor(() -> page.activityContainer.contentSwitcher.getDisplayedChild() == 1,
                "the page leaves its loading view");
        assertEquals(0, page.adapter.getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_container).getVisibility());
        // A failed fetch opens no other screen; the page stays on its empty list and number input.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void banksWithoutAnInstitutionIdEachKeepTheirRow() throws Exception {
        // The seven entries from setUp are dropped so only the three below are served.
        tsm.issuers.clear();
        String[][] banks = {{"Bank X", "1"}, {"Bank Y", "2"}, {"Bank Z", "3"}};
        for (String[] b : banks) {
            // No bankInsId is put, so none of the three entries has an institution id.
            tsm.issuers.add(new JSONObject().put("bankName", b[0]).put("cardAttr", "01")
                    .put("orderLevel", b[1]).put("webUrl", "http://127.0.0.1/issuer/" + b[0]));
        }
        IssuerListActivity page = open(IssuerListActivity.createIntent(app, 0, null));
        WalletConnection.waitFor(() -> page.adapter.getItemCount() > 0, "the banks are shown");

        // All three entries lack an id, yet none is merged into another: each keeps its own row,
        // in orderLevel order X (1), Y (2), Z (3).
        for (int i = 0; i < banks.length; i++) {
            assertEquals(banks[i][0], page.adapter.getItem(i).issuerInfo.bankName);
        }
    }
}
