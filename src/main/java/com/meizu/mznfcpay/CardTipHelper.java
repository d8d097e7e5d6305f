/*
 * Shows or dismisses a guide bubble over the create-new-card menu item and records in AppPrefs,
 * keyed by a tip version string, that the bubble has been seen. showCardListTip passes add-card
 * and all-card list fragments to updateCreateCardTip. For the add-card list, that method only sets
 * the seen flag. For the all-cards list, it reads the flag and either dismisses a bubble that is
 * already open or builds a new one. The open bubble is kept as the menu view's tag, so repeated
 * calls never stack bubbles. Its dismiss listener clears that tag and sets the flag.
 */
package com.meizu.mznfcpay;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import com.meizu.common.widget.GuidePopupWindow;
import com.meizu.mznfcpay.cardlist.AddCardListFragment;
import com.meizu.mznfcpay.cardlist.AllCardListFragment;
import com.meizu.mznfcpay.util.AppPrefs;

public class CardTipHelper {

    /**
     * 角标气泡提示
     *
     * @param cardListFragment 当前显示的卡片列表
     */
    public static void showCardListTip(Fragment cardListFragment) {
        // A null fragment, or a fragment of any other type, does nothing.
        if (cardListFragment != null) {
            if (cardListFragment instanceof AddCardListFragment) {
                updateCreateCardTip(cardListFragment);
            } else if (cardListFragment instanceof AllCardListFragment) {
                updateCreateCardTip(cardListFragment);

            }
        }
    }

    private static void updateCreateCardTip(final Fragment cardListFragment) {
        if (cardListFragment instanceof AddCardListFragment) {
            // Opening the add-card list counts as having seen the tip, so the all-cards list will
            // not show the bubble for this tip version afterwards.
            AppPrefs.setPromotionShown(cardListFragment.getContext(), getTipVersion(), true);
        }
        if (cardListFragment instanceof AllCardListFragment) {
            // Assumes the fragment is attached; getActivity() is used without a null check.
            Activity activity = cardListFragment.getActivity();
            Window window = activity.getWindow();
            final View actionAdd = window.findViewById(R.id.menu_item_create_new_card);
            if (actionAdd != null && actionAdd.getVisibility() == View.VISIBLE) {
                // The tag holds the bubble that is currently shown, or null when no bubble is up.
                final GuidePopupWindow tipWindow = (GuidePopupWindow) actionAdd.getTag();
                // Once the flag is set for the current tip version, any open bubble is removed,
                // and its tag is cleared first.
                if (AppPrefs.isPromotionShown(cardListFragment.getContext(), getTipVersion())) {
                    if (tipWindow != null) {
                        actionAdd.setTag(null);
                        tipWindow.dismiss();
                    }
                } else {
                    if (tipWindow == null) {//还没有显示过弹窗时
                        String tipText = getTipText(cardListFragment.getContext());
                        // With empty text no bubble is built, the tag stays null, and the flag
                        // stays unset, so the check runs again on the next call.
                        if (!TextUtils.isEmpty(tipText)) {
                            // The horizontal margin in pixels serves both as the arrow inset and,
                            // negated, as the x offset passed to showAnchored. For example, a 48
                            // px margin gives an arrow offset of 48 and x = -48.
                            int tipOffset = cardListFragment.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
                            GuidePopupWindow tipDialog = new GuidePopupWindow(cardListFragment.getContext());
                            tipDialog.setArrowOffset(tipOffset);
                            tipDialog.setMessage(tipText);
                            tipDialog.setGravity(Gravity.RIGHT);
                            tipDialog.setOutsideTouchable(false);
                            // Any dismissal, including one by the user, marks the tip as seen, so
                            // the bubble appears at most once per tip version.
                            tipDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    actionAdd.setTag(null);
                                    AppPrefs.setPromotionShown(cardListFragment.getContext(), getTipVersion(), true);
                                }
                            });
                            // The tag is set before the bubble is shown, so a later call finds it
                            // and does not create a second bubble.
                            actionAdd.setTag(tipDialog);
                            int x = -tipOffset;
                            int y = -40;
                            tipDialog.showAnchored(activity.getWindow().getDecorView(), actionAdd, x, y);
                        }
                    }
                }
            }
        }
    }

    /**
     * 气泡弹窗的提示文案
     */
    private static String getTipText(Context context) {
        String tipText = "";
        // The text is chosen by tip version; a version with no case here yields "", which
        // suppresses the bubble.
        switch (getTipVersion()) {
            case "4.3.0":
                tipText = context.getString(R.string.promotion_detail_430);
                break;
        }
        return tipText;
    }

    /**
     * 角标气泡的版本号记录，当版本号变化时，会重新提示气泡
     */
    private static String getTipVersion() {
        // The seen flag is stored per this string, so returning a different value makes the bubble
        // eligible to show again.
        return "5.1.9";
    }
}
