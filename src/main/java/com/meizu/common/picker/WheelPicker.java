/*
 * A vertical wheel picker built on RecyclerView: a LinearSnapHelper snaps rows into place, and
 * every scroll step restyles the visible rows by their distance from the centre. updateItemStates
 * is the core path. It marks the row whose centre falls inside the centre band as selected, which
 * may fire an effect and haptic tick, and scales and recolours each row. When scrolling goes idle,
 * the registered listeners receive the selected position, view and text. The centre and band come
 * from onLayout, so styling is only meaningful after a layout pass. An optional flag string is
 * drawn to the right of the selected row's text.
 */
package com.meizu.common.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.common.R;

import java.util.ArrayList;
import java.util.List;

import com.meizu.common.evaluator.ColorEvaluators;
import com.meizu.common.util.DeviceUtils;
import com.meizu.common.util.HapticUtils;
import com.meizu.common.util.LocaleUtils;

/**
 * Keeps its own casts of the adapter and layout manager so that selection, snapping and scroll-to
 * code can reach them without casting on each call.
 */
public class WheelPicker extends RecyclerView {

    private static final String TAG = "WheelPicker";
    public final Context context;
    public final ViewEffectHelper effectHelper;

    public final LinearSnapHelper snapHelper;
    public List<String> data;
    public int itemHeight;
    public int itemCount;
    public int halfItemCount;
    public int selectedTextColor;
    public int normalTextColor;
    public boolean infinityLoop;

