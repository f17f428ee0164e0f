/*
 * Wraps a single UIModel behind a process-wide singleton that callers build with
 * createUIModelManage and later fetch with getUIModelManage. Building it records the current
 * music-stream volume and then runs initUIModel, which creates the model, makes the working
 * directories, passes in telephony and server settings, and initializes the model with a callback
 * and FusionField.playMode; if any step fails, the singleton stays null. Most methods forward to
 * UIModel and turn its integer result into a boolean, with 0 as success. Several copy returned
 * arrays into shared FusionField maps keyed by ID. Teardown runs unInitUIModel and then
 * destroyUIModel, which nulls both the model and the singleton.
 */
package zte.com.cn.cmmb.logic;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.util.ArrayList;

import zte.com.cn.cmmb.fusion.FusionCode;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.uimodel.UIModel;
import zte.com.cn.cmmb.uimodel.callback.FirstUINotifyCallBack;
import zte.com.cn.cmmb.uimodel.datastructure.EBCondition;
import zte.com.cn.cmmb.uimodel.datastructure.EBMsg;
import zte.com.cn.cmmb.uimodel.datastructure.EsgOneDaySchedule;
import zte.com.cn.cmmb.uimodel.datastructure.FavoriteInfoNode;
import zte.com.cn.cmmb.uimodel.datastructure.ScheduleInfo;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceBundleInfo;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceInfo;
import zte.com.cn.cmmb.util.LogUtil;
import zte.com.cn.cmmb.util.SignalUtil;

public class UIModelManage {
	private static String TAG = "UIModelManage";
	/**
	 * Created along with the instance and set to null by destroyUIModel. It is also the lock for
	 * init, deinit and destroy. Only addToFavorite, removeFromFavorite and queryPurchaseStatus
	 * check it for null before use.
	 */
	private UIModel mUIModel = new UIModel();
	/**
	 * Fetched once in the constructor and used by getCurrntVox and setCurrentVox; controlVox gets
	 * its own AudioManager from the context it is given.
	 */
	private AudioManager am;
	// 封装对UIModel的调用。单例模式。

	private static UIModelManage uiManage = null;

	// 功能描述：返回已创建的类对象实例。
	public static UIModelManage getUIModelManage() {
		// Returns null until createUIModelManage succeeds, and again after destroyUIModel.
		LogUtil.d(TAG, " UIModelManage is " + uiManage);
		return uiManage;
	}

	private UIModelManage(Context context) {
		am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		LogUtil.e(TAG, "FusionField.defaultVolume : "
				+ FusionField.defaultVolume);
		// Replaces FusionField.defaultVolume with the live music-stream volume; the log line above
		// shows the value it had before.
		FusionField.defaultVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		LogUtil.e(TAG, "am.getStreamVolume() : " + FusionField.defaultVolume);
	}

	// 功能描述：提供方法创建类的唯一实例。
	// 返回值：类对象，初始化失败时为null。
	public static UIModelManage createUIModelManage(Context context) {
		// Construction and initUIModel both run inside the class lock, so concurrent callers
		// cannot build two instances or see one that is only half initialized.
		synchronized (UIModelManage.class) {
			if (uiManage == null) {
				LogUtil.d(TAG, " UIModelManage is null ! new UIModelManage()");
				uiManage = new UIModelManage(context);
				boolean isSuccee = uiManage.initUIModel();
				if (!isSuccee) {
					LogUtil.e(TAG, " initUIModel() is error !!!");
					// Clearing the field on failure means the next createUIModelManage call tries
					// the whole setup again.
					uiManage = null;
					return null;
				}
			}
		}
		// When an instance already exists, it is returned as is and the context argument is
		// ignored.
		return uiManage;
	}

	// 功能描述：创建必要的文件目录。
	// 参数：无
	private void createResDir() {
		// 完成cmmb资源目录的创建
		File file = new File(FusionCode.ESG_DIR_PATH);
		if (!file.exists()) {
			LogUtil.i(TAG, "createResDir() : /data/data/zte.com.cn.cmmb/cmmb/");
			file.mkdirs();
		}
		// The work directory is handed to the model whether or not the directory existed before
		// this call.
		mUIModel.setWorkDir(FusionCode.ESG_DIR_PATH);

		// 完成ESG目录的创建
		// 创建目录：/cmmb/esg/sg
		File sgFile = new File(FusionCode.SgSpath);
		if (!sgFile.exists()) {
			LogUtil.i(TAG, "createResDir()");
			sgFile.mkdirs();
		}
		// 创建目录：/cmmb/esg/auth
		File authFile = new File(FusionCode.AuthSpath);
		if (!authFile.exists()) {
			LogUtil.i(TAG, "createResDir()");
			authFile.mkdirs();
		}

		// 完成EB Msg 目录的创建
		File ebFile = new File(FusionCode.EBpath);
		if (!ebFile.exists()) {
			LogUtil.i(TAG, "createResDir()");
			ebFile.mkdirs();
		}

	}

