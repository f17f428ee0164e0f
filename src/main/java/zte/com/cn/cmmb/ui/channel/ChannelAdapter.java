/*
 * Builds the channel list rows, one per ServiceInfo. Each row shows the channel name, the current
 * schedule title and time, a favourite marker and a purchase icon. The schedule, favourite and
 * purchase data are read only when FusionField.isExistESG is false. Each row and its schedule
 * button are tagged with the channel's serviceID. A shared click listener reads that tag back to
 * open the schedule screen for the channel.
 */
package zte.com.cn.cmmb.ui.channel;

import android.content.Context;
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
import zte.com.cn.cmmb.uimodel.datastructure.ServiceInfo;
import zte.com.cn.cmmb.util.EsgDateTimeUtil;
import zte.com.cn.cmmb.util.IntentUtil;
import zte.com.cn.cmmb.util.LogUtil;

/**
 * 频道列表适配器 
 * 用于装填频道信息
 * the adapter of channel list
 * This class is used to write channel information
 */
public class ChannelAdapter extends BaseAdapter {
	private static final String TAG = "ChannelAdapter";
	/**
	 * 上下文
	 * the context
	 */
	private Context context;

	/**
	 * 新建的频道列表
	 * the new channel list
	 */
	private ArrayList<ServiceInfo> channelList;

	/**
	 * 频道列表适配器构造函数
	 * the constructor of channel list adapter 
	 * @param context 上下文  context
	 * @param channelList 频道列表 channel list
	 */
	public ChannelAdapter(Context context,
			ArrayList<ServiceInfo> channelList) {
		// A null context is replaced by FusionField.currentActivity, which the base activity sets
		// on resume.
		if(context == null){
			context = FusionField.currentActivity;
			LogUtil.e(TAG, " ChannelAdapter context is null");
		}
		this.context = context;
		
		// A null list is replaced by an empty one, so getCount returns 0 and no row is built.
		if(channelList == null){
			channelList = new ArrayList<ServiceInfo>();
			LogUtil.e(TAG, " ChannelAdapter channelModelList is null");
		}
		this.channelList = channelList;
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing. getView logs this case and
		// returns the bare inflated row.
		return position < channelList.size() ? channelList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.i(TAG, " ChannelAdapter getView() start -- position : " + position);

		// Each call inflates a new row, and convertView is not reused. Because of this, each
		// visibility is set on a fresh view with the layout's defaults.
		View view = LayoutInflater.from(this.context).inflate(
				R.layout.channel_list_item, parent, false);
		ImageView noBuy = (ImageView) view.findViewById(R.id.isbuy);
		ImageView favoriteImg = (ImageView) view.findViewById(R.id.favorite_img);
		
		TextView channelName = (TextView) view.findViewById(R.id.channel_name);
		TextView scheduleName = (TextView) view
				.findViewById(R.id.schedule_name);
		TextView duration = (TextView) view.findViewById(R.id.duration);
		ImageView scheduleView = (ImageView) view
				.findViewById(R.id.schedule);

		//get channel information
		ServiceInfo si = (ServiceInfo) getItem(position);
		if (si == null) {
			LogUtil.w(TAG, " Adapter getItem() is null -- positon : " + position);
		} else {
			channelName
					.setText(si.name == null ? "" : si.name);
			LogUtil.e(TAG, "----- channel id : " + si.serviceID);
			String title = null;
			String time = null;
			boolean isFavorate = false;
			boolean isfree = si.freeToAir;
			LogUtil.e(TAG, " is set Text() : " + !FusionField.isExistESG);
			// When isExistESG is true, title and time stay null and isFavorate stays false. The
			// row then hides the favourite marker, shows the channel name in the schedule slot and
			// leaves the duration empty. The purchase icon keeps its layout default.
			if(!FusionField.isExistESG){
				if(si.currentScheduleInfo != null){
					// The time text is the formatted start time and end time joined by a hyphen.
					time = EsgDateTimeUtil.toTimeString(si.currentScheduleInfo.startTime) + "-"
						+ EsgDateTimeUtil.toTimeString(si.currentScheduleInfo.endTime);
					title = si.currentScheduleInfo.title;
				}
				
				isFavorate = UIModelManage.getUIModelManage().isFavorite(si.serviceID);
				
				// Free-to-air channels hide the purchase icon. Other channels show it, and the
				// purchase-status query selects the bought or not-bought image.
				if(isfree){
					noBuy.setVisibility(View.GONE);
				}else{
					noBuy.setVisibility(View.VISIBLE);
					// query type 1: purchase status; result 1: purchased
					int status  = UIModelManage.getUIModelManage().queryPurchaseStatus(1,si.serviceID);
					LogUtil.e(TAG, "----- channel queryPurchaseStatus() : " + status);
					if(status == 1){
						noBuy.setImageResource(R.drawable.buy);
					}else{
						noBuy.setImageResource(R.drawable.no_buy);
					}
				
				}
			}
			
			//is or is not show favorite flag
			if(isFavorate){
				favoriteImg.setVisibility(View.VISIBLE);
			}else {
				favoriteImg.setVisibility(View.GONE);
			}
			
			if (title != null && !title.equals("")) {
				scheduleName.setText(title);
			} else {
				// With no schedule title, the name field is hidden but keeps its space, so the
				// channel name appears once, in the schedule slot.
				channelName.setVisibility(View.INVISIBLE);
				scheduleName.setText(si.name);
			}
			
			if(time == null){
				time = "";
			}
			duration.setText(time);

			// The serviceID tags are read back as a String in scheduleListener, so serviceID must
			// stay a String.
			view.setTag(si.serviceID);
			scheduleView.setTag(si.serviceID);
			scheduleView.setOnClickListener(scheduleListener);
			LogUtil.i(TAG, " ChannelAdapter getView() over ");
		}
		return view;
	}

	private View.OnClickListener scheduleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String channelId = (String) v.getTag();
			// Uses FusionField.currentActivity, not the adapter's context, as the starting screen
			// for the schedule intent.
			IntentUtil.intentScheduleActivity(FusionField.currentActivity,
					channelId);
		}
	};
}
