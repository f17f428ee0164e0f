/*
 * Playback-screen helpers built around UIModelManage. They start and stop TV playback behind
 * network and purchase checks, and run java.util.Timer tasks for signal polling, full-screen and
 * play-timeout messages. They also toggle mute against a volume saved in FusionField, and take
 * screenshots to external storage. The signal timer lives in the shared FusionField.signalTimer,
 * so changeSignalNotifyTime must close it before starting a new one. The other timers are returned
 * to the caller, who owns cancelling them through closeTimer.
 */
package zte.com.cn.cmmb.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.service.MediaScannerHelper;
import zte.com.cn.cmmb.uimodel.datastructure.EBCondition;
import zte.com.cn.cmmb.util.DialogUtil;
import zte.com.cn.cmmb.util.EsgDateTimeUtil;
import zte.com.cn.cmmb.util.IntentUtil;
import zte.com.cn.cmmb.util.LogUtil;

public class TVPlayLogic {

	private static final String TAG = "TVPlayLogic";

	/**
	 * Polls signal strength once at once, then at a fixed rate whose period depends on isTVPlay.
	 * The new timer overwrites FusionField.signalTimer without cancelling the old one. When no
	 * UIModelManage exists it returns null and leaves signalTimer untouched.
	 */
	public static Timer obtainSignalStrength(boolean isTVPlay) {
		Log.e("lky", "obtainSignalStrength() ");

		if (UIModelManage.getUIModelManage() != null) {
			// get the current strength immediately
			UIModelManage.getUIModelManage().getUIModelSignalStrength();
			FusionField.signalTimer = new Timer();
			TimerTask mTimerTask = new TimerTask() {
				
				@Override
				public void run() {
				
					// The manager is checked again on each tick because it can be gone by the time
					// the timer thread runs.
					if (UIModelManage.getUIModelManage() != null) {
						UIModelManage.getUIModelManage().getUIModelSignalStrength();
				}
				}
			};

			if (isTVPlay) // when play tv , high frequency
				FusionField.signalTimer.scheduleAtFixedRate(mTimerTask,
						FusionCode.SIGNAL_NOTIFY_TIME_PLAY,
						FusionCode.SIGNAL_NOTIFY_TIME_PLAY);
			else // when listen audio,  low frequency
				FusionField.signalTimer.scheduleAtFixedRate(mTimerTask,
						FusionCode.SIGNAL_NOTIFY_TIME,
						FusionCode.SIGNAL_NOTIFY_TIME);
			
			return FusionField.signalTimer;
		}
		return null;
	}

	public static void changeSignalNotifyTime(boolean isTVPlay) {
		Log.e("lky", "changeSignalNotifyTime() isTVPlay = "+isTVPlay);
		// Closing first keeps only one polling timer alive, since obtainSignalStrength replaces
		// the shared field.
		closeTimer(FusionField.signalTimer);
		obtainSignalStrength(isTVPlay);
	}

