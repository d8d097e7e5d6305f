/*
 * Builds an alert dialog from an inflated layout with an optional title, message and up to two
 * buttons. The Builder only stores texts, listeners and flags; create() inflates a fresh layout,
 * hides the title or message when its text is empty, picks one of five button arrangements from
 * which button texts are set, and wires each button to call its listener and then dismiss. Dismiss
 * and key listeners are installed only when set, and the cancel flags are applied last.
 */
package com.ixlelor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixlelor.fql_pay.R;

public class CustomAlertDialog extends Dialog {

    public CustomAlertDialog(Context context) {
        super(context);
    }

    public CustomAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * Setters return the builder for chaining; the int overloads look up text through
     * context.getText when called, so an unknown resource id fails at the setter rather than in
     * create().
     */
    public static class Builder{
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        /**
         * When non-empty this takes precedence over the positive and negative texts and gives a
         * one-button layout that reuses the positive view.
         */
        private CharSequence singleButtonText;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = false;
        /**
         * false keeps the dialog open after the negative button is clicked, leaving closing to
         * negativeListener.
         */
        private boolean dismissOnNegative = true;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener singleButtonListener;
        private int gravity = Gravity.CENTER;
        /**
         * Reassigned by every create() to the newly inflated layout.
         */
        private View contentView;
        private Context context;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnKeyListener keyListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message){
            this.message = message;
            return this;
        }

        public Builder setMessage(int message){
            this.message = context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = context.getText(title);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(int positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setSingleButton(CharSequence text, DialogInterface.OnClickListener listener){
            this.singleButtonText = text;
            this.singleButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getText(text);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener){
            this.dismissListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener){
            this.keyListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside){
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setGravity(int gravity){
            this.gravity = gravity;
            return this;
        }

        public Builder setDismissOnNegative(boolean dismissOnNegative){
            this.dismissOnNegative = dismissOnNegative;
            return this;
        }

        public CustomAlertDialog create(){
            CustomAlertDialog dialog = new CustomAlertDialog(context,R.style.ixlelor_alert_dialog);
            // Inflated on each call, so every dialog created from the same builder gets its own
            // views.
            View contentLayout = LayoutInflater.from(context).inflate(R.layout.ixlelor_alert_dialog, null, false);
            TextView title = (TextView) contentLayout.findViewById(R.id.mTvDialogTitle);
            TextView content =(TextView) contentLayout.findViewById(R.id.mTvDialogContent);
            TextView positive = (TextView) contentLayout.findViewById(R.id.mTvPositive);
            TextView negative = (TextView) contentLayout.findViewById(R.id.mTvNegative);
            View dividerLine = contentLayout.findViewById(R.id.mVBtnDividerLine);

            contentView = contentLayout;

            // Gravity applies only to the message text, with CENTER as the default.
            content.setGravity(gravity);

            // TextUtils.isEmpty treats null and "" alike, so an unset title or message hides its
            // view instead of leaving blank space.
            if(!TextUtils.isEmpty(this.title)){
                title.setVisibility(View.VISIBLE);
                title.setText(this.title);
            }else{
                title.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(this.message)){
                content.setVisibility(View.VISIBLE);
                content.setText(this.message);
            }else {
                content.setVisibility(View.GONE);
            }

            // Button cases in order: a single-button text wins outright; then only negative; only
            // positive; both; neither, which hides both buttons and the divider. For example
            // positive "OK" with no negative text reaches the third branch, hiding the negative
            // view and divider and giving positive the standalone background.
            if(!TextUtils.isEmpty(singleButtonText)){
                negative.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
                positive.setBackgroundResource(R.drawable.ixlelor_basis_button_background);
                positive.setTextColor(context.getResources().getColor(R.color.ixlelor_warning_stroke_color));
                positive.setText(this.singleButtonText);
            }else if (!TextUtils.isEmpty(this.negativeText) && TextUtils.isEmpty(this.positiveText)) {
                dividerLine.setVisibility(View.GONE);
                positive.setVisibility(View.GONE);
                negative.setBackgroundResource(R.drawable.ixlelor_basis_button_background);
                negative.setText(this.negativeText);
            } else if(TextUtils.isEmpty(this.negativeText) && !TextUtils.isEmpty(this.positiveText)) {
                dividerLine.setVisibility(View.GONE);
                negative.setVisibility(View.GONE);
                positive.setBackgroundResource(R.drawable.ixlelor_basis_button_background);
                positive.setText(this.positiveText);
            }else if (!TextUtils.isEmpty(this.negativeText) && !TextUtils.isEmpty(this.positiveText)) {
                // Both buttons keep their layout backgrounds and the divider between them.
                positive.setText(this.positiveText);
                negative.setText(this.negativeText);
            } else {
                dividerLine.setVisibility(View.GONE);
                positive.setVisibility(View.GONE);
                negative.setVisibility(View.GONE);
            }

            // In the single-button case this listener is replaced below, so positiveListener is
            // not called there.
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so it sees the dialog still showing; the
                    // positive button dismisses whether or not a listener is set.
                    if (null != positiveListener){
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != negativeListener){
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    if(dismissOnNegative){
                        dialog.dismiss();
                    }

                }
            });

            // setOnClickListener replaces the earlier listener, so the lone button calls
            // singleButtonListener with BUTTON_POSITIVE and then dismisses.
            if (!TextUtils.isEmpty(singleButtonText)) {
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (singleButtonListener != null){
                            singleButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        dialog.dismiss();
                    }
                });
            }


            if(null != dismissListener){
                dialog.setOnDismissListener(dismissListener);
            }

            if (null != keyListener){
                dialog.setOnKeyListener(keyListener);
            }

            dialog.setContentView(contentView);
            // cancelable false also stops the back key from cancelling; touches outside cancel
            // only if setCanceledOnTouchOutside(true) was called, since it defaults to false.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            return dialog;
        }
    }
}
