/*
 * Collects screen and status events as JSON objects in call order and returns them as one JSON
 * array text. addRecord picks a record type from the mode and the argument count, builds it, and
 * converts it to JSON right away, so later changes to the record do not affect the output.
 * decodeString supplies the encoded JSON keys and type tags that the record classes use.
 */
package cn.zenbedex.android.core.fql.model;

import org.json.JSONArray;

/**
 * 屏幕事件记录器，将各类事件记录序列化为 JSON 数组文本
 */
public final class EventRecorder extends BaseModel2 {

    /**
     * Set to the mode of the last call not skipped by the sentinel check, even when the argument
     * count does not match and no record is added.
     */
    private int mode;
    /**
     * events
     */
    private JSONArray records = new JSONArray();

    /***
     * 添加一条事件记录，数据长度与类型不匹配时忽略
     * @param mode     记录类型 0-3
     * @param data         event data
     */
    public final void addRecord(int mode, int... data) {
        // Integer.MAX_VALUE in the first value marks a missing event, which is skipped; calling
        // with no data values throws ArrayIndexOutOfBoundsException here.
        if (data[0] == Integer.MAX_VALUE) {
            return;
        }
        this.mode = mode;
        EventRecord record;
        // 状态信息
        if (mode == 0 && data.length == 2) {
            record = new StatusInfo(this, data[0], data[1]);
            records.put(record.toJsonObject());
        } // 滑动
        else if (mode == 1 && data.length == 5) {
            record = new SwipeEvent(this, data[0], data[1], data[2], data[3], data[4]);
            records.put(record.toJsonObject());
        }
        else if (mode == 2 && data.length == 2) {
            record = new CodeValueInfo(this, data[0], data[1]);
            records.put(record.toJsonObject());
        }// 点击
        else if (mode == 3 && data.length == 2) {
            record = new PointEvent(this, data[0], data[1]);
            records.put(record.toJsonObject());
        }
    }

    @Override
    public final String toJson() {
        // Returns the records in insertion order; with none added this is an empty array.
        return records.toString();
    }

    /**
     * Shared decoder for the record classes, using 0x4a for the first byte and key ^ 0x7f for the
     * chained XOR.
     */
    public static String decodeString(String encoded, int key) {
        try {
            int j = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[j];
            for (int i = 0; i < j; i++) {
                int k = i << 1;
                int m = "".indexOf(chars[k]);
                bytes[i] = (byte) ((m << 4) | "".indexOf(chars[(k + 1)]));
            }
            byte b1 = (byte) (key ^ 0x7f);
            bytes[0] ^= 0x4a;
            byte b2 = bytes[0];
            for (int i = 1; i < j; i++) {
                byte b3 = bytes[i];
                bytes[i] = ((byte) (b2 ^ bytes[i] ^ b1));

                b2 = b3;
            }
            return new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
