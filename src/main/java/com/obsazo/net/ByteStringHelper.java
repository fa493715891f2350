/*
 * Converts between byte arrays and strings with the GBK charset, so text written by string2Bytes
 * reads back unchanged through bytes2String.
 */
package com.obsazo.net;

import java.io.UnsupportedEncodingException;

import mobi.melviria.common.util.Logggz;

/**
 * byte[]与String转换辅助类
 */
public final class ByteStringHelper {

    private static final String DEFAULT_CHAR_SET_NAME = "GBK";

    /**
     * Only an unsupported-charset failure is caught, leaving the result null; a null dataBuf is
     * not caught here.
     */
    public static String bytes2String(byte[] dataBuf) {
        String data = null;
        try {
            data = new String(dataBuf, DEFAULT_CHAR_SET_NAME);
        } catch (UnsupportedEncodingException e) {
            Logggz.printStackTrace(e);
        }
        return data;
    }

    public static byte[] string2Bytes(String data) {
        byte[] bytes = null;
        try {
            bytes = data.getBytes(DEFAULT_CHAR_SET_NAME);
        } catch (UnsupportedEncodingException e) {
            Logggz.printStackTrace(e);
        }
        return bytes;
    }
}
