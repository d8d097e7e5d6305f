/*
 * Stand-in for the maker's appcompat fork class flyme.support.v7.app.ActionBar (not served by any registry):
 * an ActionBar that hands every call on to the activity's AndroidX action bar.
 */
package flyme.support.v7.app;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionBar extends androidx.appcompat.app.ActionBar {
    private final androidx.appcompat.app.ActionBar base;

    public ActionBar(androidx.appcompat.app.ActionBar base) {
        this.base = base;
    }

    /** Wraps an AndroidX action bar; null stays null. */
    public static ActionBar wrap(androidx.appcompat.app.ActionBar base) {
        if (base == null) {
            return null;
        }
        return base instanceof ActionBar ? (ActionBar) base : new ActionBar(base);
    }

    /** The fork's name for setDisplayHomeAsUpEnabled. */
    public void setHomeAsUpEnabled(boolean showHomeAsUp) {
        base.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    @Override
    public void setCustomView(android.view.View a0) {
        base.setCustomView(a0);
    }

    @Override
    public void setCustomView(android.view.View a0, androidx.appcompat.app.ActionBar.LayoutParams a1) {
        base.setCustomView(a0, a1);
    }

    @Override
    public void setCustomView(int a0) {
        base.setCustomView(a0);
    }

    @Override
    public void setIcon(int a0) {
        base.setIcon(a0);
    }

    @Override
    public void setIcon(Drawable a0) {
        base.setIcon(a0);
    }

    @Override
    public void setLogo(int a0) {
        base.setLogo(a0);
    }

    @Override
    public void setLogo(Drawable a0) {
        base.setLogo(a0);
    }

    @Override
    public void setListNavigationCallbacks(android.widget.SpinnerAdapter a0, androidx.appcompat.app.ActionBar.OnNavigationListener a1) {
        base.setListNavigationCallbacks(a0, a1);
    }

    @Override
    public void setSelectedNavigationItem(int a0) {
        base.setSelectedNavigationItem(a0);
    }

    @Override
    public int getSelectedNavigationIndex() {
        return base.getSelectedNavigationIndex();
    }

    @Override
    public int getNavigationItemCount() {
        return base.getNavigationItemCount();
    }

    @Override
    public void setTitle(CharSequence a0) {
        base.setTitle(a0);
    }

    @Override
    public void setTitle(int a0) {
        base.setTitle(a0);
    }

    @Override
    public void setSubtitle(CharSequence a0) {
        base.setSubtitle(a0);
    }

    @Override
    public void setSubtitle(int a0) {
        base.setSubtitle(a0);
    }

    @Override
    public void setDisplayOptions(int a0) {
        base.setDisplayOptions(a0);
    }

    @Override
    public void setDisplayOptions(int a0, int a1) {
        base.setDisplayOptions(a0, a1);
    }

    @Override
    public void setDisplayUseLogoEnabled(boolean a0) {
        base.setDisplayUseLogoEnabled(a0);
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean a0) {
        base.setDisplayShowHomeEnabled(a0);
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean a0) {
        base.setDisplayHomeAsUpEnabled(a0);
    }

    @Override
    public void setDisplayShowTitleEnabled(boolean a0) {
        base.setDisplayShowTitleEnabled(a0);
    }

    @Override
    public void setDisplayShowCustomEnabled(boolean a0) {
        base.setDisplayShowCustomEnabled(a0);
    }

    @Override
    public void setBackgroundDrawable(Drawable a0) {
        base.setBackgroundDrawable(a0);
    }

    @Override
    public void setStackedBackgroundDrawable(Drawable a0) {
        base.setStackedBackgroundDrawable(a0);
    }

    @Override
    public void setSplitBackgroundDrawable(Drawable a0) {
        base.setSplitBackgroundDrawable(a0);
    }

    @Override
    public android.view.View getCustomView() {
        return base.getCustomView();
    }

    @Override
    public CharSequence getTitle() {
        return base.getTitle();
    }

    @Override
    public CharSequence getSubtitle() {
        return base.getSubtitle();
    }

    @Override
    public int getNavigationMode() {
        return base.getNavigationMode();
    }

    @Override
    public void setNavigationMode(int a0) {
        base.setNavigationMode(a0);
    }

    @Override
    public int getDisplayOptions() {
        return base.getDisplayOptions();
    }

    @Override
    public androidx.appcompat.app.ActionBar.Tab newTab() {
        return base.newTab();
    }

    @Override
    public void addTab(androidx.appcompat.app.ActionBar.Tab a0) {
        base.addTab(a0);
    }

    @Override
    public void addTab(androidx.appcompat.app.ActionBar.Tab a0, boolean a1) {
        base.addTab(a0, a1);
    }

    @Override
    public void addTab(androidx.appcompat.app.ActionBar.Tab a0, int a1) {
        base.addTab(a0, a1);
    }

    @Override
    public void addTab(androidx.appcompat.app.ActionBar.Tab a0, int a1, boolean a2) {
        base.addTab(a0, a1, a2);
    }

    @Override
    public void removeTab(androidx.appcompat.app.ActionBar.Tab a0) {
        base.removeTab(a0);
    }

    @Override
    public void removeTabAt(int a0) {
        base.removeTabAt(a0);
    }

    @Override
    public void removeAllTabs() {
        base.removeAllTabs();
    }

    @Override
    public void selectTab(androidx.appcompat.app.ActionBar.Tab a0) {
        base.selectTab(a0);
    }

    @Override
    public androidx.appcompat.app.ActionBar.Tab getSelectedTab() {
        return base.getSelectedTab();
    }

    @Override
    public androidx.appcompat.app.ActionBar.Tab getTabAt(int a0) {
        return base.getTabAt(a0);
    }

    @Override
    public int getTabCount() {
        return base.getTabCount();
    }

    @Override
    public int getHeight() {
        return base.getHeight();
    }

    @Override
    public void show() {
        base.show();
    }

    @Override
    public void hide() {
        base.hide();
    }

    @Override
    public boolean isShowing() {
        return base.isShowing();
    }

    @Override
    public void addOnMenuVisibilityListener(androidx.appcompat.app.ActionBar.OnMenuVisibilityListener a0) {
        base.addOnMenuVisibilityListener(a0);
    }

    @Override
    public void removeOnMenuVisibilityListener(androidx.appcompat.app.ActionBar.OnMenuVisibilityListener a0) {
        base.removeOnMenuVisibilityListener(a0);
    }

    @Override
    public void setHomeButtonEnabled(boolean a0) {
        base.setHomeButtonEnabled(a0);
    }

    @Override
    public Context getThemedContext() {
        return base.getThemedContext();
    }

    @Override
    public boolean isTitleTruncated() {
        return base.isTitleTruncated();
    }

    @Override
    public void setHomeAsUpIndicator(Drawable a0) {
        base.setHomeAsUpIndicator(a0);
    }

    @Override
    public void setHomeAsUpIndicator(int a0) {
        base.setHomeAsUpIndicator(a0);
    }

    @Override
    public void setHomeActionContentDescription(CharSequence a0) {
        base.setHomeActionContentDescription(a0);
    }

    @Override
    public void setHomeActionContentDescription(int a0) {
        base.setHomeActionContentDescription(a0);
    }

    @Override
    public void setHideOnContentScrollEnabled(boolean a0) {
        base.setHideOnContentScrollEnabled(a0);
    }

    @Override
    public boolean isHideOnContentScrollEnabled() {
        return base.isHideOnContentScrollEnabled();
    }

    @Override
    public int getHideOffset() {
        return base.getHideOffset();
    }

    @Override
    public void setHideOffset(int a0) {
        base.setHideOffset(a0);
    }

    @Override
    public void setElevation(float a0) {
        base.setElevation(a0);
    }

    @Override
    public float getElevation() {
        return base.getElevation();
    }

    @Override
    public void setDefaultDisplayHomeAsUpEnabled(boolean a0) {
        base.setDefaultDisplayHomeAsUpEnabled(a0);
    }

    @Override
    public void setShowHideAnimationEnabled(boolean a0) {
        base.setShowHideAnimationEnabled(a0);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration a0) {
        base.onConfigurationChanged(a0);
    }

    @Override
    public void dispatchMenuVisibilityChanged(boolean a0) {
        base.dispatchMenuVisibilityChanged(a0);
    }

    @Override
    public androidx.appcompat.view.ActionMode startActionMode(androidx.appcompat.view.ActionMode.Callback a0) {
        return base.startActionMode(a0);
    }

    @Override
    public boolean openOptionsMenu() {
        return base.openOptionsMenu();
    }

    @Override
    public boolean closeOptionsMenu() {
        return base.closeOptionsMenu();
    }

    @Override
    public boolean invalidateOptionsMenu() {
        return base.invalidateOptionsMenu();
    }

    @Override
    public boolean onMenuKeyEvent(android.view.KeyEvent a0) {
        return base.onMenuKeyEvent(a0);
    }

    @Override
    public boolean onKeyShortcut(int a0, android.view.KeyEvent a1) {
        return base.onKeyShortcut(a0, a1);
    }

    @Override
    public boolean collapseActionView() {
        return base.collapseActionView();
    }

    @Override
    public void setWindowTitle(CharSequence a0) {
        base.setWindowTitle(a0);
    }

    /** The collapsing title area of the fork's action bar; a plain action bar has none. */
    public flyme.support.v7.widget.MzCollapsingToolbarLayout getCollapsingToolbarLayout() {
        return null;
    }
}
