/*
 * Builds and caches twenty sample Ranking entries. The first call fills the list, and later calls
 * return that same list instance.
 */
package com.obsazo.live.helper;

import com.obsazo.live.ui.model.Ranking;

import java.util.ArrayList;
import java.util.List;

public class TestDataRanking {

	private static List<Ranking> mList;
	public static List<Ranking> getList()
	{
		// The list is created only while the field is still null, so all twenty entries are built
		// once per class load.
		if(mList==null)
		{
			mList=new ArrayList<Ranking>();
			// All twenty entries share this one image URL.
			String img = "http://c.hiphotos.baidu.com/ting/pic/item/b2de9c82d158ccbfd299691d1bd8bc3eb13541f4.jpg";
			// Ranks 1 to 20 cycle through five names and five scores that fall by 111 each step,
			// from 999 to 555, so rank 6 repeats the score and name of rank 1.
			mList.add(new Ranking(1, 999,img,"张三"));
			mList.add(new Ranking(2, 888,img,"李四"));
			mList.add(new Ranking(3, 777,img,"Wang Wu"));
			mList.add(new Ranking(4, 666,img,"Zhao liuing"));
			mList.add(new Ranking(5, 555,img,"繁体字"));

			mList.add(new Ranking(6, 999,img,"张三"));
			mList.add(new Ranking(7, 888,img,"李四"));
			mList.add(new Ranking(8, 777,img,"Wang Wu"));
			mList.add(new Ranking(9, 666,img,"Zhao liuing"));
			mList.add(new Ranking(10, 555,img,"繁体字"));

			mList.add(new Ranking(11, 999,img,"张三"));
			mList.add(new Ranking(12, 888,img,"李四"));
			mList.add(new Ranking(13, 777,img,"Wang Wu"));
			mList.add(new Ranking(14, 666,img,"Zhao liuing"));
			mList.add(new Ranking(15, 555,img,"繁体字"));

			mList.add(new Ranking(16, 999,img,"张三"));
			mList.add(new Ranking(17, 888,img,"李四"));
			mList.add(new Ranking(18, 777,img,"Wang Wu"));
			mList.add(new Ranking(19, 666,img,"Zhao liuing"));
			mList.add(new Ranking(20, 555,img,"繁体字"));
		}
		return mList;
	}
}
