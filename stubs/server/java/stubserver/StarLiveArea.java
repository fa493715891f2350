package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * A star going live: the upload speed test (getspeedurl names the address the IP camera posts to
 * for testTime seconds, posttestspeed keeps the result on the user), startlive (a programme with
 * its live, now or at the given time) and the publish stream: while the IP camera pushes to the
 * live's address the programme is "publishing", and "published" counts the bytes it sent. A
 * programme is "started" (on air: findlive's status 2) once started now or its stream opens;
 * leavelive ends a started one and pulls a scheduled one off.
 */
public class StarLiveArea implements StubServer.Area {

	@Override
	public void register(StubServer server) {
		Store store = server.store();
		server.on("/melviria/getspeedurl.php", req -> {
			req.login();
			JsonObject data = new JsonObject();
			data.addProperty("testurl", "http://" + host(req) + "/speedtest");
			data.addProperty("testTime", setting(store, "speedtest_seconds", 5));
			data.addProperty("min", setting(store, "speedtest_min", 50));
			data.addProperty("arg", setting(store, "speedtest_arg", 100));
			return data;
		});
		server.onStream("/speedtest", req -> {
			JsonObject data = new JsonObject();
			data.addProperty("received", drain(req));
			return data;
		});
		server.on("/melviria/posttestspeed.php", req -> {
			JsonObject speed = new JsonObject();
			speed.addProperty("max", req.num("max", 0));
			speed.addProperty("min", req.num("min", 0));
			speed.addProperty("ave", req.num("ave", 0));
			req.login().add("speedtest", speed);
			return speed;
		});
		server.on("/melviria/startlive.php", req -> startLive(store, req));
		server.onStream("/live/publish/", req -> publish(store, req));
		server.on("/melviria/leavelive.php", req -> leaveLive(store, req));
	}

	private static String host(Req req) {
		return req.exchange.getRequestHeaders().getFirst("Host");
	}

	private static int setting(Store store, String name, int def) {
		JsonElement e = store.setting(name);
		return e == null ? def : e.getAsInt();
	}

	private static long drain(Req req) throws IOException {
		InputStream in = req.exchange.getRequestBody();
		byte[] buf = new byte[16 * 1024];
		long total = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			total += n;
		}
		return total;
	}

	private static long next(Store store, String field) {
		long max = 0;
		for (JsonObject p : store.list("programmes")) {
			max = Math.max(max, Programmes.num(p, field));
		}
		return max + 1;
	}

	/** Only a star (verified 1) goes live; a time (seconds) schedules the live, none starts it now. */
	private Object startLive(Store store, Req req) throws Exception {
		JsonObject user = req.login();
		if (Programmes.num(user, "verified") != 1) {
			throw new StubServer.Fail(1, "only a star goes live");
		}
		long now = Store.now();
		boolean startNow = req.str("time", "").isEmpty();
		long start = startNow ? now : req.num("time", now);
		long liveid = next(store, "live_id");
		JsonObject p = new JsonObject();
		p.addProperty("program_id", next(store, "program_id"));
		p.addProperty("live_id", liveid);
		p.addProperty("starid", Programmes.num(user, "id"));
		p.addProperty("title", req.str("livename", ""));
		p.addProperty("subject", req.str("livename", ""));
		p.addProperty("subtitle", "");
		byte[] head = req.file("head");
		String cover = "";
		if (head != null) {
			String name = MediaArea.md5(head) + ".jpg";
			store.files().put(name, head);
			cover = MediaArea.url(req, name);
		}
		p.addProperty("cover", cover);
		p.addProperty("live_type", 1);
		p.addProperty("star_type", 1);
		p.addProperty("live_stream", "" + liveid);
		p.addProperty("live_url", "");
		p.addProperty("url", "");
		p.addProperty("sort", "" + liveid);
		p.addProperty("online", 0);
		p.addProperty("flower", 0);
		p.addProperty("comments", 0);
		p.addProperty("pullontime", now);
		p.addProperty("starttime", start);
		p.addProperty("endtime", start + 7200);
		p.addProperty("pullofftime", start + 7200 + 86400);
		p.addProperty("publishing", false);
		p.addProperty("published", 0);
		p.addProperty("started", startNow);
		store.list("programmes").add(p);
		store.touch("programmes");

		JsonObject data = new JsonObject();
		data.addProperty("liveid", "" + liveid);
		data.addProperty("program_id", "" + Programmes.num(p, "program_id"));
		data.addProperty("live_url", "http://" + host(req) + "/live/publish/" + liveid);
		return data;
	}

	/** The IP camera's push to /live/publish/(liveid): publishing until the stream ends. */
	private Object publish(Store store, Req req) throws IOException {
		String path = req.exchange.getRequestURI().getPath();
		String liveid = path.substring(path.lastIndexOf('/') + 1);
		JsonObject p;
		synchronized (store) {
			p = store.find("programmes", "live_id", liveid);
			if (p == null) {
				throw new StubServer.Fail(404, "no such live: " + liveid);
			}
			p.addProperty("publishing", true);
			p.addProperty("started", true);
			// a preview published early starts now
			p.addProperty("starttime", Math.min(Programmes.num(p, "starttime"), Store.now()));
			store.touch("programmes");
		}
		long received = drain(req);
		synchronized (store) {
			p.addProperty("publishing", false);
			p.addProperty("published", Programmes.num(p, "published") + received);
		}
		JsonObject data = new JsonObject();
		data.addProperty("received", received);
		return data;
	}

	/** The signed-in star leaves her programme: a started one ends now, a scheduled one is pulled off. */
	private Object leaveLive(Store store, Req req) {
		JsonObject user = req.login();
		JsonObject p = store.find("programmes", "program_id", req.num("programmeid", 0));
		if (p == null || Programmes.num(p, "starid") != Programmes.num(user, "id")) {
			throw new StubServer.Fail(1, "not the star's programme");
		}
		Programmes.Phase ph = Programmes.phase(p);
		if (ph == Programmes.Phase.LIVING || ph == Programmes.Phase.PREVIEW) {
			p.addProperty(Programmes.started(p) ? "endtime" : "pullofftime", Store.now());
			store.touch("programmes");
		}
		JsonObject data = new JsonObject();
		data.addProperty("program_id", Programmes.num(p, "program_id"));
		return data;
	}
}
