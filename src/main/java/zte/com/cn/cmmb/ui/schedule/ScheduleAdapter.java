/*
 * Backs a list view of one day's program schedule. Each row shows an EsgOneDaySchedule's start-end
 * time and title. Entries that are not free-to-air also get a purchase icon. The text colour marks
 * the entry as current, upcoming or past. The current time is read once in the constructor, so
 * every row is compared against that moment until a new adapter is built, while purchase status is
 * asked of UIModelManage again each time a row is bound.
 */
package zte.com.cn.cmmb.ui.schedule;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.uimodel.datastructure.EsgOneDaySchedule;
import zte.com.cn.cmmb.util.EsgDateTimeUtil;
import zte.com.cn.cmmb.util.LogUtil;

public class ScheduleAdapter extends BaseAdapter {
	private static final String TAG = "ScheduleAdapter";
	
	/**节目列表*/
	private ArrayList<EsgOneDaySchedule> scheduleList;
	
	/**
	 * Used only to inflate rows; the constructor falls back to FusionField.currentActivity when a
	 * null context is passed.
	 */
	private Context context;
	/**
	 * Millisecond timestamp taken at construction, so getView colours rows against when the
	 * adapter was made, not when the row is drawn.
	 */
	private  long curTime;
	public ScheduleAdapter(Context context, ArrayList<EsgOneDaySchedule> scheduleList) {
		if (context == null) {
			context = FusionField.currentActivity;
			LogUtil.e(TAG, " ChannelAdapter context is null");
		}
		this.context = context;
		
		if (scheduleList == null) {
			this.scheduleList = new ArrayList<EsgOneDaySchedule>();
			LogUtil.e(TAG, " ChannelAdapter channelModelList is null");
		}
		this.scheduleList= scheduleList;
		curTime = System.currentTimeMillis();
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view shows nothing rather than failing.
		return (this.scheduleList == null) ? 0 : this.scheduleList.size();
	}

	@Override
	public Object getItem(int position) {
		return (this.scheduleList!=null) ? this.scheduleList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the schedule entry
		// itself.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A recycled row passed in by the list is reused as is; otherwise a new one is inflated
		// without attaching, because the list view adds it itself.
		if(v==null){
			LayoutInflater inflate = LayoutInflater.from(context);
			v = inflate.inflate(R.layout.schedule_list_item,parent,false);
		}
		ImageView isBuy = (ImageView)v.findViewById(R.id.schedule_isbuy);
		TextView scheduleTime = (TextView) v.findViewById(R.id.schedule_time);
		TextView scheduleName = (TextView) v.findViewById(R.id.schedule_name);
		
		EsgOneDaySchedule esgOneDaySchedule = this.scheduleList.get(position);
		if (esgOneDaySchedule == null) {
			LogUtil.e(TAG, "getView() ScheduleInfo is null : " + position);
			return null ;
		}
		

		//如果用户离开了节目订购界面，然后重新进入，则可能导致之前行为未订购的节目，用户行为为已订购。
		//重新查询用户订购状态
		boolean isFreeToAir = esgOneDaySchedule.freeToAir;
		String scheduleId = esgOneDaySchedule.scheduleID;
		LogUtil.e(TAG, "----- schedule id : " + scheduleId);
		LogUtil.e(TAG, "----- schedule isfree : " + esgOneDaySchedule.freeToAir);
		
		// Free entries need no purchase mark and skip the status query; hiding is explicit because
		// a recycled row may still have the icon visible.
		if(isFreeToAir) {
			isBuy.setVisibility(View.GONE);
		} else {
			isBuy.setVisibility(View.VISIBLE);
			
		 	int isPurchased = UIModelManage.getUIModelManage().queryPurchaseStatus(0, esgOneDaySchedule.scheduleID);
			LogUtil.e(TAG, "----- schedule queryPurchaseStatus() : " + isPurchased);
			// Only a status of exactly 1 shows the bought icon; every other value shows the
			// not-bought icon.
			if(isPurchased == 1){
				isBuy.setImageResource(R.drawable.buy);
			} else {
				isBuy.setImageResource(R.drawable.no_buy);
			}
		}
		
		String begin  = EsgDateTimeUtil.toTimeString(esgOneDaySchedule.startTime);
		String end  = EsgDateTimeUtil.toTimeString(esgOneDaySchedule.endTime);
 		
		String scheduleTimeString = begin + "-"+ end;

		scheduleTime.setText(scheduleTimeString);
		scheduleName.setText(esgOneDaySchedule.title);
		
		// The same start and end values are converted to milliseconds so they can be compared with
		// curTime.
		long begin_new  = EsgDateTimeUtil.toTimeMillis(esgOneDaySchedule.startTime);
		long end_new  = EsgDateTimeUtil.toTimeMillis(esgOneDaySchedule.endTime);
 		
		//正在播放的
		if(curTime>= begin_new && curTime<end_new){
			scheduleTime.setTextColor(Color.YELLOW);
			scheduleName.setTextColor(Color.YELLOW);
		} else if (curTime< begin_new){
			scheduleTime.setTextColor(Color.LTGRAY);
			scheduleName.setTextColor(Color.LTGRAY);
		} else{
			scheduleTime.setTextColor(Color.DKGRAY);
			scheduleName.setTextColor(Color.DKGRAY);
		}
		LogUtil.e(TAG, " adapter scheduleID : " + esgOneDaySchedule.scheduleID);
		// The row carries its entry, so code that holds the view can read the schedule back with
		// getTag().
		v.setTag(esgOneDaySchedule);
		return v;
	}

}
