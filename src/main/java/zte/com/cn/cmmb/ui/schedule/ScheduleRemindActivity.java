/*
 * A screen whose own handling answers only the RESUME_MBBMS message, by running the shared mobile
 * resume logic after the base class has processed each message.
 */
package zte.com.cn.cmmb.ui.schedule;

import android.os.Message;

import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.ui.MobileTVActivity;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;

public class ScheduleRemindActivity extends MobileTVActivity {

	@Override
	protected void myHandleMessage(Message msg) {
		super.myHandleMessage(msg);
		switch (msg.what) {
		case FusionMessageCode.RESUME_MBBMS:{
			FirstUINotifyCallBack.resumeMobileLogic(this, null);
			break;
		}
		default:break;
		}
	}
	

}
