/*
 * Decides which menu items show as buttons in an action bar or action mode and which go to an
 * overflow popup, then builds and shows those views and popups. The menu framework calls
 * initForMenu first to size the budget (width limit minus the overflow button, plus a maximum
 * button count), then flagActionItems to mark each visible item as action or overflow, then
 * updateMenuView to bind item views into the ActionMenuView and add or remove the overflow button.
 * Opening the overflow is deferred through a posted runnable, and the popup helpers clear the
 * shared overflowPopup, subMenuPopup and openedItemId fields when they are dismissed. Split-bar
 * mode swaps the item layout and uses a fixed-cell fitting pass instead of measured widths.
 */
package flyme.support.v7.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ActionProvider;
import androidx.appcompat.view.ContextThemeWrapper;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import flyme.support.v7.appcompat.R;
import flyme.support.v7.drawable.RippleBackground;
import flyme.support.v7.util.RippleUtils;
import androidx.appcompat.view.ActionBarPolicy;
import flyme.support.v7.view.menu.ActionMenuItemView;
import flyme.support.v7.view.menu.BaseMenuPresenter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import flyme.support.v7.view.menu.MenuPopupHelper;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.view.menu.SubMenuBuilder;

import java.util.ArrayList;

/**
 *  MenuPresenter for building action menus as seen in the action bar and action modes.
 */
