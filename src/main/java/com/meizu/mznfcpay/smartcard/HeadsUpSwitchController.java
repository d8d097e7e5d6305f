package com.meizu.mznfcpay.smartcard;

/**
 * The heads-up card switching view: whether it is on screen, and hiding it when smart
 * selection is turned off.
 */
public class HeadsUpSwitchController {
    private static volatile HeadsUpSwitchController instance;
    private volatile boolean showing;
    private volatile boolean hidden;

    public static HeadsUpSwitchController getInstance() {
        if (instance == null) {
            synchronized (HeadsUpSwitchController.class) {
                if (instance == null) {
                    instance = new HeadsUpSwitchController();
                }
            }
        }
        return instance;
    }

    public boolean isShowing() {
        return showing && !hidden;
    }

    /** Stops the door-reader polling behind the view; hide also takes the view off screen. */
    public void stopPolling(boolean hide) {
        EntrancePoller.getInstance().stop();
        if (hide) {
            setHidden(true);
        }
    }

    /** The user swiped the heads-up view away: the polling behind it stops and it goes off screen. */
    public void dismissHeadsUp() {
        stopPolling(true);
    }

    /** The heads-up view reports here as it goes on and off screen; a view that comes on is no longer hidden. */
    public void setShowing(boolean showing) {
        this.showing = showing;
        if (showing) {
            hidden = false;
        }
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        if (hidden) {
            showing = false;
        }
    }
}
