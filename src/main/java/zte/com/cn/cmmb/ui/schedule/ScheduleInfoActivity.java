/*
 * Shows the details of one program schedule that arrive as Intent extras, and offers two actions:
 * play and order. onCreate builds two empty dialogs, reads the extras through obtainIntentValue
 * and fills the text views and picture. It then decides about ordering: disabled when
 * FusionField.playMode is 4, disabled when both the schedule and its channel are free-to-air, and
 * otherwise labelled from the purchase status queried from UIModelManage. The play button hands
 * the channel, the dialogs, playListenner and the start and end times to
 * ScheduleLogic.clickPlayLogic. The positive dialog button and the order button both open the
 * order screen and finish the two most recently listed activities.
 */
package zte.com.cn.cmmb.ui.schedule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.logic.MobileTVLogic;
import zte.com.cn.cmmb.logic.ScheduleLogic;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.ui.MobileTVActivity;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceInfo;
import zte.com.cn.cmmb.util.IntentUtil;
import zte.com.cn.cmmb.util.LogUtil;

public class ScheduleInfoActivity extends MobileTVActivity {
	private static final String TAG = "ScheduleInfoActivity";
	private String curChannelID;
	private String curScheduleID;
	private String scheduleName;
	private String scheduleDate;
	private String scheduleStartToEnd;
	private String scheduleDuration;
	private String description;
	private String contentLocation;
	private String schedulePicture;
	private boolean freeToAir;
	/**
	 * Stays false unless the channel is found in FusionField.allChannelMap, so an unknown channel
	 * counts as paid and leads to the purchase query.
	 */
	private boolean channelFreeToAir = false;
	
	/**
	 * Milliseconds from the startTimeLong and endTimeLong extras, or -1 when absent; passed
	 * unchanged to the play logic.
	 */
	private long startTime;
	private long endTime;
	
	/**
	 * Both are created empty in onCreate, before any click is possible, and handed to
	 * ScheduleLogic.clickPlayLogic together with playListenner.
	 */
	private AlertDialog oneDialog;
	private AlertDialog twoDialog;
	
	private TextView nameTextView;
	private TextView urlTextView;
	private TextView descriptionTetxtView;
	private TextView dateTextView;
	private TextView startAndEndTextView;
	private TextView typetextView;
	private TextView durationTextView;
	
	private ImageView scheduleImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate begin");
		
		setContentView(R.layout.schedule_info);
		// The dialogs exist before the buttons get their listeners, so playBtnListener never
		// passes null dialogs.
		if (oneDialog == null)
			oneDialog = new AlertDialog.Builder(this).create();
		if (twoDialog == null)
			twoDialog = new AlertDialog.Builder(this).create();
		// Must run before the views are filled, because every label and the free-to-air check
		// below read the fields it sets.
		obtainIntentValue();
		
		nameTextView = (TextView) findViewById(R.id.name_text);
		dateTextView = (TextView) findViewById(R.id.date_text);
		startAndEndTextView = (TextView) findViewById(R.id.start_end_text);
		durationTextView = (TextView) findViewById(R.id.duration_text);
		descriptionTetxtView = (TextView) findViewById(R.id.description_text);
		urlTextView = (TextView) findViewById(R.id.url_text);
		this.scheduleImg= (ImageView)this.findViewById(R.id.image1);
		typetextView = (TextView) findViewById(R.id.type_text);
		
		// createFromPath returns null for a null path or a file it cannot decode, so a missing
		// pictureUri extra or a bad file falls back to the app icon.
		Drawable icon = Drawable.createFromPath(this.schedulePicture);
		if(icon==null){
			scheduleImg.setBackgroundResource(R.drawable.icon);
		} else{
			scheduleImg.setBackgroundDrawable(icon);
		}
		
		Button centerButton = (Button) findViewById(R.id.schedule_info_center);
		Button leftButton = (Button) findViewById(R.id.schedule_info_left);
		Button rightButton = (Button) findViewById(R.id.schedule_info_right);
		
