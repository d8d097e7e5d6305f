/*
 * Labelled name field that checks its text on every change and writes it into the HexFieldCodec
 * primary slot. The watcher added in onFinishInflate shows an error for text that
 * ChineseName.isValidInput rejects, clears it otherwise, and then forwards the text to an optional
 * callback. After the watcher is attached, any saved primary value that passes the same check is
 * restored.
 */
package com.meizu.mznfcpay.entrancecard.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import com.meizu.mznfcpay.R;
import com.meizu.textinputlayout.TextInputLayout;

import com.meizu.mznfcpay.entrancecard.model.HexFieldCodec;

import com.meizu.mznfcpay.entrancecard.ui.ChineseName;

import com.meizu.mznfcpay.util.DialogUtils.InputCallback;


/**
 * Labelled wrapper that validates name text on every change and mirrors it into the identity
 * holder (HexFieldCodec) that the identity step reads.
 */
public class NameInputLayout extends TextInputLayout {
    /**
     * Optional listener; null means changes are only validated and stored.
     */
    public InputCallback callback;

    public NameInputLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NameInputLayout setCallback(InputCallback cb) {
        callback = cb;
        return this;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setCollapsedTextColor(getResources().getColor(R.color.entrance_input_label));
        getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Unlike the ID-number field, the text is kept in its typed case.
                String s = editable.toString();
                // Stored before validation, so the codec always holds the latest text, including
                // invalid text.
                HexFieldCodec.getInstance().setPrimary(s);
                // Empty text counts as error-free, so clearing the field removes any shown error.
                if (!TextUtils.isEmpty(s) && !ChineseName.isValidInput(s)) {
                    setError("姓名不正确");
                } else {
                    if (ChineseName.isChineseName(s)) {
                        HexFieldCodec.getInstance().setPrimary(s);
                    }
                    setErrorEnabled(false);
                }
                if (callback != null) {
                    // Called after the error state is updated, whether or not the text was valid.
                    callback.onInput(s);
                }
            }
        });

        // Restoring after the watcher is attached sends the saved value back through validation
        // and storage.
        String saved = HexFieldCodec.getInstance().getPrimary();
        if (!TextUtils.isEmpty(saved) && ChineseName.isValidInput(saved)) {
            setText(saved);
        }
    }

    public void setInputType(int type) {
        // Applies TYPE_CLASS_TEXT to the inner editor.
        getEditText().setInputType(EditorInfo.TYPE_CLASS_TEXT);
    }

    public void setMaxInputSize(int lengthLimit) {
        // setFilters replaces the whole filter array, so any filter set earlier on the inner
        // editor, such as a character filter, is dropped.
        getEditText().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(lengthLimit),
        });
    }

    public void setText(CharSequence charSequence) {
        getEditText().setText(charSequence);
        // Moves the cursor to the end of non-empty text so typing continues after the restored
        // value.
        if (charSequence.length() > 0) {
            getEditText().setSelection(charSequence.length());
        }
    }
}
