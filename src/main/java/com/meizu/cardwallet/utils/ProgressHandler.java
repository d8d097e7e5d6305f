/*
 * Runs a simulated progress bar on a Looper by posting delayed messages to itself and reporting
 * values to an IProgressCallback. startProgress schedules the first tick after 1500 ms. Each tick
 * reports the current count and increments it, and the gap to the next tick is picked from delays
 * according to division. At 90 the count stops climbing and the held value is reported every
 * second until completeProgress reports 100 or stopProgress halts it; each of those two cancels
 * all queued messages. The public methods only enqueue messages, so every callback call runs on
 * the handler's looper thread.
 */
package com.meizu.cardwallet.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.IProgressCallback;

public class ProgressHandler extends Handler {
    private static final int MSG_HIDE = 3;
	private static final int MSG_UPDATE = 1;
	private static final int MSG_UPDATE_90 = 4;
	private static final int MSG_PROGRESS_COMPLETE = 2;

    private final IProgressCallback callback;
    /**
     * Next value to report. complete and stop never reset it, so a later startProgress resumes
     * counting from where the last run left off.
     */
    private int progress = 0;
    /**
     * Controls the tick speed. handleMessage reads it on every message, so a change made mid-run
     * takes effect from the next scheduled tick.
     */
    private int division = 0;
    /**
     * Gaps between ticks in milliseconds, indexed by division / 10 clamped to the range 0..3.
     */
    private int[] delays = {1500, 1200, 800, 500};
    
    public ProgressHandler(Looper looper, IProgressCallback callback) {
        super(looper);
        this.callback = callback;
    }
    
    public final int getProgress() {
        return this.progress;
    }

    public final void setDivision(int division) {
        this.division = division;
    }

    public void handleMessage(Message msg) {
        // Example: division 25 gives index 2, which is 800 ms. Any value below 10, including a
        // negative one, gives 1500 ms, and 30 or more gives 500 ms.
        int delayIndex = division/10;
        if (delayIndex <= 0) {
            delayIndex = 0;
        } else if (delayIndex >= 3) {
            delayIndex = 3;
        }
        switch (msg.what) {
            case ProgressHandler.MSG_UPDATE: {
            	// Post-increment, so the first tick reports 0 and each report is one less than the
            	// progress value afterwards.
            	callback.onProgress(progress++);
                // Dropping any queued tick keeps only one tick chain alive, even if startProgress
                // was called more than once.
                removeMessages(ProgressHandler.MSG_UPDATE);
                // After 89 has been reported, progress is 90 and this branch is skipped. Control
                // passes to MSG_UPDATE_90, which holds the value there.
                if (progress < 90) {
                    sendEmptyMessageDelayed(ProgressHandler.MSG_UPDATE, delays[delayIndex]);
            	} else {
            	    removeMessages(ProgressHandler.MSG_UPDATE_90);
            	    sendEmptyMessageDelayed(ProgressHandler.MSG_UPDATE_90, delays[delayIndex]);
            	}
                if (Constants.D) {
                    Log.d("ProcessHandler", "MSG_UPDATE: mProgress = " + this.progress);
                    Log.d("ProcessHandler", "MSG_UPDATE: mDiv = " + this.division);
                }
            	break;
            }
            case ProgressHandler.MSG_PROGRESS_COMPLETE: {
                if (Constants.D) {
                    Log.d("ProcessHandler", "progressCallback completed.");
                }
                // Reports 100 whatever progress is, then clears every queued message so that no
                // later tick can overwrite the 100.
                callback.onProgress(100);
                removeMessages(ProgressHandler.MSG_UPDATE);
                removeMessages(ProgressHandler.MSG_PROGRESS_COMPLETE);
                removeMessages(ProgressHandler.MSG_HIDE);
                removeMessages(ProgressHandler.MSG_UPDATE_90);
                break;
            }
            case ProgressHandler.MSG_HIDE: {
                Log.w("ProcessHandler", "progressCallback stoped");
                // Same cleanup as completion, but with no final callback, so the last reported
                // value stays on display.
                removeMessages(ProgressHandler.MSG_UPDATE);
                removeMessages(ProgressHandler.MSG_PROGRESS_COMPLETE);
                removeMessages(ProgressHandler.MSG_HIDE);
                removeMessages(ProgressHandler.MSG_UPDATE_90);
                break;
            }
            case ProgressHandler.MSG_UPDATE_90: {
                if (Constants.D) {
                    Log.d("ProcessHandler", "MSG_UPDATE_90: mProgress = " + this.progress);
                }
                callback.onProgress(progress);
                removeMessages(ProgressHandler.MSG_UPDATE_90);
                // Re-reports the held value every 1000 ms, whatever division is, until a complete
                // or stop message clears the chain.
                sendEmptyMessageDelayed(ProgressHandler.MSG_UPDATE_90, 1000);
                break;
            }
            default: {
                Log.w("ProcessHandler", "unknown msg, msg.what = " + msg.what);
            }
        }
    }
    
    public final void startProgress() {
        if (callback == null) {
            Log.w("ProcessHandler", "progressCallback is null, cannot callback");
            return;
        }
        // Only this first gap is fixed at 1500 ms; later gaps come from delays.
        sendEmptyMessageDelayed(ProgressHandler.MSG_UPDATE, 1500);
        if(Constants.D) {
            Log.d("ProcessHandler", "progressCallback start...");
        }
    }

    public final void completeProgress() {
        if(Constants.D) {
            Log.d("ProcessHandler", "progressCompleted");
        }
        if (this.callback == null){
            Log.w("ProcessHandler", "progressCallback is null, cannot callback");
            return;
        }
        // 2 is MSG_PROGRESS_COMPLETE, handled on the looper thread.
        sendEmptyMessage(2);
    }

    public final void stopProgress() {
        if(Constants.D) {
            Log.d("ProcessHandler", "progressStoped");
        }
        if (this.callback == null){
            Log.w("ProcessHandler", "progressCallback is null, cannot callback");
            return;
        }
        sendEmptyMessage(MSG_HIDE);
    }

}
