/*
 * Gives back File objects for JPEG images named after the current time, inside a directory that
 * checkDirectory has made sure exists and is writable. The camera variant always uses DCIM/Camera
 * under external storage, and the crop variant uses the caller's directory. Both return null when
 * the directory cannot be created or made writable.
 */
package mobi.melviria.common.photo;

import android.os.Environment;

import java.io.File;

import mobi.melviria.common.util.DateTime;

/**
 * 
 * 图片文件辅助类
 */
public class PickPhotoFileUtil {

	/**
	 * 获取系统SDCard存储路径，也就是系统照相拍照图片存放路径</br>
	 * 拍照图片存放路径在/DCIM/Camera文件夹下
	 */
	public static final File DCIM_CAMERA_DIRECTORY = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	/**
	 * 创建系统照相拍照图片文件
	 */
	public static File createCameraImageFile() {
		return checkDirectoryCreateFileByDateTimeNowJPG(DCIM_CAMERA_DIRECTORY);
	}

	public static File createCropedImageFile(File directory) {
		return checkDirectoryCreateFileByDateTimeNowJPG(directory);
	}

	public static File checkDirectoryCreateFileByDateTimeNowJPG(File directory) {
		// The name is 14 digits of the form yyyyMMddHHmmss plus .jpg, so two calls within the same
		// second get the same name.
		return checkDirectoryCreateFile(directory, DateTime.now().toString("yyyyMMddHHmmss") + ".jpg");
	}

	/**
	 * 检查路径存在且可写，并创建文件
	 * 
	 * @param directory
	 * @param filename
	 *            文件名
	 * @return 创建成功则返回文件对象，失败返回null
	 */
	public static File checkDirectoryCreateFile(File directory, String filename) {
		if (checkDirectory(directory)) {
			// Only builds the path object; no file is created on disk here.
			return new File(directory, filename);
		} else {
			return null;
		}
	}

	/**
	 * 检查路径存在（不存在则创建）且可写
	 */
	public static boolean checkDirectory(File directory) {
		// Short-circuiting means mkdirs runs only when the directory is absent, and setWritable
		// only when it is not already writable.
		if ((directory.exists() || directory.mkdirs())
				&& (directory.canWrite() || directory.setWritable(true))) {
			return true;
		} else {
			return false;
		}
	}

}
