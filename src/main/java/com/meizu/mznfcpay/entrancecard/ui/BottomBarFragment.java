/*
 * Base for card pages whose layout carries a bottom button bar: subclasses supply the layout
 * resource, and onCreateView inflates it without a parent and binds the bar to this fragment
 * before returning it.
 */
package com.meizu.mznfcpay.entrancecard.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.mznfcpay.entrancecard.ui.widget.BottomButtonBar;

public abstract class BottomBarFragment extends BaseCardFragment {
    protected abstract int getLayoutRes();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutRes(), null);
        BottomButtonBar.bind(rootView, this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
