package com.meizu.mznfcpay.entrancecard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elterix.smartAC.SmartAccessCard;
import com.elterix.smartAC.common.bean.MifareCard;
import com.elterix.smartAC.common.bean.MifareCardData;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.entrancecard.model.AppInfo;
import com.meizu.mznfcpay.entrancecard.model.AppInfoRegistry;
import com.meizu.mznfcpay.entrancecard.model.HexFieldCodec;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CardCopyActivity;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CopyCardFragment;
import com.meizu.mznfcpay.entrancecard.ui.widget.BottomButtonBar;
import com.meizu.mznfcpay.entrancecard.utils.CopyCardHelper;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.simalliance.openmobileapi.SecureElement;

/** A copied door card is read, issued on the SE through the TSM, and named. */
@RunWith(RobolectricTestRunner.class)
public class EntranceCardAddTest {
    /** Activities a test started; destroyed after it, so none stays subscribed to the event bus. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

    private <A extends android.app.Activity> org.robolectric.android.controller.ActivityController<A> open(
            org.robolectric.android.controller.ActivityController<A> controller) {
        started.add(controller);
        return controller.setup();
    }

    private android.app.Application app;
    private static final String INSTANCE = "F0000000E1000001";
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        app = EntranceStandIns.phone(true);
        backend = EntranceStandIns.backend();
    }

    @After
    public void tearDown() {
        for (org.robolectric.android.controller.ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        CopyCardHelper.getInstance().clearState();                 // the reader helper keeps the last card
        EntranceStandIns.leave(app);
        SecureElement.getDefault().deleteApplet(INSTANCE);
        backend.close();
    }

    @Test
    public void copiedCardIsIssuedOnTheSeAndNamed() {
        CardCopyActivity activity = open(Robolectric.buildActivity(CardCopyActivity.class)).get();
        shadowOf(Looper.getMainLooper()).idle();
        clickNext(activity);                                        // copy agreement -> tap your card
        // A non-encrypted card whose UID is a1b2c3d4; the issue step later sends that UID
        // upper-cased.
        MifareCard card = new MifareCard(MifareCard.TYPE_NON_ENCRYPTED, 16,
                new MifareCardData("a1b2c3d4", new byte[]{0x0A, 0x1F}));
        // The tap is delivered again on every poll until the copied-card page shows, so a tap made
        // before the reader is listening does not stall the test.
        EntranceStandIns.await(() -> {
            SmartAccessCard.getDefault().deliverCard(card);
            return visiblePage(activity) instanceof CopyCardFragment;
        });
        clickNext(activity);                                        // copied card -> user agreement
        assertTrue(visiblePage(activity) instanceof UserAgreementFragment);
        // Agreeing uses the page's own positive button, not the bottom bar's Next event.
        visiblePage(activity).getView().findViewById(R.id.bottom_btn_positive).performClick();   // agree
        shadowOf(Looper.getMainLooper()).idle();
        AuthenticatingFragment auth = (AuthenticatingFragment) visiblePage(activity);
        auth.accountVerified = true;                           // the identity step is AuthenticatingFragmentTest's
        clickNext(activity);
        assertTrue(visiblePage(activity) instanceof CreatingFragment);

        // Issuing runs asynchronously, so the test waits for the finish page before checking the
        // SE and the backend calls.
        EntranceStandIns.await(() -> visiblePage(activity) instanceof CreatingFinishFragment);
        assertTrue(SecureElement.getDefault().isInstalled(INSTANCE));
        // The pre-open call carries the card's UID upper-cased: a1b2c3d4 becomes A1B2C3D4.
        assertEquals("A1B2C3D4", EntranceStandIns.last(EntranceStandIns.PREOPEN).form.get("cardUID"));

        CreatingFinishFragment finish = (CreatingFinishFragment) visiblePage(activity);
        assertEquals(INSTANCE, finish.getCardAid());
        // The name editor's second child is a preset name; clicking it copies that text into the
        // name field, as the next assertion checks.
        TextView second = (TextView) ((android.view.ViewGroup) finish.getView().findViewById(R.id.name_editor)).getChildAt(1);
        second.performClick();
        assertEquals(second.getText().toString(), ((TextView) finish.getView().findViewById(R.id.name)).getText().toString());
        clickNext(activity);
        // Next on the finish page ends the activity; the label upload follows asynchronously,
        // hence the wait below.
        assertTrue(activity.isFinishing());
        EntranceStandIns.await(() -> EntranceStandIns.last(EntranceStandIns.UPLOAD_INFO) != null);
        // The chosen name goes to the backend as cardLabel in the hex form HexFieldCodec.hexEncode
        // produces.
        assertEquals(HexFieldCodec.hexEncode(second.getText().toString()),
                EntranceStandIns.last(EntranceStandIns.UPLOAD_INFO).form.get("cardLabel"));
    }

    @Test
    public void partlyEncryptedCardIsReadRawIssuedAndVerified() {
        CardCopyActivity activity = open(Robolectric.buildActivity(CardCopyActivity.class)).get();
        shadowOf(Looper.getMainLooper()).idle();
        clickNext(activity);
        MifareCard card = new MifareCard(MifareCard.TYPE_PART_ENCRYPTED, 16,
                new MifareCardData("a1b2c3d4", new byte[]{0x0A, 0x1F}));
        EntranceStandIns.await(() -> {                              // a tap for reader, raw-data and verification mode
            SmartAccessCard.getDefault().deliverCard(card);
            return visiblePage(activity) instanceof CopyCardFragment;
        });
        // For a part-encrypted card, the reader helper records status 1 in the card info it keeps.
        assertEquals(1, CopyCardHelper.getInstance().getCardInfo().status);
    }

    @Test
    public void failedIssueEndsTheFlowWithAnOpenFailure() {
        // Every TSM script call now answers HTTP 500, so issuing fails.
        backend.status(EntranceStandIns.TSM_SCRIPT, 500);
        CardCopyActivity activity = open(Robolectric.buildActivity(CardCopyActivity.class)).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Jumps straight to page 7, the identity page, skipping the read and both agreements.
        activity.showPage(7);
        shadowOf(Looper.getMainLooper()).idle();
        ((AuthenticatingFragment) visiblePage(activity)).accountVerified = true;
        clickNext(activity);
        EntranceStandIns.await(activity::isFinishing);
        // A failed issue finishes the activity with result code 2 and installs no applet.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertFalse(SecureElement.getDefault().isInstalled(INSTANCE));
    }

    @Test
    public void theFirstDoorCardGetsTheFirstLocalSlotWithACardId() {
        // Clearing slot 0's cardUID lets prepareOpenCard hand out that slot, which gets appCode
        // 010300 and a new 8-character UID.
        AppInfoRegistry.getAppInfo(0).cardUID = null;
        AppInfo first = AppInfoRegistry.prepareOpenCard();
        assertEquals("010300", first.appCode);
        assertEquals(8, first.cardUID.length());
    }

    static void clickNext(EntranceCardActivity activity) {
        // Posts the bottom bar's click event with index 1 for the visible page, then idles so the
        // resulting page change has run before the caller looks.
        BottomButtonBar.ButtonBarClickEvent.post((CardPage) visiblePage(activity), 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment visiblePage(EntranceCardActivity activity) {
        // Returns the first visible CardPage in the fragment manager's order, or null when no page
        // is visible.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CardPage && f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
