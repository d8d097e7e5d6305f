package unionview;

import androidx.fragment.app.FragmentManager;

import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserState;
import com.meizu.mznfcpay.bankcard.usermix.view.AuthFragment;

/**
 * The user step shown by the enhanced verification screen: the same steps as AuthFragment, opened
 * for a user that a card add or the user check sent there.
 */
public class EnhanceVerifyFragment extends AuthFragment {

    public static EnhanceVerifyFragment newInstance(FragmentManager fragmentManager, UnionUserState userState,
            String title, String target) {
        // withArguments from AuthFragment fills the arguments, so they are read as AuthFragment
        // reads them. fragmentManager is not used here.
        return withArguments(new EnhanceVerifyFragment(), userState, title, target);
    }
}
