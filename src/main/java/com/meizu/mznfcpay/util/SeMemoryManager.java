/*
 * Tracks how many bytes are free in the secure element and answers whether a card of a given type
 * would fit. The singleton seeds its figure from AppPrefs. After a 3-second delay on a background
 * HandlerThread, it estimates free space from the stored NFC cards, starts a real query through
 * SeJobManager, and watches the card provider while the app is in the foreground. Queries run one
 * at a time under the querying flag; callers arriving while one runs, or before init, wait in
 * pendingCallback, which holds only the latest caller. Query results go to both the field and
 * AppPrefs. The work thread is torn down 5 seconds after the app goes idle and recreated when next
 * needed.
 */
package com.meizu.mznfcpay.util;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.meizu.mznfcpay.AppStateListener;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.common.util.ListUtils;
import com.meizu.mznfcpay.db.CardStore;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.job.MemoryQueryJob;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.tsmcommon.util.NetworkUtils;
import com.mzpay.log.MzPayLog;

import java.util.ArrayList;

public class SeMemoryManager {
    /**
     * 全部卡类型的总可用空间（单位 Byte)
     */
    private static final int ARROWANA_TOTAL_MEM = 550000;

    /**
     * 所需空间较大的卡类型的空间（单位 Byte)
     */
    private static final int MAX_ETC = 100000;

    /**
     * 所需空间较小的卡类型的空间（单位 Byte)
     */
    private static final int MEDIUM_TCC = 2000;

    /**
     * 其他卡类型的所需空间（单位 Byte)
     */
    private static final int MORE_ETC = 100000;

    /**
     * Created once by getInstance and never cleared.
     */
    private static SeMemoryManager instance = null;

    /**
     * Codes for workHandler; MSG_MAIN_DESTROY_WORK is handled only by mainHandler, so its sharing
     * the value 1 with MSG_INIT does not clash.
     */
    private static final int MSG_INIT = 1;
    private static final int MSG_ON_CARDS_CHANGE = 2;
    private static final int MSG_HUD_DESTROY = 3;

    // 主线程 handler 的消息：销毁 work handler
    private static final int MSG_MAIN_DESTROY_WORK = 1;

    private Handler mainHandler;
    private Handler workHandler;

    /**
     * -1 until seeded. Any value not above zero makes updateFreeMemory start a query instead of
     * answering from the cached figure.
     */
    private int freeMemory = -1;
    /**
     * Byte budget the estimate subtracts card sizes from.
     */
    private int totalMemory = ARROWANA_TOTAL_MEM;
    private CardsObserver cardsObserver;
    /**
     * NFC card ref ids seen last, compared on each provider change to decide whether a fresh query
     * is needed.
     */
    private final ArrayList<String> nfcCardRefIds = new ArrayList<>();
    /**
     * True from the moment a MemoryQueryJob is queued until its response is handled; while true,
     * further update requests only wait.
     */
    private boolean querying;
    /**
     * Only one waiting caller is kept; a newer callback replaces an older one, and the older one
     * then gets no answer.
     */
    private ResponseCallback<Integer> pendingCallback;

    /**
     * Creating the work handler here starts its thread, and MSG_INIT runs registerAppStateListener
     * 3 seconds later. Until then updateFreeMemory only parks callers, while the stored AppPrefs
     * value (or -1) serves as the figure.
     */
    private SeMemoryManager() {
        mainHandler = new MainMessageHandler(Looper.getMainLooper());

        // 初始化
        getWorkHandler().sendEmptyMessageDelayed(MSG_INIT, 3 * 1000);

        setFreeMemory(AppPrefs.getSeFreeSpace(MeizuPayApp.getContext()));
    }

    private synchronized boolean hasMediumFreeSpace() {
        return freeMemory > MEDIUM_TCC;
    }

    private synchronized boolean hasLargeFreeSpace() {
        return freeMemory > MAX_ETC;
    }

    private synchronized boolean hasAmpleSpace() {
        return freeMemory > MORE_ETC;
    }

    /**
     * Type 1 needs more than 100000 bytes free, type 4 more than 2000, and any other type more
     * than 100000. For example, 50000 free fits a type 4 card but not a type 1 card.
     */
    public synchronized boolean hasSpaceForType(int cardType) {
        switch (cardType) {
            case 1:
                return hasLargeFreeSpace();

            case 4:
                return hasMediumFreeSpace();

            default:
                return hasAmpleSpace();
        }
    }

    /**
     * Type -1 with no callback, so the cached shortcut in updateFreeMemory is never taken. It
     * starts a query unless init is pending or one is already running, and any parked callback
     * gets the result.
     */
    private synchronized void requestFreeMemoryUpdate() {
        updateFreeMemory(-1, null);
    }

    /**
     * Clears the parked callback only if it is this same object, so one caller cannot drop another
     * caller's request.
     */
    public synchronized void removeCallback(ResponseCallback<Integer> callback) {
        if (pendingCallback == callback) {
            pendingCallback = null;
        }
    }

