/*
 * Password field that inflates its own layout into itself, then finds an EditText and a
 * CompoundButton among its direct children. The button is wired to switch the field between hidden
 * and visible password input. Subclasses can supply another layout or react to toggles by
 * overriding onPasswordVisibilityChanged.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.meizu.common.R;

import java.util.Locale;

public class PasswordInputLayout extends RelativeLayout {

    /**
     * Both are assigned in onFinishInflate and stay null until it runs.
     */
    private EditText editText;
    private CompoundButton toggle;

    public PasswordInputLayout(Context context) {
        this(context, null);
    }

    public PasswordInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateContent();
    }

    private void inflateContent() {
        // Called from the constructor, so an override of getInflateLayoutResource runs before the
        // subclass's own fields are initialised.
        inflate(getContext(), getInflateLayoutResource(), this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only direct children are scanned; when several match, the last EditText and the last
        // CompoundButton in child order are kept.
        int count = getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child instanceof EditText) {
                    editText = (EditText) child;
                } else if (child instanceof CompoundButton) {
                    toggle = (CompoundButton) child;
                }
            }
        }

        if (toggle != null) {
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onPasswordVisibilityChanged(buttonView, isChecked);
                }
            });
        }

        if (editText != null) {
            // Starts hidden. The default typeface and end-of-text cursor are reapplied after
            // setInputType here and on each toggle.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTypeface(Typeface.DEFAULT);
            editText.setSelection(editText.getText().length());

            // Direction comes from the default locale, not from the view's resolved layout
            // direction.
            int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
            if (direction == View.LAYOUT_DIRECTION_RTL) {
                editText.setGravity(Gravity.RIGHT);
            }
        }
    }

    /**
     * Checked shows the text, unchecked hides it again; does nothing if no EditText was found.
     */
    protected void onPasswordVisibilityChanged(CompoundButton buttonView, boolean checked) {
        if(editText != null) {
            if (checked) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                editText.setTypeface(Typeface.DEFAULT);
                editText.setSelection(editText.getText().length());
            } else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTypeface(Typeface.DEFAULT);
                editText.setSelection(editText.getText().length());
            }
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public int getInflateLayoutResource() {
        return R.layout.mc_layout_password_input;
    }
}
