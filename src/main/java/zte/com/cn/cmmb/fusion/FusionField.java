/*
 * Keeps process-wide mutable state as static fields: the list of open screens, network and proxy
 * settings, timers, play and UI flags, and the channel, purchase and message maps. MobileTVLogic
 * and ChannelLogic read and write these fields directly, so a value set from one screen is seen by
 * every other. The values last only as long as the process, which exitMobileTV ends with
 * System.exit.
 */
package zte.com.cn.cmmb.fusion;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Timer;

import zte.com.cn.cmmb.uimodel.datastructure.EBMsg;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceBundleInfo;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceInfo;

public class FusionField {
	/**
	 * setActivityData appends to this list and clearActivityData removes from it; exitMobileTV
	 * finishes the screens still listed before exiting.
	 */
	public static LinkedList<Activity> activityList = new LinkedList<Activity>();
	public static Activity currentActivity ;
	public static int playMode = 0;
	public static String apn = "CMWAP";
	public static String sgServerStr = "sg.mbbms.chinamobile.com";
    public static String sgPortStr = "80";
    /**
     * Default host:port. obtainProxyServer replaces it with the proxy and port read from the APN
     * table, joined with a colon.
     */
    public static String proxyServerAddr = "10.0.0.172:80";
    public static Timer signalTimer = null;
    public static int defaultVolume = 0;
    public static boolean hasNetwork = true;
    public static boolean isClickMute = false;
    public static boolean isCanPlay = false;
    public static boolean isPlay = false;
    public static boolean isCanCrop = false;
    public static boolean isClickPlay = false;
    public static boolean isUpdate = false;
    public static boolean isExistESG = false;
    public static Timer restartMBBMS = null;
    public static Timer resumeMBBMS = null;
    public static boolean isClick = false;
    public static boolean isIntentStart = false;
    public static boolean isExit = false;
    public static boolean isRefreshDialog = false;
    
    /**
     * Keyed by channel id. The linked map keeps insertion order, which updateAllList and
     * getAllChannelID pass on to their lists.
     */
    public static LinkedHashMap<String, ServiceInfo> allChannelMap = new LinkedHashMap<String, ServiceInfo>();
    public static LinkedHashMap<String, ServiceBundleInfo> unPurchaseInfoMap = new LinkedHashMap<String, ServiceBundleInfo>();
    public static LinkedHashMap<String, ServiceBundleInfo> subscriptionMap = new LinkedHashMap<String, ServiceBundleInfo>();
    public static LinkedHashMap<String, EBMsg> allEBMsgMap = new LinkedHashMap<String, EBMsg>();
    public static boolean isTVonStop = false;
    public static boolean isLargescreen = false;
    public static boolean isServiceState = true;
    /**
     * isException limits MobileTVLogic.exceptionLogic to one run per process, and iExceptionCount
     * mirrors the count kept in preferences.
     */
    public static boolean isException = false;
    public static int iExceptionCount = 0;
    public static boolean isDefaultSpeaker = false;
    public static boolean isNeedEarPhone = false;
    public static boolean isPIPModel = false;
    public static int iPIPCount = 0;
    
    public static boolean isDeliveryOn = true;
    /**
     * Chooses which APN rows obtainProxyServer reads and whether stopUsingNetFeature releases the
     * MMS network feature.
     */
    public static boolean isUseMmsApn = true;
    public static boolean isMobileDataOn = true;
    
}
