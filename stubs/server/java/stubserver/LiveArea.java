package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The live rooms' API: the stamina packs sold in a live, ordering a pack, and the live pay pages.
 * Nobody pays here: a pay page answers that the order stays unpaid. Also each live's stream
 * (STREAM): the stand-in has no media, so it is an open response that carries no data until the
 * live ends or the server stops.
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
		server.on("/payxts_diamonds/alipay_wap.php", req -> unpaid(store, req));
		server.on("/tenpayxts/pay.php", req -> unpaid(store, req));
		server.page(STREAM, ex -> stream(server, store, ex));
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
		if (p == null || Programmes.phase(p) != Programmes.Phase.LIVING) {
			html(ex, 404, "没有这个直播");
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "video/x-flv");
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
