/*
 * Turns headset events into handler messages for the UI. One static BroadcastReceiver listens for
 * audio-becoming-noisy and headset-plug broadcasts. It posts HEADPHONE_OUT at once, or
 * HEADPHONE_IN after 500 ms, to the handler that FirstUINotifyCallBack returns.
 * setEarPhoneReceiver registers it on a Context, and cancelEarPhoneReceiver must unregister it
 * from that same Context.
 */
package zte.com.cn.cmmb.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import zte.com.cn.cmmb.fusion.FusionMessageCode;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;

public class EarPhoneUtil {
	private static final String TAG = "EarPhoneUtil";
	
	static private BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String audioAction = intent.getAction();
			
			Log.e("lky", "audioAction : "+audioAction );
			// The handler is looked up on each broadcast; if none is set, the event is dropped.
			Handler mHandler = FirstUINotifyCallBack.getIUINotifyCallBack();
			if(mHandler!= null){
				if(audioAction.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)){
					// 耳机拔出消息
					mHandler.sendEmptyMessage(FusionMessageCode.HEADPHONE_OUT);
					Log.e("lky", "AudioManager.ACTION_AUDIO_BECOMING_NOISY ");
				}else if(audioAction.equals(Intent.ACTION_HEADSET_PLUG)){
					// 耳机插入消息
					mHandler.sendEmptyMessageDelayed(FusionMessageCode.HEADPHONE_IN,500);
					Log.e("lky", "intent.ACTION_HEADSET_PLUG send msg HEADPHONE_IN");
				}
			}
		}
		
	};
	
	public static void setEarPhoneReceiver(Context context){
		Log.e("lky", "EarPhoneUtil setEarPhoneReceiver "+context.getClass().toString());
		Log.e("lky", "EarPhoneUtil setEarPhoneReceiver mReceiver = "+mReceiver);
		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		// ACTION_HEADSET_PLUG is a sticky broadcast, so registering usually delivers the last one
		// right away and posts HEADPHONE_IN.
		context.registerReceiver(mReceiver, filter);
		
	}

	public static void cancelEarPhoneReceiver(Context context){
		if(context!= null){
			// unregisterReceiver throws IllegalArgumentException if the receiver is not registered
			// on this Context.
			context.unregisterReceiver(mReceiver);
		}
	}
}
