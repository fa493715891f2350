package com.obsazo.ui.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HomeItemUtilTest {

	@Test
	public void itemsAreClassifiedByTheServersClock() {
		// The server's clock is 100 s ahead of the device's, so an item shown from 50 s on by the
		// device's clock is shown already.
		long now = System.currentTimeMillis() / 1000;
		HomeItem item = new HomeItem();
		item.setTimestampShow(now + 50);
		item.setTimestampPlay(now + 1000);
		item.setTimestampStop(now + 2000);
		item.setTimestampHide(now + 3000);
		List<HomeItem> items = new ArrayList<HomeItem>(Arrays.asList(item));
		HomeItemUtil util = new HomeItemUtil();
		util.setTimestamp(now + 100);
		util.classify(items);
		assertEquals(HomeItem.STATUS_LIVEPRE, item.getStatus());
		assertEquals(Arrays.asList(item), util.getmHomeItemLivepre());
	}
}
