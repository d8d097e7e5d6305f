/*
 * Creates and migrates the SQLite file mznfcpay.db, currently at schema version 7. A single shared
 * instance is handed out by the synchronized getInstance, which keeps whichever context first
 * created it. On a fresh install onCreate builds all five tables with every column already
 * present. Older files are brought forward by onUpgrade, which chains the migration steps from the
 * stored version onward.
 */
package com.meizu.mznfcpay.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "mznfcpay.db";
    private static final String TAG = "MzNFCPayDatabaseHelper";
    private static DatabaseHelper instance = null;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 7);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two helpers for the same file.
     */
    static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");
        createCardTable(db);
        createSupportedCardTable(db);
        createTradeTable(db);
        createPayAccountTable(db);
        createPayAccountTradeTable(db);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cases fall through, so a file at version N runs every step from N onward. For
        // example, version 3 adds apply_fee_origin, then the city columns, then migrates trade
        // rows and adds the shift protocol columns. Versions outside 1 to 5 are left unchanged.
        switch (oldVersion) {
            case 1:
                upgradeToVersion2(db);
            case 2:
                addProtocolColumns(db);
            case 3:
                addApplyFeeOriginColumn(db);
            case 4:
                addCardCityColumns(db);
            case 5:
                migrateTradeAndShiftProtocol(db);
                return;
            default:
                return;
        }
    }

    private void upgradeToVersion2(SQLiteDatabase db) {
        Log.e(TAG, "upgrade db to version 2");
        createPayAccountTable(db);
        createPayAccountTradeTable(db);
    }

    private void addProtocolColumns(SQLiteDatabase db) {
        addProtocolColumnsV2(db);
    }

    private void addApplyFeeOriginColumn(SQLiteDatabase db) {
        addApplyFeeOriginColumnV2(db);
    }

    private void addCardCityColumns(SQLiteDatabase db) {
        addCardCityCodeColumns(db);
    }

    private void migrateTradeAndShiftProtocol(SQLiteDatabase db) {
        updateTradeType(db);
        addShiftProtocolColumns(db);
    }

    private void createCardTable(SQLiteDatabase db) {
        // The column list here must match the combined result of the ALTER steps, because new
        // installs skip onUpgrade entirely.
        db.execSQL("CREATE TABLE card(_id INTEGER PRIMARY KEY AUTOINCREMENT,card_aid TEXT,card_name TEXT,card_desc TEXT,card_type INTEGER,card_number TEXT,card_balance INTEGER,card_fee INTEGER,card_activate_status INTEGER,card_status INTEGER,card_icon_url TEXT,sp_id TEXT,sp_name TEXT,balance_unit INTEGER,service_phone TEXT,insert_time INTEGER,update_time INTEGER,payment_channel TEXT,e_card_number TEXT,virtual_card_ref_id TEXT,defalut_card INTEGER,mz_card_icon_url TEXT,card_number_md5 TEXT,lock INTEGER DEFAULT 0,ext_data TEXT,card_city_code TEXT,card_id TEXT);");
    }

    private void createSupportedCardTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE supported_card(_id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER,sptsm_owner INTEGER,name TEXT,logo TEXT,bank_types TEXT,app_id TEXT,desc TEXT,icon TEXT,service_phone TEXT,apply_fee TEXT,apply_fee_origin TEXT,promotion_flag TEXT,payment_channel_list TEXT,recharge_fee TEXT,promotion_recharge_fee TEXT,ext_data TEXT,protocol_title TEXT,protocol_url TEXT,user_rule TEXT,user_rule_desc TEXT,shift_protocol_title TEXT,shift_protocol_url TEXT);");
    }

    private void createTradeTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE trade(_id INTEGER PRIMARY KEY AUTOINCREMENT,card_aid TEXT,trade_type TEXT,trade_time TEXT,trade_status TEXT,trade_amount INTEGER,order_no TEXT,pay_channel TEXT,location TEXT,ext_data TEXT);");
    }

    private void createPayAccountTable(SQLiteDatabase db) {
        // IF NOT EXISTS lets the version 2 step run this again on a file that may already have the
        // table; the card, supported_card and trade tables are only created in onCreate.
        db.execSQL("CREATE TABLE IF NOT EXISTS pay_account(_id INTEGER PRIMARY KEY AUTOINCREMENT,account_type INTEGER NOT NULL DEFAULT 0,sort_value TEXT,user_id TEXT NOT NULL,access_token TEXT,refresh_token TEXT,expires_in TEXT,re_expires_in TEXT,avatar TEXT,city TEXT,gender TEXT,nick_name TEXT,province TEXT,email TEXT,mobile TEXT,status INTEGER NOT NULL DEFAULT 0,is_default INTEGER NOT NULL DEFAULT 0);");
    }

    private void createPayAccountTradeTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS pay_account_trade(_id INTEGER PRIMARY KEY AUTOINCREMENT,account_type INTEGER NOT NULL,user_id TEXT NOT NULL,total_disc_amount TEXT,origin_amount TEXT,real_amount TEXT,pay_success_date TEXT,guide_detail TEXT,guide_action TEXT,rate_text TEXT,ad TEXT,shop_name TEXT,os_fee_text TEXT,out_biz_no TEXT);");
    }

    private void addProtocolColumnsV2(SQLiteDatabase db) {
        // Any SQLException is logged and swallowed, so the upgrade carries on. A failing statement
        // skips the statements after it in the same block.
        try {
            db.execSQL("ALTER TABLE supported_card ADD COLUMN protocol_title TEXT");
            db.execSQL("ALTER TABLE supported_card ADD COLUMN protocol_url TEXT");
            db.execSQL("ALTER TABLE supported_card ADD COLUMN user_rule TEXT");
            db.execSQL("ALTER TABLE supported_card ADD COLUMN user_rule_desc TEXT");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void addApplyFeeOriginColumnV2(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE supported_card ADD COLUMN apply_fee_origin TEXT");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void addCardCityCodeColumns(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE card ADD COLUMN card_city_code TEXT");
            db.execSQL("ALTER TABLE card ADD COLUMN card_id TEXT");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void updateTradeType(SQLiteDatabase db) {
        try {
            // trade_type is a TEXT column, so SQLite compares it as text against '4' and stores
            // the new value as text '1000'.
            db.execSQL("UPDATE trade SET trade_type = 1000 WHERE trade_type = 4");
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    private void addShiftProtocolColumns(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE supported_card ADD COLUMN shift_protocol_title TEXT");
            db.execSQL("ALTER TABLE supported_card ADD COLUMN shift_protocol_url TEXT");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
