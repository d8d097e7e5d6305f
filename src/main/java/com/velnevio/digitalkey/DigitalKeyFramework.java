/*
 * Wraps a system binder service, found by the name "digitalkey", in a client class whose public
 * methods each re-check that service and then forward their arguments to the remote method of the
 * same name. Methods that take a callback wrap it in a new inner proxy stub. The stub receives
 * Result objects over binder and turns them into onError or onResult calls. Event registrations
 * use two similar proxies that pass status strings and vehicle notifications straight through. The
 * only shared state is mService, and every public method and the constructor first run
 * checkAndRecoveryService, which replaces it when it is null or its binder stops answering. The
 * class also publishes numeric codes, action and extra key strings, function names with two-byte
 * identifier arrays, and outcome strings for pairing and remote commands.
 */
package com.velnevio.digitalkey;

import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Keep;

import com.velnevio.digitalkey.exception.FrameworkUnavailableException;
import com.velnevio.digitalkey.utils.Reflector;

import java.net.URI;
import java.util.List;

@Keep
public class DigitalKeyFramework {
    /**
     * Log tag for the lookup warning in checkAndRecoveryService.
     */
    private static final String TAG = "DigitalKeyFramework";
    /**
     * Support-level codes 0, 1 and 2 are plain ints rather than an enum, so a new level must take
     * a number not already used.
     */
    public static final int DK_CCC_NOT_SUPPORT = 0;
    public static final int DK_CCC_NFC_SUPPORT = 1;
    public static final int DK_CCC_UWB_SUPPORT = 2;
    /**
     * Pairing-type codes reuse the values 0 to 2 of the support-level codes, so an int alone
     * cannot tell the two sets apart and they must not be mixed.
     */
    public static final int OWNER_PAIRING_TYPE_NFC = 0;
    public static final int OWNER_PAIRING_TYPE_BLE = 1;
    public static final int OWNER_PAIRING_TYPE_BLE_UWB = 2;
    /**
     * The one mutable field shared by all methods. It is refreshed by checkAndRecoveryService and
     * stays null when the lookup yields nothing, which is the case the forwarding methods test
     * before each remote call.
     */
    private IDigitalKeyFramework mService;
    /**
     * Name passed to the service lookup. The second lookup argument is the fully qualified
     * interface name, which must match the IDigitalKeyFramework type the result is cast to.
     */
    private static final String SERVICE_NAME = "digitalkey";

    /**
     * Action and extra key strings are a contract with whatever sends or receives them, so
     * changing a value breaks matching on the other side.
     */
    public static final String ACTION_DIGITAL_KEY_STATUS_CHANGED =  "org.carconnectivity.android.digitalkey.action.DIGITAL_KEY_STATUS_CHANGED";
    public static final String ACTION_DIGITAL_KEY_PROPRIETARY_DATA_CHANGED = "org.carconnectivity.android.digitalkey.action.DIGITAL_KEY_PROPRIETARY_DATA_CHANGED";
    public static final String ACTION_DIGITAL_KEY_USER_AUTH_POLICY_CHANGED = "org.carconnectivity.android.digitalkey.action.DIGITAL_KEY_USER_AUTH_POLICY_CHANGED";
    public static final String ACTION_DGITAL_KEY_NOTIFICATION_FROM_VEHICLE = "org.carconnectivity.android.digitalkey.action.DIGITAL_KEY_NOTIFICATION_FROM_VEHICLE";
    public static final String EXTRA_DIGITAL_KEY_VEHICLE_ID =  "org.carconnectivity.android.digitalkey.extra.EXTRA_DIGITAL_KEY_VEHICLE_ID";
    public static final String EXTRA_DIGITAL_KEY_STATUS = "org.carconnectivity.android.digitalkey.extra.EXTRA_DIGITAL_KEY_STATUS";
    public static final String EXTRA_DIGITAL_KEY_PROPRIETARY_DATA = "org.carconnectivity.android.digitalkey.extra.EXTRA_DIGITAL_KEY_PROPRIETARY_DATA";
    public static final String EXTRA_DIGITAL_KEY_USER_AUTH_POLICY = "org.carconnectivity.android.digitalkey.extra.EXTRA_DIGITAL_KEY_USER_AUTH_POLICY";
    public static final String EXTRA_DIGITAL_KEY_VEHICLE_NOTIFICATION = "org.carconnectivity.android.digitalkey.extra.EXTRA_DIGITAL_KEY_VEHICLE_NOTIFICATION";
    public static final String EXTRA_DIGITAL_KEY_ID =  "org.carconnectivity.android.digitalkey.extra.EXTRA_DIGITAL_KEY_ID";
    /**
     * Each policy value equals its constant's name, so the text seen in logs or over binder
     * matches the identifier in code.
     */
    public static final String DK_USER_AUTH_POLICY_ALWAYS = "DK_USER_AUTH_POLICY_ALWAYS";
    public static final String DK_USER_AUTH_POLICY_ENGINE = "DK_USER_AUTH_POLICY_ENGINE";
    public static final String DK_USER_AUTH_POLICY_ACCESS = "DK_USER_AUTH_POLICY_ACCESS";
    public static final String DK_USER_AUTH_POLICY_OFF = "DK_USER_AUTH_POLICY_OFF";

