package com.meizu.mznfcpay.carkey.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.meizu.mznfcpay.carkey.CarOperateType.OperateBean;

import java.util.List;

/**
 * The choices of an operation that has sub-operations (for example the window heights), shown
 * in a popup under its button. A tap on a choice goes to the listener; closing the popup runs
 * onDismiss.
 */
public final class SubOperatePopup {

    private SubOperatePopup() {
    }

    public static PopupWindow show(Context context, View anchor, List<OperateBean> subOperate,
                                   OperationPagerAdapter.OnButtonClickListener listener, Runnable onDismiss) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        // A null list still shows a popup, only an empty one.
        if (subOperate != null) {
            for (OperateBean bean : subOperate) {
                // Each choice is built like a panel button, so the listener gets a CarStatusButton
                // tagged with the sub-operation.
                content.addView(OperationPagerAdapter.createButton(content, bean, listener));
            }
        }
        // Focusable (last argument true) together with outside touch: a tap outside closes the
        // popup and runs onDismiss.
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(() -> {
            if (onDismiss != null) onDismiss.run();
        });
        popup.showAsDropDown(anchor);
        return popup;
    }
}