    /**
     * Answers at once when a positive figure is cached and fits the type; otherwise parks the
     * callback and starts a query if init has run and none is in flight.
     */
    public synchronized void updateFreeMemory(int cardType, final ResponseCallback<Integer> callback) {
        if (freeMemory > 0 && callback != null && hasSpaceForType(cardType)) {
            // 内存数值大于零且能满足需求，直接回调
            MzPayLog.debug("", new String[]{});

            callback.onResponse(freeMemory);
        } else {
            if (callback != null) {
                pendingCallback = callback;
            }

            // While MSG_INIT is still queued, no query starts here. The init path's
            // recalculateFreeMemory starts one when a callback is parked or no stored figure
            // exists.
            if (getWorkHandler().hasMessages(MSG_INIT)) {
                // 初始化流程未完成
                log("updateFreeMemory() hasMessages(MSG_INIT), waiting...");
            } else if (querying) {
                log("updateFreeMemory() mQuerying, waiting...");
            } else {
                // 发起查询请求
                querying = true;

                // The response handler locks the manager, the same monitor the synchronized
                // methods use, before touching freeMemory, pendingCallback and querying.
                SeJobManager.getInstance().addJob(new MemoryQueryJob(new ResponseCallback<Integer>() {
                    @Override
                    public void onResponse(Integer resultValue) {
                        MzPayLog.info("", "updateFreeMemory() response: " + resultValue);

                        synchronized (SeMemoryManager.this) {
                            // 刷新数值
                            if (resultValue != null && resultValue >= 0) {
                                setFreeMemory(resultValue);
                                AppPrefs.setSeFreeSpace(MeizuPayApp.getContext(), resultValue);
                            }

                            // 触发回调
                            if (pendingCallback != null) {
                                // The callback stays parked after this call; only removeCallback
                                // or a newer callback replaces it.
                                pendingCallback.onResponse(resultValue);
                            }

                            querying = false;
                        }
                    }
                }));
            }
        }
    }

    private synchronized void setFreeMemory(int resultValue) {
        freeMemory = resultValue;
    }

    /**
     * Forces the singleton into existence, which schedules the delayed init.
     */
    public static void initialize() {
        getInstance();
    }

