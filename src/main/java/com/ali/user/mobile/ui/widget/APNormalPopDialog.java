/*
 * Shows a confirm dialog with a title, a message and a note, each hidden when empty. The
 * constructor only stores the strings; onCreate inflates the layout, fills the text views, applies
 * any stored button backgrounds, positive text color and title color, and makes both buttons
 * record a click time and dismiss. show relies on the base Dialog running onCreate on the first
 * show, so the inflated view exists before it becomes the content and the window is sized to the
 * screen's shorter side. getEnsureBtn and getCancelBtn call create so the buttons can be reached
 * before showing.
 */
package com.ali.user.mobile.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.user.mobile.security.ui.R;

/**
 * Pop Window Dialog
 */
public class APNormalPopDialog extends Dialog {

    private final Context context;
    private final LayoutInflater inflater;
    private Button positiveButton;
    private Button negativeButton;

    private Drawable positiveBackground;
    private Drawable negativeBackground;
    private ColorStateList positiveTextColor;
    private int titleTextColor = Integer.MAX_VALUE; //MAX_VALUE means no title color is set

    private TextView titleView;
    private TextView messageView;
    private TextView noteView;
    private ImageView iconView;
    private String title;
    private String message;
    private String note;
    private OnClickPositiveListener positiveListener;
    private OnClickNegativeListener negativeListener;
    private View contentView;

    /**
     * Title, message and note may be null or empty; each such value hides its text view in
     * onCreate.
     */
    public APNormalPopDialog(Context context, String title, String message, String note) {
        super(context, R.style.dialogWithNoTitleStyleTransBg);
        this.context = context;
        this.title = title ;
        this.message = message;
        this.note = note;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogNormalPop, null);
        contentView = view;
        positiveButton = (Button) view.findViewById(R.id.ensure);
        negativeButton = (Button)view.findViewById(R.id.cancel);
        titleView = (TextView) view.findViewById(R.id.titleTip);
        messageView = (TextView) view.findViewById(R.id.subTitleTip);
        noteView = (TextView) view.findViewById(R.id.message);
        iconView = (ImageView)view.findViewById(R.id.imageInfo);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        // With no message the icon is made visible in its place; with a message the icon keeps the
        // visibility the layout gives it.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);

        } else {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        if(TextUtils.isEmpty(note)){
            noteView.setVisibility(View.GONE);
        }else{
            noteView.setText(note);
            noteView.setVisibility(View.VISIBLE);
        }

        // The styling fields are read only here, so they take effect only if they hold values when
        // onCreate runs; the null checks otherwise leave the layout's defaults.
        if (positiveButton != null && positiveBackground != null) {
            setButtonBackground(positiveButton, positiveBackground);

        }
        if (negativeButton != null && negativeBackground != null) {
            setButtonBackground(negativeButton, negativeBackground);
        }
        if (positiveButton != null && positiveTextColor != null) {
            positiveButton.setTextColor(positiveTextColor);
        }
        // A color equal to Integer.MAX_VALUE can never be applied, since that value marks the
        // field as unset.
        if (titleView != null && titleTextColor != Integer.MAX_VALUE) {
            titleView.setTextColor(titleTextColor);
        }

        // Tapping beside the dialog leaves it open.
        setCanceledOnTouchOutside(false);
        //Cancel button listening
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons do the same thing: note the click time through
                // APPopClickTimeRecoder, then close the dialog.
                APPopClickTimeRecoder.record();
                dismiss();
            }
        });

        //OK button listening
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                APPopClickTimeRecoder.record();
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first call, so contentView is already inflated when it
        // is set below.
        super.show();
        setContentView(contentView);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width is the smaller screen side, so it fits either orientation: 1080 by 1920 pixels
        // gives 1080, and 1920 by 1080 also gives 1080.
        params.width = (dm.widthPixels > dm.heightPixels ? dm.heightPixels
                : dm.widthPixels);
        getWindow().setBackgroundDrawable(context.getResources().getDrawable(
                R.color.transparent));
        getWindow().setAttributes(params);
    }

    /**
     * Get OK button
     */
    public final Button getPositiveButton() {
        // Returns null until the dialog has been created, because the button is looked up in
        // onCreate.
        return positiveButton;
    }

    /** The OK button, made now when the dialog is not created yet (its text may be set before show). */
    public final Button getEnsureBtn() {
        create();
        return positiveButton;
    }

    /** The cancel button, made now when the dialog is not created yet. */
    public final Button getCancelBtn() {
        create();
        return negativeButton;
    }

    /**
     * Set OK button click listening
     */
    public final void setOnClickPositiveListener(OnClickPositiveListener listener) {
        this.positiveListener = listener;
    }

    /**
     * Set cancel button click listening
     */
    public final void setOnClickNegativeListener(OnClickNegativeListener listener){

        this.negativeListener = listener;
    }

    //Set button background
    @SuppressWarnings("deprecation")
    private static void setButtonBackground(View view, Drawable drawable) {
        // setBackground exists only from Jelly Bean on; older releases use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public interface OnClickPositiveListener {
    }

    public interface OnClickNegativeListener {
    }

}
