/*
 * Drives the order screens of a signed-in account through Robolectric against the StubServerRule
 * server. The first test fills in an order for two items, confirms it, opens the web pay page and
 * backs out unpaid, then finds the order under the order list's unpaid filter. The second cancels
 * an unpaid order from its details and waits for the list row to change. The third cuts the
 * network and checks that the finished orders shown offline belong to the current account only.
 * Screens are built separately, so the test hands each activity result back itself with
 * receiveResult.
 */
package com.obsazo.ui;

import static com.obsazo.ui.GoodsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsazo.GlobalCurrentData;
import com.obsazo.StubServerRule;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.android.R;
import com.obsazo.ui.fragment.OrderFragment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Orders of the signed-in fan 1001: filling one in, confirming it, paying, listing and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * Each test gets the rule's server, whose seeded orders, goods and accounts the screens load
	 * and change.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void orderTwoItemsAndPaymentStaysUnpaid() throws Exception {
		login();
		GoodsDetailsActivity details = openGoods(0);
		details.findViewById(R.id.goodsdetails_bottombtn_pruple).performClick();
		OrderFillinActivity fillin = next(details, OrderFillinActivity.class);

		// One tap on add moves the count from 1 to 2, and the total then contains 176. The confirm
		// screen, the pay URL and the list row all check this figure again.
		fillin.findViewById(R.id.orderfillin_altercount_add).performClick();
		assertEquals("2", text(fillin, R.id.orderfillin_altercount));
		assertTrue(text(fillin, R.id.orderfillin_total).contains("176"));

		// a physical item needs a delivery address
		fillin.findViewById(R.id.orderfillin_submit).performClick();
		// Submitting with no address stops at the empty-address dialog and starts no screen. That
		// is why the next started activity is the address screen opened below.
		assertEquals(fillin.getString(R.string.dialog_message_valid_recevinfo_empty), dialogMessage());
		fillin.findViewById(R.id.orderfillin_recevinfo_hint).performClick();
		FillLogisticActivity logistic = next(fillin, FillLogisticActivity.class);
		((EditText) logistic.findViewById(R.id.filllogistic_address)).setText("北京市朝阳路1号");
		((EditText) logistic.findViewById(R.id.filllogistic_contact)).setText("小鱼");
		((EditText) logistic.findViewById(R.id.filllogistic_telphone)).setText("13800000001");
		logistic.findViewById(R.id.filllogistic_bind).performClick();
		// Binding the address is a server call, so the test polls until the address screen
		// finishes itself.
		assertTrue(StubServerRule.idleUntil(logistic::isFinishing));
		// The result is not carried back on its own, so RESULT_OK is fed to the filling screen for
		// the intent it started for result. Only after that does it show the saved address.
		shadowOf(fillin).receiveResult(shadowOf(fillin).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(text(fillin, R.id.orderfillin_recevinfo).contains("北京市朝阳路1号"));

		fillin.findViewById(R.id.orderfillin_remark).performClick();
		OrderRemarkActivity remark = next(fillin, OrderRemarkActivity.class);
		((EditText) remark.findViewById(R.id.orderremark_content)).setText("请用硬纸盒");
		remark.findViewById(R.id.orderremark_publish).performClick();
		// Unlike the address screen, the remark screen finishes at once on publish, with no wait.
		assertTrue(remark.isFinishing());
		shadowOf(fillin).receiveResult(shadowOf(fillin).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals("请用硬纸盒", text(fillin, R.id.orderfillin_remark));

		fillin.findViewById(R.id.orderfillin_submit).performClick();
		OrderConfirmActivity confirm = next(fillin, OrderConfirmActivity.class);
		assertTrue(text(confirm, R.id.orderdetails_total).contains("176"));
		// The WAP pay option is picked before confirming, and the confirm click raises a dialog
		// that the test accepts.
		confirm.findViewById(R.id.orderdetails_payment_alipaywap_layout).performClick();
		confirm.findViewById(R.id.orderdetails_confirm).performClick();
		confirmDialog();
		// Creating the order takes a server round trip. Peeking waits for the pay screen to start
		// without taking its intent, so next can still read it.
		assertTrue(StubServerRule.idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null));
		PayWapAliActivity pay = next(confirm, PayWapAliActivity.class);

		// the pay page answers unpaid; leaving it leaves the order to be paid
		String page = shadowOf((WebView) pay.findViewById(R.id.wxwebview_webview)).getLastLoadedUrl();
		// The pay URL carries the order total as total_fee. The page the server serves for it
		// states the order is unpaid.
		assertTrue(page.contains("total_fee=176"));
		try (InputStream in = new URL(page).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("未支付"));
		}
		// Backing out asks for confirmation. After that the pay screen's result code is 2306, and
		// handing it to the confirm screen brings back its pay and cancel buttons.
		pay.onBackPressed();
		confirmDialog();
		assertEquals(2306, shadowOf(pay).getResultCode());
		shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent, 2306, null);
		assertTrue(confirm.findViewById(R.id.orderdetails_payment).isShown());
		assertTrue(confirm.findViewById(R.id.orderdetails_cancell).isShown());

		// in the order list, among the unpaid ones: two of the album, 176
		ListView orders = shown(new OrderFragment(), R.id.order_list, 5);
		// Filter 1 lists the unpaid orders, and the new order is expected as the second of the two
		// rows.
		pickFilter((Activity) orders.getContext(), 1);
		assertTrue(StubServerRule.idleUntil(() -> rows(orders).size() == 2));
		String row = rows(orders).get(1);
		// Passing the row text as the assertion message shows what the row read when the check
		// fails.
		assertTrue(row, row.contains("签名专辑") && row.contains("¥176")
				&& row.contains(fillin.getString(R.string.order_item_statustext_create)));
	}

	@Test
	public void cancelUnpaidOrder() throws Exception {
		login();
		ListView orders = shown(new OrderFragment(), R.id.order_list, 4);
		Activity home = (Activity) orders.getContext();
		int row = 0;
		// The loop scans the rows for the seeded goods name. If no row matches, get runs past the
		// end and the test fails there.
		while (!rows(orders).get(row).contains("应援棒")) {
			row++;
		}
		clickRow(orders, row);
		OrderDetailsActivity details = next(home, OrderDetailsActivity.class);
		// The cancel button shows only once the details have loaded, so the test waits for it
		// before reading the total of 90.
		assertTrue(StubServerRule.idleUntil(() -> details.findViewById(R.id.orderdetails_cancell).isShown()));
		assertTrue(text(details, R.id.orderdetails_total).contains("90"));

		details.findViewById(R.id.orderdetails_cancell).performClick();
		confirmDialog();
		// Cancelling goes to the server. Once its success dialog shows, the pay and cancel buttons
		// are gone and RESULT_OK is set for the list.
		assertTrue(StubServerRule.idleUntil(() -> details.getString(R.string.dialog_message_orderdetails_cancel_ok).equals(dialogMessage())));
		assertFalse(details.findViewById(R.id.orderdetails_payment).isShown());
		assertFalse(details.findViewById(R.id.orderdetails_cancell).isShown());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

		// back in the list the order shows cancelled
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// The loop changes row, so the polling lambda needs this final copy.
		final int r = row;
		String cancelled = home.getString(R.string.order_item_statustext_cancel);
		// After RESULT_OK is handed to the home screen, the test polls the same row until it reads
		// the cancelled status.
		assertTrue(StubServerRule.idleUntil(() -> rows(orders).get(r).contains(cancelled)));
	}

	@Test
	public void offlineListKeepsToItsAccount() throws Exception {
		login();
		// The list is opened once while online. It sets the network to disconnected, sends the
		// connectivity broadcast, then idles the main looper so receivers see it before the list
		// is read again.
		shown(new OrderFragment(), R.id.order_list, 4);
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// offline, the finished ones come from what the list cached: 1001's shown voice order
		assertEquals(1, finished().size());
		// With the network still down, switching the current account to 1002 leaves the finished
		// filter empty.
		GlobalCurrentData.updateCurrentLocalInfo(JsonToItemHelper.toUfansItem(
				"{\"id\":1002,\"nick\":\"阿杰\",\"pnum\":\"13800000002\",\"session\":\"s1002\"}"));
		assertEquals(0, finished().size());
	}

	/** The order list's "finished" filter, once it has loaded. */
	private static List<String> finished() throws Exception {
		// Each call puts up a new list fragment. It waits for the title bar progress to hide after
		// opening and again after picking filter 3, so the rows are never read mid-load.
		ListView orders = shown(new OrderFragment(), R.id.order_list, 0);
		Activity home = (Activity) orders.getContext();
		View progress = home.findViewById(R.id.titlebar_progress);
		assertTrue(StubServerRule.idleUntil(() -> progress.getVisibility() != View.VISIBLE));
		pickFilter(home, 3);
		assertTrue(StubServerRule.idleUntil(() -> progress.getVisibility() != View.VISIBLE));
		return rows(orders);
	}
}
