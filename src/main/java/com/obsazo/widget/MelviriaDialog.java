/*
 * Shows a message with up to two buttons from a fixed layout. Callers set the message, texts and
 * listeners before the dialog is first shown, because onCreate copies them into the views only
 * once. A click on either button goes to that button's listener, if one was set, and then
 * dismisses the dialog.
 */
package com.obsazo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obsazo.android.R;

public class MelviriaDialog extends Dialog
{
	public static final int BUTTON_CLOSE = 0;
	public static final int BUTTON_LEFT = 1;
	public static final int BUTTON_RIGHT = 2;

	private String mMessage;
	private DialogInterface.OnClickListener mButtonOnClickListener0;
	private DialogInterface.OnClickListener mButtonOnClickListener1;
	private CharSequence mButtonCharSequence0;
	private CharSequence mButtonCharSequence1;

	public MelviriaDialog(Context context)
	{
		super(context);
	}

	public MelviriaDialog(Context context, int theme)
	{
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.melviria_dialog);
		// init must run after setContentView, because it looks up its views in that layout.
		init();
	}

	private void init()
	{
		TextView lblMessage = (TextView)findViewById(R.id.zhikendialog_message);
		lblMessage.setText(mMessage);
		Button button0 = (Button)findViewById(R.id.zhikendialog_button0);
		Button button1 = (Button)findViewById(R.id.zhikendialog_button1);
		button0.setOnClickListener(mOnClickListener);
		button0.setText(mButtonCharSequence0);
		// The second button is shown only when setButton1 gave it text; otherwise GONE hides it
		// and takes it out of the layout.
		if (mButtonCharSequence1 != null)
		{
			button1.setOnClickListener(mOnClickListener);
			button1.setText(mButtonCharSequence1);
			button1.setVisibility(View.VISIBLE);
		}
		else
		{
			button1.setVisibility(View.GONE);
		}
	}

	/**
	 * One handler serves both buttons and tells them apart by view id; the first button passes
	 * BUTTON_LEFT as the which argument and the second passes BUTTON_RIGHT.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.zhikendialog_button0:
				if (mButtonOnClickListener0 != null)
					mButtonOnClickListener0.onClick(MelviriaDialog.this, BUTTON_LEFT);
				// The dialog is dismissed whether or not a listener was set.
				dismiss();
				break;
			case R.id.zhikendialog_button1:
				if (mButtonOnClickListener1 != null)
					mButtonOnClickListener1.onClick(MelviriaDialog.this, BUTTON_RIGHT);
				dismiss();
				break;
			}
		}
	};

	public void setMessage(String message)
	{
		mMessage = message;
	}

	/**
	 * Text-only form: a click still dismisses the dialog, but no listener is called.
	 */
	public void setButton0(CharSequence text)
	{
		setButton0(text, null);
	}

	public void setButton0(CharSequence text, DialogInterface.OnClickListener listener)
	{
		mButtonCharSequence0 = text;
		mButtonOnClickListener0 = listener;
	}

	public void setButton1(CharSequence text)
	{
		setButton1(text, null);
	}

	/**
	 * Has an effect only if called before the dialog's onCreate runs; null text keeps this button
	 * hidden.
	 */
	public void setButton1(CharSequence text, DialogInterface.OnClickListener listener)
	{
		mButtonCharSequence1 = text;
		mButtonOnClickListener1 = listener;
	}
}
