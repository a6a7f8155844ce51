/*
 * Stand-in for all the app's servers on 127.0.0.1: the login server (TCP 7627), one room server
 * per room (RoomServers) and the HTTP API, config files, pictures and web pages on port 80
 * (HttpApi). It plays from the small data files in stubs/data (never written) and appends what
 * clients store (favourites, user info, sign-ups, statistics, feedback, gifts) to a state
 * directory: target/stub-state, or the system property stub.state.
 */
package stub;

import java.io.*;
import java.nio.charset.*;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.regex.*;

public class StubServer {
	static final Charset GBK = Charset.forName("GBK");

	/** One line of accounts.tsv; cash and profile change while the server runs. Defaults: a new sign-up. */
	static class Account {
		int id, gender = 1, level, leader, cash, frog, experience, upgrade = 100, point;
		String login, password, name, birthday = "20000101", province = "", city = "", status = "0",
				expiration = "2000-01-01 00:00:00", key;

		String[] fields() {
			return new String[] { "" + id, login, password, name, "" + gender, birthday, province, city, "" + level,
					"" + leader, "" + cash, status, expiration, "" + frog, "" + experience, "" + upgrade, "" + point, key };
		}
	}

	/** One line of rooms.tsv plus the users now on its room server. */
	static class Room {
		int id, classId, max, port;
		String title, icon, ip, password, anchor; // anchor: the compere's account id, "" none
		final List<RoomServers.Session> users = new ArrayList<RoomServers.Session>();

		int number() {
			synchronized (users) {
				return users.size();
			}
		}
	}

	/** One item of itemconfig.xml. */
	static class Item {
		int index, price;
		String name;
	}

	final File dataDir, stateDir;
	final Map<Integer, Account> accounts = new ConcurrentSkipListMap<Integer, Account>();
	final List<String[]> classes;
	final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
	final Map<Integer, List<Integer>> favorites = new LinkedHashMap<Integer, List<Integer>>();
	final List<String[]> messages;
	final Map<Integer, Item> items = new LinkedHashMap<Integer, Item>();
	final long itemVersion;
	private RoomServers tcp;
	private HttpApi http;
	private boolean stopped;

	public static void main(String[] args) throws Exception {
		StubServer s = start(new File(args.length > 0 ? args[0] : "stubs/data"));
		System.out.println("login server  127.0.0.1:" + RoomServers.LOGIN_PORT);
		for (Room r : s.rooms.values())
			System.out.println("room " + r.id + "    127.0.0.1:" + r.port + (r.password.isEmpty() ? "" : "  (password)"));
		System.out.println("http          127.0.0.1:" + HttpApi.PORT);
		Thread.currentThread().join();
	}

	/** Loads the data files and starts every listener; throws if a port is taken. */
	public static StubServer start(File dataDir) throws IOException {
		StubServer s = new StubServer(dataDir);
		try {
			s.tcp = new RoomServers(s);
			s.http = new HttpApi(s);
		} catch (IOException e) {
			s.stop();
			throw e;
		}
		return s;
	}

	/** Closes every listener, connection and thread; may be called more than once. */
	public synchronized void stop() {
		if (stopped)
			return;
		stopped = true;
		if (http != null)
			http.stop();
		if (tcp != null)
			tcp.stop();
	}

