package com.meizu.mznfcpay.eid.ui.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.eid.job.EIDCreateJob;
import com.meizu.mznfcpay.eid.job.EIDFaceVerifyingJob;
import com.meizu.mznfcpay.eid.utils.EIDHelper;
import com.meizu.mznfcpay.eid.utils.RequestHelper;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.account.AccountUtils;

import java.util.UUID;

import log.Logger2;

/**
 * Drives the eID opening pages: intro, permissions, liveness, then the server's face check
 * (EIDFaceVerifyingJob) for the open request. A passed face check creates the eID
 * (EIDCreateJob), whose outcome arrives as an EIDOpenEvent, which the screen handles.
 */
public class EIDOpenPresenterImpl implements EIDOpenPresenter {

    private static final String TAG = "EIDOpenPresenter";
    /**
     * The open request the server pre-checked, given by the starter of the screen; a screen started
     * without one (EIDOpenActivity.createIntent, the eID engine's createeID) starts its own.
     */
    public static final String EXTRA_REQUEST_ID = "request_id";

    public final EIDOpenView view;

    public EIDOpenPresenterImpl(EIDOpenView view) {
        this.view = view;
    }

    @Override
    public void handleIntent(Intent intent) {
        // A null intent is treated the same as one without a request id.
        String requestId = intent != null ? intent.getStringExtra(EXTRA_REQUEST_ID) : null;
        // The id is kept in RequestHelper and read back in onLivenessResult(). A later
        // handleIntent() replaces it.
        RequestHelper.start(requestId != null ? requestId : UUID.randomUUID().toString());
        view.showStartFragment();
    }

    @Override
    public String getAccount() {
        android.accounts.Account account = AccountUtils.getMeizuAccount(MeizuPayApp.getAppContext());
        return account != null ? account.name : null;
    }

    @Override
    public void onIntroConfirmed() {
        // Goes straight to liveness when the camera is already granted; otherwise the permission
        // page asks for it first.
        if (EIDHelper.hasPermissions(MeizuPayApp.getAppContext())) {
            view.startLiveness();
        } else {
            view.showPermissionFragment();
        }
    }

    @Override
    public void onPermissionsGranted() {
        view.startLiveness();
    }

    @Override
    public void onLivenessResult(Bundle result) {
        // -1 is RESULT_OK of the liveness screen; anything else is a failed or cancelled check.
        if (result == null || result.getInt("resultCode", 0) != -1) {
            Logger2.info(TAG, "onLivenessResult() liveness failed");
            view.showFailureFragment();
            return;
        }
        // Captured before the jobs, so the face check and the create job share one id even if a
        // new request starts in between.
        final String requestId = RequestHelper.current();
        SeJobManager.getInstance().addJob(new EIDFaceVerifyingJob(requestId, result, new JobCallback<Result>() {
            @Override
            public void onResponse(Result faceResult) {
                Logger2.info(TAG, "face check: " + faceResult);
                if (faceResult == null || !faceResult.isSuccess()) {
                    view.showFailureFragment();
                } else {
                    // No callback is given. The outcome arrives as an EIDOpenEvent tagged with
                    // requestId.
                    SeJobManager.getInstance().addJob(new EIDCreateJob(requestId, null));
                }
            }
        }));
    }

    @Override
    public void retry() {
        // Goes straight back to liveness; permissions are not checked again.
        view.startLiveness();
    }
}
