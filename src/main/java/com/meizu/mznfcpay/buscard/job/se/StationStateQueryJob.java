/*
 * Reads a transit card's station state from the secure element and reports only changes. For one
 * fixed aid it sends a single APDU and parses the reply with UwbRuntime.parseStationState. For
 * cards that SmartCardCallback.isShtCard accepts, it tries two APDUs until one shows the card
 * inside a station. Each reading is compared with the state saved in SmartCardSettings. On a
 * change, the new state is saved, wrapped in a StationStateResult with type "01", broadcast as a
 * swipe-card event and delivered on the UI thread. No change or repeated failure delivers null,
 * and aids without station-state support get an empty result.
 */
package com.meizu.mznfcpay.buscard.job.se;

import android.content.Intent;

import com.birbit.android.jobqueue.Params;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.common.util.SmartCardSettings;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.job.JobConfig;
import com.meizu.tsmagent.se.SEManager;

import cardinfo.StationStateResult;

import log.Logger2;

import com.meizu.mznfcpay.uwb.UwbRuntime;

import com.meizu.mznfcpay.smartcard.SmartCardCallback;

public class StationStateQueryJob extends AbsSeAccessJob<StationStateResult> {
    private static final String TAG = "StationStateQueryJob";

    /**
     * Milliseconds to wait after each failed attempt.
     */
    private static final int QUERY_DELAY = 2000;
    /**
     * The wait also follows the last failure, so three failing attempts take about 6 seconds
     * before null is returned.
     */
    private static final int MAX_QUERY_COUNT = 3;

    /**
     * A fixed sequence that replaces real readings while the station-state debug flag is on.
     */
    private static final boolean[] DBG_STATION_STATE = new boolean[] {
            true, false, false, false, true, false
    };

    private static final String ACTION_SWIPE_CARD_EVENT = "com.meizu.mznfcpay.action.SWIPE_CARD_EVENT";
    private static final String EXT_TYPE = "type";
    private static final String EXT_IN_STATION = "in_station";

    /**
     * Static, so the position in the debug sequence is shared by every instance and carries over
     * between jobs.
     */
    private static int mDbgStationStateIdx;
    private final String aid;

    /**
     * Returns the real reading unless debugging is on. Otherwise it returns the next debug entry
     * and wraps: at index 6 it resets to 0, returns entry 0 and leaves the index at 1.
     */
    private static boolean getDbgStationState(boolean inStation) {
        if (!DebugFlags.STATION_STATE_DEBUG) {
            return inStation;
        }

        // for test
        if (mDbgStationStateIdx == DBG_STATION_STATE.length) {
            mDbgStationStateIdx = 0;
        }
        return DBG_STATION_STATE[mDbgStationStateIdx++];
    }

    public StationStateQueryJob(String aid, JobCallback<StationStateResult> cb) {
        // Only the local secure element is read, so no network is needed; singleInstanceBy keeps
        // at most one queued job per aid.
        super(new Params(JobConfig.GROUP_DEFAULT)
                .setRequiresNetwork(false)
                .singleInstanceBy(TAG + aid), cb);
        this.aid = aid;
    }

    @Override
    public void doInBackground() throws Throwable {
        // Unsupported aids get a non-null empty result, so no broadcast is sent.
        if (!SmartCardCallback.supportsStationState(aid)) {
            Logger2.print(TAG, "doInBackground: not support query station state, exit");
            result = new StationStateResult();
            deliverResponseOnUiThread();
            return;
        }
        StationStateResult stationResult = queryStationState();
        Logger2.print(TAG, "doInBackground: result = " + stationResult);
        sendSwipeCardEvent(stationResult);
        result = stationResult;
        deliverResponseOnUiThread();
    }

    private StationStateResult queryStationState() {
        for (int i = 0; i < MAX_QUERY_COUNT; i++) {
            Logger2.print(TAG, "queryStationState() queryCount: " + (i + 1));
            // Each attempt starts from a fresh failed Result; the query methods set success, and
            // set data only on a state change.
            Result result = Result.newFailure();
            // An aid that matches neither branch leaves the Result failed, so all three attempts
            // run and null is returned.
            if ("A0000006320101050113581058000000".equals(aid)) {
                querySztStationState(result);
            } else if (SmartCardCallback.isShtCard(aid)) {
                queryShtStationState(result);
            }

            // A success with no change carries no data, so this returns null at once instead of
            // retrying.
            if (result.isSuccess()) {
                return (StationStateResult) result.getData();
            }
            ThreadUtils.sleep(QUERY_DELAY);
        }
        return null;
    }

