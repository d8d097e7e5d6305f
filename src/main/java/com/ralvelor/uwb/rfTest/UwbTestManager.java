/*
 * Runs RF test sessions on a UWB controller by sending vendor UCI messages through NxpUwbManager
 * and turning the response bytes into status codes and parameter lists. openTestModeSession sends
 * a session init, stores the handle the device returns in a static field, and waits on a static
 * latch until onSessionStatusNotificationReceived counts it down or one second passes, then it
 * checks the session state and may push app configs. The configuration and close calls put that
 * stored handle in front of their payloads, and start/stop only send when the session state is 2
 * or 3, so a session must be opened first. Incoming test notifications are passed on to a
 * UwbTestNotificationHandler. Both statics are shared by every instance and clone.
 */
package com.ralvelor.uwb.rfTest;

import android.content.Context;
import android.util.Log;

import com.ralvelor.uwb.NxpUwbConfigParameterReturnStatus;
import com.ralvelor.uwb.NxpUwbConfigTestInfo;
import com.ralvelor.uwb.NxpUwbManager;
import com.ralvelor.uwb.NxpUwbParameterTLV;
import com.ralvelor.uwb.NxpUwbUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Implements Cloneable so clone() can hand out a copy built by Object.clone, which copies fields
 * shallowly; a copy uses the same NxpUwbManager and notification handler objects.
 */
public class UwbTestManager implements Cloneable {

  private static final byte EXT_UCI_MSG_UCI_GID_SESSION_MANAGE = 0x21;
  private static final byte UWB_GID_TEST_GROUP = 0xD;
  private static final byte UCI_GID_CUSTOMER_PROPRIETARY_GROUP1 = 0xE;
  private static final byte UCI_MSG_SESSION_INIT = 0x0;
  private static final byte UCI_MSG_SESSION_DEINIT = 0x1;
  private static final byte UWB_GID_SESSION_MANAGE = 0x01;
  private static final byte SIZE_OF_SESSION_ID = 0x04;
  private static final byte SIZE_OF_NO_PARAMS = 0x01;
  private static final byte UWB_TEST_CONFIG_SET_CMD = 0;
  private static final byte UWB_TEST_CONFIG_GET_CMD = 1;
  private static final byte UWB_TEST_PERIODIC_TX_CMD = 0x02;
  private static final byte UWB_TEST_PER_RX_CMD = 0x03;
  private static final byte UWB_TEST_LOOPBACK_CMD = 0x06;
  private static final byte UWB_TEST_RX_CMD = 0x05;
  private static final byte UWB_TEST_SR_RX_CMD = 0x09;
  private static final int UCI_MSG_HDR_SIZE = 0x4;
  /**
   * Escape byte that comes before the five extended test configs. It is followed by a subtype byte
   * instead of a plain parameter id. It is kept as an int and cast to byte when written or
   * compared, so 0xE5 appears as the signed byte -27 in comparisons with response bytes.
   */
  private static final int NXP_EXT_TEST_CONFIG_ID = 0xE5;
  private static final byte UWB_OID_TEST_NOISE_POWER = 0x1C;
  private static final byte UWB_TEST_STOP_SESSION_CMD = 0x7;
  private static final byte UCI_MSG_SESSION_SET_APP_CONFIG = 0x03;
  private static final byte UCI_MSG_SESSION_GET_APP_CONFIG = 0x04;
  /**
   * Milliseconds that openTestModeSession waits for a session status notification. When the wait
   * times out, the state check runs anyway.
   */
  private static final int WAIT_TIME_OUT = 1000;
  private static final String TAG = " UwbTestManager";

  // CountDownLatch for the responses which come with Notification other than CMD response
  // Test session will not support send and wait(blocking call) for NOTIFICATIONS based cmd and
  // response. This is handled using the CountDownLatch.
  private static CountDownLatch latch;

  /**
   * Key used with NxpUwbManager to look up session state and to register callbacks. It is separate
   * from sessionHandle, which is the value the device returns on init.
   */
  public static final int TEST_SESSION_ID = 0;

  // This is used to store the session handle used in test session cmd's
  private static int sessionHandle = 0;

  private NxpUwbManager mNxpUwbManager;
  private UwbTestNotificationHandler mUwbTestNotificationHandler;
  private boolean bIsRfSessionExist = true;

  /**
   * Passes this manager and the NxpUwbManager to the handler that handleRfTestNotification
   * forwards to.
   */
  public UwbTestManager(Context context, NxpUwbManager mNxpUwbManager) {
    this.mNxpUwbManager = mNxpUwbManager;
    mUwbTestNotificationHandler = new UwbTestNotificationHandler(context, this, mNxpUwbManager);
  }

