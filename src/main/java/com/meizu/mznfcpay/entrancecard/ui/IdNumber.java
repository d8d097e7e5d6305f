package com.meizu.mznfcpay.entrancecard.ui;

/**
 * Checks an identity card number while it is typed: the text so far must be able to grow into an
 * 18-character number, 17 digits then a digit or X.
 */
public final class IdNumber {
    private static final int LENGTH = 18;

    private IdNumber() {
    }

    public static boolean isValidInput(String input) {
        // Empty input passes, since it can still grow into a full number.
        if (input == null || input.length() > LENGTH) {
            return false;
        }
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            boolean digit = c >= '0' && c <= '9';
            // X is accepted only at index 17, the last place; a lower-case x is rejected. "1234X"
            // fails, and 17 digits then X passes.
            if (!digit && !(i == LENGTH - 1 && c == 'X')) {
                return false;
            }
        }
        return true;
    }
}
