/*
 * Runs short alpha view animations to show or hide a View, setting its visibility directly rather
 * than waiting for the animation to end.
 */
package com.ixlelor.tools;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class ViewAnimUtil {
	private ViewAnimUtil() {
	}

	public static void fadeIn(View v, int duration) {
		// The view is made visible before fading, and the fade runs even if it was already
		// visible.
		if (v.getVisibility() != View.VISIBLE) {
			v.setVisibility(View.VISIBLE);
		}
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(duration);
		v.startAnimation(alphaAnimation);
	}

	public static void fadeOut(View v, int duration) {
		fadeOutToVisibility(v, duration, View.INVISIBLE);
	}

	public static void fadeOutToVisibility(View v, int duration, int visibility) {
		// Views not currently VISIBLE are left untouched; the target visibility is set right after
		// the animation starts.
		if (v.getVisibility() == View.VISIBLE) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(duration);
			v.startAnimation(alphaAnimation);
			v.setVisibility(visibility);
		}
	}
}
