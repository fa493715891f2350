package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;

/**
 * Accounts and profiles. A phone code is "sent" by printing it and keeping it in "codes"
 * ({phone, code}); checkcode trades the right code for a one-time "string" that register and
 * findpwd take. A user signs in by phone number or account name with the password, or by a bound
 * social account (the user's "sns"); each sign-in gets a new session, logout ends it. Also the
 * profile edits, the head picture, stamina and level, the daily login and the level page.
 */
public class AccountArea implements StubServer.Area {

	/** A wrong password or code, a phone number or account name already taken. */
	static final int ERR_ACCOUNT = 400;

	private final SecureRandom random = new SecureRandom();

	@Override
	public void register(StubServer server) {
		Store store = server.store();
		server.on("/melviria/checkphone.php", req -> checkPhone(store, req));
		server.on("/melviria/requestcode.php", req -> {
			sendCode(store, req.str("phone", ""));
			return null;
		});
		server.on("/melviria/checkcode.php", req -> checkCode(store, req));
		server.on("/melviria/register.php", req -> register(store, req));
		server.on("/melviria/findpwd.php", req -> findPwd(store, req));
		server.on("/melviria/login.php", req -> login(store, req));
		server.on("/melviria/logout.php", req -> {
			JsonObject u = req.user();
			if (u != null) {
				u.remove("session");
			}
			return null;
		});
		server.on("/melviria/usermdfpwd.php", this::modifyPassword);
		server.on("/melviria/usermdfinf.php", req -> {
			JsonObject u = req.login();
			copy(req, u, "nick", "nick");
			copy(req, u, "gender", "gender");
			copy(req, u, "birthday", "birthday");
			return userJson(u);
		});
		server.on("/melviria/usermdfexp.php", req -> {
			JsonObject u = req.login();
			copy(req, u, "address", "diAddress");
			copy(req, u, "contact", "diContact");
			copy(req, u, "telphone", "diTelphone");
			copy(req, u, "leadtime", "diLeadtime");
			return userJson(u);
		});
		// the remark and the two titles are edited apart, the others are sent empty
		server.on("/melviria/edituserinfo.php", req -> {
			JsonObject u = req.login();
			copy(req, u, "remark", "remark");
			copy(req, u, "left_nick", "left_nick");
			copy(req, u, "right_nick", "right_nick");
			return userJson(u);
		});
		server.on("/melviria/setaccount.php", req -> setAccount(store, req));
		// without a picture the head stays as it is
		server.on("/melviria/setuserhead.php", req -> {
			JsonObject u = req.login();
			byte[] head = req.file("head");
			if (head != null) {
				String name = MediaArea.md5(head) + ".jpg";
				store.files().put(name, head);
				u.addProperty("headImage", MediaArea.url(req, name));
			}
			return userJson(u);
		});
		server.on("/melviria/ifsocialbinded.php", req -> {
			JsonObject u = socialUser(store, social(req));
			return u == null ? new JsonArray() : signIn(u);
		});
		server.on("/melviria/createbinded.php", req -> createBinded(store, req));
		server.on("/melviria/loginqqim.php", req -> {
			JsonObject u = req.login();
			JsonObject data = new JsonObject();
			data.addProperty("sig", MediaArea.md5((Programmes.num(u, "id") + ":" + Programmes.str(u, "session"))
					.getBytes(StandardCharsets.UTF_8)));
			return data;
		});
		server.on("/melviria/getdynamicinfo.php", req -> {
			JsonObject u = req.login();
			JsonObject data = new JsonObject();
			data.addProperty("power", Programmes.num(u, "stamina"));
			data.addProperty("level", Programmes.num(u, "level"));
			return data;
		});
		server.on("/melviria/daylogin.php", req -> dayLogin(store, req));
		server.on("/user/level", req -> {
			JsonObject u = req.login();
			return page("我的等级", "<h1>" + esc(Programmes.str(u, "nick")) + "</h1><p>等级 Lv." + Programmes.num(u, "level")
					+ "</p><p>体力 " + Programmes.num(u, "stamina") + "</p>");
		});
		server.on("/user/daylogin", req -> dayLoginPage(store, req));
	}

	/** status 1: the number is registered; otherwise a code is sent to it for registering. */
	private Object checkPhone(Store store, Req req) {
		String phone = req.str("phone", "");
		boolean taken = store.find("users", "pnum", phone) != null;
		if (!taken) {
			sendCode(store, phone);
		}
		JsonObject data = new JsonObject();
		data.addProperty("status", taken ? 1 : 0);
		return data;
	}

