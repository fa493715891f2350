/*
 * Checks the reminder dialog shown when a logged-in star's previewed programme is due. The test
 * seeds the login, edits programme 1 in the stub server's store, opens DialogActivity, presses the
 * dialog's negative button and expects the player to be started as publisher.
 */
package com.obsazo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.obsazo.GlobalCurrentData;
import com.obsazo.StubServerRule;
import com.obsazo.android.R;
import com.obsazo.live.ui.activity.MainPlayerActivity;
import com.obsazo.net.JsonToItemHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** The reminder at a star's preview time: going live now opens the player as publisher. */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void goingLiveNowOpensThePlayerOnThePreviewedLive() throws Exception {
		// Parses a JSON user into the current login, so the dialog acts for user 11.
		GlobalCurrentData.updateCurrentLocalInfo(JsonToItemHelper.toUstarItem(
				"{\"id\":11,\"nick\":\"林夏\",\"session\":\"s11\",\"verified\":1}"));
		// the star's previewed live is due now, and she has not yet started it
		synchronized (server.server.store()) {
			// Editing under the store's monitor keeps both property changes together for any code
			// that also synchronizes on the store.
			JsonObject p = server.server.store().find("programmes", "program_id", 1);
			p.addProperty("starttime", Store.now());
			p.addProperty("started", false);
		}
		final DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		assertTrue(dialog.isFinishing());
		// The player may start only after more work on the looper, so the test polls. peek leaves
		// the intent queued for the next line to take.
		assertTrue(StubServerRule.idleUntil(() -> shadowOf(dialog).peekNextStartedActivity() != null));
		Intent player = shadowOf(dialog).getNextStartedActivity();
		assertEquals(MainPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(101, player.getIntExtra("liveid", 0));
		assertTrue(player.getBooleanExtra("ispublish", false));
		assertTrue(player.getStringExtra("livestream").endsWith("/live/publish/101"));
	}
}