    /**
     * Event codes 0 to 3 follow the same order as the four DIGITAL_KEY action strings above and
     * the four methods of DigitalKeyEventCallbackProxy below.
     */
    public static final int DK_EVENT_KEY_STATUS_CHANGED = 0;
    public static final int DK_EVENT_PROPRIETARY_DATA_CHANGED = 1;
    public static final int DK_EVENT_USER_AUTH_POLICY_CHANGED = 2;
    public static final int DK_EVENT_NOTIFICATION_FROM_VEHICLE = 3;
    /**
     * Declared as byte, so comparing them with an int value widens them. Their values run from 0
     * to 3.
     */
    public static final byte EXCUTED = 0;
    public static final byte STARTED = 1;
    public static final byte STOPPED = 2;
    public static final byte ENDED = 3;

    /**
     * Each action in this group is followed by its extra key, except ACTION_CCC_BLE_DISCOVERED,
     * which has no extra, and EXTRA_CCC_CREATE_DIGITAL_KEY_RESULT, which has no action.
     */
    public static final String ACTION_CCC_BLE_CONNECTION_CHANGED = "com.meizu.intent.action.CCC_BLE_CONNECTION_CHANGED";
    public static final String EXTRA_CCC_BLE_CONNECTION_STATUS = "com.meizu.intent.extra.EXTRA_CCC_BLE_CONNECTION_STATUS";
    public static final String ACTION_CCC_BLE_SCAN_RESULT_RECEIVED = "com.meizu.intent.action.CCC_BLE_SCAN_RESULT_RECEIVED";
    public static final String EXTRA_CCC_BLE_SCAN_RESULT = "com.meizu.intent.extra.EXTRA_CCC_BLE_SCAN_RESULT";
    public static final String ACTION_CCC_PEPS_CHANGED = "com.meizu.intent.action.CCC_PEPS_CHANGED";
    public static final String EXTRA_CCC_PEPS_STATUS = "com.meizu.intent.extra.EXTRA_CCC_PEPS_STATUS";
    public static final String ACTION_CCC_BLE_DISCOVERED = "com.meizu.intent.action.CCC_BLE_DISCOVERED";
    public static final String ACTION_CCC_UWB_RANGING_CHANGED = "com.meizu.intent.action.CCC_UWB_RANGING_CHANGED";
    public static final String EXTRA_CCC_UWB_RANGING_STATUS = "com.meizu.intent.extra.EXTRA_CCC_UWB_RANGING_STATUS";
    public static final String EXTRA_CCC_CREATE_DIGITAL_KEY_RESULT = "com.meizu.intent.extra.EXTRA_CCC_CREATE_DIGITAL_KEY_RESULT";

    /**
     * Each function name is paired with a two-byte identifier array. Arrays compare by reference
     * with ==, so callers must use Arrays.equals to match an identifier by content.
     */
    public static final String CENTRAL_LOCKING = "CENTRAL_LOCKING";
    public static final byte[] CENTRAL_LOCKING_ID = {0,1};