	// 功能描述：初始化UIModel。
	// 参数：无。
	// 返回值：成功：返回true，失败：false。
	public boolean initUIModel() {
		synchronized (mUIModel) {
			// Each model call must return 0 for the next step to run, so the directories,
			// telephony manager and network info are only set up after create succeeds.
			if (mUIModel.create() == 0) {
				createResDir();
				// FusionField.currentActivity must be non-null here, because setTelephonyManager
				// calls getSystemService on it.
				setTelephonyManager(FusionField.currentActivity);
				// Server and port are joined with a colon; for example, sgServerStr "host" and
				// sgPortStr "8080" give "host:8080".
				String sgServerAddr = FusionField.sgServerStr + ":"
						+ FusionField.sgPortStr;

				if (mUIModel.setNetInfo(sgServerAddr,
						FusionField.proxyServerAddr) == 0) {
					LogUtil.i(TAG, "mUIModel.setNetInfo() success");
					FirstUINotifyCallBack fCallBack = new FirstUINotifyCallBack();

					if (fCallBack != null
							&& mUIModel.init(fCallBack, FusionField.playMode) == 0) {
						LogUtil.i(TAG, "mUIModel.init model "
								+ FusionField.playMode + " success");
						return true;
					}
				}
			}
			// Reached when create, setNetInfo or init returns anything other than 0.
			return false;
		}
	}

	// 功能描述：unInit UIModel 相关参数
	// 参数：无。
	public void unInitUIModel() {
		synchronized (mUIModel) {
			LogUtil.i(TAG, " >>>> start deinitUIModel() ");
			// The signal timer is closed and the signal icon removed before the model is
			// deinitialized.
			TVPlayLogic.closeTimer(FusionField.signalTimer);
			SignalUtil.removeSignalIcon(FusionField.currentActivity);
			
			mUIModel.deinit();
		}
	}

	// 功能描述：destory UIModel 相关参数
	// 参数：无。
	public void destroyUIModel() {
		synchronized (mUIModel) {
			LogUtil.i(TAG, " >>>> start destroyUIModel() ");
			// After this, every method that uses mUIModel without a null check will fail until
			// createUIModelManage builds a new instance.
			mUIModel.destroy();
			mUIModel = null;
			uiManage = null;
		}
	}

	// 功能描述：根据城市信息更新SG
	// 参数：city：城市信息
	public boolean updateSGByCity(String city) {
		int result = mUIModel.updateSGByCity(city);
		LogUtil.i(TAG, "updateSGByCity() : " + result);
		// Only -1 counts as failure here, so any other nonzero result still returns true, unlike
		// updateESGRequest, which requires exactly 0.
		if (result == -1) {
			return false;
		}
		return true;
	}

	// /请求更新整个ESG
	public boolean updateESGRequest() {
		// While the app is exiting, no update is requested and false is returned.
		if (FusionField.isExit)
			return false;
		if (mUIModel.updateESGRequest() == 0) {
			return true;
		} else {
			return false;
		}
	}

	// 请求更新ESG的数据
	public boolean getESGRequest() {
		if (!FusionField.isExit && mUIModel.getESGRequest() == 0) {
			return true;
		} else {
			return false;
		}
	}

	// 功能描述：从ESG中获取服务信息，将返回信息保存在allChannelMap中。
	// 参数：无。
	public void initAllChannelData() {

		ServiceInfo[] ServiceInfoList = null;

		LogUtil.i(TAG, " >>>> uimodel getServiceInfoList() ");

		// During exit the list stays null, so the map below is only cleared.
		if (!FusionField.isExit)
			ServiceInfoList = mUIModel.getServiceInfoList();

		LogUtil.i(TAG, " >>>> uimodel getServiceInfoList() over ");
		LogUtil.i(TAG, " UIModel getServiceInfoList() : " + ServiceInfoList);
		// The map is cleared before it is refilled, so after this call it holds only the latest
		// list, keyed by serviceID, or nothing at all.
		FusionField.allChannelMap.clear();
		if (ServiceInfoList != null) {
			for (int i = 0; i < ServiceInfoList.length; i++) {
				ServiceInfo serviecInfo = ServiceInfoList[i];
				FusionField.allChannelMap.put(serviecInfo.serviceID,
						serviecInfo);
			}
		}

	}

