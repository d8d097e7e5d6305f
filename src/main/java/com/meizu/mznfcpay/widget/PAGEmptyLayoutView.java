/*
 * An empty or error state panel that holds two MzPAGEmptyLayout children and keeps currentLayout
 * pointing at the visible one. All the chainable setters for animation path, hint, button text and
 * playback act only on currentLayout, so choose the layout first. showLayoutForType uses the error
 * layout for types 1 and 2 and the empty layout otherwise, fills it through applyEmptyType and
 * plays the animation with 200. onFinishInflate must run before any of this, and it sets
 * currentLayout to the empty layout by default.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.meizu.common.widget.MzPAGEmptyLayout;
import com.meizu.mznfcpay.R;

public class PAGEmptyLayoutView extends FrameLayout {
    public MzPAGEmptyLayout emptyLayout;
    public MzPAGEmptyLayout errorLayout;
    public MzPAGEmptyLayout currentLayout;
    public View topView;
    public View bottomView;

    public PAGEmptyLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final String assetPath(String item) {
        return "assets://" + item;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public final PAGEmptyLayoutView setPagPath(String pagPath) {
        currentLayout.getPAGView().setPath(pagPath);
        return this;
    }

    /**
     * A resource id of 0 is skipped, so the button keeps whatever text it had before.
     */
    public PAGEmptyLayoutView setButtonText(int stringResId) {
        if (stringResId != 0) {
            currentLayout.getButtonView().setText(stringResId);
        }
        return this;
    }

    public PAGEmptyLayoutView setHintText(CharSequence hint) {
        currentLayout.getHintView().setText(hint);
        return this;
    }

    /**
     * Types 1 and 2 use the internet animation with a button label, and types 3 and 4 have their
     * own animation and hint with a centred hint line. Any other value, including 0, falls to the
     * default vehicle hint. Types 3 and up set no button text, and the centred gravity they set on
     * the hint is never reset.
     */
    public final PAGEmptyLayoutView applyEmptyType(int emptyType) {
        int stringResId;
        // 0 means no button text
        int buttonResId = 0;
        String pagPath;
        switch (emptyType) {
            case 1: {
                pagPath = assetPath("internet.pag");
                stringResId = R.string.empty_state_network_error;
                buttonResId = R.string.empty_state_network_settings;
                break;
            }
            case 2: {
                pagPath = assetPath("internet.pag");
                stringResId = R.string.empty_state_load_failed;
                buttonResId = R.string.default_card_retry;
                break;
            }
            case 3: {
                pagPath = assetPath("card_wallet.pag");
                currentLayout.getHintView().setGravity(Gravity.CENTER_HORIZONTAL);
                stringResId = R.string.empty_state_no_card;
                break;
            }
            case 4: {
                pagPath = assetPath("content_empty.pag");
                currentLayout.getHintView().setGravity(Gravity.CENTER_HORIZONTAL);
                stringResId = R.string.empty_state_no_content;
                break;
            }
            default: {
                pagPath = assetPath("content_empty.pag");
                currentLayout.getHintView().setGravity(Gravity.CENTER_HORIZONTAL);
                stringResId = R.string.my_vehicle_empty_hint;
                break;
            }
        }
        setPagPath(pagPath).setHintText(getResources().getString(stringResId))
                .setButtonText(buttonResId);
        return this;
    }

    /**
     * A weight of 0 or less leaves that view unchanged. Both views must have LinearLayout params,
     * or the casts throw.
     */
    public PAGEmptyLayoutView setWeights(float topWeight, float bottomWeight) {
        if (topWeight > 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topView.getLayoutParams();
            lp.weight = topWeight;
            topView.setLayoutParams(lp);
        }
        if (bottomWeight > 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
            lp.weight = bottomWeight;
            bottomView.setLayoutParams(lp);
        }
        invalidate();
        return this;
    }

    public PAGEmptyLayoutView showLayoutForType(int type) {
        setVisibility(VISIBLE);
        if (type == 2 || type == 1) {
            emptyLayout.setVisibility(GONE);
            errorLayout.setVisibility(VISIBLE);
            currentLayout = errorLayout;
        } else {
            emptyLayout.setVisibility(VISIBLE);
            errorLayout.setVisibility(GONE);
            currentLayout = emptyLayout;
        }
        applyEmptyType(type);
        setDuration(200);
        return this;
    }

    /**
     * Always uses the empty layout. The button text is not touched, so it keeps what an earlier
     * call set.
     */
    public PAGEmptyLayoutView showWithHint(String pagName, String hintText) {
        setVisibility(VISIBLE);
        emptyLayout.setVisibility(VISIBLE);
        errorLayout.setVisibility(GONE);
        currentLayout = emptyLayout;
        setPagPath(assetPath(pagName));
        setHintText(hintText);
        setDuration(200);
        return this;
    }

    /**
     * Starts the current layout's animation with the given duration rather than only storing the
     * value.
     */
    public final PAGEmptyLayoutView setDuration(long duration) {
        currentLayout.playAnimation(duration);
        return this;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        emptyLayout = (MzPAGEmptyLayout) findViewById(R.id.empty_layout);
        errorLayout = (MzPAGEmptyLayout) findViewById(R.id.error_layout);
        currentLayout = emptyLayout;
        topView = findViewById(R.id.top_view);
        bottomView = findViewById(R.id.align_view1);
    }

    /**
     * Both layouts share one listener, so it fires whichever one is shown.
     */
    public void setClickListener(OnClickListener listener) {
        emptyLayout.setOnClickListener(listener);
        errorLayout.setOnClickListener(listener);
    }
}
