/*
 * Holds one device report as a set of CollectResult fields, each tagged with a ReportKey key, plus
 * helpers that run a collection step and wrap its outcome. collect runs one supplier and records
 * its string or its error, while collectParts runs one supplier whose string is split into a fixed
 * number of results. asInt and asLong turn an already collected string result into a new numeric
 * one. Every CollectResult created here is built with this instance, and anything thrown by a
 * supplier is caught instead of reaching the caller.
 */
package cn.zenbedex.android.core.fql.model;

import cn.zenbedex.android.core.fql.annotation.ReportKey;
import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;
import cn.zenbedex.android.shell.fql.common.CollectorError;
import cn.zenbedex.android.shell.fql.utils.LogUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 设备报告信息
 */
public class DeviceInfo implements Serializable {
    /**
     * Fixed so that serialized reports stay readable across builds while the field layout is
     * compatible; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -3892247994722885087L;

    /* CollectResult结构体中的data类型是String，如果需要更改为int/long，需要调用该函数*/
    public final CollectResult asInt(CollectResult result) {
        // A new result is built instead of changing the argument, so the string form stays
        // available to whoever holds the original.
        CollectResult clone = new CollectResult(this);
        clone.message = result.message;
        clone.success = result.success;
        try {
            // Any failure gives -1: a non-numeric string, null data, or data that is not a String
            // at all (ClassCastException). For example "42" gives 42, while "4.2" or "" give -1.
            // success is copied unchanged, so a failed parse can still carry success true.
            clone.data = Integer.parseInt((String)result.data);
        } catch (Throwable ignore) {
            clone.data = -1;
        }
        return clone;
    }

    public final CollectResult asLong(CollectResult result) {
        // Same conversion as asInt but to long, so values past Integer.MAX_VALUE such as
        // "3000000000" survive; failures give -1L.
        CollectResult clone = new CollectResult(this);
        clone.message = result.message;
        clone.success = result.success;
        try {
            clone.data = Long.parseLong((String)result.data);
        } catch (Throwable ignore) {
            clone.data = -1L;
        }
        return clone;
    }

    /* 采集方法*/
    // 直接调用采集函数，隔离异常
    public final CollectResult collect(ThrowingSupplier<String> supplier) {
        // data is set only when the supplier returns, so on failure it keeps whatever the
        // CollectResult constructor left there.
        CollectResult result = new CollectResult(this);
        try {
            System.currentTimeMillis();
            result.data = supplier.get();
            result.success = true;
            System.currentTimeMillis();
        } catch (Throwable e) {
            // 过滤异常
            result.success = false;
            // Catching Throwable also isolates Errors such as NoClassDefFoundError from missing
            // platform APIs; the message is the CollectorError text, and the cause is logged with
            // its stack trace.
            result.message = CollectorError.catchErr(e).toString();
            LogUtil.e(result.message, e);
        }
        return result;
    }

    // 调用分段采集函数，隔离异常
    public final Map<Integer, CollectResult> collectParts(ThrowingSupplier<String> supplier, int parts) {
        // Every index from 0 to parts-1 is filled with a failed result first, so callers can read
        // each key without null checks whatever happens later; with parts zero or negative the map
        // is empty.
        Map<Integer, CollectResult> results = new HashMap<>();
        for (int i = 0; i < parts; i++) {
            CollectResult result = new CollectResult(this);
            result.success = false;
            results.put(i, result);
        }
        try {
            System.currentTimeMillis();
            String data = supplier.get();
            System.currentTimeMillis();
            String index = decodeString("");
            // A negative limit keeps trailing empty pieces, so the count reflects every separator:
            // with parts 3, "a" sep "b" sep gives "a", "b", "" and matches, whereas limit 0 would
            // drop the last piece and fail the check.
            String[] array = data.split(index, -2);
            // A piece count that differs from parts leaves every entry failed with no message,
            // which distinguishes a format mismatch from a thrown error.
            if (array.length == parts) {
                for (int i = 0; i < parts; i++) {
                    CollectResult result = results.get(i);
                    result.data = array[i];
                    result.success = true;
                    results.put(i, result);
                }
            }
        } catch (Throwable e) {
            // 过滤异常
            for (int i = 0; i < parts; i++) {
                CollectResult result = results.get(i);
                result.success = false;
                result.message = CollectorError.catchErr(e).toString();
                results.put(i, result);
            }
        }
        return results;
    }

