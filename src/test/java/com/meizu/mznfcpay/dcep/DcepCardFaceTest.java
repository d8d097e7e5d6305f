package com.meizu.mznfcpay.dcep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.dcep.model.DcepCardItem;
import com.meizu.mznfcpay.dcep.ui.widget.DcepCardView;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.util.CardUtils;
import com.meizu.nfcpay.cardaid.CardAids;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simalliance.openmobileapi.SecureElement;

/**
 * The DCEP wallet's card face: its balance hides and shows again at a tap (the choice is kept for
 * the next face), under the masked wallet id; a wallet in the SDK's security domain has no balance
 * here to show (the SE stand-in holds the domain or not).
 */
@RunWith(RobolectricTestRunner.class)
public class DcepCardFaceTest {
    private Application app;

    @Before
    public void setUp() {
        app = EntranceStandIns.phone(false);
    }

    @After
    public void tearDown() {
        CardUtils.setBalanceHidden(false);
        SecureElement.getDefault().deleteApplet(CardAids.DCEP_SSD_AID);
        EntranceStandIns.leave(app);
    }

    private DcepCardView face() {
        DcepCardItem card = new DcepCardItem();
        card.setCardAid(DcepPowerStateTest.WALLET_AID);
        card.setCardBalance(1234);
        card.setWalletIdWithMask("0081****6066");
        DcepCardView view = (DcepCardView) LayoutInflater.from(app).inflate(R.layout.view_dcep_card, new FrameLayout(app), false);
        view.bindCard(card);
        return view;
    }

    private static String balance(DcepCardView view) {
        return ((TextView) view.findViewById(R.id.dcep_balance)).getText().toString();
    }

    @Test
    public void theBalanceHidesAndShowsAgainAtATap() {
        DcepCardView view = face();
        assertEquals("12.34", balance(view));
        assertEquals(app.getString(R.string.dcep_wallet_id_format, "0081****6066"),
                ((TextView) view.findViewById(R.id.dcep_wallet_id)).getText().toString());

        view.findViewById(R.id.dcep_balance_toggle_area).performClick();
        assertEquals("****", balance(view));
        assertTrue(CardUtils.isBalanceHidden());
        DcepCardView next = face();
        assertEquals("****", balance(next));

        next.findViewById(R.id.dcep_balance_toggle_area).performClick();
        assertEquals("12.34", balance(next));
    }

    @Test
    public void aWalletInTheSdksDomainHasNoBalanceToShow() {
        SecureElement.getDefault().installApplet(CardAids.DCEP_SSD_AID);
        DcepCardView view = face();
        assertEquals(View.GONE, view.findViewById(R.id.dcep_balance_toggle_area).getVisibility());
        assertEquals("", balance(view));
    }
}
