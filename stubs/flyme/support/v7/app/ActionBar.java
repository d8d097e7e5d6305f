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
    public void setCustomView(android.view.View view) {
        base.setCustomView(view);
    }

    @Override
    public void setCustomView(android.view.View view, androidx.appcompat.app.ActionBar.LayoutParams layoutParams) {
        base.setCustomView(view, layoutParams);
    }

    @Override
    public void setCustomView(int resId) {
        base.setCustomView(resId);
    }

    @Override
    public void setIcon(int resId) {
        base.setIcon(resId);
    }

    @Override
    public void setIcon(Drawable icon) {
        base.setIcon(icon);
    }

    @Override
    public void setLogo(int resId) {
        base.setLogo(resId);
    }

    @Override
    public void setLogo(Drawable logo) {
        base.setLogo(logo);
    }

    @Override
    public void setListNavigationCallbacks(android.widget.SpinnerAdapter adapter, androidx.appcompat.app.ActionBar.OnNavigationListener callback) {
        base.setListNavigationCallbacks(adapter, callback);
    }

    @Override
    public void setSelectedNavigationItem(int position) {
        base.setSelectedNavigationItem(position);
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
    public void setTitle(CharSequence title) {
        base.setTitle(title);
    }

    @Override
    public void setTitle(int resId) {
        base.setTitle(resId);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        base.setSubtitle(subtitle);
    }

    @Override
    public void setSubtitle(int resId) {
        base.setSubtitle(resId);
    }

    @Override
    public void setDisplayOptions(int options) {
        base.setDisplayOptions(options);
    }

    @Override
    public void setDisplayOptions(int options, int mask) {
        base.setDisplayOptions(options, mask);
    }

    @Override
    public void setDisplayUseLogoEnabled(boolean useLogo) {
        base.setDisplayUseLogoEnabled(useLogo);
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean showHome) {
        base.setDisplayShowHomeEnabled(showHome);
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        base.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    @Override
    public void setDisplayShowTitleEnabled(boolean showTitle) {
        base.setDisplayShowTitleEnabled(showTitle);
    }

    @Override
    public void setDisplayShowCustomEnabled(boolean showCustom) {
        base.setDisplayShowCustomEnabled(showCustom);
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        base.setBackgroundDrawable(drawable);
    }

    @Override
    public void setStackedBackgroundDrawable(Drawable drawable) {
        base.setStackedBackgroundDrawable(drawable);
    }

    @Override
    public void setSplitBackgroundDrawable(Drawable drawable) {
        base.setSplitBackgroundDrawable(drawable);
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
    public void setNavigationMode(int mode) {
        base.setNavigationMode(mode);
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
    public void addTab(androidx.appcompat.app.ActionBar.Tab tab) {
        base.addTab(tab);
    }

    @Override
    public void addTab(androidx.appcompat.app.ActionBar.Tab tab, boolean setSelected) {
        base.addTab(tab, setSelected);
    }

    @Override
    public void addTab(androidx.appcompat.app.ActionBar.Tab tab, int position) {
        base.addTab(tab, position);
    }

    @Override
    public void addTab(androidx.appcompat.app.ActionBar.Tab tab, int position, boolean setSelected) {
        base.addTab(tab, position, setSelected);
    }

    @Override
    public void removeTab(androidx.appcompat.app.ActionBar.Tab tab) {
        base.removeTab(tab);
    }

    @Override
    public void removeTabAt(int position) {
        base.removeTabAt(position);
    }

    @Override
    public void removeAllTabs() {
        base.removeAllTabs();
    }

    @Override
    public void selectTab(androidx.appcompat.app.ActionBar.Tab tab) {
        base.selectTab(tab);
    }

    @Override
    public androidx.appcompat.app.ActionBar.Tab getSelectedTab() {
        return base.getSelectedTab();
    }

    @Override
    public androidx.appcompat.app.ActionBar.Tab getTabAt(int index) {
        return base.getTabAt(index);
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
    public void addOnMenuVisibilityListener(androidx.appcompat.app.ActionBar.OnMenuVisibilityListener listener) {
        base.addOnMenuVisibilityListener(listener);
    }

    @Override
    public void removeOnMenuVisibilityListener(androidx.appcompat.app.ActionBar.OnMenuVisibilityListener listener) {
        base.removeOnMenuVisibilityListener(listener);
    }

    @Override
    public void setHomeButtonEnabled(boolean enabled) {
        base.setHomeButtonEnabled(enabled);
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
    public void setHomeAsUpIndicator(Drawable indicator) {
        base.setHomeAsUpIndicator(indicator);
    }

    @Override
    public void setHomeAsUpIndicator(int resId) {
        base.setHomeAsUpIndicator(resId);
    }

    @Override
    public void setHomeActionContentDescription(CharSequence description) {
        base.setHomeActionContentDescription(description);
    }

    @Override
    public void setHomeActionContentDescription(int resId) {
        base.setHomeActionContentDescription(resId);
    }

    @Override
    public void setHideOnContentScrollEnabled(boolean hideOnContentScroll) {
        base.setHideOnContentScrollEnabled(hideOnContentScroll);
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
    public void setHideOffset(int offset) {
        base.setHideOffset(offset);
    }

    @Override
    public void setElevation(float elevation) {
        base.setElevation(elevation);
    }

    @Override
    public float getElevation() {
        return base.getElevation();
    }

    @Override
    public void setDefaultDisplayHomeAsUpEnabled(boolean enabled) {
        base.setDefaultDisplayHomeAsUpEnabled(enabled);
    }

    @Override
    public void setShowHideAnimationEnabled(boolean enabled) {
        base.setShowHideAnimationEnabled(enabled);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration config) {
        base.onConfigurationChanged(config);
    }

    @Override
    public void dispatchMenuVisibilityChanged(boolean isVisible) {
        base.dispatchMenuVisibilityChanged(isVisible);
    }

    @Override
    public androidx.appcompat.view.ActionMode startActionMode(androidx.appcompat.view.ActionMode.Callback callback) {
        return base.startActionMode(callback);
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
    public boolean onMenuKeyEvent(android.view.KeyEvent event) {
        return base.onMenuKeyEvent(event);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, android.view.KeyEvent event) {
        return base.onKeyShortcut(keyCode, event);
    }

    @Override
    public boolean collapseActionView() {
        return base.collapseActionView();
    }

    @Override
    public void setWindowTitle(CharSequence title) {
        base.setWindowTitle(title);
    }

    /** The collapsing title area of the fork's action bar; a plain action bar has none. */
    public flyme.support.v7.widget.MzCollapsingToolbarLayout getCollapsingToolbarLayout() {
        return null;
    }
}
