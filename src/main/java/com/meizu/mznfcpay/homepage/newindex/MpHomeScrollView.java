/*
 * A vertical scroll view that works as a sliding home-page panel. It shows or hides itself by
 * animating translationY, reports page-state codes to HomePageController, and snaps the scroll
 * position to a section child after a touch is released. It also turns over-scroll past the top
 * into a radius for roundMarkView and an alpha progress for listeners. Page events come from the
 * controller's page-event stream, which is observed with this view as its own LifecycleOwner. That
 * lifecycle follows window attach and detach and window visibility. The show and hide animators
 * cancel each other when they start, and each notify method updates page state before fanning out
 * to PageChangeListeners.
 */
package com.meizu.mznfcpay.homepage.newindex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.util.MeizuPayRunningException;

import flyme.support.v7.util.DensityUtils;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

import log.Logger2;

public class MpHomeScrollView extends ScrollView implements LifecycleOwner {
    private static final String TAG = "MpHomeScrollView";
    public int roundRadius;// 圆角矩形的初始半径
    /**
     * Over-scroll distance in pixels that closes the page when the finger is released. In the
     * layout editor it is 20 * 3 = 60.
     */
    public final int goneThreshold = dpToPx(20); // 超出20dp则视为关闭该页面
    public ObjectAnimator goneAnimator;
    public ObjectAnimator showAnimator;
    /**
     * Scroll position taken at the last ACTION_UP or ACTION_CANCEL. overScrollBy uses it to decide
     * whether a non-touch over-scroll still reports alpha, and as the held scrollY while scrolling
     * is locked.
     */
    public int mLastScrollY;

