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

import java.util.List;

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

    /** carriers, carriers/#, carriers/preferapn; anything else is rejected. */
    private static String kind(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() == 1 && TABLE.equals(seg.get(0))) {
            return "dir";
        }
        if (seg.size() == 2 && TABLE.equals(seg.get(0))) {
            if ("preferapn".equals(seg.get(1))) {
                return "prefer";
            }
            if (seg.get(1).matches("\\d+")) {
                return "item";
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /** Narrows the selection to one _id for item and preferapn URIs. */
    private String where(Uri uri, String selection) {
        String kind = kind(uri);
        long id;
        if (kind.equals("item")) {
            id = ContentUris.parseId(uri);
        } else if (kind.equals("prefer")) {
            id = preferredId;
        } else {
            return selection;
        }
        String byId = "_id=" + id;
        return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (kind(uri).equals("prefer")) {
            return setPreferred(values) > 0 ? uri : null;
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(CARRIERS, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (kind(uri).equals("prefer") && values != null && values.containsKey("apn_id")) {
            return setPreferred(values);
        }
        int n = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), selectionArgs);
        if (n > 0) {
            notifyChange();
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (kind(uri).equals("prefer")) {
            preferredId = -1;
            notifyChange();
            return 1;
        }
        int n = helper.getWritableDatabase().delete(TABLE, where(uri, selection), selectionArgs);
        if (n > 0) {
            notifyChange();
        }
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return kind(uri).equals("dir") ? "vnd.android.cursor.dir/telephony-carrier"
                : "vnd.android.cursor.item/telephony-carrier";
    }

    /** "apn_id" names the row to prefer; it must exist. */
    private int setPreferred(ContentValues values) {
        Long id = values == null ? null : values.getAsLong("apn_id");
        if (id == null) {
            return 0;
        }
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[] { "_id" }, "_id=" + id,
                null, null, null, null)) {
            if (!c.moveToFirst()) {
                return 0;
            }
        }
        preferredId = id;
        notifyChange();
        return 1;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(CARRIERS, null);
    }
}
