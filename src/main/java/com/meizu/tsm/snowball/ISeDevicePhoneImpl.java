/*
 * Implements the ISeDevice binder service for the phone's secure element, answering remote
 * callers. getName turns the model string from NativeMzServerUtils into a fixed device identifier,
 * and issueCard picks its path by SEConstants.isMeizuTsm(). On the second path it creates a card
 * through BusCardFactory and returns the outcome as JSON; openChannel and getCplc return null.
 */
package com.meizu.tsm.snowball;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.buscard.BusCardFactory;
import com.meizu.cardwallet.mzserver.NativeMzServerUtils;
import com.meizu.tsmagent.se.SEConstants;
import com.meizu.tsmagent.util.SnbUtils;
import com.elterix.access.IChannel;
import com.elterix.access.ISeDevice;

import java.util.HashMap;
import java.util.Map;

public class ISeDevicePhoneImpl extends ISeDevice.Stub {
    private static final String TAG = "ISeDevicePhoneImpl";

    private static final String DEVICE_NAME_PRO6SPLUS = "phone-MEIZU-PRO 6 Plus-00000004";
    private static final String DEVICE_NAME_PRO5 = "phone-MEIZU-PRO 5-00000003";
    private static final String DEVICE_NAME_MX4PRO = "phone-MEIZU-MX4 Pro-00000002";

    /**
     * Kept only so issueCard can pass it to BusCardFactory.createCard.
     */
    private final Context context;

    public ISeDevicePhoneImpl(Context context) {
        this.context = context;
    }

    @Override
    public String getName() throws RemoteException {
        if (Constants.D) {
            Log.d(TAG, "getName");
        }
        // The model is read again for each comparison; a model matching none of the three strings
        // logs a warning and yields null, so callers must handle a null name.
        if ("PRO 6 Plus".equals(NativeMzServerUtils.getModel())) {
            return DEVICE_NAME_PRO6SPLUS;
        } else if ("PRO 5".equals(NativeMzServerUtils.getModel())) {
            return DEVICE_NAME_PRO5;
        } else if ("MX4 Pro".equals(NativeMzServerUtils.getModel())) {
            return DEVICE_NAME_MX4PRO;
        } else {
            Log.w(TAG, String.format("Unknown phone type: %s", NativeMzServerUtils.getModel()));
            return null;
        }
    }

    @Override
    public IChannel openChannel(byte[] aid) {
        return null;
    }

    @Override
    public String getCplc() throws RemoteException {
        return null;
    }

    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

    }

    @Override
    public String issueCard(Map params) throws RemoteException {
        // A one-element array serves as an out-parameter, letting applyCard hand back an error
        // message beside its int code.
        String[] errMsg = new String[1];
        if(SEConstants.isMeizuTsm()){
            Log.i(TAG,"use acme tsm");
            Map amsd = new HashMap<String, String>(2);
            Log.w(TAG, "creade snowball amsd failed");
            return errMsg[0];
        }else{
            Log.i(TAG,"use non-acme tsm");
            int errorCode = BusCardFactory.createCard(context, "", "", "").applyCard(null,null,errMsg);
            // A code of 0 becomes "success"; any other code takes whatever message applyCard
            // stored in errMsg[0].
            String result_msg = errorCode==0?"success":errMsg[0];
            HashMap<String, String> resultMap = new HashMap<String, String>(2);
            resultMap.put("result_code", "" + errorCode);
            resultMap.put("result_msg", result_msg);
            // The code is stored as a string, so a successful call gives result_code "0" and
            // result_msg "success" before SnbUtils.mapToJson serialises the map.
            return SnbUtils.mapToJson(resultMap);
        }
    }
}
