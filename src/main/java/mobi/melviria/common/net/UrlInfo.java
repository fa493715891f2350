package mobi.melviria.common.net;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;

/**
 * 解析网址的路径和参数
 */
public class UrlInfo {

	private String mPath;
	private Hashtable<String, String> mArgs = new Hashtable<String, String>();

	public UrlInfo(String url) throws MalformedURLException, UnsupportedEncodingException {
		URL u = new URL(url);
		mPath = u.getPath();
		String query = u.getQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					mArgs.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
							URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
	}

	public String getPath() {
		return mPath;
	}

	public Hashtable<String, String> getArgs() {
		return mArgs;
	}
}
