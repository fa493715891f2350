package mobi.melviria.common.model;

/**
 * 请求参数的一个键值对
 */
public class KeyVal {

	public String key;
	public String val;

	public KeyVal(String key, String val) {
		this.key = key;
		this.val = val;
	}
}
