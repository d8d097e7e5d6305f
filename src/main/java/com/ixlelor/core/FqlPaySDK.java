/*
 * Public entry point of the payment SDK: it sets up the host app once, opens the payment web page
 * and hands the result back to the caller. with(context) builds a short-lived configurator, and
 * init() runs initSdk on a pool thread, which checks the input, copies it into static fields and
 * then starts error reporting, networking, the device fingerprint, web logging, FMAgent and the
 * risk config fetch. doFqlPay needs that init to have finished. It submits a request for the pay
 * URL, and a successful response opens WebViewSDKActivity through openPayPage. finishPay records
 * the outcome in the shared payResult, and notifyPayFinished hands it to the stored payCallback
 * once. The static fields payCallback, payResult and payPageOpen carry one payment across these
 * calls and threads.
 */
package com.ixlelor.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zenbedex.android.shell.fql.FMAgent;

import com.ixlelor.errorreport.ErrorReporter;
import com.ixlelor.base.CheckBean;
import com.ixlelor.base.CheckScene;
import com.ixlelor.base.ConfigStore;
import com.ixlelor.base.SdkLogger;
import com.ixlelor.base.UserInfoStore;
import com.ixlelor.base.baseActivity.ActivityStack;
import com.ixlelor.device_fingerprint.DeviceFingerprint;
import com.ixlelor.stat.StatEvents;
import com.ixlelor.stat.StatReporter;
import com.ixlelor.fql_pay.R;
import com.ixlelor.lbs.FqlLbsListener;
import com.ixlelor.lbs.FqlLbsService;
import com.ixlelor.lbs.FqlLocation;
import com.ixlelor.net.NetRequest;
import com.ixlelor.net.NetworkException;
import com.ixlelor.net.RequestSubmitter;
import com.ixlelor.net.ResponseCallback;
import com.ixlelor.net.ScreenUtils;
import com.ixlelor.net.core.NetUtils;
import com.ixlelor.risk_manage.newanti.AntiCallback;
import com.ixlelor.risk_manage.newanti.AntiConfigBean;
import com.ixlelor.risk_manage.newanti.AntiConfigManager;
import com.ixlelor.tools.AppUtils;
import com.ixlelor.tools.CommonUtils2;
import com.ixlelor.tools.CrashHandler;
import com.ixlelor.tools.StatusBarUtils;
import com.ixlelor.tools.TelephonyUtils;
import com.ixlelor.tools.ThreadPoolUtils;
import com.ixlelor.web.view.WebViewSDKActivity;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 分期乐支付SDK. <br/>
 * 用于初始化SDK，设置UI样式，调用支付页面
 */
public class FqlPaySDK {
    //SDK/产品相关
    private static final String EMPTY = "";
    /**
     * Combined with the SDK version name to form getSdkTag(), e.g. "ixlelor_paysdk_android_1.0.0".
     */
    private static final String SDK_TAG_PREFIX = "ixlelor_paysdk_android_";
    /**
     * Passed as the tag to the web logger and as the env to the network config.
     */
    private static final String PAY_SDK_TAG = "pay_sdk";
    /**
     * Returned by getProductId and given to ErrorReporter during initAnalytics.
     */
    private static final String PRODUCT_ID = "800";

    /**
     * Bound to the main looper; runOnMainThread posts here when it is called from any other
     * thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Filled by the first with() that gets a non-null context, then overwritten by initSdk with
     * the application context; getContext returns it, and several static methods treat null as
     * "SDK not set up yet".
     */
    private static Context appContext = null;
    /**
     * Default until logSdkInfo replaces it with the version string from resources; it feeds
     * getSdkTag, ErrorReporter and the network API version.
     */
    private static String sdkVersionName = "1.0.0";
    /**
     * Stays "unknown" until initSdk reads the host package name successfully.
     */
    private static String packageName = "unknown";
    private static String appVersionName = "1.0.0";
    /**
     * Set only when initSdk passes all of its checks, so it stays empty after a failed init.
     */
    private static String clientId = EMPTY;
    /**
     * Filled lazily by getDeviceId.
     */
    private static String deviceId = EMPTY;
    //UI相关
    private static int titleColor = -1;
    //Pay related
    private static boolean debugEnabled = false;
    /**
     * Volatile because initSdk sets it on a pool thread while doFqlPay and swv read it on the
     * caller's thread; it becomes true only as the last step of a successful initSdk.
     */
    private static volatile boolean initialized = false;
    /**
     * True from openPayPage until notifyPayFinished, which stops a second pay page from opening
     * while one is showing.
     */
    private static volatile boolean payPageOpen = false;
    /**
     * Callback of the latest doFqlPay or swv call; notifyPayFinished clears it before invoking it,
     * so each callback gets at most one result.
     */
    private static volatile PayCallback payCallback = null;
    /**
     * A new PayResult starts as the cancel result (code -2), and openPayPage replaces it each time
     * a page opens, so a page closed without finishPay reports cancel.
     */
    private static volatile PayResult payResult = new PayResult();
    private static Class<? extends FqlLbsService> lbsServiceClass = null;