	// 功能描述：获取未订购的数据，保存在unPurchaseInfoMap中
	// 参数：无
	// 返回值：无
	public void initUnPurchaseData() {
		ServiceBundleInfo[] allscriptionList = null;

		LogUtil.i(TAG, " >>>> uimodel getPurchaseInfoList() ");
		allscriptionList = mUIModel.getPurchaseInfoList();
		LogUtil.i(TAG, " >>>> uimodel getPurchaseInfoList() over ");

		LogUtil.i(TAG, " UIModel getPurchaseInfoList() : " + allscriptionList);
		// The map is cleared first, so a null result leaves it empty rather than stale.
		FusionField.unPurchaseInfoMap.clear();
		if (allscriptionList != null) {
			LogUtil.i(TAG, " allscriptionList length : "
					+ allscriptionList.length);
			for (int i = 0; i < allscriptionList.length; i++) {
				ServiceBundleInfo allscription = allscriptionList[i];
				FusionField.unPurchaseInfoMap.put(allscription.serviceBundleID,
						allscription);
			}
		}
	}

	// 功能描述：获取已订购的套餐信息，将返回信息保存在subscriptionMap中。
	// 参数：无。
	public void initMyPurchaseData() {

		ServiceBundleInfo[] scriptionList = null;

		LogUtil.i(TAG, " >>>> uimodel getAllSubscriptionList() ");
		scriptionList = mUIModel.getAllSubscriptionList();
		LogUtil.i(TAG, " >>>> uimodel getAllSubscriptionList() over");
		LogUtil.i(TAG, " UIModel getAllSubscriptionList() : " + scriptionList);
		// Same clear-then-fill rule as initUnPurchaseData, keyed by serviceBundleID.
		FusionField.subscriptionMap.clear();
		if (scriptionList != null) {
			LogUtil.i(TAG, " SubscriptionList length : " + scriptionList.length)
					;
			for (int i = 0; i < scriptionList.length; i++) {
				ServiceBundleInfo subscription = scriptionList[i];
				FusionField.subscriptionMap.put(subscription.serviceBundleID,
						subscription);

			}
		}
	}
	
	//更新订购
	public void updateSubscription(){
		mUIModel.updateSubscription();
	}

	// 功能描述：获取信号强度
	// 参数：无。
	public void getUIModelSignalStrength() {
		// Locks on TAG, the same monitor used by startPlayTV and stopPlayTV, so a signal read
		// never overlaps with a start or stop.
		synchronized (TAG) {
			mUIModel.getSignalStrength();
		}
	}

	// 功能描述：根据服务ID获取该服务ID所对应服务的节目单信息并返回。
	// 参数：channelId：服务ID。
	public ScheduleInfo[] getServiceScheduleInfo(String channelId) {

		LogUtil.i(TAG, " >>>> uimodel getServiceScheduleInfo() ");
		ScheduleInfo[] scheduleInfoArray = mUIModel
				.getServiceScheduleInfo(channelId);
		LogUtil.i(TAG, " >>>> uimodel getServiceScheduleInfo() over "
				+ scheduleInfoArray);

		// The loop below only logs days and entries; the array is returned unchanged and may be
		// null.
		if (scheduleInfoArray != null) {
			LogUtil.i(TAG, " >>>> uimodel getServiceScheduleInfo() over "
					+ scheduleInfoArray.length);

			LogUtil.i(TAG, " >>>> scheduleInfoArray ==================");
			for (int i = 0; i < scheduleInfoArray.length; i++) {
				LogUtil.i(TAG, " day : " + i);
				LogUtil.i(TAG, " oneDayScheduleList : "
						+ scheduleInfoArray[i].oneDayScheduleList);
				if (scheduleInfoArray[i].oneDayScheduleList != null) {
					for (int j = 0; j < scheduleInfoArray[i].oneDayScheduleList.length; j++) {
						LogUtil.i(
								TAG,
								" oneDayScheduleList - scheduleID : "
										+ scheduleInfoArray[i].oneDayScheduleList[j].scheduleID);

						LogUtil.i(
								TAG,
								" oneDayScheduleList - title : "
										+ scheduleInfoArray[i].oneDayScheduleList[j].title);
					}
				}

			}
		}
		LogUtil.i(TAG, " >>>> ==================");
		return 	scheduleInfoArray;
	}
	
