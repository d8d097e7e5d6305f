// Stand-in for the login SDK's dialog com.alipay.user.mobile.ui.widget.APNoticePopDialog: a notice
// with a title, a message and up to two buttons (a button without text is not shown); a tap on a
// button tells its listener and closes the dialog.
package com.alipay.user.mobile.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class APNoticePopDialog extends Dialog {

    public interface OnClickPositiveListener {
        void onClick();
    }

    public interface OnClickNegativeListener {
        void onClick();
    }

    private final String title;
    private final String message;
    private final String positiveText;
    private final String negativeText;
    private OnClickPositiveListener positiveListener;
    private OnClickNegativeListener negativeListener;
    private Button positiveButton;
    private Button negativeButton;

    public APNoticePopDialog(Context context, String title, String message, String positiveText, String negativeText) {
        super(context);
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public void setPositiveListener(OnClickPositiveListener listener) {
        positiveListener = listener;
    }

    public void setNegativeListener(OnClickNegativeListener listener) {
        negativeListener = listener;
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        root.addView(titleView);
        root.addView(messageView);
        negativeButton = new Button(context);
        negativeButton.setText(negativeText);
        negativeButton.setVisibility(TextUtils.isEmpty(negativeText) ? View.GONE : View.VISIBLE);
        negativeButton.setOnClickListener(v -> {
            dismiss();
            if (negativeListener != null) {
                negativeListener.onClick();
            }
        });
        positiveButton = new Button(context);
        positiveButton.setText(positiveText);
        positiveButton.setVisibility(TextUtils.isEmpty(positiveText) ? View.GONE : View.VISIBLE);
        positiveButton.setOnClickListener(v -> {
            dismiss();
            if (positiveListener != null) {
                positiveListener.onClick();
            }
        });
        root.addView(negativeButton);
        root.addView(positiveButton);
        setContentView(root);
    }
}
