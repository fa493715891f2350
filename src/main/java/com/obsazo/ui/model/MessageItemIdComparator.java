/*
 * Sorts messages by id in descending order, newest id first, using explicit comparisons.
 */
package com.obsazo.ui.model;

import java.util.Comparator;

public class MessageItemIdComparator implements Comparator<MessageItem> {
	@Override
	public int compare(MessageItem lhs, MessageItem rhs) {
		return rhs.getId() < lhs.getId() ? -1 : (rhs.getId() > lhs.getId() ? 1 : 0);
	}
}
