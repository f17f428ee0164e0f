/*
 * Shows one emergency broadcast message at a time, starting from the one named by the uuid extra.
 * The user can swipe to neighbouring messages, forward the text by SMS or delete the message.
 * obtainIntentValue refills EmergencyActivity.egInfoList from the UI model and finds the start
 * position, so it has to run before updateUIandData reads that position. Each message drawn is
 * marked read, and its level picks the alarm image. ESG status callbacks arriving through the
 * handler are logged and, while an update is pending, toasted.
 */
package zte.com.cn.cmmb.ui.emergency;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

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
import zte.com.cn.cmmb.uimodel.datastructure.EBMsg;
import zte.com.cn.cmmb.util.IntentUtil;
import zte.com.cn.cmmb.util.LogUtil;

public class EmergencyInfoActivity extends MobileTVActivity {
    private static final String TAG = "EmergencyInfoActivity";
    
    /**
     * The message on screen; reloaded from curPosition on each page change and used by the menu
     * actions.
     */
    private EBMsg ei;
	// TextView-----------------------
	/** emergency content */
	private TextView contentTextView;

	// ImageView-----------------------
	/** emergency level image */
	private ImageView emerLevelImg;

	/**
	 * X position of the last ACTION_DOWN, compared with the ACTION_UP position to detect a swipe.
	 */
	private float startX = 0;

