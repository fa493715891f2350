/*
 * Records in the "init" preferences whether one-time initialization has run for the current
 * INIT_VERSION_CODE meta-data value; setInited marks it, and isInit reads it, defaulting to false.
 */
package com.obsazo;

import android.content.Context;

import mobi.melviria.common.app.AppsHelper;
import mobi.melviria.common.app.PreferencesHelper;

public class InitHelper {

	private static final String SP_INIT_NAME = "init";
	private static final String INIT_VERSION_CODE = "INIT_VERSION_CODE";

	/**
	 * 获取IsInit的key */
	private static String getIsInitVersionKey(Context context) {
		// Each meta-data value gets its own key, e.g. 3 gives "is_init_v3", so changing the value
		// makes isInit false again.
		return "is_init_v"
				+ AppsHelper.getMetaData(context, INIT_VERSION_CODE);
	}

	/**
	 * 当前版本是否已初始化
	 */
	public static boolean isInit(Context context) {
		PreferencesHelper ph = new PreferencesHelper(context, SP_INIT_NAME);
		return ph.get(getIsInitVersionKey(context), false);
	}

	/**
	 * 设置当前版本为已经初始化 */
	public static void setInited(Context context) {
		PreferencesHelper ph = new PreferencesHelper(context, SP_INIT_NAME);
		ph.set(getIsInitVersionKey(context), true);
	}
}
