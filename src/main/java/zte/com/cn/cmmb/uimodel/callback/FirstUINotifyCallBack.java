/*
 * Receives status notifications as a pair of model type and status, and turns them into messages
 * on one static Handler: what is LIB_NOTIFY_CALLBACK, arg1 is the model type and arg2 is the
 * status. UINotifyCallBack hands each pair to a method for that model, which decides whether to
 * forward it, whether to update shared FusionField flags such as isCanCrop and hasNetwork, or
 * whether only to log it. The static helpers drive network recovery. setResumeMobileTimer polls
 * for a network and sends RESUME_MBBMS. resumeMobileLogic stops that poll, starts the restart
 * timer and asks the user through a dialog before sending RESUME_MBBMS_INTENT. The Handler must be
 * set through setIUINotifyCallBack before any notification or timer tick that sends, because it
 * starts out null and no path checks it.
 */
package zte.com.cn.cmmb.uimodel.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.logic.MobileTVLogic;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.util.DialogUtil;
import zte.com.cn.cmmb.util.LogUtil;
import zte.com.cn.cmmb.util.SignalUtil;

/**
 * Every field is static, so all instances share the same Handler and the same network flag.
 */
public class FirstUINotifyCallBack implements IUINotifyCallBack {

	private final static String TAG = " >>> FirstUINotifyCallBack >>> ";
	/**
	 * Receives every forwarded message and every message the timers and the dialog send. Because
	 * it is static, the last Handler set applies to all instances and to already running timer
	 * tasks.
	 */
	private static Handler mHandler = null;

	public static void setIUINotifyCallBack(Handler mHandler) {
		FirstUINotifyCallBack.mHandler = mHandler;
	}

	public static Handler getIUINotifyCallBack() {
		return FirstUINotifyCallBack.mHandler;
	}

	/**
	 * Records whether the previous resume-timer poll found a network, and is written only inside
	 * that timer's task.
	 */
	private static boolean isHasNetwork = false;

	/**
	 * Takes a model type from the Model_ constants and a status whose meaning depends on that
	 * type, logs both and dispatches them.
	 */
	@Override
	public void UINotifyCallBack(int msgType, int status) {
		LogUtil.i(TAG, " >>>>> UINotifyCallBack msgType : " + msgType);
		LogUtil.i(TAG, " >>>>> UINotifyCallBack status : " + status);
		returnCallbackLogic(msgType, status);
	}

	private void returnCallbackLogic(int msgType, int status) {

		// An unknown model type is only logged as an error, and nothing is sent to the Handler.
		switch (msgType) {
		case Model_InitStates:
			returnInitTypeLogic(status);
			break;
		case Model_ESGStates:
			returnESGTypeLogic(status);
			break;
		case Model_GetSignal:
			returnSignalTypeLogic(status);
			break;
		case Model_PurchaseStates:
			returnPurchaseTypeLogic(status);
			break;
		case Model_CAStates:
			returnCATypeLogic(status);
			break;
		case Model_PlayStates:
			returnPlayTypeLogic(status);
			break;
		case Model_EBState:
			returnEBMsgLogic(status);
			break;
		case Model_UninitStates:
			returnUninitTypeLogic(status);
			break;
		case Model_PIPPlayStates:
			returnPIPPlayTypeLogic(status);
			break;
		default:
			LogUtil.e(TAG, " >>>>>>> default msgType : " + msgType);
			LogUtil.e(TAG, " >>>>>>> default status : " + status);
			break;
		}
	}

