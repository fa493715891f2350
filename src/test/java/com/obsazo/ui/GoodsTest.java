package com.obsazo.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.XingyuanViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obsazo.GlobalCurrentData;
import com.obsazo.StubServerRule;
import com.obsazo.android.R;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.widget.MelviriaDialog;
import com.obsazo.ui.fragment.GoodsFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/** Goods: the lists, a goods item with its comments, and publishing a comment; as the signed-in fan 1001. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	/** Signs in the seeded fan 1001 as the app keeps a login. */
	static void login() {
		GlobalCurrentData.updateCurrentLocalInfo(JsonToItemHelper.toUfansItem(
				"{\"id\":1001,\"nick\":\"小鱼\",\"pnum\":\"13800000001\",\"session\":\"s1001\"}"));
	}

	/** The fragment's list, once it holds at least count rows besides its headers and footers. */
	static ListView shown(Fragment fragment, int listId, int count) throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ListView list = ((PullToRefreshListView) host.findViewById(listId)).getRefreshableView();
		assertTrue(StubServerRule.idleUntil(() -> rows(list).size() >= count));
		return list;
	}

	/** The text of each row's views, row by row (headers, footers and empty placeholders left out). */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		int first = list.getHeaderViewsCount();
		for (int i = first; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			String text = texts(list.getAdapter().getView(i, null, list));
			if (!text.isEmpty()) {
				rows.add(text);
			}
		}
		return rows;
	}

	static String texts(View v) {
		if (v instanceof TextView) {
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + " " : "";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** Pulls the list down and lets go: the gesture as the list takes it over from its rows. */
	static void pull(PullToRefreshListView list) {
		list.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		list.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 120, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** Picks the filter at index in the title bar's filter list. */
	static void pickFilter(Activity host, int index) {
		host.findViewById(R.id.filter_label).performClick();
		ListView filters = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.filter_list);
		filters.getAdapter().getView(index, null, filters).findViewById(R.id.filter_item_text).performClick();
	}

	static void clickRow(ListView list, int row) {
		list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).performClick();
	}

	/** Starts the activity the given one started last. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The message of the app's dialog shown last (progress dialogs left out), or null. */
	static String dialogMessage() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i) instanceof MelviriaDialog) {
				Dialog d = dialogs.get(i);
				return d.isShowing() ? ((TextView) d.findViewById(R.id.zhikendialog_message)).getText().toString() : null;
			}
		}
		return null;
	}

	/** Presses the right (ok) button of the dialog shown. */
	static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.zhikendialog_button1).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens a goods item from the goods list (row 0: the signed album, a physical item of 88). */
	static GoodsDetailsActivity openGoods(int row) throws Exception {
		ListView list = shown(new GoodsFragment(), R.id.goods_list, 4);
		clickRow(list, row);
		GoodsDetailsActivity details = next((Activity) list.getContext(), GoodsDetailsActivity.class);
		assertTrue(StubServerRule.idleUntil(() -> details.findViewById(R.id.goodsdetails_bottombtn_pruple).isShown()));
		return details;
	}

	@Test
	public void goodsListsByChannelWithBanners() throws Exception {
		login();
		GoodsFragment goods = new GoodsFragment();
		ListView list = shown(goods, R.id.goods_list, 4);
		assertEquals(4, rows(list).size());
		assertTrue(rows(list).get(0).contains("签名专辑"));
		assertTrue(rows(list).get(0).contains("林夏"));
		// the first channel shows the banners
		FragmentActivity host = (FragmentActivity) list.getContext();
		XingyuanViewPager banners = (XingyuanViewPager) host.findViewById(R.id.goods_binner_pager);
		int seeded = server.server.store().list("banners").size();
		assertTrue(StubServerRule.idleUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == seeded));
		// a page request, made off the main thread as the list's loader makes it, reloads them
		JsonObject banner = server.server.store().list("banners").get(0).deepCopy();
		banner.addProperty("id", 4);
		server.server.store().list("banners").add(banner);
		Thread request = new Thread(() -> goods.onRequest(0, 1, 5));
		request.start();
		request.join();
		assertTrue(StubServerRule.idleUntil(() -> banners.getAdapter().getCount() == seeded + 1));

		// the weekend channel: its one goods item
		pickFilter(host, 2);
		assertTrue(StubServerRule.idleUntil(() -> rows(list).size() == 1));
		assertTrue(rows(list).get(0).contains("应援棒"));
	}

	@Test
	public void goodsDetailsWithComments() throws Exception {
		login();
		GoodsDetailsActivity details = openGoods(0);
		assertEquals("签名专辑", text(details, R.id.goodsdetails_name));
		assertTrue(text(details, R.id.goodsdetails_price).contains("88"));
		// its style's two pictures
		assertEquals("1/2", text(details, R.id.goodsdetails_display_pageno));
		// the comments come with a pull on the list
		pull((PullToRefreshListView) details.findViewById(R.id.goodsdetails_list));
		ListView comments = ((PullToRefreshListView) details.findViewById(R.id.goodsdetails_list)).getRefreshableView();
		assertTrue(StubServerRule.idleUntil(() -> rows(comments).toString().contains("包装很用心")));
		assertTrue(rows(comments).get(0).contains("阿杰"));
	}

	@Test
	public void publishGoodsComment() throws Exception {
		login();
		GoodsDetailsActivity details = openGoods(0);
		details.findViewById(R.id.goodsdetails_comment_publish).performClick();
		CommentPublishActivity publish = next(details, CommentPublishActivity.class);

		// an empty comment is refused
		publish.findViewById(R.id.goodscomment_publish).performClick();
		assertEquals(publish.getString(R.string.dialog_message_valid_comment_empty), dialogMessage());

		((TextView) publish.findViewById(R.id.goodscomment_content)).setText("签名很清楚");
		publish.findViewById(R.id.goodscomment_publish).performClick();
		assertTrue(StubServerRule.idleUntil(publish::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

		shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		ListView comments = ((PullToRefreshListView) details.findViewById(R.id.goodsdetails_list)).getRefreshableView();
		assertTrue(rows(comments).get(0).contains("签名很清楚"));
		// and the goods' comment list now holds it
		pull((PullToRefreshListView) details.findViewById(R.id.goodsdetails_list));
		assertTrue(StubServerRule.idleUntil(() -> rows(comments).size() == 2));
		assertTrue(rows(comments).get(0).contains("签名很清楚 "));
		assertTrue(rows(comments).get(0).contains("小鱼"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aGoodsItemWhoseSaleHasEndedIsNotReloadedOverAndOver() throws Exception {
		login();
		server.server.store().find("goods", "id", 201).addProperty("deadline", Store.now() - 60);
		Field field = StubServer.class.getDeclaredField("endpoints");
		field.setAccessible(true);
		StubServer.Endpoint details = ((Map<String, StubServer.Endpoint>) field.get(server.server))
				.get("/melviria/getgoodsdetails.php");
		AtomicInteger loads = new AtomicInteger();
		server.server.on("/melviria/getgoodsdetails.php", req -> {
			loads.incrementAndGet();
			return details.handle(req);
		});
		openGoods(0);
		assertFalse(StubServerRule.idleUntil(() -> loads.get() > 4));
	}
}
