/*
 * Turns the system's call-state broadcasts into a resume message. The owner registers this
 * receiver with the filter from getintentFilter, and only a broadcast whose state extra is idle
 * posts RESUME_PLAY to the handler it was given.
 */
package zte.com.cn.cmmb.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import zte.com.cn.cmmb.fusion.FusionMessageCode;

/**
 * Listens for call state changes. When a call ends, the owner's handler gets RESUME_PLAY.
 */
public class PhoneListenerBroadcast extends BroadcastReceiver {
    /**
     * Must be non-null by the time an idle state arrives, since onReceive sends to it without a
     * check.
     */
    private Handler mHandler;

    public PhoneListenerBroadcast(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Log.e("lky", "PhoneListenerBroadcast call state : " + state);
        // Calling equals on the constant keeps a broadcast without the state extra from throwing.
        // Ringing and off-hook states post nothing.
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            mHandler.sendEmptyMessage(FusionMessageCode.RESUME_PLAY);
        }
    }

    /**
     * Matches only the phone-state action, so onReceive sees just the broadcasts that carry
     * EXTRA_STATE.
     */
    public static IntentFilter getintentFilter() {
        return new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    }
}
