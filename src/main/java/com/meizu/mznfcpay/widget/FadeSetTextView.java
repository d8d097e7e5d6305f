/*
 * Swaps its text with a fade: setTextInFade fades out, hides the view, waits 150 ms through the
 * scheduler, sets the new text and fades back in. Both animations are loaded once from the
 * platform fade resources, and each call installs fresh listeners that capture its own text.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meizu.mznfcpay.common.handler.MainThreadHandler;

public class FadeSetTextView extends AppCompatTextView {

    private MainThreadHandler scheduler = new MainThreadHandler();

    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;

    public FadeSetTextView(Context context) {
        this(context, null);
    }

    public FadeSetTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FadeSetTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Create the animation
        com.meizu.common.b.a interpolator = new com.meizu.common.b.a(0.3f, 0f, 0.7f, 1.0f);

        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        fadeInAnimation.setInterpolator(interpolator);

        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        fadeOutAnimation.setInterpolator(interpolator);
    }

    @Override
    public void setText(final CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    /**
     * Resolves the string resource first, then takes the same path as the text overload.
     */
    public void setTextInFade(final int resId) {
        setTextInFade(getResources().getString(resId));
    }

    public void setTextInFade(final CharSequence text) {
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restores visibility, which the fade-out end set to INVISIBLE.
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the view's space, so surrounding layout does
                // not shift during the 150 ms gap.
                setVisibility(View.INVISIBLE);
                // The text changes only after the delay, while the view is hidden, so the old text
                // is never seen fading in.
                scheduler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setText(text);
                        startAnimation(fadeInAnimation);
                    }
                }, 150);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(fadeOutAnimation);
    }
}
