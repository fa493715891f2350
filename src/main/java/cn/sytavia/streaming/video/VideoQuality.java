/*
 * Holds the capture size, preview rotation in degrees and bit rate that VideoStream passes to the
 * camera and MediaRecorder.
 */
package cn.sytavia.streaming.video;

/**
 * 视频参数: 分辨率, 预览方向(度), 码率(bit/s)
 */
public class VideoQuality {

	/** 默认 320x240, 方向 0, 500 kbit/s; 使用时 clone 一份再改 */
	public final static VideoQuality defaultVideoQualiy = new VideoQuality(320, 240, 0);

	public int resX;
	public int resY;
	public int orientation;
	public int bitrate = 500000;

	public VideoQuality(int resX, int resY, int orientation) {
		this.resX = resX;
		this.resY = resY;
		this.orientation = orientation;
	}

	@Override
	public VideoQuality clone() {
		VideoQuality quality = new VideoQuality(resX, resY, orientation);
		quality.bitrate = bitrate;
		return quality;
	}
}
