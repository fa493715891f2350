package com.obsazo.live.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsatro.streamingplayer.PlayerLiveActivity;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.MelviriaSocketService;
import com.obsazo.StubServerRule;
import com.obsazo.android.R;
import com.obsazo.animtion.box.PresentAnimBox;
import com.obsazo.animtion.box.PriseAnimBox;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.AppsHomeActivity;
import com.obsazo.ui.model.UserItem;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import cylalin.XyhPbComm;
import cylalin.XyhPbCs;
import cylalin.protobuf.PacketItem;
import stubserver.Store;

/**
 * The home screen's own ways into a show: its live header opens the player room, an ended
 * programme of its list opens the replay player.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveFromHomeTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private AppsHomeActivity home;

	/**
	 * Runs the main looper in steps of time (the screens animate for ever, so it is never idle)
	 * until the condition holds; false after about twenty seconds.
	 */
	static boolean runUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	@Before
	public void openTheHome() throws Exception {
		ShadowChoreographer.setPaused(true);
		logIn();
		Application app = RuntimeEnvironment.getApplication();
		home = Robolectric.buildActivity(AppsHomeActivity.class).setup().get();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(MelviriaSocketService.class.getName())) {
				Robolectric.buildService(MelviriaSocketService.class, i).create().startCommand(0, 1);
			}
		}
		assertTrue(runUntil(() -> row("夏夜歌会") != null && row("夏夜歌会 第一期") != null));
	}

	/** The screens a test opened; a device destroys them once left, which ends their threads. */
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	@After
	public void stopTheSocket() {
		for (ActivityController<? extends Activity> screen : opened) {
			screen.pause().stop().destroy();
		}
		MelviriaSocketService.stopService();
	}

	/** The home list's row (a header or an item) whose title is the given one. */
	private View row(String title) {
		ViewGroup list = (ViewGroup) home.findViewById(R.id.listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
			if (t != null && title.contentEquals(t.getText())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private <T extends Activity> T open(String title, Class<T> screen) {
		row(title).findViewById(R.id.iv_item_pic).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
		opened.add(controller);
		return controller.get();
	}

	/**
	 * Logs the viewer in as the app logs in, kept in its database: an earlier test's socket, still
	 * reading, may meanwhile load the login from there.
	 */
	static void logIn() {
		UserItem user = new UserItem();
		user.id = 1001;
		user.session = "s1001";
		user.nick = "小鱼";
		GlobalCurrentData.updateCurrentLocalInfo(user);
	}

	/** Gives the device an accelerometer, which the rooms' shake listeners look for. */
	static ShadowSensorManager accelerometer() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return shadowOf(sensors);
	}

	/** A second viewer in live 101 on the protobuf socket. */
	static Socket otherViewer() throws Exception {
		Socket other = new Socket(RequestHelper.getServerHost(), 8802);
		other.setSoTimeout(4000);
		OutputStream out = other.getOutputStream();
		InputStream in = other.getInputStream();
		out.write(new PacketItem(XyhPbCs.CmdType._ReqLogin, XyhPbCs.ReqLogin.getDefaultInstance()).toBuffer());
		String param = XyhPbCs.RspLogin.parseFrom(PacketItem.read(in).getBody()).getLogingparam();
		out.write(new PacketItem(XyhPbCs.CmdType._ReqSign, XyhPbCs.ReqSign.newBuilder().setLogingparam(param).build()).toBuffer());
		PacketItem.read(in);
		out.write(new PacketItem(XyhPbCs.CmdType._ReqEnterLive, XyhPbCs.ReqEnterLive.newBuilder().setLiveId(101).build()).toBuffer());
		return other;
	}

	/** The next packet of the command, or null when none comes in time. */
	private static PacketItem next(Socket s, int cmd) throws Exception {
		try {
			PacketItem p;
			do {
				p = PacketItem.read(s.getInputStream());
			} while (p.getCmd() != cmd);
			return p;
		} catch (SocketTimeoutException e) {
			return null;
		}
	}

	@Test
	public void theLiveHeaderOpensThePlayerRoomWhereViewersTalkAndGiveAndLeave() throws Exception {
		// The app asked for its present and like boxes as it started, before the test set its
		// server; it asks again, as its next start does, and saves the boxes' pictures.
		GlobalApplication.getPresentAnimBox().updata(home);
		GlobalApplication.getPriseAnimBox().updata(home);
		File pictures = Environment.getExternalStorageDirectory();
		assertTrue(runUntil(() -> new File(pictures, "1propIco.png").exists() && new File(pictures, "2propIco.png").exists()
				&& new File(pictures, "3propIco.png").exists() && new File(pictures, "1image0.png").exists()));
		PlayerLiveActivity room = open("夏夜歌会", PlayerLiveActivity.class);
		// The stand-in player reached the live's stream.
		assertTrue(runUntil(() -> room.findViewById(R.id.rl_connect_page).getVisibility() == View.GONE));
		Socket other = otherViewer();

		// Sent again if it was lost while the room's socket was entering.
		PacketItem chat = null;
		for (int attempt = 0; attempt < 3 && chat == null; attempt++) {
			((EditText) room.findViewById(R.id.et_comment)).setText("好听");
			Thread.sleep(1100); // one comment a second
			room.findViewById(R.id.tv_send).performClick();
			chat = next(other, XyhPbCs.CmdType._SvrNotifyChatMessage_VALUE);
		}
		assertEquals("好听", XyhPbCs.SvrNotifyChatMessage.parseFrom(chat.getBody()).getChatmessage(0).getContent());

		// The present dialog lays out a row with its icon for each seeded present.
		assertTrue(runUntil(() -> user().has("daycoins_day"))); // the day's coins that the room's first query granted
		long stamina = stamina();
		room.findViewById(R.id.iv_flower).performClick();
		assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview)).getChildCount() > 0));
		GridView page = (GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview)).getChildAt(0);
		assertEquals(3, page.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			ImageView icon = (ImageView) page.getAdapter().getView(i, null, page).findViewById(R.id.iv_present);
			assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
		}
		// The first present, a flower worth one stamina, reaches the other viewer as that present
		// and shows in the room.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		PacketItem present = next(other, XyhPbCs.CmdType._SvrPropsNotify_VALUE);
		XyhPbComm.pb_props_notify_data given = XyhPbCs.SvrPropsNotify.parseFrom(present.getBody()).getPropsNotifyList(0);
		assertEquals("小鱼", given.getNick());
		assertEquals(1, given.getPropsId());
		assertTrue(runUntil(() -> shows(room.getWindow().getDecorView(), "小鱼送出了鲜花")));
		assertEquals(stamina - 1, stamina());
		other.close();

		// It counts in the flower ranking of the show: the seed's 12 and this one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap sooner counts as a double tap
		room.findViewById(R.id.cb_left).performClick();
		assertTrue(runUntil(() -> "收到13星豆".contentEquals(((TextView) room.findViewById(R.id.tv_totalNum)).getText())));

		room.findViewById(R.id.iv_close).performClick();
		assertTrue(room.isFinishing());
	}

	@Test
	public void aBoxPictureThatFailedToArriveIsFetchedByTheNextUpdate() throws Exception {
		// The like box's and the present box's second pictures cannot be fetched while the app
		// takes the boxes.
		byte[] second;
		byte[] secondPresent;
		synchronized (stub.server.store()) {
			second = stub.server.store().files().remove("prise_2.png");
			secondPresent = stub.server.store().files().remove("present_2.png");
		}
		PriseAnimBox box = GlobalApplication.getPriseAnimBox();
		PresentAnimBox presents = GlobalApplication.getPresentAnimBox();
		box.updata(home);
		presents.updata(home);
		File pictures = Environment.getExternalStorageDirectory();
		assertTrue(runUntil(() -> new File(pictures, "1prise.png").exists() && new File(pictures, "1propIco.png").exists()));
		assertTrue(runUntil(() -> "0".equals(box.getPriseBoxVersion()) && "0".equals(presents.getPriseBoxVersion())));
		synchronized (stub.server.store()) {
			stub.server.store().files().put("prise_2.png", second);
			stub.server.store().files().put("present_2.png", secondPresent);
		}
		box.updata(home);
		presents.updata(home);
		assertTrue(runUntil(() -> new File(pictures, "2prise.png").exists() && new File(pictures, "2propIco.png").exists()));
		assertEquals("1", box.getPriseBoxVersion());
		assertTrue(runUntil(() -> "1".equals(presents.getPriseBoxVersion())));
	}

	@Test
	public void thePresentDialogShowsItsPresentsBeforeTheirPicturesArrive() throws Exception {
		PlayerLiveActivity room = open("夏夜歌会", PlayerLiveActivity.class);
		assertTrue(runUntil(() -> room.findViewById(R.id.rl_connect_page).getVisibility() == View.GONE));
		room.findViewById(R.id.iv_flower).performClick();
		assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview)).getChildCount() > 0));
		GridView page = (GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview)).getChildAt(0);
		assertEquals(3, page.getAdapter().getCount());
		assertNotNull(page.getAdapter().getView(0, null, page).findViewById(R.id.iv_present));
	}

	/** Whether the view or one under it is a text holding the given one. */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void likesAndWatchersReachTheRoom() throws Exception {
		PlayerLiveActivity room = open("夏夜歌会", PlayerLiveActivity.class);
		assertTrue(runUntil(() -> room.findViewById(R.id.rl_connect_page).getVisibility() == View.GONE));
		Socket other = otherViewer();
		// A tap on the live page is a like; tapped again if it was lost while the room's socket was entering.
		XyhPbCs.SvrLiveNotice notice = null;
		for (int attempt = 0; attempt < 3 && notice == null; attempt++) {
			room.onTouch(room.findViewById(R.id.activity_live), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			for (PacketItem p; notice == null && (p = next(other, XyhPbCs.CmdType._SvrLiveNotice_VALUE)) != null;) {
				XyhPbCs.SvrLiveNotice n = XyhPbCs.SvrLiveNotice.parseFrom(p.getBody());
				notice = n.getSupportCount() > 0 ? n : null;
			}
		}
		// The other viewer and the room hear the likes the server counted and the two watchers.
		long likes;
		synchronized (stub.server.store()) {
			likes = stub.server.store().find("programmes", "live_id", 101).get("supports").getAsLong();
		}
		assertEquals(likes, notice.getSupportCount());
		assertEquals(2, notice.getLiveWatcher());
		assertTrue(runUntil(() -> String.valueOf(likes).contentEquals(((TextView) room.findViewById(R.id.tv_praise)).getText())
				&& "2".contentEquals(((TextView) room.findViewById(R.id.tv_online)).getText())));
		other.close();
	}

	@Test
	public void aShakeTaskReachesTheRoomAndItsShakeCounts() throws Exception {
		ShadowSensorManager sensors = accelerometer();
		PlayerLiveActivity room = open("夏夜歌会", PlayerLiveActivity.class);
		assertTrue(runUntil(() -> room.findViewById(R.id.rl_connect_page).getVisibility() == View.GONE));
		JsonObject task = JsonParser.parseString("{id: 602, live_id: 101, tasksubjecttype: 1, content: '唱一首'}").getAsJsonObject();
		task.addProperty("time_start", Store.now());
		task.addProperty("time_close", Store.now() + 4);
		synchronized (stub.server.store()) {
			stub.server.store().list("shake_tasks").add(task);
		}
		// The fans' shake view opens; the viewer shakes, the only one of the room's viewers.
		assertTrue(runUntil(() -> room.findViewById(R.id.tv_shake_percent) != null));
		room.onShake();
		assertTrue(runUntil(() -> shows(room.getWindow().getDecorView(), "出题成功")));
		// Shown, the room listens to the accelerometer; left, it no longer does.
		assertEquals(1, sensors.getListeners().size());
		opened.remove(0).pause().stop().destroy();
		assertTrue(sensors.getListeners().isEmpty());
	}

	private JsonObject user() {
		synchronized (stub.server.store()) {
			return stub.server.store().find("users", "id", 1001).deepCopy();
		}
	}

	private long stamina() {
		return user().get("stamina").getAsLong();
	}

	@Test
	public void namingTheRoomIsPaidFromStamina() throws Exception {
		PlayerLiveActivity room = open("夏夜歌会", PlayerLiveActivity.class);
		assertTrue(runUntil(() -> room.findViewById(R.id.rl_gold_naming) != null // the pager's page
				&& user().has("daycoins_day"))); // after the day's coins that the room's first query granted
		long stamina = stamina();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap sooner after the start counts as a double tap
		room.findViewById(R.id.rl_gold_naming).performClick();
		// The naming dialog with the stand-in's prices and the user's balance.
		assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.rl_bidding) != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_crystal)).getText().toString().endsWith("" + stamina)));
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_bidding).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_naming_content)).setText("小鱼的房间");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		assertTrue(runUntil(() -> stamina() == stamina - 50));
		synchronized (stub.server.store()) {
			JsonObject naming = stub.server.store().find("namings", "liveid", 101);
			assertEquals("小鱼的房间", naming.get("roomName").getAsString());
			assertEquals(1, naming.get("status").getAsInt());
		}
	}

	/** Taps the home banner that shows the text; whether the live room it opens counts the show as started. */
	private boolean tapBanner(String text) throws Exception {
		ArrayList<View> found = new ArrayList<View>();
		assertTrue(runUntil(() -> {
			home.findViewById(R.id.goods_binner_pager).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			return !found.isEmpty();
		}));
		found.get(0).performClick();
		Intent[] next = new Intent[1];
		assertTrue(runUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null));
		assertEquals(LiveActivity.class.getName(), next[0].getComponent().getClassName());
		return GlobalCurrentData.isProgrammeStart();
	}

	@Test
	public void aLiveBannerOpensItsRoomStartedAndAComingOneNotYet() throws Exception {
		assertTrue(tapBanner("夏夜歌会 直播中"));
		assertFalse(tapBanner("周末聊天室 即将开播"));
	}

	@Test
	public void theBannerIndicatorDrawsADotForEachBannerInsideItself() throws Exception {
		View navi = home.findViewById(R.id.goods_binner_navi);
		assertTrue(runUntil(() -> navi.isShown() && navi.getWidth() > 0));
		List<float[]> dots = new ArrayList<>();
		navi.draw(new android.graphics.Canvas() {
			@Override
			public void drawBitmap(android.graphics.Bitmap bitmap, float left, float top, android.graphics.Paint paint) {
				dots.add(new float[] { left, top, left + bitmap.getWidth(), top + bitmap.getHeight() });
			}
		});
		synchronized (stub.server.store()) {
			assertEquals(stub.server.store().list("banners").size(), dots.size());
		}
		for (float[] dot : dots) {
			assertTrue(dot[0] >= 0 && dot[1] >= 0 && dot[2] <= navi.getWidth() && dot[3] <= navi.getHeight());
		}
	}

	@Test
	public void loadMoreTappedBeforeTheListArrivesLeavesTheHomeUp() throws Exception {
		ActivityController<AppsHomeActivity> again = Robolectric.buildActivity(AppsHomeActivity.class).setup();
		opened.add(again);
		// the new home's list footer, tapped before its first page has come back
		View footer = again.get().findViewById(R.id.listview).findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
	}

	@Test
	public void theCropButtonSizesTheVideoOfAListedPlayerToItsMode() throws Exception {
		ShadowSensorManager sensors = accelerometer();
		// What a listed programme of live type 1 opens (Home111Adapter).
		Intent intent = new Intent(home, MainPlayerActivity.class).putExtra("livename", "周末聊天室")
				.putExtra("livestream", "102").putExtra("liveid", 102).putExtra("programmeid", 2).putExtra("starid", "12");
		ActivityController<MainPlayerActivity> controller = Robolectric.buildActivity(MainPlayerActivity.class, intent).setup();
		opened.add(controller);
		MainPlayerActivity player = controller.get();
		// The player reports a 16:9 video; the starting mode fills the screen.
		player.setSurfaceLayout(1280, 720, 1280, 720, 1, 1);
		View frame = player.findViewById(R.id.ysx_vplayerlib_videoview_playerSurfaceFrame);
		assertTrue(runUntil(() -> frame.getLayoutParams().height == GlobalApplication.screenWidth));
		// The next mode is 16:9: as wide as the screen and nine sixteenths as high.
		player.findViewById(R.id.btnCrop).performClick();
		assertEquals(GlobalApplication.screenHeight, frame.getLayoutParams().width);
		assertEquals(GlobalApplication.screenHeight * 9 / 16, frame.getLayoutParams().height);
		// The viewer's player listens for shakes until it is left.
		assertEquals(1, sensors.getListeners().size());
		opened.remove(controller);
		controller.pause().stop().destroy();
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void anEndedProgrammeOfTheListPlaysItsReplay() throws Exception {
		VideoPlayerActivity player = open("夏夜歌会 第一期", VideoPlayerActivity.class);
		assertTrue(runUntil(() -> player.findViewById(R.id.rl_connect_page).getVisibility() == View.GONE));
		player.findViewById(R.id.btn_video_exit).performClick();
		assertTrue(player.isFinishing());
	}
}
