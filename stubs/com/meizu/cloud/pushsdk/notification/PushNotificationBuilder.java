/*
 * Stand-in for the maker's push SDK class com.meizu.cloud.pushsdk.notification.PushNotificationBuilder (not
 * served by any registry): the look of push notifications (small icon), handed to the app's receiver.
 */
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    private int statusBarIcon;

    public int getStatusBarIcon() {
        return statusBarIcon;
    }

    public void setStatusBarIcon(int statusBarIcon) {
        this.statusBarIcon = statusBarIcon;
    }
}
