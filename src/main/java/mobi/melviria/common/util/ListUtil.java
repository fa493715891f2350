package mobi.melviria.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.melviria.common.model.KeyVal;

public class ListUtil {

	/**
	 * 按键名排序
	 */
	public static void sortToList(List<KeyVal> lstKeyVal) {
		Collections.sort(lstKeyVal, new Comparator<KeyVal>() {
			@Override
			public int compare(KeyVal lhs, KeyVal rhs) {
				return lhs.key.compareTo(rhs.key);
			}
		});
	}

	/**
	 * 拼成 key1=val1&key2=val2, 值按 UTF-8 编码
	 */
	public static String listToString(List<KeyVal> lstKeyVal) {
		StringBuilder sb = new StringBuilder();
		for (KeyVal kv : lstKeyVal) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(kv.key).append('=');
			if (kv.val != null) {
				try {
					sb.append(URLEncoder.encode(kv.val, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(kv.val);
				}
			}
		}
		return sb.toString();
	}
}
