package zte.com.cn.cmmb.uimodel.datastructure;

/**
 * 节目活动的衍生内容关联节目
 */
public class RelatedMaterial {
	/** 衍生内容的来源和关系 */
	public String relatedMaterialHowRelated;
	/** 衍生内容的URI */
	public String relatedMaterialURI;
	/** 衍生内容短信下发内容 */
	public String relatedMaterialPromoText;
	/** 衍生内容图片下发内容 */
	public String relatedMaterialPromoImage;
}
