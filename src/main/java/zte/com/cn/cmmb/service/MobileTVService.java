/*
 * Runs as a foreground service while mobile TV is in use and keeps signal-related timers in step
 * with screen and clock changes. onCreate starts the signal notify timer, registers
 * controlSignalUpdate for screen off, screen on and time changes, and sets up the earphone
 * receiver; onDestroy undoes each of these and removes the signal icon. The receiver stops the
 * signal timer on screen off, restarts it on screen on unless the TV play screen is current, and
 * on a clock change restarts it together with the resume or restart timer for the current play
 * mode.
 */
package zte.com.cn.cmmb.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.logic.TVPlayLogic;
import zte.com.cn.cmmb.ui.tvplay.TVPlayActivity;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.util.EarPhoneUtil;
import zte.com.cn.cmmb.util.SignalUtil;

public class MobileTVService extends Service {
    private BroadcastReceiver controlSignalUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("lky", "MobileTVService action : " + action);
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.e("lky", "MobileTVService ACTION_SCREEN_OFF close signalTimer");
                TVPlayLogic.closeTimer(FusionField.signalTimer);
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                Log.e("lky", "MobileTVService ACTION_SCREEN_ON open signalTimer");
                // The TV play screen is recognised by its class name text plus its isCurActivity
                // flag; in that case the signal timer is left as it is.
                if (FusionField.currentActivity != null
                        && FusionField.currentActivity.getClass().toString().contains(
                                "TVPlayActivity") && TVPlayActivity.isCurActivity) {
                    Log.e("lky",
                            "MobileTVService ACTION_SCREEN_ON is TVplay do not change signalTimer");
                } else {
                    TVPlayLogic.changeSignalNotifyTime(false);
                }
            } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
                Log.e("lky", "MobileTVService ACTION_TIME_CHANGED reset timer");
                TVPlayLogic.changeSignalNotifyTime(false);
                // CMMB mode resets the resume timer and any other mode the restart timer; the old
                // timer is cancelled first so that two of the same kind do not run at once.
                if (FusionField.playMode == FusionCode.CMMB_MODE) {
                    Log.e("lky", "MobileTVService ACTION_TIME_CHANGED reset resumeMBBMS timer");
                    if (FusionField.resumeMBBMS != null) {
                        FusionField.resumeMBBMS.cancel();
                    }
                    FirstUINotifyCallBack.setResumeMobileTimer(MobileTVService.this);
                } else {
                    Log.e("lky", "MobileTVService ACTION_TIME_CHANGED reset restartMBBMS timer");
                    if (FusionField.restartMBBMS != null) {
                        FusionField.restartMBBMS.cancel();
                    }
                    FirstUINotifyCallBack.setRestartMobileTimer(MobileTVService.this);
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so no binding interface is offered.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("lky", "MobileTVService onCreate");
        // Foreground status makes the system less likely to kill the service; onDestroy clears it.
        setForeground(true);
        TVPlayLogic.changeSignalNotifyTime(false);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_TIME_CHANGED);
        registerReceiver(controlSignalUpdate, screenFilter);
        EarPhoneUtil.setEarPhoneReceiver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("lky", "MobileTVService onDestroy");
        // cancel signalTimer
        TVPlayLogic.closeTimer(FusionField.signalTimer);
        SignalUtil.removeSignalIcon(this);
        // cancel earphone receiver
        EarPhoneUtil.cancelEarPhoneReceiver(this);
        // Pairs with the registerReceiver call in onCreate; leaving it out would keep the receiver
        // registered after the service is gone.
        unregisterReceiver(controlSignalUpdate);
        setForeground(false);
    }
}
