/*
 * Shows a translucent bottom dialog with two choice buttons and a cancel button, and reports the
 * choice as an int through CheckSexListener.
 */
package com.obsazo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obsazo.android.R;

/**
 * 选择性别弹出框类
 * 
 */
public class SexDialog {

	private CheckSexListener checkSexListener;

	public void showDialog(Activity context) {
		final Dialog dialog = new Dialog(context, R.style.add_dialog);
		View view = View.inflate(context, R.layout.sex_dialog, null);
		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Makes the whole dialog window 80% opaque.
		lp.alpha = 0.8f;
		dialogWindow.setAttributes(lp);
		dialog.show();

		Button btn_boy = (Button) view.findViewById(R.id.btn_boy);
		Button btn_girl = (Button) view.findViewById(R.id.btn_girl);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_boy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The boy button reports 1 and the girl button reports 0. setOnCheckSexListener
				// must be called first, since the listener is used without a null check.
				checkSexListener.checkSex(1);
				dialog.dismiss();
			}
		});

		btn_girl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkSexListener.checkSex(0);
				dialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the dialog without calling the listener.
				dialog.dismiss();
			}
		});
	}

	public void setOnCheckSexListener(CheckSexListener listener) {
		this.checkSexListener = listener;
	}

	public interface CheckSexListener {
		void checkSex(int sex);
	}

}
