/*
 * Fills a dialog supplied by the caller with a title, a message and buttons chosen by an int state
 * code, then shows it if it is not already showing. Each public show method checks for a null
 * dialog, hands off to a private set method keyed by dialog kind (two-button alert, alert with
 * caller text, one-button alert, progress), and then calls show. The EXCEPTION_* and LOGIC_* codes
 * are the shared vocabulary, and one code can mean different text depending on which method
 * receives it. A single static EditText and an inflated view are kept between calls and reused by
 * the two-button alert.
 */
package zte.com.cn.cmmb.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.ui.start.StartActivity;

/**
 *
 * Dialog辅助类
 */
public class DialogUtil {
	private final static String TAG = "DialogUtil";
	/*open的逻辑状态*/
	/**
	 * 初始化动态库返回失败
	 */
	public final static int EXCEPTION_INIT_FAILD = 0;
	/**
	 * 初始化发现CMMB网络没打开
	 */
	public final static int EXCEPTION_INIT_NO_NETWORK = 1;
	/**
	 * 初始化发现没有CMMB设备
	 */
	public final static int EXCEPTION_INIT_NO_DEVICE = 2;
	/**
	 * 初始化发现设备被拔出
	 */
	public final static int EXCEPTION_INIT_DEV_UNPLUGGED = 3;
	/**
	 * 初始化发现新设置
	 */
	public final static int EXCEPTION_INIT_NEW_DEV = 4;
	/**
	 * 更新节目单失败
	 */
	public final static int EXCEPTION_UPDATE_ESG_FAILD = 5;
	/**
	 * 调用动态库函数返回为空
	 */
	public final static int EXCEPTION_GET_ESG_FAILD = 6;
	/**
	 * Picks the lose_cmmb_not_play message, and only the one-button dialog handles it.
	 */
	public final static int EXCEPTION_CMMB_NOTPLAY = 7;
	/**
	 * 没有网络
	 */
	public final static int EXCEPTION_NOT_NETWORK = 9;
	/**
	 * 有网络但是网络不可达
	 */
	public final static int EXCEPTION_NOT_NETWORK_OK = 10;
	/**
	 * The only state for which the one-button dialog is made non-cancelable.
	 */
	public final static int EXCEPTION_APP = 500;
	/**
	 * 其他异常情况
	 */
	public final static int EXCEPTION_UNKNOW_ERR = 999;
	
	//节目单节目更新
	public final static int LOGIC_LOADING_UPDATE_ESG = 101;
	//收藏节目单
	public final static int LOGIC_LOADING_SCHEDULE = 102;
	//收藏节目包更新
	public final static int LOGIC_LOADING_UPDATE_ORDER = 103;
	//订购
	public final static int LOGIC_LOADING_ORDER = 104;
	//退订
	public final static int LOGIC_LOADING_UNORDER = 105;
	/**
	 * LOGIC_LOADING_* codes from 101 to 109 are read only by setProgressDialog, which sets one
	 * loading message per code.
	 */
	public final static int LOGIC_LOADING_EXIT = 106;
	public final static int LOGIC_LOADING_RESUME_MBBMS = 107;
	public final static int LOGIC_LOADING_UPDATE_CITY_ESG = 108;
	public final static int LOGIC_LOADING_SEARCH = 109;
	/**
	 * Codes from here on mostly pick alert dialogs; which set method receives them decides whether
	 * they are handled at all.
	 */
	public final static int LOGIC_EXIT_APP = 111;
	/**
	 * This code, together with LOGIC_UNORDER, LOGIC_ORDER and LOGIC_CROP_SUCCESS, is handled only
	 * by the overload that takes msg and formats it into the resource string.
	 */
	public final static int LOGIC_NO_BUY = 112;
	/**
	 * Shows the shared EditText preloaded with FusionField.sgServerStr as URI text, in place of a
	 * message.
	 */
	public final static int LOGIC_SET_ESGSERVER = 113;
	/**
	 * Shows the shared EditText preloaded with FusionField.sgPortStr, with input limited to
	 * digits.
	 */
	public final static int LOGIC_SET_ESGPORT = 114;
	public final static int LOGIC_SET_SAVE = 115;
	public final static int LOGIC_RESUME_MBBMS = 116;
	public final static int LOGIC_EB_NEW_MSG = 117;
	/**
	 * The only two-button state whose buttons are labelled read and ignore instead of OK and
	 * cancel.
	 */
	public final static int LOGIC_RECEVICE_SMS = 118;
	public final static int LOGIC_UNORDER = 119;
	public final static int LOGIC_ORDER = 120;
	public final static int LOGIC_CROP_SUCCESS = 121;
	/**
	 * Shows StartActivity's welcome string, or the welcome_no_network text when that string is
	 * null or empty.
	 */
	public final static int LOGIC_ENTRY_CMMB = 122;
	public final static int LOGIC_UPDATE_MODE = 123;
	/**
	 * Uses the inflated update_city layout as the dialog body.
	 */
	public final static int LOGIC_UPDATE = 124;
	public final static int LOGIC_UNORDER_ALL = 125;
	/**
	 * Read by both the two-button alert (logic_get_gba) and the progress dialog
	 * (logic_getting_gba), each with its own text.
	 */
	public final static int LOGIC_GET_GBA = 126;
	/**
	 * Handled only by setProgressDialog.
	 */
	public final static int LOGIC_UPDATE_ORDER = 127;
	//耳机拔出 
	public final static int LOGIC_EARPHONE_ON = 128;
	/**
	 * Reinflated on every call to the three-argument setAlertDialog, whatever the state, but
	 * attached only for LOGIC_UPDATE.
	 */
	private static View updateCity_view;
	/**
	 * Kept across calls and given id FusionCode.SERVER_EDITTEXT_ID; it is rebuilt only when
	 * missing or when it was created with a different Context than the current dialog.
	 */
	private static EditText et;
	
