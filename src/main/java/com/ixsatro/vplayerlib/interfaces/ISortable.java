/*
 * Contract for reordering a list by an integer sort code that the implementer interprets.
 */
package com.ixsatro.vplayerlib.interfaces;

/**
 * @Description: List以多种方式排序
 */
public interface ISortable {
	void sortBy(int sortType);
}
