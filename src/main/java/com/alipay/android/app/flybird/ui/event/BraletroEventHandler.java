/*
 * Turns actions raised by the rendered pay pages into native work and sends the results back to
 * the page script. hanleEvent picks a statistics tag from the top window frame, then passes each
 * EventType of the action to handleEvent, whose switch either posts an MspMessage through
 * MsgSubject, drives the current FlybirdIFormShower, or calls into hardware, engine and trade
 * helpers. Results return to the script through FlybirdRuntime.executeCallback or, for local view
 * adapters, onBncbBack. Fingerprint and bracelet checks register broadcast receivers that turn
 * device replies into synthetic Bncb events through executeEvent. The receivers, the validation
 * dialog reference and the retry counter are shared state, and beforeFrameChangedClean must run
 * before the frame changes so they are released.
 */
package com.alipay.android.app.flybird.ui.event;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alipay.android.app.CertPayManager;
import com.alipay.android.app.base.message.MsgSubject;
import com.alipay.android.app.base.message.MspMessage;
import com.alipay.android.app.base.model.PayResult;
import com.alipay.android.app.base.trade.Trade;
import com.alipay.android.app.base.trade.TradeManager;
import com.alipay.android.app.base.util.EditTextManager;
import com.alipay.android.app.birdnest.FlybirdRuntime;
import com.alipay.android.app.exception.AppErrorException;
import com.alipay.android.app.flybird.ui.BraletroEventListener;
import com.alipay.android.app.flybird.ui.BraletroWindowManager;
import com.alipay.android.app.flybird.ui.data.FlybirdFrameStack;
import com.alipay.android.app.flybird.ui.data.FlybirdWindowFrame;
import com.alipay.android.app.flybird.ui.dialog.FlybirdDialog;
import com.alipay.android.app.flybird.ui.dialog.FlybirdDialogEventDesc;
import com.alipay.android.app.flybird.ui.event.BraletroActionType.EventType;
import com.alipay.android.app.flybird.ui.event.BraletroActionType.Type;
import com.alipay.android.app.flybird.ui.event.impl.LogEvent;
import com.alipay.android.app.flybird.ui.event.impl.OpenWebEvent;
import com.alipay.android.app.flybird.ui.event.impl.ShareEvent;
import com.alipay.android.app.flybird.ui.event.impl.WapPayEvent;
import com.alipay.android.app.flybird.ui.window.FlybirdIFormShower;
import com.alipay.android.app.flybird.ui.window.FlybirdLocalViewActivityAdapter;
import com.alipay.android.app.framework.concurrent.GlobalExcutorUtil;
import com.alipay.android.app.framework.encrypt.Base64;
import com.alipay.android.app.hardwarepay.HardwarePayUtil;
import com.alipay.android.app.hardwarepay.base.HardwarePayValidateDialog;
import com.alipay.android.app.hardwarepay.base.PayOptEnum;
import com.alipay.android.app.hardwarepay.bracelet.BraceletPayHelper;
import com.alipay.android.app.json.JSONException;
import com.alipay.android.app.json.JSONObject;
import com.alipay.android.app.pay.Result;
import com.alipay.android.app.plugin.manager.PhonecashierMspEngine;
import com.alipay.android.app.statistic.StatisticManager;
import com.alipay.android.app.statistic.cache.StatisticCache;
import com.alipay.android.app.statistic.userfeedback.UserFeedBackUtil;
import com.alipay.android.app.sys.DeviceInfo;
import com.alipay.android.app.sys.GlobalContext;
import com.alipay.android.app.ui.keep.edit.EditTextUtil;
import com.alipay.android.app.ui.quickpay.util.DateUtil;
import com.alipay.android.app.ui.quickpay.util.MiniReadSmsBean;
import com.alipay.android.app.ui.quickpay.util.MiniSmsReaderHandler;
import com.alipay.android.app.ui.quickpay.util.ResultCodeInstance;
import com.alipay.android.app.util.JsonUtils;
import com.alipay.android.app.util.LocalDataUtils;
import com.alipay.android.app.util.LogUtils;
import com.alipay.android.app.util.ResUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One handler serves one business id (mBizId), so every message, statistic cache entry and
 * edit-text lookup it makes is scoped to that id.
 */
public class BraletroEventHandler
{
    private static final String ACTION_LOC_BACK = "{\"action\":{\"name\":\"loc:back\"}}";
    /**
     * Fixed status bodies handed to executeEvent as the action data of a Bncb callback; STATUS0004
     * is what the script receives when the local fingerprint setting is found to be off.
     */
    private static final String STATUS0002 = "{\"status\":\"0002\"}";
    private static final String STATUS0003 = "{\"status\":\"0003\"}";
    /* 指纹检测到系统未打开 */
    private static final String STATUS0004 = "{\"status\":\"0004\"}";
    /* 蓝牙手环检测到系统未打开 */
    private static final String STATUS0005 = "{\"status\":\"0005\"}";
    private static final String STATUS0009 = "{\"status\":\"0009\"}";
    /**
     * Supplies the frame stack and the current shower for every event; handleEvent does nothing
     * and returns false while this is null.
     */
    BraletroWindowManager mWindowManager = null;
    /*请求的时间*/
    private long mLastRequestTime = -1;
    /**
     * Built lazily from the first ReadSms action data and reused afterwards, so later ReadSms
     * events restart reading with the original settings rather than their own.
     */
    private MiniReadSmsBean mSmsBean;
    /**
     * Counts "-1" sensor statuses during a fingerprint check; both auth setups reset it to 0, and
     * the third "-1" ends the window.
     */
    int retryTime = 0;
    /**
     * Reset to null at the start of each auth and dismissed in beforeFrameChangedClean; while it
     * is non-null a "failed" fingerprint result is not reported, and Swload events only act when
     * it is set.
     */
    HardwarePayValidateDialog dialog = null;
    /**
     * Copy of the new-protocol flag from the latest fingerprint auth, read only for logging inside
     * the status receiver.
     */
    boolean fpSensorStatus = false;
    private BraletroEventListener mFBEventListener;
    int mBizId;
    Context mContext;
    /**
     * Static, so only one pair exists across all handler instances; a new fingerprint auth
     * unregisters whatever pair is current before creating its own. The status receiver is
     * registered on a Context and the result receiver on LocalBroadcastManager, so each must be
     * released through the same one.
     */
    private static BroadcastReceiver fpStatusReceiver;
    private static BroadcastReceiver fpResultReceiver;
    /**
     * Reset and then read from param.newMode on every Auth event; beforeFrameChangedClean keeps
     * the dialog across clear types 2 and 0 only while this is true.
     */
    boolean isNewMode;

    /**
     * Stores the collaborators only; no receivers are registered until an Auth event arrives.
     */
    public BraletroEventHandler(BraletroWindowManager windowManager,
            int bizId, Context context, BraletroEventListener mFBEventListener)
    {
        mWindowManager = windowManager;
        mBizId = bizId;
        mContext = context;
        this.mFBEventListener = mFBEventListener;
    }

    /**
     * Builds a status body with a tip, inserting both values verbatim; for example ("0003", "open
     * it") yields {"status":"0003","tip":"open it"}.
     */
    static String statusWithTip(String status, String tip)
    {
        return "{\"status\":\"" + status + "\",\"tip\":\"" + tip + "\"}";
    }

