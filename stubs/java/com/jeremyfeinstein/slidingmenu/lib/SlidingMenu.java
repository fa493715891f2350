/*
 * Stand-in for the SlidingMenu library's menu view (not served by any registry): the support
 * library's DrawerLayout with the menu as its start drawer, and the members the app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

public class SlidingMenu extends DrawerLayout {

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Opens at once, without the slide. */
	public void showMenu() {
		openDrawer(GravityCompat.START, false);
	}

	public void showContent() {
		closeDrawer(GravityCompat.START, false);
	}

	public boolean isMenuShowing() {
		return isDrawerOpen(GravityCompat.START);
	}

	/** Told each time the menu has opened. */
	public interface OnOpenedListener {
		void onOpened();
	}

	public void setOnOpenedListener(final OnOpenedListener listener) {
		addDrawerListener(new SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				listener.onOpened();
			}
		});
	}
}
