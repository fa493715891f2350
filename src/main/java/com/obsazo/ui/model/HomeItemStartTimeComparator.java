/*
 * Orders HomeItem objects by play timestamp, earliest start first, from the difference of the two
 * values.
 */
package com.obsazo.ui.model;

import java.util.Comparator;

public class HomeItemStartTimeComparator implements Comparator<HomeItem> {

	@Override
	public int compare(HomeItem lhs, HomeItem rhs) {
		return (int)(lhs.getTimestampPlay()-rhs.getTimestampPlay());
	}

}
