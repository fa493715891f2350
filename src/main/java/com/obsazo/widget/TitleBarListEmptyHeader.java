/*
 * Adds a small spacer header, inflated from a layout, to the top of a ListView. The footer method
 * leaves the list unchanged.
 */
package com.obsazo.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.obsazo.android.R;

public class TitleBarListEmptyHeader {

	public static void setTitleBarListEmptyHeader(ListView listView) {
		View listHeader = LayoutInflater.from(listView.getContext()).inflate(R.layout.list_header_empty_small, null);
		// Older Android versions require header views to be added before setAdapter is called.
		listView.addHeaderView(listHeader);
	}

	public static void setTitleBarListEmptyFooter(ListView listView) {

	}

}
