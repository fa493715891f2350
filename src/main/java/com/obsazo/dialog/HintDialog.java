/*
 * A two-button prompt whose layout resource and message text are supplied by the caller. onCreate
 * inflates the layout, puts the message into tv_time and wires both buttons. Cancel always
 * dismisses. Confirm calls the registered ConfirmListener if there is one, and otherwise just
 * dismisses; when a listener is set, the dialog stays open unless the listener closes it.
 */
package com.obsazo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obsazo.android.R;

/**
 * 提示框
 */
public class HintDialog extends Dialog implements  View.OnClickListener {
	Context context;
	int layoutRes;
	private Button confirmBtn;
	private Button cancelBtn;
	private TextView tv_time;
	private TextView tv_title;
	private int check_count = 0;
	private String tips= "";
	private String title = "";
	public HintDialog(Context context, int theme,int resLayout,String tips) {
		super(context, theme);
		this.context = context;
		this.layoutRes=resLayout;
		this.tips=tips;
	}

	public HintDialog(Context context,int resLayout,String tips) {
		super(context);
		this.context = context;
		this.layoutRes=resLayout;
		this.tips=tips;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The given layout must contain confirm_btn, cancel_btn, tv_time and tv_title, because
		// each one is used without a null check.
		setContentView(layoutRes);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		cancelBtn =  (Button) findViewById(R.id.cancel_btn);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setText(tips);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// This default title text (the word "title") stays until setTitle replaces it.
		tv_title.setText("标题");

		//设置可点击的颜色
		confirmBtn.setTextColor(0xFF1E90FF);
		cancelBtn.setTextColor(0xFF1E90FF);

		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_btn:
				dismiss();
				break;
			case R.id.confirm_btn:
				if(confirmListener==null){
					dismiss();
					break;
				}
				confirmListener.confirm();
				break;
		}
	}


	private ConfirmListener confirmListener=null;
	public void setOnConfirmListener(ConfirmListener listener){
		confirmListener=listener;
	}
	public interface ConfirmListener{
		public void confirm();
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Only works after onCreate, because tv_title is assigned there. An empty string hides the
	 * title view instead of setting its text.
	 */
	public void setTitle(String title) {
		this.title = title;
		if(title.equals("")){
			tv_title.setVisibility(View.GONE);
		}else{
			tv_title.setText(title+"");
		}

	}
}
