/*
 * Pairs an emergency-message header object with the message text as raw bytes.
 */
package zte.com.cn.cmmb.uimodel.datastructure;

public class EBMsg {
	/**
	 * 应急消息包头信息
	 * */
	public EBMsgHeader msgHeader;
	/**
	 * 应急消息内容信息
	 * */
	public byte[] text;
}
