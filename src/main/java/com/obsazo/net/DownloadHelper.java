/*
 * Persists download progress records. loadInfo reads a file's bytes, decodes them as GBK text and
 * parses the JSON into a DownloadFileInfo, and saveInfo runs the same steps in reverse.
 */
package com.obsazo.net;

import com.obsazo.GlobalApplication;

import mobi.melviria.common.util.Logggz;

/**
 * 下载辅助类
 */
public class DownloadHelper {

    /**
     * A failure anywhere in the chain, including a missing file whose null bytes fail to decode,
     * is logged and yields null.
     */
    public static DownloadFileInfo loadInfo(String infoFilePath) {
        DownloadFileInfo info = null;
        try {
            byte[] bytes = FileByteHelper.read(infoFilePath);
            String data = ByteStringHelper.bytes2String(bytes);
            info = GlobalApplication.getGson().fromJson(data, DownloadFileInfo.class);
        } catch (Exception e) {
            Logggz.printStackTrace(e);
        }
        return info;
    }

    /**
     * Returns false when serialization or the write fails; exceptions are logged, not rethrown.
     */
    public static boolean saveInfo(String filePath, DownloadFileInfo info) {
        boolean success = false;
        try {
            String data = GlobalApplication.getGson().toJson(info);
            byte[] bytes = ByteStringHelper.string2Bytes(data);
            success = FileByteHelper.write(filePath, bytes);
        } catch (Exception e) {
            Logggz.printStackTrace(e);
        }
        return success;
    }
}
