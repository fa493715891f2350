package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import stubserver.Programmes.Phase;

/**
 * A programme's pages: its details (ProgrammeItem), its past programmes (the ended ones of the
 * same star, SpecialItem), its comments and posting one, the coming live's countdown
 * (ProgrammeToLivePreInfo) and the ended programme's page (ProgrammeEndedItem).
 * "programme_details" holds each programme's synopsis, stamina note, prize, video and tidbits (their
 * files named as MediaArea serves them);
 * "programme_ranks" each user's scores and flowers in a programme; "programme_comments" the comments.
 */
public class ProgrammeArea implements StubServer.Area {

	static final int PAGE_SIZE = 10;
	/** Comments shown on the details and ended pages. */
	static final int COMMENTS_SHOWN = 3;

	@Override
	public void register(StubServer server) {
		Store store = server.store();
		server.on("/melviria/getprogrammedetails.php", req -> details(store, req, programme(store, req)));
		server.on("/melviria/getprogrammespacial.php", req -> specialList(store, programme(store, req), req.page()));
		server.on("/melviria/getprogrammecommentlist.php", req -> Store.page(comments(store, programme(store, req)),
				req.page(), PAGE_SIZE, "commentlist"));
		server.on("/melviria/programmecommentappend.php", req -> commentAppend(store, req));
		server.on("/melviria/getprogrammetolivepre.php", req -> toLivePre(store, programme(store, req)));
		server.on("/melviria/getendpage.php", req -> endPage(store, req, programme(store, req)));
	}

	private static JsonObject programme(Store store, Req req) {
		JsonObject p = store.find("programmes", "program_id", req.num("programmeid", 0));
		if (p == null) {
			throw new StubServer.Fail(404, "no such programme");
		}
		return p;
	}

	private static JsonObject extra(Store store, JsonObject p) {
		JsonObject d = store.find("programme_details", "program_id", Programmes.num(p, "program_id"));
		return d != null ? d : new JsonObject();
	}

	static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	/** CommentItem: the comment with its writer; sysCreate in milliseconds. */
	private static JsonObject comment(Store store, JsonObject c) {
		JsonObject user = store.find("users", "id", Programmes.num(c, "userid"));
		JsonObject o = new JsonObject();
		o.addProperty("id", Programmes.num(c, "id"));
		o.addProperty("content", Programmes.str(c, "content"));
		o.addProperty("sysCreate", Programmes.num(c, "time") * 1000);
		o.addProperty("nick", user == null ? "" : Programmes.str(user, "nick"));
		o.addProperty("gender", user == null ? 0 : Programmes.num(user, "gender"));
		o.addProperty("headImage", user == null ? "" : Programmes.str(user, "headImage"));
		return o;
	}

