/*
 * Holds the payment-code channel configuration in two places: an in-memory last CodeInfo whose
 * user id is an MD5 hash, and default and last configs persisted through CodeConfigStorage. The
 * default config is refreshed asynchronously from a cashier service or set from JSON. The last
 * config is set from JSON and written both to memory and to storage. getCodeConfig then resolves a
 * ChannelPolicy against these sources, with memory taking precedence over storage for the
 * last-selected channel. Callers reach the shared state through the lazily created instance from
 * getInstance.
 */
package com.alipay.android.phone.inside.barcode.generate;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.barcode.generate.model.ChannelPolicy;
import com.alipay.android.phone.inside.barcode.generate.model.CodeConfig;
import com.alipay.android.phone.inside.barcode.generate.model.CodeInfo;
import com.alipay.android.phone.inside.common.util.MD5Util;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;

import org.json.JSONObject;

/**
 * 付款码配置管理类
 */
public class CodeConfigManager {
    /**
     * Created on the first getInstance call and reused afterwards, so lastCodeInfo is shared by
     * every caller.
     */
    private static CodeConfigManager instance;

    CodeConfigStorage storage = new CodeConfigStorage();

    /**
     * Most recent config kept in memory. Its userId is the MD5 of the caller's id, or "" when
     * setLastCodeInfo received an empty id. A null value makes getCodeConfig read the last config
     * from storage.
     */
    private CodeInfo lastCodeInfo;

    public static CodeConfigManager getInstance() {
        if (instance == null) {
            instance = new CodeConfigManager();
        }

        return instance;
    }

    /**
     * 获取付款码制码方式的标志
     *
     * @param userId
     * @return
     */
    public final String getLastChannelIndex(String userId) {
        // Hashes the incoming id so it can be compared with the hash stored by setLastCodeInfo.
        // The method returns "" when nothing is cached or the cached entry belongs to another
        // user.
        String id = MD5Util.md5(userId);
        if (lastCodeInfo != null && lastCodeInfo.codeConfig != null && TextUtils.equals(lastCodeInfo.userId, id)) {
            // 同一用户
            return lastCodeInfo.codeConfig.channelIndex;
        }

        return "";
    }

    /**
     * 设置获取的付款码配置信息
     *
     * @param userId     用户id
     * @param codeConfig 付款码配置信息
     */
    public final void setLastCodeInfo(String userId, CodeConfig codeConfig) {
        // A null config clears the cache instead of keeping a stale entry, so LAST_SELECT lookups
        // fall through to storage.
        if (codeConfig != null) {
            String id = "";
            // An empty or null userId is kept as "" without hashing.
            if (!TextUtils.isEmpty(userId)) {
                id = MD5Util.md5(userId);
            }
            lastCodeInfo = new CodeInfo(id, codeConfig);
        } else {
            lastCodeInfo = null;
            LoggerFactory.getTraceLogger().info("inside", "setLastCodeInfo > codeConfig empty! ");
        }
    }

