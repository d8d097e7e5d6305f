/*
 * A System UI custom-tile plugin, also declared as a Service, whose tile, switch and dialog
 * callbacks mostly delegate to a DefaultTileProvider built from the System UI and plugin contexts.
 * onCreate has to run first, because it sets the plugin context used for strings and views,
 * creates the provider and registers a configuration-change receiver. The dialog view is cached
 * until the dialog is dismissed or the plugin is destroyed. onDestroy unregisters the receiver and
 * destroys the provider, and the null-checked callbacks then fall back to the CustomTilePlugin
 * defaults.
 */
package com.meizu.mznfcpay.carkey.ctrlcenterplugin;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.IBinder;
import android.view.View;

import com.android.systemui.plugins.CustomTilePlugin;
import com.android.systemui.plugins.annotations.Requires;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.AppContextHolder;
import com.meizu.mznfcpay.homepage.HomeActivity;

import tileimpl.DefaultTileProvider;

import tile.CustomTileProvider;

import log.Logger2;

/**
 * 车控插件入口
 *
 * @package com.meizu.mznfcpay.carkey.ctrlcenterplugin
 */
@Requires(target = CustomTilePlugin.class, version = 2)
public class CarCtrlPlugin extends Service implements CustomTilePlugin
{
    private static final String TAG = "CarCtrlPlugin";
    private View dialogView;
    private Context context;
    private CustomTileProvider tileProvider;
    private Context appContext;
    private DisplaySizeChangeReceiver displaySizeChangeReceiver;

    public CarCtrlPlugin()
    {
    }

    @Override public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override public void onCreate(Context sysuiContext, Context pluginContext)
    {
        CustomTilePlugin.super.onCreate(sysuiContext, pluginContext);
        // The shared application-context holder is initialised with the plugin context before the
        // provider is constructed.
        AppContextHolder.getInstance().init(pluginContext);
        context = pluginContext;
        // The provider gets both contexts, while the views it creates later are built with the
        // plugin context kept in the context field.
        tileProvider = new DefaultTileProvider(sysuiContext, pluginContext);

        //屏幕大小变化监听
        appContext = sysuiContext.getApplicationContext();
        displaySizeChangeReceiver = new DisplaySizeChangeReceiver();
        IntentFilter sizeIntentFilter = new IntentFilter();
        sizeIntentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // Registered on the System UI application context; it is unregistered in onDestroy.
        appContext.registerReceiver(displaySizeChangeReceiver, sizeIntentFilter);

        Logger2.info(TAG, "onCreate");
    }

    @Override public void onDestroy()
    {
        dialogView = null;
        Logger2.info(TAG, "onDestroy");
        // Both the receiver and the provider are nulled once released, so a repeated onDestroy
        // skips unregisterReceiver, which would otherwise throw for a receiver that is no longer
        // registered.
        if (appContext != null && displaySizeChangeReceiver != null)
        {
            appContext.unregisterReceiver(displaySizeChangeReceiver);
            displaySizeChangeReceiver = null;
        }
        if (tileProvider != null)
        {
            tileProvider.onDestroy();
            tileProvider = null;
        }
    }

    @Override public CharSequence getDialogTitle()
    {
        // The plugin context resolves the title against this app's resources, not System UI's.
        return context.getString(R.string.app_name_car_key);
    }

    @Override public String getTileSpec()
    {
        // This spec string is the identifier System UI uses for this tile.
        return "meizucar";
    }

    @Override public boolean isSwitchVisible()
    {
        return false;
    }

    @Override public View getCustomTileView()
    {
        View customTileView;
        Logger2.info(TAG, "getCustomTileView");
        if (tileProvider != null)
        {
            // Each call asks the provider for a new view, and a null result is returned as null
            // without falling back to the interface default.
            customTileView = tileProvider.createTileView(context);
            if (customTileView == null)
            {
                Logger2.info(TAG, "getCustomTileView is null ");
                return null;
            }
            Logger2.info(TAG, "customTileView = " + customTileView.getId());
        }
        else
        {
            // The interface default is used only when there is no provider, that is, before
            // onCreate or after onDestroy.
            customTileView = CustomTilePlugin.super.getCustomTileView();
        }
        return customTileView;
    }

    @Override public View getDialogView()
    {
        Logger2.info(TAG, "getDialogView");
        // The view is built once and reused until onDismissCustomDialog or onDestroy clears the
        // cache.
        if (dialogView == null)
        {
            if (tileProvider != null)
            {
                dialogView = tileProvider.createDialogView(context);
            }
            else
            {
                dialogView = null;
            }
        }
        return dialogView;
    }

    @Override public Intent getLongClickIntent()
    {
        // A long press opens the app's home activity, built from the plugin context.
        return HomeActivity.createIntent(context);
    }

    @Override public Intent getMoreButtonIntent()
    {
        return null;
    }

    @Override public void onShowCustomDialog()
    {
        Logger2.info(TAG, "onShowCustomDialog");
    }

    @Override public void onDismissCustomDialog()
    {
        // Clearing the cache forces the next getDialogView call to build a fresh dialog, and the
        // provider is refreshed after each dismissal.
        dialogView = null;
        if (tileProvider != null)
        {
            tileProvider.refresh();
        }
        Logger2.info(TAG, "onDismissCustomDialog");
    }

    @Override public View getCustomTileSwitchView()
    {
        Logger2.info(TAG, "getCustomTileSwitchView");
        if (tileProvider != null)
        {
            return tileProvider.createSwitchView(context);
        }
        else
        {
            return CustomTilePlugin.super.getCustomTileSwitchView();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        Logger2.info(TAG, "onConfigurationChanged");
    }

    @Override public void setDialogCallback(DialogCallback dialogCallback)
    {
        tileProvider.setDialogCallback(dialogCallback);
    }

    @Override public boolean isLoading()
    {
        return CustomTilePlugin.super.isLoading();
    }

    @Override public void setDialogShowCallback(DialogShowCallback dialogShowCallback)
    {
        tileProvider.setDialogShowCallback(dialogShowCallback);
    }

    @Override public void setSwitchChecked(boolean enabled)
    {
        CustomTilePlugin.super.setSwitchChecked(enabled);
    }

    @Override public boolean isSwitchChecked()
    {
        return CustomTilePlugin.super.isSwitchChecked();
    }

    /**
     * The receiver is an inner class so it can read the enclosing tileProvider.
     * ACTION_CONFIGURATION_CHANGED fires on any configuration change, not only display size, and
     * each one calls onDisplaySizeChanged while a provider exists.
     */
    public class DisplaySizeChangeReceiver extends BroadcastReceiver
    {

        @Override public void onReceive(Context context, Intent intent)
        {
            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction()))
            {
                if (tileProvider != null)
                {
                    Logger2.info(TAG, "DisplaySizeChangeReceiver mPluginView not null");
                    tileProvider.onDisplaySizeChanged();
                }
                else
                {
                    Logger2.info(TAG, "DisplaySizeChangeReceiver mPluginView is null do nothing");
                }
            }
        }
    }
}
