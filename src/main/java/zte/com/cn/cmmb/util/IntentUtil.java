/*
 * Starts the app's screens and a few system apps from a calling Activity. Most methods build an
 * explicit Intent and pass IDs under FusionCode keys. The schedule and order methods first check
 * FusionField.isUpdate, and while it is set they show a toast instead of navigating. The
 * schedule-detail launcher flattens one EsgOneDaySchedule into plain extras, using EsgDateTimeUtil
 * for its times. Gallery, SMS and APN helpers hand off to other packages, and the gallery path
 * depends on the external-storage folder in CMMB_PATH_NAME.
 */
package zte.com.cn.cmmb.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.ui.channel.HomePageActivity;
import zte.com.cn.cmmb.ui.emergency.EmergencyActivity;
import zte.com.cn.cmmb.ui.emergency.EmergencyDeleteActivity;
import zte.com.cn.cmmb.ui.emergency.EmergencyInfoActivity;
import zte.com.cn.cmmb.ui.order.OrderDeleteActivity;
import zte.com.cn.cmmb.ui.order.OrderInfoActivity;
import zte.com.cn.cmmb.ui.order.OrderMainActivity;
import zte.com.cn.cmmb.ui.schedule.ScheduleInfoActivity;
import zte.com.cn.cmmb.ui.schedule.ScheduleListActivity;
import zte.com.cn.cmmb.ui.search.SearchActivity;
import zte.com.cn.cmmb.ui.setting.SetActivity;
import zte.com.cn.cmmb.ui.start.HelpActivity;
import zte.com.cn.cmmb.ui.tvplay.TVPlayActivity;
import zte.com.cn.cmmb.uimodel.datastructure.EsgOneDaySchedule;

public class IntentUtil {
    /**
     * Resolved once, when the class loads, from the external storage directory at that moment.
     */
    public static String CMMB_PATH_NAME = Environment.getExternalStorageDirectory().toString()
            + "/cmmb";

    /**
     * Finishes the caller, so going back from the home page does not return to the screen that
     * launched it.
     */
    public static void intentChannelActivity(Activity act) {
        Intent intent = new Intent(act, HomePageActivity.class);
        act.startActivity(intent);
        act.finish();
    }

    public static void intentPlayActivity(Activity act, String id) {
        Intent intent = new Intent(act, TVPlayActivity.class);
        intent.putExtra(FusionCode.CHANNEL_ID, id);
        act.startActivity(intent);
    }

