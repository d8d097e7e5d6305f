/*
 * Watches the SMS inbox on a background thread for a verification message and passes the code it
 * extracts to a callback. startAutoRead records the id of the newest inbox message. It then polls
 * the five newest messages about every 2.5 seconds for up to 60 seconds, taking capture group 1 of
 * the given regex from the first newer message whose sender starts with a listed prefix. The
 * running, stopped and lastSmsId fields are shared between the caller and the polling thread;
 * reset stops the loop, and the thread restores all three when it ends.
 */
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.ali.user.mobile.log.AliUserLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoReadSmsCheckCode {
    static final String TAG = AutoReadSmsCheckCode.class.getSimpleName();
    final Context context;
    final AutoReadSmsCheckCodeCallBack callBack;
    /**
     * Id of the newest inbox message when reading starts; only messages with a larger id are read,
     * so codes already in the inbox are skipped.
     */
    long lastSmsId = 0;
    private long baseTime;
    /**
     * When stopped is true, the polling loop and the row scan end; running keeps a second call
     * from starting another thread while one is polling.
     */
    boolean stopped = true;
    boolean running = false;
    public AutoReadSmsCheckCode(Context context, AutoReadSmsCheckCodeCallBack callBack) {
        super();
        this.callBack = callBack;
        lastSmsId = 0;
        this.context = context;
    }

    public final void reset() {
        // Setting stopped makes the polling thread leave at its next check, which may come after a
        // sleep of up to 2.5 seconds.
        stopped = true;
        running = false;
        lastSmsId = 0;
    }

    public final void startAutoRead(final String regex, Long baseTime,
            final String tag, final String... senders) {
        // baseTime is stored even when a read is already running and the call returns below.
        this.baseTime = baseTime;
        if (this.running) {
            return;
        }
        this.running = true;
        this.stopped = false;
        this.lastSmsId = 0;

        final Runnable r = new Runnable() {
            private final int timeoutSeconds = 60;
            private final String[] senderPrefixes = senders;
            private final String pattern = regex;
            private final int group = 1;
            private final String callbackTag = tag;

            @Override
            public void run() {
                try {
                    long start = System.currentTimeMillis();
                    long timeout = timeoutSeconds * 1000;
                    // Called for its side effect of setting lastSmsId to the newest inbox id; the
                    // time it returns is not kept.
                    getLastSmsTime(context);

                    String callbackMsg = this.callbackTag;
                    AliUserLog.c(TAG, "callback:" + callbackMsg);

                    long now = System.currentTimeMillis();
                    String msg = null;
                    // poll the inbox about every 2.5 seconds until a code is found, reading is stopped or the time is up
                    while (!stopped && System.currentTimeMillis() - start < timeout && TextUtils.isEmpty(msg))
                    {
                        try {
                            // The wait counts from the previous read, so a read that took 300 ms
                            // leaves a 2200 ms sleep; with the 60000 ms timeout that is roughly 24
                            // polls.
                            long sleep = 2500 - (System.currentTimeMillis() - now);
                            if (sleep > 0)
                                Thread.sleep(sleep);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged, and the loop goes on to the next read.
                            AliUserLog.a(TAG, e);
                        }
                        now = System.currentTimeMillis();
                        msg = readCodeFromSms(this.senderPrefixes, this.pattern, this.group);
                        if (!TextUtils.isEmpty(msg))
                        {
                            callBack.OnAutoReadSms(msg);
                            AliUserLog.c(TAG, "sms is read");
                            break;
                        }
                        else
                        {
                            AliUserLog.c(TAG, "read sms value is empty");
                        }
                    }
                } catch(Exception e) {
                    AliUserLog.b(TAG, e);
                }finally {
                    // Runs on success, timeout, stop or error, so startAutoRead can start a new
                    // read afterwards.
                    running = false;
                    stopped = true;
                    lastSmsId = 0;
                }
            }
        };
        Thread modelThread = new Thread(r);
        modelThread.start();

    }

    private long getLastSmsTime(Context context) {
        Cursor cur = null;
        long lastSmsTime = 0;
        try {
            // Sorted by descending _id with limit 1, the cursor holds only the newest message.
            cur = context.getContentResolver().query(
                    Uri.parse("content://sms/inbox"), new String[] { "_id",
                            "date" }, null, null, "_id desc limit 1");
            if (cur != null && cur.moveToFirst()) {
                final int colDate = cur.getColumnIndex("date");
                lastSmsId = cur.getLong(cur.getColumnIndex("_id"));
                lastSmsTime = cur.getLong(colDate);
                // A zero date, an empty inbox or an SQL failure all fall back to the current time.
                if (lastSmsTime == 0)
                    lastSmsTime = System.currentTimeMillis();
            } else {
                lastSmsTime = System.currentTimeMillis();
            }
        } catch (SQLiteException e) {
            AliUserLog.c(TAG, "can not read sms" + e.toString());
            lastSmsTime = System.currentTimeMillis();
        } finally {
            if (cur != null && !cur.isClosed())
                cur.close();
        }
        return lastSmsTime;
    }

    private String readCodeFromSms(String[] senders, String pattern, int group) {
        Cursor cur = null;
        String value = null;
        Pattern patternTemp = Pattern.compile(pattern);
        try {
            // Only the five most recent messages by date are examined on each poll.
            cur = context.getContentResolver().query(
                    Uri.parse("content://sms/inbox"), new String[] { "_id",
                            "address", "person", "body", "date", "type",
                            "protocol", "read" }, null, null,
                    "date desc limit 5");
            if (cur == null) {
                return null;
            }

            if (cur.moveToFirst()) {
                final int colAdress = cur.getColumnIndex("address");
                final int colID = cur.getColumnIndex("_id");
                final int colBody = cur.getColumnIndex("body");
                final int colDate = cur.getColumnIndex("date");
                final int colType = cur.getColumnIndex("type");
                final int colProtocol = cur.getColumnIndex("protocol");

                do {
                    if (stopped) {
                        break;
                    }
                    String address = cur.getString(colAdress);
                    String body = cur.getString(colBody);
                    long date = cur.getLong(colDate);
                    int type = cur.getInt(colType);
                    int protocol = cur.getInt(colProtocol);
                    AliUserLog.c(TAG, "address:" + address);
                    AliUserLog.c(TAG, "body length:" + (body == null ? 0 : body.length()));

                    long ts = date - baseTime;
                    AliUserLog.c(TAG, "date:" + date);
                    AliUserLog.c(TAG, "mBaseTime:" + baseTime);
                    AliUserLog.c(TAG, "ts=date - mBaseTime:" + ts);

                    long smsId = cur.getLong(colID);
                    AliUserLog.c(TAG, "smsId:" + smsId);

                    if (smsId > lastSmsId) {

                        boolean addressMatch = false;
                        // Senders match by prefix, so an empty senders array never matches and no
                        // code is read.
                        for (String sender : senders) {
                            if (!TextUtils.isEmpty(address)
                                    && address.startsWith(sender)) {
                                addressMatch = true;
                                break;
                            }
                        }
                        // only received (type 1) plain SMS (protocol 0) from a known sender
                        if (addressMatch && type == 1 && protocol == 0) {
                            // Group 1 is read, so the regex needs at least one capturing group;
                            // otherwise matcher.group throws, and the exception ends the read in
                            // the catch of run.
                            Matcher matcher = patternTemp.matcher(body);
                            if (matcher.find()) {
                                value = matcher.group(group);
                            }
                        }
                    } else {
                        AliUserLog.c(TAG, "mLastSmsId:" + lastSmsId);
                    }
                    // The scan stops at the first message that yields a non-empty code, which is
                    // the newest matching one.
                    if (!TextUtils.isEmpty(value)) {
                        break;
                    }
                } while (cur.moveToNext());
            }
        } catch (SQLiteException e) {
            AliUserLog.a(TAG, "can not read sms" + e.toString(), e);
            // Returning null makes the polling loop try again on its next pass.
            return null;
        } finally {
            if (cur != null && !cur.isClosed())
                cur.close();
        }
        return value;
    }
}
