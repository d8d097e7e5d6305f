/*
 * Builder-style UI settings that the caller passes to FqlPaySDK.setCustomUI, which copies all five
 * values into its static fields at once. The fields start with the SDK's built-in values.
 */
package com.ixlelor.core;

import com.ixlelor.fql_pay.R;

/**
 * UI配置.
 */
public class UIConfig {
    /**
     * Starts at -1; setCustomUI copies it into FqlPaySDK, where getTitleColor returns it.
     */
    private int titleColor = -1;

    /**
     * Animation resource ids that are passed to overridePendingTransition when a page opens (start
     * pair) or closes (finish pair).
     */
    private int startEnterAnim = R.anim.ixlelor_start_enter;
    private int startExitAnim = R.anim.ixlelor_start_exit;

    private int finishEnterAnim = R.anim.ixlelor_finish_enter;
    private int finishExitAnim = R.anim.ixlelor_finish_exit;

    public UIConfig setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public UIConfig overrideStartTransition(int enterAnim, int exitAnim) {
        this.startEnterAnim = enterAnim;
        this.startExitAnim = exitAnim;
        return this;
    }

    public UIConfig overrideFinishTransition(int enterAnim, int exitAnim) {
        this.finishEnterAnim = enterAnim;
        this.finishExitAnim = exitAnim;
        return this;
    }

    public int getTitleColor() {
        return this.titleColor;
    }

    public int getStartEnterAnim() {
        return this.startEnterAnim;
    }

    public int getStartExitAnim() {
        return this.startExitAnim;
    }

    public int getFinishEnterAnim() {
        return this.finishEnterAnim;
    }

    public int getFinishExitAnim() {
        return this.finishExitAnim;
    }
}
