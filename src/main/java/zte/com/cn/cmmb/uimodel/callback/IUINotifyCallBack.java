/*
 * Defines the link between status notifications and the UI layer: one method taking a model type
 * and a status, the Model_ codes for the type, and nested classes holding the status codes for
 * each model. Status values restart from 0 in every group, so a status number has meaning only
 * together with its model type. FirstUINotifyCallBack switches on the type first and then on the
 * matching group.
 */
package zte.com.cn.cmmb.uimodel.callback;

public interface IUINotifyCallBack {
	/**
	 * FirstUINotifyCallBack also puts these model type codes in arg1 of each forwarded message, so
	 * Handler code can tell the groups apart. Model_GetSignal and Model_CAStates have no status
	 * class here, and their status is passed through raw.
	 */
	int Model_InitStates = 0;
	int Model_ESGStates = 1;
	int Model_GetSignal = 2;
	int Model_PurchaseStates = 3;
	int Model_CAStates = 4;
	int Model_PlayStates = 5;
	int Model_EBState = 6;
	int Model_UninitStates = 7;
	int Model_PIPPlayStates = 8;
	
	/**
	 * May receive any pair; FirstUINotifyCallBack logs and drops an unknown msgType.
	 */
	void UINotifyCallBack(int msgType, int status);

	/**
	 * Status codes for Model_InitStates. NoNetwork and NetWorkOK also change FusionField flags in
	 * FirstUINotifyCallBack.
	 */
	class MobileTVResult {
		public static final int Result_Init = 0;
		public static final int Result_Success = 1;
		public static final int Result_Faild = 2;
		public static final int Result_NoDevice = 3;
		public static final int Result_NoNetwork = 4;
		public static final int Result_DevUnplugged = 5;
		public static final int Result_NewDevDeteced = 6;
		public static final int Result_NetWorkOK = 7;
	}	
	
	    /**
	     * Status codes for Model_ESGStates. Only Faild, UpdateFailed and LoadSucc are forwarded to
	     * the Handler.
	     */
	    class EsgResult {
	    	public static final int Esg_StateInit = 0; // 解析ESG初始状态
	    	public static final int Esg_Success = 1; // 解析ESG成功状态
	    	public static final int Esg_Faild = 2;   //解析 ESG失败状态
	    	public static final int Esg_UpdateSuccess = 3;
	    	public static final int Esg_UpdateFailed = 4;
	    	public static final int Esg_GetCurDaySerListSucc = 5;
	    	public static final int Esg_GetCurDaySerListFail = 6;
	    	public static final int Esg_GetAllDaySerListSucc = 7;
	    	public static final int Esg_GetAllDaySerListFail = 8;
	    	public static final int Esg_GetCurDaySucc = 9;
	    	public static final int Esg_GetCurDayFail = 10;
	    	public static final int Esg_GetAllDaySucc = 11;
	    	public static final int Esg_GetAllDayFail = 12;
	    	public static final int Esg_LoadSucc = 13;
	    	public static final int Esg_LoadFail = 14;
	    }

	    /**
	     * Status codes for Model_PurchaseStates. Values 11 to 25 have no case in
	     * FirstUINotifyCallBack and fall to its default log, but they are still forwarded because
	     * that method sends before it switches.
	     */
	    class PurchaseResult {
	    	public static final int Purchs_StateInit = 0; // 解析的初始状态
	    	public static final int Purchs_Success = 1; // 解析成功状态
	    	public static final int Purchs_Faild = 2; // 解析失败
	    	public static final int Purchs_NetWorkDown = 3; // 请求的网络中断
	    	public static final int Purchs_NoCard = 4; // 没有找到智能卡

	    	public static final int Purchs_UserAuthFaild = 5; // 获取授权失败
	    	public static final int UnPurchs_Success = 6; // 退订
	    	public static final int UnPurchs_Faild = 7; // 退订失败
	    	public static final int UnPurchs_UnknowErr = 8; // 退订操作的未知异常
	    	
