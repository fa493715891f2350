/*
 * Sorts wish items by likeCount, highest first, by subtracting counts.
 */
package com.obsazo.ui.model;

import java.util.Comparator;

public class WishItemLikeCountComparator implements Comparator<WishItem> {

	@Override
	public int compare(WishItem lhs, WishItem rhs) {
		return rhs.likeCount - lhs.likeCount;
	}
}
