package unionpresenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meizu.cloud.common.util.Machine;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserMixResultModel;
import com.meizu.mznfcpay.bankcard.usermix.model.UnionUserState;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.meizu.mznfcpay.network.NetRequest;
import com.meizu.mznfcpay.network.NetResponse;
import com.meizu.mznfcpay.network.ResponseParser;
import com.meizu.mznfcpay.util.ReaderStateUtil;

import log.Logger2;
import s8.ApiUrls;
import unionview.UnionCheckView;

/**
 * Asks the backend for the union-pay user state (the same userState request the bind jobs make
 * after a bind). A user with nothing left to do (nextAction 0) passes at once; otherwise the
 * enhanced verification opens, and its result (request 100) ends the check. A failed request
 * shows its message and cancels.
 */
public class UnionCheckPresenterImpl implements UnionCheckPresenter {
    private static final String TAG = "UnionCheckPresenter";
    private final UnionCheckView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean destroyed;
    private String target;

    public UnionCheckPresenterImpl(UnionCheckView view) {
        this.view = view;
    }

    @Override
    public void start(boolean login, String title, final String target) {
        this.target = target;
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetResponse response = new NetRequest(ApiUrls.USER_STATE_URL)
                        .addParam("imei", Machine.getImei(MeizuPayApp.getContext()))
                        .addParam("appVersion", AppInstalledUtils.getVersionName(MeizuPayApp.getContext()))
                        .setParser(new ResponseParser())
                        .execute(UnionUserMixResultModel.class);
                final UnionUserState state;
                final String message;
                if (response != null && response.isSuccess()) {
                    state = new UnionUserState((UnionUserMixResultModel) response.getData(), false);
                    ReaderStateUtil.setRealNameAuthed(state.isAuthedRealName());
                    message = null;
                } else {
                    state = null;
                    message = response == null ? null : response.getMessage();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onState(state, message);
                    }
                });
            }
        }, TAG).start();
    }

    private void onState(UnionUserState state, String message) {
        if (destroyed) {
            return;
        }
        if (state == null) {
            Logger2.warn(TAG, "user state failed: " + message);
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
        if (requestCode != 100) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            view.onVerifySuccess();
        } else {
            view.onVerifyCancel();
        }
    }

    @Override
    public void handleBackPressed() {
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
        handler.removeCallbacksAndMessages(null);
    }
}
