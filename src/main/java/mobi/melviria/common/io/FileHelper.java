package mobi.melviria.common.io;

import mobi.melviria.common.encrypt.MD5;

/**
 * Names for cached copies of files on the network.
 */
public class FileHelper {

	/**
	 * The MD5 of the whole address, so one address always maps to one file name.
	 */
	public static String getUrl2MD5FileName(String url) {
		return MD5.get(url);
	}

	public static String getUrl2MD5FileName(String url, String extName) {
		return MD5.get(url) + "." + extName;
	}

	/**
	 * The extension of the address's last path part with its dot, e.g. ".mp4"; "" when it has
	 * none. A query or fragment is not part of it.
	 */
	public static String getFileExtName(String url) {
		String path = url.replaceFirst("[?#].*$", "");
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot) : "";
	}
}
