/*
 * A ViewPager subclass with no behavior of its own; its one constructor passes context and XML
 * attributes to ViewPager.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横幅和图片浏览用的 ViewPager，调用方只用到 ViewPager 自身的方法。
 */
public class XingyuanViewPager extends ViewPager {

	public XingyuanViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
