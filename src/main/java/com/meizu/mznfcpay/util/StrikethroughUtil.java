/*
 * Wraps text in a SpannableString, with a strikethrough span over all of it or over a given range.
 */
package com.meizu.mznfcpay.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;

public class StrikethroughUtil {
    public static SpannableString strikethrough(CharSequence text) {
        // Calls text.length(), so text must not be null here.
        return strikethroughRange(text, 0, text.length());
    }

    public static SpannableString strikethroughRange(CharSequence text, int start, int end) {
        SpannableString spanStr = new SpannableString(text);

        // Empty text is returned without a span; for other text, start and end must lie within it
        // for setSpan to accept them.
        if (!TextUtils.isEmpty(text)) {
            spanStr.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanStr;
    }
}
