/*
 * Builds the home page from two configs, the page layout and the banner ads. Each is read first
 * from the ConfigStore cache and then refreshed by a background job on JobManager. Every result,
 * whether a default, cached or server model, is handed to dispatchModel, which runs through
 * view.execute and redraws only the sections that changed. openPage remembers its target in
 * pageArgs. Without an account it starts a login flow, dismissing the keyguard first if the screen
 * is locked. onActivityResult then chains request 19 into 21 and replays openPage once login
 * succeeds.
 */
package com.meizu.mznfcpay.homepage.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.UriRouter;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.homepage.HomepageFragment;
import com.meizu.mznfcpay.homepage.config.ConfigStore;
import com.meizu.mznfcpay.homepage.job.RequestAdConfigJob;
import com.meizu.mznfcpay.homepage.job.RequestAppConfigJob;
import com.meizu.mznfcpay.homepage.model.AdConfigModel;
import com.meizu.mznfcpay.homepage.model.BaseConfigModel;
import com.meizu.mznfcpay.homepage.model.HomeConfigModel;
import com.meizu.mznfcpay.homepage.presenter.contract.HomePresenterContract;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.ui.activity.DismissKeyguardActivity;
import com.meizu.mznfcpay.util.DeviceUtils;

public class HomePagePresenter implements HomePresenterContract {

    private ConfigStore configCache;
    private HomepageFragment fragment;
    private Activity activity;
    private JobManager jobManager;
    private HomeListView view;

    /**
     * Holds the last uri and title passed to openPage, so the page can be opened again after
     * login; each call overwrites both.
     */
    private Bundle pageArgs = new Bundle();
    /**
     * The last applied home config, null until the first apply; the change checks in the update
     * methods compare against it.
     */
    private HomeConfigModel homeConfig;
    private AdConfigModel adConfig;

    public HomePagePresenter(Activity activity, HomeListView view) {
        this.activity = activity;
        this.view = view;
        // The view must also be a HomepageFragment, or this cast throws ClassCastException;
        // activity results return to that fragment because it starts the login activities.
        this.fragment = (HomepageFragment) view;
        this.jobManager = JobManager.getInstance();
        this.configCache = new ConfigStore();
    }

    @Override
    public void load() {
        // The two loads are independent; each applies cached or default data at once and queues
        // its own refresh job.
        loadHomeConfig();
        loadAdConfig();
    }

