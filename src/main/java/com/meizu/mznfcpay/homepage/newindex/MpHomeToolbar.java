/*
 * Custom toolbar for the home card screen that switches between two icon layouts, driven by status
 * and top-card LiveData from CardListState. The swipe layout shows the swipe-menu container and
 * the more icon, while the home layout shows the card icon and an optional back menu icon. The
 * view is its own LifecycleOwner: attach, window visibility and detach move its registry, so the
 * observers registered in onFinishInflate only receive updates while the window is shown. Clicks
 * on the header views and on the popup items all reach one OnItemClickListener. The eID check is
 * cached in mCachedIsInEid and recomputed after status or card changes clear it.
 */
package com.meizu.mznfcpay.homepage.newindex;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.cardlist.CardListInitParams;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.homepage.HomeActivity;
import com.meizu.mznfcpay.homepage.view.IconWithBadgeView;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.smartcard.SmartCardManager;
import com.meizu.mznfcpay.util.FlymeEnviroment;
import com.meizu.mznfcpay.util.ViewEffects;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.widget.reddot.RedDotManager;
import com.meizu.nfcpay.cardaid.CardAids;

import flyme.support.v7.util.DensityUtils;
import flyme.support.v7.view.menu.MenuBuilder;
import flyme.support.v7.widget.ActionMenuPresenter;
import flyme.support.v7.widget.Toolbar;

import java.util.Objects;
import java.util.function.Consumer;

import org.libpag.R;

import swipe.SwipeCardFragment;

import log.Logger2;

import com.meizu.mznfcpay.db.CardStore;

import screen.BarUtils;

import com.meizu.mznfcpay.eid.utils.EIDHelper;

public class MpHomeToolbar extends Toolbar implements LifecycleOwner {
    private static final String TAG = "MpHomeToolbar";
    /**
     * Read in onFinishInflate and showHomePageMenuNoAnim to decide whether homeMenuIcon shows in
     * the home layout; while false, that icon stays hidden.
     */
    public boolean showBackIcon = false;
    /**
     * Static, so all toolbars share it and it holds only the most recently shown popup; the popup
     * item handlers and onTargetCardChanged dismiss through this field.
     */
    public static PopupWindow popupWindow;

    public TextView titleView;
    public ViewGroup contentGroup;
    public View leftContainer;

    public IconWithBadgeView cardIcon;
    public IconWithBadgeView leftIcon;
    public IconWithBadgeView moreIcon;
    public IconWithBadgeView homeMenuIcon;
    public View leftActionView;
    public View overflowView;
    public View rightActionView;
    public View pageMenuView;
    public View swipeMenuContainer;

    /**
     * Set to true when an eID card becomes the top card; nothing here sets it back to false, so
     * after the first eID card every later idle card change clears the eID cache.
     */
    public boolean mLastCardIsEid;
    // if value is null, need reset
    public Boolean mCachedIsInEid;
    public void setScrollProgress(float progress){

    }

    /**
     * Updates only the card icon badge, and only when the user is logged in and smart cards are
     * supported; otherwise the badge keeps its previous state. Registered under red-dot key 2
     * while the toolbar is attached.
     */
    public final  RedDotManager.RedDotListener redDotListener = new RedDotManager.RedDotListener() {
        @Override
        public void onRedDotChanged(boolean visible) {
            if (AccountUtils.isLoggedIn() && SmartCardManager.isSmartCardSupported()) {
                cardIcon.setBadgeVisibility(visible);
            }
        }
    };

