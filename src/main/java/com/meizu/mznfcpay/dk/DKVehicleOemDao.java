/*
 * Stores and reads vehicle OEM records in a shared content provider table, where every OEM row is
 * tagged with a fixed name and keyed by its OEM id in the "content" column. Each record maps to
 * and from ContentValues and cursors through the positional columns array. Writes first check for
 * an existing row and then update or insert it. On the main thread, writes go through a lazily
 * created AsyncQueryHandler; on other threads they go straight to the ContentResolver. Reads are
 * synchronous and return null when nothing is found or an error occurs.
 */
package com.meizu.mznfcpay.dk;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meizu.cardwallet.data.mzserverdata.DKVehicleOem;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.job.JobCallback;

import log.Logger2;

public class DKVehicleOemDao {

  /**
   * Its private constructor means only this DAO creates it, through ensureQueryHandler. Only
   * completions with the QUERY_VEHICLE_OEM token deliver results, so the insert (0) and update (1)
   * tokens used below produce no callback.
   */
  public static class OemQueryHandler extends AsyncQueryHandler {

    private OemQueryHandler(ContentResolver cr) {
      super(cr);
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
      super.onQueryComplete(token, cookie, cursor);
      if (token != QUERY_VEHICLE_OEM) return;

      // token=3: 查询车厂

      if (cursor != null && cursor.moveToFirst()) {
        // Only the first row is turned into an OEM and passed to the cookie, which must be a
        // JobCallback. An empty cursor never invokes the callback.
        DKVehicleOem oem = cursorToOem(cursor);
        if (cookie != null) {
          ((JobCallback) cookie).onResponse(oem);
        }
      }
    }
  }

  /**
   * Created lazily by ensureQueryHandler, and only from main-thread paths, so its Handler is bound
   * to the main looper.
   */
  public OemQueryHandler queryHandler;

  public Context context;

  public DKVehicleOemDao(Context context) {
    this.context = context;
  }

  public static final Uri contentUri = Provider.dkVehicleOemUri;
  /**
   * The order of this array is relied on by cursorToOem and oemToContentValues, which read and
   * write by index. Reordering it would shift every field.
   */
  public static final String[] columns =
      new String[] {
        // @formatter:off
        "ver",
        "name",

        "content", // DKVehicleOemId

        "data4", // DKVehicleOem
        "data5", // vehicleOemDisplayName
        "data6", // vehicleOemLogo
        "data7", // brandList json
        "data8" // OemOauth2Url
        // @formatter:on
      };

  /**
   * Value stored in the "name" column that marks a row as an OEM record in this shared table.
   */
  public static final String VAL_NAME_VEHICLE_OEM = "DK_VOem_Identifier";
  public static final int QUERY_VEHICLE_OEM = 3;

  public static boolean isMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  /**
   * Example: an empty id gives name='DK_VOem_Identifier', and id abc gives
   * name='DK_VOem_Identifier' AND content='abc'. The id goes through sqlEscapeString, which quotes
   * it and escapes embedded quotes.
   */
  public static String buildIdentifierSelection(String vehicle_oem_id) {
    return TextUtils.isEmpty(vehicle_oem_id)
        ? "name='" + VAL_NAME_VEHICLE_OEM + "'"
        : ("name='"
            + VAL_NAME_VEHICLE_OEM
            + "'"
            + " AND "
            + "content="
            + DatabaseUtils.sqlEscapeString(vehicle_oem_id));
  }

  public static DKVehicleOem cursorToOem(Cursor cursor) {
    DKVehicleOem res = new DKVehicleOem();
    res.vehicleOemId = cursor.getString(2);
    res.vehicleOem = cursor.getString(3);
    res.vehicleOemDisplayName = cursor.getString(4);
    res.vehicleOemLogo = cursor.getString(5);
    // The brand list is stored as one JSON array string, so the column is parsed back into
    // DKVehicleOem.Brand[].
    res.brandList = new Gson().fromJson(cursor.getString(6), new TypeToken<DKVehicleOem.Brand[]>() {}.getType());
    res.oauth2Url = cursor.getString(7);
    return res;
  }

  public static ContentValues oemToContentValues(DKVehicleOem oem) {
    ContentValues contentValues = new ContentValues();

    // The version column is always written as 0, and the name marker makes the row findable by
    // buildIdentifierSelection.
    contentValues.put(columns[0], 0);
    contentValues.put(columns[1], VAL_NAME_VEHICLE_OEM);
    contentValues.put(columns[2], oem.vehicleOemId);

    contentValues.put(columns[3], oem.vehicleOem);
    contentValues.put(columns[4], oem.vehicleOemDisplayName);
    contentValues.put(columns[5], oem.vehicleOemLogo);
    contentValues.put(columns[6], new Gson().toJson(oem.brandList));
    contentValues.put(columns[7], oem.oauth2Url);

    return contentValues;
  }

