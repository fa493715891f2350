package com.obsazo.live.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsazo.GlobalCurrentData;
import com.obsazo.MelviriaSocketService;
import com.obsazo.StubServerRule;
import com.obsazo.android.R;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.ui.fragment.LiveOptionsFragment;
import com.obsazo.live.ui.model.LiveInfo;
import com.obsazo.live.ui.model.Ranking;
import com.obsazo.live.websocket.item.WsReqBase;
import com.obsazo.widget.WXWebView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensorManager;

import cylalin.XyhPbCs;
import cylalin.protobuf.PacketItem;

/**
 * A viewer in the seeded live show (live 101, programme 1), entered as the home screen's live
 * item enters it, against the stand-in's API, web socket and protobuf socket.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private ActivityController<LiveActivity> controller;

	private LiveActivity room;

	/** The room's tick thread, which opens its web socket again each second until the room is left. */
	private Thread tick;

	@Before
	public void enterTheLive() throws Exception {
		// The device plays the room's sounds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		LiveFromHomeTest.logIn();
		// The app's socket client is process-wide: one a late send of the last test revived is
		// stopped, as MelviriaService does before it starts the service.
		MelviriaSocketService.stopService();
		// The network comes up: the app starts its socket service.
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(MelviriaSocketService.class.getName())) {
				Robolectric.buildService(MelviriaSocketService.class, i).create().startCommand(0, 1);
			}
		}
		// What the home screen's live item sets before it opens the room.
		LiveInfo live = new LiveInfo();
		live.setId(101);
		LiveCurrentData.setLiveInfo(live);
		WsReqBase.setCurrentLiveId(101);
		GlobalCurrentData.setProgrammeId(1);
		controller = Robolectric.buildActivity(LiveActivity.class).setup();
		room = controller.get();
		// Signed in on the web socket (the viewer count), entered on the protobuf socket (the flower choices).
		Callable<Boolean> entered = () -> "1".equals(text(R.id.live_layout_videolayer_online))
				&& "66".equals(text(R.id.live_layout_footer_flowerlayout_number));
		// The first room of a process takes longer: its classes load and its sockets start.
		assertTrue(StubServerRule.idleUntil(entered) || StubServerRule.idleUntil(entered));
		Field thread = LiveActivity.class.getDeclaredField("mThread0");
		thread.setAccessible(true);
		tick = (Thread) thread.get(room);
	}

	@After
	public void leaveTheLive() throws Exception {
		if (!room.isFinishing()) {
			room.findViewById(R.id.live_layout_videolayer_back).performClick();
		}
		// The app's socket service outlives the room; the next test's stand-in is a new server.
		MelviriaSocketService.stopService();
		// A tick late past the leaving would open the web socket while the next test starts, and
		// its room count a second viewer.
		if (tick != null) {
			tick.join(5000);
		}
	}

	private String text(int id) {
		return ((TextView) room.findViewById(id)).getText().toString();
	}

	private void leave() throws Exception {
		room.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.zhikendialog_button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theRoomSignsInAndItsVideoPlays() throws Exception {
		assertEquals("夏夜歌会", text(R.id.live_layout_videolayer_title));
		// The player reached the live's stream on the stand-in and hides the programme picture.
		assertTrue(StubServerRule.idleUntil(() -> room.findViewById(R.id.iv_program_bg_normal).getVisibility() == View.GONE));
	}

	@Test
	public void aCommentReachesTheOtherViewer() throws Exception {
		// The other viewer: a second connection to the room, framed by PacketItem.
		Socket other = LiveFromHomeTest.otherViewer();
		InputStream in = other.getInputStream();

		// Sent again if it was lost while the room's socket was reconnecting.
		PacketItem p = null;
		for (int attempt = 0; attempt < 3 && p == null; attempt++) {
			room.findViewById(R.id.live_layout_footer_comment).performClick();
			((EditText) room.findViewById(R.id.live_layout_commentcontrol_publish_input)).setText("好听");
			room.findViewById(R.id.live_layout_commentcontrol_publish_submit).performClick();
			try {
				do {
					p = PacketItem.read(in);
				} while (p.getCmd() != XyhPbCs.CmdType._SvrNotifyChatMessage_VALUE);
			} catch (SocketTimeoutException e) {
				p = null;
			}
		}
		assertEquals("好听", XyhPbCs.SvrNotifyChatMessage.parseFrom(p.getBody()).getChatmessage(0).getContent());
		other.close();
		// The room's own comment list shows it too.
		assertTrue(StubServerRule.idleUntil(() -> !room.socketCommentIsEmpty()));
	}

	/** The user's stamina on the stand-in. */
	private long stamina() {
		synchronized (stub.server.store()) {
			return stub.server.store().find("users", "id", 1001).get("stamina").getAsLong();
		}
	}

	private static View option(GridView options, int position) {
		return options.getAdapter().getView(position, null, options).findViewById(R.id.live_listitem_taskoption_befor_button);
	}

	@Test
	public void aTaskAnsweredInTheRoomCountsInItsResult() throws Exception {
		// The star's vote, published to the room now, open for answers for a few seconds.
		stub.addTaskOpenNow("{id: 902, live_id: 101, subject: '下一首?', task_type_id: 2,"
				+ " task_dotask_costs: -5, task_max_click: 1, score: 10, options: [{id: 1, text: '晴天'}, {id: 2, text: '稻香'}]}", 4, 6);
		GridView options = (GridView) room.findViewById(R.id.live_fragment_task_options_list);
		// The options open once the room has the task and the stamina to answer it.
		assertTrue(StubServerRule.idleUntil(() -> options.getAdapter() != null && options.getAdapter().getCount() == 2
				&& option(options, 1).isEnabled()));
		long stamina = stamina();
		option(options, 1).performClick();
		// The room is told the stamina the answer cost at once, not only with the result.
		assertTrue(StubServerRule.idleUntil(() -> String.valueOf(stamina - 5).equals(text(R.id.live_activity_footer_viewscores_stamina_num))
				&& !"10".equals(text(R.id.live_activity_footer_viewscores_integral_num))));

		// The result counts the vote: 10 points, first place, and the stamina the server holds.
		assertTrue(StubServerRule.idleUntil(() -> "10".equals(text(R.id.live_activity_footer_viewscores_integral_num))));
		assertEquals(String.valueOf(stamina()), text(R.id.live_activity_footer_viewscores_stamina_num));
		assertEquals("1", text(R.id.live_activity_footer_viewscores_ranking_num));
	}

	@Test
	public void aShakeTaskArmsTheShakeAndAShakeCounts() throws Exception {
		// The star's lottery: whoever shakes while it is open wins its score.
		shakeTaskArmsAndCounts("{id: 903, live_id: 101, subject: '摇一摇', task_type_id: 7, task_dotask_costs: 0,"
				+ " task_max_click: 1, score: 10, right_answer: 1, options: [{id: 1, text: '一等奖'}, {id: 2, text: 'linxia'},"
				+ " {id: 3, text: '签名照'}, {id: 4, text: ''}]}");
	}

	@Test
	public void aShakeTaskWithThreePrizesArmsTheShakeToo() throws Exception {
		// A lottery without a prize picture: three options only.
		shakeTaskArmsAndCounts("{id: 904, live_id: 101, subject: '摇一摇', task_type_id: 7, task_dotask_costs: 0,"
				+ " task_max_click: 1, score: 10, right_answer: 1, options: [{id: 1, text: '一等奖'}, {id: 2, text: 'linxia'},"
				+ " {id: 3, text: '签名照'}]}");
	}

	private void shakeTaskArmsAndCounts(String task) throws Exception {
		// Its pictures animate for ever: the looper runs in steps of time.
		ShadowChoreographer.setPaused(true);
		stub.addTaskOpenNow(task, 5, 7);
		LiveOptionsFragment tasks = null;
		for (Fragment f : room.getSupportFragmentManager().getFragments()) {
			tasks = f instanceof LiveOptionsFragment ? (LiveOptionsFragment) f : tasks;
		}
		// The shake page opens, and once its animation has played it waits for a shake.
		View page = tasks.getView();
		assertTrue(LiveFromHomeTest.runUntil(() -> page.findViewById(R.id.shake_page) != null
				&& page.findViewById(R.id.tv_time_count).getVisibility() == View.VISIBLE));
		tasks.onShake();
		assertTrue(LiveFromHomeTest.runUntil(() -> "10".equals(text(R.id.live_activity_footer_viewscores_integral_num))));
	}

	@Test
	public void theTasksListenForShakesOnlyWhileTheRoomIsShown() throws Exception {
		// The room, shown again on a device with an accelerometer, listens to it.
		ShadowSensorManager sensors = LiveFromHomeTest.accelerometer();
		controller.pause().resume();
		assertEquals(1, sensors.getListeners().size());
		// In the background it no longer does, and shown once more it listens once.
		controller.pause();
		assertTrue(sensors.getListeners().isEmpty());
		controller.resume();
		assertEquals(1, sensors.getListeners().size());
	}

	@Test
	public void aViewerWhoseStaminaRunsOutIsFrozenUntilAThawPaysForIt() throws Exception {
		View ice = room.findViewById(R.id.live_fragment_task_layout_icelayer);
		setStamina(0); // spent elsewhere
		assertTrue(StubServerRule.idleUntil(() -> ice.getVisibility() == View.VISIBLE
				&& "0".equals(text(R.id.live_activity_footer_viewscores_stamina_num))));
		setStamina(30); // bought elsewhere
		assertTrue(StubServerRule.idleUntil(() -> "30".equals(text(R.id.live_activity_footer_viewscores_stamina_num))));
		room.findViewById(R.id.live_layout_taskarea_viewicelayer_button).performClick();
		assertTrue(StubServerRule.idleUntil(() -> ice.getVisibility() != View.VISIBLE));
		assertEquals(20, stamina());
		assertEquals("20", text(R.id.live_activity_footer_viewscores_stamina_num));
	}

	private void setStamina(long stamina) {
		synchronized (stub.server.store()) {
			stub.server.store().find("users", "id", 1001).addProperty("stamina", stamina);
		}
	}

	private void sendTenFlowers() {
		room.findViewById(R.id.live_layout_footer_flowerlayout_number).performClick();
		ListView numbers = (ListView) room.findViewById(R.id.live_layout_footerselect_list_number);
		numbers.performItemClick(null, 1, 1);
		assertEquals("10", text(R.id.live_layout_footer_flowerlayout_number));
		room.findViewById(R.id.live_layout_footer_flowerlayout_confirm).performClick();
	}

	@Test
	public void aFlowerPutsItsSenderInTheFlowerRanking() throws Exception {
		room.findViewById(R.id.live_layout_footer_flowerswitch).performClick();
		ListView ranking = (ListView) room.findViewById(R.id.live_layout_flowerranking_list);
		// Nobody has given flowers yet.
		assertTrue(StubServerRule.idleUntil(
				() -> room.findViewById(R.id.live_layout_flowerranking_noranktext).getVisibility() == View.VISIBLE));

		sendTenFlowers();
		// The panel, opened again, asks for the ranking anew; flowers lost while the room's socket
		// reconnected are sent again.
		int[] waited = new int[1];
		boolean shown = StubServerRule.idleUntil(() -> {
			if (++waited[0] % 40 == 0) {
				room.findViewById(R.id.live_layout_footer_flowerswitch).performClick();
				room.findViewById(R.id.live_layout_footer_flowerswitch).performClick();
				if (!text(R.id.live_activity_body_flowerlayout_nick).contains("小鱼")) {
					sendTenFlowers();
				}
			}
			return ranking.getVisibility() == View.VISIBLE && ranking.getAdapter().getCount() == 1;
		});
		assertTrue(shown);
		Ranking first = (Ranking) ranking.getAdapter().getItem(0);
		assertEquals("小鱼", first.getUsernick());
		assertTrue(first.getIntegral() > 0);
		// The room's flower notice names the sender.
		assertTrue(StubServerRule.idleUntil(() -> text(R.id.live_activity_body_flowerlayout_nick).contains("小鱼")));
	}

	@Test
	public void aPurchaseFromTheRoomsStoreStaysUnpaid() throws Exception {
		room.findViewById(R.id.live_activity_footer_button_rechargexx).performClick();
		ListView store = (ListView) room.findViewById(R.id.live_fragment_task_viewstore_list);
		assertTrue(StubServerRule.idleUntil(() -> store.getAdapter() != null && store.getAdapter().getCount() == 2));
		store.getAdapter().getView(0, null, store).performClick();
		Intent buy = shadowOf(room).getNextStartedActivityForResult().intent;
		LivePurchaseActivity purchase = Robolectric.buildActivity(LivePurchaseActivity.class, buy).setup().get();
		assertEquals("60水晶", ((TextView) purchase.findViewById(R.id.live_activity_purchase_livegoods_name)).getText().toString());

		purchase.findViewById(R.id.widget_payment_alipaywap_layout).performClick();
		purchase.findViewById(R.id.live_activity_purchase_submit_payment).performClick();
		Intent[] pay = new Intent[1];
		assertTrue(StubServerRule.idleUntil(() -> {
			for (Intent i; (i = shadowOf(purchase).getNextStartedActivity()) != null;) {
				if (i.getComponent().getClassName().equals(LivePayWapAliActivity.class.getName())) {
					pay[0] = i;
				}
			}
			return pay[0] != null;
		}));
		LivePayWapAliActivity page = Robolectric.buildActivity(LivePayWapAliActivity.class, pay[0]).setup().get();
		WebView web = ((WXWebView) page.findViewById(R.id.appswebpage_wxwebview)).getWebView();
		String url = shadowOf(web).getLastLoadedUrl();
		// The stand-in's pay page takes no money: the order stays unpaid.
		HttpURLConnection answer = (HttpURLConnection) new URL(url).openConnection();
		assertTrue(new String(answer.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("未支付"));
		page.onPageFinished(web, url);
		assertFalse(page.isFinishing());
		page.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.zhikendialog_button1).performClick();
		assertEquals(2306, shadowOf(page).getResultCode());
		shadowOf(purchase).receiveResult(pay[0], 2306, null);
		assertFalse(purchase.isFinishing());
	}

	@Test
	public void leavingEndsTheRoomAndItsConnections() throws Exception {
		leave();
		assertTrue(room.isFinishing());
		assertTrue(GlobalCurrentData.isLiveActivityStop());
	}
}
