/*
 * Plays TV channels in a main video window and, on request, a second channel in a
 * picture-in-picture (PIP) window, with channel list, volume, speaker and emergency-broadcast
 * controls around them. Playback begins when a SurfaceView's surface is created. At that point
 * startPlayTV or startPlayPIPTV either calls TVPlayLogic.playLogic at once or stops the running
 * channel and finishes the start in the Stop_Success branch of returnPlayTypeLogic or
 * returnPIPPlayTypeLogic. Player results arrive in myHandleMessage as LIB_NOTIFY_CALLBACK messages
 * and are routed by returnCallbackLogic. Main and PIP state is shared through static and instance
 * fields (selected and running channel IDs, list indexes, wait and start flags) that the switch
 * paths check before acting. Main-channel swipes, buttons and gallery taps only move the
 * selection; the switch itself waits for the last queued TVPLAY_TOUCH_DELAY message.
 */
package zte.com.cn.cmmb.ui.tvplay;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.logic.MobileTVLogic;
import zte.com.cn.cmmb.logic.TVPlayLogic;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.service.DBManager;
import zte.com.cn.cmmb.service.PhoneListenerBroadcast;
import zte.com.cn.cmmb.service.SMSListenerBroadcast;
import zte.com.cn.cmmb.ui.MobileTVActivity;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.EBState;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.EsgResult;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.MobileTVResult;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.PlayerResult;
import zte.com.cn.cmmb.uimodel.callback.ResumeMobile;
import zte.com.cn.cmmb.uimodel.datastructure.EBMsg;
import zte.com.cn.cmmb.util.DialogUtil;
import zte.com.cn.cmmb.util.IntentUtil;
import zte.com.cn.cmmb.util.LogUtil;
import zte.com.cn.cmmb.util.SignalUtil;

/**
 * Screen that drives playback. Through ResumeMobile it receives resumeMobileActivityLogic, after
 * which isResumeMobile makes onStart, onStop and onDestroy skip their SMS and phone receiver
 * steps, and makes onPause and onDestroy skip their volume calls.
 */
public class TVPlayActivity extends MobileTVActivity implements ResumeMobile {
	private static final String	TAG					= "TVPlayActivity";

	/**
	 * Targets carried in msg.obj of TVPLAY_EXIT. myHandleMessage matches them with equals; any
	 * other value, including the absent obj of the BACK key's message, only finishes the activity.
	 */
	private final String		GOTO_SCHEDULE_ACTIVITY	= "schedule";
	private final String		GOTO_ORDER_ACTIVITY		= "order";
	private final String		GOTO_EMERGENCY_ACTIVITY	= "emergency";
	private final String		GOTO_MY_CROP			= "mycrop";

	private TelephonyManager	tm;
	private PowerManager		pm;
	private boolean				isFavorites			= false;
	private boolean				isResumeMobile		= false;
	private boolean				isHeadPhoneMode		= false;
	private boolean				isSpeakerMode		= false;
	/**
	 * True from onStart and onResume until onStop. RESUME_PLAY restarts the main channel only
	 * while it holds, so a resume request handled after onStop is dropped.
	 */
	public static boolean		isCurActivity		= true;
	/**
	 * Only read and reset in this class: when onResume finds it true, it skips openVoxLogic once
	 * and clears it, leaving the volume as it was.
	 */
	public static boolean		isScreenOff			= false;
	private boolean				fullScreen			= false;
	private boolean				isLandscape			= false;
	private boolean				isCall				= false;
	/**
	 * Whether onPause should stop playback. It starts true. Any broadcast that
	 * alarmListenerBroadcast receives clears it, except a music command other than alarmingpause,
	 * and onResume sets it true again.
	 */
	private boolean				isOnPauseStop		= true;
	/**
	 * Set when onPause stopped playback. onStop clears it if the screen is still on. So onResume
	 * posts RESUME_PLAY only after a pause that was not followed by a screen-on stop, such as one
	 * with the screen switched off.
	 */
	private boolean				isJustStopOnPause	= false;

	/**
	 * Landscape video mode. When true, changedUI stretches the main video to full width instead of
	 * a 4:3 width; the menu toggles it.
	 */
	private boolean				isVideoModel		= false;

	private TVStationAdapter	tvAdapter;
	private Button				back, mode, vox;
	private ImageView			tvFavorites, ebRemind, pip;
	private AnimationDrawable	ad;
	/**
	 * playTimer holds the playback timeout started after playLogic accepts a request. The main and
	 * PIP windows share it, so each start or success cancels whichever timeout was started last.
	 * showTime holds the timer that hides the controls.
	 */
	private Timer				playTimer, showTime;

	private AlertDialog			alertDialog, oneDialog;
	private Drawable			voxOn, voxOff, headPhone, speaker, headPhone_off, speaker_off;
	private DisplayMetrics		dm;
	private int					screenHeight, screenWidth;

	/**
	 * curChannelID is the channel chosen for the main window. oldChannelID is the one last handed
	 * to playLogic, and is null or empty when nothing runs there. Both are static, so their values
	 * outlive one instance of the activity.
	 */
	public static String		oldChannelID, curChannelID;
	/**
	 * Channel IDs in gallery order; every item index in this class is a position in this list.
	 */
	private ArrayList<String>	allIDList;
	/**
	 * Index of the main channel in allIDList. It is -1 when curChannelID is not in the list, and
	 * changeUIView ignores any index outside the list.
	 */
	protected static int		curItemNum	= 0;
	private String				curChannelName, curChannelText;
	private Drawable			curChannelIcon;

	public RelativeLayout		playButtonRL;
	private RelativeLayout		playWaitRL, playWaitChildRL;
	private TextView			tvText, waitTitleText, waitNumText, waitWelcomeText;
	private ImageView			playWaitImg;
	private Gallery				tvTable;

	/**
	 * X of the last ACTION_DOWN in onTouchEvent, used to measure a swipe on ACTION_UP.
	 */
	private float				startX				= 0;
	/**
	 * Number of TVPLAY_TOUCH_DELAY messages still queued. Each switch adds one and each delivered
	 * message removes one, and only the message that brings it to 0 starts playback. Example:
	 * three quick swipes post three messages; the first two bring the count to 2 and 1 and do
	 * nothing, and the third reaches 0 and plays the last selection.
	 */
	private int					delayCount			= 0;
	/**
	 * Set by startPlayTV when it had to stop a running channel first; the Stop_Success branch then
	 * plays curChannelID and clears it. stopPlayTV clears it so that a stop it issues does not
	 * restart playback.
	 */
	public static boolean		isStartPlayTV		= false;
	/**
	 * True from startPlayTV until the main player reports success or failure. While it is set, PIP
	 * swaps and PIP channel changes are refused.
	 */
	private boolean				isWaitPlayTime		= false;

	/**
	 * Spare surface, used only by interChangePIP to park the old main stream while the two windows
	 * trade channels.
	 */
	private Surface				mSurfaceTest;
	private SurfaceHolder		mSurfaceHolderTest;
	private SurfaceView			mSurfaceViewTest;

	private Surface				mSurface;
	private SurfaceHolder		mySurfaceHolder;
	private SurfaceView			mySurfaceView;

	/**
	 * PIP counterparts of oldChannelID and curChannelID; an empty or null oldPIPChannelID likewise
	 * means nothing runs in the PIP.
	 */
	public static String		oldPIPChannelID, curPIPChannelID;
	private String				curPIPChannelName;
	/**
	 * Index of the PIP channel in allIDList. It is -1 while the PIP surface does not exist, so
	 * main-channel navigation then skips no index.
	 */
	protected static int		curPIPItemNum		= -1;
	/**
	 * Set by stopPlayTV. The main Stop_Success branch then stops the PIP channel too, if the PIP
	 * view is visible, and clears it.
	 */
	public static boolean		isPIPStop			= false;
	private Surface				mPIPSurface;
	private SurfaceHolder		mPIPSurfaceHolder;
	private SurfaceView			mPIPSurfaceView;

	private float				startXPIP			= 0;
	/**
	 * Becomes true after the first main Play_Success; until then the PIP button only shows a
	 * toast.
	 */
	private boolean				isPIPCanOpen		= false;

	/**
	 * Time of the last volume key press that refreshed the volume icon; presses within 200 ms of
	 * it skip the refresh.
	 */
	private long				volumeTime			= 0;

	/**
	 * True between an onPause that stopped playback and the next onResume; a Play_Success arriving
	 * in that span stops playback again.
	 */
	private boolean				isOnPause			= false;
	/**
	 * True from sendTVPlayDelayedMsg until the last TVPLAY_TOUCH_DELAY arrives or stopPlayTV runs.
	 * PIP swaps and PIP channel changes are refused meanwhile.
	 */
	private boolean				isPlayDelayTime		= false;
	private boolean				isTVPlaying			= false;
	public static boolean		isStartPlayPIPTV	= false;
	private boolean				isPIPTVPlaying		= false;
	/**
	 * True from startPlayPIPTV until the PIP player reports success or failure. While it is set,
	 * isChangeLogicCanExecute blocks main channel switches as well.
	 */
	private boolean				isWaitPIPPlayTime	= false;



