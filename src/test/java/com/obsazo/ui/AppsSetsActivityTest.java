/*
 * Robolectric tests of the settings screen with fan 1001 signed in before each one. They check
 * that help opens a web page on the server's help URL, that the server serves help text there, and
 * that about shows a toast. They also check that feedback typed into the feedback screen ends up
 * in the server's store.
 */
package com.obsazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.obsazo.GlobalCurrentData;
import com.obsazo.StubServerRule;
import com.obsazo.android.R;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.umeng.fb.FeedbackActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: its pages, the about text and feedback through the Umeng stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppsSetsActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	private AppsSetsActivity mSets;

	@Before
	public void signedIn() {
		// Signing in happens before the activity is built, so the settings screen starts with fan
		// 1001 as its user.
		GlobalCurrentData.updateCurrentLocalInfo(JsonToItemHelper.toUfansItem(
				"{\"id\":1001,\"nick\":\"小鱼\",\"session\":\"s1001\"}"));
		mSets = Robolectric.buildActivity(AppsSetsActivity.class).setup().get();
	}

	@Test
	public void helpOpensTheHelpPageOfTheServer() throws Exception {
		mSets.findViewById(R.id.appssets_help).performClick();
		Intent next = shadowOf(mSets).getNextStartedActivity();
		assertEquals(BaseWebPageActivity.class.getName(), next.getComponent().getClassName());
		// The started intent is used to build the page itself, so its title and loaded URL can be
		// checked.
		BaseWebPageActivity page = Robolectric.buildActivity(BaseWebPageActivity.class, next).setup().get();
		assertEquals("使用帮助", page.getTitleBar().getTextTitle().getText().toString());
		// the analytics stand-in counts the visit once
		assertEquals(1, ShadowLog.getLogsForTag("MobclickAgent").stream()
				.filter(item -> item.msg.equals("onPageStart BaseWebPageActivity")).count());
		WebView web = ((WebView) page.findViewById(R.id.wxwebview_webview));
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(RequestHelper.getHelp(), url);
		// Fetching the URL from the running server proves that it serves a page with the help
		// text, not just a URL string.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("使用帮助"));
		}

		mSets.findViewById(R.id.appssets_about).performClick();
		// Idling lets the toast posted by the click be shown before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast(mSets.getString(R.string.toast_about)));
	}

	@Test
	public void feedbackIsSentToTheStandIn() throws Exception {
		mSets.findViewById(R.id.appssets_feedback).performClick();
		Intent next = shadowOf(mSets).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
		// The form has no ids, so its views are reached by position: child 0 of the content view
		// is the form, its child 0 is the text field and its child 1 is the send button.
		ViewGroup form = (ViewGroup) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("消息列表很好用");
		form.getChildAt(1).performClick();
		// The screen finishes only after the send completes, so waiting for that orders the store
		// check after it.
		assertTrue(StubServerRule.idleUntil(() -> feedback.isFinishing()));
		assertEquals("消息列表很好用",
				server.server.store().list("feedbacks").get(0).get("content").getAsString());
	}
}
