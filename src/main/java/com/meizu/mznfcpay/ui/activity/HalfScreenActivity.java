package com.meizu.mznfcpay.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.meizu.mznfcpay.R;

/**
 * A screen that shows one panel in the lower half of the window: the launching intent (and each
 * new one) goes to {@link #handleIntent(Intent)}, which puts the panel up with
 * {@link #showFragment(Fragment, String)}.
 */
public abstract class HalfScreenActivity extends AbsMeizuPayActivity {

    private FrameLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        // The container needs an id because fragment transactions find their target view by id.
        container.setId(R.id.half_screen_container);
        FrameLayout root = new FrameLayout(this);
        // MATCH_PARENT width, WRAP_CONTENT height and BOTTOM gravity put the panel at the foot of
        // the window, sized by its content.
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        // Called after setContentView, so showFragment from handleIntent finds the container
        // already attached.
        handleIntent(getIntent());
    }

    /** Acts on the intent the screen was started (or started again) with. */
    public void handleIntent(Intent intent) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the current intent so a later getIntent() returns the newest one, not the
        // launching one.
        setIntent(intent);
        handleIntent(intent);
    }

    /** Shows the panel: a dialog fragment as a dialog, any other fragment in the lower half. */
    public void showFragment(Fragment fragment, String tag) {
        if (fragment == null || isFinishing() || isDestroyed()) {
            return;
        }
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(getSupportFragmentManager(), tag);
        } else {
            // commitAllowingStateLoss does not throw once state is saved. A panel put up then can
            // be lost when the screen is restored.
            getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), fragment, tag)
                    .commitAllowingStateLoss();
        }
    }
}
