/*
 * Lists ordered bundles with checkboxes and removes the checked ones from the list when the left
 * button is pressed. The selection lives in two static fields: deleteMap holds the checked list
 * positions and isSelectStatus marks select-all mode. OrderDeleteAdapter writes both from its
 * checkbox listeners, and this activity reads and clears them. The list instance is shared with
 * the adapter, so removals here appear after notifyDataSetChanged. Cancel, the back key and an
 * emptied list all reset the static selection so it does not carry into the next visit.
 */
package zte.com.cn.cmmb.ui.order;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.logic.OrderLogic;
import zte.com.cn.cmmb.ui.MobileTVActivity;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceBundleInfo;

/**
 * 删除选中或全选中的订购包
 *
 */
public class OrderDeleteActivity extends MobileTVActivity implements View.OnClickListener{
	private static final String TAG = "OrderDeleteActivity";
	/**
	 * True only while select-all is in effect; the adapter clears it as soon as any box is
	 * unchecked.
	 */
	protected static boolean isSelectStatus = false;
	
	/**
	 * Keys are adapter positions of checked rows; the value put is always true, so only key
	 * presence matters.
	 */
	protected static HashMap<Integer, Boolean> deleteMap = new HashMap<Integer, Boolean>();
	private ArrayList<ServiceBundleInfo> orderDeleteList = new ArrayList<ServiceBundleInfo>();
	private ListView orderDeleteListView;
	private Button btnOK,btnCancel;
	private OrderDeleteAdapter orderDeleteAdapter;
	

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_delete);
		
		// Views must be found before setListener attaches handlers to them.
		getView();
		setListener();
		
		// The same list instance is then wrapped by the adapter, so both see identical contents.
		OrderLogic.updateHistoryOrderList(orderDeleteList);
		
		orderDeleteAdapter = new OrderDeleteAdapter(this, orderDeleteList);
		orderDeleteListView.setAdapter(this.orderDeleteAdapter);
	
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Set in onStart so the labels are applied again each time the screen becomes visible.
		btnOK.setText(R.string.button_done);
		btnCancel.setText(R.string.button_cancel);
	}
	private void getView () {
		orderDeleteListView = (ListView) findViewById(R.id.order_delete_list);
		btnOK = ( Button) findViewById(R.id.bottom_button_left);
		btnCancel = ( Button) findViewById(R.id.bottom_button_right);
	}
	private void setListener () {
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bottom_button_left:		
			deleteOrder(deleteMap);
			break;
		case R.id.bottom_button_right:		
			// The selection is discarded before leaving; otherwise the static map would still hold
			// positions on the next visit.
			isSelectStatus = false;
			deleteMap.clear();
			finish();
			break;
		default:
			break;
		}
		
	}
	//删除已订购记录
	private void deleteOrder (HashMap<Integer,Boolean> deleteMap ) {
		Log.i(TAG,"deleteOrder");
		// With nothing checked, both the list and the selection are left untouched.
		if ( deleteMap.size() == 0 ) {
			return;
		}
		// In select-all mode every row is dropped at once and the map's keys are not consulted.
		if ( isSelectStatus == true ) {
			orderDeleteList.clear();
		}else{
			// Rows are collected by position first and then removed by object, because removing by
			// index inside the loop would shift later positions. Example: with positions 1 and 3
			// checked in a five-row list, both objects are gathered and removed, leaving the
			// original rows 0, 2 and 4.
			ArrayList<ServiceBundleInfo> deleteListTemp = new ArrayList<ServiceBundleInfo>();
			Set<Integer> set = deleteMap.keySet();
			Iterator<Integer> it = set.iterator();
			while ( it.hasNext() ) {
				ServiceBundleInfo s = orderDeleteList.get(it.next());
				deleteListTemp.add(s);
			}
			int size = deleteListTemp.size();
			for ( int i = 0; i < size; i++ ) {
				orderDeleteList.remove(deleteListTemp.get(i));
			}
			deleteListTemp.clear();
	}
		// Stored positions no longer match the shortened list, so the selection is cleared after
		// every deletion.
		deleteMap.clear();
		// An emptied list closes the screen; otherwise the remaining rows are redrawn with every
		// box unchecked.
		if ( orderDeleteList.size()== 0) {
			isSelectStatus = false;
			finish();
		}else{
			orderDeleteAdapter.notifyDataSetChanged();
		}
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order_delete_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * 选择菜单的选项
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		switch(item_id){
		case R.id.menu_select_all:
			// Marks positions 0 to size-1; on redraw the adapter checks each row whose position is
			// a key in the map, so every box appears checked.
			isSelectStatus = true;
			int size = orderDeleteList.size();
			for ( int i = 0; i < size; i++ ) {
				deleteMap.put(i, true);
			}
			orderDeleteAdapter.notifyDataSetChanged();
			break;
		case R.id.menu_select_cancel:
		// The map is cleared only in select-all mode, so boxes checked one by one stay checked
		// after this item.
		if ( isSelectStatus == true ) {
				isSelectStatus = false;
				deleteMap.clear();
			}
			orderDeleteAdapter.notifyDataSetChanged();
			break;
			
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 切换界面时取消全选
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key resets the static selection just as Cancel does.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			isSelectStatus = false;
			deleteMap.clear();
		}
		return super.onKeyDown(keyCode, event);
	}
	/* (non-Javadoc)
	 * @see zte.com.cn.cmmb.ui.MobileTVActivity#myHandleMessage(android.os.Message)
	 */
	@Override
	protected void myHandleMessage(Message msg) {
		super.myHandleMessage(msg);
		switch(msg.what){
		case FusionMessageCode.RESUME_MBBMS:
			FirstUINotifyCallBack.resumeMobileLogic(OrderDeleteActivity.this, null);
			break;
		default:
			break;
		}
	}
	
	

}
