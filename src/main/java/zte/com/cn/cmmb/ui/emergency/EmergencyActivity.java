/*
 * Shows the stored emergency broadcast messages in a list. On each start it fills the static
 * egInfoList through UIModelManage, moves status-1 messages to the end and refreshes the adapter.
 * The adapter reads that same static list. The options menu opens the delete screen or clears all
 * messages, and tapping an item opens its detail by uuid. Subclass message handling sends library
 * notify callbacks to ESG status toasts and resume callbacks to FirstUINotifyCallBack.
 */
package zte.com.cn.cmmb.ui.emergency;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.logic.MobileTVLogic;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.ui.MobileTVActivity;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.EsgResult;
import zte.com.cn.cmmb.uimodel.datastructure.EBMsg;
import zte.com.cn.cmmb.util.IntentUtil;
import zte.com.cn.cmmb.util.LogUtil;

public class EmergencyActivity extends MobileTVActivity {
	private static final String TAG = "EmergencyActivity";

	/**
	 * This one static list is shared by the adapter, the item click handler and the menu code, so
	 * changes to it show up in the list after notifyDataSetChanged.
	 */
	public static ArrayList<EBMsg> egInfoList = new ArrayList<EBMsg>();
	private EmergencyAdapter egAdapter;
	private ListView emergency_LV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.i(TAG, "onCreate");
		setContentView(R.layout.emergency);
		getView();
		setListener();
	}

	@Override
	protected void onStart() {
		LogUtil.i(TAG, "onstart");
		try {
			// Any failure here is reported by sending APP_EXCEPTION to the handler, which runs
			// MobileTVLogic.exceptionLogic. The list is still ordered and redrawn with whatever it
			// holds.
			UIModelManage.getUIModelManage().obtainAllEBMsg(egInfoList);
		} catch (Exception e) {
			e.printStackTrace();
			// 25: exception prompt message
			mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
		}
		orderList(egInfoList);
		egAdapter.notifyDataSetChanged();
		super.onStart();
	}

	private void getView() {
		emergency_LV = (ListView) this.findViewById(R.id.emergency_list);
		// false puts the adapter in view mode, where rows show the time and hide the checkbox.
		egAdapter = new EmergencyAdapter(this, egInfoList, false);
		emergency_LV.setAdapter(egAdapter);
		emergency_LV.setEmptyView(this.findViewById(R.id.empty));
	}

	private void setListener() {
		emergency_LV.setOnItemClickListener(itemClick);
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LogUtil.i(TAG, "onitemclick " + position);
			// The position indexes egInfoList directly. This matches the row order because the
			// adapter shows that same list in the order orderList left it.
			EBMsg eb = egInfoList.get(position);
			IntentUtil.intentEmergencyInfoActivity(EmergencyActivity.this, eb.msgHeader.uuid);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.emergency_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Indexes 0 and 1 depend on the item order in emergency_menu. Both items are disabled
		// while the list is empty.
		MenuItem deleteItem = menu.getItem(0);
		MenuItem deleteAllItem = menu.getItem(1);

		if (egInfoList.size() == 0) {
			deleteItem.setEnabled(false);
			deleteAllItem.setEnabled(false);
		} else {
			deleteItem.setEnabled(true);
			deleteAllItem.setEnabled(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();

		switch (item_id) {
		case R.id.menu_delete:
			LogUtil.i(TAG, "delete");
			IntentUtil.intentEmergencyDeleteActivity(this);
			break;
		case R.id.menu_delete_all:
			LogUtil.i(TAG, "delete all");
			// The list on screen is cleared before the backend delete. If deleteAllEBMsg throws,
			// the list stays empty until the next onStart reloads it.
			egInfoList.clear();
			egAdapter.notifyDataSetChanged();
			try {
				UIModelManage.getUIModelManage().deleteAllEBMsg();
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Moves every status-1 entry to the end and keeps the relative order within each group. For
	 * example, with a,b,c,d having statuses 1,0,1,0, the steps are: a is removed and the list
	 * becomes b,c,d; then c is removed and it becomes b,d. After the append the list is b,d,a,c.
	 * When an entry is removed, size and i are decremented so the element that slides into slot i
	 * is still checked.
	 */
	static void orderList(ArrayList<EBMsg> egList) {
		int size = egList.size();
		ArrayList<EBMsg> eiOldList = new ArrayList<EBMsg>();
		for (int i = 0; i < size; i++) {
			EBMsg ei = egList.get(i);
			if (ei.msgHeader.status == 1) {
				egList.remove(ei);
				eiOldList.add(ei);
				size--;
				i--;
			}
		}
		egList.addAll(eiOldList);
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void myHandleMessage(Message msg) {
		// The super implementation is empty. APP_EXCEPTION was already handled by the base
		// handler, so it falls to default here and is only logged.
		super.myHandleMessage(msg);
		
		// 20: UI notify callback, 21: resume callback
		switch (msg.what) {
		case FusionMessageCode.LIB_NOTIFY_CALLBACK:
			returnCallbackLogic(msg.arg1, msg.arg2);
			break;
		case FusionMessageCode.RESUME_MBBMS:
			FirstUINotifyCallBack.resumeMobileLogic(this, null);
			break;
	
		default:
			LogUtil.e(TAG, " handleMessage() default -> msg.what : " + msg.what);
			break;
		}
	}
	
	/**
	 * 处理回调消息
	 * @param msgType
	 * @param status
	 */
	private void returnCallbackLogic(int msgType, int status) {
		// msgType comes from msg.arg1 and status from msg.arg2. Only ESG state messages are
		// handled here, and all others go to MobileTVLogic.logNoDispose.
		switch (msgType) {
		case IUINotifyCallBack.Model_ESGStates:
			// ESG states
			returnESGTypeLogic(status);
			break;
		default:
			Log.e(TAG, " >>>>>>> default msgType : " + msgType);
			Log.e(TAG, " >>>>>>> default status : " + status);
			MobileTVLogic.logNoDispose(this, msgType, status);
			break;
		}
	}
	
	/**
	 * ESG逻辑处理
	 * @param status
	 */
	private void returnESGTypeLogic(int status) {
		// Each toast appears only while FusionField.isUpdate is set, and the flag is then cleared,
		// so one update request gives at most one toast. Other statuses are only logged.
		switch (status) {
		case EsgResult.Esg_Faild:
			LogUtil.i(TAG, "EsgResult.Esg_Faild");
			if(FusionField.isUpdate){
				FusionField.isUpdate = false;
				Toast.makeText(this, R.string.lose_get_esg, Toast.LENGTH_LONG).show();
			}
			break;
		case EsgResult.Esg_LoadSucc:
			LogUtil.i(TAG, " >>>>>>> EsgResult.Esg_LoadSucc");
			if (FusionField.isUpdate) {
				FusionField.isUpdate = false;
				Toast.makeText(this, R.string.toast_esg_update,
						Toast.LENGTH_LONG).show();
			}
			break;
		case EsgResult.Esg_UpdateFailed:
			LogUtil.i(TAG, "EsgResult.Esg_UpdateFailed");
			if (FusionField.isUpdate) {
				FusionField.isUpdate = false;
				Toast.makeText(this, R.string.lose_update_esg, Toast.LENGTH_LONG)
						.show();
			}
			break;
		default:
			LogUtil.i(TAG, "Model_ESGStates default : callback handler no dispose !!! ");
			String s = getString(R.string.toast_no_dispose) + "Model_ESGStates : " + status;
			break;
		}
	}

}
