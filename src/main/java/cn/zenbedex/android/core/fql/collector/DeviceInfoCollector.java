package cn.zenbedex.android.core.fql.collector;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.WindowManager;

import cn.zenbedex.android.core.fql.StringConstants;
import cn.zenbedex.android.core.fql.util.ReportBuilder;
import cn.zenbedex.android.core.fql.crypto.IvSymmetricCipher;
import cn.zenbedex.android.core.fql.model.DeviceInfo;
import cn.zenbedex.android.shell.fql.common.CollectorError;
import cn.zenbedex.android.shell.fql.common.CollectorError.TYPE;
import cn.zenbedex.android.shell.fql.common.HelperJNI;
import cn.zenbedex.android.shell.fql.utils.LogUtil;

import org.json.JSONObject;

public final class DeviceInfoCollector {
    public DeviceInfo deviceInfo = null;
    public Context mContext = null;
    public TelephonyManager telephonyManager = null;
    public WifiManager wifiManager = null;
    public ActivityManager activityManager = null;
    public WindowManager windowManager = null;
    public ConnectivityManager connectivityManager = null;
    public SensorManager sensorManager = null;
    public LocationManager locationManager = null;
    public SensorDataRecorder extraInfo = null;

    public DeviceInfoCollector(final Context context) {
        this.mContext = context;
        this.deviceInfo = new DeviceInfo();
        this.extraInfo = new SensorDataRecorder();
        try {
            this.telephonyManager = (TelephonyManager) context.getSystemService("phone");
            this.wifiManager = (WifiManager) context.getSystemService("wifi");
            this.activityManager = (ActivityManager) context.getSystemService("activity");
            this.windowManager = (WindowManager) context.getSystemService("window");
            this.connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            this.sensorManager = (SensorManager) context.getSystemService("sensor");
            this.locationManager = (LocationManager) context.getSystemService("location");
        } catch (Exception e) {
            CollectorError.addError(TYPE.ERROR_GETSERVICE_NULL, decodeString("", 10));
        }
    }

    public final byte[] toBytes() {
        byte[] bytes;

        try {
            bytes = this.encodeInfo(deviceInfo, ReportBuilder.MODE_UPLOAD, Integer.MAX_VALUE);
        } catch (Throwable t) {
            final JSONObject error = CollectorError.catchErr(t);
            CollectorError.addError(TYPE.ERROR_TRANSFORM, error);
            bytes = null;
        }

        return bytes;
    }

    public final String toText(final int length) {
        String text;

        try {
            text = new String(this.encodeInfo(deviceInfo, ReportBuilder.MODE_TRIMMED, length), decodeString("", 51));
        } catch (Throwable t) {
            final JSONObject error = CollectorError.catchErr(t);
            CollectorError.addError(TYPE.ERROR_TRANSFORM, error);
            text = null;
        }

        return text;
    }

    private static byte[] encodeInfo(final DeviceInfo deviceInfo, final String mode, final int rawDataLimit) throws Throwable {
        StringConstants.keyBytes = ReportBuilder.buildPayload(deviceInfo, mode, rawDataLimit);
        LogUtil.dev(mode + decodeString("", 118) + StringConstants.keyBytes.length);

        HelperJNI.exprot(1, 0);
        LogUtil.dev(mode + decodeString("", 91) + StringConstants.keyBytes.length);

        byte[] bytes = IvSymmetricCipher.encrypt(StringConstants.keyBytes);
        LogUtil.dev(mode + decodeString("", 53) + bytes.length);

        // 非上传模式时再做一次Base64编码
        if (!mode.equals(ReportBuilder.MODE_UPLOAD)) {
            bytes = Base64.encode(bytes, Base64.DEFAULT);
            LogUtil.dev(mode + decodeString("", 112) + bytes.length);
        }

        return bytes;
    }

    // 解码混淆的字符串常量
    static String decodeString(final String str, int key) {
        String decodeStr = null;
        try {
            int bLen = (str.length() / 2);
            char[] cArr = str.toCharArray();
            byte[] bArr = new byte[bLen];
            for(int i = 0; i < bLen; i++) {
                int j = i << 1;
                int b0 = "".indexOf(cArr[j]) << 4;
                int b1 = "".indexOf(cArr[j+1]);
                bArr[i] = (byte)(b0 | b1);
            }
            byte k = (byte) (key ^ 0x3e);

            bArr[0] = (byte)(bArr[0] ^ 0x73);

            byte v = bArr[0];

            for(int i = 1; i < bLen; i++) {
                byte tmp = bArr[i];
                bArr[i] = (byte)(v ^ bArr[i] ^ k);
                v = tmp;
            }
            decodeStr = new String(bArr, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeStr;
    }
}
