package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods (GoodsItem) and their comments: the goods of a channel or of a star, one goods item with
 * what the signed-in user has bought of it, and publishing a comment. Goods times are kept in
 * seconds ("deadline": the end of the sale) and answered in milliseconds, as the app reads them.
 */
public class GoodsArea implements StubServer.Area {

	/** The goods lists ask for pages of five. */
	static final int PAGE_SIZE = 5;
	static final int COMMENT_PAGE_SIZE = 10;

	@Override
	public void register(StubServer server) {
		Store store = server.store();
		server.on("/melviria/getgoodslist.php", req -> goodsList(store, req, "channelId", req.num("channelid", 0)));
		server.on("/melviria/getstargoodslist.php", req -> goodsList(store, req, "ownerid", req.num("starid", 0)));
		server.on("/melviria/getgoodsdetails.php", req -> goods(store, find(store, req), req.user()));
		server.on("/melviria/getgoodscommentlist.php", req -> commentList(store, req));
		server.on("/melviria/publishgoodscomment.php", req -> publishComment(store, req));
	}

	/** One more than the largest id in the collection. */
	static long nextId(List<JsonObject> items) {
		long max = 0;
		for (JsonObject o : items) {
			max = Math.max(max, Programmes.num(o, "id"));
		}
		return max + 1;
	}

	static JsonObject find(Store store, Req req) {
		JsonObject g = store.find("goods", "id", req.num("goodsid", 0));
		if (g == null) {
			throw new StubServer.Fail(1, "no such goods");
		}
		return g;
	}

	/** GoodsItem: the stored goods with its star, its sale time left, and what the user has of it. */
	static JsonObject goods(Store store, JsonObject g, JsonObject user) {
		JsonObject item = g.deepCopy();
		JsonObject owner = store.find("stars", "id", Programmes.num(g, "ownerid"));
		if (owner != null) {
			item.add("owner", owner);
		}
		long deadline = Programmes.num(g, "deadline");
		item.addProperty("deadline", deadline * 1000);
		item.addProperty("lefttime", Math.max(0, deadline - Store.now()) * 1000);
		int unpaid = 0;
		int bought = 0;
		for (JsonObject o : store.list("orders")) {
			if (Programmes.num(o, "goodsid") != Programmes.num(g, "id") || Programmes.num(o, "orderStatusId") == OrderArea.CANCEL) {
				continue;
			}
			if (Programmes.num(o, "orderStatusId") == OrderArea.CREATE) {
				unpaid += Programmes.num(o, "count");
			}
			if (user != null && Programmes.num(o, "buyerid") == Programmes.num(user, "id")) {
				bought += Programmes.num(o, "count");
				if (Programmes.num(o, "orderStatusId") == OrderArea.CREATE) {
					item.addProperty("unpaidOrderId", Programmes.num(o, "id"));
				}
			}
		}
		item.addProperty("unpaidCount", unpaid);
		item.addProperty("hasBuyCount", bought);
		return item;
	}

	private Object goodsList(Store store, Req req, String field, long value) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject g : store.list("goods")) {
			if (Programmes.num(g, field) == value) {
				items.add(goods(store, g, req.user()));
			}
		}
		return Store.page(items, req.page(), PAGE_SIZE, "goodslist");
	}

	/** CommentItem: the comment with its writer's nick, gender and head; newest first. */
	private Object commentList(Store store, Req req) {
		long goodsid = Programmes.num(find(store, req), "id");
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject c : store.list("goodscomments")) {
			if (Programmes.num(c, "goodsid") == goodsid) {
				JsonObject item = new JsonObject();
				JsonObject writer = store.find("users", "id", Programmes.num(c, "userid"));
				item.addProperty("id", Programmes.num(c, "id"));
				item.addProperty("content", Programmes.str(c, "content"));
				item.addProperty("sysCreate", Programmes.num(c, "time") * 1000);
				if (writer != null) {
					item.addProperty("nick", Programmes.str(writer, "nick"));
					item.addProperty("gender", Programmes.num(writer, "gender"));
					item.addProperty("headImage", Programmes.str(writer, "headImage"));
				}
				items.add(0, item);
			}
		}
		return Store.page(items, req.page(), COMMENT_PAGE_SIZE, "commentlist");
	}

	private Object publishComment(Store store, Req req) {
		JsonObject user = req.login();
		long goodsid = Programmes.num(find(store, req), "id");
		String content = req.str("content", "").trim();
		if (content.isEmpty()) {
			throw new StubServer.Fail(1, "the comment is empty");
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", nextId(store.list("goodscomments")));
		c.addProperty("goodsid", goodsid);
		c.addProperty("userid", Programmes.num(user, "id"));
		c.addProperty("content", content);
		c.addProperty("time", Store.now());
		store.list("goodscomments").add(c);
		store.touch("goodscomments");
		JsonObject item = new JsonObject();
		item.addProperty("id", Programmes.num(c, "id"));
		return item;
	}
}
