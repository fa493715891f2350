package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The in-memory data: each top-level array of objects in the seed file is a collection
 * ("programmes", "banners", "stars", "users", ...); other top-level values are settings.
 * A string "now", "now+N" or "now-N" anywhere in the seed becomes that many seconds from the load
 * time, so seeded lives stay live, upcoming or ended whenever the server starts. The files in the
 * folder "files" beside the seed (placeholder pictures) are held as received files, by name.
 * Endpoints run one at a time (StubServer locks the store), so areas need no locking.
 */
public class Store {

	private static final Pattern NOW = Pattern.compile("now(?:([+-])(\\d+))?");

	private final Map<String, List<JsonObject>> collections = new HashMap<>();
	/** Files received (uploads, cover pictures), by name. */
	private final Map<String, byte[]> files = new HashMap<>();
	private final JsonObject settings = new JsonObject();
	/** When each collection last changed, in seconds. */
	private final Map<String, Long> stamps = new HashMap<>();
	private final long loaded = now();

	public static Store load(File seed) throws IOException {
		Store store = new Store();
		JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : root.entrySet()) {
			JsonElement v = store.resolve(e.getValue());
			if (v.isJsonArray() && (v.getAsJsonArray().isEmpty() || v.getAsJsonArray().get(0).isJsonObject())) {
				List<JsonObject> list = new ArrayList<>();
				for (JsonElement item : v.getAsJsonArray()) {
					list.add(item.getAsJsonObject());
				}
				store.collections.put(e.getKey(), list);
			} else {
				store.settings.add(e.getKey(), v);
			}
		}
		File[] files = new File(seed.getAbsoluteFile().getParentFile(), "files").listFiles();
		for (File f : files == null ? new File[0] : files) {
			store.files.put(f.getName(), Files.readAllBytes(f.toPath()));
		}
		return store;
	}

	private JsonElement resolve(JsonElement v) {
		if (v.isJsonObject()) {
			for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) {
				e.setValue(resolve(e.getValue()));
			}
		} else if (v.isJsonArray()) {
			JsonArray a = v.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				a.set(i, resolve(a.get(i)));
			}
		} else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
			Matcher m = NOW.matcher(v.getAsString());
			if (m.matches()) {
				long d = m.group(2) == null ? 0 : Long.parseLong(m.group(2));
				return new JsonPrimitive(loaded + ("-".equals(m.group(1)) ? -d : d));
			}
		}
		return v;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public List<JsonObject> list(String collection) {
		return collections.computeIfAbsent(collection, k -> new ArrayList<>());
	}

	/** The first object whose field, as text, equals value. */
	public JsonObject find(String collection, String field, Object value) {
		for (JsonObject o : list(collection)) {
			if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	public Map<String, byte[]> files() {
		return files;
	}

	public JsonElement setting(String name) {
		return settings.get(name);
	}

	/** When the collection last changed (its load time until then). */
	public long stamp(String collection) {
		return stamps.getOrDefault(collection, loaded);
	}

	public void touch(String collection) {
		stamps.put(collection, now());
	}

	/** One page of items: {listKey: [...], totalnum, curpage, totalpage}, as JsonResult.PageInfo reads it. */
	public static JsonObject page(List<? extends JsonElement> items, int page, int size, String listKey) {
		JsonObject data = new JsonObject();
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
			list.add(items.get(i));
		}
		data.add(listKey, list);
		data.addProperty("totalnum", items.size());
		data.addProperty("curpage", page);
		data.addProperty("totalpage", (items.size() + size - 1) / size);
		return data;
	}
}
