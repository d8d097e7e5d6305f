package remote;

import com.meizu.mznfcpay.carkey.CarOperateType;
import com.meizu.mznfcpay.carkey.sp.bean.GetVehicleInfoReq;
import com.meizu.mznfcpay.carkey.sp.bean.GetVehicleListAndStatusReq;
import com.meizu.mznfcpay.carkey.sp.bean.GetVehicleListReq;
import com.meizu.mznfcpay.carkey.sp.bean.GetVehicleStatusReq;
import com.meizu.mznfcpay.carkey.sp.bean.GetVinByVehicleIdReq;
import com.meizu.mznfcpay.carkey.sp.bean.OemAccountTokenAuthReq;
import com.meizu.mznfcpay.carkey.sp.bean.RemoteCtrlCapabilitiesReq;
import com.meizu.mznfcpay.carkey.sp.bean.RemoteCtrlReq;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.ResultCallback;

/**
 * A car maker's vehicle service as the app reaches it through the car-key server: owner-account
 * binding, vehicle list, status and info, remote-control abilities and commands. Every call
 * carries the account's token; the server refuses an expired account token with
 * ERR_FLYME_TOKEN_OVERDUE and an expired car-owner (OEM) token with ERR_OEM_TOKEN_OVERDUE.
 */
public interface TokenAwareRemoteClient {
    /** The account (Flyme) token has expired. */
    String ERR_FLYME_TOKEN_OVERDUE = "401";
    /** The car owner's token at the car maker has expired: the owner must authorize again. */
    String ERR_OEM_TOKEN_OVERDUE = "40101";

    /**
     * Identifies the car-maker service this client reaches.
     */
    int getProviderId();

    void setLogToConsole(boolean logToConsole);

    void bindOem(OemAccountTokenAuthReq req, ResultCallback resultCallback);

    void unbindOem(OemAccountTokenAuthReq req, ResultCallback resultCallback);

    /**
     * Builds the request that sendRemoteCtrlCmd takes, from one operation.
     */
    RemoteCtrlReq genRemoteControlReq(CarOperateType.OperateBean operateBean);

    void getVehicleList(GetVehicleListReq req, ResultCallback resultCallback);

    void getVehicleStatus(GetVehicleStatusReq req, ResultCallback resultCallback);

    void getVehicleListAndStatus(GetVehicleListAndStatusReq req, ResultCallback resultCallback);

    void getVehicleInfo(GetVehicleInfoReq req, ResultCallback resultCallback);

    void getRemoteCtrlCapacities(RemoteCtrlCapabilitiesReq req, ResultCallback resultCallback);

    void queryVinByVehicleId(GetVinByVehicleIdReq req, ResultCallback resultCallback);

    void sendRemoteCtrlCmd(RemoteCtrlReq req, ResultCallback resultCallback);

    /**
     * False for a null or successful result. Only a failure whose code is exactly "401" counts.
     * The codes are compared whole, so "40101" does not match here.
     */
    default boolean isFlymeTokenOverdue(Result result) {
        return result != null && !result.isSuccess() && ERR_FLYME_TOKEN_OVERDUE.equals(result.getErrCode());
    }

    /**
     * Same test for "40101". The owner must authorize at the car maker again; a new account token
     * does not help.
     */
    default boolean isOemTokenOverdue(Result result) {
        return result != null && !result.isSuccess() && ERR_OEM_TOKEN_OVERDUE.equals(result.getErrCode());
    }
}
