package unionpresenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meizu.mznfcpay.bankcard.usermix.job.UnionUserStateQueryJob;
import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserState;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobManager;

import log.Logger2;
import unionview.UnionCheckView;

/**
 * Asks for the union-pay user state through UnionUserStateQueryJob (the card network's SE id,
 * then the backend's userState request, as the bind jobs make it after a bind). A user with
 * nothing left to do (nextAction 0) passes at once; otherwise the enhanced verification opens, and
 * its result (request 100) ends the check. A failed request shows its message and cancels.
 */
public class UnionCheckPresenterImpl implements UnionCheckPresenter {
    private static final String TAG = "UnionCheckPresenter";
    private final UnionCheckView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * volatile because the job's callback may run off the main thread; it is checked before each
     * view call from that callback.
     */
    private volatile boolean destroyed;
    private String target;

    public UnionCheckPresenterImpl(UnionCheckView view) {
        this.view = view;
    }

    @Override
    public void start(boolean login, String title, final String target) {
        this.target = target;
        // The user state comes through its job: the SE id from the card network's service, then
        // the backend's answer for it. A success without a state (the debug switch) passes.
        JobManager.getInstance().addJob(new UnionUserStateQueryJob("", false, new JobCallback<Result>() {
            @Override
            public void onResponse(Result result) {
                boolean success = result != null && result.isSuccess();
                UnionUserState state = success ? (UnionUserState) result.getData() : null;
                // A success without a state passes at once and does not go through onState.
                if (success && state == null) {
                    if (!destroyed) {
                        view.onVerifySuccess();
                    }
                    return;
                }
                // A failed or null result reaches onState with a null state, which shows the
                // message and cancels.
                onState(state, result == null ? null : result.getMessage());
            }
        }));
    }

    private void onState(UnionUserState state, String message) {
        if (destroyed) {
            return;
        }
        if (state == null) {
            Logger2.warn(TAG, "user state failed: " + message);
            // An empty message falls back to a generic network error text.
            view.getActivity().showMessage(TextUtils.isEmpty(message) ? "网络异常,请稍后重试" : message);
            view.onVerifyCancel();
        } else if (state.nextAction == 0) {
            view.onVerifySuccess();
        } else {
            view.startEnhanceVerify(state, target);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the enhanced verification's request; results of other requests are ignored.
        if (requestCode != 100) {
            return;
        }
        // Any result other than RESULT_OK cancels, including leaving the verification with back.
        if (resultCode == Activity.RESULT_OK) {
            view.onVerifySuccess();
        } else {
            view.onVerifyCancel();
        }
    }

    @Override
    public void handleBackPressed() {
        // Back does nothing while the view is not cancelable.
        if (view.isCancelable()) {
            view.onVerifyCancel();
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        destroyed = true;
        // Drops everything posted to the main handler so nothing reaches the view after destroy.
        handler.removeCallbacksAndMessages(null);
    }
}
