package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.meizu.mznfcpay.R;

/**
 * The transit card's blocking notices, shown as a dialog fragment: type 6, a trip is in progress on
 * the card; type 7, the card's balance is negative. Other types show nothing.
 */
public class TransitDialogs extends DialogFragment {
    public static final int TYPE_IN_STATION = 6;
    public static final int TYPE_OVERDRAWN = 7;
    private static final String ARG_TYPE = "type";

    public static void showDialog(FragmentManager fm, int type) {
        // Other types are dropped here because onCreateDialog would show the overdrawn message for
        // any type but 6.
        if (fm == null || (type != TYPE_IN_STATION && type != TYPE_OVERDRAWN)) {
            return;
        }
        TransitDialogs dialog = new TransitDialogs();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        dialog.setArguments(args);
        // The tag includes the type, so each kind of notice has its own tag.
        dialog.show(fm, "TransitDialogs" + type);
    }

    public int getType() {
        // 0 without arguments matches neither type.
        return getArguments() == null ? 0 : getArguments().getInt(ARG_TYPE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(getType() == TYPE_IN_STATION ? R.string.transit_card_in_station_cannot_delete
                        : R.string.transit_card_overdrawn_cannot_delete)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
