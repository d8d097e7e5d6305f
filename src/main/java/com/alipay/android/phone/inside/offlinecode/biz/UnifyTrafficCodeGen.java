/*
 * Decides whether traffic card data needs refreshing, whether per-window QR generation limits are
 * reached, and produces a code. generateCode returns the server qrcode in ONLINE auth mode.
 * Otherwise it picks a code protocol from the useScript flag, then from certType. It then
 * increments and persists the generation counts before generating. The two limit checks reset
 * their counters once 12 hours have passed since the recorded check time.
 */
package com.alipay.android.phone.inside.offlinecode.biz;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;
import com.alipay.android.phone.inside.offlinecode.gen.AlipayCodeProtocolV1;
import com.alipay.android.phone.inside.offlinecode.gen.AlipayCodeProtocolV2;
import com.alipay.android.phone.inside.offlinecode.gen.ICodeProtocol;
import com.alipay.android.phone.inside.offlinecode.gen.TransportDepCodeProtocol;
import com.alipay.android.phone.inside.offlinecode.gen.UnifyScriptGenCodeProtocol;
import com.alipay.android.phone.inside.offlinecode.gen.YctCodeProtocol;
import com.alipay.android.phone.inside.offlinecode.model.BehaviorRecord;
import com.alipay.android.phone.inside.offlinecode.model.CardData;
import com.alipay.android.phone.inside.offlinecode.model.UnifyCardData;
import com.alipay.android.phone.inside.offlinecode.model.UnknownProtocolException;
import com.alipay.android.phone.inside.offlinecode.rpc.response.base.OfflineDataInfo;
import com.alipay.android.phone.inside.offlinecode.storage.UnifyCardDataStorage;

public class UnifyTrafficCodeGen {

    private boolean isAlipayProtocolV1(OfflineDataInfo offlineData) {
        return TextUtils.equals("ALIPAY_OFFLINE_CERT_V1", offlineData.certType);
    }

    private boolean isAlipayProtocolV2(OfflineDataInfo offlineData) {
        return TextUtils.equals("ALIPAY_OFFLINE_CERT_V2", offlineData.certType);
    }

    private boolean isMgCheckTimeExpire(CardData cardData) {
        BehaviorRecord record = cardData.getBehaviorRecord();
        // An unset check time (<= 0) is replaced by now, so the window never counts as expired.
        // With checkMgTime 0, last = now and now >= now + 43200000 is false.
        long last_check_mgtime = cardData.getBehaviorRecord().checkMgTime <= 0
                ? System.currentTimeMillis() : record.checkMgTime;
        // 43200000 ms is 12 hours. With checkMgTime = T, the window expires once now reaches T +
        // 43200000.
        return System.currentTimeMillis() >= last_check_mgtime + 43200000L;
    }

    private boolean isOfflineDataExpire(CardData cardData) {
        long expireTime = cardData.getExpireTime();
        // Expire time is compared in seconds, because milliseconds are divided by 1000. Data is
        // expired only when the current second is strictly past it.
        long currentTimestamp = System.currentTimeMillis() / 1000;

        if (currentTimestamp > expireTime) {
            LoggerFactory.getBehaviorLogger().createBehavior("unifytraffic", BehaviorType.EVENT,
                    "UnifyTrafficOfflineDataExpire");
            return true;
        }
        return false;
    }

    private boolean isOgCheckTimeExpire(CardData cardData) {
        BehaviorRecord record = cardData.getBehaviorRecord();

        // Same rule as the mg window: an unset checkOgTime means not expired, and otherwise expiry
        // comes 12 hours after it.
        long last_check_ogtime = cardData.getBehaviorRecord().checkOgTime <= 0
                ? System.currentTimeMillis() : record.checkOgTime;
        return System.currentTimeMillis() >= last_check_ogtime + 43200000L;
    }

    private boolean isOnlineMode(OfflineDataInfo offlineData) {
        boolean ret = TextUtils.equals("ONLINE", offlineData.authMode);
        if (ret) {
            LoggerFactory.getBehaviorLogger().createBehavior("unifytraffic", BehaviorType.EVENT,
                    "UnifyTrafficOnlineMode");
        }
        return ret;
    }

    private boolean isTransportProtocol(OfflineDataInfo offlineData) {
        // Both the double and triple SM2 transport cert types use the transport protocol.
        return TextUtils.equals("MOT_OFFLINE_CERT_DOUBLE_SM2", offlineData.certType) || TextUtils
                .equals("MOT_OFFLINE_CERT_TRIPLE_SM2", offlineData.certType);
    }

    private boolean isUseScript(OfflineDataInfo offlineData) {
        return offlineData.useScript;
    }

    private boolean isYctCardType(String cardType) {
        return TextUtils.equals("Y1440100", cardType);
    }

    private boolean isYctProtocolV1(OfflineDataInfo offlineData) {
        // This is the only cert check that tolerates a null offlineData, returning false.
        return offlineData != null && TextUtils
                .equals("YCT_OFFLINE_CERT_V1", offlineData.certType);
    }

    /**
     * YCT卡类型但离线数据不是YCT协议时，需要清除缓存
     */
    private boolean needClearYctCache(CardData cardData) {
        if (cardData != null && isYctCardType(cardData.getCardType())
                && !isYctProtocolV1(cardData.getOfflineData())) {
            LoggerFactory.getBehaviorLogger().createBehavior("unifytraffic", BehaviorType.EVENT,
                    "UnifyTrafficNeedClearYctCache").setParam1(cardData.getCardType())
                    .setParam2(cardData.getOfflineData().certType);
            return true;
        }
        return false;
    }

