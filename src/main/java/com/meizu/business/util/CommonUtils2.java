/*
 * Singleton helper for SDK tasks. checkInput gates a task's JSON input in order: emptiness, then
 * NFC and network state, then parsing into WSProviderBean and checking the fields the task type
 * needs. Each failure becomes a SnowballException carrying a numeric code. Two builders assemble
 * HTTP header maps from secure element, build and device data. In buildRequestHeaders a configured
 * ParamsProvider replaces the device identity headers. The instance also caches client log
 * parameters parsed from an extra-info JSON string.
 */
package com.meizu.business.util;

import android.content.Context;
import android.os.Build;

import com.meizu.business.bean.ExtraInfo;
import com.meizu.business.bean.WSProviderBean;
import com.meizu.business.config.BusinessConfigs;
import com.meizu.business.user.task.AppletManageTask;
import com.meizu.business.user.task.BaseTask;
import com.meizu.business.user.task.TaskParam;
import com.meizu.tsmagent.se.service.SEManagerService;
import com.meizu.tsmcommon.exception.SnowballException;
import com.meizu.tsmcommon.params.ParamsProvider;
import com.meizu.tsmcommon.util.DateUtils;
import com.meizu.tsmcommon.util.DeviceUtils;
import com.meizu.tsmcommon.util.JsonUtils;
import com.meizu.tsmcommon.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonUtils2 {
    /**
     * volatile is required for the double-checked locking below, so another thread never sees a
     * reference to a partly constructed instance.
     */
    private static volatile CommonUtils2 instance = null;
    private final String tag = "CommonUtils";
    /**
     * Null until loadClientLogParams parses a non-null value. Once set, no shown code replaces it.
     */
    private ExtraInfo.ClientLogParams clientLogParams = null;

    private CommonUtils2() {

    }


    public static CommonUtils2 getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (CommonUtils2.class) {
                if (instance == null) {
                    instance = new CommonUtils2();
                }
            }
        }
        return instance;
    }

    /**
     * In practice this returns 0 or throws. Every non-zero code from checkEnvironmentAndInput hits
     * a throwing case, and validateBean returns only 0. For example, with NFC checking on and NFC
     * disabled, the result is 400002, and "NFC没有打开" is thrown before any JSON parsing.
     */
    public int checkInput(TaskParam param, BaseTask baseTask, boolean isNetWorkCheck, boolean isNFCCheck) throws SnowballException {
        int code;

        // Empty input fails here with 410009, before any device check, so the 410002 case below is
        // not reached from this path.
        if (StringUtils.isEmpty(param.getInputParam())) {
            throw new SnowballException("sp_id  is null",
                    410009);
        }
        code = getInstance().checkEnvironmentAndInput(param.getContext(), isNFCCheck, isNetWorkCheck, param.getInputParam());
        if (code == 0) {
            // A null parse result is not rejected here; validateBean turns it into 410003.
            WSProviderBean wsProviderBean = JsonUtils.getInstance().fromJson(param.getInputParam(), WSProviderBean.class);
            code = getInstance().validateBean(wsProviderBean, baseTask);
        } else {
            switch (code) {
                case 400001:
                    throw new SnowballException("网络没有打开",
                            400001);
                case 400002:
                    throw new SnowballException("NFC没有打开",
                            400002);
                case 410002:
                    throw new SnowballException("inputParam参数为空",
                            410002);
            }
        }
        return code;
    }

    /**
     * Only the first failure is reported. NFC (400002) wins over network (400001), and emptiness
     * (410002) is checked only when both pass. With NFC off, the network down and both checks on,
     * the result is 400002.
     */
    public int checkEnvironmentAndInput(Context mContext, boolean isNfcCheck, boolean isNetworkCheck, String inputParam) {
        int code;

        code = checkNetworkAndNfc(mContext, isNfcCheck, isNetworkCheck);
        if (code == 0) {
            if (StringUtils.isEmpty(inputParam)) {
                code = 410002;
            }
        }
        return code;
    }

    /**
     * Any task type other than AppletManageTask passes with just a non-null bean. The two field
     * checks apply only to AppletManageTask.
     */
    public int validateBean(WSProviderBean wsProviderBean,BaseTask baseTask) throws SnowballException{
        if (wsProviderBean == null) {
            throw new SnowballException("inputParam参数不符合要求",
                    410003);
        }
        if(baseTask instanceof AppletManageTask){
            if (StringUtils.isEmpty(wsProviderBean.getInstance_id())) {
                throw new SnowballException(" appletManage instance_id参数为空",
                        410004);
            }
            if (StringUtils.isEmpty(wsProviderBean.getOperation())) {
                throw new SnowballException(" appletManage operation参数为空",
                        410006);
            }
        }
        return 0;
    }

    // Returns 400002 when NFC is required but off, 400001 when the network is required but off, else 0.
    public int checkNetworkAndNfc(Context context, boolean isNfcCheck, boolean isNetworkCheck) {
        int code = 0;

        // The else-if means network state is not queried once NFC has already failed.
        if (isNfcCheck && DeviceUtils.getInstance().isNfcDisabled(context)) {
            code = 400002;
        } else if (isNetworkCheck && DeviceUtils.getInstance().isNetworkUnavailable(context)) {
            code = 400001;
        }
        return code;
    }
    /**
     * With the same key, putAll lets provider params overwrite cplc, Date and apilevel. The
     * romvsn, mobnum, wsvsn and Content-Type entries put afterwards overwrite any provider value.
     */
    public Map<String, String> buildRequestHeaders(Context context, int businessType) throws SnowballException {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-snbps-cplc", SEManagerService.getInstance(context, null).getCplc());
        headers.put("Date", DateUtils.getDate());
        headers.put("x-snbps-apilevel", String.valueOf(Build.VERSION.SDK_INT));
        ParamsProvider paramsProvider = BusinessSettings.getInstance().getParamsProvider();
        // Without a provider, the imei, model and vendor headers come from DeviceUtils. With one,
        // they are present only if its map supplies them. A null or empty map adds nothing.
        if (paramsProvider == null) {
            headers.put("x-snbps-imei", DeviceUtils.getInstance().getImei(context));
            headers.put("x-snbps-mobmod", DeviceUtils.getInstance().getModel());
            headers.put("x-snbps-mobvdr", DeviceUtils.getInstance().getVendor());
        } else {
            Map<String, String> params = paramsProvider.getParams();
            if (params != null && params.size() > 0) {
                headers.putAll(params);
            }
        }
        headers.put("x-snbps-romvsn", Build.DISPLAY);
        headers.put("x-snbps-mobnum", DeviceUtils.getInstance().getPhoneNumber(context));
        // Appending "" turns the version code into the String a header value needs.
        headers.put("x-snbps-wsvsn", BusinessConfigs.fetchSDKVersionCode() + "");
        headers.put("Content-Type", "application/json;charset=utf-8");

        return headers;
    }

    /**
     * Uses header names that differ from buildRequestHeaders for vendor and model, and takes no
     * ParamsProvider override.
     */
    public Map<String, String> buildDeviceHeaders(Context context) throws SnowballException{
        Map<String, String> headers = new HashMap<>();
        headers.put("x-snbps-cplc", SEManagerService.getInstance(context, null).getCplc());
        headers.put("x-snbps-vendor", DeviceUtils.getInstance().getVendor());
        headers.put("x-snbps-module", DeviceUtils.getInstance().getModel());
        headers.put("x-snbps-imei", DeviceUtils.getInstance().getImei(context));
        headers.put("x-snbps-rom-version", Build.DISPLAY);
        headers.put("x-snbps-os-version", DeviceUtils.getInstance().getOsVersion());
        return headers;
    }

    public ExtraInfo.ClientLogParams getClientLogParams() {
        return clientLogParams;
    }

    /**
     * Keeps only the first parse that yields non-null params. A null ExtraInfo or null params
     * leave the field null, so a later call parses again. A parse exception is printed and the
     * field stays null.
     */
    public void loadClientLogParams(String extraInfo) {
        if(clientLogParams == null){
            try{
                ExtraInfo extran = JsonUtils.getInstance().fromJson(extraInfo, ExtraInfo.class);
                if(extran != null){
                    clientLogParams = extran.getClientLogParams();
                }
            }catch (Exception e){
                e.printStackTrace();
                clientLogParams = null;
            }
        }
    }
}
