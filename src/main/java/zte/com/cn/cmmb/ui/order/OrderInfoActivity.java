/*
 * Shows the details of one service bundle named by the ORDER_ID intent extra and lets the user
 * order it or cancel an existing order. onCreate copies the shared OrderMainActivity.isOrder flag
 * and uses it both for the lookup in OrderLogic.getServiceBundleInfo and to decide whether the
 * bottom button subscribes or unsubscribes. Pressing the button opens a confirm dialog; confirming
 * shows a progress dialog and calls UIModelManage. The result arrives later as a
 * LIB_NOTIFY_CALLBACK message, which closes the progress dialog, toasts the purchase status and
 * moves to the channel screen.
 */
package zte.com.cn.cmmb.ui.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.logic.MobileTVLogic;
import zte.com.cn.cmmb.logic.OrderLogic;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.ui.MobileTVActivity;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.PurchaseResult;
import zte.com.cn.cmmb.uimodel.datastructure.IncludeServiceInfo;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceBundleInfo;
import zte.com.cn.cmmb.util.DialogUtil;
import zte.com.cn.cmmb.util.IntentUtil;
import zte.com.cn.cmmb.util.LogUtil;

/**
 * 订购包订购和退订使用
 * 
 * 
 */
public class OrderInfoActivity extends MobileTVActivity {

	private static final String TAG = "OrderInfoActivity";

	/**
	 * ID passed to the subscribe and unsubscribe calls; set from the intent in obtainIntentValue.
	 */
	private String orderId;
	
	/**
	 * Bundle name used in the confirm dialogs and success toasts; stays null when no bundle info
	 * is found.
	 */
	private String orderName;

	private TextView orderNameTV;

	private Button leftButton;

	/**
	 * Created once in onCreate and reused for both the order and the unorder confirmation.
	 */
	private AlertDialog twoDialog;

	/**
	 * True means the bundle is already ordered, so the button unsubscribes instead of subscribing.
	 */
	private boolean isOrder = false;