  /*******************************************************************************
   **
   ** Function:        private byte[] constructPayload(byte[] data, int length, int no_of_param)
   **
   ** Description:     Prepare commonly used params into a UCI payload format
   **
   ** Returns:         UCI payload
   *******************************************************************************/
  private byte[] constructPayload(byte[] data, int length, int no_of_param) {
    // Appending 4 bytes of sessionId to the array
    byte[] cmd = new byte[length + 4 + 1];
    // Relies on getByteArray to place the handle in bytes 0 to 3, because byte 4 is overwritten
    // next with the parameter count. Example: length 5 with 2 params gives a 10-byte payload: 4
    // handle bytes, the count 2, then 5 data bytes.
    cmd = NxpUwbUtil.getByteArray(cmd, NxpUwbUtil.getLong(sessionHandle));

    // The count goes in as a single byte, so a count above 255 is truncated by the cast.
    cmd[4] = (byte) no_of_param;
    // Copies only the first length bytes, so callers can pass their maximum-sized scratch buffer
    // with the filled index as length.
    for (int i = 0; i < length; i++) {
      cmd[i + 4 + 1] = data[i];
    }
    return cmd;
  }

  private void setRfTestModeSessionHandle(byte[] response) {
    ByteBuffer tlvReceived = ByteBuffer.wrap(response);
    tlvReceived.order(ByteOrder.LITTLE_ENDIAN);
    // Skips the status byte at offset 0 and reads offsets 1 to 4 as a little-endian int. Example:
    // response 00 01 00 00 00 gives handle 1. ByteBuffer.getInt throws IndexOutOfBoundsException
    // when the response is shorter than 5 bytes.
    sessionHandle = tlvReceived.getInt(1);
    Log.i(TAG, "sessionHandle received through session init response:" + sessionHandle);
  }

  /*******************************************************************************
   **
   ** Function:        public byte closeTestModeSession()
   **
   ** Description:     This function closes the RF session which is already opened
   **
   ** Returns:         return status(SUCCESS/FAILED)
   *******************************************************************************/
  public byte closeTestModeSession() {
    Log.i(TAG, "closeTestModeSession api");
    // The payload is only the 4-byte handle, with no parameter count. GID 1 and OID 1 have the
    // same values as UWB_GID_SESSION_MANAGE and UCI_MSG_SESSION_DEINIT.
    byte[] cmd = new byte[4];
    cmd = NxpUwbUtil.getByteArray(cmd, NxpUwbUtil.getLong(sessionHandle));
    // Stays 1 when no response arrives. Otherwise the device's first byte is returned as it is,
    // without being mapped to 0 or 1, and sessionHandle keeps its value.
    byte status = 1;
    byte[] resp = mNxpUwbManager.sendVendorUciMessage(1, 1, cmd);
    if (resp != null && resp.length > 0) {
      status = resp[0];
    } else {
      Log.e(TAG, "received Null array as response ");
    }
    return status;
  }

  /*******************************************************************************
   **
   ** Function:        public int getRfTestModeSessionHandle()
   **
   ** Description:     Returns the test session handle which is used to open the test
   **                  session by init command. This session handle is used across all
   *                   the test session cmd
   ** Returns:         Test session Handle
   *******************************************************************************/
  public int getRfTestModeSessionHandle() {
    // Reads the static field, which is 0 until a successful open and is the same for every
    // instance.
    return sessionHandle;
  }

