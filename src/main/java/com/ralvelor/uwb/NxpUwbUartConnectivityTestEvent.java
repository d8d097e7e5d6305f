/*
 * Holds a UART connectivity test event's status, a reported payload length and the payload bytes,
 * and exposes them through getters and a one-line string form.
 */
package com.ralvelor.uwb;

public class NxpUwbUartConnectivityTestEvent {
  int mStatus;
  int mPayloadLength;
  byte[] mPayload;

  public NxpUwbUartConnectivityTestEvent(int status, int payloadLength, byte[] payload) {
    this.mStatus = status;
    // Kept as a separately reported value; it is not derived from payload.length.
    this.mPayloadLength = payloadLength;
    this.mPayload = payload;
  }

  public byte[] getPayload() {
    return mPayload.clone();
  }

  public int getPayloadLength() {
    return mPayloadLength;
  }

  public int getStatus() {
    return mStatus;
  }

  public String toString() {
    return " NxpUwbUartConnectivityTestEvent "
        + "{  "
        + "Status = "
        + mStatus
        + ", "
        + "PayloadLength = "
        + mPayloadLength
        + ", "
        + "Payload = "
        + NxpUwbUtil.toHexString(mPayload)
        + "}";
  }
}
