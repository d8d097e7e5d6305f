/*
 * Shows, hides and places a background view behind the under-display fingerprint area, but only
 * when the device reports that feature. Support is read once from the feature singleton and
 * cached. Placement reads the fingerprint bounds from ScreenMetrics.
 */
package com.meizu.mznfcpay.ui;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.util.FlymeFeature;

public class UnderGlassHelper {
    /**
     * Null until the first call with a non-null activity, then reused for every later call.
     */
    private static Boolean supported;

    public static void prepare(Activity activity) {
    }

    private static boolean isSupportedOn(Activity activity) {
        if (activity == null) {
            return false;
        }

        if (supported == null) {
            FlymeFeature feature = FlymeFeature.INSTANCE;
            supported = feature.isShellUnderGlassFingerprint();
        }

        return supported;
    }

    public static void layoutBackground(Activity activity) {
        if (isSupportedOn(activity)) {
            View bg = activity.findViewById(R.id.under_glass_fp_bg);
            if (bg != null) {
                bg.setVisibility(View.VISIBLE);
                // The cast needs the view's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) bg.getLayoutParams();

                // The background is 4/3.5 of the sensor size, less 8 px, centred on it; for
                // example, width 210 gives 232 and a leftMargin of fingerprintX - 11.
                float widthUnit = ScreenMetrics.fingerprintWidth / 3.5f;
                float heightUnit = ScreenMetrics.fingerprintHeight / 3.5f;
                p.width = (int) (widthUnit * 4f) - 8;
                p.height = (int) (heightUnit * 4f - 8f);

                int offsetY = (p.height - ScreenMetrics.fingerprintHeight);
                int offsetX = (p.width - ScreenMetrics.fingerprintWidth);

                // Half the size difference is moved up and left so the centre matches the sensor;
                // ScreenMetrics.loadFingerprintBounds must have run first.
                p.topMargin = ScreenMetrics.fingerprintY - (offsetY / 2);
                p.leftMargin = ScreenMetrics.fingerprintX - (offsetX / 2);

                bg.setLayoutParams(p);
            }
        }
    }

    public static void show(Activity activity) {
        if (isSupportedOn(activity)) {
            View bg = activity.findViewById(R.id.under_glass_fp_bg);
            if (bg != null) {
                bg.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void hide(Activity activity) {
        if (isSupportedOn(activity)) {
            View bg = activity.findViewById(R.id.under_glass_fp_bg);
            if (bg != null) {
                bg.setVisibility(View.GONE);
            }
        }
    }
}
