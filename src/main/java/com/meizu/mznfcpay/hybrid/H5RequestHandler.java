/*
 * Routes custom "meizupay" links, coming from web pages or from intents, into in-app actions:
 * payment SDK calls, car key operations, bank card selection, quick pay, adding cards and screen
 * launches. It also handles third-party pay schemes, hands some URLs to a browser, and resolves
 * other non-http links to installed apps. That last step uses a prefix list cached in static state
 * and filled by a background fetch. In handleUrl the paymentsdk host is served before the
 * permission check, and car key actions need login before any path is read. True means a link was
 * consumed, even if nothing ran; false means the caller should treat the URL as unhandled.
 */
package com.meizu.mznfcpay.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.meizu.mznfcpay.bankcard.usermix.view.UnionUserCheckActivity;
import com.meizu.mznfcpay.cardlist.AddCardActivity;
import com.meizu.mznfcpay.cardlist.AddCardListActivity;
import com.meizu.mznfcpay.cardlist.CardListInitParams;
import com.meizu.mznfcpay.carkey.eventbus.VehicleOemAuthEvent;
import com.meizu.mznfcpay.carkey.model.CarKey;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.sp.bean.OemAccountTokenAuthReq;
import com.meizu.mznfcpay.carkey.ui.CarKeyRootActivity;
import com.meizu.mznfcpay.carkey.ui.cccKeyCollection.CCCKeyCollectActivity;
import com.meizu.mznfcpay.carkey.utils.CarKeyActionHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyServiceProxy;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.IpcCallback;
import com.meizu.mznfcpay.common.util.ActivityUtil;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.NumberUtils;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.event.SelectBankCardResultEvent;
import com.meizu.mznfcpay.homepage.HomeActivity;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.model.ExternalLinkAppInfoModel;
import com.meizu.mznfcpay.network.MzServerManager;
import com.meizu.mznfcpay.paymentsdk.PaymentSdkServiceProxy;
import com.meizu.mznfcpay.settings.GoToLoginActivity;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.util.DialogUtils;

import account.FlymeAccountUtils;
import bankcardtype.BankCardTypeResolver;
import com.meizu.mznfcpay.ui.PayEnvironment;
import cardtype.CardTypeChecker;
import com.meizu.mznfcpay.common.log.Logger;
import oemauth.OemAuthManager;
import pairing.CardKeyIntentFactory;
import unionpay.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * All members are static; the only shared state is the two static fields, and everything else
 * flows through parameters.
 */
public class H5RequestHandler {
    /**
     * Stays true until a background fetch in resolveExternalAppIntent returns a non-null list;
     * while it is true, each unresolved link can start another fetch.
     */
    public static boolean shouldFetchExternalApps = true;
    /**
     * Shared cache of link prefixes and app info; the prefix scan and the fetch thread both lock
     * on the list itself, and entries are only ever added here, never cleared.
     */
    public static final List<ExternalLinkAppInfoModel> externalAppInfos = new ArrayList();

    /**
     * Same arguments as handleUrl; the login callback in the car key branch uses it to replay the
     * original URL once login succeeds.
     */
    public static boolean dispatchUrl(Context context, String title, String url, HybridCallback callback, boolean hasPermission, Intent outerIntent) {
        return handleUrl(context, title, url, callback, hasPermission, outerIntent);
    }

    /**
     * Returns the live shared list, not a copy, so callers must lock on it before iterating or
     * changing it, as the fetch thread does.
     */
    public static List getExternalAppInfos() {
        return externalAppInfos;
    }

    /**
     * Null when either the request or its URL is missing, so callers must check for null before
     * matching prefixes.
     */
    public static String getRequestUrl(WebResourceRequest webResourceRequest) {
        if (webResourceRequest == null || webResourceRequest.getUrl() == null) {
            return null;
        }
        return webResourceRequest.getUrl().toString();
    }

