/*
 * Hides a host view from accessibility services by overriding each delegate callback without
 * calling the base delegate, so the host sends no events, adds nothing to events or node info, and
 * runs no requested actions.
 */
package com.alipay.user.mobile.ui.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

/**
 * Accessibility delegate that swallows all accessibility events and actions of its host view.
 */
@SuppressLint("NewApi")
public class AUAccessibilityDelegate extends View.AccessibilityDelegate {
    public boolean performAccessibilityAction(View view, int pAction, Bundle pArgumentes) {
        // Returning true reports the action as handled while skipping the host's default handling,
        // so requests such as click or focus have no effect.
        return true;
    }

    public void sendAccessibilityEvent(View pHost, int pEventType) {
        return;

    }

    public AccessibilityNodeProvider getAccessibilityNodeProvider(View pHost) {
        return null;

    }

    public void sendAccessibilityEventUnchecked(View pHost, AccessibilityEvent pEvent) {
        return;
    }

    public boolean dispatchPopulateAccessibilityEvent(View pHost, AccessibilityEvent pEvent) {
        // Returning true marks population complete, so the host's text never reaches the event.
        return true;
    }

    public void onPopulateAccessibilityEvent(View pHost, AccessibilityEvent pEvent) {
        return;
    }

    public boolean onRequestSendAccessibilityEvent(ViewGroup pHost, View pChild,
                                                   AccessibilityEvent pEvent) {
        // Returning false stops a child's event from being sent further up from this group.
        return false;
    }

    public void onInitializeAccessibilityEvent(View pHost, AccessibilityEvent pEvent) {
        return;
    }

    public void onInitializeAccessibilityNodeInfo(View pHost, AccessibilityNodeInfo pInfo) {
        // Skipping the base call leaves the node info without the host's own details.
        return;
    }

}
