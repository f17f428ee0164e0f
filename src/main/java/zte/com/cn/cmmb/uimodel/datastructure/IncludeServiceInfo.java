package zte.com.cn.cmmb.uimodel.datastructure;

//节目包内服务
public class IncludeServiceInfo {
	/**
	 * 服务的唯一标识
	 * */
	public String serviceID;
	/**
	 * 服务的名称
	 * */
	public String serviceName;
}
