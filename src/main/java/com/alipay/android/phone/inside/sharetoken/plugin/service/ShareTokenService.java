/*
 * Decides whether a piece of text holds a share token and, if so, resolves it through a route RPC
 * to a title, description, icon and link. startForResult passes the "content" string to
 * checkShareContent. That method drops long text and web URLs and refreshes the decode config over
 * RPC at most once an hour. It then has decodeTokenWithFallback try TokenWrapper.extractToken with
 * kernel length 8 and then lengths 9 to 13. A recognised token is sent to the route service with
 * device and package details; on a valid answer the token and link are stored in encrypted
 * preferences, where JumpAlipayByTokenService later reads them.
 */
package com.alipay.android.phone.inside.sharetoken.plugin.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.commonbiz.ids.StaticConfig;
import com.alipay.android.phone.inside.commonservice.CommonServiceFactory;
import com.alipay.android.phone.inside.commonservice.RpcService;
import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.sharetoken.rpc.model.CodeRouteConsultRequestPB;
import com.alipay.android.phone.inside.sharetoken.rpc.model.CodeRouteConsultResultPB;
import com.alipay.android.phone.inside.sharetoken.rpc.req.ShareCodeConfigPbRequestPB;
import com.alipay.android.phone.inside.sharetoken.rpc.res.ShareCodeConfigPbResultPB;
import com.alipay.android.phone.inside.sharetoken.rpc.service.CodeRouteRpcService;
import com.alipay.android.phone.inside.sharetoken.rpc.service.SharecodeConfigRPCService;
import com.alipay.android.phone.inside.storage.pref.EncryptPrefUtil;
import com.alipay.apmobilesecuritysdk.face.APSecuritySdk;

import java.util.HashMap;

import org.json.JSONObject;

public class ShareTokenService extends AbstractInsideService {

    /**
     * 判断口令，并且解析成内容和ICON等
     *
     * @param object Bundle，content 为待检查的文本
     * @return Bundle，识别成功时包含 token、title、desc、icon
     */
    @Override
    public Object startForResult(Object object) throws Exception {
        Bundle param = (Bundle) object;
        // content may be absent; a null string takes the empty-text path in checkShareContent,
        // since TextUtils.isEmpty treats null as empty.
        String content = param.getString("content");
        return checkShareContent(content);
    }