    /**
     * Turns pairs of characters into bytes and then undoes a chained XOR. It returns null if any
     * step throws, after printing the stack trace.
     */
    private static String decodeString(String str) {
        String new_str = null;
        try {
            int len = str.length()/2;
            char[] char_arr = str.toCharArray();
            byte[] bytes = new byte[len];

            for (int i = 0; i < len; i++) {
                // The first character of each pair gives the high nibble and the second the low
                // nibble, each taken from its position in the lookup string.
                byte hi = (byte) ("".indexOf(char_arr[i << 1]) << 4);
                byte lo = (byte) ("".indexOf(char_arr[(i << 1) + 1]));
                bytes[i] = (byte) (hi | lo);
            }

            // The first byte is unmasked with 0x41 alone. Each later byte is XORed with 0x32 and
            // with the previous byte as it was before unmasking, which is why pre_b takes tmp_b
            // and not the decoded value.
            bytes[0] = (byte) (bytes[0] ^ 0x41);
            byte pre_b = bytes[0];
            for (int i = 1; i < len; i++) {
                byte tmp_b = bytes[i];
                bytes[i] = (byte) (pre_b ^ tmp_b ^ 0x32);
                pre_b = tmp_b;
            }
            // The bytes are read with a named charset, so an unsupported name throws and the
            // method returns null.
            new_str = new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new_str;
    }

    /**
     * Unlike the other report fields this one has no public modifier, so only code in the same
     * package can set it.
     */
    @ReportKey(key = "T199")
    CollectResult errorCore;

    /**
     * The fields are not final and start as null, so a report key whose collection never ran holds
     * no CollectResult.
     */
    @ReportKey(key = "T200")
    public CollectResult initTime;

    /*基础业务字段*/
    @ReportKey(key = "T0")
    public CollectResult fmVersion;

    /**
     * The keys run without gaps from T0 to T88 in declaration order, apart from T199 and T200
     * above.
     */
    @ReportKey(key = "T1")
    public CollectResult os;

    @ReportKey(key = "T2")
    public CollectResult clientId_2;

    @ReportKey(key = "T3")
    public CollectResult clientId_3;

    @ReportKey(key = "T4")
    public CollectResult sdkVersion;

    @ReportKey(key = "T5")
    public CollectResult releaseVersion;

    @ReportKey(key = "T6")
    public CollectResult model;

    @ReportKey(key = "T7")
    public CollectResult product;

    @ReportKey(key = "T8")
    public CollectResult brand;

    @ReportKey(key = "T9")
    public CollectResult serialNo;

    @ReportKey(key = "T10")
    public CollectResult display;

    @ReportKey(key = "T11")
    public CollectResult host;

    @ReportKey(key = "T12")
    public CollectResult deviceName;

    @ReportKey(key = "T13")
    public CollectResult hardware;

    @ReportKey(key = "T14")
    public CollectResult tags;

    @ReportKey(key = "T15")
    public CollectResult imsi;

    @ReportKey(key = "T16")
    public CollectResult phoneNumber;

    @ReportKey(key = "T17")
    public CollectResult imei;

    @ReportKey(key = "T18")
    public CollectResult voiceMail;

    @ReportKey(key = "T19")
    public CollectResult simSerial;

    @ReportKey(key = "T20")
    public CollectResult countryIso;

    @ReportKey(key = "T21")
    public CollectResult carrier;

    @ReportKey(key = "T22")
    public CollectResult networkOperator;

    @ReportKey(key = "T23")
    public CollectResult simOperator;

    @ReportKey(key = "T24")
    public CollectResult phoneType;

    @ReportKey(key = "T25")
    public CollectResult radioType;

    @ReportKey(key = "T26")
    public CollectResult cellLocation;

    @ReportKey(key = "T27")
    public CollectResult deviceSVN;

    @ReportKey(key = "T28")
    public CollectResult wifiIp;

    @ReportKey(key = "T29")
    public CollectResult wifiMac;


    /**
     * The blank line before this field does not break the key sequence: T29 is followed directly
     * by T30.
     */
    @ReportKey(key = "T30")
    public CollectResult ssid;

    @ReportKey(key = "T31")
    public CollectResult bssid;

    @ReportKey(key = "T32")
    public CollectResult gateway;

    @ReportKey(key = "T33")
    public CollectResult wifiNetmask;

    @ReportKey(key = "T34")
    public CollectResult proxyInfo;

    @ReportKey(key = "T35")
    public CollectResult dnsAddress;

    @ReportKey(key = "T36")
    public CollectResult wifiList;

    @ReportKey(key = "T37")
    public CollectResult vpnIp;

    @ReportKey(key = "T38")
    public CollectResult vpnNetmask;

    @ReportKey(key = "T39")
    public CollectResult networkNames;

    @ReportKey(key = "T40")
    public CollectResult cellIp;

    @ReportKey(key = "T41")
    public CollectResult networkType;

    @ReportKey(key = "T42")
    public CollectResult currentTime;

    @ReportKey(key = "T43")
    public CollectResult upTime;

    @ReportKey(key = "T44")
    public CollectResult activeTime;

    @ReportKey(key = "T45")
    public CollectResult isRoot;

    @ReportKey(key = "T46")
    public CollectResult vmAppList;

    @ReportKey(key = "T47")
    public CollectResult fileAbsolutePath;

    @ReportKey(key = "T48")
    public CollectResult packageName;

    @ReportKey(key = "T49")
    public CollectResult installedPackages;

    @ReportKey(key = "T50")
    public CollectResult runningPackages;

    @ReportKey(key = "T51")
    public CollectResult hookFrame;

    @ReportKey(key = "T52")
    public CollectResult nativeBuildFields;

    @ReportKey(key = "T53")
    public CollectResult hookMethods;

    @ReportKey(key = "T54")
    public CollectResult hookAddress;

    @ReportKey(key = "T55")
    public CollectResult hookInline;

    @ReportKey(key = "T56")
    public CollectResult sdkMD5;

    @ReportKey(key = "T57")
    public CollectResult certMD5;

    @ReportKey(key = "T58")
    public CollectResult apkMD5;

    @ReportKey(key = "T59")
    public CollectResult fsprint;

    @ReportKey(key = "T60")
    public CollectResult debuggerInfo;

    @ReportKey(key = "T61")
    public CollectResult timeZone;

    @ReportKey(key = "T62")
    public CollectResult language;

    @ReportKey(key = "T63")
    public CollectResult brightness;

    @ReportKey(key = "T64")
    public CollectResult batteryStatus;

    @ReportKey(key = "T65")
    public CollectResult batteryLevel;

    @ReportKey(key = "T66")
    public CollectResult batteryTemp;

    @ReportKey(key = "T67")
    public CollectResult sensorList;

    @ReportKey(key = "T68")
    public CollectResult screenRes;

    @ReportKey(key = "T69")
    public CollectResult fontHash;

    @ReportKey(key = "T70")
    public CollectResult blueMac;

    @ReportKey(key = "T71")
    public CollectResult androidId;

    @ReportKey(key = "T72")
    public CollectResult cpuFrequency;

    @ReportKey(key = "T73")
    public CollectResult cpuHardware;

    @ReportKey(key = "T74")
    public CollectResult cpuType;

    @ReportKey(key = "T75")
    public CollectResult totalMemory;

    @ReportKey(key = "T76")
    public CollectResult availableMemory;

    @ReportKey(key = "T77")
    public CollectResult totalStorage;

    @ReportKey(key = "T78")
    public CollectResult availableStorage;

    @ReportKey(key = "T79")
    public CollectResult basebandVersion;

    @ReportKey(key = "T80")
    public CollectResult kernelVersion;

    @ReportKey(key = "T81")
    public CollectResult tdid;

    @ReportKey(key = "T82")
    public CollectResult gpsLocation;

    @ReportKey(key = "T83")
    public CollectResult clientIdStatus;

    @ReportKey(key = "T84")
    public CollectResult isFileExist;

    @ReportKey(key = "T85")
    public CollectResult allowMockLocation;

    @ReportKey(key = "T86") //重力感应数据
    public CollectResult gravityData;

    @ReportKey(key = "T87") //native端SDK信息
    public CollectResult nativeSign;

    /**
     * T88 is the highest key in the sequence; a new field would need an unused key so that it does
     * not collide with an existing one.
     */
    @ReportKey(key = "T88") //addr段信息
    public CollectResult nativeAddrLibFields;
}
