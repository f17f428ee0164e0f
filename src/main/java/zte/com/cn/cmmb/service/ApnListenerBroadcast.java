/*
 * Reacts to data connection state broadcasts by calling MobileTVLogic.obtainProxyServer with the
 * receiving context, then handing the service guide host and port held in FusionField to
 * UIModelManage. getintentFilter supplies the one-action filter used to register this receiver.
 */
package zte.com.cn.cmmb.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.logic.MobileTVLogic;
import zte.com.cn.cmmb.logic.UIModelManage;
import zte.com.cn.cmmb.util.LogUtil;

public class ApnListenerBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.ANY_DATA_STATE")) {
            
            LogUtil.e("ApnListenerBroadcast", ">>>> set proxy server !!! ");
            MobileTVLogic.obtainProxyServer(context);
            
            // The null check skips the host and port hand-off when getUIModelManage returns no
            // instance, but the proxy lookup above has already run either way.
            if (UIModelManage.getUIModelManage() != null) {
                UIModelManage.getUIModelManage().setSgServerInfo(FusionField.sgServerStr,
                        FusionField.sgPortStr);
            }
        }
    }

    /**
     * Filter for data connection state changes.
     */
    public static IntentFilter getintentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ANY_DATA_STATE");
        return intentFilter;
    }
}
