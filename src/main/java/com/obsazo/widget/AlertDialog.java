/*
 * Wraps a Dialog built from an inflated layout behind chainable setters. builder() must run before
 * any setter or show(), because it creates the dialog and looks up the title, message and button
 * views the setters write to. Calling builder() again replaces all of them. Each button setter
 * makes its button visible and installs a wrapping click listener.
 */
package com.obsazo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obsazo.android.R;

/**
 * 标题、内容和一到三个按钮的提示框：new AlertDialog(context).builder().setTitle(..).setMsg(..)
 * .setPositiveButton(..).show()。只显示设置过的按钮；点按钮先关闭提示框，再执行它的监听。
 */
public class AlertDialog {

	private final Context mContext;
	private Dialog mDialog;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private Button btn_pos2;

	public AlertDialog(Context context) {
		mContext = context;
	}

	public AlertDialog builder() {
		// Inflated without a parent; setContentView then attaches the view to the dialog.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_alertdialog, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos2 = (Button) view.findViewById(R.id.btn_pos2);
		mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
		mDialog.setContentView(view);
		return this;
	}

	public AlertDialog setTitle(String title) {
		txt_title.setText(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		return setButton(btn_neg, text, listener);
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		return setButton(btn_pos, text, listener);
	}

	public AlertDialog setPositive2Button(String text, View.OnClickListener listener) {
		return setButton(btn_pos2, text, listener);
	}

	/**
	 * Replaces any earlier listener on the same button, and the wrapped listener receives the
	 * button view. Dismiss is called before the listener runs, so the listener cannot keep the
	 * dialog open.
	 */
	private AlertDialog setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				listener.onClick(v);
			}
		});
		return this;
	}

	public void show() {
		mDialog.show();
	}
}
