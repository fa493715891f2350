package mobi.melviria.common.sqlite;

/**
 * Sorts by one column, ascending when asc is true.
 */
public class Order {

	final String mName;
	final boolean mAsc;

	public Order(String name, boolean asc) {
		mName = name;
		mAsc = asc;
	}
}
