/*
 * Integer codes for the serviceType field of ServiceInfo: TV, radio, interactive and file
 * distribution, numbered 0 to 3.
 */
package zte.com.cn.cmmb.uimodel.datastructure;

public class ServiceType {
	// 服务类型：SERVICETYPE_TV为普通电视业务，SERVICETYPE_RADIO为广播电台业务，SERVICETYPE_EMM为互动服务，
	// SERVICETYPE_DOWNLOAD为文件分发
	public static final int SERVICETYPE_TV = 0;

	public static final int SERVICETYPE_RADIO = 1;

	public static final int SERVICETYPE_EMM = 2;

	public static final int SERVICETYPE_DOWNLOAD = 3;
}
