/*
 * Drives the home screen's card list and the account and service work behind it. start checks the
 * Flyme permission and, once it is granted, installs the bundled UnionPay TSM APK if that service
 * is absent or older than required, then shows progress. hasContent and loadCards request an
 * account token; when the token arrives, a waiting card load runs through a Loader and
 * CardSyncService is started. pause queues an update-check job and registers an observer that
 * reloads cards after sync. Each loaded list has entrance-card statuses fixed, is filtered by
 * Flyme UID and auth state, and may trigger a wipe of all cards; refresh tears all of this down.
 */
package com.meizu.mznfcpay.homepage.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.loader.app.LoaderManager;
import androidx.core.content.FileProvider;
import androidx.loader.content.Loader;

import com.meizu.mznfcpay.CardStateController;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.account.AuthCallback;
import com.meizu.mznfcpay.account.AuthTokenManager;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.ListUtils;
import com.meizu.mznfcpay.common.util.NfcUtils;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.db.cardloader.CardListLoader;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.fingerprint.FingerprintHelper;
import com.meizu.mznfcpay.homepage.HomeActivity;
import com.meizu.mznfcpay.homepage.job.ServiceInitJob;
import com.meizu.mznfcpay.homepage.job.ServiceJobManager;
import com.meizu.mznfcpay.homepage.presenter.contract.HomeFragmentContract;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.job.WipeAllCardJob;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.sync.CardSyncService;
import com.meizu.mznfcpay.sync.SyncStateStore;
import com.meizu.mznfcpay.ui.activity.DismissKeyguardActivity;
import com.meizu.mznfcpay.util.AuthStateHelper;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.common.util.AppInstalledUtils;
import com.meizu.mznfcpay.util.PermissionUtils;
import com.meizu.update.UpdateInfo;
import com.mzpay.log.MzPayLog;

