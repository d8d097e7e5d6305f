package com.meizu.mznfcpay.carkey.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The box a car-key pairing or sharing code is typed into (for example the 8-character code a
 * car shows). It takes letters and digits up to the maximum length, reports each change of the
 * text to its listener, and is complete once the minimum length is reached.
 */
public class CodeEditText extends FrameLayout {

    public interface CodeInputListener {
        void onInputChanged(String content);
    }

    private final EditText input;
    /**
     * Until setCodeLength runs, one character completes the input and no length or character
     * filter applies.
     */
    private int minLength = 1;
    private int maxLength = Integer.MAX_VALUE;
    private CodeInputListener listener;
    private boolean softInputEnabled;

    public CodeEditText(Context context) {
        this(context, null);
    }

    public CodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        input = new EditText(context);
        input.setSingleLine(true);
        // Asks the keyboard for capitals; the visible-password variation turns off suggestions, so
        // each key reaches the text at once and stays visible.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including changes from setText and from the filters,
                // and passes the whole current text.
                if (listener != null) listener.onInputChanged(s.toString());
            }
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The code must have at least min and at most max characters (letters and digits). */
    public void setCodeLength(int min, int max) {
        minLength = min;
        maxLength = max;
        // Filters run in array order: the length filter first trims the insert to fit max, then
        // the second drops everything but letters and digits. Pasting "AB-12 CD" keeps "AB12CD".
        // Character.isLetterOrDigit also passes letters and digits of any script.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max), (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isLetterOrDigit(c)) kept.append(c);
            }
            // Returning null keeps the insert unchanged; the shorter builder replaces it.
            return kept.length() == end - start ? null : kept;
        }});
    }

    public void setListener(CodeInputListener listener) {
        this.listener = listener;
    }

    public String getText() {
        return input.getText().toString();
    }

    public void setText(String text) {
        input.setText(text);
    }

    /**
     * Text already in the box when setCodeLength lowers max is not cut, so the upper bound can
     * still fail.
     */
    public boolean isInputComplete() {
        int length = input.length();
        return length >= minLength && length <= maxLength;
    }

    /** With soft input on, the box takes the focus and the keyboard opens for it. */
    public void setSoftInputEnable(boolean enable) {
        softInputEnabled = enable;
        // Turning it off only clears the flag; the focus and any open keyboard stay.
        if (enable) {
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public boolean isSoftInputEnabled() {
        return softInputEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        input.setEnabled(enabled);
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // Focus requests on the frame go to the inner EditText, so the keyboard attaches to it.
        return input.requestFocus(direction, previouslyFocusedRect);
    }
}
