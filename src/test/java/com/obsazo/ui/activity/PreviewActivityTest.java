/*
 * Exercises PreviewActivity against the stub server. One test waits for a seeded title and checks
 * the row's date and time formats. The other points the app's server setting at a closed port,
 * lets a load and a pull-down fail, restores the setting and expects a second pull-down to fill
 * the list.
 */
package com.obsazo.ui.activity;

import static com.obsazo.ui.StarJobsTest.awaitTasks;
import static com.obsazo.ui.activity.ProgrammeDetailsActivityTest.findText;
import static com.obsazo.ui.activity.ProgrammeDetailsActivityTest.open;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.obsazo.StubServerRule;
import com.obsazo.android.R;
import com.obsazo.net.RequestHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The coming lives, as the home screen's "more" opens them. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void listsTheComingLives() throws Exception {
		PreviewActivity preview = open(PreviewActivity.class, null);
		View list = preview.findViewById(R.id.lv_preview);
		assertTrue(StubServerRule.idleUntil(() -> findText(list, "周末聊天室") != null));
		// The title's parent is taken as the row, so the other views are looked up within that row
		// only.
		View row = (View) findText(list, "周末聊天室").getParent();
		assertNotNull(findText(row, "周末"));
		// Only the two-digit shape is checked, not the values.
		assertTrue(((TextView) row.findViewById(R.id.preview_date)).getText().toString().matches("\\d\\d-\\d\\d"));
		assertTrue(((TextView) row.findViewById(R.id.preview_time)).getText().toString().matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void aFailedPullDownLeavesTheNextPullDownWorking() throws Exception {
		SharedPreferences settings = RuntimeEnvironment.getApplication()
				.getSharedPreferences(RequestHelper.PREFS_SETTINGS, Context.MODE_PRIVATE);
		// The working address is kept so it can be put back after the failures.
		String reachable = settings.getString(RequestHelper.KEY_SERVER, "");
		// nothing listens on port 1, so the first load and the first pull-down fail
		settings.edit().putString(RequestHelper.KEY_SERVER, "http://127.0.0.1:1").commit();
		PreviewActivity preview = open(PreviewActivity.class, null);
		preview.onRefresh();
		// Waits for the background tasks of the failed load and pull-down to finish before the
		// setting is restored, so neither can run against the working address.
		awaitTasks();

		settings.edit().putString(RequestHelper.KEY_SERVER, reachable).commit();
		preview.onRefresh();
		View list = preview.findViewById(R.id.lv_preview);
		assertTrue(StubServerRule.idleUntil(() -> findText(list, "周末聊天室") != null));
	}
}
