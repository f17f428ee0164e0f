package zte.com.cn.cmmb.uimodel.datastructure;

/**
 * Date and time held as separate int fields. Nothing here checks their ranges or validity.
 */
public class EsgDateTime {
	/**
	 * 年
	 * */
	public int year;
	/**
	 * 月
	 * */
	public int month;
	/**
	 * 日
	 * */
	public int day;
	/**
	 * 小时
	 * */
	public int hour;
	/**
	 * 分钟
	 * */
	public int minute;
	/**
	 * 秒
	 * */
	public int second;
}
