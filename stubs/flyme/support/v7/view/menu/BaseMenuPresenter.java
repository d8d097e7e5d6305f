/*
 * Stand-in for the maker's appcompat fork class flyme.support.v7.view.menu.BaseMenuPresenter (not served by
 * any registry): the AndroidX BaseMenuPresenter, plus the fork's setItemLayoutRes (the layout that
 * createItemView inflates can change after construction, e.g. for the split action bar). The fork's
 * presenters keep no state across a configuration change here: onSaveInstanceState gives none.
 */
package flyme.support.v7.view.menu;

import android.content.Context;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuView;

public abstract class BaseMenuPresenter extends androidx.appcompat.view.menu.BaseMenuPresenter {
    private int itemLayoutRes;

    public BaseMenuPresenter(Context context, int menuLayoutRes, int itemLayoutRes) {
        super(context, menuLayoutRes, itemLayoutRes);
        this.itemLayoutRes = itemLayoutRes;
    }

    public void setItemLayoutRes(int itemLayoutRes) {
        this.itemLayoutRes = itemLayoutRes;
    }

    @Override
    public MenuView.ItemView createItemView(ViewGroup parent) {
        return (MenuView.ItemView) mSystemInflater.inflate(itemLayoutRes, parent, false);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return null;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
    }
}
