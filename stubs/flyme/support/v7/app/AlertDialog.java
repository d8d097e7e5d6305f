/*
 * Stand-in for the maker's appcompat fork class flyme.support.v7.app.AlertDialog (not served by any registry):
 * the AndroidX AlertDialog; its Builder is the AndroidX builder whose setters chain as this Builder and whose
 * create()/show() give this dialog type.
 */
package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AlertDialog extends androidx.appcompat.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Paddings (dp) of the dialog's custom view: left and right, top, bottom of the view, bottom of
     * the buttons. The stand-in keeps the AndroidX dialog's own paddings.
     */
    public void setCustomPaddingRule(int horizontal, int top, int bottom, int buttonBottom) {
    }

    public static class Builder extends androidx.appcompat.app.AlertDialog.Builder {
        private final int theme;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
            this.theme = themeResId;
        }

        /**
         * Builds the dialog as the AndroidX builder does, applying the collected parameters to a dialog of
         * this type (the AndroidX parameter holder is private, so it is reached by reflection).
         */
        @Override
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(getContext(), theme);
            try {
                Field paramsField = androidx.appcompat.app.AlertDialog.Builder.class.getDeclaredField("P");
                paramsField.setAccessible(true);
                Object params = paramsField.get(this);
                Field alertField = androidx.appcompat.app.AlertDialog.class.getDeclaredField("mAlert");
                alertField.setAccessible(true);
                Object controller = alertField.get(dialog);
                Method apply = params.getClass().getMethod("apply", controller.getClass());
                apply.invoke(params, controller);
                boolean cancelable = params.getClass().getField("mCancelable").getBoolean(params);
                dialog.setCancelable(cancelable);
                if (cancelable) {
                    dialog.setCanceledOnTouchOutside(true);
                }
                dialog.setOnCancelListener((DialogInterface.OnCancelListener) params.getClass().getField("mOnCancelListener").get(params));
                dialog.setOnDismissListener((DialogInterface.OnDismissListener) params.getClass().getField("mOnDismissListener").get(params));
                DialogInterface.OnKeyListener keyListener = (DialogInterface.OnKeyListener) params.getClass().getField("mOnKeyListener").get(params);
                if (keyListener != null) {
                    dialog.setOnKeyListener(keyListener);
                }
            } catch (ReflectiveOperationException e) {
                // Unlike the library builder, which applies its parameters directly, this create()
                // throws IllegalStateException when a field or method it reaches by reflection is
                // missing under the expected name.
                throw new IllegalStateException("cannot apply AlertDialog parameters", e);
            }
            return dialog;
        }

        @Override
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        @Override
        public Builder setTitle(int a0) {
            super.setTitle(a0);
            return this;
        }

        @Override
        public Builder setTitle(CharSequence a0) {
            super.setTitle(a0);
            return this;
        }

        @Override
        public Builder setCustomTitle(View a0) {
            super.setCustomTitle(a0);
            return this;
        }

        @Override
        public Builder setMessage(int a0) {
            super.setMessage(a0);
            return this;
        }

        @Override
        public Builder setMessage(CharSequence a0) {
            super.setMessage(a0);
            return this;
        }

        @Override
        public Builder setIcon(int a0) {
            super.setIcon(a0);
            return this;
        }

        @Override
        public Builder setIcon(Drawable a0) {
            super.setIcon(a0);
            return this;
        }

        @Override
        public Builder setIconAttribute(int a0) {
            super.setIconAttribute(a0);
            return this;
        }

        @Override
        public Builder setPositiveButton(int a0, DialogInterface.OnClickListener a1) {
            super.setPositiveButton(a0, a1);
            return this;
        }

        @Override
        public Builder setPositiveButton(CharSequence a0, DialogInterface.OnClickListener a1) {
            super.setPositiveButton(a0, a1);
            return this;
        }

        @Override
        public Builder setPositiveButtonIcon(Drawable a0) {
            super.setPositiveButtonIcon(a0);
            return this;
        }

        @Override
        public Builder setNegativeButton(int a0, DialogInterface.OnClickListener a1) {
            super.setNegativeButton(a0, a1);
            return this;
        }

        @Override
        public Builder setNegativeButton(CharSequence a0, DialogInterface.OnClickListener a1) {
            super.setNegativeButton(a0, a1);
            return this;
        }

        @Override
        public Builder setNegativeButtonIcon(Drawable a0) {
            super.setNegativeButtonIcon(a0);
            return this;
        }

        @Override
        public Builder setNeutralButton(int a0, DialogInterface.OnClickListener a1) {
            super.setNeutralButton(a0, a1);
            return this;
        }

        @Override
        public Builder setNeutralButton(CharSequence a0, DialogInterface.OnClickListener a1) {
            super.setNeutralButton(a0, a1);
            return this;
        }

        @Override
        public Builder setNeutralButtonIcon(Drawable a0) {
            super.setNeutralButtonIcon(a0);
            return this;
        }

        @Override
        public Builder setCancelable(boolean a0) {
            super.setCancelable(a0);
            return this;
        }

        @Override
        public Builder setOnCancelListener(DialogInterface.OnCancelListener a0) {
            super.setOnCancelListener(a0);
            return this;
        }

        @Override
        public Builder setOnDismissListener(DialogInterface.OnDismissListener a0) {
            super.setOnDismissListener(a0);
            return this;
        }

        @Override
        public Builder setOnKeyListener(DialogInterface.OnKeyListener a0) {
            super.setOnKeyListener(a0);
            return this;
        }

        @Override
        public Builder setItems(int a0, DialogInterface.OnClickListener a1) {
            super.setItems(a0, a1);
            return this;
        }

        @Override
        public Builder setItems(CharSequence[] a0, DialogInterface.OnClickListener a1) {
            super.setItems(a0, a1);
            return this;
        }

        @Override
        public Builder setAdapter(android.widget.ListAdapter a0, DialogInterface.OnClickListener a1) {
            super.setAdapter(a0, a1);
            return this;
        }

        @Override
        public Builder setCursor(android.database.Cursor a0, DialogInterface.OnClickListener a1, String a2) {
            super.setCursor(a0, a1, a2);
            return this;
        }

        @Override
        public Builder setMultiChoiceItems(int a0, boolean[] a1, DialogInterface.OnMultiChoiceClickListener a2) {
            super.setMultiChoiceItems(a0, a1, a2);
            return this;
        }

        @Override
        public Builder setMultiChoiceItems(CharSequence[] a0, boolean[] a1, DialogInterface.OnMultiChoiceClickListener a2) {
            super.setMultiChoiceItems(a0, a1, a2);
            return this;
        }

        @Override
        public Builder setMultiChoiceItems(android.database.Cursor a0, String a1, String a2, DialogInterface.OnMultiChoiceClickListener a3) {
            super.setMultiChoiceItems(a0, a1, a2, a3);
            return this;
        }

        @Override
        public Builder setSingleChoiceItems(int a0, int a1, DialogInterface.OnClickListener a2) {
            super.setSingleChoiceItems(a0, a1, a2);
            return this;
        }

        @Override
        public Builder setSingleChoiceItems(android.database.Cursor a0, int a1, String a2, DialogInterface.OnClickListener a3) {
            super.setSingleChoiceItems(a0, a1, a2, a3);
            return this;
        }

        @Override
        public Builder setSingleChoiceItems(CharSequence[] a0, int a1, DialogInterface.OnClickListener a2) {
            super.setSingleChoiceItems(a0, a1, a2);
            return this;
        }

        @Override
        public Builder setSingleChoiceItems(android.widget.ListAdapter a0, int a1, DialogInterface.OnClickListener a2) {
            super.setSingleChoiceItems(a0, a1, a2);
            return this;
        }

        @Override
        public Builder setOnItemSelectedListener(android.widget.AdapterView.OnItemSelectedListener a0) {
            super.setOnItemSelectedListener(a0);
            return this;
        }

        @Override
        public Builder setView(int a0) {
            super.setView(a0);
            return this;
        }

        @Override
        public Builder setView(View a0) {
            super.setView(a0);
            return this;
        }

        @Override
        public Builder setView(View a0, int a1, int a2, int a3, int a4) {
            super.setView(a0, a1, a2, a3, a4);
            return this;
        }

        @Override
        public Builder setInverseBackgroundForced(boolean a0) {
            super.setInverseBackgroundForced(a0);
            return this;
        }

        @Override
        public Builder setRecycleOnMeasureEnabled(boolean a0) {
            super.setRecycleOnMeasureEnabled(a0);
            return this;
        }
    }
}
