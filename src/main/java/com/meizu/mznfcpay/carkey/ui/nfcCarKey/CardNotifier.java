package com.meizu.mznfcpay.carkey.ui.nfcCarKey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.ui.BaseCardFragment;
import com.meizu.mznfcpay.entrancecard.ui.widget.BottomButtonBar;

/**
 * Finish page: the blank NFC car key stands; it tells the user to hold the phone to the car so
 * that the car activates it. Its button leaves (a ButtonBarClickEvent for this page).
 */
public class CardNotifier extends BaseCardFragment {
    private static final String ARG_INFO = "car_key_info";

    public static CardNotifier newInstance(String carKeyInfo) {
        CardNotifier fragment = new CardNotifier();
        Bundle args = new Bundle();
        args.putString(ARG_INFO, carKeyInfo);
        // Kept in the arguments Bundle so the text survives the fragment being recreated.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getName() {
        return "nfc_car_key_finish";
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getTitleRes() {
        return R.string.nfc_car_key_add_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.nfc_car_key_finish, container, false);
        // With no arguments the text is null and the TextView shows nothing.
        String info = getArguments() != null ? getArguments().getString(ARG_INFO) : null;
        ((TextView) root.findViewById(R.id.nfc_car_key_info)).setText(info);
        BottomButtonBar.bind(root, this);
        return root;
    }
}
