/*
 * Stand-in for the maker's appcompat fork class flyme.support.v7.view.menu.MenuPopupHelper (not served by
 * any registry). The AndroidX MenuPopupHelper hands out its popup as a MenuPopup, while the fork's callers
 * take a ListPopupWindow, so this one is written out: it lists the menu's items (only those not shown as
 * actions for an overflow menu) in the fork's ListPopupWindow at the anchor, performs the tapped item, and
 * tells its callback when the popup closes.
 */
package flyme.support.v7.view.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;

import java.util.ArrayList;
import java.util.List;

import flyme.support.v7.widget.ListPopupWindow;

public class MenuPopupHelper implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    private final Context context;
    private final MenuBuilder menu;
    private final boolean overflowOnly;
    private final int popupStyleAttr;
    private final List<MenuItemImpl> items = new ArrayList<>();
    private View anchorView;
    private int gravity = Gravity.START;
    private boolean forceShowIcon;
    private MenuPresenter.Callback callback;
    private ListPopupWindow popup;

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly,
                           int popupStyleAttr) {
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.overflowOnly = overflowOnly;
        this.popupStyleAttr = popupStyleAttr;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setForceShowIcon(boolean forceShowIcon) {
        this.forceShowIcon = forceShowIcon;
    }

    public void setCallback(MenuPresenter.Callback callback) {
        this.callback = callback;
    }

    public ListPopupWindow getPopup() {
        return popup;
    }

    public void show() {
        if (!tryShow()) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
    }

    public boolean tryShow() {
        if (isShowing()) {
            return true;
        }
        if (anchorView == null) {
            return false;
        }
        items.clear();
        items.addAll(overflowOnly ? menu.getNonActionItems() : menu.getVisibleItems());
        popup = new ListPopupWindow(context, null, popupStyleAttr);
        popup.setAdapter(new ArrayAdapter<MenuItemImpl>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                MenuItemImpl item = getItem(position);
                view.setText(item.getTitle());
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(forceShowIcon ? item.getIcon() : null,
                        null, null, null);
                return view;
            }
        });
        popup.setAnchorView(anchorView);
        popup.setDropDownGravity(gravity);
        popup.setModal(true);
        popup.setOnItemClickListener(this);
        popup.setOnDismissListener(this);
        popup.show();
        return true;
    }

    public void dismiss() {
        if (isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        menu.performItemAction(items.get(position), 0);
        dismiss();
    }

    @Override
    public void onDismiss() {
        popup = null;
        if (callback != null) {
            callback.onCloseMenu(menu, true);
        }
    }
}
