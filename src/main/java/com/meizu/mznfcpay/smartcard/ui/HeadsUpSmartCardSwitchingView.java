/*
 * Shows a floating card-switching panel that is added to and removed from a WindowManager, and
 * animates a card through entry, an idle swing, a flip to a newly picked card, a consume reveal
 * and an exit. startEnterAnim tilts the panel and starts the self-reposting pollingRunnable swing.
 * onCardPicked binds icons and, after 200 ms, flips frontCard away to reveal backCard.
 * showConsumeView later swaps in the consume view with a growing blur. The shared flags polling
 * and pickFinished, together with pickAnim and pollingAnim, let each stage cancel the swing and
 * let the consume stage retry until the flip has ended. A touch either dismisses the panel through
 * HeadsUpSwitchController or clicks the card, and dismiss removes the view from the window after
 * the exit animation.
 */
package com.meizu.mznfcpay.smartcard.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.UiModeManager;
import android.content.Context;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.meizu.common.widget.MzPAGView;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.carkey.utils.CarKeyBrandChecker;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.entrancecard.helper.EntranceCardUtil;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.smartcard.SmartCardManager;
import com.meizu.mznfcpay.smartcard.HeadsUpSwitchController;
import com.meizu.mznfcpay.util.AnimationEndListener;
import com.sensetime.liveness.silent.util.DensityUtil;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import flyme.support.v7.util.DensityUtils;

import androidx.core.view.animation.PathInterpolatorCompat;

import java.util.Objects;

import com.bumptech.glide.request.RequestOptions;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import log.Logger2;

/**
 * Acts as its own touch and click listener; rootGroup is assigned to this view, so root transforms
 * and the view's own translation are the same values.
 */
public class HeadsUpSmartCardSwitchingView extends FrameLayout implements View.OnTouchListener, View.OnClickListener {

    /**
     * End radius of the consume blur animation, which runs from BLUR_RADIUS_RESET up to this
     * value.
     */
    private static final int BLUR_RADIUS = 100;
    private static final int BLUR_RADIUS_RESET = 2;

    private static final String TAG = "SmartCardHeadsUpSwitchingView";

    /**
     * Created in onFinishInflate on the inflating thread's looper and used for the 200 ms consume
     * delays.
     */
    public Handler handler;
    /**
     * Must be set by onFinishInflate before isNightMode is called.
     */
    public UiModeManager uiModeManager;
    public ViewGroup rootGroup;

    public View pollingView;
    // 后台扫描到卡时状态
    public View consumeView;

    public TextView subtitleText;             // 刷卡副标题文案
    public TextView titleText;             // 刷卡标题文案

    public View frontCard;
    public View backCard;
    public ImageView entranceIcon;
    public TextView entranceNameText;
    public View shadowView;

    public MzPAGView consumePagView;
    public MzPAGView enterPagView;

    public ImageView brandBgImage;
    public ImageView blurImage;
    public View brandGroup;
    public ImageView carImage;
    public ImageView brandLogo;

    /**
     * Most recent flip animation; null until the first animated pick, which startConsumeAnim uses
     * to choose a 1500 ms or 0 ms reveal delay.
     */
    public AnimatorSet pickAnim;
    /**
     * Set true by pickAnim's end listener and reset when a new flip starts, so startConsumeAnim
     * can tell whether the flip is done.
     */
    public boolean pickFinished;
    public AnimatorSet pollingAnim;
    /**
     * Computed from display density in onFinishInflate and applied to the root and both cards so
     * their 3D rotations are drawn with a distant camera.
     */
    public float cameraDistance;
    /**
     * While true, the end of each swing reposts pollingRunnable; entry and polling set it, while
     * the pick, consume and exit steps clear it.
     */
    public boolean polling;
    public String dayPagPath = "assets://smart_card_switch.pag";
    public String nightPagPath = "assets://smart_card_switch_night.pag";

    public BaseCardItem currentCard;
    /**
     * Holds a card picked while the view was detached, replayed and cleared in onAttachedToWindow.
     */
    public BaseCardItem pendingCard;
    /**
     * Down coordinates saved on ACTION_DOWN and reset to zero after each up or cancel.
     */
    public float touchDownX, touchDownY;

    public RequestManager imageLoader;

    // 持续摆动动效
    public final Interpolator pollingInterpolator = PathInterpolatorCompat.create(0.26f, 0f, 0.11f, 1f);

