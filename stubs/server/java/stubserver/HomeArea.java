/*
 * Answers the home, live-list, banner, welcome, message and daily-coin requests from the shared
 * Store. Any programme with an empty live_url is given this server's own LiveArea stream address.
 * Each message keeps a "deliveredTo" array of user ids, and the first listing for a user adds that
 * id. Daily coins compare the day stored on the user with the server's local date.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.Programmes.Phase;

/**
 * The start and home screens: home page, banners, the home item list, live lists (living,
 * upcoming, ended), welcome pages, timestamps, messages and the daily coins.
 */
public class HomeArea implements StubServer.Area {

	static final int PAGE_SIZE = 10;

	@Override
	public void register(StubServer server) {
		Store store = server.store();
		server.on("/melviria/gethomepage.php", req -> homePage(server, req));
		server.on("/melviria/getprogrammeinfo.php", req -> homeItemList(store, req));
		server.on("/melviria/getpreviewlive.php", req -> previewLive(store, req));
		server.on("/melviria/getliveendlist.php", req -> liveendList(store, req));
		server.on("/melviria/getallprograms.php", req -> allPrograms(store, req));
		server.on("/melviria/getbannerlist.php", req -> bannerList(store));
		server.on("/melviria/getbannersingleonlive.php", req -> {
			JsonObject b = store.find("banners", "id", req.num("bannerid", 0));
			return b == null ? null : banner(store, b);
		});
		server.on("/melviria/getwelcome.php", req -> welcome(store, req));
		server.on("/melviria/getalltimestamp.php", req -> {
			JsonObject data = new JsonObject();
			data.addProperty("reget_interval", store.setting("reget_interval").getAsInt());
			data.addProperty("programmetimestamp", store.stamp("programmes"));
			return data;
		});
		server.on("/melviria/getmessagelist.php", req -> messageList(store, req));
		server.on("/melviria/querydaycoins.php", req -> queryDayCoins(store, req));
	}

	private static String label(Phase ph) {
		return ph == Phase.LIVING ? "直播中" : ph == Phase.PREVIEW ? "预告" : "回放";
	}

	/** HomePageItem: status 0 live, 1 upcoming, 2 ended; a live or its replay plays this stand-in's stream. */
	static JsonObject homePageItem(StubServer server, JsonObject p, JsonObject user) {
		Store store = server.store();
		JsonObject star = Programmes.star(store, p);
		Phase ph = Programmes.phase(p);
		JsonObject o = p.deepCopy();
		o.addProperty("status", ph == Phase.LIVING ? 0 : ph == Phase.PREVIEW ? 1 : 2);
		o.addProperty("statusLabel", label(ph));
		o.addProperty("name", Programmes.str(star, "nick"));
		o.addProperty("headImage", Programmes.str(star, "headImage"));
		o.addProperty("isStar", Programmes.follows(user, Programmes.num(p, "starid")) ? 1 : 0);
		if (Programmes.str(p, "live_url").isEmpty()) {
			o.addProperty("live_url", LiveArea.streamUrl(server.baseUrl(), (int) Programmes.num(p, "live_id")));
		}
		return o;
	}

