/*
 * Measures every adapter row of a ListView or GridView and writes the summed height into its
 * LayoutParams, so the view sits unscrolled in a scrolling parent. Each row is a fresh getView(i,
 * null, ...) view, and a null adapter leaves the params as they were.
 */
package mobi.melviria.common.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 嵌在 ScrollView 里的 ListView/GridView 不会自己展开：这里按全部子项量出高度，写进 LayoutParams。
 */
public class ScrollListUtility {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// An UNSPECIFIED width lets each row take its natural width, which can differ from the
		// list's laid-out width.
		setListViewHeight(listView, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}

	/**
	 * 宽度固定为 width，高度按该宽度下全部子项之和。
	 */
	public static void setListViewHeightAndWidthBasedOnChildren(ListView listView, int width) {
		if (setListViewHeight(listView, View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY))) {
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.width = width;
			listView.setLayoutParams(params);
		}
	}

	private static boolean setListViewHeight(ListView listView, int widthSpec) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return false;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 40 px with a 1 px divider and no padding give
		// 120 + 2 = 122 px, and zero rows give just the padding.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
		return true;
	}

	/**
	 * 每行取该行最高的一项，numColumns 列。
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null || numColumns <= 0) {
			return;
		}
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		int rowHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, gridView);
			item.measure(unspecified, unspecified);
			rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			// A row closes on its last column or on the last item: 5 items in 2 columns close rows
			// at 1, 3 and 4, and rowHeight restarts at zero.
			if (i % numColumns == numColumns - 1 || i == adapter.getCount() - 1) {
				totalHeight += rowHeight;
				rowHeight = 0;
			}
		}
		int rows = (adapter.getCount() + numColumns - 1) / numColumns;
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + gridView.getVerticalSpacing() * Math.max(0, rows - 1)
				+ gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
	}
}
