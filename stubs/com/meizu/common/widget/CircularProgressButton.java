/*
 * Stand-in for the maker's common-widget class com.meizu.common.widget.CircularProgressButton (not served
 * by any registry): a button that turns into a progress ring while its work runs and shows the end
 * state (complete or error) afterwards; here its state, progress and the shown text follow each other
 * and no ring is drawn.
 */
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CircularProgressButton extends AppCompatButton {

    public enum State {
        IDLE, PROGRESS, COMPLETE, ERROR
    }

    private State state = State.IDLE;
    private boolean indeterminate;
    private boolean showCenterIcon;
    private int progress;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Moves to the given state (the fork's obfuscated name); the two flags choose its animations. */
    public void d0(State newState, boolean animate, boolean morph) {
        state = newState;
        if (newState == State.IDLE) {
            progress = 0;
        } else if (newState == State.COMPLETE) {
            progress = 100;
        }
        setEnabled(newState != State.PROGRESS || !indeterminate);
    }

    public State getState() {
        return state;
    }

    public void setIndeterminateProgressMode(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public void setShowCenterIcon(boolean show) {
        showCenterIcon = show;
    }

    /** The progress (0 to 100) of the current state's run; values past 100 are held at 100. */
    public void setProgressForState(int value) {
        progress = Math.max(0, Math.min(100, value));
    }

    public int getProgress() {
        return progress;
    }
}
