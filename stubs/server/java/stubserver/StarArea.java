package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.Programmes.Phase;

/**
 * Stars and the users who follow them: the star list, a star's details and intro, following and
 * unfollowing (a user's "follows" holds star ids, a star's followersCount counts its fans), the
 * attention and fans lists, a star's wishes (liking and publishing one), the ranks and the flower
 * ranks (from "programme_ranks": the flowers each user gave in each programme); and the page on
 * applying to become a star ("applypages", served as HTML).
 */
public class StarArea implements StubServer.Area {

	static final int PAGE_SIZE = 10;

	@Override
	public void register(StubServer server) {
		Store store = server.store();
		server.on("/melviria/getstarlist.php", req -> {
			JsonObject user = req.user();
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject s : store.list("stars")) {
				if (holds(Programmes.str(s, "nick"), req.str("keyword", ""))) {
					items.add(ustar(store, s, user));
				}
			}
			return page(items, req, "starlist");
		});
		server.on("/melviria/getstardetails.php", req -> ustar(store, star(store, req.num("starid", 0)), req.user()));
		server.on("/melviria/getstarintroinfo.php", req -> intro(store, star(store, req.num("starid", 0)), req.user()));
		server.on("/melviria/followstar.php", req -> follow(store, req, req.num("isfollowed", 0) == 1));
		server.on("/melviria/follow.php", req -> follow(store, req, req.num("op", 0) == 1));
		server.on("/melviria/myattention.php", req -> {
			JsonObject owner = store.find("users", "id", req.num("uid", 0));
			return page(attention(store, owner != null ? owner : req.login(), req.user()), req, "rows");
		});
		server.on("/melviria/starattention.php", req ->
				page(attention(store, store.find("users", "id", req.num("starid", 0)), req.user()), req, "rows"));
		server.on("/melviria/getfanslist.php", req -> {
			JsonObject star = star(store, req.num("starid", 0));
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject u : fans(store, Programmes.num(star, "id"))) {
				JsonObject o = new JsonObject();
				o.addProperty("nick", Programmes.str(u, "nick"));
				o.addProperty("headImage", Programmes.str(u, "headImage"));
				o.addProperty("level", Programmes.num(u, "level"));
				items.add(o);
			}
			JsonObject data = page(items, req, "rows");
			data.addProperty("totalFans", Programmes.num(star, "followersCount"));
			return data;
		});
		server.on("/melviria/getfollowers.php", req -> {
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject u : fans(store, Programmes.num(req.login(), "id"))) {
				JsonObject o = u.deepCopy();
				o.remove("password");
				o.remove("session");
				items.add(o);
			}
			return page(items, req, "fanslist");
		});
		server.on("/melviria/getfollowing.php", req -> {
			JsonObject user = req.login();
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject s : followed(store, user)) {
				items.add(ustar(store, s, user));
			}
			return page(items, req, "starlist");
		});
		server.on("/melviria/getstarwishlist.php", req -> wishList(store, req));
		server.on("/melviria/diggwish.php", req -> digg(store, req));
		server.on("/melviria/wishpublish.php", req -> publishWish(store, req));
		server.on("/melviria/getranklist.php", req -> rankList(store, req));
		server.on("/melviria/getdiscoverrank.php", req -> discoverRank(store, req));
		server.on("/melviria/applystar.php", req -> {
			JsonObject page = store.find("applypages", "id", req.num("bannerid", 0));
			if (page == null) {
				throw new StubServer.Fail(1, "no such page");
			}
			JsonObject o = page.deepCopy();
			o.remove("html");
			o.addProperty("url", "http://" + req.exchange.getRequestHeaders().getFirst("Host") + "/melviria/applypage/"
					+ Programmes.num(page, "id"));
			return o;
		});
		server.on("/melviria/applypage/", req -> {
			String path = req.exchange.getRequestURI().getPath();
			JsonObject page = store.find("applypages", "id", path.substring(path.lastIndexOf('/') + 1));
			if (page == null) {
				throw new StubServer.Fail(404, "no such page");
			}
			return new StubServer.Raw(Programmes.str(page, "html").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
		});
		server.on("/melviria/getnowflowerrank.php", req -> flowerRank(store, req, req.num("programmeid", 0)));
		server.on("/melviria/flowerstop.php", req -> flowerRank(store, req, 0));
	}

	/** One page of items, with the page fields the screens read: totalpage, totalPage, curpage and totalItems. */
	static JsonObject page(List<JsonObject> items, Req req, String key) {
		JsonObject data = Store.page(items, req.page(), PAGE_SIZE, key);
		data.addProperty("totalPage", data.get("totalpage").getAsInt());
		data.addProperty("totalItems", items.size());
		return data;
	}

	/** Whether the name holds every word of the keyword (a blank keyword matches every name). */
	static boolean holds(String name, String keyword) {
		for (String word : keyword.trim().split("\\s+")) {
			if (!name.contains(word)) {
				return false;
			}
		}
		return true;
	}

	static JsonObject star(Store store, long id) {
		JsonObject s = store.find("stars", "id", id);
		if (s == null) {
			throw new StubServer.Fail(1, "no such star: " + id);
		}
		return s;
	}

	/** The stars the user follows, in the order followed. */
	static List<JsonObject> followed(Store store, JsonObject user) {
		List<JsonObject> out = new ArrayList<>();
		if (user != null && user.has("follows")) {
			for (JsonElement id : user.getAsJsonArray("follows")) {
				JsonObject s = store.find("stars", "id", id.getAsLong());
				if (s != null) {
					out.add(s);
				}
			}
		}
		return out;
	}

	static List<JsonObject> fans(Store store, long starid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject u : store.list("users")) {
			if (Programmes.follows(u, starid)) {
				out.add(u);
			}
		}
		return out;
	}

	static int isFollow(JsonObject user, JsonObject star) {
		return Programmes.follows(user, Programmes.num(star, "id")) ? 1 : 0;
	}

	/** The "programme_ranks" records of the star's programmes (of the one programme, unless programmeid is 0). */
	static List<JsonObject> flowerRecords(Store store, long starid, long programmeid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject r : store.list("programme_ranks")) {
			JsonObject p = store.find("programmes", "program_id", Programmes.num(r, "program_id"));
			if (p != null && Programmes.num(p, "starid") == starid
					&& (programmeid == 0 || Programmes.num(r, "program_id") == programmeid)) {
				out.add(r);
			}
		}
		return out;
	}

	/** The flowers the star was given (in the programme, unless programmeid is 0). */
	static long flowers(Store store, long starid, long programmeid) {
		long sum = 0;
		for (JsonObject r : flowerRecords(store, starid, programmeid)) {
			sum += Programmes.num(r, "flowers");
		}
		return sum;
	}

	/** 0 while one of the star's programmes is live, else 1. */
	static int liveStatus(Store store, long starid) {
		for (JsonObject p : Programmes.shown(store, Phase.LIVING)) {
			if (Programmes.num(p, "starid") == starid) {
				return 0;
			}
		}
		return 1;
	}

	private static int count(Store store, String collection, String field, long value) {
		int n = 0;
		for (JsonObject o : store.list(collection)) {
			if (Programmes.num(o, field) == value) {
				n++;
			}
		}
		return n;
	}

	/** UstarItem: the star with its counts and whether the user follows it (isInterest). */
	static JsonObject ustar(Store store, JsonObject s, JsonObject user) {
		long id = Programmes.num(s, "id");
		JsonObject o = s.deepCopy();
		o.addProperty("isInterest", isFollow(user, s));
		o.addProperty("goodsCount", count(store, "goods", "ownerid", id));
		o.addProperty("wishCount", count(store, "wishes", "actorId", id));
		o.addProperty("followingCount", followed(store, store.find("users", "id", id)).size());
		return o;
	}

	private static JsonObject intro(Store store, JsonObject s, JsonObject user) {
		long id = Programmes.num(s, "id");
		long supports = 0;
		for (JsonObject p : store.list("programmes")) {
			if (Programmes.num(p, "starid") == id) {
				supports += Programmes.num(p, "supports");
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("nick", Programmes.str(s, "nick"));
		o.addProperty("headImage", Programmes.str(s, "headImage"));
		o.addProperty("backImage", Programmes.str(s, "backImage"));
		o.addProperty("remark", Programmes.str(s, "remark"));
		o.addProperty("verify", Programmes.str(s, "verify"));
		o.addProperty("star_type", Programmes.num(s, "star_type"));
		o.addProperty("fans", Programmes.num(s, "followersCount"));
		o.addProperty("follows", followed(store, store.find("users", "id", id)).size());
		o.addProperty("flowers", flowers(store, id, 0));
		o.addProperty("supports", supports);
		o.addProperty("isFollow", isFollow(user, s));
		return o;
	}

	/** Follows or unfollows the star for the signed-in user; the star's fans change only when the state does. */
	private static Object follow(Store store, Req req, boolean follow) {
		JsonObject user = req.login();
		JsonObject star = star(store, req.num("starid", 0));
		long id = Programmes.num(star, "id");
		if (!user.has("follows")) {
			user.add("follows", new JsonArray());
		}
		JsonArray follows = user.getAsJsonArray("follows");
		if (follow != Programmes.follows(user, id)) {
			if (follow) {
				follows.add(id);
			} else {
				for (int i = follows.size() - 1; i >= 0; i--) {
					if (follows.get(i).getAsLong() == id) {
						follows.remove(i);
					}
				}
			}
			star.addProperty("followersCount", Math.max(0, Programmes.num(star, "followersCount") + (follow ? 1 : -1)));
			store.touch("stars");
		}
		return ustar(store, star, user);
	}

	/** MyAttentionItem rows: the stars the owner follows, isFollow as seen by the viewer. */
	private static List<JsonObject> attention(Store store, JsonObject owner, JsonObject viewer) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject s : followed(store, owner)) {
			JsonObject o = new JsonObject();
			o.addProperty("starid", Programmes.num(s, "id"));
			o.addProperty("nick", Programmes.str(s, "nick"));
			o.addProperty("headImage", Programmes.str(s, "headImage"));
			o.addProperty("remark", Programmes.str(s, "remark"));
			o.addProperty("followersCount", Programmes.num(s, "followersCount"));
			o.addProperty("star_type", Programmes.num(s, "star_type"));
			o.addProperty("isFollow", isFollow(viewer, s));
			items.add(o);
		}
		return items;
	}

	/** WishItem: diggState 1 when the user likes it. */
	private static JsonObject wish(JsonObject w, JsonObject user) {
		JsonObject o = w.deepCopy();
		o.remove("likedBy");
		boolean liked = false;
		if (user != null && w.has("likedBy")) {
			for (JsonElement e : w.getAsJsonArray("likedBy")) {
				liked |= e.getAsLong() == Programmes.num(user, "id");
			}
		}
		o.addProperty("diggState", liked ? 1 : 0);
		return o;
	}

	/** The star's wishes, most liked first. */
	private static Object wishList(Store store, Req req) {
		JsonObject user = req.user();
		long starid = req.num("starid", 0);
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject w : store.list("wishes")) {
			if (Programmes.num(w, "actorId") == starid) {
				items.add(wish(w, user));
			}
		}
		items.sort(Comparator.comparingLong((JsonObject w) -> Programmes.num(w, "likeCount")).reversed());
		return page(items, req, "wishlist");
	}

	/** Likes (like=1) or unlikes the wish; the count changes only when the user's like does. */
	private static Object digg(Store store, Req req) {
		JsonObject user = req.login();
		JsonObject w = store.find("wishes", "id", req.num("wishid", 0));
		if (w == null) {
			throw new StubServer.Fail(1, "no such wish");
		}
		if (!w.has("likedBy")) {
			w.add("likedBy", new JsonArray());
		}
		boolean like = req.num("like", 0) == 1;
		if (like != (Programmes.num(wish(w, user), "diggState") == 1)) {
			JsonArray likedBy = w.getAsJsonArray("likedBy");
			if (like) {
				likedBy.add(Programmes.num(user, "id"));
			} else {
				for (int i = likedBy.size() - 1; i >= 0; i--) {
					if (likedBy.get(i).getAsLong() == Programmes.num(user, "id")) {
						likedBy.remove(i);
					}
				}
			}
			w.addProperty("likeCount", Math.max(0, Programmes.num(w, "likeCount") + (like ? 1 : -1)));
			store.touch("wishes");
		}
		return wish(w, user);
	}

	/** A wish of the signed-in user for the star (actorid): its text, the price offered and the date wanted ("" for any). */
	private static Object publishWish(Store store, Req req) {
		JsonObject user = req.login();
		JsonObject star = star(store, req.num("actorid", 0));
		String summary = req.str("summary", "").trim();
		if (summary.isEmpty()) {
			throw new StubServer.Fail(1, "the wish is empty");
		}
		long price = req.num("price", 0);
		if (price < 0) {
			throw new StubServer.Fail(1, "the price is invalid");
		}
		long id = 0;
		for (JsonObject w : store.list("wishes")) {
			id = Math.max(id, Programmes.num(w, "id"));
		}
		JsonObject w = new JsonObject();
		w.addProperty("id", id + 1);
		w.addProperty("ownerId", "" + Programmes.num(user, "id"));
		w.addProperty("actorId", "" + Programmes.num(star, "id"));
		w.addProperty("summary", summary);
		w.addProperty("details", "");
		w.addProperty("wishdate", req.str("wishdate", ""));
		w.addProperty("likeCount", 0);
		w.addProperty("price", price);
		store.list("wishes").add(w);
		store.touch("wishes");
		return wish(w, user);
	}

	/** The stars in the order of the rank named by keyword: 1 newest, 2 most fans, 3 most flowers. */
	static List<JsonObject> ranked(Store store, String keyword) {
		List<JsonObject> stars = new ArrayList<>(store.list("stars"));
		switch (keyword) {
		case "1":
			stars.sort(Comparator.comparingLong((JsonObject s) -> Programmes.num(s, "sysCreate")).reversed());
			break;
		case "2":
			stars.sort(Comparator.comparingLong((JsonObject s) -> Programmes.num(s, "followersCount")).reversed());
			break;
		case "3":
			stars.sort(Comparator.comparingLong((JsonObject s) -> flowers(store, Programmes.num(s, "id"), 0)).reversed());
			break;
		default:
			throw new StubServer.Fail(1, "no such rank: " + keyword);
		}
		return stars;
	}

	static JsonObject rankDef(Store store, String keyword) {
		JsonObject r = store.find("ranks", "keyword", keyword);
		if (r == null) {
			throw new StubServer.Fail(1, "no such rank: " + keyword);
		}
		return r;
	}

	/** One rank's stars (MultipleRankAdapter.NewSatr, NewStarAdapter.NewSatr): flowers and comments as text, status 0 while live, isFollow a boolean. */
	private static Object rankList(Store store, Req req) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject s : ranked(store, req.str("keyword", ""))) {
			long id = Programmes.num(s, "id");
			int comments = 0;
			for (JsonObject p : store.list("programmes")) {
				if (Programmes.num(p, "starid") == id) {
					comments += count(store, "feedcomments", "feedid", Programmes.num(p, "program_id"));
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("starid", id);
			o.addProperty("nick", Programmes.str(s, "nick"));
			o.addProperty("remark", Programmes.str(s, "remark"));
			o.addProperty("headImage", Programmes.str(s, "headImage"));
			o.addProperty("star_type", Programmes.num(s, "star_type"));
			o.addProperty("flowers", "" + flowers(store, id, 0));
			o.addProperty("comments", "" + comments);
			o.addProperty("status", liveStatus(store, id));
			o.addProperty("isFollow", isFollow(req.user(), s) == 1);
			items.add(o);
		}
		return page(items, req, "list");
	}

	/** RankActivity: the rank's stars with the flowers each was given, the flower icon and the rank's colour. */
	private static Object discoverRank(Store store, Req req) {
		String keyword = req.str("keyword", "");
		JsonObject def = rankDef(store, keyword);
		JsonObject user = req.user();
		JsonArray ranks = new JsonArray();
		for (JsonObject s : ranked(store, keyword)) {
			JsonObject o = new JsonObject();
			o.addProperty("rank", ranks.size() + 1);
			o.addProperty("userid", "" + Programmes.num(s, "id"));
			o.addProperty("nick", Programmes.str(s, "nick"));
			o.addProperty("headImage", Programmes.str(s, "headImage"));
			o.addProperty("identification", Programmes.str(s, "verify"));
			o.addProperty("isFollow", isFollow(user, s));
			o.addProperty("count", flowers(store, Programmes.num(s, "id"), 0));
			ranks.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("ranks", ranks);
		data.addProperty("icon", Programmes.str(def, "icon"));
		data.addProperty("color", Programmes.str(def, "color"));
		return data;
	}

	/** Who gave the star the most flowers (in one programme, or ever when programmeid is 0). */
	private static Object flowerRank(Store store, Req req, long programmeid) {
		long starid = req.num("starid", 0);
		List<JsonObject> givers = new ArrayList<>();
		for (JsonObject r : flowerRecords(store, starid, programmeid)) {
			long uid = Programmes.num(r, "user_id");
			JsonObject g = null;
			for (JsonObject o : givers) {
				if (Programmes.num(o, "userid") == uid) {
					g = o;
				}
			}
			if (g == null) {
				JsonObject u = store.find("users", "id", uid);
				g = new JsonObject();
				g.addProperty("userid", uid);
				g.addProperty("nick", u == null ? "" : Programmes.str(u, "nick"));
				g.addProperty("headImage", u == null ? "" : Programmes.str(u, "headImage"));
				g.addProperty("verified", u == null ? 0 : Programmes.num(u, "verified"));
				g.addProperty("level", u == null ? 0 : Programmes.num(u, "level"));
				givers.add(g);
			}
			g.addProperty("flowers", Programmes.num(g, "flowers") + Programmes.num(r, "flowers"));
		}
		givers.removeIf(g -> Programmes.num(g, "flowers") == 0);
		givers.sort(Comparator.comparingLong((JsonObject g) -> Programmes.num(g, "flowers")).reversed());
		JsonObject data = page(givers, req, "ranks");
		data.addProperty("total", givers.size());
		data.addProperty("totalFlower", flowers(store, starid, programmeid));
		return data;
	}
}
