/*
 * Decides, when the device's city changes, whether to recommend transit-card apps for the new
 * city, and keeps that decision in shared preferences keyed by city name. onCityChange clears the
 * previous city's recommendation and applies a deletion throttle and a per-city interval. Then, on
 * a background executor, it fetches the city's app list, stores the recommendable apps as the
 * primary list and the first of them in the secondary list, registers the deletion receiver and
 * hands the app to ActionDispatcher.notifyNewCityCard. A deletion broadcast, or removal of a bus
 * card that matches a primary app, leads to clearRecommendation, which drops the stored lists,
 * cancels item 205 and posts a clear event. Stored keys use the prefixes rbapps1_, rbapps2_,
 * rndc_, rndt_ and rbcnc_, plus rba_prev_city.
 */
package com.meizu.mznfcpay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.common.util.CollectionUtils;
import com.meizu.mznfcpay.common.util.DateUtils;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.common.util.JsonUtil;
import com.meizu.mznfcpay.util.NetworkUtils;
import com.meizu.mznfcpay.common.util.PreferenceUtils;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.event.NewCityFakeCardClearEvent;
import com.meizu.mznfcpay.event.NewCityFakeCardEvent;
import com.meizu.mznfcpay.model.GetAppListModel;
import com.meizu.mznfcpay.model.GetAppListModel.App;
import com.meizu.mznfcpay.network.MzServerManager;
import log.Logger2;
import cache.AppListCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class NewCityBusCardRecommender {
    /**
     * Holds the single registered deletion receiver, or null when none is registered; it is
     * created, registered, unregistered and reset only while the class lock is held.
     */
    public static BroadcastReceiver deletedReceiver;

    /**
     * Forwards to logDebug, whose body is empty, so these messages produce no output.
     */
    public static void log(String message) {
        logDebug(message);
    }


    public static void setPrimaryRecommendedApps(String cityName, ArrayList<GetAppListModel.App> arrayList) {
        setPrimaryBusCardApps(cityName, arrayList);
    }

    public static void appendRecommendedApp(String cityName, GetAppListModel.App app) {
        addSecondaryBusCardApp(cityName, app);
    }

    /**
     * An empty city name returns before anything else, so even the receiver stays registered.
     * Stored lists are nulled through setRecommendedBusCardApps, which writes a null string that
     * later reads back as null.
     */
    public static void clearRecommendation(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return;
        }

        logDebug("clear()");

        // Unregistering and nulling under the class lock keeps this from interleaving with
        // registerDeletedReceiver, and lets a later registration create a fresh receiver.
        synchronized (NewCityBusCardRecommender.class) {
            if (deletedReceiver != null) {
                MeizuPayApp.getInstance().unregisterReceiver(deletedReceiver);
                deletedReceiver = null;
            }
        }

        ActionDispatcher.getInstance().cancel(null, 205);
        setSecondaryBusCardApps(cityName, null);
        setPrimaryBusCardApps(cityName, null);
        NewCityFakeCardClearEvent.post();
    }

    /**
     * Wipes every per-city key with the five prefixes, plus the previous city. Strings and sets
     * become null; longs and ints become -1. Afterwards an rbcnc_ time of -1 makes the interval
     * check pass, and a deletion count of -1 stays below the default limit of 1.
     */
    public static void resetDebugState() {
        Logger2.f("NewCityBusCardRecommender", "dbgReset()");

        ActionDispatcher.getInstance().cancel(null, 205);
        setPreCityName(null);

        for (Map.Entry<String, ?> entry : PreferenceUtils.getPreferences().getAll().entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("rbapps1_")
                    || key.startsWith("rbapps2_")
                    || key.startsWith("rndc_")
                    || key.startsWith("rndt_")
                    || key.startsWith("rbcnc_")) {

                if (entry.getValue() instanceof String) {
                    PreferenceUtils.putString(key, null);
                } else if (entry.getValue() instanceof Set) {
                    PreferenceUtils.putStringSet(key, null);
                } else if (entry.getValue() instanceof Long) {
                    PreferenceUtils.putLong(key, -1L);
                } else if (entry.getValue() instanceof Integer) {
                    PreferenceUtils.putInt(key, -1);
                }
            }
        }
    }

    public static void logDebug(String message) {
    }

    /**
     * Uses the current city from LocationHelper and clears that city's recommendation only when
     * the removed card's AID equals the instanceId of a stored primary app. For example, primary
     * apps with ids X and Y and a removed card with AID Y lead to clearRecommendation.
     */
    public static void onBusCardRemoved(BusCardItem busCardItem) {
        String cityName = LocationHelper.getCityName();
        if (TextUtils.isEmpty(cityName)) {
            return;
        }

        ArrayList<GetAppListModel.App> primaryApps = getPrimaryBusCardApps(cityName);
        if (CollectionUtils.isEmpty(primaryApps)) {
            return;
        }

        boolean matches = false;
        Iterator<GetAppListModel.App> it = primaryApps.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            if (TextUtils.equals(it.next().instanceId, busCardItem.getCardAid())) {
                matches = true;
                break;
            }
        }
        if (!matches) {
            return;
        }

        clearRecommendation(cityName);
    }

    /**
     * Any failed gate here returns before the previous city is read or changed, so a later call
     * still compares against the old stored city.
     */
    public static void onCityChange(final String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return;
        }
        if (AppConfig.isSimpleMode()) {
            return;
        }
        if (!DeviceUtils.isNfcSupported(MeizuPayApp.getInstance())) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(MeizuPayApp.getInstance())) {
            return;
        }

        String preCityName = getPreCityName();
        logDebug("onCityChange() " + preCityName + " -> " + cityName);

        // getPreCityName returns "" rather than null, and clearRecommendation ignores an empty
        // name, so the first call ever clears nothing.
        clearRecommendation(preCityName);

        // The previous city's recommendation is cleared even when the city has not changed, so a
        // repeat call for the same city, such as Beijing to Beijing, drops that city's current
        // recommendation and stops here.
        if (TextUtils.equals(preCityName, cityName)) {
            return;
        }

        setPreCityName(cityName);

        // Needed when the previous city was empty, because clearRecommendation then skipped its
        // own cancel of item 205.
        ActionDispatcher.getInstance().cancel(null, 205);

        // Deletion throttle, with defaults of 1 deletion and 89 days. After one deletion 30 days
        // ago, 1 >= 1 and 30 < 89, so the method returns. After 90 days the count and time are
        // reset to 0 and the flow continues.
        int resetCountLimit = PreferenceUtils.getInt("bus_recommend_del_count", 1);
        int deletedCount = getDeletedCount(cityName);
        if (deletedCount >= resetCountLimit) {
            int resetDaysLimit = PreferenceUtils.getInt("bus_recommend_reset_days", 89);
            long deletedTime = getDeletedTime(cityName);
            // The long literal keeps the product from overflowing int: 89 days is 7,689,600,000
            // ms, which is beyond the int maximum.
            if (System.currentTimeMillis() - deletedTime < resetDaysLimit * 86400000L) {
                logDebug("onCityChange() "
                        + "count over in limit days, break"
                        + ", limitDays=" + resetDaysLimit
                        + ", deletedTime: " + DateUtils.format(new Date(deletedTime), "yyyy-MM-dd HH:mm:ss"));
                return;
            }

            setDeletedCount(cityName, 0);
            setDeletedTime(cityName, 0L);
        }

        // The default is 14 days; zero or a negative setting turns recommendations off for every
        // city.
        long intervalDays = PreferenceUtils.getInt("bus_recommend_interval", 14);
        if (intervalDays <= 0) {
            logDebug("onCityChange() interval over, break"
                    + ", interval=" + intervalDays);
            return;
        }

        long intervalMillionSeconds = intervalDays * 86400000L;
        final String preferenceKey = "rbcnc_" + cityName;
        // A missing timestamp reads as 0, so a city that was never notified passes. With the last
        // notice on day 0 and now at day 10, 10 < 14 and the method returns.
        long lastNotifyTime = PreferenceUtils.getLong(preferenceKey, 0L);
        if (System.currentTimeMillis() - lastNotifyTime < intervalMillionSeconds) {
            logDebug("onCityChange() time skip"
                    + ", interval: " + (intervalMillionSeconds / 86400000L)
                    + ", pre: " + DateUtils.format(new Date(lastNotifyTime), "yyyy-MM-dd HH:mm:ss"));
            return;
        }

        // Everything below runs later on the background executor. The returned Future is not kept,
        // and every path returns null.
        ExecutorHolder.getBgExecutor().submit(new Callable<Void>() {
            @Override
            public Void call() {
                log("onCityChange() getAppList...");

                // The cached list is used only when the server returns no model; a returned
                // model's card list replaces it even if that list is empty. The interval setting
                // is read again after the fetch.
                List<GetAppListModel.App> apps = AppListCache.getInstance().getList();
                GetAppListModel result = MzServerManager.getAppListByCity(null, cityName, null, null);
                App app = null;
                if (result != null) {
                    apps = result.getCardList();

                    long interval = PreferenceUtils.getInt("bus_recommend_interval", 14);
                    if (interval <= 0) {
                        log("onCityChange() interval over, break"
                                + ", interval=" + interval);
                        return null;
                    }
                }

                if (CollectionUtils.isEmpty(apps)) {
                    log("onCityChange(), app list is null");
                    return null;
                }

                boolean hasRecommendCards = false;
                ArrayList<App> recommendableApps = new ArrayList<>();

                // app ends as the first recommended entry, and recommendableApps gathers the
                // recommended entries seen before any break. For [A recommended, B not, C
                // recommended] with none already added, app is A and the list is [A, C]. If C is
                // already in the database, hasRecommendCards is true and nothing is stored.
                for (App item : apps) {
                    log("onCityChange() app: " + item.cardName
                            + ", recommended: " + item.recommended);

                    if (!item.isRecommended()) {
                        continue;
                    }

                    // 如果有新城市推荐应用已经添加，不需要额外走推荐逻辑
                    if (CardDatabase.getCardByAid(item.instanceId) != null) {
                        hasRecommendCards = true;
                        break;
                    }
                    if (app == null) {
                        app = item;
                    }
                    recommendableApps.add(item);
                }

                StringBuilder builder = new StringBuilder();
                if (!recommendableApps.isEmpty()) {
                    for (App item : recommendableApps) {
                        builder.append(item.cardName).append(", ");
                    }
                }
                // app is null here when no recommended app was seen or the first one is already in
                // the card database; then nothing is recommended.
                log("onCityChange() "
                        + "hasRecommendCards: " + hasRecommendCards
                        + ", notifyApp: " + (app != null ? app.cardName : null)
                        + ", recommendableApps: " + builder);

                // The rbcnc_ time is written only here, so fetch failures and skipped cities do
                // not start the interval. The receiver is registered before
                // ActionDispatcher.notifyNewCityCard runs, so it is already in place for a
                // deletion broadcast.
                if (!hasRecommendCards && app != null) {
                    setPrimaryRecommendedApps(cityName, recommendableApps);
                    appendRecommendedApp(cityName, app);

                    registerDeletedReceiver();

                    ActionDispatcher.notifyNewCityCard(cityName, app);

                    PreferenceUtils.putLong(preferenceKey, System.currentTimeMillis());
                    NewCityFakeCardEvent.post();
                }

                return null;
            }
        });
    }

    /**
     * Registers at most one receiver; a call while one is held does nothing. The receiver stays
     * registered until clearRecommendation runs with a non-empty city.
     */
    public static void registerDeletedReceiver() {
        synchronized (NewCityBusCardRecommender.class) {
            if (deletedReceiver == null) {
                deletedReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A missing city extra makes recordDeletion store counters under rndc_null
                        // and rndt_null, while clearRecommendation returns early.
                        String cityName = intent.getStringExtra("city");
                        log("cleared: " + cityName);
                        recordDeletion(cityName);
                    }
                };
                MeizuPayApp.getInstance().registerReceiver(deletedReceiver, new IntentFilter(
                        "ACTION_NEW_CITY_BUS_RECOMMEND_DELETED"),
                        4
                );
            }
        }
    }

    /**
     * Counts the deletion, clears the city, then stamps the time. With the default limit of 1, one
     * deletion is enough for onCityChange to skip this city for 89 days.
     */
    public static void recordDeletion(String cityName) {
        setDeletedCount(cityName, getDeletedCount(cityName) + 1);
        clearRecommendation(cityName);
        setDeletedTime(cityName, System.currentTimeMillis());
    }

    /**
     * Returns null for an empty key, a missing or empty stored value, or JSON that fails to parse;
     * the parse error is only printed.
     */
    public static ArrayList<GetAppListModel.App> getBusCardApps(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String value = PreferenceUtils.getString(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        ArrayList<GetAppListModel.App> apps = null;
        if (value != null) {
            try {
                apps = JsonUtil.fromJsonToken(value,
                        new TypeToken<ArrayList<GetAppListModel.App>>() {});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        logDebug("getBusCardApp(" + key + "), " + apps);
        return apps;
    }

    /**
     * A null list stores a null string, which getBusCardApps then reads back as null.
     */
    public static void setRecommendedBusCardApps(String key, ArrayList<GetAppListModel.App> arrayList) {
        String jsonString = arrayList != null ? new Gson().toJson(arrayList) : null;
        logDebug("setRecommendedBusCardApps(" + key + ", " + arrayList + ")");
        PreferenceUtils.putString(key, jsonString);
    }

    public static int getDeletedCount(String name) {
        return PreferenceUtils.getInt("rndc_" + name, 0);
    }

    public static void setDeletedCount(String key, int cnt) {
        PreferenceUtils.putInt("rndc_" + key, cnt);
    }

    public static long getDeletedTime(String name) {
        return PreferenceUtils.getLong("rndt_" + name, 0L);
    }

    public static void setDeletedTime(String name, long time) {
        PreferenceUtils.putLong("rndt_" + name, time);
    }

    public static String getPreCityName() {
        String cityName = PreferenceUtils.getString("rba_prev_city");
        Logger2.k("NewCityBusCardRecommender",
                "getPreCityName() " + cityName);
        return !TextUtils.isEmpty(cityName) ? cityName : "";
    }

    /**
     * A null name, as passed by resetDebugState, makes the next getPreCityName return an empty
     * string.
     */
    public static void setPreCityName(String cityName) {
        PreferenceUtils.putString("rba_prev_city", cityName);
        Logger2.k("NewCityBusCardRecommender",
                "setPreCityName() " + cityName);
    }

    /**
     * The primary list holds every recommendable app stored by onCityChange, and onBusCardRemoved
     * matches removed cards against it.
     */
    public static ArrayList<GetAppListModel.App> getPrimaryBusCardApps(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return getBusCardApps("rbapps1_" + key);
    }

    public static void setPrimaryBusCardApps(String cityName, ArrayList<GetAppListModel.App> arrayList) {
        if (TextUtils.isEmpty(cityName)) {
            return;
        }
        setRecommendedBusCardApps("rbapps1_" + cityName, arrayList);
    }

    /**
     * Reads the head of the secondary list, which is the first app appended since the city's lists
     * were last cleared.
     */
    public static GetAppListModel.App getFirstBusCardApp(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return null;
        }
        ArrayList<GetAppListModel.App> recommendedBusCardApps = getSecondaryBusCardApps(cityName);
        if (!CollectionUtils.isEmpty(recommendedBusCardApps)) {
            return recommendedBusCardApps.get(0);
        }
        return null;
    }

    public static ArrayList<GetAppListModel.App> getSecondaryBusCardApps(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return getBusCardApps("rbapps2_" + key);
    }

    /**
     * Read-modify-write without a lock. A null app is ignored, and the same app appended twice is
     * stored twice. An empty key stores nothing, because setSecondaryBusCardApps returns early.
     */
    public static void addSecondaryBusCardApp(String key, GetAppListModel.App app) {
        if (app == null) {
            return;
        }
        ArrayList<GetAppListModel.App> apps = getSecondaryBusCardApps(key);
        if (apps == null) {
            apps = new ArrayList<>();
        }
        apps.add(app);
        setSecondaryBusCardApps(key, apps);
    }

    public static void setSecondaryBusCardApps(String cityName, ArrayList<GetAppListModel.App> arrayList) {
        if (TextUtils.isEmpty(cityName)) {
            return;
        }
        setRecommendedBusCardApps("rbapps2_" + cityName, arrayList);
    }
}
