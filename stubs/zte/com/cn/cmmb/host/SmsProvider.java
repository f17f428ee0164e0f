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

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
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
        // Changes nothing and returns 0, whereas the phone's provider updates the matching rows,
        // for example when messages are marked read; delete below likewise removes nothing.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
