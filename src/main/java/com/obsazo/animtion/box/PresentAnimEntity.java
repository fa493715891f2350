package com.obsazo.animtion.box;

/**
 * 道具库里的一个礼物道具，由 Gson 从接口返回的 props 列表解析，并以 JSON 存在 ACache 的 "present" 下。
 */
public class PresentAnimEntity {
	private int propID;
	private String propName;
	/** 道具列表里的图标地址 */
	private String propIco;
	/** 送礼消息里的小图标地址 */
	private String propMsgIco;
	/** 播放动画用的图片地址 */
	private String[] propAnimateImage;
	/** 动画效果，取 PresentAnimBox.ANIM_* */
	private int propAnimateType;
	/** 文字描边颜色，如 "#ff6787" */
	private String propColor;
	/** 不为 0 时可以连击 */
	private int hits;
	/** 为 1 时图片有变化，需要重新下载 */
	private int change;

	public int getPropID() {
		return propID;
	}

	public String getPropName() {
		return propName;
	}

	public String getPropIco() {
		return propIco;
	}

	public String getPropMsgIco() {
		return propMsgIco;
	}

	public String[] getPropAnimateImage() {
		return propAnimateImage;
	}

	public int getPropAnimateType() {
		return propAnimateType;
	}

	public String getPropColor() {
		return propColor;
	}

	public int getHits() {
		return hits;
	}

	public int getChange() {
		return change;
	}
}
