/*
 * Keeps the home-page and ad configuration as raw JSON strings in a preference store named
 * "AppConfigPersist", and turns them back into models with Gson when asked. Writers pass JSON in
 * through the save methods. Readers get either the stored string or a parsed model, which is null
 * when nothing was saved or parsing throws. The static compare helpers each check one field of two
 * home configs, so callers can tell whether tab, cardlist or spserver differ between an old and a
 * new config.
 */
package com.meizu.mznfcpay.homepage.config;

import com.google.gson.Gson;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.util.SharedPrefsManager;
import com.meizu.mznfcpay.homepage.model.AdConfigModel;
import com.meizu.mznfcpay.homepage.model.HomeConfigModel;

public class ConfigStore {

    /**
     * Each save method writes under its key and the matching getter reads the same key, so
     * renaming a key makes data stored under the old name unreachable.
     */
    private static final String KEY_AD_CONFIG = "ad_config";
    private static final String KEY_HOME_CONFIG = "homepage_config";
    private SharedPrefsManager prefs;


    public ConfigStore() {
        // The store is opened from the application context, so every ConfigStore instance reads
        // and writes the same named preference file.
        prefs = SharedPrefsManager.create(MeizuPayApp.getAppContext()).setPreferenceName("AppConfigPersist");
    }


    public void saveHomeConfig(String homeConfigJson) {
        prefs.getEditor().putString(KEY_HOME_CONFIG, homeConfigJson).apply();
    }

    public String getHomeConfig() {
        // The null default marks a config that was never saved, and getHomeConfigModel relies on
        // it to skip parsing.
        return prefs.getPreferences().getString(KEY_HOME_CONFIG, null);
    }

    public HomeConfigModel getHomeConfigModel() {
        String homeConfigJson = getHomeConfig();
        HomeConfigModel homeConfigModel = null;
        if (homeConfigJson != null) {
            try {
                Gson gson = new Gson();
                homeConfigModel = gson.fromJson(homeConfigJson, HomeConfigModel.class);
            } catch (Exception e) {
                //解析失败，返回空
            }
        }
        // A config that parses but whose hasTab() is false is treated like a missing or unparsable
        // one, so the caller gets null.
        return homeConfigModel != null && homeConfigModel.hasTab() ? homeConfigModel : null;
    }

    /**
     * 判断2个HomeConfigModel中的tab字段是否发生变化
     */
    public static boolean hasTabChanged(HomeConfigModel homeConfigModel1, HomeConfigModel homeConfigModel2) {
        // The result starts as changed and is cleared only when both sides are empty or absent, or
        // both are non-empty and equal. For example, an empty old tab with a non-empty new tab
        // gives true, and two equal non-empty tabs give false.
        boolean hasTabChanged = true;
        if (homeConfigModel1 != null && !homeConfigModel1.tab.isEmpty()) {
            if (homeConfigModel2 != null && !homeConfigModel2.tab.isEmpty()) {
                if (homeConfigModel1.tab.equals(homeConfigModel2.tab)) {
                    hasTabChanged = false;
                }
            } else {
                // The outer check already ensures the first tab is non-empty, so this branch keeps
                // true: a non-empty tab turning empty or absent counts as a change.
                if (homeConfigModel1 == null
                    || homeConfigModel1.tab == null
                    || homeConfigModel1.tab.isEmpty()
                    ) {
                    hasTabChanged = false;
                }
            }
        } else {
            // When the first side is empty or absent, the result is false only if the second side
            // is also empty or absent.
            if (homeConfigModel2 == null
                || homeConfigModel2.tab == null
                || homeConfigModel2.tab.isEmpty()) {
                hasTabChanged = false;
            }
        }
        return hasTabChanged;
    }

    /**
     * 判断2个HomeConfigModel中的cardlist字段是否发生变化
     */
    public static boolean hasCardListChanged(HomeConfigModel homeConfigModel1, HomeConfigModel homeConfigModel2) {
        // Uses the same rules as hasTabChanged, applied to cardlist.
        boolean hasCardListChanged = true;
        if (homeConfigModel1 != null && !homeConfigModel1.cardlist.isEmpty()) {
            if (homeConfigModel2 != null && !homeConfigModel2.cardlist.isEmpty()) {
                if (homeConfigModel1.cardlist.equals(homeConfigModel2.cardlist)) {
                    hasCardListChanged = false;
                }
            } else {
                if (homeConfigModel1 == null ||
                        homeConfigModel1.cardlist == null ||
                        homeConfigModel1.cardlist.isEmpty()
                        ) {
                    hasCardListChanged = false;
                }
            }
        } else {
            if (homeConfigModel2 == null ||
                    homeConfigModel2.cardlist == null ||
                    homeConfigModel2.cardlist.isEmpty()) {
                hasCardListChanged = false;
            }
        }
        return hasCardListChanged;
    }

    /**
     * 判断2个HomeConfigModel中的spserver字段是否发生变化
     */
    public static boolean hasSpServerChanged(HomeConfigModel homeConfigModel1, HomeConfigModel homeConfigModel2) {
        // Uses the same rules as hasTabChanged, applied to spserver.
        boolean hasSpServerChanged = true;
        if (homeConfigModel1 != null && !homeConfigModel1.spserver.isEmpty()) {
            if (homeConfigModel2 != null && !homeConfigModel2.spserver.isEmpty()) {
                if (homeConfigModel1.spserver.equals(homeConfigModel2.spserver)) {
                    hasSpServerChanged = false;
                }
            } else {
                if (homeConfigModel1 == null ||
                        homeConfigModel1.spserver == null ||
                        homeConfigModel1.spserver.isEmpty()
                        ) {
                    hasSpServerChanged = false;
                }
            }
        } else {
            if (homeConfigModel2 == null ||
                    homeConfigModel2.spserver == null ||
                    homeConfigModel2.spserver.isEmpty()) {
                hasSpServerChanged = false;
            }
        }
        return hasSpServerChanged;
    }

    public void saveAdConfig(String adConfigJson) {
        prefs.getEditor().putString(KEY_AD_CONFIG, adConfigJson).apply();
    }

    public String getAdConfig() {
        return prefs.getPreferences().getString(KEY_AD_CONFIG, null);
    }

    public AdConfigModel getAdConfigModel() {
        String adConfigJson = getAdConfig();
        // Unlike the home config, the parsed ad model is returned without any content check. Only
        // a missing string or a parse exception yields null.
        if (adConfigJson != null) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(adConfigJson, AdConfigModel.class);
            } catch (Exception e) {
                //解析失败，返回空
            }
        }
        return null;
    }
}
