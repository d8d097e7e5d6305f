/*
 * Builds a PolicyBasicRecyclerViewAdapter over three rows in an MzRecyclerView and lays the list
 * out at 1080x1920 by hand so that every row gets a child view. It then checks the rows by
 * position. The header row shows its title and is disabled, so an item click never reaches the
 * listener. The check-box row flips its box when the row view is clicked. The row built with
 * enabled false is drawn disabled along with its arrow.
 */
package com.meizu.flyme.policy.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meizu.common.R;
import com.meizu.flyme.policy.sdk.bean.PolicyBasicListVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import flyme.support.v7.widget.MzRecyclerView;

/**
 * The SDK's list: each row's type picks its layout; a header row takes no clicks, the disabled
 * arrow row is shown off, and a check-box row toggles its box when tapped anywhere.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyBasicListAdapterTest {

    @Test
    public void rowsAreBuiltByTypeAndHeadersTakeNoClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<PolicyBasicListVO> rows = new ArrayList<>();
        rows.add(new PolicyBasicListVO("Personal data", null, null, null, 0, true, 30));
        rows.add(new PolicyBasicListVO("Collect usage data", null, null, null, 4, false, 0));
        rows.add(new PolicyBasicListVO("Withdraw consent", null, null, null, 1, false, 0));
        MzRecyclerView list = new MzRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        PolicyBasicRecyclerViewAdapter adapter = new PolicyBasicRecyclerViewAdapter(rows, activity);
        list.setAdapter(adapter);
        // A one-element array lets the lambda write the clicked position, and -1 means no click
        // arrived.
        int[] clicked = {-1};
        list.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
        activity.setContentView(list);
        // Measuring and laying out by hand makes the list create its child views without a real
        // frame, and the three-child assertion below shows the 1920 height fits every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(3, list.getChildCount());
        View header = list.getChildAt(0);
        assertEquals("Personal data", ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertFalse(adapter.isEnabled(0));
        // performItemClick returns false and clicked stays -1, so the disabled header is filtered
        // out before the listener is called.
        assertFalse(list.performItemClick(header));
        assertEquals(-1, clicked[0]);

        View checkRow = list.getChildAt(1);
        assertEquals("Collect usage data", ((TextView) checkRow.findViewById(R.id.title)).getText().toString());
        CheckBox box = checkRow.findViewById(R.id.check_box);
        assertFalse(box.isChecked());
        // The click goes to the row view, not the box, so the row itself has to pass the toggle on
        // to the box.
        checkRow.performClick();
        assertTrue(box.isChecked());

        View disabled = list.getChildAt(2);
        assertFalse(disabled.isEnabled());
        assertFalse(disabled.findViewById(R.id.arrow_right).isEnabled());
    }
}
