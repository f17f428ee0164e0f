/*
 * Static helpers that fill caller-owned lists of service bundles from the shared maps in
 * FusionField, look single bundles up by ID, query purchase status and format price text. Each
 * list update first clears the caller's list, then asks UIModelManage to prepare purchase data,
 * and only then copies the values of the matching map. The maps are shared static state, so these
 * methods read whatever the last preparation call left there.
 */
package zte.com.cn.cmmb.logic;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceBundleInfo;

public class OrderLogic {

	public static void updateMyOrderList(ArrayList<ServiceBundleInfo> list)
			throws Exception {

		// Clearing first means the list ends empty, not stale, if the init call throws or the map
		// is null.
		list.clear();
		UIModelManage.getUIModelManage().initMyPurchaseData();
		if (FusionField.subscriptionMap != null)
			list.addAll(FusionField.subscriptionMap.values());
	}

	public static void updateUnOrderList(ArrayList<ServiceBundleInfo> list)
			throws Exception {

		list.clear();
		// The unpurchased map is read only after this call, so the list reflects the map as this
		// call leaves it.
		UIModelManage.getUIModelManage().initUnPurchaseData();
		if (FusionField.unPurchaseInfoMap != null)
			list.addAll(FusionField.unPurchaseInfoMap.values());
	}

	public static void updateHistoryOrderList(ArrayList<ServiceBundleInfo> list) {
		list.clear();
		// History order logic not realized.

	}

	/**
	 * Looks in the subscription map only when inOrderList is true, then falls back to the
	 * unpurchased map. For example, with an ID present in both maps and inOrderList false, the
	 * unpurchased entry is returned. Returns null when neither map holds the ID.
	 */
	public static ServiceBundleInfo getServiceBundleInfo(String serverBundleID,
			boolean inOrderList) {

		if (inOrderList && !FusionField.subscriptionMap.isEmpty()
				&& FusionField.subscriptionMap.containsKey(serverBundleID)) {
			return FusionField.subscriptionMap.get(serverBundleID);
		}
		if (!FusionField.unPurchaseInfoMap.isEmpty()
				&& FusionField.unPurchaseInfoMap.containsKey((serverBundleID))) {
			return FusionField.unPurchaseInfoMap.get(serverBundleID);
		}
		return null;
	}

	public static boolean hasMyOrder(String bundleID) throws Exception {
		// Only a status of exactly 1 counts as ordered; any other value, including negatives,
		// gives false.
		int state = UIModelManage.getUIModelManage().queryPurchaseStatus(
				2, bundleID);
		Log.e(" OrderLogic ", ">>>>>>>>> order id : " + bundleID);
		Log.e(" OrderLogic ", ">>>>>>>>> order status : " + state);
		return state == 1;
	}

	/**
	 * @return 0 - order period text ; 1 - price text
	 * */
	public static String[] getOrderPriceInfo(Context context,
			ServiceBundleInfo info) {
		// A null info leaves both elements null, so callers must handle null strings.
		String[] resultStrings = new String[2];
		if (info != null) {
			float price = 0;
			// With no first price entry the price stays 0, so the texts still format, showing
			// zero.
			if (info.price[0] != null)
				price = info.price[0].count;
			switch (info.purchaseType) {
			case FusionCode.ORDER_TYPE_SCHEDULE: // price is a schedule
				resultStrings[0] = context.getString(
						R.string.order_time_schedule, price);
				resultStrings[1] = context.getString(
						R.string.order_price_schedule, price);
				break;
			case FusionCode.ORDER_TYPE_MORE_MONTH: // purchase by period
				resultStrings[0] = context.getString(
						R.string.order_time_more_month, info.period);
				resultStrings[1] = context.getString(
						R.string.order_price_more_month, price);
				break;
			default:
				resultStrings[0] = context
						.getString(R.string.order_time_one_month);
				resultStrings[1] = context.getString(
						R.string.order_price_one_month, price);
				break;
			}
		}
		return resultStrings;
	}
}
