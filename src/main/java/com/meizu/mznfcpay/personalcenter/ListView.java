/*
 * Vertical list that, once inflated, styles four rows and turns each row's click, switched on view
 * id, into an activity launch. Help and feedback is resolved by asking the package manager which
 * of three candidate intents has a matching activity, and the first hit is cached. When none
 * resolves, an installer fetches a package and its callback tries again. The host activity must be
 * passed through setActivity before a feedback click, since the installer is built with it.
 * Detaching from the window cancels any pending install and drops that activity.
 */
package com.meizu.mznfcpay.personalcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.personalcenter.repair.ui.RepairActivity;
import com.meizu.mznfcpay.personalcenter.trades.TradesListActivity;
import com.meizu.mznfcpay.settings.SettingsActivity;
import com.meizu.mznfcpay.util.AppInstaller;
import com.meizu.mznfcpay.util.MapEncoder;
import com.elterix.net.R;

public class ListView extends LinearLayout implements OnClickListener {

    public ListItemView tradesItem;
    public ListItemView feedbackItem;
    public ListItemView settingsItem;
    public ListItemView repairItem;

    /**
     * Holds the first candidate feedback intent found to resolve; once set, it is returned
     * directly without asking the package manager again.
     */
    public Intent cachedFeedbackIntent;
    public Activity activity;
    /**
     * At most one installer is kept: a new feedback click cancels the previous one, and detaching
     * cancels and clears it.
     */
    public AppInstaller mcareInstaller;
    
    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        tradesItem = (ListItemView)findViewById(R.id.trades);
        tradesItem.setText1(R.string.txn_list_title);
        tradesItem.setIconResource(R.drawable.ic_personalcenter_trades);
        tradesItem.setOnClickListener(this);
        // Trades, feedback and settings form one grouped block using top, middle and bottom
        // backgrounds. A small system margin is added to the existing top padding of the first row
        // and to the bottom padding of the last.
        tradesItem.setBackground(getResources().getDrawable(R.drawable.immersive_item_bkg_top));
        tradesItem.setPadding(tradesItem.getPaddingLeft(),
                tradesItem.getPaddingTop() + DensityUtils2.getDimenPx(R.dimen.fd_sys_margin_small),
                tradesItem.getPaddingRight(), tradesItem.getPaddingBottom());

        feedbackItem = (ListItemView)findViewById(R.id.feedback);
        feedbackItem.setText1(R.string.help_and_feedback);
        feedbackItem.setIconResource(R.drawable.ic_personalcenter_feedback);
        feedbackItem.setOnClickListener(this);
        feedbackItem.setBackground(getResources().getDrawable(R.drawable.immersive_item_bkg_middle));

        settingsItem = (ListItemView)findViewById(R.id.settings);
        settingsItem.setText1(R.string.settings);
        settingsItem.setIconResource(R.drawable.ic_personalcenter_settings);
        settingsItem.setOnClickListener(this);
        settingsItem.setBackground(getResources().getDrawable(R.drawable.immersive_item_bkg_bottom));
        settingsItem.setPadding(settingsItem.getPaddingLeft(), settingsItem.getPaddingTop(),
                settingsItem.getPaddingRight(), settingsItem.getPaddingBottom() + DensityUtils2.getDimenPx(R.dimen.fd_sys_margin_small));

