package com.meizu.mznfcpay.entrancecard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.meizu.mznfcpay.entrancecard.model.HexFieldCodec;
import com.meizu.mznfcpay.entrancecard.ui.widget.IDNumberInputLayout;
import com.meizu.mznfcpay.entrancecard.ui.widget.NameCNInputEditor;
import com.meizu.mznfcpay.entrancecard.ui.widget.NameInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The name and ID number inputs of the identity step: each flags text that can no longer become a
 * name or an ID number, keeps what was typed where the identity step reads it, and shows it again
 * when the input is made anew; the name editor lets only Chinese characters and middle dots in.
 */
@RunWith(RobolectricTestRunner.class)
public class EntranceNameIdInputTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The layouts save into this shared codec and read from it. Emptying it keeps one test's
        // ID number from showing in the next.
        HexFieldCodec.getInstance().setPrimary("").setSecondary("");
    }

    @Test
    public void theNameIsCheckedAsItIsTyped() {
        NameInputLayout layout = new NameInputLayout(app, null);
        EditText editText = new EditText(app);
        layout.addView(editText);
        // The layout is built in code, not inflated, so onFinishInflate is called by hand after
        // its EditText child is added.
        layout.onFinishInflate();
        AtomicReference<String> typed = new AtomicReference<>();
        // The callback gets the raw text, invalid text included.
        layout.setCallback(typed::set);

        // A Latin letter makes the name invalid: the error is set, yet the text still reaches the
        // callback.
        editText.setText("张a");
        assertEquals("姓名不正确", layout.getError());
        assertEquals("张a", typed.get());
        editText.setText("张三");
        assertNull(layout.getError());
        // A valid name clears the error and is saved in the codec.
        assertEquals("张三", HexFieldCodec.getInstance().getPrimary());

        NameCNInputEditor editor = new NameCNInputEditor(app, null);
        editor.setCharsInputLimit(true);
        editor.onFinishInflate();
        // Setting text also filters it: the Latin letter is dropped and the middle dot kept, so
        // "阿卜杜·a热合曼" becomes "阿卜杜·热合曼".
        editor.setText("阿卜杜·a热合曼");
        assertEquals("阿卜杜·热合曼", editor.getText().toString());
        assertFalse(editor.onCreateInputConnection(new EditorInfo()).commitText("b", 1));
    }

    @Test
    public void theIdNumberIsJudgedWhenWholeAndShownAgain() {
        IDNumberInputLayout layout = new IDNumberInputLayout(app, null);
        EditText editText = new EditText(app);
        layout.addView(editText);
        layout.onFinishInflate();

        // Ten digits can still become an ID number, so no error shows yet.
        editText.setText("1101051949");
        assertNull(layout.getError());
        // A letter in sixth place can no longer become one, so the error shows at once.
        editText.setText("11010A");
        assertEquals("身份证号不正确", layout.getError());
        // 18 characters whose check digit does not fit
        editText.setText("110105194912310021");
        assertEquals("身份证号不正确", layout.getError());
        // A lower-case x fits the check digit, and the codec keeps it upper-cased.
        editText.setText("11010519491231002x");
        assertNull(layout.getError());
        assertEquals("11010519491231002X", HexFieldCodec.getInstance().getSecondary());

        // A new layout shows the saved number without any typing.
        IDNumberInputLayout again = new IDNumberInputLayout(app, null);
        EditText shown = new EditText(app);
        again.addView(shown);
        again.onFinishInflate();
        assertEquals("11010519491231002X", shown.getText().toString());
    }
}
