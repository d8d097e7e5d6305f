/*
 * Stand-in for the maker's usage-stats SDK class com.meizu.statsapp.v3.InitConfig (not served by any
 * registry): the init options; syncInit builds the SDK on the caller's thread, offline keeps events on the
 * device (no upload). It is Parcelable, so it can travel in the intent that binds the stats service.
 */
package com.meizu.statsapp.v3;

import android.os.Parcel;
import android.os.Parcelable;

public class InitConfig implements Parcelable {
    public boolean syncInit;
    public boolean offline;

    public InitConfig() {
    }

    protected InitConfig(Parcel in) {
        syncInit = in.readInt() != 0;
        offline = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(syncInit ? 1 : 0);
        dest.writeInt(offline ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InitConfig> CREATOR = new Creator<InitConfig>() {
        @Override
        public InitConfig createFromParcel(Parcel in) {
            return new InitConfig(in);
        }

        @Override
        public InitConfig[] newArray(int size) {
            return new InitConfig[size];
        }
    };

    public InitConfig setSyncInit(boolean syncInit) {
        this.syncInit = syncInit;
        return this;
    }

    public InitConfig setOffline(boolean offline) {
        this.offline = offline;
        return this;
    }
}
