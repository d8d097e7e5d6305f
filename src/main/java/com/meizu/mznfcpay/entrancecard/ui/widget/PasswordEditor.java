/*
 * Password field built on PasswordInputLayout with its own layout resource, limited to 16
 * characters, that passes every text change as a string to an optional listener. The watcher is
 * attached once in onFinishInflate and reads the listener field on each change, so the listener
 * can be set or replaced at any time.
 */
package com.meizu.mznfcpay.entrancecard.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;

import com.meizu.common.widget.PasswordInputLayout;
import com.meizu.mznfcpay.R;

public class PasswordEditor extends PasswordInputLayout {
    private PasswordInputListener listener;

    public PasswordEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getInflateLayoutResource() {
        return R.layout.entrance_card_passwaord_input;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(16);
        getEditText().setFilters(FilterArray);

        getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null)
                    listener.onPasswordInput(s.toString());
            }
        });
    }

    public void setPasswordInputListener(PasswordInputListener listener) {
        this.listener = listener;
    }

    public interface PasswordInputListener {
        void onPasswordInput(String pwd);
    }
}
