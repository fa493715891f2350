/*
 * Builds File paths for camera and crop output: the name is the current time to the second plus
 * ".jpg", and checkDirectory first makes sure the target directory exists and is writable,
 * creating it or making it writable when needed.
 */
package com.obsazo.temp;

import android.os.Environment;

import java.io.File;

import mobi.melviria.common.util.DateTime;

public class PickPhotoFileUtil {
	/**
	 * Camera folder on external storage, used as the target for both captured and saved crop
	 * images.
	 */
	public static final File DCIM_CAMERA_DIRECTORY = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	/**
	 * 得到拍照存放的文件位置和名称(JPG)
	 * 
	 * @return 返回文件
	 */
	public static File createCameraImageFile() {
		return checkDirectoryCreateFileByDateTimeNowJPG(DCIM_CAMERA_DIRECTORY);
	}

	/**
	 * 得到裁剪存放的文件位置和名称(JPG)
	 * 
	 * @return 返回文件
	 */
	public static File createCropedImageFile(File directory) {
		return checkDirectoryCreateFileByDateTimeNowJPG(directory);
	}

	/**
	 * 按当前时间(yyyyMMddHHmmss).jpg写入到指定目录，仅限于照相和裁剪，应避免大范围使用。
	 * 
	 * @param directory
	 *            目录
	 * @return 返回写入并且已经检查的文件
	 */
	public static File checkDirectoryCreateFileByDateTimeNowJPG(
			File directory) {
		// Names have one-second resolution, so two calls within the same second give the same
		// path.
		return checkDirectoryCreateFile(directory,
				new StringBuilder().append(DateTime.now()
						.toString("yyyyMMddHHmmss")).append(".jpg")
						.toString());
	}

	/**
	 * 检查指定的 目录是否存在或是可写；写入指定的文件名并返回。
	 * 
	 * @param directory
	 *            目录
	 * @param fileName
	 *            文件名
	 */
	public static File checkDirectoryCreateFile(File directory, String fileName) {
		if (checkDirectory(directory)) {
			// Only builds the path; no file is created on disk here.
			return new File(directory, fileName);
		}
		return null;
	}

	/**
	 * 检查目录是否存在或是可写
	 * 
	 * @param directory
	 *            目录路径
	 * @return 返回是否可写入
	 */
	public static boolean checkDirectory(File directory) {
		// A missing directory that mkdirs cannot create gives false, and checkDirectoryCreateFile
		// then returns null.
		if (!directory.exists() && !directory.mkdirs()) {
			return false;
		}
		if (!directory.canWrite() && !directory.setWritable(true)) {
			return false;
		}
		return true;
	}

}
