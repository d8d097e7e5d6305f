package com.ralvelor.uwb;

import android.util.Pair;

public class NxpUwbSessionCallBack {
    /**
     * All methods have empty default bodies, so an implementer overrides only the events it needs.
     */
    public interface RangingSessionCallBack {

        /**
         * Invoked when session status notification received.
         *
         * @param session the session handle and session id.
         * @param sessionState the session state.
         * @param reasonCode the reason code.
         */

        default void onSessionStatusNtfReceived(Pair<Integer, Integer> session, byte sessionState, int reasonCode) {
            // Used to know about the session.
        }
        /**
         * Invoked when ranging report is received.
         *
         * @param rangingData the ranging data.
         */
       default void onRangingReportReceived(NxpUwbRangingDataEvent rangingData) {
            // Called to get Ranging Data
        }

        /** Invoked when RFrame report is received.
         *
         * @param rfdata the RFrame data.
         */
        default void onRframeReportReceived(NxpUwbRframeDataEvent rfdata) {
            // Called to get RFrame data
        }
    }
}
