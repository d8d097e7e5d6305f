/*
 * Inflates the heads-up switching layout and adds it to the window manager, then checks through
 * the HeadsUpSwitchController singleton that isShowing is true while the view is attached and
 * false after dismissHeadsUp.
 */
package com.meizu.mznfcpay.smartcard.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.smartcard.HeadsUpSwitchController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The heads-up card switching view counts as showing while it is in its window, and not once the user dismisses it. */
@RunWith(RobolectricTestRunner.class)
public class HeadsUpSwitchingViewTest {

    @Test
    public void theViewIsShowingWhileOnScreenAndNotOnceDismissed() {
        Application app = RuntimeEnvironment.getApplication();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        HeadsUpSmartCardSwitchingView view = (HeadsUpSmartCardSwitchingView)
                LayoutInflater.from(app).inflate(R.layout.smart_card_heads_up_switching, null);

        windowManager.addView(view, new WindowManager.LayoutParams());
        // Runs pending main-thread work so the attachment has taken effect before isShowing is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HeadsUpSwitchController.getInstance().isShowing());

        HeadsUpSwitchController.getInstance().dismissHeadsUp();
        assertFalse(HeadsUpSwitchController.getInstance().isShowing());
        // The view is removed from the window manager after the asserts, because the controller is
        // a process-wide singleton that later tests reach.
        view.removeSelf(windowManager);
    }
}