	/** The programme's comments, newest first. */
	private static List<JsonObject> comments(Store store, JsonObject p) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject c : store.list("programme_comments")) {
			if (Programmes.num(c, "program_id") == Programmes.num(p, "program_id")) {
				list.add(c);
			}
		}
		list.sort(Comparator.<JsonObject>comparingLong(c -> Programmes.num(c, "time"))
				.thenComparingLong(c -> Programmes.num(c, "id")).reversed());
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : list) {
			out.add(comment(store, c));
		}
		return out;
	}

	private static JsonArray firstComments(Store store, JsonObject p) {
		List<JsonObject> list = comments(store, p);
		JsonArray a = new JsonArray();
		for (JsonObject c : list.subList(0, Math.min(COMMENTS_SHOWN, list.size()))) {
			a.add(c);
		}
		return a;
	}

	/** Ranking: the programme's users by the field (scores or flowers), highest first; none with 0. */
	private static JsonArray rank(Store store, JsonObject p, String field) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject r : store.list("programme_ranks")) {
			if (Programmes.num(r, "program_id") == Programmes.num(p, "program_id") && Programmes.num(r, field) > 0) {
				list.add(r);
			}
		}
		list.sort(Comparator.comparingLong((JsonObject r) -> Programmes.num(r, field)).reversed());
		JsonArray a = new JsonArray();
		for (int i = 0; i < list.size(); i++) {
			JsonObject user = store.find("users", "id", Programmes.num(list.get(i), "user_id"));
			JsonObject o = new JsonObject();
			o.addProperty("rank_id", i + 1);
			o.addProperty("scores", Programmes.num(list.get(i), field));
			o.addProperty("user_id", Programmes.num(list.get(i), "user_id"));
			o.addProperty("nick", user == null ? "" : Programmes.str(user, "nick"));
			o.addProperty("headImage", user == null ? "" : Programmes.str(user, "headImage"));
			o.addProperty("gender", user == null ? 0 : Programmes.num(user, "gender"));
			a.add(o);
		}
		return a;
	}

	/** ProgrammeItem: the programme with its synopsis, tidbits, ranking, first comments and the star's goods. */
	private static JsonObject details(Store store, Req req, JsonObject p) {
		JsonObject d = extra(store, p);
		JsonObject star = Programmes.star(store, p);
		JsonObject o = new JsonObject();
		o.addProperty("program_id", Programmes.num(p, "program_id"));
		o.addProperty("liveid", Programmes.num(p, "live_id"));
		o.addProperty("name", Programmes.str(p, "title"));
		o.addProperty("details", Programmes.str(d, "details"));
		o.addProperty("imgurl", Programmes.str(p, "cover"));
		o.addProperty("starttime", time(Programmes.num(p, "starttime")));
		o.addProperty("stamina_per", Programmes.str(d, "stamina_per"));
		o.addProperty("prize", Programmes.str(d, "prize"));
		if (d.has("tidbits_video")) {
			o.add("tidbits_video", display(req, d.getAsJsonObject("tidbits_video")));
		}
		if (d.has("tidbits_image")) {
			JsonArray images = new JsonArray();
			for (JsonElement image : d.getAsJsonArray("tidbits_image")) {
				images.add(display(req, image.getAsJsonObject()));
			}
			o.add("tidbits_image", images);
		}
		o.add("rank", rank(store, p, "scores"));
		o.add("comment", firstComments(store, p));
		JsonArray goods = new JsonArray();
		for (JsonObject g : store.list("goods")) {
			if (Programmes.num(g, "ownerid") == Programmes.num(p, "starid")) {
				JsonObject t = new JsonObject();
				t.addProperty("id", Programmes.num(g, "id"));
				t.addProperty("name", Programmes.str(g, "name"));
				t.addProperty("nick", Programmes.str(star, "nick"));
				t.addProperty("price", g.get("price").getAsFloat());
				t.addProperty("count", Programmes.num(g, "remainCount"));
				t.addProperty("viewImage", Programmes.str(g, "viewImage"));
				goods.add(t);
			}
		}
		o.add("programmegoods", goods);
		return o;
	}

	/** A seeded DisplayItem with its files' addresses. */
	private static JsonObject display(Req req, JsonObject seeded) {
		JsonObject o = seeded.deepCopy();
		for (String field : new String[] { "content", "ilustri" }) {
			if (o.has(field)) {
				o.addProperty(field, MediaArea.seeded(req, o.get(field).getAsString()));
			}
		}
		return o;
	}

	/** The ended programmes of the same star (SpecialItem), latest first, under the programme's name and synopsis. */
	private static JsonObject specialList(Store store, JsonObject p, int page) {
		List<JsonObject> items = new ArrayList<>();
		List<JsonObject> ended = Programmes.shown(store, Phase.ENDED);
		ended.sort(Comparator.comparingLong((JsonObject e) -> Programmes.num(e, "starttime")).reversed());
		for (JsonObject e : ended) {
			if (Programmes.num(e, "starid") == Programmes.num(p, "starid") && e != p) {
				JsonObject o = new JsonObject();
				o.addProperty("programme_id", Programmes.num(e, "program_id"));
				o.addProperty("name", Programmes.str(e, "title"));
				o.addProperty("details", Programmes.str(extra(store, e), "details"));
				o.addProperty("imgurl", Programmes.str(e, "cover"));
				o.addProperty("starttime", time(Programmes.num(e, "starttime")));
				items.add(o);
			}
		}
		JsonObject data = Store.page(items, page, PAGE_SIZE, "programme_past");
		data.addProperty("name", Programmes.str(p, "title"));
		data.addProperty("details", Programmes.str(extra(store, p), "details"));
		return data;
	}

	/** A signed-in user's comment, stored first in the programme's list; empty text is refused. */
	private static Object commentAppend(Store store, Req req) {
		JsonObject user = req.login();
		JsonObject p = programme(store, req);
		String content = req.str("content", "").trim();
		if (content.isEmpty()) {
			throw new StubServer.Fail(1, "empty comment");
		}
		long id = 1;
		for (JsonObject c : store.list("programme_comments")) {
			id = Math.max(id, Programmes.num(c, "id") + 1);
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", id);
		c.addProperty("program_id", Programmes.num(p, "program_id"));
		c.addProperty("userid", Programmes.num(user, "id"));
		c.addProperty("content", content);
		c.addProperty("time", Store.now());
		store.list("programme_comments").add(c);
		p.addProperty("comments", Programmes.num(p, "comments") + 1);
		return comment(store, c);
	}

	/** ProgrammeToLivePreInfo: the coming live and the seconds until it starts. */
	private static JsonObject toLivePre(Store store, JsonObject p) {
		JsonObject o = new JsonObject();
		o.addProperty("name", Programmes.str(p, "title"));
		o.addProperty("details", Programmes.str(extra(store, p), "details"));
		o.addProperty("imgurl", Programmes.str(p, "cover"));
		o.addProperty("starttime", time(Programmes.num(p, "starttime")));
		o.addProperty("countdown", Math.max(0, Programmes.num(p, "starttime") - Store.now()));
		return o;
	}

	/** ProgrammeEndedItem: the programme's counts, video, rankings and first comments. */
	private static JsonObject endPage(Store store, Req req, JsonObject p) {
		JsonObject d = extra(store, p);
		JsonObject o = new JsonObject();
		o.addProperty("name", Programmes.str(p, "title"));
		o.addProperty("details", Programmes.str(d, "details"));
		o.addProperty("imgurl", Programmes.str(p, "cover"));
		o.addProperty("video_url", MediaArea.seeded(req, Programmes.str(d, "video_url")));
		o.addProperty("liveid", Programmes.num(p, "live_id"));
		o.add("scores_rank", rank(store, p, "scores"));
		o.add("flower_rank", rank(store, p, "flowers"));
		o.add("comment", firstComments(store, p));
		o.addProperty("join_num", Programmes.num(p, "online"));
		o.addProperty("flower_num", Programmes.num(p, "flower"));
		o.addProperty("comment_num", Programmes.num(p, "comments"));
		return o;
	}
}