    public RecyclerView.Adapter<RecyclerView.ViewHolder> wheelAdapter;
    public int currentPosition;
    public View selectedView;
    public LinearLayoutManager linearLayoutManager;
    /**
     * True only while the user drives motion through touch, fling or an adapter snap; scrollToItem
     * clears it so that programmatic jumps produce no effect or haptic tick.
     */
    public boolean userScrolling;
    public List<OnItemSelectedListener> onItemSelectedListeners;
    public int maxHeight;
    public int centerY;
    /**
     * Top and bottom pixel limits of the centre band, in this view's own coordinates; a row counts
     * as selected only when it fits wholly inside them.
     */
    public int[] visibleBounds = new int[2];
    public final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // State 0 is RecyclerView's idle state, so listeners are told once the wheel settles,
            // with the last row set by updateItemStates.
            if (newState == 0) {
                View selectedView = WheelPicker.this.selectedView;
                TextView findTextView = WheelPicker.this.findTextView(selectedView);
                String text = findTextView != null && !TextUtils.isEmpty(findTextView.getText()) ? (String) findTextView.getText() : null;
                WheelPicker.this.dispatchItemSelected(WheelPicker.this.currentPosition, WheelPicker.this.selectedView, text);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            WheelPicker.this.updateItemStates();
        }
    };
    public String flagText;
    public boolean drawFlag = false;
    public final Paint flagPaint;
    public float flagTextX;
    public float flagTextBaselineY;
    public int textLength = 2;
    public long lastHapticTime;

    public WheelPicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.mzWheelPickerStyle);
    }

    public WheelPicker(Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.context = context;
        int[] styleable = R.styleable.WheelPicker;
        // Attribute order is defStyleAttr first, then the library defaults from resources, so an
        // explicit XML attribute always wins.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, styleable, defStyleAttr, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr, 0);
        }

        this.itemHeight = typedArray.getDimensionPixelOffset(R.styleable.WheelPicker_wheelPickerItemHeight,
                context.getResources().getDimensionPixelSize(R.dimen.mc_picker_select_item_height));
        this.selectedTextColor = typedArray.getColor(R.styleable.WheelPicker_wheelPickerSelectedTextColor,
                context.getResources().getColor(R.color.fd_sys_color_on_surface_default));
        this.normalTextColor = typedArray.getColor(R.styleable.WheelPicker_wheelPickerNormalTextColor,
                context.getResources().getColor(R.color.fd_sys_color_on_surface_variant_default));
        int itemCount = typedArray.getInt(R.styleable.WheelPicker_wheelPickerItemCount, 5);
        int color = typedArray.getColor(R.styleable.WheelPicker_wheelPickerFlagTextColor, Color.BLACK);
        int size = typedArray.getDimensionPixelSize(R.styleable.WheelPicker_wheelPickerFlagTextSize,
                context.getResources().getDimensionPixelSize(R.dimen.mc_picker_text_size));
        // itemCount starts at 0, so any nonzero attribute value takes effect here and computes
        // halfItemCount and maxHeight from the itemHeight just read.
        setItemCount(itemCount);

        this.flagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        flagPaint.setColor(color);
        flagPaint.setTextSize(size);
        flagPaint.setFakeBoldText(true);

        // The listener removes itself on the first global layout, so the scroll listener is added
        // exactly once, and only after centreY and the band exist.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                WheelPicker.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                WheelPicker.this.addOnScrollListener(WheelPicker.this.scrollListener);
                WheelPicker.this.updateItemStates();
            }
        });
        this.effectHelper = new ViewEffectHelper();
        setLayoutManager(new LinearLayoutManager(context));
        this.snapHelper = new LinearSnapHelper();
        this.snapHelper.attachToRecyclerView(this);
        setVerticalFadingEdgeEnabled(true);
        // Fading spans one row, so the outermost rows dim toward the edges.
        setFadingEdgeLength(this.itemHeight);

        // Posted so it runs after the current layout work; if no row has been selected yet,
        // updateFlagPosition finds no TextView and does nothing.
        post(this::onViewReady);
    }

    private int getInitialPosition() {
        if (this.wheelAdapter instanceof WheelAdapter) {
            return ((WheelAdapter) this.wheelAdapter).initialPosition();
        }
        return 0;
    }

    /**
     * Places the flag just right of centred text as wide as the sample measured by
     * measureFlagTextWidth, on the selected row's baseline shifted to the centre slot. For
     * example, a width of 400, a sample of 40 and 4dp equal to 8px give an x of 228; maxHeight 500
     * and itemHeight 100 add 200 to the baseline.
     */
    private void updateFlagPosition() {
        TextView textView = findTextView(selectedView);
        if (textView != null) {
            float baseline = textView.getBaseline();
            float measureText = measureFlagTextWidth();
            float dpToPx = LocaleUtils.dpToPx(4.0f, getContext());
            this.flagTextX = ((measureText + getWidth()) / 2) + dpToPx;
            this.flagTextBaselineY = baseline + ((this.maxHeight - this.itemHeight) / 2.0f);
            invalidate();
        }
    }

    private void onViewReady() {
        updateFlagPosition();
    }


    /**
     * scroll to specified position.
     */
    public void scrollToItem(int position, boolean smoothFling) {
        userScrolling = false;
        // With an offset of 0, the target row is placed halfItemCount rows below the top, which is
        // the centre slot. With 5 rows, a half of 2 and an initial position of 0, position 7
        // scrolls row 5 to the top, so row 7 sits in the middle.
        this.linearLayoutManager.scrollToPositionWithOffset(position + getInitialPosition() - halfItemCount, 0);
        updateItemStates();
    }

    /**
     * A null list is ignored, and a list equal to the current one leaves the adapter and scroll
     * position untouched. The first entry's length picks the sample used to measure the flag
     * offset.
     */
    public void setData(List<String> data, int currentPosition, boolean infinityLoop) {
        if (data == null) {
            return;
        }
        if (data.equals(this.data)) {
            Log.i(TAG, "data is the same.");
            return;
        }
        // Any running fling is stopped before the adapter is swapped, so no scroll callbacks run
        // against the old rows.
        stopScroll();
        this.infinityLoop = infinityLoop;
        if (data.size() > 0) {
            this.textLength = data.get(0).length();
        }
        WheelDataSource dataSource = new WheelDataSource(data);
        setAdapter(new WheelAdapter(dataSource, infinityLoop));
        scrollToItem(currentPosition, false);
        this.data = data;
    }

    /**
     * Ticks only for user-driven motion; on one device model, ticks closer than 15 ms to the
     * previous one are dropped.
     */
    public final void performSelectionFeedback() {
        if (userScrolling) {
            // Throttle ticks on this device model
            if ("m2392".equalsIgnoreCase(DeviceUtils.getModel())) {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastHapticTime < 15) {
                    return;
                }
                lastHapticTime = currentTimeMillis;
            }
            if (DeviceUtils.isHapticSupported()) {
                performHapticFeedback(21000);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                HapticUtils.performHaptic(getContext(), 2);
            }
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        userScrolling = true;
        return super.fling(velocityX, velocityY);
    }

    public int getCurrentItem() {
        return currentPosition;
    }

    public void addOnItemSelectedListener(OnItemSelectedListener listener) {
        if (this.onItemSelectedListeners == null) {
            onItemSelectedListeners = new ArrayList<>();
        }
        this.onItemSelectedListeners.add(listener);
    }

    /**
     * Returns 0 at the centre, rising linearly to 1 at one item height or more. With itemHeight
     * 100, a row centred 40px away gives 0.4, which then drives the text colour blend.
     */
    public final float getDistanceRatio(int y) {
        int abs = Math.abs(this.centerY - y);
        int height = this.itemHeight;
        if (abs >= height) {
            return 1.0f;
        }
        return abs / (height * 1.0f);
    }

    /**
     * Shrinks a row by 15% per item height of distance from the centre. The whole-row and
     * fractional parts are summed, so with itemHeight 100 a distance of 150 gives 1 - 0.15 - 0.075
     * = 0.775. Before the first layout, centreY is 0 and the scale stays 1.
     */
    public final float getScaleFactor(int y) {
        int i;
        if (this.centerY != 0 && (i = this.itemHeight) != 0) {
            int abs = Math.abs(y - this.centerY);
            int i2 = this.itemHeight;
            // The result drops below 0 beyond about 6.7 rows, which is why applyItemStyle clamps
            // it at 0.
            return (1.0f - ((abs / i2) * 0.15f)) - (((abs % i2) / (i2 * 1.0f)) * 0.15f);
        }
        Log.w(TAG, "mLocYCenter nor itemHeight init, mLocYCenter:" + this.centerY + ",itemHeight:" + this.itemHeight);
        return 1.0f;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.effectHelper != null) {
            this.effectHelper.attach(this.context);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.effectHelper != null) {
            this.effectHelper.detach();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.drawFlag && !TextUtils.isEmpty(this.flagText)) {
            canvas.drawText(this.flagText, this.flagTextX, this.flagTextBaselineY, this.flagPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only the height matters here: centreY and the band are measured from the view's own top,
        // matching the child getTop values used in updateItemStates.
        updateCenterBounds(t, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // maxHeight is a raw pixel count, not a packed MeasureSpec, so it is packed with an
        // exact mode before being handed to super.onMeasure; when it is 0 the parent's spec is
        // used unchanged.
        int modeMeasureSpec = maxHeight;
        if (modeMeasureSpec != 0) {
            // The computed height is passed on as an exact height spec
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(modeMeasureSpec, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        userScrolling = true;
        return super.onTouchEvent(e);
    }

    /**
     * Listeners are called in the order they were added; a listener added twice is called twice.
     */
    public final void dispatchItemSelected(int position, View view, String text) {
        if (this.onItemSelectedListeners != null) {
            for (int i = 0; i < this.onItemSelectedListeners.size(); i++) {
                this.onItemSelectedListeners.get(i).onItemSelected(position, view, text);
            }
        }
    }

    /**
     * The row must lie strictly inside the band and differ from the current selection. With a
     * height of 500 and itemHeight 100, the band is 180 to 320, so a row centre must lie between
     * 230 and 270, exclusive. Re-entering the same row never re-selects it or ticks again.
     */
    public final boolean isValidSelection(int y, int position) {
        int[] bounds = this.visibleBounds;
        return y - (this.itemHeight / 2) > bounds[0] && y + (this.itemHeight / 2) < bounds[1] && this.currentPosition != position;
    }

    /**
     * Passes the distance ratio with selectedTextColor as the start colour and normalTextColor as
     * the end colour.
     */
    public final int evaluateTextColor(float fraction) {
        return ColorEvaluators.getInstance().evaluate(fraction, selectedTextColor, normalTextColor);
    }

    public final void setSelectedItem(int position, View view) {
        if (this.userScrolling) {
            this.effectHelper.performEffect();
        }
        this.currentPosition = position;
        this.selectedView = view;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        this.wheelAdapter = adapter;
        // Snap requests from WheelAdapter are treated as user motion and smooth-scrolled by the
        // distance the snap helper computes to bring that view to its snap point.
        if (adapter instanceof WheelAdapter) {
            ((WheelAdapter) adapter).setOnSnapListener(new WheelAdapter.OnSnapListener() {
                @Override
                public void onSnap(View view, int position, int offset) {
                    WheelPicker.this.userScrolling = true;
                    if (WheelPicker.this.linearLayoutManager != null) {
                        int[] calculateDistanceToFinalSnap = WheelPicker.this.snapHelper.calculateDistanceToFinalSnap(WheelPicker.this.linearLayoutManager, view);
                        if (calculateDistanceToFinalSnap != null) {
                            WheelPicker.this.smoothScrollBy(calculateDistanceToFinalSnap[0], calculateDistanceToFinalSnap[1]);
                        }
                    }
                }
            });
        }
    }

    public void setCurrentItem(int position) {
        scrollToItem(position, false);
    }

    public void setDrawFlagEnable(boolean drawFlag) {
        this.drawFlag = drawFlag;
    }

    public void setFlagText(String flagText) {
        this.flagText = flagText;
    }

    public void setFlagTextColor(int color) {
        flagPaint.setColor(color);
    }

    public void setFlagTextSize(float textSize) {
        flagPaint.setTextSize(textSize);
    }

    public void setInfinityLoop(boolean infinityLoop) {
        this.infinityLoop = infinityLoop;
    }

    /**
     * maxHeight is recomputed only here, and only when the count changes; onMeasure then forces
     * exactly that height. A count of 0 leaves maxHeight at 0, so the parent's spec is used.
     */
    public void setItemCount(int itemCount) {
        if (this.itemCount != itemCount) {
            this.itemCount = itemCount;
            this.halfItemCount = itemCount / 2;
            this.maxHeight = this.itemHeight * itemCount;
            requestLayout();
        }
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // The cast means any layout manager passed in must be a LinearLayoutManager, or a
        // ClassCastException is thrown.
        this.linearLayoutManager = (LinearLayoutManager) layout;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // Posted so that relayout, restyling and flag placement run after the visibility
            // change has been applied.
            post(new Runnable() {
                @Override
                public void run() {
                    WheelPicker.this.requestLayout();
                    WheelPicker.this.updateItemStates();
                    WheelPicker.this.updateFlagPosition();
                }
            });
        }
    }

    /**
     * Expects each row view to be a ViewGroup whose first child is a container whose first child
     * is the TextView. The scale goes on the container and the colour on the text; other shapes
     * are left unstyled.
     */
    public final void applyItemStyle(View view, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            if (viewGroup.getChildCount() > 0) {
                View child = viewGroup.getChildAt(0);
                float max = Math.max(0.0f, getScaleFactor(y));
                child.setScaleX(max);
                child.setScaleY(max);
                if (child instanceof ViewGroup) {
                    ViewGroup itemViewGroup = (ViewGroup) child;
                    if (itemViewGroup.getChildCount() > 0) {
                        View textChild = itemViewGroup.getChildAt(0);
                        if (textChild instanceof TextView) {
                            float distanceRatio = getDistanceRatio(y);
                            ((TextView) textChild).setTextColor(evaluateTextColor(distanceRatio));
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on every scroll step and after layout. For each attached child, it takes the child's
     * vertical centre, selects it if it sits inside the centre band, then restyles it.
     */
    public final void updateItemStates() {
        LayoutManager layoutManager = this.linearLayoutManager;
        if (layoutManager != null) {
            int childCount = layoutManager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = this.linearLayoutManager.getChildAt(i);
                if (childView == null) {
                    Log.w(TAG, "wtf! child was null.");
                } else {
                    int childPosition = getChildAdapterPosition(childView);
                    int y = childView.getTop() + (childView.getHeight() / 2);
                    if (isValidSelection(y, childPosition)) {
                        setSelectedItem(childPosition, childView);
                        performSelectionFeedback();
                    }
                    applyItemStyle(childView, y);
                }
            }
        }
    }

    public final void updateCenterBounds(int top, int bottom) {
        // For example, a height of 500 with itemHeight 100 gives a centreY of 250 and a band from
        // 180 to 320; the band includes 20px of slack on each side.
        this.centerY = (bottom - top) / 2;
        int[] bounds = this.visibleBounds;
        bounds[0] = (this.centerY - (this.itemHeight / 2)) - 20;
        bounds[1] = this.centerY + (this.itemHeight / 2) + 20;
    }

    /**
     * The search goes depth first, but the first child that is a ViewGroup ends the search at that
     * level, so a TextView after it is not reached.
     */
    public final TextView findTextView(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof TextView) {
                    return (TextView) child;
                }
                if (child instanceof ViewGroup) {
                    return findTextView(child);
                }
            }
        }
        return null;
    }

    /**
     * Measures "00" when the first data entry has length 2 and "0000" otherwise, using the
     * selected row's text paint; it returns 0 when no row is selected yet.
     */
    public final float measureFlagTextWidth() {
        TextView textView = findTextView(this.selectedView);
        float measureText = 0.0f;
        if (textView != null) {
            int length = this.textLength;
            String sampleText = "00";
            if (length != 2) {
                sampleText = "0000";
            }
            measureText = textView.getPaint().measureText(sampleText);
        }

        return measureText;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, View view, String text);
    }

}