    public MpHomeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The registry starts in INITIALIZED; attach, window visibility and detach advance it,
        // which decides when the LiveData observers added in onFinishInflate are active.
        lifecycleRegistry = new LifecycleRegistry(this);

    }

    private void updateTitle() {
        String appName = MeizuPayApp.getResString(R.string.app_name);
        titleView.setText(appName);
    }

    /**
     * Unwraps at most one ContextWrapper layer to find the hosting Activity, and returns null if
     * neither the context nor its direct base is an Activity.
     */
    private Activity getActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }


        Context baseContext = ((ContextWrapper) context).getBaseContext();

        if (baseContext instanceof Activity) {
            return (Activity) baseContext;
        }
        return null;
    }

    public final LifecycleRegistry lifecycleRegistry;

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Returns the cached answer when present. Otherwise it asks the HomeActivity's swipe fragment
     * whether its current params use work mode 5, and caches false when the activity, fragment or
     * params are missing. A cached false stays until status 100 or a card change clears the field.
     */
    public final boolean isInEid() {
        if (mCachedIsInEid != null) {
            return mCachedIsInEid;
        }
        boolean isInEid = false;
        if (getActivity() instanceof HomeActivity) {
            SwipeCardFragment fragment = ((HomeActivity) getActivity()).getSwipeCardFragment();
            if (fragment != null && fragment.getCurrentParams() != null) {
                CardListInitParams params = fragment.getCurrentParams();
                Logger2.debug(TAG, "isInEid: params=" + params);
                isInEid = params.workMode == 5;
            }
        }
        mCachedIsInEid = isInEid;
        return isInEid;
    }

    /**
     * 当前位置有可用的卡片
     */
    public boolean hasAvailableCard(){
        boolean hasCards = !CollectionUtils.isEmpty(CardStore.getCardsByTypes(51));
        if(!hasCards && isInEid()){ //eid 无卡 不展示更多功能下面的功能
            return false;
        }
        // Outside eID, or in eID with type-51 cards present, the answer depends only on whether
        // CardListState has a current card.
        return CardListState.getInstance().getCurrentCard() != null;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // API 30 and later read the status bar height from the insets; older versions fall back to
        // BarUtils.
        int statusBarsHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            statusBarsHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;
        } else {
            statusBarsHeight = BarUtils.getStatusBarHeight(getContext());
        }
        int actionBarHeight = BarUtils.getActionBarHeight(getContext());
        CardListState.log(TAG, "onApplyWindowInsets:  statusBars " + statusBarsHeight + " actionbar " + actionBarHeight);

        // The top padding moves content below the status bar, and the height grows by the same
        // amount so the action bar area keeps its full size. For example, a status bar of 80 px
        // and an action bar of 150 px give top padding 80 and height 230. The parent must supply
        // MarginLayoutParams for the cast to succeed.
        setPadding(getPaddingLeft(), statusBarsHeight, getPaddingRight(), getPaddingBottom());

        CardListState.log(TAG, "onApplyWindowInsets:  padding " + getPaddingLeft() + ", " + getPaddingTop() + ", " + getPaddingRight() + ", " + getPaddingBottom());
        MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
        layoutParams.height =  actionBarHeight + statusBarsHeight;
        setLayoutParams(layoutParams);
        return super.onApplyWindowInsets(insets);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // CREATED lets LiveData accept observers but keeps them inactive until the window becomes
        // visible.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        Logger2.debug(TAG, "onAttachedToWindow #" + hashCode());
        RedDotManager.getInstance().addListener(2, redDotListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // DESTROYED makes LiveData remove every observer registered with this owner.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        Logger2.debug(TAG, "onDetachedFromWindow #" + hashCode());
        RedDotManager.getInstance().removeListener(2, redDotListener);
    }

    public int titleTextSize;

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setClipChildren(false);
        titleView = findViewById(R.id.header_name_title);
        contentGroup = findViewById(R.id.header_name_group);
        leftContainer = findViewById(R.id.header_home_and_more);
        homeMenuIcon = findViewById(R.id.header_pages_menu);
        leftIcon = findViewById(R.id.header_left_icon);
        cardIcon = findViewById(R.id.header_card_icon);
        moreIcon = findViewById(R.id.header_moreicon);
        leftActionView = findViewById(R.id.header_item_left);
        overflowView = findViewById(R.id.header_item_overflow);
        rightActionView = findViewById(R.id.header_item_right);
        pageMenuView = findViewById(R.id.header_pages_menu_background);
        swipeMenuContainer = findViewById(R.id.header_pages_illusivelyMore);
        ViewEffects.apply(homeMenuIcon);
        ViewEffects.apply(leftIcon);
        ViewEffects.apply(cardIcon);
        ViewEffects.apply(moreIcon);
        // Each header view routes through onToolbarItemClick; moreIcon instead gets its own
        // listener below that opens the popup.
        setOnClick(titleView);
        setOnClick(contentGroup);
        setOnClick(leftContainer);
        setOnClick(homeMenuIcon);
        setOnClick(leftIcon);
        setOnClick(cardIcon);

        setOnClick(pageMenuView);
        setOnClick(swipeMenuContainer);
        setOnClick(leftActionView);
        setOnClick(overflowView);
        setOnClick(rightActionView);

        // A font scale above 1.4 switches to the alternate title size dimen; the value is in
        // pixels, hence COMPLEX_UNIT_PX.
        if (getResources().getConfiguration().fontScale > 1.4f) {
            titleTextSize = DensityUtils2.getDimenPx(R.dimen.miuix_appcompat_action_bar_title_text_size_2);
        } else {
            titleTextSize = DensityUtils2.getDimenPx(R.dimen.miuix_appcompat_action_bar_title_text_size);
        }

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        moreIcon.setOnClickListener(v -> onMoreIconClick(v));

        MenuBuilder menu = new MenuBuilder(getContext());
        setMenu(menu, new ActionMenuPresenter(getContext()));
        // Side padding is zeroed while top and bottom are kept; onApplyWindowInsets later replaces
        // the top padding.
        setPadding(0, getPaddingTop(), 0, getPaddingBottom());

        updateTitle();
        Logger2.info(TAG, "isBackgroundValid: " + CardListState.getInstance().isBackgroundValid());
        leftContainer.setVisibility(View.VISIBLE);

        leftIcon.setVisibility(VISIBLE);
        // The initial layout follows the two show methods. A valid background starts in the swipe
        // layout with moreIcon visible without checking shouldShowMoreIcon. Otherwise the home
        // layout is used, where homeMenuIcon and moreIcon keep their inflated visibility unless
        // showBackIcon is true.
        if (CardListState.getInstance().isBackgroundValid()) {
            swipeMenuContainer.setVisibility(VISIBLE);
            homeMenuIcon.setVisibility(GONE);
            cardIcon.setVisibility(GONE);
            moreIcon.setVisibility(VISIBLE);
        } else {
            pageMenuView.setVisibility(GONE);
            swipeMenuContainer.setVisibility(GONE);
            cardIcon.setVisibility(VISIBLE);
            if (showBackIcon) {
                homeMenuIcon.setVisibility(VISIBLE);
            }
        }
        if (AccountUtils.isLoggedIn() && SmartCardManager.isSmartCardSupported()) {
            boolean redDotVisible = RedDotManager.isShowing(2);
            cardIcon.setBadgeVisibility(redDotVisible);
        }
        // The observer receives the stack's top card, or null when the stack itself is null.
        CardListState.getInstance().getTopCardLiveData().observe(this, stack -> onTargetCardChanged(stack == null ? null : stack.getTopCard()));
        CardListState.getInstance().getStatusLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer type) {
                // Statuses 103 and 200 switch to the swipe layout and 202 to the home layout.
                // Status 100 first clears the eID cache, then goes to the home layout only when
                // the background is invalid or pageMenuView is visible. Other values change
                // nothing.
                if (type == 103) {
                    showSwipePageMenuNoAnim();
                } else if (type == 202) {
                    showHomePageMenuNoAnim();
                } else if (type == 100) {
                    mCachedIsInEid = null;
                    if (!CardListState.getInstance().isBackgroundValid() || pageMenuView.getVisibility() == VISIBLE) {
                        showHomePageMenuNoAnim();
                    }
                } else if (type == 200) {
                    showSwipePageMenuNoAnim();
                }
            }
        });
    }

    /**
     * Cancels any pending refreshRunnable first so a delayed updateIconVisibility cannot overwrite
     * this layout. homeMenuIcon is hidden by alpha 0 rather than by visibility, and
     * onToolbarItemClick ignores views with alpha 0, so it stops taking clicks.
     */
    public final void showSwipePageMenuNoAnim() {
        Logger2.info(TAG, "showSwipePageMenuNoAnim");
        removeCallbacks(refreshRunnable);
        leftContainer.setVisibility(View.VISIBLE);
        leftIcon.setVisibility(isInEid() ? INVISIBLE : VISIBLE);
        pageMenuView.setVisibility(GONE);
        swipeMenuContainer.setVisibility(VISIBLE);
        swipeMenuContainer.setAlpha(1f);
        homeMenuIcon.setAlpha(0);
        cardIcon.setVisibility(GONE);
        if (shouldShowMoreIcon()) {
            moreIcon.setVisibility(VISIBLE);
            moreIcon.setAlpha(1f);
        } else {
            moreIcon.setVisibility(GONE);
        }
    }

    /**
     * Mirror of the swipe layout: swipeMenuContainer is faded to alpha 0 but left VISIBLE, and the
     * alpha check in onToolbarItemClick keeps it from dispatching clicks.
     */
    public final void showHomePageMenuNoAnim() {
        removeCallbacks(refreshRunnable);
        Logger2.info(TAG, "showHomePageMenuNoAnim");
        leftContainer.setVisibility(View.VISIBLE);
        leftIcon.setVisibility(VISIBLE);
        pageMenuView.setVisibility(GONE);
        homeMenuIcon.setVisibility(showBackIcon ? VISIBLE : GONE);
        homeMenuIcon.setAlpha(1f);
        swipeMenuContainer.setAlpha(0f);
        moreIcon.setVisibility(GONE);
        cardIcon.setVisibility(VISIBLE);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Logger2.debug(TAG, "onWindowVisibilityChanged:" + (visibility == VISIBLE ? "VISIBLE" : "unVISIBLE") + " #" + hashCode());
        // VISIBLE drives START then RESUME, and GONE or INVISIBLE drive PAUSE then STOP, so the
        // LiveData observers run only while the toolbar's window is showing.
        if (visibility == View.VISIBLE) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        } else if (visibility == GONE || visibility == INVISIBLE) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }

    }

    /**
     * 判断能否显示 添加nfc卡的选项
     */
    public boolean canShowNfcMenu(){
        return DeviceUtils.isNfcSupported(getContext()) &&  // 支持nfc
                EIDHelper.isEidEnabled() && // 支持eid
                !isInEid(); // 不在eid
    }

    /**
     * 计算更多图标是否显示
     */
    public boolean shouldShowMoreIcon(){
       // True when at least one popup item would be shown, matching the two flags that
       // onMoreIconClick passes to showPopupWindow.
       return hasAvailableCard() || canShowNfcMenu();
    }

    /**
     * Posted with a 200 ms delay from onTargetCardChanged and removed by both show methods.
     */
    public final Runnable refreshRunnable = this::updateIconVisibility;

    /**
     * Recomputes both icons from the current eID and card state; in eID, leftIcon becomes
     * INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    public final void updateIconVisibility() {
        moreIcon.setVisibility(shouldShowMoreIcon()? VISIBLE: GONE);
        leftIcon.setVisibility(isInEid() ? INVISIBLE : VISIBLE);
    }

    private void setOnClick(View view) {
        view.setOnClickListener(v -> onToolbarItemClick(v));
    }

    /**
     * Logs the anchor and forwards the tapped popup item, not the anchor, to the listener; with no
     * listener the tap is only logged.
     */
    public final void dispatchPopupClick(View anchorView, View popupItemView) {
        CardListState.log(TAG, "onClick Popup: " + anchorView.getContentDescription());
        if(itemClickListener != null){
            itemClickListener.onItemClick(popupItemView);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public final void onMoreIconClick(View view) {
        // Both flags are evaluated at click time, so the popup reflects the current eID and card
        // state.
        showPopupWindow(getContext(), MpHomeToolbar.this, canShowNfcMenu(), hasAvailableCard(),(v) -> dispatchPopupClick(view, v));
    }

    public final void onTargetCardChanged(BaseCardItem item) {
        CardListState.log(TAG, "onChanged: TargetCard=" + (item == null ? "null" : item.toShortStr()));
        // Any card change first dismisses an open popup, so a popup built for the previous card
        // state does not stay open.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Icons refresh only when the list is idle or the status is 101. An eID top card, or any
        // card after an eID card was seen, clears the cached eID flag, and on Flyme the icons are
        // refreshed 200 ms later.
        if (CardListState.getInstance().isIdle() || CardListState.getInstance().getStatus() == 101) {
            Logger2.info(TAG, "onChanged: set icon mLastCardIsEid =" + mLastCardIsEid + " " + ((item != null) ? item.toShortStr() : "null"));
            if (item != null && Objects.equals(item.getCardAid(), CardAids.EID_AID)) {
                mLastCardIsEid = true;
                mCachedIsInEid = null;
            } else if (mLastCardIsEid) {
                mCachedIsInEid = null;
            }
            if (FlymeEnviroment.isFlyme()) {
                postDelayed(refreshRunnable, 200);
            }
        }
    }

    public final void onToolbarItemClick(View view) {
        CardListState.log(TAG, "onClick: " + view.getContentDescription());
        // Dispatches only for views that are VISIBLE and not fully transparent, which filters out
        // the elements the show methods hide by alpha.
        if (itemClickListener != null && view.getVisibility() == VISIBLE && view.getAlpha() != 0) {
            itemClickListener.onItemClick(view);
        }
    }

    /**
     * @param needNfcItem  是否需要添加nfc卡选项
     * @param needPayCardItem 是否需要必选功能
     */
    public static void showPopupWindow(Context context, View anchor,
                                       boolean needNfcItem,boolean needPayCardItem,
                                       Consumer<View> onItemClick) {
        // 获取popup的布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.mp_toolbar_popup_menu_layout, null);

        // 创建PopupWindow对象
        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // 获取popup中的TextView并设置点击事件监听器
        TextView menuItem1 = popupView.findViewById(R.id.menu_item1);
        TextView menuItem2 = popupView.findViewById(R.id.menu_item2);
        // Each item shows only when its flag is true.
        menuItem1.setVisibility(needNfcItem ? VISIBLE:GONE);
        menuItem2.setVisibility(needPayCardItem ? VISIBLE:GONE);
        menuItem1.setOnClickListener(v -> onFirstPopupItemClick(onItemClick, v));
        menuItem2.setOnClickListener(v -> onSecondPopupItemClick(onItemClick, v));

        // 测量PopupWindow的宽度
        popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int measuredWidth = popupWindow.getContentView().getMeasuredWidth();
        Log.i(TAG, "showPopupWindow: measuredWidth=" + measuredWidth);
        int xOffset = -measuredWidth;
        int yOffset = DensityUtils.dp2px(5); // 向下偏移5dp

        // 计算PopupWindow的偏移量并显示在锚点下方
        popupWindow.showAsDropDown(anchor, xOffset + DensityUtils.dp2px(-20), yOffset, Gravity.TOP | Gravity.END);
    }

    /**
     * Forwards the item view, then dismisses the static popupWindow, which is the most recently
     * shown popup.
     */
    public static void onFirstPopupItemClick(Consumer<View> onItemClick, View v) {
        onItemClick.accept(v);
        popupWindow.dismiss();
    }

    /**
     * Same as the first item handler; the listener tells the items apart by the view it receives.
     */
    public static  void onSecondPopupItemClick(Consumer<View> onItemClick, View v) {
        onItemClick.accept(v);
        popupWindow.dismiss();
    }

}
