/*
 * Stand-in for the maker's appcompat fork class flyme.support.v7.view.menu.ActionMenuItemView (not served by
 * any registry): the AndroidX ActionMenuItemView, which also remembers whether it sits in the split
 * (bottom) action bar; the AndroidX view lays itself out the same in either bar.
 */
package flyme.support.v7.view.menu;

import android.content.Context;
import android.util.AttributeSet;

public class ActionMenuItemView extends androidx.appcompat.view.menu.ActionMenuItemView {
    private boolean inSplit;

    public ActionMenuItemView(Context context) {
        super(context);
    }

    public ActionMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsInSplit(boolean inSplit) {
        this.inSplit = inSplit;
    }
}
