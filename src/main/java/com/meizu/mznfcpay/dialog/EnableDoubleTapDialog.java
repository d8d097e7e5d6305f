/*
 * An activity shown as a dialog that guides the user to turn on the double-click shortcut for
 * quick pay. show launches it only when the static shown flag is false and permission is granted,
 * and only if double click is off or its hint was never acknowledged, and the device supports
 * double click. onCreate shows one of two layouts: a usage hint when double click is already on,
 * otherwise a settings prompt. The activity closes on a double-tap QuickPayEvent, on the hint
 * button, or on resume once settings have enabled the feature.
 */
package com.meizu.mznfcpay.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.event.QuickPayEvent;
import com.meizu.mznfcpay.settings.SettingsActivity;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.AppPrefs;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.FlymeFeature;
import com.meizu.mznfcpay.util.PermissionUtils;
import com.mzpay.log.MzPayLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnableDoubleTapDialog extends AbsMeizuPayActivity {

    /**
     * Only onCreate sets this here. While it is true, show does nothing.
     */
    public static boolean shown = false;
    /**
     * Set when the user is sent to SettingsActivity, so that onResume knows to check whether
     * double click was enabled there.
     */
    private boolean confirmed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dlg_enable_double_tab_power);
        // The key named in the message depends on FlymeFeature: the home-key text when
        // isShellFingerprintKey is true, otherwise the power-button text.
        int messageId = !FlymeFeature.INSTANCE.isShellFingerprintKey()?R.string.double_click_key_power_button:R.string.double_click_key_home;
        String message = this.getString(messageId);
        if(DeviceUtils.isHomeDoubleClickEnabled(this.getApplicationContext())) {
            ((TextView)this.findViewById(R.id.useHintMsg)).setText(this.getString(R.string.double_click_hint_msg_template, new Object[]{message}));
            this.findViewById(R.id.layoutUseHInt).setVisibility(View.VISIBLE);
            this.findViewById(R.id.layoutSettings).setVisibility(View.GONE);
        } else {
            // Clearing the pref here means show will not skip the dialog next time until the hint
            // is acknowledged.
            AppPrefs.setDoubleTabUseHint(this, false);
            ((TextView)this.findViewById(R.id.textSecondary)).setText(this.getString(R.string.double_click_guide_msg_template, new Object[]{message}));
            this.findViewById(R.id.layoutUseHInt).setVisibility(View.GONE);
            this.findViewById(R.id.layoutSettings).setVisibility(View.VISIBLE);
        }

        // translucent navigation bar
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Registered here and unregistered in onDestroy, so events reach onQuickPayEnter only
        // while the activity exists.
        EventBus.getDefault().register(this);
        shown = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuickPayEnter(QuickPayEvent event) {
        // Only a double-tap entry closes the guide; a null event and other quick pay events are
        // ignored.
        if(event != null && event.isFromDoubleTab()) {
            this.onDismiss((View)null);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onDismiss(View v) {
        this.finish();
        // Passing zero for both animations matches the zero transition that show uses when it
        // starts this activity.
        this.overridePendingTransition(0, 0);
    }

    public void onHintDismiss(View v) {
        this.onDismiss(v);
        // Once this is stored and double click is enabled, show skips the dialog.
        AppPrefs.setDoubleTabUseHint(this, true);
    }

    public void onConfirm(View v) {
        this.startActivity(new Intent(this, SettingsActivity.class));
        this.confirmed = true;
    }

    /**
     * Back presses are swallowed, so the guide closes only through its buttons or its own
     * auto-dismiss paths.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from settings with double click now on closes the guide; returning without
        // enabling it leaves the guide open.
        if(this.confirmed && DeviceUtils.isHomeDoubleClickEnabled(this.getApplicationContext())) {
            this.onDismiss((View)null);
        }

    }

    /**
     * The fragment manager is ignored, and a context that is not an Activity does nothing.
     */
    @Deprecated
    public static void show(Context context, FragmentManager fragmentManager) {
        if(context instanceof Activity) {
            show((Activity)context);
        }

    }

    public static void show(Activity context) {
        if(!shown && PermissionUtils.isPermissionGranted()) {
            if(DeviceUtils.isHomeDoubleClickEnabled(context) && AppPrefs.isDoubleTabUseHint(context)) {
                MzPayLog.log("EnableDoubleTapDialog", new String[]{"show() hasDoubleClickSet, skip"});
            } else if(DeviceUtils.isDoubleClickSupported()) {
                context.startActivity(new Intent(context, EnableDoubleTapDialog.class));
                context.overridePendingTransition(0, 0);
            } else {
                MzPayLog.log("EnableDoubleTapDialog", new String[]{"show() NOT isHomeWakeupSupport, skip"});
            }

        }
    }

    @Override
    public String getPageName() {
        return "EnableDoubleTapDialog";
    }
}
