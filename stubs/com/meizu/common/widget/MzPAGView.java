/*
 * Stand-in for the maker's common-widget class com.meizu.common.widget.MzPAGView (not served by any
 * registry): a frame holding an animation view that plays a PAG file. The animation view here takes
 * the path it is given and the play call; it draws nothing.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MzPAGView extends FrameLayout {

    /** The animation view: takes the animation file's path and the play call. */
    public static class PAGView extends View {

        public PAGView(Context context) {
            super(context);
        }

        public boolean setPath(String path) {
            return true;
        }

        public void play() {
            invalidate();
        }
    }

    private final PAGView pagView;

    public MzPAGView(Context context) {
        this(context, null);
    }

    public MzPAGView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzPAGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pagView = new PAGView(context);
        addView(pagView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPagPath(String path) {
        pagView.setPath(path);
    }

    public PAGView getPagView() {
        return pagView;
    }
}
