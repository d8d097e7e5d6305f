/*
 * Binder behind the eID engine service; each call answers with a RespParams built from one of
 * these sources: eID state, a server request code, device eID info, the app version or an APDU
 * exchange. createeID and transmit are long-running. Each one serializes its callers with its own
 * fair single-permit semaphore, hands the work to another thread or a UI flow, and blocks on a
 * lock object for up to five minutes. The result travels back through a shared mutable object
 * (RespParams or Result), which the worker fills before it notifies.
 */
package cn.telvotec.service;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.meizu.mznfcpay.common.util.NumberUtils;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.eid.model.EIDCardItem;
import com.meizu.mznfcpay.eid.ui.activity.EIDExportOpenActivity;
import com.meizu.mznfcpay.eid.ui.activity.EIDExportOpenRetryActivity;
import com.meizu.mznfcpay.eid.utils.EIDManager;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.network.MzEidServerAccess;
import com.meizu.mznfcpay.util.CallerPidUtil;
import com.meizu.nfcpay.cardaid.CardAids;
import com.ixlano.eidapi.d_2;

import java.util.concurrent.Semaphore;

import com.meizu.apdu.common.ResultBuilder;

class TeIDBinder extends IeIDEngine.Stub {
    /**
     * Used only as a monitor; CreateStateListener notifies it once the create outcome has been
     * written into the pending RespParams.
     */
    final byte[] CREATE_LOCK = new byte[0];
    /**
     * A single permit with fairness, so concurrent createeID calls run one at a time in arrival
     * order.
     */
    private final Semaphore createSemaphore = new Semaphore(1, true);

    /**
     * Monitor notified by TransmitThread after it has run the APDU into the shared Result.
     */
    final byte[] TRANSMIT_LOCK = new byte[0];
    private final Semaphore transmitSemaphore = new Semaphore(1, true);

    final TeIDEngine engine;
    public TeIDBinder(TeIDEngine engine) {
        this.engine = engine;
    }

    /**
     * Starts a plain new thread for each task, with no pool; CreateStateListener uses it for the
     * post-create state re-check.
     */
    final void runOnSubThread(Runnable task) {
        new Thread(task).start();
    }

    @Override
    public RespParams eIDAvailable(final String from) throws RemoteException {
        // The state stays 04 unless a certificate is installed. The other branches differ only in
        // code and message: ERROR gives -1, while uninstalled and all other states give 0.
        TeIDState teIDState = TeIDState.TEID_NOT_AVAILABLE_SUPPORT_ALL;

        int code = 0;
        String msg = "";
        int eidState = EIDManager.getInstance().getEidState();
        log.Logger2.info("TeIDEngine", "eIDAvailable() from: " + from + ", eIDState=" + eidState);
        if (EIDManager.EIDState.ERROR.is(eidState)) {
            code = -1;
            msg = MeizuPayApp.getResString(R.string.mz_pay_eid_drm_not_support);
        } else if (EIDManager.EIDState.INSTALLED_CERTIFICATE.is(eidState)) {
            teIDState = TeIDState.TEID_AVAILABLE_EID_DIGITAL_ID_AND_EID;
        } else if (EIDManager.EIDState.UNINSTALLED_APP.is(eidState)) {
            code = 0;
            msg = "eID 未开通";
        } else {
            code = 0;
            msg = MeizuPayApp.getResString(R.string.mz_pay_eid_drm_not_support);
        }

        // Example: an installed certificate yields code 0, an empty message and state "20".
        return RespParamsBuilder.create().setCode(code).setMessage(msg).setState(teIDState.value()).build();
    }

    @Override
    public RespParams geteIDAppReqCode() throws RemoteException {
        log.Logger2.info("TeIDEngine", "geteIDAppReqCode()...");

        // The failure Result is passed in a one-element array; it is read afterwards for the error
        // code and message when no request code comes back.
        Result result = Result.newFailure();
        Result[] results = {result};
        String reqCode = MzEidServerAccess.getAppReqCode(null, results);
        if (!TextUtils.isEmpty(reqCode)) {
            return RespParamsBuilder.create().setCode(0L).setMessage("").setReqCode(reqCode).build();
        }

        int errorCode;
        // A missing or non-numeric server error code becomes -1. For example, "1002" gives 1002
        // and "E12" gives -1.
        if (TextUtils.isEmpty(result.getErrCode()) || !TextUtils.isDigitsOnly(result.getErrCode())) {
            errorCode = -1;
        } else {
            errorCode = NumberUtils.toInt(result.getErrCode(), -1);
        }
        String msg = result.getMessage("");

        return RespParamsBuilder.create().setCode(errorCode).setMessage(msg).build();
    }

