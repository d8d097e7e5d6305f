/*
 * Robolectric tests of the door-card entry screens. The root screen starts the copy and blank-card
 * activities, and each flow opens on its own first page. A card handed to SmartAccessCard ends on
 * the copy page, which shows its UID. Each test builds an activity, idles the main looper so
 * fragment transactions run, and finds the shown page with visiblePage. setUp gives the phone NFC
 * and empties the card table before every test.
 */
package com.meizu.mznfcpay.entrancecard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.ui.blankcard.BlankCardCreateActivity;
import com.meizu.mznfcpay.entrancecard.ui.blankcard.BlankCardFragment;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CardCopyActivity;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CopyCardDefaultFragment;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CopyCardFragment;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CopyCardWebFragment;
import com.meizu.mznfcpay.entrancecard.ui.widget.BottomButtonBar;
import com.elterix.smartAC.SmartAccessCard;
import com.elterix.smartAC.common.bean.MifareCard;
import com.elterix.smartAC.common.bean.MifareCardData;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    @org.junit.Before
    public void setUp() {
        // a phone that copies door cards has NFC (the reader code switches its reader mode)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        // Cards that an earlier test stored in the same process are removed, so they cannot steer
        // which page a flow opens on.
        RuntimeEnvironment.getApplication().getContentResolver()
                .delete(com.meizu.mznfcpay.db.Provider.cardUri, null, null);
    }

    @Test
    public void copyItemOpensCardCopyActivity() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // getNextStartedActivity takes each started intent off the queue in order, so the second
        // read after createBlankCard gets the blank-card intent, not the copy one again.
        root.openCopyCard();
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(CardCopyActivity.class.getName(), next.getComponent().getClassName());
        root.createBlankCard();
        next = shadowOf(root).getNextStartedActivity();
        assertEquals(BlankCardCreateActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(root.findViewById(R.id.item_copy_card));
    }

    @Test
    public void copyFlowStartsOnCopyAgreementPage() {
        CardCopyActivity activity = Robolectric.buildActivity(CardCopyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visiblePage(activity) instanceof CopyCardWebFragment);
    }

    @Test
    public void blankFlowStartsOnBlankCardPage() {
        BlankCardCreateActivity activity = Robolectric.buildActivity(BlankCardCreateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visiblePage(activity) instanceof BlankCardFragment);
    }

    @Test
    public void readCardShowsCopiedCard() throws Exception {
        CardCopyActivity activity = Robolectric.buildActivity(CardCopyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Posts a click on button index 1 of the agreement page's bottom bar, which should move
        // the flow to the default copy page. The idle after it lets that fragment change happen
        // before the check.
        BottomButtonBar.ButtonBarClickEvent.post((CardPage) visiblePage(activity), 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visiblePage(activity) instanceof CopyCardDefaultFragment);

        // The UID is given in lower case, and the assertion below expects it upper-cased on the
        // page.
        MifareCard card = new MifareCard(MifareCard.TYPE_NON_ENCRYPTED, 16,
                new MifareCardData("a1b2c3d4", new byte[]{0x0A, 0x1F}));
        // deliverCard runs inside the condition, so the card is handed over again on every poll
        // (about every 20 ms, for up to 20 s) until CopyCardFragment is the visible page. A
        // delivery that comes before the page reacts is simply repeated.
        com.meizu.mznfcpay.entrancecard.EntranceStandIns.await(() -> {
            SmartAccessCard.getDefault().deliverCard(card);
            return visiblePage(activity) instanceof CopyCardFragment;
        });
        Fragment page = visiblePage(activity);
        assertTrue(page instanceof CopyCardFragment);
        TextView uid = page.getView().findViewById(R.id.copy_card_uid);
        assertTrue(uid.getText().toString().contains("A1B2C3D4"));
    }

    /**
     * Returns the first fragment that is both a CardPage and visible, or null when there is none.
     * With null, the instanceof checks fail instead of throwing.
     */
    private static Fragment visiblePage(EntranceCardActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CardPage && f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
