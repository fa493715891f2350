package com.obsazo.live.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obsazo.GlobalApplication;
import com.obsazo.MelviriaSocketService;
import com.obsazo.SF;
import com.obsazo.StubServerRule;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.helper.LiveCurrentHelper;
import com.obsazo.live.websocket.item.OptionType;
import com.obsazo.live.websocket.item.WsReqBase;
import com.obsazo.live.websocket.item.WsReqTaskDotask;
import com.obsazo.live.websocket.item.WsRspBase;
import com.obsazo.net.RequestHelper;
import com.obsazo.net.time.NetworkTimeProtocolItem;
import com.obsazo.net.time.UdpNdpHelper;
import com.obsazo.ui.model.UserItem;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.melviria.common.net.Host;
import mobi.melviria.common.net.socket.MelviRiaSocket;
import mobi.melviria.common.net.socket.MelviRiaSocketClient;
import mobi.melviria.common.net.socket.MelviRiaSocketConfig;

import cylalin.XyhPbComm;
import cylalin.XyhPbCs;
import cylalin.protobuf.PacketItem;

/**
 * The live rooms' channels through the stand-in: the web socket (tasks and votes), the protobuf
 * socket (chat and flowers) and the time server, each from the app's own client classes.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChannelsTest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	@After
	public void logout() {
		GlobalApplication.getInstance().setCurrentLoginUser(null);
	}

	private static void login(long id, String session) {
		UserItem user = new UserItem();
		user.id = id;
		user.session = session;
		GlobalApplication.getInstance().setCurrentLoginUser(user);
	}

	/** Collects what one web-socket client hears; "opened" once it signed in. */
	private static class Heard implements OnClientListener {
		final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();

		public void onClientMessage(WsRspBase rsp) { queue.add(rsp); }
		public void onChannelOpened() { queue.add("opened"); }
		public void onChannelReConnecting() { queue.add("reconnecting"); }
		public void onChannelClosed() { queue.add("closed"); }

		/** The next message of the given op, skipping others. */
		JsonObject next(OptionType op) throws InterruptedException {
			for (Object o; (o = queue.poll(10, TimeUnit.SECONDS)) != null;) {
				if (o instanceof WsRspBase && ((WsRspBase) o).getOptionType() == op) {
					return JsonParser.parseString(((WsRspBase) o).getJson()).getAsJsonObject();
				}
			}
			return null;
		}

		boolean hears(String event) throws InterruptedException {
			for (Object o; (o = queue.poll(10, TimeUnit.SECONDS)) != null;) {
				if (event.equals(o)) {
					return true;
				}
			}
			return false;
		}
	}

	private MelviRiaWebSocketClient signIn(Heard heard) throws Exception {
		MelviRiaWebSocketClient client = new MelviRiaWebSocketClient(
				LiveCurrentHelper.getWebSocketUrlByRandmonOrNext(RuntimeEnvironment.getApplication()));
		client.setOnClientListener(heard);
		client.connect();
		assertTrue(heard.hears("opened"));
		return client;
	}

	@Test
	public void aVoteReachesTheWholeRoomAndItsResultCountsForTheVoter() throws Exception {
		WsReqBase.setCurrentLiveId(101);
		login(1001, "s1001");
		Heard voter = new Heard();
		MelviRiaWebSocketClient a = signIn(voter);
		login(1002, "s1002");
		Heard watcher = new Heard();
		signIn(watcher);
		// The voter heard its own entry, then the watcher's.
		voter.next(OptionType.updatewatchers);
		assertEquals(2, voter.next(OptionType.updatewatchers).get("watchers").getAsInt());

		// A vote whose answering time is open now.
		stub.addTaskOpenNow("{id: 901, live_id: 101, subject: 'q', task_type_id: 2,"
				+ " task_dotask_costs: -5, task_max_click: 1, score: 10, options: [{id: 1, text: 'x'}, {id: 2, text: 'y'}]}", 3, 5);
		assertEquals(901, watcher.next(OptionType.sendall).getAsJsonObject("TU").get("id").getAsInt());

		WsReqTaskDotask vote = new WsReqTaskDotask();
		vote.setTask_id(901);
		vote.setUser_seleced_id(2);
		vote.setUser_seleced_count(1);
		a.send(GlobalApplication.getGson().toJson(vote));
		JsonArray counts = watcher.next(OptionType.dotask).getAsJsonArray("options");
		assertEquals(1, counts.get(1).getAsJsonObject().get("digg_count").getAsInt());
		// The vote cost the voter 5 of the seeded 100 stamina.
		assertEquals(95, voter.next(OptionType.dotask).get("coins").getAsInt());

		JsonObject result = watcher.next(OptionType.sendresult);
		assertEquals(2, result.get("right_answer").getAsInt());
		assertEquals(0, result.get("scores").getAsInt());
		result = voter.next(OptionType.sendresult);
		assertEquals(2, result.get("user_seleced_id").getAsInt());
		assertEquals(10, result.get("scores").getAsInt());
		assertEquals(1, result.get("scores_rank").getAsInt());
	}

	@Test
	public void chatAndFlowersReachTheOtherClientAndARefusedPacketEndsOnlyItsConnection() throws Exception {
		login(1001, "s1001");
		final LinkedBlockingQueue<Message> heard = new LinkedBlockingQueue<Message>();
		Handler handler = hearing(heard);
		MelviriaSocketService.addHandler(handler);
		// The app's socket client is process-wide: it is restarted, as MelviriaService does, so that
		// it signs in to this test's server as this user.
		MelviriaSocketService.stopService();
		final boolean[] opened = new boolean[1];
		MelviriaSocketService.setOnYuanSocketServiceLisner(() -> opened[0] = true);
		Robolectric.buildService(MelviriaSocketService.class).create().startCommand(0, 1);
		assertTrue(StubServerRule.idleUntil(() -> opened[0]));
		MelviriaSocketService.reqEnterLive(101, 3);

		// The other client: the same user on a second connection, framed by PacketItem.
		Socket other = new Socket(RequestHelper.getServerHost(), 8802);
		other.setSoTimeout(10000);
		OutputStream out = other.getOutputStream();
		InputStream in = other.getInputStream();
		out.write(new PacketItem(XyhPbCs.CmdType._ReqLogin, XyhPbCs.ReqLogin.getDefaultInstance()).toBuffer());
		String param = XyhPbCs.RspLogin.parseFrom(PacketItem.read(in).getBody()).getLogingparam();
		out.write(new PacketItem(XyhPbCs.CmdType._ReqSign, XyhPbCs.ReqSign.newBuilder().setLogingparam(param).build()).toBuffer());
		assertEquals(0, XyhPbCs.RspSign.parseFrom(PacketItem.read(in).getBody()).getRc().getErrcode());
		out.write(new PacketItem(XyhPbCs.CmdType._ReqEnterLive, XyhPbCs.ReqEnterLive.newBuilder().setLiveId(101).build()).toBuffer());
		assertEquals(1, XyhPbCs.RspEnterLive.parseFrom(next(in, XyhPbCs.CmdType._RspEnterLive)).getProgrammeId());

		MelviriaSocketService.reqSendComment(1, "好听");
		XyhPbComm.ChatMessage chat = XyhPbCs.SvrNotifyChatMessage.parseFrom(next(in, XyhPbCs.CmdType._SvrNotifyChatMessage))
				.getChatmessage(0);
		assertEquals("好听", chat.getContent());
		assertEquals("小鱼", chat.getNick());

		MelviriaSocketService.reqFlower(1, 101, "林夏", 10, 0, 0);
		XyhPbComm.pb_flower_notify_data flower = XyhPbCs.SvrFlowerNotify.parseFrom(next(in, XyhPbCs.CmdType._SvrFlowerNotify))
				.getFlowerNotifyList(0);
		assertEquals(10, flower.getFlowerValue());
		assertEquals("林夏", flower.getFlowerTarget());
		out.write(new PacketItem(XyhPbCs.CmdType._ReqFlowerRank, XyhPbCs.ReqFlowerRank.newBuilder().setLiveId(101).build()).toBuffer());
		XyhPbCs.RspFlowerRank rank = XyhPbCs.RspFlowerRank.parseFrom(next(in, XyhPbCs.CmdType._RspFlowerRank));
		assertEquals(10, rank.getFlowerInfos(0).getFlowerValue());
		// The sender's answer carries the stamina the flowers left: 100 - 10 at one each.
		assertEquals(90, XyhPbCs.RspFlower.parseFrom(handled(heard, XyhPbCs.CmdType._RspFlower)).getCoins());

		// A chat message whose body is no protobuf message: the server closes that connection.
		PacketItem garbage = new PacketItem();
		garbage.setCmd(XyhPbCs.CmdType._ReqChatMessage_VALUE);
		garbage.setBody(new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff });
		out.write(garbage.toBuffer());
		assertEquals(-1, in.read());
		other.close();
		// The app's connection goes on.
		MelviriaSocketService.reqSendComment(1, "还在");
		assertNotNull(handled(heard, XyhPbCs.CmdType._SvrNotifyChatMessage));
		MelviriaSocketService.removeHandler(handler);
		MelviriaSocketService.stopService();
	}

	@Test
	public void aPacketOfACommandThisBuildLacksReachesTheHandlers() throws Exception {
		final LinkedBlockingQueue<Message> heard = new LinkedBlockingQueue<Message>();
		Handler handler = hearing(heard);
		MelviriaSocketService.addHandler(handler);
		// A newer server's command, handed on as the socket reads it: to the client's own listener,
		// which passes what it does not handle to the service's.
		MelviRiaSocketClient client = new MelviRiaSocketClient(RuntimeEnvironment.getApplication(), MelviRiaSocketConfig.SOCKET_HOST);
		client.setOnSocketListener(listener(MelviriaSocketService.class, Robolectric.buildService(MelviriaSocketService.class).create().get(), "mOnSocketListener"));
		PacketItem packet = new PacketItem();
		packet.setCmd(9999);
		packet.setBody(new byte[0]);
		listener(MelviRiaSocketClient.class, client, "mInnerOnSocketListener").onAccept(packet);
		assertTrue(StubServerRule.idleUntil(() -> heard.peek() != null && heard.peek().what == 9999));
		MelviriaSocketService.removeHandler(handler);
	}

	/** A main-thread handler that keeps a copy of each message it gets. */
	private static Handler hearing(final LinkedBlockingQueue<Message> heard) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				heard.add(Message.obtain(msg));
			}
		};
	}

	private static MelviRiaSocket.OnSocketListener listener(Class<?> cls, Object owner, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		return (MelviRiaSocket.OnSocketListener) field.get(owner);
	}

	@Test
	public void aRefusedConnectAttemptEndsAndLeavesTheRetryToTheClientsTimer() throws Exception {
		login(1001, "s1001");
		// A port nobody listens on: the server cannot be reached.
		ServerSocket gone = new ServerSocket(0);
		gone.close();
		MelviRiaSocket socket = new MelviRiaSocket(new Host(RequestHelper.getServerHost(), gone.getLocalPort()));
		final int[] closes = new int[1];
		socket.setOnSocketListener(new MelviRiaSocket.OnSocketListener() {
			public void onAccept(PacketItem item) {}
			public void onCreate() {}
			public void onOpened() {}
			public void onClosed(int code, String message) { closes[0]++; }
		});
		socket.start();
		// One attempt, closed once; the client's heartbeat thread tries again 5 seconds on.
		assertEquals(1, closes[0]);
		assertFalse(socket.isConnected());
		socket.destroy("");
	}

	/** The body of the next packet of the given cmd, skipping others. */
	private static byte[] next(InputStream in, XyhPbCs.CmdType cmd) throws Exception {
		for (PacketItem p = PacketItem.read(in);; p = PacketItem.read(in)) {
			if (p.getCmd() == cmd.getNumber()) {
				return p.getBody();
			}
		}
	}

	/** The body of the next packet of the given cmd handed to the service's handlers. */
	private static byte[] handled(LinkedBlockingQueue<Message> heard, XyhPbCs.CmdType cmd) throws Exception {
		byte[][] body = new byte[1][];
		StubServerRule.idleUntil(() -> {
			for (Message m; (m = heard.poll()) != null;) {
				if (m.what == cmd.getNumber()) {
					body[0] = (byte[]) m.obj;
					return true;
				}
			}
			return false;
		});
		return body[0];
	}

	@Test
	public void aRefusedMessageBreaksTheConnectionThatAutoConnectRestores() throws Exception {
		WsReqBase.setCurrentLiveId(101);
		login(1001, "s1001");
		Heard heard = new Heard();
		WsClient client = new WsClient();
		client.setOnClientListener(heard);
		LiveCurrentData.liveWebSocketAutoConnectStart();
		client.connect(RuntimeEnvironment.getApplication());
		assertTrue(heard.hears("opened"));

		// The server refuses what is no JSON object by closing; auto-connect signs in again.
		client.send("not json");
		assertTrue(heard.hears("opened"));

		LiveCurrentData.liveWebSocketAutoConnectClose();
		client.send("not json");
		assertTrue(heard.hears("closed"));
		assertNull(heard.queue.poll(3, TimeUnit.SECONDS));
	}

	@Test
	public void theTimeServerGivesTheClockOffsetAndDelay() throws Exception {
		final LinkedBlockingQueue<NetworkTimeProtocolItem> items = new LinkedBlockingQueue<NetworkTimeProtocolItem>();
		UdpNdpHelper.setOnReceiveListener(items::add);
		UdpNdpHelper.req();
		NetworkTimeProtocolItem item = items.poll(10, TimeUnit.SECONDS);
		// Client and server share this machine's clock: no offset beyond the rounding to ms.
		assertTrue(Math.abs(item.getT()) <= 1);
		assertTrue(item.getD() > -2 && item.getD() < 1000);
	}

	@Test
	public void aLostTimeReplyEndsTheRequestAfterTheNetworkTimeout() throws Exception {
		// With the stand-in stopped nothing answers on the time port.
		stub.server.stop();
		UdpNdpHelper.req();
		Thread worker = null;
		for (int i = 0; i < 100 && worker == null; i++) {
			Thread.sleep(50);
			for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
				if (Arrays.toString(e.getValue()).contains("UdpNdpHelper.send")) {
					worker = e.getKey();
				}
			}
		}
		assertNotNull(worker);
		worker.join(SF.Count.NET_TIMEOUT + 5000);
		assertFalse(worker.isAlive());
	}
}