	/**
	 * Cancels the previous timer, so repeated calls restart the 4 s countdown for
	 * TVPLAY_FULLSCREEN_DELAY instead of stacking several.
	 */
	public static Timer fullScreenTask(Timer timer, final Handler mHandler) {
		if (timer != null) {
			timer.cancel();
		}
		Timer mTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(FusionMessageCode.TVPLAY_FULLSCREEN_DELAY);
			}
		};
		// One-shot: the message is sent once after the delay, on the timer thread, and the Handler
		// passes it to its own looper.
		mTimer.schedule(task, FusionCode.FULL_DELAYED_TIME);
		return mTimer;
	}
	
	/**
	 * Sends TVPLAY_TIMEOUT once, 60 s after the call, unless the returned timer is closed first.
	 */
	public static Timer playTimeoutTask(final Handler mHandler) {
		Timer mTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(FusionMessageCode.TVPLAY_TIMEOUT);
			}
		};
		mTimer.schedule(task, FusionCode.PLAY_TIMEOUT);
		return mTimer;
	}

	public static void closeTimer(Timer timer) {
		if (timer != null) {
			// purge drops cancelled tasks from the queue, then cancel stops the timer thread. A
			// null timer is ignored, so callers can pass a field that was never set.
			timer.purge();
			timer.cancel();
		}
	}

	/**
	 * Returns true only when startPlayTV ran and reported success. Every dialog or toast branch
	 * returns false. oneButDialog supplies the Context for all toasts, so it must not be null.
	 */
	public static boolean playLogic(Surface mSurface, String channelID,
			String channelName, AlertDialog oneButDialog,
			DialogInterface.OnClickListener listener, boolean isLandscape, int isPIP) throws Exception {
		boolean playResult = false;
		if (!FusionField.hasNetwork) {
			Toast.makeText(oneButDialog.getContext(),
					R.string.toast_no_network, Toast.LENGTH_LONG).show();
		} else if (!FusionField.isCanPlay) {
			Toast.makeText(oneButDialog.getContext(),
					R.string.toast_network_failed, Toast.LENGTH_LONG).show();
		}

		else {

			int purChaseStatus = UIModelManage.getUIModelManage()
					.opinionCanPlay(channelID);

			// -2 shows a short toast and 0 shows the purchase dialog. Any other status attempts
			// playback, which also needs a non-null Surface.
			switch (purChaseStatus) {
			case -2:
				Toast.makeText(oneButDialog.getContext(),
						R.string.lose_cmmb_not_play, Toast.LENGTH_SHORT).show();
				break;
			case 0:
				DialogUtil.showAlertDialog(oneButDialog,
						112, listener,
						channelName);
				break;
			default:
				// play this channelID.
				LogUtil.i("playLogic", "can play this channelID : " + channelID);
					if (mSurface != null) {
						LogUtil.i("playLogic", "TVPlayActivity.mSurface != null");
						playResult = UIModelManage.getUIModelManage()
								.startPlayTV(oneButDialog.getContext(), mSurface, channelID, isLandscape, isPIP);
					} else {
						Toast.makeText(oneButDialog.getContext(),
								R.string.toast_play_surface_null,
								Toast.LENGTH_SHORT).show();
					}

				break;
			}
		}
		return playResult;
	}

	public static void stopPlayLogic(String channelID) {
		Log.e("lky", "stopPlayLogic channelID = "+channelID);
		// A null or empty ID, or a missing manager, makes this a no-op.
		if (channelID != null && !channelID.equals("")) {
			if(UIModelManage.getUIModelManage() != null){
				UIModelManage.getUIModelManage().stopPlayTV(channelID);			
			}
		}
	}

	public static int changeVoxLogic() throws Exception {
			int currentVox =  0;
			int vox = UIModelManage.getUIModelManage().getCurrntVox();
			Log.e("ns", "TVPlayLogic changeVoxLogic():after getCurrntVox = "+vox);
				// Toggles mute. With current volume 7, defaultVolume becomes 7 and 0 is returned.
				// A later call sees 0, restores 7 and returns 7.
				if(vox==0){
				   //当前为静音需要置为非静音
					//恢复之前保存的音量
					int volume = FusionField.defaultVolume;
					UIModelManage.getUIModelManage().setCurrentVox(volume);
					currentVox = volume;
				   	}
				else{
					//当前为 非静音需要设置为静音
				     //保存当前的音量
					FusionField.defaultVolume = vox;
					UIModelManage.getUIModelManage().setCurrentVox(0);
					currentVox = 0;
					
				}

		return currentVox;
	}
	
	
/**
 * Always returns 0 after muting. The current volume is saved to defaultVolume only when
 * isClickMute is false; otherwise the stored value is kept.
 */
public static int closeVoxLogic() throws Exception {
			int currentVox =  0;
			int vox = UIModelManage.getUIModelManage().getCurrntVox();
			Log.e("ns", "TVPlayLogic closeVoxLogic():after getCurrntVox = "+vox);
			if(!FusionField.isClickMute){
					FusionField.defaultVolume = vox;
				   	}
			Log.e("lky", "closeVoxLogic isClickMute = "+FusionField.isClickMute);
			Log.e("lky", "closeVoxLogic volume = "+vox);
			UIModelManage.getUIModelManage().setCurrentVox(0);
  
		return currentVox;
	}

