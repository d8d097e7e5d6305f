/*
 * Shows a pair of stacked payment cards (a front card and a back card), or an empty-state panel
 * when there is no front card, and animates them when the shared CardListState status changes. The
 * view is its own LifecycleOwner: attaching to a window moves its registry to CREATED, and the
 * window becoming visible moves it to RESUMED, so the LiveData observers registered in
 * onFinishInflate deliver values only between those points. onFinishInflate finds the children,
 * sizes them with updateCardSizes, then subscribes to three CardListState streams; data updates go
 * through refreshData to setData, which switches between the empty and card states. Status values
 * 103 and 202 call animateGoSwipe and animateBackHome, which cancel currentAnimator and replace it
 * with one of the build*Anim sets, chosen by comparing foreItem, backItem and the CardListState
 * target card.
 */
package com.meizu.mznfcpay.homepage.newindex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;

import com.meizu.mznfcpay.alipaycode.model.AliCardItem;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.bankcard.model.BankPaycodeCardItem;
import com.meizu.mznfcpay.cardlist.cardstack.views.CardStackView;
import com.meizu.mznfcpay.cardlist.cardstack.views.TaskView;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.eid.model.EIDCardItem;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.widget.CardWithStatusView;
import com.elterix.net.R;

import anim.TaskAnimator;
import insets.WindowInsetsInfo;
import screen.ShadowConfig;
import log.Logger2;

import java.util.Objects;

/**
 * Every child id looked up in onFinishInflate must exist in view_card_bag, because the later
 * methods use those views directly. Fields are public and are also read through the static helpers
 * at the end of the class.
 */
public class CardBagView extends ConstraintLayout implements LifecycleOwner {

    private static final String TAG = "CardBagView";
    /**
     * Created with this view as owner. Its state changes only in onAttachedToWindow,
     * onDetachedFromWindow and onWindowVisibilityChanged.
     */
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    /**
     * inflate is called with this view as the root, so the children are attached here and the
     * returned view is this CardBagView itself.
     */
    public View mView;
    public View backgroundView;
    public View markView;
    /**
     * foreCardView and backCardView show foreItem and backItem. nextCardView is hidden by
     * showCardState and is made visible only by animation builders, when a different card has to
     * slide in.
     */
    public CardWithStatusView foreCardView;
    public CardWithStatusView nextCardView;
    public CardWithStatusView backCardView;
    /**
     * Made visible instead of the cards when setData receives a null front card.
     */
    public ViewGroup emptyContainer;
    public TextView emptyHint;
    public TextView emptyTitle;
    public TextView emptySubtitle;
    /**
     * Card-sized container whose height is cut by 15dp whenever a mark is shown (see
     * updateContainerSize).
     */
    public FrameLayout cardContainer;

    // 当前正在执行的动画
    public AnimatorSet currentAnimator;
    // 卡片尺寸相关
    public int cardWidth;
    /**
     * Pixel sizes set by updateCardSizes. They stay 0 if the front card had no layout params at
     * that time.
     */
    public int cardHeight;
    /**
     * Ends equal to cardHeight when sizing runs. Twice this value is used as a start translation
     * that places the front card two card heights below its resting place.
     */
    public int cardOffset;
    //数据相关
    public BaseCardItem foreItem;
    public BaseCardItem backItem;

