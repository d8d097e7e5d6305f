/*
 * Stand-in for the maker's cloud-common helper com.meizu.cloud.common.notification.NotificationStyler (not
 * served by any registry): gives a notification the maker's system notification style. That style does not
 * exist on this platform, so the builder keeps its platform look.
 */
package com.meizu.cloud.common.notification;

import android.app.Notification;

public class NotificationStyler {

    private NotificationStyler() {
    }

    public static void applyStyle(Notification.Builder builder, boolean systemStyle) {
    }
}
