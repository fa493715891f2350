/*
 * Once init has run, each uncaught exception on any thread is written to a log file named by the
 * crash time, then passed to the handler that was the default before init. init must run first,
 * because it sets the folder and saves that earlier handler.
 */
package com.obsazo.debug;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.melviria.common.util.Logggz;

/**
 * 未捕获异常处理：把崩溃的时间、机型和堆栈写到应用文件目录下的 crash 文件夹，再交给系统原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private File mDir;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mDir = new File(context.getFilesDir(), "crash");
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The earlier handler is saved before this one replaces it, so a crash still reaches it
		// after the log is written.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while writing the log, including init never having run, is only logged, so
		// the earlier handler is still called.
		try {
			mDir.mkdirs();
			String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
			PrintWriter writer = new PrintWriter(new FileWriter(new File(mDir, "crash-" + time + ".log")));
			try {
				writer.println(time + " " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
				writer.println("thread: " + thread.getName());
				ex.printStackTrace(writer);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