	private Object homePage(StubServer server, Req req) {
		Store store = server.store();
		JsonObject user = req.user();
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject p : Programmes.shown(store, Phase.LIVING, Phase.PREVIEW, Phase.ENDED)) {
			items.add(homePageItem(server, p, user));
		}
		JsonObject data = Store.page(items, req.page(), PAGE_SIZE, "items");
		JsonArray main = new JsonArray();
		for (JsonObject p : Programmes.shown(store, Phase.LIVING)) {
			main.add(homePageItem(server, p, user));
		}
		data.add("main", main);
		data.addProperty("totalPage", data.get("totalpage").getAsInt());
		return data;
	}

	/** HomeItem: the programme's four times with its upcoming, live and ended views. */
	static JsonObject homeItem(Store store, JsonObject p) {
		JsonObject o = new JsonObject();
		o.addProperty("programmeid", Programmes.num(p, "program_id"));
		o.addProperty("istest", 0);
		for (String t : new String[] { "pullontime", "starttime", "endtime", "pullofftime" }) {
			o.addProperty(t, Programmes.num(p, t));
		}
		JsonObject pre = new JsonObject();
		pre.addProperty("name", Programmes.str(p, "title"));
		pre.addProperty("imgurl", Programmes.str(p, "cover"));
		pre.addProperty("eventType", 11); // 节目详情, ViewItem.VIEW_EVENT_PROGRAMME_DETAILS
		pre.addProperty("url", "");
		JsonObject living = new JsonObject();
		living.addProperty("name", Programmes.str(p, "title"));
		living.addProperty("imgurl", Programmes.str(p, "cover"));
		living.addProperty("liveid", Programmes.num(p, "live_id"));
		living.addProperty("online", Programmes.num(p, "online"));
		JsonObject end = pre.deepCopy();
		end.addProperty("number", Programmes.num(p, "online"));
		o.add("livepre", pre);
		o.add("liveing", living);
		o.add("liveend", end);
		return o;
	}

	private Object homeItemList(Store store, Req req) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject p : Programmes.shown(store, Phase.LIVING, Phase.PREVIEW, Phase.ENDED)) {
			items.add(homeItem(store, p));
		}
		JsonObject data = Store.page(items, req.page(), PAGE_SIZE, "itemlist");
		data.addProperty("timestamp", Store.now());
		data.addProperty("svrtimestamp", Store.now());
		data.addProperty("oldTotalnum", Programmes.shown(store, Phase.ENDED).size());
		return data;
	}

	private Object liveendList(Store store, Req req) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject p : Programmes.shown(store, Phase.ENDED)) {
			items.add(homeItem(store, p));
		}
		JsonObject data = Store.page(items, req.page(), PAGE_SIZE, "itemlist");
		data.addProperty("timestamp", Store.now());
		return data;
	}

	/** PreviewActivity's items: the upcoming lives, with currentPage and totalPages. */
	private Object previewLive(Store store, Req req) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject p : Programmes.shown(store, Phase.PREVIEW)) {
			JsonObject star = Programmes.star(store, p);
			JsonObject o = new JsonObject();
			o.addProperty("starttime", "" + Programmes.num(p, "starttime"));
			o.addProperty("headImage", Programmes.str(star, "headImage"));
			o.addProperty("name", Programmes.str(star, "nick"));
			o.addProperty("title", Programmes.str(p, "title"));
			o.addProperty("star_type", Programmes.num(p, "star_type"));
			items.add(o);
		}
		JsonObject data = Store.page(items, req.page(), PAGE_SIZE, "items");
		data.addProperty("currentPage", req.page());
		data.addProperty("totalPages", data.get("totalpage").getAsInt());
		return data;
	}

	/** Home111Item: status 1 live, 3 upcoming, 5 ended. */
	private Object allPrograms(Store store, Req req) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject p : Programmes.shown(store, Phase.LIVING, Phase.PREVIEW, Phase.ENDED)) {
			Phase ph = Programmes.phase(p);
			JsonObject o = p.deepCopy();
			o.addProperty("status", ph == Phase.LIVING ? 1 : ph == Phase.PREVIEW ? 3 : 5);
			o.addProperty("statusLabel", label(ph));
			o.addProperty("starid", "" + Programmes.num(p, "starid"));
			o.addProperty("time", Programmes.num(p, "starttime"));
			items.add(o);
		}
		return Store.page(items, req.page(), PAGE_SIZE, "main");
	}

	/** A banner with the live it leads to: status 1 live, 3 upcoming, 5 ended (1 and 2 count as started). */
	static JsonObject banner(Store store, JsonObject b) {
		JsonObject o = b.deepCopy();
		JsonObject p = store.find("programmes", "program_id", Programmes.num(b, "program_id"));
		if (p != null) {
			Phase ph = Programmes.phase(p);
			o.addProperty("liveId", Programmes.num(p, "live_id"));
			o.addProperty("program_img", Programmes.str(p, "cover"));
			o.addProperty("status", ph == Phase.LIVING ? 1 : ph == Phase.PREVIEW ? 3 : 5);
		}
		return o;
	}

	private Object bannerList(Store store) {
		JsonArray list = new JsonArray();
		for (JsonObject b : store.list("banners")) {
			list.add(banner(store, b));
		}
		JsonObject data = new JsonObject();
		data.add("bannerresult", list);
		data.addProperty("svrtimestamp", store.stamp("banners"));
		return data;
	}

	/** The welcome pages newer than the id the app holds that have not yet ended. */
	private Object welcome(Store store, Req req) {
		long after = req.num("id", 0);
		JsonArray list = new JsonArray();
		for (JsonObject w : store.list("welcomes")) {
			if (Programmes.num(w, "id") > after && Programmes.num(w, "endTime") > Store.now()) {
				list.add(w);
			}
		}
		return list;
	}

	/**
	 * The user's messages (a message with userid 0 goes to everyone). With isread=0 only those
	 * not yet delivered to this user, which are then marked delivered. bannerchanged tells
	 * whether the banners changed after the app's bannertimestamp.
	 */
	private Object messageList(Store store, Req req) {
		JsonObject user = req.user();
		long uid = user == null ? 0 : Programmes.num(user, "id");
		boolean onlyNew = req.num("isread", 0) == 0;
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject m : store.list("messages")) {
			long to = Programmes.num(m, "userid");
			if (to != 0 && to != uid) {
				continue;
			}
			if (!m.has("deliveredTo")) {
				m.add("deliveredTo", new JsonArray());
			}
			JsonArray delivered = m.getAsJsonArray("deliveredTo");
			boolean isNew = !contains(delivered, uid);
			if (onlyNew && !isNew) {
				continue;
			}
			if (isNew) {
				delivered.add(uid);
			}
			JsonObject o = m.deepCopy();
			o.remove("deliveredTo");
			o.addProperty("readFlag", isNew ? 0 : 1);
			items.add(o);
		}
		JsonObject data = Store.page(items, 1, Math.max(1, items.size()), "msglist");
		data.addProperty("bannerchanged", store.stamp("banners") > req.num("bannertimestamp", 0) ? 1 : 0);
		data.addProperty("svrtimestamp", store.stamp("banners"));
		return data;
	}

	private static boolean contains(JsonArray a, long v) {
		for (JsonElement e : a) {
			if (e.getAsLong() == v) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first query of a day grants that day's coins (got 1): login_days counts the days in a
	 * row, and daycoins_list gives the coins for day 1, 2, ... (the last repeats).
	 */
	static Object queryDayCoins(Store store, Req req) {
		JsonObject user = req.login();
		String today = LocalDate.now().toString();
		String last = Programmes.str(user, "daycoins_day");
		JsonArray coins = store.setting("daycoins_list").getAsJsonArray();
		int got = 0;
		if (!today.equals(last)) {
			boolean inRow = LocalDate.now().minusDays(1).toString().equals(last);
			int days = inRow ? (int) Programmes.num(user, "login_days") + 1 : 1;
			user.addProperty("login_days", days);
			user.addProperty("daycoins_day", today);
			user.addProperty("stamina", Programmes.num(user, "stamina")
					+ coins.get(Math.min(days, coins.size()) - 1).getAsInt());
			got = 1;
		}
		JsonObject data = new JsonObject();
		data.addProperty("got", got);
		data.addProperty("login_days", Programmes.num(user, "login_days"));
		data.add("daycoins_list", coins);
		return data;
	}
}
