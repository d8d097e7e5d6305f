package com.meizu.apdu.channel;

import com.meizu.apdu.service.SnowballNfcException;

/**
 * Channel operations: open, close, transmit APDU.
 */
public interface Channel2 {
    /**
     * open channel
     * @return response data
     */
    byte[] openChannel() throws SnowballNfcException;

    /**
     * close channel
     */
    void closeChannel() throws SnowballNfcException;

    /**
     * transmit APDU Command
     * @param apdu apdu命令
     * @return response byte[]
     * @throws SnowballNfcException Nfc 异常
     */
    byte[] transmit(byte[] apdu) throws SnowballNfcException;
}
