/*
 * Stand-in for the maker's appcompat fork class flyme.support.v7.view.menu.MenuBuilder (not served by any
 * registry): the AndroidX MenuBuilder.
 */
package flyme.support.v7.view.menu;

import android.content.Context;

public class MenuBuilder extends androidx.appcompat.view.menu.MenuBuilder {

    public MenuBuilder(Context context) {
        super(context);
    }
}
