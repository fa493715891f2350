package mobi.melviria.common.net.socket;

public class MelviRiaSpeedItem {

	private long downtime;
	private int filesize;
	
	/**
	 * 传入文件大小及下载时间。
	 * 
	 * @param filesize 文件大小,单位字节
	 * @param downtime 下载时间, 单位毫秒
	 */
	public MelviRiaSpeedItem(int filesize , long downtime) {
		this.filesize = filesize;
		this.downtime = downtime;
	}
	
	public int getFilesize() {
		return this.filesize;
	}
	
	public long getDowntime() {
		return this.downtime;
	}
	
	/**
	 * 返回速度为 kb/s
	 */
	public float getSpeed() {
		float total_time = downtime / 1000.0f;				   	// s
		float total_filewidth = this.filesize / 1024.0f;		// kb
		return total_filewidth / total_time;
	}
	
}