    // 入场动效
    public final Interpolator enterInterpolator = PathInterpolatorCompat.create(0.17f, 0f, 0f, 1f);

    // 旧卡翻起
    public final Interpolator pickInterpolator = PathInterpolatorCompat.create(0.97f, 0f, 0.83f, 1f);

    // 新卡落下
    public final Interpolator frontFlipInterpolator = PathInterpolatorCompat.create(0.18f, 0.00f, 0.44f, 1.00f);

    public final Interpolator backFlipInterpolator = PathInterpolatorCompat.create(0.00f, 0.00f, 0.00f, 1.00f);

    public final Interpolator backFlipLateInterpolator = PathInterpolatorCompat.create(0.18f, 0.00f, 0.44f, 1.00f);

    public final Interpolator shadowFadeInterpolator = PathInterpolatorCompat.create(0f, 0f, .2f, 1f);

    public final Interpolator consumeInterpolator = PathInterpolatorCompat.create(0.40f, 0, 0.20f, 1);

    public final Interpolator fadeInterpolator = PathInterpolatorCompat.create(0, 0, 0.2f, 1);

    // 缩小退场
    public final Interpolator scaleDownInterpolator = PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f);

    public final Interpolator exitInterpolator = PathInterpolatorCompat.create(0.8f, 0f, 1f, 1f);

    public HeadsUpSmartCardSwitchingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadsUpSmartCardSwitchingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Starts the panel above its resting place so checkAndShowRoot's spring can slide it down
        // to zero.
        setInitialOffset();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        rootGroup = this;
        pollingView = findViewById(R.id.heads_up_card_group);
        consumeView = findViewById(R.id.card_group_consuming);

        subtitleText = rootGroup.findViewById(R.id.v_tips);
        titleText = rootGroup.findViewById(R.id.title_text);
        frontCard = rootGroup.findViewById(R.id.heads_up_card_front);
        backCard = rootGroup.findViewById(R.id.heads_up_card_back);
        entranceIcon = rootGroup.findViewById(R.id.card_icon_view);
        entranceNameText = rootGroup.findViewById(R.id.card_name_view);
        shadowView = rootGroup.findViewById(R.id.v_bg_gradient);

        brandBgImage = rootGroup.findViewById(R.id.bgImage);
        brandGroup = rootGroup.findViewById(R.id.brand_group);
        carImage = rootGroup.findViewById(R.id.car_image);
        brandLogo = rootGroup.findViewById(R.id.brand_logo);
        blurImage = rootGroup.findViewById(R.id.pag_blur);

        consumePagView = rootGroup.findViewById(R.id.style_pay);
        enterPagView = rootGroup.findViewById(R.id.pag_view);

        rootGroup.setClipToPadding(false);
        rootGroup.setOnTouchListener(this);

        // For example, a density of 3 gives a camera distance of 15000.
        cameraDistance = getResources().getDisplayMetrics().density * 5000;
        handler = new Handler();

        uiModeManager = (UiModeManager) getContext().getSystemService(Context.UI_MODE_SERVICE);

        // Chooses the day or night animation asset once at inflation; a later night-mode change
        // does not swap it.
        enterPagView.setPagPath(isNightMode() ? nightPagPath : dayPagPath);

        setOnClickListener(this);
    }

    /**
     * 默认滑动消失
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns true, so every gesture is consumed here and a click happens only through
        // the explicit performClick below.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Logger2.d(TAG, "onTouch(ACTION_DOWN)");
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like up, so an interrupted gesture can still dismiss or click.
            case MotionEvent.ACTION_UP: {
                Logger2.d(TAG,"onTouch(ACTION_UP)");
                float downX = event.getX();
                float downY = event.getY();
                // A move beyond 300 px sideways or 120 px vertically dismisses the panel; for
                // example, a down at (100, 50) and an up at (450, 60) moves 350 px sideways and
                // dismisses.
                if (Math.abs(downX - touchDownX) > 300 || Math.abs(downY - touchDownY) > 120) {
                    Logger2.d(TAG,"onTouch() dismiss");
                    HeadsUpSwitchController.getInstance().dismissHeadsUp();
                } else {
                    // For short moves, subtracts backCard's on-screen position from the event
                    // coordinates and clicks only if the result lies within backCard's width and
                    // height.
                    int[] location = new int[2];
                    backCard.getLocationOnScreen(location);

                    float screenX = downX - location[0];
                    float screenY = downY - location[1];
                    if (screenX >= 0 && screenX <= backCard.getWidth()) {
                        if (screenY >= 0 && screenY <= backCard.getHeight()) {
                            performClick();
                        }
                    }
                }
                touchDownX = touchDownY = 0;
                break;
            }
        }
        return true;
    }

    public void onCardPicked(BaseCardItem cardItem, boolean fromPolling) {
        // Unsupported entrance cards are dropped before anything else; a null card fails
        // instanceof here and returns on the next check.
        if (cardItem instanceof EntranceCardItem && !EntranceCardUtil.isEntranceCardSupported()) {
            Logger2.i(TAG, "onCardPicked, skip, not support");
            return;
        }
        if (cardItem == null) {
            return;
        }
        // A pick that arrives before attachment is stored in pendingCard instead of animating a
        // view that is not yet in a window.
        if (!isAttachedToWindow()) {
            Logger2.w(TAG, "onCardPicked() not attached to window");
            pendingCard = cardItem;
            return;
        }
        Logger2.w(TAG, "onCardPicked() cardItem: " + cardItem.getCardName() + " - " + (currentCard != null ? currentCard.getCardName() : "null"));
        // Objects.equals makes two null icon URLs count as the same icon.
        boolean isSameIcon = currentCard != null && Objects.equals(currentCard.smallIconUrl(), cardItem.smallIconUrl());
        // currentCard is updated even when the checks below skip the animation, so later calls
        // compare against the newest card.
        currentCard = cardItem;
        // No flip when the icon is unchanged or backCard is already showing, so repeated picks do
        // not restart the animation.
        if (isSameIcon || backCard.getVisibility() == View.VISIBLE) {
            Logger2.w(TAG, "onCardPicked() same, ignore >> mCardGroup Visibility=" + (backCard.getVisibility() == View.VISIBLE));
            return;
        }

        bindCardIcons(currentCard);

        if (currentCard instanceof EntranceCardItem) {
            entranceIcon.setImageResource(R.drawable.ic_effect_entrance);
            entranceNameText.setText(currentCard.getCardName());
            entranceIcon.setVisibility(View.VISIBLE);
            entranceNameText.setVisibility(View.VISIBLE);
        } else {
            entranceIcon.setVisibility(View.GONE);
            entranceNameText.setVisibility(View.GONE);
        }

        Logger2.d(TAG, "onCardPicked() wait 200s startPickedCardAnim: ");
        // The flip starts 200 ms later on the view's own message queue.
        postDelayed(() -> runPickedCardAnim(), 200);
    }

    public void showConsumeView(BaseCardItem cardItem, String title, String subtitle) {
        Logger2.d(TAG, "showConsumeView()");
        // Records the card shown for consumption so later picks compare against it.
        currentCard = cardItem;

        titleText.setText(MeizuPayApp.formatString(R.string.smart_card_switch_sub_title, title));
        subtitleText.setText(MeizuPayApp.formatString(R.string.smart_card_switch_sub_sub_title, subtitle));

        bindCardIcons(cardItem);

        // startConsumeAnim itself waits for any running flip, so this delay only spaces the
        // consume step after the bind.
        handler.postDelayed(this::startConsumeAnim, 200);
    }

    /**
     * Reveals the consume view, plays its PAG animation, grows the blur radius from 2 to 100 over
     * 333 ms and fades in the texts from 30 dp above after a 200 ms delay.
     */
    public final void startConsumeReveal() {
        consumeView.setVisibility(VISIBLE);

        consumePagView.getPagView().play();

        ValueAnimator anim = ValueAnimator.ofInt(BLUR_RADIUS_RESET, BLUR_RADIUS);
        anim.setDuration(333).setInterpolator(consumeInterpolator);
        anim.addUpdateListener(this::onBlurAnimUpdate);
        anim.start();

        titleText.setAlpha(0);
        subtitleText.setAlpha(0);
        // Both texts start 30 dp higher and transparent so they slide down into place; the
        // subtitle stops at half opacity and the title at full.
        subtitleText.setTranslationY(-DensityUtils.dp2px(30));
        titleText.setTranslationY(-DensityUtils.dp2px(30));
        subtitleText.animate().alpha(0.5f).translationY(0).setInterpolator(fadeInterpolator).setDuration(350).setStartDelay(200).start();
        ViewPropertyAnimator titleAnim = titleText.animate().alpha(1).translationY(0).setInterpolator(fadeInterpolator).setDuration(350).setStartDelay(200);
        titleAnim.start();
        // Once the title settles, the root tilt is zeroed so no swing angle remains on the consume
        // view.
        titleAnim.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rootGroup.setRotationY(0);
                rootGroup.setRotationX(0);
            }
        });
    }

    /**
     * One swing of the polling wobble: the sign of the current rotationX picks the direction, so
     * after the entry tilt of (2, 6) the first swing goes from (2, 6) to (-2, -6) and the next
     * swing reverses.
     */
    public final Runnable pollingRunnable = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator rotationXAnim;
            ObjectAnimator rotationYAnim;
            if (rootGroup.getRotationX() > 0) {
                rotationXAnim = ObjectAnimator.ofFloat(rootGroup, "rotationX", 2f, -2f);
                rotationYAnim = ObjectAnimator.ofFloat(rootGroup, "rotationY", 6f, -6f);
            } else {
                rotationXAnim = ObjectAnimator.ofFloat(rootGroup, "rotationX", -2f, 2f);
                rotationYAnim = ObjectAnimator.ofFloat(rootGroup, "rotationY", -6f, 6f);
            }
            // Both axes share the 533 ms duration so the tilt moves as one motion.
            rotationYAnim.setDuration(533).setInterpolator(pollingInterpolator);
            rotationXAnim.setDuration(533).setInterpolator(pollingInterpolator);
            // Cancels the previous swing before replacing it so two swing sets never drive the
            // root at once.
            if (pollingAnim != null) {
                pollingAnim.cancel();
            }
            pollingAnim = new AnimatorSet();
            pollingAnim.playTogether(rotationXAnim, rotationYAnim);
            pollingAnim.start();

            pollingAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // While polling stays true, queues the next swing 1066 ms (2 × 533) later,
                    // removing any queued copy first so only one is pending.
                    if (polling) {
                        rootGroup.removeCallbacks(pollingRunnable);
                        rootGroup.postDelayed(pollingRunnable, 2 * 533);
                    }
                }
            });
        }
    };

    /**
     * Starts the consume stage only when no flip is running; otherwise it clears pickFinished and
     * checks again every 700 ms until pickAnim stops.
     */
    public void startConsumeAnim() {
        if (pickAnim != null)
            Logger2.i(TAG, "startConsumeAnim: mPickedAnim => " + pickAnim.isStarted() + ", " + pickAnim.isRunning() + ", " + pickFinished);
        if ((pickFinished || pickAnim == null || !pickAnim.isRunning())) {
            Logger2.w(TAG, "startConsumeAnim");
            checkAndShowRoot();
            // Stops the swing and zeroes the tilt so the consume view starts flat.
            rootGroup.removeCallbacks(pollingRunnable);
            if (pollingAnim != null) {
                pollingAnim.cancel();
            }
            rootGroup.setRotationY(0);
            rootGroup.setRotationX(0);
            polling = false;

            // The polling group and consume PAG view become visible while the consume view and
            // both cards stay hidden until startConsumeReveal.
            pollingView.setVisibility(VISIBLE);

            consumeView.setVisibility(INVISIBLE);
            backCard.setVisibility(INVISIBLE);
            frontCard.setVisibility(INVISIBLE);
            shadowView.setVisibility(INVISIBLE);
            consumePagView.setVisibility(VISIBLE);

            // With no flip ever run, the reveal waits 1500 ms; after a flip it starts right away.
            handler.postDelayed(this::startConsumeReveal, pickAnim == null ? 1500 : 0);
        } else {
            Logger2.w(TAG, "startConsumeAnim: wait pick anim end");
            pickFinished = false;
            postDelayed(this::startConsumeAnim, 700);
        }
    }

    /**
     * Feeds each animated integer radius into applyBlur on blurImage.
     */
    public final void onBlurAnimUpdate(ValueAnimator anim) {
        int value = (int) anim.getAnimatedValue();
        applyBlur(blurImage, value);
    }

    public final void runPickedCardAnim() {
        startPickedCardAnim();
    }

    /**
     * Scales the root to 0.3 at a negative offset, then checkAndShowRoot springs it down to offset
     * 0 and scale 1 while the root tilts to (2, 6) over 533 ms, the start point of the polling
     * swing.
     */
    public void startEnterAnim() {
        Logger2.i(TAG, "startEnterAnim");
        rootGroup.setTranslationY(-MeizuPayApp.getDimen(R.dimen.smart_card_show_top));
        rootGroup.setScaleX(0.3f);
        rootGroup.setScaleY(0.3f);

        checkAndShowRoot();

        pollingView.setVisibility(INVISIBLE);

        frontCard.setVisibility(VISIBLE);
        backCard.setVisibility(INVISIBLE);

        // Entry starts in polling mode, so a later pick takes the animated flip branch.
        polling = true;
        frontCard.setRotationX(0);
        frontCard.setRotationY(0);


        backCard.setRotationX(0);
        backCard.setRotationY(0);

        rootGroup.setCameraDistance(cameraDistance);
        enterPagView.getPagView().play();

        // The entry tilt ends at positive rotationX, which makes the first pollingRunnable swing
        // go toward negative angles.
        ObjectAnimator rotationXAnim = ObjectAnimator.ofFloat(rootGroup, "rotationX", 0, 2);
        ObjectAnimator rotationYAnim = ObjectAnimator.ofFloat(rootGroup, "rotationY", 0, 6);

        rotationXAnim.setInterpolator(enterInterpolator);
        rotationYAnim.setInterpolator(enterInterpolator);
        AnimatorSet openAnim = new AnimatorSet();
        openAnim.playTogether(rotationXAnim, rotationYAnim);

        openAnim.setDuration(533).start();

        startPollingAnim();
    }

    /**
     * Clears polling so no further swing is queued, then shrinks the root to 0.3 and moves it up
     * by its own height, both over 350 ms.
     */
    public void startExitAnim() {
        Logger2.w(TAG, "startExitAnim");
        polling = false;
        rootGroup.animate()
                .scaleY(0.3f)
                .scaleX(0.3f)
                .setInterpolator(scaleDownInterpolator)
                .setDuration(350)
                .start();

        rootGroup.animate()
                .translationY(-getHeight())
                .setInterpolator(exitInterpolator)
                .setDuration(350)
                .start();
    }

    /**
     * Flips from frontCard to backCard when the panel is resting and polling; otherwise it
     * switches straight to backCard with no animation.
     */
    public void startPickedCardAnim() {
        Logger2.i(TAG, "startPickedCardAnim");

        checkAndShowRoot();

        pollingView.setVisibility(INVISIBLE);
        consumePagView.setVisibility(INVISIBLE);
        // Stops the idle swing first so it cannot fight the flip rotations.
        rootGroup.removeCallbacks(pollingRunnable);
        if (pollingAnim != null) {
            pollingAnim.cancel();
        }

        // checkAndShowRoot only starts a spring, so a panel still sliding in from its negative
        // offset, or one not polling, skips the flip.
        if (getTranslationY() < 0 || !polling) {
            Logger2.w(TAG, "startPickedCardAnim not from polling skip anim");
            shadowView.setAlpha(0);
            frontCard.setVisibility(GONE);
            backCard.setVisibility(VISIBLE);

            rootGroup.setRotationY(0);
            rootGroup.setRotationX(0);
            clearBlur(blurImage);

        } else {
            polling = false;

            frontCard.setCameraDistance(cameraDistance);
            backCard.setCameraDistance(cameraDistance);

            rootGroup.animate().rotationY(0f).rotationX(0f).start();

            // Timeline: the front card turns to (5, 85) in 300 ms; then the back card turns from
            // 85 to 6 in 517 ms and from 6 to 0 over the next 733 ms, with X from 5 to 0 over that
            // same later span, while the shadow fades from 0.75 to 0 in the first 517 ms, about
            // 1550 ms in all.
            ObjectAnimator frontFlipXAnim = ObjectAnimator.ofFloat(frontCard, "rotationX", 0, 5);
            ObjectAnimator frontFlipYAnim = ObjectAnimator.ofFloat(frontCard, "rotationY", 0, 85);

            ObjectAnimator backFlipXAnim = ObjectAnimator.ofFloat(backCard, "rotationX", 5, 0);

            ObjectAnimator backFlipYAnim = ObjectAnimator.ofFloat(backCard, "rotationY", 85, 6);
            ObjectAnimator backFlipYSecondAnim = ObjectAnimator.ofFloat(backCard, "rotationY", 6, 0);

            ObjectAnimator shadowFadeAnim = ObjectAnimator.ofFloat(shadowView, "alpha", 0.75f, 0.0f);

            backFlipXAnim.setInterpolator(frontFlipInterpolator);
            backFlipYAnim.setInterpolator(backFlipInterpolator);
            backFlipYSecondAnim.setInterpolator(backFlipLateInterpolator);
            shadowFadeAnim.setDuration(517).setInterpolator(shadowFadeInterpolator);

            frontFlipXAnim.setDuration(300).setInterpolator(pickInterpolator);
            frontFlipYAnim.setDuration(300).setInterpolator(pickInterpolator);

            backFlipYAnim.setDuration(517);
            backFlipYSecondAnim.setDuration(733).setStartDelay(517);
            backFlipXAnim.setDuration(733).setStartDelay(517);

            // When the front flip ends, the cards swap visibility and the blur is cleared, so
            // backCard shows from the edge-on angle onward.
            AnimatorListenerAdapter animListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    frontCard.setVisibility(INVISIBLE);
                    backCard.setVisibility(VISIBLE);
                    clearBlur(blurImage);
                }
            };

            frontFlipYAnim.addListener(animListener);

            pickFinished = false;
            AnimatorSet frontPick = new AnimatorSet();
            frontPick.playTogether(frontFlipXAnim, frontFlipYAnim);

            AnimatorSet backPick = new AnimatorSet();
            backPick.playTogether(backFlipXAnim, backFlipYAnim, backFlipYSecondAnim, shadowFadeAnim);

            pickAnim = new AnimatorSet();
            // The back card's part runs only after the front card's part ends.
            pickAnim.play(frontPick).before(backPick);

            pickAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    pickFinished = true;
                    Logger2.d(TAG, "onAnimationEnd: startPickedCardAnim");
                }
            });

            pickAnim.start();
        }
    }

    /**
     * Marks polling and queues the first swing 1000 ms later, after the 533 ms entry tilt has
     * ended.
     */
    public void startPollingAnim() {
        Logger2.i(TAG, "startPollingAnim");

        checkAndShowRoot();

        polling = true;
        rootGroup.postDelayed(pollingRunnable, 1000);
    }

    /**
     * RenderEffect blur exists only on API 31 and later, so on older systems this does nothing;
     * MIRROR tiling fills the blurred edges from the image itself.
     */
    public static void applyBlur(View target, int radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RenderEffect renderEffect = RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.MIRROR);
            target.setRenderEffect(renderEffect);
        }
    }

    public static void clearBlur(View target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            target.setRenderEffect(null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        Logger2.d(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
        HeadsUpSwitchController.getInstance().setShowing(true);
        if (pendingCard != null) {
            // Replays a pick that arrived while detached, then drops it so it runs once.
            onCardPicked(pendingCard, polling);
            pendingCard = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        Logger2.d(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Reports that the panel is hidden, matching the setShowing(true) call made on attach.
        HeadsUpSwitchController.getInstance().setShowing(false);
    }

    /**
     * True only when the view and all its ancestors are visible and the polling group is visible.
     */
    public boolean isCardVisible() {
        return isShown() && pollingView.getVisibility() == VISIBLE;
    }

    public void dismiss(WindowManager windowManager) {
        Logger2.d(TAG, "dismiss");

        AnimationSet exitAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.smart_card_heads_up_exit);
        exitAnim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (isAttachedToWindow()) {
                    windowManager.removeView(HeadsUpSmartCardSwitchingView.this);
                }
            }
        });
        // The exit animation lasts 350 ms, and removal follows at 400 ms so the view leaves after
        // it has moved out.
        startExitAnim();
        postDelayed(() -> removeSelf(windowManager), 400);
    }

    public final void removeSelf(WindowManager windowManager) {
        Logger2.d(TAG, "removeView");

        // Removes only while attached, so a second dismiss or an early detach does not call
        // removeView on a view the window no longer holds.
        if (isAttachedToWindow()) {
            if (rootGroup != null) {
                rootGroup.setVisibility(GONE);
            }
            windowManager.removeView(this);
        }
    }

    public final void setInitialOffset() {
        // Offset is the show-top dimension plus 100 dp above the resting position.
        setTranslationY(-MeizuPayApp.getDimen(R.dimen.smart_card_show_top) - DensityUtils.dp2px(MeizuPayApp.getAppContext(), 100));
    }

    /**
     * Forces the root visible and opaque, and if it is offset it springs translation to 0 and
     * scale to 1; scale is only sprung when translation is off zero.
     */
    public final void checkAndShowRoot() {
        Logger2.i(TAG, "checkAndShowRoot : " + rootGroup.getTranslationY());
        if (rootGroup.getVisibility() != VISIBLE)
            rootGroup.setVisibility(VISIBLE);
        if (rootGroup.getAlpha() != 1)
            rootGroup.setAlpha(1f);

        if (rootGroup.getTranslationY() != 0f) {
            // The translation spring is stiffer and less damped than the scale springs, so
            // position settles before size.
            SpringAnimation translateYSpring = new SpringAnimation(rootGroup, DynamicAnimation.TRANSLATION_Y).setSpring(new SpringForce(0f).setStiffness(220f).setDampingRatio(0.8f));
            SpringAnimation scaleXSpring = new SpringAnimation(rootGroup, DynamicAnimation.SCALE_X).setSpring(new SpringForce(1f).setStiffness(150f).setDampingRatio(0.85f));
            SpringAnimation scaleYSpring = new SpringAnimation(rootGroup, DynamicAnimation.SCALE_Y).setSpring(new SpringForce(1f).setStiffness(150f).setDampingRatio(0.85f));
            translateYSpring.start();
            scaleXSpring.start();
            scaleYSpring.start();
        }
    }

    public final boolean isNightMode() {
        return uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES;
    }

    @Override
    public void onClick(View v) {
    }

    public RequestOptions payloadOptions = null;

    /**
     * Builds the rounded-corner options with a default placeholder once, then reuses the cached
     * value.
     */
    private RequestOptions getPayload() {
        if (payloadOptions == null) {
            payloadOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils2.getDimenPx(com.elterix.net.R.dimen.fd_sys_radius_corner_smooth_mini)));
            payloadOptions = payloadOptions
                    .placeholder(R.drawable.ic_tsm_card_default);
        }
        return payloadOptions;
    }

    /**
     * Car keys that support 3C or are net keys get brand artwork and return early; all other cards
     * load their small icon into both brandBgImage and blurImage.
     */
    public final void bindCardIcons(BaseCardItem cardItem) {
        if (imageLoader == null) {
            imageLoader = MeizuPayApp.getRequestManager();
        }

        if (cardItem instanceof CarKeyItem) {
            CarKeyItem carKeyItem = (CarKeyItem) cardItem;
            if (carKeyItem.supports3C() || carKeyItem.isNet()) {
                brandBgImage.setVisibility(VISIBLE);
                brandGroup.setVisibility(VISIBLE);

                // This brand shows a single fixed background image and hides the brand group.
                if (CarKeyUtils.isLotusBrand(carKeyItem.getBrandId())) {
                    brandBgImage.setVisibility(VISIBLE);
                    brandGroup.setVisibility(GONE);
                    brandBgImage.setImageResource(R.drawable.pic_effect_lotus_logo_blue);
                    brandBgImage.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    brandBgImage.setImageResource(R.drawable.pic_effect_mzlogo_blue);
                    ViewGroup.LayoutParams logoLayoutParams = brandLogo.getLayoutParams();
                    // The brand logo height is set to 30 dp when needsLargeLogo is true, otherwise
                    // 15 dp.
                    logoLayoutParams.height = DensityUtil.dip2px(MeizuPayApp.getAppContext(), CarKeyBrandChecker.needsLargeLogo(carKeyItem.getBrandId()) ? 30 : 15);
                    brandLogo.setLayoutParams(logoLayoutParams);
                    imageLoader.asBitmap()
                            .load(CarKeyUtils.getCarImageUrl(carKeyItem.getBrandId(), carKeyItem.getCarModel(), carKeyItem.getVehicleColor()))
                            .into(carImage);
                    imageLoader.asBitmap().load(CarKeyUtils.getBrandLogoUrl(carKeyItem.getBrandId())).into(brandLogo);
                }

                return;
            }
        }

        // The same icon is loaded into blurImage so the consume blur has something to blur.
        BaseCardItem.loadIcon(imageLoader, cardItem.smallIconUrl()).apply(getPayload()).into(brandBgImage);
        BaseCardItem.loadIcon(imageLoader, cardItem.smallIconUrl()).apply(getPayload()).into(blurImage);
    }
}
