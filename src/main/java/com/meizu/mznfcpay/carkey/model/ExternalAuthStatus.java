package com.meizu.mznfcpay.carkey.model;

/**
 * Which car functions the key's owner has opened to outside apps (find the car, over-the-air
 * update, scene assistant, voice control), as stored in the car key's extra data (JSON).
 */
public class ExternalAuthStatus {
    /**
     * All four start false, so a new status opens no function to outside apps.
     */
    public boolean findCar;
    public boolean otaUpgrade;
    public boolean sceneAssistant;
    public boolean voiceControl;
}
