/*
 * Serves the feed, discover and search requests from the shared Store's JSON collections. Supports
 * and watched time are added straight onto the stored programme, and new comments are appended to
 * "feedcomments" with an id one past the largest. The lists are built from Programmes.shown,
 * filtered by star, title or nick, and paged by StarArea.page or, for discover, by Store.page. A
 * feed id that matches no programme fails with code 1.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.Programmes.Phase;

/**
 * Feeds, discover and search. A feed is a shown programme (FeedItem): its supports, its comments
 * (the "feedcomments" records) and the time watched. Discover lists the ranks ("ranks") with their
 * first stars and the topics ("topics"), each with the programmes whose titles hold its keyword;
 * search finds the stars whose nicks and the programmes whose titles hold every word.
 */
public class FeedArea implements StubServer.Area {

	/** Comments shown under a feed in the lists. */
	static final int FEED_COMMENTS = 3;
	/** Stars shown under a rank on the discover page. */
	static final int RANK_STARS = 10;
	static final int TOPIC_PAGE_SIZE = 5;

	@Override
	public void register(StubServer server) {
		Store store = server.store();
		server.on("/melviria/getfeedlist.php", req -> feedList(store, req));
		server.on("/melviria/addfeedsupport.php", req -> {
			req.login();
			JsonObject p = programme(store, req.num("feedid", 0));
			p.addProperty("supports", Programmes.num(p, "supports") + 1);
			return feed(store, p, req.user());
		});
		server.on("/melviria/getfeedcommentlist.php", req -> {
			List<JsonObject> items = comments(store, Programmes.num(programme(store, req.num("feedid", 0)), "program_id"));
			return StarArea.page(items, req, "comments");
		});
		server.on("/melviria/addfeedcomment.php", req -> addComment(store, req));
		server.on("/melviria/feedinfo.php", req -> {
			JsonObject p = programme(store, req.num("programmeid", 0));
			p.addProperty("watched", Programmes.num(p, "watched") + Math.max(0, req.num("totaltime", 0)));
			return new JsonObject();
		});
		server.on("/melviria/getdiscover.php", req -> discover(store, req));
		server.on("/melviria/getdiscovertopic.php", req -> {
			JsonArray names = new JsonArray();
			for (JsonObject t : store.list("topics")) {
				JsonObject o = new JsonObject();
				o.addProperty("name", Programmes.str(t, "topic"));
				names.add(o);
			}
			JsonObject data = new JsonObject();
			data.add("topics1", names);
			return data;
		});
		server.on("/melviria/getsearchrecommend.php", req -> {
			JsonObject data = new JsonObject();
			data.add("list", store.setting("search_recommend"));
			return data;
		});
		server.on("/melviria/getsearchcontent.php", req -> {
			JsonObject user = req.user();
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject p : Programmes.shown(store, Phase.LIVING, Phase.PREVIEW, Phase.ENDED)) {
				if (StarArea.holds(Programmes.str(p, "title"), req.str("keyword", ""))) {
					items.add(HomeArea.homePageItem(server, p, user));
				}
			}
			return StarArea.page(items, req, "items");
		});
		server.on("/melviria/getsearchstar.php", req -> {
			JsonObject user = req.user();
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject s : store.list("stars")) {
				if (StarArea.holds(Programmes.str(s, "nick"), req.str("keyword", ""))) {
					JsonObject o = new JsonObject();
					o.addProperty("starid", Programmes.num(s, "id"));
					o.addProperty("nick", Programmes.str(s, "nick"));
					o.addProperty("headImage", Programmes.str(s, "headImage"));
					o.addProperty("remark", Programmes.str(s, "remark"));
					o.addProperty("followersCount", Programmes.num(s, "followersCount"));
					o.addProperty("star_type", Programmes.num(s, "star_type"));
					o.addProperty("isFollow", StarArea.isFollow(user, s));
					items.add(o);
				}
			}
			return StarArea.page(items, req, "rows");
		});
	}

	static JsonObject programme(Store store, long id) {
		JsonObject p = store.find("programmes", "program_id", id);
		if (p == null) {
			throw new StubServer.Fail(1, "no such feed: " + id);
		}
		return p;
	}

	/** FeedComment items of the feed, newest first. */
	static List<JsonObject> comments(Store store, long feedid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : store.list("feedcomments")) {
			if (Programmes.num(c, "feedid") == feedid) {
				JsonObject u = store.find("users", "id", Programmes.num(c, "userid"));
				JsonObject o = new JsonObject();
				o.addProperty("nick", u == null ? "" : Programmes.str(u, "nick"));
				o.addProperty("headImage", u == null ? "" : Programmes.str(u, "headImage"));
				o.addProperty("level", u == null ? 0 : Programmes.num(u, "level"));
				o.addProperty("comment", Programmes.str(c, "comment"));
				o.addProperty("date", "" + Programmes.num(c, "date"));
				out.add(0, o);
			}
		}
		return out;
	}

	/** FeedItem: status 0 live, 1 upcoming, 2 recorded. */
	static JsonObject feed(Store store, JsonObject p, JsonObject user) {
		JsonObject star = Programmes.star(store, p);
		Phase ph = Programmes.phase(p);
		List<JsonObject> comments = comments(store, Programmes.num(p, "program_id"));
		JsonArray shown = new JsonArray();
		for (int i = 0; i < Math.min(FEED_COMMENTS, comments.size()); i++) {
			shown.add(comments.get(i));
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", Programmes.num(p, "program_id"));
		o.addProperty("starid", Programmes.num(p, "starid"));
		o.addProperty("star_type", Programmes.num(star, "star_type"));
		o.addProperty("nick", Programmes.str(star, "nick"));
		o.addProperty("headimage", Programmes.str(star, "headImage"));
		o.addProperty("title", Programmes.str(p, "title"));
		o.addProperty("url", Programmes.str(p, "cover"));
		o.addProperty("status", ph == Phase.LIVING ? 0 : ph == Phase.PREVIEW ? 1 : 2);
		o.addProperty("live_id", Programmes.num(p, "live_id"));
		o.addProperty("live_url", Programmes.str(p, "live_url"));
		o.addProperty("time", Programmes.num(p, "starttime"));
		o.addProperty("isFollow", Programmes.follows(user, Programmes.num(p, "starid")) ? 1 : 0);
		o.addProperty("support_count", Programmes.num(p, "supports"));
		o.addProperty("flower_count", Programmes.num(p, "flower"));
		o.addProperty("comment_count", comments.size());
		o.add("comments", shown);
		return o;
	}

	/** All feeds (starid 0) or one star's; sort 0 newest first, 1 most watched first, none live first. */
	private static Object feedList(Store store, Req req) {
		JsonObject user = req.user();
		long starid = req.num("starid", 0);
		List<JsonObject> ps = new ArrayList<>();
		for (JsonObject p : Programmes.shown(store, Phase.LIVING, Phase.PREVIEW, Phase.ENDED)) {
			if (starid == 0 || Programmes.num(p, "starid") == starid) {
				ps.add(p);
			}
		}
		long sort = req.num("sort", -1);
		if (sort == 0) {
			ps.sort(Comparator.comparingLong((JsonObject p) -> Programmes.num(p, "starttime")).reversed());
		} else if (sort == 1) {
			ps.sort(Comparator.comparingLong((JsonObject p) -> Programmes.num(p, "online")).reversed());
		}
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject p : ps) {
			items.add(feed(store, p, user));
		}
		return StarArea.page(items, req, "feeds");
	}

	private static Object addComment(Store store, Req req) {
		JsonObject user = req.login();
		JsonObject p = programme(store, req.num("feedid", 0));
		String content = req.str("content", "").trim();
		if (content.isEmpty()) {
			throw new StubServer.Fail(1, "the comment is empty");
		}
		long id = 0;
		for (JsonObject c : store.list("feedcomments")) {
			id = Math.max(id, Programmes.num(c, "id"));
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", id + 1);
		c.addProperty("feedid", Programmes.num(p, "program_id"));
		c.addProperty("userid", Programmes.num(user, "id"));
		c.addProperty("comment", content);
		c.addProperty("date", Store.now());
		store.list("feedcomments").add(c);
		store.touch("feedcomments");
		return comments(store, Programmes.num(p, "program_id")).get(0);
	}

	/** DiscoverTopicInfoItem: a programme under a topic. */
	private static JsonObject topicInfo(Store store, JsonObject p) {
		JsonObject star = Programmes.star(store, p);
		Phase ph = Programmes.phase(p);
		JsonObject o = new JsonObject();
		for (String f : new String[] { "program_id", "live_id", "starid", "starttime", "endtime" }) {
			o.addProperty(f, Programmes.num(p, f));
		}
		o.addProperty("play_id", Programmes.num(p, "live_id"));
		o.addProperty("title", Programmes.str(p, "title"));
		o.addProperty("cover", Programmes.str(p, "cover"));
		o.addProperty("live_url", Programmes.str(p, "live_url"));
		o.addProperty("nick", Programmes.str(star, "nick"));
		o.addProperty("headImage", Programmes.str(star, "headImage"));
		o.addProperty("star_type", Programmes.num(star, "star_type"));
		o.addProperty("status", ph == Phase.LIVING ? 0 : ph == Phase.PREVIEW ? 1 : 2);
		return o;
	}

	/** Page 1 holds the ranks; the topics come TOPIC_PAGE_SIZE a page. */
	private static Object discover(Store store, Req req) {
		JsonObject user = req.user();
		JsonArray ranks = new JsonArray();
		if (req.page() == 1) {
			for (JsonObject def : store.list("ranks")) {
				JsonObject r = def.deepCopy();
				JsonArray list = new JsonArray();
				for (JsonObject s : StarArea.ranked(store, Programmes.str(def, "keyword"))) {
					if (list.size() < RANK_STARS) {
						JsonObject o = new JsonObject();
						o.addProperty("starid", Programmes.num(s, "id"));
						o.addProperty("nick", Programmes.str(s, "nick"));
						o.addProperty("headImage", Programmes.str(s, "headImage"));
						o.addProperty("remark", Programmes.str(s, "remark"));
						o.addProperty("star_type", Programmes.num(s, "star_type"));
						o.addProperty("sysCreate", Programmes.num(s, "sysCreate"));
						o.addProperty("status", StarArea.liveStatus(store, Programmes.num(s, "id")));
						o.addProperty("isFollow", StarArea.isFollow(user, s) == 1);
						list.add(o);
					}
				}
				r.add("list", list);
				ranks.add(r);
			}
		}
		List<JsonObject> topics = new ArrayList<>();
		for (JsonObject def : store.list("topics")) {
			JsonObject t = def.deepCopy();
			JsonArray list = new JsonArray();
			for (JsonObject p : Programmes.shown(store, Phase.LIVING, Phase.PREVIEW, Phase.ENDED)) {
				if (StarArea.holds(Programmes.str(p, "title"), Programmes.str(def, "keyword"))) {
					list.add(topicInfo(store, p));
				}
			}
			t.add("list", list);
			topics.add(t);
		}
		JsonObject data = Store.page(topics, req.page(), TOPIC_PAGE_SIZE, "topics");
		data.add("ranks", ranks);
		data.addProperty("totalPage", Math.max(1, data.get("totalpage").getAsInt()));
		return data;
	}
}
