/*
 * Shows the help layout and reacts to messages delivered to the activity's handler. Library
 * callbacks carry their callback type and status in the message arguments and go through
 * returnCallbackLogic, which handles only ESG state changes. A resume request restarts the mobile
 * logic through FirstUINotifyCallBack. Each ESG outcome shows its toast only while the shared
 * FusionField.isUpdate flag is set, and the flag is cleared first, so one update request gives at
 * most one toast.
 */
package zte.com.cn.cmmb.ui.start;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.logic.MobileTVLogic;
import zte.com.cn.cmmb.ui.MobileTVActivity;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack.EsgResult;
import zte.com.cn.cmmb.util.LogUtil;

public class HelpActivity extends MobileTVActivity {

    private static final String TAG = "HelpActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

    }

    @Override
    protected void myHandleMessage(Message msg) {
        // The base class sees every message first; codes that are not handled below are only
        // logged.
        super.myHandleMessage(msg);
        switch (msg.what) {
        case FusionMessageCode.LIB_NOTIFY_CALLBACK:
            // arg1 carries the callback type and arg2 its status.
            returnCallbackLogic(msg.arg1, msg.arg2);
            break;
        case FusionMessageCode.RESUME_MBBMS:
            FirstUINotifyCallBack.resumeMobileLogic(this, null);
            break;
        default:
            LogUtil.e(TAG, " handleMessage() default -> msg.what : "+ msg.what);
            break;
        }
    }

    /**
     * Dispatches a model callback by its message type.
     * 
     * @param msgType
     * @param status
     */
    private void returnCallbackLogic(int msgType, int status) {
        switch (msgType) {
        case IUINotifyCallBack.Model_ESGStates:
            returnESGTypeLogic(status);
            break;
        default:
            Log.e(TAG, " >>>>>>> default msgType : "+msgType);
            Log.e(TAG, " >>>>>>> default status : "+status);
            // Callback types this screen does not handle are passed with their status to
            // logNoDispose.
            MobileTVLogic.logNoDispose(this, msgType, status);
            break;
        }
    }

    /**
     * The status is message status .
     * @param status
     */
    private void returnESGTypeLogic(int status) {
        switch (status) {
        case EsgResult.Esg_Faild:
            LogUtil.i(TAG, "EsgResult.Esg_Faild");
            // isUpdate is global state. Clearing it before the toast means later ESG callbacks
            // show nothing until something sets the flag again.
            if(FusionField.isUpdate){
                FusionField.isUpdate = false;
                Toast.makeText(HelpActivity.this, R.string.lose_get_esg, Toast.LENGTH_LONG).show();
            }
            break;

        case EsgResult.Esg_LoadSucc:
        	 LogUtil.i(TAG, " >>>>>>> EsgResult.Esg_LoadSucc");
        	 if(FusionField.isUpdate){
                 FusionField.isUpdate = false;
                 Toast.makeText(HelpActivity.this, R.string.toast_esg_update, Toast.LENGTH_LONG).show();
             }
           
            break;

        case EsgResult.Esg_UpdateFailed:
            LogUtil.i(TAG, "EsgResult.Esg_UpdateFailed");
            if(FusionField.isUpdate){
                FusionField.isUpdate = false;
                Toast.makeText(HelpActivity.this, R.string.lose_update_esg, Toast.LENGTH_LONG).show();
            }
            break;

        default:
        	LogUtil.i(TAG, "Model_ESGStates default : callback handler no dispose !!! ");
            String str = this.getString(R.string.toast_no_dispose) + "Model_ESGStates : "+status;
            break;
        }
    }
}
