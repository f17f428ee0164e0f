/*
 * Plain holder of two public strings: a credited name and its role.
 */
package zte.com.cn.cmmb.uimodel.datastructure;

public class CreditsInfo {
	/**
	 * 人名或者组名
	 **/
	public String givenName;
	/**
	 * 头衔,描述角色
	 **/
	public String role;
}
