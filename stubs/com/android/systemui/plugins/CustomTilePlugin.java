/*
 * Stand-in for the control-center (System UI) host's plugin interface
 * com.android.systemui.plugins.CustomTilePlugin, which the phone's System UI provides and no
 * registry serves: a plugin gives the host a tile view, a switch and a dialog; the defaults are
 * the host's plain tile.
 */
package com.android.systemui.plugins;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

public interface CustomTilePlugin {
    int VERSION = 2;

    /** The host's callback to close or refresh the tile's dialog. */
    interface DialogCallback {
        void dismissDialog();
    }

    /** The host's callback to show the tile's dialog. */
    interface DialogShowCallback {
        void showDialog();
    }

    default void onCreate(Context sysuiContext, Context pluginContext) {
    }

    void onDestroy();

    CharSequence getDialogTitle();

    String getTileSpec();

    boolean isSwitchVisible();

    default View getCustomTileView() {
        return null;
    }

    View getDialogView();

    Intent getLongClickIntent();

    Intent getMoreButtonIntent();

    void onShowCustomDialog();

    void onDismissCustomDialog();

    default View getCustomTileSwitchView() {
        return null;
    }

    void onConfigurationChanged(Configuration newConfig);

    void setDialogCallback(DialogCallback dialogCallback);

    default boolean isLoading() {
        return false;
    }

    void setDialogShowCallback(DialogShowCallback dialogShowCallback);

    default void setSwitchChecked(boolean enabled) {
    }

    default boolean isSwitchChecked() {
        return false;
    }
}
