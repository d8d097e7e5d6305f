/*
 * Persists offline analytics events and per-package emitter settings in SQLite, with rows keyed by
 * package name. Events are written singly or in one transaction, read back oldest first in batches
 * of up to 200, and rebuilt into payloads for sending. Each event is then deleted individually,
 * and a package's events are trimmed once it holds more than 10000. Two side tables hold one
 * emitter configuration per package and a miscellaneous row per package with a last reset time and
 * a traffic figure. Each public method checks that the database is open and otherwise does nothing
 * or returns an empty or zero/null result.
 */
package com.meizu.statsapp.v3.lib.plugin.vccoffline.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;

import com.meizu.statsapp.v3.lib.plugin.emitter.CardListFragment;
import com.meizu.statsapp.v3.lib.plugin.emitter.EmitterConfig;
import com.meizu.statsapp.v3.lib.plugin.emitter.StoredEvent;
import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;
import com.meizu.statsapp.v3.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class OfflineEventStore {

    /**
     * Tag used for every debug log line written by this store.
     */
    private static String logTag = OfflineEventStore.class.getSimpleName();

    private SQLiteDatabase database;
    /**
     * Column list for event queries; when it is null, SQLite returns all columns, and queryEvents
     * reads its fields by name either way.
     */
    private String[] columns;

    private boolean isDatabaseOpen() {
        return database != null && database.isOpen();
    }

    /**
     * 转义为SQL字符串字面量（带引号），null按"null"处理
     */
    private static String sqlQuote(String value) {
        // String.valueOf turns a null argument into the text null before escaping, so it matches
        // rows whose value is that text, not SQL NULL rows.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Add an event to the database.
     *
     * @param eventId The id for this event
     * @param payload The payload for this event
     * @return the row id, or -1 on failure
     */
    public synchronized long insertEvent(String pkgName, long eventId, TrackerPayload payload) {

        long inserted = -1;

        if (isDatabaseOpen()) {
            try {
                // The payload is split into session id, source, encrypt flag and data, which are
                // stored as separate columns so they can be queried or updated on their own.
                StoredEvent storedEvent = StoredEvent.fromPayload(2, payload);
                ContentValues values = new ContentValues();

                values.put("packageName", pkgName);
                values.put("eventId", eventId);
                values.put("eventSessionId", storedEvent.getSessionId());
                values.put("eventSource", storedEvent.getSource());
                values.put("encrypt", storedEvent.getEncrypt());
                values.put("eventData", storedEvent.getData());

                // With CONFLICT_REPLACE, a row that clashes with an existing one on a unique
                // constraint replaces it instead of failing.
                inserted = database.insertWithOnConflict("events", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLiteDatabaseLockedException e) {
                e.printStackTrace();
            }
        }
        // Logged even when nothing was inserted; check inserted for -1 to tell failure apart.
        Logger.debug(logTag, "succ add event, eventId:" + eventId + ", inserted:" + inserted);
        return inserted;
    }

    /**
     * Bulk add an array of events to the database.
     *
     * @param ids The ids of the events
     * @param payloads The payloads of the events
     * @return whether the events were inserted
     */
    public synchronized boolean insertEvents(String pkgName, List<Long> ids, List<TrackerPayload> payloads) {

        boolean inserted = false;

        if (isDatabaseOpen()) {

            try {
                database.beginTransaction();

                // The loop stops at the shorter list, so 3 ids with 2 payloads store only 2 events
                // and the extra id is dropped.
                for (int i = 0; i < ids.size() && i < payloads.size(); i++) {

                    long eventId = ids.get(i);
                    StoredEvent storedEvent = StoredEvent.fromPayload(2, payloads.get(i));
                    ContentValues values = new ContentValues();

                    values.put("packageName", pkgName);
                    values.put("eventId", eventId);
                    values.put("eventSessionId", storedEvent.getSessionId());
                    values.put("eventSource", storedEvent.getSource());
                    values.put("encrypt", storedEvent.getEncrypt());
                    values.put("eventData", storedEvent.getData());

                    database.insertWithOnConflict("events", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                // Marking success before endTransaction commits every row together; if an
                // exception skips this line, endTransaction rolls back all rows from this call.
                database.setTransactionSuccessful();
                // Also reached when both lists are empty, so true means no SQLiteException was
                // thrown, not that rows were added.
                inserted = true;

            } catch (SQLiteException e) {
                inserted = false;
            } finally {
                database.endTransaction();
            }

        }

        Logger.debug(logTag, "Bulk added events " + ids + " to database, success:" + inserted);
        return inserted;
    }

    /**
     * 从数据库删除
     */
    public synchronized boolean deleteEvent(String pkgName, long eventId) {
        int deleted = -1;

        if (isDatabaseOpen()) {
            try {
                // The package name is escaped by sqlQuote, while eventId is a long and can be
                // inlined as is.
                deleted = database.delete("events", "packageName=" + sqlQuote(pkgName) + " and "
                        + "eventId=" + eventId, null);
            } catch (SQLiteDatabaseLockedException e) {
                e.printStackTrace();
            }
        }

        Logger.debug(logTag, "Removed event, packageName:" + pkgName + ", eventId:" + eventId);

        // Only exactly one removed row counts as success; 0 rows, or -1 when the database is
        // closed or locked, give false.
        if (deleted == 1) {
            return true;
        }

        return false;
    }

    /**
     * 当事件数超过10000时，只保留最新的1000条
     */
    public synchronized void trimOldEvents(String pkgName) {

        if (isDatabaseOpen()) {
            try {

                long numberOfEvents = getEventCount(pkgName);
                // The check is strict. With 10000 events nothing happens, and with 10001 events
                // the 9001 with the lowest eventId are deleted, leaving the 1000 highest.
                if (numberOfEvents > 10000) {
                    Logger.debug(logTag, "clear old events, amount of events currently in the database: " + numberOfEvents);
                    // The subquery picks the 1000 largest eventIds of this package, and the outer
                    // delete removes every other row of the same package, so other packages are
                    // untouched.
                    database.execSQL("delete from events" +
                            " where (packageName = " + sqlQuote(pkgName) + ") AND " +
                            "(eventId not in (select " +
                            "eventId from events " +
                            "where " + "(packageName = " + sqlQuote(pkgName) + ") order by eventId desc limit 1000))");
                }
            } catch (SQLiteDatabaseLockedException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized List<StoredEvent> queryEvents(String tableName, String whereClause, String limitClause) {

        List<StoredEvent> list = new ArrayList<>();
        if (isDatabaseOpen()) {
            Cursor cursor = database.query(tableName, columns, whereClause, null, null, null, limitClause);

            // A result with no rows skips the loop, so the returned list is empty rather than
            // null.
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    StoredEvent event = new StoredEvent();
                    // eventId is read whole (getLong), as it was stored, so deleteEvent finds it.
                    event.setId(cursor.getLong(cursor.getColumnIndex("eventId")));
                    event.setSessionId(cursor.getString(cursor.getColumnIndex("eventSessionId")));
                    event.setSource(cursor.getString(cursor.getColumnIndex("eventSource")));
                    event.setEncrypt(cursor.getInt(cursor.getColumnIndex("encrypt")));
                    event.setData(cursor.getString(cursor.getColumnIndex("eventData")));
                    // dateCreated is not set by the insert methods, so it comes from whatever the
                    // table itself fills in.
                    event.setDateCreated(cursor.getString(cursor.getColumnIndex("dateCreated")));
                    list.add(event);

                    cursor.moveToNext();
                }
            }
            // The cursor is closed on every normal path once all rows are copied into StoredEvent
            // objects.
            cursor.close();
        }
        return list;
    }

    /**
     * 获取数据库中存有事件的包名
     */
    public synchronized List<String> getPackageNames() {
        List<String> names = new ArrayList<>();

        if (isDatabaseOpen()) {
            // The distinct flag makes each package name appear once, however many events it has.
            Cursor cursor = database.query(true, "events", new String[]{"packageName"}, null, null, null, null, null, null);

            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // does not run and an empty list is returned.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                names.add(cursor.getString(0));
                cursor.moveToNext();
            }

            cursor.close();
        }
        return names;
    }


    /**
     * 获取指定包名的事件个数
     */
    public synchronized long getEventCount(String pkgName) {
        // A null package name is counted as the literal text 'null'; see sqlQuote. 0 when the
        // database is not open.
        return isDatabaseOpen() ? countEvents("events",
                           "packageName=" + sqlQuote(pkgName)) : 0;
    }

    private synchronized long countEvents(String tableName, String whereClause) {
        // Counts rows matching the raw where clause, so callers must pass an already escaped
        // clause.
        return DatabaseUtils.queryNumEntries(database, tableName, whereClause);
    }

    /**
     * 获取待发送事件
     *
     * @return 待发送事件列表
     */
    public synchronized ArrayList<CardListFragment> getPendingEvents(String pkgName) {

        ArrayList<CardListFragment> output = new ArrayList<>();
        // Events come back in ascending eventId order, so the oldest 200 are sent first and later
        // calls get the next ones only after these are deleted.
        List<StoredEvent> events = queryEventsWithLimit("packageName=" + sqlQuote(pkgName)
                , 200); //默认一次性发送200条

        for (StoredEvent event : events) {
            long id = event.getId();
            TrackerPayload payload = StoredEvent.toPayload(event);

            // An event whose payload cannot be rebuilt is skipped but stays in the table, so
            // output may hold fewer entries than were read.
            if (payload == null) {
                continue;
            }

            output.add(new CardListFragment(pkgName, id, payload));
        }
        return output;
    }

    private synchronized List<StoredEvent> queryEventsWithLimit(String whereClause, int limit) {

        // This text is passed in the orderBy position of the query, which yields ORDER BY eventId
        // ASC LIMIT n. For n = 200, at most 200 rows come back, ordered by ascending eventId.
        return queryEvents("events", whereClause, "eventId ASC LIMIT " + limit);
    }


    /**
     * 更新保存事件时的来源
     */
    public boolean updateEventSource(String sessionID, String source) {

        boolean foundEvent = false;
        if (isDatabaseOpen()) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("eventSource", source);

                // Matches on session id alone, so rows with that session id in every package get
                // the new source.
                int rowsAffected = database.update("events", cv, "eventSessionId=" + sqlQuote(sessionID), null);
                // True when at least one row was changed; a session id with no stored events gives
                // false.
                if (rowsAffected > 0) {
                    foundEvent = true;
                }
            } catch (SQLiteDatabaseLockedException e) {
                e.printStackTrace();
            }
        }
        return foundEvent;
    }

    /**
     * 插入Emitter配置
     */
    public long insertEmitterConfig(String pkgName, EmitterConfig config) {
        long inserted = -1;
        if (isDatabaseOpen()) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("packageName", pkgName);

                // Booleans are stored as 1 or 0 because SQLite has no boolean column type.
                cv.put("active", config.isActive() ? 1 : 0);
                cv.put("flushOnStart", config.isFlushOnStart() ? 1 : 0);
                cv.put("flushOnCharge", config.isFlushOnCharge() ? 1 : 0);
                cv.put("flushOnReconnect", config.isFlushOnReconnect() ? 1 : 0);
                cv.put("flushDelayInterval", config.getFlushDelayInterval());
                cv.put("flushCacheLimit", config.getFlushCacheLimit());
                cv.put("flushMobileTrafficLimit", config.getFlushMobileTrafficLimit());
                cv.put("pkgKey", config.getPkgKey());

                // Replacing on conflict allows the configuration to be written again, overwriting
                // the stored row when it clashes on a unique constraint.
                inserted = database.insertWithOnConflict("emitterConfig", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLiteDatabaseLockedException e) {
                e.printStackTrace();
            }
        }
        Logger.debug(logTag, "inserted emitter config:" + inserted);
        return inserted;
    }

    /**
     * 获取Emitter配置
     */
    public EmitterConfig getEmitterConfig(String pkgName) {
        EmitterConfig config = null;
        if (isDatabaseOpen()) {
            // Here the package name is bound as a query argument instead of being escaped into the
            // clause.
            Cursor cursor = database.query(true,
                                           "emitterConfig",
                                           null,
                                           "packageName = ?",
                                           new String[]{pkgName},
                                           null,
                                           null,
                                           null,
                                           null);
            // The cursor must sit on the first row before loadFromCursor reads the remaining
            // fields from it.
            cursor.moveToFirst();
            // A configuration is built only when exactly one row matches; none or several leave
            // config null.
            if (cursor.getCount() == 1) {
                config = new EmitterConfig(cursor.getString(cursor.getColumnIndex("pkgKey")));
                config.loadFromCursor(cursor);
            }

            cursor.close();
        }
        Logger.debug(logTag, "get emitter config, packageName: " + pkgName + ", config: " + config);
        return config;
    }

    /**
     * 设置上次重置时间
     */
    public synchronized void setLastResetTime(String pkg, long time) {
        if (isDatabaseOpen()) {

            try {
                ContentValues cv = new ContentValues();

                cv.put("packageName", pkg);
                cv.put("lastResetTime", time);

                // Insert-or-update: CONFLICT_IGNORE returns -1 when the row cannot be inserted,
                // and in that case the existing package row is updated instead. Only lastResetTime
                // is written, so the traffic column in an existing row is kept.
                if (database.insertWithOnConflict("emitterMiscellaneous", null, cv, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                    database.update("emitterMiscellaneous", cv, "packageName=" + sqlQuote(pkg), null);
                }
            } catch (SQLiteDatabaseLockedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置net traffic
     */
    public synchronized void setTraffic(String pkg, int traffic) {
        if (isDatabaseOpen()) {
            try {
                ContentValues cv = new ContentValues();

                cv.put("packageName", pkg);
                cv.put("traffic", traffic);

                // Same insert-or-update pattern as setLastResetTime, writing only traffic so
                // lastResetTime in an existing row is kept.
                if (database.insertWithOnConflict("emitterMiscellaneous", null, cv, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                    database.update("emitterMiscellaneous", cv, "packageName=" + sqlQuote(pkg), null);
                }
            } catch (SQLiteDatabaseLockedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取上次重置时间
     */
    public synchronized long getLastResetTime(String pkg) {
        long time = 0;
        if (isDatabaseOpen()) {
            Cursor cursor = database.query(true,
                                           "emitterMiscellaneous",
                                           new String[]{"lastResetTime"},
                                           "packageName=" + sqlQuote(pkg),
                                           null,
                                           null,
                                           null,
                                           null,
                                           null);

            // With no row for the package, the time stays 0.
            if (cursor.moveToFirst()) {
                time = cursor.getLong(0);
            }
            cursor.close();
        }
        return time;
    }

    /**
     * 获取net traffic
     */
    public synchronized int getTraffic(String pkg) {
        int traffic = 0;
        if (isDatabaseOpen()) {
            Cursor cursor = database.query(true,
                                           "emitterMiscellaneous",
                                           new String[]{"traffic"},
                                           "packageName=" + sqlQuote(pkg),
                                           null,
                                           null,
                                           null,
                                           null,
                                           null);

            // With no row for the package, traffic stays 0; a row created only by setLastResetTime
            // holds whatever the table gives the unset traffic column.
            if (cursor.moveToFirst()) {
                traffic = cursor.getInt(0);
            }
            cursor.close();
        }
        return traffic;
    }
}