    public static final String LOCK = "LOCK";
    public static final String UNLOCK = "UNLOCK";
    public static final String LOCK_AND_SECURE = "LOCK_AND_SECURE";
    public static final String RELEASE = "RELEASE";
    public static final String VEHICLE_TRIGGERED_UNLOCK = "VEHICLE_TRIGGERED_UNLOCK";
    public static final String VEHICLE_TRIGGERED_LOCK = "VEHICLE_TRIGGERED_LOCK";
    /**
     * Of the lock-related command strings above, only LOCK_AND_SECURE has its own identifier
     * array.
     */
    public static final byte[] LOCK_AND_SECURE_ID = {0,2};

    public static final String DRIVING_READINESS = "DRIVING_READINESS";
    public static final String NO_DRIVING_READINESS = "NO_DRIVING_READINESS";
    public static final String DRIVING_READINESS_STATE = "DRIVING_READINESS_STATE";
    public static final byte[] DRIVING_READINESS_ID = {0,16};

    public static final String LOW_POWER_MODE = "LOW_POWER_MODE";
    public static final String NORMAL_POWER_MODE = "NORMAL_POWER_MODE";
    public static final String LOW_POWER_MODE_STATE = "LOW_POWER_MODE_STATE";
    public static final byte[] LOW_POWER_MODE_ID = {0,17};

    public static final String LOW_FUEL_STATUS = "LOW_FUEL_STATUS";
    public static final String LOW_FUEL_STATE = "LOW_FUEL_STATE";
    public static final String FUEL_NOT_LOW = "FUEL_NOT_LOW";
    public static final byte[] LOW_FUEL_STATUS_ID = {0,18};

    public static final String REMOTE_CLIMATIZATION = "REMOTE_CLIMATIZATION";
    public static final byte[] REMOTE_CLIMATIZATION_ID = {1,0};
    public static final String REMOTE_CLIMATIZATION_ACTIVE = "REMOTE_CLIMATIZATION_ACTIVE";
    public static final String REMOTE_CLIMATIZATION_INACTIVE = "REMOTE_CLIMATIZATION_INACTIVE";
    public static final String START_CLIMATIZATION = "START_CLIMATIZATION";
    public static final String STOP_CLIMATIZATION = "STOP_CLIMATIZATION";

    public static final String PANIC_ALARM = "PANIC_ALARM";
    public static final byte[] PANIC_ALARM_ID = {1,1};
    public static final String PANIC_ALARM_ACTIVE = "PANIC_ALARM_ACTIVE";
    public static final String PANIC_ALARM_INACTIVE = "PANIC_ALARM_INACTIVE";
    public static final String TRIGGER_PANIC_ALARM = "TRIGGER_PANIC_ALARM";
    public static final String MUTE_PANIC_ALARM = "MUTE_PANIC_ALARM";

    public static final String FUEL_LID = "FUEL_LID";
    public static final byte[] FUEL_LID_ID = {1,2};
    public static final String FUEL_LID_CLOSED = "FUEL_LID_CLOSED";
    public static final String FUEL_LID_OPEN = "FUEL_LID_OPEN";
    public static final String OPEN = "OPEN";
    public static final String CLOSE = "CLOSE";

    public static final String MANUAL_TRUNK_CONTROLS = "MANUAL_TRUNK_CONTROLS";
    public static final byte[] MANUAL_TRUNK_CONTROLS_ID = {1,16};
    public static final String MANUAL_TRUNK_CONTROLS_CLOSED = "MANUAL_TRUNK_CONTROLS_CLOSED";
    public static final String MANUAL_TRUNK_CONTROLS_OPEN = "MANUAL_TRUNK_CONTROLS_OPEN";
    public static final String POWER_TRUNK_CONTROLS_WITH_CONFIRMATION = "POWER_TRUNK_CONTROLS_WITH_CONFIRMATION";
    public static final byte[] POWER_TRUNK_CONTROLS_WITH_CONFIRMATION_ID = {1,17};
    public static final String POWER_TRUNK_CONTROLS_WITHOUT_CONFIRMATION = "POWER_TRUNK_CONTROLS_WITHOUT_CONFIRMATION";
    public static final byte[] POWER_TRUNK_CONTROLS_WITHOUT_CONFIRMATION_ID = {1,18};
    public static final String POWER_TRUNK_CONTROLS_CLOSED = "POWER_TRUNK_CONTROLS_CLOSED";
    public static final String POWER_TRUNK_CONTROLS_OPEN = "POWER_TRUNK_CONTROLS_OPEN";