    //动画
    private static int startEnterAnim = R.anim.ixlelor_start_enter;
    /**
     * The start pair is applied by applyStartTransition and the finish pair by
     * applyFinishTransition; setCustomUI replaces all four.
     */
    private static int startExitAnim = R.anim.ixlelor_start_exit;
    private static int finishEnterAnim = R.anim.ixlelor_finish_enter;
    private static int finishExitAnim = R.anim.ixlelor_finish_exit;

    //LBS监听器
    private static FqlLbsListener lbsListener = null;

    /**
     * Per-instance settings from the builder calls; initSdk copies them into the static fields
     * only after they pass its checks.
     */
    private Context context = null;
    private String clientId2 = EMPTY;
    private boolean debug = false;

    // use #with
    private FqlPaySDK(Context context) {
        // The raw context is kept here; initSdk later swaps it for the application context.
        this.context = context;
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
        }

        // Runs on every with() call; the instanceof check keeps a CrashHandler from being
        // installed twice, and any other default handler found here is replaced.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultHandler != null && defaultHandler instanceof CrashHandler) {
            SdkLogger.info("FqlPaySDK-Core", "have already set catch !");
        } else {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        }
    }

    /**
     * 此方法会初始化各种参数，因此**必须**在调用init前调用！！！
     *
     * @param context context
     * @return FqlPaySDK
     */
    public static FqlPaySDK with(Context context) {
        // Each call makes a new instance, so setDebug and setClientId must be chained on the same
        // instance whose init() is called.
        return new FqlPaySDK(context);
    }

    public FqlPaySDK setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * 设置合作商Id
     *
     * @param clientId 合作商id
     */
    public FqlPaySDK setClientId(String clientId) {
        this.clientId2 = clientId;
        return this;
    }

    /**
     * 异步初始化SDK.
     */
    public void init() {
        // A quick check on the caller's thread; initSdk checks the flag again, because two init()
        // calls can both get past this point before the first run finishes.
        if (initialized) {
            SdkLogger.warn("FqlPaySDK-Core", "have already init !");
            return;
        }

        // Init is asynchronous: init() returns at once and initialized becomes true later, so a
        // doFqlPay made in between fails with "please init first !".
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                FqlPaySDK.this.initSdk();
            }
        });
    }

    /**
     * Every early return leaves initialized false, so a later init() call can try again.
     */
    private synchronized void initSdk() {
        if (initialized) {
            SdkLogger.warn("FqlPaySDK-Core", "have already init !");
            return;
        }

        // Set before the checks so that isDebug() inside logSdkInfo already reflects the caller's
        // setting.
        FqlPaySDK.debugEnabled = debug;

        if (context == null) {
            SdkLogger.error("FqlPaySDK-Core", "context is null !");
            return;
        }

        if (TextUtils.isEmpty(clientId2)) {
            SdkLogger.error("FqlPaySDK-Core", "clientId is empty !");
            return;
        }

        // Switches to the application context so the static fields never hold an Activity.
        context = context.getApplicationContext();
        // Must run before initAnalytics and initNetwork, because it sets the static sdkVersionName
        // that both of them read.
        logSdkInfo(context);

        String packageName;
        String appVersionName;
        // Any failure while reading the package info stops init, so nothing below is set up.
        try {
            packageName = context.getPackageName();

            PackageInfo appPackageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersionName = appPackageInfo.versionName;
        } catch (Throwable e) {
            SdkLogger.errorWithThrowable("FqlPaySDK-Core", "init package failed !", e);
            return;
        }

        // The static fields are assigned before the init helpers because initNetwork reads them
        // through getPackageName, getSdkVersionName and getAppVersionName.
        FqlPaySDK.appContext = context;
        FqlPaySDK.clientId = clientId2;
        FqlPaySDK.packageName = packageName;
        FqlPaySDK.appVersionName = appVersionName;
        FqlPaySDK.debugEnabled = debug;

        // initAnalytics passes the IMEI stored in ConfigStore, which can still be empty here;
        // cacheImei fills it later, during doFqlPay.
        initAnalytics(context);
        initNetwork(context, debug);
        initDeviceFingerprint(context);
        initWebView(context, debug);
        // The boolean result is not checked, so an FMAgent failure is reported but does not stop
        // init.
        initFMAgent(context, debug);

        StatusBarUtils.initRomFlags(context);
        // Starts the risk config fetch with no callback; doFqlPay checks
        // AntiConfigManager.isInitialized and starts it again with a fallback if needed.
        AntiConfigManager.fetchConfig((AntiCallback) null); //异步初始化

        //数据埋点
        StatReporter.report(StatEvents.START_INIT_SDK);

        SdkLogger.info("FqlPaySDK-Core", "init success !");

        // Set last, so every subsystem above has been started before doFqlPay can pass its check.
        initialized = true;
    }

    /**
     * Reads six version strings from the SDK resources; only sdkVersionName is kept in a static
     * field, and the rest are only logged, in debug mode.
     */
    private void logSdkInfo(Context context) {
        Resources resources = context.getResources();
        final String sdkVersionCode = resources.getString(R.string.ixlelor_sdkVersionCode);
        final String sdkVersionName = resources.getString(R.string.ixlelor_sdkVersionName);
        final String minSdkVersion = resources.getString(R.string.ixlelor_minSdkVersion);
        final String compileSdkVersion = resources.getString(R.string.ixlelor_compileSdkVersion);
        final String targetSdkVersion = resources.getString(R.string.ixlelor_targetSdkVersion);
        final String supportVersion = resources.getString(R.string.ixlelor_supportVersion);
        // 记录一下sdk版本
        FqlPaySDK.sdkVersionName = sdkVersionName;
        if (isDebug()) {
            SdkLogger.info("FqlPaySDK-Core", "-----Ixlelor Pay SDK Info-----\n"
                    + "sdkVersionCode: " + sdkVersionCode + "\n"
                    + "sdkVersionName: " + sdkVersionName + "\n"
                    + "minSdkVersion: " + minSdkVersion + "\n"
                    + "compileSdkVersion: " + compileSdkVersion + "\n"
                    + "targetSdkVersion: " + targetSdkVersion + "\n"
                    + "supportVersion: " + supportVersion + "\n");
        }
    }

    //--- 各种初始化 ----

    private static void initAnalytics(Context context) {
        ErrorReporter.getInstance().init(context, sdkVersionName,
                ConfigStore.getInstance().getImei(), getProductId());
    }

    /**
     * Returns true only if FMAgent.init does not throw; FMAgent logging is turned on only in debug
     * mode.
     */
    private static boolean initFMAgent(Context context, boolean debug) {
        boolean result = false;
        try {
            FMAgent.init(context, FMAgent.ENV_PRODUCTION);
            if (debug) {
                FMAgent.openLog();
            }
            result = true;
        } catch (Throwable e) {
            ErrorReporter.getInstance().reportThrowable(90002800, e, 0);
            SdkLogger.errorWithThrowable("FqlPaySDK-Core", "initFMAgent failed !", e);
        }
        return result;
    }

    /**
     * Routes web-layer callbacks: warnings are logged, errors and exceptions are also sent to
     * ErrorReporter, onWebMessage is logged at error level, and info and debug messages are
     * dropped.
     */
    private static void initWebView(Context context, boolean debug) {
        com.ixlelor.web.base.ErrorLogger
                .create(context)
                .setDebug(debug)
                .setTag(PAY_SDK_TAG)
                .setCallback(new com.ixlelor.web.base.WebViewCallback() {
                    @Override
                    public void onWebWarn(String caller, String msg) {
                        SdkLogger.warn("FqlPaySDK-WebView", caller + " " + msg);
                    }

                    @Override
                    public void onWebInfo(String caller, String msg) {
                    }

                    @Override
                    public void onWebDebug(String caller, String msg) {
                    }

                    @Override
                    public void onWebError(boolean ok, int code, String msg, int type) {
                        ErrorReporter.getInstance().reportMessage(ok, code, msg, type);
                        SdkLogger.error("FqlPaySDK-WebView",
                                code + " " + msg);
                    }

                    @Override
                    public void onWebException(int errorCode, Throwable e, int where) {
                        ErrorReporter.getInstance().reportThrowable(errorCode, e, where);
                        SdkLogger.errorWithThrowable("FqlPaySDK-WebView",
                                errorCode + " " + where, e);
                    }

                    @Override
                    public void onWebMessage(String caller, String msg) {
                        SdkLogger.error("FqlPaySDK-WebView",
                                caller + " " + msg);
                    }
                });
    }

    /**
     * Builds the shared network config from the static fields and the IMEI stored in ConfigStore,
     * which is why initSdk assigns those fields first.
     */
    private static void initNetwork(Context context, boolean debug) {
        com.ixlelor.net.NetConfig.create(context)
                .setBaseUrl(NetUtils.getUrl(0))
                .setDebug(debug)
                .setEnv(PAY_SDK_TAG)
                .setChannel(getPackageName())
                .setApiVersion(getSdkVersionName())
                .setAppVersion(getAppVersionName())
                .setSigner(new com.ixlelor.jni.JniNetBridge())
                .setAppKey(NetUtils.getUserAgent())
                .setAccountProvider(UserInfoStore.getInstance())
                .setMid(ConfigStore.getInstance().getImei())
                .setSessionProvider(ConfigStore.getInstance())
                .setLogger(new com.ixlelor.net.log.NetLogger() {
                    // Network errors go to ErrorReporter as well as the log; logWarn below is
                    // written at error level.
                    @Override
                    public void logError(int code, String msg, int from) {
                        ErrorReporter.getInstance().report(code, msg, from);
                        SdkLogger.error("FqlPaySDK-Network", code + " " + msg);
                    }

                    @Override
                    public void logDebug(String tag, String msg) {
                        SdkLogger.debug("FqlPaySDK-Network", tag + " " + msg);
                    }

                    @Override
                    public void logInfo(String tag, String msg) {
                        SdkLogger.info("FqlPaySDK-Network", tag + " " + msg);
                    }

                    @Override
                    public void logWarn(String tag, String msg) {
                        SdkLogger.error("FqlPaySDK-Network", tag + " " + msg);
                    }
                });
    }

    /**
     * Acts only when no IMEI is stored. A throw from TelephonyUtils is logged and leaves imei as
     * it was, and only a value that CommonUtils2.isEmptyValue does not reject is saved and pushed
     * to NetConfig, so later requests carry it.
     */
    private static void cacheImei() {
        ConfigStore configStore = ConfigStore.getInstance();
        String imei = configStore.getImei();
        if (TextUtils.isEmpty(imei)) {
            // 获取 IMEI
            try {
                imei = TelephonyUtils.getDeviceIdOrEmpty(getContext());
            }catch (Throwable e){
                SdkLogger.warn("FqlPaySDK-Core", "get imei failed !");
            }
            if (!CommonUtils2.isEmptyValue(imei)) {
                configStore.setImei(imei);
                com.ixlelor.net.NetConfig.setMidGlobal(imei);
            }
        }
    }

    /**
     * 获取application Context
     *
     * @return Context
     */
    public static Context getContext() {
        // Null until with() gets a non-null context.
        return appContext;
    }

    /**
     * 获取SDKVersionName
     *
     * @return String
     */
    public static String getSdkVersionName() {
        return sdkVersionName;
    }

    /**
     * 获取用户携带的VersionName，默认为1.0.0
     *
     * @return String
     */
    public static String getAppVersionName() {
        return appVersionName;
    }

    /**
     * 获取applicationPackageName
     *
     * @return String
     */
    public static String getPackageName() {
        return packageName;
    }

    /**
     * 获取ProductId
     *
     * @return String
     */
    public static String getProductId() {
        return PRODUCT_ID;
    }

    /**
     * 获取ProductChannel
     *
     * @return String
     */
    public static String getChannel() {
        return EMPTY;
    }

    /**
     * 获取SdkTag
     *
     * @return String
     */
    public static String getSdkTag() {
        // With sdkVersionName "1.0.0" this returns "ixlelor_paysdk_android_1.0.0".
        return SDK_TAG_PREFIX + getSdkVersionName();
    }

    /**
     * 获取设备标识
     *
     * @return String
     */
    public static String getDeviceId() {
        // Cached after the first non-empty lookup; a null or empty result from ScreenUtils is
        // stored as empty, which makes the next call look it up again, and with no context it
        // returns empty without caching anything.
        if (TextUtils.isEmpty(deviceId)) {
            if (getContext() == null) {
                return EMPTY;
            }
            String tmp = ScreenUtils.getDeviceId(getContext());
            if (tmp == null) {
                tmp = EMPTY;
            }

            deviceId = tmp;
        }

        return deviceId;
    }

    /**
     * 主线程Handler
     *
     * @return Handler
     */
    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    /**
     * 是否为测试状态
     *
     * @return boolean
     */
    public static boolean isDebug() {
        return debugEnabled;
    }

    /**
     * 获取标题文字颜色
     *
     * @return int
     */
    public static int getTitleColor() {
        // Stays -1 unless setCustomUI has been called with a UIConfig.
        return titleColor;
    }

    public static String getClientId() {
        return clientId;
    }

    /**
     * 自定义UI样式
     *
     * @param uiConfig uiConfig
     */
    public static void setCustomUI(UIConfig uiConfig) {
        // A null config changes nothing; otherwise all five values are replaced together, so an
        // unmodified UIConfig brings back the built-in animations.
        if (uiConfig != null) {
            titleColor = uiConfig.getTitleColor();

            startEnterAnim = uiConfig.getStartEnterAnim();
            startExitAnim = uiConfig.getStartExitAnim();

            finishEnterAnim = uiConfig.getFinishEnterAnim();
            finishExitAnim = uiConfig.getFinishExitAnim();
        }
    }

    /**
     * 设置LBS服务
     *
     * @param lbsService lbs
     */
    public static void setLbsService(Class<? extends FqlLbsService> lbsService) {
        // The base class itself is rejected and the previous value is kept; the caller has to pass
        // a subclass.
        if (lbsService == FqlLbsService.class) {
            SdkLogger.error("FqlPaySDK-LBS", "can't direct use FqlLbsService, please extend it!");
            return;
        }

        Context context = getContext();
        // The manifest check runs only in debug mode with a known context, and only logs an error;
        // the class is stored even when the service is not declared.
        if (isDebug() && context != null && lbsService != null) {
            ResolveInfo cnService = context.getPackageManager()
                    .resolveService(new Intent(context, lbsService), 0);

            if (cnService == null) {
                SdkLogger.error(
                        "FqlPaySDK-LBS",
                        "please declare " + lbsService.getSimpleName() + " in AndroidManifest.xml"
                );
            }
        }

        // Null is accepted and clears the stored class.
        lbsServiceClass = lbsService;
    }

    /**
     * 获取LBS服务
     *
     * @return lbsServiceClass
     */
    public static Class<? extends FqlLbsService> getLbsServiceClass() {
        return lbsServiceClass;
    }

    /**
     * 测试Lbs
     */
    public static synchronized void testGetLbs() {
        // Needs both a context and a service class, and tells the user through a toast when either
        // is missing.
        SdkLogger.info("FqlPaySDK-LBS", "testGetLbs");
        if (getContext() == null) {
            showToast("please init SDK first", Toast.LENGTH_SHORT);
            return;
        }

        if (getLbsServiceClass() == null) {
            showToast("please invoke setLbsService first", Toast.LENGTH_SHORT);
            return;
        }

        // The listener is built once and reused by later calls; it shows the location, or
        // "failed", as a toast and in the log.
        if (lbsListener == null) {
            lbsListener = new FqlLbsListener() {
                @Override
                public void onReceiveLocation(boolean success, FqlLocation location) {
                    if (success && location != null) {
                        showToast(location.toString(), Toast.LENGTH_LONG);
                        SdkLogger.info("FqlPaySDK-LBS", "testGetLbs----->" + location.toString());
                    } else {
                        showToast("failed", Toast.LENGTH_SHORT);
                        SdkLogger.info("FqlPaySDK-LBS", "testGetLbs----->failed");
                    }
                }
            };
        }

        FqlLbsService.addListener(lbsListener);
        // The second argument is the current time in milliseconds divided by 3000, as a string, so
        // it stays the same for 3-second spans: 9000 ms gives "3".
        FqlLbsService.startService(
                getContext(),
                System.currentTimeMillis() / 3000 + "",
                getLbsServiceClass()
        );
    }

    //--- 接口相关 ---

    private static void initAntiScene() {
        // 拉取配置
        AntiConfigManager.fetchConfig(new AntiCallback() {
            @Override
            public boolean isConfigReady() {
                return false;
            }

            @Override
            public void onConfigParsed(com.ixlelor.risk_manage.newanti.AntiConfigBean arg) {
                SdkLogger.info("FqlPaySDK-Core", "init scene map success !");
            }

            // Fallback when the fetch fails: it reports ANTI_SCENE_FAIL, then loads the JSON
            // cached in ConfigStore, but only if it is present and parseData accepts it; bad JSON
            // is reported to ErrorReporter and not rethrown.
            @Override
            public void onConfigError() {
                SdkLogger.error("FqlPaySDK-Core", "init scene map failed !");
                StatReporter.report(StatEvents.ANTI_SCENE_FAIL);
                //若无，使用本地存储
                try {
                    String json = ConfigStore.getInstance().getAntiSceneJson();
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject jsonObject = new JSONObject(json);
                        AntiConfigBean antiConfigBean = new AntiConfigBean();
                        if (antiConfigBean.parseData(jsonObject)) {
                            AntiConfigManager.loadCachedConfig(antiConfigBean);
                        }
                    }
                } catch (Throwable e) {
                    ErrorReporter.getInstance().reportThrowable(90002400, e, 0);
                }
            }
        });
    }

    /**
     * The callback is stored before any check, so even an early failure sits in payResult for the
     * next notifyPayFinished; finishPay only records the result and does not invoke the callback
     * itself.
     */
    public static void doFqlPay(final PayRequest payRequest, final PayCallback payCallback) {
        FqlPaySDK.payCallback = payCallback;

        if (payRequest == null) {
            finishPay(PayResult.FAIL, "PayRequest is null !", null, true);
            return;
        }

        if (!initialized) {
            finishPay(PayResult.FAIL, "please init first !", null, true);
            return;
        }

        // Fills the IMEI before the request is built, so this request can already carry it.
        cacheImei();

        // 防欺诈初始化
        if (!AntiConfigManager.isInitialized()) {
            // Starts the risk config fetch again, this time with the cached-config fallback, when
            // the fetch from init has not completed.
            initAntiScene();
        } else {
            SdkLogger.info("FqlPaySDK-Core", "init scene map success !");
        }

        // Carries the client id and the request's redirect URL and attach into the query; null
        // fields are passed through unchanged.
        CheckScene checkScene = new CheckScene();
        checkScene.client_id = getClientId();
        checkScene.redirect_uri = payRequest.getRedirectUrl();
        checkScene.attach = payRequest.getAttach();

        // 获取支付地址
        NetRequest<CheckBean> checkRequest = new NetRequest<CheckBean>(
                new ResponseCallback<CheckBean>() {
                    @Override
                    public void onSuccess(CheckBean response) {
                        SdkLogger.info("FqlPaySDK-Core", "get ixlelor pay url success ! "
                                + response.toString());
                        // Opens the page with the URL returned by the server, passing the callback
                        // for onOpenSuccess.
                        openPayPage(response.url, payCallback);
                    }

                    @Override
                    public void onError(NetworkException e) {
                        // Records a FAIL result with the exception message and closes all SDK
                        // pages.
                        finishPay(PayResult.FAIL, "get ixlelor pay url failed : "
                                + e.getMessage(), null, true);
                        ErrorReporter.getInstance().reportThrowable(90001600,
                                e, 3);
                    }

                    @Override
                    public boolean shouldRetry() {
                        return true;
                    }
                },
                checkScene,
                CheckBean.class);

        // Submits the request asynchronously; START_PAY is reported right after submission, before
        // any response arrives.
        RequestSubmitter.submit(checkRequest);

        StatReporter.report(StatEvents.START_PAY);
    }

    /**
     * Synchronized so that two responses arriving close together cannot both see payPageOpen
     * false. The application context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    private static synchronized void openPayPage(String payUrl, PayCallback payCallback) {
        if (!FqlPaySDK.payPageOpen) {
            Context context = getContext();
            Intent intent = new Intent(context, WebViewSDKActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("url", payUrl);
            context.startActivity(intent);

            // Resets the result after the page starts, so a result left over from the previous
            // page is not delivered with this one.
            FqlPaySDK.payResult = new PayResult(); // 有可能是上个页面的结果
            FqlPaySDK.payPageOpen = true;
            if (payCallback != null) {
                payCallback.onOpenSuccess();
            }
        } else {
            SdkLogger.error("FqlPaySDK-Core", "have already open ixlelor pay page !");
        }
    }

    /**
     * 已初始化时直接打开支付页面
     *
     * @param url      url
     * @param callback callback
     */
    private static void swv(String url, PayCallback callback) {
        // Does nothing before init completes; otherwise it replaces the stored callback and opens
        // the URL directly, without the server request.
        if (!FqlPaySDK.initialized) {
            return;
        }

        FqlPaySDK.payCallback = callback;
        openPayPage(url, callback);
    }

    /**
     * Posted to the main thread. It only writes payResult, and with closePage true it finishes
     * every activity in ActivityStack; the callback is reached later, through notifyPayFinished.
     */
    public static void finishPay(final int code, final String info,
                                 final JSONObject attach, final boolean closePage) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                payResult.setResult(code, info, attach);
                // 关闭所有页面
                if (closePage) {
                    ActivityStack.finishAll();
                }
            }
        });
    }

    /**
     * Always clears payPageOpen, even with no callback. The callback is cleared before it is
     * invoked, so a second notify does nothing, and a delivered result is also reported as END_PAY
     * with ret_code and ret_info, followed by an ErrorReporter flush.
     */
    public static void notifyPayFinished() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                payPageOpen = false;
                PayCallback callback = payCallback;
                if (callback != null) {
                    payCallback = null; // 避免多次调用
                    callback.onPayResult(payResult);
                    SdkLogger.info("FqlPaySDK-Core", payResult.toString());
                    //上报
                    LinkedHashMap<String, String> endPayParams = new LinkedHashMap<String, String>();
                    endPayParams.put("ret_code", "" + payResult.getCode());
                    endPayParams.put("ret_info", payResult.getInfo());
                    StatReporter.reportWithParams(StatEvents.END_PAY, endPayParams);
                    ErrorReporter.getInstance().flush();
                }
            }
        });
    }

    /**
     * Null is ignored; on the main thread the runnable runs at once, before this method returns,
     * and from any other thread it is posted for later.
     */
    public static void runOnMainThread(Runnable r) {
        if (r == null) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            r.run();
        } else {
            getMainHandler().post(r);
        }
    }

    /**
     * Shows nothing when the SDK has no context or the message is empty.
     */
    public static void showToast(final String msg, final int duration) {
        if (getContext() != null && !TextUtils.isEmpty(msg)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), msg, duration).show();
                }
            });
        }
    }

    private static void initDeviceFingerprint(Context context) {
        DeviceFingerprint.init(context);
    }

    public static void applyStartTransition(Activity activity) {
        // Uses the start animations stored by setCustomUI, or the built-in ones; activity must not
        // be null.
        activity.overridePendingTransition(startEnterAnim, startExitAnim);
    }

    public static void applyFinishTransition(Activity activity) {
        activity.overridePendingTransition(finishEnterAnim, finishExitAnim);
    }

    /**
     * 清除用户数据
     */
    public static void clearUserData() {
        // Needs a context; it clears the stored user info and then the web cookies.
        Context context = getContext();
        if (context == null) {
            SdkLogger.warn("FqlPaySDK-Core", "clear user data fail, please init SDK first !");
            return;
        }

        UserInfoStore.getInstance().clear();
        com.ixlelor.web.base.cookie.CookieUtils.clearCookies(context);

        SdkLogger.warn("FqlPaySDK-Core", "clear user data success !");
    }

    /**
     * 是否为分期用户
     */
    public static boolean isFqlUser() {
        // Gives the same answer as isIxlelorAppInstalled.
        return isIxlelorAppInstalled();
    }

    /**
     * 已安装有分期乐APP
     */
    public static boolean isIxlelorAppInstalled() {
        boolean isIxlelorAppInstalled;
        Context context = getContext();
        // Answers false without checking when the SDK has no context.
        if (context == null) {
            SdkLogger.warn("FqlPaySDK-Core", "judge ixlelor app installed fail, " +
                    "please init SDK first !");
            isIxlelorAppInstalled = false;
        } else {
            isIxlelorAppInstalled = AppUtils.isIxlelorAppInstalled(context);
            SdkLogger.info("FqlPaySDK-Core", "isIxlelorAppInstalled = " + isIxlelorAppInstalled);
        }
        return isIxlelorAppInstalled;
    }
}
