/*
 * Orders comments newest first by $sysCreated; for example, 200 sorts before 100.
 */
package com.obsazo.ui.model;

import java.util.Comparator;

public class CommentItemCreatedComparator implements Comparator<CommentItem> {

	@Override
	public int compare(CommentItem lhs, CommentItem rhs) {
		// 按创建时间倒序
		return Long.compare(rhs.$sysCreated(), lhs.$sysCreated());
	}

}
