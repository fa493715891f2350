package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import cylalin.XyhPbComm;
import cylalin.XyhPbCs;

import mobi.melviria.common.util.JniXyhUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The protobuf socket of the live rooms (MelviRiaSocket): packets of a 16-byte head (body length,
 * version, cmd, uid; big-endian) and an XyhPbCs message. A signed-in user connects to PORT, logs
 * in (ReqLogin, answered with a login param) and signs (ReqSign with that param); every body
 * after the login's is encrypted, both ways, with the user's session (JniXyhUtils). A guest connects to
 * GUEST_PORT and gets a guest id. In a live's room the server answers entering and leaving,
 * keeps the chat of each programme and passes every message to the room, and takes flowers and
 * presents: they cost the sender's stamina, go to the room as a notice (a present as that present)
 * and count in the flower ranking and in the programme's "programme_ranks" (a present as its value).
 * Likes (ReqAddSupport) count in the programme's "supports"; the room gets the live notice (its
 * watchers and likes) whenever they change. The seed's "shake_tasks" go to their live's room at
 * time_start (SvrReqSubject); each viewer's shake (ReqDoTask) counts once, and the room gets the
 * share of its viewers who shook, then at time_close the result. A packet that cannot be read is
 * refused by closing the connection.
 */
public class PbSocketServer {

	/** The ports of MelviRiaSocketConfig's SOCKET_HOST and SOCKET_GUEST. */
	public static final int PORT = 8802;
	public static final int GUEST_PORT = 8806;

	private static final int HEAD = 16;
	private static final int MAX_BODY = 1 << 20;

	/** One connection: who it is, its login param, whether it signed, and its room. */
	private class Conn {
		final Socket socket;
		final DataOutputStream out;
		final boolean guest;
		JsonObject user;
		int uid;
		String loginParam;
		boolean signed;
		int liveId;

		Conn(Socket socket, boolean guest) throws IOException {
			this.socket = socket;
			this.guest = guest;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		/** A user's connection, whose bodies are encrypted with the session but for the login. */
		boolean loggedIn() {
			return user != null;
		}

		String key() {
			return Programmes.str(user, "session");
		}
	}

	private final Store store;
	private final String baseUrl;
	private final List<ServerSocket> listeners = new ArrayList<>();
	private final List<Conn> conns = new CopyOnWriteArrayList<>();
	/** Chat by programme. */
	private final Map<Integer, List<XyhPbComm.ChatMessage>> chats = new HashMap<>();
	/** Flowers given in each live: by user id, and by target. */
	private final Map<Integer, Map<Long, Integer>> givers = new HashMap<>();
	private final Map<Integer, Map<String, Integer>> targets = new HashMap<>();
	private int nextGuest = 900001;
	/** The viewers who shook for each shake task, and the tasks published and closed. */
	private final Map<Long, Set<Integer>> shakers = new HashMap<>();
	private final Set<Long> published = new HashSet<>();
	private final Set<Long> closed = new HashSet<>();
	private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();

	public PbSocketServer(Store store, String baseUrl) {
		this.store = store;
		this.baseUrl = baseUrl;
	}

	public void start(String host) throws IOException {
		for (int port : new int[] { PORT, GUEST_PORT }) {
			ServerSocket listener = new ServerSocket();
			listener.setReuseAddress(true);
			listeners.add(listener);
			try {
				listener.bind(new java.net.InetSocketAddress(InetAddress.getByName(host), port));
			} catch (IOException e) {
				stop();
				throw e;
			}
			boolean guest = port == GUEST_PORT;
			Thread t = new Thread(() -> accept(listener, guest), "pb-socket-" + port);
			t.setDaemon(true);
			t.start();
		}
		clock.scheduleWithFixedDelay(this::tick, 0, 200, TimeUnit.MILLISECONDS);
	}

	public void stop() throws IOException {
		clock.shutdownNow();
		for (ServerSocket listener : listeners) {
			listener.close();
		}
		for (Conn c : conns) {
			c.socket.close();
		}
	}

