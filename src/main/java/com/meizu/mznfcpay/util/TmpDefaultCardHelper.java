/*
 * Temporarily makes a given card the default and later restores the stored default. Both steps run
 * one at a time on a private HandlerThread (SerialTaskRunner) and go through DefaultCardUtils for
 * the card list. They then move to the main thread to apply the choice through NxpNfcAdapterProxy
 * and report to the caller. hasTmpCard gates recovery, so recoverDefaultCard does nothing unless a
 * temporary card was set. release() marks the singleton for teardown; the runner is quit and the
 * instance dropped only when no task is pending.
 */
package com.meizu.mznfcpay.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.nfcmode.NxpNfcAdapterProxy;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 临时设置默认卡，并可恢复为原默认卡。
 */
@Deprecated
public class TmpDefaultCardHelper {
    /**
     * Set back to null by releaseIfIdle; a later getInstance then builds a new helper with a new
     * thread.
     */
    private static TmpDefaultCardHelper instance;

    private SerialTaskRunner taskRunner;
    private Handler mainHandler;
    /**
     * Static, so release() can set it without an instance; queuing any new task resets it to
     * false, cancelling a pending release.
     */
    private static boolean releaseRequested = false;

    /**
     * True from setTmpDefaultCard until recoverDefaultCard.
     */
    private boolean hasTmpCard;

    /**
     * Only the last caller's callback is kept. If setTmpDefaultCard is called twice before the
     * first finishes, both results go to the second caller, because the inner callbacks read this
     * field when they fire.
     */
    private TmpCardCallback callback;

    private TmpDefaultCardHelper() {
        this.hasTmpCard = false;

        this.taskRunner = new SerialTaskRunner();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static TmpDefaultCardHelper getInstance() {
        if (instance == null) {
            instance = new TmpDefaultCardHelper();
        }

        return instance;
    }

    /**
     * An empty aid returns with nothing changed and no callback. A positive cardType selects the
     * adapter by type mask via setAbfMask; zero or negative selects by aid via onCardSelected.
     */
    public void setTmpDefaultCard(final String aid, final int cardType, TmpCardCallback callback) {
        if (TextUtils.isEmpty(aid)) {
            Logger.withTag("TmpDefaultCardHelper").info("set tmp default card empty aid");
            return;
        }

        this.callback = callback;

        // Set before the work is queued, so a recoverDefaultCard call made right after is queued
        // behind it on the same serial thread.
        this.hasTmpCard = true;

        runOnWorker(new Runnable() {
            @Override
            public void run() {
                setDefaultCardInList(aid, new TmpCardCallback() {
                    @Override
                    public void onSuccess() {
                        // set default card on nfc adapter
                        if (cardType > 0) {
                            NxpNfcAdapterProxy.setAbfMask(cardType);
                        } else {
                            NxpNfcAdapterProxy.onCardSelected(aid);
                        }

                        if (TmpDefaultCardHelper.this.callback != null) {
                            TmpDefaultCardHelper.this.callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure() {
                        Logger.withTag("TmpDefaultCardHelper").error("try to set tmp default card fail");
                        if (TmpDefaultCardHelper.this.callback!=null) {
                            TmpDefaultCardHelper.this.callback.onFailure();
                        }
                    }
                });
            }
        });
    }

    /**
     * 重置回原默认卡
     */
    public void recoverDefaultCard() {
        // The flag is cleared before queuing, so repeated calls queue only one restore.
        if (this.hasTmpCard) {
            this.hasTmpCard = false;
            this.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    restoreDefaultCard();
                }
            });

        }
    }

    /**
     * Reapplies the aid DefaultCardUtils reports as default; the adapter is reset to its default
     * whether that succeeds or fails.
     */
    private void restoreDefaultCard() {
        hasTmpCard = false;
        setDefaultCardInList(DefaultCardUtils.getDefaultCardAid(), new TmpCardCallback() {
            @Override
            public void onSuccess() {
                NxpNfcAdapterProxy.resetToDefault();
            }

            @Override
            public void onFailure() {
                NxpNfcAdapterProxy.resetToDefault();
                Logger.withTag("TmpDefaultCardHelper").info("failed to recover default card from tmp");
            }
        });
    }

    /**
     * 在卡列表逻辑中设置默认卡
     */
    private void setDefaultCardInList(final String aid, final TmpCardCallback callback) {
        // Whatever thread DefaultCardUtils reports on, the result is posted to the main thread
        // before the given callback runs.
        DefaultCardUtils.setAsDefaultCard(aid, new DefaultCardUtils.SetCardCallback() {
            @Override
            public void onSuccess() {
                Logger.withTag("TmpDefaultCardHelper")
                        .info("set default card success in card list : aid = " + aid);

                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure() {
                Logger.withTag("TmpDefaultCardHelper")
                        .error("set default card fail in card list : aid = " + aid);

                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        });
    }

    /**
     * Does nothing once the runner has been shut down. Queuing resets releaseRequested, and after
     * the task returns, a main-thread check may shut the runner if release was requested
     * meanwhile.
     */
    private void runOnWorker(final Runnable task) {
        if (this.taskRunner == null) {
            return;
        }

        releaseRequested = false;
        this.taskRunner.post(new Runnable() {
            @Override
            public void run() {
                task.run();

                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        releaseIfIdle();
                    }
                });
            }
        });
    }

    private void postToMain(Runnable runnable) {
        if (this.mainHandler == null) {
            return;
        }

        this.mainHandler.post(runnable);
    }

    private void shutdownRunner() {
        if (this.taskRunner != null) {
            this.taskRunner.quit();
            this.taskRunner = null;
        }
    }

    private boolean isRunnerBusy() {
        return (this.taskRunner != null && this.taskRunner.hasPending());
    }

    /**
     * Requests teardown. It happens now if nothing is pending, or otherwise from a later idle
     * check, unless a new task cancels the request first.
     */
    public static void release() {
        releaseRequested = true;

        TmpDefaultCardHelper.releaseIfIdle();
    }

    /**
     * Acts only when release was requested, an instance exists, and its runner reports no pending
     * task.
     */
    private static void releaseIfIdle() {
        if (releaseRequested && instance != null && !instance.isRunnerBusy()) {
            instance.shutdownRunner();
            instance = null;
        }
    }

    public interface TmpCardCallback {
        public void onSuccess();

        public void onFailure();
    }

    /**
     * One HandlerThread runs posted tasks in order; pendingCount counts tasks posted but not yet
     * finished.
     */
    public static class SerialTaskRunner {
        private HandlerThread thread;
        private Handler handler;
        private AtomicInteger pendingCount;

        public SerialTaskRunner() {
            this.thread = new HandlerThread("TmpDefaultCardHelper");
            this.thread.start();
            this.handler = new Handler(this.thread.getLooper());
            this.pendingCount = new AtomicInteger(0);
        }

        public void post(final Runnable task) {
            // Counted before posting, so hasPending is true from the moment post is called.
            this.pendingCount.incrementAndGet();

            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    task.run();
                    SerialTaskRunner.this.pendingCount.decrementAndGet();
                }
            });
        }

        public void quit() {
            if (this.thread != null && this.thread.isAlive()) {
                // quitSafely lets messages already due run before the looper stops.
                this.thread.quitSafely();
            }
        }

        public boolean hasPending() {
            return (this.pendingCount.get() > 0);
        }
    }
}