	/**
	 * Forwards Success, Faild, NoDevice, NoNetwork and DevUnplugged. Init and NewDevDeteced are
	 * only logged, and NetWorkOK only sets FusionField.isCanPlay.
	 */
	private void returnInitTypeLogic(int status) {
		switch (status) {

		case MobileTVResult.Result_Init:
			LogUtil.i(TAG, "MobileTVResult.Result_Init");
			break;

		case MobileTVResult.Result_Success:
			LogUtil.i(TAG, " >>>>>>> MobileTVResult.Result_Success");
			mHandler.sendMessage(mHandler
					.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_InitStates, status)
					);
			break;

		case MobileTVResult.Result_Faild:
			LogUtil.i(TAG, "MobileTVResult.Result_Faild");
			mHandler.sendMessage(mHandler
					.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_InitStates, status)
					);
			break;

		case MobileTVResult.Result_NoDevice:
			LogUtil.i(TAG, "MobileTVResult.Result_NoDevice");
			mHandler.sendMessage(mHandler
					.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_InitStates, status)
					);

			break;

		case MobileTVResult.Result_NoNetwork:
			LogUtil.i(TAG, "MobileTVResult.Result_NoNetwork");
			// The flag is cleared and the notification is redrawn with a status of 0 before the
			// message is sent, so the Handler already sees hasNetwork false. The signal path makes
			// the same SignalUtil call with the live status.
			FusionField.hasNetwork = false;
			if (FusionField.currentActivity != null) {
				SignalUtil.updateNotification(FusionField.currentActivity, 0);
			}
			mHandler.sendMessage(mHandler
					.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_InitStates, status)
					);

			break;

		case MobileTVResult.Result_DevUnplugged:
			LogUtil.i(TAG, "MobileTVResult.Result_DevUnplugged");
			mHandler.sendMessage(mHandler
					.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_InitStates, status)
					);

			break;

		case MobileTVResult.Result_NewDevDeteced:
			LogUtil.i(TAG, "MobileTVResult.Result_NewDevDeteced");

			break;

		case MobileTVResult.Result_NetWorkOK:
			LogUtil.i(TAG, "MobileTVResult.Result_NetWorkOK");
			// Sets isCanPlay but sends no message.
			FusionField.isCanPlay = true;
			break;

		default:
			LogUtil.i(TAG, "MobileTVResult.default : " + status);
			break;
		}
	}

	/**
	 * Only Faild, UpdateFailed and LoadSucc reach the Handler. UpdateSuccess triggers a new ESG
	 * request instead, and every other status, including Esg_Success, is only logged.
	 */
	private void returnESGTypeLogic(int status) {

		switch (status) {

		case EsgResult.Esg_StateInit:
			LogUtil.i(TAG, "EsgResult.Esg_StateInit");
			break;
			
		case EsgResult.Esg_Success:
			LogUtil.i(TAG, "EsgResult.Esg_Success");
			break;

		case EsgResult.Esg_Faild:
			LogUtil.i(TAG, "EsgResult.Esg_Faild");
			mHandler.sendMessage(mHandler
					.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_ESGStates, status)
					);
			break;
			
		case EsgResult.Esg_UpdateSuccess:
			LogUtil.i(TAG, " >>>>>>> EsgResult.Esg_UpdateSuccess ");
			// Issues a fresh ESG request through UIModelManage instead of notifying the Handler.
			UIModelManage.getUIModelManage().getESGRequest();
			break;

		case EsgResult.Esg_UpdateFailed:
			LogUtil.i(TAG, "EsgResult.Esg_UpdateFailed");
			mHandler.sendMessage(mHandler
					.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_ESGStates, status)
					);

			break;		

		case EsgResult.Esg_GetCurDaySerListSucc:
			LogUtil.i(TAG, "EsgResult.Esg_GetCurDaySerListSucc");

			break;

		case EsgResult.Esg_GetCurDaySerListFail:
			LogUtil.i(TAG, "EsgResult.Esg_GetCurDaySerListFail");

			break;

		case EsgResult.Esg_GetAllDaySerListSucc:
			LogUtil.i(TAG, "EsgResult.Esg_GetAllDaySerListSucc");

			break;

		case EsgResult.Esg_GetAllDaySerListFail:
			LogUtil.i(TAG, "EsgResult.Esg_GetAllDaySerListFail");

			break;

		case EsgResult.Esg_GetCurDaySucc:
			LogUtil.i(TAG, "EsgResult.Esg_GetCurDaySucc");

			break;

		case EsgResult.Esg_GetCurDayFail:
			LogUtil.i(TAG, "EsgResult.Esg_GetCurDayFail");

			break;

		case EsgResult.Esg_GetAllDaySucc:
			LogUtil.i(TAG, "EsgResult.Esg_GetAllDaySucc");

			break;

		case EsgResult.Esg_GetAllDayFail:
			LogUtil.i(TAG, "EsgResult.Esg_GetAllDayFail");

			break;

		case EsgResult.Esg_LoadSucc:
			LogUtil.i(TAG, " >>>>>>> EsgResult.Esg_LoadSucc");
			mHandler.sendMessage(mHandler
					.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_ESGStates, status)
					);
			break;
			
		case EsgResult.Esg_LoadFail:
			LogUtil.i(TAG, "EsgResult.Esg_LoadFail");

			break;													

		default:
			LogUtil.i(TAG, "EsgResult.default : " + status);
			break;
		}
	}

	/**
	 * Forwards every signal status without filtering. When an activity is current, it then also
	 * passes the raw status to SignalUtil.updateNotification; otherwise only the message is sent.
	 */
	private void returnSignalTypeLogic(int status) {

		LogUtil.i(TAG, "returnSignalTypeLogic Model_GetSignal status = "
				+ status);
		mHandler.sendMessage(mHandler.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_GetSignal, status));
		if (FusionField.currentActivity != null) {
			SignalUtil.updateNotification(FusionField.currentActivity, status);
		}
	}

	/**
	 * Sends before the switch, so every purchase status reaches the Handler. This includes codes
	 * 11 to 25, which have no case and land in the default log.
	 */
	private void returnPurchaseTypeLogic(int status) {
		mHandler.sendMessage(mHandler
		.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_PurchaseStates, status)
		);

		switch (status) {
		case PurchaseResult.Purchs_StateInit:
			LogUtil.i(TAG, "PurchaseResult.Purchs_StateInit");
			break;
			
		case PurchaseResult.Purchs_Success:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Success");
			break;

		case PurchaseResult.Purchs_Faild:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Faild");

			break;
			
		case PurchaseResult.Purchs_NetWorkDown:
			LogUtil.i(TAG, "PurchaseResult.Purchs_NetWorkDown");

			break;
			
		case PurchaseResult.Purchs_NoCard:
			LogUtil.i(TAG, "PurchaseResult.Purchs_NoCard");

			break;

		case PurchaseResult.Purchs_UserAuthFaild:
			LogUtil.i(TAG, "PurchaseResult.Purchs_UserAuthFaild");

			break;

		case PurchaseResult.UnPurchs_Success:
			LogUtil.i(TAG, "PurchaseResult.UnPurchs_Success");

			break;
			
		case PurchaseResult.UnPurchs_Faild:
			LogUtil.i(TAG, "PurchaseResult.UnPurchs_Faild");

			break;
			
		case PurchaseResult.UnPurchs_UnknowErr:
			LogUtil.i(TAG, "PurchaseResult.UnPurchs_UnknowErr");

			break;
			
		case PurchaseResult.Purchs_ReqSubscriptionSucc:
			LogUtil.i(TAG, "PurchaseResult.Purchs_ReqSubscriptionSucc");

			break;												
			
		case PurchaseResult.Purchs_ReqSubscriptionFail:
			LogUtil.i(TAG, "PurchaseResult.Purchs_ReqSubscriptionFail");

			break;
		default:
			LogUtil.i(TAG, "PurchaseResult.default : " + status);
			break;
		}
	}

	/**
	 * Forwards every CA status with no logging and no filtering.
	 */
	private void returnCATypeLogic(int status) {
		mHandler.sendMessage(mHandler.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_CAStates, status));

	}

	/**
	 * Forwards nine player statuses and keeps FusionField.isCanCrop in step with them. It sets the
	 * flag true after Play_Success or Play_SignalRecover, and false after Play_Faild, Stop_Success
	 * or Play_SignalWeak. Buffering, card, recording, auth and unknown-error statuses are only
	 * logged.
	 */
	private void returnPlayTypeLogic(int status) {
		switch (status) {
		case PlayerResult.Play_StateInit:
			LogUtil.i(TAG, "PlayerResult.Play_StateInit");
			break;

		case PlayerResult.Play_Success:
			LogUtil.i(TAG, "PlayerResult.Play_Success");
			// The flag is set before sending, so its value is already current when the Handler
			// processes the message.
			FusionField.isCanCrop = true;
			mHandler.sendMessage(mHandler
			.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_PlayStates, status)
			);

			break;

		case PlayerResult.Play_Faild:
			LogUtil.i(TAG, "PlayerResult.Play_Faild");
			FusionField.isCanCrop = false;
			mHandler.sendMessage(mHandler
			.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_PlayStates, status)
			);
			break;

		case PlayerResult.Play_Buffering:
			LogUtil.i(TAG, "PlayerResult.Play_Buffering");
			break;

		case PlayerResult.Stop_Success:
			LogUtil.i(TAG, "PlayerResult.Stop_Success");
			
			Log.e("tvdebug", "PlayerResult.Stop_Success");
			// This is the only case in this file that changes isPlay.
			FusionField.isPlay = false;
			FusionField.isCanCrop = false;
			mHandler.sendMessage(mHandler
			.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_PlayStates, status)
			);
			break;

		case PlayerResult.Play_SignalWeak:
			LogUtil.i(TAG, "PlayerResult.Play_SignalWeak");
			FusionField.isCanCrop = false;
			mHandler.sendMessage(mHandler
			.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_PlayStates, status)
			);
			break;

		case PlayerResult.Play_SignalRecover:
			LogUtil.i(TAG, "PlayerResult.Play_SignalRecover");
			FusionField.isCanCrop = true;
			mHandler.sendMessage(mHandler
			.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_PlayStates, status)
			);
			break;

		case PlayerResult.Play_UserAuthFaild:
			LogUtil.i(TAG, "PlayerResult.Play_UserAuthFaild");

			break;

		case PlayerResult.Play_ROVaild:
			LogUtil.i(TAG, "PlayerResult.Play_ROVaild");
			mHandler.sendMessage(mHandler
			.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_PlayStates, status)
			);
			break;

		case PlayerResult.Play_NoPurchased:
			LogUtil.i(TAG, "PlayerResult.Play_NoPurchased");
			mHandler.sendMessage(mHandler
			.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_PlayStates, status)
			);

			break;

		case PlayerResult.Play_CardInvalidate:
			LogUtil.i(TAG, "PlayerResult.Play_CardInvalidate");
			break;

		case PlayerResult.Play_CardPullOut:
			LogUtil.i(TAG, "PlayerResult.Play_CardPullOut");
			break;

		case PlayerResult.Play_CardInsert:
			LogUtil.i(TAG, "PlayerResult.Play_CardInsert");
			break;

		case PlayerResult.Play_GetMskSuccess:
			LogUtil.i(TAG, "PlayerResult.Play_GetMskSuccess");
			mHandler.sendMessage(mHandler
			.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_PlayStates, status)
			);
			break;

		case PlayerResult.Play_GetMskFail:
			LogUtil.i(TAG, "PlayerResult.Play_GetMskFail");
			mHandler.sendMessage(mHandler
			.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_PlayStates, status)
			);
			break;

		case PlayerResult.Record_NoMemory:
			LogUtil.i(TAG, "PlayerResult.Record_NoMemory");
			break;

		case PlayerResult.Record_PlayComplete:
			LogUtil.i(TAG, "PlayerResult.Record_PlayComplete");
			break;

		case PlayerResult.Play_UnknowErr:
			LogUtil.i(TAG, "PlayerResult.Play_UnknowErr");
			break;

		default:
			LogUtil.i(TAG, "PlayerResult.default : " + status);
			break;
		}

	}
	
	/**
	 * Sends the same nine statuses that returnPlayTypeLogic forwards, but under
	 * Model_PIPPlayStates and without touching isCanCrop or isPlay. Those flags therefore describe
	 * only the main player.
	 */
	private void returnPIPPlayTypeLogic(int status) {
		Log.e("tvdebug", "returnPIPPlayTypeLogic PlayerResult.default : " + status);
		switch (status) {
		case PlayerResult.Play_GetMskSuccess:
		case PlayerResult.Play_GetMskFail:
		case PlayerResult.Play_NoPurchased:
		case PlayerResult.Play_SignalRecover:
		case PlayerResult.Play_ROVaild:	
		case PlayerResult.Stop_Success:
		case PlayerResult.Play_SignalWeak:
		case PlayerResult.Play_Faild:
		case PlayerResult.Play_Success:
			LogUtil.i(TAG, "returnPIPPlayTypeLogic sendMessage");
			mHandler.sendMessage(mHandler
			.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_PIPPlayStates, status)
			);
			break;
	
		default:
			LogUtil.i(TAG, "PlayerResult.default : " + status);
			// Every status that reaches here is one returnPlayTypeLogic only logs, so delegation
			// adds a second log line and sends nothing. It is the last branch, so the missing
			// break has no effect.
			returnPlayTypeLogic(status);
		}	
	}

	/**
	 * Forwards every emergency broadcast status before the switch; the switch only picks the log
	 * line.
	 */
	private void returnEBMsgLogic(int status) {
		mHandler.sendMessage(mHandler
				.obtainMessage(FusionMessageCode.LIB_NOTIFY_CALLBACK, Model_EBState, status)
				);

		switch (status) {
		case EBState.EB_StateInit:
			LogUtil.i(TAG, "EBState.EB_StateInit");
			break;

		case EBState.EB_Success:
			LogUtil.i(TAG, "EBState.EB_Success");
			break;

		case EBState.EB_NewMsgLevel1:
			LogUtil.i(TAG, "EBState.EB_NewMsgLevel1");
			break;

		case EBState.EB_NewMsgLevel2:
			LogUtil.i(TAG, "EBState.EB_NewMsgLevel2");
			break;

		case EBState.EB_NewMsgLevel3:
			LogUtil.i(TAG, "EBState.EB_NewMsgLevel3");
			break;

		case EBState.EB_NewMsgLevel4:
			LogUtil.i(TAG, "EBState.EB_NewMsgLevel4");
			break;

		case EBState.EB_Failed:
			LogUtil.i(TAG, "EBState.EB_Failed");
			break;

		default:
			LogUtil.i(TAG, "EBState.default : " + status);
			break;
		}
	}

	/**
	 * Sends EXIT_MOBILE_TV for any status, so success and failure of uninit are handled alike and
	 * the status is discarded.
	 */
	private void returnUninitTypeLogic(int status) {
		mHandler.sendEmptyMessage(FusionMessageCode.EXIT_MOBILE_TV);

	}

	/**
	 * Polls connectivity on the Timer's background thread, once at the start and then every 20 s.
	 * Message 21 goes out on each tick that sees a network when the previous tick did too. For
	 * example, connected at 0 s and at 20 s sends at 20 s, and a tick without network resets the
	 * run. Because the flag is static, a new timer can send on its first tick if the last tick of
	 * an earlier timer was connected. A new timer stops the one it replaces, so only one polls.
	 */
	public static void setResumeMobileTimer(final Context mContext) {
		if (FusionField.resumeMBBMS != null) {
			FusionField.resumeMBBMS.cancel();
		}
		FusionField.resumeMBBMS = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (MobileTVLogic.isConnectionNetwork(mContext)) {
					LogUtil.e(TAG, "setResumeMobileTimer isHasNetwork : "
									+ isHasNetwork);
					if (isHasNetwork) {
						LogUtil.e(TAG,
										"setResumeMobileTimer sendMessage : resume mbbms ");
						// The task runs on the Timer thread, and the Handler moves the request
						// onto its own looper thread.
						mHandler.sendEmptyMessage(FusionMessageCode.RESUME_MBBMS);
					}
					isHasNetwork = true;
				} else {
					isHasNetwork = false;
				}
			}
		};
		FusionField.resumeMBBMS.scheduleAtFixedRate(task, 0,
				FusionCode.RESUME_MBBMS_DELAYED_TIME);
	}

	
	/**
	 * Starts a Timer that asks ConnectivityManager to start the enableMMS feature on the mobile
	 * network type, immediately and then every RESTART_MBBMS_DELAYED_TIME. The result is only
	 * logged, and no message is sent to the Handler. Each call stores its new Timer in
	 * FusionField.restartMBBMS.
	 */
	public static void setRestartMobileTimer(final Context mContext) {
		FusionField.restartMBBMS = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Log.e("tvdebug", TAG + " startUsingNetworkFeature");
				// The system service is looked up on every tick from the captured Context.
				ConnectivityManager mConnManager = 
						(ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				
				int networkType = ConnectivityManager.TYPE_MOBILE;
		        String feature = "enableMMS";
		        
				int result = mConnManager.startUsingNetworkFeature(networkType,feature);
				// 0 and 1 mean the feature is already active or the request was started
				switch (result) {
				case 0:
				case 1:
					Log.e("tvdebug", TAG + " startUsingNetworkFeature result right");
					break;

				default:
					Log.e("tvdebug", "Cannot establish CMMB connectivity");
					break;
				}
			}
			
		        	
		};
		FusionField.restartMBBMS.scheduleAtFixedRate(task, 0,
				FusionCode.RESTART_MBBMS_DELAYED_TIME);
	}
	
	/**
	 * Stops the resume poll, starts the restart timer and shows the resume dialog.
	 * setResumeMobileTimer must have run first, because resumeMBBMS is cancelled without a null
	 * check. The restart timer starts before the user answers, and neither button cancels it here.
	 */
	public static void resumeMobileLogic(final Activity mContext,
			final ResumeMobile rm) {
		FusionField.resumeMBBMS.cancel();
		FirstUINotifyCallBack.setRestartMobileTimer(mContext);
		AlertDialog alert = new AlertDialog.Builder(mContext).create();
		
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					// The flag is set before rm runs and before the message is sent, so both
					// already see it true.
					FusionField.isIntentStart = true;
					if (rm != null) {
						rm.resumeMobileActivityLogic();
					}
					LogUtil.e(TAG, "FusionField.activityList size : "
									+ FusionField.activityList.size());
					if (!FusionField.activityList.isEmpty()) {
						// Drops the first activity from the list without finishing it, then calls
						// finish() on each remaining one. For [A, B, C], A is removed and not
						// finished here, while B and C are finished.
						FusionField.activityList.removeFirst();
						for (int i = 0; i < FusionField.activityList.size(); i++) {
							FusionField.activityList.get(i).finish();
						}
					}
					// Sent last, after the remaining activities have been told to finish.
					mHandler.sendEmptyMessage(
							FusionMessageCode.RESUME_MBBMS_INTENT
							);
					break;
				// Cancelling only dismisses the dialog, and the resume poll cancelled above is not
				// restarted here.
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				}

			}
		};
		DialogUtil.showAlertDialog(alert, DialogUtil.LOGIC_RESUME_MBBMS
				,onClickListener);
			
	
	}
}
