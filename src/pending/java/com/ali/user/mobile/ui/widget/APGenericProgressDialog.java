/*
 * An AlertDialog that shows an optional message beside a progress bar from its own layout.
 * setMessage and setProgressVisible only store values; onCreate reads them once to fill the
 * message view and show or hide the bar, so they take effect only when called before the dialog is
 * first created.
 */
package com.ali.user.mobile.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ali.user.mobile.security.ui.R;

public class APGenericProgressDialog extends AlertDialog {
    private ProgressBar progressBar;
    private TextView messageView;

    private CharSequence message;
    private boolean progressVisible;
    private boolean indeterminate;

    public APGenericProgressDialog(Context context){
        super(context);
    }

    /**
     * Called when the dialog is created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Inflate the layout for this dialog
        setContentView(R.layout.genericProgressDialog);
        
        // Initialize the views
        progressBar = (ProgressBar)findViewById(android.R.id.progress);
        messageView = (TextView)findViewById(R.id.message);
               
        // Initialize the message views
        messageView.setText(message);
        // A null or empty message hides the text view instead of leaving it empty in the layout.
        if(message == null || "".equals(message)) {
            messageView.setVisibility(View.GONE);
        }
          
        // Initialize the progress bar
        progressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        // The stored flag is applied now that progressBar exists.
        setIndeterminate(indeterminate);
    }

    /* (non-Javadoc)
     * @see android.app.AlertDialog#setMessage(java.lang.CharSequence)
     */
    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
    }
    
    public final void setProgressVisible(boolean visible) {
        progressVisible = visible;
    }
    
    private void setIndeterminate(boolean indeterminate) {
        // Before onCreate the bar is null, so the value is kept for onCreate to apply; afterwards
        // it goes straight to the bar.
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }
}