	private void accept(ServerSocket listener, boolean guest) {
		while (!listener.isClosed()) {
			try {
				Socket socket = listener.accept();
				Conn c = new Conn(socket, guest);
				conns.add(c);
				Thread t = new Thread(() -> serve(c), "pb-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Conn c) {
		try (Socket socket = c.socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] head = new byte[HEAD];
			while (true) {
				in.readFully(head);
				java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(head);
				int len = h.getInt();
				h.getInt();
				int cmd = h.getInt();
				int uid = h.getInt();
				if (len < 0 || len > MAX_BODY) {
					System.out.println("pb socket: refused a packet of length " + len);
					return;
				}
				byte[] body = new byte[len];
				in.readFully(body);
				if (cmd != XyhPbCs.CmdType._ReqLogin_VALUE && c.loggedIn()) {
					body = JniXyhUtils.teadec(body, body.length, c.key());
				}
				try {
					synchronized (store) {
						handle(c, cmd, uid, body);
					}
				} catch (InvalidProtocolBufferException e) {
					System.out.println("pb socket: refused a packet (cmd " + cmd + ") it cannot read: " + e.getMessage());
					return;
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			conns.remove(c);
			synchronized (store) {
				liveNotice(c.liveId, null);
			}
		}
	}

	private void handle(Conn c, int cmd, int uid, byte[] body) throws IOException {
		switch (cmd) {
		case XyhPbCs.CmdType._ReqLogin_VALUE:
			XyhPbCs.ReqLogin.parseFrom(body);
			login(c, uid);
			break;
		case XyhPbCs.CmdType._ReqSign_VALUE: {
			XyhPbCs.ReqSign req = XyhPbCs.ReqSign.parseFrom(body);
			boolean ok = c.loginParam != null && c.loginParam.equals(req.getLogingparam());
			c.signed = ok;
			send(c, XyhPbCs.CmdType._RspSign, XyhPbCs.RspSign.newBuilder()
					.setRc(ok ? ok() : rc(XyhPbComm.ErrorType.ERR_SESSION_INVALID_VALUE, "log in first"))
					.setPrefixPictureUrl(baseUrl + "/").build());
			break;
		}
		case XyhPbCs.CmdType._ReqHeartBeat_VALUE:
			send(c, XyhPbCs.CmdType._RspHeartBeat, null);
			break;
		default:
			if (!c.signed) {
				return;
			}
			room(c, cmd, body);
		}
	}

	/** A user logs in to PORT with the user's id as uid; a guest to GUEST_PORT gets a guest id. */
	private void login(Conn c, int uid) throws IOException {
		XyhPbCs.RspLogin.Builder rsp = XyhPbCs.RspLogin.newBuilder();
		if (c.guest) {
			c.uid = nextGuest++;
			rsp.setRc(ok()).setLogingparam(String.valueOf(c.uid));
		} else {
			c.user = store.find("users", "id", uid);
			if (c.user == null) {
				rsp.setRc(rc(XyhPbComm.ErrorType.ERR_SESSION_INVALID_VALUE, "no such user"));
			} else {
				c.uid = uid;
				c.loginParam = UUID.randomUUID().toString();
				rsp.setRc(ok()).setLogingparam(c.loginParam);
			}
		}
		send(c, XyhPbCs.CmdType._RspLogin, rsp.build());
	}

	private void room(Conn c, int cmd, byte[] body) throws IOException {
		switch (cmd) {
		case XyhPbCs.CmdType._ReqEnterLive_VALUE: {
			XyhPbCs.ReqEnterLive req = XyhPbCs.ReqEnterLive.parseFrom(body);
			JsonObject p = store.find("programmes", "live_id", req.getLiveId());
			if (p == null) {
				send(c, XyhPbCs.CmdType._RspEnterLive, XyhPbCs.RspEnterLive.newBuilder()
						.setRc(rc(XyhPbComm.ErrorType.ERR_PARAM_VALUE, "no such live")).build());
				return;
			}
			c.liveId = req.getLiveId();
			send(c, XyhPbCs.CmdType._RspEnterLive, XyhPbCs.RspEnterLive.newBuilder().setRc(ok())
					.setProgrammeId((int) Programmes.num(p, "program_id"))
					.setLiveinfo(XyhPbComm.pbLiveInfo.newBuilder().setLiveUrl(LiveArea.streamUrl(baseUrl, c.liveId))
							.setFlowerCoins(store.setting("flower_coins").getAsInt()))
					.build());
			XyhPbCs.SvrLiveInfo.Builder info = XyhPbCs.SvrLiveInfo.newBuilder()
					.addGiveFlowerList(Programmes.str(Programmes.star(store, p), "nick"))
					.setFlowerTargetNum(store.setting("flower_target_num").getAsInt())
					.setFlowerCostCoins(store.setting("flower_coins").getAsInt());
			for (JsonElement n : store.setting("flower_numbers").getAsJsonArray()) {
				info.addGiveFlowerNumList(n.getAsInt());
			}
			send(c, XyhPbCs.CmdType._SvrLiveInfo, info.build());
			liveNotice(c.liveId, c.user);
			break;
		}
		case XyhPbCs.CmdType._ReqLeaveLive_VALUE: {
			XyhPbCs.ReqLeaveLive.parseFrom(body);
			int left = c.liveId;
			c.liveId = 0;
			send(c, XyhPbCs.CmdType._RspLeaveLive, XyhPbCs.RspLeaveLive.newBuilder().setRc(ok()).build());
			liveNotice(left, null);
			break;
		}
		case XyhPbCs.CmdType._ReqAddSupport_VALUE: {
			XyhPbCs.ReqAddSupport req = XyhPbCs.ReqAddSupport.parseFrom(body);
			JsonObject p = store.find("programmes", "live_id", req.getLiveId());
			if (p != null && req.getSupportCount() > 0) {
				p.addProperty("supports", Programmes.num(p, "supports") + req.getSupportCount());
				liveNotice(req.getLiveId(), null);
			}
			break;
		}
		case XyhPbCs.CmdType._ReqDoTask_VALUE: {
			XyhPbCs.ReqDoTask req = XyhPbCs.ReqDoTask.parseFrom(body);
			JsonObject task = store.find("shake_tasks", "id", req.getTaskId());
			if (task != null && published.contains((long) req.getTaskId()) && !closed.contains((long) req.getTaskId())
					&& Programmes.num(task, "live_id") == c.liveId
					&& shakers.computeIfAbsent((long) req.getTaskId(), k -> new HashSet<>()).add(c.uid)) {
				toRoom(c.liveId, XyhPbCs.CmdType._SvrReqBroadcastMidTaskResult, XyhPbCs.SvrReqBroadcastMidTaskResult
						.newBuilder().setDoTaskUserCountPercent(shakePercent(task)).build());
			}
			break;
		}
		case XyhPbCs.CmdType._ReqPullHistoryMessage_VALUE: {
			XyhPbCs.ReqPullHistoryMessage req = XyhPbCs.ReqPullHistoryMessage.parseFrom(body);
			if (!chats.containsKey(req.getProgrammeId())) {
				break; // no history: nothing to push (an empty message has no body)
			}
			send(c, XyhPbCs.CmdType._SvrNotifyChatMessage, XyhPbCs.SvrNotifyChatMessage.newBuilder()
					.addAllChatmessage(chats.get(req.getProgrammeId())).build());
			break;
		}
		case XyhPbCs.CmdType._ReqChatMessage_VALUE: {
			XyhPbCs.ReqChatMessage req = XyhPbCs.ReqChatMessage.parseFrom(body);
			XyhPbComm.ChatMessage msg = XyhPbComm.ChatMessage.newBuilder().setNick(Programmes.str(c.user, "nick"))
					.setContent(req.getContent()).setShowType(XyhPbComm.pb_chat_messge_show_type.PB_CHAT_SHOW_TYPE_ALL)
					.setHeadImageUrl(Programmes.str(c.user, "headImage")).build();
			chats.computeIfAbsent(req.getProgrammeId(), k -> new ArrayList<>()).add(msg);
			send(c, XyhPbCs.CmdType._RspChatMessage, XyhPbCs.RspChatMessage.newBuilder().setRc(ok()).build());
			toRoom(c.liveId, XyhPbCs.CmdType._SvrNotifyChatMessage,
					XyhPbCs.SvrNotifyChatMessage.newBuilder().addChatmessage(msg).build());
			break;
		}
		case XyhPbCs.CmdType._ReqFlower_VALUE:
			flower(c, XyhPbCs.ReqFlower.parseFrom(body));
			break;
		case XyhPbCs.CmdType._ReqFlowerRank_VALUE: {
			XyhPbCs.ReqFlowerRank req = XyhPbCs.ReqFlowerRank.parseFrom(body);
			send(c, XyhPbCs.CmdType._RspFlowerRank, flowerRank(req.getLiveId()));
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Flowers cost flower_coins each from the sender's stamina, a present its value; the room gets
	 * the flower notice, or the present notice with the present.
	 */
	private void flower(Conn c, XyhPbCs.ReqFlower req) throws IOException {
		int stamina = (int) Programmes.num(c.user, "stamina");
		JsonObject present = req.getPropsId() == 0 ? null : store.find("presents", "id", req.getPropsId());
		int cost = req.getFlowerNum() * (present == null ? store.setting("flower_coins").getAsInt()
				: (int) Programmes.num(present, "value"));
		if (req.getFlowerNum() <= 0 || cost > stamina) {
			send(c, XyhPbCs.CmdType._RspFlower, XyhPbCs.RspFlower.newBuilder()
					.setRc(rc(XyhPbComm.ErrorType.ERR_PARAM_VALUE, "not enough stamina")).setCoins(stamina).build());
			return;
		}
		c.user.addProperty("stamina", stamina - cost);
		givers.computeIfAbsent(req.getLiveId(), k -> new LinkedHashMap<>()).merge((long) c.uid, req.getFlowerNum(), Integer::sum);
		targets.computeIfAbsent(req.getLiveId(), k -> new LinkedHashMap<>()).merge(req.getWho(), req.getFlowerNum(), Integer::sum);
		rank(req.getLiveId(), c.uid, req.getFlowerNum() * (present == null ? 1 : Math.max(1, (int) Programmes.num(present, "value"))));
		send(c, XyhPbCs.CmdType._RspFlower, XyhPbCs.RspFlower.newBuilder().setRc(ok()).setCoins(stamina - cost).build());
		if (present != null) {
			toRoom(req.getLiveId(), XyhPbCs.CmdType._SvrPropsNotify, XyhPbCs.SvrPropsNotify.newBuilder()
					.addPropsNotifyList(XyhPbComm.pb_props_notify_data.newBuilder().setNick(Programmes.str(c.user, "nick"))
							.setPropsId(req.getPropsId()).setPropsValue(req.getFlowerNum()))
					.build());
			return;
		}
		toRoom(req.getLiveId(), XyhPbCs.CmdType._SvrFlowerNotify, XyhPbCs.SvrFlowerNotify.newBuilder()
				.addFlowerNotifyList(XyhPbComm.pb_flower_notify_data.newBuilder().setNick(Programmes.str(c.user, "nick"))
						.setFlowerTarget(req.getWho()).setFlowerValue(req.getFlowerNum()).setShowTimeMs(3000))
				.build());
	}

	/** The flowers a user gave in the live count in the user's "programme_ranks" record of its programme. */
	private void rank(int liveId, long uid, int flowers) {
		JsonObject p = store.find("programmes", "live_id", liveId);
		if (p == null) {
			return;
		}
		JsonObject r = null;
		for (JsonObject o : store.list("programme_ranks")) {
			if (Programmes.num(o, "program_id") == Programmes.num(p, "program_id") && Programmes.num(o, "user_id") == uid) {
				r = o;
			}
		}
		if (r == null) {
			r = new JsonObject();
			r.addProperty("program_id", Programmes.num(p, "program_id"));
			r.addProperty("user_id", uid);
			r.addProperty("scores", 0);
			store.list("programme_ranks").add(r);
		}
		r.addProperty("flowers", Programmes.num(r, "flowers") + flowers);
	}

	/** The live notice to the room: its watchers and likes, and who entered. */
	private void liveNotice(int liveId, JsonObject entered) {
		JsonObject p = store.find("programmes", "live_id", liveId);
		if (p == null) {
			return;
		}
		XyhPbCs.SvrLiveNotice.Builder notice = XyhPbCs.SvrLiveNotice.newBuilder().setLiveWatcher(watchers(liveId))
				.setSupportCount((int) Programmes.num(p, "supports"));
		if (entered != null) {
			notice.addEnterUserNameArray(XyhPbComm.pb_user_info_struct.newBuilder().setUserId((int) Programmes.num(entered, "id"))
					.setNick(Programmes.str(entered, "nick")).setUserLevel((int) Programmes.num(entered, "level")));
		}
		toRoom(liveId, XyhPbCs.CmdType._SvrLiveNotice, notice.build());
	}

	private int watchers(int liveId) {
		int n = 0;
		for (Conn other : conns) {
			n += other.signed && other.liveId == liveId ? 1 : 0;
		}
		return n;
	}

	/** The share of the room's viewers who shook for the task, in percent. */
	private int shakePercent(JsonObject task) {
		int watchers = watchers((int) Programmes.num(task, "live_id"));
		return watchers == 0 ? 0 : Math.min(100, shakers.getOrDefault(Programmes.num(task, "id"), new HashSet<>()).size() * 100 / watchers);
	}

	/** Publishes each shake task at time_start and sends its result at time_close. */
	private void tick() {
		synchronized (store) {
			long now = System.currentTimeMillis();
			for (JsonObject task : store.list("shake_tasks")) {
				long id = Programmes.num(task, "id");
				int liveId = (int) Programmes.num(task, "live_id");
				long close = Programmes.num(task, "time_close") * 1000;
				if (now >= Programmes.num(task, "time_start") * 1000 && now < close && published.add(id)) {
					toRoom(liveId, XyhPbCs.CmdType._SvrReqSubject, XyhPbCs.SvrReqSubject.newBuilder().setTaskId((int) id)
							.setTasksubjecttype(XyhPbComm.pbTaskSubjectType.forNumber((int) Programmes.num(task, "tasksubjecttype")))
							.setTaskCloseDurationMs((int) (close - now)).build());
				}
				if (now >= close && published.contains(id) && closed.add(id)) {
					toRoom(liveId, XyhPbCs.CmdType._SvrReqTaskResult, XyhPbCs.SvrReqTaskResult.newBuilder()
							.setDoTaskUserCountPercent(shakePercent(task)).setAnswerSpelling(Programmes.str(task, "content")).build());
				}
			}
		}
	}

	/** The flowers each target got, and the givers by flowers given, most first. */
	private XyhPbCs.RspFlowerRank flowerRank(int liveId) {
		XyhPbCs.RspFlowerRank.Builder rsp = XyhPbCs.RspFlowerRank.newBuilder();
		for (Map.Entry<String, Integer> e : targets.getOrDefault(liveId, new HashMap<>()).entrySet()) {
			rsp.addFlowerGiveInfo(XyhPbComm.pbFlowerInfo.newBuilder().setNick(e.getKey()).setFlowerValue(e.getValue()));
		}
		List<Map.Entry<Long, Integer>> ranked = new ArrayList<>(givers.getOrDefault(liveId, new HashMap<>()).entrySet());
		ranked.sort((a, b) -> b.getValue() - a.getValue());
		for (int i = 0; i < ranked.size(); i++) {
			JsonObject user = store.find("users", "id", ranked.get(i).getKey());
			rsp.addFlowerInfos(XyhPbComm.pbFlowerInfo.newBuilder().setRankId(i + 1).setFlowerValue(ranked.get(i).getValue())
					.setNick(Programmes.str(user, "nick")).setHeadImageUrl(Programmes.str(user, "headImage"))
					.setIsMale(Programmes.num(user, "gender") == 1));
		}
		return rsp.build();
	}

	private void toRoom(int liveId, XyhPbCs.CmdType cmd, MessageLite msg) {
		for (Conn other : conns) {
			if (other.signed && other.liveId == liveId) {
				try {
					send(other, cmd, msg);
				} catch (IOException e) {
					// that viewer went away
				}
			}
		}
	}

	private static XyhPbComm.ReplyComm ok() {
		return rc(0, "");
	}

	private static XyhPbComm.ReplyComm rc(int errcode, String errmsg) {
		return XyhPbComm.ReplyComm.newBuilder().setErrcode(errcode).setErrmsg(errmsg).build();
	}

	/** Bodies to a user are encrypted, but for the login answer and system notices (PacketItem.read). */
	private void send(Conn c, XyhPbCs.CmdType cmd, MessageLite msg) throws IOException {
		byte[] body = msg == null ? new byte[0] : msg.toByteArray();
		if (c.loggedIn() && cmd != XyhPbCs.CmdType._RspLogin && cmd != XyhPbCs.CmdType._SvrReqSysNotify) {
			body = JniXyhUtils.teaenc(body, body.length, c.key());
		}
		synchronized (c.out) {
			c.out.writeInt(body.length);
			c.out.writeInt(4);
			c.out.writeInt(cmd.getNumber());
			c.out.writeInt(c.uid);
			c.out.write(body);
			c.out.flush();
		}
	}
}
