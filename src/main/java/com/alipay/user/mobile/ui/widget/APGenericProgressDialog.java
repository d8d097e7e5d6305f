/*
 * An AlertDialog that shows a message and an optional progress bar from its own layout. Message,
 * bar visibility and the indeterminate flag can be set before the dialog is created. onCreate
 * inflates the layout and pushes the stored values into the views, so setMessage and
 * setProgressVisiable must be called before the first show to have an effect.
 */
package com.alipay.user.mobile.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.user.mobile.security.ui.R;

public class APGenericProgressDialog extends AlertDialog {

    private TextView messageView;
    private ProgressBar progressBar;
    private boolean progressVisible;
    private boolean indeterminate;
    private CharSequence message;

    public APGenericProgressDialog(Context context) {
        super(context);
    }

    public APGenericProgressDialog(Context context, int theme) {
        super(context, theme);
    }


    private void updateViews() {
        messageView.setText(message);
        // A null or empty message hides the text view entirely instead of leaving a blank line.
        if (message == null || "".equals(message)) {
            messageView.setVisibility(View.GONE);
        }
        progressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    }

    public TextView getMessageView() {
        return messageView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alipay_generic_progress_dialog);
        progressBar = (ProgressBar) findViewById(android.R.id.progress);
        messageView = (TextView) findViewById(R.id.message);
        updateViews();

        // Applies a flag that setIndeterminate stored while the bar did not yet exist.
        setIndeterminate(indeterminate);
    }

    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            // Before onCreate the bar is null, so the flag is kept for onCreate to apply.
            this.indeterminate = indeterminate;
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        // Only stored; it reaches the view through updateViews during onCreate.
        this.message = message;
    }

    public void setProgressVisiable(boolean progressVisible) {
        this.progressVisible = progressVisible;
    }
}