	/**
	 * 设置两个按钮的提示对话框
	 * 
	 * @see showAlertDialog
	 * 
	 * @param dialog
	 * @param state
	 */
	private static void setAlertDialog(AlertDialog dialog, int state,DialogInterface.OnClickListener clickListener) {
		// The dialog's own Context resolves the strings and decides whether the cached EditText
		// can be reused.
		Context context = dialog.getContext();
		// A View is bound to the Context that created it, so a dialog from another Activity gets a
		// fresh field rather than the earlier Activity's one.
		if(DialogUtil.et == null || DialogUtil.et.getContext()!= context){
			DialogUtil.et = new EditText(context);
			DialogUtil.et.setId(FusionCode.SERVER_EDITTEXT_ID);
		}
		Log.e("lky", "dialog layout create  before");
		updateCity_view = LayoutInflater.from(context).inflate(R.layout.update_city, null);
		
		// Clears text left by an earlier server or port prompt; only states 113 and 114 fill it
		// again below.
		et.setText("");
		// Each case sets a title and a message or view; a state with no case sets neither, so a
		// reused dialog keeps its earlier text.
		switch (state) {
		case EXCEPTION_UPDATE_ESG_FAILD:// 数据丢失 动态库返回更新节目单异常
			dialog.setTitle(R.string.system_hint);
			dialog.setMessage(context.getString( R.string.lose_update_esg));
			break;
		case EXCEPTION_GET_ESG_FAILD:// 数据丢失 动态库返回查询节目单异常
			dialog.setTitle(R.string.system_hint);
			dialog.setMessage(context.getString(R.string.lose_get_esg));
			break;
		case LOGIC_EXIT_APP:// 退出提示
			dialog.setTitle(R.string.exit_hint);
			dialog.setMessage(context.getString(R.string.exit_app));
			break;
		case LOGIC_SET_ESGSERVER://ESG服务器
			String esgServerStr = FusionField.sgServerStr;
			Log.i(TAG, "SET_ESGSERVER : " + esgServerStr);
			dialog.setTitle(R.string.set_hint);
			et.setText(esgServerStr);
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			// Puts the cursor after the preloaded text, so editing starts at the end.
			et.setSelection(et.length());
			// Adds 5 px of spacing left and right and none above or below.
			dialog.setView(et, 5, 0, 5, 0);
			break;
		case LOGIC_SET_ESGPORT://ESG服务器端口
			String esgPortStr = FusionField.sgPortStr;
			Log.i(TAG, "SET_ESGPORT : " + esgPortStr);
			dialog.setTitle(R.string.set_hint);
			et.setText(esgPortStr);
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			et.setSelection(et.length());
			dialog.setView(et, 5, 0, 5, 0);
			
			break;
		case LOGIC_SET_SAVE://保存设置
			dialog.setTitle(R.string.set_hint);
			dialog.setMessage(context.getString(R.string.logic_set_save));
			break;
		case LOGIC_RESUME_MBBMS: // 业务恢复
			dialog.setTitle(R.string.system_hint);
			dialog.setMessage(context.getString(R.string.resume_mbbms));
			break;
		case LOGIC_EB_NEW_MSG://应急消息
			dialog.setTitle(R.string.system_hint);
			dialog.setMessage(context.getString(R.string.eb_new_msg));
			break;
		case LOGIC_RECEVICE_SMS:
			dialog.setTitle(R.string.system_hint);
			dialog.setMessage(context.getString(R.string.receive_sms));
			// setButton is the positive button and setButton2 the negative; the one clickListener
			// gets both and tells them apart by its which argument.
			dialog.setButton(context.getString(R.string.button_read),clickListener);
			dialog.setButton2(context.getString(R.string.button_ignore),clickListener);
			// Returns early so the OK and cancel labels at the end do not overwrite read and
			// ignore.
			return ;
		case LOGIC_ENTRY_CMMB:
			dialog.setTitle(R.string.system_hint);
			String welcomeStr =  StartActivity.getWelcomeStr();
			if(welcomeStr == null || welcomeStr.equals("")){
				dialog.setMessage(context.getString(R.string.welcome_no_network));
			}else{
				dialog.setMessage(welcomeStr);
			}
			break;
		case LOGIC_UPDATE_MODE:
			dialog.setTitle(R.string.update_hint);
			dialog.setMessage(context.getString(R.string.logic_update_mode));
			break;
		case LOGIC_UPDATE:
			dialog.setTitle(R.string.update_hint);
			dialog.setView(updateCity_view);
			break;
		case LOGIC_UNORDER_ALL:
			dialog.setTitle(R.string.order_hint);
			dialog.setMessage(context.getString(R.string.logic_unorder_all));
			break;
		case LOGIC_GET_GBA:
			dialog.setTitle(R.string.system_hint);
			dialog.setMessage(context.getString(R.string.logic_get_gba));
			break;
		default:
			break;
		}
		// Every state except LOGIC_RECEVICE_SMS ends with OK and cancel buttons, the default state
		// included.
		dialog.setButton(context.getString(R.string.button_ok),clickListener);
		dialog.setButton2(context.getString(R.string.button_cancel),clickListener);
	}
	