    public static final String POWER_FRUNK_CONTROLS_WITH_CONFIRMATION = "POWER_FRUNK_CONTROLS_WITH_CONFIRMATION";
    public static final byte[] POWER_FRUNK_CONTROLS_WITH_CONFIRMATION_ID = {1,33};
    public static final String POWER_FRUNK_CONTROLS_WITHOUT_CONFIRMATION = "POWER_FRUNK_CONTROLS_WITHOUT_CONFIRMATION";
    public static final byte[] POWER_FRUNK_CONTROLS_WITHOUT_CONFIRMATION_ID = {1,34};

    public static final String POWER_FRONT_LEFT = "POWER_FRONT_LEFT";
    public static final byte[] POWER_FRONT_LEFT_ID = {1,48};
    public static final String POWER_FRONT_LEFT_CLOSED = "POWER_FRONT_LEFT_CLOSED";
    public static final String POWER_FRONT_LEFT_OPEN = "POWER_FRONT_LEFT_OPEN";
    public static final String POWER_FRONT_RIGHT = "POWER_FRONT_RIGHT";
    public static final byte[] POWER_FRONT_RIGHT_ID = {1,49};
    public static final String POWER_FRONT_RIGHT_CLOSED = "POWER_FRONT_RIGHT_CLOSED";
    public static final String POWER_FRONT_RIGHT_OPEN = "POWER_FRONT_RIGHT_OPEN";
    public static final String POWER_REAR_LEFT = "POWER_REAR_LEFT";
    public static final byte[] POWER_REAR_LEFT_ID = {1,50};
    public static final String POWER_REAR_LEFT_CLOSED = "POWER_REAR_LEFT_CLOSED";
    public static final String POWER_REAR_LEFT_OPEN = "POWER_REAR_LEFT_OPEN";
    public static final String POWER_REAR_RIGHT = "POWER_REAR_RIGHT";
    public static final byte[] POWER_REAR_RIGHT_ID = {1,51};
    public static final String POWER_REAR_RIGHT_CLOSED = "POWER_REAR_RIGHT_CLOSED";
    public static final String POWER_REAR_RIGHT_OPEN = "POWER_REAR_RIGHT_OPEN";

    public static final String POWER_WINDOWS = "POWER_WINDOWS";
    public static final byte[] POWER_WINDOWS_ID = {1,64};
    public static final String POWER_WINDOWS_CLOSED = "POWER_WINDOWS_CLOSED";
    public static final String POWER_WINDOWS_OPEN = "POWER_WINDOWS_OPEN";
    public static final String POWER_ROOF = "POWER_ROOF";
    public static final byte[] POWER_ROOF_ID = {1,65};
    public static final String POWER_ROOF_CLOSED = "POWER_ROOF_CLOSED";
    public static final String POWER_ROOF_OPEN = "POWER_ROOF_OPEN";

    /**
     * Pairing outcome strings, each equal to its constant name. Compare them with equals, since
     * strings built elsewhere are not the same objects as these constants.
     */
    public static final String OWNER_PAIRING_ENDPOINT_FAIL= "OWNER_PAIRING_ENDPOINT_FAIL";
    public static final String OWNER_PAIRING_WRONG_STATUS_WORD= "OWNER_PAIRING_WRONG_STATUS_WORD";
    public static final String OWNER_PAIRING_RF_FIELD_OFF= "OWNER_PAIRING_RF_FIELD_OFF";
    public static final String OWNER_PAIRING_RANGING_FAIL = "OWNER_PAIRING_RANGING_FAIL";
    public static final String OWNER_PAIRING_TRANSACTION_FAIL= "OWNER_PAIRING_TRANSACTION_FAIL";
    public static final String OWNER_PAIRING_TIME_OUT= "OWNER_PAIRING_TIME_OUT";
    public static final String OWNER_PAIRING_BLE_CONNECT_FAIL= "OWNER_PAIRING_BLE_CONNECT_FAIL";
    /**
     * The value is spelled exactly like the constant, so code matching this outcome by string must
     * use the same spelling.
     */
    public static final String OWNER_PAIRING_BLE_DISCONNET= "OWNER_PAIRING_BLE_DISCONNET";
    public static final String OWNER_PAIRING_KTS_ERROR= "OWNER_PAIRING_KTS_ERROR";
    public static final String OWNER_PAIRING_EXIT_FROM_PAY= "OWNER_PAIRING_EXIT_FROM_PAY";
    public static final String OWNER_PAIRING_VEHICLE_ABORT= "OWNER_PAIRING_VEHICLE_ABORT";
    public static final String OWNER_PAIRING_ERROR_COUNTER_EXCEEDED= "OWNER_PAIRING_ERROR_COUNTER_EXCEEDED";
    public static final String OWNER_PAIRING_WRONG_PASSWORD= "OWNER_PAIRING_WRONG_PASSWORD";
    public static final String OWNER_PAIRING_BT_OFF= "OWNER_PAIRING_BT_OFF";
    public static final String OWNER_PAIRING_CERTS_NOT_FOUND= "OWNER_PAIRING_CERTS_NOT_FOUND";
    public static final String OWNER_PAIRING_SUCCESS= "OWNER_PAIRING_SUCCESS";

