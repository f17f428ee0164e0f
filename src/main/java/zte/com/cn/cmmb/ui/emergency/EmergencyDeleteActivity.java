/*
 * Lists the emergency broadcast messages held in EmergencyActivity.egInfoList so the user can pick
 * some and delete them from both that list and the UI model store. The selection is kept in the
 * static isSelectStatus flag and the deleteMap list of positions. Menu items fill or empty the
 * selection, OK deletes it, and Cancel or Back clears it before leaving. Handler messages from the
 * mobile TV logic are routed to ESG status handling. For the three known ESG results that handling
 * toasts only while FusionField.isUpdate is set.
 */
package zte.com.cn.cmmb.ui.emergency;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.logic.MobileTVLogic;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.ui.MobileTVActivity;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.EsgResult;
import zte.com.cn.cmmb.uimodel.datastructure.EBMsg;
import zte.com.cn.cmmb.util.LogUtil;

/**
 * emergency delete-list
 * 
 */
public class EmergencyDeleteActivity extends MobileTVActivity {
    private static final String TAG = "EmergencyDeleteActivity";
    
    // list view
    private ListView emergency_LV;
    // button
    private Button btnOK;
    private Button btnCancel;

    /**
     * True after Select all, meaning deleteMap holds every position; a delete then clears the
     * whole store in one call instead of removing messages one at a time. Being static, it
     * outlives this activity, which is why Cancel, Back and an emptied list reset it.
     */
    protected static boolean isSelectStatus = false;
    /**
     * Positions in EmergencyActivity.egInfoList chosen for deletion, shared statically like
     * isSelectStatus; cleared after a delete, on Cancel and on Back.
     */
    protected static ArrayList<Integer> deleteMap = new ArrayList<Integer>();
    private EmergencyAdapter emerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.emergency_delete);
        LogUtil.i(TAG, "onCreate");
        getView();
        setListener();
        // With nothing to delete, the screen closes at once and no adapter is built.
        if(null == EmergencyActivity.egInfoList || 0 == EmergencyActivity.egInfoList.size()){
            finish();
            return;
        }
        emerAdapter = new EmergencyAdapter(this, EmergencyActivity.egInfoList, true);
        emergency_LV.setAdapter(emerAdapter);
    }

    private void getView() {
        emergency_LV = (ListView) findViewById(R.id.emer_delete_list);
        btnOK = (Button) findViewById(R.id.bottom_button_left);
        btnCancel = (Button) findViewById(R.id.bottom_button_right);
        btnOK.setText(R.string.button_ok);// button ok
        btnCancel.setText(R.string.button_cancel);// button cancel
    }

    private void setListener() {
        btnOK.setOnClickListener(click);
        btnCancel.setOnClickListener(click);
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.bottom_button_left://btnOK: delete the selected messages
                deleteEmergency(deleteMap);
                break;
            case R.id.bottom_button_right://btnCancel
                isSelectStatus = false;
                deleteMap.clear();
                finish();
                break;
            }
        }
    };

    /**
     * delete the selected emergency messages
     * 
     * @param deleteMap positions of the selected messages
     */
    private void deleteEmergency(ArrayList<Integer> deleteMap) {
        LogUtil.i(TAG, "deleteOrder");
        
        // An empty selection makes OK do nothing and keeps the screen open.
        if (deleteMap.size() != 0) {
            // After Select all every message goes, so the list is emptied and the store is cleared
            // with one deleteAllEBMsg call rather than one call per uuid.
            if(isSelectStatus) {
                EmergencyActivity.egInfoList.clear();
                try {
                    UIModelManage.getUIModelManage().deleteAllEBMsg();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A store failure is reported through the handler; the in-memory list has
                    // already been cleared either way.
                    mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);// UI exception
                }
            } else {
                // Messages are gathered first and then removed by object, because removing by
                // position inside the loop would shift the later positions. Example: list [A,B,C]
                // with deleteMap [0,2] gives eiTemp [A,C], and removing those leaves [B].
                ArrayList<EBMsg> eiTemp = new ArrayList<EBMsg>();
                int size = deleteMap.size();
                for (int i = 0; i < size; i++) {
                    EBMsg egi = EmergencyActivity.egInfoList.get(deleteMap.get(i));
                    eiTemp.add(egi);
                }
                for (int i = 0, len = eiTemp.size(); i < len; i++) {
                    EmergencyActivity.egInfoList.remove(eiTemp.get(i));
                    try {
                        // Each message is removed from the store by its header uuid; if one call
                        // fails it is reported and the loop goes on with the rest.
                        UIModelManage.getUIModelManage().deleteOneEBMsg(eiTemp.get(i).msgHeader.uuid);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);// UI exception
                    }
                }
                eiTemp.clear();
            }
            deleteMap.clear();
            // When nothing is left, selection mode ends and the screen closes; otherwise the list
            // is redrawn without the removed rows.
            if (EmergencyActivity.egInfoList.size() == 0) {
                isSelectStatus = false;
                finish();
            } else {
                emerAdapter.notifyDataSetChanged();
            }
        }
    }

    // menu ----------------------------------------------------------------------
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_delete_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        switch (item_id) {
        case R.id.menu_select_all:
            // Already in select-all mode, so nothing is rebuilt.
            if(isSelectStatus)break;
            isSelectStatus = true;
            deleteMap.clear();
            int size = EmergencyActivity.egInfoList.size();
            // Every position from 0 to size-1 is selected, e.g. three messages give deleteMap
            // [0,1,2].
            for (int i = 0; i < size; i++) {
                deleteMap.add(i);
            }
            emerAdapter.notifyDataSetChanged();
            break;
            
        case R.id.menu_select_cancel:
            // Only undoes a Select all; while isSelectStatus is false this item leaves deleteMap
            // untouched.
            if(isSelectStatus){
                isSelectStatus = false;
                deleteMap.clear();
                emerAdapter.notifyDataSetChanged();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the screen, so the static selection is reset here and does not carry into
        // the next time this screen opens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isSelectStatus = false;
            deleteMap.clear();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    

    /**
     * handler msg
     */
	@Override
    protected void myHandleMessage(Message msg) {
		super.myHandleMessage(msg);
		// LIB_NOTIFY_CALLBACK carries the callback type in arg1 and its status in arg2.
		switch (msg.what) {
        case FusionMessageCode.LIB_NOTIFY_CALLBACK:// mobile TV logic callback
            returnCallbackLogic(msg.arg1, msg.arg2);
            break;
        case FusionMessageCode.RESUME_MBBMS:// activity resume
        	FirstUINotifyCallBack.resumeMobileLogic(this, null);
        	break;
        default:
            LogUtil.e(TAG, " handleMessage() default -> msg.what : " + msg.what);
            break;
        }
    }
	
    private void returnCallbackLogic(int msgType, int status) {
        switch (msgType) {
        // Only ESG state callbacks are handled here; any other type is logged and passed to
        // MobileTVLogic.logNoDispose.
        case IUINotifyCallBack.Model_ESGStates:// Model_ESGStates
            returnESGTypeLogic(status);
            break;
        default:
            Log.e(TAG, " >>>>>>> default msgType : " + msgType);
            Log.e(TAG, " >>>>>>> default status : " + status);
            MobileTVLogic.logNoDispose(this, msgType, status);
            break;
        }
    }
    
    private void returnESGTypeLogic(int status) {
        String msg = "";
        switch (status) {
        case EsgResult.Esg_LoadSucc:
            LogUtil.i(TAG, " >>>>>>> EsgResult.Esg_LoadSucc");
            // The toast shows only while FusionField.isUpdate is set, and the flag is cleared so
            // each update result is announced once.
            if (FusionField.isUpdate) {
                FusionField.isUpdate = false;
                Toast.makeText(this, R.string.toast_esg_update, Toast.LENGTH_LONG).show();
            }
            break;
        case EsgResult.Esg_Faild:
            LogUtil.i(TAG, "EsgResult.Esg_Faild");
            if (FusionField.isUpdate) {
                FusionField.isUpdate = false;
                Toast.makeText(this, R.string.lose_get_esg, Toast.LENGTH_LONG).show();
            }
            break;
        case EsgResult.Esg_UpdateFailed:
            LogUtil.i(TAG, "EsgResult.Esg_UpdateFailed");
            if (FusionField.isUpdate) {
                FusionField.isUpdate = false;
                Toast.makeText(this, R.string.lose_update_esg, Toast.LENGTH_LONG).show();
            }
            break;
        // An unknown ESG status is shown to the user as a toast with the raw status number
        // appended.
        default:
            LogUtil.i(TAG, "Model_ESGStates default : " + "callback handler no dispose !!! ");
            msg = this.getString(R.string.toast_no_dispose) + "Model_ESGStates : " + status;
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            break;
        }
    }
}