	//获取当前频道的节目单
	public EsgOneDaySchedule getCurrentServiceScheduleInfo(String serviceID){
		return mUIModel.getCurrentServiceScheduleInfo(serviceID);
	}

	// 功能描述：获取收藏夹列表信息，退出中时返回null。
	// 参数：无。
	public FavoriteInfoNode[] getFavoriteInfoArray() {
		FavoriteInfoNode[] favorateChannelArray = null;
		// Returns null while exiting, without querying the model.
		if (!FusionField.isExit)
			favorateChannelArray = mUIModel.getFavoriteInfoList();
		return favorateChannelArray;
	}

	// 功能描述：是否收藏
	// 参数：频道id
	// 返回值：是否收藏
	public boolean isFavorite(String channel) {
		// Unlike getFavoriteInfoArray, this ignores isExit. It scans the list linearly, and
		// channel must be non-null whenever the list has entries, because equals is called on it.
		FavoriteInfoNode[] favorateChannelArray = mUIModel
				.getFavoriteInfoList();
		if (favorateChannelArray != null) {
			for (int i = 0; i < favorateChannelArray.length; i++) {
				if (channel.equals(favorateChannelArray[i].serviceID)) {
					return true;
				}
			}
		}
		return false;
	}

	// 功能描述：用户可以通过此接口，将某个频道添加到自己的收藏夹中。
	// 参数：favoriteItem：需要添加到收藏夹的频道信息。
	public boolean addToFavorite(FavoriteInfoNode favoriteItem) {
		boolean isSuccee = false;
		if (mUIModel != null && mUIModel.addToFavorite(favoriteItem) == 0)
			isSuccee = true;
		return isSuccee;
	}

	// 功能描述：用户可以通过此接口，将某个频道从自己的收藏夹中删除。
	// 参数：channelId：要删除的服务ID。
	public boolean removeFromFavorite(String channelId) {
		LogUtil.i(TAG, "---- removeFromFavorite : " + channelId);
		boolean isSuccee = false;
		if (mUIModel != null && mUIModel.removeFromFavorite(channelId) == 0)
			isSuccee = true;
		LogUtil.i(TAG, "---- removeFromFavorite : " + isSuccee);
		return isSuccee;
	}

	// 功能描述：对serviceID和serviceBundleID进行鉴权，验证用户能否收看该频道。
	// 参数：type:查询类型。id：服务标识ID或者serviceBundleID，为本次鉴权的对象。
	// 返回值：鉴权状态，UIModel不可用时为-2。
	public int queryPurchaseStatus(int type, String id) {
		// -2 is returned when the model has been destroyed; any other value comes straight from
		// the model.
		int status = -2;
		if (mUIModel != null)
			status = mUIModel.queryPurchaseStatus(type, id);
		return status;
	}

	// 功能描述：设置播放窗口并开始播放频道
	// 参数：channelID:待播放的服务ID。
	//		isPIP:为1时播放前先静音
	public boolean startPlayTV(Context context, Surface mSurface,
			String channelID, boolean isLandscape,int isPIP) {
		// Order matters: first the window, then the mute for PIP, then play. FusionField.isPlay is
		// set true only when play returns 0 and is never set back here.
		synchronized (TAG) {
			boolean success = false;
			LogUtil.i(TAG, " start play tv ");
			if (mUIModel.setWindow(mSurface, channelID) == 0) {
				LogUtil.i(TAG, "setPlayWindow success");
				LogUtil.d(TAG, "mUIModel.play(" + channelID + ")");
				if(isPIP == 1){
					Log.e("cmmbdbg",TAG+" startPlayTV isPIP before play setMute");
					// Muting before play makes a picture-in-picture stream start silent.
					setSwitchMute(channelID, 1);
				}
				if (mUIModel.play(channelID,isPIP) == 0) {
					FusionField.isPlay = true;
					success = true;
				}
			}
			return success;
		}
	}

	// 功能描述：停止频道播放
	// 参数：channelID：服务ID
	public void stopPlayTV(String channelID) {
		synchronized (TAG) {
			LogUtil.i(TAG, "stopPlayTV()");

			mUIModel.stop(channelID);

		}
	}

