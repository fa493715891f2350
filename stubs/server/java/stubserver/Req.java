package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request: its parameters (query, url-encoded or multipart form), the files of a multipart
 * form, and the user they sign in as.
 */
public class Req {

	public final HttpExchange exchange;
	private final Store store;
	private final Map<String, String> params = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();

	Req(HttpExchange exchange, Store store) throws IOException {
		this.exchange = exchange;
		this.store = store;
		parse(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} else if (type != null && type.startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) {
				parseMultipart(exchange.getRequestBody().readAllBytes(), m.group(1));
			}
		}
	}

	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

	/** Parts are separated by CRLF "--" boundary; a part with a file name is a file, the rest are parameters. */
	private void parseMultipart(byte[] body, String boundary) {
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(data, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= data.length || (data[start] == '-' && data[start + 1] == '-')) {
				break;
			}
			start += 2;
			int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headEnd < 0 ? -1 : indexOf(data, delim, headEnd + 4);
			if (next < 0) {
				break;
			}
			String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
			Matcher name = NAME.matcher(head);
			if (name.find()) {
				if (FILENAME.matcher(head).find()) {
					files.put(name.group(1), content);
				} else {
					params.putIfAbsent(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** The content of a multipart form's file part, or null. */
	public byte[] file(String name) {
		return files.get(name);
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
