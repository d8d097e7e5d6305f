/*
 * Stacks a centered progress bar and a result view in one FrameLayout, with exactly one of them
 * visible at a time. The progress bar shows first. showRepairing and showResult switch between the
 * two views.
 */
package com.meizu.mznfcpay.personalcenter.repair.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The repair screen's content: a progress indicator while the repair runs, then its result.
 */
public class RepairContainer extends FrameLayout {

    private final ProgressBar progressView;
    private final RepairResultView resultView;

    public RepairContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressView = new ProgressBar(context);
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        resultView = new RepairResultView(context);
        addView(resultView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The result view starts hidden, so only the progress bar shows until showResult is
        // called.
        resultView.setVisibility(GONE);
    }

    public void showRepairing() {
        progressView.setVisibility(VISIBLE);
        resultView.setVisibility(GONE);
    }

    /** @param failedStep 0 when repaired, else the step that failed */
    public void showResult(int failedStep) {
        progressView.setVisibility(GONE);
        // The result is set before the view is made visible, so the view appears already showing
        // the new result.
        resultView.setResult(failedStep);
        resultView.setVisibility(VISIBLE);
    }

    /**
     * Returns the same instance the container toggles, so changes made to it show once showResult
     * makes it visible.
     */
    public RepairResultView getResultView() {
        return resultView;
    }
}
