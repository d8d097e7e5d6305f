/*
 * Finds the progress bar by id under a root view and logs each value before setting it. The root
 * must contain that bar, or setProgress throws on a null field.
 */
package com.meizu.mznfcpay.entrancecard.ui.widget;

import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;

public class CreatingProgressBar {
    private ProgressBar progressBar;

    public CreatingProgressBar(ViewGroup rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
    }

    public void setProgress(int value) {
        CardLog.log("CreatingProgressBar", "setProgress " + value);
        progressBar.setProgress(value);
    }

}
