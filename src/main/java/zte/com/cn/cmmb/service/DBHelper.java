/*
 * Owns the SQLite database that holds per-channel play counts and a two-column order table,
 * creating both tables on first open and dropping and recreating them on a version change. The
 * insert, delete, query and update wrappers each fetch a database handle, store it in sqlDatabase,
 * and turn exceptions into a logged default (-1, 0 or null) instead of throwing. closeDatebase
 * closes whichever handle the most recent wrapper call stored, so callers read or write first and
 * close afterwards.
 */
package zte.com.cn.cmmb.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import zte.com.cn.cmmb.util.LogUtil;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cmmb.db";

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, which discards every stored count
     * and order.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String CHANNEL_TABLE = "channelTable";

    public static final String CHANNEL_ID = "serviceID";

    public static final String CHANNEL_COUNT = "count";

    public static final String ORDER_TABLE = "orderTable";

    public static final String ORDER_SERVICEID = "serviceBundleID";

    public static final String ORDER_PURCHASEID = "purchaseDataID";

    private static final String TAG = "--DBHelper--";

    /**
     * Handle from the most recent wrapper call, shared by all of them and released by
     * closeDatebase.
     */
    private SQLiteDatabase sqlDatabase = null;

    public DBHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Both tables are created in one transaction, so a failure creating either rolls back
        // both; the exception is only logged, not rethrown.
        db.beginTransaction();
        try {
            StringBuffer sql = new StringBuffer("create table ");
            sql.append(CHANNEL_TABLE);
            // serviceID is the primary key, so each channel has at most one row, and count holds
            // its play total.
            sql.append("(" + CHANNEL_ID + " text primary key," + CHANNEL_COUNT + " integer)");
            db.execSQL(sql.toString());
            StringBuffer sql1 = new StringBuffer("create table ");
            sql1.append(ORDER_TABLE);
            // orderTable has no key, so duplicate serviceBundleID and purchaseDataID pairs are
            // accepted.
            sql1.append("(" + ORDER_SERVICEID + " text," + ORDER_PURCHASEID + " text)");
            db.execSQL(sql1.toString());
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.i(TAG, "CREATE TABLE ERROR!");
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.beginTransaction();
        try {
            String sql = "drop table if exists " + CHANNEL_TABLE;
            db.execSQL(sql);
            String sql1 = "drop table if exists " + ORDER_TABLE;
            db.execSQL(sql1);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.i(TAG, "DROP TABLE ERROR!");
        } finally {
            db.endTransaction();
        }
        // The schema is rebuilt after the drop transaction ends, whether or not the drops
        // succeeded.
        onCreate(db);
    }

    public long insert(String table, String nullColumnHack, ContentValues cv) {
        // -1 matches what SQLiteDatabase.insert itself returns on failure, so callers see one
        // failure value either way.
        long row = -1;
        sqlDatabase = getWritableDatabase();
        try {
            row = sqlDatabase.insert(table, nullColumnHack, cv);
        } catch (Exception e) {
            log("INSERT ERROR!");
        }
        return row;
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        int row = 0;
        sqlDatabase = getWritableDatabase();
        try {
            row = sqlDatabase.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            log("DELETE ERROR!");
        }
        return row;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        Cursor cursor = null;
        // A readable handle is enough for queries; when the query throws, the method returns null
        // instead of a cursor.
        sqlDatabase = this.getReadableDatabase();
        try {
            cursor = sqlDatabase.query(table, columns, selection, selectionArgs, groupBy, having,
                    orderBy);
        } catch (Exception e) {
            log("QUERY ERROR!");
        }
        return cursor;
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int row = 0;
        sqlDatabase = getWritableDatabase();
        try {
            row = sqlDatabase.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            log("UPDATE ERROR!");
        }
        return row;
    }

    public void closeDatebase() {

        // Closes only the handle stored by the last wrapper call and only while it is open, so a
        // second call, or a call before any wrapper ran, does nothing.
        if (sqlDatabase != null && sqlDatabase.isOpen()) {
            sqlDatabase.close();
        }
    }

    private void log(String msg) {
        Log.d(TAG, msg);
    }
}