  /**
   * Matches only on the OEM id. Any query exception is printed and treated as "not present".
   */
  public final boolean existsInDb(DKVehicleOem oem) {
    final String selection = buildIdentifierSelection(oem.vehicleOemId);

    boolean res = false;
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(contentUri, columns, selection, null, null);
      if (cursor != null && cursor.getCount() > 0) {
        res = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return res;
  }

  /**
   * Must run on a thread with a looper, because AsyncQueryHandler posts its completions back to
   * the thread that created it.
   */
  public final void ensureQueryHandler() {
    if (queryHandler == null) {
      queryHandler = new OemQueryHandler(context.getContentResolver());
    }
  }

  /**
   * 更新数据库
   *
   * <p>1. 不存在 -> insert 2. 存在 -> update
   *
   * @param oems oems
   */
  public void updateOems(DKVehicleOem[] oems) {
    if (oems == null) {
      return;
    }
    for (DKVehicleOem oem : oems) {
      // Each brand is stamped with its parent OEM id and name before saving, so the stored brand
      // JSON carries that link.
      for (DKVehicleOem.Brand brand : oem.brandList) {
        brand.vehicleOem = oem.vehicleOem;
        brand.vehicleOemId = oem.vehicleOemId;
      }
      updateOem(oem);
    }
  }

  /**
   * 从数据中查询所有车厂
   *
   * @return all oems
   */
  public DKVehicleOem[] queryAllOems() {
    // With no id, the selection matches every OEM row.
    final String selection = buildIdentifierSelection(null);
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(contentUri, columns, selection, null, null);
      if (cursor != null && cursor.getCount() > 0) {
        // The array is sized from the row count, so it is filled exactly once per row. An empty
        // table or an error returns null, not an empty array.
        DKVehicleOem[] out = new DKVehicleOem[cursor.getCount()];
        int i = 0;
        if (cursor.moveToFirst()) {
          do {
            out[i] = cursorToOem(cursor);
            i++;
          } while (cursor.moveToNext());
        }
        return out;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /**
   * 更新数据库
   *
   * <p>1. 不存在 -> insert 2. 存在 -> update
   *
   * @param oem oem
   */
  public void updateOem(DKVehicleOem oem) {
    if (oem == null || !oem.isValid()) {
      Logger2.info("DKVehicleOemDao", "updateOem, break! cer=" + oem);
      return;
    }

    // A missing row is handed to insertOem, which checks existence again and inserts.
    if (!existsInDb(oem)) {
      Logger2.debug("DKVehicleOemDao", "updateOem, NOT existsInDb, to insert");
      insertOem(oem);
      return;
    }

    final ContentValues contentValues = oemToContentValues(oem);
    final String selection = buildIdentifierSelection(oem.vehicleOemId);
    // Main-thread writes are queued on the async handler so the provider call runs off the UI
    // thread. Other threads write synchronously.
    if (isMainThread()) {
      ensureQueryHandler();
      queryHandler.startUpdate(1, null, contentUri, contentValues, selection, null);
    } else {
      context.getContentResolver().update(contentUri, contentValues, selection, null);
    }
  }

  /**
   * 存入数据库
   *
   * @param oem oem
   */
  public void insertOem(DKVehicleOem oem) {
    if (oem == null || !oem.isValid()) {
      Logger2.info("DKVehicleOemDao", "insertOem, break! cer=" + oem);
      return;
    }

    final ContentValues contentValues = oemToContentValues(oem);
    final String selection = buildIdentifierSelection(oem.vehicleOemId);
    // Existence is checked up front, so the same method updates an existing row instead of adding
    // a duplicate.
    boolean existsInDb = existsInDb(oem);

    if (isMainThread()) {
      ensureQueryHandler();
      if (existsInDb) {
        queryHandler.startUpdate(1, null, contentUri, contentValues, selection, null);
      } else {
        queryHandler.startInsert(0, null, contentUri, contentValues);
      }
    } else {
      if (existsInDb) {
        context.getContentResolver().update(contentUri, contentValues, selection, null);
      } else {
        context.getContentResolver().insert(contentUri, contentValues);
      }
    }
  }

  /***
   * 根据车厂 id 查询车辆车厂
   * @param dkVehicleOemId dkVehicleOemId
   * @return 返回查询到的车厂
   */
  public DKVehicleOem queryOem(String dkVehicleOemId) {
    Cursor cursor = null;
    try {
      // If several rows match, only the first is returned, and a null or empty id matches any OEM
      // row.
      final String selection = buildIdentifierSelection(dkVehicleOemId);
      cursor = context.getContentResolver().query(contentUri, columns, selection, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        return cursorToOem(cursor);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }
}
