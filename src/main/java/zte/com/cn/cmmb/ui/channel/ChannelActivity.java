/*
 * Shows the channel list screen: a favorites list and an all-channels list, backed by field lists
 * that a worker thread loads through ChannelLogic and that the handler then refills on the UI
 * thread. Menu items, context menu items and the back key open dialogs, and their listeners start
 * ESG updates, subscription queries, GBA authentication or exit through UIModelManage. The model
 * reports back through handler messages, and myHandleMessage routes each one to the callback logic
 * for its type. The flags isUpdate and isLvUpdate block overlapping updates and ignore taps while
 * the lists refresh. Exceptions caught in most paths post EXCEPTION_APP, which closes the progress
 * dialog and offers only an exit.
 */
package zte.com.cn.cmmb.ui.channel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.logic.ChannelLogic;
import zte.com.cn.cmmb.logic.MobileTVLogic;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.service.ApnListenerBroadcast;
import zte.com.cn.cmmb.service.DBManager;
import zte.com.cn.cmmb.ui.MobileTVActivity;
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

/**频道列表界面Activity
 */
public class ChannelActivity extends MobileTVActivity {
	
	private final static String TAG = "ChannelActivity";
	
	/**
	 * Each long operation replaces this with a new ProgressDialog before showing it. The handler
	 * branches and callbacks close whichever instance is current, so only the most recent one is
	 * closed by them.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Two-button alerts go through twoDialog and one-button alerts through oneDialog. Both are
	 * created once in onCreate and reused by DialogUtil and ChannelLogic.clickPlayLogic.
	 */
	private AlertDialog oneDialog;
	private AlertDialog twoDialog;
	/**
	 * Hosts the city input field R.id.cityId, which updateByCityListener reads when OK is pressed.
	 */
	private AlertDialog updateCityDialog;

	/**
	 * Builder for the refresh-mode choice that is offered only in MBBMS mode.
	 */
	private AlertDialog.Builder singleChoiceDialog;
	
	/**
	 * Index picked in the refresh-mode dialog. 0 leads to the city dialog and any other index
	 * leads to a full update. It is reset to 0 after each button press so that it matches the
	 * preselected index 0.
	 */
	private int whichSelect = 0;
	
	private ChannelAdapter favoritesAdapter;
	private ChannelAdapter allAdapter;
	
	private ListView favoritesLV;
	private ListView allLV;
	/**
	 * Per-row height in pixels, used to size each ListView to fit all its rows.
	 */
	private static final int height = 66;
	
	/**
	 * The adapters hold these same list objects and updateListViewUI refills them on the UI thread
	 * and notifies them, so these fields must not be reassigned.
	 */
	private ArrayList<ServiceInfo> favoritesList = new ArrayList<ServiceInfo>();
	private ArrayList<ServiceInfo> frequentlyList = new ArrayList<ServiceInfo>();
	private ArrayList<ServiceInfo> allList = new ArrayList<ServiceInfo>();

	/**
	 * Registered only in MBBMS mode and otherwise left null, which is why the exit branch checks
	 * for null before unregistering.
	 */
	private ApnListenerBroadcast apnListener;
	