    @Override
    public RespParams createeID() throws RemoteException {
        // This object is shared with CreateStateListener, which writes the code and message into
        // it before releasing the wait below.
        RespParams mCreateResult = RespParamsBuilder.create().build();
        try {
            createSemaphore.acquire();
        } catch (InterruptedException ex) {
            // interrupted; continue without waiting
        }

        try {
            Context ctx = MeizuPayApp.getInstance();

            int eIDState = EIDManager.getInstance().getEidState();
            // When a certificate is already installed, success is returned at once and no UI is
            // started; the finally block still releases the permit.
            if (EIDManager.EIDState.INSTALLED_CERTIFICATE.is(eIDState)) {
                log.Logger2.info("TeIDEngine", "createeID() INSTALLED_CERTIFICATE");
                mCreateResult.setCode(0L);
                mCreateResult.setMessage(MeizuPayApp.getResString(R.string.mz_pay_eid_eid_create_succe));
                return mCreateResult;
            }

            BaseCardItem eidItem = (EIDCardItem) CardDatabase.getCardByAid(CardAids.EID_AID);
            log.Logger2.info("TeIDEngine", "createeID() eIDState=" + eIDState + ", " +
                    (eidItem == null ? "no Card" : "cardStatus=" + eidItem.getCardStatus()));
            // If an eID card record exists, the retry screen opens for that card. With no record,
            // the open screen starts with the calling app's package name, found from the binder
            // caller's pid.
            if (eidItem != null) {
                Intent intent = EIDExportOpenRetryActivity.newIntent(ctx, (EIDCardItem) eidItem);
                ActivityUtil.startActivity(ctx, intent);
            } else {
                // Binder.getCallingPid identifies the remote caller only while this runs on the
                // incoming binder call's thread, so the lookup must stay here.
                String callerPackageName = CallerPidUtil.getPackageNameByPid(ctx, Binder.getCallingPid());
                Intent intent = EIDExportOpenActivity.newIntent(ctx, callerPackageName);
                ActivityUtil.startActivity(ctx, intent);
            }

            // The listener is registered before the wait so that the create flow's callbacks reach
            // this request's RespParams; the wait lasts at most 300,000 ms.
            EIDService.getInstance().addListener(new CreateStateListener(this, mCreateResult));
            // block until the listener reports the result or the wait times out
            ThreadUtils.waitLock(CREATE_LOCK, 5*60*1000, "eID-create");
        } finally {
            // The permit is released on every path, including the early return for an installed
            // certificate.
            createSemaphore.release();
        }
        return mCreateResult;
    }

    @Override
    public RespParams geteIDInfo() throws RemoteException {
        log.Logger2.info("TeIDEngine", "geteIDInfo()...");
        RespParams resp;
        d_2 info = EIDManager.getInstance().getEidInfo();
        if (info != null) {
            // When b() is "00", the id carrier comes from j(); any other value takes it from d().
            String idCarrier = "00".equals(info.b()) ? info.j() : info.d();
            String value = ResultBuilder
                    .create()
                    .put("idcarrier", idCarrier)
                    .put("issuerOrg", info.k())
                    .put("carrierType", info.e())
                    .put("cosVersion", info.f())
                    .put("fwVersion", info.h())
                    .put("developer", info.g())
                    .put("agreeVersion", info.b())
                    .put("guiEnvType", info.i())
                    .put("appletVersion", info.c())
                    .build();
            // The nine fields go out as a single JSON value under the key "eidinfo", with code 0.
            resp = RespParamsBuilder.create().setCode(0L).putJson("eidinfo", value).build();
        } else {
            resp = RespParamsBuilder.create().setCode(-1L).setMessage("Failed to get SeIDInfo").build();
        }
        log.Logger2.debug("TeIDEngine", "geteIDInfo() " + resp.getContent());
        return resp;
    }

    @Override
    public RespParams getVersion() throws RemoteException {
        MeizuPayApp app = MeizuPayApp.getInstance();
        // Reports this package's own version code and name as strings, with code 0.
        AppInstalledUtils.VersionInfo version = AppInstalledUtils.getVersionInfo(app, "com.meizu.mznfcpay");

        return RespParamsBuilder.create()
                .setCode(0)
                .put("version_code", String.valueOf(version.versionCode))
                .put("version_name", version.versionName)
                .build();
    }

    @Override
    public RespParams transmit(final String apdu, int svc) throws RemoteException {
        log.Logger2.info("TeIDEngine", "transmit() " + apdu + ", env=" + svc);
        try {
            transmitSemaphore.acquire();
        } catch (InterruptedException ex) {
            // interrupted; continue without waiting
        }

        try {
            Result result = Result.newFailure();
            // The lock is held from the start so that an answer sent before the wait is not lost.
            synchronized (TRANSMIT_LOCK) {
                // 5*60*1000 is 300,000 ms. The Result starts as a failure, so if the wait ends
                // before the worker writes anything, that failure is what gets returned.
                new TransmitThread(this, apdu, result).start();
                ThreadUtils.waitLock(TRANSMIT_LOCK, 5*60*1000, "eID-transmit");
            }
            log.Logger2.info("TeIDEngine", "transmit() ret: " + result.getErrCode() + "/" + result.getMessage());

            // A missing or non-numeric error code becomes -1, and the reply's "data" is the
            // Result's data cast to String.
            return RespParamsBuilder.create().setCode(NumberUtils.toInt(result.getErrCode(), -1)).setMessage(result.getMessage())
                .put("data", (String) result.getData()).build();
        } finally {
            transmitSemaphore.release();
        }
    }
}