	// 功能描述：获取当前媒体音量。
	// 参数：无。
	public int getCurrntVox() {
		// The logged volume is read separately from the returned one, so in principle the two can
		// differ.
		Log.e("cmmbdbg",TAG+" getCurrntVox volume = "+am.getStreamVolume(AudioManager.STREAM_MUSIC));
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	// 功能描述：设置当前媒体音量。
	// 参数：volume：音量。
	public void setCurrentVox(int volume) {
		Log.e("cmmbdbg",TAG+" setCurrentVox volume = "+volume);
		// No volume UI is shown, since FLAG_SHOW_UI is not among the flags passed.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
	/**
	 * Returns 1 for a free channel and -2 for an unknown channel or a paid one when playMode is
	 * not 6. In play mode 6, a paid channel gets queryPurchaseStatus(1, channelID); for example, a
	 * non-free channel in mode 3 gives -2.
	 */
	public int opinionCanPlay(String channelID){

		int status = 1;
		ServiceInfo si = FusionField.allChannelMap.get(channelID);
		LogUtil.d(TAG, "-------- is can play --------" + si);
		if (si == null) {
			status = -2;
		} else {
			LogUtil.d(TAG, " password  : " + si.clearToAir);
			LogUtil.d(TAG, " play mode : " + FusionField.playMode);
			LogUtil.d(TAG, " mian fei  : " + si.freeToAir);
			if (!si.freeToAir) {
				if (FusionField.playMode == 6) {
					status = queryPurchaseStatus(1, channelID);
				}  else {
					status = -2;
				}
			}
		}

		LogUtil.d(TAG, " status  : " + status);
		LogUtil.d(TAG, "-----------------------------");
		return status;
	}
	// 功能描述：切换媒体音量的静音状态。
	// 参数：isMute，当前是否静音
	//返回值：切换后的静音状态
	public boolean controlVox(Context context, boolean isMute) {
		// Toggles by setting mute to the opposite of isMute and returning that new state; for
		// example, isMute false mutes the music stream and returns true.
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamMute(AudioManager.STREAM_MUSIC, !isMute);
		return !isMute;
	}

	public void setSgServerInfo(String addr, String port) {
		String sgServerAddr = addr + ":" + port;
		// The setNetInfo result is dropped, so callers cannot tell whether the new address was
		// accepted.
		mUIModel.setNetInfo(sgServerAddr, FusionField.proxyServerAddr);

	}

	public void setTelephonyManager(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		mUIModel.setTelephonyManager(tm);
	}

	public int subscribePurchaseItems(String purchaseItemID) {

		// Wraps the single ID in a one-element array, so the count passed is always 1.
		String[] purchaseItemIDs = { purchaseItemID };
		return mUIModel.subscribePurchaseItems(purchaseItemIDs,
				purchaseItemIDs.length);

	}

	public int unsubscribePurchaseItems(String purchaseItemID) {
		String[] purchaseItemIDs = { purchaseItemID };
		return mUIModel.unsubscribePurchaseItems(purchaseItemIDs,
				purchaseItemIDs.length);
	}

	public int unsubscribleAllItems() {
		return mUIModel.unsubscribleAllItems();
	}

	public int isEsgExist() {
		return mUIModel.isEsgExist();
	}
	public boolean crop(String fileName,String channelID) {
		boolean isSave = false;
		// Returns false without a snapshot if the directory is missing and cannot be created.
		// fileName is appended directly to PIC_PATH, with no separator added.
		File fileDir = new File(FusionCode.PIC_PATH);
		if (!fileDir.exists()) {
			LogUtil.i(TAG, "createResDir() : /sdcard/cmmb/");
			boolean mkSucceed = fileDir.mkdirs();
			if(!mkSucceed){
				return isSave;
			}
		}
		LogUtil.i(TAG, " >>>>>>>> start snapShot() path : /sdcard/cmmb/"
				+ fileName);
		if (mUIModel.snapShot(FusionCode.PIC_PATH
				+ fileName,channelID) == 0)
			isSave = true;
		return isSave;
	}

	public void obtainAllEBMsg(ArrayList<EBMsg> egMsgList) {
		EBMsg[] ebMsgArr = null;
		// The shared map and the caller's list are both cleared first, so a null result leaves
		// both empty. Keys are the uuid as text; uuid 7 becomes "7".
		FusionField.allEBMsgMap.clear();
		egMsgList.clear();
		ebMsgArr = mUIModel.queryEBMsg(EBCondition.CMMBEB_ALL);
		if (ebMsgArr != null) {
			int count = ebMsgArr.length;
			for (int i = 0; i < count; i++) {
				EBMsg ebMsg = ebMsgArr[i];
				egMsgList.add(ebMsg);
				FusionField.allEBMsgMap.put(
						"" +ebMsg.msgHeader.uuid, ebMsg);
			}
		}
	}

	// 功能描述：N条EB Msg的查询
	// 参数：要查询的条件
	// 返回值：N条消息
	public ArrayList<EBMsg> queryEBMsg(int condition) {
		// Never returns null; with no matches, the list is empty.
		ArrayList<EBMsg> ebMsgList = new ArrayList<EBMsg>();
		LogUtil.i(TAG, " >>>>>>>> queryEBMsg condition : " + condition);

		EBMsg[] ebMsg = mUIModel.queryEBMsg(condition);
		if (ebMsg != null) {
			int count = ebMsg.length;
			for (int i = 0; i < count; i++) {
				ebMsgList.add(ebMsg[i]);
			}
		}

		return ebMsgList;

	}

	// 功能描述：一条EB Msg的查询
	// 参数：无
	// 返回值：第一条消息，没有时为null
	public EBMsg queryEBMsg() {
		// Queries with CMMBEB_NEW_1_2 and keeps only the first message of the result.
		EBMsg[] ebMsgArr = mUIModel.queryEBMsg(EBCondition.CMMBEB_NEW_1_2);
		if (ebMsgArr == null || ebMsgArr.length == 0) {
			return null;
		}
		return ebMsgArr[0];
	}

	// 功能描述：EB Msg的标记已读
	// 参数：ebMes：要标记的消息
	public int markEBMsgRead(EBMsg ebMes) {
		return mUIModel.markEBMsgRead(ebMes);
	}

	// 功能描述：单条删除
	// 参数：uuid
	public int deleteOneEBMsg(int uuid) {
		return mUIModel.deleteOneEBMsg(uuid);
	}

	// 功能描述：全部删除
	// 参数：无
	public int deleteAllEBMsg() {
		return mUIModel.deleteAllEBMsg();
	}

	public boolean isNoReadMsg(int condition) {

		// True when the condition matches at least one message; a null or empty result gives
		// false.
		EBMsg[] ebMsg = mUIModel.queryEBMsg(condition);

		if (ebMsg!=null && ebMsg.length >0) {
			return true;
		} else {
			return false;
		}

	}
	
	public String getWelcomeInfo() {
		return mUIModel.getWelcomeInfo();
	}
	
	public String getErrorDescription() {
		return mUIModel.getErrorDescription();
	}
 
	
	public boolean startGBA(){
		// Like querySubscription and setCMMBUserAgent, only a result of exactly 0 counts as
		// success.
		int i = mUIModel.startGBA();
		if(i == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
			
	}
	
	public boolean querySubscription(){
		int i = mUIModel.querySubscription();
		if(i == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
			
	}
	public boolean setCMMBUserAgent(String userAgent)
	{
		int i = mUIModel.setCMMBUserAgent(userAgent);
		if(i == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	public int setCMMBSpeakerOn(boolean b,String channelID)
	{
		Log.e("cmmbdbg",TAG+" setCMMBSpeakerOn "+b);
		int status = mUIModel.setCMMBSpeakerOn(b,channelID);
		// Only -1 is logged as failure; every status, including -1, is passed back unchanged.
		if(status == -1)
		{
		Log.e("cmmbdbg",TAG+" setCMMBSpeakerOn fail");
		}
		
		return status;
	}
	public int setSwitchMute(String channelID,int mute)
	{
		// mute is passed through as an int; startPlayTV passes 1 before starting a PIP stream.
		int status = mUIModel.switchMute(channelID,mute);
		if(status == -1)
			Log.e("cmmbdbg",TAG+" switchMute fail");
		return status;
	}
	public int setWindow(Surface surface,String channelID){
		// Same model call as the first step of startPlayTV, but it neither plays nor takes the TAG
		// lock.
		int status = mUIModel.setWindow(surface,channelID);
		if(status == -1)
			Log.e("cmmbdbg",TAG+" setWindow fail");
		return status;
	}
}
