/*
 * Starts a logcat process and copies its output into a timestamped file at the root of external
 * storage, stopping after 5*1024*1024 = 5,242,880 bytes. If storage is not mounted, or logcat's
 * stream ends early, an IOException is raised. The stream and process are released in finally
 * blocks, and the error is only logged.
 */
package com.obsazo.live.ui.activity;

import android.os.Environment;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mobi.melviria.common.util.DateTime;
import mobi.melviria.common.util.Logggz;

/**
 * 文件记录工具类
 */
public class LogCatHelper {
	static String TAG = LogCatHelper.class.getName();
	public static void saveLogCat2SDCard(){
		try {
			final String LOGCAT_COMMAND = "logcat";
			Process process = Runtime.getRuntime().exec(LOGCAT_COMMAND);

			InputStream in = process.getInputStream();
			File targetFile = null;
			if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)) {  //判断SD卡是否存在（是否已挂载）
				targetFile = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "xyh"
						+ DateTime.now().toString("MMddHHmmss") + "xyh.log");
				if (!targetFile.exists()) {
					try {
						targetFile.createNewFile(); //创建文件
					} catch (IOException e) {
						process.destroy();
						throw e;
					}
				}
			}
			final int BUF_SIZE = 1024;  //缓冲的大小
			byte[] buf = new byte[BUF_SIZE];
			int declen = 5*1024*1024; //日志的大小可以控制
			try {
				if (targetFile == null) {
					throw new IOException("External storage is not mounted");
				}
				final OutputStream os = new FileOutputStream(targetFile);
				try {
					while (declen > 0) {
						// Each read asks for at most 1024 bytes or whatever is left of the quota,
						// so the file never passes the limit; with 300 bytes left, only 300 are
						// requested.
						int num = in.read(buf, 0, Math.min(declen, buf.length));
						// Because logcat keeps streaming, reaching end of stream before the quota
						// is filled is treated as a failure.
						if (num == -1) {
							throw new EOFException("Unexpected end of data");
						}
						os.write(buf, 0, num);
						declen -= num;
					}
				} finally {
					os.close();
				}
			} finally {
				try {
					in.close();
				} finally {
					// destroy sits in an inner finally, so the logcat process is stopped even when
					// closing the stream throws.
					process.destroy();
				}
			}
			Logggz.v(TAG,"LOGCAT = ok");
		} catch (IOException e) {
			Logggz.printStackTrace(e);
		}
	}
}
