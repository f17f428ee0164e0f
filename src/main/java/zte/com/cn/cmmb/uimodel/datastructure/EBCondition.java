package zte.com.cn.cmmb.uimodel.datastructure;

/**
 * EB 消息播放列表
 *
 */
public class EBCondition {
	/**
	 * 播放所有频道 1、2 新应急信息
	 */
	public static final int CMMBEB_NEW_1_2 = 1;
	/**
	 * 播放所有频道 1、2 旧应急信息
	 */
	public static final int CMMBEB_OLD_1_2 = 2;
	/**
	 * 播放所有频道 3、4 新应急信息
	 */
	public static final int CMMBEB_NEW_3_4 = 3;
	/**
	 * 播放所有频道 3、4 旧应急信息
	 */
	public static final int CMMBEB_OLD_3_4 = 4;
	/**
	 * 播放所有频道 新应急信息
	 */
	public static final int CMMBEB_NEW_ALL = 5;
	/**
	 * 播放所有频道 旧应急信息
	 */
	public static final int CMMBEB_OLD_ALL = 6;
	/**
	 * 播放所有频道 所有应急信息
	 */
	public static final int CMMBEB_ALL = 7;
	
}
