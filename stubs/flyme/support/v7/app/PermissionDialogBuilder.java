/*
 * Stand-in for the maker's appcompat fork class that builds the permission/agreement dialog (not served by
 * any registry): an AlertDialog with a message text view (id mz_pm_textView), a "remember" check box and
 * agree/cancel buttons; the listener gets the button and the check box state.
 */
package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import flyme.support.v7.appcompat.R;

public class PermissionDialogBuilder {

    public interface OnPermissionClickListener {
        void onPermissionClick(DialogInterface dialog, boolean rememberChecked, boolean positive);
    }

    private final Context context;
    private final int themeResId;
    private CharSequence message;
    private OnPermissionClickListener listener;

    public PermissionDialogBuilder(Context context) {
        this(context, 0);
    }

    public PermissionDialogBuilder(Context context, int themeResId) {
        this.context = context;
        this.themeResId = themeResId;
    }

    public PermissionDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public PermissionDialogBuilder setOnPermissionClickListener(OnPermissionClickListener listener) {
        this.listener = listener;
        return this;
    }

    public AlertDialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, themeResId);
        Context themed = builder.getContext();
        LinearLayout content = new LinearLayout(themed);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(24 * themed.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, 0);
        TextView textView = new TextView(themed);
        textView.setId(R.id.mz_pm_textView);
        textView.setText(message);
        content.addView(textView);
        final CheckBox remember = new CheckBox(themed);
        remember.setChecked(true);
        remember.setText(R.string.mz_pm_remember);
        content.addView(remember);
        builder.setView(content);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onPermissionClick(dialog, remember.isChecked(), true);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onPermissionClick(dialog, remember.isChecked(), false);
                }
            }
        });
        return builder.create();
    }
}