	private ProgressDialog progress;

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// 订购或退订
			case R.id.bottom_button_left:
				FusionField.isClick = true;
				// A new progress dialog is made before the confirm dialog opens, so the positive
				// button below always has one to show.
				progress = new ProgressDialog(OrderInfoActivity.this);
				if (isOrder) {
					DialogUtil.showAlertDialog(twoDialog, DialogUtil.LOGIC_UNORDER, unOrderListener,orderName);
				} else {
					 DialogUtil.showAlertDialog(twoDialog, DialogUtil.LOGIC_ORDER, orderListener,orderName);
				}
				break;
			}

		}
	};

	/**
	 * 点击退订后，弹出提示框
	 */
	private DialogInterface.OnClickListener unOrderListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;

			case DialogInterface.BUTTON_POSITIVE:
				// The progress dialog stays open until the purchase callback reaches
				// returnPurchaseTypeLogic; if the call throws, APP_EXCEPTION is posted to the
				// handler instead.
				DialogUtil.showProgressDialog(progress, DialogUtil.LOGIC_LOADING_UNORDER);
				try {
					UIModelManage.getUIModelManage().unsubscribePurchaseItems(orderId);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
				}
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * 点击订购后，弹出提示框
	 */
	private DialogInterface.OnClickListener orderListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;

			case DialogInterface.BUTTON_POSITIVE:
				// Same sequence as unsubscribing: show progress, make the call, and report an
				// exception through the handler.
				DialogUtil.showProgressDialog(progress, DialogUtil.LOGIC_LOADING_ORDER);
				try {
					UIModelManage.getUIModelManage().subscribePurchaseItems(orderId);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
				}
				dialog.dismiss();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info);
		if (null == twoDialog) {
			twoDialog = new AlertDialog.Builder(this).create();
		}
		// orderId must be set before the bundle lookup below uses it.
		obtainIntentValue();

		orderNameTV = (TextView) findViewById(R.id.order_name);
		TextView notLocal = (TextView) findViewById(R.id.order_not_local);
		TextView orderValidityTV = (TextView) findViewById(R.id.order_validity);
		TextView orderPriceTV = (TextView) findViewById(R.id.order_price);
		TextView channelInfoView = (TextView) findViewById(R.id.order_channel_info);
		TextView descriptionView = (TextView) findViewById(R.id.order_description);

		leftButton = (Button) findViewById(R.id.bottom_button_left);
		leftButton.setOnClickListener(click);

		isOrder = OrderMainActivity.isOrder;

		ServiceBundleInfo orderInfo = OrderLogic.getServiceBundleInfo(orderId, isOrder);

		// When no bundle matches, the text views keep their layout contents and only the button
		// label below is set.
		if (orderInfo != null) {

			orderName = orderInfo.serviceBundleName;
			
			if(isOrder){
				orderNameTV.setText(orderName + FusionCode.ORDER_STRING);
			}else{
				orderNameTV.setText(orderName + FusionCode.UNORDER_STRING);
			}

			// The not-local notice is hidden only when notlocal equals ORDER_LOCAL; any other
			// value shows it.
			if (orderInfo.notlocal == FusionCode.ORDER_LOCAL) {
				notLocal.setVisibility(View.GONE);
			} else {
				notLocal.setVisibility(View.VISIBLE);
			}

			String[] priceInfo = OrderLogic.getOrderPriceInfo(this, orderInfo);

			orderValidityTV.setText(priceInfo[0]);
			orderPriceTV.setText(priceInfo[1]);

			String channelInfo = "";

			// The heading depends on the purchase type. For example, a bundle with two services
			// produces the heading line followed by two lines, each indented by two spaces.
			if (orderInfo.purchaseType == FusionCode.ORDER_TYPE_SCHEDULE) {
				channelInfo = getString(R.string.serviceInfo_schedule) + "\n";
			} else {
				channelInfo = getString(R.string.serviceInfo_channel) + "\n";
			}

			IncludeServiceInfo[] serviceInfo = orderInfo.serviceIDList;
			// A null service array adds nothing after the heading, and null entries inside it are
			// skipped.
			if (null != serviceInfo) {
				for (int i = 0; i < serviceInfo.length; i++) {
					IncludeServiceInfo service = serviceInfo[i];
					if (null != service) {
						channelInfo += "  " + service.serviceName + "\n";
					}
				}
			}

			channelInfoView.setText(channelInfo);

			// Both a null and an empty description hide the view.
			if (orderInfo.serviceBundleDescription == null || orderInfo.serviceBundleDescription.equals("")) {
				descriptionView.setVisibility(View.GONE);
			} else {
				String description = orderInfo.serviceBundleDescription;
				descriptionView.setText(description);
			}
		}

		// The label follows isOrder even when the bundle lookup found nothing.
		if (isOrder) {
			leftButton.setText(R.string.button_no_order);
		}else{
			leftButton.setText(R.string.button_order);
		}

	}

	private void obtainIntentValue() {
		Intent intent = getIntent();
		// Without the extra, orderId becomes "1" and an error is logged.
		if (intent.hasExtra(FusionCode.ORDER_ID)) {
			orderId = intent.getStringExtra(FusionCode.ORDER_ID);
		} else {
			orderId = "1";
			Log.e(TAG, " channel id is not intent getExtra()!!!");
		}
	}

	@Override
	protected void myHandleMessage(Message msg) {
		super.myHandleMessage(msg);

		switch (msg.what) {
		// 调用的接口回调处理
		case FusionMessageCode.LIB_NOTIFY_CALLBACK:
			returnCallbackLogic(msg.arg1, msg.arg2);
			break;
		case FusionMessageCode.RESUME_MBBMS:
			FirstUINotifyCallBack.resumeMobileLogic(OrderInfoActivity.this, null);
			break;
		default:
			LogUtil.e(TAG, " handleMessage() default -> msg.what : " + msg.what);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * 订购包退订订购的回调处理
	 * 
	 * @param msgType
	 * @param status
	 */
	private void returnCallbackLogic(int msgType, int status) {

		// Only purchase-state notifications are handled; any other type is logged and passed to
		// MobileTVLogic.logNoDispose.
		switch (msgType) {
		// 购买单元通知
		case IUINotifyCallBack.Model_PurchaseStates:
			returnPurchaseTypeLogic(status);
			break;
		default:
			// 未定义的消息通知类型
			Log.e(TAG, " >>>>>>> default msgType : " + msgType);
			Log.e(TAG, " >>>>>>> default status : " + status);
			MobileTVLogic.logNoDispose(this, msgType, status);
		}
	}

	/**
	 * 订购包订购和退订订购回调处理
	 * 
	 * @param status
	 */
	private void returnPurchaseTypeLogic(int status) {

		// The progress dialog is closed before the switch, so it closes for every status,
		// unrecognised ones included.
		DialogUtil.closeProgressDialog(progress);

		switch (status) {
		case PurchaseResult.Purchs_StateInit:  //订购状态初始化
			LogUtil.i(TAG, "PurchaseResult.Purchs_StateInit");
			// Several statuses toast the constant's name as literal text instead of a string
			// resource.
			Toast.makeText(this, "Purchs_StateInit", Toast.LENGTH_SHORT).show();
			break;
		case PurchaseResult.Purchs_Success: //订购成功
			LogUtil.i(TAG, "PurchaseResult.Purchs_Success");
			Toast.makeText(this, getString(R.string.toast_order_success,orderName), Toast.LENGTH_SHORT).show();
			break;
		case PurchaseResult.Purchs_Faild: //订购失败
			LogUtil.i(TAG, "PurchaseResult.Purchs_Faild");
			// The failure text depends on connectivity: the generic failure message when a network
			// is connected, the no-connection message otherwise.
			if (MobileTVLogic.isConnectionNetwork(this)) {
				Toast.makeText(this, R.string.toast_order_failed, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.toast_no_connection, Toast.LENGTH_SHORT).show();
			}
			break;
		case PurchaseResult.Purchs_NetWorkDown: //网络断开
			LogUtil.i(TAG, "PurchaseResult.Purchs_NetWorkDown");
			Toast.makeText(this, "Purchs_NetWorkDown", Toast.LENGTH_SHORT).show();
			break;
		case PurchaseResult.Purchs_NoCard:       //找不到卡
			LogUtil.i(TAG, "PurchaseResult.Purchs_NoCard");
			Toast.makeText(this, "Purchs_NoCard", Toast.LENGTH_SHORT).show();
			break;
		case PurchaseResult.Purchs_UserAuthFaild:    //用户权限认证失败
			LogUtil.i(TAG, "PurchaseResult.Purchs_UserAuthFaild");
			Toast.makeText(this, "Purchs_UserAuthFaild", Toast.LENGTH_SHORT).show();
			break;

		case PurchaseResult.UnPurchs_Success:        //退订成功
			LogUtil.i(TAG, "PurchaseResult.UnPurchs_Success");
			Toast.makeText(this, getString(R.string.toast_unorder_success, orderName), Toast.LENGTH_SHORT).show();
			break;
		case PurchaseResult.UnPurchs_Faild:        //退订失败
			LogUtil.i(TAG, "PurchaseResult.UnPurchs_Faild");
			// Same connectivity check as a failed order, but with the unorder failure text.
			if (MobileTVLogic.isConnectionNetwork(this)) {
				Toast.makeText(this, R.string.toast_unorder_failed, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.toast_no_connection, Toast.LENGTH_SHORT).show();
			}
			break;
		case PurchaseResult.UnPurchs_UnknowErr:    //未知错误
			LogUtil.i(TAG, "PurchaseResult.UnPurchs_UnknowErr");
			Toast.makeText(this, "UnPurchs_UnknowErr", Toast.LENGTH_SHORT).show();
			break;

		// Each numbered error status has its own string resource shown through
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
			// 回调处理的默认方法，主要用于在未定义回调里的状态值时的处理
			LogUtil.i(TAG, "PurchaseResult default : callback handler no dispose !!! ");
			String notDispose = getString(R.string.toast_no_dispose) + "Model_PurchaseStates : " + status;
			break;
		}

		// Whatever the status, the screen then moves on to the channel activity.
		IntentUtil.intentChannelActivity(this);
	}

}
