/*
 * Holds one programme's four schedule timestamps, in seconds, and works out which of five display
 * phases it is in. The phase comes from the device clock shifted by a server offset set through
 * setTimediff. Separate item objects for the before-live, live and after-live views are kept
 * alongside the schedule.
 */
package com.obsazo.ui.model;

public class HomeItem extends BaseItem {
	public static final int STATUS_PULLPRE	= 0x00000001;
	public static final int STATUS_LIVEPRE	= 0x00000002;
	public static final int STATUS_LIVEING	= 0x00000003;
	public static final int STATUS_LIVEEND	= 0x00000004;
	public static final int STATUS_PULLEND	= 0x00000005;
	private int programmeid;			// 项目ID  liveitemid
	private int istest;					// 是否为测试  测试：1 正式：0
	private long pullontime;			// 上节目时间 applemobile:show
	private long starttime;				// 播放时间 applemobile:play
	private long endtime;				// 停播时间 applemobile:stop
	private long pullofftime;			// 下节目时间
	private HomeLivepreItem livepre;
	private HomeLiveingItem liveing;
	private HomeLiveendItem liveend;
	/**
	 * Milliseconds added to the device clock so that getStatus compares against server time rather
	 * than local time; zero until setTimediff is called.
	 */
	private long timediff;
	private long timerecvd;
	
	public void setTimediff(long diff) {
		timediff = diff;
	}
	/**
	 * Local time in milliseconds corrected by timediff; getStatus divides this by 1000 because the
	 * schedule fields are in seconds.
	 */
	private long getTimestamp() {
		return System.currentTimeMillis()+timediff;
	}
	
	/**
	 * Checks the corrected time in seconds against the four schedule boundaries in order; each
	 * window includes its lower bound and excludes its upper one. With show=100, play=200,
	 * stop=300, hide=400, a time of 250 gives STATUS_LIVEING, 300 gives STATUS_LIVEEND, and 400 or
	 * later falls to the final else as STATUS_PULLEND.
	 */
	public int getStatus() {
		int status = 0;
		long ts = getTimestamp()/1000;
		// A window whose bounds are equal or reversed can never match, so its phase is skipped and
		// a later test decides.
		if(ts < pullontime)
			status = STATUS_PULLPRE;
		else if(ts >= pullontime && ts < starttime) 
			status = STATUS_LIVEPRE;
		else if(ts >= starttime && ts < endtime)
			status = STATUS_LIVEING;
		else if(ts >= endtime && ts < pullofftime)
			status = STATUS_LIVEEND;
		else 
			status = STATUS_PULLEND;
		return status;
	}
	
	public int getId() {
		return programmeid;
	}
	
	public void setId(int itemid) {
		this.programmeid = itemid;
	}
	
	public boolean isDebug() {
		return istest == 1;
	}
	
	public long getTimestampShow() {
		return pullontime;
	}
	
	public void setTimestampShow(long pullontime) {
		this.pullontime = pullontime;
	}
	
	public long getTimestampPlay() {
		return starttime;
	}
	
	public void setTimestampPlay(long starttime) {
		this.starttime = starttime;
	}
	
	public long getTimestampStop() {
		return endtime;
	}
	
	public void setTimestampStop(long endtime) {
		this.endtime = endtime;
	}
	
	public long getTimestampHide() {
		return pullofftime;
	}

	public void setTimestampHide(long pulloffftime) {
		this.pullofftime = pulloffftime;
	}
	
	public long getTimerecvd() {
		return timerecvd;
	}

	public void setTimerecvd(long timerecvd) {
		this.timerecvd = timerecvd;
	}

	public HomeLivepreItem getPlaypre() {
		return livepre;
	}

	public void setPlaypre(HomeLivepreItem playpre) {
		this.livepre = playpre;
	}

	public HomeLiveingItem getPlaying() {
		return liveing;
	}

	public void setPlaying(HomeLiveingItem playing) {
		this.liveing = playing;
	}

	public HomeLiveendItem getPlayend() {
		return liveend;
	}

	public void setPlayend(HomeLiveendItem playend) {
		this.liveend = playend;
	}

}
