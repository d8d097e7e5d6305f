/*
 * Reads and writes pay accounts and their trades through the app's content provider. Account rows
 * pass through a FieldCipher: PayAccountInfo.toContentValues encrypts the token, refresh token,
 * nickname, email and mobile columns, and readAccount decrypts those same five columns, so the two
 * lists must change together. saveAccount looks up the stored row for the incoming account's type
 * and updates it instead of inserting a second one, and queryAccount reads only the first matching
 * row. Trades are keyed by user id plus account type, and they are deleted when their account is
 * deleted or is replaced by a different one.
 */
package com.meizu.mznfcpay.alipaycode.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.meizu.mznfcpay.alipaycode.model.AlibusDeeplinkModel;
import com.meizu.mznfcpay.alipaycode.model.AlipayTokenModel;
import com.meizu.mznfcpay.alipaycode.model.AlipayUserInfoModel;
import com.meizu.mznfcpay.alipaycode.model.PayResultModel;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.db.Provider;

import java.util.ArrayList;
import java.util.List;

public class PayAccountDao {

    private Context context;
    /**
     * Encrypts on save through toContentValues and decrypts in readAccount. It is built from the
     * same context as the DAO.
     */
    private FieldCipher cipher;

    public PayAccountDao(Context context) {
        this.context = context.getApplicationContext();
        this.cipher = new EncryptedFieldCipher(context);
    }

    /**
     * Returns null when no ALIPAY row exists.
     */
    public PayAccountInfo getAlipayAccount() {
        return queryAccount(Provider.PayAccountType.ALIPAY);
    }

    public PayAccountInfo getAlibusAccount() {
        return queryAccount(Provider.PayAccountType.ALIBUS);
    }

