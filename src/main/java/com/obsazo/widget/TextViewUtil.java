/*
 * Static helpers that set a TextView's text, showing empty text for a null value or an absent
 * resource id, or leaving the text unchanged in the prefix and suffix forms.
 */
package com.obsazo.widget;

import android.widget.TextView;

public class TextViewUtil {

	public static void setText(TextView v, int resId) {
		// Ids of 0 or less count as absent and give empty text.
		if(resId > 0){
			v.setText(resId);
		} else {
			v.setText("");
		}
	}

	public static void setText(TextView v, String value) {
		if(value != null){
			v.setText(value);
		} else {
			v.setText("");
		}
	}

	/**
	 * Null entries are skipped, so ("a", null, "b") shows "ab". A single String argument binds to
	 * the String overload instead.
	 */
	public static void setText(TextView v, String... values) {
		if (values != null) {
			StringBuilder stb = new StringBuilder();
			for(String value : values){
				if(value != null){
					stb.append(value);
				}
			}
			v.setText(stb.toString());
		} else {
			v.setText("");
		}
	}

	public static void setTextForPrefix(TextView v, int prefixResId, Object value) {
		// If either part is missing, the current text is kept. Prefix "Age: " and value 5 show
		// "Age: 5".
		if (prefixResId != 0 && value != null) {
			v.setText(new StringBuilder().append(v.getContext().getString(prefixResId)).append(value).toString());
		}
	}

	public static void setTextForSuffix(TextView v, Object value, int suffixResId) {
		if (value != null && suffixResId != 0) {
			// Same rule as the prefix form, with the resource string after value.
			v.setText(new StringBuilder().append(value).append(v.getContext().getString(suffixResId)).toString());
		}
	}

}
