/*
 * Loads the native CMMB libraries when constructed and declares the native methods they implement.
 * These cover scanning, playback on a Surface, volume, ESG and schedule queries, favorites,
 * subscriptions and emergency broadcast messages. Most calls return an int code or arrays of data
 * objects. An IUINotifyCallBack object is handed to the native side through init.
 */
package zte.com.cn.cmmb.uimodel;

import android.telephony.TelephonyManager;
import android.view.Surface;
import android.widget.Toast;

import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.uimodel.callback.IUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.datastructure.EBMsg;
import zte.com.cn.cmmb.uimodel.datastructure.EsgOneDaySchedule;
import zte.com.cn.cmmb.uimodel.datastructure.FavoriteInfoNode;
import zte.com.cn.cmmb.uimodel.datastructure.ScheduleInfo;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceBundleInfo;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceInfo;

/**
 * JNI bridge to the native CMMB libraries.
 */
public class UIModel {
    public UIModel() {
        // The libraries are loaded in this order. If one load fails, the remaining loads are
        // skipped and the error message is shown as a toast.
        try {
            System.loadLibrary("z");
            System.loadLibrary("xml2");
            System.loadLibrary("cmmb");
            
            System.loadLibrary("UIModelJNI");
            System.loadLibrary("UIModelJNI_Sim");
        } catch (Exception | UnsatisfiedLinkError ex) {
            // The object is still created after a load failure. Any later call to a native method
            // whose library did not load throws UnsatisfiedLinkError. The toast also needs
            // FusionField.currentActivity to be set.
            Toast.makeText(FusionField.currentActivity, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    public native int create();

    public native int startScan();

    public native int cancelScan();

    public native int destroy();

    public native int setVolume(int vol);

    public native int getVolume();

    public native int increaseVolume();

    public native int decreaseVolume();

    /**
     * Takes the callback object that the native side can use to notify the UI, along with a
     * protocol version number.
     */
    public native int init(IUINotifyCallBack callBack, int protoVersion);

    public native int deinit();

    public native int setNetInfo(String IMSI, String IMEI);

    public native int startGBA();

    /**
     * Binds a Surface to a service id. play then takes the same service id together with a window
     * number.
     */
    public native int setWindow(Surface surface, String serviceId);

    public native int setWorkDir(String path);

    public native void setTelephonyManager(TelephonyManager telephonyMgr);

    public native int setCMMBUserAgent(String UA);
       
    public native int play(String serviceId, int nWin);

    public native int stop(String serviceId);

    public native int switchMute(String serviceId, int mutex);
    
    public native int setCMMBSpeakerOn(boolean on,String serviceId);
    
    public native int snapShot(String savePicPath, String serviceId);

    /**
     * 返回电视节目信息
     */
    public native ServiceInfo[] getServiceInfoList();

    /**
     * 添加到我喜爱
     */
    public native int addToFavorite(FavoriteInfoNode nodeData);

    /**
     * 删除 Favor node
     */
    public native int removeFromFavorite(String assetID);

    /**
     * 返回我喜爱的服务列表
     */
    public native FavoriteInfoNode[] getFavoriteInfoList();

    public native int queryPurchaseStatus(int mediaType, String assetID);

    public native String getErrorDescription();

    public native int getESGRequest();

    public native int updateESGRequest();

    public native int isEsgExist();

    public native int resetESGInfo();

    /**
     * 返回节目单信息
     */
    public native ScheduleInfo[] getServiceScheduleInfo(String channelID);

    /**
     * 返回当前时间节目单信息
     */
    public native EsgOneDaySchedule getCurrentServiceScheduleInfo(String channelID);

    /**
     * 返回订购包列表
     */
    public native ServiceBundleInfo[] getPurchaseInfoList();

    /**
     * 按city更新SG
     */
    public native int updateSGByCity(String city);

    /**
     * 返回所有PurchaseItem List
     */
    public native ServiceBundleInfo[] getAllSubscriptionList();

    /**
     * 订购接口
     */
    public native int subscribePurchaseItems(String[] purchaseIdList, int puCode);

    /**
     * 退订接口
     */
    public native int unsubscribePurchaseItems(String[] purchaseIdList, int puCode);

    /**
     * 退订所有接口
     */
    public native int unsubscribleAllItems();

    /**
     * 本地服务更新
     */
    public native int updateSubscription();

    /**
     * 本地服务查询
     */
    public native int querySubscription();

    public native int getSignalStrength();

    public native String getWelcomeInfo();

    /**
     * Marking a message as read takes a whole EBMsg, while deleting and querying take an int type.
     */
    public native int markEBMsgRead(EBMsg type);

    public native int deleteOneEBMsg(int type);

    public native int deleteAllEBMsg();

    public native EBMsg[] queryEBMsg(int type);
}
