package unionview;

import android.content.Intent;

import com.meizu.mznfcpay.bankcard.usermix.event.UnionUserAuthEvent;
import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserState;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

/**
 * The invisible union-user check screen as its presenter sees it: it starts the presenter from
 * its intent, opens the enhanced verification when the user still has steps to do, and ends with
 * success or cancel.
 */
public interface UnionCheckView {

    AbsMeizuPayActivity getActivity();

    void startEnhanceVerify(UnionUserState userInfo, String from);

    void onVerifySuccess();

    void onVerifyCancel();

    boolean isCancelable();

    boolean isDisplayable();

    /** True keeps the screen open when it is asked to finish; the check screen never holds it. */
    default boolean interceptFinish() {
        // The default lets every finish go through.
        return false;
    }

    /** Tells whoever listens that the user check passed. */
    default void notifySuccess() {
        Intent intent = getActivity().getIntent();
        // title and target are read from the intent that started the activity; true marks the
        // check as passed.
        UnionUserAuthEvent.post(intent.getStringExtra("title"), intent.getStringExtra("target"), true);
    }
}
