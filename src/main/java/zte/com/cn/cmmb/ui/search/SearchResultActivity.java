/*
 * Runs a program-guide search on a background thread, using the keyword, channel ID and date index
 * from the Intent, and shows the matches in a list. onCreate reads the extras, shows a progress
 * dialog and calls obtainData. That thread runs doSearch while holding the lock on
 * FusionField.allChannelMap: doSearch walks the channels, doDateSearch picks the days, and
 * doScheduleInfoSearch keeps the titles that contain the key. The thread reports through mHandler
 * with the progress dialog as the message object; myHandleMessage closes the dialog, then builds
 * the list or shows the empty hint. Each row carries its EsgOneDaySchedule as a tag, which the
 * click and context-menu handlers read to open details or start playback.
 */
package zte.com.cn.cmmb.ui.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.logic.MobileTVLogic;
import zte.com.cn.cmmb.logic.ScheduleLogic;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.ui.MobileTVActivity;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.datastructure.EsgOneDaySchedule;
import zte.com.cn.cmmb.uimodel.datastructure.ScheduleInfo;
import zte.com.cn.cmmb.util.DialogUtil;
import zte.com.cn.cmmb.util.EsgDateTimeUtil;
import zte.com.cn.cmmb.util.IntentUtil;
import zte.com.cn.cmmb.util.LogUtil;

public class SearchResultActivity extends MobileTVActivity {
	private String TAG = "SearchResultActivity";

	private ListView listView;

	private TextView searchNullHint;

	// 根据过滤条件获得的结果列表
	private ArrayList<EsgOneDaySchedule> searchResultList = new ArrayList<EsgOneDaySchedule>();
	// 搜索结果的适配器
	private SearchResultAdapter sa;

	// 记录搜索的关键字
	private String searchKey;
	// 记录搜索的节目单的频道ID，0代表全部频道
	private String searchChannel;
	// 记录搜索的节目单的日期，0代表全部
	private int searchDate;

	/**
	 * Both dialogs are created once in onCreate and passed to ScheduleLogic.clickPlayLogic for its
	 * play prompts.
	 */
	private AlertDialog oneDialog;

