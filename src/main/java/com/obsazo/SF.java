/*
 * Groups application-wide constants into nested holders: limits and timeouts, shared-preference
 * names, activity request codes, and handler message values.
 */
package com.obsazo;

public class SF {

	/**
	 * PAYMENT_TIME is 180 * 60 * 1000 = 10,800,000 ms, which matches the three hours in its
	 * comment.
	 */
	public static class Count {
		/** 最大重传次数 */
		public static final int MAX_ITERATIONS = 3;
		/** 网络超时时间 */
		public static final int NET_TIMEOUT = 10 * 1000;
		/** 单条直播的最大字数 */
		public static final int LIVE_COMMENT_MAX_LIMITWORDS = 20;
		/** 单条将要的最大字数 */
		public static final int MAX_LIMITWORDS = 140;
		/** 单条直播最多链接数 */
		public static final int MAX_LIMIT_URL = 11;
		/** 支付跳转超时时间（3小时） */
		public static final int PAYMENT_TIME = 180 * 60 * 1000;
		/** 录音时最大时间 */
		public static final int RECORD_MAX_TIME = 30000;
		/** logo显示超时时间（300毫秒） */
		public static final int LOGO_TIMEOUT_MILLIS = 300;
	}

	/**
	 * These strings serve as preference names; the freight constant EXPRESS stores the string
	 * "shipping", not its own name.
	 */
	public static class SP_Name {
		public static final String CURRENT_USER = "current_user";
		public static final String PHONENO = "phoneno";
		/** 运费 */
		public static final String EXPRESS = "shipping";
	}

	public static class RequestCode {
		/** 补充备注 */
		public static final int FILL_REMARK = 1;
		/** 修改绑定手机号 */
		public static final int BIND_PHONENO = 2;
		/** 修改收货地址 */
		public static final int BIND_ADDRESS = 3;
	}

	/**
	 * SUCCESS and FAILURE are 1 and 0, while the timer and view values run from 17 to 22, so all
	 * eight are distinct within one handler.
	 */
	public static class What {
		/** handler返回成功的标识 */
		public static final int SUCCESS = 1;
		/** handler返回失败的标识 */
		public static final int FAILURE = 0;
		/** 启动继续执行或递归执行的标识 */
		public static final int START = 17;
		/** 停止继续执行的标识 */
		public static final int STOP = 18;
		/** 继续执行或递归执行时，执行的标识 */
		public static final int CLOCK = 19;
		/** 滑动之后设定之前状态的标识 */
		public static final int SCROLL = 20;
		/** 显示view */
		public static final int SHOW = 21;
		/** 隐藏view */
		public static final int HIDE = 22;
	}
}
