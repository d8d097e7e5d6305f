package tracker;

import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;

import java.util.Map;

import log.Logger2;

/**
 * Records that a car key of the brand was asked to be issued, with the request's parameters'
 * names, in the app's log (the car key statistics channel of analytics.AnalyticsBuilder).
 */
public final class EventTracker {
    private EventTracker() {
    }

    public static void track(int brandId, Map<String, String> params) {
        // Only the parameter names are logged, never their values. Null params log as "[]".
        Logger2.info("CarKeyAnalytics", CarKeyUtils.getVehicleBrand(brandId).getAbbr() + ": issue params="
                + (params == null ? "[]" : params.keySet()));
    }
}