import flyme.support.v7.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class HomePresenter implements HomeFragmentContract {

    private static final String TAG = "HomePresenter";
    /**
     * Keeps the intent that started CardSyncService in onToken, so refresh can stop that same
     * service; it stays null until a token has arrived.
     */
    @Deprecated
    private Intent cardSyncIntent;
    /**
     * Created once, on the first initAccountSession call, and reused by later calls; refresh
     * destroys it.
     */
    private AuthTokenManager accountSession;
    private HomeFragmentContract.HomeView view;
    /**
     * The list last handed to the view, compared in onLoadFinished so an unchanged result is not
     * redrawn; it starts empty.
     */
    private ArrayList<BaseCardItem> cards = new ArrayList<>();
    /**
     * Set by the public loadCards, cleared once the load runs or the token flow ends in error,
     * cancel or no login; the callbacks read it to pick which view method to call.
     */
    private boolean loadPending = false;
    /**
     * Registered in pause and unregistered in refresh.
     */
    private CardChangeObserver cardObserver;

    private AppCompatActivity activity;

    /**
     * Only stores references; nothing is registered or requested until start or pause is called.
     */
    public HomePresenter(AppCompatActivity activity, HomeFragmentContract.HomeView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void start() {

        PermissionUtils.checkFlymePermission(activity, new PermissionUtils.PermissionCheckListener() {
            @Override
            public void OnCheckFlymePermissionResult(final boolean granted) {
                // The permission result is passed through view.execute before any view method is
                // called.
                view.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!granted) {
                            view.showError();
                        } else {
                            // A needed install ends in onActivityResult with request code 2001,
                            // which reports failure to the user.
                            if (isUpTsmServiceOutdated()) {
                                installUpTsmServiceApk();
                            } else {
                                Logger.tag(TAG).info("We don't need install UPTsmService.apk");
                            }
                            view.showProgress();
                        }
                    }
                });
            }
        });

    }

    @Override
    public void pause() {
        // The job is tagged with TAG, so the cancelJobs(TAG) call in refresh removes it.
        ServiceJobManager.getInstance().addJob(new ServiceInitJob(activity, TAG, new ServiceInitJob.UpdateCallback() {

            @Override
            public void onUpdateAvailable(final UpdateInfo info ) {
                // The update dialog is shown only while the activity is a resumed HomeActivity;
                // otherwise the update info is dropped.
                if (activity instanceof HomeActivity && ((HomeActivity) activity).isResumed()) {
                    view.execute(new Runnable() {
                        @Override
                        public void run() {
                            com.meizu.update.component.UpdateLauncher.showUpdateInfo(activity, info);
                        }
                    });
                }
            }
        }));

        // The main-looper handler makes onChange run on the main thread, and passing true also
        // reports changes to URIs below cardAuthorityUri.
        cardObserver = new CardChangeObserver(new Handler(Looper.getMainLooper()));
        activity.getContentResolver().registerContentObserver(Provider.cardAuthorityUri, true, cardObserver);
    }

    @Override
    public boolean hasContent() {
        // Returns true only when an account exists but cards are not yet synced; an account with
        // synced cards, or no account at all, gives false.
        boolean contentHint = false;
        boolean hasFlymeAccount = AccountUtils.hasMeizuAccount(activity.getApplicationContext());
        boolean hasCardSynced = SyncStateStore.isCardSynced(activity.getApplicationContext());
        Logger.tag(TAG).info("hasFlymeAccount=%s, hasCardSynced=%s", hasFlymeAccount, hasCardSynced);
        if (hasFlymeAccount) {
            // Side effect: with an account present this also starts a token request.
            initAccountSession();
            if (!hasCardSynced) {
                contentHint = true;
            }
        }
        return contentHint;
    }

    public void initAccountSession() {

        if (accountSession == null) {
            accountSession = new AuthTokenManager(new AuthCallback() {
                @Override
                public void onToken(String tk) {
                    MzPayLog.log(TAG, new String[]{"onGetTokenSuccess--"});
                    // A token that arrives while the activity is finishing is ignored, so no load
                    // and no sync service start.
                    if (!activity.isFinishing()) {
                        // The card load runs only when loadCards(LoaderManager) left a request
                        // waiting; the sync service is started on every token either way.
                        if (loadPending) {
                            MzPayLog.log(TAG, new String[]{"onGetTokenSuccess, toLoadCards"});
                            loadPending = false;
                            loadCards();
                        }
                        MzPayLog.log(TAG, new String[]{"onGetTokenSuccess, start CardSyncService"});
                        cardSyncIntent = new Intent(activity, CardSyncService.class);
                        activity.startService(cardSyncIntent);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    // With a load waiting, the empty view is hidden; otherwise only the progress
                    // indicator is hidden.
                    if (loadPending) {
                        loadPending = false;
                        view.hideEmptyView();
                    } else {
                        view.hideProgress();
                    }
                }

                @Override
                public boolean onLoginRequired(Intent intent) {
                    // When the view is not ready or there is no login intent, a waiting load ends
                    // with an empty card list and false reports that no login screen was started.
                    if (!view.isReady() || intent == null) {
                        if (loadPending) {
                            loadPending = false;
                            view.showCards(new ArrayList());
                        }
                        return false;
                    }
                    // On a locked screen the login intent is wrapped in DismissKeyguardActivity
                    // under the extra "FlymeIntent" with request code 19; otherwise it starts
                    // directly with code 21.
                    if (DeviceUtils.isScreenLocked(activity.getApplicationContext())) {
                        Intent i = new Intent(activity, DismissKeyguardActivity.class);
                        i.putExtra("FlymeIntent", intent);
                        activity.startActivityForResult(i, 19);
                    } else {
                        activity.startActivityForResult(intent, 21);
                    }
                    return true;
                }

                @Override
                public void onCancel() {
                    if (loadPending) {
                        loadPending = false;
                        view.showEmptyView();
                    } else {
                        view.hideProgress();
                    }
                }
            });
        }
        // Every call asks for a token, including calls after the session already exists.
        accountSession.requestTokenAsync(true);
    }


    @Override
    public void loadCards(LoaderManager fragment) {
        MzPayLog.log(TAG, new String[]{"loadOpenedCard..."});
        // The flag is set before the account check, so without an account the load waits for a
        // later onToken.
        loadPending = true;
        if (AccountUtils.hasMeizuAccount(activity)) {
            loadCards();
        }
    }

    private void loadCards() {
        LoaderManager.LoaderCallbacks<ArrayList<BaseCardItem>> cardCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<BaseCardItem>>() {
            @Override
            public Loader<ArrayList<BaseCardItem>> onCreateLoader(int i, Bundle bundle) {
                return new CardListLoader(activity.getApplicationContext());
            }

            @Override
            public void onLoadFinished(Loader<ArrayList<BaseCardItem>> loader, ArrayList<BaseCardItem> data) {
                // An identical list is skipped, so the status fix, filtering and redraw run only
                // when the data changed.
                if (!CardStore.isSameCardList(cards, data)) {
                    MzPayLog.log(TAG, new String[]{"onLoadFinished()..."});
                    ArrayList<BaseCardItem> cardList = fixFlymeCardStatus(data);
                    // The auth state is read once and used both for filtering and for the count
                    // shown.
                    int state = AuthStateHelper.getAuthState(activity.getApplicationContext());
                    ArrayList<BaseCardItem> currCards = filterCards(cardList, state);
                    cards = currCards;
                    view.showCards(currCards);
                    view.showCardCount(state);
                } else {
                    MzPayLog.log(TAG, new String[]{"onLoadFinished() no change, skip"});
                }
            }

            @Override
            public void onLoaderReset(Loader<ArrayList<BaseCardItem>> loader) {
            }
        };
        LoaderManager fm = activity.getSupportLoaderManager();
        // Loader id 1 is shared with destroyLoader(1) in refresh; the first call initialises it
        // and later calls restart it, so each call queries again with the new callbacks.
        Loader loader = fm.getLoader(1);
        if (loader == null) {
            fm.initLoader(1, null, cardCallbacks);
        } else {
            fm.restartLoader(1, null, cardCallbacks);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the 2001 install request is inspected, and any result other than OK shows the
        // install-failure message; the method returns true for every request code.
        if (requestCode == 2001) {
            if (resultCode != Activity.RESULT_OK) {
                view.showMessage(activity.getString(R.string.fail_to_install_upservice));
            }
        }
        return true;
    }

    @Override
    public void refresh() {
        // Teardown order: cancel tagged jobs, destroy the token session, stop the sync service if
        // it was started, unregister the observer, then destroy loader 1.
        ServiceJobManager.getInstance().cancelJobs(TAG);
        if (accountSession != null) {
            accountSession.destroy();
        }
        if (cardSyncIntent != null) {
            activity.stopService(cardSyncIntent);
        }
        if (cardObserver != null) {
            activity.getContentResolver().unregisterContentObserver(cardObserver);
        }
        activity.getSupportLoaderManager().destroyLoader(1);
    }

    private boolean isUpTsmServiceOutdated() {
        boolean outDate = false;

        // Without NFC the service is never treated as outdated, so start never installs it.
        if (!NfcUtils.isNfcSupported(activity)) {
            return outDate;
        }

        int requireVersion = activity.getResources().getInteger(R.integer.UPTsmService_VersionCode);
        boolean antExist = AppInstalledUtils.isInstalled(activity, "com.unionpay.tsmservice");
        int version = AppInstalledUtils.getVersionCode(activity, "com.unionpay.tsmservice");
        // A missing package or a lower version counts as outdated; for example, a required value
        // of 50 with 40 installed gives true.
        if (!antExist || version < requireVersion) {
            outDate = true;
        }
        return outDate;
    }

    class CardChangeObserver extends ContentObserver {
        public CardChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Card changes are ignored until a sync has been recorded; after that, any change
            // reloads and marks the load as waiting.
            boolean hasSynced = SyncStateStore.isCardSynced(activity);

            if (hasSynced) {
                loadCards(activity.getSupportLoaderManager());
            }
        }
    }

    private void installUpTsmServiceApk() {

        Logger.tag(TAG).info("Start install UPTsmServiceApk...");
        // Any old copy in the cache directory is deleted so the asset is written out fresh.
        String filePath = activity.getCacheDir() + "/UPTsmService.apk";
        File f = new File(filePath);
        if (f.exists()) {
            f.delete();
        }

        AssetManager am = activity.getAssets();
        // The asset is copied in 4096-byte chunks, and try-with-resources closes both streams even
        // when a read or write fails.
        try (InputStream is = am.open("UPTsmService.apk");
             OutputStream out = new FileOutputStream(filePath)) {
            int len;
            byte[] buffer = new byte[4096];
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();

            Uri apkUri;
            // Below Android N a plain file URI is used; from N on, a FileProvider content URI is
            // used, and the read-grant flag lets the installer open it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                apkUri = Uri.fromFile(new File(filePath));
            } else {
                apkUri = FileProvider.getUriForFile(activity,
                        "com.meizu.mznfcpay.fileProvider",
                        new File(filePath));
            }

            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // EXTRA_RETURN_RESULT asks the installer for a result code, which reaches
            // onActivityResult under 2001.
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            activity.startActivityForResult(intent, 2001);
        } catch (IOException e) {
            // On any copy or URI error no install is started, and the user gets a message instead.
            e.printStackTrace();
            Logger.tag(TAG).info("Install UPTsmServiceAPk failed " + e.toString());
            view.showMessage("安装银联控件失败");
        }
    }

    private ArrayList<BaseCardItem> fixFlymeCardStatus(ArrayList<BaseCardItem> cardlist) {
        // Nothing is changed while a wipe is running; a null list is returned as null, and
        // filterCards turns that into an empty list.
        if (cardlist != null && !CardStateController.isWiping()) {

            ArrayList<BaseCardItem> matchedCardlist = new ArrayList<>();
            for (BaseCardItem card: cardlist) {
                if (card != null && card instanceof EntranceCardItem) {
                    if (card.matchFlymeUid()) {
                        // 将当前Flyme账号下状态为5或6的门禁卡重置为状态1、激活状态2
                        if (card.getCardStatus() == 5 || card.getCardStatus() == 6) {
                            // The in-memory items are changed so this load already shows the new
                            // status; the loop below then stores each one by AID.
                            card.setActivateStatus(2);
                            card.setCardStatus(1);
                            matchedCardlist.add(card);
                        }
                    }
                }
            }
            if (!matchedCardlist.isEmpty()) {
                for (BaseCardItem matchedCard: matchedCardlist) {
                    CardDaoImpl cardDao = new CardDaoImpl(activity.getApplicationContext());
                    cardDao.updateCardStatus(matchedCard.getCardAid(), 1, 2);

                }
            }
        }
        // The same list object is returned, changed in place.
        return cardlist;
    }

    private ArrayList<BaseCardItem> filterCards(List<BaseCardItem> cardlist, int state) {
        ArrayList<BaseCardItem> currCards = new ArrayList<>();
        if (!ListUtils.isNullOrEmpty(cardlist)) {
            boolean hasSecurityCard = false;
            for (BaseCardItem card: cardlist) {
                if (card != null) {
                    boolean cardFilted = false;
                    // A card is kept when its UID matches and either the state is 0, the card
                    // needs no auth, or it has type 4 with state 1; for example, state 1 with type
                    // 4 keeps it, while state 2 filters it out.
                    if (!card.matchFlymeUid()) {
                        cardFilted = true;
                        Logger.tag(TAG).debug("not match Flyme UID " + card.getCardName());
                    } else if (state != 0
                            && card.needAuth()) {
                        cardFilted = !(card.getCardType() == 4 && state == 1);
                    }

                    // Any filtered card, for a UID mismatch or for auth, marks the list for a
                    // wipe.
                    if (cardFilted) {
                        hasSecurityCard = true;
                    } else {
                        currCards.add(card);
                    }
                }
            }
            //有被过滤的卡时，通知擦除全部卡数据
            //如果在擦除过程中，跳过
            Logger.tag(TAG).debug("hasSecurityCard " + hasSecurityCard +" isWiping? " + CardStateController.isWiping());
            if (hasSecurityCard && !CardStateController.isWiping()) {
                Context appContext = activity.getApplicationContext();
                Logger.tag(TAG).debug("try wipe all cards");
                // The wipe job is queued with false; the lines after it only log the account and
                // fingerprint status.
                WipeAllCardJob job = new WipeAllCardJob(false);
                JobManager.getInstance().addJob(job);
                Logger.tag(TAG).debug("has account:" + (AccountUtils.getMeizuAccount(appContext) != null));
                FingerprintHelper fpHelper = FingerprintHelper.getInstance(appContext);
                Logger.tag(TAG).debug("fp supported:" + fpHelper.isHardwareDetected()
                        + "/has fp:" + fpHelper.hasEnrolledFingerprints()
                        + "/fp use unlock:" + FingerprintHelper.isUsedForUnlock(appContext));
            }
        }
        // A null or empty input gives an empty list and never starts a wipe.
        return currCards;
    }
}
