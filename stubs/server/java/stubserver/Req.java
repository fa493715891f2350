package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request: its parameters (query and url-encoded form) and the user they sign in as. */
public class Req {

	public final HttpExchange exchange;
	private final Store store;
	private final Map<String, String> params = new HashMap<>();

	Req(HttpExchange exchange, Store store) throws IOException {
		this.exchange = exchange;
		this.store = store;
		parse(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private void parse(String query) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				params.putIfAbsent(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	public String str(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public long num(String name, long def) {
		String v = str(name, null);
		return v == null ? def : Long.parseLong(v.trim());
	}

	public int page() {
		return (int) Math.max(1, num("page", 1));
	}

	/** The user whose id and session the base args carry, or null for a guest. */
	public JsonObject user() {
		JsonObject u = store.find("users", "id", str("userid", "0"));
		String token = str("logintoken", null);
		if (u == null || token == null || !u.has("session") || !token.equals(u.get("session").getAsString())) {
			return null;
		}
		return u;
	}

	/** The signed-in user; a guest gets errcode 516. */
	public JsonObject login() {
		JsonObject u = user();
		if (u == null) {
			throw new StubServer.Fail(StubServer.ERR_NOT_LOGGED_IN, "not logged in");
		}
		return u;
	}
}
