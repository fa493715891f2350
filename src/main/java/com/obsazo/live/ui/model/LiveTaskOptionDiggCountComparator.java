/*
 * Orders task options by digg count.
 */
package com.obsazo.live.ui.model;

import java.util.Comparator;

public class LiveTaskOptionDiggCountComparator implements Comparator<LiveTaskOption>{


	// sorts by digg count, highest first
	@Override
	public int compare(LiveTaskOption lhs, LiveTaskOption rhs) {

		int l1 = lhs.getDigg_count();
		int l2 = rhs.getDigg_count();

		// Equal counts give 0, so Collections.sort, which is stable, keeps their input order.
		return l2 - l1;
	}
}
