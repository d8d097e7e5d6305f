package com.meizu.mznfcpay.cardlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.cardlist.adapter.SetDefaultCardAdapter;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.model.ScanCodeItem;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.util.QuickPayManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The rule of the default-card picker list: in default-card mode (card type 0) a card row is
 * ticked by its default flag, otherwise by the quick-pay choice; the scan-code entry always
 * shows its own title and is ticked by the quick-pay choice.
 */
@RunWith(RobolectricTestRunner.class)
public class CardListDefaultPickerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The quick-pay choice is set through a static call, so it is cleared to keep it from
        // reaching other tests.
        QuickPayManager.setQuickPayCard(null);
    }

    @Test
    public void rowsAreTickedByTheFlagOfTheListMode() {
        BankCardItem defaultCard = bankCard("A000000333010101", "Default Bank");
        defaultCard.setDefaultCard(true);
        BankCardItem otherCard = bankCard("A000000333010102", "Other Bank");
        ScanCodeItem scanCode = new ScanCodeItem();
        // The scan-code entry is the quick-pay choice for the default-card mode pass.
        QuickPayManager.setQuickPayCard(scanCode);
        List<BaseCardItem> cards = Arrays.asList(defaultCard, otherCard, scanCode);

        // Mode 0: the flagged card is ticked, the other is not, and the scan-code row shows its
        // string title and is ticked as the quick-pay choice.
        List<CheckedTextView> defaultMode = rows(0, cards);
        assertEquals("Default Bank", defaultMode.get(0).getText().toString());
        assertTrue(defaultMode.get(0).isChecked());
        assertFalse(defaultMode.get(1).isChecked());
        assertEquals(app.getString(R.string.scan_code_quickpay_name), defaultMode.get(2).getText().toString());
        assertTrue(defaultMode.get(2).isChecked());

        // Mode 1: only the quick-pay card (otherCard) is ticked; the default flag and the
        // scan-code entry are not.
        QuickPayManager.setQuickPayCard(otherCard);
        List<CheckedTextView> quickPayMode = rows(1, cards);
        assertFalse(quickPayMode.get(0).isChecked());
        assertTrue(quickPayMode.get(1).isChecked());
        assertFalse(quickPayMode.get(2).isChecked());
    }

    private BankCardItem bankCard(String aid, String name) {
        BankCardItem card = new BankCardItem();
        card.setCardAid(aid);
        card.setCardName(name);
        return card;
    }

    /** The title of each row as the list shows it. */
    private List<CheckedTextView> rows(int cardType, List<BaseCardItem> cards) {
        // Rows are created and bound directly, one per position with that position's view type, so
        // no RecyclerView layout is needed.
        SetDefaultCardAdapter adapter = new SetDefaultCardAdapter(Glide.with(app), cardType);
        adapter.setCards(cards);
        FrameLayout parent = new FrameLayout(app);
        CheckedTextView[] titles = new CheckedTextView[adapter.getItemCount()];
        for (int i = 0; i < titles.length; i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            titles[i] = holder.itemView.findViewById(android.R.id.text1);
        }
        return Arrays.asList(titles);
    }
}
