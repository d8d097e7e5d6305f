package cn.zenbedex.android.core.fql;

import android.content.Context;
import android.util.Base64;

import cn.zenbedex.android.core.fql.config.AppConfig;
import cn.zenbedex.android.core.fql.collector.SystemInfoProvider;
import cn.zenbedex.android.core.fql.collector.DeviceInfoCollector;
import cn.zenbedex.android.shell.fql.FMAgent;
import cn.zenbedex.android.shell.fql.common.CollectorError;
import cn.zenbedex.android.shell.fql.common.HelperJNI;
import cn.zenbedex.android.shell.fql.inter.FMInter;
import cn.zenbedex.android.shell.fql.utils.BoxUtil;
import cn.zenbedex.android.shell.fql.utils.LogUtil;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class FMCore implements FMInter {

    public static long startCollectTime = 0;
    DeviceInfoCollector collectHandle;
    String               tokenId;
    long startPostTime = 0;
    long costPostTime  = 0;

    boolean  isSuc     = false;

    public static String decryptString(String input, int keyFactor)
    {
        String dataBuffer = null;

        try
        {
            int dataLength = input.length() / 2;
            byte[] tempData = new byte[dataLength];
            char[] charArray = input.toCharArray();

            for (int i = 0; i < dataLength; i++)
            {
                byte upperNibble = (byte)("".indexOf(charArray[2 * i])
                        << 4);
                byte lowerNibble = (byte)"".indexOf(charArray[2 * i + 1]);
                tempData[i] = (byte)(upperNibble | lowerNibble);
            }

            byte xorValue = (byte)(0x34 ^ keyFactor);
            tempData[0] = (byte)(tempData[0] ^ 0x3e);
            byte tempVal = tempData[0];

            for (int i = 1; i < dataLength; i++)
            {
                byte nextTempVal = tempData[i];
                tempData[i] = (byte)(tempVal ^ tempData[i] ^ xorValue);
                tempVal = nextTempVal;
            }
            dataBuffer = new String(tempData, "");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return dataBuffer;
    }

    @Override
    public void init(Context mContext, String appKey,
                     String channel, boolean sandbox, String appId, String appSecret, boolean debug, boolean enbleNet,
                     CountDownLatch countDownLatch, int collectType) {

        isSuc = false;
        collectHandle = new DeviceInfoCollector(mContext);
        FMAgent.mStatus = FMAgent.STATUS_COLLECTING;

        AppConfig.appKey = appKey;
        AppConfig.sandbox = sandbox;
        AppConfig.appId = appId;
        AppConfig.appSecret = appSecret;
        AppConfig.channel = channel;
        AppConfig.debug = debug;
        AppConfig.enableNetwork = enbleNet;
        AppConfig.collectType = collectType;

        HelperJNI.exprot(3, 4);
        HelperJNI.exprot(4, 0);
        HelperJNI.exprot(10, 0);

        {
            Thread thread = new Thread(new ProfileCollectTask(this, countDownLatch, mContext));
            thread.start();
        }
        LogUtil.info(decryptString("", 99));

    }

    @Override
    public String onEvent(Context context) {
        JSONObject bbm = new JSONObject();
        String bvm;
        try {
            long currentTime = System.currentTimeMillis();
            long allTime = currentTime - FMAgent.mStartInitTime;
            LogUtil.d(decryptString("", 103) + (allTime));
            bbm.put(decryptString("", 32), "");
            bbm.put(decryptString("", 54), "");
            bbm.put(decryptString("", 110), SystemInfoProvider.getPackageVersion(context));
            bbm.put(decryptString("", 61), costPostTime);
            bbm.put(decryptString("", 38), allTime);
            if (!isSuc) {
                String sbm = collectHandle.toText(AppConfig.collectType);
                JSONObject info = new JSONObject();
                info.put(decryptString("", 93), CollectorError.getErrorCode());
                info.put(decryptString("", 123), CollectorError.getErrorMsg());
                bbm.put(decryptString("", 51), info);
                bbm.put(decryptString("", 39), sbm);
                bvm = BoxUtil.limitBox(bbm, AppConfig.collectType);
            } else {
                bbm.put(decryptString("", 10), tokenId);
                bvm = bbm.toString();
            }
            String bvm64 = Base64.encodeToString(bvm.getBytes(decryptString("", 57)), Base64.DEFAULT);
            bvm64 = bvm64.replaceAll(decryptString("", 55), "");
            bvm64 = bvm64.replaceAll(decryptString("", 101), "");
            LogUtil.info(decryptString("", 59));
            LogUtil.dev(decryptString("", 92), bbm.toString().length(), bvm64.length() );
            return bvm64;
        } catch (Throwable e) {
            JSONObject ee = CollectorError.catchErr(e);
            LogUtil.e(decryptString("", 67) + ee, e);
            return ee.toString();
        }
    }

}
