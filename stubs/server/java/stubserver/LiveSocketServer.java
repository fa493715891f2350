package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;
import java.nio.channels.Selector;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The live rooms' web socket (com.obsazo.live.websocket): JSON text messages named by "op". A
 * client opens with handshake, answered with the server time, then signs in (sign: its user id,
 * session token and that time, signed with the app secret) to the room of its live_id. In a room
 * it asks for the viewer count (watchers) and the ranking (getrank), answers tasks (dotask) and
 * thaws (thaw). The server publishes each seeded task of a live to its room at time_start
 * (sendall), passes the counts that each vote moves to the whole room (dotask), and at
 * time_doing_close sends every viewer the result with the scores that follow (sendresult). A
 * viewer's "coins" are the user's stamina in the store; scores are kept per live. Whenever the
 * stamina changes (a task, a flower, the day's coins, ...) the viewer is told (updatecoins); a
 * viewer whose stamina runs out is frozen (transmode, mode 2, also at sign) until a thaw, which
 * takes the live's thaw_stamina.
 */
public class LiveSocketServer extends WebSocketServer {

	/** The port of the app's web-socket addresses (R.array.online_websocket_*_array). */
	public static final int PORT = 8801;

	static final int ERR_SERVER = 999999999;
	static final int ERR_SIGN_EXPIRED = 999999993;
	static final int ERR_SIGN = 999999992;
	static final int ERR_USER_NOEXISTS = 999999991;
	static final int ERR_PLEASE_RELOGIN = 999999990;

	/** One connection: its handshake time, then who signed in and to which live, and the stamina it was told. */
	private static class Viewer {
		long handshake;
		JsonObject user;
		int liveId;
		long coins;
	}

	/** A task's state: its votes by user (option id and clicks) and whether it was published and counted. */
	private static class TaskState {
		final Map<Long, int[]> votes = new HashMap<>();
		boolean published;
		boolean counted;
	}

	private final Store store;
	private final String baseUrl;
	private final Map<WebSocket, Viewer> viewers = new ConcurrentHashMap<>();
	private final Map<Long, TaskState> tasks = new HashMap<>();
	/** Scores by live, then by user. */
	private final Map<Integer, Map<Long, Integer>> scores = new HashMap<>();
	/** Tasks won in a row, by user. */
	private final Map<Long, Integer> wins = new HashMap<>();
	/** The users frozen until they thaw. */
	private final Set<Long> frozen = new HashSet<>();
	private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();

	/** baseUrl: the HTTP server's address, where each live's stream is. */
	public LiveSocketServer(Store store, String host, String baseUrl) {
		super(new InetSocketAddress(host, PORT));
		this.store = store;
		this.baseUrl = baseUrl;
		// Connections end without lingering, so that the next server binds the port at once
		// (Java-WebSocket 1.3.0 does not reuse the address).
		setWebSocketFactory(new DefaultWebSocketServerFactory() {
			@Override
			public WebSocketImpl createWebSocket(WebSocketAdapter a, List<Draft> drafts, Socket s) {
				try {
					s.setSoLinger(true, 0);
				} catch (SocketException e) {
					// the client went away
				}
				return super.createWebSocket(a, drafts, s);
			}
		});
	}

	@Override
	public void start() {
		super.start();
		clock.scheduleWithFixedDelay(this::tick, 0, 200, TimeUnit.MILLISECONDS);
	}

	/**
	 * Java-WebSocket 1.3.0's stop closes the connections while it holds their set, which deadlocks
	 * with a connection that is closing at the same time; so they are dropped first. Its stop also
	 * leaves the selector open, and with it the listening socket: the port stays taken until the
	 * selector is closed too.
	 */
	@Override
	public void stop() throws java.io.IOException, InterruptedException {
		clock.shutdownNow();
		List<WebSocket> open;
		synchronized (connections()) {
			open = new ArrayList<>(connections());
		}
		for (WebSocket conn : open) {
			conn.closeConnection(1001, "server stops");
		}
		super.stop();
		try {
			Field selector = WebSocketServer.class.getDeclaredField("selector");
			selector.setAccessible(true);
			((Selector) selector.get(this)).close();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		viewers.put(conn, new Viewer());
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Viewer v = viewers.remove(conn);
		if (v != null && v.user != null) {
			synchronized (store) {
				broadcastWatchers(v.liveId);
			}
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		System.out.println("live web socket: " + ex);
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		Viewer v = viewers.get(conn);
		if (v == null) {
			return;
		}
		JsonObject req;
		try {
			req = JsonParser.parseString(message).getAsJsonObject();
		} catch (RuntimeException e) {
			conn.close(1003, "not a JSON object");
			return;
		}
		String op = Programmes.str(req, "op");
		synchronized (store) {
			if (op.equals("handshake")) {
				JsonObject rsp = reply("handshake");
				v.handshake = rsp.get("timestamp").getAsLong();
				send(conn, rsp);
			} else if (op.equals("sign")) {
				sign(conn, v, req);
			} else if (v.user == null) {
				send(conn, fail(op, ERR_PLEASE_RELOGIN, "not signed in"));
			} else if (op.equals("watchers")) {
				JsonObject rsp = reply("watchers");
				rsp.addProperty("watchers", inRoom(v.liveId).size());
				send(conn, rsp);
			} else if (op.equals("getrank")) {
				send(conn, ranking(v.liveId, "getrank"));
			} else if (op.equals("dotask")) {
				dotask(v, req);
			} else if (op.equals("thaw")) {
				thaw(conn, v);
			} else if (op.equals("heartbeat")) {
				send(conn, reply("heartbeat"));
			}
		}
	}

	private void sign(WebSocket conn, Viewer v, JsonObject req) {
		JsonObject user = store.find("users", "id", Programmes.num(req, "user_id"));
		String token = Programmes.str(req, "token");
		long timestamp = Programmes.num(req, "timestamp");
		JsonObject programme = store.find("programmes", "live_id", Programmes.num(req, "live_id"));
		if (user == null) {
			send(conn, fail("sign", ERR_USER_NOEXISTS, "no such user"));
		} else if (!token.equals(Programmes.str(user, "session"))) {
			send(conn, fail("sign", ERR_PLEASE_RELOGIN, "signed in elsewhere"));
		} else if (timestamp != v.handshake) {
			send(conn, fail("sign", ERR_SIGN_EXPIRED, "handshake expired"));
		} else if (!sign(user, token, timestamp).equals(Programmes.str(req, "sign"))) {
			send(conn, fail("sign", ERR_SIGN, "bad sign"));
		} else if (programme == null) {
			send(conn, fail("sign", ERR_SERVER, "no such live"));
		} else {
			v.user = user;
			v.liveId = (int) Programmes.num(programme, "live_id");
			v.coins = Programmes.num(user, "stamina");
			if (v.coins == 0) {
				frozen.add(Programmes.num(user, "id"));
			}
			JsonObject rsp = reply("sign");
			rsp.add("live_info", liveInfo(programme));
			rsp.add("TU", new JsonArray());
			rsp.addProperty("mode", frozen.contains(Programmes.num(user, "id")) ? 2 : 1);
			rsp.addProperty("live_time", Programmes.num(programme, "starttime") * 1000);
			addScores(rsp, v);
			rsp.addProperty("old_scores", rsp.get("scores").getAsInt());
			rsp.addProperty("old_scores_rank", rsp.get("scores_rank").getAsInt());
			rsp.addProperty("old_coins", rsp.get("coins").getAsInt());
			rsp.addProperty("watchers", inRoom(v.liveId).size());
			send(conn, rsp);
			broadcastWatchers(v.liveId);
		}
	}

	/** WsReqConnSign's sign: SHA-1 of the sorted, url-encoded id, op, appsecret, timestamp and token. */
	private String sign(JsonObject user, String token, long timestamp) {
		Map<String, String> args = new TreeMap<>();
		args.put("id", Programmes.str(user, "id"));
		args.put("op", "sign");
		args.put("appsecret", store.setting("appsecret").getAsString());
		args.put("timestamp", String.valueOf(timestamp));
		args.put("token", token);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : args.entrySet()) {
			sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=')
					.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** LiveInfo: the live's name, stream, flower target and price, thaw price. */
	private JsonObject liveInfo(JsonObject programme) {
		int liveId = (int) Programmes.num(programme, "live_id");
		JsonObject info = new JsonObject();
		info.addProperty("id", liveId);
		info.addProperty("name", Programmes.str(programme, "title"));
		info.addProperty("live_url", LiveArea.streamUrl(baseUrl, liveId));
		info.addProperty("flower_artist", Programmes.str(Programmes.star(store, programme), "nick"));
		info.addProperty("flower_coins", store.setting("flower_coins").getAsInt());
		info.addProperty("thaw_stamina", store.setting("thaw_stamina").getAsInt());
		info.addProperty("thaw_condition", "");
		info.add("interval_tips", new JsonArray());
		return info;
	}

	/** A vote: the clicks the user's stamina pays for go to the option, and the room gets the new counts. */
	private void dotask(Viewer v, JsonObject req) {
		JsonObject task = store.find("tasks", "id", Programmes.num(req, "task_id"));
		long now = System.currentTimeMillis();
		if (task == null || Programmes.num(task, "live_id") != v.liveId || now < Programmes.num(task, "time_doing_start") * 1000
				|| now >= Programmes.num(task, "time_doing_close") * 1000) {
			return;
		}
		int option = (int) Programmes.num(req, "user_seleced_id");
		int cost = (int) -Programmes.num(task, "task_dotask_costs");
		int stamina = (int) Programmes.num(v.user, "stamina");
		int clicks = (int) Math.max(1, Programmes.num(req, "user_seleced_count"));
		if (cost > 0) {
			clicks = Math.min(clicks, stamina / cost);
		}
		if (clicks == 0 || optionOf(task, option) == null) {
			return;
		}
		v.user.addProperty("stamina", stamina - clicks * Math.max(cost, 0));
		int[] vote = state(task).votes.computeIfAbsent(Programmes.num(v.user, "id"), k -> new int[] { option, 0 });
		vote[1] += clicks;
		for (Map.Entry<WebSocket, Viewer> e : inRoom(v.liveId)) {
			JsonObject rsp = reply("dotask");
			rsp.addProperty("task_id", Programmes.num(task, "id"));
			rsp.add("options", options(task));
			addScores(rsp, e.getValue());
			send(e.getKey(), rsp);
		}
	}

	/** A frozen viewer pays thaw_stamina to thaw, when it has that much; every viewer of the user hears the mode. */
	private void thaw(WebSocket conn, Viewer v) {
		long uid = Programmes.num(v.user, "id");
		long stamina = Programmes.num(v.user, "stamina");
		int price = store.setting("thaw_stamina").getAsInt();
		if (frozen.contains(uid) && stamina < price) {
			JsonObject rsp = reply("transmode");
			rsp.addProperty("mode", 2);
			send(conn, rsp);
			return;
		}
		if (frozen.remove(uid)) {
			v.user.addProperty("stamina", stamina - price);
		}
		for (Map.Entry<WebSocket, Viewer> e : viewers.entrySet()) {
			if (e.getValue().user == v.user) {
				tellCoins(e.getKey(), e.getValue());
				JsonObject rsp = reply("transmode");
				rsp.addProperty("mode", 1);
				send(e.getKey(), rsp);
			}
		}
	}

	/** Tells the viewer the user's stamina (WsRspViewStamina) if it changed since it was last told. */
	private void tellCoins(WebSocket conn, Viewer v) {
		long stamina = Programmes.num(v.user, "stamina");
		if (stamina != v.coins) {
			JsonObject rsp = reply("updatecoins");
			rsp.addProperty("coins", stamina);
			rsp.addProperty("last_coins", v.coins);
			v.coins = stamina;
			send(conn, rsp);
		}
	}

	/**
	 * Tells each viewer a changed stamina, freezing one whose stamina ran out; publishes each task
	 * at its start and counts it at the close of its doing time.
	 */
	private void tick() {
		synchronized (store) {
			for (Map.Entry<WebSocket, Viewer> e : viewers.entrySet()) {
				Viewer v = e.getValue();
				boolean ranOut = v.user != null && Programmes.num(v.user, "stamina") == 0 && v.coins > 0;
				if (v.user != null) {
					tellCoins(e.getKey(), v);
				}
				if (ranOut) {
					frozen.add(Programmes.num(v.user, "id"));
					JsonObject rsp = reply("transmode");
					rsp.addProperty("mode", 2);
					send(e.getKey(), rsp);
				}
			}
			long now = System.currentTimeMillis();
			for (JsonObject task : store.list("tasks")) {
				TaskState st = state(task);
				int liveId = (int) Programmes.num(task, "live_id");
				if (!st.published && now >= Programmes.num(task, "time_start") * 1000) {
					st.published = true;
					JsonObject rsp = reply("sendall");
					rsp.add("TU", taskJson(task));
					for (Map.Entry<WebSocket, Viewer> e : inRoom(liveId)) {
						send(e.getKey(), rsp);
					}
				}
				if (!st.counted && now >= Programmes.num(task, "time_doing_close") * 1000) {
					st.counted = true;
					count(task, st, liveId);
				}
			}
		}
	}

	/** Right answers earn the task's score; every viewer gets the counts and its own result. */
	private void count(JsonObject task, TaskState st, int liveId) {
		int right = rightAnswer(task, st);
		Map<Long, Integer> liveScores = scores.computeIfAbsent(liveId, k -> new HashMap<>());
		for (Map.Entry<Long, int[]> vote : st.votes.entrySet()) {
			long uid = vote.getKey();
			if (vote.getValue()[0] == right) {
				liveScores.merge(uid, (int) Programmes.num(task, "score"), Integer::sum);
				wins.merge(uid, 1, Integer::sum);
			} else {
				wins.put(uid, 0);
			}
		}
		for (Map.Entry<WebSocket, Viewer> e : inRoom(liveId)) {
			long uid = Programmes.num(e.getValue().user, "id");
			int[] vote = st.votes.get(uid);
			JsonObject rsp = reply("sendresult");
			rsp.addProperty("live_id", liveId);
			rsp.addProperty("task_id", Programmes.num(task, "id"));
			rsp.add("options", options(task));
			rsp.addProperty("right_answer", right);
			rsp.addProperty("user_seleced_id", vote == null ? 0 : vote[0]);
			rsp.addProperty("win_tasks", vote == null ? 0 : wins.getOrDefault(uid, 0));
			addScores(rsp, e.getValue());
			send(e.getKey(), rsp);
		}
	}

	/** The seeded right answer; a vote (type 2) is won by the option most clicked. */
	private int rightAnswer(JsonObject task, TaskState st) {
		if (Programmes.num(task, "task_type_id") != 2) {
			return (int) Programmes.num(task, "right_answer");
		}
		Map<Integer, Integer> clicks = new HashMap<>();
		for (int[] vote : st.votes.values()) {
			clicks.merge(vote[0], vote[1], Integer::sum);
		}
		int best = 0;
		for (Map.Entry<Integer, Integer> e : clicks.entrySet()) {
			if (best == 0 || e.getValue() > clicks.get(best)) {
				best = e.getKey();
			}
		}
		return best;
	}

	private TaskState state(JsonObject task) {
		return tasks.computeIfAbsent(Programmes.num(task, "id"), k -> new TaskState());
	}

	/** LiveTask: the seeded task with its times in ms and its options' counts. */
	private JsonObject taskJson(JsonObject task) {
		JsonObject o = task.deepCopy();
		for (String t : new String[] { "time_start", "time_doing_start", "time_doing_close", "time_close" }) {
			o.addProperty(t, Programmes.num(task, t) * 1000);
		}
		o.add("options", options(task));
		return o;
	}

	/** The task's options, each with its clicks so far (digg_count) and right set on the right one once counted. */
	private JsonArray options(JsonObject task) {
		TaskState st = state(task);
		int right = st.counted ? rightAnswer(task, st) : 0;
		JsonArray out = new JsonArray();
		for (JsonElement e : task.getAsJsonArray("options")) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			int clicks = 0;
			for (int[] vote : st.votes.values()) {
				if (vote[0] == Programmes.num(o, "id")) {
					clicks += vote[1];
				}
			}
			o.addProperty("digg_count", clicks);
			o.addProperty("right", right == Programmes.num(o, "id") ? 1 : 0);
			out.add(o);
		}
		return out;
	}

	private static JsonObject optionOf(JsonObject task, int id) {
		for (JsonElement e : task.getAsJsonArray("options")) {
			if (Programmes.num(e.getAsJsonObject(), "id") == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The viewer's stamina (coins), score, rank and the number ranked. */
	private void addScores(JsonObject rsp, Viewer v) {
		long uid = Programmes.num(v.user, "id");
		List<Long> ranked = ranked(v.liveId);
		rsp.addProperty("coins", Programmes.num(v.user, "stamina"));
		rsp.addProperty("scores", scores.getOrDefault(v.liveId, new HashMap<>()).getOrDefault(uid, 0));
		rsp.addProperty("scores_rank", ranked.indexOf(uid) + 1);
		rsp.addProperty("rank_size", ranked.size());
	}

	/** The room's viewers by score, highest first. */
	private List<Long> ranked(int liveId) {
		Map<Long, Integer> liveScores = scores.getOrDefault(liveId, new HashMap<>());
		Set<Long> users = new HashSet<>(liveScores.keySet());
		for (Map.Entry<WebSocket, Viewer> e : inRoom(liveId)) {
			users.add(Programmes.num(e.getValue().user, "id"));
		}
		List<Long> out = new ArrayList<>(users);
		out.sort((a, b) -> liveScores.getOrDefault(b, 0) - liveScores.getOrDefault(a, 0));
		return out;
	}

	/** WsRspViewRankingList: every ranked user with score, nick and head. */
	private JsonObject ranking(int liveId, String op) {
		JsonObject rsp = reply(op);
		JsonArray rank = new JsonArray();
		List<Long> ranked = ranked(liveId);
		for (int i = 0; i < ranked.size(); i++) {
			JsonObject user = store.find("users", "id", ranked.get(i));
			JsonObject r = new JsonObject();
			r.addProperty("rank_id", i + 1);
			r.addProperty("user_id", ranked.get(i));
			r.addProperty("scores", scores.getOrDefault(liveId, new HashMap<>()).getOrDefault(ranked.get(i), 0));
			r.addProperty("nick", Programmes.str(user, "nick"));
			r.addProperty("headImage", Programmes.str(user, "headImage"));
			r.addProperty("gender", Programmes.num(user, "gender"));
			rank.add(r);
		}
		rsp.add("rank", rank);
		rsp.addProperty("show_time", System.currentTimeMillis());
		return rsp;
	}

	private void broadcastWatchers(int liveId) {
		List<Map.Entry<WebSocket, Viewer>> room = inRoom(liveId);
		for (Map.Entry<WebSocket, Viewer> e : room) {
			JsonObject rsp = reply("updatewatchers");
			rsp.addProperty("watchers", room.size());
			send(e.getKey(), rsp);
		}
	}

	private List<Map.Entry<WebSocket, Viewer>> inRoom(int liveId) {
		List<Map.Entry<WebSocket, Viewer>> out = new ArrayList<>();
		for (Map.Entry<WebSocket, Viewer> e : viewers.entrySet()) {
			if (e.getValue().user != null && e.getValue().liveId == liveId) {
				out.add(e);
			}
		}
		return out;
	}

	private static JsonObject reply(String op) {
		JsonObject rsp = new JsonObject();
		rsp.addProperty("op", op);
		rsp.addProperty("errcode", 0);
		rsp.addProperty("errmsg", "");
		rsp.addProperty("timestamp", System.currentTimeMillis());
		return rsp;
	}

	private static JsonObject fail(String op, int errcode, String errmsg) {
		JsonObject rsp = reply(op);
		rsp.addProperty("errcode", errcode);
		rsp.addProperty("errmsg", errmsg);
		return rsp;
	}

	private static void send(WebSocket conn, JsonObject rsp) {
		if (conn.isOpen()) {
			conn.send(StubServer.GSON.toJson(rsp));
		}
	}
}
