/*
 * Reads whole files into byte arrays and writes byte arrays to files, creating missing parent
 * directories first. Both methods log failures instead of throwing, so callers must check for a
 * null array or a false result.
 */
package com.obsazo.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import mobi.melviria.common.util.Logggz;

/**
 * 文件字节类
 * 
 */
public class FileByteHelper {

	/**
	 * 文件缓冲区大小
	 */
	private static final int BUFFER_SIZE = 1024;

	/**
	 * 读取某个文件里面的内容
	 * 
	 * @param filePath
	 * @return
	 */
	public static byte[] read(String filePath) {
		byte[] dataBuf = null;
		FileInputStream in = null;
		try {
			File file = new File(filePath);
			// A directory or a missing path returns null without opening a stream.
			if (!file.isFile() || !file.exists()) {
				System.out.println("找不到指定的文件");
				return dataBuf;
			}
			// The target array is sized once from the file length, and each chunk read into the
			// 1024-byte buffer is copied in at an offset derived from the chunk count.
			dataBuf = new byte[(int) file.length()];
			byte[] buffer = new byte[BUFFER_SIZE];
			in = new FileInputStream(file);
			int dataLen;
			int index = 0;
			while ((dataLen = in.read(buffer)) > 0) {
				// The offset is index times BUFFER_SIZE: for a 2500-byte file, the chunks of 1024,
				// 1024 and 452 bytes land at 0, 1024 and 2048.
				System.arraycopy(buffer, 0, dataBuf, index * BUFFER_SIZE,
						dataLen);
				index++;
			}
		} catch (Exception e) {
			System.out.println("读取文件内容出错");
			Logggz.printStackTrace(e);
		} finally {
			// Closing in finally releases the stream whether reading finished or threw.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logggz.printStackTrace(e);
				}
			}
		}
		return dataBuf;
	}

	/**
	 * 将字节数组，写入文件
	 * 
	 * @param filePath
	 * @param content
	 * @return true表示写入成功，flase表示写入失败
	 */
	public static boolean write(String filePath, byte[] content) {
		boolean success = false;
		FileOutputStream out = null;
		try {
			File file = new File(filePath);
			// An existing file is overwritten from its start, because FileOutputStream opens
			// without append.
			if(!file.exists()){
				// 创建上级目录，而不是把文件路径本身建成目录
				File parent = file.getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				file.createNewFile();
			}
			out = new FileOutputStream(file);
			out.write(content);
			out.flush();
			success = true;
		} catch (Exception e) {
			System.out.println("读取文件内容出错");
			Logggz.printStackTrace(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Logggz.printStackTrace(e);
				}
			}
		}
		return success;
	}
}
