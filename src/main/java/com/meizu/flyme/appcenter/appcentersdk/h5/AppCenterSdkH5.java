/*
 * Bridges a web page's JavaScript calls to the app-center SDK: doAction takes an action name plus
 * a JSON or plain-string argument and starts downloads, launches apps, opens store deep links,
 * forwards statistics, or registers listeners whose events come back to the page as javascript:
 * calls through JsExecutor. When SdkConfig reports the SDK as unsupported, detail, search, tag and
 * category requests fall back to RequestFactory URLs run through the executor instead. A
 * per-package request id cache ties together the click, download, install and open reports sent
 * through both sdk.statistics and StatsReporter. All registered listeners are kept in listenerMap
 * so onDestroy can unregister them, and the instance must not be used after onDestroy.
 */
package com.meizu.flyme.appcenter.appcentersdk.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.meizu.flyme.appcenter.appcentersdk.AppCenterSdk;
import com.meizu.flyme.appcenter.appcentersdk.AppUtils;
import com.meizu.flyme.appcenter.appcentersdk.RequestFactory;
import com.meizu.flyme.appcenter.appcentersdk.SdkConfig;
import com.meizu.flyme.appcenter.appcentersdk.SourceUtil;
import com.meizu.flyme.appcenter.appcentersdk.UrlBuilder;
import com.meizu.flyme.appcenter.appcentersdk.b.StatsParams;
import com.meizu.flyme.appcenter.appcentersdk.b.StatsReporter;
import com.meizu.flyme.appcenter.appcentersdk.c.Md5Utils;
import com.meizu.flyme.appcenter.appcentersdk.c.PhoneUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppCenterSdkH5 {
    private static final String TAG = "AppCenterSdkH5";
    /**
     * Shared by every instance: a package is added the first time an install with status "3" is
     * reported for it, so that report is sent at most once per package while the set holds it; the
     * shown code never removes entries.
     */
    public static final Set<String> mCachedOpen = new HashSet<>();

    private AppCenterSdk sdk;
    private final String packageName;
    private Context context;

    /**
     * Keyed by (callback name, package): page listeners use their package, global listeners use an
     * empty string, and deep-link stats listeners use a "stats_listener:" key; onDestroy treats an
     * empty second element as global.
     */
    private final HashMap<Pair<String, String>, AppCenterSdk.Listener> listenerMap = new HashMap<>();
    /**
     * Caches StatsListener instances by the concatenated package, source and query so repeated
     * clicks reuse one listener and its lastCode state.
     */
    private final HashMap<String, AppCenterSdk.Listener> statsListeners = new HashMap<>();
    /**
     * Package name to the current request id, read and written under its own lock in
     * obtainRequestId.
     */
    private final HashMap<String, String> requestIds = new HashMap<>();

    private Handler handler;
    private JsExecutor jsExecutor;
    /**
     * Background pool for SDK registration and statistics calls, so doAction returns without
     * waiting on them.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The context is stored before the null check so the check can report it; init and
     * getPackageName run only after it passes, and the handler is bound to the main looper so
     * every JavaScript call is posted to the UI thread.
     */
    public AppCenterSdkH5(Activity context, JsExecutor jsExecutor) {
        this.jsExecutor = jsExecutor;
        this.sdk = AppCenterSdk.getInstance();
        this.context = context;
        if (this.context == null) {
            throw new IllegalArgumentException(TAG + ": argument context can not be null");
        }

        this.sdk.init(this.context);
        this.packageName = this.context.getPackageName();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns the string "true" or "false" for the page; unknown actions, and the register actions
     * when the SDK is unsupported, return "true" because result starts true and is never cleared
     * on those paths.
     */
    public String doAction(String action, String args) {
        Log.d(TAG, "doAction: action = " + action + " args = " + args);
        boolean result = true;
        switch (action) {
            // Expects JSON with packageName, versionCode, appid, q and sourceInfo; a parse failure
            // returns "false" before any state changes.
            case "goto_detail_and_download": {
                JSONObject json;
                try {
                    json = JSON.parseObject(args);
                } catch (Exception e) {
                    Log.e(TAG, "doAction Fail : action :" + action + " | args = " + args);
                    return String.valueOf(false);
                }
                String sourceInfo = json.getString("sourceInfo");
                if (!TextUtils.isEmpty(sourceInfo)) {
                    // A non-empty sourceInfo replaces the global source info, which the detail URL
                    // below reads back.
                    SdkConfig.getInstance().setSourceApkInfo(sourceInfo);
                }
                final String packageName = json.getString("packageName");
                int versionCode = json.getIntValue("versionCode");
                final long appid = json.getLongValue("appid");
                final String q = json.getString("q");
                // Supported path: install if missing, otherwise launch; unsupported path: hand a
                // detail URL to the page's executor.
                if (SdkConfig.getInstance().isSupported()) {
                    if (!TextUtils.isEmpty(packageName)) {
                        if (!AppUtils.isPackageInstalled(context, packageName)) {
                            // The download is started first with the cached request id and a
                            // reused stats listener, then the store detail page is opened with the
                            // same source info.
                            sdk.performDownloadClick(packageName, versionCode, requestIdFor(packageName), statsListenerFor(packageName, sourceInfo, q));
                            String url = UrlBuilder.buildDetailUrl(packageName, appid, this.packageName, SdkConfig.getInstance().getSourceApkInfo());
                            if (!TextUtils.isEmpty(q)) {
                                // q is appended raw, so the caller must pass it already
                                // URL-encoded if it contains reserved characters.
                                url += "&q=" + q;
                            }
                            openDeeplink(url);
                        } else {
                            if (AppUtils.launchApp(context, packageName)) {
                                // The open report uses appid as the original string from the JSON
                                // rather than the parsed long.
                                trackOpen(packageName, json.getString("appid"), sourceInfo, q);
                            } else {
                                Log.e(TAG, "doAction: launch app fail : packageName = " + packageName);
                                result = false;
                            }
                        }
                    } else {
                        result = false;
                        Log.e(TAG, "doAction: ACTION_PERFORM_DOWNLOAD_CLICK but args is illegal!");
                    }
                } else {
                    // Runs on the main thread through the handler; with no executor the action
                    // still returns "true" and does nothing.
                    if (jsExecutor != null) {
                        final String finalSourceInfo = sourceInfo;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The last argument is 1 here while openDeeplink's fallback passes
                                // 0 for the same kind of detail request.
                                jsExecutor.execute(RequestFactory.buildDetailUrl(appid, packageName, SourceUtil.getSourceCode(finalSourceInfo), 1));
                            }
                        });
                    }
                }
                break;
            }

            // Same parsing as the detail action but only starts the download; it neither checks
            // installation nor opens any page.
            case "perform_download_click": {
                JSONObject json;
                try {
                    json = JSON.parseObject(args);
                } catch (Exception e) {
                    Log.e(TAG, "doAction Fail : action :" + action + " | args = " + args);
                    return String.valueOf(false);
                }
                String sourceInfo = json.getString("sourceInfo");
                if (!TextUtils.isEmpty(sourceInfo)) {
                    SdkConfig.getInstance().setSourceApkInfo(sourceInfo);
                }
                String packageName = json.getString("packageName");
                if (!TextUtils.isEmpty(packageName)) {
                    sdk.performDownloadClick(packageName, json.getIntValue("versionCode"), requestIdFor(packageName),
                            statsListenerFor(packageName, sourceInfo, json.getString("q")));
                } else {
                    result = false;
                    Log.e(TAG, "doAction: ACTION_PERFORM_DOWNLOAD_CLICK but args is illegal!");
                }
                break;
            }

            case "statistics":
                result = handleStatistics(args);
                break;

            case "register_package_listener": {
                // Registration is skipped entirely when the SDK is unsupported, and the action
                // still reports "true".
                if (!SdkConfig.getInstance().isSupported()) {
                    break;
                }
                JSONObject json;
                try {
                    json = JSON.parseObject(args);
                } catch (Exception e) {
                    Log.e(TAG, "doAction Fail : action :" + action + " | args = " + args);
                    return String.valueOf(false);
                }
                final String packageName = json.getString("packageName");
                final int versionCode = json.getIntValue("versionCode");
                final String callbackName = json.getString("callback");
                // Both packageName and callback must be present; a missing one returns "false"
                // without registering anything.
                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(callbackName)) {
                    synchronized (listenerMap) {
                        // android.util.Pair compares by content, so registering the same callback
                        // for the same package twice only logs a warning.
                        if (!listenerMap.containsKey(Pair.create(callbackName, packageName))) {
                            final JsCallbackListener listener = new JsCallbackListener(callbackName, packageName);
                            listenerMap.put(Pair.create(callbackName, packageName), listener);
                            // Registration with the SDK runs on the pool, while the map entry is
                            // added immediately so onDestroy can always find it.
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    sdk.registerListener(packageName, versionCode, listener);
                                }
                            });
                            // An already installed package is reported to the page at once with
                            // code 21 and a {"packageName": ...} payload, without waiting for an
                            // SDK event.
                            if (AppUtils.isPackageInstalled(context, packageName)) {
                                JSONObject resultJson = new JSONObject();
                                resultJson.put("packageName", packageName);
                                listener.onCallback(21, resultJson.toJSONString());
                            }
                        } else {
                            Log.w(TAG, "doAction: has already register package listener : " + packageName + "_" + callbackName);
                        }
                    }
                } else {
                    result = false;
                    Log.e(TAG, "doAction: packageName or callback is null when register download package listener");
                }
                break;
            }

            // Here args is the callback name itself, not JSON; the listener gets a null package so
            // its callbacks only carry what the SDK sends.
            case "register_global_listener":
                if (!SdkConfig.getInstance().isSupported()) {
                    break;
                }
                if (!TextUtils.isEmpty(args)) {
                    synchronized (listenerMap) {
                        // The empty second element marks this entry as global for onDestroy.
                        if (!listenerMap.containsKey(Pair.create(args, ""))) {
                            final JsCallbackListener listener = new JsCallbackListener(args, null);
                            listenerMap.put(Pair.create(args, ""), listener);
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    sdk.registerGlobalListener(listener);
                                }
                            });
                        } else {
                            Log.w(TAG, "doAction: has already register global listener");
                        }
                    }
                } else {
                    result = false;
                    Log.e(TAG, "doAction: callback is null when register all package listener");
                }
                break;

            case "open_deeplink":
                // Here args is the deep-link string itself.
                result = openDeeplink(args);
                break;

            default:
                break;
        }
        return String.valueOf(result);
    }

    /**
     * Unregisters every listener, clears all caches, drops pending main-thread posts and nulls
     * context, executor and handler; any later doAction that needs the context will fail, and late
     * SDK callbacks are dropped because JsCallbackListener checks handler and jsExecutor for null.
     */
    public void onDestroy() {
        synchronized (listenerMap) {
            if (listenerMap.size() > 0) {
                for (Map.Entry<Pair<String, String>, AppCenterSdk.Listener> entry : listenerMap.entrySet()) {
                    if (entry != null) {
                        String pkg = entry.getKey().second;
                        AppCenterSdk.Listener listener = entry.getValue();
                        // Global listeners were stored with an empty package; package and
                        // deep-link stats listeners carry a real package and are removed with
                        // version code 0.
                        if (TextUtils.isEmpty(pkg)) {
                            sdk.unRegisterGlobalListener(listener);
                        } else {
                            sdk.unRegisterListener(pkg, 0, listener);
                        }
                    }
                }
            }
        }
        listenerMap.clear();
        statsListeners.clear();
        requestIds.clear();
        handler.removeCallbacksAndMessages(null);
        context = null;
        jsExecutor = null;
        handler = null;
        // Resets the process-wide source info set by earlier actions so it does not leak into the
        // next page.
        SdkConfig.getInstance().setSourceApkInfo(null);
    }

    /**
     * Tries to start an activity for the link; if none resolves, or canOpenDirectly refuses it,
     * falls back to asking the page to load an equivalent store URL through JsExecutor. Returns
     * true if either route was taken, and always records a click afterwards.
     */
    private boolean openDeeplink(String uriStr) {
        boolean result = false;
        final Uri uri = Uri.parse(uriStr + "&source_apkname=" + packageName);
        final String sourceInfo = uri.getQueryParameter("source_info");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if ((intent.resolveActivity(context.getPackageManager()) != null) && canOpenDirectly(uriStr)) {
            result = true;
            // An Activity is a ContextThemeWrapper; any other context needs FLAG_ACTIVITY_NEW_TASK
            // for startActivity to succeed.
            if (!(context instanceof ContextThemeWrapper)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // After a detail page opens, a stats listener is registered for the package so later
            // install events are reported with this source and query.
            if (uriStr.startsWith("mstore://details")) {
                String pkg = uri.getQueryParameter("package_name");
                String query = uri.getQueryParameter("q");
                AppCenterSdk.Listener statsListener = statsListenerFor(pkg, sourceInfo, query);
                AppCenterSdk.getInstance().registerListener(pkg, 0, statsListener);
                if (!TextUtils.isEmpty(pkg)) {
                    synchronized (listenerMap) {
                        // Stored in listenerMap under a distinct key so onDestroy unregisters it
                        // along with the page's listeners; a null or empty package skips storage.
                        listenerMap.put(Pair.create("stats_listener:" + sourceInfo + "|" + query, pkg), statsListener);
                    }
                }
            }
        } else {
            // Each fallback below only counts as success when an executor is present, and the
            // actual call runs later on the main thread.
            if (uriStr.startsWith("mstore://details")) {
                if (jsExecutor != null) {
                    result = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String appidStr = uri.getQueryParameter("app_id");
                                String packageName = uri.getQueryParameter("package_name");
                                // A missing or non-numeric app_id makes Long.parseLong throw
                                // NumberFormatException, which is only logged, so the page
                                // receives nothing even though "true" was returned.
                                jsExecutor.execute(RequestFactory.buildDetailUrl(Long.parseLong(appidStr), packageName, SourceUtil.getSourceCode(sourceInfo), 0));
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "NumberFormationException : open app detail with no value appid ");
                            }
                        }
                    });
                }
            } else if (uriStr.startsWith("mstore://search")) {
                if (jsExecutor != null) {
                    result = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String query = uri.getQueryParameter("q");
                            jsExecutor.execute(RequestFactory.buildSearchUrl(query, SourceUtil.getSourceCode(sourceInfo)));
                        }
                    });
                }
            } else if (uriStr.startsWith("mstore://tag_list")) {
                if (jsExecutor != null) {
                    result = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String title = uri.getQueryParameter("title");
                            // Tag lists reuse the search URL with the tag title as the query.
                            jsExecutor.execute(RequestFactory.buildSearchUrl(title, SourceUtil.getSourceCode(sourceInfo)));
                        }
                    });
                }
            } else if (uriStr.startsWith("mstore://category")) {
                if (jsExecutor != null) {
                    result = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Category links prefer q and fall back to title when q is empty.
                            String url = uri.getQueryParameter("q");
                            if (TextUtils.isEmpty(url)) {
                                url = uri.getQueryParameter("title");
                            }
                            jsExecutor.execute(RequestFactory.buildSearchUrl(url, SourceUtil.getSourceCode(sourceInfo)));
                        }
                    });
                }
            } else {
                Log.w(TAG, "openDeeplink: fail with unkown uriStr : " + uriStr);
            }
        }

        // Runs whether or not the link opened, and uses the original string, so the appended
        // source_apkname is not part of what is parsed there.
        trackClick(uriStr, sourceInfo);
        return result;
    }

    /**
     * Sends two records for detail, tag and category links: a JSON event through sdk.statistics on
     * the pool and a StatsParams report synchronously. Search links and unknown prefixes leave
     * action null and report nothing.
     */
    private void trackClick(String uriStr, String sourceInfo) {
        if (SdkConfig.getInstance().isSupported()) {
            final JSONObject json = new JSONObject();
            String action = null;
            String requestId;
            final Uri uri = Uri.parse(uriStr);
            String q = uri.getQueryParameter("q");
            StatsParams.Builder statsBuilder = null;
            if (uriStr.startsWith("mstore://details")) {
                action = "click_detail";
                String appId = uri.getQueryParameter("app_id");
                String pkg = uri.getQueryParameter("package_name");
                json.put("appid", appId);
                json.put("apkname", pkg);
                // Detail clicks always take a request id, which is an empty string when
                // package_name is missing.
                requestId = requestIdFor(pkg);
                json.put("requestId", requestId);
                statsBuilder = StatsParams.builder();
                statsBuilder.action("detail").requestId(requestId).downloadPkg(pkg).keyword(q).biz(sourceInfo);
            } else if (uriStr.startsWith("mstore://tag_list")) {
                action = "click_tag";
                json.put("name", uri.getQueryParameter("title"));
                String pkg = uri.getQueryParameter("package_name");
                statsBuilder = StatsParams.builder();
                // Tag and category links only carry a request id and package when package_name is
                // present.
                if (!TextUtils.isEmpty(pkg)) {
                    json.put("apkname", pkg);
                    requestId = requestIdFor(pkg);
                    json.put("requestId", requestId);
                    statsBuilder.requestId(requestId);
                }
                statsBuilder.action("click_tag").downloadPkg(pkg).keyword(q).biz(sourceInfo);
            } else if (uriStr.startsWith("mstore://category")) {
                action = "click_category";
                json.put("name", uri.getQueryParameter("title"));
                String pkg = uri.getQueryParameter("package_name");
                statsBuilder = StatsParams.builder();
                if (!TextUtils.isEmpty(pkg)) {
                    json.put("apkname", pkg);
                    requestId = requestIdFor(pkg);
                    json.put("requestId", requestId);
                    statsBuilder.requestId(requestId);
                }
                statsBuilder.action("click_category").downloadPkg(pkg).keyword(q).biz(sourceInfo);
            }
            if (action != null) {
                json.put("source_launch_way", "sdk");
                json.put("source_info", sourceInfo);
                json.put("source_apkname", packageName);
                final String finalAction = action;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        sdk.statistics(finalAction, null, json);
                        Log.d(TAG, "onClickEvent: action = " + finalAction + " | property = " + json.toJSONString());
                    }
                });
                // statsBuilder is non-null whenever action is set, since both are assigned
                // together in each branch.
                StatsReporter.getInstance(context).report(statsBuilder.build());
            }
        }
    }

    /**
     * Expects JSON with actionName, optional pageName and a "properties" value holding another
     * JSON object; returns true only when the event was queued for the SDK.
     */
    private boolean handleStatistics(String args) {
        boolean result = false;
        if (SdkConfig.getInstance().isSupported()) {
            JSONObject json;
            try {
                json = JSON.parseObject(args);
            } catch (Exception e) {
                Log.e(TAG, "onStaticEvent Fail :  args = " + args);
                return result;
            }

            if (json.containsKey("actionName")) {
                final String actionName = json.getString("actionName");
                final String pageName = json.getString("pageName");
                json.remove("actionName");
                json.remove("pageName");

                JSONObject proJson = null;
                try {
                    // A missing or unparsable properties value leaves proJson null, and an empty
                    // object is used instead so the fixed fields below can still be added.
                    proJson = JSON.parseObject(json.getString("properties"));
                } catch (Exception e) {
                    Log.w(TAG, "doAction: ACTION_STATISTICS but parse properties data to JSONObject fail ");
                }
                if (proJson == null) {
                    proJson = new JSONObject();
                }

                if (proJson.containsKey("apkname")) {
                    // Exposure events always mint a fresh request id for the package; every other
                    // action reuses the cached one, so later clicks and downloads share the id of
                    // the latest exposure.
                    boolean autoUse = "exposure".equals(actionName);
                    proJson.put("requestId", obtainRequestId(proJson.getString("apkname"), autoUse));
                }
                proJson.put("source_launch_way", "sdk");
                proJson.put("source_apkname", packageName);

                // Runs after the request id is stored, so the exposure branch's requestIdFor picks
                // up the id just created.
                trackStatistics(actionName, pageName, proJson);

                if (SdkConfig.getInstance().isSupported()) {
                    result = true;
                    final JSONObject finalProJson = proJson;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            sdk.statistics(actionName, pageName, finalProJson);
                        }
                    });
                }
            } else {
                Log.e(TAG, "doAction: actionName is null when statistics");
            }
        }
        return result;
    }

    /**
     * Maps an SDK statistics event onto a StatsParams report: exposures carry position, page and
     * package, every other action only its name and pageName as biz.
     */
    private void trackStatistics(String action, String pageName, JSONObject proJson) {
        StatsParams.Builder builder = StatsParams.builder();
        switch (action) {
            case "exposure":
                String hor = proJson.getString("hor_pos");
                String item = proJson.getString("pos");
                // Builds the position id as "pos_horpos"; pos "3" with hor_pos "2" gives "3_2",
                // and an empty hor_pos leaves "3".
                String pos = !TextUtils.isEmpty(hor) ? item + "_" + hor : item;
                builder.action(action).biz(proJson.getString("page")).positionId(pos);
                String pkg = proJson.getString("apkname");
                if (!TextUtils.isEmpty(pkg)) {
                    builder.downloadPkg(pkg).requestId(requestIdFor(pkg));
                }
                break;

            default:
                builder.action(action).biz(pageName);
                break;
        }
        if (proJson != null && proJson.containsKey("q")) {
            builder.keyword(proJson.getString("q"));
        }
        StatsReporter.getInstance(context).report(builder.build());
    }

    private boolean canOpenDirectly(String uriStr) {
        Uri uri = Uri.parse(uriStr);
        return !(uriStr.startsWith("mstore://tag_list") || uriStr.startsWith("mstore://category")) || !TextUtils.isEmpty(uri.getQueryParameter("url"));
    }

    /**
     * Reports the app open with the cached request id and then the one-time install report for the
     * package.
     */
    private void trackOpen(String pkg, String appid, String sourceInfo, String q) {
        if (sdk != null && SdkConfig.getInstance().isSupported()) {
            JSONObject json = new JSONObject();
            json.put("apkname", pkg);
            json.put("appid", appid);
            json.put("source_info", sourceInfo);
            json.put("source_apkname", packageName);
            String requestId = requestIdFor(pkg);
            json.put("requestId", requestId);
            json.put("source_launch_way", "sdk");
            sdk.statistics("open", sourceInfo, json);
            trackInstall(pkg, sourceInfo, q);
        }
    }

    /**
     * The contains-then-add pair on the shared static set is not synchronized, so concurrent
     * callers on different threads may both report.
     */
    private void trackInstall(String pkg, final String sourceInfo, String q) {
        if (!mCachedOpen.contains(pkg)) {
            mCachedOpen.add(pkg);
            StatsParams params = StatsParams.builder().action("install").status("3").downloadPkg(pkg).biz(sourceInfo).requestId(requestIdFor(pkg)).keyword(q).build();
            StatsReporter.getInstance(context).report(params);
        }
    }

    /**
     * Sent when a StatsListener receives code 10; status "0" differs from the "1", "2" and "3"
     * statuses used elsewhere for the same install action.
     */
    private void trackInstallResult(String pkg, String sourcelnfo, String q) {
        StatsParams.Builder builder = StatsParams.builder();
        builder.requestId(requestIdFor(pkg)).biz(sourcelnfo).downloadPkg(pkg).action("install").keyword(q).status("0");
        StatsReporter.getInstance(context).report(builder.build());
    }

    /**
     * Reuses the cached request id, creating one only when the package has none yet.
     */
    private String requestIdFor(String packageName) {
        return obtainRequestId(packageName, false);
    }

    // Reuses the cached request id of a package unless a new one is forced.
    private String obtainRequestId(String packageName, boolean autoUse) {
        String requestId;
        // An empty package yields "" and is not cached, so callers without a package never share
        // an id.
        if (TextUtils.isEmpty(packageName)) {
            requestId = "";
        } else {
            synchronized (requestIds) {
                // A forced id replaces the cached one, so all later requestIdFor calls for the
                // package return the new value.
                if (autoUse || !requestIds.containsKey(packageName)) {
                    String imei = PhoneUtils.getImei(context);
                    // The id is the MD5 of the current millisecond time followed by the device id
                    // from PhoneUtils, so two calls in the same millisecond on one device produce
                    // the same id.
                    requestId = Md5Utils.md5(System.currentTimeMillis() + imei);
                    Log.d(TAG, "create requestId: " + requestId);
                    requestIds.put(packageName, requestId);
                } else {
                    requestId = requestIds.get(packageName);
                }
            }
        }
        return requestId;
    }

    private AppCenterSdk.Listener statsListenerFor(String packName, String sourcelnfo, String q) {
        // Nulls concatenate as "null", so package "p" with no source or query gives the key
        // "pnullnull".
        String key = packName + sourcelnfo + q;
        AppCenterSdk.Listener listener;
        if (statsListeners.containsKey(key)) {
            listener = statsListeners.get(key);
        } else {
            listener = new StatsListener(packName, sourcelnfo, q);
            statsListeners.put(key, listener);
        }
        return listener;
    }

    /**
     * Turns SDK download and install callbacks for one package into StatsParams reports, dropping
     * repeated codes.
     */
    private class StatsListener implements AppCenterSdk.Listener {
        private String packageName;
        private String sourceInfo;
        private String query;
        /**
         * Only the four-argument constructor sets this; when set, callbacks not carrying this
         * host's package and the same source_info are ignored.
         */
        private boolean checkSource = false;
        /**
         * Starts at 0, so a first callback with code 0 is ignored by the repeat check.
         */
        private int lastCode;

        public StatsListener(String packageName, String sourceInfo, String query, boolean checkSource) {
            this.packageName = packageName;
            this.sourceInfo = sourceInfo;
            this.query = query;
            this.checkSource = checkSource;
        }

        public StatsListener(String packageName, String sourceInfo, String query) {
            this(packageName, sourceInfo, query, false);
        }

        /**
         * True only when the data's source_apkname equals this host package and its source_info
         * equals the listener's source; data without source_apkname counts as different.
         */
        private boolean isSameSource(String data) {
            boolean result = false;
            JSONObject json = JSON.parseObject(data);
            if (json.containsKey("source_apkname")) {
                String apkname = json.getString("source_apkname");
                String source = json.getString("source_info");
                if (TextUtils.equals(apkname, AppCenterSdkH5.this.packageName) && TextUtils.equals(source, sourceInfo)) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public void onCallback(int code, String data) {
            if (checkSource && !isSameSource(data)) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "it is false when judge and dont stats | data is = " + data);
                }
                return;
            }
            // Consecutive identical codes are dropped; lastCode is updated before the switch, so
            // an unhandled code in between lets the next repeat through: 13, 13, 21 reports twice,
            // while 13, 5, 13 reports 13 both times.
            if (lastCode == code) {
                return;
            }
            lastCode = code;
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "StatsDownloadCallback: code = " + code + " | data = " + data);
            }
            StatsParams.Builder builder = null;
            switch (code) {
                case 10:
                    // Code 10 sends the status "0" install report through trackInstallResult.
                    trackInstallResult(packageName, sourceInfo, query);
                    break;
                case 13:
                    builder = StatsParams.builder();
                    builder.requestId(requestIdFor(packageName)).biz(sourceInfo).downloadPkg(packageName).action("install").status("1");
                    break;
                case 21:
                    builder = StatsParams.builder();
                    builder.requestId(requestIdFor(packageName)).biz(sourceInfo).downloadPkg(packageName).action("install").status("2");
                    break;
                case 22:
                    // Code 22 goes through trackInstall, so it is reported at most once per
                    // package across all instances.
                    trackInstall(packageName, sourceInfo, query);
                    break;
                // Any other code produces no report.
                default:
                    return;
            }

            if (builder != null) {
                // The keyword is added here for codes 13 and 21 only, since the other codes report
                // through their own helpers and leave builder null.
                builder.keyword(query);
                StatsReporter.getInstance(context).report(builder.build());
            }
        }
    }

    /**
     * Forwards SDK events to a named page function as one JSON argument holding the event data,
     * the package and the code.
     */
    private class JsCallbackListener implements AppCenterSdk.Listener {
        final private String callbackName;
        final private String packageName;

        public JsCallbackListener(String callback, String packageName) {
            this.callbackName = callback;
            this.packageName = packageName;
        }

        @Override
        public void onCallback(int code, String data) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onCallback: code = " + code + " | data = " + data);
            }
            JSONObject json = null;
            try {
                json = JSON.parseObject(data);
            } catch (JSONException e) {
                Log.d(TAG, "DownloadCallback: is not a json string");
            }

            // Data that is not a JSON object is wrapped, so "abc" becomes {"data":"abc"} before
            // the package and code are added.
            if (json == null) {
                json = new JSONObject();
                json.put("data", data);
            }
            // A package the SDK already put in the data is kept; the listener's own package only
            // fills the gap, and global listeners have none to add.
            if (!json.containsKey("packageName") && !TextUtils.isEmpty(this.packageName)) {
                json.put("packageName", packageName);
            }
            // Always written last, so it overrides any "code" field present in the SDK data.
            json.put("code", code);
            // After onDestroy the handler is null and the event is dropped here; a post already
            // queued is cleared by onDestroy or skipped by the jsExecutor check.
            if (!TextUtils.isEmpty(this.callbackName) && handler != null) {
                final JSONObject finalJson = json;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (jsExecutor != null) {
                            // For callback "cb" and {"code":21}, this produces
                            // javascript:cb('{\"code\":21}') with the JSON escaped to fit inside
                            // the single quotes.
                            String jsFuc = String.format("javascript:%s('%s')", callbackName, escapeJsString(JSON.toJSONString(finalJson)));
                            jsExecutor.execute(jsFuc);
                            Log.d(TAG, "onCallback: execute jsFuc = " + jsFuc);
                        }
                    }
                });
            }
        }
    }

    /**
     * Escapes text for a single-quoted JavaScript string inside a javascript: URL: backslashes and
     * both quote kinds get a backslash, line breaks and the two Unicode line separators become
     * escape sequences, and '%' and '<' become \x25 and \x3c; for example a'b becomes a\'b. The
     * buffer starts 16 chars larger than the input to absorb a few escapes.
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                case '%': sb.append("\\x25"); break;
                case '<': sb.append("\\x3c"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    // Runs JavaScript in the host page.
    public interface JsExecutor {
        /**
         * Only called from handler posts, so implementations receive every script on the main
         * thread.
         */
        void execute(String javaScript);
    }
}
