/*
 * Reformats an input's text into groups of four digits separated by spaces as the user types, and
 * reports the digit count to a DigitListener. onTextChanged records each edit's net length change
 * and where the cursor ended. afterTextChanged then rewrites the whole text and moves the cursor
 * past or back over a space. The selfEditing flag makes the watcher's own rewrite pass through
 * without being handled again.
 */
package com.meizu.mznfcpay.bankcard.ui;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.meizu.mznfcpay.common.log.Logger;

public class CardNumberFormatWatcher implements TextWatcher {
    private boolean selfEditing = false;
    private int cursorPosition = 0;
    private int lastDelta = 0;

    private DigitListener listener;

    public CardNumberFormatWatcher(DigitListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!selfEditing) {
            // Positive when characters were added and negative when removed; typing one digit
            // gives 1 - 0 = 1.
            lastDelta = count - before;
            cursorPosition = start + count;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!selfEditing) {
            selfEditing = true;
            applyFormatting(s);
            selfEditing = false;
        }
    }

    private void applyFormatting(Editable s) {
        String formatValue = formatForViewing(s);
        s.replace(0, s.length(), formatValue);

        int oldCursor = cursorPosition;
        int newLength = formatValue.length();
        if (cursorPosition >= newLength)
            cursorPosition = newLength;

        // Typing 5 after 1234 leaves the cursor at 5, right after the new space in 1234 5, so it
        // moves to 6, after the 5.
        if (lastDelta > 0 && cursorPosition > 0 && formatValue.charAt(cursorPosition - 1) == ' ') {
            cursorPosition++;
        }
        // Deleting the 5 from 1234 5678 leaves the cursor at 5, just after the space in 1234 678,
        // so it moves back to 4.
        if (lastDelta < 0 && cursorPosition > 1 && formatValue.charAt(cursorPosition - 1) == ' ') {
            cursorPosition--;
        }
        if (cursorPosition != oldCursor) {
            Selection.setSelection(s, cursorPosition);
        }
    }

    private String formatForViewing(CharSequence s) {
        String result;
        if (s != null) {
            String digits = stripNonDigits(s);
            int length = digits.length();
            if (length > 0) {
                // Caps the text at 21 digits, so 25 typed digits show only the first 21, in six
                // groups.
                int numPrimaryDigits = length > 21 ? 21 : length;
                if (listener != null) {
                    listener.onDigitsChanged(numPrimaryDigits, digits);
                }
                result = groupDigits(digits, numPrimaryDigits);
            } else {
                result = "";
            }
        } else {
            result = "";
            Logger.log("formatForViewing cardNumber is null!");
        }
        return result;
    }

    public static String stripNonDigits(CharSequence input) {
        return input.toString().trim().replaceAll("[^\\d]", "");
    }


    private static String groupDigits(String digits, int numDigits) {
        StringBuilder sb = new StringBuilder();
        // Number of groups, rounded up: 10 digits give 3 groups, shown as 1234 5678 90.
        int needSectors = numDigits / 4 + (numDigits % 4 > 0 ? 1 : 0);
        int readIndex = 0;
        int accumulated = 0;
        for (int i = 0; i < needSectors; i++) {
            accumulated += 4;
            boolean isLastSection = accumulated >= numDigits;
            sb.append(digits.substring(readIndex,
                    isLastSection ? numDigits : accumulated));
            if (isLastSection) {
                break;
            }
            sb.append(" ");
            readIndex += 4;
        }
        return sb.toString();
    }

    public interface DigitListener {
        void onDigitsChanged(int count, String digits);

    }
}