	/**
	 * States outside the four cases change neither title nor message and only get OK and cancel;
	 * msg is passed as a format argument of getString(id, args).
	 */
	private static void setAlertDialog(AlertDialog dialog, int state,
			DialogInterface.OnClickListener clickListener, String msg) {
		Context context = dialog.getContext();
		switch (state) {
		case LOGIC_NO_BUY:// 您还没有订购程序包
			dialog.setTitle(R.string.order_hint);
			dialog.setMessage(context.getString(R.string.not_buy, msg));
			break;
		case LOGIC_UNORDER://退订
			dialog.setTitle(R.string.order_hint);
			dialog.setMessage(context.getString(R.string.unorder_service,
					msg));
			break;
		case LOGIC_ORDER://订购
			dialog.setTitle(R.string.order_hint);
			dialog.setMessage(context.getString(R.string.order_service,
					msg));
			break;
		case LOGIC_CROP_SUCCESS://截图成功
			dialog.setTitle(R.string.crop_hint);
			// Two format arguments in order: msg first, then the folder FusionCode.PIC_PATH.
			dialog.setMessage(context.getString(
					R.string.save_crop_pic, msg,
							FusionCode.PIC_PATH));
			break;
		default:
			break;
		}
		dialog.setButton(context.getString(R.string.button_ok),clickListener);
		dialog.setButton2(context.getString(R.string.button_cancel),clickListener);
	}
	
