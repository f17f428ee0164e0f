/*
 * Feeds a ListView with one row per ServiceBundleInfo, reusing recycled rows built from the
 * order_list_item layout. Each row shows the bundle name with a suffix chosen by the static
 * OrderMainActivity.isOrder flag, plus two fields from the array that OrderLogic.getOrderPriceInfo
 * returns. The list passed in is held by reference, so callers change rows by changing that list
 * and then calling notifyDataSetChanged.
 */
package zte.com.cn.cmmb.ui.order;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.logic.OrderLogic;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceBundleInfo;

/**
 * 订购包订购和已订购adapter
 *
 */
public class OrderAdapter extends BaseAdapter {
	private static final String TAG = "OrderAdapter";
	private Context context;
	private ArrayList<ServiceBundleInfo> orderList;

	/**
	 * Null arguments are replaced instead of rejected: a null context falls back to
	 * FusionField.currentActivity, and a null list becomes an empty list, so getCount returns 0
	 * instead of throwing.
	 */
	public OrderAdapter(Context context, ArrayList<ServiceBundleInfo> orderList) {
		super();
		if (null == context) {
			context = FusionField.currentActivity;
			Log.e(TAG, " ChannelAdapter context is null");
		}
		this.context = context;
		if (null == orderList) {
			orderList = new ArrayList<ServiceBundleInfo>();
			Log.e(TAG, " ChannelAdapter channelModelList is null");
		}
		this.orderList = orderList;
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the row id, so ids shift when earlier items are removed from the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is offered; a reused row has every field below
		// overwritten, so no stale text remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, parent, false);
		}

		TextView orderName = (TextView) convertView.findViewById(R.id.order_name);
		TextView orderTime = (TextView) convertView.findViewById(R.id.order_time);
		TextView orderMoney = (TextView) convertView.findViewById(R.id.order_money);

		ServiceBundleInfo orderInfo = orderList.get(position);
		// The flag is read at bind time, so every visible row switches suffix together once the
		// list is redrawn after the flag changes.
		if(OrderMainActivity.isOrder){
			orderName.setText(orderInfo.serviceBundleName + FusionCode.ORDER_STRING);
		}else{
			orderName.setText(orderInfo.serviceBundleName + FusionCode.UNORDER_STRING);
		}
		// Index 0 fills the time field and index 1 the money field, so the array needs at least
		// two entries.
		String[] priceInfo = OrderLogic.getOrderPriceInfo(context,orderInfo);
		orderTime.setText(priceInfo[0]);
		orderMoney.setText(priceInfo[1]);
		
		// The bundle ID is kept on the row so code holding only the view can tell which bundle it
		// shows.
		convertView.setTag(orderInfo.serviceBundleID);
		
		return convertView;
	}

}