    /**
     * Returns an intent only when some activity can view the non-http link, starting it if launch
     * is true; otherwise returns null, possibly after a dialog, and may start a fetch of the
     * prefix list.
     */
    public static Intent resolveExternalAppIntent(AbsMeizuPayActivity activity, boolean launch, String url) {
        ExternalLinkAppInfoModel externalLinkAppInfoModel;
        // Empty input and anything starting with "http" (which also covers "https") are left to
        // the WebView, so no intent is built.
        if (TextUtils.isEmpty(url) || url.startsWith("http")) {
            return null;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        // Flags 0 only checks that some activity can handle the VIEW intent; when launch is false
        // the caller gets the intent back without anything being started.
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            if (launch) {
                MapEncoder.startActivitySafely(activity, intent);
            }
            return intent;
        }
        List<ExternalLinkAppInfoModel> list = externalAppInfos;
        // Locks the same list object the fetch thread appends to, so this scan and the background
        // addAll never run at once.
        synchronized (list) {
            Iterator<ExternalLinkAppInfoModel> it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    externalLinkAppInfoModel = null;
                    break;
                }
                externalLinkAppInfoModel = it.next();
                // The first entry whose prefix starts the URL wins and null entries are skipped;
                // with no match the loop leaves externalLinkAppInfoModel null.
                if (externalLinkAppInfoModel != null && url.startsWith(externalLinkAppInfoModel.prefix)) {
                    break;
                }
            }
        }
        if (externalLinkAppInfoModel != null) {
            // A known prefix means the target app is simply not installed, so the message names
            // appInfo.name and no fetch is started.
            String message = "请安装“" + externalLinkAppInfoModel.appInfo.name + "”后重试";
            DialogUtils.showMessage(activity, message);
            return null;
        }
        List<ExternalLinkAppInfoModel> appInfoList = externalAppInfos;
        // Empty list with launch false shows the retry message and still falls through to the
        // fetch below; with launch true nothing is shown.
        if (CollectionUtils.isEmpty(appInfoList)) {
            if (!launch) {
                DialogUtils.showMessage(activity, "请稍后重试");
            }
        } else if (!launch) {
            DialogUtils.showMessage(activity, "服务不支持");
            return null;
        }
        // Fetch the external app list in the background when it is still missing
        if (CollectionUtils.isEmpty(appInfoList) || shouldFetchExternalApps) {
            new Thread() {
                @Override
                public void run() {
                    // The network call runs off the calling thread; its result arrives after this
                    // method has already returned null, so only later calls benefit.
                    List<ExternalLinkAppInfoModel> externalLinkAppsConfig = MzServerManager.getExternalLinkAppsConfig();
                    Logger.log("handleExternalAppUrl: " + externalLinkAppsConfig);
                    if (externalLinkAppsConfig != null) {
                        List appInfos = H5RequestHandler.getExternalAppInfos();
                        synchronized (appInfos) {
                            // Appends under the list lock and keeps existing entries, so repeated
                            // successful fetches accumulate.
                            appInfos.addAll(externalLinkAppsConfig);
                        }
                        H5RequestHandler.shouldFetchExternalApps = false;
                    }
                }
            }.start();
        }
        // Every path that does not resolve an activity ends with null, whether or not a dialog was
        // shown.
        return null;
    }

    public static void handleIntent(Context context, Intent intent, HybridCallback callback, boolean hasPermission) {
        Uri uri;
        // The "url" extra takes priority over the intent data, and an empty extra counts as
        // absent.
        String urlExtra = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(urlExtra)) {
            uri = Uri.parse(urlExtra);
        } else {
            uri = null;
        }
        if (uri == null) {
            uri = intent.getData();
        }
        if (uri != null) {
            // The whole intent is forwarded as outerIntent so its "_data" extra can reach the car
            // key branch of handleUrl; no title is passed.
            handleUrl(context, null, uri.toString(), callback, hasPermission, intent);
        }
    }

    /**
     * Returns true for any of the three recognised pay schemes even when the matching app is
     * missing, so the caller does not load them itself; false means the URL is none of them.
     */
    public static boolean handlePayScheme(Activity activity, final WebView webView, String url) {
        if (url.startsWith("weixin://wap/pay?")) {
            if (AppInstalledUtils.isInstalled(activity, "com.tencent.mm")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                MapEncoder.startActivitySafely(activity, intent);
            } else {
                // Only this scheme tells the user the app is missing; confirming moves the WebView
                // back off the page that produced the pay link.
                DialogUtils.createConfirmDialog(activity, "检测到未安装微信，请先安装微信或选择其他支付方式", new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        webView.goBack();
                    }
                }).show();
            }
            return true;
        } else if (url.startsWith("alipays://platformapi/startApp?")) {
            // When the checked package is absent, nothing is shown and the URL is still reported
            // as handled.
            if (AppInstalledUtils.isInstalled(activity, "com.eg.android.AlipayGphone")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                MapEncoder.startActivitySafely(activity, intent);
            }
            return true;
        } else if (url.startsWith("upwallet:") || url.startsWith("chsp:")) {
            // Either prefix goes to the package named by PermissionHelper.UNIONPAY_PKG; if it is
            // not installed, the link is silently consumed.
            if (AppInstalledUtils.isInstalled(activity, PermissionHelper.UNIONPAY_PKG)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                MapEncoder.startActivitySafely(activity, intent);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Grants permission but passes no callback or outer intent, so car key links routed this way
     * never carry a "_data" key list.
     */
    public static boolean handleUrlSimple(Activity activity, String title, String url) {
        return handleUrl(activity, title, url, null, true, null);
    }

    /**
     * Returns true when a meizupay URL was consumed, including cases that only log or do nothing;
     * returns false for other URLs, a null path, or a car key request made while logged out.
     */
    public static boolean handleUrl(final Context context, final String title, final String url, final HybridCallback callback, final boolean hasPermission, final Intent outerIntent) {
        Intent targetIntent;
        // A null context or URL skips all routing and goes straight to the browser check at the
        // end.
        if (context != null && url != null && isMeizuPayUrl(url)) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            // A URI without a path returns false here and skips the browser fallback.
            if (path == null) {
                return false;
            }
            Logger.debug("H5RequestHandler", "handleUrl path: " + path);
            String host = uri.getHost();
            Logger.debug("H5RequestHandler", "handleUrl host: " + host);
            Logger.debug("H5RequestHandler", "handleUrl uri: " + uri);
            // This host is served before the hasPermission check, so SDK calls run even when
            // permission is false.
            if ("paymentsdk".equals(host)) {
                // pkg picks the PaymentSdkServiceProxy instance that each branch below talks to.
                String pkg = uri.getQueryParameter("pkg");
                // Starts at a value no case assigns, so an unknown path matches no branch and true
                // is still returned.
                char sdkAction = 65535;
                switch (path) {
                    case "/checksupports":
                        sdkAction = 1;
                        break;
                    case "/getpromotions":
                        sdkAction = 3;
                        break;
                    case "/startqrpay":
                        sdkAction = 2;
                        break;
                    case "/startpay":
                        sdkAction = 0;
                        break;
                }
                if (sdkAction == 0) {
                    String tn = uri.getQueryParameter("tn");
                    PaymentSdkServiceProxy.of(pkg).startPay(context, tn, uri.getQueryParameter("cardAttr"));
                } else if (sdkAction == 1) {
                    PaymentSdkServiceProxy.of(pkg).checkSupports();
                } else if (sdkAction == 2) {
                    PaymentSdkServiceProxy.of(pkg).startQrPay(context, uri.getQueryParameter("qrUrl"), uri.getQueryParameter("targetChannel"), uri.getQueryParameter("atCodeType"));
                } else if (sdkAction == 3) {
                    PaymentSdkServiceProxy.of(pkg).getPromotions();
                }
                return true;
            }
            // Without permission, every remaining host is consumed silently: true is returned but
            // nothing runs.
            if (!hasPermission) {
                return true;
            }
            if ("carkey".equals(host)) {
                // Falls back to -1 when brand is missing or not a number, and may be replaced
                // below when a type parameter is present.
                int brandId = NumberUtils.toInt(uri.getQueryParameter("brand"), -1);
                // Login is checked before any path, including the auth response path, so every car
                // key action needs a logged-in account.
                if (!AccountUtils.isLoggedIn()) {
                    Logger.info("H5RequestHandler", "Flyme not login");
                    if ("/redeemdk".equals(path) || "/createdk".equals(path)) {
                        // Only these two paths offer login; on a "0000" result the same URL,
                        // title, callback and outer intent are replayed through dispatchUrl, and
                        // any other result drops the request.
                        GoToLoginActivity.startForResult(context, new IpcCallback.Stub() {
                            @Override
                            public void onCallback(Bundle bundle) throws RemoteException {
                                String loginResult = bundle.getString("loginResult");
                                Logger.info("H5RequestHandler", "login result: " + "0000".equals(loginResult));
                                if ("0000".equals(loginResult)) {
                                    H5RequestHandler.dispatchUrl(context, title, url, callback, hasPermission, outerIntent);
                                }
                            }
                        }, 120000L);
                    }
                    // For bind, brand state flags 1 and 64 are switched off for this brand instead
                    // of prompting for login.
                    if ("/bind".equals(path)) {
                        Logger.info("H5RequestHandler", "Flyme not login to bind car key");
                        CarKeyUtils.setBrandState(brandId, 1, false);
                        CarKeyUtils.setBrandState(brandId, 64, false);
                    }
                    return false;
                } else if ("/auth/lynkco/resp".equals(path)) {
                    String authCode = uri.getQueryParameter("code");
                    Logger.info("H5RequestHandler", "get Lynkco auth code: " + authCode);
                    // Keeps car key items of type 98 whose supports3C() is true and uses the
                    // first; with none, no auth request is sent but the activity is still
                    // finished.
                    List carKeyItems = (List) CarKeyUtils.getCarKeyItems(98, true).stream().filter(new Predicate() {
                        @Override
                        public final boolean test(Object obj) {
                            return ((CarKeyItem) obj).supports3C();
                        }
                    }).collect(Collectors.toList());
                    CarKeyItem carKeyItem = null;
                    if (!CollectionUtils.isEmpty(carKeyItems)) {
                        carKeyItem = (CarKeyItem) carKeyItems.get(0);
                        VehicleOemAuthEvent.postBegin();
                        // Posts the begin event before the bind call so listeners see the start
                        // before any result.
                        OemAuthManager.getClient(carKeyItem).bindOem(OemAccountTokenAuthReq.create(carKeyItem.getVehicleOemId(), authCode), null);
                    }
                    // Finishes the hosting activity so the redirect page does not stay on screen.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                    return true;
                } else {
                    int ckType = NumberUtils.toInt(uri.getQueryParameter("cktype"), -1);
                    int type = NumberUtils.toInt(uri.getQueryParameter("type"), -1);
                    // A type parameter overrides both brand and cktype: for
                    // "...?brand=3&cktype=2&type=7", brandId becomes getBrandIdByType(7) and
                    // ckType becomes 1.
                    if (type != -1) {
                        brandId = CarKeyUtils.getBrandIdByType(type);
                        ckType = 1;
                    }
                    Logger.debug("H5RequestHandler", "CARKEY brandId: " + brandId + ", ckType: " + ckType);
                    final String carKeyId = uri.getQueryParameter("id");
                    final String userId = uri.getQueryParameter("userId");
                    // The key list comes only from an outer intent's "_data" extra, a JSON array
                    // of CarKey; URLs routed without an intent always take the by-id paths.
                    String keysJson = outerIntent != null ? outerIntent.getStringExtra("_data") : null;
                    if (Logger.DEBUG) {
                        Logger.debug("H5RequestHandler", "handleIntent..." + new Gson().fromJson(keysJson, CarKey[].class));
                    }
                    CarKey[] carKeys = null;
                    if (keysJson != null) {
                        carKeys = (CarKey[]) new Gson().fromJson(keysJson, CarKey[].class);
                        Logger.debug("H5RequestHandler", "handleIntent..." + Arrays.toString(carKeys));
                    }
                    // Final copies for use in the switch; brand always equals brandId from here
                    // on, so branches using either see the same value.
                    final int brand = brandId;
                    final int keyType = ckType;
                    switch (path) {
                        case "/bind":
                            // With keys from the intent, the proxy is marked as a foreground
                            // request and the keys are stored directly; otherwise key info is
                            // fetched by id and userId.
                            if (carKeys != null && carKeys.length > 0) {
                                CarKeyServiceProxy.getInstance(brand).setForegroundRequest(true);
                                CarKeyActionHelper.forBrand(brand).updateCarKeys(userId, carKeys);
                                return true;
                            }
                            CarKeyServiceProxy.getInstance(brandId).requestCarKeyInfoById(carKeyId, userId);
                            return true;
                        case "/createdk":
                            // A "DKF" source launches ACTION_ADD_CCC and ignores the pairing
                            // parameters.
                            if ("DKF".equals(uri.getQueryParameter("from"))) {
                                MapEncoder.startActivitySafely(context, new Intent("com.meizu.mznfcpay.ACTION_ADD_CCC"));
                                return true;
                            }
                            // An explicit pairingUrl marks the source as "OemApp"; without one the
                            // URL is built from brand and pwd and the source stays "Message".
                            String pairingUrl = uri.getQueryParameter("pairingUrl");
                            String from = "Message";
                            if (TextUtils.isEmpty(pairingUrl)) {
                                pairingUrl = CardKeyIntentFactory.buildPairingUrl(brand, uri.getQueryParameter("pwd"));
                            } else {
                                from = "OemApp";
                            }
                            MapEncoder.startActivitySafely(context, CarKeyRootActivity.buildPairingIntent(context, pairingUrl, from));
                            return true;
                        case "/redeemdk":
                            MapEncoder.startActivitySafely(context, CCCKeyCollectActivity.buildShareIntent(uri.getQueryParameter("url"), true));
                            return true;
                        case "/quickpay":
                            // Starts empty, so a missing id or no matching card opens the car key
                            // root screen instead of a specific card.
                            String carKeyInsAid = "";
                            if (!TextUtils.isEmpty(carKeyId)) {
                                List<BaseCardItem> cardItems = CardStore.getCardsByTypes(53);
                                if (!CollectionUtils.isEmpty(cardItems)) {
                                    for (BaseCardItem baseCardItem : cardItems) {
                                        // A card matches only if it is a CarKeyItem whose subType
                                        // equals the brand and whose key id equals the id
                                        // parameter; the first match ends the search.
                                        if ((baseCardItem instanceof CarKeyItem) && brand == baseCardItem.getSubType() && TextUtils.equals(((CarKeyItem) baseCardItem).getCarKeyId(), carKeyId)) {
                                            carKeyInsAid = baseCardItem.getCardAid();
                                            break;
                                        }
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(carKeyInsAid)) {
                                MapEncoder.startActivitySafely(context, CarKeyRootActivity.buildIntent(context, "h5_quickpay"));
                                return true;
                            }
                            HomeActivity.startWithCard(carKeyInsAid, 5, 8, true);
                            return true;
                        case "/update":
                            // Same as bind, except the foreground request flag is not set.
                            if (carKeys != null && carKeys.length > 0) {
                                CarKeyActionHelper.forBrand(brand).updateCarKeys(userId, carKeys);
                                return true;
                            }
                            CarKeyServiceProxy.getInstance(brandId).requestCarKeyInfoById(carKeyId, userId);
                            return true;
                        case "/login":
                            CarKeyActionHelper.forBrand(brand).login(userId);
                            // After login, an in-app binding already in progress is resumed with
                            // null arguments when the brand supports in-app bind; either way true
                            // is returned.
                            if (CarKeyUtils.supportsInAppBind(brand) && CarKeyServiceProxy.getInstance(brand).isBindingInApp()) {
                                CarKeyServiceProxy.getInstance(brand).bindCarKey(null, null);
                                return true;
                            }
                            return true;
                        case "/logout":
                            CarKeyActionHelper.forBrand(brand).logout();
                            return true;
                        case "/unbind":
                            CarKeyServiceProxy.getInstance(brand).handleCarKeyUnbind(carKeyId, keyType, carKeys);
                            return true;
                        case "/vehicleStatusChange":
                            CarKeyServiceProxy.getInstance(brand).requestVehicleStatusByVin(userId, carKeyId);
                            return true;
                        case "/queryCkList":
                            CarKeyServiceProxy.getInstance(brand).queryCarKeyListFromPay(userId, carKeyId, keyType);
                            return true;
                        // Unknown car key paths are consumed without any action.
                        default:
                            return true;
                    }
                }
            } else if ("bankcard".equals(host) && path.equals("/selected")) {
                // Posts the full original URL string, so subscribers parse whatever parameters
                // they need.
                SelectBankCardResultEvent.post(url);
                return true;
            } else if ("quickpay".equals(host)) {
                String uriString = uri.toString();
                // Requires walletId to appear but reads only instAid, by hand: for
                // "...?instAid=A01&walletId=9" the value runs from after "instAid=" to the "&",
                // giving "A01"; if instAid is last, indexOf gives -1, end > start fails, and the
                // rest of the string is taken.
                if (uriString.contains("instAid=") && uriString.contains("walletId=")) {
                    int start = uriString.indexOf("instAid=") + 8;
                    int end = uriString.indexOf("&", start);
                    String instAid = end > start ? uriString.substring(start, end) : uriString.substring(start);
                    CardListInitParams initParams = CardListInitParams.create().setInstAid(instAid);
                    initParams.setCardClass(6);
                    // Opens the home screen on card class 6 with the parsed instAid; when either
                    // marker is missing nothing starts, but true is still returned.
                    Intent quickPayIntent = HomeActivity.createIntent(context, initParams);
                    quickPayIntent.addFlags(67141632);
                    MapEncoder.startActivitySafely(context, quickPayIntent);
                }
                return true;
            } else {
                // Same sentinel approach: an unknown path keeps this value and reaches the final
                // else, which builds the default home intent.
                char pathType = 65535;
                switch (path) {
                    case "/target":
                        pathType = 1;
                        break;
                    case "/account":
                        pathType = 3;
                        break;
                    case "/quickpay":
                        pathType = 4;
                        break;
                    case "/component":
                        pathType = 0;
                        break;
                    case "/addcard":
                        pathType = 5;
                        break;
                    case "/uppay":
                        pathType = 2;
                        break;
                }
                if (pathType == 0) {
                    // Builds an explicit intent to the class named in the URL inside this app's
                    // package; card_class and card_type extras are added only when present.
                    String className = uri.getQueryParameter("class");
                    targetIntent = new Intent().setClassName(context, className);
                    if (!TextUtils.isEmpty(uri.getQueryParameter("card_class"))) {
                        String cardClass = uri.getQueryParameter("card_class");
                        // A card_class that is not a number falls back to the current
                        // PayEnvironment state.
                        targetIntent.putExtra("card_class", NumberUtils.toInt(cardClass, PayEnvironment.getState()));
                    }
                    if (!TextUtils.isEmpty(uri.getQueryParameter("card_type"))) {
                        targetIntent.putExtra("card_type", NumberUtils.toInt(uri.getQueryParameter("card_type"), -1));
                    }
                } else if (pathType == 1) {
                    String action = uri.getQueryParameter("action");
                    // Only these actions, or check_union_user=1, lead to verification; every other
                    // target request is consumed without a launch.
                    if ("unionpay_repayment".equals(action) || "union_plus".equals(action) || "1".equals(uri.getQueryParameter("check_union_user"))) {
                        String target = url.substring(url.indexOf("target=") + 7);
                        if (!TextUtils.isEmpty(target)) {
                            MapEncoder.startActivitySafely(context, UnionUserCheckActivity.createVerifyIntent(context, title, target));
                        }
                        return true;
                    }
                    return true;
                } else if (pathType == 2) {
                    String tn = uri.getQueryParameter("tn");
                    // Records the trade number and channel on the callback even when tn is empty
                    // or the pay request never starts.
                    if (callback != null) {
                        callback.setTradeNumber(tn).setChannel(uri.getQueryParameter("channel"));
                    }
                    // The page is kept open only when tn is set, the context is an Activity,
                    // requestPay returns true and a callback exists;
                    // H5EntryActivity.REQUEST_UNION_PAY is passed along with the request.
                    if (!TextUtils.isEmpty(tn) && (context instanceof Activity) && PermissionHelper.requestPay(context, tn, H5EntryActivity.REQUEST_UNION_PAY) && callback != null) {
                        callback.setFinishPage(false);
                    }
                    return true;
                } else if (pathType != 3) {
                    if (pathType != 4) {
                        if (pathType == 5) {
                            if (callback != null) {
                                callback.setChannel(uri.getQueryParameter("channel"));
                            }
                            // A missing or unsupported card_type (-1 when absent) opens the
                            // add-card list over all stored cards instead of a specific add-card
                            // screen.
                            int cardType = NumberUtils.toInt(uri.getQueryParameter("card_type"), -1);
                            if (!CardTypeChecker.isSupported(cardType)) {
                                String cardClass = uri.getQueryParameter("card_class");
                                targetIntent = AddCardListActivity.createIntent(context, CardStore.getAllCards(), NumberUtils.toInt(cardClass, PayEnvironment.getState()));
                            } else {
                                int ckType = NumberUtils.toInt(uri.getQueryParameter("ck_type"), -1);
                                int brand = NumberUtils.toInt(uri.getQueryParameter("brand"), -1);
                                String cardId = uri.getQueryParameter("card_id");
                                String model = uri.getQueryParameter("model");
                                // Passes ck_type, brand, model and channel as extras, with -1 for
                                // missing numbers, and tags the source as "h5".
                                targetIntent = AddCardActivity.createIntent(context, cardType, cardId, "h5").putExtra("ck_type", ckType).putExtra("brand", brand).putExtra("model", model).putExtra("channel", uri.getQueryParameter("channel"));
                                // Card type 0 also carries the bank card type resolved from the
                                // full URL and whether up_user_auth_done was "1".
                                if (cardType == 0) {
                                    boolean authDone = "1".equals(uri.getQueryParameter("up_user_auth_done"));
                                    String bankCardType = BankCardTypeResolver.resolve(url);
                                    targetIntent.putExtra("bankCardType", bankCardType);
                                    targetIntent.putExtra("up_user_auth_done", authDone);
                                }
                            }
                        } else {
                            // Reached for any path not listed in the switch, so unknown meizupay
                            // paths open the default home screen.
                            targetIntent = HomeActivity.createDefaultIntent(context);
                        }
                    } else {
                        String instAid = uri.getQueryParameter("instAid");
                        // A given instAid jumps straight to that card; otherwise the home list
                        // opens in display mode 1 for the requested card_class.
                        if (!TextUtils.isEmpty(instAid)) {
                            HomeActivity.startWithCard(instAid, 5, 6, true);
                            return true;
                        }
                        CardListInitParams initParams = CardListInitParams.create().setDisplayMode(1);
                        String cardClass = uri.getQueryParameter("card_class");
                        initParams.setCardClass(NumberUtils.toInt(cardClass, PayEnvironment.getState()));
                        targetIntent = HomeActivity.createIntent(context, initParams);
                    }
                } else {
                    // Only requests login when the user is not already logged in; nothing else is
                    // launched.
                    if (!FlymeAccountUtils.isLoggedIn(context)) {
                        AccountUtils.requestLogin();
                    }
                    return true;
                }
                // The result reflects whether the activity actually started, unlike the earlier
                // branches, which return true regardless.
                return MapEncoder.startActivitySafely(context, targetIntent);
            }
        }
        // Non-meizupay URLs, or calls with a null context or URL, reach here; the method reports
        // false even when the browser opens.
        if (shouldViewByBrowser(url)) {
            viewByBrowser(context, url);
        }
        return false;
    }

    /**
     * Plain prefix test, so any URL beginning "meizupay" matches; null gives false.
     */
    public static boolean isMeizuPayUrl(String url) {
        return url != null && url.startsWith("meizupay");
    }

    /**
     * Both http and https pass the prefix check; "file" URLs count too, but only when "://"
     * appears somewhere.
     */
    public static boolean isHttpUrl(String url) {
        return url != null && url.contains("://") && (url.startsWith("http") || url.startsWith("file"));
    }

    public static boolean shouldViewByBrowser(String url) {
        boolean viewByBrowser = false;
        if (url != null && url.endsWith(".apk")) {
            viewByBrowser = true;
        } else if (url != null && url.startsWith("tobrowser:")) {
            // 10 is the length of "tobrowser:", so this strips the marker; the stripped value only
            // feeds the log line.
            String substring = url.substring(10);
            viewByBrowser = !substring.startsWith("file");
            url = substring;
        }
        if (!viewByBrowser) {
            Logger.debug("H5RequestHandler", "shouldViewByBrowser:" + viewByBrowser + ", url: " + url);
        }
        return viewByBrowser;
    }

    /**
     * Tries "com.android.browser" first, then any app handling the VIEW intent, and returns
     * whether either start succeeded; a null context or URL gives false.
     */
    public static boolean viewByBrowser(Context context, String url) {
        if (context == null || url == null) {
            return false;
        }
        if (url.startsWith("tobrowser:")) {
            // Strips the same marker as shouldViewByBrowser, so the receiving app sees the real
            // URL.
            url = url.substring(10);
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // Copies the intent so the package restriction does not carry into the fallback below,
        // which stays implicit.
        if (MapEncoder.startActivitySafely(context, new Intent(intent).setPackage("com.android.browser"))) {
            return true;
        }
        Logger.debug("H5RequestHandler", "viewByBrowser:" + url);
        return MapEncoder.startActivitySafely(context, intent);
    }
}