    public static SeMemoryManager getInstance() {
        if (instance == null) {
            synchronized (SeMemoryManager.class) {
                if (instance == null) {
                    instance = new SeMemoryManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the work thread after provider changes settle. Only NFC cards among types 0, 1 and 4
     * count, and a query is requested only when their set of ref ids differs from the last one
     * seen.
     */
    private synchronized void onCardsChange() {
        log("onCardsChange()");

        ArrayList<BaseCardItem> cards = CardStore.getCardsByTypes(0, 1, 4);

        // 取出所有线下卡id
        ArrayList<String> refIds = new ArrayList<>();
        if (cards != null) {
            for (BaseCardItem _entity : cards) {
                if (_entity != null && _entity.isNfcCard()) {
                    refIds.add(_entity.getVirtualCardRefId());
                }
            }
        }

        if (isCardListChanged(nfcCardRefIds, refIds)) {
            nfcCardRefIds.clear();
            nfcCardRefIds.addAll(refIds);

            MzPayLog.debug("", new String[]{});

            requestFreeMemoryUpdate();
        }
    }

    /**
     * 判断卡片是否有增删
     */
    private boolean isCardListChanged(final ArrayList<String> oldRefIds, final ArrayList<String> newRefIds) {
        // Order is ignored: equal sizes with every old id present in the new list count as
        // unchanged. For example, [a,b] against [b,a] gives false, [a,b] against [a,c] gives true,
        // and empty against empty gives false.
        if (ListUtils.isNullOrEmpty(oldRefIds) && ListUtils.isNullOrEmpty(newRefIds)) {
            return false;
        }
        if (ListUtils.isNullOrEmpty(oldRefIds) || ListUtils.isNullOrEmpty(newRefIds)) {
            return true;
        }
        if (oldRefIds == null || newRefIds == null) {
            return false;
        }
        if (oldRefIds.size() != newRefIds.size()) {
            return true;
        }

        for (String o : oldRefIds) {
            if (!newRefIds.contains(o)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A positive stored figure is trusted, and a query starts only if a caller is waiting.
     * Otherwise each stored NFC card is charged its type's size against totalMemory, the ref id
     * list is rebuilt, and a query is always requested. For example, one type 1 and two type 4
     * cards use 100000 + 2 × 2000 = 104000 bytes, leaving 550000 − 104000 = 446000.
     */
    private synchronized void recalculateFreeMemory() {
        int useSize = AppPrefs.getSeFreeSpace(MeizuPayApp.getContext());
        if (useSize > 0) {
            MzPayLog.debug("", new String[]{});

            if (pendingCallback != null) {
                requestFreeMemoryUpdate();
            }
        } else {

            nfcCardRefIds.clear();

            useSize = 0;

            ArrayList<BaseCardItem> cards =
                    CardStore.getCardsByTypes(0, 1, 4);
            if (cards != null) {
                for (BaseCardItem _entity : cards) {
                    if (_entity != null && _entity.isNfcCard()) {
                        nfcCardRefIds.add(_entity.getVirtualCardRefId());

                        // Any card type other than 0, 1 or 4 adds nothing to the estimate.
                        switch (_entity.getCardType()) {
                            case 0:
                                useSize += MORE_ETC;
                                break;
                            case 1:
                                useSize += MAX_ETC;
                                break;
                            case 4:
                                useSize += MEDIUM_TCC;
                                break;
                        }
                    }
                }
            }

            setFreeMemory(totalMemory - useSize);

            MzPayLog.debug("", new String[]{});

            requestFreeMemoryUpdate();
        }
    }

    /**
     * Runs from MSG_INIT on the work thread: picks the memory budget, estimates free space, then
     * hooks the app's foreground, background and idle events.
     */
    private synchronized void registerAppStateListener() {
        // 获取总空间
        String model = NetworkUtils.getInstance().getModule();
        // Both listed model names select ARROWANA_TOTAL_MEM, which is also the starting value, so
        // totalMemory ends the same for every model.
        if (model != null) {
            switch (model.toLowerCase()) {
                case "m1971":
                case "16s":
                    totalMemory = ARROWANA_TOTAL_MEM;
                    break;

                default:
                    break;
            }
        }

        // 估算
        recalculateFreeMemory();

        // 监听应用切前台
        MeizuPayApp.getInstance().addAppStateListener(new AppStateListener() {
            @Override
            public void onForeground() {
                log("onForeground()");

                // Returning to the foreground cancels any pending teardown of the work thread.
                mainHandler.removeMessages(MSG_MAIN_DESTROY_WORK);

                // 监听卡数据更新
                cardsObserver = new CardsObserver(new Handler(Looper.getMainLooper()));
                getContentResolver().registerContentObserver(Provider.cardAuthorityUri, true, cardsObserver);
            }

            @Override
            public void onBackground() {
                log("onBackground()");

                // Null until the first foreground event has registered an observer.
                if (cardsObserver != null) {
                    getContentResolver().unregisterContentObserver(cardsObserver);
                }
            }

            @Override
            public void onIdle() {
                log("onIdle()");

                // Schedules the work thread's teardown for 5 seconds later, restarting that timer
                // on repeated idle events; skipped when no work handler exists.
                if (workHandler != null && mainHandler != null) {
                    mainHandler.removeMessages(MSG_MAIN_DESTROY_WORK);
                    mainHandler.sendEmptyMessageDelayed(MSG_MAIN_DESTROY_WORK, 5 * 1000);
                }
            }
        });
    }

    /**
     * Builds a new HandlerThread and handler whenever none exists, including after
     * destroyWorkHandler, so any later message brings the thread back.
     */
    private synchronized Handler getWorkHandler() {
        if (workHandler == null) {
            HandlerThread MessageLoop = new HandlerThread("");
            MessageLoop.start();

            workHandler = new WorkHandler(MessageLoop.getLooper());

            log("getWorkHandler()");
        }
        return workHandler;
    }

    /**
     * Drops all queued work messages before quitting the looper. Nulling the field lets
     * getWorkHandler start a fresh thread later.
     */
    private synchronized void destroyWorkHandler() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);

            final Looper l = workHandler.getLooper();
            if (l != null) {
                try {
                    l.quit();
                } catch (Exception e) {
                    // do nothing
                }
            }

            workHandler = null;

            log("destroyWorkHandler()");
        }
    }

    private ContentResolver getContentResolver() {
        return MeizuPayApp.getContext().getContentResolver();
    }

    private void log(String log) {
    }

    private class CardsObserver extends ContentObserver {

        public CardsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Debounce: each change removes the queued MSG_ON_CARDS_CHANGE and posts it again 500
            // ms later, so a burst of provider changes yields one onCardsChange.
            getWorkHandler().removeMessages(MSG_ON_CARDS_CHANGE);
            getWorkHandler().sendEmptyMessageDelayed(MSG_ON_CARDS_CHANGE, 500);
        }
    }

    /**
     * 用以在主线程销毁 work thread
     */
    private class MainMessageHandler extends android.os.Handler {

        public MainMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MAIN_DESTROY_WORK:
                    destroyWorkHandler();
                    break;
            }
        }
    }

    private class WorkHandler extends android.os.Handler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // All three messages run on the work thread; MSG_HUD_DESTROY would quit the thread
            // from its own looper.
            switch (msg.what) {
                case MSG_INIT:
                    registerAppStateListener();
                    break;

                case MSG_ON_CARDS_CHANGE:
                    onCardsChange();
                    break;

                case MSG_HUD_DESTROY:
                    destroyWorkHandler();
                    break;
            }
        }
    }

}
