package com.meizu.mznfcpay.carkey.ui.nfcCarKey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.ui.BaseCardFragment;
import com.meizu.mznfcpay.common.util.ToastUtils;

/**
 * Progress page while the blank NFC car key is created; back is held while it runs.
 */
public class CreatingFragment extends BaseCardFragment {
    /**
     * Null until onCreateView runs, so retry() checks it before use.
     */
    private View progress;

    @Override
    public String getName() {
        return "nfc_car_key_creating";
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
        View root = inflater.inflate(R.layout.nfc_car_key_creating, container, false);
        // Kept so retry() can show the progress again without another view lookup.
        progress = root.findViewById(R.id.nfc_car_key_progress);
        return root;
    }

    /** Creation runs again: the progress shows again. */
    public void retry() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    /** Back while creating: the key is still being made, the page stays. */
    public void handleBackPressed() {
        // Only a toast: nothing here pops or finishes the page, so back leaves the user on it
        // while creation runs.
        ToastUtils.show(R.string.nfc_car_key_creating_wait);
    }
}