    // 页面转换事件（开始展示、完全展示、开始收起、完全收起）
    public final CopyOnWriteArraySet<PageChangeListener> pageChangeListeners = new CopyOnWriteArraySet<>();
    public View targetChildView;// 通过setSectionHeight设置的子视图
    public Consumer<Float> targetChildAlphaListener; // targetChildView的alpha变化监听
    public Consumer<Float> scrollOverAlphaListener; // scrollOver时返回的progress监听
    public Consumer<Integer> scrollOverListener;
    public CardBagView cardBagView;
    public RoundMarkView roundMarkView;
    /**
     * Snaps the content after a touch release, using the target child's top and bottom. For
     * example, with topY 400 and bottomY 500: scrollY 150 (below 200) goes to 0, 300 (below 450)
     * goes to 400, and 470 goes to 500. At 500 or more it is left where it is. In every case it
     * clears the controller's scrolling flag.
     */
    public final Runnable checkScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending post of this runnable so only one snap runs.
            removeCallbacks(this);
            int scrollY = getScrollY();
            int topY = getTargetChildTopY();
            int bottomY = getTargetChildBottomY();
            if (scrollY < topY / 2) {
                smoothScrollTo(0, 0);
                HomePageController.log(TAG, "mCheckScrollRun: To(0, 0) " + scrollY + " " + topY + "-" + bottomY);
            } else if (scrollY < (topY + bottomY) / 2) {
                smoothScrollTo(0, topY);
                HomePageController.log(TAG, "mCheckScrollRun: To(0, topY) " + scrollY + " " + topY + "-" + bottomY);
            } else if (scrollY < bottomY) {
                smoothScrollTo(0, bottomY);
                HomePageController.log(TAG, "mCheckScrollRun: To(0, BottomY) " + scrollY + " " + topY + "-" + bottomY);
            }
            HomePageController.getInstance().setScrolling(false);
        }
    };

    public MpHomeScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MpHomeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When translationY is already exactly 0 it only reports state 100. Otherwise it animates from
     * the current offset back to 0 over 1000 ms.
     */
    private void show() {
        if (isVisible()) {
            HomePageController.getInstance().setPageState(100);
            return;
        }
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        showAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0F).setDuration(1000);
        showAnimator.setInterpolator(HomePageController.PAGE_INTERPOLATOR);
        // Each frame passes the current translationY to onShowAnimationUpdate, which shrinks the
        // mark radius and reports the offset.
        showAnimator.addUpdateListener(this::onShowAnimationUpdate);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (goneAnimator != null) {
                    goneAnimator.cancel();
                }
                HomePageController.log(TAG, "onAnimationStart: show");
                notifyPageShowStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                HomePageController.log(TAG, "onAnimationEnd: show");
                notifyPageShowEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                HomePageController.log(TAG, "onAnimationCancel: show");
            }
        });
        showAnimator.start();
        // Resets the content to the top once the slide-in has been started.
        scrollTo(0, 0);
    }

    /**
     * Converts dp to pixels, using a fixed 3x factor in the layout editor preview instead of
     * DensityUtils.
     */
    public final int dpToPx(float dp) {
        if (isInEditMode()) {
            return (int) (dp * 3);
        }
        return DensityUtils.dp2px(dp);
    }

    /**
     * When the panel is already off its shown position, this only reports state 200. Otherwise it
     * slides the panel down by its own height over 1000 ms.
     */
    public final void hide() {
        if (!isVisible()) {
            HomePageController.getInstance().setPageState(200);
            return;
        }
        HomePageController.getInstance().setScrolling(false);
        if (goneAnimator != null) {
            goneAnimator.cancel();
        }
        // Starting at -scrollY balances the scrollTo(0, 0) below. For example, after an
        // over-scroll to -80 the panel starts at translation 80, so the content does not jump when
        // the scroll resets.
        goneAnimator = ObjectAnimator.ofFloat(this, "translationY", -getScrollY(), getHeight()).setDuration(1000);
        goneAnimator.setInterpolator(HomePageController.PAGE_INTERPOLATOR);
        goneAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (showAnimator != null) {
                    showAnimator.cancel();
                }
                HomePageController.log(TAG, "onAnimationStart: gone");
                notifyPageGoneStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                HomePageController.log(TAG, "onAnimationEnd: gone");
                notifyPageGoneEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                HomePageController.log(TAG, "onAnimationCancel: gone");
            }
        });
        goneAnimator.start();
        scrollTo(0, 0);
    }

    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * @return sectionTilte底部到scrollView顶部的距离
     */
    public int getTargetChildBottomY() {
        if (targetChildView == null) {
            return 0;
        }
        return targetChildView.getTop() + targetChildView.getHeight();
    }

    /**
     * @return sectionTilte顶部到scrollView顶部的距离
     */
    public int getTargetChildTopY() {
        if (targetChildView == null) {
            return 0;
        }
        return targetChildView.getTop();
    }

    /**
     * Only an exact translation of 0 counts as visible, so a partly moved panel is treated as
     * hidden by both show() and hide().
     */
    public boolean isVisible() {
        HomePageController.log(TAG, "isVisible: " + getTranslationY() + ", " + getHeight());
        return getTranslationY() == 0;
    }

    /**
     * Closing goes through the card bag view's click handling. Without a card bag view, a click on
     * the mark does nothing.
     */
    public final void onRoundMarkClick(View v) {
        if (cardBagView != null) {
            cardBagView.performClick();
        }
    }

    /**
     * Event 102 animates in and 201 animates out. Event 301 jumps straight to shown with alpha 1,
     * and 302 jumps to hidden with alpha 0. The jumps send only the end notification, never a
     * start. Any other code is ignored.
     */
    public final void dispatchPageEvent(Integer event) {
        switch (event) {
            default:
                break;
            case 102:
                show();
                break;
            case 201:
                hide();
                break;
            case 302:
                if (scrollOverAlphaListener != null) {
                    scrollOverAlphaListener.accept(0F);
                }
                // Moves the panel down by its own height, which is the same end position the hide
                // animation uses.
                setTranslationY(getHeight());
                notifyPageGoneEnd();
                break;
            case 301:
                if (scrollOverAlphaListener != null) {
                    scrollOverAlphaListener.accept(1F);
                }
                setTranslationY(0);
                notifyPageShowEnd();
                break;
        }
    }

    // 展示动画过程中同步圆角半径和下拉偏移
    public final void onShowAnimationUpdate(ValueAnimator animation) {
        // The animated value is translationY. The radius is roundRadius minus it, clamped to [0,
        // roundRadius]. For example, with roundRadius 96 and translationY 40, the radius is 56 and
        // the listener gets -40. At 96 or more, the radius is 0.
        float progress = (float) animation.getAnimatedValue();
        float offset = 0 - progress;
        int radius = (int) Math.max(0, Math.min(roundRadius + offset, roundRadius));
        roundMarkView.setRadius(radius);
        if (scrollOverListener != null) {
            scrollOverListener.accept((int) offset);
        }
    }

    /**
     * Hidden state 200 is not set while the show animator is running, so a gone end that overlaps
     * a running show does not replace the show's state. Listeners are notified in both cases.
     */
    public void notifyPageGoneEnd() {
        if (showAnimator != null && showAnimator.isRunning()) {
            Logger2.log(TAG, "notifyPageChangeGoneEnd: Animation interruption triggered");
        } else {
            HomePageController.getInstance().setPageState(200);
        }
        for (PageChangeListener listener : pageChangeListeners) {
            if (listener != null) {
                listener.onGoneEnd();
            }
        }
    }

    public void notifyPageGoneStart() {
        // Reports state 103 at the start of the hide animation, before listeners hear about it.
        HomePageController.getInstance().setPageState(103);
        for (PageChangeListener listener : pageChangeListeners) {
            if (listener != null) {
                listener.onGoneStart();
            }
        }
    }

    /**
     * Mirror of notifyPageGoneEnd: shown state 100 is skipped while the gone animator is running.
     */
    public void notifyPageShowEnd() {
        if (goneAnimator != null && goneAnimator.isRunning()) {
            Logger2.log(TAG, "notifyPageChangeShowEnd: Animation interruption triggered");
        } else {
            HomePageController.getInstance().setPageState(100);
        }
        for (PageChangeListener listener : pageChangeListeners) {
            if (listener != null) {
                listener.onShowEnd();
            }
        }
    }

    public void notifyPageShowStart() {
        // Reports state 202 at the start of the show animation.
        HomePageController.getInstance().setPageState(202);
        for (PageChangeListener listener : pageChangeListeners) {
            if (listener != null) {
                listener.onShowStart();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching moves the lifecycle only to CREATED. The page-event observer becomes active
        // later, when the window turns visible and the lifecycle reaches STARTED.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        Logger2.log(TAG, "onAttachedToWindow #" + this.hashCode());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // DESTROYED makes LiveData drop the page-event observer added in onFinishInflate.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        Logger2.log(TAG, "onDetachedFromWindow #" + this.hashCode());
        // Removing the listeners stops an animator that ends after detach from calling the notify
        // methods.
        if (goneAnimator != null) {
            goneAnimator.removeAllListeners();
        }
        if (showAnimator != null) {
            showAnimator.removeAllListeners();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Runs before any scroll or touch callback that uses roundMarkView or roundRadius, because
        // those dereference them.
        roundRadius = DensityUtils.dp2px(32);
        roundMarkView = findViewById(R.id.round_mark);
        roundMarkView.setOnClickListener(this::onRoundMarkClick);
        // Page events are delivered to dispatchPageEvent only while this view's own lifecycle is
        // at least STARTED.
        HomePageController.getInstance().getPageEvent().observe(this, this::dispatchPageEvent);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        HomePageController.log(TAG, "onScrollChanged: " + t);
        super.onScrollChanged(l, t, oldl, oldt);
        HomePageController.getInstance().setScrolling(true);
        // The target child must be set through setSectionHeight before an alpha listener is used,
        // because its height is read directly here.
        if (targetChildAlphaListener != null) {
            // Alpha is the share of the target child still below the scroll top. For example, with
            // top 400, height 100 and t 450, it is 50 / 100 = 0.5. It clamps to 1 at t 400 or less
            // and to 0 at t 500 or more.
            float a = (getTargetChildTopY() + targetChildView.getHeight()) - t;
            float transValue = a * 1f / targetChildView.getHeight();
            if (transValue < 0)
                transValue = 0;
            else if (transValue > 1)
                transValue = 1;
            targetChildAlphaListener.accept(transValue);
        }
        if (t < 0) {
            // While over-scrolled above the top, the mark radius is roundRadius + t, clamped. For
            // example, t -40 with roundRadius 96 gives 56.
            int menTop = Math.max(0, Math.min(t + roundRadius, roundRadius));
            roundMarkView.setRadius(menTop);
            if (scrollOverListener != null) {
                scrollOverListener.accept(t);
            }
        }
        // A step under 2 px counts as the scroll having stopped.
        if (Math.abs(t - oldt) < 2)
            HomePageController.getInstance().setScrolling(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        HomePageController.log(TAG, "onTouchEvent: " + ev.getAction());
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mLastScrollY = getScrollY();
            HomePageController.log(TAG, "onTouchEvent ACTION_UP = " + mLastScrollY);
            // A release at scrollY -goneThreshold or further up, for example -60 with a 60 px
            // threshold, clicks the round mark to close the page. Any other release schedules the
            // snap 100 ms later on an animation frame.
            if ((getScrollY() + goneThreshold) <= 0) {
                HomePageController.log(TAG, "onTouchEvent: PX_GONE_ME");
                roundMarkView.performClick();
            } else {
                removeCallbacks(checkScrollRunnable);
                postOnAnimationDelayed(checkScrollRunnable, 100);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Down and move events are swallowed while an unpaused show animation runs, so the
            // user cannot drag during the slide-in.
            if (showAnimator != null && showAnimator.isRunning() && !showAnimator.isPaused()) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Logger2.log(TAG, "onWindowVisibilityChanged:" + (visibility == View.VISIBLE ? "VISIBLE" : "unVISIBLE") + " #" + this.hashCode());
        // Visible drives the lifecycle through START and RESUME. Gone or invisible drives it
        // through PAUSE and STOP, which pauses page-event delivery.
        if (visibility == View.VISIBLE) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        } else if (visibility == View.GONE || visibility == View.INVISIBLE) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (scrollOverAlphaListener != null) {
            if (scrollY < 0) {
                HomePageController.log(TAG, "overScrollBy: isTouchEvent=" + isTouchEvent + ", mLastScrollY=" + mLastScrollY
                        + ", " + -goneThreshold + ", scrollY=" + scrollY);
                if (isTouchEvent) {
                    // Touch over-scroll fades with distance. For example, scrollY -30 with a 60 px
                    // threshold passes 1 - 0.5 = 0.5.
                    float rate = (Math.abs(scrollY) * 1f) / goneThreshold;
                    scrollOverAlphaListener.accept(1f - rate);
                } else if (mLastScrollY >= -goneThreshold ||
                        (scrollY > -goneThreshold && (getTranslationY() <= 0))) {
                    float rate = (Math.abs(scrollY) * 1f) / goneThreshold;
                    scrollOverAlphaListener.accept(1f - rate);
                }
            }
        }
        // 滚动被锁定时，不响应纵向滚动
        if (HomePageController.getInstance().isScrollLocked()) {
            // While scrolling is locked, no vertical delta is applied and scrollY is replaced by
            // the last released position, so the content stays put.
            return super.overScrollBy(deltaX, 0, scrollX, mLastScrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public void setCardBagView(CardBagView cardBagView) {
        this.cardBagView = cardBagView;
    }

    /**
     * Adds to the set rather than replacing; the same listener added twice is notified once.
     */
    public void setPageChangeListener(PageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    public void setScrollOverAlphaListener(Consumer<Float> scrollOverAlphaListener) {
        this.scrollOverAlphaListener = scrollOverAlphaListener;
    }

    public void setScrollOverListener(Consumer<Integer> scrollOverListener) {
        this.scrollOverListener = scrollOverListener;
    }

    public void setSectionHeight(View view) {
        // The view must be a direct child of this scroll view's single content child. Any other
        // view throws.
        if (!view.getParent().equals(getChildAt(0))) {
            throw new MeizuPayRunningException("The view is not my child!!!  " + view.getParent());
        }
        this.targetChildView = view;
    }

    public void setTargetChildAlphaListener(Consumer<Float> targetChildAlphaListener) {
        this.targetChildAlphaListener = targetChildAlphaListener;
    }

    /**
     * During an animation, start is called before end. Events 301 and 302 call only the end
     * method.
     */
    public interface PageChangeListener {
        void onGoneEnd();

        void onGoneStart();

        void onShowEnd();

        void onShowStart();
    }
}
