/*
 * Turns a DeviceInfo into the byte payload for a report. Every declared field carrying ReportKey
 * is read by reflection as a CollectResult and stored in a JSON object under the annotation's key.
 * Failure messages gather in a separate error object, which is embedded as one string. In the
 * trimmed mode, trimObject cuts entries named in SIZE_PRIORITY_KEYS until the text fits a bound
 * derived from limit. In the upload mode, a suffix built from StringConstants.apiPath, the current
 * time and its length is appended before encoding.
 */
package cn.zenbedex.android.core.fql.util;

import cn.zenbedex.android.core.fql.StringConstants;
import cn.zenbedex.android.core.fql.annotation.ReportKey;
import cn.zenbedex.android.core.fql.model.BaseModel2;
import cn.zenbedex.android.core.fql.model.CollectResult;
import cn.zenbedex.android.core.fql.model.DeviceInfo;
import cn.zenbedex.android.shell.fql.common.CollectorError;
import cn.zenbedex.android.shell.fql.common.HelperJNI;
import cn.zenbedex.android.shell.fql.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportBuilder {
    /**
     * MODE_UPLOAD and MODE_TRIMMED serve both as values of buildPayload's mode argument and as the
     * map keys from which a Map result picks its value.
     */
    public static final String MODE_UPLOAD = decodeString("", 94);
    public static final String MODE_TRIMMED = decodeString("", 106);
    private static final String PLACEHOLDER = decodeString("", 115);
    /**
     * Order in which trimObject shortens entries when the JSON is too long. Earlier keys are cut
     * first, and cutting stops as soon as the text fits.
     */
    private static final String[] SIZE_PRIORITY_KEYS = {decodeString("", 20), decodeString("", 41), decodeString("", 92), decodeString("", 24), decodeString("", 18), decodeString("", 122), decodeString("", 49), decodeString("", 121), decodeString("", 13), decodeString("", 78), decodeString("", 117)};

    /**
     * mode is the receiver of equals, so a null mode throws NullPointerException. limit matters
     * only in the trimmed mode.
     */
    public static byte[] buildPayload(DeviceInfo info, String mode, int limit) throws IllegalAccessException, JSONException, UnsupportedEncodingException {
        JSONObject payload = new JSONObject();
        JSONObject errors = new JSONObject();
        // getDeclaredFields returns only fields declared on the runtime class itself, not
        // inherited ones. Each annotated field must hold a CollectResult, or the cast throws
        // ClassCastException.
        for (Field field : info.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(ReportKey.class)) {
                field.setAccessible(true);
                ReportKey annotation = field.getAnnotation(ReportKey.class);
                CollectResult result = (CollectResult) field.get(info);
                if (result == null) {
                    // With org.json, putting a null value removes the mapping, so a null result
                    // leaves the key absent rather than storing JSON null.
                    payload.put(annotation.key(), (Object) null);
                } else if (result.success) {
                    // Successful data is stored by type: a BaseModel2 as its toJson text (skipped
                    // when that is null), a String as is, a Map chosen by mode, and any other
                    // non-null object directly.
                    if (result.data instanceof BaseModel2) {
                        String content = ((BaseModel2) result.data).toJson();
                        if (content != null) {
                            payload.put(annotation.key(), content);
                        }
                    } else if (result.data instanceof String) {
                        payload.put(annotation.key(), result.data);
                    } else if (result.data instanceof Map) {
                        // A Map result holds one value per mode. The trimmed mode takes the
                        // MODE_TRIMMED entry and every other mode takes the MODE_UPLOAD entry.
                        // Both must be Strings or null, or the cast throws.
                        String value = (String) ((Map) result.data).get(MODE_TRIMMED);
                        String uploadValue = (String) ((Map) result.data).get(MODE_UPLOAD);
                        String key = annotation.key();
                        if (!mode.equals(MODE_TRIMMED)) {
                            value = uploadValue;
                        }
                        payload.put(key, value);
                    } else if (result.data != null) {
                        payload.put(annotation.key(), result.data);
                    }
                } else if (!StringUtil.isBlank(result.message)) {
                    errors.put(annotation.key(), result.message);
                }
            }
        }
        // The global CollectorError text is put last, so it replaces any field error under the
        // same key. The error object is then stored as a single string, not as a nested object.
        errors.put(decodeString("", 11), CollectorError.getErrorMsg());
        payload.put(decodeString("", 26), errors.toString());
        String jsonStr = payload.toString();
        // jsonStr is serialized before trimming. In the trimmed mode it is replaced by
        // trimObject's result, which may be an empty object.
        if (mode.equals(MODE_TRIMMED)) {
            jsonStr = trimObject(payload, limit);
        }
        byte[] payloadBytes;
        if (mode.equals(MODE_UPLOAD)) {
            // Before the suffix is built, the upload mode resets the shared
            // StringConstants.cacheDir to a fresh random string and calls the native helper.
            StringConstants.cacheDir = SystemUtil.randomString();
            HelperJNI.exprot(2, 0);
            // Example: if apiPath plus the millisecond time is 30 characters long, signedSuffix is
            // those 30 characters, the decoded separator, then 30.
            String suffix = StringConstants.apiPath + System.currentTimeMillis();
            int length = suffix.length();
            String signedSuffix = suffix + decodeString("", 53) + length;
            payloadBytes = (jsonStr + signedSuffix).getBytes(decodeString("", 102));
        } else {
            // Every mode other than upload encodes the JSON alone, with no suffix.
            payloadBytes = jsonStr.getBytes(decodeString("", 5));
        }
        return payloadBytes;
    }

    // Shortens the listed entries until the JSON fits the size derived from maxLength; empties it if it still does not fit.
    private static String trimObject(JSONObject source, int maxLength) throws JSONException {
        // Worked bound: maxLength 100000 gives 75000, minus 1024 is 73976, times 3/4 is 55482,
        // minus 16 is 55466, divided by 0.7 is 79237.14, and the cast truncates it to 79237.
        // maxLength 2000 yields 487, so the floor raises it to 1024.
        int maxLength2 = (int) (((((((maxLength * 3) / 4) - 1024) * 3) / 4) - 16) / 0.7d);
        if (maxLength2 < 1024) {
            maxLength2 = 1024;
        }
        // Text already shorter than the bound skips all trimming. The loop trims while the length
        // is at least the bound, but the final check drops the object only when it is strictly
        // longer.
        if (source.toString().length() >= maxLength2) {
            // The keys are copied first, so membership can be tested while source is being
            // rewritten.
            Iterator<String> keys = source.keys();
            List<String> keyList = new ArrayList<>();
            while (keys.hasNext()) {
                keyList.add(keys.next());
            }
            int i = 0;
            while (true) {
                // Walks SIZE_PRIORITY_KEYS in order and re-serializes the whole object before each
                // key. It stops once the text is under the bound or the list runs out, and skips
                // keys that source lacks.
                if (i < SIZE_PRIORITY_KEYS.length) {
                    String k = SIZE_PRIORITY_KEYS[i];
                    if (source.toString().length() >= maxLength2) {
                        if (keyList.contains(k)) {
                            LogUtil.dev(decodeString("", 48) + k);
                            // One listed key holds a JSON array as text and is cut to its first
                            // three elements. Another may hold two arrays joined by a separator:
                            // each part is wrapped with fixed text, parsed, cut to three elements
                            // and rejoined. Every other listed key is replaced by PLACEHOLDER.
                            if (k.equals(decodeString("", 108))) {
                                source.put(k, trimArray(new JSONArray(source.getString(k))).toString());
                            } else if (k.equals(decodeString("", 19))) {
                                String value = source.getString(k);
                                if (value.contains(decodeString("", 86))) {
                                    String[] parts = value.trim().split(decodeString("", 106));
                                    JSONArray head = trimArray(new JSONArray(parts[0] + decodeString("", 7)));
                                    JSONArray tail = trimArray(new JSONArray(decodeString("", 35) + parts[1]));
                                    source.put(k, head.toString() + decodeString("", 14) + tail.toString());
                                } else {
                                    source.put(k, trimArray(new JSONArray(source.getString(k))).toString());
                                }
                            } else {
                                source.put(k, PLACEHOLDER);
                            }
                        }
                        i++;
                    } else {
                        LogUtil.dev(decodeString("", 111) + source.toString().length());
                        break;
                    }
                } else {
                    break;
                }
            }
            // If trimming could not reach the bound, the error is recorded in CollectorError and
            // the object is discarded, so the text of an empty JSON object is returned.
            if (source.toString().length() > maxLength2) {
                String errorMsg = decodeString("", 53) + maxLength;
                CollectorError.addError(CollectorError.TYPE.ERROR_SIZE_LIMIT, errorMsg);
                source = new JSONObject();
                LogUtil.err(errorMsg);
            }
            return source.toString();
        }
        return source.toString();
    }

    // Keeps at most the first three elements.
    private static JSONArray trimArray(JSONArray source) throws JSONException {
        // Elements are copied in order without conversion, so an array of up to three elements
        // comes back with the same contents.
        JSONArray target = new JSONArray();
        int length = source.length();
        for (int i = 0; i < length && i < 3; i++) {
            target.put(source.get(i));
        }
        return target;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(String src, int keyByte) {
        // Uses the same pair-to-byte and chaining steps as the other decoders. Here byte 0 is
        // XORed with 17 and the chain key is 69 XOR keyByte; for example, keyByte 94 gives 69 ^ 94
        // = 27. Failures are printed and return null.
        String decryResult = null;
        try {
            int len2 = src.length() / 2;
            char[] hexChars = src.toCharArray();
            byte[] decrytBytes = new byte[len2];
            byte b = 69;
            for (int i = 0; i < len2; i++) {
                decrytBytes[i] = (byte) ((("".indexOf(hexChars[i << 1]) << 4)) | "".indexOf(hexChars[(i << 1) + 1]));
            }
            byte b2 = (byte) (b ^ ((byte) keyByte));
            decrytBytes[0] = (byte) (decrytBytes[0] ^ 17);
            byte previous = decrytBytes[0];
            for (int i2 = 1; i2 < len2; i2++) {
                byte temp = decrytBytes[i2];
                decrytBytes[i2] = (byte) ((previous ^ decrytBytes[i2]) ^ b2);
                previous = temp;
            }
            decryResult = new String(decrytBytes, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryResult;
    }
}