	/**
	 * Index into EmergencyActivity.egInfoList of the message on screen.
	 */
	private int curPosition;
	private String uuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.emergency_info);
		LogUtil.i(TAG, "onCreate");
		// The views must exist and curPosition must be set before updateUIandData draws the first
		// message.
		getView();
		obtainIntentValue();
		updateUIandData();
	}

    @Override
    protected void onStart() {
        LogUtil.i(TAG, "onStart");
        super.onStart();
    }

	/**
	 * find the views
	 */
	private void getView() {
		contentTextView = (TextView) findViewById(R.id.emer_content);
		emerLevelImg = (ImageView) findViewById(R.id.emer_level_img);
	}

	/**
	 * Callers keep position within 0..size-1; the swipe methods stop at both ends.
	 */
	private EBMsg getEmerInfoByPosition(int position) {
		return EmergencyActivity.egInfoList.get(position);
	}

	// menu
	// ----------------------------------------------------------------------
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.emergency_info_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
        // ei is normally set by updateUIandData; this reloads it from curPosition if it is still
        // null.
        if(null == ei){
            ei = getEmerInfoByPosition(curPosition);
        }
		switch (item_id) {
		case R.id.menu_forward:// forward
			LogUtil.i(TAG, "forward");
			// Forwards the message's raw text bytes through IntentUtil.intentSMS.
			IntentUtil.intentSMS(this, ei.text);
			break;
		case R.id.menu_delete:// delete
			LogUtil.i(TAG, "deleting");
			// The message is removed from the shared list first and then from the store by uuid;
			// the screen closes even if the store call fails.
			EmergencyActivity.egInfoList.remove(ei);
			try {
                UIModelManage.getUIModelManage().deleteOneEBMsg(ei.msgHeader.uuid);
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);// UI exception
            }
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float endX = event.getX();
			float moveDistance = endX - startX;
			// Example: startX 300 and endX 100 give -200, a left swipe if that is beyond
			// FusionCode.MOVE_PX; a move no longer than MOVE_PX in either direction changes
			// nothing.
			if (moveDistance < -FusionCode.MOVE_PX) {
				// swipe left: the next message
			    showNextEmergency();
				break;
			}
			if (moveDistance > FusionCode.MOVE_PX) {
				// swipe right: the previous message
			    showPerviousEmergency();
				break;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void showNextEmergency(){
		// At the last index the position stays put and a toast says this is the last message.
		if (curPosition >= EmergencyActivity.egInfoList.size() - 1) {
			Toast.makeText(this, R.string.toast_ebmsg_last, Toast.LENGTH_SHORT).show();
		} else {
			curPosition++;
			updateUIandData();
		}
	}
	
	private void showPerviousEmergency(){
		// At index 0 the position stays put and a toast says this is the first message.
		if (curPosition == 0) {
			Toast.makeText(this, R.string.toast_ebmsg_first, Toast.LENGTH_SHORT).show();
		} else {
			curPosition--;
			updateUIandData();
		}
	}
	
	private void obtainIntentValue(){
	    Intent intent = this.getIntent();
        // Without a uuid extra the value "0" is used, and the map lookup below then decides the
        // start position.
        if(intent.hasExtra("uuid")){
            uuid = intent.getStringExtra("uuid");
        }else {
            uuid = "0";
            LogUtil.e(TAG, " channel id is not intent getExtra()!!!");
        }
	    
	    try {
            // The shared list is refilled from the UI model before the position lookup, which
            // searches that list.
            UIModelManage.getUIModelManage().obtainAllEBMsg(EmergencyActivity.egInfoList);
            // Ordered unread first, as EmergencyActivity shows it, so a swipe follows that list.
            EmergencyActivity.orderList(EmergencyActivity.egInfoList);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);// UI exception
        }
	    // The uuid is mapped to its message object through FusionField.allEBMsgMap, and the
	    // position is that object's index in the list; an unknown uuid opens the first message.
	    if(FusionField.allEBMsgMap.containsKey(uuid)){
	        curPosition = EmergencyActivity.egInfoList.indexOf(FusionField.allEBMsgMap.get(uuid));
	    }else{
	        curPosition= 0;
	    }
	}
	
	private void updateUIandData() {
		ei = getEmerInfoByPosition(curPosition);
		// Levels 1 to 3 each have their own alarm image; any other level uses the level-4 image.
		if (ei.msgHeader.msgLevel == 1) {
			emerLevelImg.setBackgroundResource(R.drawable.zte_alarm_1);
		} else if (ei.msgHeader.msgLevel == 2) {
			emerLevelImg.setBackgroundResource(R.drawable.zte_alarm_2);
		} else if (ei.msgHeader.msgLevel == 3) {
			emerLevelImg.setBackgroundResource(R.drawable.zte_alarm_3);
		} else {
			emerLevelImg.setBackgroundResource(R.drawable.zte_alarm_4);
		}
		
		try {
            // Showing a message marks it read; a failure is reported through the handler and the
            // message is still drawn.
            UIModelManage.getUIModelManage().markEBMsgRead(ei);
        } catch (Exception e1) {
            e1.printStackTrace();
            mHandler.sendEmptyMessage(FusionMessageCode.APP_EXCEPTION);// UI exception
        }
		
		StringBuffer sb = new StringBuffer("");
		// A null promulgator or date is shown as empty, so each label still appears on its own
		// line.
		sb.append(getString(R.string.eb_promulgator)
				+ (ei.msgHeader.promulgator == null ? "" : ei.msgHeader.promulgator) + "\n");
		sb.append(getString(R.string.eb_date) + (ei.msgHeader.date == null ? "" : ei.msgHeader.date) + "\n");
		String tmp = "";
		// The text bytes are decoded as GBK; null text or an unsupported charset leaves the body
		// text empty.
		if(ei.text != null){
			try {
				tmp = new String(ei.text, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// The title set after this appends the level and type in angle brackets, e.g. level 2 and
		// type 5 give <2><5> after the emergency label.
		sb.append(getString(R.string.eb_text) + tmp);
		// content
		contentTextView.setText(sb.toString());

		// title: level and type
		this.setTitle(getResources().getString(R.string.help_emer) + "<" + ei.msgHeader.msgLevel + "><"
				+ ei.msgHeader.type + ">");
	}
	   /**
     * handler msg
     */
	@Override
    protected void myHandleMessage(Message msg) {
		super.myHandleMessage(msg);
		// arg1 holds the callback type and arg2 its status.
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
            // Toasts only while an ESG update is pending, and clears FusionField.isUpdate so the
            // result is shown once.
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
        // Unknown statuses are logged without any toast.
        default:
            LogUtil.i(TAG, "Model_ESGStates default : " + "callback handler no dispose !!! ");
            msg = this.getString(R.string.toast_no_dispose) + "Model_ESGStates : " + status;
            break;
        }
    }
}
