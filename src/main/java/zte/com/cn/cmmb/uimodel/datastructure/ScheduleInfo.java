package zte.com.cn.cmmb.uimodel.datastructure;

//天节目单
public class ScheduleInfo {
	/**一天的节目总数*/
	public int oneDayCount;
	/**
	 * 服务的天的节目单
	 * */
	public EsgOneDaySchedule[] oneDayScheduleList;
	/**
	 * 查询信息当天时间
	 * */
	public EsgDateTime curDate;
	/**天的节目单当天索引*/
	public int dayIndex;
}