    /**
     * 更新付款码默认配置
     *
     * @param context
     */
    public final void updateDefaultCodeConfig(final Context context) {
        LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "UpdateDefaultCodeConfig");
        // Runs asynchronously with an empty request bundle, and the caller is not told of the
        // outcome. Storage is written only from the callback. The success behavior is logged even
        // when no config could be built.
        ServiceExecutor.startServiceAsync("com.alipay.android.phone.inside.PHONE_CASHIER_UP_CODE_CONFIG", new Bundle(), new IInsideServiceCallback() {
            @Override
            public void onComplted(Object result) {
                Bundle callback = (Bundle) result;
                // When the bundle yields no config, nothing is saved and the stored default stays
                // as it was.
                CodeConfig codeConfig = CodeConfig.fromBundle(callback);
                if (codeConfig != null) {
                    storage.saveDefaultCodeConfig(context, codeConfig);
                }
                LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "UpdateDefaultCodeConfigSuccess");
            }

            @Override
            public void onException(Throwable e) {
                LoggerFactory.getExceptionLogger().addException("barcode", "UpdateDefaultCodeConfigEx", e);
            }
        });
    }


    /**
     * 设置付款码默认配置信息
     *
     * @param context
     * @param codeConfigJson
     */
    public final void setDefaultCodeConfig(Context context, String codeConfigJson) {
        try {
            // parseCodeConfig swallows its own parse errors and returns null, and that null is
            // still passed to storage. The catch here only covers failures thrown by the storage
            // call.
            CodeConfig codeConfig = parseCodeConfig(codeConfigJson);
            storage.saveDefaultCodeConfig(context, codeConfig);
        } catch (Throwable e) {
            LoggerFactory.getExceptionLogger().addException("barcode", "SetDefaultCodeConfigEx", e);
        }
    }

    /**
     * 解析Code配置
     *
     * @param codeConfigJson
     */
    private static CodeConfig parseCodeConfig(String codeConfigJson) {
        CodeConfig codeConfig = null;
        try {
            // Missing keys become "" through optString. Malformed JSON or a null string throws, is
            // logged below, and the method returns null with no partial config.
            JSONObject codeObj = new JSONObject(codeConfigJson);
            String channelIndex = codeObj.optString("channelIndex", "");
            String channelFullName = codeObj.optString("channelFullName", "");
            String assignedChannel = codeObj.optString("assignedChannel", "");
            String channelTips = codeObj.optString("channelTips", "");
            String logoUrl = codeObj.optString("logoUrl", "");
            codeConfig = new CodeConfig();
            codeConfig.channelIndex = channelIndex;
            codeConfig.channelFullName = channelFullName;
            codeConfig.assignedChannel = assignedChannel;
            codeConfig.channelTips = channelTips;
            codeConfig.logoUrl = logoUrl;
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error("inside", e);
        }

        return codeConfig;
    }

    /**
     * 保存最近一次的付款码配置
     *
     * @param context
     * @param codeConfigJson
     * @return
     */
    public final CodeConfig setLastCodeConfig(Context context, String codeConfigJson) {
        CodeConfig codeConfig = null;
        try {
            codeConfig = parseCodeConfig(codeConfigJson);
            // Uses an empty user id, so the cached entry carries id "". When parsing fails, the
            // null config clears the cache before storage is written.
            setLastCodeInfo("", codeConfig);
            storage.saveLastCodeConfig(context, codeConfig);
        } catch (Throwable e) {
            LoggerFactory.getExceptionLogger().addException("barcode", "SetLastCodeConfigEx", e);
        }
        return codeConfig;
    }

    /**
     * 获取对应的付款码配置信息
     *
     * @param context
     * @param channelPolicy 渠道策略
     * @return
     */
    public final CodeConfig getCodeConfig(Context context, ChannelPolicy channelPolicy) {
        CodeConfig channelCodeConfig = null;
        CodeConfig defaultCodeConfig = null;
        CodeConfig lastCodeConfig = null;
        try {
            // A null policy is handled the same way as NO_CHANNEL, and no config is returned.
            if (channelPolicy == ChannelPolicy.NO_CHANNEL || channelPolicy == null) {
                // 无渠道
                channelCodeConfig = null;
            } else if (channelPolicy == ChannelPolicy.DEFAULT) {
                // 默认渠道
                channelCodeConfig = storage.getDefaultCodeConfig(context);
            } else if (channelPolicy == ChannelPolicy.LAST_SELECT) {
                // 获取默认渠道
                defaultCodeConfig = storage.getDefaultCodeConfig(context);
                // 最近使用的渠道
                if (lastCodeInfo != null) {
                    // The in-memory last config wins over the stored one. Storage is consulted
                    // only when the cache is empty or holds no config.
                    lastCodeConfig = lastCodeInfo.codeConfig;
                }

                if (lastCodeConfig == null) {
                    lastCodeConfig = storage.getLastCodeConfig(context);
                }

                // Falls back to the stored default when no last-selected config exists at all.
                if (lastCodeConfig != null) {
                    channelCodeConfig = lastCodeConfig;
                } else {
                    channelCodeConfig = defaultCodeConfig;
                }

                // 如果有渠道下则合并信息
                if (channelCodeConfig != null && defaultCodeConfig != null) {
                    // Mutates the chosen object in place. When it is the cached lastCodeInfo
                    // config, the cache also takes the default's tips. When it is the default
                    // itself, this assignment changes nothing.
                    channelCodeConfig.channelTips = defaultCodeConfig.channelTips;
                }
            } else {
                // Any policy value other than the three handled above yields null.
                channelCodeConfig = null;
            }
        } catch (Throwable e) {
            // When a storage read fails, the value assigned before the failure is returned, which
            // is usually null.
            LoggerFactory.getExceptionLogger().addException("barcode", "GetCodeConfigEx", e);
        }

        return channelCodeConfig;
    }
}
