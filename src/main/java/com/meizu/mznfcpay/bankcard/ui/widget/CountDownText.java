/*
 * A text button that disables itself during a countdown, shows the remaining seconds on each
 * one-second tick, and then restores its original text and re-enables itself. A listener can
 * observe the start and finish.
 */
package com.meizu.mznfcpay.bankcard.ui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.log.Logger;

public class CountDownText extends AppCompatTextView {

    /**
     * Captured in each constructor, so it holds the text set by the XML attributes; text set later
     * is not what onFinish restores.
     */
    private CharSequence defaultText;

    private CountDownTimer countDownTimer;

    public CountDownText(Context context) {
        super(context);
        saveDefaultText();
    }

    public CountDownText(Context context, AttributeSet attrs) {
        super(context, attrs);
        saveDefaultText();
    }

    public CountDownText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        saveDefaultText();
    }

    private void saveDefaultText() {
        defaultText = getText();
    }

    public void startCountDown(final long totalTime, final CountDownListener listener) {
        Logger.log("count down : " + totalTime);
        // The view is disabled and onStart fires before any earlier timer is cancelled and the new
        // one is created.
        setEnabled(false);
        if (listener != null) {
            listener.onStart();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(totalTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The integer division truncates, so 1999 ms left shows as 1 second.
                setText(getContext().getString(R.string.second, Long.toString(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                setText(defaultText);
                setEnabled(true);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Stops ticking without calling onFinish, so the text and the disabled state stay as the last
     * tick left them.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public interface CountDownListener {
        void onStart();

        void onFinish();
    }
}
