/*
 * Home-page programme entry whose status and countdown are worked out on the device. The
 * constructor stamps the local clock, and getLeftTime adds the elapsed milliseconds to the parsed
 * time field. Calling getLeftTime can move a preview status to its playing status, so getStatus
 * reflects the last getLeftTime call.
 */
package com.obsazo.ui.model;

/**
 * Home111Item Model
 * 
 * 首页节目信息
 * 
 */
public class Home111Item extends BaseItem {
	/** 正在直播 */
	public static final int STATUS_PLAYING_LIVE = 1;
	/** 正在重播 */
	public static final int STATUS_PLAYING_REPLAY = 2;
	/** 直播预热 */
	public static final int STATUS_PREPARE_LIVE = 3;
	/** 重播预热 */
	public static final int STATUS_PREPARE_REPLAY = 4;
	/** 播放结束 */
	public static final int STATUS_ENDED = 5;
	private int live_type;
	private String live_stream;
	private int flower;// 鲜花
	private int online;
	private int comments;
	/** 这期节目所属明星 */
	private String starid;
	private String title;
	private String subject;
	/**status: 1直播,2重播,3预告,4重播预告,5播放结束*/
	private int status;
	/**label: 提示标签*/
	private String statusLabel;
	/**subtitle: 副标题*/
	private String subtitle;

	private String url;
	private int live_id;
	private int program_id;
	/**
	 * Local millisecond stamp taken at construction; it is the zero point for elapsed time in
	 * getLeftTime.
	 */
	private long $timestamp_parse;
	/** 开播倒计时 */
	private long time;

	public Home111Item() {
		$timestamp_parse = System.currentTimeMillis();
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getLive_stream() {
		return live_stream;
	}

	public void setLive_stream(String live_stream) {
		this.live_stream = live_stream;
	}

	public String getStarid() {
		return starid;
	}

	public void setStarid(String starid) {
		this.starid = starid;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusLabel() {
		return statusLabel;
	}

	/**
	 * 剩余时间按本地时钟推算：(当前毫秒) - $timestamp_parse(对象初始毫秒) + time * 1000。
	 * 
	 * 预告状态下时间已到则切换为对应的播放状态；已结束时返回0。
	 * 
	 * @return 剩余时间(ms)
	 */
	public long getLeftTime() {
		long diff = System.currentTimeMillis() - $timestamp_parse;
		long lefttime = getPlayLefttime(diff);
		// For example, time -60 with 10 s elapsed gives -50000 ms, so a preview returns 50000.
		// After 70 s the sum is +10000, so the status flips to playing and 10000 is returned.
		// Playing states return the raw sum.
		switch (status) {
		case STATUS_PLAYING_LIVE:
		case STATUS_PLAYING_REPLAY:
			break;
		case STATUS_PREPARE_LIVE:
			if (lefttime < 0) {
				lefttime = -lefttime;
			} else {
				status = STATUS_PLAYING_LIVE;
			}
			break;
		case STATUS_PREPARE_REPLAY:
			if (lefttime < 0) {
				lefttime = -lefttime;
			} else {
				status = STATUS_PLAYING_REPLAY;
			}
			break;
		// STATUS_ENDED and any unknown code return 0.
		default:
			lefttime = 0;// 已经结束
			break;
		}
		return lefttime;
	}

	/** 返回: 剩余时间 */
	private long getPlayLefttime(long diff) {
		// time is in seconds and diff in milliseconds, so the sum grows as the clock advances.
		return time * 1000 + diff;
	}

	public int getFlower() {
		return flower;
	}

	public int getOnline() {
		return online;
	}

	public int getComments() {
		return comments;
	}

	public String getTitle() {
		return title;
	}

	public String getSubject() {
		return subject;
	}

	public String getUrl() {
		return url;
	}

	public int getLive_id() {
		return live_id;
	}

	public int getProgram_id() {
		return program_id;
	}

	public int getLive_type() {
		return live_type;
	}

	public void setLive_type(int live_type) {
		this.live_type = live_type;
	}

}
