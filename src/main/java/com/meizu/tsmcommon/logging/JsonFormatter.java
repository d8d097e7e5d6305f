/*
 * Pretty-prints JSON text by scanning it one character at a time, breaking lines at braces,
 * brackets and commas and indenting by pos, the current nesting depth. Other characters, including
 * existing whitespace, are copied unchanged. For example {"a":1} becomes { on one line, three
 * spaces then "a":1 on the next, and } on the last.
 */
package com.meizu.tsmcommon.logging;

/**
 * Used to format json string for better readability.
 *
 */
public class JsonFormatter {
    // default indentation
    private static String INDENT = "   ";

    public static String formatJson(String json) {
        StringBuffer result = new StringBuffer();
        int pos = 0;
        int length = json.length();
        for (int i = 0; i < length; i++) {
            char ch = json.charAt(i);
            switch (ch) {
                case '{':
                case '[':
                    // An opener right after a colon moves to its own line at the current depth;
                    // the test needs i >= 2.
                    if (i - 1 > 0 && json.charAt(i - 1) == ':') {
                        result.append('\n');
                        result.append(makeIndent(pos));
                    }
                    result.append(ch);
                    result.append('\n');
                    pos++;
                    result.append(makeIndent(pos));
                    break;
                case '}':
                case ']':
                    result.append('\n');
                    // Unbalanced closers can push pos below zero, and makeIndent then returns an
                    // empty string.
                    pos--;
                    result.append(makeIndent(pos));
                    result.append(ch);
                    // A following comma stays on the closer's line, and the final character gets
                    // no trailing newline.
                    if (i+1 < length && json.charAt(i+1) != ',') {
                        result.append('\n');
                    }
                    break;
                case ',':
                    result.append(ch);
                    result.append('\n');
                    result.append(makeIndent(pos));
                    break;
                default:
                    result.append(ch);
            }
        }
        return result.toString();
    }

    private static String makeIndent(int pos) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < pos; i++) {
            result.append(INDENT);
        }
        return result.toString();
    }

}
