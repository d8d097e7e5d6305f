/*
 * Title bar above the card list whose look depends on two flags: whether the screen is the
 * quick-pay entry and whether the user has any card. update sizes the bar to the action bar
 * height, offsets it by the status bar height, and then picks the back button, title, divider and
 * action icon from those flags. In quick-pay mode the title becomes a link that opens
 * HomeActivity. Child views are bound in onFinishInflate, so every method here needs inflation to
 * be done first.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.MarginUtils;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.homepage.HomeActivity;
import com.meizu.mznfcpay.ui.ScreenMetrics;

/**
 * 卡列表 Title Bar
 */
public class AllCardListTitleBar extends RelativeLayout {

    private TextView titleText;
    private View divider;
    private ImageView actionButton;
    private ImageView backButton;

    public AllCardListTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleText = (TextView) findViewById(R.id.title_text);
        divider = findViewById(R.id.title_divider);
        actionButton = (ImageView) findViewById(R.id.btn_action);
        backButton = (ImageView) findViewById(R.id.btn_back);
    }

    public void update(boolean isQuickPay, boolean hasAnyCard) {
        Logger.tag("TitleBar").print("update() quickPay: " + isQuickPay + ", hasCards: " + hasAnyCard);
        // Size and top margin come from ScreenMetrics on every update, so the bar sits below the
        // status bar.
        MarginUtils.setLayoutSize(AllCardListTitleBar.this, LayoutParams.MATCH_PARENT, ScreenMetrics.actionBarHeight);
        MarginUtils.setTopMargin(AllCardListTitleBar.this, ScreenMetrics.statusBarHeight);
        //设置back按钮
        updateBackButton(!isQuickPay, hasAnyCard);

        //设置相关显示
        boolean titlebarShown = isQuickPay || hasAnyCard;
        // Example: quick-pay with no cards still shows the bar with the app name, while a normal
        // screen with no cards hides the divider and action button and clears the title.
        if (titlebarShown) {
            actionButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            setTitle(R.string.app_name);
            if (isQuickPay) {
                // The ripple background marks the title as tappable, which it is only in this
                // mode.
                titleText.setBackgroundResource(R.drawable.bg_normal_ripple);
                titleText.setClickable(true);
                titleText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stats event is recorded before the launch, and the new-task flag
                        // lets the start work from a context that is not an activity.
                        StatsTracker.getInstance().trackPayBackHome();
                        getContext().startActivity(new Intent(getContext(), HomeActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                });
            } else {
                // Clearing the listener as well as clickability drops the home link set by an
                // earlier quick-pay update.
                titleText.setClickable(false);
                titleText.setOnClickListener(null);
            }

            //更新按键图标
            int actionImgId =   isQuickPay ? R.drawable.ic_quick_pay_menu_home
                            :   R.drawable.mz_tab_ic_add_dark;
            // Home icon in quick-pay mode, add icon otherwise.
            actionButton.setImageResource(actionImgId);
        } else {
            divider.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            setTitle("");
        }
    }

    public void setActionActivated(boolean activate) {
        actionButton.setActivated(activate);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitle(int id) {
        titleText.setText(id);
    }

    public void updateBackButton(boolean show, boolean darkBackground) {
        backButton.setVisibility(show ? View.VISIBLE : View.GONE);
        // The icon changes only when the button is shown; a hidden button keeps whatever icon it
        // had.
        if(show) {
            int backIconId =darkBackground  ? R.drawable.mz_titlebar_ic_back_dark :
                            R.drawable.mz_titlebar_ic_back_light;
            backButton.setImageResource(backIconId);
        }
    }

}
