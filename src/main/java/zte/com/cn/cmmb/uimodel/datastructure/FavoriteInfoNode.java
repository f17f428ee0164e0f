/*
 * Favorite entry holding a type code (0 bundle, 1 service), a service ID and a service name.
 */
package zte.com.cn.cmmb.uimodel.datastructure;

public class FavoriteInfoNode {
	/**
	 * 收藏的类型 0：节目包，1：服务 
	 * */
	public int favoriteType;

	/**
	 * 服务唯一标识
	 * */
	public String serviceID;

	/**
	 * 服务的名称
	 * */
	public String serviceName;
}
