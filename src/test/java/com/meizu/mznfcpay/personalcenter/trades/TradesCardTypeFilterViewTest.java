/*
 * Drives TradesCardTypeFilterView directly through its reset, toggle and select methods. After
 * each step it checks two things: the set of chosen option values, read from cardTypes and matched
 * against each cell's activated state, and the lists the change listener received, kept in heard.
 * positionOf finds options by value, so the tests do not depend on the order of cards in the
 * layout.
 */
package com.meizu.mznfcpay.personalcenter.trades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;

import com.meizu.mznfcpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The card kind filter of the trade records: "all" or at least one card kind is always chosen, and
 * the listener hears null for "all", else the chosen kinds.
 */
@RunWith(RobolectricTestRunner.class)
public class TradesCardTypeFilterViewTest {

    /**
     * Every notification in the order it arrived. A null entry means "all" was chosen.
     */
    private final List<List<Integer>> heard = new ArrayList<>();

    private TradesCardTypeFilterView inflate() {
        Application app = RuntimeEnvironment.getApplication();
        TradesCardTypeFilterView view = (TradesCardTypeFilterView) LayoutInflater.from(app)
                .inflate(R.layout.view_trades_card_type_filter, null);
        // Every inflated view reports into this same list, so a test with two views sees both
        // views' notifications in one sequence.
        view.setOnCardTypeChangeListener(cardTypes -> heard.add(cardTypes));
        return view;
    }

    /** The values of the chosen options (-1 for "all"), checking each cell shows its state. */
    private static List<Integer> chosen(TradesCardTypeFilterView view) {
        List<Integer> chosen = new ArrayList<>();
        for (int i = 0; i < view.cardTypes.length; i++) {
            assertEquals(view.cardTypes[i].selected, view.cardViews[i].isActivated());
            if (view.cardTypes[i].selected) {
                chosen.add(view.cardTypes[i].value);
            }
        }
        return chosen;
    }

    /**
     * Finds an option's index by its value. A value with no option fails the test.
     */
    private static int positionOf(TradesCardTypeFilterView view, int value) {
        for (int i = 0; i < view.cardTypes.length; i++) {
            if (view.cardTypes[i].value == value) {
                return i;
            }
        }
        throw new AssertionError("no option " + value);
    }

    @Test
    public void choosingKindsClearsAllAndTheLastKindCannotBeDropped() {
        TradesCardTypeFilterView view = inflate();
        int transit = positionOf(view, 0);
        int door = positionOf(view, 3);
        view.resetCardTypes();
        assertEquals(Arrays.asList(-1), chosen(view));
        // reset notifies exactly once, with null.
        assertNull(heard.get(0));

        view.toggleCardType(transit);
        view.toggleCardType(door);
        assertEquals(Arrays.asList(0, 3), chosen(view));
        // Each toggle reports the whole current choice: [0] after the first toggle, then [0, 3]
        // after the second.
        assertEquals(Arrays.asList(Arrays.asList(0), Arrays.asList(0, 3)), heard.subList(1, 3));

        view.toggleCardType(transit);
        heard.clear();
        // Door cards are the only kind left: dropping it is refused and nobody is told.
        view.toggleCardType(door);
        assertEquals(Arrays.asList(3), chosen(view));
        assertTrue(heard.isEmpty());

        // Position 0 is toggled directly, and the -1 result shows it is "all": choosing it drops
        // door and notifies null exactly once.
        view.toggleCardType(0);
        assertEquals(Arrays.asList(-1), chosen(view));
        assertEquals(Arrays.asList((List<Integer>) null), heard);
    }

    @Test
    public void aSavedChoiceIsRestoredAndUnknownKindsFallBackToAll() {
        TradesCardTypeFilterView view = inflate();
        view.selectCardTypes(3);
        assertEquals(Arrays.asList(3), chosen(view));

        // A value that matches no option falls back to "all".
        view.selectCardTypes(60);
        assertEquals(Arrays.asList(-1), chosen(view));
    }

    @Test
    public void aSecondFilterViewKeepsItsOwnChoice() {
        TradesCardTypeFilterView first = inflate();
        first.selectCardTypes(3);
        TradesCardTypeFilterView second = inflate();
        // Cleared so that only what the second view reports is counted.
        heard.clear();

        second.resetCardTypes();
        assertEquals(Arrays.asList(-1), chosen(second));
        assertEquals(Arrays.asList((List<Integer>) null), heard);
        // The first view still has door only, so the choice belongs to each view and is not
        // shared.
        assertEquals(Arrays.asList(3), chosen(first));
    }
}
