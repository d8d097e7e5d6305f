/*
 * Chinese-name editor with two layers of limits. Input filters always cap the length at 32
 * characters, and while inputLimited is set they also strip characters outside an allowed set. A
 * wrapped input connection, created only if the flag is set when the input method attaches,
 * rejects any commit that ChineseName.isValidInput refuses and shows a toast.
 */
package com.meizu.mznfcpay.entrancecard.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.meizu.mznfcpay.common.util.ToastUtils;

import com.meizu.mznfcpay.entrancecard.ui.ChineseName;

public class NameCNInputEditor extends AppCompatEditText {
    /**
     * The character filter reads this on every edit, but the connection wrapper only at creation,
     * so a late change affects filtering at once and commit checks on the next connection.
     */
    public boolean inputLimited;

    public NameCNInputEditor(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        if (inputLimited) {
            return new NameInputConnection(super.onCreateInputConnection(editorInfo), false);
        }
        return super.onCreateInputConnection(editorInfo);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Set once after inflation; the 32-character cap applies whether or not input is limited.
        setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(32),
                new InputFilter() {
                    @Override
                    public CharSequence filter(
                            CharSequence source, int start, int end, Spanned dest, int dstart,
                            int dend) {
                        // Keeps only code points U+4E00–U+9FA5 and the listed dot-like separators,
                        // e.g. "张a三" becomes "张三"; when not limited the source is returned
                        // unchanged.
                        return inputLimited ?
                                source.toString()
                                      .replaceAll("[^\u4e00-\u9fa5\u00b7\u2219\u2022\u30fb\u25cf]","")
                                : source;
                    }
                }
        });
    }

    public void setCharsInputLimit(boolean limited) {
        inputLimited = limited;
    }

    /**
     * Validates only the committed chunk itself, unlike the ID-number wrapper, which checks the
     * whole field.
     */
    public static class NameInputConnection extends InputConnectionWrapper
            implements InputConnection {
        public NameInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // Empty commits pass through unchecked, so the input method can still send empty text.
            if (!TextUtils.isEmpty(text) &&
                !ChineseName.isValidInput(text.toString().toUpperCase())) {
                ToastUtils.show("输入有误", Toast.LENGTH_SHORT);
                return false;
            }
            return super.commitText(text, newCursorPosition);
        }
    }
}
