package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The live rooms' API: the stamina packs sold in a live, ordering a pack, the live pay pages, the
 * presents and a room's naming (paid from stamina). The present box and the like (prise) box, from
 * the seed's "present_box" and "prise_box": their version, and when the app holds an older one, their
 * entries with the addresses of their pictures (files beside the seed, served at /upload/).
 * Nobody pays here: a pay page answers that the order stays unpaid. Also each live's stream
 * (STREAM): the stand-in has no media, so it is an open response that carries no data until the
 * live ends or the server stops, and an ended live's replay is empty.
 */
public class LiveArea implements StubServer.Area {

	static final String STREAM = "/live/stream.php";

	static String streamUrl(String baseUrl, int liveId) {
		return baseUrl + STREAM + "?liveid=" + liveId;
	}

	@Override
	public void register(StubServer server) {
		Store store = server.store();
		server.on("/melviria/livegoodslistpre.php", req -> {
			JsonObject data = new JsonObject();
			JsonArray list = new JsonArray();
			for (JsonObject g : store.list("livegoods")) {
				list.add(g);
			}
			data.add("list", list);
			return data;
		});
		server.on("/melviria/liveordercreate.php", req -> {
			JsonObject user = req.login();
			JsonObject goods = store.find("livegoods", "id", req.num("goodsid", 0));
			if (goods == null) {
				throw new StubServer.Fail(StubServer.ERR_SERVER, "no such goods");
			}
			JsonObject order = new JsonObject();
			order.addProperty("paymentNo", UUID.randomUUID().toString().replace("-", ""));
			order.addProperty("userid", Programmes.num(user, "id"));
			order.addProperty("goodsid", Programmes.num(goods, "id"));
			order.addProperty("liveid", req.num("liveid", 0));
			order.addProperty("paid", false);
			store.list("liveorders").add(order);
			JsonObject data = new JsonObject();
			data.addProperty("paymentNo", Programmes.str(order, "paymentNo"));
			return data;
		});
		server.on("/melviria/requestlive.php", req -> new JsonObject());
		server.on("/melviria/getpresentlist.php", req -> {
			JsonObject data = new JsonObject();
			JsonArray props = new JsonArray();
			store.list("presents").forEach(props::add);
			data.add("props", props);
			return data;
		});
		server.on("/melviria/presentanimupdata.php", req -> box(store, req, "present_box", "props"));
		server.on("/melviria/priseiconupdata.php", req -> box(store, req, "prise_box", "icons"));
		server.on("/melviria/getnamingstatus.php", req -> namingStatus(store, req.num("liveid", 0)));
		server.on("/melviria/namingchange.php", req -> namingChange(store, req));
		server.on("/payxts_diamonds/alipay_wap.php", req -> unpaid(store, req));
		server.on("/tenpayxts/pay.php", req -> unpaid(store, req));
		server.page(STREAM, ex -> stream(server, store, ex));
	}

	/**
	 * A box's curVersion and, for an app holding an older version, its entries as PresentAnimEntity
	 * and PriseAnimEntity read them: a present's icons and animation picture, and its hits from
	 * "presents"; a like icon's picture.
	 */
	private static JsonObject box(Store store, Req req, String name, String key) {
		JsonObject box = store.setting(name).getAsJsonObject();
		JsonObject data = new JsonObject();
		data.addProperty("curVersion", box.get("version").getAsInt());
		JsonArray list = new JsonArray();
		for (JsonElement e : req.num("version", 0) < box.get("version").getAsInt() ? box.getAsJsonArray(key) : new JsonArray()) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			String icon = MediaArea.seeded(req, Programmes.str(o, "icon"));
			o.remove("icon");
			if (o.has("propID")) {
				o.addProperty("propIco", icon);
				o.addProperty("propMsgIco", icon);
				JsonArray frames = new JsonArray();
				frames.add(icon);
				o.add("propAnimateImage", frames);
				o.addProperty("hits", Programmes.num(store.find("presents", "id", Programmes.num(o, "propID")), "hits"));
			} else {
				o.addProperty("iconIco", icon);
			}
			list.add(o);
		}
		data.add(key, list);
		return data;
	}

	/** A live room's naming: status 0 none, 1 bidding, 2 the whole day, with the prices of both. */
	private static JsonObject namingStatus(Store store, long liveId) {
		JsonObject naming = store.find("namings", "liveid", liveId);
		JsonObject data = naming == null ? new JsonObject() : naming.deepCopy();
		if (naming == null) {
			data.addProperty("status", 0);
		}
		data.addProperty("singlePrice", store.setting("naming_single_price").getAsInt());
		data.addProperty("dayPrice", store.setting("naming_day_price").getAsInt());
		return data;
	}

	/** Names the room, paid from the user's stamina at the price the dialog showed; another price is not modified. */
	private static JsonObject namingChange(Store store, Req req) {
		JsonObject user = req.login();
		long type = req.num("titletype", 0);
		int price = store.setting(type == 2 ? "naming_day_price" : "naming_single_price").getAsInt();
		boolean modify = req.num("price", -1) == price;
		JsonObject data = new JsonObject();
		data.addProperty("modify", modify);
		if (modify) {
			long stamina = Programmes.num(user, "stamina");
			if (stamina < price) {
				throw new StubServer.Fail(StubServer.ERR_SERVER, "not enough stamina");
			}
			user.addProperty("stamina", stamina - price);
			store.list("namings").removeIf(n -> Programmes.num(n, "liveid") == req.num("liveid", 0));
			JsonObject naming = new JsonObject();
			naming.addProperty("liveid", req.num("liveid", 0));
			naming.addProperty("status", type);
			naming.addProperty("nick", Programmes.str(user, "nick"));
			naming.addProperty("roomName", req.str("content", ""));
			naming.addProperty("roomHead", Programmes.str(user, "headImage"));
			store.list("namings").add(naming);
		}
		return data;
	}

	/** The pay page of an order: it takes no payment, so the order stays unpaid. */
	private static Object unpaid(Store store, Req req) {
		JsonObject order = store.find("liveorders", "paymentNo", req.str("out_trade_no", ""));
		String text = order == null ? "没有这个订单" : "未支付: 这里不收款, 订单没有付款";
		return new StubServer.Raw(("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8),
				"text/html; charset=utf-8");
	}

	private static void html(HttpExchange ex, int status, String text) throws IOException {
		byte[] body = ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** A live's stream, open while the live is on. */
	private static void stream(StubServer server, Store store, HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String live = query == null ? "" : query.replaceAll("(^|.*&)liveid=([^&]*).*", "$2");
		JsonObject p;
		synchronized (store) {
			p = store.find("programmes", "live_id", live);
		}
		if (p == null || Programmes.phase(p) != Programmes.Phase.LIVING && Programmes.phase(p) != Programmes.Phase.ENDED) {
			html(ex, 404, "没有这个直播");
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "video/x-flv");
		if (Programmes.phase(p) == Programmes.Phase.ENDED) { // its replay: the stand-in recorded nothing
			ex.sendResponseHeaders(200, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, 0);
		try {
			while (server.running() && Programmes.phase(p) == Programmes.Phase.LIVING) {
				Thread.sleep(500);
			}
		} catch (InterruptedException e) {
			// the server stops
		}
		ex.close();
	}
}
