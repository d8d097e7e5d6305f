/*
 * Stand-in for the maker's appcompat fork class flyme.support.v7.widget.ActionMenuPresenter (not served by
 * any registry). The AndroidX ActionMenuPresenter is package-private, so this stand-in only carries the
 * context; the AndroidX Toolbar's own presenter lays out the action menu (see Toolbar.setMenu).
 * The fork's own presenter (src/pending/java/flyme/support/v7/widget/ActionMenuPresenter.java) needs the
 * fork's whole menu framework (ActionMenuView, MenuPopupHelper, MenuItemImpl, ...) and stays there.
 */
package flyme.support.v7.widget;

import android.content.Context;

public class ActionMenuPresenter {
    private final Context context;

    public ActionMenuPresenter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
