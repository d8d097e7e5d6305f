/*
 * Spannable text that can turn a keyword into a tappable link. The link is drawn in the agreement
 * blue colour with no underline, and a tap is passed to a supplied click listener.
 */
package com.meizu.mznfcpay.widget.listener;

import androidx.core.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;

/**
 * 能插入超链接的 SpannableString
 */

public class SpannableTextBuilder extends SpannableString {

    public SpannableTextBuilder(CharSequence source) {
        super(source);
    }

    public void setClickSpan(String keyword, View.OnClickListener onClickListener) {

        // Only the first occurrence is linked. The keyword must be in the text, since a missing
        // one gives -1 and setSpan rejects a negative start.
        int i = toString().indexOf(keyword);
        setSpan(createSpan(onClickListener), i, i + keyword.length(), Spanned
                .SPAN_INCLUSIVE_INCLUSIVE);
    }

    private ClickableSpan createSpan(View.OnClickListener listener) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A null listener leaves the link styled but inert.
                if (listener != null) {
                    listener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The colour is resolved from the application context each time the span draws, so
                // no view context is needed.
                ds.setColor(ContextCompat.getColor(MeizuPayApp.getAppContext(), R.color.agreement_dialog_blue));
                ds.setUnderlineText(false);
            }
        };
        return clickableSpan;
    }
}