	/**
	 * Single-button variant that uses setButton3 (the neutral button) and also decides whether the
	 * back key may dismiss the dialog.
	 */
	private static void setAlertDialogOneButton(AlertDialog dialog, int state,DialogInterface.OnClickListener clickListener) {
		Context context = dialog.getContext();
		switch (state) {
		// Falls through, so an init failure shows the same text as no network.
		case EXCEPTION_INIT_FAILD:
		case EXCEPTION_INIT_NO_NETWORK: // 请打开电视信号
			dialog.setTitle(R.string.system_hint);
			dialog.setMessage(context.getString(R.string.lose_init_no_network));
			break;
		case EXCEPTION_INIT_NO_DEVICE: // 没有CMMB设备
			dialog.setTitle(R.string.system_hint);
			dialog.setMessage(context.getString(R.string.lose_init_no_device));
			break;
		case EXCEPTION_INIT_DEV_UNPLUGGED: // CMMB设备被拔出
			dialog.setTitle(R.string.system_hint);
			dialog.setMessage(context
					.getString(R.string.lose_init_dev_unplugged));
			break;
		case EXCEPTION_INIT_NEW_DEV: // 请勿在不同的CMMB设备上更换SIM卡
			dialog.setTitle(R.string.system_hint);
			dialog.setMessage(context
					.getString(R.string.lose_init_new_dev_deteced));
			break;
		case EXCEPTION_UPDATE_ESG_FAILD:// 请稍后刷新
			dialog.setTitle(R.string.system_hint);
			// 播放模式 4 与其他模式提示不同
			if( FusionField.playMode == FusionCode.CMMB_MODE){
				dialog.setMessage(context.getString(R.string.lose_update_esg));
			}else{
				dialog.setMessage(context.getString(R.string.lose_update_esg_mbbms));
			}
			break;
		case EXCEPTION_GET_ESG_FAILD:// 请稍后刷新
			dialog.setTitle(R.string.system_hint);
			dialog.setMessage(context.getString(R.string.lose_get_esg));
			break;
		case EXCEPTION_APP:// 应用程序发生异常，请重启
			dialog.setTitle( R.string.exception_hint);
			dialog.setMessage(context.getString(R.string.lose_app_err));
			break;
		case EXCEPTION_CMMB_NOTPLAY:
			dialog.setTitle( R.string.system_hint);
			dialog.setMessage(context.getString(R.string.lose_cmmb_not_play));
			break;
			
		case EXCEPTION_NOT_NETWORK:
			dialog.setTitle(R.string.system_hint);
			dialog.setMessage(context.getString(R.string.toast_no_network));
			break;
		case EXCEPTION_NOT_NETWORK_OK:
			dialog.setTitle(R.string.system_hint);
			dialog.setMessage(context.getString(R.string.toast_network_failed));
			break;
		// Sets its own button and cancelable flag and returns, ending in the same state the shared
		// tail below would give.
		case LOGIC_EARPHONE_ON:
			dialog.setTitle( R.string.exception_hint);
			dialog.setMessage(context.getString(R.string.toast_need_earphone));
			dialog.setButton3(context.getString(R.string.button_ok),clickListener);
			dialog.setCancelable(true);
			return ;
		case EXCEPTION_UNKNOW_ERR:// 其他逻辑异常
		// Any code without a case, including LOGIC_* codes sent here by mistake of routing, ends
		// up with the generic unknown-error text.
		default:// 其他逻辑异常
			dialog.setTitle(R.string.exception_hint);
			dialog.setMessage(context.getString(R.string.lose_unknow_err));
			break;

		}
		// The back key can dismiss every one-button state except EXCEPTION_APP.
		if (state == EXCEPTION_APP) {
			dialog.setCancelable(false);
		} else {
			dialog.setCancelable(true);
		}
		dialog.setButton3(context.getString(R.string.button_ok),clickListener);
	}
    
    /**
     * Sets only the message, so an unknown code keeps the earlier message; the dialog is always
     * non-cancelable, and closeProgressDialog is the way it is closed here.
     */
    private static void setProgressDialog(ProgressDialog dialog, int state){
    	Context context = dialog.getContext();
    	switch (state) {
		case LOGIC_LOADING_UPDATE_ESG://节目单节目更新
			dialog.setMessage(context.getString(R.string.load_obtain_esg));
			break;
		case LOGIC_LOADING_SCHEDULE://收藏节目单
			dialog.setMessage(context.getString(R.string.load_schedule));
			break;
		case LOGIC_LOADING_UPDATE_ORDER://收藏节目包更新
			dialog.setMessage(context.getString(R.string.load_update_order));
			break; 
		case LOGIC_LOADING_ORDER://订购
			dialog.setMessage(context.getString(R.string.load_order));
			break;
		case LOGIC_LOADING_UNORDER://退订
			dialog.setMessage(context.getString(R.string.load_unorder));
			break;
		case LOGIC_LOADING_EXIT:
			dialog.setMessage(context.getString(R.string.load_exit_string));
			break;
		case LOGIC_LOADING_RESUME_MBBMS://恢复mbbms
			dialog.setMessage(context.getString(R.string.load_resume_mbbms));
			break;
		case LOGIC_LOADING_UPDATE_CITY_ESG://按地域更新ESG
			dialog.setMessage(context.getString(R.string.load_obtain_esg_city));
			break;
		case LOGIC_LOADING_SEARCH://按条件搜索
			dialog.setMessage(context.getString(R.string.search_wait));
			break;	
		// Same code as the GBA alert, but with the in-progress text.
		case LOGIC_GET_GBA:
			dialog.setMessage(context.getString(R.string.logic_getting_gba));
			break;
		case LOGIC_UPDATE_ORDER:
			dialog.setMessage(context.getString(R.string.logic_update_order));
			break;	
		default:
			break;
		}
    	dialog.setCancelable(false);

	}
	
