package zte.com.cn.cmmb.uimodel.datastructure;

/**
 * One ESG service with its schedule data. serviceType holds a ServiceType code. scheduleCount and
 * scheduleInfoList are set independently, so nothing here keeps the count equal to the array
 * length.
 */
public class ServiceInfo {
	/**
	 * 服务唯一ID
	 * */
	public String serviceID;
	/**
	 * 服务所属分类
	 * */
	public String owner;
	/**
	 * 服务名称
	 * */
	public String name;
	/**
	 * 服务类型
	 * @see ServiceType
	 * */
	public int serviceType;
	/**
	 * 服务语言
	 * */
	public String language;
	/**
	 * 服务风格
	 * */
	public String genre;
	/**
	 * 服务描述
	 * */
	public String description;
	/**
	 * Free-to-air
	 * */
	public boolean freeToAir;
	/**
	 * clear-to-air
	 * */
	public boolean clearToAir;
	/**
	 * 服务保护级别
	 * */
	public int parentalGuidance;
	/**
	 * 服务logo
	 * */
	public String logo;
	/**
	 * 服务相关图片链接
	 * */
	public String PictureURI;
	/**
	 * 服务相关文本链接
	 * */
	public String Text;
	/**
	 * Bundles that contain this service. A service may appear in several bundles.
	 */
	public ServiceBelongBundle[] serviceBelongBundleList;
	/**
	 * 服务节目单长度描述
	 * */
	public int scheduleCount;
	/**
	 * 天的节目单
	 * */
	public ScheduleInfo[] scheduleInfoList;
	/**
	 * 节目单描述对象
	 * */
	public EsgOneDaySchedule currentScheduleInfo;
	/**
	 * 相关节目
	 * */
	public RelatedMaterial[] relatedMaterialList;
	/**
	 * 服务号码
	 * */
	public int serviceNumber;
	/**当前服务是否是收藏节目*/
	public boolean isFavorate;

}
