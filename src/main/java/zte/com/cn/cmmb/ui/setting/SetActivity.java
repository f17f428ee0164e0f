/*
 * Shows an editable settings list of three rows (APN name, ESG server, ESG port) held in setData,
 * where each row is a label and a value. Edits change only setData; saveLogic copies the server
 * and port values into the shared FusionField statics and preferences, and passes them to
 * UIModelManage. The Back key compares the edited rows with FusionField and prompts to save if
 * they differ. The APN row reads the preferred APN from the telephony content provider and is
 * refreshed in onRestart after the system APN screen returns. Library callbacks reach
 * myHandleMessage and, for ESG state, end in a toast.
 */
package zte.com.cn.cmmb.ui.setting;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.logic.MobileTVLogic;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.ui.MobileTVActivity;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.EsgResult;
import zte.com.cn.cmmb.util.DialogUtil;
import zte.com.cn.cmmb.util.FileUtil;
import zte.com.cn.cmmb.util.IntentUtil;
import zte.com.cn.cmmb.util.LogUtil;

public class SetActivity extends MobileTVActivity {

	private static final String TAG = "=- SetActivity -=";

	private SetAdapter adapter;
	/**
	 * Rows in display order: index 0 APN, 1 ESG server, 2 ESG port, each holding the label at [0]
	 * and the value at [1]; the listeners, save and check code all use these fixed indexes.
	 */
	private ArrayList<String[]> setData;
	/**
	 * Separate from alertDialog, so the save prompt shown on Back is not the dialog used to edit
	 * server and port.
	 */
	private AlertDialog saveDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		// Created once here because both edit listeners later look up their EditText through this
		// same dialog instance.
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this).create();
		}

		if (saveDialog == null) {
			saveDialog = new AlertDialog.Builder(this).create();
		}

		// Must run before the adapter is built; getListViewData also sets FusionField.apn from the
		// current preferred APN.
		setData = getListViewData();
		adapter = new SetAdapter(this, android.R.layout.simple_list_item_2, setData);
		ListView lv = (ListView) findViewById(R.id.set_listview);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(setListener);
	}

	@Override
	protected void onRestart() {
		// Runs when the user comes back from the system APN settings opened by row 0, so the shown
		// APN and FusionField.apn pick up any change made there.
		String currentApn = getCurrentAPNName();
		setData.get(0)[1] = currentApn;
		adapter.notifyDataSetChanged();
		FusionField.apn = currentApn;
		super.onRestart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.set_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		switch (item_id) {
		case R.id.menu_save:
			saveLogic();
			break;
		case R.id.menu_revert:
			// Leaves without saving and without the Back-key prompt, since the prompt only comes
			// from onKeyDown.
			finish();
			break;
		case R.id.menu_restore:
			restoreSetting();
			break;
		default:
			Log.i("channel menu", "default");
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Puts the fixed default server and port "80" into the rows, redraws the list, then saves them
	 * through the same path as the Save menu item.
	 */
	public void restoreSetting() {
		setData.get(1)[1] = "sg.mbbms.chinamobile.com";
		setData.get(2)[1] = "80";
		adapter.notifyDataSetChanged();
		saveLogic();
		Log.v(TAG, "apn =" + FusionField.apn + "; sgServerStr =" + FusionField.sgServerStr + "; sgPortStr ="
				+ FusionField.sgPortStr);
	}

	private ArrayList<String[]> getListViewData() {
		ArrayList<String[]> data = new ArrayList<String[]>();

		// APN name
		String apn_name = getCurrentAPNName();
		String[] apn = { getResources().getString(R.string.set_apn), apn_name };
		data.add(apn);
		FusionField.apn = apn_name;

		// Server
		String[] server = { getResources().getString(R.string.set_esg_server), FusionField.sgServerStr };
		data.add(server);

		// Port
		String[] port = { getResources().getString(R.string.set_esg_port), FusionField.sgPortStr };
		data.add(port);
		return data;
	}

	/**
	 * FusionField is updated before anything else, so a later checkSgInfo finds the rows equal and
	 * does not prompt again. A failure in setSgServerInfo is reported through an APP_EXCEPTION
	 * message, but the values are already in preferences and the "saved" toast still appears.
	 */
	private void saveLogic() {
		FusionField.sgServerStr = setData.get(1)[1];
		FusionField.sgPortStr = setData.get(2)[1];
		FileUtil.savePreference(this, "EsgServer", FusionField.sgServerStr);
		FileUtil.savePreference(this, "EsgPort", FusionField.sgPortStr);
		// Only on large screens is the current APN from MobileTVLogic also stored as a preference.
		if (FusionField.isLargescreen) {
			String apn = MobileTVLogic.getCurrentAPN(this);
			FileUtil.savePreference(this, "ApnName", apn);
		}
		try {
			UIModelManage.getUIModelManage().setSgServerInfo(FusionField.sgServerStr, FusionField.sgPortStr);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
		}
		Toast.makeText(this, R.string.toast_set_save_over, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns true when both edited rows equal the FusionField values. Otherwise it shows the save
	 * prompt and returns false: for example, with the port row changed to "8080" while
	 * FusionField.sgPortStr is "80", the dialog opens.
	 */
	private boolean checkSgInfo() {
		LogUtil.e(TAG, "FusionField.sgServerStr : " + FusionField.sgServerStr);
		LogUtil.e(TAG, "new sg server : " + setData.get(1)[1]);
		LogUtil.e(TAG, "FusionField.sgPortStr : " + FusionField.sgPortStr);
		LogUtil.e(TAG, "new sg port : " + setData.get(2)[1]);
		if (setData.get(1)[1].equals(FusionField.sgServerStr) && setData.get(2)[1].equals(FusionField.sgPortStr)) {
			return true;
		} else {
			DialogUtil.showAlertDialog(saveDialog, DialogUtil.LOGIC_SET_SAVE, saveListener);
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Not calling super keeps the activity open while the prompt is up; saveListener then
			// finishes it on either button.
			if (!checkSgInfo()) {
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private AlertDialog alertDialog;
	/**
	 * Copies the dialog text into the server row only; FusionField and preferences change only
	 * when saved.
	 */
	private DialogInterface.OnClickListener serverAddrListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				EditText et = (EditText) alertDialog.findViewById(FusionCode.SERVER_EDITTEXT_ID);
				setData.get(1)[1] = et.getText().toString();
				adapter.notifyDataSetChanged();
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	private DialogInterface.OnClickListener serverPortListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Uses the same view id as the server edit, so whatever dialog content DialogUtil
				// builds for the port must carry that id too.
				EditText et = (EditText) alertDialog.findViewById(FusionCode.SERVER_EDITTEXT_ID);
				setData.get(2)[1] = et.getText().toString();
				adapter.notifyDataSetChanged();
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Positive saves and then finishes; negative finishes, dropping the edits; any other button
	 * leaves the dialog showing.
	 */
	private DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				saveLogic();
				dialog.dismiss();
				finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				finish();
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener setListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list position matches the setData index, so each case edits the row it was
			// tapped on.
			switch (position) {
			case 0:
				LogUtil.i(TAG, "set APN");
				IntentUtil.intentApnSettings(SetActivity.this);
				break;
			case 1:
				LogUtil.i(TAG, "set esg serverAddr");
				DialogUtil.showAlertDialog(alertDialog, DialogUtil.LOGIC_SET_ESGSERVER, serverAddrListener);
				break;
			case 2:
				LogUtil.i(TAG, "set Port");
				DialogUtil.showAlertDialog(alertDialog, DialogUtil.LOGIC_SET_ESGPORT, serverPortListener);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Index into strList of the APN picked in the choice dialog; set by onclick on each tap and
	 * read by onclickOK.
	 */
	private int whichSelect = 0;
	private String[] strArr;
	/**
	 * Each entry holds an APN name at [0] and the value of the cursor's first column at [1], which
	 * is later used as the APN id.
	 */
	private ArrayList<String[]> strList = new ArrayList<String[]>();

	private DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			whichSelect = which;
		}
	};

	/**
	 * Applies the picked APN to row 0 and FusionField.apn, then makes it the preferred APN through
	 * setDefaultAPN.
	 */
	private DialogInterface.OnClickListener onclickOK = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			String apnName = strList.get(whichSelect)[0];
			String apn_id = strList.get(whichSelect)[1];
			setData.get(0)[1] = apnName;
			adapter.notifyDataSetChanged();
			FusionField.apn = apnName;

			setDefaultAPN(apn_id);
			dialog.dismiss();
		}
	};

	public static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
	public static final Uri APN_PREFER = Uri.parse("content://telephony/carriers/preferapn");

	@SuppressWarnings("unused")
	private void showAPCView() {

		strList.clear();
		String selection = "type='default' and mnc='02'";
		final Cursor c = this.getContentResolver().query(APN_TABLE_URI, null, selection, null, null);

		if (c.getCount() < 1)
			return;

		final int columnIndex = c.getColumnIndex("name");
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				strArr = new String[2];
				strArr[0] = c.getString(columnIndex);
				strArr[1] = c.getString(0);
				strList.add(strArr);
				c.moveToNext();
			}
		}
		c.close();
		
		int size = strList.size();
		// strArr is reused here as the list of names given to the dialog, no longer a single row.
		strArr = new String[size];
		for(int i=0;i<size;i++){
			strArr[i] = strList.get(i)[0];
		}
		for (int i = 0; i < size; i++) {
			Log.e("!QQQQQQQQQQ", "faf11 " + FusionField.apn);
			if (strArr[i].equals(FusionField.apn)) {
				whichSelect = i;
				break;
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DialogUtil.selectSingleDialog(builder, strArr, whichSelect, onclick, onclickOK);
	}

	/**
	 * Writes the chosen id as apn_id to the preferred-APN URI; a failure is reported through
	 * APP_EXCEPTION rather than thrown.
	 */
	private void setDefaultAPN(String apn_id) {
		ContentValues cv = new ContentValues();
		cv.put("apn_id", apn_id);
		ContentResolver resolver = this.getContentResolver();
		try {
			resolver.update(APN_PREFER, cv, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);
		}
	}

	/**
	 * Returns an empty string when the preferred-APN query has no row; otherwise the name of the
	 * first row.
	 */
	private String getCurrentAPNName() {
		String APN_name = "";
		ContentResolver resolver = this.getContentResolver();
		Cursor c = resolver.query(APN_PREFER, null, null, null, null);
		int count = c.getCount();
		if (count > 0 && c.moveToFirst()) {
			APN_name = c.getString(c.getColumnIndex("name"));
		}
		c.close();
		return APN_name;
	}
	
	@Override
	protected void myHandleMessage(Message msg) {
		// The base class handles the message first; here only library callbacks and the resume
		// request are added.
		super.myHandleMessage(msg);
		switch (msg.what) {
		case FusionMessageCode.LIB_NOTIFY_CALLBACK:
			returnCallbackLogic(msg.arg1, msg.arg2);
			break;
		case FusionMessageCode.RESUME_MBBMS:
			FirstUINotifyCallBack.resumeMobileLogic(this, null);
			break;
		default:
			LogUtil.e(TAG, " handleMessage() default -> msg.what : " + msg.what);
			break;
		}
	}

	/**
	 * Only ESG state callbacks are handled; any other type is logged and passed to
	 * MobileTVLogic.logNoDispose.
	 */
	private void returnCallbackLogic(int msgType, int status) {
		switch (msgType) {
		case IUINotifyCallBack.Model_ESGStates:
			returnESGTypeLogic(status);
			break;
		default:
			Log.e(TAG, " >>>>>>> default msgType : " + msgType);
			Log.e(TAG, " >>>>>>> default status : " + status);
			MobileTVLogic.logNoDispose(this, msgType, status);
			break;
		}
	}

	/**
	 * Each known ESG result shows its toast only while FusionField.isUpdate is set, and clears the
	 * flag, so one update request gives at most one toast.
	 */
	private void returnESGTypeLogic(int status) {
		switch (status) {
		case EsgResult.Esg_Faild: // 获取ESG失败
			LogUtil.i(TAG, "EsgResult.Esg_Faild");
			if (FusionField.isUpdate) {
				FusionField.isUpdate = false;
				Toast.makeText(this, R.string.lose_get_esg, Toast.LENGTH_LONG).show();
			}
			break;
		case EsgResult.Esg_UpdateFailed: // ESG更新失败
			LogUtil.i(TAG, "EsgResult.Esg_UpdateFailed");
			if (FusionField.isUpdate) {
				FusionField.isUpdate = false;
				Toast.makeText(this, R.string.lose_update_esg, Toast.LENGTH_LONG).show();
			}
			break;
		case EsgResult.Esg_LoadSucc: // 加载ESG成功
			LogUtil.i(TAG, " >>>>>>> EsgResult.Esg_LoadSucc");
			if (FusionField.isUpdate) {
				FusionField.isUpdate = false;
				Toast.makeText(this, R.string.toast_esg_update, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			LogUtil.i(TAG, "Model_ESGStates default : callback handler no dispose !!! ");
			String toastText = getString(R.string.toast_no_dispose) + "Model_ESGStates : " + status;
			break;
		}
	}
}
