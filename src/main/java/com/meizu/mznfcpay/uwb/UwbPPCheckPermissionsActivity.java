/*
 * Runs a permission flow from an activity with no display and finishes when the flow ends.
 * handleIntent cancels item 1002 and shows the PP permission dialog. Acceptance leads to
 * requestPermission, and a failed request sets the pending flag and runs checkAllPermission. The
 * next onResume sees the flag and retries requestPermission once. The activity finishes when the
 * dialog is declined, a request is granted, checkAllPermission reports false, or the retry
 * answers.
 */
package com.meizu.mznfcpay.uwb;

import android.content.Intent;

import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.ui.activity.NoDisplayActivity;
import com.meizu.mznfcpay.util.ActionDispatcher;

import log.Logger2;
import permission.PermissionHelper;

public class UwbPPCheckPermissionsActivity extends NoDisplayActivity {
    /**
     * Set only through setPendingRequest after the first request fails; read and cleared in
     * onResume.
     */
    public boolean pendingPermissionRequest;

    @Override
    public String getLogTag() {
        return "UwbPPCheckPermissionsActivity";
    }

    @Override
    public void handleIntent(Intent intent) {
        // Takes back notice 1002 before the permission chain starts.
        ActionDispatcher.getInstance().cancel(null, 1002);

        // Each callback casts its result to boolean, so a null or non-Boolean result would throw
        // instead of choosing a branch.
        PermissionHelper.showPPPermissionDialog(this, new ResultCallback() {
            @Override // com.meizu.mznfcpay.common.ResultCallback
            public void onValue(Object result) {
                // finish() runs when the chain ends, inside the callback that ends it.
                if (!(boolean)result) {
                    Logger2.f("UwbPPCheckPermissionsActivity",
                            "cancel when showPPPermissionDialog");
                    UwbPPCheckPermissionsActivity.this.finish();
                } else {
                    PermissionHelper.requestPermission(UwbPPCheckPermissionsActivity.this, new ResultCallback() {
                        @Override // com.meizu.mznfcpay.common.ResultCallback
                        public void onValue(Object result) {
                            if (!(boolean)result) {
                                // The flag is set before checkAllPermission so that the next
                                // onResume retries the request. If checkAllPermission reports
                                // true, the activity stays open and waits for that resume.
                                UwbPPCheckPermissionsActivity.setPendingRequest(UwbPPCheckPermissionsActivity.this, true);
                                PermissionHelper.checkAllPermission(UwbPPCheckPermissionsActivity.this, new ResultCallback() {
                                    @Override // com.meizu.mznfcpay.common.ResultCallback
                                    public void onValue(Object result) {
                                        if (!(boolean)result) {
                                            Logger2.f("UwbPPCheckPermissionsActivity",
                                                    "cancel when checkAllPermission");
                                            UwbPPCheckPermissionsActivity.this.finish();
                                        }
                                    }
                                });
                            } else {
                                UwbPPCheckPermissionsActivity.this.finish();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Static helper that stores the flag on the given activity and returns the same value.
     */
    public static boolean setPendingRequest(UwbPPCheckPermissionsActivity activity, boolean pending) {
        activity.pendingPermissionRequest = pending;
        return pending;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingPermissionRequest) {
            Logger2.f("UwbPPCheckPermissionsActivity", "requestPermission");
            // The flag is cleared before the request, so each resume retries at most once; the
            // retry ends the chain, so the activity finishes on either answer.
            pendingPermissionRequest = false;

            PermissionHelper.requestPermission(this, new ResultCallback() {
                @Override // com.meizu.mznfcpay.common.ResultCallback
                public void onValue(Object result) {
                    if (!(boolean)result) {
                        Logger2.f("UwbPPCheckPermissionsActivity", "requestPermission failed");
                    }
                    UwbPPCheckPermissionsActivity.this.finish();
                }
            });
        }
    }
}
