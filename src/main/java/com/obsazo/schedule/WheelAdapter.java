package com.obsazo.schedule;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	/**
	 * 
	 * @return the items count
	 */
	public int getItemsCount();

	public int getMaximumLength();

	/**
	 * 
	 * @param pIndex
	 *            the item index
	 * @return the wheel item text
	 */
	public String getItem(int pIndex);
}