  /*******************************************************************************
   **
   ** Function:        public NxpUwbConfigParameterReturnStatus
   * getTestModeSessionConfigurations(List<String> testsessionconfigparamlist)
   **
   ** Description:     Gets the configurations of the test session
   **
   ** Returns:         configReturnStatus
   *******************************************************************************/
  public NxpUwbConfigParameterReturnStatus getTestModeSessionConfigurations(
      List<String> testsessionconfigparamlist) {
    Log.i(TAG, "getTestModeSessionConfigurations api");
    // Status starts at 1 and is set on the result object right away, so every early return reports
    // failure unless a response has already changed it.
    int status = 1;
    List<NxpUwbParameterTLV> parameterTlvs = null;
    NxpUwbConfigParameterReturnStatus configParameterReturnStatus =
        new NxpUwbConfigParameterReturnStatus();
    configParameterReturnStatus.setStatus(status);
    if ((testsessionconfigparamlist != null) && (testsessionconfigparamlist.size() > 0)) {
      byte[] cmdPkt = new byte[UwbTestConfigInfo.getInstance().getMaxLenOfAppParameters()];
      byte[] cmd;
      byte paramId;
      int index = 0;
      for (int i = 0; i < testsessionconfigparamlist.size(); i++) {
        // The id is looked up for every name, but the five extended names are matched by string
        // first and encoded as two bytes: 0xE5 and a subtype. Other known names take one byte. An
        // unknown name returns the failure status with no list. Example: ["AGC_GAIN_VAL_RX", a
        // name with id 0x05] fills E5 02 05 and leaves index at 3.
        paramId = UwbTestConfigInfo.getInstance().getParamId(testsessionconfigparamlist.get(i));
        if (testsessionconfigparamlist.get(i).equals("RSSI_CALIBRATION_OPT")) {
          byte subType = 0x01;
          cmdPkt[index++] = (byte) NXP_EXT_TEST_CONFIG_ID;
          cmdPkt[index++] = subType;
        } else if (testsessionconfigparamlist.get(i).equals("AGC_GAIN_VAL_RX")) {
          byte subType = 0x02;
          cmdPkt[index++] = (byte) NXP_EXT_TEST_CONFIG_ID;
          cmdPkt[index++] = subType;
        } else if (testsessionconfigparamlist.get(i).equals("TEST_SESSION_STS_KEY_OPT")) {
          byte subType = 0x03;
          cmdPkt[index++] = (byte) NXP_EXT_TEST_CONFIG_ID;
          cmdPkt[index++] = subType;
        } else if (testsessionconfigparamlist.get(i).equals("TX_POWER_CALIBRATION_MODE")) {
          byte subType = 0x10;
          cmdPkt[index++] = (byte) NXP_EXT_TEST_CONFIG_ID;
          cmdPkt[index++] = subType;
        } else if (testsessionconfigparamlist.get(i).equals("SINGLE_TONE_FREQUENCY")) {
          byte subType = 0x11;
          cmdPkt[index++] = (byte) NXP_EXT_TEST_CONFIG_ID;
          cmdPkt[index++] = subType;
        } else if (paramId != -1) {
          cmdPkt[index++] = paramId;
        } else {
          Log.e(
              TAG,
              "getTestModeSessionConfigurations: "
                  + testsessionconfigparamlist.get(i)
                  + " is not a valid param");
          return configParameterReturnStatus;
        }
      }
      // Passes the list size, not the byte count, so each extended parameter counts once even
      // though it takes two bytes.
      cmd = constructPayload(cmdPkt, index, testsessionconfigparamlist.size());
      try {
        // GID 0xD and OID 1 have the same values as UWB_GID_TEST_GROUP and
        // UWB_TEST_CONFIG_GET_CMD. The payload is the handle, the count, and the ids, with no
        // values.
        byte[] resp = mNxpUwbManager.sendVendorUciMessage(UWB_GID_TEST_GROUP, 0x1, cmd);
        if (resp != null && resp.length > 0) {
          status = resp[0];
          // Byte 1 is the number of parameter entries that follow. The device status is then
          // reduced to 0 for success or 1 for anything else.
          byte app_configParams_status = resp[1];
          status = (status == 0) ? 0 : 1;
          configParameterReturnStatus.setStatus(status);
          // With zero entries the method returns before any list is attached to the result.
          if (app_configParams_status == 0) {
            Log.e(TAG, "getTestModeSessionConfigurations:Number of Params received is Zero");
            return configParameterReturnStatus;
          }
          parameterTlvs = new ArrayList<>();
          // Parsing starts after the status and count. Each entry is an id, then a subtype when
          // the id is 0xE5, then either a single status byte (overall failure) or a length and its
          // value bytes.
          index = 2;
          for (int i = 0; i < app_configParams_status; i++) {
            byte[] array_data;
            paramId = resp[index++];
            byte subType = 0;
            String paramName = UwbTestConfigInfo.getInstance().getParamName(paramId);
            // Extended subtypes 1, 2 and 3 are moved to internal ids 10, 11 and 12 so that
            // getParamType can find their format. Subtypes 0x10 and 0x11 keep the subtype itself
            // as the id. An unknown subtype is only logged, and parsing goes on with the name
            // looked up for the escape byte.
            if (paramId == (byte) NXP_EXT_TEST_CONFIG_ID) {
              subType = resp[index++];
              // the sub type stands in for the param id of an extended config
              paramId = subType;
              if (subType == 0x01) {
                paramId = 10;
                paramName = "RSSI_CALIBRATION_OPT";
              } else if (subType == 0x02) {
                paramId = 11;
                paramName = "AGC_GAIN_VAL_RX";
              } else if (subType == 0x03) {
                paramId = 12;
                paramName = "TEST_SESSION_STS_KEY_OPT";
              } else if (subType == 0x10) {
                paramName = "TX_POWER_CALIBRATION_MODE";
              } else if (subType == 0x11) {
                paramName = "SINGLE_TONE_FREQUENCY";
              } else Log.e(TAG, "getTestModeSessionConfigurations:not valid subtype");
            } else if (paramName == null) {
              Log.e(
                  TAG, "ConfigName for : " + paramId + " does not exist in UwbConfigParameters");
              return configParameterReturnStatus;
            }
            // When the overall status is a failure, each entry carries one status byte. That byte
            // is skipped and nothing is added to the list.
            if (status != 0) {
              Log.e(TAG, "getTestModeSessionConfigurations failed status " + status);
              // skip the status byte returned for this param
              index++;
            } else {
              // The length is read unsigned, from 0 to 255. A zero length adds no entry. A single
              // byte is stored raw, and longer values are reformatted by parameter type. Example:
              // 00 01 E5 02 02 AA BB gives one AGC_GAIN_VAL_RX entry with value AA BB (after
              // conversion), and index ends at 7.
              int length = resp[index++] & 0xff;
              if (length != 0) {
                array_data = new byte[length];
                if (length == 1) {
                  array_data[0] = resp[index++];
                } else {
                  System.arraycopy(resp, index, array_data, 0, length);
                  NxpUwbUtil.convertToRequiredFormat(
                      array_data, UwbTestConfigInfo.getInstance().getParamType(paramId));
                  index += length;
                }
                parameterTlvs.add(new NxpUwbParameterTLV(paramName, length, array_data));
              }
            }
          }
        } else {
          Log.e(TAG, "getTestModeSessionConfigurations: Get TestConfig received is null");
          status = 1;
          parameterTlvs = null;
        }
      } catch (ArrayIndexOutOfBoundsException exp) {
        Log.e(TAG, "arrayindexoutofbox " + exp);
      }
    } else {
      Log.e(
          TAG,
          "getTestModeSessionConfigurations: testConfigParamList is null or size of testConfigParamList is zero");
      status = 1;
      parameterTlvs = null;
    }
    configParameterReturnStatus.setStatus(status);
    configParameterReturnStatus.setParamList(parameterTlvs);
    return configParameterReturnStatus;
  }