    /**
     * 判断 content 是否是支持的分享口令
     */
    private static Bundle checkShareContent(String content) {
        LoggerFactory.getTraceLogger().debug("sharetoken", "checkToken,content:" + content);
        Bundle result = new Bundle();
        // Empty text returns an empty Bundle, which callers see as no token; every other non-match
        // below also returns this empty Bundle.
        if (TextUtils.isEmpty(content)) {
            return result;
        }

        boolean isfilter = false;

        if (content.length() > 300) {
            isfilter = true;
            LoggerFactory.getTraceLogger().debug("sharetoken", "content.length()" + content.length() + " >300 not show");
        }

        if (!isfilter) {
            isfilter = isWebUrl(content);
        }

        if (!isfilter) {
            RpcService sRpcService = CommonServiceFactory.getInstance().getRpcService();
            /**
             * 远程获取 sConfig, sDict 等数据
             */
            long lastUpdateTime = Long.valueOf(EncryptPrefUtil.getString("ShareToken", "SHARE_TOKEN_CODE_LASTUPDATETIME", "0"));
            // currentVersionStr is written back unchanged below, with "-1" if it is empty; the
            // version sent in the request comes from the AVMP instance instead.
            String currentVersionStr = EncryptPrefUtil.getString("ShareToken", "SHARE_TOKEN_CODE_UPDATE_TIME", "-1");
            long now = System.currentTimeMillis();

            // The stored refresh time defaults to "0", so the very first call always refreshes;
            // after that the config RPC runs again only once more than 3600 × 1000 ms, one hour,
            // have passed.
            if (now - lastUpdateTime > 3600 * 1000) {
                try {
                    SharecodeConfigRPCService configService = sRpcService.getRpcProxy(SharecodeConfigRPCService.class);
                    ShareCodeConfigPbRequestPB requestPB = new ShareCodeConfigPbRequestPB();
                    String sConfig = EncryptPrefUtil.getString("ShareToken", "SHARE_TOKEN_CODE_CONFIG", "");
                    String sCodeTable = EncryptPrefUtil.getString("ShareToken", "SHARE_TOKEN_CODE_DIC", "");
                    if (!TextUtils.isEmpty(sConfig)) {
                        // With a stored config but no AVMP instance yet, the instance is created
                        // and one decode of "1" is run against the stored config and table before
                        // getConfigTimeVersion is called; the decode result is discarded.
                        if (TokenWrapper.avmpInstance == null) {
                            TokenWrapper.initAvmp();
                            TokenWrapper.decodeToken(sConfig, sCodeTable, "1");
                        }
                    }
                    // With no stored config the request reports version -1; getConfigTimeVersion
                    // also yields -1 if the instance call fails.
                    if (TextUtils.isEmpty(sConfig)) {
                        requestPB.currentVersion = -1;
                    } else {
                        requestPB.currentVersion = TokenWrapper.getConfigTimeVersion();
                    }

                    ShareCodeConfigPbResultPB codeConfigResultPB = configService.refreshConfig(requestPB);
                    if (TextUtils.isEmpty(currentVersionStr)) {
                        currentVersionStr = "-1";
                    }

                    if (codeConfigResultPB != null) {
                        // The dictionary is replaced only when the response carries a non-empty
                        // one, so an update that brings only a config keeps the old table.
                        if (codeConfigResultPB.needRefresh) {
                            EncryptPrefUtil.putString("ShareToken", "SHARE_TOKEN_CODE_CONFIG", codeConfigResultPB.config);
                            if (!TextUtils.isEmpty(codeConfigResultPB.dic)) {
                                EncryptPrefUtil.putString("ShareToken", "SHARE_TOKEN_CODE_DIC", codeConfigResultPB.dic);
                            }
                        }
                    }
                    EncryptPrefUtil.putString("ShareToken", "SHARE_TOKEN_CODE_UPDATE_TIME", currentVersionStr);
                    // Both stamps are written only if nothing in the block threw, so a failed
                    // refresh is retried on the next call instead of waiting an hour.
                    EncryptPrefUtil.putString("ShareToken", "SHARE_TOKEN_CODE_LASTUPDATETIME", String.valueOf(now));
                } catch (Exception e) {
                    LoggerFactory.getExceptionLogger().addException("sharetoken", "exception", e);
                }
            }

            /**
             * 判断是否是口令
             */
            String sConfig = EncryptPrefUtil.getString("ShareToken", "SHARE_TOKEN_CODE_CONFIG", "");
            // Config and table are read again so that a config stored by the refresh just above is
            // used at once.
            String sCodeTable = EncryptPrefUtil.getString("ShareToken", "SHARE_TOKEN_CODE_DIC", "");
            long startTime = System.currentTimeMillis();
            // Returns "" when no kernel length yields a token, in which case no route RPC is made
            // and result stays empty.
            String kernelToken = decodeTokenWithFallback(content, sConfig, sCodeTable);
            HashMap<String, String> allExtparams = new HashMap<>();
            allExtparams.put("allTime", String.valueOf(System.currentTimeMillis() - startTime));
            LoggerFactory.getTraceLogger().debug("sharetoken", "kernelToken:" + kernelToken);
            if (!TextUtils.isEmpty(kernelToken)) {
                // 调用业务rpc
                LoggerFactory.getTraceLogger().debug("sharetoken", "invoke rpc");
                CodeRouteRpcService codeRouteService = sRpcService.getRpcProxy(CodeRouteRpcService.class);
                CodeRouteConsultRequestPB codetoken = new CodeRouteConsultRequestPB();
                codetoken.token = kernelToken;
                codetoken.codeType = "share_code";

                codetoken.productVersion = StaticConfig.getProductVersion();
                codetoken.productId = StaticConfig.getProductId();

                LoggerFactory.getTraceLogger().debug("sharetoken", "clientContext:" + codetoken.clientContext);
                // 扩展字段
                JSONObject extendObject = new JSONObject();
                try {
                    extendObject.put("fullText", content);
                    extendObject.put("board", Build.BOARD);
                    // extData carries the full original text and the device board as a JSON
                    // string; if building it fails, extData stays unset and the consult still
                    // runs.
                    codetoken.extData = extendObject.toString();
                } catch (Exception e) {
                    LoggerFactory.getExceptionLogger().addException("sharetoken", "exception", e);
                }

                // 上报本机已安装的候选包名
                codetoken.packageNames = "";
                // packageNames becomes a comma-joined list of whichever of the two fixed packages
                // are installed: both give the two names with one comma between them, and neither
                // gives "".
                if (isPackageInstalled("com.taobao.mobile.dipei")) {
                    codetoken.packageNames += "com.taobao.mobile.dipei";
                }
                if (isPackageInstalled("com.eg.android.AlipayGphone")) {
                    if (!TextUtils.isEmpty(codetoken.packageNames)) {
                        codetoken.packageNames += ",";
                    }
                    codetoken.packageNames += "com.eg.android.AlipayGphone";
                }

                // 附带设备 apdid 查询口令路由
                CodeRouteConsultResultPB codeToLinkPB = null;
                try {
                    // The apdid lookup and the consult share one try block, so a failure while
                    // fetching apdid skips the consult and leaves codeToLinkPB null.
                    codetoken.apdid =
                            APSecuritySdk.getInstance(LauncherApplication.getContext().getApplicationContext()).getTokenResult().apdid;
                    codeToLinkPB = codeRouteService.consult(codetoken);
                } catch (Exception e) {
                    LoggerFactory.getExceptionLogger().addException("sharetoken", "exception", e);
                }


                // Only a response with both success and tokenValid fills the result and overwrites
                // the stored token and link; any other outcome leaves the previous pair in place.
                if (codeToLinkPB != null && codeToLinkPB.success && codeToLinkPB.tokenValid) {
                    result.putString("token", kernelToken);
                    result.putString("title", codeToLinkPB.title);
                    result.putString("desc", codeToLinkPB.desc);
                    result.putString("icon", codeToLinkPB.icon);
                    EncryptPrefUtil.putString("ShareToken", "SHARE_TOKEN_CODE_LAST_TOKEN", kernelToken);
                    EncryptPrefUtil.putString("ShareToken", "SHARE_TOKEN_CODE_LAST_LINK", codeToLinkPB.link);
                }
            }
        }

        return result;
    }