	private StubServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		stateDir = new File(System.getProperty("stub.state", "target/stub-state"));
		stateDir.mkdirs();
		for (String[] f : tsv("accounts.tsv")) {
			int[] n = new int[f.length];
			for (int i : new int[] { 0, 4, 8, 9, 10, 13, 14, 15, 16 })
				n[i] = Integer.parseInt(f[i]);
			Account a = new Account();
			a.id = n[0];
			a.login = f[1];
			a.password = f[2];
			a.name = f[3];
			a.gender = n[4];
			a.birthday = f[5];
			a.province = f[6];
			a.city = f[7];
			a.level = n[8];
			a.leader = n[9];
			a.cash = n[10];
			a.status = f[11];
			a.expiration = f[12];
			a.frog = n[13];
			a.experience = n[14];
			a.upgrade = n[15];
			a.point = n[16];
			a.key = f[17];
			accounts.put(a.id, a);
		}
		classes = tsv("classes.tsv");
		for (String[] f : tsv("rooms.tsv")) {
			Room r = new Room();
			r.id = Integer.parseInt(f[0]);
			r.classId = Integer.parseInt(f[1]);
			r.title = f[2];
			r.icon = f[3];
			r.max = Integer.parseInt(f[4]);
			r.ip = f[5];
			r.port = Integer.parseInt(f[6]);
			r.password = f[7].equals("-") ? "" : f[7];
			r.anchor = f[8].equals("-") ? "" : f[8];
			rooms.put(r.id, r);
		}
		for (String[] f : tsv("favorites.tsv"))
			favoritesOf(Integer.parseInt(f[0])).add(Integer.parseInt(f[1]));
		messages = tsv("messages.tsv");
		// itemconfig.xml is GB2312 with one <item> of child elements per gift
		String xml = new String(Files.readAllBytes(new File(dataDir, "itemconfig.xml").toPath()), GBK);
		itemVersion = Long.parseLong(tag(xml, "ver"));
		Matcher m = Pattern.compile("<item>(.*?)</item>", Pattern.DOTALL).matcher(xml);
		while (m.find()) {
			Item it = new Item();
			it.index = Integer.parseInt(tag(m.group(1), "index"));
			it.price = Integer.parseInt(tag(m.group(1), "itemvalue"));
			it.name = tag(m.group(1), "itemname");
			items.put(it.index, it);
		}
		saveAccounts();
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">\\s*(.*?)\\s*</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** Lines of a tab-separated data file, without blank lines and # comments. */
	private List<String[]> tsv(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8))
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\t"));
		return rows;
	}

	/** coid -> digits of the fire codes the room servers have asked for */
	Map<String, String> fireCodes() {
		return tcp.fireCodes;
	}

	List<Integer> favoritesOf(int uid) {
		synchronized (favorites) {
			List<Integer> l = favorites.get(uid);
			if (l == null)
				favorites.put(uid, l = new ArrayList<Integer>());
			return l;
		}
	}

	/** The account with this login name or numeric id. */
	Account account(String idOrLogin) {
		synchronized (accounts) {
			for (Account a : accounts.values())
				if (a.login.equalsIgnoreCase(idOrLogin) || String.valueOf(a.id).equals(idOrLogin))
					return a;
		}
		return null;
	}

	/** Appends one line (time, then the fields) to a file of the state directory. */
	synchronized void record(String file, String... fields) {
		StringBuilder sb = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		for (String f : fields)
			sb.append('\t').append(f == null ? "" : f.replaceAll("[\t\r\n]", " "));
		write(file, sb.append('\n').toString(), true);
	}

	/** Rewrites state/accounts.tsv, the accounts as they are now (cash, profile, sign-ups). */
	void saveAccounts() {
		StringBuilder sb = new StringBuilder("#id\tlogin\tpassword\tscreen_name\tgender\tbirthday\tprovince\tcity\tlevel"
				+ "\tleader\tcash\tstatus\texpiration\tfrog_level\texperience\tupgrade\tpoint\tkey\n");
		synchronized (accounts) {
			for (Account a : accounts.values())
				sb.append(String.join("\t", a.fields())).append('\n');
		}
		synchronized (this) {
			write("accounts.tsv", sb.toString(), false);
		}
	}

	private void write(String file, String text, boolean append) {
		try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(stateDir, file), append), StandardCharsets.UTF_8)) {
			w.write(text);
		} catch (IOException e) {
			System.err.println("stub state: " + e);
		}
	}

	static Thread daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
