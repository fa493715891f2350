package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The seeded programmes (one live each) and the phase each is in now, from its times in seconds:
 * shown from pullontime, live from starttime, ended from endtime, hidden from pullofftime.
 */
public class Programmes {

	public enum Phase { HIDDEN, PREVIEW, LIVING, ENDED }

	public static Phase phase(JsonObject p) {
		long now = Store.now();
		if (now < num(p, "pullontime") || now >= num(p, "pullofftime")) {
			return Phase.HIDDEN;
		}
		if (now < num(p, "starttime")) {
			return Phase.PREVIEW;
		}
		return now < num(p, "endtime") ? Phase.LIVING : Phase.ENDED;
	}

	/** Whether its star has put it on air (started through startlive, or its push stream opened). */
	static boolean started(JsonObject p) {
		JsonElement e = p.get("started");
		return e != null && e.getAsBoolean();
	}

	static long num(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? 0 : e.getAsLong();
	}

	static String str(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The shown programmes in the given phases: live first, then upcoming, then ended, each by start time. */
	public static List<JsonObject> shown(Store store, Phase... phases) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject p : store.list("programmes")) {
			Phase ph = phase(p);
			for (Phase want : phases) {
				if (ph == want) {
					out.add(p);
				}
			}
		}
		out.sort(Comparator.<JsonObject>comparingInt(p -> order(phase(p))).thenComparingLong(p -> num(p, "starttime")));
		return out;
	}

	private static int order(Phase ph) {
		return ph == Phase.LIVING ? 0 : ph == Phase.PREVIEW ? 1 : 2;
	}

	public static JsonObject star(Store store, JsonObject p) {
		JsonObject s = store.find("stars", "id", num(p, "starid"));
		return s != null ? s : new JsonObject();
	}

	/** Whether the user follows the star (the user's "follows" holds star ids). */
	public static boolean follows(JsonObject user, long starid) {
		if (user == null || !user.has("follows")) {
			return false;
		}
		for (JsonElement e : user.getAsJsonArray("follows")) {
			if (e.getAsLong() == starid) {
				return true;
			}
		}
		return false;
	}
}
