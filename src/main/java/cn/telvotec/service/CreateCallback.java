package cn.telvotec.service;

/**
 * Hears how an eID creation that the eID engine started (the open screen) ends: cancelled, or
 * completed (success or not, with a detail).
 */
public abstract class CreateCallback {

    public abstract void onCancel();

    /**
     * detail is passed from the open screen unchanged to every registered callback.
     */
    public abstract void onCreateComplete(boolean success, String detail);
}
