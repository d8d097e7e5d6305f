/*
 * Stand-in for the maker's common-widget class com.meizu.common.widget.MzPAGEmptyLayout (not served by
 * any registry): an empty/error state block with an animation view (a PAG file), a hint text and a
 * button, stacked vertically. The animation view here only keeps the path it is given.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MzPAGEmptyLayout extends LinearLayout {

    /** The animation view: holds the animation file's path. */
    public static class PAGView extends View {
        private String path;

        public PAGView(Context context) {
            super(context);
        }

        public boolean setPath(String path) {
            this.path = path;
            return true;
        }

        public String getPath() {
            return path;
        }
    }

    private final PAGView pagView;
    private final TextView hintView;
    private final Button buttonView;
    private long animationDuration;

    public MzPAGEmptyLayout(Context context) {
        this(context, null);
    }

    public MzPAGEmptyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzPAGEmptyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        pagView = new PAGView(context);
        hintView = new TextView(context);
        buttonView = new Button(context);
        addView(pagView);
        addView(hintView);
        addView(buttonView);
    }

    public PAGView getPAGView() {
        return pagView;
    }

    public TextView getHintView() {
        return hintView;
    }

    public Button getButtonView() {
        return buttonView;
    }

    public void playAnimation(long duration) {
        animationDuration = duration;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }
}