    @Override
    public boolean openPage(String url, String title) {
        // Stored before the account check so that a later login result (request 21) can replay
        // this call with the same arguments.
        pageArgs.putString("uri", url);
        pageArgs.putString("title", title);
        if (!AccountUtils.hasMeizuAccount(activity.getApplicationContext())) {
            requestLogin();
        } else {
            Intent intent = new UriRouter(activity)
                    .putExtra("titleName", title)
                    .putExtra("title_name", title)
                    .setUri(url)
                    .open(activity, fragment.getCardList());
            // Returns true only when the router produced an intent; starting a login also returns
            // false.
            if (intent != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // 19: keyguard dismissed, 21: login finished
        if (requestCode == 19) {
            // On success the wrapped login intent is relaunched under 21; on any other outcome
            // nothing happens, but the result still counts as consumed.
            if (resultCode == Activity.RESULT_OK && data != null
                    && data.hasExtra("FlymeIntent")) {
                Intent intent = data.getParcelableExtra("FlymeIntent");
                fragment.startActivityForResult(intent, 21);
            }
            return true;
        } else if (requestCode == 21) {
            if (resultCode == Activity.RESULT_OK) {
                if (pageArgs.containsKey("uri")
                        && pageArgs.containsKey("title")) {
                    final String uri = pageArgs.getString("uri");
                    final String title = pageArgs.getString("title");
                    // openPage checks the account again, so if there is still none, login is
                    // requested once more; its return value is dropped here.
                    openPage(uri, title);
                }
            } else {
                Toast.makeText(activity, "请登录Flyme账号", Toast.LENGTH_LONG).show();
            }
            return true;
        }
        // Other request codes are left for the caller to handle.
        return false;
    }

    /**
     * When the screen is locked, the login intent is wrapped under "FlymeIntent" in
     * DismissKeyguardActivity with code 19, and onActivityResult unwraps it; otherwise login
     * starts directly with code 21.
     */
    private void requestLogin() {
        Intent data = AccountUtils.createLoginIntent();
        if (DeviceUtils.isScreenLocked(activity.getApplicationContext())) {
            Intent intent = new Intent(activity, DismissKeyguardActivity.class);
            intent.putExtra("FlymeIntent", data);
            fragment.startActivityForResult(intent, 19);
        } else {
            fragment.startActivityForResult(data, 21);
        }
    }

    private void loadHomeConfig() {
        HomeConfigModel localModel = configCache.getHomeConfigModel();
        // Cache miss: the loading indicator is shown and a refresh job is queued. The default
        // config is then dispatched right away so the page has content; that dispatch also
        // dismisses the indicator.
        if (localModel == null) {
            view.showLoading();
            jobManager.addJob(new RequestAppConfigJob(activity, "HomepagePresenter", new RequestAppConfigJob.Callback() {
                @Override
                public void onSuccess(HomeConfigModel homeConfigModel) {
                    if (!applyServerConfig(homeConfigModel)) {
                        // A null or invalid server result falls through to onCancelled, which only
                        // logs, leaving the default config on screen.
                        onCancelled();
                    }
                }

                @Override
                public void onCancelled() {
                    Logger.get("HomepagePresenter").info("require default config");
                }
            }));
            dispatchModel(HomeConfigModel.getDefault());
        } else {
            // A cache hit is applied directly rather than through dispatchModel, so it runs on the
            // calling thread and calls no dismiss().
            applyHomeConfig(localModel);
            jobManager.addJob(new RequestAppConfigJob(activity, "HomepagePresenter", new RequestAppConfigJob.Callback() {
                @Override
                public void onSuccess(HomeConfigModel homeConfigModel) {
                    // The refresh after a cache hit keeps the cached config unless a valid result
                    // arrives.
                    applyServerConfig(homeConfigModel);
                }

                @Override
                public void onCancelled() {
                }
            }));
        }
    }

    /** Caches and dispatches a valid server config; returns false, doing nothing, otherwise. */
    private boolean applyServerConfig(HomeConfigModel homeConfigModel) {
        // A null or invalid response neither overwrites the cache nor redraws the page.
        if (homeConfigModel == null || !homeConfigModel.isValid()) {
            return false;
        }
        // The config is cached as a JSON string, the form getHomeConfigModel reads back on the
        // next load.
        configCache.saveHomeConfig(new Gson().toJson(homeConfigModel));
        dispatchModel(homeConfigModel);
        return true;
    }

    private void loadAdConfig() {
        AdConfigModel localAdModel = null;
        String json  = configCache.getAdConfig();
        // A parse failure is swallowed, and localAdModel stays null, so corrupt cached JSON is
        // handled as a cache miss.
        if (json != null) {
            try {
                localAdModel = new Gson().fromJson(json, AdConfigModel.class);
            } catch (Exception ignore) {
            }
        }
        if (localAdModel == null) {
            jobManager.addJob(new RequestAdConfigJob(activity, "HomepagePresenter", new RequestAdConfigJob.AdConfigCallback() {
                @Override
                public void onAdConfigLoaded(AdConfigModel adConfigModel) {
                    Logger.get("HomepagePresenter").info("require server ad");
                    // The server ad model is cached and dispatched as received.
                    configCache.saveAdConfig(new Gson().toJson(adConfigModel));
                    dispatchModel(adConfigModel);
                }

                @Override
                public void onCancelled() {
                    Logger.get("HomepagePresenter").info("require default ad");
                }
            }));
            // The local ad model is shown while the job runs; unlike the home config, no loading
            // indicator is shown for ads.
            dispatchModel(AdConfigModel.getLocalConfigModel());
        } else {
            Logger.get("HomepagePresenter").info("require local ad");
            applyAdConfig(localAdModel);
            jobManager.addJob(new RequestAdConfigJob(activity, "HomepagePresenter", new RequestAdConfigJob.AdConfigCallback() {
                @Override
                public void onAdConfigLoaded(AdConfigModel adConfigModel) {
                    configCache.saveAdConfig(new Gson().toJson(adConfigModel));
                    dispatchModel(adConfigModel);
                }

                @Override
                public void onCancelled() {
                }
            }));
        }
    }

    /**
     * Every dispatch calls dismiss() before applying the model, and picks the apply method by
     * runtime type. A model of any other subclass only triggers the dismiss.
     */
    private void dispatchModel(final BaseConfigModel model) {
        view.execute(new Runnable() {
            @Override
            public void run() {
                view.dismiss();
                if (model instanceof HomeConfigModel) {
                    applyHomeConfig((HomeConfigModel) model);
                } else if (model instanceof AdConfigModel) {
                    applyAdConfig((AdConfigModel) model);
                }
            }
        });
    }

    public void applyHomeConfig(HomeConfigModel model) {
        updateTabs(model);
        updateCardList(model);
        updateSpServer(model);
        // Assigned last because each update method compares the incoming model with the previous
        // homeConfig; setting it first would hide every change.
        homeConfig = model;
    }

    private void updateTabs(HomeConfigModel model) {
        if (ConfigStore.hasTabChanged(homeConfig, model)) {
            view.showTabs(model.tab.list);
        }
    }

    private void updateCardList(HomeConfigModel model) {
        if (ConfigStore.hasCardListChanged(homeConfig, model)) {
            view.showCardList(model.cardlist.column, model.cardlist.title, model.cardlist.list);
        }
    }

    private void updateSpServer(HomeConfigModel model) {
        if (ConfigStore.hasSpServerChanged(homeConfig, model)) {
            view.showSpServer(model.spserver.column, model.spserver.title, model.spserver.list);
        }
    }

    private void applyAdConfig(AdConfigModel model) {
        if (AdConfigModel.isBannerChange(adConfig, model)) {
            view.showBanner(model.interval, model.banner);
            // adConfig is replaced only when the banner changed, so later comparisons are against
            // the last banner actually shown.
            adConfig = model;
        }
    }
}
