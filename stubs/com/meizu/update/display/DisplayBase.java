/*
 * Stand-in for the maker's app-update SDK class com.meizu.update.display.DisplayBase (not served by any
 * registry; the tree holds the displays built on it but not the class): one update prompt. A display
 * gives its texts and choice listener (DisplayInfo) and show() puts them up as a plain framework alert
 * dialog (positive, negative, back = CANCELED), telling the dismiss listener when it goes. The two SDK
 * versions in the tree name the parts differently (mContext/context, mUpdateInfo/info,
 * createDisplayInfo/buildDisplayInfo); both names are kept. System-window prompts (isSystemWindow) are
 * shown as ordinary dialogs here; no caller-set custom texts exist in this app.
 */
package com.meizu.update.display;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.meizu.update.UpdateInfo;

public abstract class DisplayBase {
    protected final Context mContext;
    protected final Context context;
    protected final UpdateInfo mUpdateInfo;
    protected final UpdateInfo info;
    private boolean forceUpdate;
    private boolean displayFlag;
    private DismissListener dismissListener;

    public DisplayBase(Context context, UpdateInfo updateInfo) {
        this.mContext = context;
        this.context = context;
        this.mUpdateInfo = updateInfo;
        this.info = updateInfo;
    }

    public interface DismissListener {
        void onDismiss();
    }

    public static class DisplayInfo {
        public interface SelectedListener {
            enum SelectedCode {
                POSITIVE, NEGATIVE, NEUTRAL, CANCELED
            }

            void onSelected(SelectedCode code);
        }

        final String title;
        final String subTitle;
        final String message;
        final String positive;
        final String negative;
        final String neutral;
        final SelectedListener listener;

        public DisplayInfo(String title, String subTitle, String message, String positive, String negative,
                String neutral, SelectedListener listener) {
            this.title = title;
            this.subTitle = subTitle;
            this.message = message;
            this.positive = positive;
            this.negative = negative;
            this.neutral = neutral;
            this.listener = listener;
        }
    }

    public DisplayInfo createDisplayInfo() {
        return buildDisplayInfo();
    }

    public DisplayInfo buildDisplayInfo() {
        return null;
    }

    protected boolean isSystemWindow() {
        return false;
    }

    protected String getCustomTitle() {
        return null;
    }

    protected String getCustomMessage() {
        return null;
    }

    protected String getCustomContent() {
        return null;
    }

    public void setForceUpdate(boolean force) {
        this.forceUpdate = force;
    }

    public void setDisplayFlag(boolean flag) {
        this.displayFlag = flag;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /** Shows the prompt; null when the display has nothing to show. */
    public Dialog show() {
        final DisplayInfo display = createDisplayInfo();
        if (display == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(display.title)
                .setMessage(display.message)
                .setCancelable(!forceUpdate);
        if (display.positive != null) {
            builder.setPositiveButton(display.positive, (d, which) -> select(display, DisplayInfo.SelectedListener.SelectedCode.POSITIVE));
        }
        if (display.negative != null) {
            builder.setNegativeButton(display.negative, (d, which) -> select(display, DisplayInfo.SelectedListener.SelectedCode.NEGATIVE));
        }
        if (display.neutral != null) {
            builder.setNeutralButton(display.neutral, (d, which) -> select(display, DisplayInfo.SelectedListener.SelectedCode.NEUTRAL));
        }
        builder.setOnCancelListener(d -> select(display, DisplayInfo.SelectedListener.SelectedCode.CANCELED));
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    private static void select(DisplayInfo display, DisplayInfo.SelectedListener.SelectedCode code) {
        if (display.listener != null) {
            display.listener.onSelected(code);
        }
    }
}
