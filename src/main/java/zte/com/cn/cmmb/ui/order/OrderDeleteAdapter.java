/*
 * Binds ordered bundles to checkable rows for OrderDeleteActivity and records each checkbox change
 * in that activity's static deleteMap, keyed by list position. Each getView call inflates a fresh
 * order_delete_item row and fills the name and the two price fields from
 * OrderLogic.getOrderPriceInfo. It then sets the box from the map and attaches the listener, in
 * that order. Unchecking any box also ends select-all mode by clearing
 * OrderDeleteActivity.isSelectStatus.
 */
package zte.com.cn.cmmb.ui.order;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.logic.OrderLogic;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceBundleInfo;

/**
 * 订购包删除界面的adapter
 *
 */
public class OrderDeleteAdapter extends BaseAdapter {
	private static final String TAG = "OrderDeleteAdapter";
	private Context context;
	private ArrayList<ServiceBundleInfo> orderDeleteList;
	/**
	 * Holds the most recently built row; each getView call overwrites it.
	 */
	private View view;

	/**
	 * The list instance is shared with OrderDeleteActivity, which removes items from it directly.
	 * Null arguments fall back the same way as in OrderAdapter.
	 */
	public OrderDeleteAdapter(Context context, ArrayList<ServiceBundleInfo> orderList) {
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
		this.orderDeleteList = orderList;
	}

	@Override
	public int getCount() {
		return orderDeleteList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderDeleteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not used, so each box starts
			// without a listener from an earlier binding.
			view = LayoutInflater.from(context).inflate(R.layout.order_delete_item, parent, false);
		
		
		TextView orderName = (TextView) view.findViewById(R.id.order_name);
		TextView orderTime = (TextView) view.findViewById(R.id.order_time);
		TextView orderMoney = (TextView) view.findViewById(R.id.order_money);
		final CheckBox cx = (CheckBox) view.findViewById(R.id.order_box);
		// The checked state comes from key presence alone, and it is set before the listener is
		// attached so restoring it does not write back into the map.
		cx.setChecked(OrderDeleteActivity.deleteMap.get(position) != null);

		ServiceBundleInfo orderInfo = orderDeleteList.get(position);
		orderName.setText(orderInfo.serviceBundleName);
		
		String[] priceInfo = OrderLogic.getOrderPriceInfo(context,orderInfo);
		orderTime.setText(priceInfo[0]);
		orderMoney.setText(priceInfo[1]);
		
		view.setTag(orderInfo.serviceBundleID);
		
		// The position is stored as an Integer, so the listener can pass the tag straight to
		// remove and match the map's Integer key.
		cx.setTag(position);
		
		cx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					if ( isChecked == false ) {
						OrderDeleteActivity.deleteMap.remove(cx.getTag());
						OrderDeleteActivity.isSelectStatus = false;
					}else{
						// Parsing the tag's text gives back the same position that was stored on
						// the box above.
						OrderDeleteActivity.deleteMap.put(Integer.parseInt(cx.getTag().toString()), true);
					}
			}
		});		
		return view;
	}



}
