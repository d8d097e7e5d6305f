/*
 * Follows the launcher intent from WakeUpHomeActivity to HomeActivity on a phone without NFC or
 * cards. The trampoline must finish after starting HomeActivity. The home page fragment must then
 * show the card bag with its empty-state container visible. findCardBag walks the fragment's view
 * tree to reach the bag.
 */
package com.meizu.mznfcpay.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.homepage.newindex.CardBagView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WakeUpHomeActivityTest {

    @Before
    public void setUp() {
        // a phone without NFC and with no card, whatever an earlier test left in the singletons
        EntranceStandIns.leave(RuntimeEnvironment.getApplication());
    }

    @Test
    public void launcherEndsOnHomePageWithEmptyCardBag() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that the manifest makes the trampoline the launcher entry before the rest of
        // the flow is followed.
        assertEquals(WakeUpHomeActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create through resume, and during these steps the trampoline starts the
        // home screen and finishes.
        WakeUpHomeActivity wakeUp = Robolectric.buildActivity(WakeUpHomeActivity.class, launch).setup().get();
        assertTrue(wakeUp.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // Feeds the intent the trampoline started into HomeActivity, so any extras it set reach
        // the home page.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Idles so that the fragment transaction and posted layout work finish before the fragment
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = home.getSupportFragmentManager().findFragmentByTag("HomepageFragment");
        assertNotNull(page);
        assertTrue(page.isVisible());
        CardBagView cardBag = findCardBag(page.getView());
        assertNotNull(cardBag);
        assertEquals(View.VISIBLE, cardBag.emptyContainer.getVisibility());
    }

    /**
     * Depth-first search that returns the first CardBagView in child order, or null when the tree
     * has none. For example, root → group → bag returns the bag found at the second level.
     */
    private static CardBagView findCardBag(View view) {
        if (view instanceof CardBagView) {
            return (CardBagView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CardBagView found = findCardBag(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
