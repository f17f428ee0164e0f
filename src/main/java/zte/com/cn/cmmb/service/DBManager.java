/*
 * Singleton that records how often each channel is played and reports the most played ones through
 * DBHelper's channel table. creatDBManager must run before obtainFrequently, which uses the helper
 * without creating it, while recordTVPlay creates the helper itself when needed. Both methods
 * close their cursor and the database before returning.
 */
package zte.com.cn.cmmb.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceInfo;

public class DBManager {

    private static DBManager dbManager = null;

    private DBHelper dbHelp;

    public static DBManager getInstance() {
        if (dbManager == null) {
            dbManager = new DBManager();
        }
        return dbManager;
    }

    /**
     * create DBManager
     */
    public void creatDBManager(Context context) {
        if (dbHelp == null) {
            dbHelp = new DBHelper(context);
        }
    }

    // returns up to three most played channels
    public ArrayList<ServiceInfo> obtainFrequently() {
        ArrayList<ServiceInfo> frequentlyList = new ArrayList<ServiceInfo>();
        // Rows come back highest count first; column 0 is serviceID because the table was created
        // with serviceID before count.
        Cursor c = dbHelp.query(DBHelper.CHANNEL_TABLE, null, null, null, null, null, "count desc");
        int i = 0;
        if (c.moveToFirst()) {
            // i counts rows read, not channels added, so an unknown channel among the top three is
            // skipped without a replacement: counts 9, 5, 2, 1 with the 5 missing from
            // allChannelMap give two results.
            while (!c.isAfterLast() && (i < 3)) {
                String channelID = c.getString(0);
                if (FusionField.allChannelMap.containsKey(channelID)) {
                    frequentlyList.add(FusionField.allChannelMap.get(channelID));
                }
                i++;
                c.moveToNext();
            }
        }
        c.close();
        dbHelp.closeDatebase();
        return frequentlyList;
    }

    // save channel id and count number in the database
    public void recordTVPlay(String channelID, Context context) {
        if (dbHelp == null) {
            dbHelp = new DBHelper(context);
        }
        Cursor c = dbHelp.query(DBHelper.CHANNEL_TABLE, null, DBHelper.CHANNEL_ID + "=?",
                new String[] { channelID }, null, null, null);

        // No row yet for this channel, so it starts at 1.
        if (!c.moveToFirst()) {
            ContentValues cv = new ContentValues();
            cv.put(DBHelper.CHANNEL_ID, channelID);
            cv.put(DBHelper.CHANNEL_COUNT, 1);
            dbHelp.insert(DBHelper.CHANNEL_TABLE, null, cv);
        } else {
            ContentValues cv = new ContentValues();
            // Column 1 is count, stored back one higher, so 4 becomes 5.
            cv.put(DBHelper.CHANNEL_COUNT, c.getInt(1) + 1);
            dbHelp.update(DBHelper.CHANNEL_TABLE, cv, DBHelper.CHANNEL_ID + "=?",
                    new String[] { channelID });
        }
        c.close();
        dbHelp.closeDatebase();
    }
}
