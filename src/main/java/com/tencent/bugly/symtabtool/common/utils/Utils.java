/*
 * Shared helpers for hex output, SHA-1 file digests, URL encoding, unsigned widening of bytes,
 * shorts and ints, and elapsed-time reports through Logger. The timing helpers keep static state.
 * markTime sets the start that printUsedTime measures from, while markRecord and recordTime
 * bracket repeated intervals whose sum printRecordTime reports.
 */
package com.tencent.bugly.symtabtool.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 里面放点常用方法和常量
 * 
 */
public class Utils {
	/**
	 * Running sum, in nanoseconds, of every markRecord-to-recordTime interval; nothing here ever
	 * resets it.
	 */
	private static long recordTotal = 0L;
	private static long recordStart = 0L;
	private static long markTimestamp = 0L;
	/**
	 * Masks that unsignedToLong uses to keep only the low 8, 32 and 16 bits.
	 */
	public static final long FIX_UBYTE = 255L;
    public static final long FIX_UINT = 4294967295L;
    public static final long FIX_USHORT = 65535L;
    
    
    public static String byteArrayToHexString(byte[] bArray) {
		StringBuilder sb = new StringBuilder();
		for (byte element : bArray) {
			// Masking with 255 maps the signed byte into 0..255, so -1 becomes 255 and prints as
			// ff. Values below 16 get a leading zero, so each byte is always two hex digits.
			int v = element & 255;
			if (v < 16) {
                sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}
    
	public static String getDateTime() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// A new SimpleDateFormat is built on each call, since that class is not thread-safe; the
		// time comes out in the default time zone.
		return simpleDateFormat.format(new Date());
	}
	
	/**
	 * Returns the lowercase hex SHA-1 of the file's bytes. The result is null when the path is
	 * null, the file cannot be opened, or reading fails, and each failure is logged.
	 */
	public static String getFileSha1(String filepath) {
		String result = null;

		if (filepath == null) {
			return result;
		}
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(filepath));
		} catch (FileNotFoundException e1) {
			Logger.logError(e1);
			return result;
		}
		
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] buffer = new byte[4096];
			
			int len = 0;
			// The file is fed through the digest in 4 KB chunks, so large files are never held in
			// memory whole.
			while((len = fis.read(buffer)) > 0) {
				md.update(buffer, 0, len);
			}
			
			result = byteArrayToHexString(md.digest());
		} catch (IOException ioException) {
			Logger.logError(ioException);
		} catch (NoSuchAlgorithmException nsAlgException) {
			Logger.logError(nsAlgException);
		} finally {
			// fis cannot be null here, because a failed open already returned above.
			try {
				fis.close();
			} catch (IOException ioException) {
				Logger.logError(ioException);
			}
		}
		
		return result;
	}
	
	/**
	 * A duration over one minute splits into whole minutes plus seconds with at most two decimals,
	 * in the default locale's number format. For example, 125,500,000,000 ns gives 2min 5.5s and
	 * 1,234,000,000 ns gives 1.23s; exactly one minute is not over the limit and prints as 60s.
	 */
	public static String getUsedTimeString(long nanoTime) {
		final StringBuilder sBuilder = new StringBuilder();
		
		// If the used time is over 1 minute, count in minute
		if ( nanoTime > 60000000000L ) {
			long minute = nanoTime / 60000000000L;
			nanoTime %= 60000000000L;
			sBuilder.append(String.valueOf(minute) + "min ");
		}
		double second = (double)nanoTime / 1000000000.0;
		final NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setMaximumFractionDigits(2);
		sBuilder.append(formatter.format(second) + "s");
		
		return sBuilder.toString();
	}
	
    /**
     * 把一个byte当作无符号值转换到一个long
     */
    public static long unsignedToLong(byte value) {
        // For example, byte -1 becomes 255 rather than -1.
        return value & FIX_UBYTE;
    }

    /**
     * 把一个int当作无符号值转换到一个long
     */
    public static long unsignedToLong(int value) {
        // The int is sign-extended to long first and then masked, so -1 becomes 4294967295.
        return value & FIX_UINT;
    }

    /**
     * 把一个short当作无符号值转换到一个long，
     */
    public static long unsignedToLong(short value) {
        return value & FIX_USHORT;
    }
    
	public static void markRecord() {
		recordStart = System.nanoTime();
	}
	
	public static void markTime() {
		markTimestamp = System.nanoTime();
	}
	
	public static void printRecordTime() {
		printRecordTime(null);
	}
	
	public static void printRecordTime(String prefix) {
		// A recordStart of zero means markRecord was never called. The value reported below is the
		// accumulated recordTotal, not the time since the mark.
		if ( 0 == recordStart ) {
			Logger.error("Please record the time");
			return;
		}
		
		if (prefix != null) {
			prefix = prefix + " " + "Time Used: ";
		} else {
			prefix = "Time Used: ";
		}
		
		Logger.info(prefix + Utils.getUsedTimeString(recordTotal));
	}
	
	public static void printUsedTime() {
		printUsedTime(null);
	}
	
	public static void printUsedTime(String prefix) {
		if ( 0 == markTimestamp ) {
			Logger.error("Please mark the time firstly by calling Utils.markTime()");
			return;
		}
		
		if (prefix != null) {
			prefix = prefix + " " + "Time Used: ";
		} else {
			prefix = "Time Used: ";
		}
		
		// Measures from the latest markTime and leaves the mark in place, so several calls all
		// measure from the same start.
		long end = System.nanoTime();
		Logger.info(prefix + Utils.getUsedTimeString(end-markTimestamp));
	}
	
	public static void recordTime() {
		long recordEnd = System.nanoTime();
		// Adds the time since the latest markRecord. A second call without a new mark adds the
		// span from that same start again.
		recordTotal += (recordEnd - recordStart);
	}
	
	public static String urlEncodeString(String str) {
		String result = null;
		try {
			// Uses URLEncoder form encoding, which turns spaces into +; the result stays null if
			// the charset is rejected.
			result = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.logError(e);
		}
		
		return result;
	}
}
