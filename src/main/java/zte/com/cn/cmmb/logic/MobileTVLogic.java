/*
 * Gathers the static helpers behind the TV screens: network and APN checks through the Android
 * connectivity service and the telephony and settings providers, lookups into the shared channel
 * map, favourite toggling, toast messages, and failure and exit handling. Each screen registers
 * itself through setActivityData, and exitMobileTV later uses that list to finish the open screens
 * before it ends the process. exceptionLogic and exitMobileTV share a failure count kept in shared
 * preferences. All shared state lives in FusionField, so the class holds no instance data.
 */
package zte.com.cn.cmmb.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.service.MobileTVService;
import zte.com.cn.cmmb.ui.start.StartActivity;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.datastructure.FavoriteInfoNode;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceInfo;
import zte.com.cn.cmmb.util.DialogUtil;
import zte.com.cn.cmmb.util.LogUtil;
import zte.com.cn.cmmb.util.SignalUtil;

public class MobileTVLogic {
    private static final String TAG = "MobileTVLogic";
	/**
	 * These are content URIs for the preferred APN row, the full carriers table and the secure
	 * settings table.
	 */
	public static final Uri APN_PREFER = Uri.parse("content://telephony/carriers/preferapn");
	public static final Uri APN_PREFER_MMS = Uri.parse("content://telephony/carriers");
	public static final Uri DB_SETTINGS = Uri.parse("content://settings/secure");

    /**
     * Passes false, so this form never refreshes FusionField.isMobileDataOn.
     */
    public static boolean isConnectionNetwork(Context context) {
        return isConnectionNetwork(context,false);
    }
    
