/*
 * Runs the star pages, wishes, feeds, comments and search through the app's activities against the
 * StubServerRule server, signing a seeded account in by setting the current user before a screen
 * is built. Each screen is built alone, and the next one comes from the intent the previous one
 * started. Loads run as AsyncTasks, so tests either poll with idleUntil or call awaitTasks. Rows
 * are read in two ways: texts and row make fresh rows from the adapter, while shownTexts and the
 * getChildAt loops read the list's own children, which layout must have made first.
 */
package com.obsazo.ui;

import static com.obsazo.StubServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obsazo.GlobalCurrentData;
import com.obsazo.StubServerRule;
import com.obsazo.android.R;
import com.obsazo.live.ui.activity.CommentActivity;
import com.obsazo.live.ui.activity.MyAttentionActivity;
import com.obsazo.live.ui.activity.NewStarActivity;
import com.obsazo.live.ui.activity.StarPageActivity;
import com.obsazo.ui.activity.SearchActivity;
import com.obsazo.ui.model.UfansItem;
import com.obsazo.ui.model.UstarItem;
import com.obsazo.waterfall.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The stars, wishes, feeds and search jobs, through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StarJobsTest {

	/**
	 * Each test starts from the rule server's seed, and some tests edit its store directly through
	 * server.server.store().
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	/** Signs a seeded user in the way the app keeps a login. */
	private static void login(long id, String session) {
		// Only the id and session are filled in; every other field of the user keeps its default.
		UfansItem user = new UfansItem();
		user.id = id;
		user.session = session;
		GlobalCurrentData.updateCurrentLocalInfo(user);
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup runs the activity through create, start, resume and visible, so its first loads
		// have begun by the time it returns.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** The next screen the activity started, opened. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Each call takes the next started intent off the queue, so two calls see two different
		// starts. The class check fails when the screen started something else.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return open(cls, started);
	}

	/** Lays the window out, so that lists make their rows. */
	private static void layout(Activity a) {
		// It measures and lays out the decor view at a fixed 480 by 4000 pixels. The tall height
		// lets a short list lay out every row as a child, which getChildAt then reads.
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 4000);
	}

	/** The rows the list shows, as its adapter makes them. */
	private static List<View> rows(Adapter adapter, ListView list) {
		List<View> out = new ArrayList<View>();
		// With no adapter set yet, it returns an empty list instead of failing, so polling lambdas
		// can call it before the load ends.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Passing null as the convert view makes the adapter build a new row each time. These
			// rows are not the list's children, so a click on one reaches only listeners set on
			// that view.
			out.add(adapter.getView(i, null, list));
		}
		return out;
	}

	/** The texts of the views with the id in the list's rows. */
	private static List<String> texts(Adapter adapter, ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (View row : rows(adapter, list)) {
			View v = row.findViewById(id);
			// A row that lacks the id, or holds a non-text view there, is skipped, so the result
			// can be shorter than the adapter's count.
			if (v instanceof TextView) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	private static List<String> texts(ListView list, int id) {
		return texts(list.getAdapter(), list, id);
	}

	/** The list's row whose view with the id shows the text. */
	private static View row(ListView list, int id, String text) {
		for (View row : rows(list.getAdapter(), list)) {
			View v = row.findViewById(id);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return row;
			}
		}
		// Matching is on the full text, not on a part of it.
		throw new AssertionError("no row shows " + text);
	}

	private static void clickDialogButton(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(buttonId).performClick();
	}

	/** Waits until the tasks the screens started so far (AsyncTasks run one after another) have given their results. */
	public static void awaitTasks() throws Exception {
		// execute queues this empty task behind the ones queued before it, so its onPostExecute is
		// posted after theirs. idleUntil runs the main looper until that sets the flag.
		final AtomicBoolean done = new AtomicBoolean();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done.set(true);
			}
		}.execute();
		assertTrue(idleUntil(done::get));
	}

	/** The message of the latest dialog, if it has one. */
	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// It returns null when no dialog has shown yet or the dialog has no message view. Checks
		// written as "text".equals(dialogMessage()) therefore stay false until the dialog appears.
		View message = dialog == null ? null : dialog.findViewById(R.id.zhikendialog_message);
		return message == null ? null : ((TextView) message).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void followAStarSeeItInMyAttentionListThenUnfollow() throws Exception {
		login(1002, "s1002");
		final StarPageActivity page = open(StarPageActivity.class,
				intent(StarPageActivity.class).putExtra("starid", "11").putExtra("starname", "林夏"));
		// The page's first load finishes before the fan count of 1 is read.
		awaitTasks();
		assertEquals("1", text(page, R.id.tv_fans));

		page.findViewById(R.id.iv_attention).performClick();
		// After the follow click, onRefresh reloads the page, and the test polls until the count
		// reads 2.
		page.onRefresh();
		assertTrue(idleUntil(() -> "2".equals(text(page, R.id.tv_fans))));

		final MyAttentionActivity mine = open(MyAttentionActivity.class, intent(MyAttentionActivity.class).putExtra("ismy", true));
		final ListView list = (ListView) mine.findViewById(R.id.lv_myattention_list);
		// A set adapter is taken as the end of the attention list's load.
		assertTrue(idleUntil(() -> list.getAdapter() != null));
		assertEquals("[林夏]", texts(list, R.id.tv_nick).toString());
		assertEquals("[2]", texts(list, R.id.tv_mFollowersCount).toString());

		// unfollow from the attention list
		layout(mine);
		// getChildAt needs the layout just done. When the refreshed count returns to 1, the
		// unfollow has reached the server.
		list.getChildAt(0).findViewById(R.id.iv_myattentionBtn).performClick();
		page.onRefresh();
		assertTrue(idleUntil(() -> "1".equals(text(page, R.id.tv_fans))));
		// A new attention screen loads afresh and should have an adapter with zero rows.
		final MyAttentionActivity again = open(MyAttentionActivity.class, intent(MyAttentionActivity.class).putExtra("ismy", true));
		final ListView emptied = (ListView) again.findViewById(R.id.lv_myattention_list);
		assertTrue(idleUntil(() -> emptied.getAdapter() != null));
		assertEquals(0, emptied.getAdapter().getCount());
	}

	@Test
	public void publishAWishAndSeeItListed() throws Exception {
		login(1001, "s1001");
		final UstarActivity stars = open(UstarActivity.class, intent(UstarActivity.class));
		// The star list is a pull-to-refresh wrapper, and getRefreshableView gives the ListView
		// inside whose adapter the helpers read.
		final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) stars.findViewById(R.id.star_list))
				.getRefreshableView();
		assertTrue(idleUntil(() -> texts(list, R.id.star_item_nick).contains("林夏")));
		// Clicking the row the adapter made starts the star details, which next then picks up.
		row(list, R.id.star_item_nick, "林夏").performClick();

		final UstarDetailsActivity details = next(stars, UstarDetailsActivity.class);
		details.findViewById(R.id.ustardetails_makewish).performClick();
		WishPublishActivity publish = next(details, WishPublishActivity.class);
		((TextView) publish.findViewById(R.id.wishpublish_content)).setText("想听你唱一首新歌");
		((TextView) publish.findViewById(R.id.wishpublish_price)).setText("20");
		publish.findViewById(R.id.wishpublish_publish).performClick();
		// Button1 confirms the publish. The success dialog comes after the server answers, and its
		// button0 closes the publish screen.
		clickDialogButton(R.id.zhikendialog_button1);
		assertTrue(idleUntil(() -> "心愿已发布".equals(dialogMessage())));
		clickDialogButton(R.id.zhikendialog_button0);
		assertTrue(publish.isFinishing());

		final UstarDetailsActivity reopened = open(UstarDetailsActivity.class, intent(UstarDetailsActivity.class));
		// the details come first, then the wish tab is picked
		awaitTasks();
		// Picking the wish tab starts its own load, so the test polls until the new wish is
		// listed.
		reopened.findViewById(R.id.ustardetails_wish_radio).performClick();
		final ListView wishes = ((com.handmark.pulltorefresh.library.PullToRefreshListView) reopened
				.findViewById(R.id.ustardetails_list)).getRefreshableView();
		assertTrue(idleUntil(() -> texts(wishes, R.id.wish_item_name).contains("想听你唱一首新歌")));
	}

	@Test
	public void followAndUnfollowOnTheStarDetails() throws Exception {
		login(1002, "s1002");
		UstarItem star = new UstarItem();
		star.id = 11;
		// The star is set as current before the details screen is built, and only its id is filled
		// in.
		GlobalCurrentData.setUstar(star);
		final UstarDetailsActivity details = open(UstarDetailsActivity.class, intent(UstarDetailsActivity.class));
		final CheckBox follow = (CheckBox) details.findViewById(R.id.ustardetails_followers);
		awaitTasks();
		assertEquals(View.VISIBLE, follow.getVisibility());
		assertEquals("粉丝：1", text(details, R.id.ustardetails_fans));

		follow.performClick();
		// The fan count changes at once on the click, before any reply.
		assertEquals("粉丝：2", text(details, R.id.ustardetails_fans));
		assertTrue(idleUntil(() -> "关注成功, 分享给好友吧".equals(dialogMessage())));
		follow.performClick();
		assertEquals("粉丝：1", text(details, R.id.ustardetails_fans));
		// Both the follow and the unfollow requests finish before a new screen reads the server.
		awaitTasks();

		// the server keeps what the screen shows
		UstarDetailsActivity reopened = open(UstarDetailsActivity.class, intent(UstarDetailsActivity.class));
		// onRefresh forces a reload. The count of 1 and the unchecked box show that the unfollow
		// was the last change the server kept.
		reopened.onRefresh();
		awaitTasks();
		assertEquals("粉丝：1", text(reopened, R.id.ustardetails_fans));
		assertFalse(((CheckBox) reopened.findViewById(R.id.ustardetails_followers)).isChecked());
	}

	/** The texts of the views with the id in the rows the list has laid out, top to bottom. */
	private static List<String> shownTexts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		// Only children made by layout are read, in top-to-bottom order, so layout must run first.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v instanceof TextView) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	@Test
	public void aLikedWishMovesUpAtOnce() throws Exception {
		login(1002, "s1002");
		// The seeded wish 301 is copied as 303 with a new summary, giving the star two wishes
		// before the screen loads.
		JsonObject second = server.server.store().find("wishes", "id", 301).deepCopy();
		second.addProperty("id", 303);
		second.addProperty("summary", "想看林夏跳舞");
		server.server.store().list("wishes").add(second);
		UstarItem star = new UstarItem();
		star.id = 11;
		GlobalCurrentData.setUstar(star);
		final UstarDetailsActivity details = open(UstarDetailsActivity.class, intent(UstarDetailsActivity.class));
		awaitTasks();
		details.findViewById(R.id.ustardetails_wish_radio).performClick();
		final ListView wishes = ((com.handmark.pulltorefresh.library.PullToRefreshListView) details
				.findViewById(R.id.ustardetails_list)).getRefreshableView();
		assertTrue(idleUntil(() -> texts(wishes, R.id.wish_item_name).size() == 2));
		layout(details);
		assertEquals("[想听林夏唱老歌, 想看林夏跳舞]", shownTexts(wishes, R.id.wish_item_name).toString());

		// the second wish, liked, goes on top with its new count before the server answers
		View likeSecond = null;
		// The loop keeps the last row that has a like button, which is the second wish in the
		// order checked just above.
		for (int i = 0; i < wishes.getChildCount(); i++) {
			if (wishes.getChildAt(i).findViewById(R.id.wish_item_likestate) != null) {
				likeSecond = wishes.getChildAt(i).findViewById(R.id.wish_item_likestate);
			}
		}
		likeSecond.performClick();
		// This second layout and check run before awaitTasks, so the reordering and the count
		// starting with 4 come from the screen alone.
		layout(details);
		assertEquals("[想看林夏跳舞, 想听林夏唱老歌]", shownTexts(wishes, R.id.wish_item_name).toString());
		assertTrue(shownTexts(wishes, R.id.wish_item_likecount).get(0).startsWith("4"));
		awaitTasks();
	}

	@Test
	public void aWishTooShortOrEmptyIsNotSent() throws Exception {
		login(1001, "s1001");
		UstarItem star = new UstarItem();
		star.id = 11;
		star.nick = "林夏";
		GlobalCurrentData.setUstar(star);
		WishPublishActivity publish = open(WishPublishActivity.class, intent(WishPublishActivity.class));
		// An empty wish and a two-character wish each stop at a dialog, so they are checked at
		// once with no wait.
		publish.findViewById(R.id.wishpublish_publish).performClick();
		assertEquals("请写下你的心愿", dialogMessage());
		((TextView) publish.findViewById(R.id.wishpublish_content)).setText("唱歌");
		publish.findViewById(R.id.wishpublish_publish).performClick();
		assertEquals("心愿太短了, 再多写几个字吧", dialogMessage());
	}

	@Test
	public void openAFeedAndAddAComment() throws Exception {
		login(1001, "s1001");
		final StarPageActivity page = open(StarPageActivity.class,
				intent(StarPageActivity.class).putExtra("starid", "11").putExtra("starname", "林夏"));
		final ListView feeds = (ListView) page.findViewById(R.id.listview);
		assertTrue(idleUntil(() -> texts(feeds, R.id.tv_title).contains("夏夜歌会")));
		// The comment area of the adapter-made feed row opens the comment screen.
		row(feeds, R.id.tv_title, "夏夜歌会").findViewById(R.id.rl_comment).performClick();

		final CommentActivity comments = next(page, CommentActivity.class);
		final ListView list = (ListView) comments.findViewById(R.id.listview);
		// With no comments yet, the empty view shows once the load ends.
		assertTrue(idleUntil(() -> comments.findViewById(R.id.rl_no_comment).getVisibility() == View.VISIBLE));
		((TextView) comments.findViewById(R.id.et_comment)).setText("今晚唱得真好");
		// the user taps into the box
		View box = comments.findViewById(R.id.et_comment);
		box.requestFocus();
		// Setting focus in the shadow makes the activity's getCurrentFocus return the box when
		// send runs.
		shadowOf(comments).setCurrentFocus(box);
		comments.findViewById(R.id.tv_send).performClick();
		// After the send, the list gets an adapter and turns visible in place of the empty view.
		assertTrue(idleUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE));
		assertEquals("[今晚唱得真好]", texts(list, R.id.tv_comment).toString());

		// the feed list shows the new comment under the feed
		page.onRefresh();
		// A refreshed star page shows the new comment on the feed's first comment line.
		assertTrue(idleUntil(() -> texts(feeds, R.id.tv_comment1).contains("今晚唱得真好")));
	}

	@Test
	public void supportAFeed() throws Exception {
		login(1001, "s1001");
		final StarPageActivity page = open(StarPageActivity.class,
				intent(StarPageActivity.class).putExtra("starid", "11").putExtra("starname", "林夏"));
		final ListView feeds = (ListView) page.findViewById(R.id.listview);
		awaitTasks();
		// Layout gives the feed list children, and the loop picks the row with the wanted title.
		layout(page);
		View shown = null;
		for (int i = 0; i < feeds.getChildCount(); i++) {
			TextView title = (TextView) feeds.getChildAt(i).findViewById(R.id.tv_title);
			if (title != null && "新歌首唱".equals(title.getText().toString())) {
				shown = feeds.getChildAt(i);
			}
		}
		shown.findViewById(R.id.rl_zan).performClick();
		// The support count reads 1 right after the click.
		assertEquals("1", ((TextView) shown.findViewById(R.id.tv_zan)).getText().toString());
		// the support is kept: the reloaded list counts it
		assertTrue(idleUntil(() -> {
			page.onRefresh();
			awaitTasks();
			return "1".equals(((TextView) row(feeds, R.id.tv_title, "新歌首唱").findViewById(R.id.tv_zan)).getText().toString());
		}));
	}

	@Test
	public void searchAWordForStarsAndContent() throws Exception {
		final SearchActivity search = open(SearchActivity.class, intent(SearchActivity.class));
		((TextView) search.findViewById(R.id.et_search)).setText("夏");
		search.findViewById(R.id.rl_searchbar).performClick();
		// The tab labels carry the result counts: one user and two content items.
		assertTrue(idleUntil(() -> "用户(1)".equals(text(search, R.id.cb_left)) && "内容(2)".equals(text(search, R.id.cb_right))));
		assertEquals("[林夏]", texts((ListView) search.findViewById(R.id.lv_search_star), R.id.tv_nick).toString());
		search.findViewById(R.id.cb_right).performClick();
		assertEquals("[夏夜歌会, 夏夜歌会 第一期]", contentTitles(search).toString());
	}

	/** The titles the 内容 tab lists. */
	private static List<String> contentTitles(SearchActivity search) {
		// Only rows the XListView already holds as children are read, not the adapter's.
		XListView content = (XListView) search.findViewById(R.id.xlv_search_content);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < content.getChildCount(); i++) {
			View title = content.getChildAt(i).findViewById(R.id.tv_title);
			if (title != null) {
				titles.add(((TextView) title).getText().toString());
			}
		}
		return titles;
	}

	@Test
	public void aTappedRecommendedWordIsTheWordTheContentTabSearches() throws Exception {
		final SearchActivity search = open(SearchActivity.class, intent(SearchActivity.class));
		final ViewGroup words = (ViewGroup) search.findViewById(R.id.fl_recommend);
		// the seed recommends 夏, then 周末
		assertTrue(idleUntil(() -> words.getChildCount() == 2));
		// Tapping the first recommended word runs its search, giving the same content count of 2
		// as a typed search.
		words.getChildAt(0).findViewById(R.id.tv_recommend).performClick();
		assertTrue(idleUntil(() -> "内容(2)".equals(text(search, R.id.cb_right))));
		search.findViewById(R.id.cb_right).performClick();
		assertTrue(idleUntil(() -> contentTitles(search).size() == 2));
		assertEquals("[夏夜歌会, 夏夜歌会 第一期]", contentTitles(search).toString());
	}

	@Test
	public void theNewStarsRankShowsWhomTheUserFollowsAndItsButtonUnfollows() throws Exception {
		login(1001, "s1001"); // follows 林夏
		final NewStarActivity rank = open(NewStarActivity.class, intent(NewStarActivity.class));
		final ListView list = (ListView) rank.findViewById(R.id.lv_newStar_list);
		assertTrue(idleUntil(() -> list.getAdapter() != null));
		layout(rank);
		assertFalse(row(list, R.id.tv_nick, "周末").findViewById(R.id.iv_attentionBtn).isSelected());
		// The index from the adapter-made texts is used as a child index, which matches only
		// because every row is laid out from the top.
		View followed = list.getChildAt(texts(list, R.id.tv_nick).indexOf("林夏")).findViewById(R.id.iv_attentionBtn);
		assertTrue(followed.isSelected());
		followed.performClick();
		// The button clears at once. After awaitTasks, the server's follows list for user 1001 is
		// empty.
		assertFalse(followed.isSelected());
		awaitTasks();
		assertEquals(0, server.server.store().find("users", "id", 1001).getAsJsonArray("follows").size());
	}

	@Test
	public void searchWithAnEmptyBoxOnlyWarns() throws Exception {
		SearchActivity search = open(SearchActivity.class, intent(SearchActivity.class));
		search.findViewById(R.id.rl_searchbar).performClick();
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		// After the looper idles, the word list is still visible and the result area is not.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, search.findViewById(R.id.sv_word_list).getVisibility());
		assertFalse(search.findViewById(R.id.rl_result).getVisibility() == View.VISIBLE);
	}
}
