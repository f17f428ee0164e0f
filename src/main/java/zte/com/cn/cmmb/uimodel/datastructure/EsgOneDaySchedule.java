package zte.com.cn.cmmb.uimodel.datastructure;

/**
 * One programme entry in a service's schedule. Start, end and Duration all use EsgDateTime, so the
 * duration is split into fields rather than kept as a count. Array fields stay null until filled.
 */
public class EsgOneDaySchedule {
	/**
	 * 服务唯一标识
	 * */
	public String serviceID;
	/**
	 * 节目单唯一标识
	 * */
	public String scheduleID;
	/**
	 * 标题
	 * */
	public String title;
	/**
	 * 描述
	 * */
	public String description;
	/**
	 * 开始时间
	 * */
	public EsgDateTime startTime;
	/**
	 * 结束时间
	 * */
	public EsgDateTime endTime;
	/**
	 * Live
	 * */
	public boolean live;
	/**
	 * Free-to-air
	 * */
	public boolean freeToAir;
	/**
	 * 内容类型
	 * */
	public String mimeType;
	/**
	 * 内容位置
	 * */
	public String contentLocation;
	/**
	 * 重复
	 * */
	public boolean repeat;
	/**
	 * 保护级别
	 * */
	public int parentalGuidance;
	/**
	 * 时长
	 * */
	public EsgDateTime Duration;
	/**
	 * 关键字
	 * */
	public String keyWords;
	/**
	 * clear-to-air
	 * */
	public boolean clearToAir;
	/**
	 * 节目相关图片链接
	 * */
	public String PictureURI;
	/**
	 * 节目相关文本链接
	 * */
	public String Text;
	/**
	 * 活动衍生内容关联节目信息
	 * */
	public RelatedMaterial[] relatedMaterial;
	/**
	 * 节目参与人员
	 * */
	public CreditsInfo[] creditsList;
}
