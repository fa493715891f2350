package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's back end (the API that com.obsazo.net.RequestHelper calls): a small
 * HTTP server on this machine, doing the work on an in-memory Store seeded from a JSON file.
 * Every answer is the envelope JsonResult reads: {"errcode", "errmsg", "data"}. The live rooms'
 * web socket, protobuf socket and time server start with it on the same host, on the ports the
 * app's code names.
 *
 * Run: mvn -q -B test-compile exec:java -Dexec.classpathScope=test
 *          -Dexec.mainClass=stubserver.StubServer -Dexec.args="stubs/server/seed.json 8090"
 */
public class StubServer {

	/** One endpoint: returns the envelope's data, or throws Fail for an error code. */
	public interface Endpoint {
		Object handle(Req req) throws Exception;
	}

	/** The endpoints of one area, registered by register(). */
	public interface Area {
		void register(StubServer server);
	}

	/** An answer with errcode other than 0. */
	public static class Fail extends RuntimeException {
		final int errcode;

		public Fail(int errcode, String errmsg) {
			super(errmsg);
			this.errcode = errcode;
		}
	}

	/** An answer sent as it is: a JSON value without the envelope, or bytes of the given type. */
	public static class Raw {
		final Object json;
		final byte[] bytes;
		final String type;

		public Raw(Object json) {
			this(json, null, null);
		}

		public Raw(byte[] bytes, String type) {
			this(null, bytes, type);
		}

		private Raw(Object json, byte[] bytes, String type) {
			this.json = json;
			this.bytes = bytes;
			this.type = type;
		}
	}

	public static final int ERR_NOT_LOGGED_IN = 516;
	public static final int ERR_SERVER = 999999999;

	/** Every area, in one place. */
	private static Area[] areas() {
		return new Area[] { new HomeArea(), new MediaArea(), new OrderArea(), new StarLiveArea(), new ProgrammeArea(),
				new AccountArea(), new StarArea(), new FeedArea(), new GoodsArea(),
				new ServiceArea(), new LiveArea() };
	}

	static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private final Store store;
	private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
	/** Endpoints that read a long request body themselves: run without the store's lock. */
	private final Map<String, Endpoint> streams = new ConcurrentHashMap<>();
	/** Pages that write their whole response themselves, such as a stream held open. */
	private final Map<String, HttpHandler> pages = new ConcurrentHashMap<>();
	private HttpServer http;
	private LiveSocketServer liveSocket;
	private PbSocketServer pbSocket;
	private NtpServer ntp;
	private volatile boolean running;

	public StubServer(Store store) {
		this.store = store;
		for (Area area : areas()) {
			area.register(this);
		}
	}

	public Store store() {
		return store;
	}

	/** A path ending in "/" serves every path under it. */
	public void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** An endpoint that reads a long request body itself; it runs without the store's lock, so it locks the store where it touches it. */
	public void onStream(String path, Endpoint endpoint) {
		streams.put(path, endpoint);
		on(path, endpoint);
	}

	public void page(String path, HttpHandler handler) {
		pages.put(path, handler);
	}

	private Endpoint endpoint(String path) {
		Endpoint endpoint = endpoints.get(path);
		for (int i = path.lastIndexOf('/'); endpoint == null && i > 0; i = path.lastIndexOf('/', i - 1)) {
			endpoint = endpoints.get(path.substring(0, i + 1));
		}
		return endpoint;
	}

	/** Starts on 127.0.0.1:port; port 0 takes a free one. */
	public static StubServer start(File seed, int port) throws IOException {
		StubServer server = new StubServer(Store.load(seed));
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server::serve);
		server.http.setExecutor(Executors.newCachedThreadPool());
		server.http.start();
		server.running = true;
		// Their ports are fixed; while another stand-in on this machine holds them, this one runs
		// without the live rooms' channels.
		try {
			server.pbSocket = new PbSocketServer(server.store, server.baseUrl());
			server.pbSocket.start("127.0.0.1");
			server.ntp = new NtpServer();
			server.ntp.start("127.0.0.1");
			server.liveSocket = new LiveSocketServer(server.store, "127.0.0.1", server.baseUrl());
			server.liveSocket.start();
		} catch (IOException e) {
			System.out.println("the live rooms' channels are not started: " + e);
		}
		return server;
	}

	public boolean running() {
		return running;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The address the app's "server" setting takes. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		running = false;
		try {
			if (liveSocket != null) {
				liveSocket.stop();
			}
			if (pbSocket != null) {
				pbSocket.stop();
			}
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
		if (ntp != null) {
			ntp.stop();
		}
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (pages.containsKey(path)) {
			pages.get(path).handle(ex);
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
			return;
		}
		Endpoint endpoint = endpoint(path);
		JsonObject answer = new JsonObject();
		Raw raw = null;
		int status = 200;
		if (endpoint == null) {
			status = 404;
			answer.addProperty("errcode", 404);
			answer.addProperty("errmsg", "no such endpoint: " + path);
		} else {
			try {
				Req req = new Req(ex, store);
				Object data;
				if (streams.containsValue(endpoint)) {
					data = endpoint.handle(req);
				} else {
					synchronized (store) {
						data = endpoint.handle(req);
					}
				}
				if (data instanceof Raw) {
					raw = (Raw) data;
				} else {
					answer.addProperty("errcode", 0);
					answer.addProperty("errmsg", "");
					answer.add("data", GSON.toJsonTree(data));
				}
			} catch (Fail f) {
				// "not found" is an HTTP 404 too, so that a download fails
				status = f.errcode == 404 ? 404 : 200;
				answer.addProperty("errcode", f.errcode);
				answer.addProperty("errmsg", f.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				answer.addProperty("errcode", ERR_SERVER);
				answer.addProperty("errmsg", String.valueOf(e));
			}
		}
		byte[] body;
		String type = "application/json; charset=utf-8";
		if (raw != null && raw.bytes != null) {
			body = raw.bytes;
			type = raw.type;
		} else {
			body = GSON.toJson(raw != null ? GSON.toJsonTree(raw.json) : answer).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
	}

	public static void main(String[] args) throws Exception {
		File seed = new File(args.length > 0 ? args[0] : "stubs/server/seed.json");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
		StubServer server = start(seed, port);
		System.out.println("stub server on " + server.baseUrl() + ", seeded from " + seed);
		Thread.currentThread().join();
	}
}
