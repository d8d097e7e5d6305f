package throttle;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Call throttling by key: remembers when each key was last called.
 */
public class CarKeyConfig {

    private static final CarKeyConfig INSTANCE = new CarKeyConfig();

    private final Map<String, Long> lastCalls = new HashMap<>();

    private CarKeyConfig() {
    }

    public static CarKeyConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Records a call under key and tells whether the previous one was less than intervalMs ago.
     */
    public synchronized boolean isCalledWithin(String key, long intervalMs) {
        // elapsedRealtime is monotonic and keeps counting in deep sleep, so changes to the wall
        // clock do not affect the interval.
        long now = SystemClock.elapsedRealtime();
        // The call is recorded even when it is throttled. Calls that keep coming less than
        // intervalMs apart therefore always return true. The first call for a key returns false.
        Long last = lastCalls.put(key, now);
        return last != null && now - last < intervalMs;
    }
}
