package mobi.melviria.common.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions, sort order and page of a query. The conditions join in the order they were added,
 * each by its own logic word; their values go to SQLite as arguments, never into the SQL text.
 */
public class Where {

	private List<Param> mParams = new ArrayList<Param>();
	private List<Order> mOrders = new ArrayList<Order>();
	private int mPageSize;
	private int mPageIndex;

	public Where() {
	}

	public Where(String name, Object value) {
		this(new Param(name, value));
	}

	public Where(Param param) {
		mParams.add(param);
	}

	/**
	 * Drops the conditions so far and starts again with this one.
	 */
	public void setParam(Param param) {
		mParams.clear();
		mParams.add(param);
	}

	public void addParam(Param param) {
		mParams.add(param);
	}

	public void setOrder(Order order) {
		mOrders.clear();
		mOrders.add(order);
	}

	public void addOrder(Order order) {
		mOrders.add(order);
	}

	/**
	 * pageIndex counts from 0.
	 */
	public void setPager(int pageSize, int pageIndex) {
		mPageSize = pageSize;
		mPageIndex = pageIndex;
	}

	String selection() {
		if (mParams.isEmpty()) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < mParams.size(); i++) {
			Param param = mParams.get(i);
			if (i > 0) {
				builder.append(' ').append(param.mLogic).append(' ');
			}
			builder.append(param.mName).append(' ').append(param.mOperator).append(" ?");
		}
		return builder.toString();
	}

	String[] selectionArgs() {
		String[] args = new String[mParams.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = String.valueOf(mParams.get(i).mValue);
		}
		return args;
	}

	String orderBy() {
		if (mOrders.isEmpty()) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < mOrders.size(); i++) {
			Order order = mOrders.get(i);
			if (i > 0) {
				builder.append(',');
			}
			builder.append(order.mName).append(order.mAsc ? " ASC" : " DESC");
		}
		return builder.toString();
	}

	/**
	 * "offset,count" for SQLite's LIMIT, or null when no page is set.
	 */
	String limit() {
		return mPageSize > 0 ? (mPageIndex * mPageSize) + "," + mPageSize : null;
	}
}