    /**
     * Returns true only when the mobile network exists and is connected; other network types such
     * as Wi-Fi are not checked. A null service or null info gives false and changes nothing else.
     * A known but disconnected network also gives false, and when isGetMobileData is set it first
     * copies the mobile_data setting into FusionField.isMobileDataOn, where 1 means on and any
     * other value means off.
     */
    public static boolean isConnectionNetwork(Context context,boolean isGetMobileData) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Log.e(TAG,"isConnectionNetWorkDelivery : " + connectivity);
        boolean flag = false;
        if (connectivity != null) {
           NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
           Log.e(TAG,"NetworkInfo : " + info);
            if (info == null) {
                Log.e(TAG,"isConnectionNetwork null false");
            } else if (!info.isConnected()) {
            	Log.e(TAG,"isConnectionNetwork false isGetMobileData : " + isGetMobileData);
            	if(isGetMobileData){
	                int mobileDataOn = getMobileDataOn(context);
	                if(mobileDataOn == 1){
	                    FusionField.isMobileDataOn = true;
	                }else{
	                    FusionField.isMobileDataOn = false;
	                }
            	}
            } else {
                Log.e(TAG,"isConnectionNetwork true");
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Defaults to 1, so a missing settings row or a null cursor reads as mobile data on. Otherwise
     * the row's value column is returned as it is.
     */
    private static int getMobileDataOn(Context context){
        String mobileData = "name='mobile_data'";
        int mobileDataOn = 1;
        Cursor c = context.getContentResolver().query(DB_SETTINGS, null,
        		mobileData, null, null);
        if (c != null && c.getCount() > 0) {
        	if (c.moveToFirst()) {
        		mobileDataOn = c.getInt(c.getColumnIndex("value"));
          }
       }
        // The cursor is closed on every path where the query returned one, the empty case
        // included.
        if (c != null) {
        	c.close();
        }
        Log.e("lky","settings mobile_data : " + mobileDataOn);
        return mobileDataOn;
    }
    
	/**
	 * Resolves the name and packs the address bytes with the first byte in the low 8 bits; a name
	 * that can't be resolved returns -1. For example, bytes 1, 2, 3, 4 give 0x04030201, and any
	 * last byte of 128 or more makes the result negative.
	 */
	public static int lookupHost(String hostname) {
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
			return -1;
		}
		byte[] addrBytes;
		int addr;
		addrBytes = inetAddress.getAddress();
		addr = ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16)
				| ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);
		return addr;
	}

    /**
     * Loads channels, then unpurchased bundles, then purchased ones. The first exception stops the
     * sequence and reaches the caller, so the later data is not loaded.
     */
    public static void initAllLibData() throws Exception {
		LogUtil.i(TAG, " >>>> initAllLibData() start -> get lib all data");
		UIModelManage.getUIModelManage().initAllChannelData();
		UIModelManage.getUIModelManage().initUnPurchaseData();
		UIModelManage.getUIModelManage().initMyPurchaseData();
		LogUtil.i(TAG, " >>>> initAllLibData() over -> get lib all data");
	}
	
	
	/**
	 * Returns a new list on each call, so callers may change it without touching the map; a null
	 * map yields an empty list.
	 */
	public static  ArrayList<String> getAllChannelID() {
		if (FusionField.allChannelMap == null) {
			return new ArrayList<String>();
		} else {
			return new ArrayList<String>(FusionField.allChannelMap.keySet());
		}
	}

	/**
	 * Never returns null: an unknown id, a null entry or a null name all give an empty string.
	 */
	public static String getChannelName(String channelId) {
		ServiceInfo si;
		
		if (FusionField.allChannelMap != null && 
		        FusionField.allChannelMap.containsKey(channelId)) {
			si = FusionField.allChannelMap.get(channelId);
			if (si != null) {
				return  si.name == null ? ""
						: si.name;
			}
		}
		return "";
	}
	
	/**
	 * Builds the icon from the file path stored on the channel; an unknown id gives null.
	 */
	public static Drawable getChannelIcon(String channelId) {
        ServiceInfo si;
        
        if (FusionField.allChannelMap != null && 
                FusionField.allChannelMap.containsKey(channelId)) {
            si = FusionField.allChannelMap.get(channelId);
            if (si != null) {
                return  Drawable.createFromPath(si.PictureURI);
            }
        }
        return null;
    }
	
	/**
	 * Unlike getChannelName, this can return null, both for an unknown id and for a channel whose
	 * Text is null.
	 */
	public static String getChannelText(String channelId) {
        ServiceInfo si;
        
        if (FusionField.allChannelMap != null && 
                FusionField.allChannelMap.containsKey(channelId)) {
            si = FusionField.allChannelMap.get(channelId);
            if (si != null) {
                return  si.Text;
            }
        }
        return null;
    }
	
	/**
	 * Each screen calls this when it starts so that exitMobileTV can later finish it. The screen
	 * also becomes currentActivity, which exitListener uses, and the handler given here receives
	 * the callbacks.
	 */
	public static void setActivityData (Activity activity,Handler mHandler) {
		FusionField.activityList.add(activity);
		FusionField.currentActivity = activity;
		SignalUtil.updateNotifyIntent(activity);
		FirstUINotifyCallBack.setIUINotifyCallBack(mHandler);
	}

	/**
	 * Removes the screen from the list only; currentActivity keeps pointing at the last registered
	 * screen.
	 */
	public static void clearActivityData (Activity activity) {
		FusionField.activityList.remove(activity);
	}
	/**
	 * Persists the in-memory count, and the old stored value is read only for the log. commit
	 * writes synchronously, so the value is stored before exitMobileTV calls System.exit.
	 */
	public static void setExceptionCount(Context context){
		Log.e("lky" ,"setExceptionCount begin FusionField.iExceptionCount : " + FusionField.iExceptionCount);
		SharedPreferences cmmbShared = context.getSharedPreferences(FusionCode.SHARED_PREFERENCES_CMMB, Context.MODE_PRIVATE);
		int i = cmmbShared.getInt(FusionCode.SHARED_EXCEPTION_COUNT,-1);
		cmmbShared.edit().putInt(FusionCode.SHARED_EXCEPTION_COUNT, FusionField.iExceptionCount).commit();
		Log.e("lky" ,"setExceptionCount end i " + i);
	}
    /**
     * Cancels the pending restart timers, releases the MMS network feature and stores a count of 0
     * so the next start begins from zero. It then finishes each tracked screen and ends the
     * process with System.exit(0).
     */
    public static void exitMobileTV(Activity activity) {
    	Log.e("lky","exitMobileTV 1111111  " + activity.toString());
		if (FusionField.resumeMBBMS != null) {
			FusionField.resumeMBBMS.cancel();
		}
		if (FusionField.restartMBBMS != null) {
			FusionField.restartMBBMS.cancel();
		}
		stopUsingNetFeature(activity);
		
		FusionField.iExceptionCount = 0;
		setExceptionCount(activity);
		int count = FusionField.activityList.size();
		Log.e("lky","exitMobileTV FusionField.activityList.size : " + count);
		if(count >= 1){
			Activity ac ;
			for (int i = 0; i < count; i++) {
				try{
					Log.e("lky","exitMobileTV i : " + i + " FusionField.activityList.size " + FusionField.activityList.size());
					ac = FusionField.activityList.get(i);
					ac.finish();
					// The continue skips the break, so the loop stops early only after an
					// IndexOutOfBoundsException; any other throwable ends the process at once.
					continue;
				}catch(IndexOutOfBoundsException e){
					e.printStackTrace();
				}catch(Throwable e){
					System.exit(0);
					throw e;
		        }
				break;
			}
		}
		System.exit(0);
    }
    
    /**
     * Runs only when isUseMmsApn is set, and releases the enableMMS feature on the mobile network.
     * Both the exit path and the failure path call it.
     */
    private static void stopUsingNetFeature(Context context){
    	Log.e("lky","MobileTVLogic stopUsingNetFeature " + FusionField.isUseMmsApn);
    	if(FusionField.isUseMmsApn){
	    	ConnectivityManager mConnMgr =
	                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(mConnMgr != null){
				Log.e("lky","exitMobileTV stopUsingNetworkFeature");
				mConnMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
						"enableMMS");
			}
    	}
    }
    /**
     * Exits through FusionField.currentActivity, the last screen passed to setActivityData, rather
     * than through the context the dialog was built with.
     */
    private static DialogInterface.OnClickListener exitListener = 
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            exitMobileTV(FusionField.currentActivity);
        }
    };
    
    /**
     * Runs once per run: isException stays set until StartActivity begins the next run. The count
     * is loaded, incremented and survives restarts. The first failure stores 1, destroys the tuner
     * manager and relaunches StartActivity, which creates a new one. The second reaches 2 and
     * shows the exit dialog, and exiting resets the stored count to 0.
     */
    public static void exceptionLogic(Context context) {
    	if(FusionField.isException == false){
    		Log.e("lky" ,"MobileTVLogic exceptionLogic begin FusionField.iExceptionCount : " + FusionField.iExceptionCount);
    		SharedPreferences cmmbShared = context.getSharedPreferences(FusionCode.SHARED_PREFERENCES_CMMB, Context.MODE_PRIVATE);
    		// Reads 0 when nothing is stored, so the first failure on a fresh install counts as 1.
    		FusionField.iExceptionCount = cmmbShared.getInt(FusionCode.SHARED_EXCEPTION_COUNT, 0);
    		Log.e("lky" ,"MobileTVLogicexceptionLogic cmmbShared iExceptionCount : " + FusionField.iExceptionCount);
    		FusionField.iExceptionCount++;
    		
    		// Setting the flag here makes any later call in this process return at once.
    		FusionField.isException = true;
    		SignalUtil.removeSignalIcon(context);
    		Intent i = new Intent();
    		i.setClass(context, MobileTVService.class);
            // The signal icon is removed and the background service stopped in both branches,
            // before the choice between restart and exit.
            context.stopService(i);
            Log.e("lky" ,"MobileTVLogic exceptionLogic stopUsingNetFeature");
            stopUsingNetFeature(context);
            Log.e("lky" ,"MobileTVLogic exceptionLogic change FusionField.iExceptionCount : " + FusionField.iExceptionCount);
            // In this branch the incremented count is not saved; exiting through exitListener
            // stores 0 instead.
            if(FusionField.iExceptionCount >= 2){//两次及以上则退出cmmb
	    		Log.e("lky" ,"MobileTVLogic exceptionLogic exit cmmb");
	            AlertDialog exceptionDialog = new AlertDialog.Builder( context ).create();
	            DialogUtil.showAlertDialogOneButton( exceptionDialog, DialogUtil.EXCEPTION_APP, exitListener );
            }else{//重新启动cmmb
            	Log.e("lky" ,"MobileTVLogic exceptionLogic restart cmmb");
            	// Saving before the relaunch lets the next run see this failure: a stored 1 means
            	// the next failure reaches 2.
            	setExceptionCount(context);
            	if (UIModelManage.getUIModelManage() != null) {
            		UIModelManage.getUIModelManage().destroyUIModel();
            	}
            	Intent intent = new Intent(context, StartActivity.class);
        		// NEW_TASK is needed because context may not be an Activity, and CLEAR_TOP drops
        		// any screens above an existing StartActivity in the task.
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		context.startActivity(intent);
            }
    	}
    }

    /**
     * Toggles the favourite, sets FusionField.isClick, and shows a toast and icon for the new
     * state. It returns true when the channel is now a favourite. A null favoritesImage skips only
     * the icon update.
     */
    public static boolean favoritesLogic(Context context,ImageView favoritesImage,String channelId,String channelName){
    	boolean isFavorites = false;
    	FusionField.isClick = true;
				isFavorites = favoritesChannelLogic(channelId, channelName);
				if(isFavorites){
					Toast.makeText(context,  context.getString(R.string.toast_ravorites, channelName), Toast.LENGTH_SHORT).show();
					if(favoritesImage != null){
						favoritesImage.setImageResource(R.drawable.favorites_yes);
					}
				}else{
					Toast.makeText(context,  context.getString(R.string.toast_no_ravorites, channelName), Toast.LENGTH_SHORT).show();
					if(favoritesImage != null){
						favoritesImage.setImageResource(R.drawable.favorites_no);
					}
				}
				return isFavorites;
    }
    
    /**
     * Returns the state after the toggle. A channel that is already a favourite is removed and
     * gives false; otherwise a node of type 0 with the id and name is added and gives true.
     */
    private static boolean favoritesChannelLogic(String channelId, String channelName){
        LogUtil.i("MobileTVLogic", "favoritesChannelLogic begin");
        boolean isFavorite = false;
        LogUtil.i("MobileTVLogic", "channelId=" + channelId);
        isFavorite = UIModelManage.getUIModelManage().isFavorite( channelId );
        Log.i("TVPlayLogic", "----------- isFavoritest : " + isFavorite );
        if ( isFavorite ){
            UIModelManage.getUIModelManage().removeFromFavorite( channelId );
        } else {
            FavoriteInfoNode favoriteItem = new FavoriteInfoNode();
            favoriteItem.serviceID = channelId;
            favoriteItem.serviceName = channelName;
            favoriteItem.favoriteType = 0;
            LogUtil.i("MobileTVLogic", "favoritesChannelLogic--serviceID=" + favoriteItem.serviceID );
            LogUtil.i("MobileTVLogic", "favoritesChannelLogic--serviceName=" + favoriteItem.serviceName );
    		UIModelManage.getUIModelManage().addToFavorite( favoriteItem );
    	}
    	return !isFavorite;
    }
   
    /**
     * With isUseMmsApn set, this reads the MMS proxy columns from the carrier rows the selection
     * matches; otherwise it reads the plain proxy columns of the preferred APN. Only the first row
     * counts, and with no row the result is just ":" because both parts stay empty. For example,
     * proxy host h and port 80 give "h:80".
     */
    public static void obtainProxyServer(Context context){
    	String apn_prefer = "apn='cmwap' AND type='mms'";
		Cursor c ;
		if(FusionField.isUseMmsApn){
			c = context.getContentResolver().query(APN_PREFER_MMS, null,
                    apn_prefer, null, null);
		}else{
			c = context.getContentResolver().query(APN_PREFER, null,
	                null, null, null);
		}
		int proxy = c.getColumnIndex("proxy");
		int port = c.getColumnIndex("port");
		int mmsproxy = c.getColumnIndex("mmsproxy");
		int mmsport = c.getColumnIndex("mmsport");
    	String proxyServer = "";
    	String proxyPort = "";
    	Log.e("lky","obtainProxyServer getCount " + c.getCount());
    	if (c.moveToFirst()) {
    		if(FusionField.isUseMmsApn){
	    		proxyServer = c.getString(mmsproxy);
		        proxyPort = c.getString(mmsport);
    		}else{
    			proxyServer = c.getString(proxy);
		        proxyPort = c.getString(port);
    		}
		}
    	c.close();
    	FusionField.proxyServerAddr = proxyServer + ":" + proxyPort;
        LogUtil.w(TAG, "FusionField.proxyServerAddr : " + FusionField.proxyServerAddr);
    }
    /**
     * Returns the preferred APN's name in lower case, or an empty string when there is no
     * preferred row.
     */
    public static String getCurrentAPN(Context context){
        String apnStr = "";
        String apn = "apn";
        Cursor c = context.getContentResolver().query(APN_PREFER, null,
                null, null, null);
        int count = c.getCount();
        if(count > 0){
            if (c.moveToFirst()) {
                apnStr = c.getString( c.getColumnIndex(apn) );
            }
        }
        c.close();
        return apnStr.toLowerCase();
    }
    
    /**
     * The model's error description wins when it is not empty; otherwise the string resource str1
     * is shown.
     */
    public static void showToast(Context context,int str1){
    	String str2 = UIModelManage.getUIModelManage().getErrorDescription();
    	if(str2 != null && !str2.equals("")){
    		Toast.makeText(context,  str2, Toast.LENGTH_LONG).show();
    	}else{
    		Toast.makeText(context,  str1, Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * The text of str1 always comes first. It is followed by the model's error description when
     * that is not empty, or else by the text of str2.
     */
    public static void showToast(Context context,int str1,int str2){
        String errStr = UIModelManage.getUIModelManage().getErrorDescription();
        if(errStr != null && !errStr.equals("")){
            String noBroadcast = context.getString(str1);
            Toast.makeText(context,  noBroadcast + errStr, Toast.LENGTH_LONG).show();
        }else{
            String noBroadcast = context.getString(str1);
            String orderOrNot= context.getString(str2);
            Toast.makeText(context,  noBroadcast + orderOrNot, Toast.LENGTH_LONG).show();
        }
    }
    
    public static void logNoDispose(Context context,int msgType ,int status){
    	String str = context.getString(R.string.toast_no_dispose) + 
					" msgType : " + msgType + 
					" status : " + status;
    }
    
    /**
     * Reports the AudioManager wired-headset state at the time of the call; nothing is cached in
     * FusionField.
     */
    public static boolean isWiredHeadsetOn(Context mContext){
        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE); 
        boolean isOn = mAudioManager.isWiredHeadsetOn();
        Log.e("lky" ,"isWiredHeadsetOn: " + isOn);
        return isOn;
    }
}