	private void sendCode(Store store, String phone) {
		if (phone.isEmpty()) {
			throw new StubServer.Fail(ERR_ACCOUNT, "手机号码不能为空");
		}
		JsonObject c = store.find("codes", "phone", phone);
		if (c == null) {
			c = new JsonObject();
			c.addProperty("phone", phone);
			store.list("codes").add(c);
		}
		c.addProperty("code", String.format("%06d", random.nextInt(1000000)));
		c.remove("string");
		System.out.println("SMS to " + phone + ": " + c.get("code").getAsString());
	}

	/** The phone's entry in "codes" if its field (code or string) holds value; else a failure. */
	private static JsonObject code(Store store, String phone, String field, String value) {
		JsonObject c = store.find("codes", "phone", phone);
		if (c == null || value == null || !value.equals(Programmes.str(c, field))) {
			throw new StubServer.Fail(ERR_ACCOUNT, "验证码错误");
		}
		return c;
	}

	private Object checkCode(Store store, Req req) {
		String phone = req.str("phone", "");
		JsonObject c = code(store, phone, "code", req.str("code", null));
		c.remove("code");
		c.addProperty("string", token());
		JsonObject data = new JsonObject();
		data.addProperty("pnum", phone);
		data.addProperty("string", Programmes.str(c, "string"));
		return data;
	}

	private Object register(Store store, Req req) {
		String phone = req.str("phone", "");
		JsonObject c = code(store, phone, "string", req.str("code", null));
		if (store.find("users", "pnum", phone) != null) {
			throw new StubServer.Fail(ERR_ACCOUNT, "该手机号码已经被注册");
		}
		String password = req.str("password", null);
		if (password == null) {
			throw new StubServer.Fail(ERR_ACCOUNT, "密码不能为空");
		}
		store.list("codes").remove(c);
		JsonObject u = newUser(store, req.str("nick", ""));
		u.addProperty("pnum", phone);
		u.addProperty("password", password);
		return signIn(u);
	}

	private Object findPwd(Store store, Req req) {
		String phone = req.str("phone", "");
		JsonObject c = code(store, phone, "string", req.str("code", null));
		JsonObject u = store.find("users", "pnum", phone);
		if (u == null) {
			throw new StubServer.Fail(ERR_ACCOUNT, "该手机号码还没有注册");
		}
		store.list("codes").remove(c);
		u.addProperty("password", req.str("password", ""));
		u.remove("session");
		return null;
	}

	/** By phone number or account name. */
	private Object login(Store store, Req req) {
		String name = req.str("username", "");
		JsonObject u = name.isEmpty() ? null : store.find("users", "pnum", name);
		if (u == null && !name.isEmpty()) {
			u = store.find("users", "account", name);
		}
		if (u == null || !u.has("password") || !Programmes.str(u, "password").equals(req.str("password", ""))) {
			throw new StubServer.Fail(ERR_ACCOUNT, "用户名或密码错误");
		}
		return signIn(u);
	}

	/**
	 * status 1 when the password is changed, 0 when the old one is wrong; a user without a
	 * password sets one without the old.
	 */
	private Object modifyPassword(Req req) {
		JsonObject u = req.login();
		String old = req.str("oldpassword", null);
		if (old == null && u.has("password")) {
			throw new StubServer.Fail(ERR_ACCOUNT, "请输入旧密码");
		}
		boolean ok = old == null || old.equals(Programmes.str(u, "password"));
		if (ok) {
			u.addProperty("password", req.str("password", ""));
		}
		JsonObject data = userJson(u);
		data.addProperty("status", ok ? 1 : 0);
		return data;
	}

	/** The account name (unique) and, when given, the password of the signed-in user. */
	private Object setAccount(Store store, Req req) {
		JsonObject u = req.login();
		String account = req.str("account", "");
		JsonObject owner = store.find("users", "account", account);
		if (account.isEmpty() || owner != null && owner != u) {
			throw new StubServer.Fail(ERR_ACCOUNT, "该帐号已被使用");
		}
		u.addProperty("account", account);
		copy(req, u, "password", "password");
		return userJson(u);
	}

	/** The social account the request carries, as SocialItem reads it. */
	private static JsonObject social(Req req) {
		JsonObject s = new JsonObject();
		s.addProperty("socialTypeId", req.num("socialtype", 0));
		s.addProperty("uid", req.str("socialuid", ""));
		s.addProperty("unionid", req.str("unionid", ""));
		s.addProperty("access_token", req.str("access_token", ""));
		s.addProperty("screen_name", req.str("screen_name", ""));
		s.addProperty("profile_image_url", req.str("profile_image_url", ""));
		s.addProperty("gender", req.num("gender", 0));
		s.addProperty("verified", req.num("verified", 0));
		return s;
	}

