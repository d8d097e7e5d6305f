package com.meizu.mznfcpay.eid.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.eid.job.EIDIDCardQueryJob;
import com.meizu.mznfcpay.eid.model.EIDCardItem;
import com.meizu.mznfcpay.eid.ui.presenter.EIDOpenPresenter;
import com.meizu.mznfcpay.eid.ui.widget.EIDCardView;
import com.meizu.mznfcpay.eid.ui.widget.EIDPayView;
import com.meizu.mznfcpay.eid.utils.EIDManager;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.nfcpay.cardaid.CardAids;
import com.elterix.net.R;

import log.Logger2;

/**
 * Shows the stored eID on its card face: the holder's name, number and photo once the eID applet
 * has given them, else the placeholder with the validity period. Works without a presenter (the
 * presentation page makes it with none).
 */
public class PresentationFragments extends Fragment {

    private static final String TAG = "PresentationFragments";

    public EIDOpenPresenter presenter;
    public EIDCardView cardView;
    public EIDPayView payView;

    public static PresentationFragments newInstance(EIDOpenPresenter presenter) {
        PresentationFragments fragment = new PresentationFragments();
        fragment.presenter = presenter;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The card face is the root, so it has its parent's layout params when it inflates its
        // children (the pay panel is one of them).
        return inflater.inflate(R.layout.eid_presentation_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout's root must be an EIDCardView, or this cast throws ClassCastException.
        cardView = (EIDCardView) view;
        payView = view.findViewById(R.id.eid_pay_view);
        cardView.setType(EIDCardView.TYPE_CARD_AREA);
        // The holder's data is read from the applet off the main thread; the card face is drawn
        // when it arrives, verified or not.
        SeJobManager.getInstance().addJob(new EIDIDCardQueryJob(new JobCallback<Result>() {
            @Override
            public void onResponse(Result result) {
                // This is a shared singleton flag, so a failed query also makes the pay panel show
                // loading again.
                EIDManager.EIDCardHolder.getInstance().setLoaded(result != null && result.isSuccess());
                // showCard() runs on failure too; the face then shows the placeholder.
                showCard();
            }
        }));
    }

    public void showCard() {
        // The job can answer after the fragment has left, and requireActivity() would throw then.
        if (!isAdded() || cardView == null) {
            return;
        }
        // The row stored under EID_AID must be an EIDCardItem, or this cast throws.
        EIDCardItem card = (EIDCardItem) CardDatabase.getCardByAid(CardAids.EID_AID);
        // Without a stored eID there is nothing to present, so the page closes.
        if (card == null) {
            Logger2.info(TAG, "showCard() no eID card");
            // Closes the whole hosting activity, not just this page.
            requireActivity().finish();
            return;
        }
        cardView.updateCardInfo(card);
        // The holder verifies (fingerprint or password) before the eID can be used.
        payView.showVerifyView(true);
    }
}
