/*
 * Builds a title bar from an inflated layout and configures it from attributes written without a
 * namespace in the XML. It holds left and right buttons, a title, a slot for a custom centre view,
 * a progress spinner and a network-error label. Clicking the error text opens the system wireless
 * settings. Each attribute can be a resource reference or, for texts and the button color, a
 * literal string.
 */
package com.obsazo.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsazo.android.R;

/**
 * 加入this.findViewById(TitleBar.BUTTON_LEFT_ID)<br>
 * 加入this.findViewById(TitleBar.BUTTON_RIGHT_ID)<br>
 */
public class TitleBar extends LinearLayout {

	public static final int BUTTON_LEFT_ID = R.id.titlebar_left;
	public static final int BUTTON_RIGHT_ID = R.id.titlebar_right;

	private RelativeLayout titlebar_main_layout;
	private RelativeLayout titlebar_bgtop48dp;
	private Button mButtonLeft;
	private Button mButtonRight;
	private ProgressBar mProgressBar;
	private TextView mTextTitle;
	private RelativeLayout mCustomView;
	private LinearLayout mNeterrLayout;
	private TextView mTextNeterr;

	/**
	 * initView must run first, because initAttr configures the children it inflates.
	 */
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		initAttr(context, attrs, 0);
	}

	private void initView(final Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, then added with MATCH_PARENT width and WRAP_CONTENT height.
		View v = inflater.inflate(R.layout.titlebar, null);
		titlebar_main_layout = (RelativeLayout) v.findViewById(R.id.titlebar_main_layout);
		titlebar_bgtop48dp = (RelativeLayout) v.findViewById(R.id.titlebar_bgtop48dp);
		mButtonLeft = (Button) v.findViewById(R.id.titlebar_left);
		mButtonRight = (Button) v.findViewById(R.id.titlebar_right);
		mProgressBar = (ProgressBar) v.findViewById(R.id.titlebar_progress);
		mCustomView = (RelativeLayout) v.findViewById(R.id.titlebar_center);
		mTextTitle = (TextView) v.findViewById(R.id.titlebar_title);
		mNeterrLayout = (LinearLayout) v.findViewById(R.id.titlebar_neterr_layout);
		mTextNeterr = (TextView) v.findViewById(R.id.titlebar_neterr);
		mTextNeterr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		addView(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	private void initAttr(Context context, AttributeSet attrs, int defStyle) {
		// The null namespace means the attributes are written in the XML without a prefix. By
		// default the left button is shown and the right one is hidden.
		boolean left_show = attrs.getAttributeBooleanValue(null, "left_show", true);
		boolean right_show = attrs.getAttributeBooleanValue(null, "right_show", false);
		attrs.getAttributeBooleanValue(null, "message_show", false);

		int title = attrs.getAttributeResourceValue(null, "title", 0);
		int left_bg = attrs.getAttributeResourceValue(null, "left_bg", 0);
		int right_bg = attrs.getAttributeResourceValue(null, "right_bg", 0);
		attrs.getAttributeResourceValue(null, "message_bg", 0);

		int left_text = attrs.getAttributeResourceValue(null, "left_text", 0);
		int right_text = attrs.getAttributeResourceValue(null, "right_text", 0);
		attrs.getAttributeResourceValue(null, "message_text", 0);

		int button_color = attrs.getAttributeResourceValue(null, "button_color", 0);

		mButtonLeft.setVisibility(left_show ? View.VISIBLE : View.GONE);
		// The hidden right button uses INVISIBLE and keeps its space, while the left one uses GONE
		// and releases it.
		mButtonRight.setVisibility(right_show ? View.VISIBLE : View.INVISIBLE);

		if (title != 0) {
			mTextTitle.setText(title);
		}

		if (left_bg != 0) {
			mButtonLeft.setBackgroundResource(left_bg);
		}

		if (right_bg != 0) {
			mButtonRight.setBackgroundResource(right_bg);
		}

		// getAttributeResourceValue gives 0 for a literal string, so the raw attribute text is
		// used instead. That is null when the attribute is absent.
		if (left_text != 0) {
			mButtonLeft.setText(left_text);
		} else {
			mButtonLeft.setText(attrs.getAttributeValue(null, "left_text"));
		}

		if (right_text != 0) {
			mButtonRight.setText(right_text);
		} else {
			mButtonRight.setText(attrs.getAttributeValue(null, "right_text"));
		}

		// A color resource or a literal such as "#FF0000", applied to both buttons. An empty
		// literal leaves their colors unchanged.
		if (button_color != 0) {
			int colirInt = context.getResources().getColor(button_color);
			mButtonLeft.setTextColor(colirInt);
			mButtonRight.setTextColor(colirInt);
		} else {
			String colorString = attrs.getAttributeValue(null, "button_color");
			if (colorString != null && colorString.length() > 0) {
				int colirInt = Color.parseColor(colorString);
				mButtonLeft.setTextColor(colirInt);
				mButtonRight.setTextColor(colirInt);
			}
		}
	}

	public Button getButtonLeft() {
		return mButtonLeft;
	}

	public Button getButtonRight() {
		return mButtonRight;
	}

	public void showProgressBar() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		mProgressBar.setVisibility(View.GONE);
	}

	public TextView getTextTitle() {
		return mTextTitle;
	}
	
	/**
	 * Replaces any earlier custom view in the centre slot.
	 */
	public void setCustomView(View v){
		mCustomView.removeAllViews();
		mCustomView.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Returns the whole error layout, so callers can show or hide the label and its text together.
	 */
	public View getNeterrLabel() {
		return mNeterrLayout;
	}
	
	public void clearBackground(){
		titlebar_main_layout.setBackgroundDrawable(null);
	}
	
	public void setTitleBarBackground(int resid) {
		// Sets the main background and clears the top strip's background so the new one is not
		// covered.
		titlebar_main_layout.setBackgroundResource(resid);
		titlebar_bgtop48dp.setBackgroundDrawable(null);
	}
	
}
