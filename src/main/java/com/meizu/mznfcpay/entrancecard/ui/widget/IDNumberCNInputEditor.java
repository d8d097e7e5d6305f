/*
 * Limits what an input method can commit into an ID-number field. When inputLimited is set,
 * onCreateInputConnection wraps the platform connection in IdNumberInputConnection. That wrapper
 * checks the text each commit would produce with IdNumber.isValidInput and drops the commit with a
 * toast if the check fails. The wrapper holds a reference back to the editor, and
 * onDetachedFromWindow clears it.
 */
package com.meizu.mznfcpay.entrancecard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.meizu.mznfcpay.common.util.ToastUtils;

import com.meizu.mznfcpay.entrancecard.ui.IdNumber;

public class IDNumberCNInputEditor extends AppCompatEditText {
    /**
     * Holds the most recent wrapper handed out, so detaching can clear its editor reference; it
     * stays null while input is not limited.
     */
    public IdNumberInputConnection connection;
    /**
     * Read only when an input connection is created, so changing it after an input method has
     * attached takes effect only on the next connection.
     */
    public boolean                 inputLimited;

    public IDNumberCNInputEditor(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // Only the limited case keeps a wrapper; otherwise the platform connection is returned
        // unwrapped and commits are not checked.
        if (inputLimited) {
            connection = new IdNumberInputConnection(
                    this, super.onCreateInputConnection(editorInfo), false);
            return connection;
        }
        return super.onCreateInputConnection(editorInfo);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the wrapper's editor turns later commits through a stale connection into plain
        // pass-through, because commitText skips validation when editText is null.
        if (connection != null) {
            IdNumberInputConnection.setEditText(connection, null);
            connection = null;
        }
    }

    public void setCharsInputLimit(boolean limited) {
        inputLimited = limited;
    }

    /**
     * Checks the whole resulting field, not only the new characters, since validity depends on the
     * full ID number.
     */
    public static class IdNumberInputConnection extends InputConnectionWrapper
            implements InputConnection {
        public EditText editText;

        public IdNumberInputConnection(EditText editText, InputConnection target, boolean mutable) {
            super(target, mutable);
            this.editText = editText;
        }

        public static EditText setEditText(IdNumberInputConnection idNumberInputConnection,
                                           EditText editText) {
            idNumberInputConnection.editText = editText;
            return editText;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // Builds the candidate as current text plus the upper-cased commit appended at the
            // end, e.g. "11010" plus "x" gives "11010X" to validate.
            if (editText != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(editText.getText().toString());
                sb.append(text.toString().toUpperCase());

                if (!IdNumber.isValidInput(sb.toString())) {
                    ToastUtils.show("输入有误", Toast.LENGTH_SHORT);
                    // Returning false means the text is not passed on, so the field keeps its old
                    // content.
                    return false;
                }
            }
            return super.commitText(text, newCursorPosition);
        }
    }
}
