package com.meizu.mznfcpay.eid.ui.fragment;

import android.Manifest;
import android.view.View;

import com.meizu.mznfcpay.eid.ui.presenter.EIDOpenPresenter;
import com.meizu.mznfcpay.eid.utils.EIDHelper;
import com.elterix.net.R;

/**
 * Asks for the camera (the liveness check needs it). The answer comes back to the screen under
 * request code 2002, which refreshes this page: granted goes on to the liveness check.
 */
public class PermissionFragments extends EIDBaseFragment {

    /**
     * The screen's permission-result handling must use this same code to refresh the page.
     */
    public static final int REQUEST_PERMISSIONS = 2002;

    public static PermissionFragments newInstance(EIDOpenPresenter presenter) {
        PermissionFragments fragment = new PermissionFragments();
        fragment.presenter = presenter;
        return fragment;
    }

    @Override
    public void bind() {
        messageView.setText(R.string.eid_permission_message);
        actionButton.setText(R.string.eid_permission_grant);
        actionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAction() {
        // Asked through the activity, so the answer goes to the activity's
        // onRequestPermissionsResult, which then calls refresh().
        requireActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS);
    }

    @Override
    public void refresh() {
        // isAdded() guards requireContext(), which throws once the fragment is detached. After a
        // denial the page stays as it is.
        if (isAdded() && EIDHelper.hasPermissions(requireContext()) && presenter != null) {
            presenter.onPermissionsGranted();
        }
    }
}
