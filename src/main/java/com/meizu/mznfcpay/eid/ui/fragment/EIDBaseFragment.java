package com.meizu.mznfcpay.eid.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meizu.mznfcpay.eid.ui.presenter.EIDOpenPresenter;
import com.elterix.net.R;

/**
 * A page of the eID opening flow: a message and one action button. The plain base page is the
 * empty bottom of the stack; refresh() is called when the screen comes back from a permission
 * request or a settings page.
 */
public class EIDBaseFragment extends Fragment {

    /**
     * Set only by newInstance(). A fragment the system recreates has a null presenter, which is
     * why the pages check it before use.
     */
    public EIDOpenPresenter presenter;
    public TextView messageView;
    public Button actionButton;

    public static EIDBaseFragment newInstance(EIDOpenPresenter presenter) {
        EIDBaseFragment fragment = new EIDBaseFragment();
        fragment.presenter = presenter;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view itself.
        return inflater.inflate(R.layout.eid_open_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = view.findViewById(R.id.eid_page_text);
        actionButton = view.findViewById(R.id.eid_page_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction();
            }
        });
        // Runs after the views are found, and again each time the view is recreated, so bind()
        // must be safe to repeat.
        bind();
    }

    /** Fills the page; the base page shows nothing. */
    public void bind() {
        // Subclasses that do not call super must set the button's visibility themselves.
        actionButton.setVisibility(View.GONE);
    }

    /** The action button was tapped. */
    public void onAction() {
    }

    /** The screen came back to this page. */
    public void refresh() {
    }
}
