/*
 * Stand-in for the phone's SMS provider (content://sms), which Robolectric lacks. An in-memory
 * SQLite table, empty at start; a test inserts messages through the ContentResolver and the app's
 * SMSListenerBroadcast queries them by address. Register with
 * Robolectric.setupContentProvider(SmsProvider.class, "sms").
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

public class SmsProvider extends ContentProvider {
    public static final Uri SMS = Uri.parse("content://sms");
    private static final String TABLE = "sms";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) { // null name: in memory
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                        + " address TEXT, person INTEGER, date INTEGER, read INTEGER DEFAULT 0,"
                        + " status INTEGER DEFAULT -1, type INTEGER DEFAULT 1, subject TEXT, body TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public void shutdown() {
        helper.close();
    }

    /** content://sms or content://sms/#: the selection, narrowed to the id for the latter. */
    private static String where(Uri uri, String selection) {
        List<String> seg = uri.getPathSegments();
        if (seg.isEmpty()) {
            return selection;
        }
        if (seg.size() == 1 && seg.get(0).matches("\\d+")) {
            String byId = "_id=" + seg.get(0);
            return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** Fills in the date (now) and the thread: one thread per address, as the phone keeps them. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!uri.getPathSegments().isEmpty()) {
            throw new IllegalArgumentException("Insert into " + SMS + ", not " + uri);
        }
        ContentValues cv = values == null ? new ContentValues() : new ContentValues(values);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!cv.containsKey("date")) {
            cv.put("date", System.currentTimeMillis());
        }
        if (!cv.containsKey("thread_id")) {
            String address = cv.getAsString("address");
            long thread = 0;
            try (Cursor c = address == null
                    ? db.rawQuery("SELECT thread_id FROM sms WHERE address IS NULL LIMIT 1", null)
                    : db.rawQuery("SELECT thread_id FROM sms WHERE address = ? LIMIT 1", new String[] { address })) {
                if (c.moveToFirst()) {
                    thread = c.getLong(0);
                }
            }
            if (thread == 0) {
                try (Cursor c = db.rawQuery("SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms", null)) {
                    c.moveToFirst();
                    thread = c.getLong(0);
                }
            }
            cv.put("thread_id", thread);
        }
        long id = db.insert(TABLE, null, cv);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(SMS, null);
        return ContentUris.withAppendedId(SMS, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), selectionArgs);
        if (n > 0) {
            getContext().getContentResolver().notifyChange(SMS, null);
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().delete(TABLE, where(uri, selection), selectionArgs);
        if (n > 0) {
            getContext().getContentResolver().notifyChange(SMS, null);
        }
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().isEmpty() ? "vnd.android.cursor.dir/sms" : "vnd.android.cursor.item/sms";
    }
}
