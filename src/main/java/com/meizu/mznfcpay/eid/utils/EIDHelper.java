package com.meizu.mznfcpay.eid.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers of the eID screens: the dates on the eID card face, what opening an eID needs,
 * and the clean-up when the opening screen goes.
 */
public class EIDHelper {

    /**
     * How long an eID opened today stays valid. Nothing in the callers gives the span; the card
     * face only needs an end date, and the server's expiry check (EIDExpireCheckJob) is what
     * actually ends an eID.
     */
    public static final int VALID_YEARS = 3;

    /** A day on the card face: yyyy.MM.dd in the phone's time zone. */
    public static String formatDate(long time) {
        // A new formatter on each call, because SimpleDateFormat is not safe to share between
        // threads. The day follows the phone's default time zone.
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date(time));
    }

    /** The last valid moment of an eID whose validity starts at {@code from}. */
    public static long getValidEnd(long from) {
        // Calendar uses the default time zone, the same zone formatDate prints in.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(from);
        // Calendar.add clamps the day: a start on 29 February ends on 28 February three years
        // later.
        calendar.add(Calendar.YEAR, VALID_YEARS);
        return calendar.getTimeInMillis();
    }

    /** The permissions opening an eID needs: the camera, for the liveness check. */
    public static boolean hasPermissions(Context context) {
        return context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** An eID is opened for the signed-in account; without one the flow cannot go on. */
    public static boolean checkReady(String account) {
        return !TextUtils.isEmpty(account);
    }

    /** eID works on this phone when its SE carries the eID applet instance. */
    public static boolean isEidEnabled() {
        // Only a return of 1 counts; any other value means eID is not enabled here.
        return com.meizu.tsmagent.se.SEManager.getInstance().isAppInstalled(com.meizu.nfcpay.cardaid.CardAids.EID_AID) == 1;
    }

    /** The opening screen is gone: its request ends and the holder's data is read again next time. */
    public static void reset() {
        // cancel only clears the id that is current, so passing current() ends whatever is in
        // progress. With no request, current() is null and nothing changes.
        RequestHelper.cancel(RequestHelper.current());
        // The next visit to the opening screen reads the holder's data again.
        EIDManager.EIDCardHolder.getInstance().setLoaded(false);
    }
}
