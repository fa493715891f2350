/*
 * Static helpers for the streaming code: a big-endian length prefix, hex dumps, 90 and 270 degree
 * rotation of NV21 frames, and the angles that turn camera output to match the screen.
 */
package cn.sytavia.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

public class Utils {

	/** 大端 4 字节, 用作 NALU 的长度头 */
	public static byte[] int2Byte(int value) {
		// For example, 300 gives {0, 0, 1, 44}.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/** 十六进制文本, 如 {0x67, 0x42} 为 "67 42" */
	public static String bytes2String(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			// The mask makes negative bytes print as two digits, so (byte) -1 gives "ff".
			sb.append(String.format("%02x", bytes[i] & 0xff));
		}
		return sb.toString();
	}

	/** NV21 帧顺时针转 90 度, 结果为 imageHeight x imageWidth */
	public static byte[] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight) {
		byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
		int i = 0;
		// Each source column, read from the bottom row up, becomes one output row; the chroma pass
		// assumes an even width and height.
		for (int x = 0; x < imageWidth; x++) {
			for (int y = imageHeight - 1; y >= 0; y--) {
				yuv[i++] = data[y * imageWidth + x];
			}
		}
		// UV 交错, 两两一组
		int uvStart = imageWidth * imageHeight;
		// There are half as many chroma rows as luma rows; each V/U pair moves as one unit, so its
		// order is kept.
		for (int x = 0; x < imageWidth; x += 2) {
			for (int y = imageHeight / 2 - 1; y >= 0; y--) {
				yuv[i++] = data[uvStart + y * imageWidth + x];
				yuv[i++] = data[uvStart + y * imageWidth + x + 1];
			}
		}
		return yuv;
	}

	/** NV21 帧顺时针转 270 度, 结果为 imageHeight x imageWidth */
	public static byte[] rotateYUV420Degree270(byte[] data, int imageWidth, int imageHeight) {
		byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
		int i = 0;
		for (int x = imageWidth - 1; x >= 0; x--) {
			for (int y = 0; y < imageHeight; y++) {
				yuv[i++] = data[y * imageWidth + x];
			}
		}
		int uvStart = imageWidth * imageHeight;
		for (int x = imageWidth - 2; x >= 0; x -= 2) {
			for (int y = 0; y < imageHeight / 2; y++) {
				yuv[i++] = data[uvStart + y * imageWidth + x];
				yuv[i++] = data[uvStart + y * imageWidth + x + 1];
			}
		}
		return yuv;
	}

	/** 屏幕当前的旋转角度: 0, 90, 180 或 270 */
	public static int getDisplayRotation(Activity activity) {
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	/** 预览画面要转的角度 (Camera.setDisplayOrientation 的参数); 前置摄像头的预览是镜像的 */
	public static int getDisplayOrientation(int degrees, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front cameras are mirrored, so the sum is negated. For example, sensor 270 with
			// display 90 gives (360 - 0) % 360 = 0; the last modulo turns 360 into 0.
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	/** 录制时帧数据要转的角度, 转后画面与屏幕方向一致 */
	public static int getCameraRotation(int cameraId, int degrees) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (info.orientation + degrees) % 360;
		}
		// Back cameras subtract the display angle; for example, sensor 90 with display 270 gives
		// (90 - 270 + 360) % 360 = 180.
		return (info.orientation - degrees + 360) % 360;
	}
}
