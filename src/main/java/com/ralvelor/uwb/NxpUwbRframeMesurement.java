/*
 * Holds one RFrame measurement as a value object. The constructor takes seventeen values, one for
 * each field, and no other code assigns the fields. Each getter returns one field. The scalar
 * getters return the stored value, while the three byte-array getters return fresh clones.
 * toString prints every field on one line, rendering the arrays as hex through NxpUwbUtil.
 */
package com.ralvelor.uwb;

public class NxpUwbRframeMesurement {
    private int mMapping;
    private int mDecStatus;
    private int mNLoS;
    private float mFirstPathIndex;
    private float mMainPathIndex;
    private int mSnrMainPath;
    private int mSnrFirstPath;
    private float mSnrTotal;
    private float mRssi;
    /**
     * Raw CIR byte blocks. They are kept as the references passed to the constructor and reach
     * callers only as clones.
     */
    private byte[] mCirMainPower;
    private byte[] mCirFirstPathPower;
    private int mNoiseVariance;
    private float mCfo;
    private float mAoaPhase;
    private byte[] mCirSamples;
    /**
     * The receive timestamp is held in two parts, an int and a float fraction. Nothing in this
     * class combines them, so callers must join the parts themselves.
     */
    private int mRxTimestampInt;
    private float mRxTimestampFractional;
    /**
     * Constructor
     */
    public NxpUwbRframeMesurement(int mapping, int decStatus, int nlos, float firstPathofindex,
        float mainpathofindex, int snrMainPath, int snrFirstPath, float totalSNR, float Rssi, byte[] cirPeak,
        byte[] cirFp, int noisVar, float cfo, float aoaPhase, byte[] cirSampleData, int timestampInteger, float timestampFractional) {
        // Each argument goes into one field unchanged, with no range or null check. A null array
        // argument makes the matching getter throw NullPointerException when it calls clone.
        mMapping = mapping;
        mDecStatus = decStatus;
        mNLoS = nlos;
        mFirstPathIndex = firstPathofindex;
        mMainPathIndex = mainpathofindex;
        mSnrMainPath = snrMainPath;
        mSnrFirstPath = snrFirstPath;
        mSnrTotal = totalSNR;
        mRssi = Rssi;
        mCirMainPower = cirPeak;
        mCirFirstPathPower = cirFp;
        mNoiseVariance = noisVar;
        mCfo = cfo;
        mAoaPhase = aoaPhase;
        mCirSamples = cirSampleData;
        mRxTimestampInt = timestampInteger;
        mRxTimestampFractional = timestampFractional;
    }
    public  float getAoaPhase(){
        return mAoaPhase;
    }
    public  float getCfo(){
        return mCfo;
    }
    public  byte[] getCirFirstPathPower(){
        // Returns a copy, so a caller that edits the result does not change this measurement. The
        // other two array getters work the same way.
        return mCirFirstPathPower.clone();
    }
    public byte[] getCirMainpower(){
        return mCirMainPower.clone();
    }
    public byte[] getCirSamples() {
        return mCirSamples.clone();
    }
    public  int getDecStatus(){
        return mDecStatus;
    }
    public  float getFirstPathIndex(){
        return mFirstPathIndex;
    }
    public  float getMainPathIndex(){
        return mMainPathIndex;
    }
    public  int getMapping(){
        return mMapping;
    }
    public  int getNLoS(){
        return mNLoS;
    }
    public  int getNoiseVariance(){
        return mNoiseVariance;
    }
    public  float getRssi(){
        return mRssi;
    }
    public  float getRxTimestampFractional(){
        return mRxTimestampFractional;
    }
    public  int getRxTimestampInt(){
        return mRxTimestampInt;
    }
    public  int getSnrFirstPath(){
        return mSnrFirstPath;
    }
    public  int getSnrMainPath(){
        return mSnrMainPath;
    }
    public  float getSnrTotal(){
        return mSnrTotal;
    }
    @Override
    public String toString() {
        // Scalars use Java's default number formatting, so a float 1.5 prints as "1.5". The three
        // arrays are rendered with NxpUwbUtil.toHexString.
        return "NxpUwbRframeMesurement {" +
                ", Mapping" + " = " + mMapping  +
                ", DecStatus" + " = " + mDecStatus +
                ", NLoS" + " = " + mNLoS +
                ", FirstPathIndex" + " = " + mFirstPathIndex +
                ", MainPathIndex" + " = " + mMainPathIndex +
                ", SnrMainPath" + " = " + mSnrMainPath +
                ", SnrFirstPath" + " = " + mSnrFirstPath +
                ", SnrTotal" + " = " + mSnrTotal +
                ", Rsssi" + " = " + mRssi +
                ", CirMainPower" + " = " + NxpUwbUtil.toHexString(mCirMainPower) +
                ", CirFirstPathPower" + " = " + NxpUwbUtil.toHexString(mCirFirstPathPower) +
                ", NoiseVariance" + " = " + mNoiseVariance +
                ", Cfo" + " = " + mCfo +
                ", AoaPhase" + " = " + mAoaPhase +
                ", CirSamples" + " = " + NxpUwbUtil.toHexString(mCirSamples) +
                ", RxTimestampInt" + " = " + mRxTimestampInt +
                ", RxTimestampIntFractional" + " = " + mRxTimestampFractional +
                '}';
    }
}