        repairItem = (ListItemView) findViewById(R.id.repair);
        repairItem.setText1(R.string.title_payment_failed);
        repairItem.setIconResource(R.drawable.payment_failed);
        repairItem.setText2(R.string.faq);
        repairItem.setOnClickListener(this);
        // The repair row is fully configured but hidden, so its click route only matters once
        // something makes it visible.
        repairItem.setVisibility(GONE);
    }

    public final void openTrades(View view) {
        MapEncoder.startActivitySafely(view.getContext(), TradesListActivity.newIntent(view.getContext()));
    }

    /**
     * Launches the resolved feedback intent directly; otherwise it installs a package and
     * relaunches from the install callback.
     */
    public final void openFeedback(View view) {
        if (getFeedbackIntent() != null) {
            MapEncoder.startActivitySafely(view.getContext(), getFeedbackIntent());
        } else {
            // no feedback app found: install it, then open feedback
            if (mcareInstaller != null) {
                // Cancelling first keeps a second tap from leaving two installers with live
                // callbacks.
                mcareInstaller.cancel();
            }
            mcareInstaller = new AppInstaller(activity, new AppInstaller.InstallCallback() {
                @Override
                public void onInstallResult(String s, boolean success) {
                    // By the time the result arrives the screen may be gone, so the activity is
                    // checked again and the intent is resolved afresh. The launch depends on that
                    // re-resolution rather than on the success flag.
                    if (ActivityUtil.isActivityValid(activity) && getFeedbackIntent() != null) {
                        MapEncoder.startActivitySafely(view.getContext(), getFeedbackIntent());
                    }
                }
            });
            String targetPackage = "com.meizu.mcare";
            mcareInstaller.install(targetPackage);
        }
    }

    /**
     * Probes three package and action pairs in a fixed order and returns the first with at least
     * one matching activity. A miss is not cached, so each call after a failed lookup probes
     * again, which is what lets the install callback find a newly installed app.
     */
    private Intent getFeedbackIntent() {
        if (null != cachedFeedbackIntent) {
            return cachedFeedbackIntent;
        }

        PackageManager pm = getContext().getPackageManager();
        String feedbackPkg = "com.meizu.feedback";
        String feedbackClz = "com.meizu.feedback.activity.fck.FckCategoryActivity";
        Intent feedbackIntent = buildIntent(feedbackPkg, feedbackClz);
        if (pm.queryIntentActivities(feedbackIntent, PackageManager.MATCH_ALL).size() > 0) {
            cachedFeedbackIntent = feedbackIntent;
            return feedbackIntent;
        }

        String mcarePkg = "com.meizu.mcare";
        String mcareClz = "com.meizu.feedbacksdk.activity.fck.FckCategoryActivity.APP_OTHER";
        Intent mcareIntent = buildIntent(mcarePkg, mcareClz);
        if (pm.queryIntentActivities(mcareIntent, PackageManager.MATCH_ALL).size() > 0) {
            cachedFeedbackIntent = mcareIntent;
            return mcareIntent;
        }

        String feedbackOldPkg = "com.meizu.feedback";
        String feedbackOldAction = "com.meizu.feedback.activity.fck.FckCategoryActivity.APP_OTHER";
        Intent feedbackIntentOld = buildIntent(feedbackOldPkg, feedbackOldAction);
        if (pm.queryIntentActivities(feedbackIntentOld, PackageManager.MATCH_ALL).size() > 0) {
            cachedFeedbackIntent = feedbackIntentOld;
            return feedbackIntentOld;
        }

        return null;
    }

    public final Intent buildIntent(String packageName, String action) {
        // The action argument becomes the intent action, and the package limits resolution to that
        // one package. The fixed extras name this app as source and package and set type to
        // system.
        return new Intent(action)
                .setPackage(packageName)
                .putExtra("source", "com.meizu.mznfcpay")
                .putExtra("pkg", "com.meizu.mznfcpay")
                .putExtra("type", "system");
    }

    public final void openSettings(View view) {
        MapEncoder.startActivitySafely(view.getContext(), new Intent(view.getContext(), SettingsActivity.class));
    }
    public final void openRepair(View view) {
        MapEncoder.startActivitySafely(view.getContext(), RepairActivity.newIntent(view.getContext()));
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Ids other than the four rows fall through and do nothing.
        switch (v.getId()) {
        case R.id.trades:
            openTrades(v);
            break;
        case R.id.feedback:
            openFeedback(v);
            break;
        case R.id.settings:
            openSettings(v);
            break;
        case R.id.repair:
            openRepair(v);
        }
    }
    @Override
    public void onDetachedFromWindow() {
        // Cancelling here stops the install callback from starting an activity after the view is
        // gone, and clearing the reference keeps the view from holding the activity.
        if (null != mcareInstaller) {
            mcareInstaller.cancel();
            mcareInstaller = null;
        }
        if (null != activity) {
            activity = null;
        }
        super.onDetachedFromWindow();
    }
}
