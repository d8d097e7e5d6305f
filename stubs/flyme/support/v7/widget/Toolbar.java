/*
 * Stand-in for the maker's appcompat fork class flyme.support.v7.widget.Toolbar (not served by any
 * registry): the AndroidX Toolbar; setMenu(menu, presenter) puts the given menu's items in the AndroidX
 * toolbar's own action menu, whose presenter lays them out.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;

import flyme.support.v7.view.menu.MenuBuilder;

public class Toolbar extends androidx.appcompat.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMenu(MenuBuilder menu, ActionMenuPresenter presenter) {
        Menu own = getMenu();
        own.clear();
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            own.add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle())
                    .setIcon(item.getIcon())
                    .setVisible(item.isVisible())
                    .setEnabled(item.isEnabled());
        }
    }
}
