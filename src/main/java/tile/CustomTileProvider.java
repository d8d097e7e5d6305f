package tile;

import android.content.Context;
import android.view.View;

import com.android.systemui.plugins.CustomTilePlugin;

/**
 * The car control tile's views for the control-center plugin (CarCtrlPlugin): the tile, its
 * switch and its dialog, refreshed when the car key data changes.
 */
public interface CustomTileProvider {
    View createTileView(Context context);

    View createDialogView(Context context);

    /**
     * May return null; DefaultTileProvider does.
     */
    View createSwitchView(Context context);

    /** The car key data changed: the views show it again. */
    void refresh();

    /**
     * Called when the display size changes; DefaultTileProvider rebuilds its views then.
     */
    void onDisplaySizeChanged();

    void setDialogCallback(CustomTilePlugin.DialogCallback dialogCallback);

    void setDialogShowCallback(CustomTilePlugin.DialogShowCallback dialogShowCallback);

    /**
     * After this the views and callbacks are released, and refresh must not touch them.
     */
    void onDestroy();
}
