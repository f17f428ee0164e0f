/*
 * Stand-in for the phone's APN provider (content://telephony/carriers and
 * content://telephony/carriers/preferapn), which Robolectric lacks. An in-memory SQLite table that
 * starts with one cmwap row, preferred. Register with
 * Robolectric.setupContentProvider(ApnProvider.class, "telephony").
 */
package zte.com.cn.cmmb.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ApnProvider extends ContentProvider {
    public static final Uri CARRIERS = Uri.parse("content://telephony/carriers");
    private static final String TABLE = "carriers";

    private SQLiteOpenHelper helper;
    /** _id of the preferred APN, -1 for none. */
    private long preferredId = -1;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) { // null name: in memory
            @Override
            public void onCreate(SQLiteDatabase db) {
                // _id first: SetActivity reads the id as column 0.
                db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " numeric TEXT, mcc TEXT, mnc TEXT, apn TEXT, user TEXT, password TEXT,"
                        + " proxy TEXT, port TEXT, mmsproxy TEXT, mmsport TEXT, mmsc TEXT,"
                        + " authtype INTEGER DEFAULT -1, type TEXT, current INTEGER)");
                ContentValues cv = new ContentValues();
                cv.put("name", "cmwap");
                cv.put("numeric", "46002");
                cv.put("mcc", "460");
                cv.put("mnc", "02");
                cv.put("apn", "cmwap");
                cv.put("proxy", "10.0.0.172");
                cv.put("port", "80");
                cv.put("mmsproxy", "10.0.0.172");
                cv.put("mmsport", "80");
                cv.put("mmsc", "http://mmsc.monternet.com");
                // The app looks the MMS proxy up with "apn='cmwap' AND type='mms'".
                cv.put("type", "mms");
                cv.put("current", 1);
                preferredId = db.insert(TABLE, null, cv);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        helper.getWritableDatabase();
        return true;
    }

    @Override
    public void shutdown() {
        helper.close();
    }

    private static boolean isPreferred(Uri uri) {
        return uri.getPathSegments().contains("preferapn");
    }

    /** carriers: the rows the selection picks; carriers/preferapn: the preferred row. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (isPreferred(uri)) {
            selection = "_id=?";
            selectionArgs = new String[] { String.valueOf(preferredId) };
        }
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(CARRIERS, id);
    }

    /** On preferapn, "apn_id" names the row to prefer; it must exist. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!isPreferred(uri)) {
            return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        }
        String id = values.getAsString("apn_id");
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[] { "_id" }, "_id=?",
                new String[] { id }, null, null, null)) {
            if (!c.moveToFirst()) {
                return 0;
            }
            preferredId = c.getLong(0);
        }
        notifyChange();
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and always returns 0, unlike the phone's APN provider, which removes the
        // matching carrier rows and returns their count.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, while the phone's provider answers with a carrier MIME type.
        return null;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(CARRIERS, null);
    }
}