    // RKE status code
    public static final String RKE_ACTION_SUCCESS= "RKE_ACTION_SUCCESS";
    public static final String RKE_ACTION_EXECUTION_ABNORMAL= "RKE_ACTION_EXECUTION_ABNORMAL";
    public static final String RKE_ACTION_AUTH_FAIL= "RKE_ACTION_AUTH_FAIL";
    public static final String RKE_ACTION_INVALID_FUNCTION= "RKE_ACTION_INVALID_FUNCTION";
    public static final String RKE_ACTION_TIME_OUT= "RKE_ACTION_TIME_OUT";
    public static final String RKE_ACTION_BLE_NOT_CONNECTED= "RKE_ACTION_BLE_NOT_CONNECTED";

    /**
     * Runs the lookup once at construction. If it finds nothing, the object is still usable,
     * because every method retries the lookup before forwarding.
     */
    public DigitalKeyFramework() {
        checkAndRecoveryService();
    }

    // Looks the system service up again when it is missing or its binder no longer answers.
    private void checkAndRecoveryService() {
        // Starts true, so a null mService, or a binder that asBinder reports as null, both lead to
        // a fresh lookup.
        boolean shouldGetService = true;
        if (mService != null) {
            IBinder iBinder = mService.asBinder();
            if (iBinder != null) {
                // pingBinder returns false once the hosting process has died, so a stale proxy
                // left over from a crashed service is dropped and looked up again.
                shouldGetService = !iBinder.pingBinder();
            }
        }
        if (shouldGetService) {
            // The warning is logged on every lookup, including the first one from the constructor,
            // so it appears even when the lookup then succeeds.
            Log.w(TAG, "checkAndRecoveryService, failed to get DKService");
            // The result may be null, which callers check afterwards. This call sits outside each
            // method's try block, so a ClassCastException from the cast would reach the caller
            // directly.
            mService = (IDigitalKeyFramework) Reflector.getSystemIService(SERVICE_NAME, "com.velnevio.digitalkey.IDigitalKeyFramework");
        }
    }

    /**
     * Pattern shared by the callback methods. First recover the service. If one is found, forward
     * the call with a new proxy. If none is found, report FrameworkUnavailableException to the
     * callback at once, on the caller's thread. Exceptions thrown by the remote call are only
     * printed, and nothing here calls the callback on that path.
     */
    public void activateBluetoothLE(String digitalKeyId,final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                // A new proxy is made for each call, so each request's reply goes to that
                // request's own callback even when several requests overlap.
                mService.activateBluetoothLE(digitalKeyId, new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            // digitalKeyCallback must be non-null. On this path a null callback throws a
            // NullPointerException in the caller.
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }
    }

    /**
     * Both strings are forwarded in the same order and unchanged. No check is made here on either
     * one.
     */
    public void cancelRemoteSharingSession(String str,String str2,final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.cancelRemoteSharingSession(str,str2, new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }
    }

    /**
     * type reaches the service without validation. Any int, including values outside the defined
     * code sets, is passed as given.
     */
    public void cancelSharingSession(String str ,int type,final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.cancelSharingSession(str,type, new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }
    }

