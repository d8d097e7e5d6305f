/*
 * Holds the shared decode hints: readers that use them look only for QR codes and read text as
 * UTF-8.
 */
package com.meizu.mznfcpay.zxinglib;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 识别辅助集合类
 */

public class DecodeHints {
    public static final Map<DecodeHintType, Object> DECODE_HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        // Despite its name, this list holds a single format, QR_CODE.
        List<BarcodeFormat> allFormats = new ArrayList<>();
        allFormats.add(BarcodeFormat.QR_CODE);
        DECODE_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
        DECODE_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }
}
