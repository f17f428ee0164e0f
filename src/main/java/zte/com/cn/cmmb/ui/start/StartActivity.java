/*
 * Runs the mobile TV start screen: it picks a play mode, brings up the data connection the chosen
 * mode needs, starts model initialization on a background thread, and then reacts to the results.
 * If the MMS APN is needed, it requests the MMS network feature and listens for data-state changes
 * through mHandler. It also sets a timeout and a failure counter, which fall back to CMMB
 * no-network mode when the APN does not come up. Model results arrive on mHandler as
 * LIB_NOTIFY_CALLBACK messages and are routed by init or ESG status to dialogs, toasts or the
 * channel screen. Every exit path uninitializes the model and schedules EXIT_MOBILE_TV, whose
 * handler runs exitThread. The isStartedInit flag lets the init thread start at most once, however
 * many paths reach initUIModel.
 */
package zte.com.cn.cmmb.ui.start;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.NetworkConnectivityListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.logic.MobileTVLogic;
import zte.com.cn.cmmb.logic.StartLogic;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.ui.MobileTVActivity;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.EsgResult;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.MobileTVResult;
import zte.com.cn.cmmb.util.DialogUtil;
import zte.com.cn.cmmb.util.FileUtil;
import zte.com.cn.cmmb.util.IntentUtil;
import zte.com.cn.cmmb.util.LogUtil;

public class StartActivity extends MobileTVActivity {
	private static final String TAG = "-- StartActivity --";
	private final Uri APN_TABLE_URI  = Uri.parse("content://telephony/carriers");
	private final Uri APN_PREFER = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * Static so getWelcomeStr can read it without an instance; it holds whichever view the most
	 * recent onCreate looked up.
	 */
	private static TextView tv;
	private ImageView iv;
	private AnimationDrawable ad;
	private LinearLayout bglayout;
	private RelativeLayout bottom;
	/**
	 * alertDialog shows the init and ESG result dialogs; oneDialog shows the app-exception and
	 * ESG-update-failure dialogs.
	 */
	private AlertDialog alertDialog;
	private AlertDialog oneDialog;
	private String welcome;
	/**
	 * Pixel size measured once in getScreenSize; changedUI reads it on every orientation change.
	 */
	private int width, height;
	/**
	 * Set when the init thread starts; a Thread object can be started only once, and
	 * MMS_APN_TIME_OUT is ignored once this is true.
	 */
	private boolean isStartedInit = false;
	private ConnectivityManager mConnMgr;
	private String mUserAgent;
	private int cApnConnectFail = 0;          // consecutive MMS APN connection failures
	
	 /**
	  * Registers mHandler for EVENT_DATA_STATE_CHANGED and starts listening before asking for the
	  * MMS feature, so the state change the request causes reaches apnConnect. Results 0 and 1 are
	  * returned as is and any other value becomes -1. apnConnect calls this again when the MMS
	  * network reports DISCONNECTED.
	  */
	 public int initConection() {
			mConnectivityListener.registerHandler(mHandler, FusionMessageCode.EVENT_DATA_STATE_CHANGED);
	        mConnectivityListener.startListening(this);
			Log.e("lky", TAG + " startUsingNetworkFeature");
		 	mConnMgr = (ConnectivityManager)
            getSystemService(Context.CONNECTIVITY_SERVICE);
			int result = mConnMgr.startUsingNetworkFeature( ConnectivityManager.TYPE_MOBILE , "enableMMS");
			Log.e("lky", TAG + " startUsingNetworkFeature result : " + result);
			switch (result) {
	        case 0:
	        case 1:
	        	// APN already active or request started
	        	Log.e("lky", TAG + " startUsingNetworkFeature result right");
	            break;
	        default:
	        	Log.e("lky", "Cannot establish CMMB connectivity");
	        	// Normalizing every other code to -1 lets initCmmb test a single failure value.
	        	result = -1;
			}
			return result;
		}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.e(TAG, ">>>>>>>>>>>>>>> StartActivity onCreate() 1.02");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		SharedPreferences sharedPreferences = this.getSharedPreferences( FusionCode.SHARED_PREFERENCES_CMMB, Context.MODE_PRIVATE);
    	// The exception count persists across launches in the "cmmb_shared" preferences and
    	// defaults to 0. A new run has handled no failure yet.
    	FusionField.iExceptionCount = sharedPreferences.getInt(FusionCode.SHARED_EXCEPTION_COUNT, 0);
    	FusionField.isException = false;
    	Log.e("lky", TAG + "onCreate FusionField.iExceptionCount : " + FusionField.iExceptionCount);
		// Both dialogs are created once per instance and reused for every later result, so showing
		// a new message replaces the old content.
		if (alertDialog == null) {
		      alertDialog = new AlertDialog.Builder(this).create();
		}
		if (oneDialog == null) {
		      oneDialog = new AlertDialog.Builder(this).create();
		}
		// welcome is read before the views are looked up, so text that startPDPForMBBMS or
		// initNoNetWorkUIModel put into welcome still reaches the view when tv.setText(welcome)
		// runs below.
		welcome = StartLogic.initStartUI(this);
		// Must run before changedUI, which needs width, height and FusionField.isLargescreen.
		getScreenSize();
		Log.e("lky", TAG + " oncreate FusionField.isMobileDataOn ? " + FusionField.isMobileDataOn);
		// With mobile data off, the user is asked to turn it on and the MBBMS path is taken. Both
		// branches end in initCmmb.
		if (!FusionField.isMobileDataOn) {
			Toast.makeText(StartActivity.this, R.string.start_open_mobile_data, Toast.LENGTH_LONG).show();
			
			startPDPForMBBMS();
		} else {
			initCmmb();
		}
		