	/**
	 * Builds the screen and picks the starting channel. Playback itself begins later, when
	 * mCallback.surfaceCreated fires for the main video surface.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.e(TAG, ">>> onCreate()1.02");

		// Keeps the display on for as long as this window is shown.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.play);

		dm = this.getResources().getDisplayMetrics();
		// Height of the bottom control bar as laid out. changedUI and onTouchEvent use it as the
		// PIP view's bottom margin so the PIP sits above the bar.
		bottomHeight = findViewById(R.id.play_bottom).getLayoutParams().height;
		// Finishes each listed activity except the first and the last. Example: with four entries,
		// indexes 1 and 2 are finished; with two or fewer, none are.
		int count = FusionField.activityList.size();
		for (int i = 1; i < count - 1; i++) {
			Activity activity = FusionField.activityList.get(i);
			activity.finish();
		}

		// One dialog of each kind is created and reused. alertDialog is handed to playLogic,
		// cropLogic and the emergency prompt; oneDialog is only dismissed here, when a headset is
		// plugged in.
		if (alertDialog == null)
			alertDialog = new AlertDialog.Builder(this).create();
		if (oneDialog == null)
			oneDialog = new AlertDialog.Builder(this).create();


		tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Both receivers are given mHandler. The phone receiver is registered here and released in
		// onDestroy, while the SMS receiver follows onStart and onStop.
		smsListenerBroadcast = new SMSListenerBroadcast(mHandler);
		phoneStateListener = new PhoneListenerBroadcast(mHandler);
		this.registerReceiver(phoneStateListener, PhoneListenerBroadcast.getintentFilter());
		// obtainIntentValue must run first, because initUIView looks curChannelID up in allIDList
		// to get curItemNum.
		obtainIntentValue();
		initUIView();
		// Upper limit that the volume keys compare against before touching the volume icon.
		maxSound = ((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);


		// Applies the layout for the starting orientation; this needs the views that initUIView
		// found.
		int orientation = this.getResources().getConfiguration().orientation;
		changedUI(orientation);

	}

	/**
	 * Swaps the main and PIP channels by moving their output windows, without restarting either
	 * player; nothing happens when neither window plays. For a window that plays, its running ID
	 * is swapped; otherwise its selected ID is. Example: main plays A and PIP has B selected but
	 * not playing; curChannelID becomes B, curPIPChannelID becomes A, and afterwards only the PIP
	 * counts as playing.
	 */
	private void interChangePIP() {
		Log.e("lky", " interChangePIP:  curItemNum = " + curItemNum);
		Log.e("lky", " interChangePIP:  curPIPItemNum = " + curPIPItemNum);
		Log.e("lky", " interChangePIP:  oldChannelID = " + oldChannelID);
		Log.e("lky", " interChangePIP:  curChannelID = " + curChannelID);
		Log.e("lky", " interChangePIP:  curPIPChannelID = " + curPIPChannelID);
		Log.e("lky", " interChangePIP:  oldPIPChannelID = " + oldPIPChannelID);
		Log.e("lky", " interChangePIP:  isTVPlaying = " + isTVPlaying);
		Log.e("lky", " interChangePIP:  isPIPTVPlaying = " + isPIPTVPlaying);

		if (isTVPlaying || isPIPTVPlaying) {
			int tempItemNum = curItemNum;
			curItemNum = curPIPItemNum;
			curPIPItemNum = tempItemNum;

			// A null running ID is seeded from the selection, so the swap below uses the selected
			// channel in its place.
			if (oldChannelID == null)
				oldChannelID = curChannelID;

			if (oldPIPChannelID == null)
				oldPIPChannelID = curPIPChannelID;

			String tempChannelID = isTVPlaying ? oldChannelID : curChannelID;
			curChannelID = isPIPTVPlaying ? oldPIPChannelID : curPIPChannelID;
			curPIPChannelID = tempChannelID;

			try {

				changeUIView();

				Log.e("lky", "interChangePIP setWindow mSurfaceTest = " + mSurfaceTest);
				Log.e("lky", "interChangePIP setWindow mSurfaceTest oldChannelID = " + oldChannelID);
				Log.e("lky", "interChangePIP setWindow mSurface curChannelID = " + curChannelID);
				Log.e("lky", "interChangePIP setWindow mPIPSurface curPIPChannelID = " + curPIPChannelID);
				// setSwitchMute is called with 1 for the new PIP channel before the moves and with
				// 0 for the new main channel after them. The old main stream goes to the spare
				// surface first, so at each setWindow step no surface holds two streams.
				TVPlayLogic.setSwitchMute(curPIPChannelID, 1);
				TVPlayLogic.setWindow(mSurfaceTest, oldChannelID);
				TVPlayLogic.setWindow(mSurface, curChannelID);
				TVPlayLogic.setWindow(mPIPSurface, curPIPChannelID);
				TVPlayLogic.setSwitchMute(curChannelID, 0);


				// Recomputes the playing flags for the swapped windows. The running IDs follow
				// whichever window now plays, and an idle window gets an empty running ID.
				if (isTVPlaying && isPIPTVPlaying) {
					Log.e("lky", " interChangePIP:  all the tv playing ");

					isTVPlaying = true;
					isPIPTVPlaying = true;
					oldPIPChannelID = curPIPChannelID;
					oldChannelID = curChannelID;

				} else if (isTVPlaying && !isPIPTVPlaying) {
					Log.e("lky", " interChangePIP:  pip tv playing ");
					isPIPTVPlaying = true;
					isTVPlaying = false;

					oldChannelID = "";
					oldPIPChannelID = curPIPChannelID;
				} else if (!isTVPlaying && isPIPTVPlaying) {
					Log.e("lky", " interChangePIP:  tv playing ");
					isTVPlaying = true;
					isPIPTVPlaying = false;

					oldChannelID = curChannelID;
					oldPIPChannelID = "";
				}

				// The waiting overlay covers the main window, so it is hidden only when the main
				// window now plays.
				if (isTVPlaying)
					stopWait();
				changeVoiceMode();
				mSurfaceViewTest.setVisibility(View.GONE);
				mSurfaceViewTest.setVisibility(View.VISIBLE);

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
		}
	}


	/**
	 * Refreshes isHeadPhoneMode from AudioManager only; the icon and audio route change when
	 * changeVoiceMode runs next.
	 */
	protected void VoiceMode() {

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		isHeadPhoneMode = am.isWiredHeadsetOn();
		Log.e("lky", "VoiceMode: isHeadPhoneMode=" + isHeadPhoneMode);


	}

	/**
	 * Sets the speaker/headphone icon and, while the main channel plays with a headset in, the
	 * audio route. When not playing, the off icons are shown. When playing without a headset,
	 * speaker_off is shown and the route is left alone. With a headset, a pending
	 * FusionField.isDefaultSpeaker forces the speaker once; otherwise isSpeakerMode decides.
	 */
	protected void changeVoiceMode() {
		Log.e("lky", "changeVoiceMode isDefaultSpeaker = " + FusionField.isDefaultSpeaker);
		Log.e("lky", "changeVoiceMode isSpeakerMode = " + isSpeakerMode);
		if (!isTVPlaying) {

			if (isHeadPhoneMode) {
				mode.setCompoundDrawablesWithIntrinsicBounds(headPhone_off, null, null, null);

			} else {
				mode.setCompoundDrawablesWithIntrinsicBounds(speaker_off, null, null, null);

			}

		} else {
			if (isHeadPhoneMode) {
				if (FusionField.isDefaultSpeaker) {
					mode.setCompoundDrawablesWithIntrinsicBounds(speaker, null, null, null);
					UIModelManage.getUIModelManage().setCMMBSpeakerOn(true, curChannelID);
					// The saved speaker preference is applied only once: isSpeakerMode takes it,
					// true on this branch, and the global is cleared. onStop writes it back if
					// speaker mode is still on with a headset.
					isSpeakerMode = FusionField.isDefaultSpeaker;
					FusionField.isDefaultSpeaker = false;
				} else {
					if (isSpeakerMode) {
						mode.setCompoundDrawablesWithIntrinsicBounds(speaker, null, null, null);
						UIModelManage.getUIModelManage().setCMMBSpeakerOn(true, curChannelID);
					} else {
						mode.setCompoundDrawablesWithIntrinsicBounds(headPhone, null, null, null);
						UIModelManage.getUIModelManage().setCMMBSpeakerOn(false, curChannelID);
					}
				}
			} else {
				mode.setCompoundDrawablesWithIntrinsicBounds(speaker_off, null, null, null);

			}
		}
	}

	/**
	 * Undoes the onCreate registration of the phone receiver and reopens the volume, unless
	 * resumeMobileActivityLogic already released the receivers.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isResumeMobile) {
			Log.e("lky", "onDestroy openVoxLogic");
			this.unregisterReceiver(phoneStateListener);
			try {
				int mediaVolume = TVPlayLogic.openVoxLogic();

				changeVoxView(mediaVolume);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
		}
	}


	/**
	 * Refreshes headset and call state each time the screen becomes visible; startPlayTV and
	 * startPlayPIPTV refuse to play while isCall is set.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.i(TAG, "onStart()");
		FusionField.isTVonStop = false;
		isCurActivity = true;

		isHeadPhoneMode = MobileTVLogic.isWiredHeadsetOn(this);

		changeVoiceMode();

		Log.e(TAG, " onStart() is call : " + tm.getCallState());
		// Only an off-hook call counts; a ringing phone does not block playback.
		if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
			isCall = true;
		} else {
			isCall = false;
		}

		try {
			TVPlayLogic.remindEmergencyImage(ebRemind);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
		}

		// After resumeMobileActivityLogic, onStop no longer unregisters it, so it is not
		// registered again.
		if (!isResumeMobile) {
			this.registerReceiver(smsListenerBroadcast, SMSListenerBroadcast.getintentFilter());
		}

		// The receiver is registered before the pause broadcast below is sent, so
		// alarmListenerBroadcast can also receive this activity's own pause command, whose command
		// extra keeps isOnPauseStop true.
		IntentFilter i = new IntentFilter();
		i.addAction("com.android.music.musicservicecommand");
		i.addAction(Intent.ACTION_BATTERY_LOW);
		registerReceiver(alarmListenerBroadcast, i);
		// Each start broadcasts the FM end action and a music pause command, using the same music
		// action that alarmListenerBroadcast listens for.
		Intent endFmIntent = new Intent("zte.com.cn.fm.ACTION_END");

		this.sendBroadcast(endFmIntent);
		Log.e("ns", "onStop:zte.com.cn.fm.ACTION_END");
		Intent pauseMusicIntent = new Intent("com.android.music.musicservicecommand");
		pauseMusicIntent.putExtra("command", "pause");
		this.sendBroadcast(pauseMusicIntent);
	}

	private PhoneListenerBroadcast	phoneStateListener;

	private SMSListenerBroadcast	smsListenerBroadcast;

	/**
	 * Mirrors onStart: receivers registered there are released here, and the signal notification
	 * timing switched on in onResume is switched off.
	 */
	@Override
	protected void onStop() {
		LogUtil.i(TAG, "onStop()");
		Log.e("lky", "onStop():isSpeakerMode=" + isSpeakerMode);
		Log.i(TAG, "onStop()");
		super.onStop();
		isCurActivity = false;
		SignalUtil.updateNotifyIntent(this);

		pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		Log.e("lky", "onStop():isScreenOn : " + pm.isScreenOn());
		// A stop with the screen on cancels the RESUME_PLAY that onResume would otherwise post;
		// only a stop with the screen off keeps it.
		if (pm.isScreenOn()) {
			Log.e("lky", "onStop():isJustStopOnPause false");
			isJustStopOnPause = false;
		}
		// Saves the speaker choice for the next changeVoiceMode; a choice is saved only when it
		// was made with a headset in.
		if (isHeadPhoneMode && isSpeakerMode) {
			FusionField.isDefaultSpeaker = isSpeakerMode;
		}
		Log.e("ns", "onStop():FusionField.isDefaultSpeaker=" + FusionField.isDefaultSpeaker);
		// The volume is reopened here even after resumeMobileActivityLogic ran, and the returned
		// volume is ignored.
		TVPlayLogic.openVoxLogic();

		if (!isResumeMobile) {
			unregisterReceiver(smsListenerBroadcast);
		}
		unregisterReceiver(alarmListenerBroadcast);
		TVPlayLogic.changeSignalNotifyTime(false);

		LogUtil.e(TAG, ">>> exit play onStop() over ");

	}

	/**
	 * Restores the TV volume unless the user muted it, redraws the volume icon from the model's
	 * current volume, and restarts playback if onPause stopped it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("lky", "onResume isScreenOff = " + isScreenOff);
		Log.e("lky", "onResume isClickMute = " + FusionField.isClickMute);
		isCurActivity = true;
		Log.e("ns", "----TVPlayActivity----onResume ---isCurActivity:" + isCurActivity);
		TVPlayLogic.changeSignalNotifyTime(true);

		// FusionField.isClickMute keeps a user mute across pause and resume; isScreenOff skips one
		// reopen and is then cleared.
		if (!FusionField.isClickMute) {
			if (!isScreenOff) {
				Log.e("lky", "onResume !isScreenOff openVoxLogic");
				try {
					int volume = TVPlayLogic.openVoxLogic();
					changeVoxView(volume);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
				}
			} else {
				isScreenOff = false;
			}
		} else {
			try {
				TVPlayLogic.closeVoxLogic();
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
		}

		int currentVolume = 0;
		try {
			currentVolume = UIModelManage.getUIModelManage().getCurrntVox();
			Log.i("ns", "onResume: after getCurntVox volume = " + currentVolume);
		} catch (RuntimeException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
		}

		// A positive current volume clears a stale mute flag. If getCurrntVox throws, the volume
		// counts as 0 and the muted icon is shown.
		if (currentVolume > 0)
			FusionField.isClickMute = false;
		changeVoxView(currentVolume);

		Log.e("lky", "TVPlayActivtiy onResume() isJustStopOnPause = " + isJustStopOnPause);
		if (isJustStopOnPause) {
			Log.e("lky", "TVPlayActivtiy onResume() RESUME_PLAY");

			mHandler.sendEmptyMessage(FusionMessageCode.RESUME_PLAY);
		}
		// Resets the pause state: the next onPause stops playback again unless a qualifying
		// broadcast arrives first.
		isOnPauseStop = true;
		isJustStopOnPause = false;
		isOnPause = false;

		LogUtil.e(TAG, "TVPlayActivtiy onResume() over ");
	}

	/**
	 * Decides whether the next onPause stops playback. Any broadcast clears isOnPauseStop, and
	 * only a music command whose command extra is present and is not alarmingpause sets it back.
	 * So a low-battery broadcast, an alarmingpause command or a command without the extra lets
	 * playback run through the next pause.
	 */
	BroadcastReceiver	alarmListenerBroadcast	= new BroadcastReceiver() {
													@Override
													public void onReceive(Context context, Intent intent) {
														Log.e("lky", "alarmListenerBroadcast intent.getAction() = "
																+ intent.getAction());
														isOnPauseStop = false;
														if (intent.getAction().equalsIgnoreCase(
																"com.android.music.musicservicecommand")) {
															String cmd = intent.getStringExtra("command");
															if (cmd != null && !cmd.equalsIgnoreCase("alarmingpause")) {
																Log.e("lky", "alarmListenerBroadcast isOnPauseStop true ");
																isOnPauseStop = true;
															}

														}

													}
												};

	@Override
	protected void onPause() {
		LogUtil.e(TAG, ">>>>>>> onPause() ");
		Log.e("lky", "TVPlayActivtiy onPause() isOnPauseStop = " + isOnPauseStop);

		Log.i(TAG, "onPause()");
		super.onPause();
		
		// Stop on pause unless an alarm or low-battery broadcast arrived. isJustStopOnPause makes
		// onResume restart playback with RESUME_PLAY.
		if (isOnPauseStop) {
			isJustStopOnPause = true;

			// Speaker routing is switched off before the stop, using the currently selected
			// channel's ID.
			UIModelManage.getUIModelManage().setCMMBSpeakerOn(false, curChannelID);
			Log.e("ns", "onPause setCMMBSpeakerOn (false)");

			stopPlayTV();
			Log.i(TAG, "onPause():不为闹钟或低电量");
			// Marks the stop so that a Play_Success still in flight stops playback again.
			isOnPause = true;
		}

		// The TV volume is closed on each pause unless resumeMobileActivityLogic ran, and the icon
		// shows the returned level; onResume reopens it.
		if (!isResumeMobile) {
			try {
				int voxStatus = TVPlayLogic.closeVoxLogic();
				changeVoxView(voxStatus);
				
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
		}

		
		Log.i(TAG, "onPause():静音");
		LogUtil.e(TAG, ">>> exit play onPause() ");
	}

	/**
	 * Handles taps and drags on the PIP window. Returning true for every action consumes the
	 * events, so touches here never reach the activity's onTouchEvent or its channel swipes.
	 */
	private View.OnTouchListener	mPIPTouchListener	= new View.OnTouchListener() {

															@Override
															public boolean onTouch(View v, MotionEvent event) {
																switch (event.getAction()) {
																case MotionEvent.ACTION_DOWN:
																	startXPIP = event.getX();
																	Log.e("lky", "mPIPTouchListener startXPIP = " + startXPIP);
																	Log.e("lky", "mPIPTouchListener start pipTime = " + pipTime);
																	long nowTime = System.currentTimeMillis();
																	Log.e("lky", "mPIPTouchListener start nowTime = " + nowTime);
																	// a second tap within 2 seconds swaps main and PIP channels
																	if ((nowTime - pipTime) < 2000) {
																		// Clearing pipTime makes the next tap start a new
																		// pair instead of triggering another swap.
																		pipTime = 0;
																		Log.e("lky", " mPIPTouchListener:  onDoubleTap");
																		// A swap is refused with a toast while a start or a
																		// main switch is pending. pipTime is already
																		// cleared, so the user must double-tap again later.
																		if (isWaitPIPPlayTime || isWaitPlayTime
																				|| isPlayDelayTime) {
																			Log.e("lky", "mPIPTouchListener ACTION_DOWN return");
																			Log.e("lky", "mPIPTouchListener ACTION_DOWN isWaitPIPPlayTime: "
																					+ isWaitPIPPlayTime);
																			Log.e("lky", "mPIPTouchListener ACTION_DOWN isWaitPlayTime: "
																					+ isWaitPlayTime);
																			Log.e("lky", "mPIPTouchListener ACTION_DOWN isPlayDelayTime: "
																					+ isPlayDelayTime);

																			Toast.makeText(TVPlayActivity.this,
																					R.string.toast_wait_change,
																					Toast.LENGTH_SHORT).show();
																			break;
																		}

																		interChangePIP();
																	} else {
																		pipTime = nowTime;
																	}
																	break;

																case MotionEvent.ACTION_UP:
																	float endXPIP = event.getX();
																	Log.e("lky", "mPIPTouchListener endXPIP = " + endXPIP);
																	float moveDistance = (endXPIP - startXPIP);
																	Log.e("lky", "mPIPTouchListener moveDistance = "
																			+ moveDistance);

																	// A drag left of more than 60 px selects the
																	// previous PIP channel, and a drag right the next
																	// one. This is the reverse of onTouchEvent's
																	// direction for the main channel. Example: down at
																	// x=200 and up at x=120 gives -80, which plays the
																	// previous PIP channel.
																	if (moveDistance < -60) {
																		pipTime = 0;
																		playBackPIPLogic();
																	} else if (moveDistance > 60) {
																		pipTime = 0;
																		playNextPIPLogic();
																	}
																	break;

																default:
																	break;
																}
																return true;
															}
														};

	/**
	 * Lifecycle of the PIP surface, which the PIP button creates and destroys by showing and
	 * hiding the view.
	 */
	private SurfaceHolder.Callback	mPIPCallback		= new SurfaceHolder.Callback() {

															@Override
															public void surfaceChanged(SurfaceHolder holder, int format,
																	int width, int height) {
																Log.i(TAG, "surfaceChanged() PIP");

															}

															@Override
															public void surfaceCreated(SurfaceHolder holder) {
																Log.i(TAG, " surfaceCreated() PIP " + LogUtil.getTime());

																// The PIP starts on the channel after the main one,
																// wrapping at the end. Example: with five channels,
																// main index 4 gives PIP 0 and main index 2 gives 3;
																// with one channel, both indexes are 0.
																if (curItemNum >= allIDList.size() - 1) {
																	curPIPItemNum = 0;

																} else {
																	curPIPItemNum = curItemNum + 1;
																}

																Log.i(TAG, " surfaceCreated() PIP curPIPItemNum = "
																		+ curPIPItemNum);

																mPIPSurface = holder.getSurface();
																isPIPStop = false;

																// Nothing runs in the PIP yet, so startPlayPIPTV
																// goes straight to playLogic.
																oldPIPChannelID = "";
																curPIPChannelID = allIDList.get(curPIPItemNum);
																Log.i("lky", "TVPlayActivity surfaceCreated() PIP curPIPChannelID = "
																		+ curPIPChannelID);

																Log.i("lky", "TVPlayActivity surfaceCreated() PIP isWaitPlayTime = "
																		+ isWaitPlayTime);
																Log.i("lky", "TVPlayActivity surfaceCreated() PIP isTVPlaying = "
																		+ isTVPlaying);

																// While the main channel is still starting, the PIP
																// start is deferred. isPIPResumePlay lets the main
																// Play_Success or Play_Faild branch start it through
																// resumePIPPlayTV.
																if (isWaitPlayTime && !isTVPlaying) {
																	Log.i("lky",
																			"TVPlayActivity surfaceCreated() PIP Resume Play ");
																	isPIPResumePlay = true;
																} else {
																	Log.i("lky",
																			"TVPlayActivity surfaceCreated() PIP start Play ");
																	try {
																		startPlayPIPTV(mPIPSurface, curPIPChannelID);
																	} catch (Exception e) {
																		e.printStackTrace();
																		mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
																	}

																}

															}

															@Override
															public void surfaceDestroyed(SurfaceHolder holder) {
																Log.i(TAG, "surfaceDestroyed() PIP");
																try {
																	// Cancels the shared timeout and stops the running
																	// PIP channel. curPIPItemNum -1 tells main
																	// navigation that there is no PIP index to skip.
																	TVPlayLogic.closeTimer(playTimer);

																	TVPlayLogic.stopPlayLogic(oldPIPChannelID);
																	curPIPItemNum = -1;
																	isPIPStop = false;

																} catch (Exception e) {
																	e.printStackTrace();
																	mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
																}


															}
														};






	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.play_menu, menu);
		Log.e("lky", "TVPlayActivity onCreateOptionsMenu isCanCrop " + FusionField.isCanCrop);
		changMenuInfo(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Log.e("lky", "TVPlayActivity onCreateContextMenu isCanCrop " + FusionField.isCanCrop);
		changMenuInfo(menu);
	}

	/**
	 * Menu items are adjusted on each preparation path (creation, context menu, panel and options
	 * preparation), so their state follows playback and orientation.
	 */
	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		Log.e("lky", "TVPlayActivity onPreparePanel");
		changMenuInfo(menu);
		return super.onPreparePanel(featureId, view, menu);
	}
	