public class ActionMenuPresenter extends BaseMenuPresenter
        implements ActionProvider.SubUiVisibilityListener {

    /**
     * Created lazily in initForMenu or updateMenuView while reserveOverflow is true; it is also
     * the fallback anchor for submenus and the anchor for the overflow popup.
     */
    private OverflowButton overflowButton;
    private View firstItemView;
    /**
     * Icon set through setOverflowIcon; it is applied at once to an existing button and read by
     * the OverflowButton constructor for buttons made later.
     */
    private Drawable overflowIcon;
    /**
     * reserveOverflow comes from ActionBarPolicy in initForMenu unless reserveOverflowSet shows
     * that setReserveOverflow fixed it; formatItems/formatItemsSet and
     * overflowActionWidthPx/widthLimitSet pair up the same way.
     */
    private boolean reserveOverflow;
    private boolean reserveOverflowSet;
    /**
     * Selects the split item layout, the split popup and button styles, the split bar as popup
     * anchor and the cell-based pass in flagActionItems.
     */
    private boolean splitActionBar;
    /**
     * Maximum number of action buttons, counted including the slot given to the overflow button
     * when one is reserved.
     */
    private int formatItems;
    private boolean formatItemsSet;
    private boolean widthLimitSet;
    /**
     * When true, flagActionItems measures items in whole cells of at least minCellSize rather than
     * by raw pixel width.
     */
    private boolean strictWidthLimit;

    /**
     * Submenu popup currently shown; SubMenuPopup.onDismiss sets it back to null.
     */
    private ActionMenuPresenter.SubMenuPopup subMenuPopup;
    /**
     * Non-null from the moment showOverflowMenu posts the open until the runnable runs; it blocks
     * a second post and makes hideOverflowMenu cancel the pending open instead of dismissing a
     * popup.
     */
    private ActionMenuPresenter.OpenOverflowRunnable postedOpenRunnable;
    /**
     * Set only after the posted runnable has shown the popup, and cleared in
     * OverflowPopup.onDismiss.
     */
    private OverflowPopup overflowPopup;
    /**
     * Created once in bindItemView and shared by every item view, so each can reach the list of
     * the current submenu popup.
     */
    private ActionMenuPresenter.ItemPopupCallback itemPopupCallback;

    /**
     * Minimum width of a single action cell.
     */
    private int minCellSize;

    /**
     * Total width available to the menu.
     */
    private int overflowActionWidthPx;

    /**
     * Width left for action items once the overflow button is accounted for.
     */
    private int actionItemWidthLimit;

    /**
     * Width of one cell in the split action bar.
     */
    private int overflowCellSize;

    /**
     * Scratch map from group id to whether that group currently holds an action slot; it is
     * cleared at the start of each flagging pass and reused so no map is allocated per pass.
     */
    private final SparseBooleanArray openItemGroups = new SparseBooleanArray();

    /**
     * Holds an icon given to setOverflowButtonImage before the button exists;
     * hasPendingOverflowIcon marks it valid even when the icon is null, and initForMenu applies
     * and clears it when it creates the button.
     */
    private Drawable pendingOverflowIcon;
    private boolean hasPendingOverflowIcon;

    /**
     * Passes the menu container layout and the non-split item layout to the base presenter;
     * setSplitActionBar swaps the item layout later.
     */
    public ActionMenuPresenter(Context context) {
        super(context, R.layout.mz_abc_action_menu_layout, R.layout.mz_action_menu_item_layout);
    }

    @Override
    public void initForMenu(Context context, MenuBuilder menuBuilder) {
        super.initForMenu(context, menuBuilder);
        Resources res = context.getResources();

        // Each of the three values is read from the platform policy only if no setter has fixed
        // it, so explicit configuration survives a later re-initialisation.
        ActionBarPolicy actionBarConfig = ActionBarPolicy.get(context);
        if (!reserveOverflowSet) {
            reserveOverflow = actionBarConfig.showsOverflowMenuButton();
        }
        if (!widthLimitSet) {
            overflowActionWidthPx = actionBarConfig.getEmbeddedMenuWidthLimit();
        }
        if (!formatItemsSet) {
            formatItems = actionBarConfig.getMaxActionButtons();
        }

        // Starts from the whole menu width and subtracts the overflow button's natural width when
        // one is reserved; e.g. a 400 px limit and a 48 px button leave actionItemWidthLimit at
        // 352.
        int width = overflowActionWidthPx;

        // Measure for initial configuration
        if (reserveOverflow) {
            if (overflowButton == null) {
                overflowButton = new OverflowButton(mSystemContext);
                if (hasPendingOverflowIcon) {
                    overflowButton.setImageDrawable(pendingOverflowIcon);
                    pendingOverflowIcon = null;
                    hasPendingOverflowIcon = false;
                }
                // An unspecified spec makes getMeasuredWidth report the button's natural width;
                // the button is measured only when newly created here, so an existing button keeps
                // its earlier measurement.
                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                overflowButton.measure(spec, spec);
            }

            width -= overflowButton.getMeasuredWidth();
        } else {
            // Dropping the button lets updateMenuView create a fresh one if overflow is needed
            // later.
            overflowButton = null;
        }

        actionItemWidthLimit = width;
        // 56 dp in pixels; at density 2.0 this is 112 px, the smallest cell measureChildForCells
        // may use when strictWidthLimit is set.
        minCellSize = (int) (56.0F * res.getDisplayMetrics().density);
        // Reset so the next flagging pass takes its first measured view as the convertView passed
        // for later items.
        firstItemView = null;

        // 60 dp per split-bar cell; fitItemsToCellWidth divides the width limit by this to count
        // cells.
        overflowCellSize = (int) (60.0F * res.getDisplayMetrics().density);
    }

    /**
     * Re-reads only the button count from resources, unless setMaxActionButtons fixed it, then
     * marks the menu's items changed so they are flagged and laid out again.
     */
    public void updateForConfiguration(Configuration configuration) {
        if (!formatItemsSet) {
            formatItems = mContext.getResources().getInteger(R.integer.abc_max_action_buttons);
        }
        if (mMenu != null) {
            mMenu.onItemsChanged(true);
        }
    }

    /**
     * actionItemWidthLimit is computed only in initForMenu, so the non-split pass sees this width
     * after the next initForMenu, while the split pass reads overflowActionWidthPx directly.
     */
    public void setWidthLimit(int width, boolean strict) {
        overflowActionWidthPx = width;
        strictWidthLimit = strict;
        widthLimitSet = true;
    }

    public void setReserveOverflow(boolean reserveOverflow) {
        this.reserveOverflow = reserveOverflow;
        reserveOverflowSet = true;
    }

    public void setMaxActionButtons(int maxActionButtons) {
        this.formatItems = maxActionButtons;
        formatItemsSet = true;
    }

    int openedItemId;
    final MenuCallback menuCallback = new MenuCallback();
    private boolean expandedActionViewsExclusive;

    public void setExpandedActionViewsExclusive(boolean isExclusive) {
        expandedActionViewsExclusive = isExclusive;
    }

    /**
     * Without a button yet the icon is parked as pending; only the button creation in initForMenu
     * applies it.
     */
    public void setOverflowButtonImage(Drawable icon) {
        if (overflowButton != null) {
            overflowButton.setImageDrawable(icon);
        } else {
            hasPendingOverflowIcon = true;
            pendingOverflowIcon = icon;
        }
    }

    /**
     * Reports the live button drawable, else the parked pending icon, else null; the icon given to
     * setOverflowIcon is not consulted here.
     */
    public Drawable getOverflowIcon() {
        if (overflowButton != null) {
            return overflowButton.getDrawable();
        } else if (hasPendingOverflowIcon) {
            return pendingOverflowIcon;
        }
        return null;
    }

    @Override
    public MenuView getMenuView(ViewGroup root) {
        // The base presenter builds the menu view, which must be an ActionMenuView for the cast
        // that links it back to this presenter.
        final MenuView result = super.getMenuView(root);
        ((ActionMenuView) result).setPresenter(this);
        return result;
    }

    @Override
    public View getItemView(MenuItemImpl item, View convertView, ViewGroup parent) {
        // Items without an action view, or whose action view is collapsible, get the standard item
        // view from the base presenter instead.
        View actionView = item.getActionView();
        if (actionView == null || item.hasCollapsibleActionView()) {
            actionView = super.getItemView(item, convertView, parent);
        }
        // Hidden while the item's action view is expanded and visible otherwise, on every rebind.
        actionView.setVisibility(item.isActionViewExpanded() ? View.GONE : View.VISIBLE);

        final ActionMenuView menuParent = (ActionMenuView) parent;
        final ViewGroup.LayoutParams lp = actionView.getLayoutParams();
        // Layout params the ActionMenuView does not accept are converted; accepted ActionMenuView
        // params only get their hasText flag refreshed from the item view.
        if (!menuParent.checkLayoutParams(lp)) {
            actionView.setLayoutParams(menuParent.createLayoutParams(lp));
        } else if (lp instanceof ActionMenuView.LayoutParams
                && actionView instanceof ActionMenuItemView) {
            ((ActionMenuView.LayoutParams) lp).hasText = ((ActionMenuItemView) actionView).hasText();
        }
        return actionView;
    }

    @Override
    public void bindItemView(MenuItemImpl item, MenuView.ItemView itemView) {
        ((ActionMenuItemView) itemView).setIsInSplit(splitActionBar);
        itemView.initialize(item, 0);

        final ActionMenuView menuView = (ActionMenuView) this.mMenuView;
        final ActionMenuItemView actionItemView = (ActionMenuItemView) itemView;
        // Clicks on the item go through the ActionMenuView as item invoker, after the split flag
        // and the item itself have been bound.
        actionItemView.setItemInvoker(menuView);
        if (itemPopupCallback == null) {
            itemPopupCallback = new ActionMenuPresenter.ItemPopupCallback();
        }
        actionItemView.setPopupCallback(itemPopupCallback);
    }

    @Override
    public boolean shouldIncludeItem(int childIndex, MenuItemImpl item) {
        // Only items flagged as action buttons by flagActionItems get views in the bar; all others
        // are left to the overflow popup.
        return item.isActionButton();
    }

    @Override
    public void updateMenuView(boolean cleared) {
        // When the menu view is attached, the layout changes that follow are animated by a delayed
        // transition on its parent.
        final ViewGroup parent = (ViewGroup) ((View) (this.mMenuView)).getParent();
        if (parent != null) {
            android.transition.TransitionManager.beginDelayedTransition(parent);
        }

        super.updateMenuView(cleared);

        ((View) mMenuView).requestLayout();

        boolean needsPopulateMenu = false;

        // Non-action items decide whether the overflow button is needed.
        final ArrayList<MenuItemImpl> visibleItems;
        if (mMenu != null) {
            // Every action item with an action provider reports sub-UI visibility changes to this
            // presenter, handled in onSubUiVisibilityChanged.
            final ArrayList<MenuItemImpl> itemList = mMenu.getActionItems();
            final int itemCount = itemList.size();
            for (int i = 0; i < itemCount; i++) {
                final MenuItemImpl item = itemList.get(i);
                ActionProvider itemProvider = item.getSupportActionProvider();
                if (itemProvider != null) {
                    itemProvider.setSubUiVisibilityListener(this);
                }
            }
            visibleItems = mMenu != null ? mMenu.getNonActionItems() : null;
        } else {
            visibleItems = null;
        }

        // The overflow button is needed when non-action items exist, except when the only one has
        // its action view expanded; e.g. one collapsed item needs it, one expanded item or zero
        // items do not.
        if (reserveOverflow && visibleItems != null) {
            final int itemCount = visibleItems.size();
            if (itemCount == 1) {
                needsPopulateMenu = !visibleItems.get(0).isActionViewExpanded();
            } else {
                needsPopulateMenu = itemCount > 0;
            }
        }

        if (needsPopulateMenu) {
            if (overflowButton == null) {
                overflowButton = new OverflowButton(mSystemContext);
            }
            // The button is moved into this menu view with overflow-specific layout params when it
            // is detached or attached elsewhere; if it is already a child it stays where it is.
            final ViewGroup oldParent = (ViewGroup) overflowButton.getParent();
            if (oldParent != this.mMenuView) {
                if (oldParent != null) {
                    oldParent.removeView(overflowButton);
                }
                ActionMenuView menuView = (ActionMenuView) this.mMenuView;
                menuView.addView(overflowButton, menuView.generateOverflowButtonLayoutParams());
            }
        } else if (overflowButton != null && overflowButton.getParent() == this.mMenuView) {
            ((ViewGroup) this.mMenuView).removeView(overflowButton);
        }

        // Without an overflow button, the visible items decide whether the menu has an overflow.
        if (!needsPopulateMenu) {
            java.util.List<MenuItemImpl> hiddens = mMenu != null ? mMenu.getVisibleItems() : null;
            if (hiddens != null && hiddens.size() > 0) {
                for (MenuItemImpl item : hiddens) {
                    needsPopulateMenu = item.requiresOverflow();
                }
            }
        }

        ((ActionMenuView) this.mMenuView).setOverflowReserved(this.reserveOverflow);
        ((ActionMenuView) this.mMenuView).setHasOverflow(needsPopulateMenu);
    }

    /**
     * Keeps the overflow button when the base presenter removes leftover children after rebinding
     * items; every other child follows the base rule.
     */
    @Override
    public boolean filterLeftoverView(ViewGroup parent, int childIndex) {
        if (parent.getChildAt(childIndex) == overflowButton) {
            return false;
        }
        return super.filterLeftoverView(parent, childIndex);
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        // An empty submenu is not opened and the call reports it unhandled.
        if (!subMenu.hasVisibleItems()) {
            return false;
        }

        // Walks up nested submenus to the one whose parent is the root menu, since only that
        // submenu's item can have a view in the bar.
        SubMenuBuilder topSubMenu = subMenu;
        while (topSubMenu.getParentMenu() != mMenu) {
            topSubMenu = (SubMenuBuilder) topSubMenu.getParentMenu();
        }
        View anchor = findViewForItem(topSubMenu.getItem());
        // An item in the overflow has no view in the bar, so the overflow button serves as anchor;
        // with neither, the submenu is not shown.
        if (anchor == null) {
            if (overflowButton == null) return false;
            anchor = overflowButton;
        }

        // Records which submenu is open; SubMenuPopup.onDismiss and MenuCallback keep this field
        // up to date.
        openedItemId = subMenu.getItem().getItemId();
        subMenuPopup = new SubMenuPopup(mContext, subMenu);

        // The popup is anchored at its end edge to the action bar (or split bar) found for the
        // item, overriding any anchor the SubMenuPopup constructor set.
        View actionBarView = findActionBarView(anchor);
        subMenuPopup.setGravity(Gravity.END);
        subMenuPopup.setAnchorView(actionBarView);
        subMenuPopup.show();

        super.onSubMenuSelected(subMenu);
        return true;
    }

    /**
     * Linear scan of the menu view's children for the item view bound to exactly this item by
     * identity; returns null before a menu view exists or when the item sits in the overflow.
     */
    private View findViewForItem(MenuItem item) {
        final ViewGroup parent = (ViewGroup) mMenuView;
        if (parent == null) return null;

        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = parent.getChildAt(i);
            if (child instanceof MenuView.ItemView &&
                    ((MenuView.ItemView) child).getItemData() == item) {
                return child;
            }
        }
        return null;
    }

    public boolean showOverflowMenu() {
        // Declines when overflow is not reserved, a popup is already showing or an open is
        // pending, the menu or its view is absent, or there are no overflow items.
        if (!reserveOverflow || isOverflowMenuShowing() || mMenu == null || mMenuView == null ||
                postedOpenRunnable != null || mMenu.getNonActionItems().isEmpty()) {
            return false;
        }

        // The popup is built now but shown later by OpenOverflowRunnable from the view's message
        // queue, which also requires the view to be attached to a window at that time.
        View anchorView = findActionBarView(overflowButton);
        OverflowPopup popup = new OverflowPopup(mContext, mMenu, anchorView, true);
        postedOpenRunnable = new OpenOverflowRunnable(popup);
        ((View) mMenuView).post(postedOpenRunnable);

        super.onSubMenuSelected(null);

        return true;
    }

    public boolean hideOverflowMenu() {
        // A pending open is cancelled first and counts as hidden; only when nothing is pending is
        // a showing popup dismissed, and its onDismiss then clears overflowPopup.
        if (postedOpenRunnable != null && mMenuView != null) {
            ((View) mMenuView).removeCallbacks(postedOpenRunnable);
            postedOpenRunnable = null;
            return true;
        }

        MenuPopupHelper popup = overflowPopup;
        if (popup != null) {
            popup.dismiss();
            return true;
        }

        return false;
    }

    public boolean dismissPopups() {
        // The non-short-circuit | makes both dismissals run even when the first one already
        // returned true.
        return hideOverflowMenu() | dismissSubMenu();
    }

    public boolean dismissSubMenu() {
        if (subMenuPopup != null) {
            subMenuPopup.dismiss();
            return true;
        }
        return false;
    }

    public boolean isOverflowMenuShowing() {
        return overflowPopup != null && overflowPopup.isShowing();
    }

    /**
     * Unlike isOverflowMenuShowing, this is also true while an open is posted but not yet shown.
     */
    public boolean isOverflowMenuActive() {
        return postedOpenRunnable != null || isOverflowMenuShowing();
    }

    @Override
    public boolean flagActionItems() {
        // The split bar fits items into fixed cells instead of measuring widths.
        if (splitActionBar) {
            return fitItemsToCellWidth();
        }

        java.util.ArrayList<MenuItemImpl> menuItems = mMenu.getVisibleItems();
        final int itemCount = menuItems.size();
        int maxActions = formatItems;
        int widthLimit = actionItemWidthLimit;
        final int querySpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final ViewGroup parent = (ViewGroup) mMenuView;
        int requiredItems = 0;
        int requestedItems = 0;
        boolean exact = false;

        // The first pass only counts required items, requested items and whether any item can only
        // overflow (exact); an expanded action view zeroes maxActions when expanded views are
        // exclusive.
        for (int i = 0; i < itemCount; i++) {
            MenuItemImpl item = menuItems.get(i);
            if (item.requiresActionButton()) {
                requiredItems++;
            } else if (item.requestsActionButton()) {
                requestedItems++;
            } else {
                exact = true;
            }

            if (expandedActionViewsExclusive && item.isActionViewExpanded()) {
                maxActions = 0;
            }
        }

        // Overflow is reserved when some item must overflow or the wanted buttons exceed the
        // budget; e.g. maxActions 4 with 2 required and 3 requested gives 5 > 4, so one slot goes
        // to the overflow button and 4 - 1 - 2 leaves 1 slot for requested items.
        boolean hasOverflow = reserveOverflow &&
                (exact || requiredItems + requestedItems > maxActions);

        // Reserve a cell for the overflow item if needed.
        if (hasOverflow) {
            maxActions--;
        }
        maxActions -= requiredItems;

        final SparseBooleanArray seenGroups = openItemGroups;
        seenGroups.clear();

        int cellSize = 0;
        int cellsRemaining = 0;
        // In strict mode the width is split into whole cells and the remainder spread evenly; e.g.
        // 400 px with 112 px cells gives 3 cells and 64 px left, so each cell becomes 112 + 64 / 3
        // = 133 px.
        if (strictWidthLimit) {
            cellsRemaining = widthLimit / minCellSize;
            final int cellSizeRemaining = widthLimit % minCellSize;
            cellSize = cellSizeRemaining / cellsRemaining + minCellSize;
        }

        // Create and measure or layout all of the items.
        int lastCellAdjustment = 0;
        // The second pass measures and flags items in menu order, so earlier items win the slots;
        // firstItemView is passed as convertView to later getItemView calls.
        for (int i = 0; i < itemCount; i++) {
            final MenuItemImpl item = menuItems.get(i);

            // Required items always become buttons even past the width; their width and cells are
            // still charged, so later requested items see less room.
            if (item.requiresActionButton()) {
                final View v = getItemView(item, firstItemView, parent);
                if (firstItemView == null) {
                    firstItemView = v;
                }
                if (strictWidthLimit) {
                    cellsRemaining -= ActionMenuView.measureChildForCells(v, cellSize, cellsRemaining,
                            querySpec, 0);
                } else {
                    v.measure(querySpec, querySpec);
                }

                final int measuredWidth = v.getMeasuredWidth();
                widthLimit -= measuredWidth;
                // lastCellAdjustment keeps the width of the first item measured in this pass.
                if (lastCellAdjustment == 0) {
                    lastCellAdjustment = measuredWidth;
                }
                final int groupId = item.getGroupId();
                // Group id 0 means no group and is never recorded.
                if (groupId != 0) {
                    seenGroups.put(groupId, true);
                }
                item.setIsActionButton(true);
            } else if (item.requestsActionButton()) {
                // Items in a group with other items that already have an action slot
                // can break the max actions rule, but not the width limit.
                final int groupId = item.getGroupId();
                final boolean inGroup = seenGroups.get(groupId);
                // A requested item gets a slot when count budget remains or its group already
                // holds one, and width remains, and in strict mode cells remain as well.
                boolean isAction = (maxActions > 0 || inGroup) && widthLimit > 0 &&
                        (!strictWidthLimit || cellsRemaining > 0);

                if (isAction) {
                    final View v = getItemView(item, firstItemView, parent);
                    if (firstItemView == null) {
                        firstItemView = v;
                    }
                    if (strictWidthLimit) {
                        final int cells = ActionMenuView.measureChildForCells(v, cellSize,
                                cellsRemaining, querySpec, 0);
                        cellsRemaining -= cells;
                        // measureChildForCells returning 0 means the item did not fit in the
                        // remaining cells.
                        if (cells == 0) {
                            isAction = false;
                        }
                    } else {
                        v.measure(querySpec, querySpec);
                    }

                    final int measuredWidth = v.getMeasuredWidth();
                    widthLimit -= measuredWidth;
                    if (lastCellAdjustment == 0) {
                        lastCellAdjustment = measuredWidth;
                    }
                    // After charging the width a negative remainder rejects the item, but the very
                    // first item only needs width left before it; e.g. 100 px left and a 150 px
                    // item gives -50 + 150 > 0, so it stays.
                    if (strictWidthLimit) {
                        isAction &= widthLimit >= 0;
                    } else if (i == 0) {
                        // Did this push the entire first item past the limit?
                        isAction &= widthLimit + lastCellAdjustment > 0;
                    } else {
                        isAction &= widthLimit >= 0;
                    }
                }

                // A grouped success marks the group as holding a slot; a failure in a group that
                // held one demotes the whole group.
                if (isAction && groupId != 0) {
                    seenGroups.put(groupId, true);
                } else if (inGroup) {
                    // We broke the width limit. Demote the whole group, they all overflow now.
                    seenGroups.put(groupId, false);
                    // Earlier members of the group lose their button and give their count slot
                    // back; later members find the group marked false and must win a slot on their
                    // own.
                    for (int j = 0; j < i; j++) {
                        final MenuItemImpl areYouMyGroupie = menuItems.get(j);
                        if (areYouMyGroupie.getGroupId() == groupId) {
                            if (areYouMyGroupie.isActionButton()) {
                                maxActions++;
                            }
                            areYouMyGroupie.setIsActionButton(false);
                        }
                    }
                }

                if (isAction) {
                    maxActions--;
                }

                item.setIsActionButton(isAction);
            }  else {
                // Neither an action item nor a normal item.
                // Make sure it can't be kept from overflow.
                item.setIsActionButton(false);
            }
        }
        // Always reports that flags were computed.
        return true;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // Popups are dismissed before the base presenter handles the close.
        dismissPopups();
        super.onCloseMenu(menu, allMenusAreClosing);
    }

    @Override
    public void onSubUiVisibilityChanged(boolean cleared) {
        // When an action provider's sub-UI is cleared the base presenter is told as for a null
        // submenu; when it opens, the menu is closed without closing all menus.
        if (cleared) {
            super.onSubMenuSelected(null);
        } else {
            mMenu.close(false);
        }
    }

    /**
     * Attaches an externally created ActionMenuView instead of one from getMenuView, initialising
     * it with the presenter's current menu.
     */
    public void setMenuView(ActionMenuView menuView) {
        this.mMenuView = menuView;
        menuView.initialize(mMenu);
    }

    public void setSplitActionBar(boolean splitActionBar) {
        // Only a real change acts: the item layout is swapped and every child is removed so items
        // are rebuilt with the new layout.
        if (this.splitActionBar != splitActionBar) {
            this.splitActionBar = splitActionBar;
            setItemLayoutRes(this.splitActionBar
                    ? R.layout.mz_action_menu_item_split_layout
                    : R.layout.mz_action_menu_item_layout);
            if (mMenuView != null) {
                ((ViewGroup) mMenuView).removeAllViews();
            }
            // Leaving split mode drops the values fixed by setters and re-runs initForMenu so
            // policy defaults return; entering split mode keeps them.
            if (!splitActionBar) {
                reserveOverflowSet = false;
                widthLimitSet = false;
                formatItemsSet = false;
                initForMenu(mContext, mMenu);
            }
        }
    }

    public boolean isSplitActionBar() {
        return splitActionBar;
    }

    /**
     * Split-bar counterpart of flagActionItems: items are counted the same way, then required and
     * requested items get slots in menu order until cells run out, with groups only recorded,
     * never demoted.
     */
    private boolean fitItemsToCellWidth() {
        final ArrayList<MenuItemImpl> menuItems = mMenu.getVisibleItems();
        final int itemCount = menuItems.size();
        int widthLimit = overflowActionWidthPx;
        int requiredItems = 0;
        int requestedItems = 0;
        boolean exact = false;
        for (int i = 0; i < itemCount; i++) {
            final MenuItemImpl item = menuItems.get(i);
            if (item.requiresActionButton()) {
                requiredItems++;
            } else if (item.requestsActionButton()) {
                requestedItems++;
            } else {
                exact = true;
            }
        }
        final SparseBooleanArray seenGroups = openItemGroups;
        seenGroups.clear();

        // Cells are the total width divided by overflowCellSize, e.g. 720 px / 120 px = 6 cells.
        int cellCount = strictWidthLimit ? widthLimit / overflowCellSize : 0;
        // Flag as overflow if needed.
        boolean hasOverflow = reserveOverflow && exact || requiredItems + requestedItems > cellCount;
        // One cell goes to the overflow button when it is needed.
        if (hasOverflow) cellCount--;

        // Mark items as actions until the cells run out.
        int i = 0;
        // num is the smaller of wanted buttons and cells; e.g. 4 wanted with 5 cells allows 4, 7
        // wanted with 5 allows 5. The loop stops when num reaches 0, flagging off overflow-only
        // items it passes.
        for (int num = requiredItems + requestedItems < cellCount ?
                requiredItems + requestedItems : cellCount; i < itemCount && num > 0; i++) {
            final MenuItemImpl item = menuItems.get(i);
            if (item.requiresActionButton() || item.requestsActionButton()) {
                --num;
                item.setIsActionButton(true);
                final int groupId = item.getGroupId();
                if (groupId != 0) {
                    seenGroups.put(groupId, true);
                }
            } else {
                // Items that never show as actions stay in the overflow.
                item.setIsActionButton(false);
            }
        }
        // Every item after the point where slots ran out goes to overflow, whatever it requested.
        for (int j = i; j < itemCount; j++) {
            menuItems.get(j).setIsActionButton(false);
        }
        return true;
    }

    @Override
    public MenuView.ItemView createItemView(ViewGroup parent) {
        final MenuView.ItemView itemView = super.createItemView(parent);
        if (itemView instanceof View) {
            final View v = (View) itemView;
            // Before Lollipop the custom ripple background replaces the item background and the
            // menu view stops clipping its children; from Lollipop on, split-bar items get the
            // default ripple reapplied on every layout change.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ((ActionMenuView) mMenuView).setClipChildren(false);
                v.setBackgroundDrawable(new ButtonRippleBackground(v));
            } else if (isSplitActionBar()) {
                v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Set default ripple on this item.
                        RippleUtils.applyDefaultRipple(v);

                    }
                });
            }
        }
        return itemView;
    }

    /**
     * From KitKat on the anchor is swapped for the activity's action bar, or the split action bar
     * in split mode; earlier releases keep the given anchor.
     */
    private View findActionBarView(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View barView = anchor;
            try {
                Activity act = null;
                // With a theme wrapper the base context is cast to Activity; a failing cast
                // throws, is caught below and leaves barView as the given anchor.
                if (mContext instanceof ContextThemeWrapper) {
                    act = (Activity) (((ContextThemeWrapper) mContext).getBaseContext());
                } else if (mContext instanceof Activity) {
                    act = (Activity) mContext;
                    barView = ((Activity) mContext).findViewById(R.id.action_bar);
                }
                if (act != null) {
                    barView = !isSplitActionBar()
                            ? act.findViewById(R.id.action_bar)
                            : act.findViewById(R.id.split_action_bar);
                    // A missing bar view returns the original anchor instead of null.
                    if (barView == null) {
                        return anchor;
                    }
                }
            } catch (Exception e) {
                // Keep the view found so far.
            }
            anchor = barView;
        }
        return anchor;
    }

    /**
     * Remembered so a button created later gets it in the OverflowButton constructor; it is kept
     * apart from the pending icon of setOverflowButtonImage.
     */
    public void setOverflowIcon(Drawable icon) {
        overflowIcon = icon;
        if (overflowButton!=null)
        overflowButton.setImageDrawable(overflowIcon);
    }

    @Override
    protected void addItemView(View v, int index) {
        super.addItemView(v, index);
        // Item views are inserted by the base presenter first; getItemView refreshes the text flag
        // only on params it did not have to convert, so it is set here for each added item view.
        if(mMenuView instanceof ActionMenuView) {
            // Keep the layout params' text flag in step with the item view.
            if (v instanceof ActionMenuItemView) {
                final ActionMenuView.LayoutParams lp = (ActionMenuView.LayoutParams) v.getLayoutParams();
                lp.hasText = ((ActionMenuItemView) v).hasText();
            }
        }
    }

    /**
     * Image button that opens the overflow popup on click; it reports no dividers and, when laid
     * out narrower than 52 dp, widens its touch area through the parent's touch delegate.
     */
    private class OverflowButton extends androidx.appcompat.widget.AppCompatImageView implements
            ActionMenuView.ActionMenuChildView {

        private final float[] touchPoint = new float[2];

        public OverflowButton(Context context) {
            // The style attribute depends on splitActionBar at construction time only.
            super(context, null, splitActionBar
                    ? R.attr.mzActionOverflowButtonSplitStyle
                    : R.attr.actionOverflowButtonStyle);
            setId(R.id.mz_action_overflow_button);

            setClickable(true);
            setFocusable(true);
            setVisibility(VISIBLE);
            setEnabled(true);

            // The forwarding listener opens the overflow when forwarding starts and hides it when
            // forwarding stops, unless the open is still pending.
            setOnTouchListener(new ListPopupWindow.ForwardingListener(this) {
                @Override
                public ListPopupWindow getPopup() {
                    if (overflowPopup == null) {
                        return null;
                    }
                    return overflowPopup.getPopup();
                }

                @Override
                public boolean onForwardingStarted() {
                    showOverflowMenu();
                    return true;
                }

                @Override
                public boolean onForwardingStopped() {
                    if (postedOpenRunnable != null) {
                        return false;
                    }

                    hideOverflowMenu();
                    return true;
                }
            });
            // Touch forwarding is switched off again.
            setOnTouchListener(null);
            // Split bars and pre-Lollipop devices use the custom ripple background.
            if (isSplitActionBar() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                setBackgroundDrawable(new ButtonRippleBackground(this));
            }
            if (overflowIcon != null) {
                setImageDrawable(overflowIcon);
            }
            setContentDescription(getResources().getString(R.string.abc_action_menu_overflow_description));
        }

        @Override
        public boolean performClick() {
            // A click listener that handles the click ends it there; otherwise the click sound
            // plays and the overflow opens, and true is returned even when showOverflowMenu
            // declines.
            if (super.performClick()) {
                return true;
            }

            playSoundEffect(SoundEffectConstants.CLICK);

            showOverflowMenu();
            return true;
        }

        @Override
        public boolean needsDividerBefore() {
            return false;
        }

        @Override
        public boolean needsDividerAfter() {
            return false;
        }

        @Override
        protected boolean setFrame(int l, int t, int r, int b) {
            final boolean changed = super.setFrame(l, t, r, b);

            // Shift the background's hotspot bounds by the difference in padding.
            final Drawable d = getDrawable();
            final Drawable bg = getBackground();
            // e.g. width 48, paddingLeft 12 and paddingRight 4 give offsetX 8 and centerX 28, so
            // the hotspot spans 4 to 52 horizontally.
            final int offsetX = getPaddingLeft() - getPaddingRight();
            final int offsetY = getPaddingTop() - getPaddingBottom();
            // Adjusted only when both drawables exist and padding is uneven; otherwise the
            // background keeps its own hotspot bounds.
            if (d != null && bg != null && (offsetX != 0 || offsetY != 0)) {
                final int width = getWidth();
                final int height = getHeight();
                final int halfWidth = width / 2;
                final int halfHeight = height / 2;
                final int centerX = (width + offsetX) / 2;
                final int centerY = (height + offsetY) / 2;
                DrawableCompat.setHotspotBounds(bg, centerX - halfWidth, centerY - halfHeight,
                        centerX + halfWidth, centerY + halfHeight);
            }

            return changed;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // 52 dp minimum touch width; e.g. a 40 px button at density 1 gets 6 px extra on each
            // side, a 52 px rect in the parent's coordinates. A parent holds one touch delegate,
            // so this replaces any set before.
            int touchAreaSize = (int) (52
                    * getResources().getDisplayMetrics().density);
            if (right - left < touchAreaSize) {
                int extra = (touchAreaSize - (right - left)) / 2;
                Rect rect = new Rect(left - extra, top, extra + right, bottom);
                ((View) getParent()).setTouchDelegate(new TouchDelegate(rect, this));
            }
        }
    }

    /**
     * Parcelable holding one selected item id, written and read back as a single int.
     */
    private static class SavedState implements Parcelable {
        public int selectedItemId;

        SavedState() {
        }

        SavedState(Parcel in) {
            selectedItemId = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(selectedItemId);
        }

        /**
         * Required by Parcelable to rebuild SavedState instances and arrays from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public ActionMenuPresenter.SavedState createFromParcel(Parcel in) {
                return new ActionMenuPresenter.SavedState(in);
            }

            public ActionMenuPresenter.SavedState[] newArray(int size) {
                return new ActionMenuPresenter.SavedState[size];
            }
        };
    }

    private class OpenOverflowRunnable implements Runnable {
        private OverflowPopup popup;

        public OpenOverflowRunnable(OverflowPopup popup) {
            this.popup = popup;
        }

        /**
         * Switches the menu's mode, then shows the popup only if the menu view is still attached
         * to a window; overflowPopup is set only when tryShow succeeds, and postedOpenRunnable is
         * cleared in every case so a later showOverflowMenu can post again.
         */
        @Override
        public void run() {
            mMenu.changeMenuMode();

            final View menuView = (View) ActionMenuPresenter.this.mMenuView;
            if (menuView != null && menuView.getWindowToken() != null && popup.tryShow()) {
                overflowPopup = popup;
            }
            postedOpenRunnable = null;
        }
    }

    private class ItemPopupCallback extends ActionMenuItemView.PopupCallback {
        /**
         * Gives item views the list of the open submenu popup, or null when none is open.
         */
        @Override
        public ListPopupWindow getPopup() {
            return subMenuPopup != null ? subMenuPopup.getPopup() : null;
        }
    }

    private class OverflowPopup extends MenuPopupHelper {
        /**
         * Overflow-only popup anchored to the given view at its end edge, reporting through the
         * shared menuCallback.
         */
        public OverflowPopup(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly) {
            super(context, menu, anchorView, overflowOnly,
                    splitActionBar?
                        R.attr.mzActionOverflowMenuSplitStyle :
                        R.attr.actionOverflowMenuStyle);
            setGravity(Gravity.END);
            setCallback(menuCallback);
        }

        /**
         * Dismissal closes the whole menu and clears overflowPopup, on which isOverflowMenuShowing
         * depends.
         */
        @Override
        public void onDismiss() {
            super.onDismiss();
            if (mMenu != null) {
                mMenu.close();
            }
            overflowPopup = null;
        }
    }

    private class SubMenuPopup extends MenuPopupHelper {
        private SubMenuBuilder subMenu;

        /**
         * Starts without an anchor; for a submenu whose item sits in the overflow it anchors to
         * the overflow button or, lacking one, the menu view, though onSubMenuSelected sets its
         * own anchor after construction.
         */
        public SubMenuPopup(Context context, SubMenuBuilder subMenu) {
            super(context, subMenu, null, false,
                    splitActionBar?
                            R.attr.mzActionOverflowMenuSplitStyle :
                            R.attr.actionOverflowMenuStyle);
            this.subMenu = subMenu;

            final MenuItemImpl menuItem = (MenuItemImpl) subMenu.getItem();
            if (!menuItem.isActionButton()) {
                setAnchorView(overflowButton == null ? (View) mMenuView : overflowButton);
            }

            setCallback(menuCallback);

            // Icon space is forced when at least one visible child has an icon; the scan stops at
            // the first such child.
            boolean preserveIconSpacing = false;
            final int count = subMenu.size();
            for (int i = 0; i < count; i++) {
                MenuItem childItem = subMenu.getItem(i);
                if (childItem.isVisible() && childItem.getIcon() != null) {
                    preserveIconSpacing = true;
                    break;
                }
            }
            setForceShowIcon(preserveIconSpacing);
        }

        @Override
        public void onDismiss() {
            // Dismissal clears the submenu state, so ItemPopupCallback reports no popup and
            // openedItemId returns to 0.
            super.onDismiss();
            subMenuPopup = null;
            openedItemId = 0;
        }
    }

    private class MenuCallback implements MenuPresenter.Callback {
        @Override
        public boolean onOpenSubMenu(MenuBuilder menu) {
            // Records the opened submenu's item id and forwards to the presenter's callback,
            // reporting false when none is set; a non-null menu is cast to SubMenuBuilder.
            if (menu == null) return false;

            openedItemId = ((SubMenuBuilder) menu).getItem().getItemId();
            MenuPresenter.Callback cb = getCallback();
            return cb != null ? cb.onOpenSubMenu(menu) : false;
        }

        @Override
        public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
            // Closing a submenu also closes its root menu without closing all menus, and the close
            // is then forwarded for the given menu.
            if (menu instanceof SubMenuBuilder) {
                ((SubMenuBuilder) menu).getRootMenu().close(false);
            }

            MenuPresenter.Callback cb = getCallback();
            if (cb != null) {
                cb.onCloseMenu(menu, allMenusAreClosing);
            }
        }
    }

    private class ButtonRippleBackground extends RippleBackground {

        /**
         * Uses the split-style ripple attribute for every view it is attached to, pre-Lollipop
         * item views and the overflow button alike.
         */
        public ButtonRippleBackground(View view) {
            super(view, R.attr.mzActionButtonRippleSplitStyle);
        }
    }

}
