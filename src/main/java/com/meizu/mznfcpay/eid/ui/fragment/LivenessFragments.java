package com.meizu.mznfcpay.eid.ui.fragment;

import com.meizu.mznfcpay.eid.ui.presenter.EIDOpenPresenter;
import com.elterix.net.R;

/**
 * The face check page: shown with the liveness result in its arguments, it hands them to the
 * presenter once and waits for the server's answer.
 */
public class LivenessFragments extends EIDBaseFragment {

    /**
     * Keeps the result from being sent again when the view is rebuilt. The flag is lost if the
     * fragment instance is recreated.
     */
    public boolean started;

    public static LivenessFragments newInstance(EIDOpenPresenter presenter) {
        LivenessFragments fragment = new LivenessFragments();
        fragment.presenter = presenter;
        return fragment;
    }

    @Override
    public void bind() {
        // The base bind hides the button; this page only waits for the answer.
        super.bind();
        messageView.setText(R.string.eid_face_verifying);
        if (!started && presenter != null) {
            started = true;
            presenter.onLivenessResult(getArguments());
        }
    }
}
