/*
 * Stand-in for the app's web side on 127.0.0.1:80, routed by path only (the JVM maps every
 * *.example host here): the JSON API of ChatRoomAPI (mobile.chatroom.example), the statistics of
 * StatisticsAPI (mobclient.example), baseconfig.xml, itemconfig.xml and the item and room
 * pictures, the code pictures (code.example, getcode.example), the feedback address
 * (feedback.example) and plain pages for sign-up, billing (never credits anything), sing and
 * download (mobile.showsite.example).
 */
package stub;

import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import javax.imageio.ImageIO;

import stub.StubServer.Account;
import stub.StubServer.Room;

class HttpApi implements HttpHandler {
	static final int PORT = 80;
	static final String OK = "A00006";

	private final StubServer data;
	private final HttpServer server;
	private final ExecutorService pool;
	private final Random random = new Random();

	HttpApi(StubServer data) throws IOException {
		this.data = data;
		System.setProperty("java.awt.headless", "true");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		server.createContext("/", this);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub http");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
	}

	void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			route(ex);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex) throws IOException {
		String rawPath = ex.getRequestURI().getRawPath(), path = rawPath.toLowerCase();
		// searchRooms sends its key URL-encoded in GBK; everything else is UTF-8
		Map<String, String> p = form(ex.getRequestURI().getRawQuery(),
				path.endsWith("/searchrooms.aspx") ? StubServer.GBK : StandardCharsets.UTF_8);
		if (ex.getRequestMethod().equalsIgnoreCase("POST")) {
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Charset cs = type.toLowerCase().contains("charset=gb") ? StubServer.GBK : StandardCharsets.UTF_8;
			p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), cs));
		}
		long uid = num(p.get("uid"));
		String page = path.startsWith("/showsite/") ? path.substring("/showsite".length()) : path;
		switch (page) {
		case "/item/getversion.aspx":
			send(ex, 200, "application/json; charset=utf-8", ("{\"code\":\"A00006\",\"ver\":" + data.itemVersion + "}").getBytes());
			return;
		case "/roomlist/getroomclasses_new.aspx": {
			List<Object> list = new ArrayList<Object>();
			for (String[] c : data.classes) {
				int number = 0;
				for (Room r : data.rooms.values())
					if (String.valueOf(r.classId).equals(c[0]))
						number += r.number();
				list.add(map("cid", Integer.valueOf(c[0]), "title", c[1], "icon", c[2], "number", number));
			}
			ok(ex, page(list, p));
			return;
		}
		case "/roomlist/getroomlist.aspx":
			ok(ex, rooms(data.rooms.values().stream().filter(r -> r.classId == num(p.get("cid"))), p));
			return;
		case "/roomlist/searchrooms.aspx": { // a room id exactly, or a part of a room name
			String key = text(p.get("key"), null);
			ok(ex, rooms(data.rooms.values().stream()
					.filter(r -> key != null && (String.valueOf(r.id).equals(key) || r.title.contains(key))), p));
			return;
		}
		case "/roomlist/getfavoriteroomlist.aspx": {
			List<Integer> ids;
			synchronized (data.favorites) {
				ids = new ArrayList<Integer>(data.favoritesOf((int) uid));
			}
			ok(ex, rooms(ids.stream().map(data.rooms::get), p));
			return;
		}
		case "/roomlist/getrecentvisitroomlist.aspx": // the rooms of ids="3,7,9" in that order
			ok(ex, rooms(Arrays.stream(String.valueOf(p.get("ids")).split(",")).map(id -> data.rooms.get((int) num(id))), p));
			return;
		case "/favorites/create.aspx": {
			int rid = (int) num(p.get("id"));
			boolean done = false;
			if (data.accounts.containsKey((int) uid) && data.rooms.containsKey(rid))
				synchronized (data.favorites) {
					List<Integer> l = data.favoritesOf((int) uid);
					if (done = !l.contains(rid))
						l.add(rid);
				}
			if (done)
				data.record("favorites.tsv", String.valueOf(uid), String.valueOf(rid));
			ok(ex, map("result", done));
			return;
		}
		case "/user/getuserinfo.aspx": {
			Account a = data.accounts.get((int) uid);
			if (a == null || !StubServer.md5(a.password).equalsIgnoreCase(String.valueOf(p.get("pwd")))) {
				error(ex, "A00002", "用户名或密码错误");
				return;
			}
			synchronized (data.accounts) {
				ok(ex, map("id", a.id, "login_name", a.login, "screen_name", a.name, "key", a.key, "birthday", a.birthday,
						"gender", a.gender, "province", a.province, "city", a.city, "status", a.status, "expiration_date",
						a.expiration, "level", a.level, "frog_level", a.frog, "experience_value", a.experience,
						"upgrade_requirements_value", a.upgrade, "point", a.point));
			}
			return;
		}
		case "/user/updateuserinfo.aspx": {
			Account a = data.accounts.get((int) uid);
			if (a == null) {
				error(ex, "A00002", "用户不存在");
				return;
			}
			// the client signs md5(key + its full URL with the "?" + "uid=" + uid) (ChatRoomAPI.getSecret)
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":80$", "");
			boolean good = StubServer.md5(a.key + "http://" + host + rawPath + "?uid=" + uid).equals(p.get("secret"));
			if (good) {
				synchronized (data.accounts) {
					a.name = text(p.get("name"), a.name);
					a.gender = "男".equals(p.get("gender")) ? 1 : "女".equals(p.get("gender")) ? 0 : a.gender;
					a.birthday = String.valueOf(p.get("birthday")).matches("\\d{8}") ? p.get("birthday") : a.birthday;
					a.province = text(p.get("province"), a.province);
					a.city = text(p.get("city"), a.city);
				}
				data.saveAccounts();
			}
			data.record("userinfo.tsv", String.valueOf(uid), good ? "stored" : "bad secret", p.get("name"), p.get("gender"),
					p.get("birthday"), p.get("province"), p.get("city"));
			ok(ex, map("result", good));
			return;
		}
		case "/message/pushmessage.aspx": {
			List<Object> list = new ArrayList<Object>();
			for (String[] m : data.messages)
				if (num(m[1]) == -1 || num(m[1]) == uid && uid != -1)
					list.add(map("mid", num(m[0]), "uid", num(m[1]), "title", m[4], "content", m[5], "time", m[3], "type",
							(int) num(m[2])));
			ok(ex, map("totalNumber", list.size(), "results", list));
			return;
		}
		case "/mobile_install.aspx":
		case "/mobile_login.aspx":
		case "/mobile_finish.aspx":
			data.record("statistics.tsv", fields(page.substring(1), p));
			send(ex, 200, "text/plain; charset=utf-8", "1".getBytes());
			return;
		case "/feedback.aspx":
			data.record("feedback.tsv", fields("feedback", p));
			ok(ex, map("result", true));
			return;
		case "/app/baseconfig.xml":
			sendFile(ex, new File(data.dataDir, "baseconfig.xml"), "text/xml; charset=utf-8");
			return;
		case "/item/itemconfig.xml":
			sendFile(ex, new File(data.dataDir, "itemconfig.xml"), "text/xml; charset=gb2312");
			return;
		case "/active/getcode/getcode_s.aspx": { // fire code: the digits the room server asked for
			String code = data.fireCodes().get(String.valueOf(p.get("coid")));
			if (code == null)
				send(ex, 404, "text/plain", "no such code".getBytes());
			else
				send(ex, 200, "image/png", codeImage(code));
			return;
		}
		case "/active/getcode/cu_getcode_s.aspx": // validate code: fresh digits each time
			send(ex, 200, "image/png", codeImage(String.valueOf(1000 + random.nextInt(9000))));
			return;
		case "/reg.aspx":
			register(ex, p);
			return;
		case "/newpay/pay_new.aspx":
		case "/newpay/payvip.aspx":
			html(ex, page.contains("vip") ? "VIP" : "充值", "<p>用户：" + esc(text(p.get("userid"), "（未登录）"))
					+ "</p><p>支付暂不可用，本次未付款（unpaid），账户没有任何变化。</p>");
			return;
		case "/sing.aspx":
			html(ex, "唱歌", "<p>点歌台暂未开放，请到“音乐才艺”分类的房间里一起唱歌。</p>");
			return;
		case "/download.aspx":
			html(ex, "下载", "<p>当前已是最新版本，没有可下载的安装包。</p>");
			return;
		}
		if ((path.startsWith("/item/pic/") || path.startsWith("/icon/")) && !rawPath.contains("..")) {
			File f = new File(data.dataDir, rawPath.substring(1));
			if (f.isFile()) {
				sendFile(ex, f, "image/png");
				return;
			}
		}
		send(ex, 404, "text/plain", ("not found: " + rawPath).getBytes());
	}

	/** Sign-up page: a GET shows the form, its POST creates the account and calls the app's bridge. */
	private void register(HttpExchange ex, Map<String, String> p) throws IOException {
		if (!ex.getRequestMethod().equalsIgnoreCase("POST")) {
			html(ex, "注册", "<form method=\"post\" action=\"reg.aspx\">"
					+ "<p>用户名 <input name=\"name\" maxlength=\"20\"> (字母、数字)</p>"
					+ "<p>密码 <input name=\"pwd\" type=\"password\" maxlength=\"20\"></p>"
					+ "<p>昵称 <input name=\"nick\" maxlength=\"10\"></p>"
					+ "<p><input type=\"submit\" value=\"注册\"></p></form>");
			return;
		}
		String name = text(p.get("name"), ""), pwd = text(p.get("pwd"), ""), nick = text(p.get("nick"), name);
		String status, id = "", say;
		if (!name.matches("[A-Za-z0-9_]{1,20}") || !pwd.matches("[\\x21-\\x7e]{1,20}")) {
			status = "2";
			say = "用户名或密码不符合要求";
		} else
			synchronized (data.accounts) {
				if (data.account(name) != null) {
					status = "1";
					say = "用户名已被使用";
				} else {
					Account a = new Account();
					a.id = Collections.max(data.accounts.keySet()) + 1;
					a.login = name;
					a.password = pwd;
					a.name = nick;
					a.key = Long.toHexString(random.nextLong() & 0xffffffffL);
					data.accounts.put(a.id, a);
					id = String.valueOf(a.id);
					status = "0";
					say = "注册成功，您的ID是 " + id;
				}
			}
		if (status.equals("0")) {
			data.saveAccounts();
			data.record("registrations.tsv", id, name, nick);
		}
		html(ex, "注册", "<p>" + esc(say) + "</p><script>if (window.Android) window.Android.RegistResult(" + json(status)
				+ "," + json(name) + "," + json(id) + "," + json(status.equals("0") ? pwd : "") + ");</script>");
	}

	// ---- answers ----

	private Map<String, Object> rooms(java.util.stream.Stream<Room> rooms, Map<String, String> p) {
		List<Object> list = new ArrayList<Object>();
		rooms.filter(Objects::nonNull).forEach(r -> list.add(map("roomid", r.id, "title", r.title, "icon", r.icon, "maxNumber",
				r.max, "number", r.number(), "classid", r.classId, "ip", r.ip, "port", String.valueOf(r.port))));
		return page(list, p);
	}

	/** {totalNumber, results}, one page of them when page (from 1) and count are given. */
	private static Map<String, Object> page(List<Object> all, Map<String, String> p) {
		long page = num(p.get("page")), count = num(p.get("count"));
		List<Object> results = all;
		if (page >= 1 && count >= 1)
			results = all.subList((int) Math.min(all.size(), (page - 1) * count), (int) Math.min(all.size(), page * count));
		return map("totalNumber", all.size(), "results", results);
	}

	private static void ok(HttpExchange ex, Object data) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json(map("code", OK, "data", data)).getBytes());
	}

	private static void error(HttpExchange ex, String code, String msg) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json(map("code", code, "msg", msg)).getBytes());
	}

	private static void html(HttpExchange ex, String title, String body) throws IOException {
		send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void sendFile(HttpExchange ex, File f, String type) throws IOException {
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	/** Four digits drawn in blocks (no fonts needed), with some noise. */
	private byte[] codeImage(String code) throws IOException {
		String[] font = { "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
				"111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111" };
		int k = 6, w = (code.length() * 4 + 1) * k, h = 7 * k;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, random.nextInt(12) == 0 ? 0xb0b0b0 : 0xf4f0e0);
		for (int i = 0; i < code.length(); i++)
			for (int c = 0; c < 15; c++)
				if (font[code.charAt(i) - '0'].charAt(c) == '1')
					for (int y = 0; y < k; y++)
						for (int x = 0; x < k; x++)
							img.setRGB((i * 4 + 1 + c % 3) * k + x, (1 + c / 3) * k + y, 0x1040a0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- helpers ----

	static Map<String, String> form(String raw, Charset cs) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (!kv.isEmpty())
					m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), cs), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), cs));
			}
		return m;
	}

	private static String[] fields(String kind, Map<String, String> p) {
		List<String> l = new ArrayList<String>();
		l.add(kind);
		for (Map.Entry<String, String> e : p.entrySet())
			l.add(e.getKey() + "=" + e.getValue());
		return l.toArray(new String[0]);
	}

	static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private static String text(String s, String otherwise) {
		return s == null || s.trim().isEmpty() ? otherwise : s.trim();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** JSON text, ASCII only: everything else as \\uXXXX. */
	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		if (o == null)
			sb.append("null");
		else if (o instanceof Number || o instanceof Boolean)
			sb.append(o);
		else if (o instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			for (Object e : (List<?>) o)
				sb.append(sb.length() > 1 ? "," : "").append(json(e));
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray())
				sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 || c > 0x7e ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			sb.append('"');
		}
		return sb.toString();
	}
}