    /**
     * getPackageInfo throws for a package that is not installed; that exception is logged and
     * reported as false, and an empty name is also false.
     */
    private static boolean isPackageInstalled(String packagename) {
        boolean installed = false;
        if (!TextUtils.isEmpty(packagename)) {
            PackageManager pm = LauncherApplication.getContext().getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(packagename, PackageManager.GET_SIGNATURES);
            } catch (Exception e) {
                LoggerFactory.getExceptionLogger().addException("sharetoken", "exception", e);
            }
            if(packageInfo == null) {
                installed =  false;
            } else {
                installed =  true;
            }
        }
        return installed;
    }

    /**
     * Tries an 8-character kernel first, the only length at which TokenWrapper attempts the AVMP
     * decode, then 9, 10, 11, 12 and 13 in order, returning the first non-empty token. If no
     * length matches, the "" from the length-13 attempt is returned.
     */
    private static String decodeTokenWithFallback(String sourceStr, String sConfig, String sCodeTable) {
        String kernelToken;
        // 先尝试获取 8 位 token
        int defLength = 8;
        kernelToken = TokenWrapper.extractToken(sourceStr, defLength, sConfig, sCodeTable);
        if (!TextUtils.isEmpty(kernelToken)) {
            LoggerFactory.getTraceLogger().debug("sharetoken", "get token with 8 success,return,not to get config");
            return kernelToken;
        }

        int[] checkChars;
        try {
            checkChars = new int[]{9, 10, 11, 12, 13};
        } catch (Exception e) {
            LoggerFactory.getExceptionLogger().addException("sharetoken", "exception", e);
            return kernelToken;
        }
        for (int index = 0; index < 5; index++) {
            int length = checkChars[index];
            kernelToken = TokenWrapper.extractToken(sourceStr, length, sConfig, sCodeTable);
            LoggerFactory.getTraceLogger().debug("sharetoken", "check:index:" + index + " token:" + kernelToken);
            if (!TextUtils.isEmpty(kernelToken)) {
                break;
            }
        }
        return kernelToken;
    }

    private static boolean isWebUrl(String content) {
        String[] prefixes = {"http://", "https://"};
        boolean isfilter = false;

        try {
            for (int i = 0; i < 2; i++) {
                if (content.startsWith(prefixes[i])) {
                    LoggerFactory.getTraceLogger().info("sharetoken", "content.startsWith " + prefixes[i] + " not show");
                    isfilter = true;
                    break;
                }
            }
        } catch (Exception e) {
            isfilter = false;
            LoggerFactory.getTraceLogger().warn("sharetoken", "exception", e);
        }
        return isfilter;
    }
}
