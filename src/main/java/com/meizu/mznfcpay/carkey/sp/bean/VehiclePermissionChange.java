/*
 * Holds one vehicle's per-feature permission flags, keyed by the vid string, and carries them
 * across processes as a Parcelable. Four booleans gate find-car, OTA upgrade, scene-assistant and
 * voice-control access, and isPermissionGranted maps a caller's package name onto one of them.
 * Parcel reading and writing must keep the same field order, because the parcel holds the vid
 * string followed by four ints.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VehiclePermissionChange implements Parcelable {
    private static final String PKG_EXPORT_TESTER = "com.meizu.mznfcpay.sdkdemo";
    private static final String PKG_NAME_FLYME_FIND = "com.meizu.flyme.find";
    private static final String PKG_NAME_OPA_UPDATE = "com.alnovia.opaupdate";
    private static final String PKG_NAME_SCENE_ASSISTANT = "com.alnovia.sceneengine";
    private static final String PKG_NAME_VOICE_ASSISTANT = "com.meizu.voiceassistant";
    private String vid;
    private boolean findCar;
    private boolean otaUpgrade;
    private boolean sceneAssistant;
    private boolean voiceControl;

    /**
     * Builds instances through the Parcel constructor, so any change to the field order in
     * writeToParcel must be made there too.
     */
    public static final Creator<VehiclePermissionChange> CREATOR = new Creator<VehiclePermissionChange>() {
        public VehiclePermissionChange createFromParcel(Parcel in) {
            return new VehiclePermissionChange(in);
        }

        public VehiclePermissionChange[] newArray(int size) {
            return new VehiclePermissionChange[size];
        }
    };

    public VehiclePermissionChange(String vid, boolean find_car, boolean ota_upgrade, boolean scene_assistant, boolean voice_control) {
        this.vid = vid;
        findCar = find_car;
        otaUpgrade = ota_upgrade;
        sceneAssistant = scene_assistant;
        voiceControl = voice_control;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Booleans travel as ints, and
     * only the value 1 reads back as true, so any other int becomes false.
     */
    public VehiclePermissionChange(Parcel parcel) {
        vid = parcel.readString();
        findCar = parcel.readInt() == 1;
        otaUpgrade = parcel.readInt() == 1;
        sceneAssistant = parcel.readInt() == 1;
        voiceControl = parcel.readInt() == 1;
    }

    public int describeContents() {
        return 0;
    }

    public String getVid() {
        return vid;
    }

    public boolean isFindCar() {
        return findCar;
    }

    public boolean isOtaUpgrade() {
        return otaUpgrade;
    }

    /**
     * Compares the package name against each constant in turn, and the first match decides which
     * flag is returned. PKG_EXPORT_TESTER shares the findCar flag. A null or unrecognized name
     * matches nothing and yields false, so unknown callers are refused by default.
     */
    public boolean isPermissionGranted(String packageName) {
        if (PKG_NAME_FLYME_FIND.equals(packageName)) {
            return isFindCar();
        } else if (PKG_NAME_OPA_UPDATE.equals(packageName)) {
            return isOtaUpgrade();
        } else if (PKG_NAME_VOICE_ASSISTANT.equals(packageName)) {
            return isVoiceControl();
        } else if (PKG_NAME_SCENE_ASSISTANT.equals(packageName)) {
            return isSceneAssistant();
        } else if (PKG_EXPORT_TESTER.equals(packageName)) {
            return isFindCar();
        }
        return false;
    }

    public boolean isSceneAssistant() {
        return sceneAssistant;
    }

    public boolean isVoiceControl() {
        return voiceControl;
    }

    public void setFindCar(boolean find_car) {
        this.findCar = find_car;
    }

    public void setOtaUpgrade(boolean ota_upgrade) {
        this.otaUpgrade = ota_upgrade;
    }

    public void setSceneAssistant(boolean scene_assistant) {
        this.sceneAssistant = scene_assistant;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setVoiceControl(boolean voice_control) {
        this.voiceControl = voice_control;
    }

    public String toString() {
        return "VehiclePermissionChange{vid='" + this.vid + '\'' + ", findCar=" + this.findCar + ", otaUpgrade=" + this.otaUpgrade + ", sceneAssistant=" + this.sceneAssistant + ", voiceControl=" + this.voiceControl + '}';
    }

    /**
     * Writes vid first, then each flag as 1 or 0 in the order findCar, otaUpgrade, sceneAssistant,
     * voiceControl; the flags argument is ignored.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vid);
        dest.writeInt(this.findCar ? 1 : 0);
        dest.writeInt(this.otaUpgrade ? 1 : 0);
        dest.writeInt(this.sceneAssistant ? 1 : 0);
        dest.writeInt(this.voiceControl ? 1 : 0);
    }
}
