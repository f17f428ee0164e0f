/*
 * Shows the user's subscriptions and the list of service bundles in two tabs that share one list
 * view and one backing list. That list is reloaded whenever the tab changes, the activity starts
 * or the refresh menu item is picked. Local lists come straight from OrderLogic. The subscribed
 * tab and the cancel-all action instead ask UIModelManage for a network operation, show a progress
 * dialog and wait. Results arrive as LIB_NOTIFY_CALLBACK messages on mHandler, which is handed to
 * MobileTVLogic and FirstUINotifyCallBack, and returnPurchaseTypeLogic then closes the dialog,
 * refreshes the list or shows a toast. Exceptions in these paths become APP_EXCEPTION messages so
 * MobileTVLogic handles them from the handler.
 */
package zte.com.cn.cmmb.ui.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.logic.MobileTVLogic;
import zte.com.cn.cmmb.logic.OrderLogic;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.PurchaseResult;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceBundleInfo;
import zte.com.cn.cmmb.util.DialogUtil;
import zte.com.cn.cmmb.util.IntentUtil;
import zte.com.cn.cmmb.util.LogUtil;
import zte.com.cn.cmmb.util.SignalUtil;

/**
 * 功能模块：订购管理模块<br>
 * <p>
 * <strong>功能详细描述:</strong>订购管理模块<br>
 * 
**/
public class OrderMainActivity extends TabActivity implements
		TabHost.TabContentFactory {

	private static final String TAG = "OrderMainActivity";

	/**
	 * Single container that createTabContent returns for every tab, so both tabs show the same
	 * list view and empty view.
	 */
	private FrameLayout layout;

	/**
	 * Bound to orderAdapter in onCreate; its rows open the order detail screen through
	 * clickListener.
	 */
	private ListView listView;

	/**
	 * Adapter
	 */
	private OrderAdapter orderAdapter;

	/**
	 * 记录服务列表
	 */
	private ArrayList<ServiceBundleInfo> orderList = new ArrayList<ServiceBundleInfo>();

	/**
	 * 记录是订购标签还是非订购标签<br>
	 * 当前是订购为true，非订购为false
	 */
	public static boolean isOrder = false;

	/**
	 * 进度条
	 */
	private ProgressDialog progressDialog;

	/**
	 * 对话框
	 */
	private AlertDialog oneDialog;
	/**
	 * Reused as the confirmation dialog for cancelling all subscriptions; both dialogs are built
	 * once in onCreate.
	 */
	private AlertDialog twoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (oneDialog == null) {
			oneDialog = new AlertDialog.Builder(this).create();
		}

		if (twoDialog == null) {
			twoDialog = new AlertDialog.Builder(this).create();
		}

		// Registers this activity and mHandler with MobileTVLogic, and onDestroy undoes it.
		// mHandler is already set here because field initializers run before onCreate.
		MobileTVLogic.setActivityData(this, mHandler);

		layout = new FrameLayout(this);

		listView = new ListView(this);
		// The adapter holds orderList itself, so every reload fills that same list in place and
		// then calls notifyDataSetChanged. Assigning a new list object to the field would leave
		// the adapter showing the old one.
		orderAdapter = new OrderAdapter(this, orderList);
		listView.setAdapter(orderAdapter);
		listView.setOnItemClickListener(clickListener);

		TextView emptyView = new TextView(this);
		emptyView.setText(R.string.order_listview_null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		emptyView.setLayoutParams(lp);

		layout.addView(listView);
		layout.addView(emptyView);
		// The list view hides itself and shows this text whenever the adapter is empty, for
		// example while the subscribed tab waits for its network refresh.
		listView.setEmptyView(emptyView);

		// Both tabs pass this activity as content factory, so each gets the shared layout from
		// createTabContent.
		TabHost tabHost = getTabHost();
		// 增加我的订购
		tabHost.addTab(tabHost
				.newTabSpec("myorder")
				.setIndicator(getResources().getString(R.string.order_of_i),
						getResources().getDrawable(R.drawable.order_of_i))
				.setContent(this));
		// 增加全部订购
		tabHost.addTab(tabHost
				.newTabSpec("order")
				.setIndicator(getResources().getString(R.string.order_list),
						getResources().getDrawable(R.drawable.order_list))
				.setContent(this));
		// 监听
		tabHost.setOnTabChangedListener(changeListener);
		// Selects index 1, the 'order' tab, after the listener is installed; moving off tab 0,
		// which addTab selected, fires onTabChanged and so updateUI. onStart then loads the same
		// tab's list again.
		tabHost.setCurrentTab(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the registration made in onCreate so MobileTVLogic no longer holds this
		// activity.
		MobileTVLogic.clearActivityData(this);
	}

	/** ListView内容 **/
	@Override
	public View createTabContent(String tag) {
		LogUtil.i(TAG, " create tab content -- tag : " + tag);
		// Ignores the tag; which list is shown depends only on what updateUI or onStart loaded
		// into orderList.
		return layout;
	}

	/** 标签切换时刷新界面 **/
	private TabHost.OnTabChangeListener changeListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			Log.e(TAG, ">>>>onTabChanged()  tabId :" + tabId);
			updateUI();
		}
	};

	/** 点击进入订购详情 **/
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(android.widget.AdapterView<?> parent,
				View view, int position, long id) {
			// The row's tag must be the order id as a String, set by the adapter; any other tag
			// type throws ClassCastException here.
			String orderId = (String) view.getTag();
			IntentUtil.intentOrderInfoActivity(OrderMainActivity.this, orderId);
		}
	};

	/** 取消全部订购 **/
	private DialogInterface.OnClickListener unOrderAllListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				// A new progress dialog goes into the shared field so returnPurchaseTypeLogic can
				// close it when the cancel-all result arrives. The list is refreshed only then, on
				// UnPurchs_Success.
				progressDialog = new ProgressDialog(OrderMainActivity.this);
				DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_LOADING_UNORDER);
				try {
					UIModelManage.getUIModelManage().unsubscribleAllItems();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * onStart 方法里加载数据
	 */
	protected void onStart() {
		super.onStart();
		// Reads from OrderLogic synchronously, unlike updateUI, which fetches subscriptions over
		// the network for 'myorder'. A tag other than the two known ones leaves the list as it was
		// but still notifies the adapter.
		String tag = getTabHost().getCurrentTabTag();
		Log.e(TAG, ">>>OrderMainActivity onStart() tag :" + tag);
		try {
			if (tag.equals("myorder")) {
				OrderLogic.updateMyOrderList(orderList);
				isOrder = true;
			} else if (tag.equals("order")) {
				OrderLogic.updateUnOrderList(orderList);
				isOrder = false;
			}
			orderAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Points FirstUINotifyCallBack back at this activity's handler when it returns from being
		// stopped, so callbacks reach returnCallbackLogic again.
		FirstUINotifyCallBack.setIUINotifyCallBack(mHandler);
	}

	/**
	 * OnResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Marks this activity as the current one for code that reads FusionField.
		FusionField.currentActivity = this;
		SignalUtil.updateNotifyIntent(this);
	}

	/** menu **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Assumes order_menu defines at least three items in this order: cancel all, refresh,
		// delete. Fewer items make getItem throw.
		MenuItem unorderAllMenu = menu.getItem(0);
		MenuItem updateMenu = menu.getItem(1);
		MenuItem deleteMenu = menu.getItem(2);

		String curTag = getTabHost().getCurrentTabTag();
		Log.d(TAG, " TabHost getCurrentTabTag() : " + curTag);
		if (curTag.equals("myorder")) {// 显示全部取消
			unorderAllMenu.setVisible(true);
			updateMenu.setVisible(false);
			deleteMenu.setVisible(false);
			// Cancel-all is disabled while the subscribed list is empty.
			if (orderList.isEmpty()) {
				unorderAllMenu.setEnabled(false);
			} else {
				unorderAllMenu.setEnabled(true);
			}
		} else if (curTag.equals("order")) {// 显示刷新
			unorderAllMenu.setVisible(false);
			updateMenu.setVisible(true);
			deleteMenu.setVisible(false);
		} else if (curTag.equals("historyorder")) {// 显示删除
			unorderAllMenu.setVisible(false);
			updateMenu.setVisible(false);
			deleteMenu.setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * OnOptionsItemSelected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		switch (item_id) {
		case R.id.menu_refresh:
			Log.i("channel menu", "refresh");
			updateUI();
			break;
		case R.id.menu_delete:
			Log.i("channel menu", "setting");
			IntentUtil.intentOrderDeleteActivity(this);
			break;
		case R.id.menu_unorder_all:
			DialogUtil.showAlertDialog(twoDialog, DialogUtil.LOGIC_UNORDER_ALL, unOrderAllListener);
			break;
		default:
			Log.i("channel menu", "default");
			break;
		}

		// Every item also goes to super, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 初始化UI
	 */
	private void updateUI() {
		String tag = getTabHost().getCurrentTabTag();
		Log.e(TAG, ">>>>>>>>>>  initUI() tag :" + tag);
		try {
			// For 'myorder' the list is emptied and the adapter notified at once, so the empty
			// view shows until Purchs_ReqSubscriptionSucc refills it; after
			// Purchs_ReqSubscriptionFail it stays empty. The 'historyorder' branch leaves isOrder
			// unchanged.
			if (tag.equals("myorder")) {
				isOrder = true;
				orderList.clear();
				progressDialog = new ProgressDialog(this);
				DialogUtil
						.showProgressDialog(progressDialog, DialogUtil.LOGIC_LOADING_UPDATE_ORDER);
				UIModelManage.getUIModelManage().updateSubscription();
			} else if (tag.equals("order")) {
				isOrder = false;
				OrderLogic.updateUnOrderList(orderList);
			} else if (tag.equals("historyorder")) {
				OrderLogic.updateHistoryOrderList(orderList);
			}
			orderAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu key returns true only for a long press and never passes the event to super;
			// other keys get default handling.
			return event.isLongPress();
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Handler
	 */
	private Handler mHandler = new Handler() {
		// Runs on the thread that created the activity, since the handler is built without an
		// explicit Looper. Every asynchronous result and deferred exception for this screen is
		// handled here.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FusionMessageCode.LIB_NOTIFY_CALLBACK:
				// arg1 carries the callback model type and arg2 its status code.
				returnCallbackLogic(msg.arg1, msg.arg2);
				break;
			/** 手机逻辑处理 **/
			case FusionMessageCode.RESUME_MBBMS:
				FirstUINotifyCallBack.resumeMobileLogic(OrderMainActivity.this,
						null);
				break;

			case FusionMessageCode.APP_EXCEPTION:
				MobileTVLogic.exceptionLogic(OrderMainActivity.this);
				break;
			default:
				LogUtil.e(TAG, " handleMessage() default -> msg.what : "
						+ msg.what);
				break;
			}
		}
	};

	/**
	 * CallBackLogic
	 * 
	 * @param msgType
	 * @param status
	 */
	private void returnCallbackLogic(int msgType, int status) {
		// Only Model_PurchaseStates is handled here; any other type is logged and passed to
		// MobileTVLogic.logNoDispose.
		switch (msgType) {
		case IUINotifyCallBack.Model_PurchaseStates:
			returnPurchaseTypeLogic(status);
			break;
		default:
			Log.e(TAG, " >>>>>>> default msgType : " + msgType);
			Log.e(TAG, " >>>>>>> default status : " + status);
			MobileTVLogic.logNoDispose(this, msgType, status);
			break;
		}
	}

	/**
	 * ReturnPurchaseTypeLogic
	 * 
	 * @param status
	 */
	private void returnPurchaseTypeLogic(int status) {
		/** 取消进度条 **/
		DialogUtil.closeProgressDialog(progressDialog);
		// The progress dialog has already been closed above for every status, so it ends on
		// success, failure and unknown codes alike.
		switch (status) {
		case PurchaseResult.Purchs_NetWorkDown:
			/** 存在网络，但是无网络连接 */
			Log.i(TAG, "PurchaseResult.Purchs_NetWorkDown");
			Toast.makeText(this, "Purchs_NetWorkDown",
					Toast.LENGTH_SHORT).show();
			break;
		case PurchaseResult.Purchs_NoCard:
			/** 无卡 */
			Log.i(TAG, "PurchaseResult.Purchs_NoCard");
			Toast.makeText(this, "Purchs_NoCard",
					Toast.LENGTH_SHORT).show();
			break;
		case PurchaseResult.Purchs_UserAuthFaild:
			/** 鉴权失败 **/
			Log.i(TAG, "PurchaseResult.Purchs_UserAuthFaild");
			Toast.makeText(this, "Purchs_UserAuthFaild",
					Toast.LENGTH_SHORT).show();
			break;
		case PurchaseResult.UnPurchs_Success:
			/** 取消订购成功，刷新列表 **/
			Log.i(TAG, "PurchaseResult.UnPurchs_Success");
			try {
				// Reloads the subscribed list after cancel-all succeeds. The adapter is still
				// notified and the success toast still shown if this reload throws.
				OrderLogic.updateMyOrderList(orderList);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
			orderAdapter.notifyDataSetChanged();
			Toast.makeText(this, getString(R.string.toast_unorder_all_success),
					Toast.LENGTH_SHORT).show();
			break;
		case PurchaseResult.UnPurchs_Faild:
			/** 根据有无网络给不同的Toast提示 **/
			Log.i(TAG, "PurchaseResult.UnPurchs_Faild");
			// Network state picks the toast: when connected the unorder-failed text is shown,
			// otherwise the no-connection text.
			if (MobileTVLogic.isConnectionNetwork(this)) {
				Toast.makeText(this, R.string.toast_unorder_failed,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.toast_no_connection,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case PurchaseResult.UnPurchs_UnknowErr:
			/**
			 * 用户未知错误
			 * 
			 */
			Log.i(TAG, "PurchaseResult.UnPurchs_UnknowErr");
			Toast.makeText(this, "UnPurchs_UnknowErr",
					Toast.LENGTH_SHORT).show();
			break;
		case PurchaseResult.Purchs_ReqSubscriptionSucc:
			/** updatesubscription 成功 **/
			Log.i(TAG, "PurchaseResult.Purchs_ReqSubscriptionSucc");
			try {
				// Completes the refresh begun in updateUI for 'myorder' by refilling the list it
				// cleared.
				OrderLogic.updateMyOrderList(orderList);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
			orderAdapter.notifyDataSetChanged();
			break;
		case PurchaseResult.Purchs_ReqSubscriptionFail:
			/** updatesubscription 失败 **/
			Log.i(TAG, "PurchaseResult.Purchs_ReqSubscriptionFail");
			Toast.makeText(this, R.string.toast_update_order_failed,
					Toast.LENGTH_LONG).show();
			break;
		// Each numbered purchase error maps to its own string resource shown through
		// MobileTVLogic.showToast.
		case PurchaseResult.Purchs_Error_001:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_001");
			MobileTVLogic.showToast(this, R.string.toast_purchs_error_001);
			break;
		case PurchaseResult.Purchs_Error_003:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_003");
			MobileTVLogic.showToast(this, R.string.toast_purchs_error_003);
			break;
		case PurchaseResult.Purchs_Error_007:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_007");
			MobileTVLogic.showToast(this, R.string.toast_purchs_error_007);
			break;
		case PurchaseResult.Purchs_Error_008:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_008");
			MobileTVLogic.showToast(this, R.string.toast_purchs_error_008);
			break;
		case PurchaseResult.Purchs_Error_010:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_010");
			MobileTVLogic.showToast(this, R.string.toast_purchs_error_010);
			break;
		case PurchaseResult.Purchs_Error_011:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_011");
			MobileTVLogic.showToast(this, R.string.toast_purchs_error_011);
			break;
		case PurchaseResult.Purchs_Error_015:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_015");
			MobileTVLogic.showToast(this, R.string.toast_purchs_error_015);
			break;
		case PurchaseResult.Purchs_Error_022:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_022");
			MobileTVLogic.showToast(this, R.string.toast_purchs_error_022);
			break;
		case PurchaseResult.Purchs_Error_024:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_024");
			MobileTVLogic.showToast(this, R.string.toast_purchs_error_024);
			break;
		case PurchaseResult.Purchs_Error_027:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_027");
			MobileTVLogic.showToast(this, R.string.toast_purchs_error_027);
			break;
		case PurchaseResult.Purchs_Error_028:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_028");
			MobileTVLogic.showToast(this, R.string.toast_purchs_error_028);
			break;
		case PurchaseResult.Purchs_Error_029:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_029");
			MobileTVLogic.showToast(this, R.string.toast_purchs_error_029);
			break;
		case PurchaseResult.Purchs_Error_131:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_131");
			MobileTVLogic.showToast(this, R.string.toast_purchs_error_131);
			break;
		case PurchaseResult.Purchs_Error_016:
			LogUtil.i(TAG, "PurchaseResult.Purchs_Error_016");
			MobileTVLogic.showToast(this, R.string.toase_purchs_error_016);
			break;
		default:
			Log.i(TAG, "PurchaseResult default : callback handler no dispose !!! ");
			String message = getString(R.string.toast_no_dispose)
					+ "Model_PurchaseStates : " + status;
			break;
		}
	}

}
