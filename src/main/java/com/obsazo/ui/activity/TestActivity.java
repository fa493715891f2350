/*
 * Shows a fixed list of image items in a horizontal list. initdata parses a built-in JSON array of
 * content/details objects into DisplayItems. initTidbitImageList then copies those items into the
 * adapter's own list, marking each as a photo, before attaching the adapter to the view.
 */
package com.obsazo.ui.activity;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.obsazo.android.R;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.ui.BaseActivity;
import com.obsazo.ui.adapter.DisplayHorizontalListViewAdapter;
import com.obsazo.ui.model.DisplayItem;

import java.util.List;

import mobi.melviria.common.widget.HorizontalListView;

public class TestActivity extends BaseActivity {
	/**
	 * Source list that initdata fills; the copy loop reads it and throws if it is still null.
	 */
	List<DisplayItem> lstDisplayItemSrc;

	HorizontalListView xyh_fragment_programmedetails_main_tidbit_imagehorizontalListview;
	private DisplayHorizontalListViewAdapter mDisplayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xyh_activity_test);

		initTidbitImageList();
	}

	private void initTidbitImageList() {
		xyh_fragment_programmedetails_main_tidbit_imagehorizontalListview = (HorizontalListView) findViewById(R.id.xyh_fragment_programmedetails_main_tidbit_imagehorizontalListview);

		mDisplayAdapter = new DisplayHorizontalListViewAdapter(this,
				R.layout.xyh_listitem__display_item);// item项布局

		// Must run before the copy loop, which reads lstDisplayItemSrc.
		initdata();
		/* 向适配器的数据列表中添加数据 */
		List<DisplayItem> lstDisplayItemDst = mDisplayAdapter.getItemList();
		// The adapter's own list is cleared and refilled in place, with each item's display type
		// set to TYPE_PHOTO, before the adapter is attached.
		lstDisplayItemDst.clear();
		for (int i = 0; i < lstDisplayItemSrc.size(); i++) {
			DisplayItem displayItem = lstDisplayItemSrc.get(i);
			displayItem.setDisplayTypeId(DisplayItem.TYPE_PHOTO);
			lstDisplayItemDst.add(displayItem);
		}

		// The adapter is attached only after its list is filled, so the first layout already sees
		// all the items.
		xyh_fragment_programmedetails_main_tidbit_imagehorizontalListview
				.setAdapter(mDisplayAdapter);
	}

	private void initdata() {
		// 初始化
		String json = "[{\"content\": \"http://photocdn.sohu.com/20130424/Img373834149.jpg\",\"details\": \"第1张图片 y\"},{\"content\": \"http://images.rednet.cn/articleimage/2012/04/19/1535084244.jpg\",\"details\": \"第2张图片 yy\"},{\"content\": \"http://i2.cqnews.net/ent/attachement/jpg/site82/20120911/002564c0c13c11b8ddf028.JPG\",\"details\": \"第3张图片 yyy\"},{\"content\": \"http://photocdn.sohu.com/20130424/Img373834149.jpg\",\"details\": \"第4张图片 yyyy\"}]";
		// The anonymous TypeToken subclass keeps the generic List<DisplayItem> type at runtime, so
		// the parser can build DisplayItem elements from the array's objects.
		lstDisplayItemSrc = JsonToItemHelper.fromJson(json,
				new TypeToken<List<DisplayItem>>() {
				}.getType());

	}

}
