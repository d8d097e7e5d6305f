/*
 * Shared base for card payment pages. A factory builds the concrete page for a card type code, and
 * subclasses supply payment start and stop and the current pay-code state. onStop turns feedback
 * mode A off when that state is true, and restorePaying turns it back on. A static flag records
 * whether a payment page is in the resumed state.
 */
package com.meizu.mznfcpay.ui.base;

import com.meizu.mznfcpay.alipaycode.ui.payaccount.AlibusPaymentFragment;
import com.meizu.mznfcpay.alipaycode.ui.payaccount.PayAccountPaymentFragment;
import com.meizu.mznfcpay.bankcard.ui.fragment.BankCardPaymentFragment;
import com.meizu.mznfcpay.buscard.ui.payment.BusCardPaymentFragment;
import com.meizu.mznfcpay.entrancecard.ui.EntranceCardPaymentFragment;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.util.FeedbackUtils;

public abstract class CardPaymentFragment extends BaseFragment {

    /**
     * Static, so all payment pages share it and it holds whichever onResume or onPause ran last.
     * For example, page A resumes, then page B pauses, and the flag reads false while A is still
     * resumed.
     */
    private static boolean sResumed;
    private boolean paying = false;

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public boolean isPaying() {
        return paying;
    }

    public abstract boolean getCurrentPayCode();

    /**
     * Maps each known code (3, 1, 4, 0 and 31) to its page class; any other code, such as 2,
     * throws IllegalArgumentException instead of returning null.
     */
    public static CardPaymentFragment createCardFragment(int cardType) {
        if (cardType == 3) {
            return new PayAccountPaymentFragment();
        } else if (cardType == 1) {
            return new BusCardPaymentFragment();
        } else if (cardType == 4) {
            return new EntranceCardPaymentFragment();
        } else if (cardType == 0) {
            return new BankCardPaymentFragment();
        } else if (cardType == 31) {
            return new AlibusPaymentFragment();
        }
        throw new IllegalArgumentException("Unknown cardType: " + cardType);
    }

    public void restorePaying() {

        handlePush("restorePaying()..");

        FeedbackUtils.enableModeA();
    }

    public abstract void startPayment(BaseCardItem item);

    public abstract void stopPayment();

    @Override
    public void onStop() {
        super.onStop();
        if (getCurrentPayCode()) {
            FeedbackUtils.disableModeA();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        sResumed = false;
    }

    public static boolean isPaymentResumed() {
        return sResumed;
    }
}