	/**
	 * Set by updateLogic while an ESG update is pending, and cleared when any ESG callback
	 * arrives. While it is set, it blocks a second refresh, the subscription query and the GBA
	 * menu item.
	 */
	private boolean isUpdate = false;
	/**
	 * True from initUIDate until updateListViewUI finishes. List taps are ignored during that
	 * time, while the rows may be out of date.
	 */
	private boolean isLvUpdate = false;
	
	
	/**
	 * Only records the radio choice. The choice is acted on when the positive button of the same
	 * dialog is pressed.
	 */
	private OnClickListener onChoiceListener = new OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
    		whichSelect = which;
    	}
    };
	
    private OnClickListener onClickListener = new OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                	// Choice 0 asks for a city first, and any other choice requests a full ESG
                	// update directly.
                	if (whichSelect == 0 ) { 
                		DialogUtil.showAlertDialog(updateCityDialog, DialogUtil.LOGIC_UPDATE, updateByCityListener);
                	} else { 
                		updateLogic();
                	}
                    break;
                    
                case Dialog.BUTTON_NEGATIVE:
                	dialog.dismiss();
                	break;
            }
            whichSelect = 0;
    	}
    };
    
    /**
     * 按地域更新节目单
     */
    private OnClickListener updateByCityListener = new OnClickListener() {
    	public void onClick(DialogInterface dialog,int which) {
    		String utfString;
    		switch (which) {
    		case Dialog.BUTTON_POSITIVE:
    			dialog.dismiss();
    			EditText et = (EditText) updateCityDialog.findViewById(R.id.cityId);
    			
    			String defString = et.getText().toString().trim();
    			// Input that is empty or only whitespace shows a toast and sends no request. The
    			// dialog is already dismissed, so the user has to reopen it from the menu.
    			if ("".equals(defString)) {
    				Toast.makeText(ChannelActivity.this, R.string.toast_city_name, Toast.LENGTH_LONG).show();
    			} else {
    				LogUtil.d(TAG, "get default String -- city : " + defString);
    				// The text is encoded as GBK and the bytes are then read as GBK. If GBK is
    				// unsupported, null is passed on.
    				utfString = null;
    				try {
    					byte[] b = defString.getBytes("GBK");
    					utfString = new String(b,"GBK");
    					LogUtil.d(TAG, "to UTF-8 String -- city : " + defString);
    				} catch (UnsupportedEncodingException e) {
    					e.printStackTrace();
    				}
    				updateByCityLogic(utfString);
    			}
                break;
                
    		case Dialog.BUTTON_NEGATIVE:
    			dialog.dismiss();
    			break;
    			
    		}
    	}
    };
	
	/**
	 * CA鉴权
	 */
	private OnClickListener getGBAListener = new OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
            case Dialog.BUTTON_POSITIVE:
            	dialog.dismiss();
				try {
					// A false return means the request was not started, and only a toast is shown.
					// On success, the progress dialog stays until returnCATypeLogic closes it on a
					// Model_CAStates callback.
					boolean succ = UIModelManage.getUIModelManage().startGBA();
					if (succ) {
						progressDialog = new ProgressDialog(ChannelActivity.this);
						DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_GET_GBA);
					} else {
						MobileTVLogic.showToast(ChannelActivity.this, R.string.toast_gba_failed);
					}
				} catch (Exception e) {
					e.printStackTrace();
	        		mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
				}
            	
            	break;
			case Dialog.BUTTON_NEGATIVE: 
				dialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * 退出
	 */
	private OnClickListener exitListenner = new OnClickListener() {
        // Confirms exit from the menu or the back key. The loading dialog stays up until a handler
        // branch that closes progressDialog runs, such as EXIT_MOBILE_TV or EXCEPTION_APP.
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                	dialog.dismiss();
        			progressDialog = new ProgressDialog(ChannelActivity.this);
    				DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_LOADING_EXIT);
    				try {
						UIModelManage.getUIModelManage().unInitUIModel();
					} catch (Exception e) {
						e.printStackTrace();
		        		mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
					}
                	break;
                	
                case Dialog.BUTTON_NEGATIVE: 
                	dialog.dismiss();
                	break;
            }
        }
    };
    
    /**
     * 不能播放时的提示
     */
    private OnClickListener playListenner = new OnClickListener() {
        // Used when a channel cannot be played. The positive button opens the order screen, and
        // the neutral and negative buttons only dismiss the dialog.
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case Dialog.BUTTON_POSITIVE: 
            	IntentUtil.intentOrderActivity(ChannelActivity.this);
            	break;
            	
            case Dialog.BUTTON_NEUTRAL: 
            	dialog.dismiss();
            	break;
            	
            case Dialog.BUTTON_NEGATIVE: 
            	dialog.dismiss();
            	break;
            }
        }
    };
	
    /**
	 * 点击ListView中的项目事件监听
	 */
	private OnItemClickListener itemListenner = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps that arrive while the lists are being reloaded are dropped.
			if (!isLvUpdate) {
				
				// Each row's tag must be the channel id as a String, because this cast runs
				// outside the try block.
				String channelId = (String) view.getTag();
				LogUtil.d(TAG, " -- channel id : " + channelId);
				
				String channelName = MobileTVLogic.getChannelName(channelId);
				
				try {
					ChannelLogic.clickPlayLogic(ChannelActivity.this, channelId, channelName, oneDialog, twoDialog, playListenner);
				} catch (Exception e) {
					e.printStackTrace();
	        		mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
				}
			}
		}
		
	};
	
    //===========> 对话框监听事件 <===========
    /**
	 * 更新事件监听
	 */
	private OnClickListener updateListenner = new OnClickListener() {
        // Retry offered after an update failure in CMMB mode. Unlike updateLogic, it neither
        // checks nor sets isUpdate.
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                	progressDialog = new ProgressDialog(ChannelActivity.this);
                	DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_LOADING_UPDATE_ESG);
            		try {
						UIModelManage.getUIModelManage().updateESGRequest();
					} catch (Exception e) {
						e.printStackTrace();
		        		mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
					}
                	break;
                	
                case Dialog.BUTTON_NEGATIVE: 
                	dialog.dismiss();
                	break;
            }
        }
    };
    
    /**
     * 节目单获取失败时重新获取
     */
    private OnClickListener getESGListenner = new OnClickListener() {
        // Retry offered after Esg_Faild. It calls getESGRequest, while the update paths call
        // updateESGRequest.
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                	progressDialog = new ProgressDialog(ChannelActivity.this);
					DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_LOADING_UPDATE_ESG);
                	try {
						UIModelManage.getUIModelManage().getESGRequest();
					} catch (Exception e) {
						e.printStackTrace();
		        		mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
					}
                	break;
                	
                case Dialog.BUTTON_NEGATIVE: 
                	dialog.dismiss();
                	break;
            }
        }
    };
    
    /**
     * 点击退出
     */
    private OnClickListener exitListener = new OnClickListener() {
		
		// Used by the EXCEPTION_APP dialog. Any button removes the signal icon and then exits the
		// app.
		public void onClick(DialogInterface dialog, int which) {
			SignalUtil.removeSignalIcon(ChannelActivity.this);
			MobileTVLogic.exitMobileTV(ChannelActivity.this);
		}
	};
	

    //===========> 生命周期事件 <===========
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.e(TAG, ">>>>>>>>>>>>>>> ChannelActivity onCreate() 1.02");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel);
		Log.e("dbg", "ChannelActivity onCreate() ");
		// Each dialog is created only once per instance, and the same objects are reused by every
		// later alert.
		if (oneDialog == null)
			oneDialog = new AlertDialog.Builder(ChannelActivity.this).create();

		if (twoDialog == null)
			twoDialog = new AlertDialog.Builder(ChannelActivity.this).create();
		
		if (updateCityDialog == null)
			updateCityDialog = new AlertDialog.Builder(ChannelActivity.this).create();
		
		if (singleChoiceDialog == null)
			singleChoiceDialog = new AlertDialog.Builder(ChannelActivity.this);
		
		DBManager.getInstance().creatDBManager(this);
		// Shows the loading dialog, which stays until UPDATE_ESG_OVER or EXCEPTION_APP closes it.
		initChannelUI();
		// MBBMS mode listens for APN broadcasts until the EXIT_MOBILE_TV branch unregisters the
		// receiver. Other modes start the resume timer instead.
		if (FusionField.playMode == FusionCode.MBBMS_MODE) {
			apnListener = new ApnListenerBroadcast();
			registerReceiver(apnListener, ApnListenerBroadcast.getintentFilter());
		} else {
			FirstUINotifyCallBack.setResumeMobileTimer(ChannelActivity.this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.i(TAG, "onStart()");
		// Runs each time the screen becomes visible. Normally it reloads the channel data. When
		// the screen was started by an intent, it takes the RESUME_MBBMS_INTENT path instead,
		// which uninitialises the model.
		if (FusionField.isIntentStart) {
			mHandler.sendEmptyMessage(FusionMessageCode.RESUME_MBBMS_INTENT);
		} else {
			initUIDate();
		}
	}
	
	@Override
	protected void myHandleMessage(Message msg) {
		Log.e(TAG, "-----myHandleMessage---" + msg.what);
		super.myHandleMessage(msg);
	
		switch (msg.what) {
		case FusionMessageCode.EXIT_MOBILE_TV: // EXIT_APP
			LogUtil.i(TAG, "---- EXIT_APP ---- ");
			
			LogUtil.i("Model_UninitStates", "mUIModel.destroy()");
			// The model is destroyed before the progress dialog closes and before the receiver is
			// unregistered. If destroying it fails, the break skips both steps and EXCEPTION_APP
			// takes over.
			try {
				UIModelManage.getUIModelManage().destroyUIModel();
			} catch (Exception e) {
				e.printStackTrace();
        		mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
        		break;
			}
			LogUtil.i(TAG, " >>>>>>> destroyUIModel over ");
			DialogUtil.closeProgressDialog(progressDialog);
			if (FusionField.playMode == FusionCode.MBBMS_MODE && null != apnListener) {
				unregisterReceiver(apnListener);
			}
			if (FusionField.isIntentStart) {
				// The flag is cleared so that the restarted StartActivity does not take this
				// intent path again.
				FusionField.isIntentStart = false;
				Intent intent = new Intent(ChannelActivity.this,
						StartActivity.class);
				// The break skips exitMobileTV, because the app restarts rather than quitting.
				finish();
				startActivity(intent);
				break;
			}
			
			MobileTVLogic.exitMobileTV(ChannelActivity.this);
			break;

		case FusionMessageCode.UPDATE_ESG_OVER: // UPDATE_DATA_OVER
			LogUtil.i(TAG, "---- UPDATE_DATA_OVER ---- ");
			
			// Refills the adapters' lists and closes the loading dialog that was opened by
			// initChannelUI or an update.
			updateListViewUI();
			DialogUtil.closeProgressDialog(progressDialog);
			notifyTitleChange(getString(R.string.app_name));
			
			LogUtil.e(TAG, "FusionField.isExistESG : " + FusionField.isExistESG);
			// FusionField.isUpdate ends up false after every completed load.
			if (FusionField.isUpdate) {
				FusionField.isUpdate = false;
			}
			
			// When stored ESG data exists, showing it is followed by a single network update. The
			// flag is cleared first, so the load that follows a successful update (Esg_LoadSucc,
			// then initUIDate, then this branch) does not request another update.
			if (FusionField.isExistESG) {
				LogUtil.e(TAG, ">>>>>>>>> esg exist ---- updateESGRequest()");
				notifyTitleChange(getString(R.string.title_loading));
				FusionField.isExistESG = false;
				FusionField.isUpdate = true;

				try {
					UIModelManage.getUIModelManage().updateESGRequest();
				} catch (Exception e) {
					e.printStackTrace();
	        		mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
				}
			}
			break;
			
		case FusionMessageCode.LIB_NOTIFY_CALLBACK: // 回调消息
			// arg1 carries the callback type and arg2 carries its status.
			returnCallbackLogic(msg.arg1, msg.arg2);
			break;

		case FusionMessageCode.RESUME_MBBMS:
			FirstUINotifyCallBack.resumeMobileLogic(this, null);
			break;

		case FusionMessageCode.RESUME_MBBMS_INTENT:
			// 显示进度框后反初始化模型. The loading dialog that onCreate showed closes first.
			DialogUtil.closeProgressDialog(progressDialog);
			progressDialog = new ProgressDialog(ChannelActivity.this);
			DialogUtil.showProgressDialog(progressDialog,
					DialogUtil.LOGIC_LOADING_RESUME_MBBMS);
			LogUtil.e(TAG, ">>>>>>>>> isPlay : " + FusionField.isPlay);
			// Message 12345 is posted so that unInitUIModel runs on a later pass of the handler,
			// after this branch has shown the dialog and returned.
			mHandler.sendEmptyMessage(12345);
			break;
		case DialogUtil.EXCEPTION_APP: // 回调异常
			DialogUtil.closeProgressDialog(progressDialog);
			// A pending resume timer is cancelled so that it does not fire after the error. The
			// one-button dialog then leads only to exit.
			if (FusionField.resumeMBBMS != null) {
				FusionField.resumeMBBMS.cancel();
			}
			DialogUtil.showAlertDialogOneButton(oneDialog, DialogUtil.EXCEPTION_APP,
					exitListener);
			break;

		case 12345:
			LogUtil.e(TAG, ">>> unInitUIModel isPlay : " + FusionField.isPlay);
			try {
				UIModelManage.getUIModelManage().unInitUIModel();
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler
						.obtainMessage(DialogUtil.EXCEPTION_APP));
			}
			break;
		default:
			LogUtil.e(TAG, " handleMessage() default -> msg.what : "
					+ msg.what);
			break;
		}
	}

    //===========> 选项菜单 <===========
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.channel_menu, menu);
		
		// Items are hidden by position (1, 5 and 6 in channel_menu), so reordering the menu
		// resource changes which items CMMB mode hides.
		if (FusionField.playMode == FusionCode.CMMB_MODE) {
			menu.getItem(1).setVisible(false);
			menu.getItem(5).setVisible(false);
			menu.getItem(6).setVisible(false);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
    	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogUtil.d(TAG, "onOptionsItemSelected()");
		int item_id = item.getItemId();
		
		switch (item_id) {
		case R.id.menu_schedule: // 节目单
			// Opens the schedule of the first channel in allList. With no channels, only a toast
			// is shown.
			if (allList.isEmpty()) {
				Toast.makeText(ChannelActivity.this, R.string.toast_schedule_null, Toast.LENGTH_SHORT).show();
			} else {
				ServiceInfo channel = allList.get(0);
				IntentUtil.intentScheduleActivity(ChannelActivity.this, channel.serviceID);
			}
			
			break;
			
		case R.id.menu_order: // 我的订购
			IntentUtil.intentOrderActivity(ChannelActivity.this);
			break;
			
		case R.id.menu_mycrop: // 我的农科
			IntentUtil.intentMyCrop(ChannelActivity.this);
			break;

		case R.id.menu_refresh: // 刷新
			FusionField.hasNetwork = true;
			if (FusionField.playMode == FusionCode.MBBMS_MODE) {
				// MBBMS mode asks whether to update by city or in full, with option 0 preselected.
				// CMMB mode updates in full at once.
				DialogUtil.selectSingleDialog(singleChoiceDialog,
						getResources().getStringArray(R.array.update_mode), 0,
						onChoiceListener, onClickListener);
			} else {
				updateLogic();
			}
            
			break;

		case R.id.menu_emergency: // 应急广播
			IntentUtil.intentEmergencyActivity(ChannelActivity.this);
			break;

		case R.id.menu_update_order: // 我的订购更新
			// Skipped while an ESG update is pending. On success, returnPurchaseTypeLogic closes
			// the progress dialog.
			if (!isUpdate) {
				try {
					boolean succ = UIModelManage.getUIModelManage().querySubscription();
					if (succ) {
						progressDialog = new ProgressDialog(this);
						DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_UPDATE_ORDER);
					} else {
						Toast.makeText(ChannelActivity.this, R.string.toast_update_order_failed, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
				}
			}
			
			break;
			
		case R.id.menu_gba: // CA鉴权
			if (!isUpdate) {
				DialogUtil.showAlertDialog(twoDialog, DialogUtil.LOGIC_GET_GBA, getGBAListener);
			}
			
			break;

		case R.id.menu_setting: // 设置
			IntentUtil.intentSetActivity(ChannelActivity.this);
			break;

		case R.id.menu_help: // 帮助
			IntentUtil.intentHelpActivity(ChannelActivity.this);
			break;

		case R.id.menu_exit: // 退出
			DialogUtil.showAlertDialog(twoDialog, DialogUtil.LOGIC_EXIT_APP, exitListenner);
			break;
		case R.id.menu_search:
			IntentUtil.intentSearchActivity(ChannelActivity.this);
			break;

		default:
			LogUtil.i("channel menu", "default");
			break;
		}

		// The superclass result is returned for every item, including those handled here.
		return super.onOptionsItemSelected(item);
	}

	//===========> 上下文菜单 <===========
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuItem item;
		
		getMenuInflater().inflate(R.menu.channel_long_menu, menu);
		
		// Position 2 of channel_long_menu is treated as the favorites item. It is hidden in CMMB
		// mode. Otherwise its title becomes "clear favorite" when the long-pressed channel is
		// already a favorite.
		item = menu.getItem(2);
		
		if (FusionField.playMode == FusionCode.CMMB_MODE) {
			item.setVisible(false);
		} else {
			// The menu info identifies the long-pressed row, and that row's tag gives the channel
			// id.
			AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) item.getMenuInfo();
			View listItem = acmi.targetView;
			String channelId = (String) listItem.getTag();
			LogUtil.e(TAG, "view tag   : " + channelId);
			
			try {
				if (UIModelManage.getUIModelManage().isFavorite(channelId)) {
					item.setTitle(R.string.menu_favorites_clear);
				}
			} catch (Exception e) {
				e.printStackTrace();
        		mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context items come only from the two list views registered in initListView, so the menu
		// info is cast to AdapterContextMenuInfo.
		AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) item.getMenuInfo();
		
		View listItem = acmi.targetView;
		String channelId = (String) listItem.getTag();
		String channelName = MobileTVLogic.getChannelName(channelId);
		LogUtil.e(TAG, "view tag   : " + channelId);

		switch (item.getItemId()) {
		case R.id.menu_play: // 播放
			try {
				ChannelLogic.clickPlayLogic(ChannelActivity.this, channelId, channelName, oneDialog, twoDialog, playListenner);
			} catch (Exception e) {
				e.printStackTrace();
        		mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
			}
			
			break;
		case R.id.menu_schedule: // 节目单
			IntentUtil.intentScheduleActivity(ChannelActivity.this, channelId);
			break;
		case R.id.menu_favorites: // 收藏
			try {
				MobileTVLogic.favoritesLogic(ChannelActivity.this, null,
						channelId, channelName);
			} catch (Exception e) {
				e.printStackTrace();
        		mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
			}
			
			// The lists are reloaded after the favorites change, even if favoritesLogic threw, so
			// the favorites list shows the stored state.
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
		boolean result = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back shows the exit confirmation instead of leaving directly and reports the key as
			// not handled. All other keys go to the superclass.
			DialogUtil.showAlertDialog(twoDialog, DialogUtil.LOGIC_EXIT_APP, exitListenner);
			result = false;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	/**
	 * 初始化ListView数据
	 */
	private void initListView() {
		
		// Both lists share one click listener and both are registered for the context menu.
		favoritesLV = (ListView) findViewById(R.id.channel_favorites);
		// The adapters wrap the field lists themselves, so refilling those lists and calling
		// notifyDataSetChanged updates the views.
		favoritesAdapter = new ChannelAdapter(this, favoritesList);
		favoritesLV.setAdapter(favoritesAdapter);
		favoritesLV.setOnItemClickListener(itemListenner);
		registerForContextMenu(favoritesLV);
		
		allLV = (ListView) findViewById(R.id.channel_all);
		allAdapter = new ChannelAdapter(this, allList);
		allLV.setAdapter(allAdapter);
		allLV.setOnItemClickListener(itemListenner);
		registerForContextMenu(allLV);
		
	}
	
	/**
	 * 初始化界面
	 */
	private void initChannelUI() {
		initListView();
		// If showing the dialog throws, EXCEPTION_APP is posted rather than letting onCreate fail.
		progressDialog = new ProgressDialog(ChannelActivity.this);
		
		try {
			DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_LOADING_UPDATE_CITY_ESG);
		} catch (Exception e) {
			e.printStackTrace();
    		mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
		}
		
	}
	
	/**
	 * 点击更新时的操作
	 */
	private void updateLogic() {
		// Ignored while a previous update is pending. returnESGTypeLogic clears the flag on the
		// next ESG callback, whatever its result.
		if (!isUpdate) {
			isUpdate = true;
        	progressDialog = new ProgressDialog(ChannelActivity.this);
			DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_LOADING_UPDATE_ESG);
			try {
				UIModelManage.getUIModelManage().updateESGRequest();
			} catch (Exception e) {
				e.printStackTrace();
        		mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
			}
		}
	}
	
	/**
	 * 点击更新界面的确定是的操作
	 * @param city
	 */
	private void updateByCityLogic(String city) {
    	progressDialog = new ProgressDialog(ChannelActivity.this);
		DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_LOADING_UPDATE_CITY_ESG);
		try {
			// A false result closes the progress dialog at once and shows a toast. Otherwise the
			// dialog waits for the ESG callback.
			boolean succ = UIModelManage.getUIModelManage().updateSGByCity(city);
			if (!succ) {
				DialogUtil.closeProgressDialog(progressDialog);
				Toast.makeText(ChannelActivity.this, R.string.lose_update_esg, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
    		mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
		}
	}
	
	//===========> 初始化频道列表 <===========
	private void initUIDate() {
		
		// 获取频道数据
		isLvUpdate = true;
		// The ESG data is loaded on a worker thread. The lock on ChannelLogic.class keeps two loads
		// from running at once. Message 12 hands the result back to the handler, which fills the
		// adapters' lists on the UI thread.
		Thread thread = new Thread() {
			public void run() {
				synchronized (ChannelLogic.class) {
					try {
						// Holding the class lock serialises loads, so a reload that starts while
						// another one runs waits for it to finish.
						ChannelLogic.initAllESGData();
						
						mHandler.sendMessage(mHandler.obtainMessage(FusionMessageCode.UPDATE_ESG_OVER));
					} catch (Exception e) {
						e.printStackTrace();
		        		mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
					}
				}
			}
		};

		synchronized (thread) {
			thread.start();
		}

	}
	
	
	/**
	 * 跟新频道列表
	 */
	private void updateListViewUI() {
		LogUtil.e(TAG, "favoritesList : " + favoritesList);
		LogUtil.e(TAG, "frequentlyList : " + frequentlyList);
		LogUtil.e(TAG, "allList : " + allList);
		
		LogUtil.i(TAG, " >>>> start updateListViewUI() ");
		// The three lists are refilled in place in this order, and only the favorites and
		// all-channels adapters are notified.
		ChannelLogic.updateFavoritesList(favoritesList);
		ChannelLogic.updateFrequentlyList(frequentlyList);
		ChannelLogic.updateAllList(allList);
		favoritesAdapter.notifyDataSetChanged();
		// Each list view is made tall enough for every row, for example 4 favorites × 66 = 264 px.
		favoritesLV.getLayoutParams().height = favoritesList.size() * height;
		allAdapter.notifyDataSetChanged();
		allLV.getLayoutParams().height = allList.size() * height;
		LogUtil.i(TAG, " >>>> updateListViewUI() over ");
		// Taps are accepted again once the rows match the data.
		isLvUpdate = false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void notifyTitleChange(String title) {
		Window window = getWindow();
		// getWindow can be null, and the title change is then skipped.
		if (window != null) {
			window.setTitle(title);
		}
	}
	
	/**
	 * 处理回调消息逻辑
	 * 
	 * @param msgType
	 * @param status
	 */
	private void returnCallbackLogic(int msgType, int status) {
		
		// Routes on the callback type. Unknown types are passed to logNoDispose with both values.
		switch (msgType) {
		case IUINotifyCallBack.Model_InitStates: // 初始化
			returnInitTypeLogic(status);
			break;
			
		case IUINotifyCallBack.Model_ESGStates: // 节目单
			returnESGTypeLogic(status);
			break;
			
		case IUINotifyCallBack.Model_PurchaseStates: // 订购
			returnPurchaseTypeLogic(status);
			break;
			
		case IUINotifyCallBack.Model_CAStates: // CA
			returnCATypeLogic(status);
			break;
			
		default:
			LogUtil.e(TAG, " >>>>>>> default msgType : " + msgType);
			LogUtil.e(TAG, " >>>>>>> default status : " + status);
			MobileTVLogic.logNoDispose(ChannelActivity.this, msgType, status);
			break;
		}
	}
	
	/**
	 * Only Result_NoNetwork produces a toast, and every other init status is only logged.
	 */
	private void returnInitTypeLogic(int status) {
		switch (status) {
		case MobileTVResult.Result_NoNetwork:
			Log.i(TAG, "MobileTVResult.Result_NoNetwork");
			Toast.makeText(ChannelActivity.this,
					R.string.lose_init_no_network, Toast.LENGTH_SHORT).show();
			break;
		default:
			Log.i(TAG, "Model_InitStates default : callback handler no dispose !!! ");
			break;
		}
	}
	
	private void returnESGTypeLogic(int status) {
		// 节目单回调
		isUpdate = false;
		
		switch (status) {
		case EsgResult.Esg_LoadSucc:
			LogUtil.i(TAG, " >>>>>>> EsgResult.Esg_LoadSucc");
			Toast.makeText(ChannelActivity.this, R.string.toast_esg_update,
					Toast.LENGTH_SHORT).show();

			// On success, the lists are reloaded, and the progress dialog closes when
			// UPDATE_ESG_OVER arrives.
			initUIDate();
			break;

		case EsgResult.Esg_Faild:
			LogUtil.i(TAG, "EsgResult.Esg_Faild");
			// A failed fetch still reloads the stored data, then offers a retry that calls
			// getESGRequest.
			initUIDate();
			DialogUtil.closeProgressDialog(progressDialog);
			
			DialogUtil.showAlertDialog(twoDialog, DialogUtil.EXCEPTION_GET_ESG_FAILD, getESGListenner);
			break;

		case EsgResult.Esg_UpdateFailed:
			LogUtil.i(TAG, "EsgResult.Esg_UpdateFailed");
			initUIDate();
			DialogUtil.closeProgressDialog(progressDialog);
			// With a network, CMMB mode offers a retry dialog and MBBMS mode shows a notice with
			// one button. Without a network, only a toast is shown.
			if (MobileTVLogic.isConnectionNetwork(ChannelActivity.this)) {
				try {
					MobileTVLogic.showToast(ChannelActivity.this,
							R.string.lose_update_esg);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(DialogUtil.EXCEPTION_APP));
				}
				
				if (FusionField.playMode == FusionCode.CMMB_MODE) {
					DialogUtil.showAlertDialog(twoDialog, DialogUtil.EXCEPTION_UPDATE_ESG_FAILD, updateListenner);
				} else {
					DialogUtil.showAlertDialogOneButton(oneDialog, DialogUtil.EXCEPTION_UPDATE_ESG_FAILD, null);
				}

			} else {
				Toast.makeText(ChannelActivity.this, R.string.toast_no_connection,
						Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			LogUtil.i(TAG, "Model_ESGStates default : callback handler no dispose !!! ");
			DialogUtil.closeProgressDialog(progressDialog);
			break;
		}
	}
	
	private void returnPurchaseTypeLogic(int status) {
		// The progress dialog is closed only when no ESG update is pending, so an update's dialog
		// is left for the ESG callback to close.
		if (!isUpdate)
			DialogUtil.closeProgressDialog(progressDialog);

		switch (status) {
		case PurchaseResult.Purchs_UpdateSubscriptionSucc:
			LogUtil.i(TAG, "PurchaseResult.Purchs_UpdateSubscriptionSucc");
			Toast.makeText(ChannelActivity.this, R.string.toast_update_order_succ, Toast.LENGTH_SHORT).show();

			// After a successful subscription update, the lists are reloaded only if no ESG update
			// will reload them anyway.
			if (!isUpdate)
				initUIDate();

			break;

		case PurchaseResult.UnPurchs_UnknowErr:
			Log.i(TAG, "PurchaseResult.UnPurchs_UnknowErr");
			// This status shows the constant's name as literal text rather than a string resource.
			Toast.makeText(ChannelActivity.this, "UnPurchs_UnknowErr",
					Toast.LENGTH_SHORT).show();
			break;

		case PurchaseResult.Purchs_Error_001:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_001");
			MobileTVLogic.showToast(ChannelActivity.this, R.string.toast_update_order_failed, R.string.toast_purchs_error_001);
			break;

		case PurchaseResult.Purchs_Error_003:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_003");
			MobileTVLogic.showToast(ChannelActivity.this, R.string.toast_update_order_failed, R.string.toast_purchs_error_003);
			break;

		case PurchaseResult.Purchs_Error_007:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_007");
			MobileTVLogic.showToast(ChannelActivity.this, R.string.toast_update_order_failed, R.string.toast_purchs_error_007);
			break;

		case PurchaseResult.Purchs_Error_008:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_008");
			MobileTVLogic.showToast(ChannelActivity.this, R.string.toast_update_order_failed, R.string.toast_purchs_error_008);
			break;

		case PurchaseResult.Purchs_Error_010:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_010");
			MobileTVLogic.showToast(ChannelActivity.this, R.string.toast_update_order_failed, R.string.toast_purchs_error_010);
			break;

		case PurchaseResult.Purchs_Error_011:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_011");
			MobileTVLogic.showToast(ChannelActivity.this, R.string.toast_update_order_failed, R.string.toast_purchs_error_011);
			break;

		case PurchaseResult.Purchs_Error_015:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_015");
			MobileTVLogic.showToast(ChannelActivity.this, R.string.toast_update_order_failed, R.string.toast_purchs_error_015);
			break;

		case PurchaseResult.Purchs_Error_022:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_022");
			MobileTVLogic.showToast(ChannelActivity.this, R.string.toast_update_order_failed, R.string.toast_purchs_error_022);
			break;

		case PurchaseResult.Purchs_Error_024:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_024");
			MobileTVLogic.showToast(ChannelActivity.this, R.string.toast_update_order_failed, R.string.toast_purchs_error_024);
			break;

		case PurchaseResult.Purchs_Error_027:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_027");
			MobileTVLogic.showToast(ChannelActivity.this, R.string.toast_update_order_failed, R.string.toast_purchs_error_027);
			break;

		case PurchaseResult.Purchs_Error_028:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_028");
			MobileTVLogic.showToast(ChannelActivity.this, R.string.toast_update_order_failed, R.string.toast_purchs_error_028);
			break;

		case PurchaseResult.Purchs_Error_029:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_029");
			MobileTVLogic.showToast(ChannelActivity.this, R.string.toast_update_order_failed, R.string.toast_purchs_error_029);
			break;

		case PurchaseResult.Purchs_Error_131:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_131");
			MobileTVLogic.showToast(ChannelActivity.this, R.string.toast_update_order_failed, R.string.toast_purchs_error_131);
			break;

		// Unhandled statuses are only logged, and no toast is shown.
		default:
			Log.i(TAG, "PurchaseResult default : callback handler no dispose !!! ");
			String st = getString(R.string.toast_no_dispose);
			st += "Model_PurchaseStates : " + status;
			break;
		}
	}
	
	private void returnCATypeLogic(int status) {
		// The progress dialog from the GBA request is always closed first, whatever the status.
		DialogUtil.closeProgressDialog(progressDialog);
		
		switch (status) {
		case GBAResult.Auth_Success:
			Log.i(TAG, "GBAResult.Auth_Success");
			// Result toasts are suppressed while FusionField.isDeliveryOn is set.
			if (!FusionField.isDeliveryOn) {
				Toast.makeText(ChannelActivity.this, R.string.toast_gba_succ,
						Toast.LENGTH_LONG).show();
			}
			break;

		case GBAResult.Auth_Faild:
			Log.i(TAG, "GBAResult.Auth_Faild");
			if (!FusionField.isDeliveryOn) {
				MobileTVLogic.showToast(ChannelActivity.this,
						R.string.toast_gba_failed);
			}
			break;

		default:
			Log.i(TAG, "PurchaseResult default : callback handler no dispose !!! ");
			// Unknown CA statuses are shown as their raw number.
			Toast.makeText(ChannelActivity.this, status + "", Toast.LENGTH_LONG)
					.show();
			break;
		}
	}
	
}
