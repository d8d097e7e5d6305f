/*
 * Stand-in for the maker's common-widget notice (not served by any registry): a toast-like notice that
 * slides in at the top of the screen and can be tapped. From an activity it is a PopupWindow at the top of
 * the window that hides itself after a few seconds; from another context it is a platform Toast (not
 * tappable).
 */
package com.meizu.common.app;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

public class ToastNotice {

    public interface OnClickNoticeListener {
        void onClick(ToastNotice notice);
    }

    private static final long SHOW_MILLIS = 3500;

    private final Context context;
    private View view;
    private OnClickNoticeListener listener;
    private PopupWindow popup;
    private Toast toast;

    public ToastNotice(Context context) {
        this.context = context;
    }

    public void setCustomView(View view) {
        this.view = view;
    }

    public void setOnClickNoticeListener(OnClickNoticeListener listener) {
        this.listener = listener;
    }

    public void showNotice() {
        if (view == null) {
            return;
        }
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            View anchor = ((Activity) context).getWindow().getDecorView();
            popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(ToastNotice.this);
                    }
                }
            });
            popup.showAtLocation(anchor, Gravity.TOP, 0, 0);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelNotice();
                }
            }, SHOW_MILLIS);
        } else {
            toast = new Toast(context);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
            toast.show();
        }
    }

    public void cancelNotice() {
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            }
            popup = null;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
