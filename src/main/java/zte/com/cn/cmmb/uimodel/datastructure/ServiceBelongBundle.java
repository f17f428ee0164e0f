package zte.com.cn.cmmb.uimodel.datastructure;

//节目所属节目包
public class ServiceBelongBundle {
	/**节目包唯一ID号*/
	public String serviceBundleID;
	/**节目包名字*/	
	public String serviceBundleName;
}
