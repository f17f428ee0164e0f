/*
 * Turns the matched schedules into rows showing channel name, date, time span and title, each
 * colored by how the program relates to the moment the adapter was created. The list is kept by
 * reference, so the rows follow the caller's list. getView reuses recycled rows and stores each
 * schedule in the row's tag for the activity's click handlers.
 */
package zte.com.cn.cmmb.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.logic.MobileTVLogic;
import zte.com.cn.cmmb.uimodel.datastructure.EsgOneDaySchedule;
import zte.com.cn.cmmb.util.EsgDateTimeUtil;
import zte.com.cn.cmmb.util.LogUtil;

/**
 * 搜索结果列表的适配器
 * 
 */
public class SearchResultAdapter extends BaseAdapter {

	private static final String TAG = "SearchResultAdapter";

	private ArrayList<EsgOneDaySchedule> scheduleList;

	private Context context;

	/**
	 * Captured once in the constructor, so row colors do not change while the screen stays open.
	 */
	private long curTime;

	public SearchResultAdapter(Context context, ArrayList<EsgOneDaySchedule> schedules) {
		// A null context falls back to FusionField.currentActivity, which is then used to inflate
		// rows.
		if (null == context) {
			context = FusionField.currentActivity;
			LogUtil.e(TAG, " ChannelAdapter context is null");
		}
		this.context = context;

		if (null == schedules) {
			scheduleList = new ArrayList<EsgOneDaySchedule>();
			LogUtil.e(TAG, " ChannelAdapter channelModelList is null");
		}
		scheduleList = schedules;

		curTime = System.currentTimeMillis();
	}

	public int getCount() {
		return scheduleList == null ? 0 : scheduleList.size();
	}

	public Object getItem(int position) {
		return scheduleList != null ? scheduleList.get(position) : null;
	}

	public long getItemId(int position) {
		// Every row reports id 0; the activity's handlers identify rows by the view tag instead.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_result_list_item, parent, false);
		}
		TextView channelName = (TextView) convertView.findViewById(R.id.channel_name);
		TextView scheduleTime = (TextView) convertView.findViewById(R.id.duration);
		TextView scheduleName = (TextView) convertView.findViewById(R.id.schedule_name);

		EsgOneDaySchedule scheduleInfo = scheduleList.get(position);
		if (null == scheduleInfo) {
			convertView = null;
			LogUtil.e(TAG, "getView() ScheduleInfo is null : " + position);
		} else {

			// Shaped as the date string, a space, the start time, a dash and the end time.
			String timeStr = EsgDateTimeUtil.toDateString(scheduleInfo.startTime) + " "
					+ EsgDateTimeUtil.toTimeString(scheduleInfo.startTime) + "-"
					+ EsgDateTimeUtil.toTimeString(scheduleInfo.endTime);

			scheduleTime.setText(timeStr);
			scheduleName.setText(scheduleInfo.title);
			channelName.setText(MobileTVLogic.getChannelName(scheduleInfo.serviceID));

			long startTime = EsgDateTimeUtil.toTimeMillis(scheduleInfo.startTime);
			long endTime = EsgDateTimeUtil.toTimeMillis(scheduleInfo.endTime);
			// Start is inclusive and end exclusive. For a 20:00–21:00 program, a curTime of 20:30
			// gives yellow, 19:59 gives light gray, and exactly 21:00 gives dark gray.
			if (curTime >= startTime && curTime < endTime) {
				channelName.setTextColor(Color.YELLOW);
				scheduleTime.setTextColor(Color.YELLOW);
				scheduleName.setTextColor(Color.YELLOW);
			} else {
				if (curTime < startTime) {
					channelName.setTextColor(Color.LTGRAY);
					scheduleTime.setTextColor(Color.LTGRAY);
					scheduleName.setTextColor(Color.LTGRAY);
				} else {
					channelName.setTextColor(Color.DKGRAY);
					scheduleTime.setTextColor(Color.DKGRAY);
					scheduleName.setTextColor(Color.DKGRAY);
				}
			}
			LogUtil.e(TAG, " adapter scheduleID : " + scheduleInfo.scheduleID);
			// This tag is read back by onItemClick and onContextItemSelected in
			// SearchResultActivity.
			convertView.setTag(scheduleInfo);
		}
		return convertView;
	}
}