    /**
     * The reply arrives later through the proxy. For a service in another process, the proxy's
     * methods run on a binder thread, not the caller's.
     */
    public void checkBleTransactionStatus(String digitalKeyId,final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.checkBleTransactionStatus(digitalKeyId,new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }
    }

    public void confirmDigitalKeySharing(String digitalKeyId, final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();

    }


    /**
     * The two strings pass through untouched. Null strings are written to the binder parcel as
     * null rather than being rejected here.
     */
    public void createDigitalKey(String str,String str2,final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.createDigitalKey(str,str2,new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }
    }

    /**
     * Takes no callback, so an unavailable service or a failed call leaves only the lookup warning
     * or a printed stack trace.
     */
    public void exitOwnerPairing(){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.exitOwnerPairing();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Same forwarding pattern as the other callback methods. The status reply comes back through
     * onResult.
     */
    public void getAllFunctionStatus(String str,final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.getAllFunctionStatus(str,new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }
    }

    /**
     * The key id is forwarded unchanged, and any lookup failure is reported through onError.
     */
    public void getDigitalKey(String digitalKeyId,final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.getDigitalKey(digitalKeyId, new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }
    }

    /**
     * Reply or FrameworkUnavailableException goes to the supplied callback. A remote exception is
     * printed and not reported.
     */
    public void getSharingSession(String sessionId, final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.getSharingSession(sessionId, new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }

    }

    /**
     * The byte array is forwarded with the key id. The service's reply comes back through the
     * proxy's onResult.
     */
    public void getSignature(String digitalKeyId,byte[] bytes,final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.getSignature(digitalKeyId,bytes, new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }

    }

    public void getVehicleProprietaryData(String str, final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();

    }

    /**
     * Typed as List<String> for the caller, but the proxy passes on whatever Result.getValue
     * returns without checking it. A value of another type would surface as a ClassCastException
     * inside the caller's typed onResult.
     */
    public void listDigitalKeyIds(final DigitalKeyCallback<List<String>> digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.listDigitalKeyIds(new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }

    }

    /**
     * Same pattern as listDigitalKeyIds, but with a raw callback, so no element type is stated at
     * all.
     */
    public void listSharingSessionIds(final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.listSharingSessionIds(new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }

    }

    /**
     * The key id is forwarded as given. The outcome arrives through the proxy or, when no service
     * is found, through onError at once.
     */
    public void performUserAuthentication(String digitalKeyId,final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.performUserAuthentication(digitalKeyId,new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }

    }
    /**
     * Both strings, including pin, are passed as plain String arguments in the binder call.
     */
    public void reEnteredDevicePin(String str,String pin,final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.reEnteredDevicePin(str, pin,new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }

    }

    /**
     * The URI is sent as its toString form. A null URI throws a NullPointerException inside the
     * try block, so it is printed and the callback hears nothing.
     */
    public void redeemSharingSession(URI str,String str2, final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.redeemSharingSession(str.toString(), str2,new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }

    }

    /**
     * There is no else branch, so when no service is found the registration is skipped silently
     * and no events will arrive. Unregistering passes only a string, so pairing a registration
     * with its removal rests on the string argument.
     */
    public void registerDigitalKeyEventCallback(String str, final DigitalKeyEventCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.registerDigitalKeyEventCallback(str, new DigitalKeyEventCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }
    /**
     * Like registerDigitalKeyEventCallback, this does nothing when the service is missing and
     * gives the caller no signal.
     */
    public void registerSharingEventCallback(String str,final SharingEventCallback sharingEventCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.registerSharingEventCallback(str, new SharingEventCallbackProxy(sharingEventCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * KeyConfigurationData crosses the binder boundary, so it must be a type that AIDL can
     * marshal, such as a Parcelable.
     */
    public void requestDigitalKeySharing(String digitalKeyId, KeyConfigurationData keyConfigurationData, String str2, final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.requestDigitalKeySharing(digitalKeyId, keyConfigurationData, str2, new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }

    }

    /**
     * Forwarded with a new proxy. A missing service is reported through onError before returning.
     */
    public void rkeConnectionCheck(String str, final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.rkeConnectionCheck(str, new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }

    }

    /**
     * The three strings are forwarded by position, so swapping two of them is not caught at this
     * layer.
     */
    public void rkeRq(String str,String str2,String str3, final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.rkeRq(str, str2,str3, new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }

    }

    /**
     * keyId goes first and requestId second, in the order the remote method receives them.
     */
    public void rkeRqGetStatus(String keyId,String requestId, final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.rkeRqGetStatus(keyId, requestId,new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }

    }

    /**
     * All three strings, including action, are forwarded unchanged with a new proxy.
     */
    public void rkeRqStopEnduring(String keyId,String functionId, String action, final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.rkeRqStopEnduring(keyId,functionId,action, new DigitalKeyCallbackProxy(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }

    }

    /**
     * The diamond takes the proxy's type argument from the raw callback. Generics are erased, so
     * this changes nothing at run time.
     */
    public void rkeRqSubscribe(String str,String str2, String str3, final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.rkeRqSubscribe(str,str2,str3,new DigitalKeyCallbackProxy<>(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }

    }
    /**
     * The Integer type argument is only a compile-time label. The raw callback receives whatever
     * value the service returns.
     */
    public void setUserAuthenticationPolicy(String digitalKeyId,String str2,final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.setUserAuthenticationPolicy(digitalKeyId,str2,new DigitalKeyCallbackProxy<Integer>(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }

    }
    /**
     * Takes no callback or argument. Any failure ends at the lookup warning or a printed stack
     * trace.
     */
    public void startBleScan(){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.startBleScan();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The String type argument on the proxy, like Integer elsewhere, is not checked against what
     * the service returns.
     */
    public void terminateDigitalKey(String digitalKeyId,final DigitalKeyCallback digitalKeyCallback){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.terminateDigitalKey(digitalKeyId,new DigitalKeyCallbackProxy<String>(digitalKeyCallback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            digitalKeyCallback.onError(new FrameworkUnavailableException("mService null"));
        }

    }

    /**
     * When no service is found, nothing is sent, so any registration still held by a live service
     * stays in place.
     */
    public void unregisterDigitalKeyEventCallback(String str){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.unregisterDigitalKeyEventCallback(str);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Same behavior as unregisterDigitalKeyEventCallback, for sharing-event registrations keyed by
     * str.
     */
    public void unregisterSharingEventCallback(String str){
        checkAndRecoveryService();
        if(mService != null){
            try {
                mService.unregisterSharingEventCallback(str);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * A non-static inner class, so each instance holds a reference to the enclosing
     * DigitalKeyFramework as well as the callback, for as long as the service keeps the stub.
     */
    public class DigitalKeyCallbackProxy<T> extends IDigitalKeyCallback.Stub {
        /**
         * A raw type, so T is checked only when the proxy is built, not when values are delivered.
         */
        private DigitalKeyCallback mCallback;
        public  DigitalKeyCallbackProxy(DigitalKeyCallback<T> callback) {
            mCallback = callback;
        }

        @Override
        public void onError(Result result) {
            // result must be non-null. Its error is handed over as-is, with no wrapping or
            // logging.
            mCallback.onError(result.getError());
        }

        @Override
        public void onResult(Result result) {
            // The value is delivered unconverted. Its runtime type is whatever the service put
            // into Result.
            mCallback.onResult(result.getValue());
        }
    }

    /**
     * Forwards each sharing status string unchanged to the caller's callback.
     */
    public class SharingEventCallbackProxy extends ISharingEventCallback.Stub{
        private SharingEventCallback mCallback;
        public SharingEventCallbackProxy(SharingEventCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onStatusChanged(String s) {
            mCallback.onStatusChanged(s);
        }
    }

    public class DigitalKeyEventCallbackProxy extends IDigitalKeyEventCallback.Stub {
        private DigitalKeyEventCallback mCallback;
        public DigitalKeyEventCallbackProxy(DigitalKeyEventCallback callback) {mCallback = callback;}

        @Override
        public void onStatusChanged(String str) {
            mCallback.onStatusChanged(str);
        }

        @Override
        public void onPropriteryDataChanged() {
            mCallback.onPropriteryDataChanged();
        }

        @Override
        public void onUserAuthenticationPolicyChanged(String s) {
            mCallback.onUserAuthenticationPolicyChanged(s);
        }

        @Override
        public void onVehicleNotificationReceieved(byte[] b) {
            mCallback.onVehicleNotificationReceieved(b);
        }
    }
}
