/*
 * Shows one centred line of text that reports how a repair ended. The constructor builds the text
 * view in code and starts it on the generic failure text. setResult then replaces that text with
 * the success message or a step-specific failure message, and getMessage reads back whatever is
 * shown.
 */
package com.meizu.mznfcpay.personalcenter.repair.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;

import repair.RepairModel;

/**
 * The outcome of a repair: repaired, or which step failed. Until a result is set it says the
 * repair failed.
 */
public class RepairResultView extends LinearLayout {

    private final TextView messageView;

    public RepairResultView(Context context) {
        this(context, null);
    }

    public RepairResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        messageView = new TextView(context);
        // The view is created in code rather than inflated, so it gets a fixed id here to let
        // findViewById reach it.
        messageView.setId(R.id.repair_result_message);
        messageView.setText(R.string.repair_failed);
        addView(messageView);
    }

    /** @param failedStep 0 when repaired, else the failed step of {@link RepairModel} */
    public void setResult(int failedStep) {
        // Case labels must be compile-time constants, so RepairModel's steps are fixed ints. 0
        // gives the success text, and any value matching none of the three steps gets the generic
        // failure text.
        switch (failedStep) {
            case 0:
                messageView.setText(R.string.repair_succeeded);
                break;
            case RepairModel.STEP_NFC:
                messageView.setText(R.string.repair_failed_nfc_off);
                break;
            case RepairModel.STEP_SE:
                messageView.setText(R.string.repair_failed_se);
                break;
            case RepairModel.STEP_DEFAULT_CARD:
                messageView.setText(R.string.repair_failed_default_card);
                break;
            default:
                messageView.setText(R.string.repair_failed);
                break;
        }
    }

    public CharSequence getMessage() {
        return messageView.getText();
    }
}
