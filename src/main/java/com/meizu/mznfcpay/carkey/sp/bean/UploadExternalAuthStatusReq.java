/*
 * Request body carrying a key id and four boolean flags. create fills every field in one call, and
 * toString serializes the object to JSON with Gson. The getters and setters read and write the
 * fields directly.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import com.google.gson.Gson;

public class UploadExternalAuthStatusReq {

    private boolean findCar;
    private String keyId;
    private boolean otaUpgrade;
    private boolean sceneAssistant;
    private boolean voiceControl;

    /**
     * The parameter order (keyId first) differs from the field declaration order, so positional
     * callers must follow this signature. Every field is assigned here, so an instance from create
     * has no field left at its default.
     */
    public static UploadExternalAuthStatusReq create(String keyId, boolean findCar, boolean otaUpgrade, boolean sceneAssistant, boolean voiceControl) {
        UploadExternalAuthStatusReq uploadExternalAuthStatusReq = new UploadExternalAuthStatusReq();
        uploadExternalAuthStatusReq.setFindCar(findCar);
        uploadExternalAuthStatusReq.setKeyId(keyId);
        uploadExternalAuthStatusReq.setOtaUpgrade(otaUpgrade);
        uploadExternalAuthStatusReq.setSceneAssistant(sceneAssistant);
        uploadExternalAuthStatusReq.setVoiceControl(voiceControl);
        return uploadExternalAuthStatusReq;
    }

    public String getKeyId() {
        return this.keyId;
    }

    public boolean isFindCar() {
        return this.findCar;
    }

    public boolean isOtaUpgrade() {
        return this.otaUpgrade;
    }

    public boolean isSceneAssistant() {
        return this.sceneAssistant;
    }

    public boolean isVoiceControl() {
        return this.voiceControl;
    }

    public void setFindCar(boolean findCar) {
        this.findCar = findCar;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setOtaUpgrade(boolean otaUpgrade) {
        this.otaUpgrade = otaUpgrade;
    }

    public void setSceneAssistant(boolean sceneAssistant) {
        this.sceneAssistant = sceneAssistant;
    }

    public void setVoiceControl(boolean voiceControl) {
        this.voiceControl = voiceControl;
    }

    @Override
    public String toString() {
        // The four flags are primitives and always appear in the JSON output; keyId is left out
        // when it is null.
        return new Gson().toJson(this);
    }
}