    /**
     * Escapes a value so it can sit inside the single-quoted 'key=value' literals passed to
     * executeCallback; for example a'b becomes a\'b and a line break becomes \n. Line and
     * paragraph separators are escaped along with \r and \n so none of them can split the literal.
     * A null input returns null.
     */
    private static String escapeScriptString(String value)
    {
        if (value == null)
            return null;
        StringBuilder out = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '\\':
                    out.append("\\\\");
                    break;
                case '\'':
                    out.append("\\'");
                    break;
                case '"':
                    out.append("\\\"");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\u2028':
                    out.append("\\u2028");
                    break;
                case '\u2029':
                    out.append("\\u2029");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Accepts only strings that both start with "{" and end with "}" and then parse as a
     * JSONObject; leading spaces, arrays or parse failures give false, the last one after logging
     * the exception.
     */
    private static boolean isJsonObjectString(String str)
    {
        if (TextUtils.isEmpty(str))
            return false;
        if (str.startsWith("{") && str.endsWith("}"))
        {
            try
            {
                JSONObject obj = new JSONObject(str);
                LogUtils.record(1, "BraletroEventHandler",
                        "isJsonString", "param:" + obj.toString());
                return true;
            }
            catch (JSONException e)
            {
                LogUtils.printExceptionStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Snapshots the top frame once, so every EventType in the action sees the same frame and tag
     * even if an earlier one pushes or pops frames. The tag is "transition", "toast" or "dialog"
     * for window types 0, 2 and 3, the template id for any other type, and "" when the stack is
     * empty. The method returns false whatever the handlers do.
     */
    public boolean hanleEvent(BraletroActionType actionData)
    {
        FlybirdWindowFrame currentFrame = mWindowManager.getFrameStack()
                .peekFrame();
        String tpTag = "";
        if (currentFrame != null)
        {
            int type = currentFrame.getWindowType();
            if (type == 0)
            {
                tpTag = "transition";
            }
            else if (type == 2)
            {
                tpTag = "toast";
            }
            else if (type == 3)
            {
                tpTag = "dialog";
            }
            else
            {
                tpTag = currentFrame.getmTpId();
            }
        }
        // A null event list means the action runs nothing at all, not even the click statistic.
        EventType[] eventTypes = actionData.getCurrent();
        if (eventTypes != null)
        {
            for (EventType eventType : eventTypes)
            {
                handleEvent(actionData, eventType, currentFrame, tpTag);
            }
        }
        return false;
    }

    /**
     * Records the fingerprint-open end statistic only when the frame reports success and the cache
     * holds KeyIsFpOpen for this business id.
     */
    private void putFpOpenField(FlybirdWindowFrame currentFrame)
    {
        boolean isSuccess = currentFrame != null && currentFrame.isSuccess();
        // 只有成功的时候才上报
        boolean isFpOpen = StatisticCache.getBoolean(mBizId,
                "KeyIsFpOpen");
        if (isSuccess && isFpOpen)
        {
            StatisticManager.recordEvent("fp", "FpOpenEndS",
                    DateUtil.getCurrentTime());
        }
    }

    /**
     * Records the fingerprint-pay end statistic only for a successful frame where KeyIsFpPay was
     * set by the fingerprint auth and KeyIsByPwd was not set by a password Submit, so a
     * fingerprint attempt that fell back to the password is not counted.
     */
    private void putFpPayField(FlybirdWindowFrame currentFrame)
    {
        boolean isSuccess = currentFrame != null && currentFrame.isSuccess();
        // 只有成功的时候才上报
        boolean isByPwd = StatisticCache.getBoolean(mBizId,
                "KeyIsByPwd");
        boolean isFpPay = StatisticCache.getBoolean(mBizId,
                "KeyIsFpPay");
        if (isSuccess && isFpPay)
        {
            if (!isByPwd)
                StatisticManager.recordEvent("fp", "FpPayEndS",
                        DateUtil.getCurrentTime());
        }
    }

    /**
     * 处理事件
     */
    private boolean handleEvent(final BraletroActionType mainEventData,
            EventType eventType, final FlybirdWindowFrame currentFrame, String tpTag)
    {
        // Runs one event type of an action; it returns true whenever the window manager exists,
        // even when the chosen case bails out early.
        if (mWindowManager == null)
        {
            return false;
        }
        // May be null; only Submit and CashierMain test for that, every other case that uses the
        // shower assumes one is present.
        final FlybirdIFormShower windowShower = mWindowManager
                .getCurrentIFormShower();
        // 脚本事件埋点
        StatisticManager.recordEvent(tpTag, "click", eventType.mType
                .getmAction());
        // Every event except Bncb, Continue and Log resets the feedback data, so script callbacks
        // and log calls leave what the previous action set in place.
        if (!(eventType.mType == Type.Bncb || eventType.mType == Type.Continue || eventType.mType == Type.Log))
        {
            // 为用户反馈功能初始化
            UserFeedBackUtil.getInstance().setFeedbackData((String) null);
        }
        switch (eventType.mType)
        {
            case None:
                // A None event only lifts the touch mask left by an earlier action.
                windowShower.removeMaskView();
                break;
            case ShowTpl:
            {
                // Expects [template id, Base64 template text, Base64 JSON data]; with fewer than
                // three parameters nothing is pushed.
                String[] strArrays = mainEventData.getActionParams();
                if (strArrays == null || strArrays.length < 3)
                    break;
                StatisticManager.putStartCode("0");
                // 新的页面加载需要创建一个新的window信息
                FlybirdWindowFrame frame = new FlybirdWindowFrame();
                String strTpl = new String(Base64.decode(strArrays[1]));
                JSONObject data = new JSONObject(new String(Base64
                        .decode(strArrays[2])));
                frame.setmTpId(strArrays[0]);
                frame.setmTplString(strTpl);
                frame.setmTemplateContentData(data);
                // Frame type 1 marks the frame as built from a template delivered in the action
                // rather than one fetched from the network.
                frame.setFrameType(1);
                try
                {
                    // A push that raises AppErrorException is only logged, so the new frame is
                    // dropped and the current page stays.
                    mWindowManager.getFrameStack().pushFrame(frame);
                }
                catch (AppErrorException e)
                {
                    LogUtils.printExceptionStackTrace(e);
                }
                break;
            }
            case Log:
            {
                LogEvent logEvent = new LogEvent();
                // Hands the whole parameter map to LogEvent under this business id; nothing
                // returns to the script.
                logEvent.submitLog(mBizId, mainEventData.getParamsMap());
                break;
            }
            case ReadSms:
            {
                String actionData = mainEventData.getActionData();
                if (actionData != null)
                {
                    // Only the first ReadSms action builds the bean; any later action data is
                    // ignored apart from restarting the reader.
                    if (mSmsBean == null)
                    {
                        mSmsBean = new MiniReadSmsBean(new JSONObject(actionData),mLastRequestTime);
                    }
                    MiniSmsReaderHandler.getInstance().startRead(mSmsBean);
                }
                break;
            }
            case Submit:
            {
                // Both objects start empty so a missing or unparsable action still produces a
                // well-formed message below.
                JSONObject param = new JSONObject();
                mLastRequestTime = System.currentTimeMillis();
                JSONObject actionParam = new JSONObject();
                try
                {
                    actionParam = new JSONObject(mainEventData
                            .getActionData());
                    // The old layout carries arguments in "param" beside "action", the newer one
                    // in "params"; when both keys exist "param" wins.
                    if (actionParam.has("param") || actionParam.has("params"))
                    {
                        // 兼容老模式，老模式中参数事param 外面的结构是action
                        // 新模式中参数是params,外面的结构是form
                        param = actionParam.optJSONObject(actionParam
                                .has("param") ? "param" : "params");
                    }

                    if (actionParam.has("action"))
                    {
                        JSONObject action = actionParam
                                .optJSONObject("action");
                        JSONObject joParams = null;
                        // Newer actions also nest "params" inside "action"; those are folded into
                        // param with JsonUtils.merge so the server sees a single argument object.
                        if (action.has("params"))
                        {
                            // 新模式
                            joParams = action.optJSONObject("params");
                            param = JsonUtils.merge(param, joParams);
                        }

                        // From here on actionParam is the inner action object, so l2rmode, loadtxt
                        // and the filter below are read from it, and it is what is sent. For
                        // {"param":{"a":1},"action":{"name":"/pay"}} the message carries {"a":1}
                        // and {"name":"/pay"}.
                        actionParam = actionParam.optJSONObject("action");

                        String secondPwdName = "";
                        // "pwd" is checked before "spwd", so only one password field is filled
                        // even if both are present.
                        if (param.has("pwd"))
                        {
                            secondPwdName = "pwd";
                        }
                        else if (param.has("spwd"))
                        {
                            secondPwdName = "spwd";
                        }

                        if (!TextUtils.isEmpty(secondPwdName))
                        {
                            /* 埋点：记录当期支付方式是否是密码支付 */
                            StatisticCache.putValue(mBizId,
                                    "KeyIsByPwd", true);

                            // The text typed into the password edit box replaces the template
                            // value; when nothing was typed the existing value is written back as
                            // a string. The edit box is then cleared so the same input is not
                            // resent by a later submit.
                            String pwd = EditTextManager.getText(mBizId);
                            if (!TextUtils.isEmpty(pwd))
                            {
                                param.put(secondPwdName,
                                        pwd);
                            }
                            else
                            {
                                param.put(secondPwdName,
                                        param.optString(secondPwdName));
                            }
                            EditTextUtil editTextUtil = EditTextManager
                                    .getEditTextUtil();
                            if (editTextUtil != null)
                            {
                                editTextUtil.clear(mBizId);
                            }
                        }
                    }

                }
                catch (JSONException e1)
                {
                    // A parse failure leaves an empty action object, but the request is still
                    // sent, carrying whatever param had been built before the failure.
                    actionParam = new JSONObject();
                }

                // 判断是否需要屏蔽这个请求
                if (ResultCodeInstance.getInstance().isBlocked(mBizId))
                {
                    if (!ResultCodeInstance.getInstance().isKeepBlocked(mBizId))
                    {
                        ResultCodeInstance.getInstance().setBlocked(mBizId, false);
                    }
                    break;
                }
                // Actions that did not come from a local view are checked for the settings route;
                // when filterLocalEvent handles it locally, no network request is made.
                if (!mainEventData.ismIsFromLocalEvent()
                        && filterLocalEvent(actionParam.toString()))
                {
                    break;
                }

                /**
                 * 更新动画模式
                 */
                if (actionParam.has("l2rmode"))
                {
                    // l2rmode selects the page animation mode for the next window transition.
                    windowShower
                            .setAnimMode(actionParam.optInt("l2rmode"));
                }
                String jsonAction = actionParam.toString();
                // Ajax submits and the settings-save action keep the page usable; every other
                // submit shows a loading view and a touch mask until the response arrives.
                if (!mainEventData.isAjax() && jsonAction != null
                        && !jsonAction.contains("{\"action\":{\"name\":\"/setting/save\"}}"))
                {
                    // Without a shower a non-ajax submit stops here, so no message is sent either.
                    if (windowShower == null)
                    {
                        break;
                    }
                    if (actionParam.has("loadtxt"))
                    {
                        String loadtxt = actionParam.optString("loadtxt");
                        // A present but empty loadtxt shows no loading text at all, yet the mask
                        // below is still added.
                        if (!TextUtils.isEmpty(loadtxt))
                        {
                            windowShower.showLoading(loadtxt);
                        }
                    }
                    else
                    {
                        windowShower.showLoading();
                    }
                    windowShower.addMaskView();
                }

                GlobalContext instance = GlobalContext.getInstance();
                // The submitting flag and the net error code, retry flag and last action in
                // ResultCodeInstance must be set before the message goes out, since the response
                // path can read them.
                instance.setSubmitting(true);
                String receiveTime = mainEventData.getNetErrorCode();
                ResultCodeInstance.getInstance().setNetErrorCode(receiveTime);
                ResultCodeInstance.getInstance().setRetryFlag(false);
                ResultCodeInstance.getInstance().setLastAction(actionParam);
                MspMessage message = new MspMessage();
                message.bizId = (mBizId);
                // The request message carries [param JSON, action JSON] with type 11 and what
                // 2003; toSubmitPay builds the same shape.
                message.obj = (new String[] { param.toString(),
                        actionParam.toString() });
                message.type = 11;
                message.what = 2003;
                MsgSubject.getInstance().distributeMessage(message);
                break;
            }
            case Auth:
            {
                // Expects [kind, template id, URL-encoded request data, optional loading tag,
                // optional notice]; kind "fp" selects fingerprint and "wear" the bracelet, any
                // other kind does nothing.
                String[] authParam = mainEventData.getActionParams();
                if (authParam == null || authParam.length <= 0)
                    break;
                try
                {
                    String jsonParam = mainEventData.getActionData();
                    JSONObject jsonObj = new JSONObject(jsonParam);
                    boolean isNativeValidate = false;
                    // isNewMode is cleared on every Auth so a value from an earlier check never
                    // leaks into this one's dialog handling.
                    isNewMode = false;
                    if (jsonObj.has("param"))
                    {
                        JSONObject json = jsonObj.optJSONObject("param");
                        if (json.has("nativeValidate"))
                        {
                            isNativeValidate = json
                                    .optBoolean("nativeValidate");
                        }
                        if (json.has("newMode"))
                        {
                            isNewMode = json.optBoolean("newMode");
                        }
                    }
                    if (TextUtils.equals(authParam[0], "fp"))
                    {
                        // With fewer than three parameters this index throws, and the catch at the
                        // end of the case logs it, so no check starts.
                        String fpData = URLDecoder.decode(
                                authParam[2], "UTF-8");
                        String fpRequest = HardwarePayUtil.getInstance().buildRequestData(
                                1, 3, fpData);
                        int fpprotocolType = 0;
                        // The protocol version comes from the frame's template data first and from
                        // the action JSON second, defaulting to 0; a null frame throws here and is
                        // caught below.
                        JSONObject content = currentFrame
                                .getmTemplateContentData();
                        /* 从模板中或者客户端解析指纹协议版本 */
                        if (content != null && content.has("fpProtocolType"))
                        {
                            fpprotocolType = content
                                    .optInt("fpProtocolType");
                        }
                        else
                        {
                            if (jsonObj.has("fpProtocolType"))
                            {
                                fpprotocolType = jsonObj
                                        .optInt("fpProtocolType");
                            }
                        }
                        boolean isFpProtocolType;
                        // Only version 1 selects the newer fingerprint protocol; 0, 2 or any other
                        // value uses the older one.
                        if (fpprotocolType != 1)
                        {
                            isFpProtocolType = false;
                        }
                        else
                        {
                            isFpProtocolType = true;
                        }

                        // Only the older protocol with native validation consults the locally
                        // stored fingerprint setting; when that is off the script gets status 0004
                        // at once instead of starting the sensor.
                        if (checkLocalFingerprintStatus(
                                currentFrame.getUserId(),
                                isFpProtocolType, isNativeValidate))
                        {
                            JSONObject param;
                            if (jsonObj.has("param"))
                            {
                                param = jsonObj
                                        .optJSONObject("param");
                            }
                            else
                            {
                                param = new JSONObject();
                            }
                            handleFPAuthResponseReceiver(authParam,
                                    mContext, fpRequest, param,
                                    isNativeValidate, isFpProtocolType);
                        }
                        else
                        {
                            // 回调
                            executeEvent("fp", Type.Bncb, STATUS0004);
                        }
                    }
                    else if (TextUtils.equals(authParam[0], "wear"))
                    {
                        if (authParam != null && authParam.length > 0)
                        {
                            JSONObject bl01 = new JSONObject();
                            // Bracelet request body: type 3, version 2 and the URL-decoded request
                            // data from the third parameter.
                            bl01.put("type", 3);
                            bl01.put("version", 2);
                            bl01.put("data", URLDecoder.decode(
                                    authParam[2], "UTF-8"));
                            BraceletPayHelper blHelper = BraceletPayHelper
                                    .getInstance();
                            PhonecashierMspEngine.getInstance()
                                    .getUserId();
                            int fpPayResult1 = blHelper.checkStatus(
                                    this.mContext,
                                    2);
                            // checkStatus returning 123 means the bracelet link is unavailable
                            // because the radio is off; the script then receives status 0005 with
                            // a localized tip instead of a started check.
                            if (fpPayResult1 == 123)
                            {
                                // 蓝牙未打开
                                String blErrorMsg = this.mContext
                                        .getString(ResUtils.getStringId("alipay_msp_bl_bt_shutdown"));
                                executeEvent("bl", Type.Bncb, statusWithTip("0005", blErrorMsg));
                            }
                            else
                            {
                                JSONObject param;
                                if (jsonObj.has("param"))
                                {
                                    param = jsonObj
                                            .optJSONObject("param");
                                }
                                else
                                {
                                    param = new JSONObject();
                                }
                                handleBLAuthResponseReceiver(authParam,
                                        bl01, isNativeValidate, param);
                            }
                        }

                    }
                }
                catch (Exception e)
                {
                    // Any failure in decoding, parsing or indexing ends the Auth case here after
                    // logging; the script receives no callback.
                    LogUtils.printExceptionStackTrace(e);
                }

                break;
            }
            case Bncb:
            {
                // Builds the argument list for the script callback, either from the event's own
                // parameters or from the action data.
                StringBuilder sb = new StringBuilder();
                if (eventType.getParams() != null)
                {
                    int count = eventType.getParams().length;
                    int i = 0;
                    // Each parameter is wrapped in single quotes without escaping and joined by
                    // commas, so ["a","b"] becomes 'a','b'.
                    for (String param2 : eventType.getParams())
                    {
                        sb.append("'");
                        sb.append(param2);
                        sb.append("'");
                        if (i < count - 1)
                        {
                            sb.append(",");
                        }
                        i++;
                    }
                    LogUtils.record(4, "phonecashiermsp#braletro",
                            "BraletroEventHandler.handleEvent", "type[" + eventType + "] type.getParams():" + sb);
                }
                else
                {
                    String action = mainEventData.getActionData();
                    if (!TextUtils.isEmpty(action))
                    {
                        // A JSON object in the action data is passed through whole, which is how
                        // executeEvent delivers status bodies such as {"status":"0002"}.
                        if (isJsonObjectString(action))
                        {
                            sb.append(action);
                            LogUtils.record(4, "phonecashiermsp#braletro",
                                    "BraletroEventHandler.handleEvent.isJson", action);
                        }
                        else if (action.contains("(") && action.contains(")"))
                        {
                            // Otherwise the text between the first "(" and the first ")" is used,
                            // so cb('x=1') yields 'x=1'.
                            action = action
                                    .substring(action.indexOf("(") + 1,
                                            action.indexOf(")"));
                            sb.append(action);
                            LogUtils.record(4, "phonecashiermsp#braletro",
                                    "BraletroEventHandler.handleEvent.notJson", action);
                        }
                    }
                }
                // 回调
                if (TextUtils.isEmpty(sb.toString()))
                {
                    break;
                }
                else
                {
                    // Local view pages have no script runtime, so their adapter receives the
                    // arguments directly; template pages get them through FlybirdRuntime.
                    if (windowShower instanceof FlybirdLocalViewActivityAdapter)
                    {
                        windowShower.onBncbBack(sb.toString());
                    }
                    else
                    {
                        FlybirdRuntime.getInstance().executeCallback(sb.toString());
                    }
                }
                break;
            }
            case ReLoad:
            {
                // The mask goes up before the data is parsed, and nothing in this case lifts it.
                windowShower.addMaskView();
                String action = mainEventData.getActionData();
                LogUtils.record(4, "phonecashiermsp#braletro",
                        "BraletroEventHandler.handleEvent", "reload:" + action);
                JSONObject params = new JSONObject(action);
                if (params.has("param"))
                {
                    JSONObject json = params.optJSONObject("param");

                    // Flattens the param object into quoted 'key=value' pairs, escaping both
                    // sides; {"a":"1","b":"x'y"} gives 'a=1','b=x\'y', in the object's key order.
                    Iterator<String> keys = json.keys();
                    if (keys == null)
                    {
                        LogUtils.record(4, "phonecashiermsp#braletro",
                                "BraletroEventHandler.handleEvent", "reload: keys == null");
                        break;
                    }
                    StringBuilder sb2 = new StringBuilder();
                    while (keys.hasNext())
                    {
                        String key = keys.next();
                        String value = json.optString(key);
                        sb2.append("'");
                        sb2.append(escapeScriptString(key));
                        sb2.append("=");
                        sb2.append(escapeScriptString(value));
                        sb2.append("'");
                        if (keys.hasNext())
                        {
                            sb2.append(",");
                        }
                    }
                    String result = sb2.toString();
                    // An empty param object gives an empty string and no callback, leaving the
                    // mask in place.
                    if (TextUtils.isEmpty(result))
                    {
                        break;
                    }
                    if (windowShower instanceof FlybirdLocalViewActivityAdapter)
                    {
                        windowShower.onBncbBack(result);
                    }
                    else
                    {
                        FlybirdRuntime.getInstance().executeCallback(sb2.toString());
                    }
                }
                break;
            }
            case Scan:
            {
                LogUtils.record(1, "phonecashiermsp#braletro",
                        "BraletroEventHandler.handleEvent", "start scan fp or bl");

                // 获取参数
                String[] typeParams = mainEventData.getActionParams();
                // Expects [kind, action type, data, response message, optional token, optional
                // scan type, optional tips]; fewer than four parameters starts nothing.
                if (typeParams == null || typeParams.length < 4)
                    break;
                // 参数为fp：指纹
                if (TextUtils.equals(typeParams[0], "fp"))
                {
                    JSONObject data = new JSONObject();
                    data.put("bizId", mBizId);
                    // Type 602 asks the hardware layer to start a fingerprint scan; the optional
                    // fields are added only when the array is long enough, and tipsMsg only
                    // together with scanType.
                    data.put("type", 602);
                    data.put("actionType", typeParams[1]);
                    data.put("data", typeParams[2]);
                    data.put("responseMsg", typeParams[3]);
                    if (typeParams.length > 4)
                        data.put("token", typeParams[4]);
                    if (typeParams.length > 5)
                    {
                        data.put("scanType", typeParams[5]);
                        if (typeParams.length > 6)
                            data.put("tipsMsg", typeParams[6]);
                    }
                    HardwarePayUtil.getInstance().startScan(
                            windowShower.getShowerActivity(),
                            1, data.toString(), windowShower);
                }
                // 参数为wear：手环
                else if (TextUtils.equals(typeParams[0], "wear"))
                {
                    Intent intent = new Intent();
                    // The bracelet screen is started by class name; the extras repeat the first
                    // four parameters under the names that screen reads.
                    intent.setClassName(
                            mContext,
                            "com.alipay.android.app.hardwarepay.bracelet.activity.HardwareHandleActivity");

                    // type action reqMsg submitMsgName
                    String params2[] = mainEventData.getActionParams();
                    if (params2 != null && params2.length > 3)
                    {
                        intent.putExtra("protocol", "new");
                        intent.putExtra("type", params2[0]);
                        intent.putExtra("action", params2[1]);
                        intent.putExtra("reqMsg", params2[2]);
                        intent.putExtra("submitMsgName", params2[3]);
                        intent.putExtra("bizId", mBizId);
                    }

                    windowShower.dismissLoading();// 隐藏loading
                    Activity activity = windowShower.getShowerActivity();
                    // Request code 3000 routes the bracelet result back to the shower activity's
                    // onActivityResult.
                    activity.startActivityForResult(intent, 3000);
                }
                break;
            }
            // 点击事件
            case Operation:
            {
                String[] oParams = mainEventData.getActionParams();
                if (oParams == null)
                    break;
                JSONObject event;
                // 参数为fp：指纹
                if (TextUtils.equals(oParams[0], "fp"))
                {
                    if (TextUtils.equals(oParams[1].trim(), "true"))
                    {
                        event = new JSONObject();
                        event.put("bizId", mBizId);
                        event.put("type", 603);
                        HardwarePayUtil.getInstance().execute(
                                windowShower.getShowerActivity(),
                                1,
                                new Object[] { event.toString() });
                    }
                    else
                    {
                        event = new JSONObject();
                        event.put("bizId", mBizId);
                        event.put("type", 604);
                        try
                        {
                            event.put("data",
                                        URLDecoder.decode(oParams[2], "utf-8"));
                        }
                        catch (Exception e)
                        {
                            // 没有数据 不影响后面的流程
                        }
                        HardwarePayUtil.getInstance().execute(
                                windowShower.getShowerActivity(),
                                1, new Object[] { event.toString() });
                    }

                }
                else if (TextUtils.equals(oParams[0], "wear"))
                {
                    event = new JSONObject();
                    event.put("type", 503);

                    // Bracelet outcomes map to a 503 result: "true" gives 100; "false" first sends
                    // a close command of type 4 and then 100; "query" gives 100, 200 or -1 for a
                    // third parameter of "true", "false" or anything else. Any other outcome sends
                    // the event with no result field.
                    if (TextUtils.equals(oParams[1].trim(), "true"))
                    {
                        event.put("result", 100);
                    }
                    else if (TextUtils.equals(oParams[1].trim(), "false"))
                    {
                        JSONObject closeData = new JSONObject();
                        closeData.put("type", 4);
                        try
                        {
                            closeData.put("data", URLDecoder.decode(oParams[2], "utf-8"));
                        }
                        catch (Exception e)
                        {
                            // 没有数据 不影响后面的流程
                        }
                        HardwarePayUtil.getInstance().sendCommand(this.mContext, 2, closeData);
                        event.put("result", 100);
                    }
                    else if (TextUtils.equals(oParams[1].trim(), PayOptEnum.query.name()))
                    {
                        if (TextUtils.equals(oParams[2].trim(), "true"))
                        {
                            event.put("result", 100);
                        }
                        else if (TextUtils.equals(oParams[2].trim(), "false"))
                        {
                            event.put("result", 200);
                        }
                        else
                        {
                            event.put("result", -1);
                        }
                    }
                    HardwarePayUtil.getInstance().sendCommand(this.mContext,
                            2, event);
                }
                break;
            }
            case Swload:
            {
                String[] swParams = mainEventData.getActionParams();
                // Swload only updates a validation dialog that exists; entries look like "time=5",
                // "loadtxt=text", "status=success" or "status=loading".
                if (dialog == null || swParams == null || swParams.length <= 0)
                    break;
                int swTime = -1;
                for (int i = 0; i < swParams.length; i++)
                {
                    if (swParams[i] != null)
                    {
                        String swParam = swParams[i].trim();
                        if (swParam.startsWith("time="))
                        {
                            try
                            {
                                // A non-numeric time leaves swTime unchanged, so "time=abc"
                                // neither sets a timeout nor releases the dialog.
                                swTime = Integer.parseInt(swParam.substring(swParam.indexOf("=") + 1));
                            }
                            catch (NumberFormatException e)
                            {
                            }
                            if (swTime >= 0 && dialog != null)
                            {
                                dialog.setTimeout(swTime);
                            }
                        }
                        else if (swParam.startsWith("loadtxt="))
                        {
                            String swTxt = swParam.substring(swParam.indexOf("=") + 1);
                            if (swTxt != null && dialog != null)
                            {
                                dialog.showMessage(swTxt, 0, Color.BLACK);
                            }
                        }
                        else if (TextUtils.equals(swParam, "status=success"))
                        {
                            if (dialog != null)
                            {
                                dialog.showSuccess();
                            }
                        }
                        else if (TextUtils.equals(swParam, "status=loading"))
                        {
                            if (dialog != null)
                            {
                                dialog.showProgress();
                            }
                        }
                    }
                }
                // Any valid time drops this handler's reference after the timeout is set, so later
                // Swload events are ignored. For ["time=3","status=success"] the dialog gets a 3
                // timeout, shows success and is then released.
                if (swTime >= 0)
                {
                    dialog = null;
                }
                break;
            }
            case Bnvb:
            {
                // The mask goes up before the payload is checked, so an action without "param"
                // leaves the page masked and sends nothing.
                windowShower.addMaskView();
                // 回调
                String parmas = mainEventData.getActionData();
                JSONObject param2 = new JSONObject(parmas);
                if (param2.has("param"))
                {
                    // The param string is posted as a type 16, what 2005 message for this business
                    // id.
                    MspMessage retPayResult = new MspMessage();
                    retPayResult.bizId = (mBizId);
                    retPayResult.type = 16;
                    retPayResult.what = 2005;
                    retPayResult.obj = (param2.optString("param"));
                    MsgSubject.getInstance().distributeMessage(retPayResult);
                }
                break;
            }
            case Back:
            {
                FlybirdFrameStack frameStack = mWindowManager
                        .getFrameStack();
                if (frameStack == null)
                {
                    break;
                }
                try
                {
                    FlybirdIFormShower currentIFormShower = mWindowManager
                            .getCurrentIFormShower();
                    // The mask blocks touches while the frame pops; when popTopWindowFrame reports
                    // the stack is done the whole window exits.
                    currentIFormShower.addMaskView();
                    boolean isFinish;
                    isFinish = frameStack
                            .popTopWindowFrame();
                    if (isFinish)
                    {
                        mWindowManager.exit(null);
                    }
                    // Clearing the password box prevents text typed on the popped page from being
                    // submitted from the page now shown.
                    EditTextUtil editTextUtil = EditTextManager
                            .getEditTextUtil();
                    if (editTextUtil != null)
                    {
                        editTextUtil.clear(mBizId);
                    }

                }
                catch (Exception e)
                {
                    // Failures here are only recorded as statistics, so a failed back press leaves
                    // the UI as it was.
                    StatisticManager.recordException("ex", e.getClass()
                            .getName(), e);
                }
                break;
            }
            case Exit:
            {
                int fieldEndCode = mainEventData
                        .getmLogFieldEndCode();
                // A zero end code means the action gave none, and the previously recorded field
                // end code is kept.
                if (fieldEndCode != 0)
                {
                    StatisticManager.putFieldEndCode(fieldEndCode);
                }
                if (currentFrame != null)
                {
                    // The fingerprint statistics read the business cache, so they must run before
                    // clearCache below wipes it.
                    putFpOpenField(currentFrame);
                    putFpPayField(currentFrame);
                }
                mWindowManager.exit(null);
                StatisticCache.clearCache(mBizId);
                break;
            }
            case Share:
            {
                String[] typeParams2 = mainEventData.getActionParams();
                // 至少3个参数
                if (typeParams2 == null || typeParams2.length < 3)
                    break;
                final JSONObject d = new JSONObject();

                String url = typeParams2[1];
                if (!TextUtils.isEmpty(url))
                {
                    d.put("url", url);
                }
                d.put("content", typeParams2[2]);

                if (typeParams2.length >= 4)
                {
                    String title = typeParams2[3];
                    if (!TextUtils.isEmpty(title))
                    {
                        d.put("title", title);
                    }
                }
                // handleEvent can run on a pool thread via processEvent, so the share is moved
                // onto the activity's UI thread.
                windowShower.getShowerActivity().runOnUiThread(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ShareEvent shareEvent = new ShareEvent();
                                shareEvent.submitShare(mBizId, d, windowShower);
                            }
                        });
                break;
            }
            case SetResult:
            {
                String[] params2 = mainEventData.getActionParams();
                // The three parameters are only required, not read; this case only adjusts the
                // trade's pay result end code.
                if (params2 != null && params2.length >= 3)
                {
                    // When force-success is on and a frame exists, the end code becomes "9000"
                    // outright and the rewrite below is skipped.
                    if (currentFrame != null
                            && Result.isForceSuccess())
                    {
                        PayResult payResult = TradeManager.getInstance().getTrade(mBizId).getPayResult();
                        if (payResult != null)
                        {
                            payResult.setEndCode("9000");
                        }
                        break;
                    }
                    String resultStatusStr = null;
                    PayResult payResult = null;
                    Trade trade = TradeManager.getInstance().getTrade(mBizId);
                    if (trade != null)
                    {
                        payResult = trade.getPayResult();
                        if (payResult != null)
                        {
                            resultStatusStr = payResult.getEndCode();
                        }
                    }
                    // Reached with force-success on only when there is no frame; then every "8000"
                    // inside the end code is rewritten, so "8000" becomes "9000".
                    if (resultStatusStr != null && Result.isForceSuccess() && payResult != null)
                    {
                        if (resultStatusStr.contains("8000"))
                        {
                            payResult.setEndCode(resultStatusStr.replaceAll("8000", "9000"));
                        }
                    }
                }
                break;
            }
            case Feedback:
            {
                Map<String, String> paramsMap = mainEventData.getParamsMap();
                // The promotion entry is JSON whose spaceCode, objectId and behavior are passed on
                // as the user feedback for that ad.
                String statInfo = paramsMap.get("promotion");
                LogUtils.record(1, "phonecashiermsp",
                        "BraletroEventHandler.handleEvent", "Feedback::" + statInfo);
                if (!TextUtils.isEmpty(statInfo))
                {
                    JSONObject info = new JSONObject(statInfo);
                    String spacecode = info.getString("spaceCode");
                    String adId = info.getString("objectId");
                    String behavior = info.getString("behavior");
                    LogUtils.record(1, "phonecashiermsp",
                            "BraletroEventHandler.handleEvent", "Feedback::spacecode " + spacecode
                                    + " adid: " + adId + " behavior:" + behavior);
                    PhonecashierMspEngine.getInstance().userFeedback(spacecode, adId,
                            behavior);
                }
                String walletInfo = paramsMap.get("wallet");
                if (!TextUtils.isEmpty(walletInfo))
                {
                    try
                    {
                        JSONObject info = new JSONObject(walletInfo);
                        // Every wallet field missing from the JSON becomes an empty string, and a
                        // malformed entry is only logged, so the promotion feedback above has
                        // already been sent.
                        String type = (info.has("type") ? info
                                .optString("type") : "");
                        String seedId = (info.has("seedId") ? info
                                .optString("seedId") : "");
                        String ucId = (info.has("ucId") ? info
                                .optString("ucId") : "");
                        String bizType = (info.has("bizType") ? info
                                .optString("bizType") : "");
                        String logLevel = (info.has("logLevel") ? info
                                .optString("logLevel") : "");
                        String actionId = (info.has("actionId") ? info
                                .optString("actionId") : "");
                        String spmId = (info.has("spmId") ? info
                                .optString("spmId") : "");
                        String param1 = (info.has("param1") ? info
                                .optString("param1") : "");
                        String param2 = (info.has("param2") ? info
                                .optString("param2") : "");
                        String param3 = (info.has("param3") ? info
                                .optString("param3") : "");
                        String param4 = (info.has("param4") ? info
                                .optString("param4") : "");
                        PhonecashierMspEngine.getInstance().walletBehaviorLog(type,
                                    seedId, ucId, bizType, logLevel, actionId, spmId,
                                    param1, param2, param3, param4);
                    }
                    catch (Exception e)
                    {
                        LogUtils.printExceptionStackTrace(e);
                    }
                }
                break;
            }
            case ScanFace:
                // The raw action data is handed over as it is, and the result comes back through
                // the event listener, not through this switch.
                PhonecashierMspEngine.getInstance().faceAuth(mainEventData.getActionData(), mFBEventListener);
                break;
            case VerifyId:
            {
                String[] typeParams3 = mainEventData.getActionParams();
                // The first parameter is passed as det and the second as the return string; either
                // one missing stays "".
                String det = "";
                String returnStr = "";
                if (typeParams3 != null && typeParams3.length > 0)
                {
                    det = typeParams3[0];
                    if (typeParams3.length >= 2)
                    {
                        returnStr = typeParams3[1];
                    }
                }
                String actionData = mainEventData.getActionData();
                PhonecashierMspEngine.getInstance().verifyId(det, returnStr, actionData, mFBEventListener);
                break;
            }
            case WapPay:
                // The WAP payment runs on a new thread, so this case returns before the payment
                // work starts.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        WapPayEvent wapPayEvent = new WapPayEvent();
                        wapPayEvent.submitWapPay(mBizId, mainEventData,
                                windowShower);
                    }
                }).start();
                break;
            case OpenWeb:
                // Opening the web page also runs on its own thread and reports through the shower
                // it was given.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        OpenWebEvent openWebEvent = new OpenWebEvent();
                        openWebEvent.submitOpenWeb(mainEventData, windowShower);
                    }
                }).start();
                break;
            case Redo:
            {
                MspMessage clearMessage = new MspMessage();
                String[] params = eventType.getParams();
                // An optional JSON first parameter may carry loadtxt; without any parameter only
                // the loading view is shown and no mask is added.
                if (params != null && params.length > 0)
                {

                    JSONObject json4 = new JSONObject(params[0]);
                    if (json4.has("loadtxt"))
                    {
                        String loadtxt = json4.optString("loadtxt");
                        if (!TextUtils.isEmpty(loadtxt))
                        {
                            windowShower.showLoading(loadtxt);
                        }
                    }
                    else
                    {
                        windowShower.showLoading();
                    }
                    windowShower.addMaskView();
                }
                else
                {
                    windowShower.showLoading();
                }
                // The type 11, what 1002 message for this business id asks the flow to redo the
                // request; the script is then told the page is loading again.
                clearMessage.type = 11;
                clearMessage.what = 1002;
                clearMessage.bizId = mBizId;
                MsgSubject.getInstance().distributeMessage(clearMessage);
                showPrePageLoading();
                break;
            }
            case Login:
                // Login checking runs in the background and reports nothing to the script.
                checkLoginStatus();
                break;
            case CashierMain:
            {
                if (windowShower != null)
                {
                    // An empty loading text is shown while the order info of this trade is resent,
                    // restarting the cashier flow.
                    windowShower.showLoading("");
                }
                Trade trade = TradeManager.getInstance().getTrade(mBizId);
                MspMessage cashierMessage = new MspMessage(mBizId, trade.getOrderInfo());
                MsgSubject.getInstance().distributeMessage(cashierMessage);
                break;
            }
            case ReadPhoneNum:
                try
                {
                    TelephonyManager tm = (TelephonyManager) mContext
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    String data3 = tm.getLine1Number();
                    // Drops the country prefix, so "+86" followed by eleven digits leaves the
                    // eleven digits, which are escaped and returned to the script as
                    // 'phonenum=...'.
                    if (data3.startsWith("+86"))
                    {
                        data3 = data3.substring(3);
                    }
                    StringBuilder mStrBuilder = new StringBuilder();
                    mStrBuilder.append("'phonenum=");
                    mStrBuilder.append(escapeScriptString(data3));
                    mStrBuilder.append("'");
                    FlybirdRuntime.getInstance().executeCallback(mStrBuilder.toString());
                }
                catch (Exception e)
                {
                    // 读取不到 没关系
                }
                break;
            case ReturnData:
            {
                // Reads resultStatus, memo, result, extendInfo and doNotExit from the action's
                // parameters.
                Map<String, Object> returti = FlybirdWindowFrame.getCallResult(mainEventData
                        .getParams());
                PayResult payResult = TradeManager.getInstance().getTrade(mBizId).getPayResult();
                if (payResult == null)
                {
                    LogUtils.record(1, "phonecashiermsp",
                            "BraletroEventHandler.handleEvent", "ReturnData::payResult == null");
                    break;
                }
                String resultStatus = (String) returti
                        .get("resultStatus");
                // A locked pay result keeps its values; only an unlocked one takes the status,
                // memo and result sent by the page.
                if (!payResult.isLocked() && !TextUtils.isEmpty(resultStatus))
                {
                    payResult.setEndCode(resultStatus);
                }
                // Status "10000" marks an in-flow card binding as successful under the shared
                // cache id -1 rather than this business id.
                if (TextUtils.equals(resultStatus, "10000"))
                {
                    StatisticCache.putValue(
                            -1,
                            "InsideBindCardSuccess",
                            true);
                }

                String memo = (String) returti.get("memo");
                if (!payResult.isLocked() && !TextUtils.isEmpty(memo))
                {
                    payResult.setMemo(memo);
                }
                String result3 = (String) returti.get("result");
                if (!payResult.isLocked() && !TextUtils.isEmpty(result3))
                {
                    payResult.setResult(result3);
                }
                // 设置一个额外的扩展字段，用于返回支付返回数据
                JSONObject extendInfo = (JSONObject) returti.get("extendInfo");
                // extendInfo is copied only when it has at least one key, so an empty object never
                // replaces an earlier one.
                if (extendInfo != null && extendInfo.keys() != null
                        && extendInfo.keys().hasNext())
                {
                    payResult.setExtendInfo(extendInfo);
                }
                boolean doNotExit = (Boolean) returti
                        .get("doNotExit");
                // Unless doNotExit is true the window closes once the pay result is filled in.
                if (!doNotExit)
                {
                    mWindowManager.exit(null);
                }
                break;
            }
            case OpenUrl: // 直接打开一个url
            {
                // Expects [uri, optional finish flag]; an empty uri is only recorded as a
                // statistic.
                String[] jParams = eventType.getParams();
                if (jParams != null && jParams.length > 0)
                {
                    String uriString = jParams[0];
                    if (TextUtils.isEmpty(uriString))
                    {
                        StatisticManager.recordEvent("ex", "OpenUrlEmptyEx",
                            "toOpenUri:" + uriString);
                    }
                    else if (uriString.startsWith("afwealth:"))
                    {
                        LogUtils.record(4, "",
                                "BraletroEventHandler::hanleEvent", "OpenUrl by AFWEALTH_SCHEME:" + uriString);
                        Intent startAFWealthAppIntent = new Intent();
                        // URIs with this prefix go out as a local broadcast that carries the URI,
                        // instead of starting an activity.
                        startAFWealthAppIntent
                                .setAction("com.antfortune.wealth.ALIPAY_OPEN_URL");
                        startAFWealthAppIntent.putExtra("alipay_sdk_scheme", uriString);
                        LocalBroadcastManager.getInstance(mContext)
                                .sendBroadcast(startAFWealthAppIntent);
                    }
                    else if (uriString.startsWith("alipays:")
                            && !DeviceInfo.isWalletInstalled(mContext))
                    {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri
                                .parse("https://ds.alipay.com/help/guide.htm?page=forgotpwd"));
                        windowShower.openActivity(intent, null);
                    }
                    else
                    {
                        // Everything else is opened as a browsable ACTION_VIEW intent through the
                        // shower.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(uriString.toString()));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        windowShower.openActivity(intent, null);
                    }
                }
                // 参数为1或3：退出
                if (jParams != null && jParams.length > 1)
                {
                    // Finish flags "1" and "3" both close the window after the URI has been
                    // opened; any other value keeps it open.
                    String finished = jParams[1];
                    if (finished != null)
                    {
                        if (finished.equals("1"))
                        {
                            mWindowManager.exit(null);
                        }
                        else if (finished.equals("3"))
                        {
                            mWindowManager.exit(null);
                        }
                    }
                }
                break;
            }
            case Alert:
            {
                // The dialog is created on the activity's UI thread because this handler can run
                // on a pool thread.
                final Activity activity = windowShower.getShowerActivity();
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showBraletroDialog(activity, mainEventData);
                    }
                });
                break;
            }
            case Alipay:
                try
                {
                    Trade trade = TradeManager.getInstance().getTrade(mBizId);
                    JSONObject alipayJsonObj = new JSONObject(
                            mainEventData.getActionData());
                    JSONObject alipayActionObj = alipayJsonObj
                            .optJSONObject("action");
                    // Without action.params nothing happens, not even a loading view.
                    if (alipayActionObj.has("params"))
                    {
                        JSONObject alipayParamsObj = alipayActionObj
                                .optJSONObject("params");
                        String key;
                        String value;
                        Iterator<?> iterator = alipayParamsObj.keys();
                        String oriOrderInfo = trade.getOrderInfo();
                        StringBuilder newOrderInfoB = new StringBuilder();
                        newOrderInfoB.append(oriOrderInfo);
                        while (iterator.hasNext())
                        {
                            key = (String) iterator.next();
                            value = alipayParamsObj.getString(key);
                            // Each parameter is appended to the order info in the order info's own
                            // style: with quoted values a="1" plus {"b":"2"} becomes a="1"&b="2",
                            // otherwise a=1 becomes a=1&b=2.
                            if (oriOrderInfo.contains("=\""))
                            {
                                newOrderInfoB.append("&").append(key)
                                        .append("=\"")
                                        .append(value).append("\"");
                            }
                            else
                            {
                                newOrderInfoB.append("&").append(key)
                                        .append("=")
                                        .append(value);
                            }
                        }

                        // outTradeNo is the hash of the original order info and the session key is
                        // the hash of the extended one; the session is saved under the trade type
                        // so the callback can be matched later.
                        String outTradeNo = "" + oriOrderInfo.hashCode();
                        String sessionKey = "" + newOrderInfoB.toString()
                                .hashCode();
                        CertPayManager.getInstance(mContext).saveSession("" + trade.getTradeType(),
                                sessionKey);
                        String ordersuffix = newOrderInfoB.toString();
                        try
                        {
                            windowShower
                                    .showLoading(mContext
                                            .getString(ResUtils
                                                    .getStringId("mini_loading_certpay")));
                        }
                        catch (Exception e)
                        {
                            LogUtils.printExceptionStackTrace(e);
                        }

                        StringBuilder oriBuffer = new StringBuilder();
                        // The launch URI carries the URL-encoded order suffix, the session key, an
                        // optional callback URL, this process id and the shower's package name.
                        oriBuffer
                                .append("alipays://platformapi/startApp?appId=20000125&orderSuffix=");
                        oriBuffer
                                .append(URLEncoder.encode(ordersuffix, "utf8"));
                        oriBuffer.append("&certPaySession=").append(sessionKey);
                        String callBackUrl = CertPayManager
                                .getInstance(mContext).getCallbackUrl(outTradeNo);
                        if (callBackUrl != null)
                        {
                            oriBuffer.append("&certPayCallBackUrl=").append(
                                    URLEncoder.encode(callBackUrl, "utf8"));
                        }

                        oriBuffer.append("&certPaypid=")
                                .append(Process.myPid());
                        oriBuffer.append("&packageName=").append(windowShower.getShowerActivity().getPackageName());

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(oriBuffer.toString()));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        windowShower.openActivity(intent, null);
                    }
                }
                catch (Exception e)
                {
                    LogUtils.printExceptionStackTrace(e);
                }
                break;
        }
        return true;
    }

    /**
     * Buttons are added in the order cancel, ok, other, each only when its text is non-empty; only
     * ok carries the 'ok=1' callback, and cancel is flagged as the cancel button.
     */
    final void showBraletroDialog(Activity activity, BraletroActionType actionType)
    {
        LogUtils.record(1, "",
                "BraletroEventHandler::showDialog", "start");
        Map<String, String> paramsMap = actionType.getParamsMap();
        String title = paramsMap.get("title");
        String message = paramsMap.get("message");
        String cancelText = paramsMap.get("cancelButton");
        String okText = paramsMap.get("okButton");
        String otherText = paramsMap.get("otherButton");
        List<FlybirdDialogEventDesc> descs = new ArrayList<FlybirdDialogEventDesc>();
        if (!TextUtils.isEmpty(cancelText))
        {
            FlybirdDialogEventDesc desc = FlybirdDialogEventDesc.build(cancelText, null);
            desc.mIsCancel = true;
            descs.add(desc);
        }
        if (!TextUtils.isEmpty(okText))
        {
            FlybirdDialogEventDesc desc = FlybirdDialogEventDesc.build(okText, "'ok=1'");
            descs.add(desc);
        }
        if (!TextUtils.isEmpty(otherText))
        {
            FlybirdDialogEventDesc desc = FlybirdDialogEventDesc.build(otherText, null);
            descs.add(desc);
        }
        FlybirdDialog.showDialog(activity, title, message, descs);
    }

    /**
     * Runs the environment check and passes its result to readyAfterCipher on a new thread; every
     * Throwable is swallowed, so failures are silent.
     */
    private void checkLoginStatus()
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    PhonecashierMspEngine.getInstance().readyAfterCipher(
                            PhonecashierMspEngine.getInstance().checkEnvironment());
                }
                catch (Throwable e)
                {
                }
            }
        });
        thread.start();
    }

    /**
     * Returns true only for actions containing the settings route, after dismissing the loading
     * view and opening the local view container. If that throws, the exception is recorded and
     * false is returned, so the request goes to the network as usual.
     */
    private boolean filterLocalEvent(String param)
    {
        if (param != null && param.contains("/forward/setting"))
        {
            try
            {
                FlybirdIFormShower currentIFormShower = mWindowManager
                        .getCurrentIFormShower();
                currentIFormShower.dismissLoading();
                mWindowManager.createLocalViewContainer();
                return true;
            }
            catch (Exception e)
            {
                LogUtils.printExceptionStackTrace(e);
                StatisticManager.recordException("ex",
                        "filterLocalEvent", e);
            }
        }
        return false;
    }

    /**
     * Delivers a read SMS to the script as 'data=<escaped text>'; it always uses executeCallback,
     * even when the shower is a local view adapter.
     */
    public void onReadSuccess(String sms)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("'data=");
        sb.append(escapeScriptString(sms));
        sb.append("'");
        FlybirdRuntime.getInstance().executeCallback(sb.toString());
        LogUtils.record(4, "phonecashiermsp#braletro", "BraletroEventHandler.onReadSuccess", sms);
    }

    /**
     * Returns true, meaning "go ahead", except for the older protocol with native validation,
     * where the stored fingerprint setting for the user decides.
     */
    private boolean checkLocalFingerprintStatus(String userID,
            boolean newFpProtocolType, boolean fpNative)
    {
        boolean isOpenFingerPrint = true;
        if (!newFpProtocolType && fpNative)
        {
            isOpenFingerPrint = LocalDataUtils
                    .isFingerprintOpened(userID);
        }
        return isOpenFingerPrint;
    }

    /**
     * Per-instance bracelet receiver registered on LocalBroadcastManager, unlike the static
     * fingerprint pair.
     */
    BroadcastReceiver blReceiver;

    /**
     * Sets up one fingerprint check: statistics first, then both receivers, an optional loading
     * view, and finally the hardware request. The receivers are registered before execute so a
     * reply that comes back at once is not missed.
     */
    private void handleFPAuthResponseReceiver(String[] actionParams,
            Context context, String fpData, final JSONObject param,
            final boolean fpNative, final boolean newFpProtocolType)
    {
        // 指纹统计项
        StatisticCache.putValue(mBizId,
                "KeyIsFpPay", true);
        StatisticManager.recordEvent("fp", "FpPayStart",
                DateUtil.getCurrentTime());

        // The template id comes from the second parameter, and the loading tag from the fourth
        // when present.
        final String tplId = actionParams[1];
        final String authTag = actionParams.length > 3 ? actionParams[3] : null;
        final String noticeStr = actionParams.length > 4 ? actionParams[4] : null;
        LogUtils.record(1, "phonecashiermsp#fingerprint",
                "BraletroEventHandler.handleFPAuthResponseReceiver", "指纹支付" + " isNativeValidate:" + fpNative
                        + " isSamsungFPPay:" + newFpProtocolType
                        + " params:" + param);
        retryTime = 0;
        dialog = null;
        fpSensorStatus = newFpProtocolType;
        final FlybirdIFormShower windowShower = mWindowManager
                .getCurrentIFormShower();

        // Releases the previous pair before the static fields are overwritten, so receivers from
        // an earlier check never stay registered under a lost reference.
        toUnregisterReceiver();

        final Resources resource = PhonecashierMspEngine.getInstance()
                .getResources(null);
        fpStatusReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context paramContext, Intent paramIntent)
            {
                Bundle bundle = paramIntent.getExtras();
                String fpStatus = bundle == null ? null : bundle.getString("device_status");
                LogUtils.record(1, "phonecashiermsp#fingerprint",
                        "BraletroEventHandler.onReceive", "FP device Status:" + fpStatus
                                + " fpSensorStatus:" + fpSensorStatus);
                // The first two "-1" statuses are ignored; the third closes the window with the
                // missing-sensor message. This runs before the identity check below, so a receiver
                // that has been replaced can still count toward it.
                if ("-1".equalsIgnoreCase(fpStatus))
                {
                    if (retryTime < 2)
                    {
                        retryTime++;
                        return;
                    }
                    // 手机没有指纹模块
                    mWindowManager.exit(mContext.getString(resource
                            .getIdentifier(
                                    "fingerprint20001", "string",
                                    "com.alipay.android.app")));
                    // 统计
                    StatisticManager.recordEvent("fp",
                            "Fp20001",
                            DateUtil.getCurrentTime());
                    return;
                }
                // A receiver that is no longer the current one ignores every other status, so only
                // the latest check reacts.
                if (fpStatusReceiver != this)
                    return;
                // A closed switch or a device error ends the check: both receivers are released
                // and the script gets status 0003 or the error code, each with a localized tip.
                if ("switch_closed".equalsIgnoreCase(fpStatus))
                {
                    toUnregisterReceiver();
                    String fpOpenSetting = mContext
                            .getString(resource
                                    .getIdentifier(
                                            "fp_open_setting",
                                            "string",
                                            "com.alipay.android.app"));
                    executeEvent("fp", Type.Bncb, statusWithTip("0003", fpOpenSetting));
                }
                else if ("error".equalsIgnoreCase(fpStatus))
                {
                    toUnregisterReceiver();
                    String fpRecover = mContext
                            .getString(resource.getIdentifier("fp20001_sdk1_recover", "string",
                                    "com.alipay.android.app"));
                    executeEvent("fp", Type.Bncb, statusWithTip("91111111125", fpRecover));
                }
            }
        };
        // 监听指纹传感器状态
        IntentFilter fpStatusFilter = new IntentFilter(
                "com.alipay.security.mobile.alipayauthenticatorservice.broadcast.FINGERPRINTSENSOR_STATUS_ACTION");
        context.registerReceiver(fpStatusReceiver, fpStatusFilter);
        fpResultReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context paramContext, Intent paramIntent)
            {
                Bundle bundle = paramIntent.getExtras();
                String result = bundle == null ? null : bundle.getString("fp_result");

                LogUtils.record(1, "phonecashiermsp#fingerprint",
                        "BraletroEventHandler.onReceive.fpauth", "getData:"
                                + bundle + " result:" + result);

                String returnStr = null;
                // Maps the result to a status: success 0001, failed 0002, exit or dismissal by
                // slide or touch 0003, more_password 0009, anything else 0005. A "failed" while a
                // validation dialog is set is not reported, so the user can retry.
                if ("success".equals(result))
                {
                    returnStr = "0001";
                }
                else if ("failed".equals(result))
                {
                    if (dialog != null)
                        return;

                    returnStr = "0002";
                }
                else if ("exit".equals(result))
                {
                    // 退出
                    returnStr = "0003";
                }
                else if ("slide_exit_fp".equals(result)
                        || "touch_outside_exit_fp".equals(result))
                {
                    // 侧滑或触摸其他位置退出
                    returnStr = "0003";
                }
                else if ("more_password".equals(result))
                {
                    returnStr = "0009";
                }
                else
                {
                    returnStr = "0005";
                }

                JSONObject fpResult = new JSONObject();
                fpResult.put("status", returnStr);
                // The tip carries the auth param JSON as a string so the script can resubmit with
                // it.
                fpResult.put("tip", param.toString());
                executeEvent("fp", Type.Bncb, fpResult.toString());
                // Runs after the synchronous Bncb callback, which makes each check report exactly
                // one result.
                toUnregisterReceiver();
            }
        };

        if (fpNative)
        {
            windowShower.getShowerActivity().runOnUiThread(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Only the older protocol with a loading tag shows a loading view; the
                            // newer protocol leaves the screen as it is.
                            if (!newFpProtocolType && !TextUtils.isEmpty(authTag))
                            {
                                windowShower.showLoading(authTag);
                            }
                        }
                    });
        }
        IntentFilter fpResultFilter = new IntentFilter();
        fpResultFilter.addAction("fingerprint_authenticate_result");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(fpResultReceiver,
                fpResultFilter);

        // The request built by buildRequestData starts the sensor; replies arrive through the two
        // receivers above.
        HardwarePayUtil.getInstance().execute(context, 1, new Object[] { fpData });
    }

    /**
     * Starts a bracelet check: releases the previous receiver, registers a new one for the result,
     * optionally shows a loading view, then sends the request as command type 2. The receiver only
     * hides the loading view and logs; it sends nothing back to the script.
     */
    private void handleBLAuthResponseReceiver(final String[] actionParams,
            JSONObject paramData, final boolean fpNative, final JSONObject param)
    {

        final String okTip = mContext.getString(ResUtils
                .getStringId("braletro_bl_val_ok"));

        // The loading tag is taken from the sixth parameter here, unlike the fourth used for
        // fingerprint checks.
        final String authTag = actionParams.length > 5 ? actionParams[5] : null;

        LogUtils.record(1, "phonecashier#bracelet",
                "BraletroEventHandler.handleBLAuthResponseReceiver",
                "BraletroWindowManager发起支付手环校验请求");
        for (int i = 0; i < actionParams.length; i++)
        {
            LogUtils.record(1, "phonecashier#bracelet",
                    "BraletroEventHandler.handleBLAuthResponseReceiver", "actionParams" + i
                            + ":"
                            + actionParams[i]);
        }

        retryTime = 0;
        dialog = null;
        final FlybirdIFormShower windowShower = mWindowManager
                .getCurrentIFormShower();

        if (blReceiver != null)
        {
            // An unregister failure is ignored so a stale receiver never blocks the new check.
            try
            {
                LocalBroadcastManager.getInstance(mContext)
                        .unregisterReceiver(blReceiver);
            }
            catch (Throwable e)
            {
                //no op
            }
        }

        blReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context paramContext, Intent paramIntent)
            {
                LogUtils.record(2, "phonecashier#bracelet",
                        "BraletroEventHandler.handleBLAuthResponseReceiver", "getData:" + paramIntent.getExtras());
                if (fpNative)
                {
                    windowShower.dismissLoading();
                }
                LogUtils.record(2, "",
                        "bracelet::notify", param.toString()
                                + "|" + authTag + "|" + actionParams[0]);
            }
        };

        if (fpNative)
        {
            windowShower.getShowerActivity().runOnUiThread(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            windowShower.showLoading(okTip);
                        }

                    });
        }

        IntentFilter fpResultFilter = new IntentFilter();
        fpResultFilter.addAction("bracelet_authenticate_result");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(blReceiver,
                fpResultFilter);

        HardwarePayUtil.getInstance().sendCommand(mContext, 2, paramData);
    }

    /**
     * 直接执行脚本
     * @param event
     * @param responseBody
     */
    protected void executeEvent(String event, Type type, String responseBody)
    {
        // Builds a fresh action of the given type with responseBody as its data and runs it
        // synchronously on the calling thread. Because Type is an enum constant shared by every
        // caller, clearing its params makes the Bncb case fall through to the action data path.
        // The event name is only logged.
        LogUtils.record(1, "phonecashiermsp",
                "BraletroEventHandler.executeEvent", "biz:" + event + " EventType:" + type
                        + " EventData:" + responseBody);

        BraletroActionType actionType = new BraletroActionType(type);
        actionType.setActionData(responseBody);
        type.setParams(null);
        hanleEvent(actionType);
    }

    protected void toSubmitPay(String integrationType, JSONObject requestParam,
            BroadcastReceiver receiver, int payFlag)
    {
        // Sends the same [param, action] message that Submit builds, naming the action after
        // integrationType, delayed by payFlag + 10, and then releases the given receiver from
        // LocalBroadcastManager.
        JSONObject action = new JSONObject();
        action.put("name", integrationType);
        MspMessage message = new MspMessage();
        message.bizId = mBizId;
        message.obj = (new String[] { requestParam.toString(), action.toString() });
        message.type = 11;
        message.what = 2003;
        MsgSubject.getInstance().notifyMessageDelayed(message, payFlag + 10);
        LocalBroadcastManager.getInstance(mContext)
                .unregisterReceiver(receiver);
    }

    protected void toUnregisterReceiver()
    {
        try
        {
            LogUtils.record(1, "phonecashiermsp",
                    "BraletroEventHandler.toUnregisterReceiver", "toUnregisterReceiver");
            // Each receiver is released through the mechanism it was registered with, and the
            // static fields are cleared so old receivers fail the identity check in onReceive.
            if (fpStatusReceiver != null)
                mContext.unregisterReceiver(fpStatusReceiver);
            fpStatusReceiver = null;
            if (fpResultReceiver != null)
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                        fpResultReceiver);
            fpResultReceiver = null;
        }
        catch (Throwable throwable)
        {
            LogUtils.printExceptionStackTrace(throwable);
        }
    }

    /**
     * 清理数据
     * @param clearType
     */
    public void beforeFrameChangedClean(int clearType)
    {
        try
        {
            // Releases every receiver first so no device reply arrives for a frame that is
            // leaving.
            toUnregisterReceiver();
            if (blReceiver != null)
            {
                LocalBroadcastManager.getInstance(mContext)
                        .unregisterReceiver(blReceiver);
                blReceiver = null;
            }
            // 新模式下前进(2)或0时保留dialog
            if (dialog != null && (!isNewMode || clearType != 2 && clearType != 0))
            {
                dialog.dismiss();
                dialog = null;
            }
            HardwarePayUtil.getInstance().clearLocalData();// 调支付插件的方法清除本地存储
        }
        catch (Throwable throwable)
        {
            LogUtils.printExceptionStackTrace(throwable);
        }
    }

    public void hidePrePageLoading()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("'pageloading=0'");
        // Tells the script the previous page's loading indicator should close; Redo sends the
        // matching 'pageloading=1'.
        FlybirdRuntime.getInstance().executeCallback(sb.toString());
        LogUtils.record(4, "phonecashiermsp#braletro", "BraletroEventHandler.hidePrePageLoading",
                "hidePrePageLoading");
    }

    final void showPrePageLoading()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("'pageloading=1'");
        FlybirdRuntime.getInstance().executeCallback(sb.toString());
        LogUtils.record(4, "phonecashiermsp#braletro", "BraletroEventHandler.showPrePageLoading",
                "showPrePageLoading");
    }

    /**
     * Runs the whole action on GlobalExcutorUtil rather than the caller's thread, which is why the
     * UI work in Share, Alert and the auth loading views is posted with runOnUiThread.
     */
    final void processEvent(final BraletroActionType mainEventData)
    {
        GlobalExcutorUtil.execute(new Runnable()
        {
            @Override
            public void run()
            {
                hanleEvent(mainEventData);
            }
        });
    }
}
