/*
 * Startup helpers run while the app launches. They load the saved server and port, create
 * UIModelManage, decide whether the ESG is fetched or updated, and pick the play mode and welcome
 * text from device state. They share static FusionField and FusionCode fields. playMode and the
 * shared strings are set here for later screens, and the welcome text saved by obtainWelcomeInfo
 * is what getWelcome reads back.
 */
package zte.com.cn.cmmb.logic;

import android.content.Context;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.util.EsgDateTimeUtil;
import zte.com.cn.cmmb.util.FileUtil;
import zte.com.cn.cmmb.util.LogUtil;

public class StartLogic {

	private static final String TAG = "-- StartLogic --";
	/**
	 * Holds the last GSM signal strength stored by a MyPhoneStateListener. It starts at 1, so it
	 * reads as "has signal" until a callback stores a value.
	 */
	private static int signal = 1;

	// load the saved mobileTV server and port address, then init the shared strings.
	public static void initMobileTV(Context context) {
		// Saved values replace the FusionField server and port only when present. With no saved
		// preference, the existing defaults stay in place.
		String addr = FileUtil.loadPreference(context,
				"EsgServer");
		LogUtil.i(TAG, " preference server : " + addr);
		if (addr != null) {
			FusionField.sgServerStr = addr;
		}
		String port = FileUtil.loadPreference(context,
				"EsgPort");
		LogUtil.i(TAG, " preference port : " + port);
		if (port != null) {
			FusionField.sgPortStr = port;
		}
		MobileTVLogic.obtainProxyServer(context);
		EsgDateTimeUtil.setDateVlaue(context);
		// These string resources are copied into static FusionCode fields so code without a
		// Context can use the localized text.
		FusionCode.SIGNAL_WEAK = context.getString(R.string.play_signal_weak);
		FusionCode.ORDER_STRING = context.getString(R.string.already_order);
		FusionCode.UNORDER_STRING = context
				.getString(R.string.already_no_order);
	}

	// init UIModel
	public static boolean initUIModel(Context context) {
		UIModelManage uiModelManage = UIModelManage.createUIModelManage(context);
		// True only when createUIModelManage returned an instance. Later getUIModelManage calls
		// depend on this having succeeded.
		return (uiModelManage != null);
	}

	// if not have ESG to exist, will update ESG.
	public static void initSuccessLogic(Context context)
			throws Exception {

		int isExist = UIModelManage.getUIModelManage().isEsgExist();
		LogUtil.e(TAG, " >>>>>>> isEsgExist() : " + isExist);
		// The ESG check returns 0 for no ESG, which triggers an update, and 1 for an existing ESG,
		// which is fetched. Any other value is treated as failure. isExistESG is left false, so
		// only the value 1 sets it true.
		if (isExist == 0) { // ESG no exist, update ESG
			LogUtil.e(TAG, " >>>>>>> no exist esg -- updateESGRequest ");
			FusionField.isExistESG = false;
			UIModelManage.getUIModelManage().updateESGRequest();
		} else if (isExist == 1) { // esg is exist
			LogUtil.e(TAG, " >>>>>>> exist esg -- getESGRequest ");
			FusionField.isExistESG = true;
			UIModelManage.getUIModelManage().getESGRequest();
		} else {
			FusionField.isExistESG = false;
			Toast.makeText(context, R.string.toast_esg_exist_failed,
					Toast.LENGTH_SHORT).show();
		}
	}

	/** return the UI text content */
	public static String initStartUI(Context context) {
		String msg;
		 TelephonyManager tel = (TelephonyManager)
		 		 context.getSystemService(Context.TELEPHONY_SERVICE);
		 Log.e("lky", "initStartUI");
		 // Checks run in priority order: airplane mode, then SIM, then network. Only a device that
		 // passes all three gets MBBMS mode; every other branch sets CMMB mode with its own
		 // message.
		 if(isAirplaneModeOn(context)){
		 FusionField.playMode = FusionCode.CMMB_MODE;
		 msg = context.getString(R.string.welcome_fly_mode);
		 LogUtil.d(TAG,"in fly mode,no signal");
		 Log.e("lky", "isAirplaneMode");
		 }else if (!checkSimCard(tel)) {
		 //no simCard
		 FusionField.playMode = FusionCode.CMMB_MODE;
		 msg = context.getString(R.string.welcome_no_sim);
		 LogUtil.d(TAG, ">>> play mode is : CMMB -- " +
		 FusionField.playMode);
		 } else {
		 //has simCard , check network
		 if (!MobileTVLogic.isConnectionNetwork(context,true)) {
		 // no network connection,as play mode.
		 FusionField.playMode = FusionCode.CMMB_MODE;
		 msg = context.getString(R.string.welcome_no_network);
		 LogUtil.d(TAG, ">>> play mode is : CMMB -- " +
		 FusionField.playMode);
		 } else {
		 // can enter i as play mode.
		 FusionField.playMode = FusionCode.MBBMS_MODE;
		 msg = getWelcome(context);
		 LogUtil.d(TAG, ">>> play mode is : MBBMS -- " +
		 FusionField.playMode);
		 }
		 }

		return msg;
	}

	/** get welcome information from server */
	public static void obtainWelcomeInfo(Context context)
			throws Exception {

		// The text is stored only when non-null, so a null reply keeps the previously saved
		// welcome.
		String welcome = UIModelManage.getUIModelManage().getWelcomeInfo();
		LogUtil.d(TAG, "uimodel getWelcomeInfo() : " + welcome);
		if (welcome != null) {
			FileUtil.savePreference(context,
					"WelcomeInfo", welcome);
		}
	}

	private static boolean checkSimCard(TelephonyManager tel){
		boolean isSimCard = false;
		// A missing TelephonyManager counts as no SIM, which sends initStartUI to CMMB mode.
		if (tel == null) {
			LogUtil.e(TAG, "TelephonyManager is null");
		} else {
			int iSimState = tel.getSimState();
			LogUtil.i(TAG, "getSimState : " + iSimState);
			// Only SIM_STATE_READY counts; absent, locked or unknown states all return false.
			if (iSimState == TelephonyManager.SIM_STATE_READY) {
				isSimCard = true;
			} else {
				isSimCard = false;
			}
		}
		return isSimCard;
	}

	private static boolean checkMobileSignal(TelephonyManager tel) {
		// A new listener is registered on each call, and signal is read right after registering.
		// The result therefore reflects the latest value any listener has stored, or the starting
		// value of 1.
		MyPhoneStateListener mylistener = new MyPhoneStateListener();
		tel.listen(mylistener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		LogUtil.e(TAG, "signal : " + signal);
		return signal != 0;

	}

	private static class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			// Writes the shared static field, so every listener instance updates the same value.
			signal = signalStrength.getGsmSignalStrength();
			LogUtil.e(TAG, "onSignalStrengthsChanged() : " + signal);
		}
	}

	private static String getWelcome(Context context) {
		String welcome = FileUtil.loadPreference(context,
				"WelcomeInfo");
		LogUtil.i(TAG, " preference welcome : " + welcome);
		if (welcome == null) {
			// Falls back to the bundled MBBMS welcome when obtainWelcomeInfo has not saved one.
			welcome = context.getString(R.string.welcome_mbbms);
		}
		return welcome;
	}
	
	private static boolean isAirplaneModeOn(Context context) { 
		// The default of 0 treats a missing setting as airplane mode off.
		int isAirMode = Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);
		return isAirMode==1;
		
	}
	

}