		nameTextView.setText(getString(R.string.schedule_name) + scheduleName);
		dateTextView.setText(getString(R.string.schedule_date) + scheduleDate);
		startAndEndTextView.setText(getString(R.string.schedule_start_end) + scheduleStartToEnd);
		durationTextView.setText(getString(R.string.schedule_duration) + scheduleDuration);
		// A null or empty description or content location is replaced by the null_string resource,
		// so the label does not end right after its prefix.
		if (description == null || "".equals(description))
			description = getString(R.string.null_string);
		descriptionTetxtView.setText(getString(R.string.schedule_description) + description);
		if (contentLocation == null || "".equals(contentLocation))
			contentLocation = getString(R.string.null_string);
		urlTextView.setText(contentLocation);
		
		// This screen uses only the left (play) and right (order) buttons.
		centerButton.setVisibility(View.GONE);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		leftButton.setText(R.string.menu_play_schedule);
		rightButton.setText(R.string.button_order);
		leftButton.setOnClickListener(playBtnListener);
		rightButton.setOnClickListener(buyListener);

		
		// The lookup yields null for an unknown channel id; the type label then shows only its
		// prefix and channelFreeToAir stays false.
		ServiceInfo serviceInfo = FusionField.allChannelMap.get(curChannelID);
		
		typetextView.setText(getString(R.string.schedule_type) + (serviceInfo == null ? "" : serviceInfo.genre));
		
		// 离线播放模式下不可订购
		if(FusionField.playMode == 4)
			rightButton.setEnabled(false);
		else{
			
			// Example: a free schedule on a paid channel (freeToAir true, channelFreeToAir false)
			// still goes through the purchase query; only when both are true is ordering disabled.
			if(serviceInfo!=null)
				channelFreeToAir = serviceInfo.freeToAir;
			
			//频道和节目不都是免费时，才进行订购鉴权
			if (!freeToAir || !channelFreeToAir) {
				//查询该节目是否已订购
				
				 int isPurchased = UIModelManage.getUIModelManage().queryPurchaseStatus(0, curScheduleID);
				LogUtil.e(TAG, " queryPurchaseStatus(0) curScheduleID : "+curScheduleID);
				 
				LogUtil.e(TAG, " queryPurchaseStatus() status : "+isPurchased);
				if (isPurchased == 1) {//已订购
					rightButton.setText(R.string.button_no_order);
					nameTextView.setText(getString(R.string.schedule_name)
							+ scheduleName + getString(R.string.schedule_ordered));
				}else{		
					rightButton.setText(R.string.button_order);
					nameTextView.setText(getString(R.string.schedule_name)
							+ scheduleName+ getString(R.string.schedule_no_order));
				}
				

	
			}else{
				// With schedule and channel both free there is nothing to order, so the button is
				// disabled and keeps its default order label.
				rightButton.setEnabled(false);
			}
		}
		
		
	}
	/**
	 * Copies the Intent extras into fields. A missing name, date, start-to-end or duration becomes
	 * an empty string, so its label shows only the prefix. A missing description or
	 * contentLocation stays null and is replaced later in onCreate. A missing freeToAir extra
	 * leaves the field false, so the schedule is treated as paid.
	 */
	private void obtainIntentValue(){
		Intent intent = this.getIntent();
		if(intent.hasExtra("channel_id")){			
			curChannelID =  intent.getStringExtra("channel_id");
			Log.e(TAG, " channel id is "+curChannelID);
		}else{	
			Log.e(TAG, " channel id is not intent getExtra()!!!");
		}
		if(intent.hasExtra("schedule_id")){
			curScheduleID = intent.getStringExtra("schedule_id");
			Log.e(TAG, " schedule id is "+curScheduleID);
		}else{
			Log.e(TAG, " schedule id is not intent getExtra()!!!");
		}
		if(intent.hasExtra("name")){
			scheduleName = intent.getStringExtra("name");
			Log.e(TAG, " schedule description is "+description);
		}else{
			scheduleName = "";
			Log.e(TAG, " schedule description is not intent getExtra()!!!");
		}
		if(intent.hasExtra("date")){
			scheduleDate = intent.getStringExtra("date");
			Log.e(TAG, " schedule description is "+description);
		}else{
			scheduleDate = "";
			Log.e(TAG, " schedule description is not intent getExtra()!!!");
		}
		
		if(intent.hasExtra("starttoend")){
			scheduleStartToEnd = intent.getStringExtra("starttoend");
			Log.e(TAG, " schedule description is "+description);
		}else{
			scheduleStartToEnd = "";
			Log.e(TAG, " schedule description is not intent getExtra()!!!");
		}
		
		if(intent.hasExtra("duration")){
			scheduleDuration = intent.getStringExtra("duration");
			Log.e(TAG, " schedule description is "+description);
		}else{
			scheduleDuration = "";
			Log.e(TAG, " schedule description is not intent getExtra()!!!");
		}
		
		if(intent.hasExtra("description")){
			description = intent.getStringExtra("description");
			Log.e(TAG, " schedule description is "+description);
		}else{		
			Log.e(TAG, " schedule description is not intent getExtra()!!!");
		}
		if(intent.hasExtra("contentLocation")){
			contentLocation = intent.getStringExtra("contentLocation");
			Log.e(TAG, " schedule contentLocation is "+contentLocation);
		}else{
			Log.e(TAG, " schedule contentLocation is not intent getExtra()!!!");
		}
		if(intent.hasExtra("freeToAir")){
			freeToAir = intent.getBooleanExtra("freeToAir", true);
			Log.e(TAG, " schedule contentLocation is "+freeToAir);
		}else{
			Log.e(TAG, " schedule freeToAir is not intent getExtra()!!!");
		}
		if(intent.hasExtra("pictureUri")){
			schedulePicture = intent.getStringExtra("pictureUri");
			Log.e(TAG, " schedule pictureUri is "+schedulePicture);
		}
		// No hasExtra check is needed here, because getLongExtra already falls back to -1.
		startTime = intent.getLongExtra("startTimeLong", -1);
		endTime = intent.getLongExtra("endTimeLong", -1);
		
	}
