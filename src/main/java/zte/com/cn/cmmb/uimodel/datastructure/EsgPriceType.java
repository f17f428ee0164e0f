package zte.com.cn.cmmb.uimodel.datastructure;

//服务价格对象
public class EsgPriceType {
	/**
	 * 货币类型
	 * */
	public String currency;
	/**
	 * 数量*/
	public float count;
}
