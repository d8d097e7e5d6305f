package com.meizu.mznfcpay.eid.ui.fragment;

import android.view.View;

import com.meizu.mznfcpay.eid.ui.presenter.EIDOpenPresenter;
import com.elterix.net.R;

/** The first page of the opening flow: what an eID is, and the button that opens one. */
public class IntroFragments extends EIDBaseFragment {

    public static IntroFragments newInstance(EIDOpenPresenter presenter) {
        IntroFragments fragment = new IntroFragments();
        fragment.presenter = presenter;
        return fragment;
    }

    @Override
    public void bind() {
        messageView.setText(R.string.eid_intro_message);
        actionButton.setText(R.string.eid_open_now);
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Without a presenter, as after a system recreation, the tap does nothing.
     */
    @Override
    public void onAction() {
        if (presenter != null) {
            presenter.onIntroConfirmed();
        }
    }
}