		bglayout  = (LinearLayout)findViewById(R.id.start_bg);
		bottom = (RelativeLayout)findViewById(R.id.bottom);
		iv =(ImageView)findViewById(R.id.start_loading);
		tv  = (TextView)findViewById(R.id.start_welcome);
		Button button = (Button) findViewById(R.id.start_cancel);
		button.setOnClickListener(cancel);
		tv.setText(welcome);
		// The animation is started from START_ANIMATION 500 ms later rather than here, because
		// AnimationDrawable.start() during onCreate may have no effect before the window is
		// attached.
		iv.setBackgroundResource(R.anim.loading);
		ad = (AnimationDrawable) iv.getBackground();
	
		int orientation = this.getResources().getConfiguration().orientation;
		// Applies the layout for the current orientation; it needs the views found above and the
		// screen size.
		changedUI(orientation);
		
		mHandler.sendMessageDelayed(mHandler.obtainMessage(FusionMessageCode.START_ANIMATION), 500);
	}
	
	/**
	 * Chooses between waiting for the MMS APN and starting model init at once. isUseMmsApn depends
	 * on FusionField.playMode, so the play mode must already be set when this runs.
	 */
	private void initCmmb() {
		FusionField.isDeliveryOn = isDeliveryOn();

		FusionField.isUseMmsApn = isUseMmsApn();
		// getUA also sets FusionField.isPIPModel and isNeedEarPhone as side effects, so this call
		// is needed even though mUserAgent is only logged later.
		mUserAgent = getUA();
		if (FusionField.isUseMmsApn) {
			// If the feature request fails, the activity switches straight to no-network mode;
			// otherwise it waits for data-state changes, bounded by the timeout.
			if(initConection() == -1){
				initNoNetWorkUIModel();
			}else {
				// fall back to no-network mode if the MMS APN does not come up in time
				addApnConnetTimeOut();
			}
		} else {
			initUIModel();
		}
	}

	/**
	 * Reached from several paths: APN success, timeout, the failure limit, no-network fallback and
	 * the non-MMS path. The first call stops listening, drops the pending timeout and starts the
	 * thread; later calls only repeat the tidy-up.
	 */
	private void initUIModel() {
		if (mConnectivityListener != null) {
			Log.e("lky", TAG + " initUIModel mConnectivityListener stopListening");
			mConnectivityListener.stopListening();
		}
		removeApnConnetTimeOut();
		Log.e("lky", "initUIModel isStartedInit : " + isStartedInit);
		if (!isStartedInit) {
			LogUtil.e(TAG, ">>>>>>>>>>>>>>> StartActivity onCreate() thread.start() ");
			isStartedInit = true;
			thread.start();
		}
	}

	/**
	 * Delivery is on only when both checks agree it is on.
	 */
	private boolean isDeliveryOn() {
		return isDeliveryOnT98() && isDeliveryOnU880();
	}

	private boolean isDeliveryOnT98() {
		// A missing "version_mode" system setting reads as 0, and only 0 counts as on.
		int mode = Settings.System.getInt(getContentResolver(),	"version_mode", 0);
		Log.e("lky", "isDeliveryOnT98 mode = " + mode);
		return mode == 0 ? true : false;
	}

	// delivery is off only when the config file explicitly says "0"
	private boolean isDeliveryOnU880() {
		// If the file is missing or cannot be read, p stays empty, so getProperty returns the
		// default "1" and delivery counts as on.
		Properties p = new Properties();
		FileInputStream fis = null;

		try {
			fis = new FileInputStream("marvell/tel/smsmode.conf");
			p.load(fis);
		} catch (FileNotFoundException e) {
			Log.e("lky", TAG + " FileInputStream FileNotFoundException ");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("lky", TAG + " FileInputStream new IOException ");
			e.printStackTrace();
		}

		String mode = p.getProperty("DeliveryOn", "1");

		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				Log.e("lky", TAG + " FileInputStream close exception ");
				e.printStackTrace();
			}
		}
		Log.e("lky", TAG + " isDeliveryOn mode = " + mode);
		// For example, DeliveryOn=0 gives false, DeliveryOn=1 gives true, and any other value such
		// as 2 also gives true.
		return ("1".equals(mode) || "0".equals(mode))	? ("1".equals(mode) ? true : false) : true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ad != null) {
			ad.stop();
		}
		// A start closed while waiting for the MMS APN stops listening and drops the timeout.
		mConnectivityListener.stopListening();
		removeApnConnetTimeOut();
	}

	@Override
	protected void myHandleMessage(Message msg) {
		// The base class handles the message first; only the codes below are specific to this
		// screen.
		super.myHandleMessage(msg);
		Log.e("lky", TAG + "myHandleMessage msg.what " + msg.what);
		switch (msg.what) {
		case FusionMessageCode.EXIT_MOBILE_TV:
			LogUtil.i(TAG, "---- EXIT_APP ---- ");
			// Several exit paths can each queue an EXIT_MOBILE_TV. Dropping the queued duplicates
			// keeps exitThread from being started a second time, which would throw.
			mHandler.removeMessages(FusionMessageCode.EXIT_MOBILE_TV);
			exitThread.start();
			
		break;
		case FusionMessageCode.START_ANIMATION:
			Log.e(TAG, " start animation : " + ad.isRunning());
			ad.setOneShot(false);
			ad.start();

		break;
		case FusionMessageCode.EVENT_DATA_STATE_CHANGED:
			Log.w("lky", "apn data EVENT_DATA_STATE_CHANGED msg");
			// Each data-state change re-checks the MMS network state, so a failed check is retried
			// on the next change.
			apnConnect();
			break;
			
		case FusionMessageCode.MMS_APN_TIME_OUT:
			Log.e("lky", "apn connect time out isStartedInit : " + isStartedInit);
			// The timeout only matters while init has not begun; after that it is ignored.
			if (!isStartedInit) {
				initNoNetWorkUIModel();
			}
		break;
		case FusionMessageCode.LIB_NOTIFY_CALLBACK:
			// arg1 carries the callback type and arg2 the status, as posted by the init thread.
			returnCallbackLogic(msg.arg1, msg.arg2);
		break;
		case FusionMessageCode.RESUME_MBBMS:
			FirstUINotifyCallBack.resumeMobileLogic(this, null);
		break;
		case DialogUtil.EXCEPTION_APP:
			// The exception dialog's button exits the application through exitListener.
			DialogUtil.showAlertDialogOneButton(oneDialog, DialogUtil.EXCEPTION_APP, exitListener);
		break;
		default:
			LogUtil.e(TAG, " handleMessage() default -> msg.what : " + msg.what);
		}
	}
	
	/**
	 * Decides, on each data-state change, whether the MMS network is up. If it is, a route to the
	 * proxy host is requested and model init starts. If it is not, the failure is counted through
	 * apnConnectFailed.
	 */
	private void apnConnect() {
		if (mConnectivityListener != null) {
			// Without listener info there is nothing to judge, so the method waits for the next
			// state change.
			NetworkInfo info = mConnectivityListener.getNetworkInfo();
			if (info == null) {
				Log.e("lky", " mConnectivityListener info is null");
				return;
			}
			Log.w("lky", " mConnectivityListener info is  " + info.toString());
			Log.w("lky", "  mConnectivityListener info is  " + info.getType());
			Log.e("lky", "mConnectivityListener.getNetworkInfo:" + info.isConnected());
			// The decision uses the MMS network info from ConnectivityManager; the listener's info
			// above is only logged. mConnMgr is set in initConection, the only place the listener
			// is registered.
			info = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);
			Log.w("lky", " mms info is  " + info);
			if (info != null && info.isConnected()) {
				Log.e("lky", "TYPE_MOBILE_MMS connected, success");
				int inetAddr = MobileTVLogic.lookupHost("10.0.0.172");
				// A host that does not resolve (-1) skips the route request, and init still
				// proceeds below.
				if (inetAddr == -1) {
					Log.e("lky", "Cannot establish route for " + FusionField.proxyServerAddr + ": Unknown host");
				} else {
					// A refused route counts as a failure and returns without init; the next state
					// change tries again.
					if (mConnMgr.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_MMS, inetAddr) == false) {
						Log.e("lky", "requestRouteToHost fail ");
						apnConnectFailed();
						return;
					} else {
						Log.e("lky", "requestRouteToHost success ");
					}
				}
				initUIModel();
			} else {
				Log.e("lky", "TYPE_MOBILE_MMS not connected, fail");
				apnConnectFailed();
				// Only a DISCONNECTED MMS state re-requests the feature; other not-connected
				// states just wait for the next change.
				if (info != null && info.toString().contains("DISCONNECTED")){
					initConection();
				}
			}
		}
	}
	
	/**
	 * Scheduled only after a successful feature request; the delay comes from
	 * FusionCode.MMS_APN_TIMEOUT.
	 */
	private void addApnConnetTimeOut(){
		Log.e("lky", "send msg MMS_APN_TIME_OUT after 20000");
		mHandler.sendEmptyMessageDelayed(FusionMessageCode.MMS_APN_TIME_OUT, FusionCode.MMS_APN_TIMEOUT);
	}
	
	/**
	 * Called from initUIModel and onDestroy, so a late timeout cannot act after init has begun or
	 * after the activity is gone.
	 */
	private void removeApnConnetTimeOut(){
		Log.e("lky", TAG + " removeApnConnetTimeOut MMS_APN_TIME_OUT");
		mHandler.removeMessages(FusionMessageCode.MMS_APN_TIME_OUT);
	}
	
	/**
	 * Switching to CMMB mode here means returnInitTypeLogic later shows the CMMB entry dialog
	 * instead of entering directly.
	 */
	private void initNoNetWorkUIModel(){
		Log.e("lky", TAG + " initNoNetWorkUIModel");
        FusionField.playMode = FusionCode.CMMB_MODE;
        welcome = getString(R.string.welcome_no_network);
        if(tv != null) {
          tv.setText(welcome);
         }
		initUIModel();
	}
	
	/**
	 * Each failure below the limit increments the count. Failures one to five raise it to 5, and
	 * the sixth sees 5, resets it to 0 and falls back to no-network mode.
	 */
	private void apnConnectFailed() {
		Log.e("lky", TAG + " sendApnMsgAgain cApnConnectFail :" + cApnConnectFail);
		if (cApnConnectFail >= 5) {
			cApnConnectFail = 0;
			Log.e("lky", TAG + " sendApnMsgAgain initNoNetWorkUIModel ");
			initNoNetWorkUIModel();
			return;
		} else {
			cApnConnectFail += 1;
			Log.e("lky", TAG + " sendApnMsgAgain cApnConnectFail ++ ");
		}
	}
	
	/**
	 * Runs model setup off the UI thread, so every UI effect goes back through mHandler. A false
	 * result is posted as an init failure, which shows the failure dialog. A RuntimeException
	 * shows the app-exception dialog instead.
	 */
	private Thread thread = new Thread() {
		public void run() {
			LogUtil.i(TAG, " >>>>>>> uimodel init() ");
			try {
				StartLogic.initMobileTV(StartActivity.this);
				
				boolean success = StartLogic.initUIModel(StartActivity.this);
				if(!success){
					Log.e(TAG, " initUIModel is error!!!");
					mHandler.sendMessage(mHandler.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, IUINotifyCallBack.Model_InitStates, MobileTVResult.Result_Faild));
				}

			} catch(RuntimeException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
				
			}

		};
	};
	
	/**
	 * Created with the activity; it is only bound to mHandler and started in initConection.
	 */
	private NetworkConnectivityListener mConnectivityListener = new NetworkConnectivityListener();

	/**
	 * Started only from the EXIT_MOBILE_TV message. It destroys the model before exiting so the
	 * exit happens after the model is gone.
	 */
	private Thread exitThread = new Thread() {
		public void run() {
			try {
				LogUtil.i("Model_UninitStates", "mUIModel.destroy()");
				UIModelManage.getUIModelManage().destroyUIModel();

				LogUtil.i(TAG, " >>>>>>> destroyUIModel over ");

				MobileTVLogic.exitMobileTV(StartActivity.this);
			} catch(RuntimeException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
				
			}

		}
	};
	
	/**
	 * With a model manager present, the model is uninitialized and the actual exit waits for the
	 * delayed EXIT_MOBILE_TV. Without a manager, the app exits at once. The back key and the
	 * dialog exit buttons use the same sequence.
	 */
	private View.OnClickListener cancel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			try {
				if (UIModelManage.getUIModelManage() != null) {
					mHandler.sendEmptyMessageDelayed(FusionMessageCode.EXIT_MOBILE_TV, FusionCode.EXIT_TIMEOUT);
					UIModelManage.getUIModelManage().unInitUIModel();
					tv.setText(R.string.load_exit_string);
				} else {
					MobileTVLogic.exitMobileTV(StartActivity.this);
				}
			} catch(RuntimeException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
			}

		}
	};
	
	/**
	 * Used by one-button dialogs, so only the neutral button starts the exit sequence.
	 */
	private DialogInterface.OnClickListener initListenner = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case DialogInterface.BUTTON_NEUTRAL: {
				try {
					if (UIModelManage.getUIModelManage() != null) {
						mHandler.sendEmptyMessageDelayed(FusionMessageCode.EXIT_MOBILE_TV, FusionCode.EXIT_TIMEOUT);
						UIModelManage.getUIModelManage().unInitUIModel();
						tv.setText(R.string.load_exit_string);
						
					} else {
						MobileTVLogic.exitMobileTV(StartActivity.this);
					}
				} catch(RuntimeException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
				}
			}
			}

		}
	};
	
	/**
	 * Any button of the app-exception dialog exits.
	 */
	private DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			MobileTVLogic.exitMobileTV(StartActivity.this);
		}
	};
	
	
	/**
	 * After an ESG update failure, the app still goes to the channel screen.
	 */
	private DialogInterface.OnClickListener updateListenner = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			IntentUtil.intentChannelActivity(StartActivity.this);
			dialog.dismiss();
		}
	};
	
	/**
	 * Positive retries the ESG request; negative skips it and opens the channel screen.
	 */
	private DialogInterface.OnClickListener getESGListenner = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE: {
				try {
					UIModelManage.getUIModelManage().getESGRequest();
				} catch(RuntimeException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));	
				}
				dialog.dismiss();
			} break;
			case DialogInterface.BUTTON_NEGATIVE: {
				IntentUtil.intentChannelActivity(StartActivity.this);
				dialog.dismiss();
			} break;
			}
		}   
	};
	
	private DialogInterface.OnClickListener cmmbListenner = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE: {
				try {
					// Removing the key listener first means a back press no longer starts the exit
					// once the user has chosen to continue.
					alertDialog.setOnKeyListener(null);
					StartLogic.initSuccessLogic(StartActivity.this);
				} catch(Exception e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
				}
			} break;
			// Declining CMMB entry starts the same delayed exit sequence as the cancel button.
			case DialogInterface.BUTTON_NEGATIVE: {
				dialog.dismiss();
				tv.setText(R.string.load_exit_string);
				try {
					mHandler.sendEmptyMessageDelayed(FusionMessageCode.EXIT_MOBILE_TV, FusionCode.EXIT_TIMEOUT);
					UIModelManage.getUIModelManage().unInitUIModel();
				} catch(RuntimeException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
				}
			} break;
			}
		}   
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			try {
				if (UIModelManage.getUIModelManage() != null) {
					mHandler.sendEmptyMessageDelayed(FusionMessageCode.EXIT_MOBILE_TV, FusionCode.EXIT_TIMEOUT);
					UIModelManage.getUIModelManage().unInitUIModel();
					tv.setText(R.string.load_exit_string);
				} else {
					MobileTVLogic.exitMobileTV(StartActivity.this);
				}
			} catch(RuntimeException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
			}

			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(TAG, " onConfigurationChanged() ");
		// The stored width and height are not re-measured here; changedUI picks the longer or
		// shorter side itself.
		changedUI(newConfig.orientation);
	}
	
	/**
	 * The icon offset uses the shorter side in landscape (63%) and the longer side in portrait
	 * (53%), so it does not matter which orientation the size was measured in. For example,
	 * 480x800 in portrait gives 800*53/100 = 424, and in landscape gives 480*63/100 = 302.
	 */
	public void changedUI(int orientation) {
		Log.i(TAG, " orientation : " + orientation);
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			bglayout.setBackgroundResource(R.drawable.start_bg_landscape);
			int ivtop = 0;
			if (width > height) {
				ivtop = height * 63/100;
			} else {
				ivtop = width * 63/100;
			}
			Log.e("lky", "ORIENTATION_LANDSCAPE ivtop = " + ivtop);
			setViewMargin(iv, 0, ivtop, 0, 0);
			setViewMargin(tv, 0, 15, 0, 0);
			
			// In landscape the bottom bar is hidden unless the screen is large; portrait always
			// shows it again.
			if(!FusionField.isLargescreen) {
				bottom.setVisibility(View.GONE);
			}

		}else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			bglayout.setBackgroundResource(R.drawable.start_bg_portrait);
			int ivtop = 0;
			if (width > height) {
				ivtop = width * 53/100;
			} else {
				ivtop = height * 53/100;
			}
			Log.e("lky", "ORIENTATION_PORTRAIT ivtop = " + ivtop);
			setViewMargin(iv, 0, ivtop, 0, 0);
			setViewMargin(tv, 0, 15, 0, 0);
			bottom.setVisibility(View.VISIBLE);
		}
	}
	
	private void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		width = dm.widthPixels;
		height = dm.heightPixels;
		Log.e("lky", "width = " + width + " height = " + height);
		// Strictly larger than 540x960 in either orientation counts as large: 720x1280 qualifies,
		// 540x960 does not. The flag is never set back to false here.
		if (width > 540 && height > 960 || width > 960 && height > 540) {
			FusionField.isLargescreen = true;
		}
	}
	
	private void changeAPN() {
		String apn_name = FileUtil.loadPreference(this, "ApnName");
		if (apn_name == null) {
			apn_name = "cmwap";
		}
		
		if (apn_name.equals(MobileTVLogic.getCurrentAPN(this))) {
			return;
		}
		String apn_id = findAPNbyName(apn_name);
		if (apn_id == null) {
			apn_name = "cmwap";
			apn_id = findAPNbyName(apn_name);
			if (apn_id == null && insertNewApn(apn_name)) {
				apn_id = findAPNbyName(apn_name);
			}
		}
		if (apn_id != null) {
			setDefaultAPN(apn_id);
		}
	}
	
	private String findAPNbyName(String apn_name) {
		String apn_id = null;
		Cursor c = getContentResolver().query(APN_TABLE_URI, null, "type='default' and apn=?", new String[] { apn_name }, null);
		if(c.getCount() > 0 && c.moveToFirst()) {
			apn_id = c.getString(c.getColumnIndex("_id"));
		}
		c.close();
		return apn_id;
	}
	
	private void setDefaultAPN(String apn_id) {
		ContentValues cv = new ContentValues();
		cv.put("apn_id", apn_id);
		try {
			getContentResolver().update(APN_PREFER, cv, null, null);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean insertNewApn(String apn_name) {
		ContentValues cv = new ContentValues();
		cv.put("name", apn_name);
		cv.put("mcc", "460");
		cv.put("mnc", "02");
		cv.put("apn", apn_name);
		cv.put("proxy", "10.0.0.172");
		cv.put("port", "80");
		cv.put("mmsproxy", "10.0.0.172");
		cv.put("mmsport", "80");
		cv.put("mmsc", "http://mmsc.monternet.com");
		cv.put("authtype", "3");
		cv.put("type", "default");
		try {
			getContentResolver().insert(APN_TABLE_URI, cv);
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Init and ESG callbacks have their own handlers; any other type is only logged through
	 * MobileTVLogic.logNoDispose.
	 */
	private void returnCallbackLogic(int msgType, int status) {
		
		switch(msgType) {
			case IUINotifyCallBack.Model_InitStates:
				returnInitTypeLogic(status);
			break;
			case IUINotifyCallBack.Model_ESGStates:
				returnESGTypeLogic(status);
			break;
			default:
				LogUtil.e(TAG, " >>>>>>> default msgType : " + msgType);
				LogUtil.e(TAG, " >>>>>>> default status : " + status);
				MobileTVLogic.logNoDispose(this, msgType, status);
		}
	}
	
	/**
	 * Reads the default user agent from a newly created WebView, so it must run on the UI thread.
	 * The model-string checks set FusionField flags that stay true once set.
	 */
	private String getUA() {
		WebView webView = new WebView(this);
		 WebSettings websettings = webView.getSettings();
		 String user_agent = websettings.getUserAgentString();
		 Log.i("wangjun", "StartActivity user_agent = " + user_agent);
		 String model = Build.MODEL;
		 Log.w("wangjun", "StartActivity model is T98 : " + model.contains("T98"));
		 Log.w("wangjun", "StartActivity model is U960 : " + model.contains("U960"));
		 Log.w("wangjun", "StartActivity model is U970 : " + model.contains("U970"));
		 Log.e("lky", "Product Model: " + model);
		 if (model.contains("T98") || model.contains("U960") || model.contains("U970") || model.contains("U930") || model.contains("U985")) {
			 FusionField.isPIPModel = true;
			 Log.e("lky", "FusionField.isPIPModel = true");
		 }
		 if (!model.contains("T98")) {
			 FusionField.isNeedEarPhone = true;
			 Log.e("lky", "FusionField.isNeedEarPhone = true");
		 }
		 return user_agent;
	}
	
	/**
	 * On success in CMMB mode, the user must confirm entry in a dialog whose back key exits. In
	 * other modes, the user agent is passed to the model and entry proceeds at once. Failure,
	 * unplugged and no-device states show one-button dialogs, while no network only updates the
	 * text.
	 */
	private void returnInitTypeLogic(int status) {
		
		switch(status) {
			case MobileTVResult.Result_Success:
				LogUtil.i(TAG, " >>>>>>> MobileTVResult.Result_Success");
				if(FusionField.playMode == FusionCode.CMMB_MODE) {
					DialogUtil.showAlertDialog(alertDialog, DialogUtil.LOGIC_ENTRY_CMMB, cmmbListenner);
					alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// A repeat count of 0 means a held back key triggers the exit only
							// once; returning false leaves the event to default handling.
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getRepeatCount() == 0) {
								Log.e("lky", TAG + " alertDialog back key down");
								dialog.dismiss();
								tv.setText(R.string.load_exit_string);
								try {
									mHandler.sendEmptyMessageDelayed(
											FusionMessageCode.EXIT_MOBILE_TV, FusionCode.EXIT_TIMEOUT);
									UIModelManage.getUIModelManage()
											.unInitUIModel();

								} catch (RuntimeException e) {
									e.printStackTrace();
									mHandler.sendMessage(mHandler
											.obtainMessage(DialogUtil.EXCEPTION_APP));
								}

							}
							return false;
						}

					});
				} else {
					try {
						Log.i("lky", " >>>>>>> MobileTVResult.Result_Success");
						if (UIModelManage.getUIModelManage() != null) {
							Log.w("lky", " >>>>>>> MobileTVResult.Result_Success setCMMBUserAgent");
							Log.w("lky", " >>>>>>> MobileTVResult.Result_Success mUserAgent :" + mUserAgent);
							Log.w("lky", " >>>>>>> MobileTVResult.Result_Success getUA() :" + getUA());
							// The user agent passed here is read again through getUA; mUserAgent
							// is only logged.
							UIModelManage.getUIModelManage().setCMMBUserAgent(getUA());
						}
						
						StartLogic.initSuccessLogic(StartActivity.this);
					} catch(Exception e) {
						e.printStackTrace();
						mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
					}
				}
			break;
			case MobileTVResult.Result_Faild:
				Log.i(TAG, "MobileTVResult.Result_Faild");
				DialogUtil.showAlertDialogOneButton(alertDialog, DialogUtil.EXCEPTION_INIT_FAILD, initListenner);									
			break;
			case MobileTVResult.Result_NoNetwork:
				Log.i(TAG, "MobileTVResult.Result_NoNetwork");
				Toast.makeText(StartActivity.this, R.string.lose_init_no_network, Toast.LENGTH_SHORT).show();
				tv.setText(R.string.lose_init_no_network);
			break;
			case MobileTVResult.Result_DevUnplugged:
				Log.i(TAG, "MobileTVResult.Result_DevUnplugged");	
				DialogUtil.showAlertDialogOneButton(alertDialog, DialogUtil.EXCEPTION_INIT_DEV_UNPLUGGED, initListenner);
				
			break;
			case MobileTVResult.Result_NoDevice:
				Log.i(TAG, "MobileTVResult.Result_NoDevice");
				DialogUtil.showAlertDialogOneButton(alertDialog, DialogUtil.EXCEPTION_INIT_NO_DEVICE, initListenner);
			break;
			default:
				Log.i(TAG, "Model_InitStates default : callback handler no dispose !!! ");
				String msg = getString(R.string.toast_no_dispose) + "Model_InitStates : " + status;
				Toast.makeText(StartActivity.this, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Handles ESG results: a load failure offers retry or skip, a successful load opens the
	 * channel screen, and a failed update warns and then continues.
	 */
	private void returnESGTypeLogic(int status) {
		
		switch(status) {
			case EsgResult.Esg_Faild:
				Log.i(TAG, "EsgResult.Esg_Faild");
				DialogUtil.showAlertDialog(alertDialog, DialogUtil.EXCEPTION_GET_ESG_FAILD, getESGListenner);					
			break;
			case EsgResult.Esg_LoadSucc:
				LogUtil.i(TAG, " >>>>>>> EsgResult.Esg_LoadSucc");
				try {
					StartLogic.obtainWelcomeInfo(StartActivity.this);
					IntentUtil.intentChannelActivity(StartActivity.this);
				} catch(Exception e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
				}
			break;
			case EsgResult.Esg_UpdateFailed:
				Log.i(TAG, "EsgResult.Esg_UpdateFailed");
				MobileTVLogic.isConnectionNetwork(this);
				try {
					MobileTVLogic.showToast(StartActivity.this, R.string.lose_update_esg_mbbms);
					DialogUtil.showAlertDialogOneButton(oneDialog, DialogUtil.EXCEPTION_UPDATE_ESG_FAILD, updateListenner);
				} catch(RuntimeException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
				}
			break;
			default:
				Log.i(TAG, "Model_ESGStates default : callback handler no dispose !!! ");
				String msg = getString(R.string.toast_no_dispose) + "Model_ESGStates : " + status;
				Toast.makeText(StartActivity.this, msg, Toast.LENGTH_LONG).show();          
		}
	}
	
    /**
     * playMode is set before initCmmb because isUseMmsApn reads it. tv may still be null, or hold
     * an earlier instance's view, since this runs before findViewById; welcome reaches the new
     * view later in onCreate.
     */
    private void startPDPForMBBMS() {
        Log.e("lky", "startPDPForMBBMS");
        FusionField.playMode = FusionCode.MBBMS_MODE;
        welcome = getString(R.string.welcome_mbbms);
      if(tv != null) {
        tv.setText(welcome);
       }
        initCmmb();
    }
		
	/**
	 * Returns an empty string until some instance has looked up its welcome view.
	 */
	public static String getWelcomeStr() {
		return tv == null ? "" : tv.getText().toString();
	}
	
	/**
	 * Only MBBMS mode can need the MMS APN; in that mode, the stored "EsgServer" preference
	 * decides.
	 */
	private boolean isUseMmsApn() {
		boolean isUseMmsApn = false;
		
		Log.e("lky", "isUseMmsApn FusionField.playMode : " + FusionField.playMode);
		if (FusionField.playMode != FusionCode.MBBMS_MODE) {
			Log.e("lky", "isUseMmsApn return false in MBBMS_MODE");
			return isUseMmsApn;
		}
		
		String addrStr = FileUtil.loadPreference(StartActivity.this, "EsgServer");
		
		LogUtil.i(TAG, "isUseMmsApn preference server : " + addrStr);
		LogUtil.i(TAG, "isUseMmsApn sgServerStr : " + FusionField.sgServerStr);

		// no stored server, or an mbbms server, means the MMS APN is used
		if (addrStr == null || addrStr.contains("mbbms")) {
				Log.e("lky", "isUseMmsApn return true");
				isUseMmsApn = true;
		} else {
			Log.e("lky", "isUseMmsApn return false in sgServerStr");
		}
		return isUseMmsApn;
	}
}
