/*
 * Fetches a channel's schedule list and runs the checks behind a play click from the schedule
 * screen. The play path checks shared network flags, then the channel's purchase status, and
 * either shows a dialog or starts playback and closes the current activity.
 */
package zte.com.cn.cmmb.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.uimodel.datastructure.ScheduleInfo;
import zte.com.cn.cmmb.util.DialogUtil;
import zte.com.cn.cmmb.util.IntentUtil;

public class ScheduleLogic {
	public static ScheduleInfo[] getScheduleList(String channelID) throws Exception {

		ScheduleInfo [] infos = UIModelManage.getUIModelManage()
				.getServiceScheduleInfo(channelID);
		return infos;
	}

	/**
	 * Checks run in a fixed order: network, then play permission, then purchase status. The first
	 * failing check shows its one-button dialog and stops.
	 */
	public static void clickPlayLogic(Activity activity, String channelID,
			String channelName, AlertDialog oneButDialog,
			AlertDialog twoButDialog, DialogInterface.OnClickListener listener,
			long startTime, long endTime) throws Exception {
		if (!FusionField.hasNetwork) {
			DialogUtil.showAlertDialogOneButton(oneButDialog,
					9, listener);
		} else if (!FusionField.isCanPlay) {
			DialogUtil.showAlertDialogOneButton(oneButDialog,
					10, listener);
		} else {
			int isPurChase = UIModelManage.getUIModelManage().opinionCanPlay(
					channelID);
			// -2 and 0 get their own dialogs; any other status is treated as playable.
			switch (isPurChase) {
			case -2:
				DialogUtil.showAlertDialogOneButton(oneButDialog,
						7, listener);
				break;
			case 0:
				DialogUtil.showAlertDialog(twoButDialog,
						112, listener, channelName);
				break;
			default:
				// The time window is checked only when both bounds are positive. With start 1000,
				// end 2000 and the current time at 2500, the "already played" toast shows. A time
				// inside the window shows no toast. Either way playback still starts below.
				if (startTime > 0 && endTime > 0) {
					long current = System.currentTimeMillis();
					if (current >= endTime) {
						Toast.makeText(activity,
								R.string.toast_schedule_time_already_play,
								Toast.LENGTH_LONG).show();
					} else if (current < startTime) {
						Toast.makeText(activity,
								R.string.toast_schedule_time_not_play,
								Toast.LENGTH_LONG).show();
					}
				}

				IntentUtil.intentPlayActivity(activity, channelID);
				// The schedule activity is closed once the play activity has been requested.
				activity.finish();
				break;
			}
		}
	}

	public static boolean getIsRemind(String scheduleID) {

		return false;
	}

}
