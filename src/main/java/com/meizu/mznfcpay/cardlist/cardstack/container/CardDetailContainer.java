/*
 * Shows the detail page of one selected card. It hosts one CardPaymentFragment per card type in
 * payment_container and reports going back to a BackListener. Going back happens when the card
 * view or the bottom stack is tapped, or when a touch intercepted by the gesture detector scrolls
 * up far enough. showCardFragment picks or creates the fragment under the tag "payment_tag_<type>"
 * and records it in currentTag. pauseCard, isPaymentReady and refreshCard look the fragment up by
 * that tag, so they only reach a fragment after showCardFragment has run. currentItem backs the
 * card-state queries, and the view is registered with the default EventBus only while attached.
 */
package com.meizu.mznfcpay.cardlist.cardstack.container;

import android.content.Context;
import androidx.fragment.app.FragmentManager;
import androidx.core.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.event.VerifyEvent;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.ui.base.CardPaymentFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CardDetailContainer extends LinearLayout {
    private BackListener backListener;
    private GestureDetectorCompat gestureDetector;
    private BaseCardItem currentItem;
    private View cardWithStatusView;
    private View bottomCardStack;
    private View paymentContainer;
    private View adTextLayout;
    /**
     * Remembered so that fragments created later start with the same paying state.
     */
    private boolean scrollable = false;
    private String currentTag;

    public CardDetailContainer(Context context) {
        this(context, null);
    }

    public CardDetailContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardDetailContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.container_card_detail, this);
        // The detector is fed only from onInterceptTouchEvent, so its answers decide whether this
        // container takes a gesture away from its children.
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false on DOWN lets the down event pass to the children, so taps on
                // child views still work.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // a vertical scroll over the threshold goes back to the card list
                if (distanceY > 20) {
                    onBackClicked();
                }
                // Returning true on any scroll makes onInterceptTouchEvent steal the gesture from
                // the children, even for moves at or below the threshold.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        adTextLayout = findViewById(R.id.ad_text_layout);
        paymentContainer = findViewById(R.id.payment_container);
        cardWithStatusView = findViewById(R.id.card_with_status_view);
        // Tapping the card image or the bottom card stack both lead back to the card list.
        cardWithStatusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CardDetailContainer.this.onBackClicked();
            }
        });
        bottomCardStack = findViewById(R.id.bottom_card_stack);
        bottomCardStack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CardDetailContainer.this.onBackClicked();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister in onDetachedFromWindow, so the bus keeps no
        // reference to a detached view.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void setPaymentFragmentScrollable(VerifyEvent verifyEvent){
    }

    private void onBackClicked() {
        // With no listener set, taps and scroll-backs are ignored.
        if (backListener != null) {
            backListener.onBack();
        }
    }

    public void showCardFragment(FragmentManager fragmentManager,
                                 BaseCardItem item) {
        int cardType = item.getCardType();
        // One fragment is kept per card type. For example, two cards of type 2 share
        // "payment_tag_2".
        final String tagName = "payment_tag_" + cardType;
        CardPaymentFragment fg = (CardPaymentFragment) fragmentManager.findFragmentByTag(tagName);
        if (fg == null) {
            fg = CardPaymentFragment.createCardFragment(cardType);
            // Only a newly created fragment gets the stored paying flag here; a reused one keeps
            // the flag it already had.
            fg.setPaying(scrollable);
        }
        currentItem = item;
        // A new fragment receives its item before the transaction below is committed.
        fg.startPayment(item);
        // The fragment is swapped in only when the type changes. For example, showing type 2, then
        // type 2 again, then type 5 runs only two transactions.
        if (!tagName.equals(currentTag)) {
            currentTag = tagName;
            fragmentManager.beginTransaction()
                    .replace(R.id.payment_container, fg, tagName)
                    .commit();
        }
    }

    public void updateCardFragment(FragmentManager fragmentManager,
                                   BaseCardItem item) {
        // Does not touch currentTag. It looks the fragment up by the item's type and only logs
        // when none exists.
        currentItem = item;
        CardPaymentFragment fg = (CardPaymentFragment) fragmentManager
                .findFragmentByTag("payment_tag_" + item.getCardType());
        if (fg != null) {
            fg.startPayment(item);
        } else {
            Log.e("CardDetailContainer", "cannot find an attached fragment, " +
                    "have you called initData() before?");
        }
    }

    public BaseCardItem getCurrentItem() {
        return currentItem;
    }

    public boolean supportsPayingVibrate() {
        return currentItem != null && currentItem.supportsPayingVibrate();
    }

    public boolean isNfcCard() {
        return currentItem != null && currentItem.isNfcCard();
    }

    public boolean isDefaultCard() {
        return currentItem != null && currentItem.isDefaultCard();
    }

    public int getCardType() {
        // -1 is returned when no card has been shown yet.
        return currentItem != null ? currentItem.getCardType() : -1;
    }

    public void pauseCard(FragmentManager fragmentManager) {
        final CardPaymentFragment fg = (CardPaymentFragment) fragmentManager
                .findFragmentByTag(currentTag);
        if (fg != null) {
            fg.stopPayment();
        }
    }

    public boolean isPaymentReady(FragmentManager fragmentManager) {
        final CardPaymentFragment fg = (CardPaymentFragment) fragmentManager
                .findFragmentByTag(currentTag);
        // True only when the current fragment exists and its getCurrentPayCode returns true.
        return fg != null && fg.getCurrentPayCode();
    }

    public void refreshCard(FragmentManager fragmentManager) {
        final CardPaymentFragment fg = (CardPaymentFragment) fragmentManager
                .findFragmentByTag(currentTag);
        if (fg != null) {
            fg.restorePaying();
        }
    }

    public void setBackToAllCardListListener(
            BackListener l) {
        backListener = l;
    }

    public void show() {
        setVisibility(VISIBLE);
        // An ease-in-out curve shared by both fades so they move in step.
        PathInterpolator interpolator = new PathInterpolator(0.33f, 0f, 0.66f, 1f);
        // The payment area starts invisible and fades in over 390 ms after a 280 ms delay.
        paymentContainer.setAlpha(0f);
        paymentContainer.animate().alpha(1f)
                .setDuration(390)
                .setStartDelay(280)
                .setInterpolator(interpolator)
                .start();
        // The ad text fades in only when it is already visible, using the same timing as the
        // payment area.
        if (adTextLayout.getVisibility() == VISIBLE) {
            adTextLayout.setAlpha(0f);
            adTextLayout.animate().alpha(1f)
                    .setDuration(390)
                    .setStartDelay(280)
                    .setInterpolator(interpolator)
                    .start();
        }
    }

    public void hide() {
        // Hiding is immediate, with no matching fade-out.
        setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setScrollable(FragmentManager fragmentManager, boolean scrollable) {
        // The new flag is pushed to a fragment only when it changes and a fragment has been shown.
        // It is stored either way, so showCardFragment applies it to fragments created later.
        if (this.scrollable != scrollable && !TextUtils.isEmpty(currentTag)) {
            CardPaymentFragment fragment = (CardPaymentFragment) fragmentManager
                    .findFragmentByTag(currentTag);
            if (fragment != null) {
                fragment.setPaying(scrollable);
            }
        }
        this.scrollable = scrollable;
    }

    public void setBottomCardStack(boolean visible) {
        bottomCardStack.setVisibility(visible ? VISIBLE : GONE);
    }

    public interface BackListener {
        void onBack();
    }
}
