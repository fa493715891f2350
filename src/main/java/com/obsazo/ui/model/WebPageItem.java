/*
 * Holds a web page's title, address and two display flags. getUrl(Context) builds the address to
 * load, while getUrl() and getRawUrl() both return the stored value untouched.
 */
package com.obsazo.ui.model;

import android.content.Context;

import com.obsazo.net.RequestHelper;

import mobi.melviria.common.util.ListUtil;

public class WebPageItem extends BaseItem {

	private String title;

	private String url;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	// Appends the base request arguments to the url, or falls back to the agreement page
	public String getUrl(Context context) {
		String s;
		if (url != null) {
			String baseArgs = ListUtil.listToString(RequestHelper.$getBaseArgs(context));
			// Picks the separator by whether a query already exists: a/p becomes a/p?args and
			// a/p?x=1 becomes a/p?x=1&args.
			s = url.contains("?") ? url + "&" + baseArgs : url + "?" + baseArgs;
		} else {
			s = RequestHelper.getAgreement();
		}
		return s;
	}
	public String getRawUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	private boolean isShowNavi;
	private boolean isShowBack;

	public boolean isShowNavi() {
		return isShowNavi;
	}
	public void setShowNavi(boolean isShowNavi) {
		this.isShowNavi = isShowNavi;
	}
	public boolean isShowBack() {
		return isShowBack;
	}
	public void setShowBack(boolean isShowBack) {
		this.isShowBack = isShowBack;
	}

}
