/*
 * Implements the Binder side of one phone secure-element device that remote callers reach through
 * ISeDevice. getName builds a device label from the handset model. issueCard may first run a
 * "createamsd" applet operation through SEManager, then passes the caller's parameters to a
 * BusCardFactory operation. getCplc wraps the SE's CPLC reply in a CplcResult carrying a result
 * code and returns its string form. The only state is the Context that every SEManager and
 * BusCardFactory call uses.
 */
package com.meizu.tsmagent.snowball;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.business.bean.Cplc;
import com.meizu.tsmagent.server.DeviceInfo2;
import com.meizu.tsmagent.buscard.BusConstants;
import com.meizu.tsmagent.buscard.BusCardFactory;
import com.meizu.tsmagent.util.LogUtils2;
import com.meizu.tsmagent.data.result.CplcResult;
import com.meizu.tsmagent.se.SEConstants;
import com.meizu.tsmagent.se.SEManager;
import com.elterix.access.IChannel;
import com.elterix.access.ISeDevice;

import java.util.HashMap;
import java.util.Map;

public class ISeDevicePhoneImpl extends ISeDevice.Stub {

    private final Context context;

    public ISeDevicePhoneImpl(Context context) {
        this.context = context;
    }

    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
        final String TAG = "ISeDevicePhoneImpl";
        LogUtils2.log(TAG, "basicTypes");
    }

    @Override
    public String getName () throws RemoteException {
        final String TAG = "ISeDevicePhoneImpl";
        LogUtils2.log(TAG, "getName");

        String deviceName;
        // Model m9690 gets the same label as PRO 6 Plus; each label must equal the one
        // SnowballAccessService.getDevices lists, because getDevice finds this device by comparing
        // against getName.
        if("PRO 6 Plus".equals(DeviceInfo2.getModel()) || "m9690".equals(DeviceInfo2.getModel())) {
            deviceName = "phone-MEIZU-PRO 6 Plus-00000004";
        } else if ("PRO 5".equals(DeviceInfo2.getModel())) {
            deviceName = "phone-MEIZU-PRO 5-00000003";
        } else if("MX4 Pro".equals(DeviceInfo2.getModel())) {
            deviceName = "phone-MEIZU-MX4 Pro-00000002";
        } else {
            Log.w(TAG, String.format("new phone type: %s", DeviceInfo2.getModel()));
            // Unlisted models embed the raw model string; for example, model "X" gives
            // "phone-MEIZU-X-00000001".
            deviceName = "phone-MEIZU-" + DeviceInfo2.getModel() + "-00000001";
        }

        return deviceName;
    }

    @Override
    public String issueCard (Map parameters) throws RemoteException {
        final String TAG = "ISeDevicePhoneImpl";
        LogUtils2.logMap(TAG+": issueCard", parameters);

        // Single-slot out-parameter: the calls below write their message into errMsg[0], and the
        // method returns whatever it holds at the end.
        String[] errMsg = new String[1];
        if (SEConstants.isMeizuTsm()) {
            Log.i(TAG, "use meizu tsm");
            HashMap<String, String> map = new HashMap<String, String>(2);
            map.put("instance_id", "A0000003B0414D53442053425400");
            map.put("operation", "createamsd");
            // If the applet operation fails, its message is returned at once and no card operation
            // runs.
            boolean result = SEManager.getInstance(context, null).appletManage(true, map, errMsg);
            if (result) {
                Log.i(TAG, "creade snowball amsd success");
                // Cleared so that a message left by the successful applet call is not returned as
                // the card operation's result.
                errMsg[0] = null;
            } else {
                Log.w(TAG, "creade snowball amsd failed");
                return errMsg[0];
            }
        } else {
            Log.i(TAG, "use non-meizu tsm");
        }

        // issueCard
        BusCardFactory.create(context, parameters).execute(errMsg);

        LogUtils2.log(TAG, "issueCard: applyCard: " + errMsg[0]);
        // On the non-Meizu path errMsg[0] starts as null, so the result is only what the card
        // operation wrote.
        return errMsg[0];
    }

    @Override
    public String getCplc () throws RemoteException {
        final String TAG = "ISeDevicePhoneImpl";
        LogUtils2.log(TAG, "getCplc");

        String cplc = SEManager.getInstance(context, null).getCplc();
        boolean isSuccess = true;
        String resultCode;
        // A null reply maps to result code -1000002.
        if (cplc == null) {
            isSuccess = false;
            resultCode = "-1000002";
        } else if (cplc.length() != 84 && BusConstants.isNumeric(cplc)) { // cplc is errorCode
            isSuccess = false;
            resultCode = cplc;
        } else if (cplc.length() == 84) {
            resultCode = "0";// cplc
        } else {
            isSuccess = false;
            resultCode = "-1500000";
        }

        CplcResult cplcResult = new CplcResult();
        cplcResult.setResult_code(resultCode);
        // On failure the message is the raw reply, which is null when SEManager returned nothing.
        cplcResult.setResult_msg(isSuccess ? "success": cplc);
        if (isSuccess) {
            Cplc cplcObj = new Cplc();
            cplcObj.setCplc(cplc);
            cplcResult.setCplc(cplcObj);
        }

        LogUtils2.log(TAG, "getCplc: "+cplcResult.toString());
        return cplcResult.toString();

    }

    @Override
    public IChannel openChannel (byte[] data) {
        final String TAG = "ISeDevicePhoneImpl";
        LogUtils2.log(TAG, "openChannel, currently return null");
        return null;
    }

}