	private AlertDialog twoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);

		if (null == oneDialog) {
			oneDialog = new AlertDialog.Builder(SearchResultActivity.this).create();
		}
		if (null == twoDialog) {
			twoDialog = new AlertDialog.Builder(SearchResultActivity.this).create();
		}

		Intent intent = getIntent();
		searchKey = intent.getStringExtra("searchKey");
		Log.e("lky", TAG + " searchKey = " + searchKey);
		searchChannel = intent.getStringExtra("searchChannel");
		// Defaults to -1 when the extra is missing; doDateSearch then matches no day, so the
		// search finds nothing.
		searchDate = intent.getIntExtra("searchDate", -1);
		
		searchNullHint = (TextView) findViewById(R.id.empty);

		// This dialog instance travels through the thread into each result message, so the handler
		// closes this exact dialog.
		ProgressDialog progressDialog = new ProgressDialog(this);
		DialogUtil.showProgressDialog(progressDialog, DialogUtil.LOGIC_LOADING_SEARCH);
		obtainData(progressDialog);
	}

	/**
	 * Called only on the success message, after the thread has finished filling searchResultList,
	 * so the adapter sees the complete list. It also registers the list for the long-press menu
	 * inflated in onCreateContextMenu.
	 */
	private void initListView() {
		listView = (ListView) findViewById(R.id.search_listview);
		sa = new SearchResultAdapter(this, searchResultList);
		listView.setAdapter(sa);
		listView.setOnItemClickListener(listListener);
		registerForContextMenu(listView);
	}

	private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// SearchResultAdapter.getView sets the tag to the row's schedule, so no lookup by
			// position is needed.
			EsgOneDaySchedule scheduleInfo = (EsgOneDaySchedule) view.getTag();
			Log.i(TAG, " activity list item : " + scheduleInfo.scheduleID);
			IntentUtil.intentScheduleInfoActivity(SearchResultActivity.this, scheduleInfo.serviceID, scheduleInfo);
		}
	};

	private void obtainData(final ProgressDialog progressDialog) {
		Thread thread = new Thread() {
			public void run() {
				// 持有 allChannelMap 的锁期间执行搜索
				synchronized (FusionField.allChannelMap) {
					try {
						doSearch();
						// A non-empty list sends the success message and an empty one sends the
						// no-result message. Any exception thrown during the search is caught
						// below and reported as APP_EXCEPTION.
						if (searchResultList.size() > 0) {
							SearchResultActivity.this.mHandler.sendMessage(mHandler.obtainMessage(
									FusionMessageCode.SEARCH_OBTAIN_SUCCEED, progressDialog));
						} else if (searchResultList.size() == 0) {
							SearchResultActivity.this.mHandler.sendMessage(mHandler.obtainMessage(
									FusionMessageCode.SEARCH_OBTAIN_NULL, progressDialog));
						} else {
							SearchResultActivity.this.mHandler.sendMessage(mHandler.obtainMessage(
									FusionMessageCode.SEARCH_OBTAIN_FAILD, progressDialog));
						}
					} catch (Exception e) {
						e.printStackTrace();
						SearchResultActivity.this.mHandler.sendMessage(mHandler.obtainMessage(
								FusionMessageCode.APP_EXCEPTION, progressDialog));
					}
				}

			}
		};
		thread.start();
	}

	@Override
	protected void myHandleMessage(Message msg) {
		super.myHandleMessage(msg);
		Log.e(TAG, " handleMessage() -> msg.what : " + msg.what);
		switch (msg.what) {
		case FusionMessageCode.SEARCH_OBTAIN_FAILD:
			DialogUtil.closeProgressDialog((ProgressDialog) msg.obj);
			Toast.makeText(SearchResultActivity.this, R.string.toast_search_failed, Toast.LENGTH_SHORT).show();
			break;
		case FusionMessageCode.SEARCH_OBTAIN_SUCCEED:
			initListView();
			DialogUtil.closeProgressDialog((ProgressDialog) msg.obj);
			break;
		case FusionMessageCode.SEARCH_OBTAIN_NULL:
			// The hint is formatted with the search key, so the user sees which keyword found
			// nothing.
			String nullHint = getString(R.string.search_listview_null, searchKey);
			searchNullHint.setText(nullHint);
			searchNullHint.setVisibility(View.VISIBLE);
			DialogUtil.closeProgressDialog((ProgressDialog) msg.obj);
			break;
		case FusionMessageCode.RESUME_MBBMS:
			FirstUINotifyCallBack.resumeMobileLogic(this, null);

			break;
		// A failed search closes its progress dialog. The base class runs the exception logic.
		case FusionMessageCode.APP_EXCEPTION:
			DialogUtil.closeProgressDialog((ProgressDialog) msg.obj);
			break;

		default:
			LogUtil.e(TAG, " handleMessage() default -> msg.what : " + msg.what);
			break;
		}
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info is an AdapterContextMenuInfo because the menu was registered on listView
		// in initListView; its target view carries the schedule tag.
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		View listItem = acmi.targetView;
		EsgOneDaySchedule scheduleInfo = (EsgOneDaySchedule) listItem.getTag();

		// Start and end are converted to milliseconds for clickPlayLogic, which also receives both
		// shared dialogs and playListenner.
		long startTimeMillis = EsgDateTimeUtil.toTimeMillis(scheduleInfo.startTime);
		long endTimeMillis = EsgDateTimeUtil.toTimeMillis(scheduleInfo.endTime);

		switch (item.getItemId()) {
		case R.id.menu_play:
			try {
				ScheduleLogic.clickPlayLogic(SearchResultActivity.this, scheduleInfo.serviceID,
						MobileTVLogic.getChannelName(scheduleInfo.serviceID), oneDialog, twoDialog, playListenner,
						startTimeMillis, endTimeMillis);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
			}
			break;
		case R.id.menu_schedule_Info:
			IntentUtil.intentScheduleInfoActivity(this, scheduleInfo.serviceID, scheduleInfo);
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * BUTTON3 and BUTTON2 only dismiss the dialog; BUTTON1 leaves it open and starts the order
	 * screen.
	 */
	private DialogInterface.OnClickListener playListenner = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON3:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON2:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON1:
				IntentUtil.intentOrderActivity(SearchResultActivity.this);
				break;

			default:
				break;
			}
		}
	};

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.search_result_long_menu, menu);
	}

	// 搜索思路就是根据日期得到日期的索引，然后根据频道遍历得到要搜索的节目单数组
	private void doSearch() {
		Log.e("lky", TAG + " doSearch start ");
		// Clearing first makes each run start from an empty result list.
		searchResultList.clear();
		UIModelManage mUIModelManage = UIModelManage.getUIModelManage();
		ScheduleInfo[] liveScheduleInfoArray;

		// Without the model manager the search ends with an empty list, which obtainData reports
		// as no results.
		if (null == mUIModelManage) {
			Log.e("lky", TAG + " can't to doSearch , UIModelManage.getUIModelManage() == null");
			return;
		}
		// "0" is the all-channels code sent by SearchActivity. Each channel ID from MobileTVLogic
		// is searched in turn, and channels that have no schedule array are skipped.
		if ("0".equals(searchChannel)) {
			ArrayList<String> channelIDs = MobileTVLogic.getAllChannelID();
			for (String channelId : channelIDs) {
				// 根据频道ID来获取这个频道的节目单
				liveScheduleInfoArray = UIModelManage.getUIModelManage().getServiceScheduleInfo(channelId);
				if (null != liveScheduleInfoArray) {
					doDateSearch(liveScheduleInfoArray, searchDate);
				}
			}
		} else {
			// 根据频道ID来获取这个频道的节目单
			liveScheduleInfoArray = UIModelManage.getUIModelManage().getServiceScheduleInfo(searchChannel);
			if (null != liveScheduleInfoArray) {
				doDateSearch(liveScheduleInfoArray, searchDate);
			}
		}
		Log.e("lky", TAG + " doSearch end ");
	}

	// 按照日期检索
	private void doDateSearch(ScheduleInfo[] scheduleInfoArray, int searchDate) {
		Log.e("lky", TAG + " doDateSearch start ");
		// searchDate 0 scans every day in the array, while 1 to 3 pick a single entry (for
		// example, 2 reads index 1). Any other value adds nothing.
		if (searchDate == 0) {
			for (ScheduleInfo scheduleInfo : scheduleInfoArray) {
				// 按照节目单检索
				doScheduleInfoSearch(scheduleInfo);
			}
		} else if (searchDate > 0 && searchDate <= 3) {
			// Expects at least searchDate entries; a shorter array throws here, and obtainData
			// catches the exception.
			ScheduleInfo scheduleInfo = scheduleInfoArray[searchDate - 1];
			// 按照节目单检索
			doScheduleInfoSearch(scheduleInfo);
		}
		Log.e("lky", TAG + " doDateSearch end ");
	}

	private void doScheduleInfoSearch(ScheduleInfo scheduleInfo) {
		Log.e("lky", TAG + " doScheduleInfoSearch start ");
		// A missing day or day list is skipped, so the search goes on with the other days and
		// channels.
		if (scheduleInfo == null || scheduleInfo.oneDayScheduleList == null) {
			Log.e("lky", TAG + " doScheduleInfoSearch scheduleInfo == null");
			return;
		}

		for (EsgOneDaySchedule esgOneDaySchedule : scheduleInfo.oneDayScheduleList) {
			Log.e("lky", TAG + " doDateSearch esgOneDaySchedule.title = " + esgOneDaySchedule.title);
			
			// 标题包含搜索关键字即符合搜索
			if (esgOneDaySchedule.title.contains(searchKey)) {
				// contains is case-sensitive, and an empty key matches every title, so a search by
				// channel or date alone returns every program in that scope.
				searchResultList.add(esgOneDaySchedule);
				Log.e(TAG, " searchResultList ++ count = " + searchResultList.size());
			}
		}
		Log.e("lky", TAG + " doScheduleInfoSearch end ");
	}
}