	/**
	 * A null dialog is only logged; a dialog that is already showing has its content replaced in
	 * place without a second show().
	 */
	public static void showAlertDialog(AlertDialog dialog, int state, DialogInterface.OnClickListener clickListener ){
		if(dialog!= null){
			setAlertDialog(dialog, state, clickListener);
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}else{
			Log.e(TAG," dialog is null !!!!");
		}
	}

	/**
	 * Same flow as above, through the overload that formats msg into the message.
	 */
	public static void showAlertDialog(AlertDialog dialog, int state, DialogInterface.OnClickListener clickListener
			,String msg ){
		if(dialog!= null){
			setAlertDialog(dialog, state, clickListener,msg);
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}else{
			Log.e(TAG," dialog is null !!!!");
		}
	}
	
	/**
	 * Same flow as above, for the one-button dialog.
	 */
	public static void showAlertDialogOneButton(AlertDialog dialog, int state, DialogInterface.OnClickListener clickListener) {
		if(dialog!= null){
			setAlertDialogOneButton(dialog,state,clickListener);
			if(!dialog.isShowing()){
				dialog.show();
			}
		}else{
			Log.e(TAG," dialog is null !!!!");
		}
	}
	/**
	 * Same flow as above, for the progress dialog; its non-cancelable flag is set again on each
	 * call.
	 */
	public static void showProgressDialog(ProgressDialog dialog, int state){
		if(dialog!= null){
			setProgressDialog(dialog, state);
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}else{
			Log.e(TAG," dialog is null !!!!");
		}
	}

	/**
	 * cancel() dismisses the dialog and fires any cancel listener set on it; null is ignored.
	 */
	public static void closeProgressDialog(ProgressDialog dialog) {
		if (dialog != null) {
			dialog.cancel();
		}
	}
	
	/**
	 * Unlike the other methods this builds a new dialog from the Builder on each call; selectIndex
	 * is the row checked at first, onclick gets row taps and clickListener gets OK.
	 */
	public static void selectSingleDialog(AlertDialog.Builder dialog,
			final String[] quality, int selectIndex,
			DialogInterface.OnClickListener onclick,
			DialogInterface.OnClickListener clickListener) {
		dialog.setSingleChoiceItems(quality, selectIndex,
				onclick);
		// The title depends on FusionField.isRefreshDialog at the time of the call.
		if(FusionField.isRefreshDialog){
			dialog.setTitle(R.string.update_title);
		}else{
			dialog.setTitle(R.string.system_hint);
		}
		dialog.setPositiveButton(R.string.button_ok, clickListener);
		// A null listener means cancel just closes the dialog with no callback.
		dialog.setNegativeButton(R.string.button_cancel, null);
		dialog.create().show();
	}
	
	
	/**
	 * 设置两个按钮的提示对话框
	 * 
	 * @see showAlertDialog
	 * 
	 * @param dialog
	 * @param msg
	 */
	@SuppressWarnings("unused")
	private static void setAlertDialog(AlertDialog dialog,
			DialogInterface.OnClickListener clickListener,
			String msg) {
		// Overload with no state: shows any msg under the system_hint title with OK and cancel.
		Context context = dialog.getContext();
		dialog.setTitle(R.string.system_hint);
		dialog.setMessage(msg);
		dialog.setButton(context.getString(R.string.button_ok),clickListener);
		dialog.setButton2(context.getString(R.string.button_cancel),clickListener);
	}
	
	/**
	 * 设置一个按钮的的提示对话框
	 * 
	 * @see showAlertDialog
	 * 
	 * @param dialog
	 * @param msg
	 */
	@SuppressWarnings("unused")
	private static void setAlertDialogOneButton(AlertDialog dialog,DialogInterface.OnClickListener clickListener,
			String msg) {
		// Overload with no state: shows any msg under the system_hint title with a single neutral
		// OK button.
		Context context = dialog.getContext();
		dialog.setTitle(R.string.system_hint);
		dialog.setMessage(msg);
		dialog.setButton3(context.getString(R.string.button_ok),clickListener);
	}
	
}
