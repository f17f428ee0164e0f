package zte.com.cn.cmmb.uimodel.datastructure;

/**
 * 应急消息头结构
 * */
public class EBMsgHeader {
	/**
	 * 消息唯一标识
	 * */
	public int msgID;
	/**
	 * A separate int from msgID. Nothing in this class links the two values or checks either one.
	 */
	public int uuid;
	/**
	 * 消息语言
	 * */
	public int msgLang;
	/**
	 * 消息等级
	 * */
	public int msgLevel;
	/**
	 * 消息编码方式
	 * */
	public int charset;
	/**
	 * 消息发布者
	 * */
	public String promulgator;
	/**
	 * 分帧信息
	 * */
	public int split;
	/**
	 * 消息状态
	 * */
	public int status;
	/**
	 * 消息类型
	 * */
	public String type;
	/**
	 * 消息生效时间
	 * */
	public String date;
	/**
	 * 消息网络标识
	 * */
	public int networkID;
	/**
	 * 消息网络等级标识
	 * */
	public int networkLevel;
}
