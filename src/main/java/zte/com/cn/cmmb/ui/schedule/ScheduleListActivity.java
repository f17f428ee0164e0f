/*
 * Shows one channel's program schedule a day at a time, and lets the user step to the previous or
 * next channel with the buttons or a horizontal swipe. onCreate reads the channel ID, builds the
 * views and starts obtainData. obtainData loads the channel name, favorite flag and all-day
 * schedule on a worker thread, then posts a result to mHandler along with the progress dialog.
 * myHandleMessage then refreshes the title and list on the UI thread and closes that dialog. The
 * date spinner sets curDay, and updateListView rebuilds the list from allDaySI[curDay]. Play
 * requests from the button, the options menu and the context menu all go through
 * ScheduleLogic.clickPlayLogic with the shared dialogs and playListenner.
 */
package zte.com.cn.cmmb.ui.schedule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.logic.MobileTVLogic;
import zte.com.cn.cmmb.logic.ScheduleLogic;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.ui.MobileTVActivity;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.EsgResult;
import zte.com.cn.cmmb.uimodel.datastructure.EsgOneDaySchedule;
import zte.com.cn.cmmb.uimodel.datastructure.ScheduleInfo;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceInfo;
import zte.com.cn.cmmb.util.DialogUtil;
import zte.com.cn.cmmb.util.EsgDateTimeUtil;
import zte.com.cn.cmmb.util.IntentUtil;
import zte.com.cn.cmmb.util.LogUtil;

/**
 * Esg节目单界面.
 * 
 */
public class ScheduleListActivity extends MobileTVActivity {
	private static final String TAG = "ScheduleListActivity";
	/**
	 * Day index into allDaySI, taken straight from the date spinner position.
	 */
	private int curDay = 0;
	/**
	 * Position of curChannelID in allIDList; the back and next steps move it with wrap-around.
	 */
	private int curItemNum = 0;

	private ListView listView;
	private ScheduleAdapter sa;
	private TextView channelNameView;
	private ImageView isFavoritesView;
	private TextView dateView;
	private Button back;
	private Button play;
	private Button next;
	/**
	 * X coordinate saved on ACTION_DOWN and compared with the ACTION_UP coordinate in reflexTouch.
	 */
	private float startX = 0;

	/**
	 * Backing list shared with the ScheduleAdapter sa; updateListView clears and refills this same
	 * object so the adapter keeps seeing it, and assigning a new list would cut it off from the
	 * adapter.
	 */
	private ArrayList<EsgOneDaySchedule> curScheduleList = new ArrayList<EsgOneDaySchedule>();
	private String curChannelID;
	private String curChannelName;
	private boolean isFavorites;
	/**
	 * Both dialogs are created once in onCreate and reused by every clickPlayLogic call.
	 */
	private AlertDialog oneDialog;
	private AlertDialog twoDialog;
	private ArrayList<String> allIDList;
	/**
	 * Per-day schedules written by the obtainData worker; while null, updateListView leaves the
	 * list empty.
	 */
	private ScheduleInfo[] allDaySI;
	/**
	 * Index of the program airing now, or 0 when none matches; the list scrolls to it.
	 */
	private int curPlayScheduleNum = 0;

