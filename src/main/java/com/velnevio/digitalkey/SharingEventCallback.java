package com.velnevio.digitalkey;

import androidx.annotation.Keep;

/**
 * Class for receiving notification events of Sharing events. Events:
 * Status changed
 */
@Keep
public abstract class SharingEventCallback {
    /**
     * This method is called whenever the sharing status changes.
     *
     * @param status the sharing status
     */
    public abstract void onStatusChanged(String status);
}
