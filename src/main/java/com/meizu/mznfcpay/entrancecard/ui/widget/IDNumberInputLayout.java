/*
 * Labelled ID-number field that checks its text on every change and writes the upper-cased value
 * into the HexFieldCodec secondary slot. The watcher added in onFinishInflate decides between
 * showing and clearing an error, then forwards the raw text to an optional callback. After the
 * watcher is attached, any saved secondary value that passes IdNumber.isValidInput is restored.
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

import com.meizu.mznfcpay.entrancecard.ui.IdCard;
import com.meizu.mznfcpay.entrancecard.ui.IdNumber;

import com.meizu.mznfcpay.util.DialogUtils.InputCallback;


/**
 * Labelled wrapper that validates ID-number text on every change and mirrors it into
 * the identity holder (HexFieldCodec) that the identity step reads.
 */
public class IDNumberInputLayout extends TextInputLayout {
    /**
     * Optional listener; null means changes are only validated and stored.
     */
    public InputCallback callback;

    public IDNumberInputLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public IDNumberInputLayout setCallback(InputCallback cb) {
        callback = cb;
        return this;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setCollapsedTextColor(getResources().getColor(R.color.entrance_input_label));
        // Added before the saved value is restored below, so that restore also runs through
        // validation and storage.
        getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String upperCase = editable.toString().toUpperCase();
                // Stored before validation, so the codec holds the latest text even when it is
                // invalid or incomplete.
                HexFieldCodec.getInstance().setSecondary(upperCase);
                // Branch order: invalid characters give an error; a complete IdCard clears it; an
                // 18-character value that fails IdCard gives an error; anything shorter but
                // well-formed (e.g. 17 digits) shows no error yet.
                if (!TextUtils.isEmpty(upperCase) && !IdNumber.isValidInput(upperCase)) {
                    setError("身份证号不正确");
                } else if (new IdCard(upperCase).isValid()) {
                    HexFieldCodec.getInstance().setSecondary(upperCase);

                    setErrorEnabled(false);
                } else if (upperCase != null && upperCase.length() == 18) {
                    setError("身份证号不正确");
                } else {
                    setErrorEnabled(false);
                }
                if (callback != null) {
                    // The callback receives the text as typed, not the upper-cased copy stored in
                    // the codec.
                    callback.onInput(editable.toString());
                }
            }
        });
        // Restores only a non-empty saved value that passes the input check; otherwise the field
        // stays empty.
        String saved = HexFieldCodec.getInstance().getSecondary();
        if (!TextUtils.isEmpty(saved) && IdNumber.isValidInput(saved)) {
            setText(saved);
        }
    }

    /**
     * Applies TYPE_CLASS_TEXT to the inner editor.
     */
    public void setInputType(int type) {
        getEditText().setInputType(EditorInfo.TYPE_CLASS_TEXT);
    }

    public void setMaxInputSize(int lengthLimit) {
        // setFilters replaces the whole filter array, so any filter set earlier on the inner
        // editor is dropped.
        getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(lengthLimit),});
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