	    	public static final int Purchs_ReqSubscriptionSucc = 9;
	    	public static final int Purchs_ReqSubscriptionFail = 10;

	    	/**
	    	 * The number in each name differs from the constant's value, for example
	    	 * Purchs_Error_001 is 11, so compare against the constant and not the name.
	    	 */
	    	public static final int Purchs_Error_001  = 11;
	    	public static final int Purchs_Error_003  = 12;
	    	public static final int Purchs_Error_007  = 13;
	    	public static final int Purchs_Error_008  = 14;
	    	public static final int Purchs_Error_010  = 15;
	    	public static final int Purchs_Error_011  = 16;
	    	public static final int Purchs_Error_015  = 17;
	    	
	    	public static final int Purchs_Error_022  = 18;
	    	public static final int Purchs_Error_024  = 19;
	    	
	    	public static final int Purchs_Error_027  = 20;
	    	public static final int Purchs_Error_028  = 21;
	    	
	    	public static final int Purchs_Error_029  = 22;
	    	public static final int Purchs_Error_131  = 23;
	    	
	    	public static final int Purchs_UpdateSubscriptionSucc  = 24;
	    	public static final int Purchs_Error_016  = 25;
	    }

	    /**
	     * Shared by Model_PlayStates and Model_PIPPlayStates, so the same number can arrive under
	     * either model type.
	     */
	    class PlayerResult {
	    	public static final int Play_StateInit = 0;// 播放器初始状态
	    	public static final int Play_Success = 1;// 播放器播放成功状态
	    	public static final int Play_Faild = 2;// 播放器播放失败状态
	    	public static final int Play_Buffering = 3;// Buffring播放器状态
	    	public static final int Stop_Success = 4;// 播放器停止成功状态

	    	public static final int Play_SignalWeak = 5;// 信号弱状态
	    	public static final int Play_SignalRecover = 6;// 信号恢复状态
	    	public static final int Play_UserAuthFaild = 7;// 登入认证失败状态
	    	public static final int Play_ROVaild = 8;// pro过期状态

	    	public static final int Play_NoPurchased = 9;// 没有订购时，提示订购状态
	    	public static final int Play_CardInvalidate = 10;// 智能卡无效状态
	    	public static final int Play_CardPullOut = 11;// 拔出智能卡状态
	    	public static final int Play_CardInsert = 12;// 智能卡插入状态
	    	public static final int Play_GetMskSuccess = 13;// 获取码流密钥成功状态
	    	public static final int Play_GetMskFail = 14;// 获取码流密钥失败状态

	    	public static final int Record_NoMemory = 15;// 录制空间不足状态
	    	public static final int Record_PlayComplete = 16;// 点播播放完成状态
	    	public static final int Play_UnknowErr = 17;// 播放未知异常状态
	    }

	    /**
	     * Status codes for Model_EBState. FirstUINotifyCallBack forwards every one, and the levels
	     * differ only in the log line.
	     */
	    class EBState {
	    	public static final int EB_StateInit = 0; // 解析的初始状态
	    	public static final int EB_Success = 1; // 解析成功状态
	    	public static final int EB_NewMsgLevel1 = 2; // 新的紧急广播等级1
	    	public static final int EB_NewMsgLevel2 = 3; // 新的紧急广播等级2
	    	public static final int EB_NewMsgLevel3 = 4; // 新的紧急广播等级3
	    	public static final int EB_NewMsgLevel4 = 5; // 新的紧急广播等级4
	    	public static final int EB_Failed = 6; // 紧急广播解析失败
	    }

	    /**
	     * Values 3 and 4 coincide with other groups, for example PlayerResult.Play_Buffering and
	     * Stop_Success, so they can be told apart only by the model type they arrive with.
	     */
	    class GBAResult {
	    	public static final int Auth_Success = 3;// 认证成功
	    	public static final int Auth_Faild = 4;// 认证失败
	    }


}