    /**
     * Only the XML-inflation constructor exists; the children are built later in onFinishInflate.
     */
    public CardBagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width is the screen width minus two side margins, and height keeps the default card aspect
     * ratio. Multiplying before dividing limits the integer rounding: with defaults 300x190, a
     * 1080px screen and 40px margins, width = 1000 and height = 190*1000/300 = 633 (633.33
     * truncated).
     */
    public final void updateCardSizes() {
        // 卡片尺寸计算
        int defaultWidth = DensityUtils2.getDimenPx(com.meizu.mznfcpay.R.dimen.card_default_width);
        // cardOffset gets the default height first and keeps that value only if the layout-params
        // branch below is skipped.
        int defaultHeight = cardOffset = DensityUtils2.getDimenPx(com.meizu.mznfcpay.R.dimen.card_default_height);

        ViewGroup.LayoutParams bankParams = foreCardView.getLayoutParams();
        // If the front card has no params yet, all resizing is skipped: the other views keep their
        // XML sizes and cardWidth/cardHeight keep their earlier values.
        if (bankParams != null) {
            int cardWidth = ShadowConfig.screenWidth - 2 * DensityUtils2.getDimenPx(com.meizu.mznfcpay.R.dimen.card_bag_side_margin);
            this.cardWidth = cardWidth;
            int cardHeight = defaultHeight * cardWidth / defaultWidth;
            this.cardHeight = cardHeight;
            cardOffset = cardHeight;

            bankParams.width = cardWidth;
            bankParams.height = cardHeight;
            foreCardView.setLayoutParams(bankParams);

            // The remaining views are assumed to already have layout params, since only the front
            // card's params are checked.
            bankParams = backCardView.getLayoutParams();
            bankParams.width = this.cardWidth;
            bankParams.height = this.cardHeight;
            backCardView.setLayoutParams(bankParams);

            bankParams = cardContainer.getLayoutParams();
            bankParams.width = this.cardWidth;
            // Starts 15dp shorter, the same value updateContainerSize(true) gives later.
            bankParams.height = this.cardHeight - DensityUtils2.dp2px(15.0f);
            cardContainer.setLayoutParams(bankParams);

            bankParams = nextCardView.getLayoutParams();
            bankParams.width = this.cardWidth;
            bankParams.height = this.cardHeight;
            nextCardView.setLayoutParams(bankParams);

            bankParams = emptyContainer.getLayoutParams();
            bankParams.width = this.cardWidth;
            bankParams.height = this.cardHeight;
            emptyContainer.setLayoutParams(bankParams);
        }


        // sp sizes are still multiplied by fontScale, so at a scale of 1.5 the 12sp title draws at
        // 18 scaled pixels per sp-unit instead of the 25.5 that 17sp would give, keeping the text
        // inside the card-sized empty panel.
        if(getResources().getConfiguration().fontScale > 1.4f){
            // 字体缩放比例大于1.4时，使用较小的字号
            emptyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            emptySubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            emptyHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }else{
            emptyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            emptySubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            emptyHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Both items are stored before branching, so a later animate call sees the new values even
     * when the empty state is shown. A null front card selects the empty state whatever backCard
     * is.
     */
    public final void setData(BaseCardItem foreCard, BaseCardItem backCard) {
        foreItem = foreCard;
        backItem = backCard;
        if (foreCard == null) {
            showEmptyState();
        } else {
            // showCardState must come first because it forces backCardView visible; the branches
            // below then hide it again when there is no back card.
            showCardState();
            Logger2.info(TAG, "setData: fore=" + foreCard.toShortStr()
                    + ", back=" + (backCard == null ? "null" : backCard.toShortStr()));
            foreCardView.setCard(foreCard);
            foreCardView.refresh();
            if (backCard == null) {
                // Without a back card the view is loaded with a placeholder and refreshed but kept
                // invisible, so it does not show through behind the front card.
                backCardView.setPlaceholder(com.meizu.mznfcpay.R.drawable.card_placeholder_back);
                backCardView.refresh();
                backCardView.setVisibility(View.INVISIBLE);
            } else {
                backCardView.setCard(backCard);
                backCardView.refresh();
                backCardView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides all three card views, including nextCardView if an animation had shown it.
     */
    public void showEmptyState() {
        emptyContainer.setVisibility(View.VISIBLE);
        backCardView.setVisibility(View.INVISIBLE);
        foreCardView.setVisibility(View.INVISIBLE);
        nextCardView.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets nextCardView to invisible on every data refresh; the animation builders set its
     * visibility again after they start.
     */
    public void showCardState() {
        emptyContainer.setVisibility(View.INVISIBLE);
        backCardView.setVisibility(View.VISIBLE);
        foreCardView.setVisibility(View.VISIBLE);
        nextCardView.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        Logger2.debug(TAG, "onAttachedToWindow #" + hashCode());
    }

    /**
     * Moving back to CREATED makes every observer registered with this view as owner inactive, so
     * a detached view gets no further state callbacks until its window is visible again. Once its
     * activity is destroyed the view is gone for good, and DESTROYED removes the observers.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // If the context is not an Activity (for example a wrapper context), gone stays false and
        // the state always returns to CREATED.
        boolean gone = getContext() instanceof Activity && ((Activity) getContext()).isDestroyed();
        lifecycleRegistry.setCurrentState(gone ? Lifecycle.State.DESTROYED : Lifecycle.State.CREATED);
        Logger2.debug(TAG, "onDetachedFromWindow #" + hashCode());
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mView = inflate(getContext(), com.meizu.mznfcpay.R.layout.view_card_bag, this);
        backgroundView = findViewById(R.id.index_card_bg);		// 背景
        markView = findViewById(R.id.bag_mark);     // 卡包标志
        backCardView = findViewById(R.id.index_card_back);
        cardContainer = findViewById(R.id.card_container);
        foreCardView = findViewById(R.id.index_card_top);
        emptyContainer = findViewById(R.id.empty_container);
        emptyHint = findViewById(R.id.empty_hint);
        emptyTitle = findViewById(R.id.empty_title);
        emptySubtitle = findViewById(R.id.empty_subtitle);
        nextCardView = findViewById(R.id.new_top_card);

        updateCardSizes();		// 初始化卡片尺寸


        // At this point the registry is still INITIALIZED, so no value is delivered. Once the view
        // becomes STARTED, LiveData delivers the latest value it holds, if any.
        CardListState.getInstance().getCardBagDataChangeLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer dataType) {
                //获取卡包数据变化，执行刷新数据的操作
                BaseCardItem item2= foreItem;
                BaseCardItem item3= backItem;
                Logger2.info(TAG,"getCardBagDataChangeLiveData: CardBagDataChange="+dataType);
                refreshData(CardBagView.this,item2,item3);

            }});

        // 观察卡片列表数据变化
        CardListState.getInstance().getTopCardLiveData().observe(this, new Observer<CardListState.CardStack>() {
            @Override
            public void onChanged(CardListState.CardStack cardData) {
                // Top-card updates are applied only while the status is 100 or 200 and are ignored
                // otherwise. cardData is dereferenced, so a null posting would throw.
                if (CardListState.getInstance().getStatus() == 100 ||
                        CardListState.getInstance().getStatus() == 200) {
                    BaseCardItem backItem = cardData.getCard(1);
                    BaseCardItem foreItem = cardData.getTopCard();
                    Logger2.info(TAG, "getTopCardLiveData topCard: " + (foreItem == null ? "null" : foreItem.toShortStr()));
                    Logger2.info(TAG, "getTopCardLiveData backCard: " + (backItem == null ? "null" : backItem.toShortStr()));
                    refreshData(CardBagView.this, foreItem, backItem);
                }
            }
        });

        // Status values are compared after unboxing the Integer, so a null status posted here
        // would throw a NullPointerException.
        CardListState.getInstance().getStatusLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer == 103) {
                    animateGoSwipe(new AnimatorListenerAdapter() {
                        // AnimatorSet calls onAnimationEnd after onAnimationCancel as well, so
                        // this flag is the only thing that stops a cancelled swipe from still
                        // setting status 104.
                        private boolean cancelled;

                        @Override
                        public void onAnimationStart(Animator animation) {
                            Logger2.debug(TAG, "onAnimationStart: animGoSwipe");
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Logger2.debug(TAG, "onAnimationEnd: animGoSwipe");
                            if (!cancelled) {
                                // Only a swipe animation that finishes without being cancelled
                                // moves the shared status to 104.
                                CardListState.getInstance().setStatus(104);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            Logger2.debug(TAG, "onAnimationCancel: animGoSwipe");
                            cancelled = true;
                        }
                    });
                } else if (integer == 104) {
                    // Status 104 only hides the view; no data or animation changes happen.
                    setVisibility(View.INVISIBLE);
                } else if (integer == 202) {
                    // animateBackHome already makes the view visible before starting. The end
                    // callback sets visibility again after the set finishes or is cancelled.
                    animateBackHome(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            Logger2.debug(TAG, "onAnimationStart: animBackHome");
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Logger2.debug(TAG, "onAnimationEnd: animBackHome");
                            setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            Logger2.debug(TAG, "onAnimationCancel: animBackHome");
                        }

                    });
                }else if(integer == 100 || integer == 200){
                    // For both 100 and 200 the cards are reloaded from the current stack (index 0
                    // front, index 1 back) before visibility is decided.
                    CardListState.CardStack state = CardListState.getInstance().getCardStack();
                    Logger2.debug(TAG, "CardBagStack: " + CardListState.statusToString(integer) + " " + state);
                    refreshData(CardBagView.this,state.getCard(0), state.getCard(1));
                    if (integer == 100) {
                        if(getVisibility()!=VISIBLE){
                            setVisibility(View.VISIBLE);
                        }
                        // Back-home runs only when a card is still offset, for example after an
                        // interrupted swipe left the front card at the swipe offset. The null
                        // listener means no callback follows.
                        if (getForeCardView(CardBagView.this).getTranslationY() != 0 ||
                                getBackCardView(CardBagView.this).getTranslationY() != 0) {
                            animateBackHome(null);
                        }
                    }
                    if (integer == 200) {
                        setVisibility(View.INVISIBLE);
                    }
                }else if(integer == 102) {
                    // Status 102 reloads the cards from the stack but leaves visibility and
                    // animations unchanged.
                    CardListState.CardStack state = CardListState.getInstance().getCardStack();
                    Logger2.debug(TAG, "CardBagStack GO_HOME_PAGE: " + state);
                    refreshData(CardBagView.this,state.getCard(0), state.getCard(1));

                }
            }
        });

    }

    /**
     * Branch order matters: the null front-card check comes first, and the null target is handled
     * before target.getVirtualCardRefId() is read. Example: fore A, back B, target B goes to the
     * back-card branch with the container at full height; target C goes to the new-card branch.
     */
    public void animateGoSwipe(AnimatorListenerAdapter listener) {
        // The mark is first stretched to the view height minus system-bar space, whichever branch
        // follows.
        setMarkHeightLargest(true);
        BaseCardItem target = CardListState.getInstance().getTargetCard();
        Logger2.info(TAG, "animGoSwipe: target->" + (target == null ? "null" : target.toShortStr()) + ", cur->" + (foreItem == null ? "null" : foreItem.toShortStr()));
        setVisibility(View.VISIBLE);
        // Cancelling calls the old listener's cancel and end callbacks; a go-swipe listener then
        // marks itself cancelled and does not set status 104.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        // With no front card only the background, mark and empty panel are animated.
        if (foreItem == null) {
            currentAnimator = buildGoSwipeEmptyAnim(listener);
        } else if (target == null && foreItem != null) {
            currentAnimator = buildGoSwipeEmptyWithCardsAnim(listener);
        } else if (Objects.equals(foreItem.getVirtualCardRefId(), target.getVirtualCardRefId())) {
            updateContainerSize(true);
            currentAnimator = buildGoSwipeSameAnim(listener);
        } else if (backItem != null && Objects.equals(backItem.getVirtualCardRefId(), target.getVirtualCardRefId())) {
            updateContainerSize(false);
            currentAnimator = buildGoSwipeBackCardSameAnim(listener);
        } else {
            currentAnimator = buildGoSwipeNewCardAnim(target, listener);
        }
    }

    /**
     * The mark is stretched to full height only when the target card is one of the four listed
     * item types and PayCodeState.Config is disabled; otherwise it matches the card container's
     * height.
     */
    public void animateBackHome(AnimatorListenerAdapter listener) {
        updateContainerSize(true);
        boolean hasPaycodeRefreshTip = (CardListState.getInstance().getTargetCard() instanceof BankCardItem
                    || CardListState.getInstance().getTargetCard() instanceof AliCardItem
                    || CardListState.getInstance().getTargetCard() instanceof EIDCardItem
                    || CardListState.getInstance().getTargetCard() instanceof BankPaycodeCardItem)
                && !paycode.PayCodeState.Config.isEnabled();
        setMarkHeightLargest(hasPaycodeRefreshTip);
        BaseCardItem target = CardListState.getInstance().getTargetCard();
        Logger2.info(TAG, "animBackHome: target->" + (target == null ? "null" : target.toShortStr()) + ", cur->" + (foreItem == null ? "null" : foreItem.toShortStr()));

        setVisibility(View.VISIBLE);

        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        if (foreItem == null) {
            currentAnimator = buildBackHomeEmptyAnim(listener);
        } else if (target == null && foreItem != null) {
            // With cards but no target, the front card starts one swipe offset above its place
            // (negative value) and settles to 0.
            currentAnimator = buildBackHomeSameAnim(listener, -getDimensionById(com.meizu.mznfcpay.R.dimen.card_bag_swipe_offset));
        } else if (Objects.equals(foreItem.getVirtualCardRefId(), target.getVirtualCardRefId())) {
            // The front card's translation in the task stack is 0 when the card is not found there
            // or no stack exists. Example: stack translation 120px and swipe offset 40px give dy =
            // 80.
            float transYInTaskStack = getTaskStackTransY(foreItem);
            float dy = transYInTaskStack - getDimensionById(com.meizu.mznfcpay.R.dimen.card_bag_swipe_offset);
            // A stack translation of exactly 0 takes the plain same-card animation starting from
            // dy, which here equals minus the swipe offset.
            if (transYInTaskStack == 0) {
                currentAnimator = buildBackHomeSameAnim(listener, dy);
            } else {
                // For positive dy the card is placed two card heights down first, the start value
                // buildBackHomeTaskTopAnim uses, before any delayed animation begins.
                if (dy > 0)
                    foreCardView.setTranslationY(cardOffset * 2);
                CardStackView taskStack = CardListState.getInstance().getTaskStackView();
                TaskView taskTopView = null;
                if (taskStack != null) {
                    // Child 0 of the stack must be a TaskView or this cast throws. An empty stack
                    // returns null, which the check below handles.
                    taskTopView = (TaskView) taskStack.getChildAt(0);
                }
                if (taskTopView != null) {
                    // If the back card is already the stack's top card, only the front card slides
                    // in. Otherwise the stack's top card is shown in nextCardView.
                    if (backItem != null && Objects.equals(backItem.getVirtualCardRefId(), taskTopView.getTask().getCardRefId())) {
                        currentAnimator = buildBackHomeSameTaskTopAnim(listener, dy);
                    } else {
                        currentAnimator = buildBackHomeTaskTopAnim(taskTopView.getTask().card, listener);
                    }
                } else {
                    currentAnimator = buildBackHomeSameAnim(listener, dy);
                }
            }
        } else {
            // The target differs from both cards shown, so it is loaded into nextCardView and slid
            // in.
            currentAnimator = buildBackHomeNewCardAnim(target, listener);
        }
    }

    /**
     * hasMark true leaves 15dp free: with cardHeight 633 and a density of 3 the container becomes
     * 633 - 45 = 588px.
     */
    public final void updateContainerSize(boolean hasMark) {
        ViewGroup.LayoutParams bankParams;
        bankParams = cardContainer.getLayoutParams();
        bankParams.width = cardWidth;
        bankParams.height = cardHeight - (hasMark ? DensityUtils2.dp2px(15.0f) : 0);
        cardContainer.setLayoutParams(bankParams);
    }

    /**
     * The cast needs markView's parent to be a ConstraintLayout. getHeight on this view and on
     * cardContainer return sizes from the last layout pass, so params set just before this call
     * apply to the mark only after the next layout.
     */
    private void setMarkHeightLargest(boolean max) {
        ConstraintLayout.LayoutParams pp = (LayoutParams) markView.getLayoutParams();
        pp.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        WindowInsetsInfo insets = WindowInsetsInfo.getInstance();
        // The fallback space is bar height times bar count plus the extra inset. Example: when
        // WindowInsetsInfo gives top 100 and bottom 60 on a 2200px-high view, a full-height mark
        // is 2040px.
        int height = getResources().getDimensionPixelSize(com.meizu.mznfcpay.R.dimen.system_bar_height) * getResources().getInteger(com.meizu.mznfcpay.R.integer.system_bar_count)
                + getResources().getDimensionPixelOffset(com.meizu.mznfcpay.R.dimen.system_bar_extra_inset);
        // 有窗口边距信息时以其为准
        if (insets != null)
            height = insets.topInset + insets.bottomInset;
        pp.height = max ? (getHeight() - height) : cardContainer.getHeight();
        markView.setLayoutParams(pp);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Logger2.debug(TAG, "onWindowVisibilityChanged:" + (visibility == View.VISIBLE ? "VISIBLE" : "unVISIBLE") + " #" + hashCode());
        if (visibility == View.VISIBLE) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }
    }

    /**
     * 设置背景透明度
     */
    public void setBgAlpha(float alpha) {
        backgroundView.setAlpha(alpha);
    }

    //======================================动画相关======================================
    // 回首页时卡片由小放大到不动时的动画
    public final AnimatorSet buildBackHomeSameAnim(AnimatorListenerAdapter listener, float transY) {
        CardListState.log(TAG, "doAnim: backHomeSame");
        final AnimatorSet set = new AnimatorSet();
        final ObjectAnimator backCardTrans = CardListState.translationYAnimator(backCardView, getDimensionById(com.meizu.mznfcpay.R.dimen.card_bag_swipe_offset), 0);
        final ObjectAnimator backCardBg = CardListState.alphaAnimator(backCardView, false);
        final ObjectAnimator containerBg = CardListState.alphaAnimator(emptyContainer, false);
        final ObjectAnimator topCardTrans = CardListState.translationYAnimator(foreCardView, transY, 0);

        // Only a fully opaque background is reset; a partial alpha, such as 0.5 left by a
        // cancelled set, is left as it is.
        if (backgroundView.getAlpha() == 1.0f) {
            backgroundView.setAlpha(0);
        }
        final ObjectAnimator bgExit = CardListState.alphaAnimator(backgroundView, false);
        bgExit.setStartDelay(300);

        set.playTogether(backCardTrans, backCardBg, topCardTrans, bgExit, containerBg);
        if (listener != null)
            set.addListener(listener);
        set.start();

        // These writes run after start() on the same thread, before the next frame. markView and
        // foreCardView alpha are not animated in this set, so they simply stay at 1.
        markView.setAlpha(1);
        foreCardView.setAlpha(1);
        nextCardView.setVisibility(View.INVISIBLE);
        return set;
    }


    // 回首页时卡片由小放大时卡片还需要滑入一个新卡片时的动画
    public final AnimatorSet buildBackHomeNotSameAnim(AnimatorListenerAdapter listener) {
        CardListState.log(TAG, "doAnim: _backHomeNotSame");
        final AnimatorSet set = new AnimatorSet();
        final ObjectAnimator backCardTrans = CardListState.translationYAnimator(backCardView, getDimensionById(com.meizu.mznfcpay.R.dimen.card_bag_swipe_offset), 0);
        final ObjectAnimator backCardBg = CardListState.alphaAnimator(backCardView, false);
        final ObjectAnimator containerBg = CardListState.alphaAnimator(emptyContainer, false);
        final ObjectAnimator topCardTrans = CardListState.translationYAnimator(foreCardView, getDimensionById(com.meizu.mznfcpay.R.dimen.card_bag_next_card_offset), 0);

        if (backgroundView.getAlpha() == 1.0f) {
            backgroundView.setAlpha(0);
        }
        final ObjectAnimator bgExit = CardListState.alphaAnimator(backgroundView, false);
        bgExit.setStartDelay(500);

        markView.setAlpha(1);
        final ObjectAnimator nextCardTrans = CardListState.translationYAnimator(nextCardView, -getDimensionById(com.meizu.mznfcpay.R.dimen.card_bag_next_card_offset), getDimensionById(com.meizu.mznfcpay.R.dimen.card_bag_next_card_offset));
        final ObjectAnimator nextCardBg = CardListState.alphaAnimator(nextCardView, true);
        nextCardBg.setStartDelay(500);
        set.playTogether(backCardTrans, backCardBg, topCardTrans, bgExit, containerBg, nextCardTrans, nextCardBg);
        if (listener != null)
            set.addListener(listener);
        set.start();

        foreCardView.setAlpha(1);
        nextCardView.setVisibility(View.VISIBLE);
        return set;
    }

    // 回首页时目标卡片与当前卡片不同时，先设置新卡片再执行动画
    public final AnimatorSet buildBackHomeNewCardAnim(BaseCardItem target, AnimatorListenerAdapter listener) {
        CardListState.log(TAG, "doAnim: backHomeNotSame");
        nextCardView.setCard(target);
        nextCardView.setVisibility(View.VISIBLE);
        nextCardView.setElevation(DensityUtils2.dp2px(6.0f));
        return buildBackHomeNotSameAnim(listener);
    }

    // 回首页时卡片由小放大且topCard不在顶部时的动画
    public final AnimatorSet buildBackHomeTaskTopAnim(BaseCardItem topCard, AnimatorListenerAdapter listener) {
        CardListState.log(TAG, "doAnim: backHome_BackItemNotSameAsTaskTop");
        nextCardView.setCard(topCard);
        nextCardView.setVisibility(View.VISIBLE);
        nextCardView.setElevation(DensityUtils2.dp2px(4.0f));

        final AnimatorSet set = new AnimatorSet();
        final ObjectAnimator backCardTrans = CardListState.translationYAnimator(backCardView, getDimensionById(com.meizu.mznfcpay.R.dimen.card_bag_swipe_offset), 0);
        final ObjectAnimator backCardBg = CardListState.alphaAnimator(backCardView, false);
        final ObjectAnimator containerBg = CardListState.alphaAnimator(emptyContainer, false);
        final Animator topCardTrans;
        topCardTrans = CardListState.translationYAnimator(foreCardView, cardOffset * 2, 0);
        topCardTrans.setStartDelay(100);

        if (backgroundView.getAlpha() == 1.0f) {
            backgroundView.setAlpha(0);
        }
        final ObjectAnimator bgExit = CardListState.alphaAnimator(backgroundView, false);
        bgExit.setStartDelay(500);

        markView.setAlpha(1);
        final ObjectAnimator nextCardTrans = CardListState.translationYAnimator(nextCardView, -getDimensionById(com.meizu.mznfcpay.R.dimen.card_bag_next_card_offset), 0);
        final ObjectAnimator nextCardBg = CardListState.alphaAnimator(nextCardView, true);
        nextCardBg.setStartDelay(500);
        set.playTogether(backCardTrans, backCardBg, topCardTrans, bgExit, containerBg, nextCardTrans, nextCardBg);
        CardStackView taskStack = CardListState.getInstance().getTaskStackView();
        if (taskStack != null) {
            // The task-stack animation runs apart from the returned set, so cancelling
            // currentAnimator does not stop it. The empty listener overrides nothing.
            TaskAnimator.animateTask(taskStack, ((TaskView) taskStack.getChildAt(0)).getTask(), new AnimatorListenerAdapter() {
            });
        }
        if (listener != null)
            set.addListener(listener);
        set.start();

        foreCardView.setAlpha(1);
        nextCardView.setVisibility(View.VISIBLE);
        return set;
    }

    // 回首页时背面卡片与任务栈顶部卡片相同时的动画
    public final AnimatorSet buildBackHomeSameTaskTopAnim(AnimatorListenerAdapter listener, float transY) {
        CardListState.log(TAG, "doAnim: backHomeSame_BackItemSameAsTaskTop");

        final AnimatorSet set = new AnimatorSet();
        backCardView.setAlpha(1);
        backCardView.setTranslationY(0);
        final ObjectAnimator containerBg = CardListState.alphaAnimator(emptyContainer, false);
        final Animator topCardTrans = CardListState.translationYAnimator(foreCardView, transY, 0);
        // The 100ms delay applies only when the front card comes from below (positive transY).
        if (transY > 0) {
            topCardTrans.setStartDelay(100);
        }
        if (backgroundView.getAlpha() == 1.0f) {
            backgroundView.setAlpha(0);
        }
        final Animator bgExit = CardListState.alphaAnimator(backgroundView, false);
        bgExit.setStartDelay(300);

        set.playTogether(topCardTrans, bgExit, containerBg);
        if (listener != null)
            set.addListener(listener);
        // The task-stack animation is started before this set and is not part of it. Child 0 must
        // be a non-null TaskView whenever a stack exists.
        CardStackView taskStack = CardListState.getInstance().getTaskStackView();
        if (taskStack != null) {
            TaskAnimator.animateTask(taskStack, ((TaskView) taskStack.getChildAt(0)).getTask(), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {

                }
            });
        }
        set.start();
        markView.setAlpha(1);
        foreCardView.setAlpha(1);
        nextCardView.setVisibility(View.INVISIBLE);
        return set;
    }

    // 回首页时卡片由小放大且卡包中无任何卡片时的动画
    public final AnimatorSet buildBackHomeEmptyAnim(AnimatorListenerAdapter listener) {
        CardListState.log(TAG, "doAnim: backHomeEmpty");

        final AnimatorSet set = new AnimatorSet();
        final ObjectAnimator containerBg = CardListState.alphaAnimator(emptyContainer, false);

        final ObjectAnimator bgExit = CardListState.alphaAnimator(backgroundView, false);
        bgExit.setStartDelay(500);

        final ObjectAnimator markBg = CardListState.alphaAnimator(markView, false);
        set.playTogether(bgExit, markBg, containerBg);
        if (listener != null)
            set.addListener(listener);
        set.start();

        return set;
    }


    // 去划卡时由底部撤回顶部快缩小时的动画,适用于卡列表中有卡片并且进入不同卡片时
    public final AnimatorSet buildGoSwipeNotSameAnim(AnimatorListenerAdapter listener) {
        CardListState.log(TAG, "doAnim: _goSwipeNoSame");

        final AnimatorSet set = new AnimatorSet();
        final ObjectAnimator backCardTrans = CardListState.translationYAnimator(backCardView, 0, getDimensionById(com.meizu.mznfcpay.R.dimen.card_bag_swipe_offset));
        final ObjectAnimator backCardBg = CardListState.alphaAnimator(backCardView, true);
        final ObjectAnimator containerBg = CardListState.alphaAnimator(emptyContainer, true);
        final ObjectAnimator topCardTrans = CardListState.translationYAnimator(foreCardView, 0, getDimensionById(com.meizu.mznfcpay.R.dimen.card_bag_swipe_offset));
        final ObjectAnimator topCardBg = CardListState.alphaAnimator(foreCardView, true);
        final ObjectAnimator bgExit = CardListState.alphaAnimator(backgroundView, true);
        bgExit.setDuration(50);

        nextCardView.setVisibility(View.VISIBLE);
        final ObjectAnimator nextCardTrans = CardListState.translationYAnimator(nextCardView, 0, -getDimensionById(com.meizu.mznfcpay.R.dimen.card_bag_next_card_offset));
        set.playTogether(backCardTrans, backCardBg, topCardTrans, topCardBg, bgExit, containerBg, nextCardTrans);
        if (listener != null)
            set.addListener(listener);
        set.start();

        // nextCardView's alpha is not animated here, so it is forced to 1 after the set starts.
        nextCardView.setAlpha(1);
        return set;
    }

    // 去划卡时由底部撤回顶部快缩小时卡片还需要滑入一个新卡片时的动画
    public final AnimatorSet buildGoSwipeNewCardAnim(BaseCardItem target, AnimatorListenerAdapter listener) {
        CardListState.log(TAG, "doAnim: goSwipeNotSame");
        nextCardView.setCard(target);
        nextCardView.setVisibility(View.VISIBLE);
        nextCardView.setElevation(DensityUtils2.dp2px(6.0f));
        return buildGoSwipeNotSameAnim(listener);
    }


    // 去划卡时目标卡片为背面卡片时的动画
    public final AnimatorSet buildGoSwipeBackCardSameAnim(AnimatorListenerAdapter listener) {
        CardListState.log(TAG, "doAnim: goSwipeBackCardSame");
        final AnimatorSet set = new AnimatorSet();
        final ObjectAnimator containerBg = CardListState.alphaAnimator(emptyContainer, true);
        final ObjectAnimator topCardTrans = CardListState.translationYAnimator(foreCardView, 0, getDimensionById(com.meizu.mznfcpay.R.dimen.card_bag_swipe_offset));
        final ObjectAnimator topCardBg = CardListState.alphaAnimator(foreCardView, true);
        final ObjectAnimator bgExit = CardListState.alphaAnimator(backgroundView, true);
        bgExit.setDuration(50);

        set.playTogether(topCardBg, topCardTrans, bgExit, containerBg);
        if (listener != null)
            set.addListener(listener);
        set.start();
        return set;
    }

    // 去划卡时由底部撤回顶部快缩小时的动画 没有目标卡片时
    public final AnimatorSet buildGoSwipeEmptyWithCardsAnim(AnimatorListenerAdapter listener) {
        CardListState.log(TAG, "doAnim: goSwipeEmpty");
        final AnimatorSet set = new AnimatorSet();
        final ObjectAnimator backCardTrans = CardListState.translationYAnimator(backCardView, 0, getDimensionById(com.meizu.mznfcpay.R.dimen.card_bag_swipe_offset));
        final ObjectAnimator backCardBg = CardListState.alphaAnimator(backCardView, true);
        final ObjectAnimator containerBg = CardListState.alphaAnimator(emptyContainer, true);
        final ObjectAnimator topCardTrans = CardListState.translationYAnimator(foreCardView, 0, getDimensionById(com.meizu.mznfcpay.R.dimen.card_bag_swipe_offset));
        final ObjectAnimator topCardBg = CardListState.alphaAnimator(foreCardView, true);

        final ObjectAnimator bgExit = CardListState.alphaAnimator(backgroundView, true);
        bgExit.setDuration(50);

        final ObjectAnimator markBg = CardListState.alphaAnimator(markView, true);
        set.playTogether(backCardTrans, backCardBg, topCardTrans, topCardBg, bgExit, markBg, containerBg);
        if (listener != null)
            set.addListener(listener);
        set.start();
        return set;

    }

    // 去划卡时由底部撤回顶部快缩小时的动画 卡包中没有卡片时
    public final AnimatorSet buildGoSwipeEmptyAnim(AnimatorListenerAdapter listener) {
        CardListState.log(TAG, "doAnim: goSwipeEmpty");

        final AnimatorSet set = new AnimatorSet();
        final ObjectAnimator containerBg = CardListState.alphaAnimator(emptyContainer, true);
        final ObjectAnimator bgExit = CardListState.alphaAnimator(backgroundView, true);
        bgExit.setDuration(50);
        final ObjectAnimator markBg = CardListState.alphaAnimator(markView, true);
        set.playTogether(bgExit, markBg, containerBg);
        if (listener != null)
            set.addListener(listener);
        set.start();

        return set;
    }

    //去划卡时由底部撤回顶部快缩小时的动画 卡列表中有卡片并且进入相同卡片时
    public final AnimatorSet buildGoSwipeSameAnim(AnimatorListenerAdapter listener) {
        CardListState.log(TAG, "doAnim: goSwipeSame");
        final AnimatorSet set = new AnimatorSet();
        final ObjectAnimator backCardTrans = CardListState.translationYAnimator(backCardView, 0, getDimensionById(com.meizu.mznfcpay.R.dimen.card_bag_swipe_offset));
        final ObjectAnimator backCardBg = CardListState.alphaAnimator(backCardView, true);
        final ObjectAnimator containerBg = CardListState.alphaAnimator(emptyContainer, true);
        final ObjectAnimator topCardTrans = CardListState.translationYAnimator(foreCardView, 0, -getDimensionById(com.meizu.mznfcpay.R.dimen.card_bag_swipe_offset));
        final ObjectAnimator bgExit = CardListState.alphaAnimator(backgroundView, true);
        bgExit.setDuration(50);
        set.playTogether(backCardTrans, backCardBg, topCardTrans, bgExit, containerBg);
        if (listener != null)
            set.addListener(listener);
        set.start();
        return set;
    }


    /**
     * Returns unrounded pixels: for example 12.5dp at a density of 2.75 gives 34.375.
     */
    public float getDimensionById(int id) {
        return this.getResources().getDimension(id);
    }

    /**
     * Scans the stack in child order and returns the translationY of the first TaskView whose card
     * ref id equals the item's; other child types are skipped. A missing stack, a null item or no
     * match all give 0, and each TaskView's ref id must be non-null for equals.
     */
    public float getTaskStackTransY(BaseCardItem cardItem) {
        float foreTransY = 0;
        ViewGroup taskStack = CardListState.getInstance().getTaskStackView();
        if (taskStack != null && cardItem != null) {
            int childCount = taskStack.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = taskStack.getChildAt(i);
                if (child instanceof TaskView) {
                    String refKey = ((TaskView) child).getTask().getCardRefId();
                    if (refKey.equals(cardItem.getVirtualCardRefId())) {
                        CardListState.log(TAG, "getTransYInTaskStack: refKey->" + refKey + ", " + ((TaskView) child).getTranslationY());
                        foreTransY = ((TaskView) child).getTranslationY();
                        break;
                    }
                }
            }
            CardListState.log(TAG, "getTransYInTaskStack: foreTransY->" + foreTransY);
        }
        return foreTransY;
    }

    //==================================静态获取组件内属性=================================
    public static BaseCardItem getForeItem(CardBagView cardBagView) {
        return cardBagView.foreItem;
    }
    public static BaseCardItem getBackItem(CardBagView cardBagView) {
        return cardBagView.backItem;
    }
    public static void refreshData(CardBagView cardBagView,BaseCardItem foreItem,BaseCardItem backItem) {
       cardBagView.setData(foreItem,backItem);
    }
    public static CardWithStatusView getForeCardView(CardBagView cardBagView) {
        return cardBagView.foreCardView;
    }
    public static CardWithStatusView getBackCardView(CardBagView cardBagView) { return cardBagView.backCardView; }
    //==================================静态获取组件内属性=================================


}
