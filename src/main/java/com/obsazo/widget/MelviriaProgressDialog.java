/*
 * Applies the app's dialog theme in the constructor. After the base onCreate has run, it replaces
 * the default content with its own layout.
 */
package com.obsazo.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.obsazo.android.R;

/**
 * 应用自己样式的等待对话框：只有一个转圈的进度。
 */
public class MelviriaProgressDialog extends ProgressDialog {

	public MelviriaProgressDialog(Context context) {
		super(context, R.style.PrivovanDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.melviria_dialog_progress);
	}
}
