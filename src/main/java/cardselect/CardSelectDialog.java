package cardselect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.List;

/**
 * Lets the user pick one card of a list (by name); the listener gets the picked position.
 */
public class CardSelectDialog {

    public static AlertDialog show(Activity activity, List<BaseCardItem> cards, DialogInterface.OnClickListener listener) {
        // A name's index is the card's index in cards, so the position the listener gets maps back
        // through the same list.
        CharSequence[] names = new CharSequence[cards.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cards.get(i).getCardName();
        }
        // The returned dialog is already shown; a null cancel listener just closes it.
        return new AlertDialog.Builder(activity)
                .setItems(names, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
