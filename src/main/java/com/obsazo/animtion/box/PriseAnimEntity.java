package com.obsazo.animtion.box;

/**
 * 点赞库里的一个点赞图标，由 Gson 从接口返回的 icons 列表解析，并以 JSON 存在 ACache 的 "box" 下。
 */
public class PriseAnimEntity {
	private int iconID;
	/** 图标图片地址 */
	private String iconIco;
	/** 被选中的概率，按百分比，各图标之和为 100 */
	private int rate;
	/** 为 1 时图片有变化，需要重新下载 */
	private int change;

	public int getIconID() {
		return iconID;
	}

	public String getIconIco() {
		return iconIco;
	}

	public int getRate() {
		return rate;
	}

	public int getChange() {
		return change;
	}
}
