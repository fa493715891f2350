/*
 * Wraps file creation, opening and closing so that I/O failures are logged and turned into null or
 * false instead of being thrown. Readers and writers use UTF-8, and the caller owns and must close
 * whatever is returned. openFiles and closeFiles apply the single-file methods to each element of
 * a Vector in order.
 */
package com.tencent.bugly.symtabtool.common.file;

import com.tencent.bugly.symtabtool.common.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

/**
 * 文件读写辅助类：失败时记录日志并返回 null 或 false
 */
public final class FileHelper {

	public static File createTempFile(String prefix, String suffix) {
		try {
			// The file is created in the default temporary directory.
			return File.createTempFile(prefix, suffix);
		} catch (IOException e) {
			Logger.logError(e);
		}
		return null;
	}

	public static BufferedWriter openFileWriter(File file) {
		try {
			// Opening truncates an existing file.
			return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		} catch (IOException e) {
			Logger.logError(e);
		}
		return null;
	}

	public static BufferedReader openFileReader(File file) {
		try {
			return new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		} catch (IOException e) {
			Logger.logError(e);
		}
		return null;
	}

	/**
	 * Opens a reader on each file; if one fails, those already opened are closed and null is
	 * returned.
	 */
	public static Vector openFiles(Vector files) {
		Vector readers = new Vector<>();
		for (Object item : files) {
			BufferedReader reader = openFileReader((File) item);
			if (reader == null) {
				closeFiles(readers);
				return null;
			}
			// The readers keep the order of the input files.
			readers.add(reader);
		}
		return readers;
	}

	public static boolean closeFile(Closeable file) {
		try {
			file.close();
			return true;
		} catch (IOException e) {
			Logger.logError(e);
		}
		return false;
	}

	public static void closeFiles(Vector files) {
		for (Object item : files) {
			// closeFile catches its own errors, so one failed close does not stop the rest.
			closeFile((Closeable) item);
		}
	}
}
