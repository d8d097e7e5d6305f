package com.ralvelor.uwb;

import android.content.Context;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.util.Log;
import android.uwb.RangingReport;

import com.ralvelor.uwb.oemService.INxpUwbOemService;
import com.ralvelor.uwb.oemService.INxpUwbOemSessionCallback;
import com.ralvelor.uwb.oemService.INxpUwbVendorCallback;
import com.ralvelor.uwb.rfTest.UwbTestManager;
import com.ralvelor.uwb.rfTest.UwbTestSessionCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class NxpUwbManager extends INxpUwbOemSessionCallback.Stub {
  private static final String TAG = " NxpUwbManager";
  private static final byte UWB_GID_TEST_GROUP = 13;
  private static final int SEND_RAW_WAIT_TIME_OUT = 4000;
  private static final int WAIT_TIME_OUT = 1000;
  private static final Object mSendUciCallbackObject = new Object();

  private static List<NxpUwbSession> mNxpUwbSessionList = Collections
      .synchronizedList(new ArrayList<NxpUwbSession>());

  private static volatile NxpUwbManager mNxpUwbManager;
  private boolean mIsCmacTagNtfReceived;
  private byte[] mCmacTag = null;
  private byte[] mcalibrationValue = null;
  private CountDownLatch mNtfWaitLatch = null;
  private boolean mSendUciCbReceived;
  private int mUwbmaxPpmValue = 100;
  private int mUwbslifeCycle = 0;
  private boolean bIsDataLoggerEnabled = false;
  private boolean bIsPsduLogEnabled = false;
  private boolean bIsFwDebugLogEnabled = false;
  private static byte[] mVendoUcirsp;
  private INxpUwbOemService mNxpUwbOemService;
  private NxpUwbDeviceInfo mNxpUwbDeviceInfo;
  private Object mDeviceStateObject = new Object();
  private NxpUciTransceive mNxpUciTransceive;
  ConcurrentHashMap<Long, Byte> mAntennaPairConfigList = new ConcurrentHashMap<Long, Byte>();
  private NxpUwbNotificationHandler mNxpUwbNotificationHandler;
  private NxpUwbCallBackListener mNxpUwbCallbackListener;
  private UwbTestManager mUwbTestManager;
  private int mConfigDigestEnabled = -1;
  private boolean mIsConfigDigestFetched = false;
  private final int UCI_OID_CORE_GET_CONFIG_CMD = 0x05;

  private NxpUwbManager(Context context) {
    Method getServiceMethod = null;
    try {
      // ServiceManager is reached through reflection. If the lookup fails, a RuntimeException is
      // thrown; if the service is simply not registered, mNxpUwbOemService stays null and every
      // OEM call is skipped, so isUwbEnabled returns false.
      Class serviceManager = Class.forName("android.os.ServiceManager");
      getServiceMethod = serviceManager.getMethod("getService", String.class);
      if (getServiceMethod != null) {
        Object ret = getServiceMethod.invoke(serviceManager, "VendorUwbOemService");
        if (ret != null) {
          mNxpUwbOemService = INxpUwbOemService.Stub.asInterface((IBinder) ret);
        }
      }
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e);
    } catch (NoSuchMethodException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }

    mNxpUwbNotificationHandler = new NxpUwbNotificationHandler(context, this);
    mNxpUwbCallbackListener = new NxpUwbCallBackListener(mNxpUwbNotificationHandler);
    mNxpUciTransceive = new NxpUciTransceive(this);
    mUwbTestManager = new UwbTestManager(context, this);
  }

  private void getConfigDigestState() {
    if (!isUwbEnabled()) {
      Log.i(TAG, "getConfigDigestState: Uwb is not enabled");
      return;
    }
    // The digest state is fetched only once per instance; after the first success the cached value
    // is used even after UWB is toggled.
    if (!mIsConfigDigestFetched) {
      // number of params followed by the requested config id
      byte[] configParams = {0x01, (byte) 0xE4, 0x07};
      // GID 0x00 with OID 0x05 is a core get-config; the state is only cached once a status byte
      // of 0x00 comes back.
      byte[] nxpUciResponse = sendVendorUciMessage(
          0x00, UCI_OID_CORE_GET_CONFIG_CMD, configParams);
      if (nxpUciResponse == null || nxpUciResponse[0] != 0x00) {
        Log.i(TAG, "getConfigDigestState: null/invalid response");
        return;
      }
      mIsConfigDigestFetched = true;
      // The value is taken from the last response byte: 0x01 gives 1 and any other value gives 0.
      // The field stays -1 until a fetch succeeds, and isConfigDigestEnabled treats -1 as
      // disabled.
      mConfigDigestEnabled = (nxpUciResponse[nxpUciResponse.length - 1] == 0x01) ? 1 : 0;
    }
  }

  /**
   * Provide the NxpUwbManager instance.
   *
   * @param mContext application's context.
   * @return NxpUwbManager instance.
   */
  public static NxpUwbManager getInstance(Context mContext) {
    if (mContext == null) {
      Log.e(TAG, "NxpUwbManager: context is null");
      return null;
    }
    // This is double-checked locking. It works because mNxpUwbManager is volatile, so a thread
    // cannot see a partly built instance.
    if (mNxpUwbManager == null) {
      synchronized (NxpUwbManager.class) {
        if (mNxpUwbManager == null) {
          mNxpUwbManager = new NxpUwbManager(mContext);
        }
      }
    }
    Log.i(TAG, "getInstance mNxpUwbManager = " + mNxpUwbManager);
    return mNxpUwbManager;
  }

  public static void dispatchDeviceState(NxpUwbManager manager, int deviceState, String chipId) {
    manager.handleDeviceState(deviceState, chipId);
  }

  private void handleDeviceState(int deviceState, String chipId) {
    Log.i(TAG, "handleDeviceState() deviceState: " + deviceState + " chipId: " + chipId);
    // A device state of 0 or -1 drops every session record locally, without unregistering from the
    // OEM service.
    if (deviceState == 0 || -1 == deviceState) {
      synchronized (mNxpUwbSessionList) {
        if (mNxpUwbSessionList.size() > 0) {
          mNxpUwbSessionList.clear();
        } else {
          Log.i(TAG, "mNxpUwbSessionList is empty");
        }
      }
    }
  }

  /**
   * unregister application callback for UWB config, data, rf and debug notification.
   */
  public void unregisterDeviceResultCallback(
      NxpUwbDeviceResultCallBack.DeviceResultCallBack nxpUwbDeviceCallback) {
    if (nxpUwbDeviceCallback == null) {
      Log.e(TAG, "unregisterDeviceResultCallback: callback is null");
      return;
    }
    mNxpUwbCallbackListener.unregisterDeviceResultCallback(nxpUwbDeviceCallback);
  }

  /**
   * Register application callback for UWB config, data, rf and debug notification.
   *
   * @param deviceResultCallbackExecutor Executor for invoking callback
   * @param deviceResultCallBack         ranging session callback
   */
  public void registerDeviceResultCallback(Executor deviceResultCallbackExecutor,
      NxpUwbDeviceResultCallBack.DeviceResultCallBack deviceResultCallBack) {
    if (deviceResultCallbackExecutor == null || deviceResultCallBack == null) {
      Log.e(TAG, "registerDeviceResultCallback: executor or callback is null");
      return;
    }
    mNxpUwbCallbackListener.registerDeviceResultCallback(deviceResultCallbackExecutor,
        deviceResultCallBack);
  }

  /**
   * Register application callback for ranging session handling.
   *
   * @param sessionId              {@link int} session Id
   * @param rangingSessionCallback ranging session callback
   */
  public void registerSessionCallback(int sessionId,
      NxpUwbSessionCallBack.RangingSessionCallBack rangingSessionCallback) {
    if (rangingSessionCallback == null) {
      Log.i(TAG, "registerSessionCallback: callback is null");
      return;
    }
    // The lookup and the insert happen under one lock, so two registrations for the same id cannot
    // both add a session.
    synchronized (mNxpUwbSessionList) {
      if (getNxpUwbSessionBySessionId(sessionId) != null) {
        Log.i(TAG,
            "registerSessionCallback: NxpUwbSession already present for session ID:0x"
                + Integer.toHexString(sessionId));
        return;
      }

      NxpUwbSession mNewNxpUwbSession = new NxpUwbSession();
      mNxpUwbSessionList.add(mNewNxpUwbSession);
      mNewNxpUwbSession.setSessionId(sessionId);
      mNewNxpUwbSession.setRangingSessionCallBack(rangingSessionCallback);
      // The config-digest state recorded for a session is the one cached when it is registered;
      // sessions registered before the first fetch get false.
      mNewNxpUwbSession.setConfigState(isConfigDigestEnabled());
      //Each session will has seperate executor of signle thread pool.
      ExecutorService mExecutor = Executors.newSingleThreadExecutor();
      mNewNxpUwbSession.setSessionExecutor(mExecutor);
    }//synchronized

    // The OEM registration happens outside the list lock, so the binder call never blocks other
    // threads that use the list.
    try {
      if (mNxpUwbOemService != null) {
        mNxpUwbOemService.registerSessionCallback(sessionId, this);
      }
    } catch (RemoteException e) {
      Log.i(TAG, "Error while registering session callback");
    }
  }

  /**
   * Register Uwb test session callback for rf test.
   *
   * @param sessionId          {@link int} session id
   * @param uwbTestSessionCallback uwb test session callback
   */
  public void registerUwbTestSessionCallback(int sessionId,
      UwbTestSessionCallback uwbTestSessionCallback) {
    synchronized (mNxpUwbSessionList) {
      if (getNxpUwbSessionBySessionId(sessionId) != null) {
        Log.i(TAG,
            "registerUwbTestSessionCallback: NxpUwbSession already present for session ID:0x"
                + Integer.toHexString(sessionId));
        return;
      }

      NxpUwbSession mNewNxpUwbSession = new NxpUwbSession();
      mNxpUwbSessionList.add(mNewNxpUwbSession);
      mNewNxpUwbSession.setSessionId(sessionId);
      mNewNxpUwbSession.setUwbTestSessionCallback(uwbTestSessionCallback);
    }//synchronized

    try {
      if (mNxpUwbOemService != null) {
        mNxpUwbOemService.registerSessionCallback(sessionId, this);
      }
    } catch (RemoteException e) {
      Log.i(TAG, "Error while registering session callback");
    }
  }

  /**
   * unregisters session notification callbacks interface that was set to receive the UWB event
   * information.
   *
   * @param sessionId: Session Id
   */
  public void unregisterSessionCallback(int sessionId) {
    synchronized (mNxpUwbSessionList) {
      NxpUwbSession mNxpUwbSession = getNxpUwbSessionBySessionId(sessionId);
      if (mNxpUwbSession == null) {
        Log.i(TAG,
            "unregisterSessionCallback: NxpUwbSession doesn't exist for session ID:0x"
                + Integer.toHexString(sessionId));
        return;
      }
      mNxpUwbSessionList.remove(getNxpUwbSessionBySessionId(sessionId));
    }//synchronized
    try {
      if (mNxpUwbOemService != null) {
        mNxpUwbOemService.unregisterSessionCallback(sessionId);
      }
    } catch (RemoteException e) {
      Log.i(TAG, "Error while unregistering session callback");
    }

  }

  /**
   * unregisters session notification callbacks interface that was set to receive the UWB event
   * information.
   *
   * @param sessionId: Session Id
   */
  public void unregisterUwbTestSessionCallback(int sessionId) {
    synchronized (mNxpUwbSessionList) {
      NxpUwbSession mNxpUwbSession = getNxpUwbSessionBySessionId(sessionId);
      if (mNxpUwbSession == null) {
        Log.i(TAG,
            "unregisterUwbTestSessionCallback: NxpUwbSession doesn't exist for session ID:0x"
                + Integer.toHexString(sessionId));
        return;
      }
      mNxpUwbSessionList.remove(getNxpUwbSessionBySessionId(sessionId));
    }//synchronized
    try {
      if (mNxpUwbOemService != null) {
        mNxpUwbOemService.unregisterSessionCallback(sessionId);
      }
    } catch (RemoteException e) {
      Log.i(TAG, "Error while unregistering session callback");
    }

  }

  public static Object getSendUciCallbackObject() {
    return mSendUciCallbackObject;
  }

  /**
   * Gets the Supported CCC protocol version.
   *
   * @return CCC Protocol Version byte array.
   */
  public byte[] getCccVersion() {
    Log.i(TAG, "getCccVersion");
    if (!isUwbEnabled()) {
      return null;
    }

    return deviceInfo().getCccVersion();
  }

  private NxpUwbDeviceInfo deviceInfo() {
    if (mNxpUwbDeviceInfo == null) {
      initCoreDeviceInfo();
    }
    return mNxpUwbDeviceInfo;
  }

  private void initCoreDeviceInfo() {
    if (!isUwbEnabled()) {
      Log.i(TAG, "initCoreDeviceInfo: Uwb is not enabled");
      return;
    }
    mNxpUwbDeviceInfo = mNxpUciTransceive.getCoreDeviceInfo();
  }

  /**
   * Sends a raw UCI command (4-byte header, then payload) and returns the response; null when UWB
   * is off or the command is shorter than the header.
   */
  public byte[] sendRawUci(byte[] rawUci) {
    if (!isUwbEnabled() || rawUci == null || rawUci.length < 4) {
      return null;
    }
    return mNxpUciTransceive.sendRawUci(rawUci);
  }

  public static void setVendorUciResponse(byte[] rsp) {
    mVendoUcirsp = rsp;
  }

  /**
   * @return vendor specific response
   */
  public synchronized byte[] sendVendorUciMessage(int gid, int oid, byte[] vendorUciPayload) {
    Log.i(TAG, "sendVendorUciMessage API  gid: " + gid +
        ", oid: " + oid + ", " + NxpUwbUtil.toHexString(vendorUciPayload));
    // The previous response is cleared before taking the lock, so a response delivered by
    // onVendorUciResponse after this point is the one returned; a response arriving late from an
    // earlier timed-out call can still be picked up.
    mVendoUcirsp = null;
    // Sending and waiting happen under mSendUciCallbackObject so onVendorUciResponse cannot notify
    // between the send and the wait; it has to take the same lock before it sets
    // mSendUciCbReceived and calls notify.
    synchronized (mSendUciCallbackObject) {
      mSendUciCbReceived = false;
      try {
        if (mNxpUwbOemService != null) {
          mNxpUwbOemService.sendVendorUciMessage(gid, oid, vendorUciPayload);
        }
      } catch (RemoteException e) {
        Log.i(TAG, "Error while calling sendVendorUciMessage()");
      }
      // If the response callback already ran during the binder call, the flag is set and waiting
      // is skipped; otherwise the wait lasts at most SEND_RAW_WAIT_TIME_OUT (4000 ms), after which
      // null is returned when nothing arrived.
      if (!mSendUciCbReceived) {
        try {
          mSendUciCallbackObject.wait(SEND_RAW_WAIT_TIME_OUT);
        } catch (InterruptedException ex) {
          Log.e(TAG, "Exception occurred");
        }
      }
    }
    byte[] response = mVendoUcirsp;
    // A copy is returned so the caller cannot change the buffer that the shared static field still
    // points to.
    return response != null ? response.clone() : null;
  }

  /**
   * Get the NxpUwbDeviceInfo.
   *
   * @return NxpUwbDeviceInfo object.
   */

  public NxpUwbDeviceInfo getNxpUwbDeviceInfo() {
    if (mNxpUwbDeviceInfo != null) {
      return mNxpUwbDeviceInfo;
    }
    return null;
  }

  /**
   * Get the SessionState.
   *
   * @param sessionId: sessionId
   * @return session state
   */
  public int getSessionState(int sessionId) {
    NxpUwbSession session;
    synchronized (mNxpUwbSessionList) {
      session = getNxpUwbSessionBySessionId(sessionId);
      if (session == null) {
        Log.e(TAG, "NxpUwbSession not found for sessionId:0x"
            + Integer.toHexString(sessionId));
        // 0x11 is returned when the session is not known locally.
        return 0x11;
      }
      return session.getSessionState();
    }
  }

  /**
   * Gets the Supported CCC protocol version.
   *
   * @return CCC Protocol Version byte array.
   */
  public byte[] getUciCccVersion() {
    Log.i(TAG, "getUciCccVersion api");
    if (!isUwbEnabled()) {
      return null;
    }

    return deviceInfo().getUciCccVersion();
  }

  /**
   * Gets the UWB chip type.
   *
   * @return chip type, 0 when UWB is not enabled.
   */
  public byte getUwbChipType() {
    Log.i(TAG, "getUwbChipType api");
    if (!isUwbEnabled()) {
      return 0x00;
    }

    return deviceInfo().getUwbChipType();
  }

  /**
   * Read Calibration data from firmware.
   *
   * @param calibrationId   CalibrationId
   * @param calibrationData CalibrationData
   * @param sequenceNumber  SequenceNumber
   * @return Status value
   */
  public byte readCalibrationData(byte calibrationId, byte calibrationData, byte sequenceNumber) {
    Log.i(TAG, "readCalibrationData enter: ");
    if (!isUwbEnabled()) {
      return 0x02;
    }
    return mNxpUciTransceive.readCalibrationData(calibrationId, calibrationData
        , sequenceNumber);
  }

  /**
   * Write Calibration data from the firmware.
   *
   * @param calibrationId Calibration Id
   * @param calibrationMode Calibration mode
   * @param sequenceNumber Sequence Number
   * @param byteArray receivedCalibrationData
   * @return Status value.
   */
  public byte writeCalibrationData(
      byte calibrationId, byte calibrationMode, byte sequenceNumber,
      byte[] byteArray) {
    Log.i(TAG, "writeCalibrationData enter: ");
    if (!isUwbEnabled()) {
      return 0x02;
    }
    return mNxpUciTransceive.writeCalibrationData(calibrationId, calibrationMode, sequenceNumber,
        byteArray);
  }

  /**
   * Get the pin state of on-board RF device.
   *
   * @param uwbtechIndex UWB technology index.
   * @return Pin state value.
   **/
  public byte[] getGpioPinState(int uwbtechIndex) {
    Log.i(TAG, "getGpioPinState api");
    if (!isUwbEnabled()) {
      return null;
    }
    return mNxpUciTransceive.getGpioPinState(uwbtechIndex);
  }

  /**
   * Set UWB power with GPIO pin.
   *
   * @param UwbTechIndex Index number of UWB
   * @param pinNumber    Pin number
   * @param pinState     Pin state value, High/Low
   * @return Status value.
   **/
  public byte setGpioPinState(byte UwbTechIndex, int pinNumber, byte pinState) {
    Log.i(TAG, "setGpioPinState api");
    if (!isUwbEnabled()) {
      return 0x01;
    }
    return mNxpUciTransceive.setGpioPinState(UwbTechIndex, pinNumber, pinState);
  }

  /**
   * Sets calibration data.
   *
   * @param id   CalibrationId
   * @param type CalibrationType
   * @param data Calibration Data
   * @return response bytes, or status 2 when UWB is not enabled
   */
  public byte[] setCalibration(byte id, String type, byte[] data) {
    Log.i(TAG, "setCalibration api");
    if (!isUwbEnabled()) {
      byte[] status = new byte[1];
      status[0] = 2;
      return status;
    }
    return mNxpUciTransceive.setCalibration(id, type, data);
  }


  /**
   * Gets calibration data.
   *
   * @param id   calibrationId.
   * @param type calibrationType.
   * @return byte array.
   */
  public byte[] getCalibration(byte id, String type) {
    Log.i(TAG, "getCalibration api");
    if (!isUwbEnabled()) {
      return null;
    }
    return mNxpUciTransceive.getCalibration(id, type);
  }

  /**
   * performs VCO PLL calibration.
   *
   * @param channelNumber channel number on which vco pll calibration needs to be performed
   * @return status value
   */

  public byte doVcoPllCalibration(byte channelNumber) {
    Log.i(TAG, "doVcoPllCalibration api");
    if (!isUwbEnabled()) {
      return 0x02;
    }
    return mNxpUciTransceive.performVcoPllCalibration(channelNumber);
  }

  /**
   * Sets secure calibration data.
   *
   * @param command         command
   * @param type            type
   * @param key             key used to set/get calibration data from UWBS
   * @param keyLength       length of the key
   * @param calibrationData calibration data to be set
   * @return Status value 0 on success or 1 on failure
   */
  public byte setSecureCalibration(byte command, byte type, byte[] key, int keyLength,
      byte[] calibrationData) {
    Log.i(TAG, "setSecureCalibration api");

    if (!isUwbEnabled()) {
      return 0x02;
    }
    // Any non-zero status from the transceiver is reduced to 0x01.
    return mNxpUciTransceive
        .setSecureCalibration(command, type, key, keyLength, calibrationData) == 0x00
        ? (byte) 0x00 : (byte) 0x01;
  }

  /**
   * @param numberOfSessionIds number of session id's
   * @param sessionIdList      List of session id's
   * @return Status value.
   */
  public byte eraseURSK(byte numberOfSessionIds, int[] sessionIdList) {
    Log.i(TAG, "eraseURSK api");
    if (!isUwbEnabled()) {
      return 0x02;
    }
    // numberOfSessionIds is not checked against sessionIdList.length.
    if (numberOfSessionIds < 0 || sessionIdList == null) {
      Log.e(TAG, "eraseURSK api:numberOfSessionIds value is not valid or sessionIdsList is NULL");
      return 0x01;
    }
    return mNxpUciTransceive.eraseURSK(numberOfSessionIds, sessionIdList) == 0x00
        ? (byte) 0x00 : (byte) 0x01;
  }

  /**
   * Start Loopback Testing.
   * @param loopBackDatain loop back data
   * @param loopBackDataSize data size
   * @return Status value.
   */
  public byte startLoopBackTest(int loopBackDatain, int loopBackDataSize) {
    Log.i(TAG, "startLoopBackTest api");
    if (!isUwbEnabled()) {
      return 0x02;
    }
    // Both values must fit in 16 bits. Negative values are not rejected here.
    if (loopBackDatain > 0xFFFF || loopBackDataSize > 0xFFFF) {
      Log.e(TAG, "startLoopBackTest:Parameter values are out of range");
      return 0x01;
    }
    byte uciRsp = mNxpUciTransceive.startLoopBackTest(loopBackDatain, loopBackDataSize);
    byte status = 0x01;
    // Transceiver status 0x00 is passed on as 0x00 and 0x01 becomes 0x0C; every other status
    // becomes 0x01.
    if (uciRsp == 0x00) {
      status = 0x00;
    } else if (uciRsp == 0x01) {
      status = 0x0C;
    }
    return status;
  }

  /**
   * Configures the auth tag option.
   *
   * @param authTagOption auth tag option
   * @param tagVersion    tag version
   * @param label         label, must be 2 bytes long
   * @return the UCI Status code.
   */
  public byte configureAuthTagOption(byte authTagOption, byte tagVersion, byte[] label) {
    Log.i(TAG, "configureAuthTagOption api");
    if (!isUwbEnabled()) {
      return 0x02;
    }
    // A null label throws NullPointerException here, after the enabled check.
    if (label.length != 2) {
      Log.e(TAG, "configureAuthTagOption:Incorrect CONFIGURE_AUTH_TAG_OPTION label length");
      return 0x01;
    }
    byte uciRsp = mNxpUciTransceive.configureAuthTagOption(authTagOption, tagVersion, label);
    byte status = 0x01;
    if (uciRsp == 0x00) {
      status = 0x00;
    } else if (uciRsp == 0x01) {
      status = 0x0C;
    }
    return status;
  }

  /**
   * Configures the tag version.
   *
   * @param tagVersion tag version
   * @return the UCI Status code.
   */
  public byte configureTagVersion(int tagVersion) {
    Log.i(TAG, "configureTagVersion api");
    if (!isUwbEnabled()) {
      return 0x00;
    }
    return mNxpUciTransceive.configureTagVersion(tagVersion);
  }

  /**
   * Secure tag generation.
   *
   * @param headerTagInput headerTagInput input tag
   * @return the UCI Status code.
   */
  public byte[] generateSecureTag(byte headerTagInput) {
    Log.i(TAG, "generateSecureTag api");
    byte[] status = new byte[1];
    if (!isUwbEnabled()) {
      status[0] = 0x02;
      return status;
    }
    status[0] = 0x01;
    // The flag is reset before the request so that a tag from an earlier call is not reported as
    // this call's result.
    mIsCmacTagNtfReceived = false;
    // Only 0 and 1 are accepted; other values return 0x0B without sending a command.
    if ((headerTagInput < 0x00) || (headerTagInput > 0x01)) {
      Log.e(TAG,
          "generateSecureTag api: UWB Secure Tag Geneneration option is not valid");
      status[0] = 0x0B;
      return status;
    }

    // The latch is published in mNtfWaitLatch before the command is sent so that the 0x0E/0x0E
    // notification handler can count it down; the handler ignores the notification while the
    // field is null.
    CountDownLatch latch = mNtfWaitLatch = new CountDownLatch(1);
    if (mNxpUciTransceive.generateSecureTag(headerTagInput) == 0x00) {
      try {
        // The wait lasts at most WAIT_TIME_OUT (1000 ms); on timeout mIsCmacTagNtfReceived stays
        // false and the one-byte status 0x01 is returned.
        latch.await(WAIT_TIME_OUT, TimeUnit.MILLISECONDS);
      } catch (InterruptedException e) {
        Log.e(TAG, "exception while waiting for generate TAG notification.");
      }
    }
    if (mIsCmacTagNtfReceived) {
      // The notification payload is returned as a copy, so callers do not share the array that is
      // kept in mCmacTag.
      return mCmacTag.clone();
    }
    return status;
  }

  /**
   * Secure Tag verification.
   *
   * @param phaseTagStatus phaseTagStatus
   * @param phTagInputs    phTagInputs
   * @param sessionHandle  sessionHandle
   * @return the UCI Status code.
   */
  public byte verifySecureTag(byte[] phaseTagStatus, byte phTagInputs,
      int sessionHandle) {
    Log.i(TAG, "verifySecureTag api");
    if (!isUwbEnabled()) {
      return 0x02;
    }

    // A tag of up to 16 bytes is accepted; a longer one returns 0x0A.
    if (phaseTagStatus.length > 16) {
      Log.e(TAG, "verifySecureTag api: UWB cmacTag exceeds");
      return 0x0A;
    }
    if ((phTagInputs < 0x00) || (phTagInputs > 0x01)) {
      Log.e(TAG,
          "verifySecureTag api: UWB Secure Tag Verification option is not valid");
      return 0x0B;
    }
    return mNxpUciTransceive.verifySecureTag(phaseTagStatus,
        phTagInputs, sessionHandle) == 0x00 ? (byte) 0x00 : (byte) 0x01;
  }

  /**
   * Starts a data download.
   *
   * @param dataType       data type
   * @param downloadOption download option
   * @return the UCI Status code.
   */
  public byte startDataDownload(byte dataType, byte downloadOption) {
    Log.i(TAG, "startDataDownload api");
    if (!isUwbEnabled()) {
      return 0x02;
    }
    return mNxpUciTransceive.startDataDownload(dataType, downloadOption);
  }

  /**
   * Queries a data download.
   *
   * @param dataType data type
   * @return query result with status.
   */
  public NxpUwbMlDownloadQueryResult dataDownloadQuery(byte dataType) {
    Log.i(TAG, "dataDownloadQuery api");
    NxpUwbMlDownloadQueryResult result = new NxpUwbMlDownloadQueryResult();
    if (!isUwbEnabled()) {
      result.setStatus(0x02);
      return result;
    }
    return mNxpUciTransceive.dataDownloadQuery(dataType);
  }

  /**
   * Deletes downloaded data.
   *
   * @param dataType data type
   * @return the UCI Status code.
   */
  public byte dataDownloadDelete(byte dataType) {
    Log.i(TAG, "dataDownloadDelete api");
    if (!isUwbEnabled()) {
      return 0x02;
    }
    return mNxpUciTransceive.dataDownloadDelete(dataType);
  }

  /**
   * Requests the eSE session id list.
   *
   * @return the UCI Status code.
   */
  public byte getEseSessionIdList() {
    Log.i(TAG, "getEseSessionIdList enter: ");
    if (!isUwbEnabled()) {
      return 0x01;
    }
    return mNxpUciTransceive.getEseSessionIdList();
  }

  /**
   * get all the UWB Sessions
   *
   * @return SessionList
   */
  public SessionList getAllUwbSessions() {
    Log.i(TAG, "getAllUwbSessions api");
    if (!isUwbEnabled()) {
      return null;
    }
    SessionList mUwbSessionList = null;
    byte[] rsp = mNxpUciTransceive.getAllUwbSessions();
    int sessionCount = 0;
    SessionData[] data = null;
    int getSize = 0;
    int i = 0;

    // The response is read as a 1-byte count followed by 6-byte records (a little-endian 4-byte
    // id, then 1-byte type and 1-byte state). For example, count 2 needs 1 + 2*6 = 13 bytes; a
    // shorter buffer makes the ByteBuffer read throw.
    if (rsp != null && rsp.length > 0) {
      byte[] responseBytes = new byte[rsp.length];
      int len = 0;
      while (len < responseBytes.length) {
        responseBytes[len] = rsp[len++];
      }
      int status = responseBytes.length;
      if (status > 0) {
        int sessionId;
        int sessionType;
        int sessionState;
        ByteBuffer respBuff = ByteBuffer.wrap(responseBytes);

        sessionCount = NxpUwbUtil.getInt(respBuff, (byte) 1);
        getSize = sessionCount;
        if (getSize > 0) {
          data = new SessionData[sessionCount];
          while (getSize > 0) {
            // The id is stored little-endian, so the big-endian getInt result is byte-reversed.
            sessionId = Integer.reverseBytes(respBuff.getInt());
            sessionType = NxpUwbUtil.getInt(respBuff, (byte) 1);
            sessionState = NxpUwbUtil.getInt(respBuff, (byte) 1);
            data[i] = new SessionData(sessionId, sessionType, sessionState);
            getSize = getSize - 1;
            i++;
          }
        }
        // A count of 0 still returns a SessionList, with null data; a null or empty response
        // returns null.
        mUwbSessionList = new SessionList(0, sessionCount, data);
      }
    }
    Log.i(TAG, "Uwb Session List: " + mUwbSessionList);
    return mUwbSessionList;
  }

  /**
   * Returns the Ranging Count.
   *
   * @param sessionId Session Id
   * @return instance of ranging count
   */
  public NxpUwbRangingCount getRangingCount(int sessionId) {
    Log.i(TAG, "getRangingCount api");
    if (!isUwbEnabled()) {
      return null;
    }
    return mNxpUciTransceive.getRangingCount(sessionId);
  }

  /**
   * CCC Config Param.
   *
   * @param sessionId              session Id
   * @param cccAppConfigParamsList CCC configuration parameters list
   * @return CCC config parameters list and status byte
   */

  public NxpUwbConfigParameterReturnStatus setCccAppConfigurations(int sessionId,
      List<NxpUwbParameterTLV> cccAppConfigParamsList) {
    Log.i(TAG, "setCccAppConfigurations api");
    NxpUwbConfigParameterReturnStatus mNxpConfigParameter =
        new NxpUwbConfigParameterReturnStatus();
    if (!isUwbEnabled()) {
      mNxpConfigParameter.setStatus(0x02);
      return mNxpConfigParameter;
    }
    NxpUwbUtil.getLong(sessionId);
    mNxpConfigParameter.setStatus(0x01);
    // A null or empty list returns status 0x01 with a null parameter list.
    if (cccAppConfigParamsList == null || cccAppConfigParamsList.size() <= 0) {
      Log.e(TAG, "setCccAppConfigurations: "
          + "cccAppConfigParamList is null or size of cccAppConfigParamList is zero");
      mNxpConfigParameter.setParamList(null);
      return mNxpConfigParameter;
    }
    int index = 0;
    int paramConfigLength = cccAppConfigParamsList.size();
    // The buffer size is fixed at the config maximum. TLVs whose total length exceeds it throw
    // ArrayIndexOutOfBoundsException.
    byte[] paramConfigArr = new byte[NxpUwbCccConfigInfo.getInstance()
        .getMaxLenOfCccAppParameters()];

    for (int i = 0; i < cccAppConfigParamsList.size(); i++) {
      NxpUwbParameterTLV nxpCccAppConfigParam = cccAppConfigParamsList.get(i);
      byte cccAppParamId = NxpUwbCccConfigInfo.getInstance()
          .getParamId(nxpCccAppConfigParam.getType());
      if (cccAppParamId == -1) {
        Log.e(TAG,
            "setCccAppConfigurations: " + cccAppConfigParamsList.get(i) + " is not a valid param");
        mNxpConfigParameter.setStatus(0x01);
        return mNxpConfigParameter;
      }
      // Each entry is encoded as id, 1-byte length, value. For example, a 2-byte value takes 4
      // bytes, so index advances by 4.
      paramConfigArr[index++] = cccAppParamId;
      // getLength is truncated to one byte, so values over 255 bytes produce a wrong length field.
      paramConfigArr[index++] = (byte) nxpCccAppConfigParam.getLength();
      byte[] value = nxpCccAppConfigParam.getValue();
      NxpUwbUtil.convertToRequiredFormat(value, NxpUwbCccConfigInfo
          .getInstance().getParamType(cccAppParamId));
      // convertToRequiredFormat operates on value in place before the copy; getLength bytes are
      // copied, not value.length.
      System.arraycopy(value, 0, paramConfigArr, (index), nxpCccAppConfigParam.getLength());
      index += nxpCccAppConfigParam.getLength();
    }

    mNxpConfigParameter = mNxpUciTransceive
        .setCccAppConfigurations(sessionId, paramConfigArr,
            paramConfigLength, index);
    return mNxpConfigParameter;
  }

  /**
   * Get the CCC Configuration parameters.
   *
   * @param sessionId                  session Id
   * @param getCccAppConfigParamsArray List CCC configuration parameters list
   * @return CCC config parameters list and status byte
   */
  public NxpUwbConfigParameterReturnStatus getCccAppConfigurations(int sessionId,
      List<String> getCccAppConfigParamsArray) {
    Log.i(TAG, "getCccAppConfigurations api");
    NxpUwbConfigParameterReturnStatus mNxpConfigParameter =
        new NxpUwbConfigParameterReturnStatus();
    if (!isUwbEnabled()) {
      mNxpConfigParameter.setStatus(0x02);
      return mNxpConfigParameter;
    }
    mNxpConfigParameter.setStatus(0x01);
    NxpUwbUtil.getLong(sessionId);
    if (getCccAppConfigParamsArray == null || getCccAppConfigParamsArray.size() <= 0) {
      Log.e(TAG, "getCccAppConfigurations api "
          + ":cccAppConfigParamList is null or size of cccAppConfigParamList is zero");
      mNxpConfigParameter.setParamList(null);
      return mNxpConfigParameter;
    }
    int paramsLength = 0;
    byte[] paramConfigArr = new byte[NxpUwbCccConfigInfo.getInstance()
        .getMaxLenOfCccAppParameters()];

    int paramConfigLength = getCccAppConfigParamsArray.size();
    for (int i = 0; i < getCccAppConfigParamsArray.size(); i++) {
      byte cccAppParamId = NxpUwbCccConfigInfo.getInstance()
          .getParamId(getCccAppConfigParamsArray.get(i));
      if (cccAppParamId == -1) {
        Log.e(TAG, "getCccAppConfigurations: " + getCccAppConfigParamsArray.get(i) + " is not a valid param");
        // Unlike the other config calls, an unknown parameter name here returns null instead of a
        // status object.
        return null;
      }
      paramConfigArr[paramsLength++] = cccAppParamId;
    }
    mNxpConfigParameter = mNxpUciTransceive
        .getCccAppConfigurations(sessionId, paramConfigArr, paramConfigLength, paramsLength);
    return mNxpConfigParameter;
  }

  /**
   * set OEM configuration for extended application.
   *
   * @param sessionId          session Id
   * @param extAppConfigParams List Ext configuration parameters list
   * @return Vendor specific extended config parameters list and status byte
   */
  public NxpUwbConfigParameterReturnStatus setExtAppConfigurations(int sessionId,
      List<NxpUwbParameterTLV> extAppConfigParams) {
    Log.i(TAG, "setExtAppConfigurations api");
    NxpUwbConfigParameterReturnStatus mNxpConfigParameter =
        new NxpUwbConfigParameterReturnStatus();
    mNxpConfigParameter.setStatus(0x01);
    if (!isUwbEnabled()) {
      mNxpConfigParameter.setStatus(0x02);
      return mNxpConfigParameter;
    }
    NxpUwbUtil.getLong(sessionId);
    if (extAppConfigParams == null || extAppConfigParams.size() <= 0) {
      Log.e(TAG, "setExtAppConfigurations:"
              + "extAppConfigParamList is null or size of extAppConfigParamList is zero");
      mNxpConfigParameter.setParamList(null);
      return mNxpConfigParameter;
    }
    int index = 0;
    int extConfigLength = extAppConfigParams.size();
    int paramIndex = 0;
    byte[] extAppParamConfigArr = new byte[NxpUwbVendorSpecificConfigInfo.getInstance()
        .getMaxLenOfAppParameters()];

    for (paramIndex = 0; paramIndex < extConfigLength; paramIndex++) {
      NxpUwbParameterTLV extConfigParam = extAppConfigParams.get(paramIndex);
      byte extAppParamId = NxpUwbVendorSpecificConfigInfo.getInstance()
          .getParamId(extConfigParam.getType());
      if (extAppParamId == -1) {
        Log.e(TAG, "setExtAppConfigurations " + extConfigParam + " is not a valid param");
        return mNxpConfigParameter;
      }
      extAppParamConfigArr[index++] = extAppParamId;
      extAppParamConfigArr[index++] = (byte) extConfigParam.getLength();
      byte[] value = extConfigParam.getValue();
      NxpUwbUtil.convertToRequiredFormat(value,
          NxpUwbVendorSpecificConfigInfo.getInstance().getParamType(extAppParamId));
      System.arraycopy(value, 0, extAppParamConfigArr, (index),
          extConfigParam.getLength());
      index += extConfigParam.getLength();
    }

    mNxpConfigParameter = mNxpUciTransceive
        .setExtAppConfigurations(sessionId, extAppParamConfigArr,
            extConfigLength, index, (byte) 1, false);
    return mNxpConfigParameter;
  }

  /**
   * set OEM configuration for setDebugConfigurations.
   *
   * @param sessionId                 session Id
   * @param debugCmdConfigParamsArray Debug Cmd configuration parameters list
   * @return Debug Cmd config parameters list and status byte
   */
  public NxpUwbConfigParameterReturnStatus setDebugConfigurations(int sessionId,
      List<NxpUwbParameterTLV> debugCmdConfigParamsArray) {
    Log.i(TAG, "setDebugConfigurations api");
    NxpUwbUtil.getLong(sessionId);
    NxpUwbConfigParameterReturnStatus mNxpConfigParameter =
        new NxpUwbConfigParameterReturnStatus();
    if (!isUwbEnabled()) {
      mNxpConfigParameter.setStatus(0x02);
      return mNxpConfigParameter;
    }
    if (debugCmdConfigParamsArray == null || debugCmdConfigParamsArray.size() <= 0) {
      Log.e(TAG, "setDebugConfigurations: "
          + "debugConfigParamList is null or size of debugConfigParamList is zero");
      mNxpConfigParameter.setStatus(0x01);
      mNxpConfigParameter.setParamList(null);
      return mNxpConfigParameter;
    }
    int debugConfigLength = 0;
    int paramConfigLength = debugCmdConfigParamsArray.size();
    byte[] paramConfigArr = new byte[NxpUwbDebugConfigInfo.getInstance()
        .getMaxLenOfAppParameters()];

    for (int i = 0; i < debugCmdConfigParamsArray.size(); i++) {
      NxpUwbParameterTLV nxpDebugCmdConfigParam = debugCmdConfigParamsArray.get(i);
      byte debugCmdParamId = NxpUwbDebugConfigInfo.getInstance()
          .getParamId(nxpDebugCmdConfigParam.getType());
      if (debugCmdParamId == -1) {
        Log.e(TAG, "setDebugConfigurations: " + debugCmdConfigParamsArray.get(i) + " is not a valid param");
        return mNxpConfigParameter;
      }
      paramConfigArr[debugConfigLength++] = debugCmdParamId;
      paramConfigArr[debugConfigLength++] = (byte) nxpDebugCmdConfigParam.getLength();
      byte[] value = nxpDebugCmdConfigParam.getValue();
      NxpUwbUtil.convertToRequiredFormat(value, NxpUwbDebugConfigInfo
          .getInstance().getParamType(debugCmdParamId));
      System.arraycopy(value, 0, paramConfigArr, (debugConfigLength),
          nxpDebugCmdConfigParam.getLength());
      // For parameter 0x7A, the first value byte being 0x01 turns on the data logger flag; any
      // other value turns it off. This is read after the value has been copied into the buffer.
      if (debugCmdParamId == 0x7A) {
        bIsDataLoggerEnabled = (paramConfigArr[debugConfigLength] == 0x01) ? true : false;
        if (bIsDataLoggerEnabled == true) {
          Log.e(TAG, "Data Logger Dump Selected");
        }
      }
      debugConfigLength += nxpDebugCmdConfigParam.getLength();
    }

    mNxpConfigParameter = mNxpUciTransceive
        .setDebugConfigurations(sessionId, paramConfigArr,
            paramConfigLength, debugConfigLength);
    return mNxpConfigParameter;
  }

  /**
   * Get the OEM Configuration parameters for Ext Config.
   *
   * @param sessionId                  session Id
   * @param extAppParamConfigParamList ext configuration parameters list
   * @return Ext config parameters list and status byte
   */
  public NxpUwbConfigParameterReturnStatus getExtAppConfigurations(int sessionId,
      List<String> extAppParamConfigParamList) {
    Log.i(TAG, "getExtAppConfigurations api");
    ArrayList<NxpUwbParameterTLV> mNxpGetExtConfigParamList = new ArrayList<>();
    NxpUwbConfigParameterReturnStatus mNxpConfigParameter =
        new NxpUwbConfigParameterReturnStatus();
    if (!isUwbEnabled()) {
      mNxpConfigParameter.setStatus(0x02);
      return mNxpConfigParameter;
    }
    NxpUwbUtil.getLong(sessionId);
    mNxpConfigParameter.setStatus(0x01);
    if (extAppParamConfigParamList == null || extAppParamConfigParamList.size() <= 0) {
      Log.e(TAG, "getExtAppConfigurations:"
          + "ExtDeviceConfigParamList is null or size of extDeviceConfigParamList is zero");
      mNxpConfigParameter.setParamList(mNxpGetExtConfigParamList);
      return mNxpConfigParameter;
    }
    int paramsLength = 0;
    int index = 0;
    int paramConfigLength = extAppParamConfigParamList.size();
    byte[] extConfigParamArr = new byte[NxpUwbVendorSpecificConfigInfo.getInstance()
        .getMaxLenOfAppParameters()];

    for (int i = 0; i < extAppParamConfigParamList.size(); i++) {
      String extDeviceConfigParam = extAppParamConfigParamList.get(i);
      byte nxpExrConfigParamID = NxpUwbVendorSpecificConfigInfo
          .getInstance().getParamId(extDeviceConfigParam);
      if (nxpExrConfigParamID == -1) {
        Log.e(TAG, "getExtAppConfigurations " + extDeviceConfigParam + " is not a valid param");
        return mNxpConfigParameter;
      } else {
        extConfigParamArr[index++] = nxpExrConfigParamID;
        paramsLength = paramsLength + 1;
      }
    }
    mNxpConfigParameter = mNxpUciTransceive.getExtAppConfigurations(
        sessionId, extConfigParamArr, paramConfigLength, paramsLength,
        mNxpGetExtConfigParamList);
    return mNxpConfigParameter;
  }

  /**
   * Get the Extended Capabilities list.
   *
   * @return Ext capability list supported by vendor.
   */
  public List<NxpUwbDeviceCapabilityTlv> getExtDeviceCapability() {
    Log.i(TAG, "getExtDeviceCapability api");
    if (!isUwbEnabled()) {
      return null;
    }
    return mNxpUciTransceive.getExtDeviceCapability();
  }

  /**
   * Set vendor specific core configuration.
   *
   * @param coreExtParamsList list of parameters that need to be configured
   * @return Vendor specific extended config parameters list and status byte
   */
  public NxpUwbConfigParameterReturnStatus setExtDeviceConfigurations(
      List<NxpUwbParameterTLV> coreExtParamsList) {
    Log.i(TAG, "setExtDeviceConfigurations api");
    NxpUwbConfigParameterReturnStatus mNxpConfigParameter =
        new NxpUwbConfigParameterReturnStatus();
    if (!isUwbEnabled()) {
      mNxpConfigParameter.setStatus(0x02);
      return mNxpConfigParameter;
    }
    mNxpConfigParameter.setStatus(0x01);
    if (coreExtParamsList == null || coreExtParamsList.size() <= 0) {
      Log.e(TAG, "setExtDeviceConfigurations:"
          + "ExtDeviceConfigParamList is null or size of extDeviceConfigParamList is zero");
      mNxpConfigParameter.setParamList(null);
      return mNxpConfigParameter;
    }
    int index = 0;
    int extConfigDeviceLength = coreExtParamsList.size();
    int paramIndex = 0;
    byte[] extConfigParamArr = new byte[NxpUwbDeviceConfigInfo.getInstance()
        .getMaxLenOfAppParameters()];

    for (paramIndex = 0; paramIndex < extConfigDeviceLength; paramIndex++) {
      NxpUwbParameterTLV extConfigParam = coreExtParamsList.get(paramIndex);
      // Every device-config entry starts with the ext device id, so each entry is id prefix, param
      // id, length, value.
      extConfigParamArr[index++] = NxpUwbDeviceConfigInfo.getInstance().getExtDeviceID();
      byte extConfigParamId = NxpUwbDeviceConfigInfo.getInstance()
          .getParamId(extConfigParam.getType());
      // Here 0x26 marks an unknown parameter id, whereas the app-config tables use -1.
      if (extConfigParamId == 0x26) {
        Log.e(TAG, "setExtDeviceConfigurations: " + coreExtParamsList.get(paramIndex) + " is not a valid param");
        return mNxpConfigParameter;
      }
      extConfigParamArr[index++] = extConfigParamId;
      extConfigParamArr[index++] = (byte) extConfigParam.getLength();
      byte[] value = extConfigParam.getValue();
      NxpUwbUtil.convertToRequiredFormat(value, NxpUwbDeviceConfigInfo
          .getInstance().getParamType(extConfigParamId));
      System.arraycopy(value, 0, extConfigParamArr, (index),
          extConfigParam.getLength());
      index += extConfigParam.getLength();
    }

    mNxpConfigParameter = mNxpUciTransceive.setExtDeviceConfigurations(
        extConfigParamArr, extConfigDeviceLength, index);
    return mNxpConfigParameter;
  }

  /**
   * get_core_extension_params.
   *
   * @param coreExtParamsList List of parameter ids need to be retrived
   * @return return Status
   */
  public NxpUwbConfigParameterReturnStatus getExtDeviceConfigurations(
      List<String> coreExtParamsList) {
    Log.i(TAG, "getExtDeviceConfigurations api");
    NxpUwbConfigParameterReturnStatus mNxpConfigParameter =
        new NxpUwbConfigParameterReturnStatus();
    if (!isUwbEnabled()) {
      mNxpConfigParameter.setStatus(0x02);
      return mNxpConfigParameter;
    }
    mNxpConfigParameter.setStatus(0x01);
    if (coreExtParamsList == null || coreExtParamsList.size() <= 0) {
      Log.e(TAG, "getExtDeviceConfigurations: ExtDeviceConfigParamList is null or size of "
          + "extDeviceConfigParamList is zero");
      mNxpConfigParameter.setParamList(null);
      return mNxpConfigParameter;
    }
    int index = 0;
    int extConfigDeviceLength = coreExtParamsList.size();
    int paramIndex = 0;
    byte[] extConfigParamArr = new byte[NxpUwbDeviceConfigInfo.getInstance()
        .getMaxLenOfAppParameters()];

    for (paramIndex = 0; paramIndex < coreExtParamsList.size(); paramIndex++) {
      // Each requested id takes two bytes (prefix and id), so index ends at twice the list size.
      extConfigParamArr[index++] = NxpUwbDeviceConfigInfo.getInstance().getExtDeviceID();
      byte extConfigParamId = NxpUwbDeviceConfigInfo.getInstance()
          .getParamId(coreExtParamsList.get(paramIndex));
      if (extConfigParamId == 0x26) {
        Log.e(TAG, "getExtDeviceConfigurations: " + coreExtParamsList.get(paramIndex) + " is not a valid param");
        return mNxpConfigParameter;
      }
      extConfigParamArr[index++] = extConfigParamId;
    }

    mNxpConfigParameter = mNxpUciTransceive.getExtDeviceConfigurations(
        extConfigParamArr, extConfigDeviceLength, index);
    return mNxpConfigParameter;
  }

  /**
   * Get Device Time Stamp in hex.
   *
   * @return Device Time Stamp in return status.
   */
  public byte[] getUwbDeviceTimeStamp() {
    Log.i(TAG, "getUwbDeviceTimeStamp api");
    if (!isUwbEnabled()) {
      return null;
    }
    return mNxpUciTransceive.getUwbDeviceTimeStamp();
  }

  /**
   * returns the temperature of the device.
   *
   * @return Device temperature response.
   */
  public byte[] getUwbDeviceTemperature() {
    Log.i(TAG, "getUwbDeviceTemperature api");
    if (!isUwbEnabled()) {
      return null;
    }
    return mNxpUciTransceive.getUwbDeviceTemperature();
  }

  /**
   * Get the binding count information.command
   *
   * @return Binding count information response.
   */

  public NxpUwbBindingCount getBindingCount() {
    Log.i(TAG, "getBindingCount api");
    if (!isUwbEnabled()) {
      return null;
    }
    return mNxpUciTransceive.getBindingCount();
  }

  /**
   * Register Callbacks.
   */
  public void registerCallbacks() {
    try {
      if (mNxpUwbOemService != null) {
        mNxpUwbOemService.registerCallback(mUwbVendorUciCallback);
      }
    } catch (RemoteException e) {
      Log.i(TAG, "Error while registering OEM callback");
    }
    // The device info and digest state are loaded when callbacks are registered; getCccVersion,
    // getUciCccVersion and getUwbChipType load it on first use if it is still missing while UWB
    // is enabled, but getNxpUwbDeviceInfo does not.
    initCoreDeviceInfo();
    getConfigDigestState();
  }

  /**
   * perform Unregister Callbacks.
   */
  public void unregisterCallbacks() {
    try {
      if (mNxpUwbOemService != null) {
        mNxpUwbOemService.unregisterCallback();
      }
    } catch (RemoteException e) {
      Log.i(TAG, "Error while unregistering OEM callback");
    }
  }

  /**
   * UWB eSE Connectivity Request.
   *
   * @return the UCI Status code.
   */
  public byte uwbEseConnectivityRequest() {
    Log.i(TAG, "uwbEseConnectivityRequest api");
    if (!isUwbEnabled()) {
      return 0x02;
    }
    byte uciRsp = mNxpUciTransceive.uwbEseConnectivityRequest();
    byte status = 0x01;
    if (uciRsp == 0x00) {
      status = 0x00;
    } else if (uciRsp == 0x01) {
      status = 0x0C;
    }
    return status;
  }

  /**
   * UWB eSE Binding Request.
   *
   * @return the UCI Status code.
   */
  public byte uwbEseBindingRequest() {
    Log.i(TAG, "uwbEseBindingRequest api");
    if (!isUwbEnabled()) {
      return 0x02;
    }
    byte uciRsp = mNxpUciTransceive.uwbEseBindingRequest();
    byte status = 0x01;
    if (uciRsp == 0x00) {
      status = 0x00;
    } else if (uciRsp == 0x01) {
      status = 0x0C;
    }
    return status;
  }

  /**
   * UWB eSE Binding Check Request.
   * @return the UCI Status code.
   */
  public byte uwbEseBindingCheckRequest() {
    Log.i(TAG, "uwbEseBindingCheckRequest api");
    if (!isUwbEnabled()) {
      return 0x02;
    }
    byte uciRsp = mNxpUciTransceive.uwbEseBindingCheckRequest();
    byte status = 0x01;
    if (uciRsp == 0x00) {
      status = 0x00;
    } else if (uciRsp == 0x01) {
      status = 0x0C;
    }
    return status;
  }

  /**
   * Checks if the uwb is enabled or not by the NXP UWB OEM SERVICE.
   *
   * @return Boolean value indicating if UWS is enabled or not.
   */
  public boolean isUwbEnabled() {
    boolean isEnabled = false;
    try {
      if (mNxpUwbOemService != null) {
        isEnabled = mNxpUwbOemService.isUwbEnabled();
      }
    } catch (RemoteException e) {
      Log.i(TAG, "Error while calling API isUwbEnabled()");
    }

    return isEnabled;
  }

  /**
   * Get the MaxUWBPpmValue measured from test.
   *
   * @return MaxUWBPpmValue
   **/
  public int getUwbMaxPpm() {
    Log.i(TAG, "getUwbMaxPpm api");
    return mUwbmaxPpmValue;
  }

  /**
   * Sets the epoch time.
   *
   * @param timeStamp_sec  timeStamp_sec
   * @param timeStamp_nsec timeStamp_nsec
   * @return the UCI Status code.
   */
  public byte setEpochTime(int timeStamp_sec, int timeStamp_nsec) {
    Log.i(TAG, "setEpochTime api");
    if (!isUwbEnabled()) {
      return 0x01;
    }
    return mNxpUciTransceive.setEpochTime(timeStamp_sec, timeStamp_nsec);
  }

  /**
   * Sets the low power mode.
   *
   * @param enable true to enable low power mode
   * @return the UCI Status code.
   */
  public byte setLowPowerMode(boolean enable) {
    Log.i(TAG, "setLowPowerMode api");
    if (!isUwbEnabled()) {
      return 0x01;
    }
    return mNxpUciTransceive.setLowPowerMode(enable);
  }

  /**
   * Sets Use case id.
   *
   * @param useCaseId                UseCaseId
   * @param useCaseConfigurationType UseCase Configuration Type
   * @param referenceSession         Reference Session
   * @param applicationConfigType    Application configuration Type
   * @return the UCI Status code.
   */
  public byte setUseCaseId(int useCaseId, byte useCaseConfigurationType, boolean referenceSession,
      boolean applicationConfigType) {
    Log.i(TAG, "setUseCaseId api");
    if (!isUwbEnabled()) {
      return 0x01;
    }
    return mNxpUciTransceive
        .setUseCaseId(useCaseId, useCaseConfigurationType, referenceSession, applicationConfigType);
  }

  /**
   * Sets data id through Set App Config.
   *
   * @param sessionId Session Id
   * @param dataId    data id
   * @return the UCI Status code.
   */
  public byte setDataId(int sessionId, byte dataId) {
    Log.i(TAG, "setDataId through setAppConfig api");
    if (!isUwbEnabled()) {
      return 0x02;
    }
    return mNxpUciTransceive.setDataId(sessionId, dataId);
  }

  /**
   * Gets the configDigest value state (enable/disable).
   *
   * @return {@link boolean} configDigest enabled state
   */
  public boolean isConfigDigestEnabled() {
    // Both -1 (never fetched) and 0 count as disabled.
    return (mConfigDigestEnabled == 1) ? true : false;
  }

  public UwbTestManager getmUwbTestManager() {
    // A clone is returned to callers; the notification path uses the held instance directly.
    return mUwbTestManager.clone();
  }

  @Override
  public void onRangingReportReceived(RangingReport rangingReport) {

    // The metadata id is narrowed from long to int before the session lookup.
    int sessionHandle = (int) rangingReport.getRangingReportMetadata().getLong("session_id");
    NxpUwbSession session;
    synchronized (mNxpUwbSessionList) {
      session = getNxpUwbSessionBySessionId(sessionHandle);
      if (session == null) {
        return;
      } else {
        // The raw notification ints are turned into bytes, and the session is called while the
        // list lock is held.
        session.onRangingReportReceived(NxpUwbUtil.intArrayToByteArray(
            rangingReport.getRangingReportMetadata().getIntArray("raw_ntf_data")));
      }
    }
  }

  @Override
  public void onSessionStatusNotificationReceived(PersistableBundle bundle) {
    // session_id, session_token, state, reason_code
    int sessionId = (int) bundle.getLong("session_id");
    NxpUwbSession session;
    synchronized (mNxpUwbSessionList) {
      session = getNxpUwbSessionBySessionId(sessionId);
      if (session != null) {
        session.setSessionHandle(bundle.getInt("session_token"));
        session.setSessionState((byte) bundle.getInt("state"));
        session.setReasonCode((byte)bundle.getInt("reason_code"));
        // Session id 0 still updates the stored handle, state and reason, but its callback is not
        // invoked.
        if (sessionId != 0) {
          session.onSessionStatusNotificationReceived();
        }
      } else {
        Log.e(TAG, "onSessionStatusNotificationReceived: NxpUwbSession not found for session ID:0x"
            + Integer.toHexString(sessionId));
      }
    }//synchronized
    // The test manager is told about every status notification, whether or not a session matched.
    mUwbTestManager.onSessionStatusNotificationReceived(sessionId);
  }

  /**
   * This returns the first session whose handle matches; the handle is set from session_token
   * notifications.
   */
  public NxpUwbSession getNxpUwbSessionBySessionHandle(int sessionHandle) {
    synchronized (mNxpUwbSessionList) {
      for (NxpUwbSession session : mNxpUwbSessionList) {
        if (session.getSessionHandle() == sessionHandle) {
          return session;
        }
      }
    }
    return null;
  }

  public NxpUwbSession getNxpUwbSessionBySessionId(int sessionId) {
    synchronized (mNxpUwbSessionList) {
      for (NxpUwbSession session : mNxpUwbSessionList) {
        if (session.getSessionId() == sessionId) {
          return session;
        }
      }
    }
    return null;
  }

  private INxpUwbVendorCallback.Stub mUwbVendorUciCallback =
      new INxpUwbVendorCallback.Stub() {
        @Override
        public void onDeviceStatusNotificationReceived(PersistableBundle bundle) {
          Object mDeviceStateSyncObject = getDeviceStateObject(NxpUwbManager.this);
          // Device state notifications are handled one at a time under the per-instance state
          // lock.
          synchronized (mDeviceStateSyncObject) {
            NxpUwbManager.dispatchDeviceState(NxpUwbManager.this, bundle.getInt("device_state"),
                bundle.getString("chip_id"));
          }
        }

        @Override
        public void onVendorUciNotification(int gid, int oid, byte[] data) {
          Log.i(TAG, "onVendorUciNotification ntf gid = " + gid + " oid = " + oid + " data = "
            + NxpUwbUtil.toHexString(data));
          // Group 13 goes to the RF test manager and group 0x0E goes through the switch below;
          // everything else goes to the notification handler.
          if (gid == UWB_GID_TEST_GROUP) {
            getUwbTestManager(NxpUwbManager.this).handleRfTestNotification(oid, data);
          } else if (gid == 0x0E) {
            switch (oid) {
              // auth tag calculation notification
              case 0x0E:
                // A 0x0E notification is only taken as a CMAC tag once generateSecureTag has
                // created a latch; before that it is dropped.
                if (getNtfWaitLatch(NxpUwbManager.this) != null) {
                  setCmacTagNtfReceived(NxpUwbManager.this, true);
                  setCmacTag(NxpUwbManager.this, data);
                  getNtfWaitLatch(NxpUwbManager.this).countDown();
                }
                break;
              default:
                getNxpUwbNotificationHandler(NxpUwbManager.this)
                        .handleNotifications(gid, oid, data);
                break;
            }
          } else {
              mNxpUwbNotificationHandler.handleNotifications(gid, oid, data);
          }
        }

        @Override
        public void onVendorUciResponse(int gid, int oid, byte[] data) {
          Log.i(TAG, "onVendorUciResponse resp gid = " + gid + " oid = " + oid + " data = "
              + NxpUwbUtil.toHexString(data));
          // The response is stored before the notify so that the thread woken in
          // sendVendorUciMessage reads the new value.
          setVendorUciResponse(data);
          synchronized (getSendUciCallbackObject()) {
            setSendUciCbReceived(NxpUwbManager.this, true);
            getSendUciCallbackObject().notify();
          }
        }
      };

  public static CountDownLatch getNtfWaitLatch(NxpUwbManager nxpUwbManager) {
    return nxpUwbManager.mNtfWaitLatch;
  }

  public static void setSendUciCbReceived(NxpUwbManager nxpUwbManager,
      boolean mSendUciCbReceived) {
    nxpUwbManager.mSendUciCbReceived = mSendUciCbReceived;
  }

  public static void setCmacTagNtfReceived(NxpUwbManager nxpUwbManager,
      boolean mCmacTagNtfReceived) {
    nxpUwbManager.mIsCmacTagNtfReceived = mCmacTagNtfReceived;
  }

  public static NxpUwbNotificationHandler getNxpUwbNotificationHandler(
      NxpUwbManager nxpUwbManager) {
    return nxpUwbManager.mNxpUwbNotificationHandler;
  }

  public static Object getDeviceStateObject(NxpUwbManager nxpUwbManager) {
    return nxpUwbManager.mDeviceStateObject;
  }

  public static void setCmacTag(NxpUwbManager nxpUwbManager, byte[] cmacTag) {
    nxpUwbManager.mCmacTag = cmacTag;
  }

  public static UwbTestManager getUwbTestManager(NxpUwbManager nxpUwbManager) {
    return nxpUwbManager.mUwbTestManager;
  }

}
