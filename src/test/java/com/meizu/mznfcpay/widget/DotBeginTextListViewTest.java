/*
 * Builds a DotBeginTextListView from attributes made by Robolectric and checks how setTexts turns
 * a text array into child rows. Blank entries are dropped, and each row gets the configured text
 * color, dot visibility and top padding. An empty array hides the whole list. The second test
 * checks that a non-empty array given after an empty one shows the list again.
 */
package com.meizu.mznfcpay.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DotBeginTextListViewTest {

    @Test
    public void eachTextGetsADottedRowSpacedFromTheOneAbove() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dotListItemSpacing, "10px")
                .addAttribute(R.attr.dotListTextColor, "#ff0000ff")
                .build();
        // These attributes give the 10px spacing and the blue text color checked below; the second
        // test passes null attributes instead.
        DotBeginTextListView list = new DotBeginTextListView(activity, attrs);

        // A blank entry is skipped but still counts for the spacing.
        list.setTexts(new String[]{"", "Tap the card on the reader", "Keep the phone still"});
        assertEquals(2, list.getChildCount());
        DotBeginTextView first = (DotBeginTextView) list.getChildAt(0);
        TextView firstText = first.findViewById(R.id.text);
        assertEquals("Tap the card on the reader", firstText.getText().toString());
        assertEquals(0xff0000ff, firstText.getCurrentTextColor());
        assertEquals(View.VISIBLE, first.findViewById(R.id.dot_view).getVisibility());
        // The first row shown gets 10px of top padding, the dotListItemSpacing value, because the
        // blank entry dropped before it still counts as a row above.
        assertEquals(10, first.getPaddingTop());

        // One entry without the dot.
        list.setShowDot(false).setTexts(new String[]{"Only line"});
        // setShowDot returns the list, so setTexts chains onto it; the single new row replaces the
        // two rows from before.
        assertEquals(1, list.getChildCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.dot_view).getVisibility());

        list.setTexts(new String[0]);
        // An empty array hides the list itself, not only its rows.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void textsSetAfterAnEmptyListAreShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DotBeginTextListView list = new DotBeginTextListView(activity, null);
        list.setTexts(new String[0]);
        list.setTexts(new String[]{"Tap the card on the reader"});
        // The list is shown again only through this later non-empty setTexts; it does not stay
        // GONE from the empty call before it.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getChildCount());
    }
}
