/*
 * Stand-in for the maker's common-widget class com.meizu.common.picker.ViewEffectHelper (not served by
 * any registry; WheelPicker is in the tree, this sibling is not): the tick a wheel picker gives when a
 * new row reaches the middle. Here the tick is the platform's click sound, played while the picker is
 * attached to a window.
 */
package com.meizu.common.picker;

import android.content.Context;
import android.media.AudioManager;

public class ViewEffectHelper {

    private AudioManager audioManager;

    public void attach(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void detach() {
        audioManager = null;
    }

    public void performEffect() {
        if (audioManager != null) {
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }
}
