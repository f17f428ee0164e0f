/*
 * Builds emergency message rows in one of two modes chosen at construction. View mode shows each
 * message's date. Delete mode shows a checkbox whose state is kept as row positions in
 * EmergencyDeleteActivity.deleteMap. Each row shows a status marker, an icon for the message
 * level, a level and type label and the message body decoded from GBK bytes.
 */
package zte.com.cn.cmmb.ui.emergency;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.uimodel.datastructure.EBMsg;
import zte.com.cn.cmmb.util.LogUtil;

public class EmergencyAdapter extends BaseAdapter {
	private static final String TAG = "EmergencyAdapter";

	private Context context;
	private ArrayList<EBMsg> emergencyInfos;
	private boolean deleteStatus = false;

	public EmergencyAdapter(Context context, ArrayList<EBMsg> emergencyInfos,
			boolean deleteStauts) {
		// Missing arguments fall back to FusionField.currentActivity and an empty list, so the
		// adapter never holds a null list.
		if(context ==null){
			context =FusionField.currentActivity;
			LogUtil.e(TAG, " ChannelAdapter context is null");
		}
		this.context = context;
		if(emergencyInfos == null){
			emergencyInfos = new ArrayList<EBMsg>();
			LogUtil.e(TAG, " ChannelAdapter channelModelList is null");
		}
		this.emergencyInfos = emergencyInfos;
		this.deleteStatus = deleteStauts;
	}

	@Override
	public int getCount() {
		return emergencyInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds check, so the null branch in getView is only reached when the list
		// itself holds a null entry.
		return emergencyInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0, so callers identify rows by position or by the uuid tag.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.emergency_list_item, parent, false);

		ImageView emer_isread = (ImageView) view.findViewById(R.id.emer_isread);
		ImageView emer_level_img = (ImageView) view
				.findViewById(R.id.emer_level_img);

		TextView emer_level_type = (TextView) view
				.findViewById(R.id.emer_level_type);
		TextView emer_content = (TextView) view.findViewById(R.id.emer_content);
		TextView emer_time = (TextView) view.findViewById(R.id.emer_time);
		final CheckBox emer_box = (CheckBox) view.findViewById(R.id.emer_box);

		EBMsg ei = (EBMsg) getItem(position);

		if (ei == null) {
			LogUtil.e(TAG, " Adapter getItem() is null -- positon : "
					+ position);
		} else {
			LogUtil.i(TAG, "qyq " + ei.msgHeader.status);

			// Status 0 gets a green marker and any other status gets a transparent one.
			if (ei.msgHeader.status == 0) {
				emer_isread.setBackgroundColor(Color.GREEN);
			} else {
				emer_isread.setBackgroundColor(Color.TRANSPARENT);
			}
			LogUtil.i(TAG, "qyq " + ei.msgHeader.msgLevel);
			// Levels 1 to 3 have their own icons, and any other value, such as 0 or 5, uses
			// zte_alarm_4.
			if (ei.msgHeader.msgLevel == 1) {
				emer_level_img.setBackgroundResource(R.drawable.zte_alarm_1);
			} else if (ei.msgHeader.msgLevel == 2) {
				emer_level_img.setBackgroundResource(R.drawable.zte_alarm_2);
			} else if (ei.msgHeader.msgLevel == 3) {
				emer_level_img.setBackgroundResource(R.drawable.zte_alarm_3);
			} else {
				emer_level_img.setBackgroundResource(R.drawable.zte_alarm_4);
			}
			if (deleteStatus) {
				emer_box.setVisibility(View.VISIBLE);
				// The checked state is restored before the listener is attached, so it does not
				// fire the listener on this new view.
				emer_box.setChecked(EmergencyDeleteActivity.deleteMap
						.contains(position));
				emer_time.setVisibility(View.GONE);
			} else {
				emer_box.setVisibility(View.GONE);
				emer_time.setVisibility(View.VISIBLE);
				emer_time.setText(ei.msgHeader.date == null ? ""
						: ei.msgHeader.date);
			}

			// For example, level 2 with type "T" gives "<2><T>", and a null type gives "<2><>".
			emer_level_type.setText("<" + ei.msgHeader.msgLevel + ">" + "<"
					+ (ei.msgHeader.type == null ? "" : ei.msgHeader.type)
					+ ">");
			
			String content = "";
			
			if (ei.text != null) {
				try {
					// The body is stored as GBK bytes. If decoding fails, the text stays empty.
					content = new String(ei.text, "GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			emer_content.setText(content);

			view.setTag(ei.msgHeader.uuid);
			// The tag holds the row position, so deleteMap records positions in the list this
			// adapter shows, not message uuids.
			emer_box.setTag(position);
			emer_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (!isChecked) {
						EmergencyDeleteActivity.deleteMap.remove(emer_box
								.getTag());
						// Unchecking any row also clears EmergencyDeleteActivity.isSelectStatus.
						EmergencyDeleteActivity.isSelectStatus = false;
					} else {
						EmergencyDeleteActivity.deleteMap.add(Integer
								.parseInt(emer_box.getTag().toString()));
					}
				}
			});
		}
		return view;
	}
}
