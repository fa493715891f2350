package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders (OrderItem): the signed-in user's orders as buyer, or as the star who owns the goods;
 * an order's details; and a star finishing a voice or video order with an uploaded file.
 * Status: 1 created, 2 paid (to be made), 3 shown, 4 finished.
 */
public class OrderArea implements StubServer.Area {

	static final int PAGE_SIZE = 10;

	@Override
	public void register(StubServer server) {
		Store store = server.store();
		server.on("/melviria/getorderlist.php", req -> orderList(store, req));
		server.on("/melviria/getorderdetails.php", req -> order(store, mine(store, req)));
		server.on("/melviria/orderfinish.php", req -> finish(store, req));
	}

	private static long ownerOf(Store store, JsonObject o) {
		JsonObject goods = store.find("goods", "id", Programmes.num(o, "goodsid"));
		return goods == null ? 0 : Programmes.num(goods, "ownerid");
	}

	private static boolean isStar(JsonObject user) {
		return Programmes.num(user, "verified") == 1;
	}

	/** The order named by orderid, if the signed-in user bought it or owns its goods. */
	private static JsonObject mine(Store store, Req req) {
		JsonObject user = req.login();
		JsonObject o = store.find("orders", "id", req.num("orderid", 0));
		long uid = Programmes.num(user, "id");
		if (o == null || (Programmes.num(o, "buyerid") != uid && ownerOf(store, o) != uid)) {
			throw new StubServer.Fail(1, "no such order");
		}
		return o;
	}

	/** OrderItem: the stored order with its buyer and its goods (with the owning star). */
	static JsonObject order(Store store, JsonObject o) {
		JsonObject item = o.deepCopy();
		JsonObject buyer = store.find("users", "id", Programmes.num(o, "buyerid"));
		JsonObject goods = store.find("goods", "id", Programmes.num(o, "goodsid"));
		if (buyer != null) {
			JsonObject b = new JsonObject();
			b.addProperty("id", Programmes.num(buyer, "id"));
			b.addProperty("nick", Programmes.str(buyer, "nick"));
			item.add("buyer", b);
		}
		if (goods != null) {
			JsonObject g = goods.deepCopy();
			JsonObject owner = store.find("stars", "id", Programmes.num(goods, "ownerid"));
			if (owner != null) {
				g.add("owner", owner);
			}
			item.add("goods", g);
		}
		return item;
	}

	/** filter for a star: 1 to be made (2), 2 made (3, 4); for a fan: 1 unpaid (1), 2 under way (2, 3), 3 finished (4); 0 all. */
	private static boolean passes(int status, int filter, boolean star) {
		switch (filter) {
		case 1:
			return status == (star ? 2 : 1);
		case 2:
			return star ? status >= 3 && status <= 4 : status == 2 || status == 3;
		case 3:
			return !star && status == 4;
		default:
			return true;
		}
	}

	private Object orderList(Store store, Req req) {
		JsonObject user = req.login();
		long uid = Programmes.num(user, "id");
		boolean star = isStar(user);
		int filter = (int) req.num("filter", 0);
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject o : store.list("orders")) {
			boolean own = star ? ownerOf(store, o) == uid : Programmes.num(o, "buyerid") == uid;
			if (own && passes((int) Programmes.num(o, "orderStatusId"), filter, star)) {
				items.add(order(store, o));
			}
		}
		return Store.page(items, req.page(), PAGE_SIZE, "orderlist");
	}

	/** The star hands in the uploaded media (and the video's first-frame picture): the order is shown (3). */
	private Object finish(Store store, Req req) {
		JsonObject o = mine(store, req);
		if (ownerOf(store, o) != Programmes.num(req.login(), "id") || Programmes.num(o, "orderStatusId") != 2) {
			throw new StubServer.Fail(1, "the order cannot be finished");
		}
		String media = req.str("media_md5", "") + req.str("media_ext", "");
		String image = req.str("image_md5", "") + req.str("image_ext", "");
		if (!store.files().containsKey(media) || (!image.isEmpty() && !store.files().containsKey(image))) {
			throw new StubServer.Fail(1, "the file is not uploaded");
		}
		o.addProperty("mediaDisplay", MediaArea.url(req, media));
		if (!image.isEmpty()) {
			o.addProperty("imageDisplay", MediaArea.url(req, image));
		}
		o.addProperty("tracks", req.num("tracks", 0));
		o.addProperty("orderStatusId", 3);
		o.addProperty("timeShipped", Store.now());
		store.touch("orders");
		return order(store, o);
	}
}
