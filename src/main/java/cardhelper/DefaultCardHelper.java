package cardhelper;

import com.meizu.cardwallet.ICardWalletService;
import com.meizu.mznfcpay.WalletServiceHelper;

/**
 * Hands the card wallet service to a caller that needs it for card-network work (trade sync,
 * span list, SEID): the process-wide binding of WalletServiceHelper, null when it cannot be had.
 */
public class DefaultCardHelper {

    public interface ServiceCallback {
        void onServiceReady(ICardWalletService walletService);
    }

    public static void bindWalletService(ServiceCallback callback) {
        // The callback runs on the calling thread before this returns and may receive null; a null
        // callback throws.
        callback.onServiceReady(WalletServiceHelper.getService());
    }
}
