/*
 * Shows four payment options, each a row layout holding a check box, and makes them behave like a
 * radio group. Tapping a row or its box checks that box and unchecks the other three through one
 * shared listener. getSelectedPaymentCompanyId then turns the checked box into a numeric id.
 */
package mobi.melviria.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obsazo.android.R;

public class WidgetPayment extends LinearLayout {
	
	public WidgetPayment(Context context) {
		super(context);
		init(context);
	}
	private void init(Context context) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.widget_payment, null);
		// The inflated layout is added before the lookups, since findViewById searches this view's
		// children.
		addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		widget_payment_alipayapp_layout=(RelativeLayout) findViewById(R.id.widget_payment_alipayapp_layout);
		widget_payment_alipaywap_layout=(RelativeLayout) findViewById(R.id.widget_payment_alipaywap_layout);
		widget_payment_tenpaywap_layout=(RelativeLayout) findViewById(R.id.widget_payment_tenpaywap_layout);
		widget_payment_weixin_layout=(RelativeLayout) findViewById(R.id.widget_payment_weixin_layout);
		
		widget_payment_alipayapp_layout.setOnClickListener(mOnClickListener);
		widget_payment_alipaywap_layout.setOnClickListener(mOnClickListener);
		widget_payment_tenpaywap_layout.setOnClickListener(mOnClickListener);
		widget_payment_weixin_layout.setOnClickListener(mOnClickListener);
		
		widget_payment_alipayapp_radio=(CheckBox) findViewById(R.id.widget_payment_alipayapp_radio);
		widget_payment_alipaywap_radio=(CheckBox) findViewById(R.id.widget_payment_alipaywap_radio);
		widget_payment_tenpaywap_radio=(CheckBox) findViewById(R.id.widget_payment_tenpaywap_radio);
		widget_payment_weixin_radio=(CheckBox) findViewById(R.id.widget_payment_weixin_radio);
		
		// A box tapped while already checked toggles itself off first, and the listener then
		// checks it again, so tapping cannot clear a selection.
		widget_payment_alipayapp_radio.setOnClickListener(mOnClickListener);
		widget_payment_alipaywap_radio.setOnClickListener(mOnClickListener);
		widget_payment_tenpaywap_radio.setOnClickListener(mOnClickListener);
		widget_payment_weixin_radio.setOnClickListener(mOnClickListener);
	}
	public int getSelectedPaymentCompanyId() {
		// Boxes are tested in a fixed order, so if several were checked from outside, the first
		// wins. alipayapp gives 1, alipaywap 2, tenpaywap 4 and weixin 5, and none checked gives
		// -1.
		return widget_payment_alipayapp_radio.isChecked()?1:widget_payment_alipaywap_radio.isChecked()?2:widget_payment_tenpaywap_radio.isChecked()?4:widget_payment_weixin_radio.isChecked()?5:-1;
	}
	private OnClickListener mOnClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each case sets all four boxes explicitly, so at most one stays checked after any
			// tap. Ids not listed are ignored.
			switch (v.getId()) {
			case R.id.widget_payment_alipayapp_layout:
			case R.id.widget_payment_alipayapp_radio:
				widget_payment_alipayapp_radio.setChecked(true);
				widget_payment_alipaywap_radio.setChecked(false);
				widget_payment_weixin_radio.setChecked(false);
				widget_payment_tenpaywap_radio.setChecked(false);
				break;
			// Example: tapping the alipaywap row leaves only its box checked, so
			// getSelectedPaymentCompanyId returns 2.
			case R.id.widget_payment_alipaywap_layout:
			case R.id.widget_payment_alipaywap_radio:
				widget_payment_alipayapp_radio.setChecked(false);
				widget_payment_alipaywap_radio.setChecked(true);
				widget_payment_weixin_radio.setChecked(false);
				widget_payment_tenpaywap_radio.setChecked(false);
				break;
			case R.id.widget_payment_tenpaywap_layout:
			case R.id.widget_payment_tenpaywap_radio:
				widget_payment_alipayapp_radio.setChecked(false);
				widget_payment_alipaywap_radio.setChecked(false);
				widget_payment_weixin_radio.setChecked(false);
				widget_payment_tenpaywap_radio.setChecked(true);
				break;
			case R.id.widget_payment_weixin_layout:
			case R.id.widget_payment_weixin_radio:
				widget_payment_alipayapp_radio.setChecked(false);
				widget_payment_alipaywap_radio.setChecked(false);
				widget_payment_weixin_radio.setChecked(true);
				widget_payment_tenpaywap_radio.setChecked(false);
			default:
				break;
			}
			
		}
	
	};
	/**
	 * These fields are filled in init. They are declared after the listener, which only reads them
	 * when a click arrives.
	 */
	private RelativeLayout widget_payment_alipayapp_layout;
	private RelativeLayout widget_payment_alipaywap_layout;
	private RelativeLayout widget_payment_tenpaywap_layout;
	private RelativeLayout widget_payment_weixin_layout;
	private CheckBox widget_payment_alipayapp_radio;
	private CheckBox widget_payment_alipaywap_radio;
	private CheckBox widget_payment_tenpaywap_radio;
	private CheckBox widget_payment_weixin_radio;

	/**
	 * Returns the same layout that init inflates.
	 */
	public int getLayoutResourceId() {
		return R.layout.widget_payment;
	}

}
