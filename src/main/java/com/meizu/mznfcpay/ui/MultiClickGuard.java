/*
 * Blocks repeated taps on a view for a delay after each short tap, and offers tryClick as a
 * separate time-window check. Both use pending empty messages on one shared Handler as timers: the
 * touch lock is keyed by view id, tryClick by view hashCode. Per-id delays come from setDelay and
 * default to 800 ms.
 */
package com.meizu.mznfcpay.ui;

import android.os.Handler;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.reflect.ReflectHelper;
import com.mzpay.log.MzPayLog;

public class MultiClickGuard {

    private static MultiClickGuard instance = null;
    private static final int DELAY_THRESHOLD = 800;
    /**
     * Delays by view id; ids with no entry use DELAY_THRESHOLD, and views that share an id share
     * both the delay and the lock.
     */
    private final SparseIntArray delays = new SparseIntArray();
    private int touchSlop = 0;
    private Handler handler;
    /**
     * One listener instance serves every installed view, so touchOutOfView and downTime belong to
     * the latest gesture on any view.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        boolean touchOutOfView = false;
        long downTime = 0L;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            // Action 0 is ACTION_DOWN; the gesture state is reset before the lock check, so even a
            // blocked press starts fresh.
            if (action == 0) {
                touchOutOfView = false;
                downTime = SystemClock.uptimeMillis();
            }

            // While the view's delayed message is pending, every event is consumed, so the view
            // sees no press and no click.
            boolean isHandling = handler.hasMessages(v.getId());
            if (isHandling) {
                MzPayLog.debug("MultiClickProtection",
                        new String[] {"onTouch(View " + v + "), isEnabled: " + (!isHandling) + ", action: " + action});
                return true;
            }

            if (MotionEvent.ACTION_MOVE == action) {
                boolean inView;
                try {
                    // pointInView is called by reflection with the touch slop as margin; if it
                    // cannot be called, the finger counts as outside.
                    inView = (Boolean) ReflectHelper.invoke(v, "pointInView",
                            new Class[]{float.class, float.class, float.class},
                            new Object[]{event.getX(), event.getY(), touchSlop});
                } catch (Exception e) {
                    MzPayLog.error("MultiClickProtection", "No method pointInView " + e.getMessage());
                    inView = false;
                }
                if (!inView && !touchOutOfView) {
                    touchOutOfView = true;
                    MzPayLog.debug("MultiClickProtection", new String[]{"onTouch(), touchOutOfView: " + touchOutOfView});
                }

            }

            if (!touchOutOfView && (MotionEvent.ACTION_UP == action
                    || MotionEvent.ACTION_CANCEL == action)) {
                long clickTime = SystemClock.uptimeMillis();
                // A press held for at least the long-press timeout does not arm the lock.
                boolean isLongPress = ViewConfiguration.getLongPressTimeout() <= clickTime - downTime;

                MzPayLog.debug("MultiClickProtection", new String[]{"onTouch(), longPress: " + isLongPress});
                if (!isLongPress) {
                    // Arms the lock: with the default delay, taps are ignored for 800 ms after
                    // this release.
                    handler.sendEmptyMessageDelayed(v.getId(), delays.get(v.getId(), DELAY_THRESHOLD));
                }
            }

            return false;
        }
    };

    private MultiClickGuard() {
        // The Handler binds to the looper of the thread that first calls getInstance.
        handler = new Handler();
        touchSlop = ViewConfiguration.get(MeizuPayApp.getAppContext()).getScaledTouchSlop();
    }

    public static MultiClickGuard getInstance() {
        if (instance == null) {
            synchronized (MultiClickGuard.class) {
                if (instance == null) {
                    instance = new MultiClickGuard();
                }
            }
        }

        return instance;
    }

    public void setDelay(View v, int delay) {
        if (v == null)
            return;
        // Only custom delays are stored, so install() leaves an earlier custom delay in place.
        if (delay != DELAY_THRESHOLD) {
            delays.put(v.getId(), delay);
        }
        v.setOnTouchListener(touchListener);
    }

    public void install(View v) {
        setDelay(v, DELAY_THRESHOLD);
    }

    /**
     * Checks, removes and posts messages keyed by hashCode, apart from the id-keyed touch lock.
     */
    public boolean tryClick(View view) {
        // Returns true when the same view object called within its delay, and each call restarts
        // the window. For example, with calls at 0 and 500 ms and an 800 ms delay, the second
        // returns true and the window now ends at 1300 ms.
        boolean clicking = handler.hasMessages(view.hashCode());
        if (clicking) {
            handler.removeMessages(view.hashCode());
            MzPayLog.debug("MultiClickProtection", new String[]{"protect, skip click"});
        }
        handler.sendEmptyMessageDelayed(view.hashCode(), delays.get(view.getId(), DELAY_THRESHOLD));

        return clicking;
    }
}
