/*
 * Row of children acting as a single-choice label picker, with texts taken in order from a string
 * array. onFinishInflate assigns the texts and selects the first child, and onClick moves the
 * activated state to the tapped child and records its index as the type. The child at the array's
 * last index also opens a dialog for a custom label of up to 12 characters. Every selection goes
 * through setLabel, which stores the text and reports it with the current type to the listener.
 */
package com.meizu.mznfcpay.entrancecard.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;

public class CardLabelEditLayout extends LinearLayout implements View.OnClickListener {

    private TextView customLabelView;
    /**
     * Index of the selected child, reported to the listener as the card type.
     */
    private int type;
    private OnLabelChangeListener listener;
    private String label;

    public CardLabelEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            String[] labels = getContext().getResources().getStringArray(R.array.entranceCard_labels);
            // Child i gets labels[i], so the array needs at least as many entries as there are
            // children, or indexing throws.
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                view.setOnClickListener(this);
                if (view instanceof TextView) {
                    ((TextView) view).setText(labels[i]);
                }
                // The first child is selected by default. No listener can be set during inflation,
                // so only the label and type are stored here.
                if (i == 0) {
                    type = 0;
                    selectView(view);
                } else if (i == labels.length - 1) {
                    customLabelView = (TextView) view;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All other children are deactivated and the tapped child's index is stored before
        // selectView runs, so the setLabel call inside it reports the new type.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view != v) {
                if (view.isActivated())
                    view.setActivated(false);
            } else {
                type = i;
            }
        }
        selectView(v);
        if (v == customLabelView) {
            final EditText input = new EditText(getContext());
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(12);
            input.setFilters(FilterArray);
            input.setText(customLabelView.getText());
            // Puts the caret after the current custom text.
            input.setSelection(customLabelView.getText().length());
            new AlertDialog.Builder(getContext()).setMessage(R.string.entranceCard_creating_finish_label).setView(input)
                    .setNegativeButton(R.string.mc_cancel, null)
                    .setPositiveButton(R.string.mc_allow, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // selectView has already reported the slot's existing text. An empty
                            // entry or cancel keeps that, and only non-empty input replaces it and
                            // is reported again.
                            if (input.length() > 0) {
                                String newLabel = input.getText().toString();
                                customLabelView.setText(newLabel);
                                setLabel(newLabel);
                            }
                        }
                    })
                    .show();
        }
    }

    private void selectView(View v) {
        String label = ((TextView) v).getText().toString();
        setLabel(label);
        v.setActivated(true);
    }

    public void setLabel(String label) {
        this.label = label;
        if (listener != null) {
            listener.onLabelChanged(label, type);
        }
    }

    public int getEntranceCardType() {
        return type;
    }

    public String getEntranceCardLabel() {
        return label;
    }

    /**
     * Reports the current label and type at once, so the listener starts in sync. A null listener
     * throws here.
     */
    public void setCardLabelEditListener(OnLabelChangeListener listener) {
        this.listener = listener;
        listener.onLabelChanged(label, type);
    }

    public interface OnLabelChangeListener {
        void onLabelChanged(String label, int type);
    }
}
