/*
 * Fields for an available app update, with type 0 as optional and 1 as forced; this class has no
 * accessors for them.
 */
package com.obsazo.ui.model;

public class UpgradeInfo {

	public static final int UPGRADE_TYPE_OPTIONAL = 0;
	public static final int UPGRADE_TYPE_FORCED = 1;

	private int verCode;
	private String verName;
	private String fileUrl;
	private String appName;
	private int upgType;
	private String chkCode;
	private String pubDate;
	private String summary;
	private int appSize;

}
