/*
 * Shows the channel list of the mobile TV app as a two-tab TabActivity whose "all" and "favorites"
 * tabs share one ListView, and runs the ESG load, ESG update, subscription, GBA and exit flows
 * from its menus and dialogs. Background threads and business callbacks never touch the UI
 * directly: they post message codes to mHandler, which reloads the list, closes progress dialogs,
 * or passes CALLBACK_HANDLER messages to returnCallbackLogic by type and status. Static flags in
 * FusionField (playMode, isUpdate, isExistESG, isIntentStart, isServiceState, isDeliveryOn) choose
 * which branches run. The isUpdate and isLvUpdate fields block a second ESG update or list taps
 * while work is pending. onCreate must run first, because it builds the dialogs, the list view and
 * the tabs that every later path uses.
 */
package zte.com.cn.cmmb.ui.channel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.logic.ChannelLogic;
import zte.com.cn.cmmb.logic.MobileTVLogic;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.service.ApnListenerBroadcast;
import zte.com.cn.cmmb.service.MobileTVService;
import zte.com.cn.cmmb.ui.start.StartActivity;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.EsgResult;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.GBAResult;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.MobileTVResult;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.PurchaseResult;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceInfo;
import zte.com.cn.cmmb.util.DialogUtil;
import zte.com.cn.cmmb.util.IntentUtil;
import zte.com.cn.cmmb.util.LogUtil;
import zte.com.cn.cmmb.util.SignalUtil;

/**
 * Acts as its own TabContentFactory, so both tabs show the same channelLV; changing tabs refills
 * channelList in place instead of swapping views.
 */
public class HomePageActivity extends TabActivity implements TabHost.TabContentFactory {

	private static final String TAG = "HomePageActivity";
	/**
	 * Built once in onCreate and reused by every prompt of their kind, rather than created per
	 * prompt.
	 */
	private AlertDialog oneDialog, twoDialog, updateCityDialog;
	private AlertDialog.Builder singleChoiceDialog;
	/**
	 * Rebuilt before each long operation and closed later by a handler message or a callback; only
	 * the most recent instance is referenced.
	 */
	private ProgressDialog progressDialog;
	private TelephonyManager tm;
	private PhoneStateListener serviceStateListener;
	private Intent serviceIntent;
	private ApnListenerBroadcast apnListener;
	/**
	 * Index picked in the refresh-mode single-choice dialog: 0 leads to the city dialog, any other
	 * value to a plain update. It is reset to 0 after each button press.
	 */
	private int whichSelect = 0;
	private ListView channelLV;
	private ChannelAdapter channelAdapter;
	/**
	 * Backing list held by channelAdapter; ChannelLogic refills this same instance and then the
	 * adapter is notified, so it must never be reassigned.
	 */
	private ArrayList<ServiceInfo> channelList = new ArrayList<ServiceInfo>();

	// -------------- update ui --------------
	private boolean isUpdate = false;
	/**
	 * Set by initUIDate and cleared at the end of updateListViewUI; while it is true, taps on the
	 * list are ignored.
	 */
	private boolean isLvUpdate = false;

	// -------------- update ui --------------