	/**
	 * Items that leave the screen stop playback first, then post TVPLAY_EXIT with a target after
	 * FusionCode.TVPLAY_EXIT_TIME, so the stop is issued before the next screen opens.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected()");
		int item_id = item.getItemId();
		Log.e(TAG, " menu itemId    : " + item_id);
		switch (item_id) {
		case R.id.menu_schedule:
			try {
				stopPlayTV();
				Message scheduleMsg = mHandler.obtainMessage(FusionMessageCode.TVPLAY_EXIT, GOTO_SCHEDULE_ACTIVITY);
				mHandler.sendMessageDelayed(scheduleMsg, FusionCode.TVPLAY_EXIT_TIME);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
			break;
		case R.id.menu_favorites:

			// favoritesLogic returns the new favorite state, which changMenuInfo then shows in
			// item 1's title.
			isFavorites = MobileTVLogic.favoritesLogic(this, tvFavorites, curChannelID, curChannelName);
			break;

		case R.id.menu_mycrop:
			try {
				stopPlayTV();
				Message mycropMsg = mHandler.obtainMessage(FusionMessageCode.TVPLAY_EXIT, GOTO_MY_CROP);
				mHandler.sendMessageDelayed(mycropMsg, FusionCode.TVPLAY_EXIT_TIME);
			} catch (RuntimeException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
			break;

		case R.id.menu_emergency:
			try {
				stopPlayTV();
				Message emergencyMsg = this.mHandler.obtainMessage(FusionMessageCode.TVPLAY_EXIT, GOTO_EMERGENCY_ACTIVITY);
				mHandler.sendMessageDelayed(emergencyMsg, FusionCode.TVPLAY_EXIT_TIME);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
			break;

		case R.id.menu_crop:
			try {
				TVPlayLogic.cropLogic(this, alertDialog, curChannelID);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
			break;

		// Only the landscape layout changes, since in portrait the main video is full width in
		// both modes.
		case R.id.menu_video_mode:
			isVideoModel = isVideoModel ? false : true;
			changedUI(getResources().getConfiguration().orientation);
			break;

		case R.id.menu_play_control:
			// FusionField.isPlay picks the action: either stop and show the stopped overlay
			// without the loading image, or restore the title and post RESUME_PLAY.
			if (FusionField.isPlay) {
				try {
					stopPlayTV();

					if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						playWaitChildRL.setBackgroundResource(R.drawable.play_wait_h);
					} else {
						playWaitChildRL.setBackgroundResource(R.drawable.play_wait_v);
					}
					waitWelcomeText.setText(R.string.play_stop);
					playWaitRL.setVisibility(View.VISIBLE);
					playWaitImg.setVisibility(View.GONE);
				} catch (RuntimeException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
				}
			} else {
				tvText.setText(curChannelName);
				mHandler.sendEmptyMessage(FusionMessageCode.RESUME_PLAY);
			}
			break;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		Log.e("lky", "TVPlayActivity onPrepareOptionsMenu isCanCrop " + FusionField.isCanCrop);
		changMenuInfo(menu);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Adjusts items by position in play_menu, so the menu must have at least seven items and
	 * reordering it breaks this. Item 1 carries the favorites title, item 3 play/stop, item 4 is
	 * enabled by FusionField.isCanCrop, and item 6 is the video-mode toggle.
	 */
	private void changMenuInfo(Menu menu) {
		if (FusionField.isCanCrop) {
			menu.getItem(4).setEnabled(true);
		} else {
			menu.getItem(4).setEnabled(false);
		}


		if (FusionField.isPlay) {
			menu.getItem(3).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
			menu.getItem(3).setTitle(R.string.menu_play_control_stop);
		} else {
			menu.getItem(3).setIcon(R.drawable.ic_menu_play_clip);
			menu.getItem(3).setTitle(R.string.menu_play_control_resume);
		}


		// In CMMB mode item 1 is hidden, though its title is still set below.
		if (FusionField.playMode == FusionCode.CMMB_MODE) {
			menu.getItem(1).setVisible(false);
			super.onPrepareOptionsMenu(menu);
		}

		if (isFavorites) {
			menu.getItem(1).setTitle(R.string.menu_favorites_clear);
		} else {
			menu.getItem(1).setTitle(R.string.menu_favorites);
		}

		// The video-mode item is visible only in landscape; its title and icon show the mode that
		// a tap would switch to.
		int orientation = this.getResources().getConfiguration().orientation;
		MenuItem fullMenuItem = menu.getItem(6);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fullMenuItem.setVisible(true);
			if (isVideoModel) {
				fullMenuItem.setTitle(R.string.menu_normal_mode);
				fullMenuItem.setIcon(R.drawable.ic_menu_smallscreen);
			} else {
				fullMenuItem.setTitle(R.string.menu_video_mode);
				fullMenuItem.setIcon(R.drawable.ic_menu_fullscreen);
			}
		} else {
			fullMenuItem.setVisible(false);
		}

	}

	/**
	 * Handles touches below y = 70 px; higher touches go straight to super. In landscape full
	 * screen, a tap only brings the controls back. Otherwise a horizontal drag longer than
	 * FusionCode.MOVE_PX selects the next channel when moving left and the previous one when
	 * moving right.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i("TAG", "onTouchEvent:" + event.getAction());
		if (event.getY() > 70) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				Log.e("lky", "onTouchEvent startX = " + startX);
				// A new touch cancels the pending hide of the controls.
				TVPlayLogic.closeTimer(showTime);
				break;

			case MotionEvent.ACTION_UP:

				float endX = event.getX();
				Log.e("lky", "onTouchEvent endX = " + endX);
				float moveDistance = endX - startX;
				Log.e("lky", "onTouchEvent moveDistance = " + moveDistance);

				// Restores the control bar, lifts the PIP above it, restarts the hide timer and
				// returns false without changing channel.
				if (fullScreen) {
					playButtonRL.setVisibility(View.VISIBLE);
					Log.e("lky", "getLayoutParams bottomHeight : " + bottomHeight);
					setViewMargin(mPIPSurfaceView, 0, 0, 0, bottomHeight);
					fullScreen = false;
					showTime = TVPlayLogic.fullScreenTask(showTime, mHandler);

					return false;
				} else {
					if (moveDistance < -FusionCode.MOVE_PX) {
						playNextLogic();

					} else if (moveDistance > FusionCode.MOVE_PX) {
						playBackLogic();

					} else if (Math.abs(moveDistance) < FusionCode.CLICK_PX) {

					}
				}
				// Restarts the hide timer in landscape after a swipe or tap.
				fullScreenTask();
				break;

			default:
				break;
			}

		}
		return super.onTouchEvent(event);
	}



	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// A long press of the camera key is consumed and answered with a toast.
		if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			Toast.makeText(this, R.string.toast_not_camera, Toast.LENGTH_SHORT).show();
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * Maximum music-stream volume, read in onCreate; it is 0 until then.
	 */
	private int	maxSound		= 0;

	/**
	 * Volume keys update the volume icon and the saved default volume, then fall through to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			try {
				stopPlayTV();
				// BACK never reaches super. The stop is issued first, and the activity leaves
				// through TVPLAY_EXIT after 500 ms.
				mHandler.sendEmptyMessageDelayed(FusionMessageCode.TVPLAY_EXIT, FusionCode.TVPLAY_EXIT_TIME);
			} catch (RuntimeException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}

			break;

		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			int currnetMobileTV = UIModelManage.getUIModelManage().getCurrntVox();
			// At the top or bottom of the range the method returns false without calling super; at
			// 0, volume down also sets the muted icon.
			if (currnetMobileTV == maxSound && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				Log.e("ns", "is max volume return");
				break;
			}
			if (currnetMobileTV == 0 && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				Log.e("ns", "is min volume return");
				changeVoxView(0);
				break;
			}
			Log.e("lky", "VOLUME Key Down volumeTime = " + volumeTime);
			long nowTime = System.currentTimeMillis();
			Log.e("lky", "VOLUME Key Down nowTime = " + nowTime);
			// Presses within 200 ms of the last refresh skip it. Example: key repeats 100 ms apart
			// refresh on the first, third and fifth presses.
			if (nowTime - volumeTime >= 200) {
				volumeTime = nowTime;

				Log.e("ns", "VOLUME Key Down changeVoxView");
				try {
					int volume = UIModelManage.getUIModelManage().getCurrntVox();
					// A press while muted unmutes by restoring FusionField.defaultVolume rather
					// than keeping the current value.
					if (FusionField.isClickMute) {
						FusionField.isClickMute = false;
						volume = FusionField.defaultVolume;
						UIModelManage.getUIModelManage().setCurrentVox(volume);
					}

					// The volume is read before super handles this key, so the icon shows the
					// level before the press; onKeyUp reads it again afterwards.
					FusionField.defaultVolume = volume;
					Log.e("lky", "onKeyDown FusionField.defaultVolume = " + FusionField.defaultVolume);
					changeVoxView(volume);
				} catch (RuntimeException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);

				}

			}
		// Volume keys arrive here by fall-through from the case above, since that case has no
		// break.
		default:
			return super.onKeyDown(keyCode, event);

		}
		// Reached only after a break: BACK, or a volume key stopped at a range limit.
		return false;
	}

	/**
	 * Refreshes the icon and FusionField.defaultVolume from the volume after the key changed it,
	 * then falls into default and super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {


		switch (keyCode) {

		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:



			int currnetMobileTV = UIModelManage.getUIModelManage().getCurrntVox();
			// At a range limit the icon is left as it is and false is returned without calling
			// super.
			if (currnetMobileTV == maxSound && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				Log.e("ns", "is max volume return");
				break;
			}
			if (currnetMobileTV == 0 && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				Log.e("ns", "is min volume return");
				break;
			}

			try {
				int volume = UIModelManage.getUIModelManage().getCurrntVox();
				FusionField.defaultVolume = volume;
				Log.e("lky", "onKeyUp FusionField.defaultVolume = " + FusionField.defaultVolume);
				changeVoxView(volume);
			} catch (RuntimeException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);

			}

		default:
			return super.onKeyUp(keyCode, event);

		}
		return false;
	}


	/**
	 * Grows the PIP view to at least two fifths of the display width in portrait, or of its height
	 * in landscape, at 4:3. Example: a portrait width of 480 gives 192 by 144. A view that is
	 * already larger is left alone. The layout params are edited in place, and the caller makes
	 * the view visible right after.
	 */
	private void changePipView() {
		android.view.ViewGroup.LayoutParams pipLp = mPIPSurfaceView.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = getWindowManager();
		manager.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (pipLp.width < (height * 2 / 5)) {
				pipLp.width = (height * 2 / 5);
				pipLp.height = pipLp.width * 3 / 4;
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (pipLp.width < (width * 2 / 5)) {
				pipLp.width = (width * 2 / 5);
				pipLp.height = pipLp.width * 3 / 4;
			}
		}
	}

	/**
	 * Queues one delayed switch and counts it. The Integer in msg.obj is the count before this
	 * call, and the handler does not read it.
	 */
	private void sendTVPlayDelayedMsg() {

		isPlayDelayTime = true;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(FusionMessageCode.TVPLAY_TOUCH_DELAY, Integer.valueOf(delayCount++)),
				FusionCode.PLAY_DELAYED_TIME);
	}


	/**
	 * Time of the first tap of a possible PIP double-tap; 0 means no tap is pending.
	 */
	private long	pipTime	= 0;

	/**
	 * Moves the main selection one back, wrapping to the last channel and skipping the PIP's
	 * index, then redraws it; playback waits for the delayed message. Example: with five channels,
	 * main 0 and PIP 4, 0 wraps to 4, which is the PIP, so 3 is chosen.
	 */
	private void playBackLogic() {
		Log.w("lky", "============  back play");
		Log.w("lky", "============  back play curItemNum = " + curItemNum);
		Log.w("lky", "============  back play curPIPItemNum = " + curPIPItemNum);
		Log.e("lky", "============  back play isWaitPIPPlayTime = " + isWaitPIPPlayTime);
		Log.e("lky", "============  back play isWaitPlayTime = " + isWaitPlayTime);

		// Only a pending PIP start blocks the move; a main start still in progress does not.
		if (!isChangeLogicCanExecute()) {
			Log.e("lky", "playBackLogic isChangeLogicCanExecute return false");
		} else {

			if (curItemNum > 0) {
				curItemNum--;
			} else {
				curItemNum = allIDList.size() - 1;
			}

			if (curItemNum == curPIPItemNum) {
				curItemNum--;
				if (curItemNum < 0)
					curItemNum = allIDList.size() - 1;
			}

			try {
				changeUIView();
				sendTVPlayDelayedMsg();
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
		}

	}

	/**
	 * Moves the main selection one forward, wrapping to 0 and skipping the PIP's index. Example:
	 * with five channels, main 2 and PIP 3 gives 4; main 4 and PIP 0 gives 0, then 1.
	 */
	private void playNextLogic() {
		Log.e("lky", "============  next play");
		Log.e("lky", "============  next play curItemNum = " + curItemNum);
		Log.e("lky", "============  next play curPIPItemNum = " + curPIPItemNum);
		Log.e("lky", "============  next play isWaitPIPPlayTime = " + isWaitPIPPlayTime);
		Log.e("lky", "============  next play isWaitPlayTime = " + isWaitPlayTime);

		if (!isChangeLogicCanExecute()) {
			Log.e("lky", "playNextLogic isChangeLogicCanExecute return false");
		} else {

			if (curItemNum < allIDList.size() - 1) {
				curItemNum++;
			} else {
				curItemNum = 0;
			}

			if (curItemNum == curPIPItemNum) {
				curItemNum++;
				if (curItemNum > allIDList.size() - 1)
					curItemNum = 0;
			}

			try {
				changeUIView();
				sendTVPlayDelayedMsg();
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
		}

	}

	/**
	 * Moves the PIP to the next channel, wrapping and skipping the main index, and starts it at
	 * once, without the delay that the main window uses. It is refused with a toast while either
	 * window is starting or a main switch is queued.
	 */
	private void playNextPIPLogic() {

		if (!isWaitPIPPlayTime && !isWaitPlayTime && !isPlayDelayTime) {
			if (curPIPItemNum >= allIDList.size() - 1) {
				curPIPItemNum = 0;

			} else {
				curPIPItemNum++;
			}

			if (curPIPItemNum == curItemNum) {
				curPIPItemNum++;
				if (curPIPItemNum > allIDList.size() - 1)
					curPIPItemNum = 0;
			}

			curPIPChannelID = allIDList.get(curPIPItemNum);

			try {

				startPlayPIPTV(mPIPSurface, curPIPChannelID);
				Log.e("lky", "playNextPIPLogic start play curPIPChannelID = " + curPIPChannelID);

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
		} else {
			Log.e("lky", "mPIPTouchListener ACTION_UP return");
			Toast.makeText(TVPlayActivity.this, R.string.toast_wait_change, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Moves the PIP one back in the same way; an index of -1 or 0 wraps to the last channel.
	 * Example: with five channels, PIP 0 and main 4, it wraps to 4, which equals main, so 3 is
	 * chosen.
	 */
	private void playBackPIPLogic() {

		if (!isWaitPIPPlayTime && !isWaitPlayTime && !isPlayDelayTime) {
			if (curPIPItemNum <= 0) {
				curPIPItemNum = allIDList.size() - 1;
			} else {
				curPIPItemNum--;
			}

			if (curPIPItemNum == curItemNum) {
				curPIPItemNum--;
				if (curPIPItemNum < 0)
					curPIPItemNum = allIDList.size() - 1;
			}

			curPIPChannelID = allIDList.get(curPIPItemNum);
			try {

				startPlayPIPTV(mPIPSurface, curPIPChannelID);
				Log.e("lky", "playBackPIPLogic start play curPIPChannelID = " + curPIPChannelID);

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
		} else {
			Log.e("lky", "TVPlayActivityplayBackPIPLogic return");
			Toast.makeText(TVPlayActivity.this, R.string.toast_wait_change, Toast.LENGTH_SHORT).show();
		}

	}


	/**
	 * Changes the icon only: 0 shows muted and any other value shows sound on; the volume itself
	 * is unchanged.
	 */
	private void changeVoxView(int volume) {

		if (volume == 0) {
			vox.setCompoundDrawablesWithIntrinsicBounds(voxOff, null, null, null);
		} else {
			vox.setCompoundDrawablesWithIntrinsicBounds(voxOn, null, null, null);
		}
	}

	/**
	 * Looks up the views and wires listeners and surfaces. curItemNum comes from the channel list;
	 * a channel absent from it gives -1, and changeUIView then leaves the labels untouched.
	 */
	private void initUIView() {
		allIDList = MobileTVLogic.getAllChannelID();
		curItemNum = allIDList.indexOf(curChannelID);

		tvText = (TextView) findViewById(R.id.play_tv_titletext);
		tvTable = (Gallery) findViewById(R.id.play_tv_gallery);
		tvFavorites = (ImageView) findViewById(R.id.play_favorites);

		tvAdapter = new TVStationAdapter(this, allIDList);
		tvTable.setSpacing(20);
		tvTable.setAdapter(tvAdapter);
		tvTable.setOnItemClickListener(galleryListener);
		tvTable.setOnItemSelectedListener(selectListener);

		playWaitRL = (RelativeLayout) findViewById(R.id.wait_layout);
		playWaitChildRL = (RelativeLayout) findViewById(R.id.wait_child_layout);
		waitTitleText = (TextView) findViewById(R.id.wait_station_title);
		waitNumText = (TextView) findViewById(R.id.wait_station_num);
		waitWelcomeText = (TextView) findViewById(R.id.play_wait_wel);
		playWaitImg = (ImageView) findViewById(R.id.play_wait_load);
		ebRemind = (ImageView) findViewById(R.id.play_eb_remind);

		// The loading animation loops until stopWait stops it.
		playWaitImg.setBackgroundResource(R.anim.loading);

		ad = (AnimationDrawable) playWaitImg.getBackground();
		ad.setOneShot(false);

		// changeUIView touches only the wait, title, favorites and gallery views, all found above,
		// so it can run before the buttons are looked up.
		try {
			changeUIView();
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
		}

		back = (Button) findViewById(R.id.play_back);
		vox = (Button) findViewById(R.id.play_vox);
		next = (Button) findViewById(R.id.play_next);
		pip = (ImageView) findViewById(R.id.play_pip);
		mode = (Button) findViewById(R.id.voice_mode);

		// The PIP button is offered only when both FusionField.isPIPModel and
		// FusionField.isDeliveryOn hold.
		if (FusionField.isPIPModel && FusionField.isDeliveryOn) {
			Log.e("lky", "TVPlayActivity pip is VISIBLE");
			pip.setVisibility(View.VISIBLE);
		} else {
			pip.setVisibility(View.GONE);
			Log.e("lky", "TVPlayActivity pip is GONE");
		}

		back.setOnClickListener(playListener);
		vox.setOnClickListener(playListener);
		next.setOnClickListener(playListener);
		mode.setOnClickListener(playListener);
		pip.setOnClickListener(playListener);

		// The favorites star is hidden in CMMB mode, as the favorites menu item is.
		if (FusionField.playMode == FusionCode.CMMB_MODE) {
			tvFavorites.setVisibility(View.GONE);
		} else {
			tvFavorites.setOnClickListener(playListener);
		}

		Resources res = this.getResources();
		voxOn = res.getDrawable(R.drawable.vox_on_icon);
		voxOff = res.getDrawable(R.drawable.vox_off_icon);
		headPhone = res.getDrawable(R.drawable.audio_icon);
		speaker = res.getDrawable(R.drawable.speaker_icon);
		headPhone_off = res.getDrawable(R.drawable.audio_off_icon);
		speaker_off = res.getDrawable(R.drawable.speaker_off_icon);


		playButtonRL = (RelativeLayout) findViewById(R.id.play_subcoat);
		// Creating the main surface starts playback through mCallback; the PIP and spare surfaces
		// have their own callbacks.
		mySurfaceView = (SurfaceView) findViewById(R.id.tvplay);

		mySurfaceHolder = mySurfaceView.getHolder();
		mySurfaceHolder.addCallback(mCallback);


		mySurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mPIPSurfaceView = (SurfaceView) findViewById(R.id.PIPSurfaceView);
		mPIPSurfaceHolder = mPIPSurfaceView.getHolder();
		mPIPSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mPIPSurfaceHolder.addCallback(mPIPCallback);
		// The PIP view takes its own touches through mPIPTouchListener.
		mPIPSurfaceView.setLongClickable(true);
		mPIPSurfaceView.setOnTouchListener(mPIPTouchListener);
		mSurfaceViewTest = (SurfaceView) findViewById(R.id.tvplaytest);
		mSurfaceHolderTest = mSurfaceViewTest.getHolder();
		mSurfaceHolderTest.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolderTest.addCallback(mCallbackTest);
	}

	private Button			next;

	/**
	 * Shared click handler for the control bar; each case except a refused PIP open ends by
	 * restarting the landscape hide timer.
	 */
	private View.OnClickListener	playListener	= new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															switch (v.getId()) {
															case R.id.play_back:
																playBackLogic();

																break;

															case R.id.play_vox:
																try {
																	// changeVoxLogic returns a volume. A result of 0 is
																	// recorded as a user mute, which onResume and the
																	// volume keys respect; any other value clears it.
																	int volume = TVPlayLogic.changeVoxLogic();
																	if (volume == 0) {
																		FusionField.isClickMute = true;
																	} else {
																		FusionField.isClickMute = false;
																	}
																	changeVoxView(volume);
																} catch (Exception e) {
																	e.printStackTrace();
																	mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
																}
																break;

															case R.id.voice_mode:

																// Flips speaker routing for the current channel.
																// changeVoiceMode then redraws the icon, which shows
																// the speaker only while the main channel plays with
																// a headset in.
																if (isSpeakerMode) {
																	isSpeakerMode = false;
																	Log.e("lky", "isSpeakerMode = false,setCMMBSpeakerOn(false)");
																	UIModelManage.getUIModelManage().setCMMBSpeakerOn(
																			false, curChannelID);
																} else {
																	isSpeakerMode = true;
																	Log.e("lky", "isSpeakerMode = true,setCMMBSpeakerOn(true)");
																	UIModelManage.getUIModelManage().setCMMBSpeakerOn(
																			true, curChannelID);
																}
																Log.e("lky", "before changeVoiceMode() ");
																changeVoiceMode();
																break;

															case R.id.play_next:
																playNextLogic();
																break;

															case R.id.play_pip:
																Log.e("lky", "playListener play_pip isTVPlaying = " + isTVPlaying);
																// Showing the PIP view creates its surface, and
																// mPIPCallback.surfaceCreated starts a channel;
																// hiding it destroys the surface, and
																// surfaceDestroyed stops that channel.
																if (mPIPSurfaceView.getVisibility() == View.GONE) {
																	// Until the main channel has played once, opening is
																	// refused; the early return also skips the
																	// hide-timer restart.
																	if (!isPIPCanOpen) {
																		Toast.makeText(TVPlayActivity.this,
																				R.string.toast_can_not_open_pip,
																				Toast.LENGTH_LONG).show();
																		return;
																	}

																	// The hint toast appears only on the first opening,
																	// counted in FusionField.iPIPCount.
																	if (FusionField.iPIPCount == 0) {
																		Toast.makeText(TVPlayActivity.this,
																				R.string.toast_pip_play, Toast.LENGTH_LONG).show();
																	}

																	FusionField.iPIPCount++;
																	
																	pip.setBackgroundResource(R.drawable.pip_on_icon);
																	Log.e("lky", "play_pip mPIPSurfaceView VISIBLE open pip");
																	changePipView();
																	mPIPSurfaceView.setVisibility(View.VISIBLE);

																} else {
																	pip.setBackgroundResource(R.drawable.pip_off_icon);
																	Log.e("lky", "play_pip mPIPSurfaceView GONE close pip");
																	mPIPSurfaceView.setVisibility(View.GONE);
																}

																break;

															case R.id.play_favorites:
																isFavorites = MobileTVLogic.favoritesLogic(
																		TVPlayActivity.this, tvFavorites, curChannelID,
																		curChannelName);
																break;

															default:
																break;
															}
															fullScreenTask();
														}
													};

	/**
	 * Button handler handed to playLogic together with alertDialog. The positive button stops
	 * playback and leaves for the order screen after the exit delay; the others only close the
	 * dialog.
	 */
	private DialogInterface.OnClickListener	dialogListenner	= new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	switch (which) {
																	case DialogInterface.BUTTON_POSITIVE:
																		try {
																			stopPlayTV();
																			dialog.dismiss();
																			Message orderMsg = mHandler.obtainMessage(
																					FusionMessageCode.TVPLAY_EXIT, GOTO_ORDER_ACTIVITY);
																			mHandler.sendMessageDelayed(orderMsg, FusionCode.TVPLAY_EXIT_TIME);
																		} catch (RuntimeException e) {
																			e.printStackTrace();
																			mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
																		}


																		break;

																	case DialogInterface.BUTTON_NEGATIVE:
																		dialog.dismiss();
																		break;

																	case DialogInterface.BUTTON_NEUTRAL:
																		dialog.dismiss();
																		break;

																	default:
																		break;
																	}

																}
															};

	/**
	 * A tap on the current channel only shows its number again. A tap on another channel selects
	 * it and queues a delayed switch, as a swipe does.
	 */
	private AdapterView.OnItemClickListener	galleryListener	= new AdapterView.OnItemClickListener() {
																@Override
																public void onItemClick(AdapterView<?> parent, View view,
																		int position, long id) {

																	fullScreenTask();
																	if (curItemNum == position) {
																		waitNumText.setVisibility(View.VISIBLE);
																		// In portrait, TVPLAY_FULLSCREEN_DELAY only hides
																		// the number, so this timer just limits how long the
																		// number stays shown.
																		if (!isLandscape) {
																			showTime = TVPlayLogic.fullScreenTask(showTime,
																					mHandler);
																		}
																	} else {
																		curItemNum = position;
																		try {
																			changeUIView();
																			sendTVPlayDelayedMsg();
																		} catch (Exception e) {
																			e.printStackTrace();
																			mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
																		}
																	}
																}
															};

	/**
	 * Any selection change, including the setSelection in changeUIView, restarts the landscape
	 * hide timer.
	 */
	private AdapterView.OnItemSelectedListener	selectListener	= new AdapterView.OnItemSelectedListener() {
																	@Override
																	public void onItemSelected(AdapterView<?> parent, View view,
																			int position, long id) {
																		Log.e("lky", "selectListener onItemSelected position = "
																				+ position);
																		fullScreenTask();
																	}

																	@Override
																	public void onNothingSelected(AdapterView<?> parent) {
																	}
																};

	/**
	 * Redraws the title, number, favorite star and gallery for curItemNum only. curChannelID is
	 * left alone until the delayed switch or interChangePIP sets it, and indexes outside the list
	 * are ignored.
	 */
	private void changeUIView() throws Exception {
		if (curItemNum >= 0 && curItemNum < allIDList.size()) {
			String channelId = allIDList.get(curItemNum);
			curChannelName = MobileTVLogic.getChannelName(channelId);
			curChannelIcon = MobileTVLogic.getChannelIcon(channelId);
			curChannelText = MobileTVLogic.getChannelText(channelId);
			waitTitleText.setText(curChannelName);

			String position;
			// Numbers are shown one-based with at least two digits: index 0 gives 01, index 8
			// gives 09 and index 9 gives 10.
			if ((curItemNum + 1) > 9) {
				position = String.valueOf(curItemNum + 1);
			} else {
				position = "0" + (curItemNum + 1);
			}

			waitNumText.setVisibility(View.VISIBLE);
			waitNumText.setText(position);

			tvText.setText(curChannelName);
			isFavorites = UIModelManage.getUIModelManage().isFavorite(channelId);
			if (isFavorites) {
				tvFavorites.setImageResource(R.drawable.favorites_yes);
			} else {
				tvFavorites.setImageResource(R.drawable.favorites_no);
			}
			Log.e(TAG, "changeUIView curItemNum = " + curItemNum);
			tvTable.setSelection(curItemNum);
			tvAdapter.notifyDataSetChanged();
		} else {
			Log.e("lky", "TVPlayActivitychangeUIView return curItemNum = " + curItemNum);
		}
	}

	/**
	 * Falls back to channel ID 1 when the launching intent has no channel extra.
	 */
	private void obtainIntentValue() {
		Intent intent = this.getIntent();
		if (intent.hasExtra(FusionCode.CHANNEL_ID)) {
			curChannelID = intent.getStringExtra(FusionCode.CHANNEL_ID);
		} else {
			curChannelID = "1";
			Log.e(TAG, " channel id is not intent getExtra()!!!");
		}

	}

	
	/**
	 * Requests a PIP start once the main channel's start completes. resumePlayTV sets it, and so
	 * does a PIP surface created while the main channel waits; resumePIPPlayTV consumes it and
	 * stopPlayTV clears it.
	 */
	private boolean	isPIPResumePlay	= false;

	/**
	 * Gate for main channel switches: it returns false, with a toast, only while the PIP is
	 * starting.
	 */
	private boolean	isChangeLogicCanExecute() {
		boolean isExecute = false;

		Log.e("lky", "TVPlayActivity isChangeLogicCanExecute isWaitPIPPlayTime = " + isWaitPIPPlayTime);
		Log.e("lky", "TVPlayActivity isChangeLogicCanExecute isWaitPlayTime = " + isWaitPlayTime);

		if (isWaitPIPPlayTime) {
			Log.e("lky", "TVPlayActivity isChangeLogicCanExecute return false");
			Toast.makeText(TVPlayActivity.this, R.string.toast_wait_change, Toast.LENGTH_SHORT).show();
		} else {
			Log.e("lky", "TVPlayActivity isChangeLogicCanExecute return true");
			isExecute = true;
		}

		return isExecute;

	}

	/**
	 * Each message is handled by the superclass first, then by the cases below.
	 */
	@Override
	protected void myHandleMessage(Message msg) {
		super.myHandleMessage(msg);

		switch (msg.what) {

		case FusionMessageCode.VOLUME_CHANGED: // volume changed
			Log.e("ns", "msg VOLUME_CHANGED");
			break;
		case FusionMessageCode.TVPLAY_EXIT: // leave playback, optionally opening another screen
			Log.e("lky", "TVPlayActivity TVPLAY_EXIT ");
			// String.valueOf turns an absent obj into the text null, which matches no target, so
			// such a message just finishes the activity. The emergency and crop targets open their
			// screens and keep this one.
			String s = String.valueOf(msg.obj);
			Log.e("lky", "TVPlayActivity TVPLAY_EXIT  s " + s);
			if (GOTO_SCHEDULE_ACTIVITY.equals(s)) {
				IntentUtil.intentScheduleActivity(this, curChannelID);
				finish();
			} else if (GOTO_ORDER_ACTIVITY.equals(s)) {

				IntentUtil.intentOrderActivity(this);
				finish();
			} else if (GOTO_EMERGENCY_ACTIVITY.equals(s)) {
				IntentUtil.intentEmergencyActivity(this);
			} else if (GOTO_MY_CROP.equals(s)) {
				IntentUtil.intentMyCrop(this);
			} else {
				finish();
			}

			break;

		// Re-reads the headset state. When plugged in, oneDialog is closed, isSpeakerMode is
		// cleared and the icon is redrawn, so the headset route is used unless a saved speaker
		// preference is pending. When unplugged, only isSpeakerMode is set.
		case FusionMessageCode.HEADPHONE_IN: // wired headset state changed
			isHeadPhoneMode = MobileTVLogic.isWiredHeadsetOn(this);
			if (isHeadPhoneMode) {
				oneDialog.dismiss();
				isSpeakerMode = false;
				changeVoiceMode();
			} else {
				isSpeakerMode = true;
			}
			break;
		// Switches to the speaker state and redraws; with no headset, changeVoiceMode only shows
		// speaker_off.
		case FusionMessageCode.HEADPHONE_OUT: // audio becoming noisy
			Log.e("lky", "AudioManager.ACTION_AUDIO_BECOMING_NOISY ");
			isSpeakerMode = true;
			isHeadPhoneMode = false;
			changeVoiceMode();
			break;

		case FusionMessageCode.RESUME_PLAY: // resume play
			Log.e("lky", "RESUME_PLAY");
			// Re-reads the call state, since startPlayTV refuses to play during a call.
			if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
				isCall = true;
			} else {
				isCall = false;
			}
			// Skipped after onStop, when isCurActivity is false.
			if (isCurActivity)
				try {
					resumePlayTV();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
				}
			break;

		case FusionMessageCode.APP_EXCEPTION: // error: remove the signal icon
			SignalUtil.removeSignalIcon(this);
			break;

		// On timeout only the toast and overlay text change; nothing is stopped here.
		case FusionMessageCode.TVPLAY_TIMEOUT: // play timeout
			Toast.makeText(TVPlayActivity.this, R.string.toast_play_timeout, Toast.LENGTH_LONG).show();
			waitWelcomeText.setText(R.string.play_failed);

			break;
		case FusionMessageCode.LIB_NOTIFY_CALLBACK: // callback from the TV model
			returnCallbackLogic(msg.arg1, msg.arg2);
			break;

		// Passes this activity as the ResumeMobile callback, whose resumeMobileActivityLogic is
		// defined below.
		case FusionMessageCode.RESUME_MBBMS:
			FirstUINotifyCallBack.resumeMobileLogic(this, this);
			break;

		case FusionMessageCode.DELAY_INVALIDATE: // redraw the control bar after a layout change
			playButtonRL.postInvalidate();
			break;

		case FusionMessageCode.TVPLAY_TOUCH_DELAY: // delayed channel switch
			// Only the message that brings the count to 0 acts; earlier ones only decrement it.
			delayCount--;
			LogUtil.i(TAG, "delayCount = " + delayCount);
			Log.e("lky", "delayCount = " + delayCount);
			if (delayCount == 0) {
				Log.i(TAG, "delay finished ----playLogic" + curChannelID);
				Log.e("lky", "delay finished ----playLogic oldChannelID = " + oldChannelID);
				Log.e("lky", "delay finished ----playLogic isWaitPIPPlayTime = " + isWaitPIPPlayTime);
				Log.e("lky", "delay finished ----playLogic isWaitPlayTime = " + isWaitPlayTime);
				Log.e("lky", "delay finished ----playLogic isTVPlaying = " + isTVPlaying);
				
				isPlayDelayTime = false;

				// If the PIP is starting, the switch is dropped, while the gallery keeps showing
				// the new selection.
				if (!isChangeLogicCanExecute()) {
					Log.e("lky", "delay finished ----playLogic isChangeLogicCanExecute false");
					break;
				}

				// The selection came back to the channel already playing in the main window, so
				// nothing restarts and only the number is shown again.
				if (oldChannelID != null && oldChannelID.equals(allIDList.get(curItemNum)) && isTVPlaying) {

					Log.e("lky", "delay finished ----playLogic is equal channel return");
					waitNumText.setVisibility(View.VISIBLE);
					if (!isLandscape)
						showTime = TVPlayLogic.fullScreenTask(showTime, mHandler);
					break;
				}

				// The main selection landed on the PIP's index, which a gallery tap can cause
				// because only the swipe and button paths skip it. The old main channel is
				// restored first so interChangePIP swaps the two windows instead of starting one
				// channel twice. With no old channel (the main one failed or stopped), the main
				// selection before the tap stays.
				if (curItemNum == curPIPItemNum) {
					Log.e("lky", "TVPLAY_TOUCH_DELAY curItemNum equals curPIPItemNum interChangePIP");
					if (oldChannelID != null && oldChannelID.length() > 0)
						curChannelID = oldChannelID;
					curItemNum = allIDList.indexOf(curChannelID);
					interChangePIP();
					break;
				}

				// Only at this point does the selection become curChannelID and start playing.
				curChannelID = allIDList.get(curItemNum);
				Log.e("lky", "delay finished ----playLogic curChannelID = " + curChannelID);



				try {
					startPlayTV(mSurface, curChannelID);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
				}

			}
			break;
		// Timer message that hides the controls. In landscape the bar goes and the PIP drops to
		// the bottom edge; the channel number is hidden in both orientations.
		case FusionMessageCode.TVPLAY_FULLSCREEN_DELAY: // hide controls in landscape
			if (isLandscape) {
				playButtonRL.setVisibility(View.GONE);
				fullScreen = true;
				setViewMargin(mPIPSurfaceView, 0, 0, 0, 0);
			}
			waitNumText.setVisibility(View.GONE);
			break;

		default:
			LogUtil.e(TAG, " handleMessage() default -> msg.what : " + msg.what);
			break;
		}

	}


	/**
	 * Rebuilds the layout for the new orientation, and the menu, whose video-mode item depends on
	 * it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e(TAG, ">>>>>> onConfigurationChanged() " + newConfig.orientation);
		super.onConfigurationChanged(newConfig);
		changedUI(newConfig.orientation);
		invalidateOptionsMenu();
	}

	private void setActionBarVisibility(boolean bVisible) {
		ActionBar actionBar = getActionBar();
		if (null != actionBar) {
			if (bVisible) {
				Log.e("lky", "show actionBar");
				actionBar.show();
			} else {
				Log.e("lky", "hide actionBar");
				actionBar.hide();
			}
		}
	}

	/**
	 * Sizes the main video and waiting overlay for an orientation. In landscape: full screen, no
	 * action bar, video as tall as the view and 4:3 wide based on the shorter display side
	 * (800×480 gives width 640), or full width in video mode. In portrait: action bar, full width
	 * and 3:4 height (480 wide gives height 360).
	 */
	public void changedUI(int orientation) {
		ViewGroup.LayoutParams lp = mySurfaceView.getLayoutParams();
		ViewGroup.LayoutParams waitLp = playWaitChildRL.getLayoutParams();
		TextView waitStationTitle = (TextView) playWaitChildRL.findViewById(R.id.wait_station_title);
		TextView playWaitWel = (TextView) playWaitChildRL.findViewById(R.id.play_wait_wel);
		ImageView playWaitLoad = (ImageView) playWaitChildRL.findViewById(R.id.play_wait_load);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = getWindowManager();
		manager.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		Log.e(TAG, ">>>>>> changedUI() orientation : " + orientation);

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

			setActionBarVisibility(false);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (FusionField.isLargescreen == false) {
				setViewMargin(playWaitChildRL, 0, 0, 0, 0);
				setViewMargin(waitStationTitle, 0, 10, 0, 0);
				setViewMargin(playWaitWel, 0, 0, 0, 125);
				setViewMargin(playWaitLoad, 0, 0, 0, 100);
			}

			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			if (height > width)
				height = width;
			Log.e(TAG, ">>>>>> changedUI() height : " + height);
			lp.width = height * 4 / 3;
			waitLp.height = height;
			Log.e(TAG, ">>>>>> changedUI() lp.width : " + lp.width);

			Log.e(TAG, ">>>>>> changedUI() waitLp.height : " + waitLp.height);

			if (isVideoModel) {
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			tvText.setVisibility(View.GONE);
			// In landscape the controls start hidden and fullScreen is true, so the first tap
			// brings them back.
			playButtonRL.setVisibility(View.GONE);

			// DELAY_INVALIDATE redraws the control bar 500 ms later, after the new layout is applied.
			mHandler.sendEmptyMessageDelayed(FusionMessageCode.DELAY_INVALIDATE, 500);

			waitLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			if (curChannelIcon == null) {
				playWaitChildRL.setBackgroundResource(R.drawable.play_wait_h);
			} else {
				playWaitChildRL.setBackgroundDrawable(curChannelIcon);
			}

			waitNumText.getLayoutParams().width = FusionCode.WAIT_NUM_LANDSCAPE;
			isLandscape = true;
			fullScreen = true;
			screenHeight = dm.widthPixels;
			screenWidth = dm.heightPixels - 50;
			setViewMargin(mPIPSurfaceView, 0, 0, 0, 0);


		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setActionBarVisibility(true);
			// setFlags changes only the bits inside the mask, so with mask FLAG_FULLSCREEN this
			// call clears full screen and does not set FLAG_FORCE_NOT_FULLSCREEN.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

			if (width > height)
				width = height;
			Log.e(TAG, ">>>>>> changedUI() width : " + width);
			lp.height = width * 3 / 4;
			waitLp.width = ViewGroup.LayoutParams.MATCH_PARENT;

			Log.e(TAG, ">>>>>> changedUI() waitLp.height : " + waitLp.height);

			Log.e(TAG, ">>>>>> changedUI() lp.height : " + lp.height);
			// Overlay height is 9/10 of the width on large screens and 7/5 otherwise, with fixed
			// margins; for example, 480 wide gives 432 or 672.
			if (FusionField.isLargescreen == true) {
				waitLp.height = width * 9 / 10;
			} else {
				waitLp.height = width * 7 / 5;
				setViewMargin(playWaitChildRL, 0, 70, 0, 0);
				setViewMargin(waitStationTitle, 0, 70, 0, 0);
				setViewMargin(playWaitWel, 0, 0, 0, 175);
				setViewMargin(playWaitLoad, 0, 0, 0, 150);
			}
			tvText.setVisibility(View.VISIBLE);
			playButtonRL.setVisibility(View.VISIBLE);

			mHandler.sendEmptyMessageDelayed(FusionMessageCode.DELAY_INVALIDATE, 500);

			if (curChannelIcon == null) {
				playWaitChildRL.setBackgroundResource(R.drawable.play_wait_v);
			} else {
				playWaitChildRL.setBackgroundDrawable(curChannelIcon);
			}

			waitNumText.getLayoutParams().width = FusionCode.WAIT_NUM_PORTRAIT;
			isLandscape = false;
			fullScreen = false;



			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels - 50;

			Log.e("lky", "getLayoutParams pipHeight : " + bottomHeight);
			// In portrait the PIP keeps bottomHeight as its margin so it stays above the control
			// bar.
			setViewMargin(mPIPSurfaceView, 0, 0, 0, bottomHeight);

		}


		Log.e(TAG, " onConfigurationChanged() -> mSurface : " + mSurface);

		mySurfaceView.setLayoutParams(lp);

		// The PIP surface is translucent and placed above the window, so it draws over the main
		// video surface.
		mPIPSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		mPIPSurfaceView.setZOrderOnTop(true);
	}


	/**
	 * Main video surface: its creation starts curChannelID, and its destruction stops the running
	 * channel.
	 */
	private SurfaceHolder.Callback	mCallback	= new SurfaceHolder.Callback() {

													@Override
													public void surfaceChanged(SurfaceHolder holder, int format,
															int width, int height) {
														Log.i(TAG, "surfaceChanged()");


														// Redraws the control bar after the surface changes.
														mHandler.sendEmptyMessageDelayed(FusionMessageCode.DELAY_INVALIDATE, 500);
													}

													@Override
													public void surfaceCreated(SurfaceHolder holder) {
														Log.i(TAG, " surfaceCreated() " + LogUtil.getTime());
														mSurface = holder.getSurface();

														try {
															startPlayTV(mSurface, curChannelID);
														} catch (Exception e) {
															e.printStackTrace();
															mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
														}

													}

													@Override
													public void surfaceDestroyed(SurfaceHolder holder) {
														Log.i(TAG, "surfaceDestroyed()");
														try {
															TVPlayLogic.closeTimer(playTimer);
															TVPlayLogic.stopPlayLogic(oldChannelID);

														} catch (Exception e) {
															e.printStackTrace();
															mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
														}

													}
												};

	/**
	 * Spare surface; only its Surface is kept, for interChangePIP.
	 */
	private SurfaceHolder.Callback	mCallbackTest	= new SurfaceHolder.Callback() {

														@Override
														public void surfaceChanged(SurfaceHolder holder, int format,
																int width, int height) {

															Log.i(TAG, "surfaceChanged() TEST");

														}

														@Override
														public void surfaceCreated(SurfaceHolder holder) {
															Log.i(TAG, " surfaceCreated() mCallbackTest "
																	+ LogUtil.getTime());
															mSurfaceTest = holder.getSurface();

														}

														@Override
														public void surfaceDestroyed(SurfaceHolder holder) {
															Log.i(TAG, "surfaceDestroyed() TEST");
														}
													};

	/**
	 * Routes a model callback by model type (arg1) to the handler for its status (arg2). Signal
	 * updates are ignored, and unknown types go to logNoDispose.
	 */
	private void returnCallbackLogic(int returnType, int status) {

		switch (returnType) {

		case IUINotifyCallBack.Model_InitStates: // init state
			returnInitTypeLogic(status);
			break;

		case IUINotifyCallBack.Model_ESGStates: // ESG state
			returnESGTypeLogic(status);
			break;

		case IUINotifyCallBack.Model_GetSignal:
			break;

		case IUINotifyCallBack.Model_PlayStates: // main player state
			returnPlayTypeLogic(status);
			break;

		case IUINotifyCallBack.Model_EBState: // emergency broadcast state
			returnEBMsgLogic(status);

			break;

		case IUINotifyCallBack.Model_PIPPlayStates: // PIP player state
			returnPIPPlayTypeLogic(status);
			break;

		default:
			Log.e(TAG, " >>>>>>> default msgType : " + returnType);
			Log.e(TAG, " >>>>>>> default status : " + status);
			MobileTVLogic.logNoDispose(this, returnType, status);
			break;

		}
	}


	/**
	 * Only the no-network result is acted on: it clears the start and wait flags of both windows,
	 * so switches are no longer blocked.
	 */
	private void returnInitTypeLogic(int status) {
		String msgString;
		switch (status) {

		case MobileTVResult.Result_NoNetwork: // no network
			Log.i(TAG, "MobileTVResult.Result_NoNetwork");
			Toast.makeText(this, R.string.lose_init_no_network, Toast.LENGTH_SHORT).show();
			isStartPlayTV = false;
			isStartPlayPIPTV = false;
			isWaitPlayTime = false;
			isWaitPIPPlayTime = false;
			break;

		default:
			Log.i(TAG, "Model_InitStates default : callback handler no dispose !!! ");
			msgString = getString(R.string.toast_no_dispose) + "Model_InitStates : " + status;
			break;
		}

	}

	/**
	 * Each ESG result toasts only if FusionField.isUpdate was set, and clears it, so one update
	 * request yields at most one toast.
	 */
	private void returnESGTypeLogic(int status) {

		String msgString;
		switch (status) {

		case EsgResult.Esg_Faild:
			LogUtil.i(TAG, "EsgResult.Esg_Faild");
			if (FusionField.isUpdate) {
				FusionField.isUpdate = false;
				Toast.makeText(this, R.string.lose_get_esg, Toast.LENGTH_LONG).show();

			}
			break;

		case EsgResult.Esg_UpdateFailed:
			LogUtil.i(TAG, "EsgResult.Esg_UpdateFailed");
			if (FusionField.isUpdate) {
				FusionField.isUpdate = false;
				try {
					MobileTVLogic.showToast(this, R.string.lose_update_esg);
				} catch (RuntimeException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
				}

			}
			break;

		case EsgResult.Esg_LoadSucc:
			LogUtil.i(TAG, " >>>>>>> EsgResult.Esg_LoadSucc");
			if (FusionField.isUpdate) {
				FusionField.isUpdate = false;
				Toast.makeText(this, R.string.toast_esg_update, Toast.LENGTH_LONG).show();
			}
			break;

		default:
			LogUtil.i(TAG, "Model_ESGStates default : callback handler no dispose !!! ");
			msgString = getString(R.string.toast_no_dispose) + "Model_ESGStates : " + status;
			break;
		}

	}

	/**
	 * Reacts to the main player's results, then rebuilds the options menu.
	 */
	private void returnPlayTypeLogic(int status) {
		String msgString;
		switch (status) {

		case PlayerResult.Play_Success: // play success
			Log.i("lky", "returnPlayTypeLogic PlayerResult.Play_Success");

			Log.i("lky", "returnPlayTypeLogic PlayerResult.Play_Success isOnPause = " + isOnPause);
			Log.i("lky", "returnPlayTypeLogic PlayerResult.Play_Success isOnPauseStop = " + isOnPauseStop);

			TVPlayLogic.closeTimer(playTimer);
			isTVPlaying = true;
			isWaitPlayTime = false;

			// Playback finished starting after onPause stopped it, so it is stopped again instead
			// of shown.
			if (isOnPause && isOnPauseStop) {
				Log.e("lky", "returnPlayTypeLogic PlayerResult.Play_Success stopPlayTV ");
				stopPlayTV();
				break;
			}

			Log.e("lky", "returnPlayTypeLogic PlayerResult.Play_Success stopWait ");
			// Normal success: hide the overlay, record the channel, call setSwitchMute with 0, set
			// the audio route, allow the PIP and start a deferred PIP channel.
			stopWait();
			DBManager.getInstance().recordTVPlay(curChannelID, this);
			TVPlayLogic.setSwitchMute(curChannelID, 0);
			changeVoiceMode();
			isPIPCanOpen = true;
			resumePIPPlayTV();
			break;

		// A failure stops the channel that was starting, marks the window idle and still lets a
		// deferred PIP start.
		case PlayerResult.Play_Faild: // play failed
			Log.e("lky", "returnPlayTypeLogic PlayerResult.Play_Faild");


			waitWelcomeText.setText(R.string.play_failed);
			isTVPlaying = false;

			TVPlayLogic.stopPlayLogic(oldChannelID);

			oldChannelID = "";
			isStartPlayTV = false;
			isWaitPlayTime = false;
			resumePIPPlayTV();

			break;


		// Example: A plays and B is chosen; startPlayTV stopped A and set isStartPlayTV. This
		// branch then plays B, records it as oldChannelID and starts the timeout.
		case PlayerResult.Stop_Success: // stop success
			LogUtil.i(TAG, "PlayerResult.Stop_Success");

			isTVPlaying = false;
			oldChannelID = "";
			changeVoiceMode();

			Log.e("lky", "TVPlayActivity PlayerResult.Stop_Success isStartPlayTV = " + isStartPlayTV);
			if (isStartPlayTV) {
				isStartPlayTV = false;
				Log.e("lky", "TVPlayActivity PlayerResult.Stop_Success startPlayTV curChannelID = " + curChannelID);

				try {
					if (TVPlayLogic.playLogic(mSurface, curChannelID, curChannelName, alertDialog, dialogListenner,
							isLandscape, 0)) {
						oldChannelID = curChannelID;
						playTimer = TVPlayLogic.playTimeoutTask(mHandler);
					} else {
						isTVPlaying = false;
						isWaitPlayTime = false;
						waitWelcomeText.setText(R.string.play_failed);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Log.e("lky", "returnPlayTypeLogic Stop_Success isPIPStop = " + isPIPStop);
			// The PIP stop that stopPlayTV deferred happens here, after the main stop is
			// confirmed.
			if (isPIPStop && mPIPSurfaceView.getVisibility() == View.VISIBLE) {
				TVPlayLogic.stopPlayLogic(oldPIPChannelID);
				isPIPStop = false;
			}

			break;

		// A weak signal stops both windows and marks the main one idle; Play_SignalRecover later
		// posts RESUME_PLAY.
		case PlayerResult.Play_SignalWeak: // signal weak
			Log.i(TAG, "returnPlayTypeLogic PlayerResult.Play_SignalWeak");
			stopPlayTV();

			Toast.makeText(this, R.string.toast_not_signal, Toast.LENGTH_LONG).show();
			tvText.setText(curChannelName + FusionCode.SIGNAL_WEAK);
			isTVPlaying = false;
			oldChannelID = "";
			changeVoiceMode();

			break;
		case PlayerResult.Play_SignalRecover: // signal recovered
			Log.i(TAG, "returnPlayTypeLogic PlayerResult.Play_SignalRecover");
			Toast.makeText(this, R.string.toast_has_signal, Toast.LENGTH_LONG).show();
			tvText.setText(curChannelName);
			// On signal recovery, RESUME_PLAY restarts the main channel.
			mHandler.sendEmptyMessage(FusionMessageCode.RESUME_PLAY);
			break;

		case PlayerResult.Play_GetMskSuccess:
			LogUtil.i(TAG, "returnPlayTypeLogic PlayerResult.Play_GetMskSuccess");
			tvText.setText(curChannelName);
			if (curChannelText != null && !curChannelText.equals(""))
				waitWelcomeText.setText(curChannelText);
			else
				waitWelcomeText.setText(R.string.play_tv_loading);
			break;

		// On a key failure, the channel is stopped and the message shown depends on network
		// connectivity.
		case PlayerResult.Play_GetMskFail:
			LogUtil.i(TAG, "returnPlayTypeLogic PlayerResult.Play_CardInsert");
			try {
				isWaitPlayTime = false;
				TVPlayLogic.stopPlayLogic(curChannelID);
				if (MobileTVLogic.isConnectionNetwork(this)) {
					tvText.setText(curChannelName + getString(R.string.play_get_msk_failed_title));
					waitWelcomeText.setText(R.string.play_get_msk_failed);
					MobileTVLogic.showToast(this, R.string.play_get_msk_failed);
				} else {
					tvText.setText(curChannelName + getString(R.string.play_failed_title));
					waitWelcomeText.setText(R.string.play_failed);
					MobileTVLogic.showToast(this, R.string.play_failed);

				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}


			break;
		case PlayerResult.Play_ROVaild:

			LogUtil.i(TAG, "returnPlayTypeLogic PlayerResult.Play_ROVaild");
			waitWelcomeText.setText(R.string.play_tv_loading);
			break;

		case 9:

			LogUtil.i(TAG, "returnPlayTypeLogic PlayerResult.Play_NoPurchased");

			try {
				TVPlayLogic.stopPlayLogic(curChannelID);
				waitWelcomeText.setText(R.string.play_no_purchased);

			} catch (RuntimeException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}

			break;

		default:
			Log.i(TAG, "Model_PlayStates default : callback handler no dispose !!! ");
			msgString = getString(R.string.toast_no_dispose) + "Model_PlayStates : " + status;
			break;

		}
		// The menu is rebuilt after each main-player result, so items reading FusionField.isPlay
		// and isCanCrop are current.
		invalidateOptionsMenu();

	}

	/**
	 * PIP counterpart of returnPlayTypeLogic. It neither hides the waiting overlay nor rebuilds
	 * the menu, and it shows unknown statuses in a toast.
	 */
	private void returnPIPPlayTypeLogic(int status) {
		String msgString;
		switch (status) {

		case PlayerResult.Play_Success: // play success
			Log.i("TVPlayActivity", "returnPIPPlayTypeLogic PlayerResult.Play_Success");
			isStartPlayPIPTV = false;
			// playTimer is shared, so this can also cancel the timeout of a main start.
			TVPlayLogic.closeTimer(playTimer);

			isPIPTVPlaying = true;
			isWaitPIPPlayTime = false;

			Log.i("lky", "returnPIPPlayTypeLogic PlayerResult.Play_Success isOnPause = " + isOnPause);
			Log.i("lky", "returnPIPPlayTypeLogic PlayerResult.Play_Success isOnPauseStop = " + isOnPauseStop);

			// As for the main window, a start that finishes after a stopping onPause is stopped
			// again.
			if (isOnPause && isOnPauseStop) {
				Log.e("lky", "returnPIPPlayTypeLogic PlayerResult.Play_Success stopPlayTV ");
				stopPlayTV();
			}

			break;

		case PlayerResult.Play_Faild: // play failed
			Log.i("TVPlayActivity", "returnPIPPlayTypeLogic PlayerResult.Play_Faild");
			isStartPlayPIPTV = false;
			isPIPTVPlaying = false;
			TVPlayLogic.stopPlayLogic(oldPIPChannelID);
			oldPIPChannelID = "";
			isWaitPIPPlayTime = false;

			break;

		case PlayerResult.Stop_Success: // stop success
			LogUtil.i(TAG, " returnPIPPlayTypeLogic PlayerResult.Stop_Success");
			isPIPTVPlaying = false;
			oldPIPChannelID = "";

			Log.e("lky", "TVPlayActivity returnPIPPlayTypeLogic PlayerResult.Stop_Success isStartPlayPIPTV = "
					+ isStartPlayPIPTV);

			// Completes startPlayPIPTV when that method had to stop the old PIP channel first.
			if (isStartPlayPIPTV) {
				isStartPlayPIPTV = false;
				Log.e("lky", "TVPlayActivity returnPIPPlayTypeLogic PlayerResult.Stop_Success startPlayTV curPIPChannelID = "
						+ curPIPChannelID);

				try {
					curPIPChannelName = MobileTVLogic.getChannelName(curPIPChannelID);
					if (TVPlayLogic.playLogic(mPIPSurface, curPIPChannelID, curPIPChannelName, alertDialog,
							dialogListenner, isLandscape, 1)) {
						oldPIPChannelID = curPIPChannelID;
						playTimer = TVPlayLogic.playTimeoutTask(mHandler);
					} else {
						isPIPTVPlaying = false;
						isWaitPIPPlayTime = false;
						Toast.makeText(TVPlayActivity.this,
								getResources().getString(R.string.toast_play_pip_fail,
										MobileTVLogic.getChannelName(curPIPChannelID)), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
				}
			}

			break;

		case PlayerResult.Play_GetMskFail:
			LogUtil.i(TAG, "returnPIPPlayTypeLogic PlayerResult.Play_CardInsert");

			try {
				TVPlayLogic.stopPlayLogic(curPIPChannelID);

			} catch (RuntimeException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}

			break;

		case PlayerResult.Play_GetMskSuccess:
			LogUtil.i(TAG, "returnPIPPlayTypeLogic PlayerResult.Play_CardInsert");
			Toast.makeText(this, R.string.play_tv_loading, Toast.LENGTH_LONG).show();

			break;

		case 9:

			LogUtil.i(TAG, "returnPIPPlayTypeLogic PlayerResult.Play_NoPurchased");

			try {

				TVPlayLogic.stopPlayLogic(curPIPChannelID);

			} catch (RuntimeException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}


			break;

		// A weak PIP signal stops both windows, since stopPlayTV stops the main channel and then,
		// through isPIPStop, the PIP.
		case PlayerResult.Play_SignalWeak: // signal weak
			Log.i("TVPlayActivity", "returnPIPPlayTypeLogic PlayerResult.Play_SignalWeak");
			stopPlayTV();

			Toast.makeText(this, R.string.toast_not_signal, Toast.LENGTH_LONG).show();
			isPIPTVPlaying = false;
			oldPIPChannelID = "";

			break;

		case PlayerResult.Play_SignalRecover: // signal recovered
			Log.i("TVPlayActivity", "returnPIPPlayTypeLogic PlayerResult.Play_SignalRecover");
			Toast.makeText(this, R.string.toast_has_signal, Toast.LENGTH_LONG).show();
			mHandler.sendEmptyMessage(FusionMessageCode.RESUME_PLAY);

			break;

		case PlayerResult.Play_ROVaild:

			LogUtil.i(TAG, "returnPIPPlayTypeLogic PlayerResult.Play_ROVaild");
			Toast.makeText(this, R.string.play_tv_loading, Toast.LENGTH_LONG).show();
			break;

		default:
			Log.i(TAG, "returnPIPPlayTypeLogic default : callback handler no dispose !!! ");
			msgString = getString(R.string.toast_no_dispose) + "Model_PlayStates : " + status;
			Toast.makeText(this, msgString, Toast.LENGTH_LONG).show();
			break;

		}

	}





	/**
	 * Releases both receivers now and sets isResumeMobile, so the lifecycle methods neither
	 * register nor release them again.
	 */
	@Override
	public void resumeMobileActivityLogic() {
		isResumeMobile = true;
		unregisterReceiver(smsListenerBroadcast);
		unregisterReceiver(phoneStateListener);
		FusionField.isPlay = true;

	}




	/**
	 * Starts a deferred PIP channel once. It runs only if the PIP view is visible, its surface and
	 * channel exist and isPIPResumePlay is set, and it then clears that flag.
	 */
	private void resumePIPPlayTV() {

		if (mPIPSurfaceView.getVisibility() == View.VISIBLE && curPIPChannelID != null && mPIPSurface != null
				&& isPIPResumePlay) {
			Log.e("lky", "resumePIPPlayTV startPlayPIPTV curPIPChannelID = " + curPIPChannelID);
			startPlayPIPTV(mPIPSurface, curPIPChannelID);
			isPIPResumePlay = false;
		}
	}

	/**
	 * Restarts the main channel and asks for the PIP to restart after it.
	 */
	private void resumePlayTV() {
		try {
			startPlayTV(mSurface, curChannelID);
			isPIPResumePlay = true;
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
		}

	}



	/**
	 * Stops the main channel now and the PIP channel later, from the main Stop_Success branch. It
	 * then clears the pending start, wait and delay flags, so no stop callback restarts playback.
	 */
	private void stopPlayTV() {

		UIModelManage.getUIModelManage().setCMMBSpeakerOn(false, curChannelID);

		Log.e("lky", "stopPlayTV all curChannelID = " + curChannelID);
		Log.e("lky", "stopPlayTV all curPIPChannelID = " + curPIPChannelID);
		Log.e("lky", "stopPlayTV all oldChannelID = " + oldChannelID);
		Log.e("lky", "stopPlayTV all oldPIPChannelID = " + oldPIPChannelID);

		// The running ID is preferred; when none is recorded, the selected channel is stopped
		// instead.
		if (oldChannelID != null && !oldChannelID.equals("")) {
			TVPlayLogic.stopPlayLogic(oldChannelID);
		} else {
			TVPlayLogic.stopPlayLogic(curChannelID);
		}



		isPIPStop = true;

		isPIPResumePlay = false;
		isPlayDelayTime = false;
		isTVPlaying = false;
		isPIPTVPlaying = false;

		isStartPlayTV = false;
		isStartPlayPIPTV = false;
		isWaitPlayTime = false;
		isWaitPIPPlayTime = false;

	}


	/**
	 * Starts a channel in the main window behind the waiting overlay. channelID is what gets
	 * played, while curChannelID is what gets recorded; the callers in this class pass
	 * curChannelID, so the two match.
	 */
	private void startPlayTV(Surface surface, String channelID) throws Exception {
		TVPlayLogic.closeTimer(playTimer);
		Log.e(TAG, "startPlayTV isCall = " + isCall);
		Log.e("lky", "startPlayTV channelID = " + channelID);
		Log.e("lky", "startPlayTV curPIPChannelID = " + curPIPChannelID);

		// During an off-hook call nothing starts and no flag changes; only the toast is shown.
		if (isCall) {
			Toast.makeText(this, R.string.toast_call_play, Toast.LENGTH_LONG).show();
		} else {



			startWait();
			isWaitPlayTime = true;

			Log.e("lky", "startPlayTV oldChannelID = " + oldChannelID);
			// a channel is still playing: stop it first, playback starts on the stop callback
			if (oldChannelID != null && !oldChannelID.equals("")) {
				Log.e("lky", "TVPlayActivity startPlayTV stopPlayLogic oldChannelID = " + oldChannelID);
				TVPlayLogic.stopPlayLogic(oldChannelID);
				isStartPlayTV = true;
			} else {
				isStartPlayTV = false;

				Log.e("lky", "TVPlayActivity startPlayTV playLogic channelID = " + channelID);
				if (TVPlayLogic.playLogic(surface, channelID, curChannelName, alertDialog, dialogListenner, isLandscape, 0)) {
					oldChannelID = curChannelID;
					// The timeout task starts only after playLogic accepts the request.
					playTimer = TVPlayLogic.playTimeoutTask(mHandler);
				} else {
					isTVPlaying = false;
					oldChannelID = "";
					isWaitPlayTime = false;
					waitWelcomeText.setText(R.string.play_failed);
				}
			}

		}

	}

	/**
	 * Starts a channel in the PIP window. A running PIP channel is stopped first, with the start
	 * finished in the PIP Stop_Success branch, unless it is the requested or the main channel;
	 * then playLogic is called directly. Example: PIP runs B and C is requested, so B is stopped
	 * first; if B is requested again, playLogic runs at once.
	 */
	private void startPlayPIPTV(Surface surface, String channelID) {
		TVPlayLogic.closeTimer(playTimer);
		Log.e(TAG, "startPlayPIPTV isCall = " + isCall);
		Log.e("lky", "startPlayPIPTV channelID = " + channelID);
		Log.e("lky", "startPlayPIPTV curChannelID = " + curChannelID);

		if (isCall) {
			Toast.makeText(this, R.string.toast_call_play, Toast.LENGTH_LONG).show();
		} else {

			Log.e("lky", "startPlayPIPTV stopPlayLogic oldPIPChannelID = " + oldPIPChannelID);

			// Set before any outcome is known; a refused playLogic clears it again.
			isWaitPIPPlayTime = true;
			if (oldPIPChannelID != null && !oldPIPChannelID.equals("")
					&& !((channelID.equals(oldPIPChannelID) || curChannelID.equals(oldPIPChannelID)))) {

				TVPlayLogic.stopPlayLogic(oldPIPChannelID);
				isStartPlayPIPTV = true;
			} else {
				isStartPlayPIPTV = false;
				Log.e("lky", "TVPlayActivity startPlayPIPTV playLogic channelID = " + channelID);
				try {
					curPIPChannelName = MobileTVLogic.getChannelName(curPIPChannelID);
					if (TVPlayLogic.playLogic(surface, channelID, curPIPChannelName, alertDialog, dialogListenner,
							isLandscape, 1)) {
						oldPIPChannelID = curPIPChannelID;
						playTimer = TVPlayLogic.playTimeoutTask(mHandler);
					} else {
						isPIPTVPlaying = false;
						isWaitPIPPlayTime = false;
						oldPIPChannelID = "";
						Toast.makeText(TVPlayActivity.this,
								getResources().getString(R.string.toast_play_pip_fail,
										MobileTVLogic.getChannelName(curPIPChannelID)), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
				}
			}

		}
	}

	/**
	 * Shows the waiting overlay with the channel icon or an orientation background and with the
	 * channel text or the loading text, and runs the animation if it is not already running.
	 */
	private void startWait() {
		if (curChannelIcon != null) {
			playWaitChildRL.setBackgroundDrawable(curChannelIcon);
		} else {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				playWaitChildRL.setBackgroundResource(R.drawable.play_wait_h);
			} else {
				playWaitChildRL.setBackgroundResource(R.drawable.play_wait_v);
			}
		}
		if (curChannelText == null || curChannelText.equals(""))
			waitWelcomeText.setText(R.string.play_tv_loading);
		else
			waitWelcomeText.setText(curChannelText);


		playWaitRL.setVisibility(View.VISIBLE);
		waitNumText.setVisibility(View.VISIBLE);
		playWaitImg.setVisibility(View.VISIBLE);
		if (!ad.isRunning())
			ad.start();
	}

	/**
	 * Hides the overlay and the number and stops the animation.
	 */
	private void stopWait() {
		playWaitRL.setVisibility(View.GONE);
		waitNumText.setVisibility(View.GONE);
		if (ad.isRunning()) {
			ad.stop();
		}
	}


	/**
	 * Restarts the control-hiding timer, only in landscape while the controls are showing.
	 */
	private void fullScreenTask() {
		if (isLandscape && !fullScreen) {
			showTime = TVPlayLogic.fullScreenTask(showTime, mHandler);
		}
	}

	private void showEBToast() {
		Toast toast = Toast.makeText(this, R.string.toast_receive_ebmsg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}


	/**
	 * Handles emergency broadcast states. Levels 1 and 2 stop playback and open the message
	 * returned by queryEBMsg, if any; levels 3 and 4 ask first through alertDialog; the other
	 * named states only toast their status.
	 */
	private void returnEBMsgLogic(int status) {

		String msgString = getString(R.string.toast_no_dispose) + "EBState : " + status;
		EBMsg ebMsg;
		switch (status) {
		case EBState.EB_StateInit:
			LogUtil.i(TAG, "EBState.EB_StateInit");

			Toast.makeText(this, msgString, Toast.LENGTH_LONG).show();
			break;

		case EBState.EB_Success:
			LogUtil.i(TAG, "EBState.EB_Success");
			Toast.makeText(this, msgString, Toast.LENGTH_LONG).show();
			break;

		case EBState.EB_NewMsgLevel1:
			LogUtil.i(TAG, "EBState.EB_NewMsgLevel1");
			try {
				stopPlayTV();
				ebMsg = UIModelManage.getUIModelManage().queryEBMsg();
				if (null != ebMsg)
					IntentUtil.intentEmergencyInfoActivity(this, ebMsg.msgHeader.uuid);
			} catch (RuntimeException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}

			break;

		case EBState.EB_NewMsgLevel2:
			LogUtil.i(TAG, "EBState.EB_NewMsgLevel2");
			try {
				stopPlayTV();
				ebMsg = UIModelManage.getUIModelManage().queryEBMsg();
				if (null != ebMsg)
					IntentUtil.intentEmergencyInfoActivity(this, ebMsg.msgHeader.uuid);
			} catch (RuntimeException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
			break;

		case EBState.EB_NewMsgLevel3:
			LogUtil.i(TAG, "EBState.EB_NewMsgLevel3");
			DialogUtil.showAlertDialog(alertDialog, DialogUtil.LOGIC_EB_NEW_MSG, ebMsgListenner);
			break;

		case EBState.EB_NewMsgLevel4:
			LogUtil.i(TAG, "EBState.EB_NewMsgLevel4");
			DialogUtil.showAlertDialog(alertDialog, DialogUtil.LOGIC_EB_NEW_MSG, ebMsgListenner);

			break;

		case EBState.EB_Failed:
			LogUtil.i(TAG, "EBState.EB_Failed");
			Toast.makeText(this, msgString, Toast.LENGTH_LONG).show();
			break;

		default:
			LogUtil.i(TAG, "EBState.default : " + status);
			break;
		}

	}

	/**
	 * Answers the level 3 and 4 prompt: the positive button stops playback and opens the emergency
	 * screen, and the negative button shows the reminder icon.
	 */
	private DialogInterface.OnClickListener	ebMsgListenner	= new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	switch (which) {
																	case DialogInterface.BUTTON_POSITIVE:
																		try {
																			stopPlayTV();
																			IntentUtil.intentEmergencyActivity(TVPlayActivity.this);

																		} catch (RuntimeException e) {
																			e.printStackTrace();
																			mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
																		}
																		dialog.dismiss();
																		break;

																	case DialogInterface.BUTTON_NEGATIVE:
																		ebRemind.setVisibility(View.VISIBLE);
																		dialog.dismiss();
																		break;

																	default:
																		break;
																	}

																}
															};

	/**
	 * Fallback height; onCreate replaces it with the measured control bar height before any use.
	 */
	private int		bottomHeight		= 70;

}
