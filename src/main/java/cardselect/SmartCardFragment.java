package cardselect;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.smartcard.SmartCardManager;

/**
 * The smart card part of the quick-pay card screen: says whether smart card selection picks the
 * card at the reader.
 */
public class SmartCardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        // Read once when the view is made; a later change shows only once the view is created
        // again.
        view.setText(SmartCardManager.getInstance().isSmartCardEnabled() ? R.string.smart_card_fragment_on : R.string.smart_card_fragment_off);
        return view;
    }
}
