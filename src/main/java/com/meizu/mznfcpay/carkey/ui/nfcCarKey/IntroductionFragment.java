/*
 * newInstance puts the car key info text into the fragment's arguments. onCreateView reads that
 * text back into the info view and then binds the bottom button bar to this fragment. The name,
 * type and title methods give the base card page fixed values.
 */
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
 * First page of adding an NFC car key: what the key is (the car's key info); its button starts
 * creating the blank key (a ButtonBarClickEvent for this page).
 */
public class IntroductionFragment extends BaseCardFragment {
    /**
     * This key is used only within this class to store and read the info text.
     */
    private static final String ARG_INFO = "car_key_info";

    /**
     * The text is kept in the arguments bundle, so it is still there when Android recreates the
     * fragment.
     */
    public static IntroductionFragment newInstance(String carKeyInfo) {
        IntroductionFragment fragment = new IntroductionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_INFO, carKeyInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getName() {
        return "nfc_car_key_introduction";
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
        View root = inflater.inflate(R.layout.nfc_car_key_introduction, container, false);
        // A fragment built without arguments gets a null text, and the info view shows empty.
        String info = getArguments() != null ? getArguments().getString(ARG_INFO) : null;
        ((TextView) root.findViewById(R.id.nfc_car_key_info)).setText(info);
        BottomButtonBar.bind(root, this);
        return root;
    }
}
