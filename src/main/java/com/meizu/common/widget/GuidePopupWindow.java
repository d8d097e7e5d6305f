/*
 * Shows a guide bubble as a drop-down popup beside an anchor view: a message with a close button
 * over a three-piece background whose middle piece is an arrow. showAnchored takes its bounds from
 * a root view or the screen, and showInScreen takes them from the screen. Both store the anchor
 * and extra offsets, fill a [left, top, right, bottom] array and call layoutGuide, whose offsets
 * go to showAsDropDown. layoutGuide keeps the bubble within the bounds, picks above or below and
 * the arrow drawable, and stores an arrow position that the inner view's onMeasure turns into
 * widths for the background pieces.
 */
package com.meizu.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meizu.common.R;

public class GuidePopupWindow extends PopupWindow {
    private View rootView;
    private View anchorView;
    /**
     * Offsets handed to showAsDropDown and recomputed by every layoutGuide call; offsetY counts
     * from the anchor's bottom edge.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Caller-supplied pixel shifts, stored by each show call and added at the very end of
     * layoutGuide.
     */
    private int extraOffsetX;
    private int extraOffsetY;
    /**
     * Extra pixels added to the arrow's computed position inside the bubble before clamping; only
     * layoutGuide reads it, so a change shows on the next show call.
     */
    private int arrowOffset;
    private Context context;
    /**
     * 4: above the anchor, 5: below the anchor, 1/2/3: centered horizontally/vertically/both
     * within the bounds; any other value picks above or below by the available space.
     */
    private int gravity = 6;
    /**
     * Inner view holding the message and background; its measured sizes drive all of the offset
     * arithmetic.
     */
    private GuideContentView guideView;
    /**
     * Set in the constructor before guideView is built, because GuideContentView's constructor
     * reads it when combining the piece paddings.
     */
    protected boolean isRtl = false;

    public GuidePopupWindow(Context context) {
        this(context, null);
    }

