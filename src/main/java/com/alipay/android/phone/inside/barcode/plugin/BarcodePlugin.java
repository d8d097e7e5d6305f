/*
 * Exposes the barcode plugin's twelve services to the host framework through a map from
 * service-name constants to service instances. The map is filled once in the constructor. The
 * framework then reads it through getServiceMap, or looks up a single entry with getService. The
 * register and unregister hooks do nothing.
 */
package com.alipay.android.phone.inside.barcode.plugin;

import com.alipay.android.phone.inside.barcode.plugin.service.AckCodeService;
import com.alipay.android.phone.inside.barcode.plugin.service.AuthService;
import com.alipay.android.phone.inside.barcode.plugin.service.CheckCodeService;
import com.alipay.android.phone.inside.barcode.plugin.service.CheckStatusService;
import com.alipay.android.phone.inside.barcode.plugin.service.CodeInvalidService;
import com.alipay.android.phone.inside.barcode.plugin.service.DeleteSeedService;
import com.alipay.android.phone.inside.barcode.plugin.service.GenCodeService;
import com.alipay.android.phone.inside.barcode.plugin.service.PreLoadService;
import com.alipay.android.phone.inside.barcode.plugin.service.QueryCodeService;
import com.alipay.android.phone.inside.barcode.plugin.service.ServerTimeAyncService;
import com.alipay.android.phone.inside.barcode.plugin.service.SwitchChannelService;
import com.alipay.android.phone.inside.barcode.plugin.service.UpdateSeedService;
import com.alipay.android.phone.inside.framework.plugin.IInsidePlugin;
import com.alipay.android.phone.inside.framework.service.IInsideService;

import java.util.HashMap;
import java.util.Map;

/**
 * Each SERVICE_* constant is the lookup key a caller passes to reach the matching service
 * instance.
 */
public class BarcodePlugin implements IInsidePlugin
{
    /** 服务表  **/
    final Map<String, IInsideService> mServices           = new HashMap<String, IInsideService>();

    // 同步服务器时间服务
    public static final String       SERVICE_AYNC_SERVER_TIME = "BARCODE_PLUGIN_AYNC_SERCER_TIME";

    // 查询付款码
    public static final String       SERVICE_QUERY_CODE   = "BARCODE_PLUGIN_QUERY_CODE";

    // 生成二维码
    public static final String       SERVICE_GEN_CODE    = "BARCODE_PLUGIN_GEN_CODE";

    // 确认二维码
    public static final String       SERVICE_ACK_CODE    = "BARCODE_PLUGIN_ACK_CODE";

    // 校验二维码内容
    public static final String       SERVICE_CHECK_CODE    = "BARCODE_PLUGIN_CHECK_CODE";

    // 预加载
    public static final String       SERVICE_PRE_LOAD    = "BARCODE_PLUGIN_PRE_LOAD";

    // 删除种子
    public  static final String      SERVICE_DELETE_SEED = "BARCODE_PLUGIN_DELETE_SEED";

    // 更新种子
    public static final String       SERVICE_UPDATE_SEED = "BARCODE_PLUGIN_UPDATE_SEED";

    // 查询状态
    public static final String       SERVICE_CHECK_STATUS = "BARCODE_PLUGIN_CHECK_STATUS";

    // 认证
    public static final String       SERVICE_AUTH = "BARCODE_PLUGIN_AUTH";

    //切换渠道
    public static final String       SERVICE_SWITCH_CHANNEL = "BARCODE_PLUGIN_SWITCH_CHANNEL";

    // 二维码失效服务
    public static final String  SERVICE_CODE_INVALID  = "BARCODE_PLUGIN_CODE_INVALID";

    /**
     * Binds each name constant to exactly one instance, and every service object lives as long as
     * this plugin. A new service needs both a constant and a put here; reusing a key would
     * silently replace the earlier service.
     */
    public BarcodePlugin() {
        mServices.put(SERVICE_AYNC_SERVER_TIME, new ServerTimeAyncService());
        mServices.put(SERVICE_QUERY_CODE, new QueryCodeService());
        mServices.put(SERVICE_GEN_CODE, new GenCodeService());
        mServices.put(SERVICE_ACK_CODE, new AckCodeService());
        mServices.put(SERVICE_CHECK_CODE, new CheckCodeService());
        mServices.put(SERVICE_PRE_LOAD, new PreLoadService());
        mServices.put(SERVICE_DELETE_SEED, new DeleteSeedService());
        mServices.put(SERVICE_UPDATE_SEED, new UpdateSeedService());
        mServices.put(SERVICE_CHECK_STATUS, new CheckStatusService());
        mServices.put(SERVICE_AUTH, new AuthService());
        mServices.put(SERVICE_SWITCH_CHANNEL, new SwitchChannelService());
        mServices.put(SERVICE_CODE_INVALID, new CodeInvalidService());
    }

    /**
     * Left empty; registration has no side effects in this plugin.
     */
    public void onRegisted(Object context) {

    }

    public void onUnRegisted(Object context) {

    }

    @Override
    public Map<String, IInsideService> getServiceMap() {
        // Returns the live map rather than a copy, so any change a caller makes alters later
        // lookups.
        return mServices;
    }

    public IInsideService getService(String serviceName) {
        // Returns null for a name that was never registered, since HashMap.get returns null for
        // unknown keys.
        return mServices.get(serviceName);
    }
}
