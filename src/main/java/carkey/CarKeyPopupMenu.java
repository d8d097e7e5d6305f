package carkey;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

/**
 * The "more" menu of a car key's detail page, shown under its title bar button: row 0 is the
 * Bluetooth passive-unlock switch (hidden where the key has none), row 1 deletes (unbinds) the
 * key. A tap on a row goes to the item listener with its position; the switch flips before the
 * listener hears it, so the listener reads the new state from {@link #isBleChecked()}.
 */
public class CarKeyPopupMenu extends PopupWindow {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final LinearLayout bleRow;
    private final Switch bleSwitch;
    private final TextView deleteText;
    private OnItemClickListener itemClickListener;

    public CarKeyPopupMenu(Activity activity) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        bleRow = new LinearLayout(activity);
        bleRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView bleText = new TextView(activity);
        bleText.setText(com.meizu.mznfcpay.R.string.car_key_ble_unlock);
        bleSwitch = new Switch(activity);
        // Not clickable, so a tap on the switch goes to the row. The row flips it and reports
        // position 0; otherwise the switch would toggle without the listener hearing.
        bleSwitch.setClickable(false);
        // Width 0 with weight 1, so the text takes the spare width and the switch sits at the end.
        bleRow.addView(bleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bleRow.addView(bleSwitch);
        bleRow.setOnClickListener(v -> {
            // Flipped before the listener runs, so isBleChecked already gives the new state; the
            // menu stays open.
            bleSwitch.setChecked(!bleSwitch.isChecked());
            onItemClick(0);
        });
        deleteText = new TextView(activity);
        deleteText.setOnClickListener(v -> {
            // Dismissed before reporting, so whatever the listener opens next is not under the
            // menu.
            dismiss();
            onItemClick(1);
        });
        content.addView(bleRow);
        content.addView(deleteText);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so a touch outside or the back key closes the menu.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private void onItemClick(int position) {
        // With no listener, a tap still flips the switch.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    public void show(View anchor, int offsetX, int offsetY) {
        showAsDropDown(anchor, offsetX, offsetY, Gravity.START);
    }

    /** Dims the page behind the menu (1 = not dimmed). */
    public void setBackgroundAlpha(float alpha, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Dims the whole page window; the caller restores 1 when the menu closes, as nothing here
        // does.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public void setBleItemVisible(boolean visible) {
        // GONE frees the row's space; the delete row keeps position 1.
        bleRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBleChecked(boolean checked) {
        // Setting it here reports nothing to the listener.
        bleSwitch.setChecked(checked);
    }

    public boolean isBleChecked() {
        return bleSwitch.isChecked();
    }

    public void setDeleteText(String text) {
        deleteText.setText(text);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Closes the menu when it is showing and its window can still be closed. */
    public void dismissSafely() {
        if (isShowing()) {
            // dismiss throws IllegalArgumentException when its window is already detached.
            try {
                dismiss();
            } catch (IllegalArgumentException e) {
                // the page's window is already gone
            }
        }
    }
}