    private void querySztStationState(Result result) {
        try {
            Result seResult = new Result();
            String cmd = "00B201F400";
            // A return value of 0 from invokeAPDU counts as success; the reply string is then read
            // from seResult's data.
            seResult.setSuccess(SEManager.getInstance().invokeAPDU(aid, cmd, seResult) == 0);
            result.setSuccess(seResult.isSuccess());
            Logger2.print(TAG, "querySztStationState() cmd: = " + cmd);

            if (seResult.isSuccess()) {
                String resp = (String) seResult.getData();
                Logger2.print(TAG, "querySztStationState() OK, resp: " + resp);
                if (resp != null) {
                    int inStationState = UwbRuntime.parseStationState(resp);
                    boolean inStation;
                    // Only 1 and 0 are accepted. Any other value returns with success already set
                    // and no data, which ends the retry loop with null.
                    switch (inStationState) {
                        case 1:
                            inStation = true;
                            break;
                        case 0:
                            inStation = false;
                            break;
                        default:
                            Logger2.print(TAG, "querySztStationState() unexpected inStationState: " + inStationState);
                            return;
                    }
                    // DEBUG ONLY
                    if (DebugFlags.STATION_STATE_DEBUG) {
                        inStation = getDbgStationState(inStation);
                    }

                    // At most one of toInside and toOutside is true, and only when the reading
                    // differs from the saved flag.
                    boolean toInside = inStation && !SmartCardSettings.isSztInStation();
                    boolean toOutside = !inStation && SmartCardSettings.isSztInStation();
                    boolean stationStateChange = toInside | toOutside;
                    String stationStateStr = inStation ? "INSIDE" : "OUTSIDE";
                    if (stationStateChange) {
                        Logger2.print(TAG, "querySztStationState(), change to " + stationStateStr);
                        // Saving here means the next reading is compared against this new state.
                        SmartCardSettings.setSztInStation(inStation);
                        StationStateResult stationResult = new StationStateResult();
                        stationResult.type = "01";
                        stationResult.inStation = inStation;
                        result.setData(stationResult);
                    } else {
                        Logger2.print(TAG, "querySztStationState() station state no change, " + stationStateStr);
                    }
                }
            } else {
                Logger2.print(TAG, "querySztStationState() failed");
            }
        } catch (Exception e) {
            Logger2.print(TAG, "querySztStationState failed: " + e.getMessage());
        }
    }

    /**
     * 查询站点状态
     */
    private void queryShtStationState(Result result) {
        // The commands are tried in order, and the loop stops at the first one that reports the
        // card in a station.
        String[] cmds = new String[]{"00B2038C00", "00B206A400"};
        boolean inStation = false;
        for (String cmd : cmds) {
            try {
                Result seResult = new Result();
                seResult.setSuccess(SEManager.getInstance().invokeAPDU(aid, cmd, seResult) == 0);
                // Each command overwrites this, so success reflects the last command that reached
                // this line. An exception thrown before it keeps the previous value.
                result.setSuccess(seResult.isSuccess());
                Logger2.print(TAG, "queryShtStationState() cmd: = " + cmd);

                if (seResult.isSuccess()) {
                    String resp = (String) seResult.getData();
                    Logger2.print(TAG, "queryShtStationState() OK, resp: " + resp);
                    // Only a true reading breaks the loop; if neither command reports in-station,
                    // inStation stays false.
                    inStation = UwbRuntime.isInStation(resp);
                    if (inStation) {
                        break;
                    }
                } else {
                    Logger2.print(TAG, "queryShtStationState() failed");
                }
            } catch (Exception e) {
                Logger2.print(TAG, "queryShtStationState failed: " + e.getMessage());
            }
        }

        // DEBUG ONLY
        if (DebugFlags.STATION_STATE_DEBUG) {
            inStation = getDbgStationState(inStation);
        }

        // The debug override above runs even on failure, but its value is used only on success.
        if (result.isSuccess()) {
            boolean toInside = inStation && !SmartCardSettings.isShtInStation();
            boolean toOutside = !inStation && SmartCardSettings.isShtInStation();
            boolean stationStateChange = toInside | toOutside;
            String stationStateStr = inStation ? "INSIDE" : "OUTSIDE";

            if (stationStateChange) {
                Logger2.print(TAG, "queryShtStationState(), change to " + stationStateStr);
                SmartCardSettings.setShtInStation(inStation);
                StationStateResult stationResult = new StationStateResult();
                stationResult.type = "01";
                stationResult.inStation = inStation;
                result.setData(stationResult);
            } else {
                Logger2.print(TAG, "queryShtStationState() station state no change, " + stationStateStr);
            }
        }
    }

    /**
     * A null result means no change or a failure and is not broadcast.
     */
    private void sendSwipeCardEvent(StationStateResult result) {
        if (result != null) {
            Logger2.print(TAG, "sendSwipeCardEvent: type=" + result.type + ", inStation=" + result.inStation);
            Intent intent = new Intent()
                    .setAction(ACTION_SWIPE_CARD_EVENT)
                    .putExtra(EXT_TYPE, result.type)
                    .putExtra(EXT_IN_STATION, result.inStation);
            // The broadcast carries the result's type and its boolean in-station flag under the
            // extra keys declared above.
            MeizuPayApp.getAppContext().sendBroadcast(intent);
        }
    }

    private String sztCode2Type(String code) {
        String type;
        if ("01".equals(code)) {
            type = "01";
        } else if ("02".equals(code)) {
            type = "02";
        } else if ("03".equals(code)) {
            type = "03";
        } else if ("04".equals(code)) {
            type = "04";
        } else {
            type = "00";
        }
        return type;
    }

    @Override
    public String getTag() {
        // Adding the aid gives each card its own tag.
        return TAG + "-" + aid;
    }
}