    public static void intentScheduleActivity(Activity act, String channelID) {
        // While an update is in progress, the schedule screens are not opened and the user only
        // sees the load_obtain_esg toast.
        if (FusionField.isUpdate) {
            Toast.makeText(act, R.string.load_obtain_esg, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(act, ScheduleListActivity.class);
            intent.putExtra(FusionCode.CHANNEL_ID, channelID);
            act.startActivity(intent);
        }
    }

    public static void intentScheduleInfoActivity(Activity act, String channelID,
            EsgOneDaySchedule cur) {
        if (FusionField.isUpdate) {
            Toast.makeText(act, R.string.load_obtain_esg, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(act, ScheduleInfoActivity.class);
            intent.putExtra(FusionCode.CHANNEL_ID, channelID);
            // The receiver gets plain extras instead of the schedule object, so every field it
            // needs has to be copied here.
            intent.putExtra(FusionCode.SCHEDULE_ID, cur.scheduleID);
            intent.putExtra("name", cur.title);
            intent.putExtra("date", EsgDateTimeUtil.toDateString(cur.startTime));
            intent.putExtra("duration",
                    EsgDateTimeUtil.getDurationTime(cur.startTime, cur.endTime));
            // Produces "HH:mm-HH:mm", for example "08:30-09:15"; a null time contributes an empty
            // string.
            StringBuilder builder = new StringBuilder(EsgDateTimeUtil.toTimeString(cur.startTime));
            builder.append("-");
            builder.append(EsgDateTimeUtil.toTimeString(cur.endTime));
            intent.putExtra("starttoend", builder.toString());
            intent.putExtra("description", cur.description);
            intent.putExtra("contentLocation", cur.contentLocation);
            intent.putExtra("freeToAir", cur.freeToAir);
            // Either millisecond value is 0 when its time is null or cannot be parsed (see
            // toTimeMillis).
            intent.putExtra("startTimeLong", EsgDateTimeUtil.toTimeMillis(cur.startTime));
            intent.putExtra("endTimeLong", EsgDateTimeUtil.toTimeMillis(cur.endTime));
            intent.putExtra("pictureUri", cur.PictureURI);
            act.startActivity(intent);
        }
    }

    public static void intentOrderActivity(Activity act) {
        if (FusionField.isUpdate) {
            Toast.makeText(act, R.string.load_obtain_esg, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(act, OrderMainActivity.class);
            act.startActivity(intent);
        }
    }
    
    public static void intentOrderInfoActivity(Activity act, String orderID) {
        if (FusionField.isUpdate) {
            Toast.makeText(act, R.string.load_obtain_esg, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(act, OrderInfoActivity.class);
            intent.putExtra(FusionCode.ORDER_ID, orderID);
            act.startActivity(intent);
        }
    }
    
    public static void intentSetActivity(Activity act) {
        Intent intent = new Intent(act, SetActivity.class);
        act.startActivity(intent);
    }

    public static void intentOrderDeleteActivity(Activity act) {
        Intent intent = new Intent(act, OrderDeleteActivity.class);
        act.startActivity(intent);
    }

    public static String getBucketId(String path) {
        // Lower-cases the path and returns its String hash code in decimal; intentMyCrop passes
        // this value as the gallery's bucketId query parameter.
        return String.valueOf(path.toLowerCase().hashCode());
    }

    public static void intentMyCrop(Activity act) {
        // Looks up a launch intent for one gallery package and falls back to a second one; i may
        // stay null if neither package is installed.
        Intent i = act.getPackageManager().getLaunchIntentForPackage("com.android.gallery3d");
        if (i == null) {
            i = act.getPackageManager().getLaunchIntentForPackage("com.cooliris.media");
        }
        File file = new File(CMMB_PATH_NAME);
        // If the app's picture folder does not exist, the gallery is simply launched; otherwise
        // the folder's images are shown directly.
        if(!file.exists()){
        	Log.e("ns", " IntentUtil intentMyCrop not exists");
        	act.startActivity(i);
        	Log.e("ns", " IntentUtil intentMyCrop goto com.cooliris.media");
        }else{
		        // Filters the external images content URI to the single bucket whose id is derived
		        // from CMMB_PATH_NAME.
		        Uri target = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
		                .appendQueryParameter("bucketId", getBucketId(CMMB_PATH_NAME)).build();
		        Log.e("ns", " intentMyCrop target= " + target); 
		        Intent intent = new Intent(Intent.ACTION_VIEW, target);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        intent.putExtra("windowTitle", R.string.app_name);
		        try {
		            act.startActivity(intent);
		        } catch (ActivityNotFoundException e) {
		            Log.e("IntentUtil", "Could not start gallery activity");
		            e.printStackTrace();
		            // If no activity handles the bucket view, the gallery launch intent found
		            // above is used instead.
		            act.startActivity(i);
		        } 
        }      
    }

    public static void intentCurPic(Activity act, File file) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(file), FusionCode.PIC_TYPE);
        act.startActivity(i);
    }

    public static void intentEmergencyActivity(Activity act) {
        Intent intent = new Intent(act, EmergencyActivity.class);
        act.startActivity(intent);
    }

    public static void intentEmergencyDeleteActivity(Activity act) {
        Intent intent = new Intent(act, EmergencyDeleteActivity.class);
        act.startActivity(intent);
    }

    public static void intentEmergencyInfoActivity(Activity act, int id) {
        Intent intent = new Intent(act, EmergencyInfoActivity.class);
        // The id is sent as a String extra, so the receiver must read "uuid" as a string, not as
        // an int.
        intent.putExtra("uuid", id + "");
        act.startActivity(intent);
    }

    public static void intentHelpActivity(Activity act) {
        Intent intent = new Intent(act, HelpActivity.class);
        act.startActivity(intent);
    }

    public static void intentSMS(Activity act, byte[] sms) {
	      	// An "smsto:" URI with no number opens the composer with no recipient set, leaving it
	      	// to the user.
	      	Uri uri = Uri.parse("smsto:");  
	        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);  
	        String smsStr = "";
	        if (sms != null) {
        		try{
        			// The payload bytes are decoded as GBK; for null input or an unsupported
        			// charset the body stays empty.
        			smsStr = new String(sms, "GBK");				
				}catch(UnsupportedEncodingException ex){
					ex.printStackTrace();			
				}
            } 
        intent.putExtra("sms_body", smsStr);  
        act.startActivity(intent);    
    }
    
    public static void intentApnSettings(Activity act) {
        Log.i("ns", "------intentApnSettings ----");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Targets the APN screen of the system settings app by explicit component; startActivity
        // throws ActivityNotFoundException if that component is absent.
        ComponentName com = new ComponentName("com.android.settings",
                "com.android.settings.ApnSettings");
        intent.setComponent(com);
        act.startActivity(intent);
    }

    public static void intentSearchActivity(Activity act) {       
        Intent intent = new Intent(act, SearchActivity.class);
        act.startActivity(intent);
    }

}