	/**
	 * Routes touches on the list to reflexTouch, so a swipe over the list also changes channel.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return reflexTouch(event);
				}
			};

	private View.OnClickListener scheduleListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = v.getId();
					switch (id) {
					case R.id.schedule_play:
						try {
							// Passing -1, -1 as the start and end times asks to play the channel,
							// whereas the context menu passes one program's times.
							ScheduleLogic.clickPlayLogic(ScheduleListActivity.this, curChannelID,
									curChannelName, oneDialog, twoDialog, playListenner, -1, -1);
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
						}
						break;
					case R.id.schedule_back:
						scheduleBackLogic();
						break;
					case R.id.schedule_next:
						scheduleNextLogic();
						break;
					case R.id.isfavorites:
						try {
							isFavorites = MobileTVLogic.favoritesLogic(ScheduleListActivity.this,
									isFavoritesView, curChannelID, curChannelName);
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
						}
						break;
					default:
						break;
					}
				}
			};

	private OnItemClickListener listListener = new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each row's tag holds its EsgOneDaySchedule, which is passed to the detail
					// screen together with the channel ID.
					EsgOneDaySchedule schedule = (EsgOneDaySchedule) view.getTag();
					Log.i(TAG, " activity list item : " + schedule.scheduleID);
					IntentUtil.intentScheduleInfoActivity(ScheduleListActivity.this, curChannelID, schedule);

				}

			};
	private DialogInterface.OnClickListener playListenner = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Negative and neutral only close the dialog; positive opens the order screen and
			// closes this one.
			switch (which) {
			case AlertDialog.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case AlertDialog.BUTTON_NEUTRAL:
				dialog.dismiss();
				break;
			case AlertDialog.BUTTON_POSITIVE:
				IntentUtil.intentOrderActivity(ScheduleListActivity.this);
				finish();
				break;
			}
		}
	};
	private OnItemSelectedListener selectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// A position beyond allDaySI's length skips the date label, and updateListView then
			// shows an empty list.
			curDay = position;

			if (allDaySI != null) {
				if (curDay < allDaySI.length) {
					String cur = DateFormat.format(
							"yyyy-MM-dd",
							EsgDateTimeUtil.getCurrentTime()).toString();
					String select = DateFormat.format(
							"yyyy-MM-dd",
							EsgDateTimeUtil.toTimeMillis(allDaySI[curDay].curDate)).toString();
					Log.e("lky", " onItemSelected EsgDateTimeUtil.getCurrentDate() = " + cur);
					Log.e("lky", " onItemSelected EsgDateTimeUtil. selectDate() = " + select);
					// Both strings are fixed-width, zero-padded yyyy-MM-dd, so string order equals
					// date order; the label changes only for today or later, and a past day keeps
					// the previous label.
					int reCmp = select.compareTo(cur);
					if (reCmp >= 0) {
						Log.i("lky", "onItemSelected selectDate >= CurrentDate");
						String scheduleDate = EsgDateTimeUtil
								.toDateString(allDaySI[curDay].curDate);
						dateView.setText(scheduleDate);
					} else {
						Log.i("lky", "onItemSelected selectDate < CurrentDate");
					}
				}
			}
			// updateListView repeats the date check and then rebuilds the list for curDay.
			updateListView();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.e(TAG, ">>>>>>>>>>>>>>> ScheduleListActivity onCreate()1.02");
		setContentView(R.layout.schedule);
		if (oneDialog == null) {
			oneDialog = new AlertDialog.Builder(this).create();
		}
		if (twoDialog == null) {
			twoDialog = new AlertDialog.Builder(this).create();
		}
		// curChannelID must be set before initDataLogic, and the views must exist before the
		// handler refreshes them, hence this order.
		obtainIntentValue();
		initUIView();
		ProgressDialog progressDialog = new ProgressDialog(this);
		// The same dialog goes to the worker and comes back in msg.obj, so the handler closes the
		// dialog this call opened.
		DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_LOADING_SCHEDULE);
		initDataLogic(progressDialog);

	}

	@Override
	protected void myHandleMessage(Message msg) {
		super.myHandleMessage(msg);
		switch (msg.what) {
		case FusionMessageCode.LIB_NOTIFY_CALLBACK: {
			returnCallbackLogic(msg.arg1, msg.arg2);
			break;
		}
		case FusionMessageCode.RESUME_MBBMS:{
			FirstUINotifyCallBack.resumeMobileLogic(this, null);
			break;
		}
		case FusionMessageCode.SCHEDULE_OBTAIN_SUCCEED: {
			// The title comes from curChannelName and isFavorites, which the worker set before
			// posting this message.
			updateTitleView();
			updateListView();
			DialogUtil.closeProgressDialog((ProgressDialog) msg.obj);
			break;
		}
		case FusionMessageCode.SCHEDULE_OBTAIN_FAILD: {
			DialogUtil.closeProgressDialog((ProgressDialog) msg.obj);
			Toast.makeText(ScheduleListActivity.this, R.string.toast_schedule_failed,
					Toast.LENGTH_SHORT).show();
			break;
		}
		case FusionMessageCode.APP_EXCEPTION:
			// When a click handler sends this message with sendEmptyMessage, msg.obj is null; only
			// the message from obtainData carries a dialog.
			DialogUtil.closeProgressDialog((ProgressDialog) msg.obj);
			break;
		default:
			LogUtil.e(TAG, " handleMessage() default -> msg.what : " + msg.what);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.schedule_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		switch (item_id) {
		case R.id.menu_buy:
			// Buying opens the order screen and closes this activity, as the positive button of
			// playListenner does.
			IntentUtil.intentOrderActivity(ScheduleListActivity.this);
			finish();
			break;
		case R.id.menu_play:
			try {
				ScheduleLogic.clickPlayLogic(ScheduleListActivity.this, curChannelID,
						curChannelName, oneDialog, twoDialog, playListenner, -1, -1);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
			break;
		case R.id.menu_channel:
			// Choosing the channel item simply closes this screen.
			finish();
			break;
		default:
			Log.i("channel menu", "default");
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		buyOrPlayLogic(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflate = getMenuInflater();
		inflate.inflate(R.menu.schedule_long_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		
		Log.d(TAG, "onContextItemSelected()");
		int item_id = item.getItemId();
		// The long-pressed row's tag gives the program to play.
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		View listItem = acmi.targetView;
		Log.e(TAG, "view tag   : " + listItem.getTag());
		EsgOneDaySchedule schedule = (EsgOneDaySchedule) listItem.getTag();
		switch (item_id) {
		case R.id.menu_play:
			try {
				// The program's start and end are turned into milliseconds so that one program,
				// not the whole channel, is requested.
				ScheduleLogic.clickPlayLogic(ScheduleListActivity.this, curChannelID,
						curChannelName, oneDialog, twoDialog, playListenner,
						EsgDateTimeUtil.toTimeMillis(schedule.startTime),
						EsgDateTimeUtil.toTimeMillis(schedule.endTime));
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	private void buyOrPlayLogic(Menu menu) {
		// Expects schedule_menu to hold buy at index 0 and play at index 1; when opinionCanPlay
		// returns 0 only buy is shown, otherwise only play.
		MenuItem menu_buy = menu.getItem(0);
		MenuItem menu_play = menu.getItem(1);
		int status = UIModelManage.getUIModelManage().opinionCanPlay(curChannelID);
		if (status == 0) {
			menu_buy.setVisible(true);
			menu_play.setVisible(false);
		} else {
			menu_buy.setVisible(false);
			menu_play.setVisible(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return reflexTouch(event);
	}

	private boolean reflexTouch(MotionEvent event) {
		LogUtil.i(TAG, " onTouch() event : " + event.getAction());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			startX = event.getX();
			break;
		}
		case MotionEvent.ACTION_UP: {
			float endX = event.getX();
			float moveDistance = endX - startX;
			// A leftward swipe longer than MOVE_PX goes to the next channel and a rightward one to
			// the previous channel, and both consume the event. For example, startX 300 and endX
			// 100 give a distance of -200, which means next whenever MOVE_PX is below 200.
			if (moveDistance < -FusionCode.MOVE_PX) {
				scheduleNextLogic();
				return true;
			} else if (moveDistance > FusionCode.MOVE_PX) {
				scheduleBackLogic();
				return true;
			} else if (Math.abs(moveDistance) < FusionCode.CLICK_PX) {
				return false;
			}
			break;
		}
		default:
			break;
		}
		return false;
	}

	private void initUIView() {
		channelNameView = (TextView) this.findViewById(R.id.channel_name);
		isFavoritesView = (ImageView) this.findViewById(R.id.isfavorites);
		dateView = (TextView) this.findViewById(R.id.schedule_date);
		Spinner dateSpinner = (Spinner) this.findViewById(R.id.schedule_date_spinner);
		ArrayAdapter<CharSequence> dateAdapter = ArrayAdapter.createFromResource(this,
				R.array.date, android.R.layout.simple_spinner_item);
		dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateSpinner.setAdapter(dateAdapter);
		dateSpinner.setOnItemSelectedListener(selectedListener);
		listView = (ListView) this.findViewById(R.id.schedule_listview);
		sa = new ScheduleAdapter(this, curScheduleList);
		listView.setAdapter(sa);
		listView.setOnItemClickListener(listListener);
		listView.setOnTouchListener(touchListener);
		registerForContextMenu(listView);
		listView.setEmptyView(this.findViewById(R.id.empty));// listItem为空时显示的图标，id = empty
		back = (Button) this.findViewById(R.id.schedule_back);
		play = (Button) this.findViewById(R.id.schedule_play);
		next = (Button) this.findViewById(R.id.schedule_next);
		back.setOnClickListener(scheduleListener);
		play.setOnClickListener(scheduleListener);
		next.setOnClickListener(scheduleListener);
		// In CMMB mode the favorites icon is inert; in any other mode it toggles through
		// scheduleListener.
		if (FusionField.playMode == FusionCode.CMMB_MODE) {
			isFavoritesView.setClickable(false);
		} else {
			isFavoritesView.setOnClickListener(scheduleListener);
		}
	}

	private void initDataLogic(final ProgressDialog progressDialog) {
		allIDList = MobileTVLogic.getAllChannelID();
		// If curChannelID is not in the list, indexOf gives -1; next then moves to index 0 and
		// back moves to the last index.
		curItemNum = allIDList.indexOf(curChannelID);
		obtainData(progressDialog);
	}

	private void obtainData(final ProgressDialog progressDialog) {

		// Loads on a worker thread. The allChannelMap lock is held for the whole load, including
		// the schedule fetch. The channel is read once, so a swipe during the load does not mix
		// two channels.
		final String channelID = curChannelID;
		Thread thread = new Thread() {

			@Override
			public void run() {

				synchronized (FusionField.allChannelMap) {
					if (FusionField.allChannelMap.containsKey(channelID)) {
						ServiceInfo channelInfo = FusionField.allChannelMap.get(channelID);
						if (channelInfo != null) {
							// These fields are written on the worker thread and read by the
							// handler only after the result message is posted.
							curChannelName = channelInfo.name;
							try {
								isFavorites = UIModelManage.getUIModelManage().isFavorite(
										channelID);
								allDaySI = ScheduleLogic.getScheduleList(channelID);
								mHandler.sendMessage(mHandler.obtainMessage(
										FusionMessageCode.SCHEDULE_OBTAIN_SUCCEED, progressDialog));
							} catch (Exception e) {
								e.printStackTrace();
								mHandler.sendMessage(mHandler.obtainMessage(FusionMessageCode.APP_EXCEPTION, progressDialog));
							}
							// On an exception, message 25 is sent in place of 16, and closes the
							// progress dialog.
							return;
						}

					}
					// Reached when the channel ID is missing from the map or maps to null.
					mHandler.sendMessage(mHandler.obtainMessage(
							FusionMessageCode.SCHEDULE_OBTAIN_FAILD, progressDialog));
				}
			}
		};
		thread.start();

	}

	private void updateTitleView() {
		channelNameView.setText(curChannelName);
		if (isFavorites) {
			isFavoritesView.setImageResource(R.drawable.favorites_yes);
		} else {
			isFavoritesView.setImageResource(R.drawable.favorites_no);
		}
	}

	private void updateListView() {
		// Clearing the list and resetting the selection first means a missing day shows an empty
		// list scrolled to the top.
		curScheduleList.clear();
		curPlayScheduleNum = 0;
		if (allDaySI != null) {
			if (curDay < allDaySI.length) {
				String cur = DateFormat.format(
						"yyyy-MM-dd",
						EsgDateTimeUtil.getCurrentTime()).toString();
				String select = DateFormat.format(
						"yyyy-MM-dd",
						EsgDateTimeUtil.toTimeMillis(allDaySI[curDay].curDate)).toString();
				Log.e("lky", " updateListView EsgDateTimeUtil.getCurrentDate() = " + cur);
				Log.e("lky", " updateListView EsgDateTimeUtil. selectDate() = " + select);
				int reCmp = select.compareTo(cur);
				if (reCmp >= 0) {
					Log.i("lky", "updateListView selectDate >= CurrentDate");
					String scheduleDate = EsgDateTimeUtil.toDateString(allDaySI[curDay].curDate);
					dateView.setText(scheduleDate);
				} else {
					Log.i("lky", "updateListView selectDate < CurrentDate");
				}
				EsgOneDaySchedule[] oneDaySI = allDaySI[curDay].oneDayScheduleList;
				if (oneDaySI != null) {
					long curTime = System.currentTimeMillis();
					for (int i = 0; i < oneDaySI.length; i++) {
						curScheduleList.add(oneDaySI[i]);
						long startTime = EsgDateTimeUtil.toTimeMillis(oneDaySI[i].startTime);
						long endTime = EsgDateTimeUtil.toTimeMillis(oneDaySI[i].endTime);
						// The time window includes the start and excludes the end; if several
						// programs match, the last one wins.
						if (curTime >= startTime && curTime < endTime) {
							curPlayScheduleNum = i;
						}
					}
				}
			}
		}
		sa.notifyDataSetChanged();
		LogUtil.e(TAG, "curPlayScheduleNum : " + curPlayScheduleNum);
		listView.setSelection(curPlayScheduleNum);
	}

	private void obtainIntentValue() {
		Intent intent = getIntent();
		if (intent.hasExtra(FusionCode.CHANNEL_ID)) {
			curChannelID = intent.getStringExtra(FusionCode.CHANNEL_ID);
		} else {
			// Without the extra, the first key of allChannelMap's key set is used, in the map's
			// own iteration order; if the map is empty the ID stays null.
			if (!FusionField.allChannelMap.keySet().isEmpty()) {
				curChannelID = (String) (FusionField.allChannelMap.keySet().toArray())[0];
			}
			Log.e(TAG, " channel id is not intent getExtra()!!!");
		}
	}

	private void scheduleBackLogic() {
		Log.i(TAG, "============  back play");
		// The dialog is shown before the load starts and is closed by myHandleMessage when the
		// result arrives.
		ProgressDialog progressDialog = new ProgressDialog(this);
		DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_LOADING_SCHEDULE);
		// Moving back from the first channel wraps to the last; with 5 channels, index 0 becomes
		// 4.
		if (curItemNum > 0) {
			curItemNum--;
		} else {
			curItemNum = allIDList.size() - 1;
		}
		curChannelID = allIDList.get(curItemNum);
		obtainData(progressDialog);
	}

	private void scheduleNextLogic() {
		Log.i(TAG, "============  next play");
		ProgressDialog progressDialog = new ProgressDialog(this);
		DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_LOADING_SCHEDULE);
		// Moving forward from the last channel wraps to the first; with 5 channels, index 4
		// becomes 0.
		if (curItemNum < allIDList.size() - 1) {
			curItemNum++;
		} else {
			curItemNum = 0;
		}
		curChannelID = allIDList.get(curItemNum);
		obtainData(progressDialog);
	}

	private void returnCallbackLogic(int msgType, int status) {
		// Only ESG state callbacks are handled here; every other type goes to
		// MobileTVLogic.logNoDispose.
		switch (msgType) {
		case IUINotifyCallBack.Model_ESGStates: {
			returnESGTypeLogic(status);
			break;
		}
		default: {
			Log.e(TAG, " >>>>>>> default msgType : " + msgType);
			Log.e(TAG, " >>>>>>> default status : " + status);
			MobileTVLogic.logNoDispose(this, msgType, status);
			break;
		}
		}
	}

	private void returnESGTypeLogic(int status) {
		switch (status) {
		case EsgResult.Esg_Faild: {
			Log.i(TAG, "EsgResult.Esg_Faild");
			Toast.makeText(ScheduleListActivity.this, R.string.lose_get_esg, Toast.LENGTH_LONG)
					.show();
			break;
		}
		case EsgResult.Esg_UpdateFailed: {
			Log.i(TAG, "EsgResult.Esg_UpdateFailed");
			// An update failure shows a different toast depending on whether a network connection
			// is present.
			if (MobileTVLogic.isConnectionNetwork(this)) {
				MobileTVLogic.showToast(this, R.string.lose_update_esg);
			} else {
				Toast.makeText(this, R.string.toast_no_connection, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case EsgResult.Esg_LoadSucc: {
			// A successful ESG load is only logged; the schedule shown is not reloaded here.
			Log.i(TAG, " >>>>>>> EsgResult.Esg_LoadSucc" + LogUtil.getTime());
			break;
		}
		default: {// 未分发自己处理
			Log.i(TAG, "Model_ESGStates default : callback handler no dispose !!! ");
			String s = getString(R.string.toast_no_dispose) + "Model_ESGStates : " + status;
			break;
		}
		}
	}

}
