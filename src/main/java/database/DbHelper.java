package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Process-wide helper for the data that other apps share through CommDataProvider (comm_data)
 * and UsageDataProvider (usage_data). Both providers take the one instance from getInstance.
 */
public class DbHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "mznfcpay_data.db";
    /**
     * Databases below version 2 lack dk_vehicle_oem. Raising this runs onUpgrade on existing
     * installs, so a new table needs creating in both onCreate and onUpgrade.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TAG = "DbHelper";
    private static DbHelper instance = null;

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so the providers' first calls share one helper; the application context is kept.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            // Falls back to the given context when there is no application context. Otherwise the
            // application context keeps the singleton from holding a screen.
            Context app = context.getApplicationContext();
            instance = new DbHelper(app != null ? app : context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");
        // IF NOT EXISTS keeps a repeated create harmless if the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS comm_data(_id INTEGER PRIMARY KEY AUTOINCREMENT,data_key TEXT,data_value TEXT,update_time INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS usage_data(_id INTEGER PRIMARY KEY AUTOINCREMENT,card_aid TEXT,usage_type INTEGER,usage_count INTEGER NOT NULL DEFAULT 0,last_used_time INTEGER);");
        createDkVehicleOemTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases from before version 2 get the car-maker table here; onCreate makes it for
        // new installs.
        if (oldVersion < 2) {
            createDkVehicleOemTable(db);
        }
    }

    /**
     * Car keys: one row per car maker (DKVehicleOemDao), name marks the kind of row, content the
     * maker's id, data4 to data8 its name, display name, logo, brand list (JSON) and OAuth2 URL.
     */
    private static void createDkVehicleOemTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS dk_vehicle_oem(_id INTEGER PRIMARY KEY AUTOINCREMENT,ver INTEGER,name TEXT,content TEXT,data4 TEXT,data5 TEXT,data6 TEXT,data7 TEXT,data8 TEXT);");
    }
}
