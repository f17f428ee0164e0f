package zte.com.cn.cmmb.uimodel.datastructure;

//节目包对象
public class ServiceBundleInfo {
	/**节目包唯一ID号*/
	public String serviceBundleID;
	/**节目包名字*/	
	public String serviceBundleName;
	/**节目包描述*/	
	public String serviceBundleDescription;
	/**购买号码生效时间*/
	public EsgDateTime start;
    /**购买号码失效时间*/
	public EsgDateTime end;
	/**购买ID号*/
	public String purchaseDataID;
	/**节目包包含的节目对象*/
	public IncludeServiceInfo[] serviceIDList;
	/**节目注释*/
	public String  termAndCondition;
	/**订购类型 1: 免费 2: 付费可取消  3: 付费不可取消*/
	public int purchaseType;
	/**服务价格对象*/
	public EsgPriceType[] price;
	/**时长*/
	public int period;
	/**域限制*/
	public int notlocal;
}
