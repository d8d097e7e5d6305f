/*
 * Checks that the bus-code screen hosts the add-bus-code fragment and that the first entry in its
 * list is the bus code. That entry is enabled while no bus code is opened and disabled once one is
 * passed in as opened. The helper firstItem builds the activity from an opened-card list and
 * returns that entry. The test reads a card back from the provider through CardRowMapper, so the
 * opened list carries a real stored card.
 */
package com.meizu.mznfcpay.buscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.buscode.BusCodeRootActivity;
import com.meizu.mznfcpay.cardlist.adapter.AddCardAdapter;
import com.meizu.mznfcpay.cardlist.model.AddCardItem;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.db.cardloader.CardRowMapper;
import com.meizu.mznfcpay.model.BaseCardItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import flyme.support.v7.widget.RecyclerView;
import fragments.AddBusCodeFragment;

/** The bus-code screen hosts the bus-code add list; a bus code already opened cannot be added twice. */
@RunWith(RobolectricTestRunner.class)
public class BusCodeRootActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Removes every card row, so the bus code the test inserts does not stay in the provider
        // after the test.
        app.getContentResolver().delete(Provider.cardUri, null, null);
    }

    private AddCardItem firstItem(ArrayList<BaseCardItem> opened) {
        BusCodeRootActivity activity = Robolectric.buildActivity(BusCodeRootActivity.class,
                BusCodeRootActivity.createIntent(app, opened)).setup().get();
        // The activity adds its fragment under the tag ADD_BUS_CODE, and that fragment must report
        // card class 2.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("ADD_BUS_CODE");
        assertTrue(fragment instanceof AddBusCodeFragment);
        assertEquals(2, ((AddBusCodeFragment) fragment).getCardClass());
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        AddCardAdapter adapter = (AddCardAdapter) list.getAdapter();
        // When the adapter has a header view, position 0 is that header, so the first real entry
        // sits at position 1.
        AddCardItem item = adapter.getItem(adapter.getHeaderView() == null ? 0 : 1);
        // Card type 31 is the type the test stores for its opened bus code, so the entry checked
        // here and the opened card match.
        assertEquals(31, item.cardType);
        return item;
    }

    @Test
    public void listsTheBusCodeAndGreysItOutOnceOneIsOpened() {
        assertFalse(firstItem(new ArrayList<>()).disabled);

        ContentValues card = new ContentValues();
        card.put("card_aid", "alibus-1");
        card.put("card_name", "Bus code");
        card.put("card_type", 31);
        app.getContentResolver().insert(Provider.cardUri, card);
        ArrayList<BaseCardItem> opened = new ArrayList<>();
        // Reads the inserted row back with the mapper's own column list, so the opened item is
        // built the way the app builds stored cards.
        try (Cursor c = app.getContentResolver().query(Provider.cardUri, CardRowMapper.columns,
                "card_aid = ?", new String[]{"alibus-1"}, null)) {
            c.moveToFirst();
            opened.add(CardRowMapper.readCard(c));
        }
        assertTrue(firstItem(opened).disabled);
    }
}