    public GuidePopupWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuidePopupWindow(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public GuidePopupWindow(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        // Touchable, outside-touchable and unclipped, wrap-content sized, never needing the
        // keyboard, with a transparent window background.
        setTouchable(true);
        setOutsideTouchable(true);
        setClippingEnabled(false);
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The pieces come from the theme attribute and defStyleRes only, since null is passed in
        // place of attrs.
        TypedArray ta = context.obtainStyledAttributes(null,
                R.styleable.GuidePopupWindow,
                R.attr.MeizuCommon_GuidePopupWindow,
                defStyleRes);
        Drawable leftBg = ta.getDrawable(R.styleable.GuidePopupWindow_mcGPWBackGroundLeft);
        Drawable middleBg = ta.getDrawable(R.styleable.GuidePopupWindow_mcGPWBackGroundMidArrowDown);
        Drawable middleUpBg = ta
                .getDrawable(R.styleable.GuidePopupWindow_mcGPWBackGroundMidArrowUp);
        Drawable rightBg = ta.getDrawable(R.styleable.GuidePopupWindow_mcGPWBackGroundRight);
        ta.recycle();

        // If any one of the four pieces is missing, all four are replaced by the library drawables
        // together, so themed and default pieces are never mixed.
        if (leftBg == null || middleBg == null
                || middleUpBg == null || rightBg == null) {
            leftBg = context.getResources().getDrawable(R.drawable.mc_guide_left);
            middleBg = context.getResources().getDrawable(R.drawable.mc_guide_middle);
            middleUpBg = context.getResources().getDrawable(R.drawable.mc_guide_middle_up);
            rightBg = context.getResources().getDrawable(R.drawable.mc_guide_right);
        }

        int direction = context.getResources().getConfiguration().getLayoutDirection();
        if (direction == View.LAYOUT_DIRECTION_RTL) {
            isRtl = true;
        } else {
            isRtl = false;
        }

        // In RTL the two end pieces are exchanged before being handed to the content view; the two
        // middle arrow pieces are the same in both directions.
        if (isRtl) {
            guideView = new GuideContentView(this.context, rightBg, middleBg, middleUpBg, leftBg);
        } else {
            guideView = new GuideContentView(this.context, leftBg, middleBg, middleUpBg, rightBg);
        }
        setContentView(guideView);
    }

    /**
     * Does nothing when anchor is null; a null root makes the whole display the bounds.
     */
    public void showAnchored(View root, View anchor, int extraOffsetX, int extraOffsetY) {
        if(anchor != null) {
            this.extraOffsetX = extraOffsetX;
            this.extraOffsetY = extraOffsetY;
            this.anchorView = anchor;
            this.rootView = root;

            // Filled as [left, top, right, bottom] in screen pixels.
            int[] location = new int[4];
            guideView.fillLocation(root, location);
            layoutGuide(location, anchor);
            showAsDropDown(anchor, offsetX, offsetY);
        }
    }

    /**
     * Same as showAnchored but always uses the full display as bounds; rootView is not updated.
     */
    public void showInScreen(View anchor, int extraoffsetX, int extraoffsetY) {
        if (anchor != null) {
            this.extraOffsetX = extraoffsetX;
            this.extraOffsetY = extraoffsetY;
            this.anchorView = anchor;

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int[] location = new int[4];
            location[0] = 0;
            location[1] = 0;
            location[2] = displayMetrics.widthPixels;
            location[3] = displayMetrics.heightPixels;
            layoutGuide(location, anchor);
            showAsDropDown(anchor, offsetX, offsetY);
        }
    }

    /**
     * Computes offsetX, offsetY and the arrow position from the bounds, the anchor's screen
     * position and the bubble's unconstrained measured size.
     */
    private void layoutGuide(int[] location, View anchor) {
        if(anchor != null) {
            // This first measure also gives closeView a measured width, which getCloseWidth needs
            // in the overflow branch below.
            guideView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int guideWidth = guideView.contentView.getMeasuredWidth();
            // Default is to centre the bubble on the anchor: an anchor of 100 px and a bubble of
            // 300 px give offsetX = -100, so the bubble overhangs the anchor by 100 px on each
            // side.
            offsetX = (anchor.getMeasuredWidth() - guideView.contentView.getMeasuredWidth()) / 2;
            // weight is minus the absolute difference between start padding and margin, so it is
            // never positive. For example, padding 0 and margin 24 give -24, which lets a centred
            // bubble overhang the bounds by up to 24 px before it is pinned.
            int weight = (guideView.getPaddingStart() < guideView.getMargin()) ? guideView
                    .getPaddingStart() - guideView.getMargin() : guideView.getMargin()
                    - guideView.getPaddingStart();
            int[] anchorLocation = new int[2];
            getViewLocation(anchor, anchorLocation);
            // The bubble is wider than the bounds: pin it to the left bound, narrow the message to
            // the bounds width minus two margins and the close button, and remeasure so the later
            // size reads see the wrapped text.
            if (guideWidth > (location[2] - location[0])) {
                if (isRtl) {
                    offsetX = location[0] - anchorLocation[0] - anchor.getMeasuredWidth();
                } else {
                    offsetX = location[0] - anchorLocation[0];
                }
                guideView.setMessageWidth(location[2] - location[0] - 2 * guideView.getMargin()
                        - guideView.getCloseWidth());
                guideView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            } else {
                // The bubble fits: keep it centred unless it crosses a bound by more than
                // |weight|, then pin that edge. Example: bounds 0..1080, weight -24, anchor x 1000
                // width 60, bubble 300. The right edge is 1000+30+150 = 1180 > 1104, so offsetX =
                // 1080-1000-300 = -220 and the bubble spans 780..1080.
                if (isRtl) {
                    if ((anchorLocation[0] + (anchor.getMeasuredWidth() - guideWidth) / 2) < (location[0] + weight)) {
                        offsetX = location[0] - anchorLocation[0] - anchor.getMeasuredWidth();
                    }
                    if ((anchorLocation[0] + anchor.getMeasuredWidth() / 2 + guideWidth / 2) > (location[2] - weight)) {
                        offsetX = location[2] - anchorLocation[0] - guideWidth - anchor.getMeasuredWidth();
                    }
                } else {
                    if ((anchorLocation[0] + (anchor.getMeasuredWidth() - guideWidth) / 2) < (location[0] + weight)) {
                        offsetX = location[0] - anchorLocation[0];
                    }
                    if ((anchorLocation[0] + anchor.getMeasuredWidth() / 2 + guideWidth / 2) > (location[2] - weight)) {
                        offsetX = location[2] - anchorLocation[0] - guideWidth;
                    }
                }
            }

            // Gravity 4 puts the bubble's bottom on the anchor's top with the middleDrawable
            // arrow; gravity 5 puts it right below the anchor with the up arrow.
            switch (gravity) {
                case 4:
                    offsetY = - guideView.getMeasuredHeight() - anchor.getMeasuredHeight();
                    guideView.showMiddleArrow();
                    break;
                case 5:
                    offsetY = 0;
                    guideView.showUpArrow();
                    break;
                // Every other gravity, including 1, 2, 3 and the default 6, picks by space.
                // Example: anchor top 100, bubble 150, arrowPadding 10 and top bound 0 give
                // 100-150+10 = -40 < 0, so the bubble goes below with the up arrow.
                default:
                    offsetY = - guideView.getMeasuredHeight() - anchor.getMeasuredHeight();
                    if ((anchorLocation[1] - guideView.getMeasuredHeight() + guideView
                            .getArrowPadding()) < location[1]) {
                        offsetY = 0;
                        guideView.showUpArrow();
                    } else {
                        offsetY = - guideView.getMeasuredHeight() - anchor.getMeasuredHeight();
                        guideView.showMiddleArrow();
                    }
            }

            // Centring gravities override the offsets chosen above but keep the arrow drawable the
            // switch picked. offsetY also subtracts the anchor height because drop-down y counts
            // from the anchor's bottom.
            if (gravity == 1) {
                if (isRtl) {
                    offsetX = location[0] + (location[2] - location[0]) / 2 - guideView.getMeasuredWidth() /2
                            - anchorLocation[0] - anchor.getMeasuredWidth();
                } else {
                    offsetX = location[0] + (location[2] - location[0]) / 2 - guideView.getMeasuredWidth() / 2
                            - anchorLocation[0];
                }
            } else if (gravity == 2) {
                offsetY = location[1] + (location[3] - location[1]) / 2 - guideView.getMeasuredHeight() / 2
                        - anchorLocation[1] - anchor.getMeasuredHeight();
            } else if (gravity == 3) {
                if (isRtl) {
                    offsetX = location[0] + (location[2] - location[0]) / 2 - guideView.getMeasuredWidth() / 2
                            - anchorLocation[0] - anchor.getMeasuredWidth();
                } else {
                    offsetX = location[0] + (location[2] - location[0]) / 2 - guideView.getMeasuredWidth() / 2
                            - anchorLocation[0];
                }
                offsetY = location[1] + (location[3] - location[1]) / 2 - guideView.getMeasuredHeight() / 2
                        - anchorLocation[1] - anchor.getMeasuredHeight();
            }
            // The arrow starts at the anchor's centre relative to the bubble's left edge, minus
            // half the arrow width, plus arrowOffset. LTR example: anchor 100, centred bubble
            // (offsetX -100), arrow 40 give 100+50-20 = 130, so the arrow spans 130..170 around
            // the bubble centre 150.
            int offset;
            if(isRtl) {
                offset = -offsetX - anchor.getMeasuredWidth() / 2 - guideView.getArrowWidth() / 2 + arrowOffset;
            }else{
                offset = -offsetX + anchor.getMeasuredWidth() / 2 - guideView.getArrowWidth() / 2 + arrowOffset;
            }

            // Clamp so the arrow starts no earlier than the left piece's intrinsic width and
            // leaves room for the middle and right intrinsic widths at the end.
            if ((offset) > (guideView.getMeasuredWidth() - (guideView.getMiddleWidth() + guideView
                    .getRightWidth()))) {
                offset = guideView.getMeasuredWidth() - (guideView.getMiddleWidth() + guideView
                        .getRightWidth());
            } else if (offset < guideView.getLeftWidth()) {
                offset = guideView.getLeftWidth();
            }
            // Added only after the arrow position is known, so the extra offsets move the whole
            // popup without moving the arrow within it.
            offsetY += extraOffsetY;
            offsetX += extraOffsetX;
            // Only stored here; the content view applies it to the background widths in its next
            // onMeasure, such as the pass that runs when the popup is shown.
            guideView.setArrowPosition(offset);
        }
    }

    /**
     * Writes v's top-left screen position into loc, leaving loc untouched (zeros from the caller)
     * when v is null.
     */
    private void getViewLocation(View v, int[] loc) {
        if (v != null) {
            v.getLocationOnScreen(loc);
        }
    }

    public void setArrowOffset(int arrowOffset) {
        this.arrowOffset = arrowOffset;
    }

    public void setMessage(String message) {
        guideView.setMessage(message);
    }

    /**
     * Takes effect on the next show call; see the field comment for the values.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void update(int x, int y, int width, int height, boolean force) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || this.anchorView.isAttachedToWindow()) {
            super.update(x, y, width, height, force);
        }
    }

    /**
     * Frame holding the inflated bubble: contentView carries the message and close button, padded
     * by the background pieces. The left, middle and right background views are resized in
     * onMeasure so the middle arrow piece starts at arrowPosition.
     */
    private class GuideContentView extends FrameLayout {
        private LinearLayout contentView;
        private LinearLayout verticalBgView;
        private View leftBg, middleBg, rightBg;
        private Drawable leftDrawable, middleDrawable, middleUpDrawable, rightDrawable;
        /**
         * Largest padding among the three pieces on each side, applied to contentView so the text
         * sits inside the drawn bubble.
         */
        private Rect padding;
        private int minHeight;
        private int arrowPadding;
        private int margin;
        private int textSize;
        private int layoutRes;
        /**
         * Intrinsic piece widths; arrowPosition is the width of the piece before the arrow, -1
         * until layoutGuide sets it, which centres the arrow.
         */
        private int leftWidth, middleWidth, rightWidth, totalWidth, arrowPosition;
        private boolean autoWidth;
        private ImageView closeView;
        private TextView messageView;
        private Resources resources;

        public GuideContentView(Context context, Drawable left, Drawable middle,
                                Drawable middleUp, Drawable right) {
            super(context);
            this.layoutRes = R.layout.mc_guide_popup_window;
            this.padding = new Rect();
            this.arrowPosition = -1;
            this.autoWidth = true;

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated into this frame, so the child lookups below search that layout.
            View contentView = inflater.inflate(layoutRes, this, true);

            this.resources = context.getResources();
            this.messageView = (TextView) contentView.findViewById(R.id.guide_message);
            this.closeView = (ImageView) contentView.findViewById(R.id.guide_close);
            this.contentView = (LinearLayout) contentView.findViewById(R.id.guide_content);
            this.leftBg = contentView.findViewById(R.id.guide_bg_left);
            this.middleBg = contentView.findViewById(R.id.guide_bg_middle);
            this.rightBg = contentView.findViewById(R.id.guide_bg_right);
            this.verticalBgView = (LinearLayout) contentView.findViewById(R.id.guide_bg_vertical);
            this.textSize = resources
                    .getDimensionPixelSize(R.dimen.mc_guide_popup_text_size);
            this.minHeight = resources
                    .getDimensionPixelSize(R.dimen.mc_guide_popup_min_height);

            this.leftDrawable = left;
            this.middleDrawable = middle;
            this.middleUpDrawable = middleUp;
            this.rightDrawable = right;
            leftBg.setBackground(leftDrawable);
            middleBg.setBackground(middleDrawable);
            rightBg.setBackground(rightDrawable);

            this.arrowPadding = resources
                    .getDimensionPixelSize(R.dimen.mc_guide_popup_arrow_padding);
            this.margin = resources
                    .getDimensionPixelSize(R.dimen.mc_guide_popup_marging);

            // Top and bottom take the maximum over all three pieces. In RTL leftDrawable holds the
            // themed right piece, so its padding feeds padding.right and rightDrawable's feeds
            // padding.left.
            Rect leftPadding = new Rect();
            if (isRtl) {
                leftDrawable.getPadding(leftPadding);
                padding.right = Math.max(leftPadding.right, padding.right);
                padding.top = Math.max(leftPadding.top, padding.top);
                padding.bottom = Math.max(leftPadding.bottom, padding.bottom);

                middleDrawable.getPadding(leftPadding);
                padding.top = Math.max(leftPadding.top, padding.top);
                padding.bottom = Math.max(leftPadding.bottom, padding.bottom);

                rightDrawable.getPadding(leftPadding);
                padding.left = Math.max(leftPadding.left, padding.left);
                padding.top = Math.max(leftPadding.top, padding.top);
                padding.bottom = Math.max(leftPadding.bottom, padding.bottom);
            } else {
                leftDrawable.getPadding(leftPadding);
                padding.left = Math.max(leftPadding.left, padding.left);
                padding.top = Math.max(leftPadding.top, padding.top);
                padding.bottom = Math.max(leftPadding.bottom, padding.bottom);

                middleDrawable.getPadding(leftPadding);
                padding.top = Math.max(leftPadding.top, padding.top);
                padding.bottom = Math.max(leftPadding.bottom, padding.bottom);

                rightDrawable.getPadding(leftPadding);
                padding.right = Math.max(leftPadding.right, padding.right);
                padding.top = Math.max(leftPadding.top, padding.top);
                padding.bottom = Math.max(leftPadding.bottom, padding.bottom);
            }

            // Intrinsic widths used to clamp the arrow in layoutGuide; their sum is contentView's
            // minimum width, so a short message still leaves room for all three pieces.
            this.leftWidth = leftDrawable.getIntrinsicWidth();
            this.middleWidth = middleDrawable.getIntrinsicWidth();
            this.rightWidth = rightDrawable.getIntrinsicWidth();
            this.totalWidth = leftWidth + middleWidth + rightWidth;

            // Minimum height is the text minimum height plus the combined vertical drawable
            // padding.
            this.contentView.setMinimumHeight(padding.top + minHeight + padding.bottom);
            this.contentView.setMinimumWidth(totalWidth);
            this.contentView.setPadding(padding.left, padding.top, padding.right, padding.bottom);

            // The close button dismisses the outer popup window.
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        public void setMessage(String msg) {
            messageView.setText(msg);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int measureHeight = contentView.getMeasuredHeight();
            int measureWidth = contentView.getMeasuredWidth();
            setMeasuredDimension(measureWidth, measureHeight);
            verticalBgView.measure(measureWidth, measureHeight);

            if (!autoWidth) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftBg.getLayoutParams();
                params.width = measureWidth - rightDrawable.getMinimumWidth();
                params.height = measureHeight;
                leftBg.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) rightBg.getLayoutParams();
                params.width = rightDrawable.getMinimumWidth();
                params.height = measureHeight;
                rightBg.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) middleBg.getLayoutParams();
                params.width = 0;
                params.height = measureHeight;
                middleBg.setLayoutParams(params);
                return;
            }

            // In RTL the sizes of leftBg and rightBg are exchanged: rightBg takes arrowPosition
            // and leftBg takes the remainder.
            if (arrowPosition > 0) {
                LinearLayout.LayoutParams params;
                if (isRtl) {
                    params = (LinearLayout.LayoutParams) rightBg.getLayoutParams();
                    params.width = arrowPosition;
                    params.height = measureHeight;
                    rightBg.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) leftBg.getLayoutParams();
                    params.width = measureWidth - middleDrawable.getMinimumWidth() - arrowPosition;
                    params.height = measureHeight;
                    leftBg.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) middleBg.getLayoutParams();
                    params.width = middleDrawable.getMinimumWidth();
                    params.height = measureHeight;
                    middleBg.setLayoutParams(params);
                } else {
                    params = (LinearLayout.LayoutParams) leftBg.getLayoutParams();
                    params.width = arrowPosition;
                    params.height = measureHeight;
                    leftBg.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) rightBg.getLayoutParams();
                    params.width = measureWidth - middleDrawable.getMinimumWidth() - arrowPosition;
                    params.height = measureHeight;
                    rightBg.setLayoutParams(params);
                    params = (LinearLayout.LayoutParams) middleBg.getLayoutParams();
                    params.width = middleDrawable.getMinimumWidth();
                    params.height = measureHeight;
                    middleBg.setLayoutParams(params);
                }
            } else {
                // No arrow position yet (initially -1), so the arrow piece is centred and each
                // side gets half of the remaining width.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftBg.getLayoutParams();
                params.width = (measureWidth - middleDrawable.getMinimumWidth()) / 2;
                params.height = measureHeight;
                leftBg.setLayoutParams(params);
                params = (LinearLayout.LayoutParams) rightBg.getLayoutParams();
                params.width = (measureWidth - middleDrawable.getMinimumWidth()) / 2;
                params.height = measureHeight;
                rightBg.setLayoutParams(params);
                params = (LinearLayout.LayoutParams) middleBg.getLayoutParams();
                params.width = middleDrawable.getMinimumWidth();
                params.height = measureHeight;
                middleBg.setLayoutParams(params);
            }
        }

        /**
         * Writes [left, top, right, bottom] in screen pixels: the root's on-screen rectangle, or
         * the whole display when root is null.
         */
        private void fillLocation(View rootView, int[] location) {
            if (rootView == null) {
                final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                final int screenWidth = displayMetrics.widthPixels;
                final int screenHeight = displayMetrics.heightPixels;

                location[0] = 0;
                location[1] = 0;
                location[2] = screenWidth;
                location[3] = screenHeight;
            } else {
                int[] rootLocation = new int[2];
                rootView.getLocationOnScreen(rootLocation);
                location[0] = rootLocation[0];
                location[1] = rootLocation[1];

                location[2] = location[0] + rootView.getWidth();
                location[3] = location[1] + rootView.getHeight();
            }
        }

        /**
         * Fixes the message width so long text wraps; the width stays in effect for later shows,
         * because nothing resets it.
         */
        private void setMessageWidth(int messageWidth) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageView
                    .getLayoutParams();
            layoutParams.width = messageWidth;
            this.messageView.setLayoutParams(layoutParams);
        }

        private int getMargin() {
            return margin;
        }

        public int getArrowPadding() {
            return arrowPadding;
        }

        /**
         * Returns the combined drawable left padding, not this frame's own padding.
         */
        @Override
        public int getPaddingLeft() {
            return padding.left;
        }

        /**
         * Valid only after a measure pass, which layoutGuide runs before calling this.
         */
        public int getCloseWidth() {
            return closeView.getMeasuredWidth();
        }

        /**
         * These two swap the middle piece between the up and down arrow drawables.
         */
        public void showUpArrow() {
            middleBg.setBackground(middleUpDrawable);
        }

        public void showMiddleArrow() {
            middleBg.setBackground(middleDrawable);
        }

        /**
         * Arrow width used by both layoutGuide and onMeasure, always taken from the down-arrow
         * drawable even while the up arrow is shown.
         */
        public int getArrowWidth() {
            return middleDrawable.getMinimumWidth();
        }

        public void setArrowPosition(int arrowPosition) {
            this.arrowPosition = arrowPosition;
        }

        public int getLeftWidth() {
            return leftWidth;
        }

        public int getMiddleWidth() {
            return middleWidth;
        }

        public int getRightWidth() {
            return rightWidth;
        }
    }
}
