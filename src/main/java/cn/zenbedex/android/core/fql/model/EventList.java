/*
 * Holds a list of SystemProperty entries and serializes it as JSON array text, one object per
 * entry, in list order. It also carries its own copy of the string decoder used elsewhere in the
 * model package, with different constants.
 */
package cn.zenbedex.android.core.fql.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 事件列表，序列化为 JSON 数组文本
 */
public final class EventList extends BaseModel2 {

    /**
     * Raw list: toJson casts every element to SystemProperty, so adding any other type causes a
     * ClassCastException when serializing.
     */
    public List events = new ArrayList<>();

    /**
     * 改成最直接的toJson形式
     *
     * @return json
     */
    @Override
    public final String toJson() {
        // An empty list gives an empty array.
        JSONArray data = new JSONArray();
        for (SystemProperty property : (List<SystemProperty>) events) {
            data.put(property.toJsonObject());
        }

        return data.toString();
    }

    /**
     * Same pair-to-byte and chained-XOR scheme as the other decoders, but with 0x67 for the first
     * byte and key ^ 0x4c for the rest; returns null on any exception.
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
            byte b1 = (byte) (key ^ 0x4c);
            bytes[0] ^= 0x67;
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
