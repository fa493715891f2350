package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * The background services, settings and sharing: the web pages the app opens (help, agreement,
 * the shared items' pages), the Umeng feedback stand-in's inbox, adding a message for the app's
 * message task (getmessagelist in HomeArea delivers it), and a star's live room (findlive).
 */
public class ServiceArea implements StubServer.Area {

	@Override
	public void register(StubServer server) {
		Store store = server.store();
		server.on("/melviria/help.php", req -> page(store, "help"));
		server.on("/melviria/agreement.php", req -> page(store, "agreement"));
		server.on("/melviria/share.php", req -> sharePage(store, req));
		server.on("/umeng/feedback", req -> feedback(store, req));
		server.on("/stub/addmessage", req -> addMessage(store, req));
		server.on("/melviria/findlive.php", req -> findLive(store, req));
	}

	/**
	 * The signed-in star's live room: status 2 with a live on air (started), 1 with a scheduled one
	 * not yet started (time: its start), 0 with none; with the live's ids and its push address
	 * (StarLiveArea).
	 */
	private Object findLive(Store store, Req req) {
		JsonObject user = req.login();
		if (Programmes.num(user, "verified") != 1) {
			throw new StubServer.Fail(1, "only a star goes live");
		}
		JsonObject data = new JsonObject();
		data.addProperty("status", 0);
		for (JsonObject p : Programmes.shown(store, Programmes.Phase.LIVING, Programmes.Phase.PREVIEW)) {
			if (Programmes.num(p, "starid") == Programmes.num(user, "id")) {
				long liveid = Programmes.num(p, "live_id");
				data.addProperty("status", Programmes.started(p) ? 2 : 1);
				data.addProperty("liveid", liveid);
				data.addProperty("play_id", liveid);
				data.addProperty("program_id", Programmes.num(p, "program_id"));
				data.addProperty("time", Programmes.num(p, "starttime"));
				data.addProperty("live_url", "http://" + req.exchange.getRequestHeaders().getFirst("Host")
						+ "/live/publish/" + liveid);
				break;
			}
		}
		return data;
	}

	private static StubServer.Raw html(String title, String body) {
		String text = "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1><p>" + esc(body) + "</p></body></html>";
		return new StubServer.Raw(text.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A page of the seed's "pages" (name, title, body). */
	private Object page(Store store, String name) {
		JsonObject p = store.find("pages", "name", name);
		if (p == null) {
			throw new StubServer.Fail(404, "no such page: " + name);
		}
		return html(Programmes.str(p, "title"), Programmes.str(p, "body"));
	}

	/** The page a shared link opens: the item of the share's type and id. */
	private Object sharePage(Store store, Req req) {
		String type = req.str("type", "");
		long id = req.num("id", 0);
		JsonObject item;
		String title;
		switch (type) {
		case "goods":
			item = store.find("goods", "id", id);
			title = item == null ? null : Programmes.str(item, "name");
			break;
		case "actor":
			item = store.find("stars", "id", id);
			title = item == null ? null : Programmes.str(item, "nick");
			break;
		case "programme":
			item = store.find("programmes", "program_id", id);
			title = item == null ? null : Programmes.str(item, "title");
			break;
		case "wish":
			item = store.find("wishes", "id", id);
			title = item == null ? null : Programmes.str(item, "summary");
			break;
		default:
			// feeds and a star's live are shared by the star's id
			item = store.find("stars", "id", req.num("actorid", id));
			title = item == null ? null : Programmes.str(item, "nick");
		}
		if (item == null) {
			throw new StubServer.Fail(404, "nothing to share: " + type + " " + id);
		}
		return html(title, req.str("totype", ""));
	}

	/** Feedback sent from the Umeng feedback stand-in's screen. */
	private Object feedback(Store store, Req req) {
		String content = req.str("content", "").trim();
		if (content.isEmpty()) {
			throw new StubServer.Fail(1, "empty feedback");
		}
		JsonObject f = new JsonObject();
		f.addProperty("id", store.list("feedbacks").size() + 1);
		f.addProperty("content", content);
		f.addProperty("time", Store.now());
		store.list("feedbacks").add(f);
		return f;
	}

	/**
	 * A new message (MessageItem) to userid (0: everyone): messageTypeId 1 names a star (starid),
	 * 2 a goods item (goodsid), 3 to 8 an order (orderid), 9 any of them or none; name, content and
	 * label0..2 are its text.
	 */
	private Object addMessage(Store store, Req req) {
		JsonObject m = new JsonObject();
		long id = 0;
		for (JsonObject o : store.list("messages")) {
			id = Math.max(id, Programmes.num(o, "id"));
		}
		m.addProperty("id", id + 1);
		m.addProperty("userid", req.num("userid", 0));
		m.addProperty("messageTypeId", req.num("messageTypeId", 9));
		for (String field : new String[] { "name", "content", "label0", "label1", "label2" }) {
			m.addProperty(field, req.str(field, ""));
		}
		JsonObject star = store.find("stars", "id", req.num("starid", 0));
		JsonObject goods = store.find("goods", "id", req.num("goodsid", 0));
		JsonObject order = store.find("orders", "id", req.num("orderid", 0));
		if (star != null) {
			m.add("actor", star.deepCopy());
		}
		if (goods != null) {
			JsonObject g = goods.deepCopy();
			JsonObject owner = store.find("stars", "id", Programmes.num(goods, "ownerid"));
			if (owner != null) {
				g.add("owner", owner.deepCopy());
			}
			m.add("goods", g);
		}
		if (order != null) {
			m.add("order", OrderArea.order(store, order));
		}
		store.list("messages").add(m);
		return m;
	}
}
