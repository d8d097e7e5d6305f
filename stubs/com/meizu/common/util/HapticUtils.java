/*
 * Stand-in for the maker's common-widget helper com.meizu.common.util.HapticUtils (not served by any
 * registry): a short haptic tick through the platform vibrator (API 29 predefined effects); the kind
 * 2 is the light tick a picker gives per row.
 */
package com.meizu.common.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public final class HapticUtils {

    private HapticUtils() {
    }

    public static void performHaptic(Context context, int kind) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        int effect = kind == 2 ? VibrationEffect.EFFECT_TICK : VibrationEffect.EFFECT_CLICK;
        vibrator.vibrate(VibrationEffect.createPredefined(effect));
    }
}
