package helper;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a screen's text fields ready for typing: activate() brings up the soft keyboard on the
 * focused field once the screen is active.
 */
public class InputFieldHelper {

    /** The screen the fields belong to. */
    public interface InputFieldCallback {
        boolean isActive();

        Context getContext();
    }

    private final InputFieldCallback callback;
    private final List<EditText> fields = new ArrayList<>();

    public InputFieldHelper(InputFieldCallback callback) {
        this.callback = callback;
    }

    /** Adds a field; showKeyboard brings the keyboard up for it at once. */
    public InputFieldHelper bindInput(EditText field, boolean showKeyboard) {
        // Fields are kept in order; activate() uses the first one that has the focus.
        fields.add(field);
        if (showKeyboard) {
            showKeyboard(field);
        }
        return this;
    }

    /** Shows the keyboard on the bound field that has the focus. */
    public void activate() {
        for (EditText field : fields) {
            if (field.hasFocus()) {
                showKeyboard(field);
                // Only one field holds the focus, so the first match ends the search.
                return;
            }
        }
    }

    private void showKeyboard(EditText field) {
        // Nothing happens while the screen is inactive; activate() can bring the keyboard up
        // later.
        if (!callback.isActive()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) callback.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as not made directly by the user.
            imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
