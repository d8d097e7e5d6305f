/*
 * Shows a CircleProgressDrawable as its image and ties its animation to visibility. The drawable
 * starts only when this view and every ancestor up to the root are VISIBLE, checked on attach and
 * on visibility changes, and stops when this view or a changed ancestor becomes hidden or the view
 * is detached while visible. Color and progress calls go straight to the drawable.
 */
package com.ixlelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class CircleProgressView extends ImageView {

    private final Context context;
    private CircleProgressDrawable progressDrawable;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupDrawable();
    }

    private void setupDrawable() {
        if (null == progressDrawable) {
            progressDrawable = new CircleProgressDrawable(context);
        }
        setImageDrawable(progressDrawable);
    }

    /**
     * While the drawable is running, a value set here is replaced by the next animator frame.
     */
    public void setProgress(float deg) {
        progressDrawable.setProgress(deg);
        progressDrawable.invalidateSelf();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // progressDrawable stays null until setupDrawable runs in the constructor, so callbacks
        // before that point are ignored.
        if (progressDrawable == null) {
            return;
        }
        // changedView may be an ancestor, so both its visibility and this view's own are checked.
        if (changedView.getVisibility() == View.GONE || changedView.getVisibility() == View.INVISIBLE || getVisibility() == View.GONE || getVisibility() == View.INVISIBLE) {
            progressDrawable.stop();
        } else if (changedView.getVisibility() == View.VISIBLE && getVisibility() == View.VISIBLE) {
            View view = CircleProgressView.this;
            View rootView = getRootView();

            // Walks up the parents; a hidden ancestor, or a parent that is not a ViewGroup before
            // the root is reached, ends the method without starting. A view with no parent at all
            // therefore never starts here.
            do {
                if (!(view.getParent() instanceof ViewGroup)) {
                    return;
                }

                view = (View) view.getParent();

                if (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE) {
                    return;
                }
            } while (view != rootView);

            progressDrawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // stop() does nothing when the drawable is not running.
        if (getVisibility() == View.VISIBLE) {
            progressDrawable.stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Same ancestor walk as onVisibilityChanged, so attaching a visible view under a hidden
        // parent does not start the animation.
        if (getVisibility() == View.VISIBLE) {
            View view = CircleProgressView.this;
            View rootView = getRootView();

            do {
                if (!(view.getParent() instanceof ViewGroup)) {
                    return;
                }

                view = (View) view.getParent();

                if (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE) {
                    return;
                }
            } while (view != rootView);

            progressDrawable.start();
        }
    }

    /**
     * 设置浅蓝色
     */
    public void setDefaultColor() {
        progressDrawable.setDefaultColor();
    }

    /**
     * 设置浅灰色
     */
    public void setDimmedColor() {
        progressDrawable.setDimmedColor();
    }

    /**
     * 设置自定义颜色
     * @param paintColor
     */
    public void setPaintColor(int paintColor) {
        progressDrawable.setPaintColor(paintColor);
    }
}
