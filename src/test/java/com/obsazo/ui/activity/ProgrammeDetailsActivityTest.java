/*
 * Drives a programme's details screen against the stub server: opening it from the ended-lives
 * list, paging its three ViewPager panes, loading the header picture, posting and refusing
 * comments, and sharing after a failed load. Each test first sends the connectivity broadcast. It
 * then either opens a screen from a started intent or sets the programme id in GlobalCurrentData
 * before opening it, and polls with StubServerRule.idleUntil until the loaded text appears. The
 * static helpers findText, clickRow, open, online and login are shared with the other activity
 * tests in this package.
 */
package com.obsazo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.view.RecyclingBitmapDrawable;
import com.obsazo.GlobalCurrentData;
import com.obsazo.StubServerRule;
import com.obsazo.android.R;
import com.obsazo.ui.adapter.CommentAdapter;
import com.obsazo.ui.model.CommentItem;
import com.obsazo.ui.model.UserItem;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A programme's details page, reached from the list of ended lives, and its three panes. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeDetailsActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Before
	public void setUp() {
		online();
	}

	/** The system's connectivity broadcast, which tells the app it is online. */
	static void online() {
		// The broadcast goes through the application, and the following idle runs the queued
		// receivers on the main looper, so the app has seen it before any screen opens.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown view whose text is the given text, or null. */
	static TextView findText(View v, String text) {
		// The search is depth first, in child order, so the first shown match wins. isShown skips
		// views that are hidden or that sit under a hidden parent.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Clicks the list row holding the text. */
	static void clickRow(View root, String text) {
		View v = findText(root, text);
		// Climbs from the text to the view whose parent is the list, which is the row itself. The
		// text must be shown inside a list, as findText returns null otherwise.
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup runs the activity through create, start and resume and makes it visible. A null
		// intent is allowed.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void opensAnEndedProgrammeAndPagesThroughItsPanes() throws Exception {
		LiveendActivity liveend = open(LiveendActivity.class, null);
		View list = liveend.findViewById(R.id.xyh_activity_liveend_list);
		assertTrue(StubServerRule.idleUntil(() -> findText(list, "新歌首唱") != null));
		clickRow(list, "新歌首唱");
		// Taking the started intent and opening it below carries its extras into the details
		// screen.
		Intent next = shadowOf(liveend).getNextStartedActivity();
		assertEquals(ProgrammeDetailsActivity.class.getName(), next.getComponent().getClassName());

		ProgrammeDetailsActivity details = open(ProgrammeDetailsActivity.class, next);
		View pages = details.findViewById(R.id.xyh_activity_programmedetails_viewpager);
		// the middle pane first: the synopsis, the ranking and the latest comments
		assertTrue(StubServerRule.idleUntil(() -> findText(pages, "林夏首次唱出她的新歌。") != null));
		assertEquals("新歌首唱", details.getTitleBar().getTextTitle().getText().toString());
		assertNotNull(findText(pages, "什么时候出专辑"));
		assertNotNull(findText(pages, "积分第一名得演唱会门票"));

		// left: the star's past programmes
		((ViewPager) pages).setCurrentItem(0);
		assertTrue(StubServerRule.idleUntil(() -> findText(pages, "夏夜歌会 第一期") != null));
		// right: all comments
		((ViewPager) pages).setCurrentItem(2);
		assertTrue(StubServerRule.idleUntil(() -> findText(pages, "新歌太好听了") != null));

		// a past programme opens its own details
		((ViewPager) pages).setCurrentItem(0);
		// Runs pending layout after switching back, so the left pane's rows exist before one is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		clickRow(pages, "夏夜歌会 第一期");
		next = shadowOf(details).getNextStartedActivity();
		assertEquals(ProgrammeDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The click records the past programme's id globally, which is how the next details screen
		// learns it.
		assertEquals(5, GlobalCurrentData.getProgrammeId());
	}

	@Test
	public void theGreyHeaderLeavesTheCachedPictureUsable() throws Exception {
		String url = server.server.baseUrl() + "/upload/present_1.png";
		// Points programme 3's cover at a file the stub server serves, so the image loader fetches
		// it into its memory cache.
		server.server.store().find("programmes", "program_id", 3).addProperty("cover", url);
		GlobalCurrentData.setProgrammeId(3);
		ProgrammeDetailsActivity details = open(ProgrammeDetailsActivity.class, null);
		ImageView background = (ImageView) details.findViewById(R.id.xyh_activity_programmedetails_header_bg);
		// The RecyclingBitmapDrawable shows that the loader has set the picture. Every cached
		// bitmap for the URL must then still be unrecycled after the header is greyed.
		assertTrue(StubServerRule.idleUntil(() -> background.getDrawable() instanceof RecyclingBitmapDrawable));
		List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
		assertFalse(cached.isEmpty());
		for (Bitmap bitmap : cached) {
			assertFalse(bitmap.isRecycled());
		}
	}

	/** Logs in seeded user 1001 as the app keeps a login. */
	static void login() {
		// Sets the user in GlobalCurrentData directly, without a login request.
		UserItem user = new UserItem();
		user.id = 1001;
		user.nick = "小鱼";
		user.session = "s1001";
		GlobalCurrentData.updateCurrentLocalInfo(user);
	}

	/** Opens programme 1's details on its comments pane, once they have loaded. */
	private ProgrammeDetailsActivity openComments() throws Exception {
		GlobalCurrentData.setProgrammeId(1);
		ProgrammeDetailsActivity details = open(ProgrammeDetailsActivity.class, null);
		View pages = details.findViewById(R.id.xyh_activity_programmedetails_viewpager);
		((ViewPager) pages).setCurrentItem(2);
		assertTrue(StubServerRule.idleUntil(() -> firstComment(details) != null));
		return details;
	}

	private static CommentItem firstComment(ProgrammeDetailsActivity details) {
		// The pull-to-refresh view wraps a ListView whose adapter is a HeaderViewListAdapter, so
		// the CommentAdapter is unwrapped to read its items. Returning null while the list is
		// empty lets callers poll.
		ListView list = ((PullToRefreshListView) details.findViewById(R.id.xyh_fragment_programmedetails_right_list))
				.getRefreshableView();
		List<CommentItem> items = ((CommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
				.getItemList();
		return items.isEmpty() ? null : items.get(0);
	}

	private static void send(ProgrammeDetailsActivity details, String text) {
		EditText input = (EditText) details.findViewById(R.id.xyh_fragment_programmedetails_right_input);
		input.setText(text);
		// Plays the keyboard's send action, which reaches the field's editor-action listener as
		// pressing send would.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	@Test
	public void postsACommentThatTheNextLoadListsFirst() throws Exception {
		login();
		ProgrammeDetailsActivity details = openComments();
		assertEquals("再唱一首", firstComment(details).content);
		send(details, "第一次来听");
		// Once the reply arrives, the posted comment heads the list, owned by the logged-in nick.
		assertTrue(StubServerRule.idleUntil(() -> "第一次来听".equals(firstComment(details).content)));
		assertEquals("小鱼", firstComment(details).owner());

		// A fresh screen loads from the server, showing the comment was stored and not only added
		// locally.
		ProgrammeDetailsActivity again = openComments();
		assertEquals("第一次来听", firstComment(again).content);
		assertEquals("小鱼", firstComment(again).owner());
	}

	@Test
	public void refusesAnEmptyComment() throws Exception {
		login();
		ProgrammeDetailsActivity details = openComments();
		// Counts the stored comments first, so the test can show that the blank text never reaches
		// the store.
		int stored = server.server.store().list("programme_comments").size();
		send(details, "   ");
		shadowOf(Looper.getMainLooper()).idle();
		// Whitespace alone counts as empty, and the app shows its dialog with this message.
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.zhikendialog_message);
		assertEquals("评论内容不能为空", message.getText().toString());
		assertEquals(stored, server.server.store().list("programme_comments").size());
	}

	@Test
	public void sharingAProgrammeWhoseDetailsDidNotLoadKeepsTheScreen() throws Exception {
		// With the server stopped the details never load, and pressing the title bar's right
		// button must not finish the screen.
		server.server.stop();
		GlobalCurrentData.setProgrammeId(1);
		ProgrammeDetailsActivity details = open(ProgrammeDetailsActivity.class, null);
		shadowOf(Looper.getMainLooper()).idle();
		details.getTitleBar().getButtonRight().performClick();
		assertFalse(details.isFinishing());
	}
}
