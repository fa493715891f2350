/*
 * Base for dialogs held in mDialog. show registers the dialog as current in GlobalApplication,
 * runs the refresh hook, then displays it. Subclasses must set mDialog, or show and close do
 * nothing.
 */
package com.obsazo.dialog;

import android.app.Dialog;

import com.obsazo.GlobalApplication;

public abstract class BaseDialog {
	public Dialog mDialog;

	public void show() {
		if (mDialog != null) {
			GlobalApplication.setCurrentDialog(mDialog);
			refresh();
			mDialog.show();
		}
	}

	public void close() {
		if (mDialog != null)
			mDialog.dismiss();
	}

	public void refresh() {
	}
}