	private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Used for the one-button earphone notice; only the neutral button dismisses it.
			switch (which) {
			case DialogInterface.BUTTON_NEUTRAL:
				dialog.dismiss();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * 监听设置TabHost按钮点击事件
	 */
	private TabHost.OnTabChangeListener changeListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// The tags "all" and "favorites" must match those given to newTabSpec in onCreate and
			// those read in updateListViewUI.
			if ("all".equals(tabId)) {
				// 更新channelList数据
				ChannelLogic.updateAllList(channelList);
			} else if ("favorites".equals(tabId)) {
				try {
					// If this throws, the error goes to EXCEPTION_HANLDER, but the adapter below
					// is still notified and shows whatever the list now holds.
					ChannelLogic.updateFavoritesList(channelList);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(EXCEPTION_HANLDER);
				}
			}

			channelAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 线程退出
	 */

	private static final int EXIT_APP = 10;

	/**
	 * 反初始化UIModel
	 */

	private static final int UNINIT_MODEL = 12345;

	/**
	 * 更新ESG，刷新完
	 */
	private static final int UPDATE_DATA_OVER = 12;

	/**
	 * 业务回调统一处理
	 */
	private static final int CALLBACK_HANDLER = 20;

	/**
	 * 恢复手机电视逻辑
	 */
	private static final int RESUME_MOBILE_LOGIC = 21;
	/**
	 * Posted by onStart after an intent launch: shows the resume progress dialog, then queues
	 * UNINIT_MODEL.
	 */
	private static final int SHOW_PROGRESS_DIALOG = 24;

	/**
	 * 对业务异常等做统一处理
	 */
	private static final int EXCEPTION_HANLDER = 25;
	/**
	 * Created while the activity is built, so every message posted here by worker threads or
	 * callbacks is handled on the thread that built the activity.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG: {
				progressDialog = new ProgressDialog(HomePageActivity.this);
				DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_LOADING_RESUME_MBBMS);
				LogUtil.e(TAG, ">>>>>>>>> isPlay : " + FusionField.isPlay);

				// Queued rather than called directly, so the progress dialog appears before the
				// model is torn down.
				mHandler.sendEmptyMessage(UNINIT_MODEL);

				break;
			}
			// Posted by the initUIDate thread once initAllESGData returns. If
			// FusionField.isExistESG is set, one more ESG update starts, with the loading title
			// and FusionField.isUpdate set to true. Clearing isExistESG first stops the next
			// UPDATE_DATA_OVER from starting yet another update.
			case UPDATE_DATA_OVER:
				LogUtil.i(TAG, "---- UPDATE_DATA_OVER ---- ");
				try {
					// 更新listview
					updateListViewUI();

					DialogUtil.closeProgressDialog(progressDialog);
					// update the head title
					notifyTitleChange(getString(R.string.app_name));

					LogUtil.e(TAG, "FusionField.isExistESG : "
							+ FusionField.isExistESG);

					// Clearing FusionField.isUpdate lets list taps through again; the isExistESG
					// branch below may set it back to true.
					if (FusionField.isUpdate) {
						FusionField.isUpdate = false;
					}

					if (FusionField.isExistESG) {
						LogUtil.e(TAG, ">>>>>>>>> esg exist ---- updateESGRequest()");

						notifyTitleChange(getString(R.string.title_loading));
						FusionField.isExistESG = false;
						FusionField.isUpdate = true;
						UIModelManage.getUIModelManage().updateESGRequest();
					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(EXCEPTION_HANLDER);
				}
				break;
			case UNINIT_MODEL:
				LogUtil.e(TAG, ">>> unInitUIModel isPlay : "
						+ FusionField.isPlay);
				try {
					UIModelManage.getUIModelManage().unInitUIModel();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(EXCEPTION_HANLDER);
				}
				break;

			// Posted with a delay of FusionCode.EXIT_TIMEOUT by exitListenner. removeMessages
			// drops any queued duplicates before the teardown thread starts; exitThread is a
			// single Thread instance, and a Thread can be started only once.
			case EXIT_APP:
				LogUtil.i(TAG, "---- EXIT_APP ----");
				mHandler.removeMessages(EXIT_APP);
				exitThread.start();
				break;
			// arg1 carries the callback type and arg2 its status.
			case CALLBACK_HANDLER:
				returnCallbackLogic(msg.arg1, msg.arg2);
				break;
			case RESUME_MOBILE_LOGIC:
				FirstUINotifyCallBack.resumeMobileLogic(HomePageActivity.this,
						null);
				break;
			// Every catch block in this class posts this code, so error handling runs in
			// MobileTVLogic.exceptionLogic on the handler's thread.
			case EXCEPTION_HANLDER:
				MobileTVLogic.exceptionLogic(HomePageActivity.this);
				break;
			default:
				LogUtil.e(TAG, " handleMessage() default -> msg.what : "
						+ msg.what);
				break;
			}

		}

	};

	/**
	 * 线程 退出
	 */
	private Thread exitThread = new Thread() {
		// Runs the exit off the handler's thread. It destroys the UI model, closes the progress
		// dialog, stops MobileTVService, unregisters the APN receiver when it was registered, and
		// then either returns to StartActivity or exits. If destroyUIModel throws, it posts
		// EXCEPTION_HANLDER and returns before any of the later steps.
		@Override
		public void run() {

			try {
				UIModelManage.getUIModelManage().destroyUIModel();
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(EXCEPTION_HANLDER);
				return;
			}

			LogUtil.i(TAG, " >>>>>>> destroyUIModel over ");

			DialogUtil.closeProgressDialog(progressDialog);

			// 退出服务
			if (serviceIntent == null) {
				serviceIntent = new Intent();
				serviceIntent.setClass(HomePageActivity.this,
						MobileTVService.class);
			}
			stopService(serviceIntent);

			if (FusionField.playMode == FusionCode.MBBMS_MODE) {
				if (apnListener != null) {
					unregisterReceiver(apnListener);
				}
			}
			// isIntentStart is cleared so that the next onStart loads the list normally instead of
			// taking the resume path; finish is called before the new StartActivity is launched.
			if (FusionField.isIntentStart) {
				// 通过Intent启动的情况下
				FusionField.isIntentStart = false;
				Intent intent = new Intent(HomePageActivity.this,
						StartActivity.class);
				HomePageActivity.this.finish();
				startActivity(intent);
			} else {
				// 退出手机电视
				MobileTVLogic.exitMobileTV(HomePageActivity.this);
			}
		}

	};

	/**
	 * 更新资源时的单选框Listenner
	 */
	private DialogInterface.OnClickListener onChoiceListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only records the checked radio index; nothing happens until a dialog button is
			// pressed.
			whichSelect = which;

		}
	};
	/**
	 * 更新资源时的单选框Listenner
	 */
	private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Index 0 opens the city-name dialog; any other index runs a plain updateLogic.
				if (whichSelect == 0) {
					DialogUtil.showAlertDialog(updateCityDialog,
							DialogUtil.LOGIC_UPDATE, updateByCityListener);
				} else {
					updateLogic();
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			default:
				break;

			}
			// The reset keeps whichSelect in step with item 0, which onOptionsItemSelected checks
			// by default the next time the dialog opens.
			whichSelect = 0;
		}
	};
	/**
	 * 按城市更新ESG资源时的Listenner
	 */
	private DialogInterface.OnClickListener updateByCityListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				EditText et = (EditText) updateCityDialog
						.findViewById(R.id.cityId);
				// A name that is empty after trim shows a toast and sends no request; the dialog
				// is already dismissed by then.
				String defString = et.getText().toString().trim();
				if ("".equals(defString)) {
					Toast.makeText(HomePageActivity.this,
							R.string.toast_city_name, Toast.LENGTH_LONG)
							.show();
					break;
				}
				LogUtil.d(TAG, "get default String -- city : " + defString);
				// The text is encoded as GBK and those bytes are decoded as GBK. If GBK is not
				// supported, the exception handler is posted and utfString is still passed on as
				// null.
				String utfString = null;
				try {
					byte[] b = defString.getBytes("GBK");
					utfString = new String(b, "GBK");
					LogUtil.d(TAG, "to UTF-8 String -- city : " + defString);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(EXCEPTION_HANLDER);
				}
				updateByCityLogic(utfString);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;

			default:
				break;

			}
		}
	};

	/**
	 * 获取GBA认证业务的dialog
	 */
	private DialogInterface.OnClickListener getGBAListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// startGBA returning true means the request is under way; the progress dialog then
			// waits for returnCATypeLogic to close it. A false result shows a failure toast and no
			// dialog.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:

				dialog.dismiss();

				try {
					if (UIModelManage.getUIModelManage().startGBA()) {
						progressDialog = new ProgressDialog(
								HomePageActivity.this);
						DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_GET_GBA);
					} else {
						MobileTVLogic.showToast(HomePageActivity.this,
								R.string.toast_gba_failed);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(EXCEPTION_HANLDER);
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:

				dialog.dismiss();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * 退出程序时的Listenner
	 */
	private DialogInterface.OnClickListener exitListenner = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Confirms the exit: removes the signal icon, sets FusionField.isExit and shows the
			// exit progress dialog.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// 退出时，去除通知
				SignalUtil.removeSignalIcon(HomePageActivity.this);
				FusionField.isExit = true;

				dialog.dismiss();
				progressDialog = new ProgressDialog(HomePageActivity.this);
				DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_LOADING_EXIT);
				try {
					// EXIT_APP is queued before unInitUIModel, so the teardown in exitThread still
					// runs after EXIT_TIMEOUT even if unInitUIModel throws.
					mHandler.sendEmptyMessageDelayed(EXIT_APP, FusionCode.EXIT_TIMEOUT);
					UIModelManage.getUIModelManage().unInitUIModel();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(EXCEPTION_HANLDER);
				}
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 播放频道提示框的Listenner
	 */
	private DialogInterface.OnClickListener playListenner = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Passed to ChannelLogic.clickPlayLogic; the positive button opens the order screen,
			// and the other two only dismiss.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				IntentUtil.intentOrderActivity(HomePageActivity.this);
				break;

			case DialogInterface.BUTTON_NEUTRAL:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 频道列表单击项
	 */
	private AdapterView.OnItemClickListener itemListenner = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			LogUtil.w(TAG, " -- isLvUpdate : " + isLvUpdate);
			LogUtil.w(TAG, " -- FusionField.isUpdate : " + FusionField.isUpdate);
			// Taps are ignored while the list reloads (isLvUpdate) or while an ESG update runs
			// (FusionField.isUpdate). The row view's tag is read as the channel id.
			if (!isLvUpdate && !FusionField.isUpdate) {
				String channelId = (String) view.getTag();
				LogUtil.d(TAG, " -- channel id : " + channelId);
				String channelName = MobileTVLogic.getChannelName(channelId);

				try {
					 ChannelLogic.clickPlayLogic(HomePageActivity.this,
					 channelId, channelName, oneDialog, twoDialog,
					 playListenner);

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(EXCEPTION_HANLDER);
				}
			}
		}
	};
	/**
	 * 更新ESG资源时的Listenner
	 */
	private DialogInterface.OnClickListener updateListenner = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Retry offered after an ESG update failure in CMMB_MODE; unlike updateLogic, it
			// neither checks nor sets isUpdate.
			case DialogInterface.BUTTON_POSITIVE:
				progressDialog = new ProgressDialog(HomePageActivity.this);
				DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_LOADING_UPDATE_ESG);
				try {
					UIModelManage.getUIModelManage().updateESGRequest();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(EXCEPTION_HANLDER);
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取ESG资源时的Listenner
	 */
	private DialogInterface.OnClickListener getESGListenner = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Retry offered after Esg_Faild; it asks for a full ESG fetch with getESGRequest
			// rather than an update.
			case DialogInterface.BUTTON_POSITIVE:
				progressDialog = new ProgressDialog(HomePageActivity.this);
				DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_LOADING_UPDATE_ESG);

				try {
					UIModelManage.getUIModelManage().getESGRequest();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(EXCEPTION_HANLDER);
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 直接退出手机电视的Listenner
	 */
	private DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {

		// Removes the signal icon and exits at once, skipping the model teardown and service stop
		// that exitThread performs.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			SignalUtil.removeSignalIcon(HomePageActivity.this);
			MobileTVLogic.exitMobileTV(HomePageActivity.this);
		}
	};

	/**
	 * Order matters here: the dialogs exist before the earphone notice uses oneDialog,
	 * MobileTVLogic gets the handler before any callback can arrive, and initListView runs before
	 * addTab, because createTabContent returns channelLV.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		LogUtil.i(TAG, ">>> onCreate() 1.02");
		super.onCreate(savedInstanceState);
		Log.e("lky", "HomePageActivity onCreate() ");
		if (oneDialog == null) {
			oneDialog = new AlertDialog.Builder(this).create();
		}
		if (twoDialog == null) {
			twoDialog = new AlertDialog.Builder(this).create();
		}
		if (updateCityDialog == null) {
			updateCityDialog = new AlertDialog.Builder(this).create();
		}
		if (singleChoiceDialog == null) {
			singleChoiceDialog = new AlertDialog.Builder(this);
		}
		MobileTVLogic.setActivityData(this, mHandler);

		serviceIntent = new Intent();
		serviceIntent.setClass(this, MobileTVService.class);
		startService(serviceIntent);

		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		tm.listen(serviceStateListener = new PhoneStateListener() {

			@Override
			public void onServiceStateChanged(ServiceState serviceState) {
				// FusionField.isServiceState tracks whether the phone is STATE_IN_SERVICE; the ESG
				// failure paths read it to choose their toast.
				if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
					FusionField.isServiceState = true;
				} else if (serviceState.getState() != ServiceState.STATE_IN_SERVICE) {
					FusionField.isServiceState = false;
				}
				super.onServiceStateChanged(serviceState);
			}

		}, PhoneStateListener.LISTEN_SERVICE_STATE);
		// 初始化ListView，以待后面填充数据
		initListView();

		// The APN receiver is registered only in playMode 6. The unregister in exitThread uses the
		// same test and must stay in step with this one.
		if (FusionField.playMode == FusionCode.MBBMS_MODE) {
			apnListener = new ApnListenerBroadcast();
			registerReceiver(apnListener,
					ApnListenerBroadcast.getintentFilter());
		}
		
		// CMMB_MODE sets the resume timer; other modes set the restart timer only when
		// FusionField.isUseMmsApn is true.
		if (FusionField.playMode == FusionCode.CMMB_MODE) {
			FirstUINotifyCallBack.setResumeMobileTimer(this);
		} else if (FusionField.isUseMmsApn) {
			FirstUINotifyCallBack.setRestartMobileTimer(this);
		}

		// 设置TabHost视图
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost
				.newTabSpec("all")
				.setIndicator(
						getString(R.string.all),
						getResources().getDrawable(
								R.drawable.zte_tab_channel_all))
				.setContent(this));
		tabHost.addTab(tabHost.newTabSpec("favorites").setIndicator(getString(R.string.favorites), getResources().getDrawable(R.drawable.zte_tab_channel_favorites)).setContent(this));
		tabHost.setOnTabChangedListener(changeListener);
		// Tab 0 is "all"; setCurrentTab fires changeListener, which refills the list from the
		// all-channels data.
		tabHost.setCurrentTab(0);

		// In CMMB_MODE the favorites tab (index 1) is disabled and its title is greyed.
		if (FusionField.playMode == FusionCode.CMMB_MODE) {
			tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
			((TextView) tabHost.getTabWidget().getChildAt(1)
					.findViewById(android.R.id.title)).setTextColor(Color.GRAY);
		}

		Log.e("lky", "HomePageActivityFusionField.isNeedEarPhone = "+FusionField.isNeedEarPhone);
		// Checked once at creation: when an earphone is required and no wired headset is found, a
		// one-button notice is shown.
		if (FusionField.isNeedEarPhone) {
			// 未插入耳机时提示用户
			if (!MobileTVLogic.isWiredHeadsetOn(this)) {
				DialogUtil.showAlertDialogOneButton(oneDialog, DialogUtil.LOGIC_EARPHONE_ON, dialogListener);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		LogUtil.i(TAG, "onStart()");

		// 在Intent启动的情况下
		if (FusionField.isIntentStart) {
			// An intent launch takes the resume path instead of loading data; otherwise initUIDate
			// reloads the list each time the activity starts.
			mHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
		} else {
			initUIDate();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Records this activity in FusionField.currentActivity every time it comes to the
		// foreground.
		FusionField.currentActivity = this;

		// 更新状态栏Intent
		SignalUtil.updateNotifyIntent(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// 在程序从后台返回前台时，更新Callback，以接收业务透传信息
		FirstUINotifyCallBack.setIUINotifyCallBack(mHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		MobileTVLogic.clearActivityData(this);

		// Stops the service-state listener before the TelephonyManager reference is dropped.
		tm.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);
		tm = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.channel_menu, menu);
		// The indexes refer to item order in R.menu.channel_menu, so reordering that resource
		// changes which items are hidden.
		if (FusionField.playMode == FusionCode.CMMB_MODE) {
			menu.getItem(1).setVisible(false);
			menu.getItem(5).setVisible(false);
			menu.getItem(6).setVisible(false);
		}
		Log.e("lky","onCreateOptionsMenu isDeliveryOn is "+FusionField.isDeliveryOn);
		// isDeliveryOn hides items 5 and 6 in any mode.
		if (FusionField.isDeliveryOn) {
			
			menu.getItem(5).setVisible(false);
			menu.getItem(6).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogUtil.d(TAG, "onOptionsItemSelected()");
		// Handle item selection
		int item_id = item.getItemId();
		switch (item_id) {
		case R.id.menu_schedule:

			// Opens the schedule of the first channel in the current list; an empty list shows a
			// toast instead.
			if (channelList.isEmpty()) {
				
				Toast.makeText(this, R.string.toast_schedule_null,
						Toast.LENGTH_SHORT).show();
				break;
			}
			ServiceInfo channel = channelList.get(0);
			IntentUtil.intentScheduleActivity(this, channel.serviceID);
			break;
		case R.id.menu_order:
			IntentUtil.intentOrderActivity(this);
			break;
		case R.id.menu_mycrop:
			IntentUtil.intentMyCrop(this);
			break;
		case R.id.menu_refresh:
			// In MBBMS_MODE the user first picks an update mode from a single-choice dialog with
			// item 0 checked; other modes update at once.
			FusionField.hasNetwork = true;
			if (FusionField.playMode == FusionCode.MBBMS_MODE) {
				FusionField.isRefreshDialog = true;
				DialogUtil.selectSingleDialog(singleChoiceDialog,
						getResources().getStringArray(R.array.update_mode), 0,
						onChoiceListener, onClickListener);
			} else {
				updateLogic();
			}
			break;
		 case R.id.menu_emergency:
			 IntentUtil.intentEmergencyActivity(this);
		 break;
		case R.id.menu_update_order:
			// The subscription query and the GBA prompt are both skipped while an ESG update is
			// pending. A true result from querySubscription shows a progress dialog, which
			// returnPurchaseTypeLogic later closes.
			if (!isUpdate) {
				try {
					if (UIModelManage.getUIModelManage().querySubscription()) {
						progressDialog = new ProgressDialog(this);
						DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_UPDATE_ORDER);
					} else {
						Toast.makeText(this, R.string.toast_update_order_failed, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(EXCEPTION_HANLDER);
				}
			}
			break;
		case R.id.menu_gba:
			if (!isUpdate) {
				DialogUtil.showAlertDialog(twoDialog, DialogUtil.LOGIC_GET_GBA,
						getGBAListener);
			}
			break;
		case R.id.menu_setting:
			IntentUtil.intentSetActivity(this);
			break;
		 case R.id.menu_help:
			 IntentUtil.intentHelpActivity(this);
			 break;
		case R.id.menu_exit:
			// 菜单退出
			DialogUtil.showAlertDialog(twoDialog, DialogUtil.LOGIC_EXIT_APP,
					exitListenner);
			break;
		case R.id.menu_search:
			IntentUtil.intentSearchActivity(this);
			break;

		default:
			LogUtil.i("channel menu", "default");
			break;
		}
		// Every case falls through to the superclass result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.channel_long_menu, menu);

		// Item 2 of channel_long_menu is hidden in CMMB_MODE. Otherwise the long-pressed row is
		// found through the item's menu info, and its title switches to the clear-favorite text
		// when that channel is already a favorite.
		MenuItem item = menu.getItem(2);
		if (FusionField.playMode == FusionCode.CMMB_MODE) {
			item.setVisible(false);
		} else {
			AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			View listItem = acmi.targetView;
			String channelId = (String) listItem.getTag();
			LogUtil.e(TAG, "view tag   : " + channelId);

			try {
				if (UIModelManage.getUIModelManage().isFavorite(channelId)) {
					item.setTitle(R.string.menu_favorites_clear);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(EXCEPTION_HANLDER);
			}

		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		View listItem = acmi.targetView;
		// The channel id is read from the row tag, as for a tap.
		String channelId = (String) listItem.getTag();
		String channelName = MobileTVLogic.getChannelName(channelId);
		LogUtil.e(TAG, "view tag   : " + channelId);
		switch (item.getItemId()) {
		case R.id.menu_play:
			try {
				ChannelLogic.clickPlayLogic(this, channelId, channelName,
						oneDialog, twoDialog, playListenner);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(EXCEPTION_HANLDER);
			}
			break;
		case R.id.menu_schedule:
			IntentUtil.intentScheduleActivity(this, channelId);
			break;
		case R.id.menu_favorites:
			try {
				// The initUIDate call that follows runs even if this throws, so the list is
				// reloaded either way.
				MobileTVLogic.favoritesLogic(this, null, channelId, channelName);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(EXCEPTION_HANLDER);
			}
			// 更新Fovorites
			initUIDate();

			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.e(TAG, " >>> onKeyDown -> keyCode " + keyCode);
		boolean flag;
		// Back opens the exit confirmation instead of finishing. The menu key counts as handled
		// only on a long press, and every other key gets default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogUtil.showAlertDialog(twoDialog, DialogUtil.LOGIC_EXIT_APP,
					exitListenner);
			flag = false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			flag = event.isLongPress();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Builds the single ListView that both tabs share and hooks up its adapter, tap listener and
	 * context menu.
	 */
	private void initListView() {
		// 创建ListView前的必要准备
		channelLV = new ListView(this);
		channelAdapter = new ChannelAdapter(this, channelList);

		// 填充Adapter
		channelLV.setAdapter(channelAdapter);

		// 设置item的click监听
		channelLV.setOnItemClickListener(itemListenner);

		// 注册上下文菜单
		registerForContextMenu(channelLV);
	}

	/**
	 * Accepts one update at a time: isUpdate is set here and cleared in returnESGTypeLogic when
	 * any ESG callback arrives, so a second call in between does nothing.
	 */
	private void updateLogic() {
		if (!isUpdate) {
			isUpdate = true;

			progressDialog = new ProgressDialog(HomePageActivity.this);
			DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_LOADING_UPDATE_ESG);
			try {
				UIModelManage.getUIModelManage().updateESGRequest();
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(EXCEPTION_HANLDER);
			}
		}
	}

	/**
	 * A false result from updateSGByCity closes the progress dialog at once and shows a toast
	 * chosen by isServiceState. On a true result the dialog stays open until the ESG callback
	 * closes it, directly on failure or through initUIDate and UPDATE_DATA_OVER on success.
	 */
	private void updateByCityLogic(String city) {
		progressDialog = new ProgressDialog(this);
		DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_LOADING_UPDATE_CITY_ESG);
		try {
			if (!UIModelManage.getUIModelManage().updateSGByCity(city)) {
				DialogUtil.closeProgressDialog(progressDialog);
				if (FusionField.isServiceState) {
					Toast.makeText(HomePageActivity.this,
							R.string.lose_update_esg,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(HomePageActivity.this,
							R.string.toast_lose_update_esg,
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(EXCEPTION_HANLDER);
		}
	}

	/**
	 * Loads all ESG data on a new thread, serialized on the ChannelLogic class lock so two reloads
	 * never overlap, then posts UPDATE_DATA_OVER. If loading throws, only EXCEPTION_HANLDER is
	 * posted, and isLvUpdate stays true.
	 */
	private void initUIDate() {
		// 标记列表正在更新，更新完成前不响应列表点击
		isLvUpdate = true;

		Thread thread = new Thread() {
			@Override
			public void run() {
				synchronized (ChannelLogic.class) {
					try {
						ChannelLogic.initAllESGData();
						mHandler.sendMessage(mHandler
								.obtainMessage(UPDATE_DATA_OVER));
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(EXCEPTION_HANLDER);
					}
				}
			}
		};

		synchronized (thread) {
			thread.start();
		}
	}

	/**
	 * Refills channelList for the current tab tag. Any other tag leaves the list unchanged, but
	 * the adapter is still notified and isLvUpdate is still cleared.
	 */
	private void updateListViewUI() {
		LogUtil.i(TAG, " >>>> start updateListViewUI() ");

		String tab = getTabHost().getCurrentTabTag();
		if ("all".equals(tab)) {
			ChannelLogic.updateAllList(channelList);
		} else if ("favorites".equals(tab)) {
			ChannelLogic.updateFavoritesList(channelList);
		}

		channelAdapter.notifyDataSetChanged();
		LogUtil.i(TAG, " >>>> updateListViewUI() over ");

		isLvUpdate = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The title is set only when the window exists.
	 */
	private void notifyTitleChange(String text) {
		Window win = getWindow();
		if (win != null) {
			win.setTitle(text);
		}
	}

	/**
	 * 设置业务回调逻辑
	 * 
	 * @param msgType
	 * @param status
	 */
	private void returnCallbackLogic(int msgType, int status) {

		// Routes by callback type; any unhandled type is logged and passed to
		// MobileTVLogic.logNoDispose.
		switch (msgType) {
		case IUINotifyCallBack.Model_InitStates:// -------------------- 初始化 --------------------
			returnInitTypeLogic(status);
			break;
		case IUINotifyCallBack.Model_ESGStates:// -------------------- esg --------------------
			returnESGTypeLogic(status);
			break;
		case IUINotifyCallBack.Model_PurchaseStates:// -------------------- 订购回调
			returnPurchaseTypeLogic(status);
			break;
		case IUINotifyCallBack.Model_CAStates:// -------------------- GbA回调
			returnCATypeLogic(status);
			break;

		default:
			LogUtil.e(TAG, " >>>>>>> default msgType : " + msgType);
			LogUtil.e(TAG, " >>>>>>> default status : " + status);
			MobileTVLogic.logNoDispose(this, msgType, status);
			break;
		}
	}

	// ----------------------------------------------------- 回调初始化 -----------------------------------------------------

	private void returnInitTypeLogic(int status) {
		switch (status) {
		case MobileTVResult.Result_NoNetwork:// -------------------- 未接通回调 --------------------
			Log.i(TAG, "MobileTVResult.Result_NoNetwork");
			Toast.makeText(this, R.string.lose_init_no_network,
					Toast.LENGTH_SHORT).show();
			break;

		default:
			Log.i(TAG, "Model_InitStates default : callback handler no dispose !!! ");
			break;
		}
	}

	// ----------------------------------------------------- 回调初始化 -----------------------------------------------------

	// ----------------------------------------------------- 回调ESG -----------------------------------------------------

	private void returnESGTypeLogic(int status) {
		// Cleared for every ESG status, including unknown ones, so the next updateLogic call is
		// accepted.
		this.isUpdate = false;
		switch (status) {
		// A failed fetch reloads the list, closes the progress dialog and offers a retry that uses
		// getESGRequest.
		case EsgResult.Esg_Faild:
			// ESG获取失败
			LogUtil.i(TAG, "EsgResult.Esg_Faild");
			initUIDate();
			DialogUtil.closeProgressDialog(progressDialog);
			DialogUtil.showAlertDialog(twoDialog, DialogUtil.EXCEPTION_GET_ESG_FAILD, getESGListenner);
			break;
		case EsgResult.Esg_UpdateFailed:
			// 更新ESG失败
			LogUtil.i(TAG, "EsgResult.Esg_UpdateFailed");
			initUIDate();
			
			DialogUtil.closeProgressDialog(progressDialog);
			// Out of service shows toast_lose_update_esg. In service with no data connection shows
			// toast_no_connection. Otherwise the lose_update_esg toast is followed by a two-button
			// retry in CMMB_MODE, or a one-button notice in other modes.
			if (FusionField.isServiceState) {
				if (MobileTVLogic.isConnectionNetwork(HomePageActivity.this)) {
					try {
						MobileTVLogic.showToast(HomePageActivity.this,
								R.string.lose_update_esg);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(EXCEPTION_HANLDER);
					}
					if (FusionField.playMode == FusionCode.CMMB_MODE) {
						DialogUtil.showAlertDialog(twoDialog,
								DialogUtil.EXCEPTION_UPDATE_ESG_FAILD, updateListenner);
					} else {
						DialogUtil.showAlertDialogOneButton(oneDialog,
								DialogUtil.EXCEPTION_UPDATE_ESG_FAILD, null);
					}

				} else {
					Toast.makeText(this, R.string.toast_no_connection,
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, R.string.toast_lose_update_esg,
						Toast.LENGTH_SHORT).show();
			}

			break;
		// On success the progress dialog is not closed here; the reload's UPDATE_DATA_OVER message
		// closes it.
		case EsgResult.Esg_LoadSucc:
			LogUtil.i(TAG, " >>>>>>> EsgResult.Esg_LoadSucc");
			Toast.makeText(this, R.string.toast_esg_update, Toast.LENGTH_SHORT)
					.show();

			initUIDate();
			break;

		default:
			LogUtil.i(TAG, "Model_ESGStates default : callback handler no dispose !!! ");
			DialogUtil.closeProgressDialog(progressDialog);
			break;
		}
	}

	// ----------------------------------------------------- 回调ESG -----------------------------------------------------

	// ----------------------------------------------------- 回调订购 -----------------------------------------------------

	private void returnPurchaseTypeLogic(int status) {
		// The dialog is closed only when no ESG update is pending, so an update's progress dialog
		// stays up.
		if (!isUpdate) {
			DialogUtil.closeProgressDialog(progressDialog);
		}

		switch (status) {
		case PurchaseResult.Purchs_Error_001:// -------------------- 订购回调Error，依次落到未知错误处理
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_001");
		case PurchaseResult.Purchs_Error_003:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_003");
		case PurchaseResult.Purchs_Error_007:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_007");
		case PurchaseResult.Purchs_Error_008:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_008");
		case PurchaseResult.Purchs_Error_010:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_010");
		case PurchaseResult.Purchs_Error_011:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_011");
		case PurchaseResult.Purchs_Error_015:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_015");
		case PurchaseResult.Purchs_Error_022:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_022");
		case PurchaseResult.Purchs_Error_024:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_024");
		case PurchaseResult.Purchs_Error_027:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_027");
		case PurchaseResult.Purchs_Error_028:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_028");
		case PurchaseResult.Purchs_Error_029:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_029");
		case PurchaseResult.Purchs_Error_131:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_131");
		case PurchaseResult.UnPurchs_UnknowErr:
			Log.i(TAG, "PurchaseResult.UnPurchs_UnknowErr");
			MobileTVLogic.showToast(this, R.string.toast_update_order_failed);
			break;
		case PurchaseResult.Purchs_UpdateSubscriptionSucc:
			LogUtil.i(TAG, "PurchaseResult.Purchs_UpdateSubscriptionSucc");
			Toast.makeText(this, R.string.toast_update_order_succ,
					Toast.LENGTH_SHORT).show();
			// While an ESG update is pending the reload is skipped, because that update's callback
			// calls initUIDate in each of its named cases.
			if (!isUpdate) {
				initUIDate();
			}
			break;

		default:
			Log.i(TAG, "PurchaseResult default : callback handler no dispose !!! ");
			break;
		}
	}

	// ----------------------------------------------------- 回调订购 -----------------------------------------------------

	// ----------------------------------------------------- 回调CA -----------------------------------------------------

	private void returnCATypeLogic(int status) {
		// The progress dialog is closed for every CA status, before the switch.
		DialogUtil.closeProgressDialog(progressDialog);
		switch (status) {
		case GBAResult.Auth_Success:// -------------------- GBA回调 --------------------
			Log.i(TAG, "GBAResult.Auth_Success");
			// Both GBA toasts are suppressed while FusionField.isDeliveryOn is set.
			if (!FusionField.isDeliveryOn) {
				Toast.makeText(this, R.string.toast_gba_succ, Toast.LENGTH_LONG)
						.show();
			}
			break;
		case GBAResult.Auth_Faild:
			Log.i(TAG, "GBAResult.Auth_Faild");
			if (!FusionField.isDeliveryOn) {
				MobileTVLogic.showToast(this, R.string.toast_gba_failed);
			}
			break;

		default:
			Log.i(TAG, "PurchaseResult default : callback handler no dispose !!! ");
			// An unrecognized status is shown as its raw number.
			Toast.makeText(this, status + "", Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	public View createTabContent(String tag) {
		return channelLV;
	}

}
