/*
 * Failure page of the eID opening flow: it shows the face-check-failed text with a retry button
 * that hands control to the presenter.
 */
package com.meizu.mznfcpay.eid.ui.fragment;

import android.view.View;

import com.meizu.mznfcpay.eid.ui.presenter.EIDOpenPresenter;
import com.elterix.net.R;

/** The face check failed: the page says so and offers another liveness check. */
public class FailFragments extends EIDBaseFragment {

    public static FailFragments newInstance(EIDOpenPresenter presenter) {
        FailFragments fragment = new FailFragments();
        fragment.presenter = presenter;
        return fragment;
    }

    @Override
    public void bind() {
        messageView.setText(R.string.eid_face_failed);
        actionButton.setText(R.string.dialog_retry);
        actionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAction() {
        // Only newInstance sets presenter, so a fragment the system recreates has none and the tap
        // does nothing.
        if (presenter != null) {
            presenter.retry();
        }
    }
}
