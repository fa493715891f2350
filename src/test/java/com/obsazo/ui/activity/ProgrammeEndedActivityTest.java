/*
 * Covers the all-programmes list, an ended programme's page and its comments screen against the
 * stub server. The list test reads the adapter's items past the header rows, then scrolls a row
 * into view and sends a touch release on its picture. The page test looks for seeded counts and
 * names. The comment test posts through ProgrammeCommentActivity and reopens it from the same
 * intent to see the stored comment first.
 */
package com.obsazo.ui.activity;

import static com.obsazo.ui.activity.ProgrammeDetailsActivityTest.findText;
import static com.obsazo.ui.activity.ProgrammeDetailsActivityTest.login;
import static com.obsazo.ui.activity.ProgrammeDetailsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obsazo.GlobalCurrentData;
import com.obsazo.StubServerRule;
import com.obsazo.android.R;
import com.obsazo.ui.adapter.CommentAdapter;
import com.obsazo.ui.model.CommentItem;
import com.obsazo.ui.model.Home111Item;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** All programmes, an ended programme's page and its comments screen. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeEndedActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Before
	public void setUp() {
		ProgrammeDetailsActivityTest.online();
	}

	@Test
	public void listsAllProgrammesAndOpensAnEndedOne() throws Exception {
		ProgrammeHotAllActivity hot = open(ProgrammeHotAllActivity.class, null);
		ListView list = ((PullToRefreshListView) hot.findViewById(R.id.xyh_common_pulllist)).getRefreshableView();
		// Counts only data rows, leaving out the header and footer views the list adds, and waits
		// for at least four.
		assertTrue(StubServerRule.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 4));
		// the live, the upcoming and the two ended programmes, with their counts
		StringBuilder shown = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			Home111Item item = (Home111Item) list.getAdapter().getItem(i);
			// Each item adds its status label, then its online count, then a space. For example,
			// the live item with 128 online gives the first part of the expected string.
			shown.append(item.getStatusLabel()).append(item.getOnline()).append(' ');
		}
		assertEquals("直播中128 预告0 回放96 回放512 ", shown.toString());

		// a released touch on the ended programme's picture opens its page
		list.setSelection(list.getHeaderViewsCount() + 3);
		shadowOf(Looper.getMainLooper()).idle();
		View row = findText(list, "512");
		// Climbs to the row view that is a direct child of the list.
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		long t = SystemClock.uptimeMillis();
		row.findViewById(R.id.xyh_listitem_home111_icon)
				.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent next = shadowOf(hot).getNextStartedActivity();
		assertEquals(ProgrammeEndedActivity.class.getName(), next.getComponent().getClassName());
		// Opening records the tapped programme's id, 3, in GlobalCurrentData.
		assertEquals(3, GlobalCurrentData.getProgrammeId());
	}

	@Test
	public void showsTheEndedProgramme() throws Exception {
		GlobalCurrentData.setProgrammeId(3);
		ProgrammeEndedActivity ended = open(ProgrammeEndedActivity.class, null);
		View root = ended.getWindow().getDecorView();
		assertTrue(StubServerRule.idleUntil(() -> findText(root, "新歌首唱") != null));
		assertNotNull(findText(root, "林夏首次唱出她的新歌。"));
		// online, comments and flowers; the score ranking and the latest comments
		assertNotNull(findText(root, "512"));
		assertNotNull(findText(root, "12"));
		assertNotNull(findText(root, "88"));
		assertNotNull(findText(root, "阿杰"));
		assertNotNull(findText(root, "什么时候出专辑"));
	}

	private static CommentItem firstComment(ProgrammeCommentActivity activity) {
		// Same unwrapping as on the details screen, but on this screen's pull list.
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.xyh_common_pulllist)).getRefreshableView();
		List<CommentItem> items = ((CommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
				.getItemList();
		return items.isEmpty() ? null : items.get(0);
	}

	@Test
	public void postsACommentOnTheEndedProgramme() throws Exception {
		login();
		GlobalCurrentData.setProgrammeId(3);
		ProgrammeEndedActivity ended = open(ProgrammeEndedActivity.class, null);
		View root = ended.getWindow().getDecorView();
		assertTrue(StubServerRule.idleUntil(() -> findText(root, "新歌首唱") != null));
		// The publish button starts the comments screen rather than posting.
		ended.findViewById(R.id.xyh_activity_programmeended_commentpublish).performClick();
		Intent next = shadowOf(ended).getNextStartedActivity();
		assertEquals(ProgrammeCommentActivity.class.getName(), next.getComponent().getClassName());

		ProgrammeCommentActivity comments = open(ProgrammeCommentActivity.class, next);
		assertTrue(StubServerRule.idleUntil(() -> firstComment(comments) != null));
		assertEquals("什么时候出专辑", firstComment(comments).content);
		((EditText) comments.findViewById(R.id.live_layout_commentcontrol_publish_input)).setText("回放也好听");
		comments.findViewById(R.id.live_layout_commentcontrol_publish_submit).performClick();
		assertTrue(StubServerRule.idleUntil(() -> "回放也好听".equals(firstComment(comments).content)));

		// Opening a new instance with the same intent reloads the list from the server, so the new
		// comment heads it, owned by the logged-in nick.
		ProgrammeCommentActivity again = open(ProgrammeCommentActivity.class, next);
		assertTrue(StubServerRule.idleUntil(() -> firstComment(again) != null));
		assertEquals("回放也好听", firstComment(again).content);
		assertEquals("小鱼", firstComment(again).owner());
	}
}