private View.OnClickListener playBtnListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Log.i(TAG, "playListener");
			String channelName = MobileTVLogic.getChannelName(curChannelID);
			// Any exception from the play logic is turned into an APP_EXCEPTION message for
			// mHandler instead of escaping the click handler.
			try {
				ScheduleLogic.clickPlayLogic(ScheduleInfoActivity.this, curChannelID, channelName,
						oneDialog, twoDialog, playListenner,
						startTime, endTime);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
		}
	};
	
	
	private View.OnClickListener buyListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Log.i(TAG, "buyListener");
			IntentUtil.intentOrderActivity(ScheduleInfoActivity.this);
			// Walks backward from the top of FusionField.activityList, finishing indices count-1
			// and count-2; with five listed activities, indices 4 and 3 are finished.
			int count = FusionField.activityList.size();
			for (int i = count - 1; i > count - 3; i--) {
				
				FusionField.activityList.get(i).finish();
			}
		}
	};
	
	private DialogInterface.OnClickListener playListenner = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
				// Only the positive button leads to ordering; the neutral and negative buttons
				// just close the dialog.
				switch (which){
				case AlertDialog.BUTTON_POSITIVE:  //Button1.
					IntentUtil.intentOrderActivity(ScheduleInfoActivity.this);
					int count = FusionField.activityList.size();
					// The same two-activity unwind as buyListener, run after the order screen is
					// requested.
					for (int i = count - 1; i > count - 3; i--) {
						FusionField.activityList.get(i).finish();
					}
					break;
				case AlertDialog.BUTTON_NEUTRAL: //Button3.
					dialog.dismiss();
					break;
				case AlertDialog.BUTTON_NEGATIVE: //Button2.
					dialog.dismiss();
					break;
				}
			}	
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void myHandleMessage(Message msg) {
		// The base class handles the message first; this screen additionally reacts to
		// RESUME_MBBMS by calling FirstUINotifyCallBack.resumeMobileLogic with itself and a null
		// second argument.
		super.myHandleMessage(msg);
		
		switch (msg.what) {
		case FusionMessageCode.RESUME_MBBMS:
			FirstUINotifyCallBack.resumeMobileLogic(this ,null);
			break;
		default:
			break;
		}
	}
}
