package com.meizu.mznfcpay.eid.ui.presenter;

import android.content.Intent;
import android.os.Bundle;

/**
 * The eID opening flow behind its pages (EIDOpenActivity and the eID fragments).
 */
public interface EIDOpenPresenter {

    /** Starts or resumes the flow the intent asks for. */
    void handleIntent(Intent intent);

    /** The signed-in account the eID is opened for; null when nobody is signed in. */
    String getAccount();

    /** The user confirmed the intro page. */
    void onIntroConfirmed();

    /** The permissions the flow needs are granted. */
    void onPermissionsGranted();

    /** The liveness check ended: its result code ("resultCode", -1 = done) and capture data. */
    void onLivenessResult(Bundle result);

    /** The user asked to try the liveness check again. */
    void retry();
}
