/*
 * Checks the pay-page action in two steps: the package manager must resolve the action to
 * PayTransitionActivity, then that activity, launched with a target card extra, finishes at once
 * after starting AllCardListActivity. The started intent carries CardListInitParams in quick-pay
 * mode 1 with the target card taken from the extra.
 */
package com.meizu.mznfcpay.quickpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.meizu.mznfcpay.cardlist.AllCardListActivity;
import com.meizu.mznfcpay.cardlist.CardListInitParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTransitionActivityTest {

    @Test
    public void showPayPageOpensTheCardListAtTheTargetCard() {
        Application app = RuntimeEnvironment.getApplication();
        Intent show = new Intent("com.meizu.mznfcpay.SHOW_PAY_PAGE_ACTION")
                .putExtra("com.meizu.mznfcpay.TARGET_CARD", 4);
        boolean declared = false;
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(show, 0);
        for (ResolveInfo info : found) {
            // Any matching activity among the resolved ones sets the flag, whatever order the
            // results come in.
            declared |= PayTransitionActivity.class.getName().equals(info.activityInfo.name);
        }
        assertTrue("the manifest routes the action to the transition page", declared);

        // Made explicit so the launch below reaches the transition page directly rather than
        // through intent resolution.
        show.setClass(app, PayTransitionActivity.class);
        PayTransitionActivity hop = Robolectric.buildActivity(PayTransitionActivity.class, show).setup().get();
        assertTrue(hop.isFinishing());
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(AllCardListActivity.class.getName(), list.getComponent().getClassName());
        CardListInitParams params = list.getParcelableExtra(CardListInitParams.EXTRA_KEY);
        assertEquals(1, params.quickPayMode);
        // The extra's value 4 passes through unchanged into targetCard.
        assertEquals(4, params.targetCard);
    }
}
