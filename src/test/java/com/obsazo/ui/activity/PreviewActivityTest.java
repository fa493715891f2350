package com.obsazo.ui.activity;

import static com.obsazo.ui.activity.ProgrammeDetailsActivityTest.findText;
import static com.obsazo.ui.activity.ProgrammeDetailsActivityTest.open;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.obsazo.StubServerRule;
import com.obsazo.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		View row = (View) findText(list, "周末聊天室").getParent();
		assertNotNull(findText(row, "周末"));
		assertTrue(((TextView) row.findViewById(R.id.preview_date)).getText().toString().matches("\\d\\d-\\d\\d"));
		assertTrue(((TextView) row.findViewById(R.id.preview_time)).getText().toString().matches("\\d\\d:\\d\\d"));
	}
}