    public String generateCode(Context context, UnifyCardData unifyCardData) throws Exception {
        OfflineDataInfo offlineData = unifyCardData.getOfflineData();
        // offlineData must be non-null here, because isOnlineMode reads its authMode directly.
        if (isOnlineMode(offlineData)) {
            LoggerFactory.getBehaviorLogger().createBehavior("unifytraffic", BehaviorType.EVENT, "UnifyTrafficGenMode").setParam1("online");
            return offlineData.qrcode;
        }
        LoggerFactory.getBehaviorLogger().createBehavior("unifytraffic", BehaviorType.EVENT, "UnifyTrafficGenMode").setParam1("offline");
        LoggerFactory.getTraceLogger()
                .print("unfiytraffic", "generateCode, cardType=" + unifyCardData.getCardType() + ", certType="
                        + offlineData.certType);

        String behaviorName = "UnifyTrafficGenCodeLocal";
        ICodeProtocol codeProtocol;
        // useScript wins over certType. The script protocol also needs the user instance and user
        // id.
        if (isUseScript(offlineData)) {
            behaviorName = "UnifyTrafficGenCodeScript";
            codeProtocol = new UnifyScriptGenCodeProtocol(unifyCardData.userInst,
                    unifyCardData.userId, offlineData);
        } else {
            // Cert types are tried in a fixed order. An unmatched type is logged and throws
            // UnknownProtocolException before any counter is incremented or saved.
            if (isAlipayProtocolV1(offlineData)) {
                codeProtocol = new AlipayCodeProtocolV1();
            } else if (isAlipayProtocolV2(offlineData)) {
                codeProtocol = new AlipayCodeProtocolV2();
            } else if (isYctProtocolV1(offlineData)) {
                codeProtocol = new YctCodeProtocol();
            } else if (isTransportProtocol(offlineData)) {
                codeProtocol = new TransportDepCodeProtocol();
            } else {
                LoggerFactory.getBehaviorLogger()
                        .createBehavior("unifytraffic", BehaviorType.EVENT, "UnifyTrafficGenCodeUnknownProtocol")
                        .setParam1(unifyCardData.getCardType()).setParam2(offlineData.certType);
                throw new UnknownProtocolException();
            }
        }
        String offlineDataStr = offlineData.offlineData;
        String privateKey = offlineData.privateKey;


        // The count is incremented and saved before the code is generated. A later failure in
        // codeProtocol.generateCode therefore still counts toward the limits.
        unifyCardData.incGenerateTimes();
        UnifyCardDataStorage.getInstance().saveCardData(context, unifyCardData);

        LoggerFactory.getBehaviorLogger().createBehavior("unifytraffic", BehaviorType.EVENT, behaviorName).setParam1(unifyCardData.getCardType())
                .setParam2(offlineData.certType)
                .setParam4("mg:" + unifyCardData.getBehaviorRecord().generateMgTimes + "|og:" + unifyCardData
                        .getBehaviorRecord().generateOgTimes);
        // The protocol gets the raw offline data string and private key from the same
        // OfflineDataInfo.
        return codeProtocol.generateCode(offlineDataStr, privateKey);
    }

    public boolean isNeedUpdateCardData(CardData cardData) {
        boolean ret = false;

        OfflineDataInfo offlineData = cardData.getOfflineData();
        // A null offlineData is only logged here. The short-circuit OR below stops at its first
        // clause, so isOnlineMode never dereferences null.
        if (offlineData == null) {
            LoggerFactory.getBehaviorLogger().createBehavior("unifytraffic", BehaviorType.EVENT, "UnifyTrafficOfflineDataEmpty");
        }

        // offlineData为空或过期或者切换为联机模式时尝试拉取卡数据
        ret = offlineData == null
                || isOfflineDataExpire(cardData)
                || isOnlineMode(offlineData)
                || needClearYctCache(cardData);

        return ret;
    }

    public boolean isReachQrcodeMgTime(CardData cardData) {
        boolean ret = false;

        // When the mg window has expired, counters are reset and false is returned regardless of
        // the count. Otherwise the limit is reached when QR_MG_TIM > 0 and the count is at least
        // that value. For example, config 5 with count 5 gives true, count 4 gives false, and
        // config 0 means no limit.
        boolean isExpire = isMgCheckTimeExpire(cardData);
        if (isExpire) {
            cardData.resetMgTimes();
        } else {
            int configMgTimes = cardData.getCardConfig("QR_MG_TIM");
            BehaviorRecord record = cardData.getBehaviorRecord();
            int realGenMgTimes = record.generateMgTimes;
            if (configMgTimes > 0 && realGenMgTimes >= configMgTimes) {
                ret = true;
            }
        }

        return ret;
    }

    public boolean isReachQrcodeOgTimes(CardData cardData) {
        boolean ret = false;

        // This mirrors the mg check using QR_OG_TIM and generateOgTimes. For example, config 3
        // with count 3 inside the window returns true.
        boolean isExpire = isOgCheckTimeExpire(cardData);
        if (isExpire) {
            cardData.resetOgTimes();
        } else {
            int configOgTimes = cardData.getCardConfig("QR_OG_TIM");
            int realGenOgTimes = cardData.getBehaviorRecord().generateOgTimes;
            if (configOgTimes > 0 && realGenOgTimes >= configOgTimes) {
                ret = true;
            }
        }

        return ret;
    }
}
