// Stand-in for AOSP's UWB support library class
// com.google.uwb.support.fira.FiraHybridSessionControleeConfig, which no registry serves: the phase
// list a controlee of a hybrid UWB session runs, handed to the UWB service as a PersistableBundle.
package com.google.uwb.support.fira;

import android.os.PersistableBundle;

import java.util.ArrayList;
import java.util.List;

public class FiraHybridSessionControleeConfig {
    private static final String KEY_NUMBER_OF_PHASES = "number_of_phases";
    private static final String KEY_PHASE_LIST = "phase_list";

    private final int mNumberOfPhases;
    private final List<FiraHybridSessionPhaseList> mPhaseList;

    private FiraHybridSessionControleeConfig(int numberOfPhases, List<FiraHybridSessionPhaseList> phaseList) {
        mNumberOfPhases = numberOfPhases;
        mPhaseList = phaseList;
    }

    public int getNumberOfPhases() {
        return mNumberOfPhases;
    }

    public List<FiraHybridSessionPhaseList> getPhaseList() {
        return mPhaseList;
    }

    public PersistableBundle toBundle() {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt(KEY_NUMBER_OF_PHASES, mNumberOfPhases);
        int[] sessionIds = new int[mPhaseList.size()];
        for (int i = 0; i < sessionIds.length; i++) {
            sessionIds[i] = mPhaseList.get(i).getSessionHandle();
        }
        bundle.putIntArray(KEY_PHASE_LIST, sessionIds);
        return bundle;
    }

    /** One phase: the session it runs. */
    public static class FiraHybridSessionPhaseList {
        private final int mSessionHandle;

        public FiraHybridSessionPhaseList(int sessionHandle) {
            mSessionHandle = sessionHandle;
        }

        public int getSessionHandle() {
            return mSessionHandle;
        }
    }

    public static class Builder {
        private int mNumberOfPhases;
        private final List<FiraHybridSessionPhaseList> mPhaseList = new ArrayList<>();

        public Builder setNumberOfPhases(int numberOfPhases) {
            mNumberOfPhases = numberOfPhases;
            return this;
        }

        public Builder addPhaseList(FiraHybridSessionPhaseList phaseList) {
            mPhaseList.add(phaseList);
            return this;
        }

        public FiraHybridSessionControleeConfig build() {
            if (mPhaseList.size() != mNumberOfPhases) {
                throw new IllegalStateException("number of phases " + mNumberOfPhases
                        + " != phase list size " + mPhaseList.size());
            }
            return new FiraHybridSessionControleeConfig(mNumberOfPhases, mPhaseList);
        }
    }
}