  /*******************************************************************************
   **
   ** Function:        public void handleRfTestNotification(int oid, byte[] oidInfo)
   **
   ** Description:     to respond the Test module for the notifications received in profile
   **
   ** Returns:         void
   *******************************************************************************/
  public void handleRfTestNotification(int oid, byte[] oidInfo) {
    // Only forwards to the notification handler; this class does no parsing of its own.
    Log.i(TAG, "handleRfTestNotification");
    mUwbTestNotificationHandler.handleRfTestNotifications(oid, oidInfo);
  }

  /*******************************************************************************
   **
   ** Function:        public void onSessionStatusNotificationReceived(int sessionState)
   **
   ** Description:     This function is used for for countdownlatch wait count down
   **                  when test mode session is set to READY state
   **
   ** Returns:
   *******************************************************************************/
  public void onSessionStatusNotificationReceived(int sessionState) {
    // Copies the static field into a local so the null check and the countDown act on the same
    // latch, even if openTestModeSession clears the field in the meantime. Any state value counts
    // down; sessionState is not checked.
    CountDownLatch latch = UwbTestManager.latch;
    if (latch != null) {
      latch.countDown();
    }
  }

  /*******************************************************************************
   **
   ** Function:        public byte openTestModeSession(List<NxpUwbParameterTLV> appConfigParams)
   **
   ** Description:     This function opens the RF session with parameters passed
   **
   ** Returns:         return status(SUCCESS/FAILED)
   *******************************************************************************/
  public byte openTestModeSession(List<NxpUwbParameterTLV> appConfigParams) {
    int status = 1;
    // The latch is created before the init is sent, so a status notification that arrives while
    // the send is still in progress is not lost.
    latch = new CountDownLatch(1);
    byte[] cmd = new byte[5];
    // The init payload is a 4-byte zero id followed by 0xD0. GID 1 and OID 0 have the same values
    // as UWB_GID_SESSION_MANAGE and UCI_MSG_SESSION_INIT.
    cmd = NxpUwbUtil.getByteArray(cmd, NxpUwbUtil.getLong(0));
    cmd[4] = (byte) 0xD0;
    byte[] resp = mNxpUwbManager.sendVendorUciMessage(1, 0, cmd);
    if (resp != null && resp.length > 0) {
      if (resp[0] == 0) {
        setRfTestModeSessionHandle(resp);
        try {
          // Returns on the countdown or after WAIT_TIME_OUT. A timeout is not treated as an error,
          // because the state check below decides the result. The finally block clears the field,
          // so later notifications find no latch.
          latch.await(WAIT_TIME_OUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
          Log.e(TAG, "Interruptedexception..");
        } finally {
          latch = null;
        }
        // Only state 0 counts as success here. Any other state leaves status at 1 even though the
        // device accepted the init. Start and stop later require state 2 or 3.
        if (mNxpUwbManager.getSessionState(TEST_SESSION_ID) == 0) {
          Log.i(TAG, "setAppConfigs for test session");
          status = 0;

          // apply the app configs passed for the test session, if any
          if (appConfigParams != null && appConfigParams.size() > 0) {
            // Uses NxpUwbConfigTestInfo for ids, types and buffer size, whereas the get and
            // reconfigure methods use UwbTestConfigInfo.
            byte[] cmdPkt = new byte[NxpUwbConfigTestInfo.getInstance().getMaxLenOfAppParameters()];
            int no_of_param = appConfigParams.size();
            NxpUwbParameterTLV nxpUwbParameterTLV;
            byte paramId;
            int index = 0;
            for (int i = 0; i < appConfigParams.size(); i++) {
              nxpUwbParameterTLV = appConfigParams.get(i);
              // A null entry or an unknown name returns 1 right away. The session opened above
              // stays open.
              if (nxpUwbParameterTLV == null) {
                return 1;
              } else
                paramId = NxpUwbConfigTestInfo.getInstance().getParamId(nxpUwbParameterTLV.getType());
              // Each parameter is written as id, one length byte, then the value. Example: id 0x05
              // with length 2 and value 01 00 writes 05 02 01 00 and moves index to 4.
              if (paramId != -1) {
                cmdPkt[index++] = paramId;
              } else {
                Log.e(TAG, appConfigParams.get(i) + " is not a valid param");
                return 1;
              }
              cmdPkt[index++] = (byte) nxpUwbParameterTLV.getLength();
              byte[] value = nxpUwbParameterTLV.getValue();
              NxpUwbUtil.convertToRequiredFormat(
                  value, NxpUwbConfigTestInfo.getInstance().getParamType(paramId));
              System.arraycopy(value, 0, cmdPkt, index, nxpUwbParameterTLV.getLength());
              index += nxpUwbParameterTLV.getLength();
            }
            cmd = constructPayload(cmdPkt, index, no_of_param);
            // Sent as SET_APP_CONFIG in the session-management group, not the test group. The
            // count byte comes from constructPayload.
            resp =
                mNxpUwbManager.sendVendorUciMessage(
                    UWB_GID_SESSION_MANAGE, UCI_MSG_SESSION_SET_APP_CONFIG, cmd);
            if (resp != null && resp.length > 0) {
              // The device status is reduced to 0 for success or 1 for anything else.
              status = (resp[0] == (byte) 0x00) ? 0 : 1;
            } else {
              Log.e(TAG, "appConfigList is null or size of appConfigList is zero");
              status = 1;
            }
          }
        }
      } else {
        Log.i(TAG, "session is not opened");
        // Returns 2 so a rejected init can be told apart from a missing response, which returns 1.
        status = 2;
      }
    } else {
      Log.e(TAG, "received Null array as response ");
      status = 1;
    }
    return (byte) status;
  }

  /*******************************************************************************
   **
   ** Function:        public NxpUwbConfigParameterReturnStatus
   * reConfigureTestModeSession(List<NxpUwbParameterTLV> appConfigList)
   **
   ** Description:     This function reconfigures the RF session params
   **
   ** Returns:         configReturnStatus
   *******************************************************************************/
  public NxpUwbConfigParameterReturnStatus reConfigureTestModeSession(
      List<NxpUwbParameterTLV> appConfigList) {
    Log.i(TAG, "reConfigureTestModeSession api");
    NxpUwbConfigParameterReturnStatus nxpUwbConfigParameterReturnStatus =
        new NxpUwbConfigParameterReturnStatus();
    int status = 1;
    nxpUwbConfigParameterReturnStatus.setStatus(status);
    List<NxpUwbParameterTLV> configList = null;
    if (appConfigList != null && appConfigList.size() > 0) {
      int no_of_param = appConfigList.size();
      // All parameters are packed into one buffer sized to the maximum app-parameter length. index
      // tracks how many bytes are filled.
      byte[] cmdPkt = new byte[UwbTestConfigInfo.getInstance().getMaxLenOfAppParameters()];
      byte[] cmd;
      NxpUwbParameterTLV nxpUwbParameterTLV;
      byte paramId;
      int index = 0;
      int length = 0;
      for (int i = 0; i < appConfigList.size(); i++) {
        nxpUwbParameterTLV = appConfigList.get(i);
        byte[] value = nxpUwbParameterTLV.getValue();
        // Each extended name is written as 0xE5, the subtype, a length byte and the value: three
        // header bytes instead of two. length is added to index after the branch. Example:
        // TX_POWER_CALIBRATION_MODE with value 03 writes E5 10 01 03, and index ends 4 further on.
        if (nxpUwbParameterTLV.getType().equals("RSSI_CALIBRATION_OPT")) {
          paramId =
              UwbTestConfigInfo.getInstance().getParamId(nxpUwbParameterTLV.getType());
          byte subType = 0x01;
          cmdPkt[index++] = (byte) NXP_EXT_TEST_CONFIG_ID;
          cmdPkt[index++] = subType;
          cmdPkt[index++] = (byte) nxpUwbParameterTLV.getLength();
          NxpUwbUtil.convertToRequiredFormat(
              value, UwbTestConfigInfo.getInstance().getParamType(paramId));
          System.arraycopy(value, 0, cmdPkt, index, nxpUwbParameterTLV.getLength());
          length = nxpUwbParameterTLV.getLength();
        } else if (nxpUwbParameterTLV.getType().equals("AGC_GAIN_VAL_RX")) {
          paramId =
              UwbTestConfigInfo.getInstance().getParamId(nxpUwbParameterTLV.getType());
          byte subType = 0x02;
          cmdPkt[index++] = (byte) NXP_EXT_TEST_CONFIG_ID;
          cmdPkt[index++] = subType;
          cmdPkt[index++] = (byte) nxpUwbParameterTLV.getLength();
          NxpUwbUtil.convertToRequiredFormat(
              value, UwbTestConfigInfo.getInstance().getParamType(paramId));
          System.arraycopy(value, 0, cmdPkt, index, nxpUwbParameterTLV.getLength());
          length = nxpUwbParameterTLV.getLength();
        } else if (nxpUwbParameterTLV.getType().equals("TEST_SESSION_STS_KEY_OPT")) {
          paramId =
              UwbTestConfigInfo.getInstance().getParamId(nxpUwbParameterTLV.getType());
          byte subType = 0x03;
          cmdPkt[index++] = (byte) NXP_EXT_TEST_CONFIG_ID;
          cmdPkt[index++] = subType;
          cmdPkt[index++] = (byte) nxpUwbParameterTLV.getLength();
          NxpUwbUtil.convertToRequiredFormat(
              value, UwbTestConfigInfo.getInstance().getParamType(paramId));
          System.arraycopy(value, 0, cmdPkt, index, nxpUwbParameterTLV.getLength());
          length = nxpUwbParameterTLV.getLength();
        } else if (nxpUwbParameterTLV.getType().equals("TX_POWER_CALIBRATION_MODE")) {
          paramId =
              UwbTestConfigInfo.getInstance().getParamId(nxpUwbParameterTLV.getType());
          byte subType = 0x10;
          cmdPkt[index++] = (byte) NXP_EXT_TEST_CONFIG_ID;
          cmdPkt[index++] = subType;
          cmdPkt[index++] = (byte) nxpUwbParameterTLV.getLength();
          NxpUwbUtil.convertToRequiredFormat(
              value, UwbTestConfigInfo.getInstance().getParamType(paramId));
          System.arraycopy(value, 0, cmdPkt, index, nxpUwbParameterTLV.getLength());
          length = nxpUwbParameterTLV.getLength();
        } else if (nxpUwbParameterTLV.getType().equals("SINGLE_TONE_FREQUENCY")) {
          paramId =
              UwbTestConfigInfo.getInstance().getParamId(nxpUwbParameterTLV.getType());
          byte subType = 0x11;
          cmdPkt[index++] = (byte) NXP_EXT_TEST_CONFIG_ID;
          cmdPkt[index++] = subType;
          cmdPkt[index++] = (byte) nxpUwbParameterTLV.getLength();
          NxpUwbUtil.convertToRequiredFormat(
              value, UwbTestConfigInfo.getInstance().getParamType(paramId));
          System.arraycopy(value, 0, cmdPkt, index, nxpUwbParameterTLV.getLength());
          length = nxpUwbParameterTLV.getLength();
        } else {
          paramId =
              UwbTestConfigInfo.getInstance().getParamId(nxpUwbParameterTLV.getType());
          // An unknown name returns the failure result before anything is sent.
          if (paramId != -1) {
            cmdPkt[index++] = paramId;
          } else {
            Log.e(
                TAG,
                "reConfigureTestModeSession: " + appConfigList.get(i) + " is not a valid param");
            return nxpUwbConfigParameterReturnStatus;
          }
          cmdPkt[index++] = (byte) nxpUwbParameterTLV.getLength();
          NxpUwbUtil.convertToRequiredFormat(
              value, UwbTestConfigInfo.getInstance().getParamType(paramId));
          System.arraycopy(value, 0, cmdPkt, index, nxpUwbParameterTLV.getLength());
          length = nxpUwbParameterTLV.getLength();
        }
        index += length;
      }
      cmd = constructPayload(cmdPkt, index, no_of_param);

      try {
        // GID 0xD and OID 0 have the same values as UWB_GID_TEST_GROUP and
        // UWB_TEST_CONFIG_SET_CMD.
        byte[] resp = mNxpUwbManager.sendVendorUciMessage(UWB_GID_TEST_GROUP, 0, cmd);
        if (resp != null && resp.length > 0) {
          status = (resp[0] == (byte) 0x00) ? 0 : 1;
          nxpUwbConfigParameterReturnStatus.setStatus(status);
          // On success the result carries no list. Only a failed set returns per-parameter
          // entries.
          if (status == 0) {
            nxpUwbConfigParameterReturnStatus.setParamList(null);
            return nxpUwbConfigParameterReturnStatus;
          } else {
            byte app_configParams_status = resp[1];
            if (app_configParams_status == 0) {
              Log.e(TAG, "reConfigureTestModeSession:Number of Params received is Zero");
              return nxpUwbConfigParameterReturnStatus;
            } else {
              configList = new ArrayList<>();
            }
            // Each rejected entry is an id, a subtype when the id is 0xE5, and one status byte.
            // There are no length or value bytes, unlike the get response.
            for (int i = 0, j = 2; i < app_configParams_status; i++) {
              paramId = resp[j++];
              byte subType = 0;
              String paramName = UwbTestConfigInfo.getInstance().getParamName(paramId);
              if (paramId == (byte) NXP_EXT_TEST_CONFIG_ID) {
                subType = resp[j++];
                if (subType == 0x01) {
                  paramName = "RSSI_CALIBRATION_OPT";
                } else if (subType == 0x02) {
                  paramName = "AGC_GAIN_VAL_RX";
                } else if (subType == 0x03) {
                  paramName = "TEST_SESSION_STS_KEY_OPT";
                } else if (subType == 0x10) {
                  paramName = "TX_POWER_CALIBRATION_MODE";
                } else if (subType == 0x11) {
                  paramName = "SINGLE_TONE_FREQUENCY";
                } else {
                  Log.e(TAG, "reConfigureTestModeSession:not valid subtype");
                }
              }
              // This also covers an unknown extended subtype, whose name came from looking up the
              // escape byte and may be null. Parsing stops, and the status is already set.
              if (paramName == null) {
                Log.e(
                    TAG,
                    "ConfigName for : " + paramId + " does not exist in UwbConfigParameters");
                return nxpUwbConfigParameterReturnStatus;
              }
              // Device status 0x04 becomes 6, 0x05 becomes 7 and 0x13 becomes 8. Any other value
              // is logged and stored unchanged.
              byte retStatus = resp[j++];
              if (retStatus == 0x04) retStatus = 6;
              else if (retStatus == 0x05) retStatus = 7;
              else if (retStatus == 0x13) retStatus = 8;
              else Log.e(TAG, "Invalid status");
              configList.add(new NxpUwbParameterTLV(paramName, retStatus));
            }
          }
        } else {
          Log.e(
              TAG,
              "reConfigureTestModeSession:appConfigList is null or size of appConfigList is zero");
          status = 1;
          configList = null;
        }
      } catch (ArrayIndexOutOfBoundsException exp) {
        Log.e(TAG, "arrayindexoutofbox " + exp);
      }
    } else {
      Log.e(
          TAG,
          "reConfigureTestModeSession:testConfigParamList is null or size of testConfigParamList is zero");
      status = 1;
      configList = null;
    }
    nxpUwbConfigParameterReturnStatus.setStatus(status);
    nxpUwbConfigParameterReturnStatus.setParamList(configList);
    return nxpUwbConfigParameterReturnStatus;
  }

  /*******************************************************************************
   **
   ** Function:        public void registerRfTestSessionCallback(UwbTestSessionCallback callback)
   **
   ** Description:     This function register the rf session callback
   **
   ** Returns:         void
   *******************************************************************************/
  public void registerRfTestSessionCallback(UwbTestSessionCallback callback) {
    mNxpUwbManager.registerUwbTestSessionCallback(TEST_SESSION_ID, callback);
  }

  /*******************************************************************************
   **
   ** Function:        startTestModeSession(byte testType, byte psduData[])
   **
   ** Description:     This function will start the Test session
   **
   ** Returns:         return status(SUCCESS/FAILED)
   *******************************************************************************/
  public byte startTestModeSession(byte testType, byte psduData[]) {
    Log.i(TAG, "startTestModeSession api");
    byte status = 1;
    // test types 3 and 4 are sent without psdu data
    if (psduData != null || (testType == 3 || testType == 4)) {
      // Sending is allowed only in session state 2 or 3. psduData is sent as given, with no
      // session handle added in front.
      if ((3 == mNxpUwbManager.getSessionState(TEST_SESSION_ID))
          || (2 == mNxpUwbManager.getSessionState(TEST_SESSION_ID))) {
        byte resp[];
        // Test types 0 to 4 map to OIDs 2, 3, 6, 5 and 9. These have the same values as the
        // periodic TX, PER RX, loopback, RX and SR RX constants.
        if (testType == 0) {
          resp = mNxpUwbManager.sendVendorUciMessage(UWB_GID_TEST_GROUP, 0x2, psduData);
        } else if (testType == 1) {
          resp = mNxpUwbManager.sendVendorUciMessage(UWB_GID_TEST_GROUP, 0x3, psduData);
        } else if (testType == 2) {
          resp = mNxpUwbManager.sendVendorUciMessage(UWB_GID_TEST_GROUP, 0x6, psduData);
        } else if (testType == 3) {
          byte[] data = new byte[0];
          resp = mNxpUwbManager.sendVendorUciMessage(UWB_GID_TEST_GROUP, 0x5, data);
        } else if (testType == 4) {
          byte[] data = new byte[0];
          resp = mNxpUwbManager.sendVendorUciMessage(UWB_GID_TEST_GROUP, 0x9, data);
        } else {
          Log.e(TAG, "startTestModeSession:unknown test");
          // Any other test type returns 1 without sending anything.
          return 1;
        }

        if (resp != null && resp.length > 0) {
          // The device status is reduced to 0 for success or 1 for anything else.
          status = (resp[0] == (byte) 0x00) ? (byte) 0x00 : (byte) 0x01;
        } else {
          Log.e(TAG, "startTestModeSession: resp is null or size of resp is zero");
          status = 1;
        }
      } else {
        Log.e(TAG, "startTestModeSession:Session is not ready for UWB Rf test:");
        status = 1;
      }
    } else {
      Log.e(TAG, "startTestModeSession api:psduData is NULL");
      status = 1;
    }
    return status;
  }

  /*******************************************************************************
   **
   ** Function:        public byte stopTestModeSession()
   **
   ** Description:     This function will stop running test case
   **
   ** Returns:         return status(SUCCESS/FAILED)
   *******************************************************************************/
  public byte stopTestModeSession() {
    Log.i(TAG, "stopTestModeSession api");
    byte status = 1;
    // Outside state 2 or 3 nothing is sent, and 1 is returned.
    if ((3 == mNxpUwbManager.getSessionState(TEST_SESSION_ID))
        || (2 == mNxpUwbManager.getSessionState(TEST_SESSION_ID))) {
      byte[] data = new byte[0];

      // OID 7 has the same value as UWB_TEST_STOP_SESSION_CMD. The payload is empty, so no handle
      // is sent.
      byte[] resp = mNxpUwbManager.sendVendorUciMessage(UWB_GID_TEST_GROUP, 0x7, data);
      if (resp != null && resp.length > 0) {
        status = (resp[0] == (byte) 0x00) ? (byte) 0x00 : (byte) 0x01;
      } else {
        Log.e(TAG, "stopTestModeSession: resp  is null or size of resp is zero");
        status = 1;
      }
    }
    return status;
  }

  /*******************************************************************************
   **
   ** Function:        public byte testNoisePower()
   **
   ** Description:     This function will return the noise value
   **
   ** Returns:         noise value
   *******************************************************************************/
  public byte testNoisePower() {
    Log.i(TAG, "testNoisePower api");
    byte[] data = new byte[0];
    // Sends OID 0x1C in GID 0xE with an empty payload. Only the first response byte is returned,
    // unchanged; any further bytes are ignored.
    byte[] resp =
        mNxpUwbManager.sendVendorUciMessage(
            UCI_GID_CUSTOMER_PROPRIETARY_GROUP1, UWB_OID_TEST_NOISE_POWER, data);
    if (resp != null && resp.length > 0) {
      return resp[0];
    } else {
      Log.e(TAG, "received Null array as response ");
    }
    // Returned when the response is null or empty. It is the same value a first response byte of 1
    // would give.
    return (byte) 1;
  }

  /*******************************************************************************
   **
   ** Function:        public void unregisterRfTestSessionCallback(UwbTestSessionCallback callback)
   **
   ** Description:     This function unregister the rf session callback
   **
   ** Returns:         void
   *******************************************************************************/
  public void unregisterRfTestSessionCallback(UwbTestSessionCallback callback) {
    // Unregistration is keyed only by TEST_SESSION_ID, so it removes whatever callback is
    // registered under that id.
    mNxpUwbManager.unregisterUwbTestSessionCallback(TEST_SESSION_ID);
  }

  @Override
  public UwbTestManager clone() {
    try {
      // Object.clone copies fields shallowly. The static latch and sessionHandle are shared
      // regardless.
      return (UwbTestManager) super.clone();
    } catch (CloneNotSupportedException e) {
      Log.e(TAG, "error in cloning the object" + e);
      // Because the class implements Cloneable, Object.clone does not throw here. The null return
      // only covers the checked exception.
      return null;
    }
  }
}
