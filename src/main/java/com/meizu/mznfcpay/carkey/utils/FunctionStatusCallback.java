/*
 * Converts the SDK's map of vehicle function ids to state bytes into a map from small integer keys
 * to state codes, and completes the TimedAsyncWait with it, or with null on error. Each map key is
 * read as hex, its first two bytes matched against the framework's function id constants, and
 * unmatched ids are only logged.
 */
package com.meizu.mznfcpay.carkey.utils;

import com.velnevio.digitalkey.DigitalKeyCallback;
import com.velnevio.digitalkey.DigitalKeyFramework;
import com.meizu.mznfcpay.common.util.TimedAsyncWait;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import log.Logger2;

public class FunctionStatusCallback extends DigitalKeyCallback<HashMap<String, Byte>> {

    private final TimedAsyncWait callback;

    public FunctionStatusCallback(TimedAsyncWait callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(HashMap<String, Byte> result) {
        HashMap<Integer, Integer> curResult = new HashMap<>();
        for (Map.Entry<String, Byte> entry : result.entrySet()) {
            // A state byte of 0 gives 1003; any other byte gives 1002.
            int value = entry.getValue() == 0 ? 1003
                    : 1002; // 车控结果：门关闭/车窗闭合，门打开/车窗开启
            String key = entry.getKey();
            // Keys shorter than four characters cannot hold two hex bytes and are dropped;
            // characters after the fourth are ignored, so "0102FF" is matched like "0102".
            if (key.length() < 4) {
                continue;
            }
            byte[] bytes = new byte[2];
            // Each pair is parsed as an unsigned hex value and narrowed to a byte, so values
            // above 7F become negative bytes.
            bytes[0] = (byte) Integer.parseInt(key.substring(0, 2), 16);
            bytes[1] = (byte) Integer.parseInt(key.substring(2, 4), 16);
            // The three trunk ids all share key 500, so if several are reported, the one iterated
            // last decides the value.
            if (Arrays.equals(bytes, DigitalKeyFramework.CENTRAL_LOCKING_ID)) {
                curResult.put(100, value);
            } else if (Arrays.equals(bytes, DigitalKeyFramework.POWER_WINDOWS_ID)) {
                curResult.put(200, value);
            } else if (Arrays.equals(bytes, DigitalKeyFramework.POWER_TRUNK_CONTROLS_WITHOUT_CONFIRMATION_ID)
                    || Arrays.equals(bytes, DigitalKeyFramework.MANUAL_TRUNK_CONTROLS_ID)
                    || Arrays.equals(bytes, DigitalKeyFramework.POWER_TRUNK_CONTROLS_WITH_CONFIRMATION_ID)) {
                curResult.put(500, value);
            } else {
                Logger2.warn("CCCCarKeyHelper", "unHandle functionId = " + Arrays.toString(bytes));
            }
        }
        callback.complete(curResult);
    }

    @Override
    public void onError(Throwable throwable) {
        callback.complete(null);
    }
}
