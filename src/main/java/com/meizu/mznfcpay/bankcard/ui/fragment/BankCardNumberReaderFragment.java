/*
 * Lets the user read a bank card number over NFC instead of typing it, reusing the card-reading
 * screen built by its parent fragment. While resumed it is subscribed to EventBus. A
 * CardFoundEvent shows a loading message through the presenter's view. A CardDetectedEvent hides
 * that message and inspects the result held by the CopyCardHelper singleton. A read that yields a
 * number opens the manual input page pre-filled with it, while a read with no number or a failed
 * read opens a dialog. The page's button skips reading and opens an empty input page.
 */
package com.meizu.mznfcpay.bankcard.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.contract.BankCardInfoInputContract;
import com.meizu.mznfcpay.bankcard.contract.BankCardInfoInputContract.CardCheckCallback;
import com.meizu.mznfcpay.entrancecard.eventbus.CardDetectedEvent;
import com.meizu.mznfcpay.entrancecard.eventbus.CardFoundEvent;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CopyCardDefaultFragment;
import com.meizu.mznfcpay.entrancecard.ui.copycard.CopyCardUtil;
import com.meizu.mznfcpay.entrancecard.utils.CopyCardHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BankCardNumberReaderFragment extends CopyCardDefaultFragment implements CardCheckCallback {

    private AlertDialog alertDialog;

    private BankCardInfoInputContract.CardInputPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is reused; only the texts, the icon and the button are replaced for
        // bank cards.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.text1)).setText(R.string.bank_card_number_reader_primary);
        ((TextView) view.findViewById(R.id.text2)).setText(R.string.bank_card_number_reader_secondary);
        view.findViewById(R.id.top_icon).setBackgroundResource(R.mipmap.bank_card_detecting_icon);
        TextView btn = view.findViewById(R.id.btn_introduction);
        btn.setText(R.string.bank_card_number_reader_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string opens the input page with no number filled in.
                presenter.getView().showCardNumberInput("");
            }
        });
        return view;
    }

    public void setPresenter(BankCardInfoInputContract.CardInputPresenter presenter) {
        this.presenter = presenter;
    }

    public static BankCardNumberReaderFragment newInstance(BankCardInfoInputContract.CardInputPresenter presenter) {
        BankCardNumberReaderFragment fragment = new BankCardNumberReaderFragment();
        fragment.setPresenter(presenter);
        return fragment;
    }

    /**
     * Restarts detection through the parent's startDetecting.
     */
    public void retry() {
        startDetecting();
    }

    @Override
    public void onResume() {
        // Registering only when not yet registered avoids the EventBus exception for a second
        // registration if onResume runs twice without a pause between.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        com.sinpo.nfc.a.a(getContext());
        super.onResume();
    }

    @Override
    protected int getLayoutType() {
        return 2;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once unregistered on pause, card events that arrive while the page is in the background
        // are not delivered here.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Card check errors are not displayed on this page.
     */
    @Override
    public void showError(String error) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardFound(CardFoundEvent event) {
        CardLog.log("BankCardNumberReaderFragment", new String[]{"onCardFound"});
        // MAIN delivery runs this on the UI thread, so it can update views directly.
        presenter.getView().showLoading(getString(R.string.bank_card_number_reader_doing));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardDetected(CardDetectedEvent event) {
        CardLog.log("BankCardNumberReaderFragment", new String[]{"onCardDetected()"});
        presenter.getView().hideLoading();
        CopyCardHelper helper = CopyCardHelper.getInstance();
        if (helper.isReadSucceeded()) {
            CopyCardUtil.CardInfo cardInfo = CopyCardHelper.getInstance().getCardInfo();
            if (TextUtils.isEmpty(cardInfo.getCardNumber())) {
                // A dialog still showing from an earlier read is dismissed before the new one
                // replaces it, so at most one result dialog is on screen.
                if (alertDialog != null && alertDialog
                    .isShowing()) {
                    alertDialog.dismiss();
                }
                // Negative leaves the page through onBackPressed; positive opens the manual input
                // page with an empty number instead of starting a new read.
                alertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.bank_card_number_reader_number_failure)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().onBackPressed();
                        }
                    })
                    .setPositiveButton(R.string.bank_card_number_reader_number_failure_retry,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.getView().showCardNumberInput("");
                            }
                        })
                    .create();
                alertDialog.show();
            } else {
                presenter.getView().showCardNumberInput(cardInfo.getCardNumber());
            }
        } else {
            int resId;
            // Only a card that is present but not recognized gets its own message. For example,
            // recognized false with present true gives unknowncard, and recognized false with
            // present false gives the generic failure.
            if (!helper.isCardRecognized() && helper.isCardPresent()) {
                resId = R.string.bank_card_number_reader_unknowncard;
            } else {
                resId = R.string.bank_card_number_reader_failure;
            }
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            // A null listener means the button only closes the dialog; detection is not restarted
            // here.
            alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(resId)
                .setPositiveButton(R.string.mzuc_ok, null)
                .create();
            alertDialog.show();
        }

    }

}