public static int openVoxLogic() {
	int currentVox =  0;
	Log.e("lky", "openVoxLogic UIModelManage.getUIModelManage() = "+UIModelManage.getUIModelManage());
	Log.e("lky", "openVoxLogic isClickMute = "+FusionField.isClickMute);
	Log.e("lky", "openVoxLogic defaultVolume = "+FusionField.defaultVolume);
	// Without a manager nothing is set, and the saved volume is only reported back.
	if(UIModelManage.getUIModelManage()== null){
	 currentVox = FusionField.defaultVolume;
	}else{	
		 	int vox = UIModelManage.getUIModelManage().getCurrntVox();						
	       // A non-zero current volume replaces the saved one, so a volume of 0 never overwrites
	       // it. With current 0 and saved 5, the volume is set to 5 and 5 is returned.
	       if(vox!=0){
				FusionField.defaultVolume = vox;
	       }	
		UIModelManage.getUIModelManage().setCurrentVox(FusionField.defaultVolume);
		currentVox = FusionField.defaultVolume;
	}
	return currentVox ;
}



	public static void remindEmergencyImage(ImageView ebRemind) throws Exception {

		boolean isHaveEmergency = false;
		// With no manager the flag stays false, so the icon is hidden.
		if (UIModelManage.getUIModelManage() != null) {
			isHaveEmergency = UIModelManage.getUIModelManage().isNoReadMsg(
					EBCondition.CMMBEB_NEW_ALL);
		}
		if (isHaveEmergency) {
			ebRemind.setVisibility(View.VISIBLE);
		} else {
			ebRemind.setVisibility(View.GONE);
		}
	}

	public static void cropLogic(final Activity activity,
			AlertDialog twoButDialog, final String channelID) throws Exception {
		// 判断有无sd卡
		String stats = Environment.getExternalStorageState();
		
		// Anything other than a mounted external storage stops here with a toast.
		boolean isCropSucceed = stats.equals(Environment.MEDIA_MOUNTED);
		LogUtil.e(TAG, " >>>>>>> sd is exist : " + isCropSucceed);
		if (!isCropSucceed) {
			Toast.makeText(activity, R.string.toast_sdcard_no_exist,
					Toast.LENGTH_SHORT).show();
			return;
		} else { // 有sd卡,判断是否已空间不足
			long freeSize = getFreeMemory();
			LogUtil.e(TAG, " >>>>>>> sd freeSize : " + freeSize);
			// getFreeMemory returns kilobytes, so this threshold means 10 KB.
			if (freeSize < 10) {
				Toast.makeText(activity, R.string.toast_sdcard_no_free,
						Toast.LENGTH_SHORT).show();
			} 
			else { // crop
				final String picName = EsgDateTimeUtil.getPicName() + FusionCode.PIC_SUFFIX;
				// picName is only the file name, the path is added below
				isCropSucceed = UIModelManage.getUIModelManage().crop(picName,
						channelID);
				Log.e("lky", "TVPlayLogic cropLogic after crop isCropSucceed = "+isCropSucceed);
				if (isCropSucceed) {
					// 通知手机的系统更新媒体库
					final File file = new File(FusionCode.PIC_PATH + picName);
					MediaScannerHelper helper = new MediaScannerHelper(
							activity.getApplicationContext(),
							"/mnt" + file.getAbsolutePath());
					helper.scan();
					DialogInterface.OnClickListener cropListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case AlertDialog.BUTTON_POSITIVE:
								dialog.dismiss();
								// Playback is stopped before the picture viewer opens.
								stopPlayLogic(channelID);
								 IntentUtil.intentCurPic(activity,file);
								break;
							case AlertDialog.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
							default:
								break;
							}
						}
					};
					DialogUtil.showAlertDialog(twoButDialog,
							DialogUtil.LOGIC_CROP_SUCCESS, cropListener, picName);
				} else {
					Toast.makeText(activity, R.string.toast_crop_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	
	private static long getFreeMemory() {
		String path = Environment.getExternalStorageDirectory().getPath();
		LogUtil.i(TAG, ">>>>> STORAGE_TCARD path : " + path);
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Bytes divided by 1024 gives KB. For example, 4096-byte blocks with 2560 available gives
		// 10,485,760 bytes, which is 10240 KB. The multiplication is done in long, so large cards
		// do not overflow int.
		return blockSize * availableBlocks / 1024; // K length
	}
	
	
	public static int setSwitchMute(String serviceID, int isMute) {
		// Passes straight through to UIModelManage and returns its result unchanged; the manager
		// must already exist.
		return UIModelManage.getUIModelManage().setSwitchMute(serviceID, isMute);
	}
	
	public static int setWindow(Surface surface, String serviceID) {
		// Same pass-through as setSwitchMute, attaching the surface to the given service.
		return UIModelManage.getUIModelManage().setWindow(surface, serviceID);
	}
}
