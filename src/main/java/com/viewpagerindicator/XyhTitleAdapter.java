/*
 * Holds a title array and a current index. The count and item lookups read the array directly, so
 * setTitles must be called first, and positions are not range-checked.
 */
package com.viewpagerindicator;

public class XyhTitleAdapter {

    private CharSequence[] mTitles;

    private int mCurrentItemIndex;

    public void setTitles(CharSequence[] titles) {
        mTitles = titles;
    }

    public int getCount() {
        return mTitles.length;
    }

    public CharSequence getItem(int position) {
        return mTitles[position];
    }

    public void setCurrentItem(int current) {
        mCurrentItemIndex = current;
    }

    public int getCurrentItem() {
        return mCurrentItemIndex;
    }
}