    /**
     * Returns every account row, of any type, in provider order. The list is empty, never null,
     * when the query returns null or no rows. The finally block closes the cursor even if
     * readAccount throws.
     */
    public List<PayAccountInfo> getAllAccounts() {
        List<PayAccountInfo> result = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Provider.payAccountBaseUri, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PayAccountInfo account = readAccount(cursor);
                    result.add(account);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Builds the lookup URI by appending the type's numeric value as an id to the type URI, then
     * decodes only the first row. It returns null for a null type, a null cursor or no rows.
     * try-with-resources closes the cursor before the method returns.
     */
    private PayAccountInfo queryAccount(Provider.PayAccountType type) {
        if (type != null) {
            long typeValue = type.getValue();
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = ContentUris.withAppendedId(Provider.payAccountTypeUri, typeValue);
            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return readAccount(cursor);
                }
            }
        }
        return null;
    }

    /**
     * Performs an upsert by account type. With no stored row of that type, it inserts the incoming
     * account. Otherwise it overwrites the stored row. It returns true when the insert yields a
     * URI or the update touches at least one row. payAccountInfo must be non-null, and
     * toContentValues needs its type to be non-null.
     */
    public boolean saveAccount(PayAccountInfo payAccountInfo) {

        Provider.PayAccountType type = payAccountInfo.getAccountType();
        PayAccountInfo account = queryAccount(type);

        ContentResolver contentResolver = context.getContentResolver();
        boolean result;
        if (account == null) {
            ContentValues contentValues = payAccountInfo.toContentValues(cipher);
            Uri insertResult = contentResolver.insert(Provider.payAccountBaseUri, contentValues);
            Logger.info("insert result:" + insertResult);
            result = insertResult != null;
        } else {
            // isAccountChanged can report a different account, for example stored user 1001 and
            // incoming user 2002 of the same type. In that case the stored user's trades are
            // deleted first, because the row they belong to is about to be overwritten.
            if (PayAccountInfo.isAccountChanged(account, payAccountInfo)) {
                int count = deleteTrades(account);
                Logger.d("Account change! delete trade count:" + count);
            }
            ContentValues contentValues = payAccountInfo.toContentValues(cipher);
            // Matches on the stored user id rather than the incoming one, so a new user's values
            // replace the old user's row instead of missing it.
            String where = "user_id=?";
            String[] whereArgs = new String[]{
                    account.getUserId()
            };
            int updateCount = contentResolver.update(Provider.payAccountBaseUri, contentValues, where, whereArgs);
            Logger.info("update count:" + updateCount);
            result = updateCount > 0;
        }
        return result;
    }

    /**
     * Combines a token model and a profile model; both must be non-null. sort_value and status are
     * never set here, so they stay null and 0.
     */
    public PayAccountInfo buildAlipayAccount(AlipayTokenModel tokenModel, AlipayUserInfoModel userInfoModel) {
        PayAccountInfo.Builder builder = new PayAccountInfo.Builder();
        builder.setAccountType(Provider.PayAccountType.ALIPAY);
        builder.setUserId(tokenModel.user_id);
        builder.setAccessToken(tokenModel.access_token);
        builder.setRefreshToken(tokenModel.refresh_token);
        builder.setExpiresIn(tokenModel.expires_in);
        builder.setReExpiresIn(tokenModel.re_expires_in);

        builder.setAvatar(userInfoModel.avatar);
        builder.setCity(userInfoModel.city);
        builder.setGender(userInfoModel.gender);
        builder.setNickName(userInfoModel.nick_name);
        builder.setProvince(userInfoModel.province);
        builder.setEmail(userInfoModel.email);
        builder.setMobile(userInfoModel.mobile);

        return builder.build();
    }

    /**
     * The user id is always the ALIBUS type value written as a string, so every Alibus account
     * shares one fixed id. The deeplink goes in the access-token field, so it is stored encrypted.
     */
    public PayAccountInfo buildAlibusAccount(AlibusDeeplinkModel deeplinkModel) {
        PayAccountInfo.Builder builder = new PayAccountInfo.Builder();
        builder.setAccountType(Provider.PayAccountType.ALIBUS);
        builder.setUserId(String.valueOf(Provider.PayAccountType.ALIBUS.getValue()));
        builder.setAccessToken(deeplinkModel.deeplink);
        return builder.build();
    }

    /**
     * Deletes the account's trades first, then the account row matched by user id alone, so
     * account rows of other types with the same user id are deleted too. Returns true only when at
     * least one account row was removed.
     */
    public boolean deleteAccount(PayAccountInfo payAccountInfo) {
        ContentResolver contentResolver = context.getContentResolver();

        int deleteTradeCount = deleteTrades(payAccountInfo);
        Logger.info("delete trade:" + deleteTradeCount);

        String where = "user_id=?";
        String[] whereArgs = new String[]{payAccountInfo.getUserId()};
        int deleteCount = contentResolver.delete(Provider.payAccountBaseUri, where, whereArgs);
        Logger.info("delete count:" + deleteCount);
        return deleteCount > 0;
    }

    /**
     * The field mapping here is the same as in PayAccountTradeInfo.fromPayResult, so keep the two
     * in step. The shop name comes from getFixShopName, not straight from a field.
     */
    public boolean saveTrade(PayAccountInfo payAccountInfo, PayResultModel payResultModel) {
        ContentResolver contentResolver = context.getContentResolver();

        PayAccountTradeInfo.Builder builder = new PayAccountTradeInfo.Builder();
        builder.setAccountType(payAccountInfo.getAccountType())
                .setUserId(payAccountInfo.getUserId())
                .setTotalDiscAmount(payResultModel.totalDiscAmount)
                .setOriginAmount(payResultModel.originAmount)
                .setRealAmount(payResultModel.realAmount)
                .setPaySuccessDate(payResultModel.paySuccessDate)
                .setGuideDetail(payResultModel.guideDetail)
                .setGuideAction(payResultModel.guideAction)
                .setRateText(payResultModel.rateText)
                .setAd(payResultModel.ad)
                .setShopName(payResultModel.getFixShopName())
                .setOsFeeText(payResultModel.osFeeText)
                .setOutBizNo(payResultModel.outBizNo);

        PayAccountTradeInfo payAccountTradeInfo = builder.build();

        ContentValues contentValues = payAccountTradeInfo.toContentValues();
        Uri insertResult = contentResolver.insert(Provider.payAccountTradeUri, contentValues);
        Logger.info("insert result:" + insertResult);
        return insertResult != null;
    }

    /**
     * Deletes only the trades matching both the user id and the account type value. With a null
     * type nothing is deleted and 0 is returned.
     */
    public int deleteTrades(PayAccountInfo payAccountInfo) {
        int deleteCount = 0;
        ContentResolver contentResolver = context.getContentResolver();
        Provider.PayAccountType type = payAccountInfo.getAccountType();
        if (type != null) {
            String where = "user_id=? and account_type=?";
            String[] whereArgs = new String[]{payAccountInfo.getUserId(), String.valueOf(type.getValue())};
            deleteCount = contentResolver.delete(Provider.payAccountTradeUri, where, whereArgs);
            Logger.info("delete trade:" + deleteCount);
        } else {
            Logger.e("delete trade, count is zero");
        }
        return deleteCount;
    }

    /** Rows of the pay account trade table matching the selection; the caller closes the cursor. */
    public static Cursor queryTrades(Context context, String selection, String[] selectionArgs) {
        return context.getContentResolver().query(Provider.payAccountTradeUri, null, selection, selectionArgs, null);
    }

    /** Returns the number of pay account trade rows updated. */
    public static int updateTrades(Context context, ContentValues values, String selection, String[] selectionArgs) {
        return context.getContentResolver().update(Provider.payAccountTradeUri, values, selection, selectionArgs);
    }

    /**
     * Sorts newest first by _id. With isOnlyLatest, LIMIT 1 is appended to the sort clause, so the
     * provider's SQL returns only the newest row. The account's type must be non-null, because
     * getValue is called on it.
     */
    public static Loader<Cursor> createTradeCursorLoader(Context context, PayAccountInfo payAccountInfo, boolean isOnlyLatest) {
        String where = "user_id=? and account_type=?";
        String[] selectionArgs = new String[]{payAccountInfo.getUserId(), String.valueOf(payAccountInfo.getAccountType().getValue())};
        String order = isOnlyLatest ? "_id desc" + " LIMIT 1" : "_id desc";
        return new CursorLoader(context, Provider.payAccountTradeUri, null, where, selectionArgs, order);
    }

    /**
     * Returns null or empty input unchanged, through EncryptedFieldCipher's pass-through.
     */
    private String decryptField(String target){
        return cipher.decrypt(target);
    }

    /**
     * Rebuilds an account from the row the cursor is on, without moving the cursor. The caller
     * positions and closes it.
     */
    private PayAccountInfo readAccount(Cursor cursor) {
        PayAccountInfo.Builder builder = new PayAccountInfo.Builder();
        // The type is stored as its int value and mapped back through fromValue.
        int typeValue = cursor.getInt(cursor.getColumnIndex("account_type"));
        builder.setAccountType(Provider.PayAccountType.fromValue(typeValue));
        builder.setSortValue(cursor.getString(cursor.getColumnIndex("sort_value")));
        builder.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        // Only the five columns that toContentValues encrypts are decrypted here. Every other
        // column is read back as stored.
        builder.setAccessToken(decryptField(cursor.getString(cursor.getColumnIndex("access_token"))));
        builder.setRefreshToken(decryptField(cursor.getString(cursor.getColumnIndex("refresh_token"))));
        builder.setExpiresIn(cursor.getString(cursor.getColumnIndex("expires_in")));
        builder.setReExpiresIn(cursor.getString(cursor.getColumnIndex("re_expires_in")));
        builder.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
        builder.setCity(cursor.getString(cursor.getColumnIndex("city")));
        builder.setGender(cursor.getString(cursor.getColumnIndex("gender")));
        builder.setNickName(decryptField(cursor.getString(cursor.getColumnIndex("nick_name"))));
        builder.setProvince(cursor.getString(cursor.getColumnIndex("province")));
        builder.setEmail(decryptField(cursor.getString(cursor.getColumnIndex("email"))));
        builder.setMobile(decryptField(cursor.getString(cursor.getColumnIndex("mobile"))));
        builder.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        return builder.build();
    }

}
