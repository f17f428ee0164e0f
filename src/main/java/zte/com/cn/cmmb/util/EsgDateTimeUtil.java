/*
 * Converts the ESG date-time structure into display strings, epoch milliseconds and durations, and
 * builds picture file names from the current time. toTimeMillis formats the structure with
 * toEsgDateTimeString and parses it back with dtFormat, so the two must keep the same field
 * layout. getDurationTime builds on toTimeMillis. toDateString appends localized unit suffixes
 * that exist only after setDateVlaue has been called with a Context.
 */
package zte.com.cn.cmmb.util;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.uimodel.datastructure.EsgDateTime;

public class EsgDateTimeUtil {
    /**
     * Localized unit suffixes loaded by setDateVlaue; they are null until it runs, and
     * toDateString appends month and day directly.
     */
    private static String year;
    private static String month;
    private static String day;
    private static String hour;
    private static String minute;
    private static String second;
    /**
     * Matches the layout built by toEsgDateTimeString, so toTimeMillis can parse it back; parsing
     * uses the device's default time zone.
     */
    private static final SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat picFormat = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
    
    /**
     * Returns 0 both for a null argument and for a string dtFormat cannot parse, so callers cannot
     * tell these cases from the epoch itself.
     */
    public static long toTimeMillis(EsgDateTime edt) {
        long r = 0;
        String timeStr = null;
        if (edt != null) {
            timeStr = toEsgDateTimeString(edt);
        } else {
            return r;
        }
        try {
            r = dtFormat.parse(timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return r;
    }

    public static String toTimeString(EsgDateTime edt) {
        String r = null;
        if (edt == null) {
            r = "";
        } else {
            toString(edt);
            r = formatIntToString(edt.hour) + ":" + formatIntToString(edt.minute);
        }
        return r;
    }

    public static String toDateString(EsgDateTime edt) {
        String r = null;
        if (edt == null) {
            r = "";
        } else {
            toString(edt);
            // Numbers are not zero-padded here: month 3 and day 5 give "3", the month suffix, "5",
            // then the day suffix.
            r = edt.month + month 
            + edt.day + day;
        }
        return r;
    }
    
    public static String toEsgDateTimeString(EsgDateTime edt) {
        String r = null;
        if (edt == null) {
            r = "";
        } else {
            r = formatIntToString(edt.year) + "-"
            + formatIntToString(edt.month) + "-"
            + formatIntToString(edt.day) + " "
            + formatIntToString(edt.hour) + ":"
            + formatIntToString(edt.minute)
            + ":" + formatIntToString(edt.second);
        }
        return r;
    }
    public static String getDurationTime(EsgDateTime start, EsgDateTime end) {
        String r = null;
        if (start == null || end == null) {
            r = "";
        } else {
            // Example: start 10:00:00 and end 11:30:05 give 5405000 ms, which yields second 5,
            // minute 30, hour 1 and the string "01:30:05"; hours wrap at 24, so spans of a day or
            // more lose whole days.
            long duration = toTimeMillis(end) - toTimeMillis(start);
            int second = (int) (duration / 1000 % 60);
            int minute = (int) (duration / (1000 * 60) % 60);
            int hour = (int) (duration / (1000 * 60 * 60) % 24);
            r = formatIntToString(hour) + ":" + formatIntToString(minute)
                    + ":" + formatIntToString(second);
        }
        return r;
    }
    
    public static String getPicName() {
        return picFormat.format(System.currentTimeMillis());
    }
    
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Must run before toDateString is used, or the suffixes it appends are null.
     */
    public static void setDateVlaue(Context context) {
        year = context.getString(R.string.year);
        month = context.getString(R.string.month);
        day = context.getString(R.string.day);
        hour = context.getString(R.string.hour);
        minute = context.getString(R.string.minute);
        second = context.getString(R.string.second);
    }

    private static String formatIntToString(int i) {
        // Pads only values 0 to 9 to two digits: 7 becomes "07", while 12 and 2012 stay as they
        // are.
        return i > 9 ? i + "" : "0" + i;
    }

    /**
     * Diagnostic dump of every field, written at error level; toTimeString and toDateString call
     * it before formatting.
     */
    private static void toString(EsgDateTime edt) {
        Log.e("EsgDateTime", " -- year   : " + edt.year);
        Log.e("EsgDateTime", " -- month  : " + edt.month);
        Log.e("EsgDateTime", " -- day    : " + edt.day);
        Log.e("EsgDateTime", " -- hour   : " + edt.hour);
        Log.e("EsgDateTime", " -- minute : " + edt.minute);
        Log.e("EsgDateTime", " -- second : " + edt.second);
    }
}
