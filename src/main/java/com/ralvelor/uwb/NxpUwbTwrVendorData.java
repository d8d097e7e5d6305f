/*
 * Collects vendor-specific two-way ranging details: antenna mode and debug mode, the WifiCoExist
 * value, per-antenna distances and IDs, lists of TwrAoAInfo and SnrInfo entries, and a TX antenna
 * value. An object is built either with only mode and WifiCoExist and then filled through the
 * setters, or with everything at once; mAntennaDebugMode can be set only through its setter.
 * Getters return copies of arrays and lists, while constructors and setters store the caller's
 * objects by reference. The nested TwrAoAInfo and SnrInfo classes are read-only holders whose
 * toString output appears inside this class's string form.
 */
package com.ralvelor.uwb;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NxpUwbTwrVendorData implements Cloneable {
    /**
     * Used only as the log tag for the message in clone.
     */
    private static final String TAG = "NxpUwbTwrVendorData";
    private int mAntennaMode;
    /**
     * No constructor takes this value, so it stays 0 until setAntennaDebugMode is called.
     */
    private int mAntennaDebugMode;
    private int mWifiCoExist;
    /**
     * After the two-argument constructor these arrays and lists stay null until their setters run,
     * and their getters clone or copy them, so calling such a getter first throws
     * NullPointerException.
     */
    private int mDistance[];
    private int mAntennaIds[];
    private int mDebugAntennaIds[];
    private List<TwrAoAInfo> mAoAsInfo;
    private List<SnrInfo> mSnrsInfo;
    private int mTxAntennaInfo;

    public NxpUwbTwrVendorData(int antennaMode, int wifiCoExist) {
        this.mAntennaMode = antennaMode;
        this.mWifiCoExist = wifiCoExist;
    }

    /**
     * super.clone makes a shallow copy: the clone shares the same arrays and lists, so changes
     * made inside one shared array show in both objects, while a setter call replaces only that
     * object's own reference. Because the class implements Cloneable, Object.clone does not throw
     * here; the catch path logs the exception and returns null.
     */
    @Override
    public NxpUwbTwrVendorData clone() {
        try {
            return (NxpUwbTwrVendorData)super.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "error in cloning the object" + e);
            return null;
        }
    }

    /**
     * Sets every field except mAntennaDebugMode, which keeps its default of 0; arrays and lists
     * are stored as given, not copied.
     */
    public NxpUwbTwrVendorData(int antennaMode, int wifiCoExist, int[] distance, int[] antennaIds, int[] debugAntennaIds,
                               List<TwrAoAInfo> aoAsInfo, List<SnrInfo> snrsInfo, int txAntennaInfo) {
        this.mAntennaMode = antennaMode;
        this.mWifiCoExist = wifiCoExist;
        this.mDistance = distance;
        this.mAntennaIds = antennaIds;
        this.mDebugAntennaIds = debugAntennaIds;
        this.mAoAsInfo = aoAsInfo;
        this.mSnrsInfo = snrsInfo;
        this.mTxAntennaInfo = txAntennaInfo;

    }

    /**
     * get Antenna debug mode
     *
     * @return "AntennaDebugMode: "
     */
    public int getAntennaDebugMode() {
        return mAntennaDebugMode;
    }

    /**
     * get AntennaIds
     *
     * @return "AntennaIds: "
     */
    public int[] getAntennaIds() {
        return mAntennaIds.clone();
    }

    /**
     * get AntennaMode
     *
     * @return "AntennaMode: "
     */
    public int getAntennaMode() {
        return mAntennaMode;
    }

    /**
     * get List of Twr AoA Information
     *
     * @return "AoAsInfo: "
     */
    public List<TwrAoAInfo> getAoAsInfo() {
        // new ArrayList copies only the list structure; the TwrAoAInfo elements are the same
        // objects, and they expose no setters.
        return new ArrayList<>(mAoAsInfo);
    }

    /**
     * get Debug AntennaIds
     *
     * @return "DebugAntennaIds: "
     */
    public int[] getDebugAntennaIds() {
        return mDebugAntennaIds.clone();
    }

    /**
     * get Distance
     *
     * @return "Distance: "
     */
    public int[] getDistance() {
        return mDistance.clone();
    }

    /**
     * get List of Twr SNR Information
     *
     * @return "SnrsInfo: "
     */
    public List<SnrInfo> getSnrsInfo() {
        return new ArrayList<>(mSnrsInfo);
    }

    /**
     * get TX Antenna
     *
     * @return "TxAntennaInfo: "
     */
    public int getTxAntennaInfo() {
        return mTxAntennaInfo;
    }

    /**
     * get WiFi Co-exist
     *
     * @return "WifiCoExist: "
     */
    public int getWifiCoExist() {
        return mWifiCoExist;
    }

    /**
     * set Antenna debug mode
     */
    public void setAntennaDebugMode(int antennaDebugMode) {
        this.mAntennaDebugMode = antennaDebugMode;
    }

    /**
     * set AntennaIds
     */
    public void setAntennaIds(int[] antennaIds) {
        // Stores the array itself, so later changes the caller makes to it show up here; the
        // getter is the only place a copy is made.
        this.mAntennaIds = antennaIds;
    }

    /**
     * set List of Twr AoA Information
     */
    public void setAoAsInfo(List<TwrAoAInfo> aoAsInfo) {
        this.mAoAsInfo = aoAsInfo;
    }

    /**
     * set Debug AntennaIds
     */
    public void setDebugAntennaIds(int[] debugAntennaIds) {
        this.mDebugAntennaIds = debugAntennaIds;
    }

    /**
     * set Distance
     */
    public void setDistance(int[] distance) {
        this.mDistance = distance;
    }

    /**
     * set List of Twr SNR Information
     */
    public void setSnrsInfo(List<SnrInfo> snrsInfo) {
        this.mSnrsInfo = snrsInfo;
    }

    /**
     * set TX Antenna
     */
    public void setTxAntennaInfo(int txAntennaInfo) {
        this.mTxAntennaInfo = txAntennaInfo;
    }

    /**
     * Holds one AoA value together with its PDoA and PDoA index, all fixed at construction.
     */
    public static class TwrAoAInfo {
        private float mAoA;
        private float mPDoA;
        private int mPDoAIndex;

        public TwrAoAInfo(float aoA, float pDoA, int pDoAIndex) {
            this.mAoA = aoA;
            this.mPDoA = pDoA;
            this.mPDoAIndex = pDoAIndex;
        }

        /**
         * get AoA object
         *
         * @return "AoA"
         */
        public float getAoA() {
            return mAoA;
        }

        /**
         * get PDoA
         *
         * @return "PDoA"
         */
        public float getPDoA() {
            return mPDoA;
        }

        /**
         * get PDoAIndex
         *
         * @return "PDoAIndex"
         */
        public int getPDoAIndex() {
            return mPDoAIndex;
        }

        @Override
        public String toString() {
            return "AoA" + " = " + mAoA + ", " + "PDoA" + " = " + mPDoA + ", " + "PDoAIndex" + " = " + mPDoAIndex;
        }
    }

    /**
     * Holds the RxSnrFirst and RxSnrMain ints with their float index values, all fixed at
     * construction.
     */
    public static class SnrInfo {
        private int mRxSnrFirst;
        private int mRxSnrMain;
        private float mRxFirstIndex;
        private float mRxMainIndex;

        public SnrInfo(int rxSnrFirst, int rxSnrMain, float rxFirstIndex, float rxMainIndex) {
            this.mRxSnrFirst = rxSnrFirst;
            this.mRxSnrMain = rxSnrMain;
            this.mRxFirstIndex = rxFirstIndex;
            this.mRxMainIndex = rxMainIndex;
        }

        /**
         * get RxFirstIndex
         *
         * @return "RxFirstIndex"
         */
        public float getRxFirstIndex() {
            return mRxFirstIndex;
        }

        /**
         * get RxMainIndex
         *
         * @return "RxMainIndex"
         */
        public float getRxMainIndex() {
            return mRxMainIndex;
        }

        /**
         * get RxSnrFirst
         *
         * @return "RxSnrFirst"
         */
        public int getRxSnrFirst() {
            return mRxSnrFirst;
        }

        /**
         * get RxSnrMain
         *
         * @return "RxSnrMain"
         */
        public int getRxSnrMain() {
            return mRxSnrMain;
        }

        @Override
        public String toString() {
            return "RxSnrFirst" + " = " + mRxSnrFirst + ", " + "RxSnrMain" + " = " + mRxSnrMain + ", " + "RxFirstIndex"
                    + " = " + mRxFirstIndex + ", " + "RxMainIndex" + " = " + mRxMainIndex;
        }
    }

    @Override
    public String toString() {
        // Reads fields directly rather than through the getters, so null arrays or lists are
        // passed along unchanged: lists print via List.toString using each element's toString, and
        // arrays go through NxpUwbUtil.toIntString.
        String str = "AntennaMode" + ": " + mAntennaMode + ", " + "AntennaDebugMode" + ": " + mAntennaDebugMode + ", " + "WifiCoExist"
                + ": " + mWifiCoExist + ", " + "AntennaIds" + ": " + NxpUwbUtil.toIntString(mAntennaIds) + ", "
                + "DebugAntennaIds" + ": " + NxpUwbUtil.toIntString(mDebugAntennaIds) + ", " + "AoasInfo" + ": " + mAoAsInfo
                + ", " + "SnrsInfo" + ": " + mSnrsInfo;
        // A TX antenna value of zero is treated as absent and left out; for example, 2 appends ",
        // TxAntennaId: 2".
        if (mTxAntennaInfo != 0) {
            str += ", " + "TxAntennaId" + ": " + mTxAntennaInfo;
        }
        // Distances are only reported for antenna modes 3 and 4
        if (mAntennaMode == 3 || mAntennaMode == 4) {
            // For example, mode 3 with distances {120, 135} appends the NxpUwbUtil rendering of
            // that array, while mode 1 leaves the entry out even when mDistance is set.
            str += ", " + "Distance" + ": " + NxpUwbUtil.toIntString(mDistance);
        }

        return str;

    }
}
