package com.meizu.mznfcpay.entrancecard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.meizu.mznfcpay.entrancecard.ui.widget.IDNumberCNInputEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The ID number field of the identity step: with input limited, the keyboard can only type what
 * can still become an 18-character ID number (17 digits, then a digit or X, typed in lower case
 * too); anything else is refused with a toast and the field keeps its text.
 */
@RunWith(RobolectricTestRunner.class)
public class EntranceIdNumberInputTest {

    @Test
    public void keyboardCanTypeOnlyAnIdNumber() {
        Application app = RuntimeEnvironment.getApplication();
        IDNumberCNInputEditor editor = new IDNumberCNInputEditor(app, null);
        editor.setCharsInputLimit(true);
        // Text goes through the input connection, the path the keyboard uses, so the limits are
        // tested where typing applies them.
        InputConnection input = editor.onCreateInputConnection(new EditorInfo());

        // 17 digits are accepted.
        assertTrue(input.commitText("11010519491231002", 1));
        // A letter other than X is refused, and the toast appears once the looper idles.
        assertFalse(input.commitText("A", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("输入有误", ShadowToast.getTextOfLatestToast());
        // A lower-case x is accepted as the 18th character and kept as typed.
        assertTrue(input.commitText("x", 1));
        // At 18 characters the number is full, so further input is refused.
        assertFalse(input.commitText("1", 1));

        assertEquals("11010519491231002x", editor.getText().toString());
    }
}
