package zte.com.cn.cmmb.util;

import android.content.Context;
import android.content.SharedPreferences;

import zte.com.cn.cmmb.fusion.FusionCode;

/**
 * Keeps the user's settings (ESG server and port, APN name, welcome text) in the app's shared
 * preferences.
 */
public class FileUtil {

	/** Returns the saved value, or null when none was saved under this key. */
	public static String loadPreference(Context context, String key) {
		SharedPreferences cmmbShared = context.getSharedPreferences(
				FusionCode.SHARED_PREFERENCES_CMMB, Context.MODE_PRIVATE);
		return cmmbShared.getString(key, null);
	}

	public static void savePreference(Context context, String key, String value) {
		SharedPreferences cmmbShared = context.getSharedPreferences(
				FusionCode.SHARED_PREFERENCES_CMMB, Context.MODE_PRIVATE);
		cmmbShared.edit().putString(key, value).commit();
	}
}
