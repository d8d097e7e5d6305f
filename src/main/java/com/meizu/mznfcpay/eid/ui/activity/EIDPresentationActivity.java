/*
 * A full-screen fragment-stack screen that only shows the PresentationFragments page, built with a
 * null presenter, inside the shared activity_stack container.
 */
package com.meizu.mznfcpay.eid.ui.activity;

import android.os.Bundle;

import com.meizu.mznfcpay.bankcard.ui.activity.FragmentStackActivity;
import com.elterix.net.R;

import com.meizu.mznfcpay.eid.ui.fragment.PresentationFragments;

public class EIDPresentationActivity extends FragmentStackActivity {

    @Override
    public String getPageName() {
        return "eID_presentation_page";
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stack);
        pushFragment(PresentationFragments.newInstance(null), null);
    }
}
