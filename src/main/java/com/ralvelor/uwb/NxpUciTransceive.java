/*
 * Builds UCI command payloads for a UWB device and sends each one through
 * NxpUwbManager.sendVendorUciMessage with a group id and an opcode, then decodes the byte response
 * into a status, a byte array or a result object. Responses are read as a leading status byte
 * followed by data. Most methods return that byte, or fall back to a default (1 or 2) or null when
 * the reply is null or empty, and they catch only ArrayIndexOutOfBoundsException, so a short reply
 * yields the default or a partly filled result. The app-config methods share one command layout: a
 * session handle in the first four bytes, a count byte at offset 4, then the caller's TLV bytes.
 * Replies are parsed entry by entry and the parameter names come from singleton lookup tables.
 * getCoreDeviceInfo fills a per-instance device info object and a static device name that
 * getDeviceName reads, and setExtAppConfigurations records an antenna mask in the manager's map.
 */
package com.ralvelor.uwb;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NxpUciTransceive {

  private static final String TAG = "NxpUciTransceive";

  /**
   * Every command in this class, including those from sendRawUci, goes through this manager.
   * setExtAppConfigurations also writes into its mAntennaPairConfigList.
   */
  private NxpUwbManager mNxpUwbManager;
  /**
   * Created once per instance and refilled in place by getCoreDeviceInfo, so each call returns the
   * same object. A field that a later response does not carry keeps the value from an earlier
   * call.
   */
  private NxpUwbDeviceInfo mNxpUwbDeviceInfo = new NxpUwbDeviceInfo();
  /**
   * Static, so it is shared by all instances. It is set only when getCoreDeviceInfo parses a
   * device-name TLV, and it is null until then.
   */
  private static String mUwbDeviceName;

  private static final byte UCI_MSG_SESSION_DEINIT = 0x01;
  // Vendor specific
  private static final byte UCI_MSG_SESSION_GET_RANGING_COUNT = 0x03;
  private static final byte UCI_MSG_SESSION_GET_POSSIBLE_RAN_MULTIPLIER_VALUE = 0x20;
  private static final byte UWB_ESE_CONNECTIVITY_REQ = 0x30;
  private static final byte UWB_ESE_BINDING_REQ = 0x31;
  private static final byte UWB_ESE_BINDING_CHECK_REQ = 0x32;

  /**
   * Number of bytes in a raw UCI packet before its payload. sendRawUci copies the payload starting
   * at this offset, and getCoreDeviceInfo starts parsing a fixed distance past it.
   */
  private static final int UCI_MSG_HDR_SIZE = 4;

  private static final byte EXT_UCI_MSG_QUERY_UWB_TIMESTAMP_CMD = (byte) 0x08;

  private static final byte GET_ALL_UWB_SESSIONS_REQ = (byte) 0x02;

  // Opcode Group Id
  private static final byte UCI_GID_SESSION_MANAGE = (byte) 0x01;
  private static final byte UCI_GID_SESSION_CONTROL = (byte) 0x02;
  /**
   * Keeps the low five bits of the first header byte, which sendRawUci uses as the group id. For
   * example, 0x20 & 0x1F gives 0x00.
   */
  private static final byte UCI_GID_MASK = (byte) 0x1F;

  // FIRA core opcode list.
  private static final byte UCI_MSG_CORE_DEVICE_INFO = (byte) 0x02;
  private static final byte UCI_MSG_CORE_GET_CAPS_INFO = (byte) 0x03;
  private static final byte UCI_MSG_CORE_GET_CONFIG = (byte) 0x05;

  /* opcode for UCI ESE transceive */
  static final byte UCI_GID_PROPRIETARY = (byte) 0x0E;
  static final byte UCI_GID_PROPRIETARY_0x0A = (byte) 0x0A;
  static final byte UCI_GID_CORE = (byte) 0x00;
  static final byte UCI_MSG_GET_GPIO_PIN_STATE_CMD = (byte) 0x1B;
  static final byte UCI_MSG_SET_GPIO_PIN_STATE_CMD = (byte) 0x1A;
  static final byte UCI_MSG_ESE_GET_SESSION_ID_LIST_CMD = (byte) 0x1E;

  static final byte SET_VENDOR_DO_VCO_PLL_CALIB = (byte) 0x20;
  private static final byte SET_VENDOR_SET_CALIBRATION = (byte) 0x21;
  private static final byte SET_VENDOR_GET_CALIBRATION = (byte) 0x22;
  private static final byte SET_VENDOR_SET_SEC_CALIBRATION = (byte) 0x23;
  static final byte SET_VENDOR_DEBUG_PSDU_LOG_NTF = (byte) 0x33;
  static final byte SET_VENDOR_DEBUG_CIR_LOG_NTF = (byte) 0x34;

  // opcode for EXT UCI calibration transceive
  static final byte EXT_UCI_MSG_WRITE_CALIBRATION_DATA_CMD = (byte) 0x00;
  static final byte EXT_UCI_MSG_READ_CALIBRATION_DATA_CMD = (byte) 0x01;
  static final byte EXT_UCI_MSG_SET_APP_CONFIG = (byte) 0x03;
  private static final byte EXT_UCI_MSG_CONFIGURE_AUTH_TAG_OPTIONS_CMD = (byte) 0x1E;
  private static final byte EXT_UCI_MSG_VERIFY_TAG_CMD = (byte) 0x1D;
  private static final byte EXT_UCI_MSG_CALIBRATION_INTEGRATION_PROTECTION_CMD = (byte) 0x20;
  static final byte EXT_UCI_MSG_GENERATE_TAG_CMD = (byte) 0x0E;
  private static final byte EXT_UCI_MSG_CONFIGURE_AUTH_TAG_VERSION_CMD = (byte) 0x1F;

  /* Extended UCI API for eSE binding count */
  private static final byte EXT_UCI_MSG_SE_GET_BINDING_COUNT = (byte) 0x03;

  private static final byte EXT_UCI_MSG_SE_DO_TEST_LOOP = (byte) 0x04;
  private static final byte EXT_UCI_MSG_SE_COMM_ERROR_NTF = (byte) 0x05;
  private static final byte EXT_UCI_MSG_BINDING_STATUS_NTF = (byte) 0x06;

  private static final byte EXT_UCI_MSG_GENERATE_TRNG_CMD_LEN = (byte) 0x01;
  private static final byte EXT_UCI_MSG_SET_CALIBRATION = (byte) 0x11;
  private static final byte EXT_UCI_MSG_SET_CALIBRATION_SEC = (byte) 0x2A;
  private static final byte EXT_UCI_MSG_GET_CALIBRATION = (byte) 0x12;
  private static final byte EXT_UCI_MSG_DBG_RFRAME_LOG_NTF = (byte) 0x0B;

  private static final byte GET_VENDOR_APP_CONFIG_CMD = (byte) 0x03;

  private static final byte UWB_START_SESSION_CMD = (byte) 0x00;
  private static final byte UWB_STOP_SESSION_CMD = (byte) 0x01;
  private static final byte UCI_MSG_CORE_SET_CONFIG = (byte) 0x04;
  public static final byte UCI_GID_PROPRIETARY_0x0F = (byte) 0x0F;
  private static final byte URSK_DELETION_REQ = (byte) 0x01;
  /**
   * Data download opcodes. Start, query and delete are sent with UCI_GID_PROPRIETARY by the
   * methods below.
   */
  private static final byte DATA_DOWNLOAD_START = (byte) 0x24;
  private static final byte DATA_DOWNLOAD_STOP = (byte) 0x26;
  private static final byte DATA_DOWNLOAD_QUERY = (byte) 0x27;
  private static final byte DATA_DOWNLOAD_DELETE = (byte) 0x28;
  private static final byte DATA_DOWNLOAD_COMPLETE = (byte) 0x29;
  private static final byte DATA_DOWNLOAD = (byte) 0x25;

  public static final byte SET_VENDOR_APP_CONFIG_CMD = (byte) 0x00;

  /**
   * TLV type tags that getCoreDeviceInfo matches while walking the device info response.
   */
  private static final byte NXP_UWB_DEVICE_NAME_ID = (byte) 0x00;
  private static final byte NXP_UWB_FW_VER = (byte) 0x01;
  private static final byte NXP_UWB_UCI_CCC_VER_ID = (byte) 0xA0;
  private static final byte NXP_UWB_CCC_VER_ID = (byte) 0xA1;

  private static final byte NXP_UWB_NXP_CHIP_ID_ID = (byte) 0x03;
  private static final byte SIZE_OF_NO_PARAMS = 1;

  /**
   * getRangingCount packs the session handle into a buffer of this many bytes before sending it.
   */
  private static final byte SIZE_OF_SESSION_HANDLE = 4;
  private static final byte EXT_UCI_MSG_QUERY_TEMPERATURE = (byte) 0x0B;

  private static final byte UCI_SET_LOW_POWER_MODE_NO_OF_PARAM = 1;
  private static final byte UCI_SET_LOW_POWER_MODE_TYPE = 1;
  private static final byte UCI_SET_LOW_POWER_MODE_LENGTH = 1;
  private static final byte UCI_OID_GET_APP_CONFIG_CMD = 0x04;
  /**
   * Byte index that follows the four session handle bytes in the app-config commands. Each config
   * method stores its nooOfParams argument at this index.
   */
  private static final int EXT_UCI_DEVICE_ROLE_OFFSET = 0x04;
  private static final int UCI_LIFECYCLE_PROTECTED_MODE = 0x55555555;
  private static final int UCI_LIFECYCLE_CUSTOMER_MODE = 0xA5A5A5A5;

  /**
   * Only stores the manager. No command is sent until one of the methods below is called.
   */
  public NxpUciTransceive(NxpUwbManager mNxpUwbManager) {
    this.mNxpUwbManager = mNxpUwbManager;
  }

  /**
   * Helper method to send a raw UCI command by splitting it into GID, OID and payload.
   * @param payload raw UCI command including the 4-byte header
   * @return the UCI response received. Null in case of failed error
   */
  public byte[] sendRawUci(byte[] payload) {

    // Splits the header of a prebuilt packet: group id from the low five bits of byte 0, opcode
    // from byte 1 unmasked, payload length from byte 3. Byte 2 is never read. The raw packet
    // {0x20, 0x02, 0x00, 0x00} becomes group 0x00, opcode 0x02 and an empty payload. The payload
    // array must hold at least 4 + length bytes, because nothing here catches the index error.
    byte opcodeGid = (byte) (payload[0] & UCI_GID_MASK);
    byte opcodeOID = payload[1];
    // The mask reads the length byte as unsigned, so a length byte of 0x80 means 128 payload bytes
    // rather than -128.
    int dataLen = payload[3] & 0xff;

    byte abyteData[] = new byte[dataLen];

    for (int i = 0; i < dataLen; i++) {
      abyteData[i] = payload[UCI_MSG_HDR_SIZE + i];
    }

    // The manager's reply is handed back unchanged, with its status byte still in front. Nothing
    // here checks it.
    byte[] response = mNxpUwbManager.sendVendorUciMessage(opcodeGid, opcodeOID, abyteData);

    return response;
  }

  /* Method to get binding status and remaining apdu count */
  public NxpUwbBindingCount getBindingCount() {
    // Stays null if the reply is null or empty, or if reading the counts runs past the end of the
    // reply.
    NxpUwbBindingCount bindingCountData = null;
    byte status;
    try {
      byte[] response = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY,
          EXT_UCI_MSG_SE_GET_BINDING_COUNT, new byte[0]);
      if (response != null && response.length > 0) {
        status = response[0];
        // On a nonzero status, the three counts are reported as 0 and the method returns before
        // touching the rest of the reply.
        if (status != (byte) 0x00) {
          bindingCountData = new NxpUwbBindingCount(status, 0, 0, 0);
          Log.i(TAG, "Binding Count Data is " + bindingCountData);
          return bindingCountData;
        }
        // Drops the status byte so that the buffer below starts at the first count.
        int len = response.length - 1;
        byte[] payload = new byte[len];
        for (int k = 0, l = 1; k < len; k++, l++) {
          payload[k] = response[l];
        }
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        // Three successive reads from one buffer, each passing SIZE_OF_NO_PARAMS, in this order:
        // binding count, valid rounds, APDU count. Reordering them would swap the fields.
        int bindingCount = NxpUwbUtil.getInt(buffer, SIZE_OF_NO_PARAMS);
        int validRounds = NxpUwbUtil.getInt(buffer, SIZE_OF_NO_PARAMS);
        int apduCount = NxpUwbUtil.getInt(buffer, SIZE_OF_NO_PARAMS);

        bindingCountData = new NxpUwbBindingCount(status, bindingCount, validRounds, apduCount);
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    Log.i(TAG, "Binding Count Data is " + bindingCountData);
    return bindingCountData;

  }

  /**
   * Method to erase n number of URSK
   *
   * @param n    number of URSK's
   * @param urskIDs List containing all URSK IDs
   * @return Status code.
   */

  public byte eraseURSK(byte n, int[] urskIDs) {
    Log.i(TAG, "eraseURSK api");
    // 1 is returned when no response byte arrives.
    byte status = 1;
    // One count byte, then four bytes per ID, so n = 2 gives a 9-byte payload. urskIDs must hold
    // at least n entries.
    byte[] payload = new byte[1 + (4 * n)];
    payload[0] = n;
    // URSK IDs
    for (int i = 0, j = 1; i < n; i++) {
      // Each ID is written low byte first. 0x11223344 becomes 44 33 22 11, and 5 becomes 05 00 00
      // 00.
      payload[j++] = (byte) (urskIDs[i]);
      payload[j++] = (byte) (urskIDs[i] >>> 8);
      payload[j++] = (byte) (urskIDs[i] >>> 16);
      payload[j++] = (byte) (urskIDs[i] >>> 24);
    }
    try {
      byte[] resp =
          mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY_0x0F, URSK_DELETION_REQ, payload);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    return status;
  }

  /**
   * Returns the existing UWB session ids
   * @return An array containing all UWB session ids
   */
  public byte[] getAllUwbSessions() {
    try {
      // Returns the bytes after the status byte on success. A status-only reply gives an empty
      // array, and a failure status, a null reply or an empty reply gives null.
      byte[] response = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY_0x0F,
          GET_ALL_UWB_SESSIONS_REQ, new byte[0]);
      if (response != null && response.length > 0) {
        byte status = response[0];
        if (status == (byte) 0x00) {
          byte[] sessionIds = new byte[response.length - 1];
          System.arraycopy(response, 1, sessionIds, 0, sessionIds.length);
          return sessionIds;
        } else {
          Log.e(TAG, "getAllUwbSessions failed with status: " + status);
          return null;
        }
      } else {
        Log.e(TAG, "getAllUwbSessions response received is null");
        return null;
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
      return null;
    }
  }

  /**
   * Method to get UwbDeviceTimestamp
   *
   * @return Device Timestamp
   */
  public byte[] getUwbDeviceTimeStamp() {
    byte[] uwbTime = null;
    Log.i(TAG, "getUwbDeviceTimeStamp api");
    try {
      // Sent with the core group id rather than a proprietary one. On status 0 the bytes after the
      // status byte are returned; otherwise null is returned.
      byte[] response = mNxpUwbManager.sendVendorUciMessage(UCI_GID_CORE,
          EXT_UCI_MSG_QUERY_UWB_TIMESTAMP_CMD, new byte[0]);
      if (response != null && response.length > 0) {
        byte status = response[0];
        if (status == (byte) 0x00) {
          uwbTime = new byte[response.length - 1];
          for (int i = 0, j = 1; i < uwbTime.length; i++, j++) {
            uwbTime[i] = response[j];
          }
        }
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }

    return uwbTime;
  }


  /**
   * Method to get UWB Device Temperature
   *
   * @return Temperature
   */
  public byte[] getUwbDeviceTemperature() {
    byte[] temperature = null;
    try {
      byte[] response = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY,
          EXT_UCI_MSG_QUERY_TEMPERATURE, new byte[0]);
      if (response != null && response.length > 0) {
        byte status = response[0];
        if (status == (byte) 0x00) {
          // Same result as the copy loops in the other getters: everything after the status byte.
          // A status-only reply gives an empty array.
          temperature = Arrays.copyOfRange(response, 1, response.length);
        }
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    return temperature;
  }

  /**
   * Method to get status of Binding Connectivity check with ESE
   *
   * @return Status of ESE connectivity
   */
  public byte uwbEseConnectivityRequest() {
    // 1 is returned when no response byte arrives.
    byte status = 1;

    try {
      byte[] resp =
          mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY_0x0F, UWB_ESE_CONNECTIVITY_REQ, new byte[0]);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    Log.i(TAG, "uwbEseConnectivityRequest api status: " + status);
    return status;
  }

  /**
   * Method to get status of Binding Check with ESE
   * @return Status of ESE binding
   */
  public byte uwbEseBindingCheckRequest() {
    // 2 is returned when no response byte arrives. uwbEseBindingRequest uses the same default.
    byte status = 2;
    try {
      byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY_0x0F, UWB_ESE_BINDING_CHECK_REQ,
          new byte[0]);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    Log.i(TAG, "uwbEseBindingCheckRequest API Status is " + status);
    return status;
  }

  /**
   * Method to perform binding request to ese
   * @return Status of binding request
   */
  public byte uwbEseBindingRequest() {
    byte status = 2;
    try {
      byte[] resp =
          mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY_0x0F, UWB_ESE_BINDING_REQ, new byte[0]);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    Log.i(TAG, "uwbEseBindingRequest API Status is " + status);
    return status;
  }

  /* start Loop back tests */
  public byte startLoopBackTest(int type, int loop_ctr) {
    byte status = 1;

    // The type and the counter are each sent as 16 bits, low byte first, and higher bits are
    // dropped. type 0x0102 with loop_ctr 300 (0x012C) gives 02 01 2C 01.
    byte[] cmd = new byte[4];

    cmd[0] = (byte) type;
    cmd[1] = (byte) (type >>> 8);

    cmd[2] = (byte) loop_ctr;
    cmd[3] = (byte) (loop_ctr >>> 8);

    try {
      byte[] resp =
          mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY, EXT_UCI_MSG_SE_DO_TEST_LOOP, cmd);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    Log.i(TAG, "startLoopBackTest api status: " + status);
    return status;

  }

  /**
   * This API enables LOW Power Mode.
   *
   * @param mode This parameter is used to enable or disable configurations
   * @return status of config
   */
  public byte setLowPowerMode(boolean mode) {

    byte status = 1;
    Log.i(TAG, "setLowPowerMode api");
    // Group id 0x0 and opcode 0x04 are local ints here, not the class constants.
    int gidPROPRIETARY = 0x0;
    int oidSETVENDORCONFIG = 0x04;

    int lpModeConfigLen = 4;
    byte[] lpConfig = new byte[lpModeConfigLen];
    // The payload is one parameter with type 1, length 1 and a one-byte value. mode true sends {1,
    // 1, 1, 1}, and false sends {1, 1, 1, 0}.
    lpConfig[0] = UCI_SET_LOW_POWER_MODE_NO_OF_PARAM;
    lpConfig[1] = UCI_SET_LOW_POWER_MODE_TYPE;
    lpConfig[2] = UCI_SET_LOW_POWER_MODE_LENGTH;
    // if mode = true, it enables LowPowerMode
    // if mode = false, it disables LowPowerMode
    lpConfig[3] = (mode ? (byte) 0x01 : (byte) 0x00);

    try {
      byte[] resp = mNxpUwbManager.sendVendorUciMessage(gidPROPRIETARY, oidSETVENDORCONFIG, lpConfig);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      } else {
        Log.e(TAG, "setLowPowerMode: resp is null or size of resp is zero");
        status = 1;
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    return status;
  }

  /**
   * Start download of the stored data model specified in model ID.
   *
   * @param model_id Model ID of the model to be downloaded
   * @param polling type of polling that has to be done to check the download complete
   * @return Download status
   */
  public byte startDataDownload(byte model_id, byte polling) {
    byte status = 1;
    // Two-byte command: the model id followed by the polling type, both passed through unchanged.
    byte[] payload = new byte[2];
    payload[0] = model_id;
    payload[1] = polling;
    try {
      byte[] resp =
          mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY, DATA_DOWNLOAD_START, payload);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    Log.i(TAG, "startDataDownload api status :" + status);
    return status;
  }

  /**
   * Method to query the data models available.
   *
   * @param type query type sent to the firmware
   * @return It returns number of models and array of Model information which includes model ID,
   * model size and base address
   */
  public NxpUwbMlDownloadQueryResult dataDownloadQuery(byte type) {
    byte status = 1;

    byte[] payload = new byte[1];
    payload[0] = type;
    int noOfDataId = 0;
    List<NxpUwbDataIdStructure> dataIdStructure = null;
    // The result object is returned on every path, and its fields are filled only as far as
    // parsing gets.
    NxpUwbMlDownloadQueryResult dataDownloadQueryResult = new NxpUwbMlDownloadQueryResult();
    try {
      byte[] resp =
          mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY, DATA_DOWNLOAD_QUERY, payload);

      if (resp != null && resp.length > 0) {
        status = resp[0];
        dataDownloadQueryResult.setStatus(status);
        // 0x35 is the status this method treats as success. Any other status returns at once, with
        // only the status set and no data list.
        if (status == (byte) 0x35) {
          noOfDataId = resp[1];
          dataDownloadQueryResult.setNoOfDataIdList((byte) noOfDataId);
          // With zero entries the list stays unset (null) in the result.
          if (noOfDataId == 0) {
            Log.e(TAG, "Number of models present at fw is Zero");
            return dataDownloadQueryResult;
          }
          dataIdStructure = new ArrayList<>();
          // Entries start at byte 2 and take 8 bytes each: data id, sub data id, a four-byte base
          // address, a flag and an anchor id. A count of 2 therefore needs a reply of at least 18
          // bytes.
          int index = 2;
          for (int j = 0; j < noOfDataId; j++) {
            byte dataId = resp[index++];
            byte subDataId = resp[index++];
            byte res[] = new byte[4];
            for (int i = 0; i < 4; i++) {
              res[i] = resp[index++];
            }
            // The four address bytes are read little-endian by NxpUwbUtil.getIntLE, so 00 10 00 00
            // reads as 0x1000.
            int base_addr = NxpUwbUtil.getIntLE(ByteBuffer.wrap(res));

            byte flag = resp[index++];
            byte anchor_id = resp[index++];

            NxpUwbDataIdStructure dataIdStruct = new NxpUwbDataIdStructure(dataId,
                subDataId, base_addr, flag, anchor_id);
            dataIdStructure.add(dataIdStruct);
          }
        } else {
          Log.e(TAG, " Data query is not successful");
          return dataDownloadQueryResult;
        }
      } else {
        Log.e(TAG, "dataDownloadQuery:appConfigList is null or size of appConfigList is zero");
      }

    } catch (ArrayIndexOutOfBoundsException e) {
      // Because the list is created before the loop, entries parsed before the index error are
      // kept and stored in the result below.
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    // Writes the final status, count and list. On a null or empty reply these are 1, 0 and null.
    dataDownloadQueryResult.setStatus(status);
    dataDownloadQueryResult.setNoOfDataIdList((byte) noOfDataId);
    dataDownloadQueryResult.setDataIdStruct(dataIdStructure);
    return dataDownloadQueryResult;
  }

  /**
   * Delete the data model specified by model ID.
   *
   * @param model_id Model ID to be deleted
   * @return Status of deletion
   */
  public byte dataDownloadDelete(byte model_id) {
    byte status = 1;
    byte[] payload = new byte[1];
    payload[0] = model_id;
    try {
      byte[] resp =
          mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY, DATA_DOWNLOAD_DELETE, payload);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    Log.i(TAG, "dataDownloadDelete api status :" + status);
    return status;
  }

  /**
   * This API retrieves a calibration parameter for the given channel.
   *
   * @param channelNumber      channel Number
   * @param configurationIndex Calibration configuration parameter name
   * @return byte array containing calibration configuration
   */
  public byte[] getCalibration(byte channelNumber, String configurationIndex) {
    byte status = (byte) 0x00;
    // The name is mapped to a byte id through the NxpUwbCalibParams singleton. An unknown name
    // returns null before anything is sent.
    byte configurationId = NxpUwbCalibParams.getInstance().getParamId(configurationIndex);
    byte[] calibrationData = null;

    if (configurationId == NxpUwbCalibParams.getInstance().INVALID_CALIB_PARAM) {
      Log.e(TAG, "Invalid calibration parameter");
      return null;
    }
    // Accepted channels are 0, 5, 6, 8, 9, 10 and 12. Any other value returns null without
    // sending.
    switch (channelNumber) {
      case 0x5:
      case 0x6:
      case 0x8:
      case 0x9:
      case 0xA:
      case 0xC:
      case 0x0:
        break;
      default:
        Log.e(TAG, "Invalid channel number ");
        return null;
    }

    byte[] payload = new byte[2];
    payload[0] = channelNumber;
    payload[1] = configurationId;

    try {
      byte[] resp =
          mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY_0x0F, SET_VENDOR_GET_CALIBRATION, payload);
      // On status 0 the bytes after the status byte are returned. A nonzero status, or a missing
      // reply, leaves the result null.
      if (resp != null && resp.length > 0) {
        status = resp[0];
        if (status == (byte) 0x00) {
          int len = resp.length - 1;
          calibrationData = new byte[len];
          for (int k = 0, l = 1; k < len; k++, l++) {
            calibrationData[k] = resp[l];
          }
        }
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    return calibrationData;
  }

  /***
   * This API sends the provided calibration configuration.
   *
   * @param channelNumber      channel Number
   * @param configIndex        Calibration configuration parameter name
   * @param configurationParam Calibration configuration value
   * @return response received for the calibration command
   */
  public byte[] setCalibration(byte channelNumber, String configIndex, byte[] configurationParam) {
    byte status = (byte) 0x01;
    // Invalid input returns a one-byte array holding 1 instead of null, so callers can read index
    // 0 in either case.
    byte configIndexParam = NxpUwbCalibParams.getInstance().getParamId(configIndex);

    if (configIndexParam == NxpUwbCalibParams.getInstance().INVALID_CALIB_PARAM) {
      Log.e(TAG, "Invalid calibration parameter");
      return new byte[]{status};
    }
    switch (channelNumber) {
      case 0x5:
      case 0x6:
      case 0x8:
      case 0x9:
      case 0xA:
      case 0xC:
      case 0x0:
        break;
      default:
        Log.e(TAG, "Invalid channel number ");
        return new byte[]{status};
    }

    // The payload is the channel, the parameter id, a length byte and the value. A 2-byte value
    // gives {ch, id, 2, v0, v1}. The length is stored in one byte, so a value longer than 255
    // bytes does not fit it.
    byte[] payload = new byte[3 + configurationParam.length];
    payload[0] = channelNumber;
    payload[1] = configIndexParam;
    payload[2] = (byte) configurationParam.length;
    for (int i = 0; i < configurationParam.length; i++) {
      payload[i + 3] = configurationParam[i];
    }

    // Returns the manager's raw reply, status byte included. No exception is caught here.
    return mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY_0x0F,
        SET_VENDOR_SET_CALIBRATION, payload);
  }

  /*
   * Method to set secure calibration.
   */
  public byte setSecureCalibration(byte chId, byte param_id, byte[] paramVal, int toffset,
      byte[] cryptoTag) {
    byte status = 1;
    int idx = 2;
    // Channel 0 is accepted along with 5, 6, 8, 9, 10 and 12. Either check failing returns 1
    // before anything is sent.
    if (chId != 0x0 && chId != 0xC && chId != 0x5 && chId != 0x6 && chId != 0x8 && chId != 0x9
        && chId != 0xA) {
      Log.e(TAG, "Invalid channel number ");
      return 1;
    }

    // Only parameter ids 0x0E, 0x0F, 0x5C, 0x5D and 0x02 are accepted.
    switch (param_id) {
      case 0x0e:
      case 0x0f:
      case 0x5c:
      case 0x5d:
      case 0x02:
        break;
      default:
        Log.e(TAG, "Invalid calibration parameter ");
        return 1;
    }

    // Channel and parameter id, value, time offset and 16 byte crypto tag
    byte[] payload = new byte[paramVal.length + 22];

    // The 22 extra bytes cover the two leading bytes and the 16 tag bytes, which leaves four for
    // the time offset. With a 3-byte value the payload is 25 bytes: ch, id, three value bytes, the
    // offset, then the tag.
    payload[0] = chId;
    payload[1] = param_id;

    for (int i = 0; i < paramVal.length; i++, idx++) {
      payload[idx] = paramVal[i];
    }
    // The tag is checked after the value has been copied but before anything is sent. A null tag,
    // or one shorter than 16 bytes, returns 1, and only the first 16 bytes of a longer tag are
    // sent.
    if (cryptoTag == null || cryptoTag.length < 16) {
      Log.e(TAG, "cryptoTag value is invalid");
      return 1;
    }
    // NxpUwbUtil.getByteArray converts the offset, and idx advances by the length of whatever it
    // returns, so the tag always directly follows it.
    byte[] tOff = NxpUwbUtil.getByteArray(toffset);
    System.arraycopy(tOff, 0, payload, idx, tOff.length);
    idx = idx + tOff.length;
    for (int i = 0; i < 16; i++, idx++) {
      payload[idx] = cryptoTag[i];
    }
    try {
      byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY_0x0F,
          SET_VENDOR_SET_SEC_CALIBRATION, payload);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }

    return status;
  }

  /* Method to send the auth tag option */
  public byte configureAuthTagOption(byte option, byte option_id, byte[] option_data) {
    byte status = 2;
    // The payload is option, option id, then the caller's data unchanged. An empty option_data
    // gives a 2-byte command. 2 is returned when no reply byte arrives.
    byte[] payload = new byte[2 + option_data.length];
    int idx = 2;
    payload[0] = option;
    payload[1] = option_id;

    for (int i = 0; i < option_data.length; i++, idx++) {
      payload[idx] = option_data[i];
    }
    try {
      byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY,
          EXT_UCI_MSG_CONFIGURE_AUTH_TAG_OPTIONS_CMD, payload);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    Log.i(TAG, "configureAuthTagOption API Status is " + status);
    return status;
  }

  /* Method to send the tag version */
  public byte configureTagVersion(int tag_version) {
    byte status = 2;
    // Only the low 16 bits are sent, low byte first. 0x10203 is masked to 0x0203 and sent as
    // {0x03, 0x02}.
    tag_version = tag_version & 0xFFFF;
    byte[] tagver = {(byte) tag_version, (byte) (tag_version >>> 8)};
    try {
      byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY,
          EXT_UCI_MSG_CONFIGURE_AUTH_TAG_VERSION_CMD, tagver);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    Log.i(TAG, "configureTagVersion API Status is " + status);
    return status;
  }

  /* Method to generate secure tag */
  public byte generateSecureTag(byte useCaseOption) {
    byte status = 1;
    // Only options 0 and 1 are sent. Any other value returns 11 without contacting the device.
    if ((useCaseOption != (byte) 0x00) && (useCaseOption != (byte) 0x01)) {
      Log.e(TAG, "generateSecureTag api: UWB Secure Tag Geneneration option is not valid");
      return 11;
    }
    byte[] payload = new byte[1];
    payload[0] = useCaseOption;
    try {
      byte[] resp =
          mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY, EXT_UCI_MSG_GENERATE_TAG_CMD, payload);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    Log.i(TAG, "generateSecureTag API Status is  " + status);
    return status;
  }

  /* Method to verify secure tag */
  public byte verifySecureTag(byte[] payload, byte type_of_secure_tag, int toffset) {
    byte status = 2;
    byte[] param = new byte[payload.length + 3];
    int len = payload.length + 2;
    param[0] = (byte) len;
    for (int i = 0; i < payload.length; i++) {
      param[i] = payload[i];
    }
    // The tag type and the low 16 bits of toffset, low byte first, fill the last three bytes after
    // the caller's bytes. toffset 0x1234 ends the command with type, 0x34, 0x12.
    param[payload.length] = type_of_secure_tag;

    param[payload.length + 1] = (byte) toffset;
    param[payload.length + 2] = (byte) (toffset >>> 8);
    try {
      byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY,
          EXT_UCI_MSG_VERIFY_TAG_CMD, param);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    Log.i(TAG, "verifySecureTag API Status is " + status);
    return status;
  }

  /**
   * This API sets the epoch time app config (param 0x9E) for the given id.
   *
   * @param dataId   id packed into the first four bytes of the command
   * @param baseAddr epoch time value
   * @return status of the command
   */
  public byte setEpochTime(int dataId, int baseAddr) {
    byte status = 1;

    // Eleven bytes: four from dataId, a parameter count of 1, the parameter id 0x9E, a value
    // length of 4, then four from baseAddr. Both four-byte fields are produced by
    // NxpUwbUtil.getByteArray from the value widened to long.
    byte[] payload = new byte[4 + 4 + 1 + 1 + 1];

    byte[] resdataId = NxpUwbUtil.getByteArray(new byte[4], NxpUwbUtil.getLong(dataId));
    int idx = 0;
    for (int i = 0; i < resdataId.length; i++) {
      payload[idx++] = resdataId[i];
    }

    // No Of params
    payload[idx++] = 0x01;

    // Param id
    payload[idx++] = (byte) 0x9E;
    // Value length
    payload[idx++] = 4;

    byte[] resBaseAddr = NxpUwbUtil.getByteArray(new byte[4], NxpUwbUtil.getLong(baseAddr));
    for (int i = 0; i < resBaseAddr.length; i++) {
      payload[idx++] = resBaseAddr[i];
    }

    // No exception handler surrounds this call. A null or empty reply gives 1.
    byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY_0x0F, SET_VENDOR_APP_CONFIG_CMD,
        payload);
    if (resp != null && resp.length > 0) {
      status = resp[0];
    } else {
      Log.e(TAG, "setEpochTime: resp is null or size of resp is zero");
      status = 1;
    }
    return status;
  }

  /**
   * This API sets the data id app config (param 0xC0) for the given session.
   *
   * @param sessionId session id
   * @param dataId    data id value
   * @return status of the command
   */
  public byte setDataId(int sessionId, byte dataId) {
    Log.i(TAG, "setDataId api");
    // Eight bytes: four session bytes, a count of 1, the parameter id 0xC0, a length of 1 and the
    // data id.
    byte[] payload = new byte[8];
    byte[] resSessionId = NxpUwbUtil.getByteArray(new byte[4], NxpUwbUtil.getLong(sessionId));
    int idx = 0;
    for (int i = 0; i < 4; i++) {
      payload[idx++] = resSessionId[i];
    }
    byte status = 1;
    // No Of params
    payload[idx++] = 0x01;
    // Param id
    payload[idx++] = (byte) 0xC0;
    // Value length
    payload[idx++] = 1;
    payload[idx] = dataId;
    try {
      byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY_0x0F, SET_VENDOR_APP_CONFIG_CMD,
          payload);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    return status;
  }

  /**
   * This API sets the use case id app config (param 0x9F) for the given session.
   *
   * @param sessionId  session id
   * @param useCaseId  use case id
   * @param optionBit0 value of bit 0 of the option byte
   * @param optionBit1 value of bit 1 of the option byte
   * @return status of the command
   */
  public byte setUseCaseId(int sessionId, byte useCaseId, boolean optionBit0, boolean optionBit1) {
    byte[] resSessionId = new byte[4];
    // Ten bytes: four session bytes, a count of 1, the parameter id 0x9F, a length of 3, then the
    // use case id, an option byte and a trailing zero byte.
    byte[] payload = new byte[10];
    NxpUwbUtil.getByteArray(resSessionId, NxpUwbUtil.getLong(sessionId));
    System.arraycopy(resSessionId, 0, payload, 0, 4);
    // No Of params
    payload[4] = 0x01;
    // Param id
    payload[5] = (byte) 0x9F;
    // Value length
    payload[6] = 3;
    payload[7] = useCaseId;
    // optionBit0 goes to bit 0 and optionBit1 to bit 1. Both true gives 0x03, and only optionBit1
    // gives 0x02.
    payload[8] = (byte) ((optionBit1 ? 1 : 0) << 1 | (optionBit0 ? 1 : 0));
    payload[9] = 0;
    byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY_0x0F, SET_VENDOR_APP_CONFIG_CMD,
        payload);
    if (resp != null && resp.length > 0) {
      return resp[0];
    }
    Log.e(TAG, "setUseCaseId: resp is null or size of resp is zero");
    return 1;
  }

  /**
   * Sends a raw device-info request and walks the TLVs in its reply, copying known fields into
   * mNxpUwbDeviceInfo and the static name. The same object is returned even when the reply is
   * null.
   */
  public NxpUwbDeviceInfo getCoreDeviceInfo() {
    String chipType = null;
    Log.i(TAG, "getCoreDeviceInfo api");
    // After masking, this raw header gives group 0x00 and opcode 0x02 with no payload.
    byte[] cmdBuf = {0x20, 0x02, 0, 0};
    byte[] resp = sendRawUci(cmdBuf);
    if (resp != null) {
      // TLVs start 10 bytes into the reply: the 4 header size plus 6 further bytes that are not
      // parsed here.
      int idx = UCI_MSG_HDR_SIZE + 6;
      while (idx < resp.length) {
        byte tlvType = resp[idx++];
        byte len = resp[idx++];
        // Each TLV is a type byte, a length byte and a value, and idx is moved past the value
        // after the switch. Cases copy fixed sizes: 6 for the name, 3, 2 and 8 for the versions.
        switch (tlvType) {
          case NXP_UWB_DEVICE_NAME_ID: {
            // The name is always 6 bytes from this point, whatever the TLV length says. It is
            // decoded with the platform default charset.
            chipType = new String(resp, idx, 6);
            mNxpUwbDeviceInfo.setUwbDeviceName(chipType);
            mUwbDeviceName = chipType;
            Log.i(TAG, "UwbDeviceName = " + chipType);
            break;
          }
          case NXP_UWB_FW_VER: {
            byte res[] = Arrays.copyOfRange(resp, idx, idx + 3);
            mNxpUwbDeviceInfo.setFwVersionInfo(res);
            break;
          }
          case NXP_UWB_UCI_CCC_VER_ID: {
            byte res[] = Arrays.copyOfRange(resp, idx, idx + 2);
            mNxpUwbDeviceInfo.setUciCccVersion(res);
            break;
          }
          case NXP_UWB_CCC_VER_ID: {
            byte res[] = Arrays.copyOfRange(resp, idx, idx + 8);
            mNxpUwbDeviceInfo.setCccVersion(res);
            break;
          }
          // Which byte holds the chip type depends on the name prefix: offset 8 for names starting
          // with SR1, and offset 10 for SR2 or SR3. The name TLV must come before this one in the
          // reply, or chipType is still null and only a log line is written.
          case NXP_UWB_NXP_CHIP_ID_ID: {
            if (chipType != null && chipType.startsWith("SR1")) {
              mNxpUwbDeviceInfo.setUwbChipType(resp[idx + 8]);
            } else if (chipType != null && chipType.startsWith("SR2")) {
              mNxpUwbDeviceInfo.setUwbChipType(resp[idx + 10]);
            } else if (chipType != null && chipType.startsWith("SR3")) {
              mNxpUwbDeviceInfo.setUwbChipType(resp[idx + 10]);
            } else {
              Log.i(TAG, "unkonwn device name for chipd: " + chipType);
            }
            break;
          }
          default: {
            Log.i(TAG, "Skipping param id: " + tlvType);
            break;
          }
        }
        // Skips the value using the declared length, so unknown types are passed over too. The
        // fixed-size copies above do not move idx themselves.
        idx += len;
      }
    }
    return mNxpUwbDeviceInfo;
  }

  /**
   * Null until getCoreDeviceInfo has parsed a name on any instance, because the field is static.
   */
  public static String getDeviceName() {
    return mUwbDeviceName;
  }

  public byte performVcoPllCalibration(byte channelNumber) {
    // Channel 0 is not accepted here, unlike in getCalibration. A rejected channel, or a missing
    // reply, returns 2.
    byte status = (byte) 0x2;
    switch (channelNumber) {
      case 0x5:
      case 0x6:
      case 0x8:
      case 0x9:
      case 0xA:
      case 0xC:
        break;
      default:
        Log.e(TAG, "Invalid channel number ");
        return status;
    }
    byte[] payload = new byte[1];
    payload[0] = channelNumber;

    try {
      byte[] resp =
          mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY_0x0F, SET_VENDOR_DO_VCO_PLL_CALIB, payload);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    return status;
  }

  /**
   * Method to read calibration data.
   *
   * @param channelNumber    channel Number
   * @param calibrationIndex calibration index
   * @param calibrationParam calibration parameter id
   * @return status of the command
   */
  public byte readCalibrationData(byte channelNumber, byte calibrationIndex, byte calibrationParam) {
    Log.i(TAG, "readCalibrationData enter: ");
    byte status = 1;
    // Same channel set as performVcoPllCalibration: 5, 6, 8, 9, 10 and 12. Parameter ids outside
    // the listed eleven return 1 before sending.
    switch (channelNumber) {
      case 0x5:
      case 0x6:
      case 0x8:
      case 0x9:
      case 0xA:
      case 0xC:
        break;
      default:
        Log.e(TAG, "Invalid channel number ");
        return 1;
    }
    switch (calibrationParam) {
      case 0x0:
      case 0x1:
      case 0x2:
      case 0x3:
      case 0x4:
      case 0x6:
      case 0x8:
      case 0x9:
      case 0xB:
      case 0xC:
      case 0xD:
        break;
      default:
        Log.e(TAG, "Invalid calibration parameter ");
        return 1;
    }
    // Three-byte command sent with group 0x0A. Only the status byte of the reply is returned, and
    // any data after it is ignored.
    byte[] payload = {channelNumber, calibrationIndex, calibrationParam};
    byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY_0x0A,
        EXT_UCI_MSG_READ_CALIBRATION_DATA_CMD, payload);
    if (resp != null) {
      try {
        if (resp.length > 0) {
          status = resp[0];
        }
      } catch (ArrayIndexOutOfBoundsException e) {
        Log.e(TAG, "arrayindexoutofbox " + e);
      }
    }
    return status;
  }

  /**
   * Method to write calibration data.
   *
   * @param channelNumber    channel Number
   * @param calibrationIndex calibration index
   * @param calibrationParam calibration parameter id
   * @param calibrationValue calibration value
   * @return status of the command
   */
  public byte writeCalibrationData(byte channelNumber, byte calibrationIndex, byte calibrationParam,
      byte[] calibrationValue) {
    Log.i(TAG, "writeCalibrationData enter: ");
    byte status = 1;
    switch (channelNumber) {
      case 0x5:
      case 0x6:
      case 0x8:
      case 0x9:
      case 0xA:
      case 0xC:
        break;
      default:
        Log.e(TAG, "Invalid channel number ");
        return 1;
    }
    switch (calibrationParam) {
      case 0x0:
      case 0x1:
      case 0x2:
      case 0x3:
      case 0x4:
      case 0x6:
      case 0x8:
      case 0x9:
      case 0xB:
      case 0xC:
      case 0xD:
        break;
      default:
        Log.e(TAG, "Invalid calibration parameter ");
        return 1;
    }
    // Checked after the channel and parameter checks, so an invalid channel returns 1 before a
    // null value is ever noticed.
    if (calibrationValue == null) {
      Log.e(TAG, " calibrationValue is NULL");
      return 1;
    }
    // A 2-byte value gives {ch, index, 3, param, v0, v1}. The length byte counts the parameter id
    // plus the value, which is why it is value length + 1.
    byte[] payload = new byte[calibrationValue.length + 4];
    payload[0] = channelNumber;
    payload[1] = calibrationIndex;
    // Length covers the parameter id and the value
    payload[2] = (byte) (calibrationValue.length + 1);
    payload[3] = calibrationParam;
    for (int i = 0; i < calibrationValue.length; i++) {
      payload[i + 4] = calibrationValue[i];
    }
    try {
      byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY_0x0A,
          EXT_UCI_MSG_WRITE_CALIBRATION_DATA_CMD, payload);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    return status;
  }

  public NxpUwbRangingCount getRangingCount(long sessionHandle) {
    byte[] sessionHandlebuf = new byte[SIZE_OF_SESSION_HANDLE];
    // The long handle is packed into four bytes by NxpUwbUtil.getByteArray and sent as the whole
    // payload.
    NxpUwbUtil.getByteArray(sessionHandlebuf, sessionHandle);
    byte status;
    NxpUwbRangingCount rangingCountData = null;

    try {
      byte[] response = mNxpUwbManager.sendVendorUciMessage(UCI_GID_SESSION_CONTROL,
          UCI_MSG_SESSION_GET_RANGING_COUNT, sessionHandlebuf);
      if (response != null && response.length > 0) {
        status = response[0];
        // A nonzero status yields a count of 0 and returns before the data is read.
        if (status != (byte) 0x00) {
          rangingCountData = new NxpUwbRangingCount(status, 0);
          Log.i(TAG, "Ranging Count Data is " + rangingCountData);
          return rangingCountData;
        }
        // The bytes after the status byte are reversed in place before NxpUwbUtil.getInt reads
        // them.
        byte[] rangingCountbuf = Arrays.copyOfRange(response, 1, response.length);
        NxpUwbUtil.reverseArray(rangingCountbuf);
        if (rangingCountbuf != null) {
          int count = NxpUwbUtil.getInt(ByteBuffer.wrap(rangingCountbuf));
          rangingCountData = new NxpUwbRangingCount(status, count);
        }
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    Log.i(TAG, "Ranging Count Data is " + rangingCountData);
    return rangingCountData;
  }

  /**
   * Reads session app configs. The command is the session handle, the nooOfParams byte at offset
   * 4, then arrayLen bytes copied from payload. Reply entries are named through the
   * NxpUwbCccConfigInfo table.
   */
  public NxpUwbConfigParameterReturnStatus getCccAppConfigurations(long sessionHandle, byte[] payload, int nooOfParams, int arrayLen) {

    List<NxpUwbParameterTLV> paramList = new ArrayList<NxpUwbParameterTLV>();
    NxpUwbConfigParameterReturnStatus configParamValues = new NxpUwbConfigParameterReturnStatus();

    // If arrayLen is 0 or less, nothing is sent and the returned object has no status or list set.
    if (arrayLen > 0) {
      // SessionHandle length is 4 + Role is one byte
      byte status = 0x01;
      int configReqLen = 4 + 1;
      int data = 0;

      try {
        // NxpUwbUtil.getByteArray writes the handle into a buffer sized for the 5 fixed bytes plus
        // the caller's bytes. payload must hold at least arrayLen bytes.
        byte[] appConfig = NxpUwbUtil.getByteArray(new byte[configReqLen + arrayLen], sessionHandle);
        appConfig[EXT_UCI_DEVICE_ROLE_OFFSET] = (byte) nooOfParams;

        for (int i = 0; i < arrayLen; i++) {
          appConfig[configReqLen + i] = payload[data + i];
        }
        byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_SESSION_MANAGE,
                UCI_OID_GET_APP_CONFIG_CMD, appConfig);
        if (resp != null && resp.length > 0) {
          status = resp[0];
          // A raw status of 1 returns at once with nothing set. Any other nonzero status is folded
          // into 1, and its entries are still parsed below.
          if (status == (byte) 0x01) {
            Log.e(TAG, "getCccAppConfigurations: status rejected");
            return configParamValues;
          } else if (status != (byte) 0x00) {
            // Other failure statuses are reported as 1
            status = 0x01;
          }

          configParamValues.setStatus(status);
          int numberOfParams = resp[1];

          // Zero entries returns with the status set but no list attached.
          if (numberOfParams == 0) {
            Log.e(TAG, "getCccAppConfigurations:Number of Params received is Zero");
            return configParamValues;
          }
          int index = 2;
          for (int k = 0; k < (numberOfParams); k++) {

            byte configId = resp[index++];
            NxpUwbCccConfigInfo uwbCccConfigInfo = NxpUwbCccConfigInfo.getInstance();
            String configName = uwbCccConfigInfo.getParamName(configId);
            // An id missing from the table stops parsing and returns without attaching the list,
            // so entries already parsed are dropped.
            if (configName == null) {
              Log.e(TAG, "ConfigName for : " + configId + " does not exist in NxpUwbCccConfigParameters");
              return configParamValues;
            } else if (status != (byte) 0x00) {
              Log.e(TAG, "getCccAppConfigurations api failed status " + status);
              index += 1;
              paramList.add(new NxpUwbParameterTLV(configName, (byte) 0x06));
            } else {
              // The length is read unsigned. A 1-byte value is stored as is; longer values go
              // through convertToRequiredFormat with the table's type for the id. Zero-length
              // entries add nothing. For example, id, 02, a, b gives one entry of length 2.
              int len = (resp[index++]) & 0xff;
              if (len != 0) {
                byte[] value = new byte[len];
                if (len == 1) {
                  value[0] = resp[index++];
                } else {
                  System.arraycopy(resp, index, value, 0, len);
                  index += len;
                  byte type = NxpUwbCccConfigInfo.getInstance().getParamType(configId);
                  // Converting value to the required format.
                  NxpUwbUtil.convertToRequiredFormat(value, type);
                }
                paramList.add(new NxpUwbParameterTLV(configName, len, value));
              }
            }
          }
        } else {
          Log.e(TAG, "getCccAppConfigurations api received is null");
        }
      } catch (ArrayIndexOutOfBoundsException e) {
        Log.e(TAG, "arrayindexoutofbox " + e);
      }
      // Reached after a full parse, a null or empty reply, or an index error. In each case the
      // list holds whatever entries were added so far.
      configParamValues.setStatus(status);
      configParamValues.setParamList(paramList);
    }
    return configParamValues;

  }

  /**
   * Sends session app configs with the same command layout as getCccAppConfigurations. On success
   * the list is null; on failure it lists a status code for each rejected parameter.
   */
  public NxpUwbConfigParameterReturnStatus setCccAppConfigurations(long sessionId, byte[] payload, int nooOfParams, int arrayLen) {

    List<NxpUwbParameterTLV> paramList = null;
    NxpUwbConfigParameterReturnStatus configParamValues = new NxpUwbConfigParameterReturnStatus();
    // SessionHandle length is 4 + Role is one byte
    int sessionHandleLen = 4 + 1;
    int data = 0;

    byte result[] = NxpUwbUtil.getByteArray(new byte[sessionHandleLen + arrayLen], sessionId);

    byte status = 0x01;
    result[EXT_UCI_DEVICE_ROLE_OFFSET] = (byte) nooOfParams;
    for (int i = 0; i < arrayLen; i++) {
      result[sessionHandleLen + i] = payload[data + i];
    }
    try {
      byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_SESSION_MANAGE,
          EXT_UCI_MSG_SET_APP_CONFIG, result);
      if (resp != null && resp.length > 0) {
        status = resp[0];
        // A raw status of 1 returns the object with no status set. Other nonzero values become 1
        // and go on to the per-parameter list.
        if (status == (byte) 0x01) {
          Log.e(TAG, "setCccAppConfigurations: status rejected");
          return configParamValues;
        } else if (status != (byte) 0x00) {
          // Other failure statuses are reported as 1
          status = 0x01;
        }

        configParamValues.setStatus(status);

        // Success carries no parameter data, so the list is explicitly null.
        if (status == (byte) 0x00) {
          configParamValues.setParamList(null);
          return configParamValues;
        }
        // Each entry is two bytes: a parameter id and its status code.
        int numParam = resp[1];
        if (numParam == 0) {
          Log.e(TAG, "setCccAppConfigurations: Number of Params received is Zero");
          return configParamValues;
        }
        int idx = 2;
        paramList = new ArrayList<NxpUwbParameterTLV>();
        for (int j = 0; j < numParam; j++) {
          byte paramId = resp[idx++];
          NxpUwbCccConfigInfo uwbCccConfigInfo = NxpUwbCccConfigInfo.getInstance();
          String configName = uwbCccConfigInfo.getParamName(paramId);
          if (configName == null) {
            Log.e(TAG, "ConfigName for : " + paramId + " does not exist in NxpUwbConfigParameters");
            return configParamValues;
          }
          // Codes 0x04, 0x05 and 0x13 are rewritten to 6, 7 and 8. Any other code is kept
          // unchanged and logged.
          byte info = resp[idx++];
          if (info == (byte) 0x04) {
            info = 6;
          } else if (info == (byte) 0x05) {
            info = 7;
          } else if (info == (byte) 0x13) {
            info = 8;
          } else {
            Log.e(TAG, "setCccAppConfigurations:Invalid status");
          }
          // An unknown id returned earlier in the loop without attaching the list, so the list is
          // attached only after the loop ends.
          paramList.add(new NxpUwbParameterTLV(configName, info));
        }
      } else {
        Log.e(TAG, "setCccAppConfigurations:appConfigList is null or size of appConfigList is zero");
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    configParamValues.setStatus(status);
    configParamValues.setParamList(paramList);
    return configParamValues;
  }

  /**
   * Vendor counterpart of getCccAppConfigurations, using the NxpUwbVendorSpecificConfigInfo table.
   * paramList must be non-null, because entries are added to the caller's list and that same list
   * is stored in the result.
   */
  public NxpUwbConfigParameterReturnStatus getExtAppConfigurations(long sessionId, byte[] payload, int nooOfParams, int arrayLen, List<NxpUwbParameterTLV> paramList) {

    NxpUwbConfigParameterReturnStatus configParamValues = new NxpUwbConfigParameterReturnStatus();
    // SessionHandle length is 4 + Role is one byte
    int sessionHandleLen = 4 + 1;
    int data = 0;
    byte[] result = NxpUwbUtil.getByteArray(new byte[sessionHandleLen + arrayLen], sessionId);
    result[EXT_UCI_DEVICE_ROLE_OFFSET] = (byte) nooOfParams;
    for (int i = 0; i < arrayLen; i++) {
      result[sessionHandleLen + i] = payload[data + i];
    }
    byte status = 0x01;
    try {
      byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY_0x0F,
          GET_VENDOR_APP_CONFIG_CMD, result);
      if (resp != null && resp.length > 0) {
        status = resp[0];
        if (status == (byte) 0x01) {
          Log.e(TAG, "getExtAppConfigurations: status rejected");
          return configParamValues;
        } else if (status != (byte) 0x00) {
          // Other failure statuses are reported as 1
          status = 0x01;
        }

        configParamValues.setStatus(status);
        int numberOfParams = resp[1];

        if (numberOfParams == 0) {
          Log.e(TAG, "getExtAppConfigurations:Number of Params received is Zero");
          return configParamValues;
        }
        int index = 2;
        for (int k = 0; k < (numberOfParams); k++) {

          byte configId = resp[index++];
          NxpUwbVendorSpecificConfigInfo vendorSpecificAppConfigInfo = NxpUwbVendorSpecificConfigInfo.getInstance();
          String configName = vendorSpecificAppConfigInfo.getParamName(configId);
          // Unlike the other getters, an unknown id is only logged and parsing continues, so the
          // entry is added with a null name.
          if (configName == null) {
            Log.e(TAG, "ConfigName for : " + configId + " does not exist in NxpUwbConfigParameters");
          }
          // On a failure status, each entry is the id plus one skipped byte and is recorded with
          // the code 0x06.
          if (status != (byte) 0x00) {
            Log.e(TAG, "getExtAppConfigurations failed status " + status);
            index += 1;
            paramList.add(new NxpUwbParameterTLV(configName, (byte) 0x06));
          } else {
            int len = (resp[index++]) & 0xff;
            if (len != 0) {
              byte[] value = new byte[len];
              if (len == 1) {
                value[0] = resp[index++];
              } else {
                System.arraycopy(resp, index, value, 0, len);
                index += len;
                byte type = NxpUwbVendorSpecificConfigInfo.getInstance().getParamType(configId);
                // Converting value to the required format.
                NxpUwbUtil.convertToRequiredFormat(value, type);
              }
              paramList.add(new NxpUwbParameterTLV(configName, len, value));
            }
          }
        }
      } else {
        Log.e(TAG, "Get ExtAppConfig received is null");
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    configParamValues.setStatus(status);
    configParamValues.setParamList(paramList);
    return configParamValues;
  }

  /**
   * Same command and reply handling as setCccAppConfigurations, but sent with group 0x0F and named
   * through the vendor table. Unknown ids are logged and still added.
   */
  public NxpUwbConfigParameterReturnStatus setExtAppConfigurations(long sessionId, byte[] payload, int nooOfParams, int arrayLen,
      byte antBitMask, boolean storeFlag) {
    List<NxpUwbParameterTLV> paramList = null;
    NxpUwbConfigParameterReturnStatus configParamValues = new NxpUwbConfigParameterReturnStatus();
    // SessionHandle length is 4 + Role is one byte
    int sessionHandleLen = 4 + 1;
    int data = 0;
    byte[] result = NxpUwbUtil.getByteArray(new byte[sessionHandleLen + arrayLen], sessionId);
    byte status = 0x01;
    result[EXT_UCI_DEVICE_ROLE_OFFSET] = (byte) nooOfParams;
    for (int i = 0; i < arrayLen; i++) {
      result[sessionHandleLen + i] = payload[data + i];
    }
    try {
      byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY_0x0F,
          SET_VENDOR_APP_CONFIG_CMD, result);
      if (resp != null && resp.length > 0) {
        status = resp[0];
        if (status == (byte) 0x00) {
          // Only on success, and only when storeFlag is set, antBitMask is saved in the manager's
          // map under sessionId, replacing any earlier entry for that key.
          if (storeFlag) {
            mNxpUwbManager.mAntennaPairConfigList.put(sessionId, antBitMask);
          }
        } else if (status == (byte) 0x01) {
          Log.e(TAG, "setExtAppConfigurations: status rejected");
          return configParamValues;
        } else {
          // Other failure statuses are reported as 1
          status = 0x01;
        }
        configParamValues.setStatus(status);

        if (status == (byte) 0x00) {
          configParamValues.setParamList(null);
          return configParamValues;
        }
        int numParam = resp[1];
        if (numParam == 0) {
          Log.e(TAG, "setExtAppConfigurations:Number of Params received is Zero");
          return configParamValues;
        }
        int idx = 2;
        paramList = new ArrayList<NxpUwbParameterTLV>();
        for (int j = 0; j < numParam; j++) {
          byte paramId = resp[idx++];
          NxpUwbVendorSpecificConfigInfo vendorSpecificAppConfigInfo = NxpUwbVendorSpecificConfigInfo.getInstance();
          String configName = vendorSpecificAppConfigInfo.getParamName(paramId);
          if (configName == null) {
            Log.e(TAG, "ConfigName for : " + paramId + " does not exist in NxpUwbConfigParameters");
          }
          byte info = resp[idx++];
          if (info == (byte) 0x04) {
            info = 6;
          } else if (info == (byte) 0x05) {
            info = 7;
          } else if (info == (byte) 0x13) {
            info = 8;
          } else {
            Log.e(TAG, "setExtAppConfigurations:Invalid status");
          }
          paramList.add(new NxpUwbParameterTLV(configName, info));
        }
        // This repeats what the final block of the other setters does. On a null or empty reply
        // the returned object has no status set.
        configParamValues.setStatus(status);
        configParamValues.setParamList(paramList);
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }

    return configParamValues;

  }

  /**
   * Reads capability TLVs and returns only the ones whose name is known and that pass the filter
   * below. The result is never null, but it is empty on failure.
   */
  public List<NxpUwbDeviceCapabilityTlv> getExtDeviceCapability() {
    List<NxpUwbDeviceCapabilityTlv> paramList = new ArrayList<NxpUwbDeviceCapabilityTlv>();

    try {
      byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_CORE,
          NxpUciTransceive.UCI_MSG_CORE_GET_CAPS_INFO, new byte[0]);
      if (resp != null && resp.length > 0) {
        if (resp[0] == (byte) 0x00) {
          int numberOfParams = resp[1];

          if (numberOfParams == 0) {
            Log.e(TAG, "Number of Params received is Zero");
          } else {
            byte uuId = 0;
            int index = 2;
            int templen;
            for (int k = 0; k < (numberOfParams); k++) {

              byte configId = resp[index++];
              // When the id equals the table's extension id, the real id is in the next byte. uuId
              // is never reset, so every later entry also takes the accepting branch below.
              if (configId == NxpUwbDeviceCapabilityConfigInfo.getInstance().getExtAppID()) {
                uuId = configId;
                configId = resp[index++];
              }
              NxpUwbDeviceCapabilityConfigInfo deviceCapabilityAppConfigInfo = NxpUwbDeviceCapabilityConfigInfo.getInstance();
              String configName = deviceCapabilityAppConfigInfo.getParamName(configId);
              // Unknown ids are skipped using their length byte, which keeps later entries
              // aligned.
              if (configName == null) {
                Log.e(TAG, "ConfigName for : " + configId + " does not exist in NxpUwbDeviceCapabilityConfigParams");
                templen = resp[index++];
                index += templen;
                continue;
              } else if (uuId != 0 || ((configId & 0xF0) == 0xa0)) {
                int len = (resp[index++]) & 0xff;
                if (len != 0) {
                  byte[] value = new byte[len];
                  if (len == 1) {
                    value[0] = resp[index++];
                  } else {
                    System.arraycopy(resp, index, value, 0, len);
                    // -95 is the signed byte form of 0xA1, whose value is kept raw. Other
                    // multi-byte values are converted with the table's type.
                    if (configId != -95) { //Dont convert for CCC Vendor UUID (0xA1)
                      byte type = NxpUwbDeviceCapabilityConfigInfo.getInstance().getParamType(configId);
                      // Converting value to the required format.
                      NxpUwbUtil.convertToRequiredFormat(value, type);
                    }
                    index += len;
                  }

                  paramList.add(new NxpUwbDeviceCapabilityTlv(configName, len, value));
                }
              } else {
                Log.e(TAG, "ConfigName for : " + configId + " does not exist in NxpUwbDeviceCapabilityConfigParams");
                templen = resp[index++];
                index += templen;
              }
            }
          }
        }
      } else {
        Log.e(TAG, "Get Capability received is null");
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    return paramList;
  }

  public NxpUwbConfigParameterReturnStatus getExtDeviceConfigurations(byte[] payload, int nooOfParams, int arrayLen) {

    NxpUwbConfigParameterReturnStatus configParamValues = new NxpUwbConfigParameterReturnStatus();
    // Device config commands carry no session handle: just the count byte, then arrayLen bytes
    // from payload.
    byte[] result = new byte[arrayLen + 1];
    result[0] = (byte) nooOfParams;

    for (int i = 0; i < arrayLen; i++) {
      result[i + 1] = payload[i];
    }
    byte status = 0x01;
    List<NxpUwbParameterTLV> paramList = null;
    try {
      byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_CORE,
              UCI_MSG_CORE_GET_CONFIG, result);
      if (resp != null && resp.length > 0) {
        status = resp[0];
        if (status == (byte) 0x01) {
          Log.e(TAG, "getExtDeviceConfigurations: status rejected");
          return configParamValues;
        } else if (status != (byte) 0x00) {
          // Other failure statuses are reported as 1
          status = 0x01;
        }
        configParamValues.setStatus(status);
        int numberOfParams = resp[1];
        if (numberOfParams == 0) {
          Log.e(TAG, "getExtDeviceConfigurations:Number of Params received is Zero");
          return configParamValues;
        }
        paramList = new ArrayList<NxpUwbParameterTLV>();
        int index = 2;
        for (int k = 0; k < (numberOfParams); k++) {
          // Each reply entry starts with a byte that is skipped here; the byte after it is the id
          // looked up in NxpUwbDeviceConfigInfo.
          index++;
          byte configId = resp[index++];
          NxpUwbDeviceConfigInfo deviceConfigInfo = NxpUwbDeviceConfigInfo.getInstance();
          String configName = deviceConfigInfo.getParamName(configId);
          if (configName == null) {
            Log.e(TAG, "ConfigName for : " + configId + " does not exist in extDeviceConfigParamNames");
            return configParamValues;
          }
          if (status != (byte) 0x00) {
            Log.e(TAG, "getExtDeviceConfigurations failed status " + status);
            index += 1;
            paramList.add(new NxpUwbParameterTLV(configName, (byte) 0x06));
          } else {
            int len = (resp[index++]) & 0xff;
            if (len != 0) {
              byte[] value = new byte[len];
              if (len == 1) {
                value[0] = resp[index++];
              } else {
                System.arraycopy(resp, index, value, 0, len);
                index += len;
                byte type = NxpUwbDeviceConfigInfo.getInstance().getParamType(configId);
                // Converting value to the required format.
                NxpUwbUtil.convertToRequiredFormat(value, type);
              }
              paramList.add(new NxpUwbParameterTLV(configName, len, value));
            }
          }
        }
      } else {
        Log.e(TAG, "Get ExtdeviceConfig received is null");
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    configParamValues.setStatus(status);
    configParamValues.setParamList(paramList);
    return configParamValues;
  }

  /**
   * Sends device configs with the core set-config opcode. Status handling matches the app-config
   * setters: 1 returns at once, success gives a null list, and other failures list per-parameter
   * codes.
   */
  public NxpUwbConfigParameterReturnStatus setExtDeviceConfigurations(byte[] payload, int nooOfParams, int arrayLen) {

    NxpUwbConfigParameterReturnStatus configParamValues = new NxpUwbConfigParameterReturnStatus();
    byte[] result = new byte[arrayLen + 1];
    result[0] = (byte) nooOfParams;

    for (int i = 0; i < arrayLen; i++) {
      result[i + 1] = payload[i];
    }
    byte status = 0x01;
    List<NxpUwbParameterTLV> paramList = null;
    try {
      byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_CORE,
          UCI_MSG_CORE_SET_CONFIG, result);
      if (resp != null && resp.length > 0) {
        status = resp[0];
        if (status == (byte) 0x01) {
          Log.e(TAG, "setExtDeviceConfigurations: status rejected");
          return configParamValues;
        } else if (status != (byte) 0x00) {
          // Other failure statuses are reported as 1
          status = 0x01;
        }
        configParamValues.setStatus(status);
        if (status == (byte) 0x00) {
          configParamValues.setParamList(null);
          return configParamValues;
        }
        int numParam = resp[1];
        if (numParam == 0) {
          Log.e(TAG, "setExtDeviceConfigurations:Number of Params received is Zero");
          return configParamValues;
        }
        paramList = new ArrayList<NxpUwbParameterTLV>();
        int idx = 2;
        for (int j = 0; j < numParam; j++) {
          // Entries are three bytes: a leading byte that is read but not used, the parameter id,
          // then its status code.
          byte extParam = resp[idx++];
          byte paramId = resp[idx++];

          NxpUwbDeviceConfigInfo deviceConfigInfo = NxpUwbDeviceConfigInfo.getInstance();
          String configName = deviceConfigInfo.getParamName(paramId);
          if (configName == null) {
            Log.e(TAG, "ConfigName for : " + paramId + " does not exist in NxpUwbConfigParameters");
            return configParamValues;
          }
          byte info = resp[idx++];
          if (info == (byte) 0x04) {
            info = 6;
          } else if (info == (byte) 0x05) {
            info = 7;
          } else if (info == (byte) 0x13) {
            info = 8;
          } else {
            Log.e(TAG, "setExtDeviceConfigurations:Invalid status");
          }
          paramList.add(new NxpUwbParameterTLV(configName, info));
        }
      } else {
        Log.e(TAG, "setExtDeviceConfigurations:appConfig is null or size of appConfig is zero");
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    configParamValues.setStatus(status);
    configParamValues.setParamList(paramList);
    return configParamValues;

  }


  /**
   * Only the status byte is returned; a null or empty reply gives 1.
   */
  public byte getEseSessionIdList() {

    Log.i(TAG, "getEseSessionIdList api");
    byte status = 1;
    try {
      byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY,
          UCI_MSG_ESE_GET_SESSION_ID_LIST_CMD, new byte[0]);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      } else {
        Log.e(TAG, "getEseSessionIdList: resp is null or size of resp is zero");
        return 1;
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    return status;
  }

  /**
   * Same command layout and reply handling as setExtAppConfigurations, with names from
   * NxpUwbDebugConfigInfo and no antenna bookkeeping. An unknown id stops parsing and leaves the
   * list unattached.
   */
  public NxpUwbConfigParameterReturnStatus setDebugConfigurations(long sessionId, byte[] payload, int nooOfParams, int arrayLen) {

    NxpUwbConfigParameterReturnStatus configParamValues = new NxpUwbConfigParameterReturnStatus();
    // SessionHandle length is 4 + Role is one byte
    int sessionHandleLen = 4 + 1;
    int data = 0;
    byte[] result = NxpUwbUtil.getByteArray(new byte[sessionHandleLen + arrayLen], sessionId);
    byte status = 0x01;
    result[EXT_UCI_DEVICE_ROLE_OFFSET] = (byte) nooOfParams;
    for (int i = 0; i < arrayLen; i++) {
      result[sessionHandleLen + i] = payload[data + i];
    }

    List<NxpUwbParameterTLV> paramList = null;
    try {
      byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY_0x0F,
          SET_VENDOR_APP_CONFIG_CMD, result);
      if (resp != null && resp.length > 0) {
        status = resp[0];
        if (status == (byte) 0x01) {
          Log.e(TAG, "setDebugConfigurations: status rejected");
          return configParamValues;
        } else if (status != (byte) 0x00) {
          // Other failure statuses are reported as 1
          status = 0x01;
        }

        configParamValues.setStatus(status);

        if (status == (byte) 0x00) {
          configParamValues.setParamList(null);
          return configParamValues;
        }
        int numParam = resp[1];
        if (numParam == 0) {
          Log.e(TAG, "setDebugConfigurations: Number of Params received is Zero");
          return configParamValues;
        }
        Log.e(TAG, "setDebugConfigurations: Number of Params received is" + numParam);
        paramList = new ArrayList<NxpUwbParameterTLV>();
        int idx = 2;
        for (int j = 0; j < numParam; j++) {
          byte paramId = resp[idx++];
          NxpUwbDebugConfigInfo debugConfigInfo = NxpUwbDebugConfigInfo.getInstance();
          String configName = debugConfigInfo.getParamName(paramId);
          if (configName == null) {
            Log.e(TAG, "ConfigName for : " + paramId + " does not exist in NxpUwbConfigParameters");
            return configParamValues;
          }
          byte info = resp[idx++];
          if (info == (byte) 0x04) {
            info = 6;
          } else if (info == (byte) 0x05) {
            info = 7;
          } else if (info == (byte) 0x13) {
            info = 8;
          } else {
            Log.e(TAG, "setDebugConfigurations:Invalid status");
          }
          paramList.add(new NxpUwbParameterTLV(configName, info));
        }
      } else {
        Log.e(TAG, "setDebugConfigurations:appConfig is null or size of appConfig is zero");
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    configParamValues.setStatus(status);
    configParamValues.setParamList(paramList);
    return configParamValues;

  }

  /**
   * Method to get GPIO Pin state
   * @param gpioId GPIO id
   */
  public byte[] getGpioPinState(int gpioId) {
    Log.i(TAG, "getGpioPinState api");
    byte[] resp = null;
    byte status = 1;
    // The GPIO id is sent as 16 bits, low byte first, so 0x0102 becomes 02 01.
    byte[] payload = new byte[2];
    payload[0] = (byte) gpioId;
    payload[1] = (byte) (gpioId >> 8);

    try {
      resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY, UCI_MSG_GET_GPIO_PIN_STATE_CMD,
          payload);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      } else {
        Log.e(TAG, "getGpioPinState: resp is null or size of resp is zero");
        return null;
      }

    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    // The whole raw reply is returned, status byte first, so callers must check index 0
    // themselves. A null or empty reply gives null.
    return resp;
  }

  /**
   * Method to set GPIO Pin state
   * @param gpioId GPIO id
   * @param gpioValue GPIO value
   * @param ctrlDrv control drive
   */

  public byte setGpioPinState(byte gpioId, int gpioValue, byte ctrlDrv) {
    Log.i(TAG, "setGpioPinState api");
    byte status = 1;
    // The command is the id, the 16-bit value low byte first, then the drive byte. gpioValue
    // 0x0201 sends id, 01, 02, ctrlDrv. 1 is returned when no reply byte arrives.
    byte[] payload = new byte[4];
    payload[0] = gpioId;
    payload[1] = (byte) gpioValue;
    payload[2] = (byte) (gpioValue >> 8);
    payload[3] = ctrlDrv;
    try {
      byte[] resp = mNxpUwbManager.sendVendorUciMessage(UCI_GID_PROPRIETARY,
          UCI_MSG_SET_GPIO_PIN_STATE_CMD, payload);
      if (resp != null && resp.length > 0) {
        status = resp[0];
      } else {
        Log.e(TAG, "setGpioPinState: resp is null or size of resp is zero");
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Log.e(TAG, "arrayindexoutofbox " + e);
    }
    return status;
  }
}
