/*
 * Keeps one ongoing status-bar notification whose icon shows the broadcast signal level and whose
 * tap target follows the activity in FusionField.currentActivity. updateNotification creates the
 * NotificationManager and the Notification on first use, sets the icon for the level and posts it,
 * skipping levels equal to the last one posted. updateNotifyIntent only refreshes the tap target
 * of a notification that already exists. removeSignalIcon cancels it and resets the remembered
 * level. All state is static and shared by these calls.
 */
package zte.com.cn.cmmb.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.ui.tvplay.TVPlayActivity;

public class SignalUtil {
    private final static String TAG = "SignalUtil";
    public final static int SIGNAL_ZERO = 0;
    public final static int SIGNAL_ONE = 1;
    public final static int SIGNAL_TWO = 2;
    public final static int SIGNAL_THREE = 3;
    public final static int SIGNAL_FOUR = 4;
    public final static int SIGNAL_FIVE = 5;
    
    /**
     * A drawable resource id reused as the notification id; notify and cancel must use this same
     * value.
     */
    public static final int NOTIFICATION_ID = R.drawable.tv_icon0;
    private static Notification notification;
    private static NotificationManager nm;

    /**
     * -1 matches no level, so the first update, and the first after removeSignalIcon, always posts.
     */
    private static int curSignal = -1;
    
    private static Notification getNotification(Context context) {
        Log.d(TAG, "Notification : " + notification);
        if (notification == null) {
        	// Built whole before it is published: the main thread reads it in updateNotifyIntent.
        	Notification n = new Notification();       // 创建一个Notification
        	n.contentView=new RemoteViews(context.getPackageName(), R.layout.notify_content);
        	n.flags = Notification.FLAG_ONGOING_EVENT;
        	notification = n;
        }
        // 所依附的 Activity
        setNotifyIntent(context);
        return notification;
    }
    
    /**
     * While TVPlayActivity is current, the info text is set and the intent names that class only
     * when TVPlayActivity.isCurActivity is false, otherwise the intent has no target; for any
     * other activity the text is cleared and the intent targets that activity.
     */
    private static void setNotifyIntent(Context context) {
    	Intent intent = new Intent();
    	if (FusionField.currentActivity != null) {
	    	Log.e(TAG, " FusionField.currentActivity.getClass() = " + FusionField.currentActivity.getClass());
	    	if (FusionField.currentActivity.getClass().toString().contains("TVPlayActivity")) {
	    		if (!TVPlayActivity.isCurActivity) {
	    			intent.setClass(context, FusionField.currentActivity.getClass());
	    		} 
	    		notification.contentView.setTextViewText(R.id.notify_info, context.getText(R.string.notify_content_info));
	    	}else{
	    		notification.contentView.setTextViewText(R.id.notify_info, "");
	    		intent.setClass(context, FusionField.currentActivity.getClass());
	    	}
	    	notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
    	} else {
    		Log.e(TAG, " getPackageName = " + context.getPackageName());
    		notification.contentIntent = PendingIntent.getActivity(context, 0, 
    	    	    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), 0);
    	}
    }
    
    public static void updateNotifyIntent(Context context) {
    	Log.e(TAG, " updateNotifyIntent");
    	// Does nothing before the first updateNotification; once notification exists, nm has been
    	// set too, because updateNotification sets nm first.
    	if (notification != null) {
    		setNotifyIntent(context);
    		try {
				nm.notify(NOTIFICATION_ID, notification);
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
    	}
    }
    
    public static void updateNotification(Context context, int signal) {
    	// Repeated levels return early, so the tap target is only refreshed through
    	// updateNotifyIntent or a level change.
    	if (curSignal == signal) {
    		Log.e(TAG, "updateNotification is equals signal return " + signal);
    		return;
    	} else {
    		curSignal = signal;
    	}
    	if (nm == null) {
    		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	}
    	notification = getNotification(context);
        switch (signal) {
		case SIGNAL_ZERO:
			notification.icon = R.drawable.tv_icon0;
			break;
		case SIGNAL_ONE:
			notification.icon = R.drawable.tv_icon1;
			break;
		case SIGNAL_TWO:
			notification.icon = R.drawable.tv_icon2;
			break;
		case SIGNAL_THREE:
			notification.icon = R.drawable.tv_icon3;
			break;
		case SIGNAL_FOUR:
			notification.icon = R.drawable.tv_icon4;
			break;
		case SIGNAL_FIVE:
			// Level five shows the same icon as level four.
			notification.icon = R.drawable.tv_icon4;
			break;
		default:
			// An unknown level is logged, the icon keeps its previous value, the notification is
			// still posted, and curSignal keeps the unknown value.
			LogUtil.e(TAG, " signal default : " + signal);
			break;
		}
		Log.e(TAG, "updateNotification NOTIFICATION_ID " + NOTIFICATION_ID);
		nm.notify(NOTIFICATION_ID, notification);  // 通知一下才会生效啊！
    }
    
    public static void removeSignalIcon(Context context) {
    	Log.d(TAG, ">>>> remove signal icon --- NotificationManager : " + nm);
         Log.e("lky", "removeSignalIcon");
         // A null context returns before cancelling, and curSignal is then left unchanged.
         if (context == null) {
        	 Log.e("lky", "removeSignalIcon context : null");
        	 return;
         }
         if (nm == null) {
     		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
         }
        Log.e(TAG, "removeSignalIcon NOTIFICATION_ID " + NOTIFICATION_ID);
		nm.cancel(NOTIFICATION_ID);
		// The cached Notification object is kept, so a later updateNotification reuses it, while
		// the reset level forces the next update to post.
		curSignal = -1;
    }
}
