package codeinput;

import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.mznfcpay.util.InputMethodUtils;

/**
 * Ties an SMS-code input to its "get the code again" count-down view: the input takes digits
 * only, and the count-down view goes back to the input once it is tapped again.
 */
public class CodeInputCountDownBinder {
    private EditText codeInput;
    private TextView countDownView;

    /** showKeyboard: also bring up the soft keyboard on the input now. */
    public CodeInputCountDownBinder bind(EditText editText, boolean showKeyboard) {
        codeInput = editText;
        // Replaces any input type the view had, so the keyboard offers digits.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (showKeyboard) {
            // Focus first so the keyboard has a view to type into.
            editText.requestFocus();
            InputMethodUtils.showKeyboard(editText);
        }
        return this;
    }

    public CodeInputCountDownBinder setCountDownView(TextView view) {
        countDownView = view;
        return this;
    }
}
