/*
 * Drives sharing from a plain Activity and checks what the analytics logged, reading Robolectric's
 * ShadowLog for MobclickAgent lines that start with "onEvent share ". One test opens
 * BaseWebPageActivity with a share URL, presses the title bar's right button, checks that the five
 * target buttons are shown, and clicks Weibo. The other shares goods through ShareHelper's list
 * dialog and picks its third item. Each then idles the main looper so that posted work runs, and
 * expects an event with that target's totype and result=0.
 */
package com.obsazo.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.obsazo.StubServerRule;
import com.obsazo.android.R;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.BaseWebPageActivity;
import com.obsazo.ui.model.GoodsItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Sharing: Weibo and QQ go through the Umeng stand-in, WeChat through the WeChat stand-in; none is
 * confirmed, and the app records each as the code records a share that did not happen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	private Activity mFrom;

	@Before
	public void setUp() {
		// setup brings the activity to resumed, so it can start other screens and show dialogs.
		mFrom = Robolectric.buildActivity(Activity.class).setup().get();
		// ShadowLog is cleared here so shareEvents sees only this test's events.
		ShadowLog.clear();
	}

	/** The "share" events the analytics stand-in was given. */
	private static String shareEvents() {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			// The prefix keeps out other lines logged under the same tag, such as any
			// share_success event.
			if (item.msg.startsWith("onEvent share ")) {
				sb.append(item.msg).append('\n');
			}
		}
		return sb.toString();
	}

	@Test
	public void theWebPageShareDialogOffersItsTargetsAndAWeiboShareEndsUnconfirmed() {
		String url = RequestHelper.getShareUrl(mFrom, ShareHelper.SHARE_TOTYPE_WEIBO, ShareHelper.SHARE_TYPE_GOODS, 201, 11);
		BaseWebPageActivity.startWebPageActivity(mFrom, url, "签名专辑", "限量", "", url, "1");
		Intent next = shadowOf(mFrom).getNextStartedActivity();
		BaseWebPageActivity page = Robolectric.buildActivity(BaseWebPageActivity.class, next).setup().get();
		// The right button must be visible, since the share dialog is opened by clicking it.
		assertEquals(View.VISIBLE, page.getTitleBar().getButtonRight().getVisibility());

		page.getTitleBar().getButtonRight().performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		for (int id : new int[] { R.id.btn_share_friend, R.id.btn_share_wechat, R.id.btn_share_weibo,
				R.id.btn_share_qzone, R.id.btn_share_qq }) {
			assertEquals(View.VISIBLE, dialog.findViewById(id).getVisibility());
		}
		assertEquals("新浪微博", ((Button) dialog.findViewById(R.id.btn_share_weibo)).getText().toString());

		dialog.findViewById(R.id.btn_share_weibo).performClick();
		// Idling runs what the click posted to the main looper before the dialog and the log are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		String events = shareEvents();
		// The collected events are the failure message, so a failed check shows what was logged.
		assertTrue(events, events.contains("totype=weibo") && events.contains("result=0"));
	}

	@Test
	public void aGoodsShareToWeChatIsNotSentAndCountsAsFailed() {
		GoodsItem goods = JsonToItemHelper.fromJson("{\"id\":201,\"name\":\"签名专辑\",\"owner\":{\"id\":11}}",
				GoodsItem.class);
		new ShareHelper().shareGoods(mFrom, goods, "签名专辑");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The list offers four targets; index 2 is the WeChat session, going by the totype checked
		// below.
		assertEquals(4, shadowOf(alert).getItems().length);

		shadowOf(alert).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		String events = shareEvents();
		assertTrue(events, events.contains("totype=wxscenesession") && events.contains("result=0"));
		// The check covers the whole tag, not only share lines: no share_success may appear
		// anywhere.
		assertFalse(ShadowLog.getLogsForTag("MobclickAgent").toString().contains("share_success"));
	}
}
