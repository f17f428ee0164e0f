/*
 * Stand-in for the platform-internal com.android.common.NetworkConnectivityListener, which no
 * registry serves: it listens to connectivity broadcasts and sends the registered message on each
 * change. Only the members the app calls.
 */
package com.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

public class NetworkConnectivityListener {
    private Context mContext;
    private Handler mHandler;
    private int mWhat;
    private NetworkInfo mNetworkInfo;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage(mWhat));
            }
        }
    };

    public void registerHandler(Handler target, int what) {
        mHandler = target;
        mWhat = what;
    }

    public synchronized void startListening(Context context) {
        if (mContext == null) {
            mContext = context;
            context.registerReceiver(mReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void stopListening() {
        if (mContext != null) {
            mContext.unregisterReceiver(mReceiver);
            mContext = null;
            mNetworkInfo = null;
        }
    }

    /** The network that the last broadcast was about, or null before any. */
    public NetworkInfo getNetworkInfo() {
        return mNetworkInfo;
    }
}
