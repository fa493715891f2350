/*
 * Declares the accessor and binder an activity uses for its title bar.
 */
package com.obsazo.ui;

import com.obsazo.widget.TitleBar;

/**
 * 所有要使用TitleBar的Activity都要实现这个interface，并在onCreate()中使用setTitleBar(int)方法。<br>
 *
 */
public interface IActivity {
	public TitleBar getTitleBar();

	public void setTitleBar(int titleBarId);
}