	/** The user the social account is bound to, or null. */
	private static JsonObject socialUser(Store store, JsonObject social) {
		for (JsonObject u : store.list("users")) {
			if (u.has("sns")) {
				for (JsonElement e : u.getAsJsonArray("sns")) {
					JsonObject s = e.getAsJsonObject();
					if (s.get("socialTypeId").equals(social.get("socialTypeId")) && s.get("uid").equals(social.get("uid"))) {
						return u;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Binds a phone number (with its code) and/or a social account to the signed-in user; a guest
	 * is signed in as the owner of the social account or of the phone number, or as a new user
	 * named after the social account.
	 */
	private Object createBinded(Store store, Req req) {
		JsonObject social = social(req);
		boolean hasSocial = !Programmes.str(social, "uid").isEmpty();
		JsonObject u = req.user();
		JsonObject bound = hasSocial ? socialUser(store, social) : null;
		if (bound != null && u != null && bound != u) {
			throw new StubServer.Fail(ERR_ACCOUNT, "该帐号已绑定其他用户");
		}
		String phone = req.str("phone", null);
		if (phone != null) {
			JsonObject c = code(store, phone, "code", req.str("code", null));
			JsonObject owner = store.find("users", "pnum", phone);
			if (u == null) {
				u = bound != null ? bound : owner;
			}
			if (owner != null && owner != u) {
				throw new StubServer.Fail(ERR_ACCOUNT, "该手机号码已经被注册");
			}
			store.list("codes").remove(c);
		} else if (u == null) {
			u = bound;
		}
		boolean guest = req.user() == null;
		if (u == null) {
			if (!hasSocial) {
				throw new StubServer.Fail(ERR_ACCOUNT, "没有要绑定的帐号");
			}
			u = newUser(store, Programmes.str(social, "screen_name"));
		}
		if (phone != null) {
			u.addProperty("pnum", phone);
		}
		if (hasSocial && bound == null) {
			if (!u.has("sns")) {
				u.add("sns", new JsonArray());
			}
			u.getAsJsonArray("sns").add(social);
		}
		return guest ? signIn(u) : userJson(u);
	}

	/**
	 * type 0: {data: {status, url}}, status 1 when today's reward is taken, url the page that
	 * shows the rewards; type 1 takes it (as querydaycoins does).
	 */
	private Object dayLogin(Store store, Req req) {
		JsonObject u = req.login();
		if (req.num("type", 0) == 1) {
			return HomeArea.queryDayCoins(store, req);
		}
		JsonObject page = new JsonObject();
		page.addProperty("status", LocalDate.now().toString().equals(Programmes.str(u, "daycoins_day")) ? 1 : 0);
		page.addProperty("url", "http://" + req.exchange.getRequestHeaders().getFirst("Host") + "/user/daylogin?userid="
				+ Programmes.num(u, "id") + "&logintoken=" + Programmes.str(u, "session"));
		JsonObject data = new JsonObject();
		data.add("data", page);
		return data;
	}

	/** The coins of each day in a row, the user's days so far and the next day's coins. */
	private Object dayLoginPage(Store store, Req req) {
		JsonObject u = req.login();
		JsonArray coins = store.setting("daycoins_list").getAsJsonArray();
		StringBuilder days = new StringBuilder("<ol>");
		for (JsonElement c : coins) {
			days.append("<li>").append(c.getAsInt()).append("</li>");
		}
		days.append("</ol>");
		return page("每日登录", days + "<p>已连续登录 " + Programmes.num(u, "login_days") + " 天</p>");
	}

	private static StubServer.Raw page(String title, String body) {
		String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
				+ "</body></html>";
		return new StubServer.Raw(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Sets the user's field from the parameter when the request carries it. */
	private static void copy(Req req, JsonObject u, String param, String field) {
		String v = req.str(param, null);
		if (v != null) {
			u.addProperty(field, v);
		}
	}

	private static JsonObject newUser(Store store, String nick) {
		long id = 0;
		for (JsonObject u : store.list("users")) {
			id = Math.max(id, Programmes.num(u, "id"));
		}
		JsonObject u = new JsonObject();
		u.addProperty("id", id + 1);
		u.addProperty("nick", nick);
		u.addProperty("headImage", "");
		u.addProperty("gender", 0);
		u.addProperty("stamina", 0);
		u.addProperty("level", 1);
		u.add("follows", new JsonArray());
		store.list("users").add(u);
		return u;
	}

	private String token() {
		return Long.toHexString(random.nextLong());
	}

	/** A new session for the user, who is answered with it. */
	private JsonObject signIn(JsonObject u) {
		u.addProperty("session", token());
		return userJson(u);
	}

	/** The user as UserItem reads it: no password; setPwd 1 when one is set, canLive 1 for a star. */
	static JsonObject userJson(JsonObject u) {
		JsonObject o = u.deepCopy();
		o.remove("password");
		o.addProperty("setPwd", u.has("password") ? 1 : 0);
		o.addProperty("canLive", Programmes.num(u, "verified") == 1 ? 1 : 0);
		return o;
	}
}
